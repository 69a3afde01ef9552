/*
 * Checks the in-app billing manager against the billing service App binds at start. A purchase and
 * a store query both go through IABManager with a StoreActivity as host. The results are read back
 * from the callbacks and from the Product row in the app's DaoSession. The main looper is idled at
 * each step that waits on posted work, and the query's reply is polled for with Host.waitUntil.
 */
package prinonor.disneyjigsaw_goo.iab;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Host;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.screens.store.StoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IABManagerImplTest {

    /**
     * Against the unpaid billing service App sets up at start, buying ends without a purchase and
     * marks nothing bought, and the store query that follows finds the product with its price and
     * no purchases.
     */
    @Test
    public void unpaidBillingBuysNothingAndReportsNoPurchases() {
        App app = (App) RuntimeEnvironment.getApplication();
        DaoSession session = app.mDaoSession;
        // Runs the work App posted while starting, such as delivering the billing service
        // connection, before the manager is used.
        shadowOf(Looper.getMainLooper()).idle();
        IABManager iab = app.getIABManager();
        // The activity is built but never created; it only serves as the host the manager needs
        // for buying and querying.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).get();
        String p1 = Product.createIAB_productId_For("p1");
        // The product row must exist first, since both parts of the test read its purchase flag
        // and price back from the database.
        Product.makeProduct(session, p1);

        List<String> bought = new ArrayList<>();
        iab.buyItem(store, p1, (id, token) -> bought.add(id));
        // Lets any reply posted to the main thread arrive before checking that nothing was bought.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bought.isEmpty());
        assertFalse(Product.findProductBy(session, p1).getIsPurchased());

        List<Map<String, String>> purchases = new ArrayList<>();
        List<String> found = new ArrayList<>();
        iab.queryItems(store, Collections.singletonList(p1), new IABManager.IABQueryListener() {
            @Override
            public void onPurchasedItems(Map<String, String> pids) {
                purchases.add(pids);
            }

            @Override
            public void onProductsFound(List<String> pids) {
                found.addAll(pids);
            }
        });
        // The query answers asynchronously, so the test polls until the products callback has
        // fired.
        Host.waitUntil(() -> !found.isEmpty());
        // A single call with an empty map: purchases were reported once, and there were none.
        assertEquals(Collections.singletonList(Collections.emptyMap()), purchases);
        assertEquals(Collections.singletonList(p1), found);
        assertEquals("$1.99", Product.findProductBy(session, p1).getPrice());
        assertFalse(Product.findProductBy(session, p1).getIsPurchased());
    }
}

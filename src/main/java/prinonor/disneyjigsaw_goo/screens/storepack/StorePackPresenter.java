/*
 * Carries out the store page's buy and price-lookup actions for a StorePackContract.View through
 * the app's IABManager. The constructor takes the App and its IABManager from the activity's
 * application. buyPuzzlePack starts a purchase for the pack's IAB product id and, on onPurchase,
 * logs the purchase and asks the activity to verify it for that pack. loadPuzzlePackInfo queries
 * the product and tells the view either its price or "Play" when it is already bought.
 */
package prinonor.disneyjigsaw_goo.screens.storepack;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.IABManager;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StorePackPresenter implements StorePackContract.UserActionsListener {

    @NonNull
    private final StorePackContract.View mStoreItemsView;
    private final IABManager iabManager;
    private final BaseIABActivity mBaseActivity;
    private final App app;

    public StorePackPresenter(@NonNull BaseIABActivity activity, @NonNull StorePackContract.View storeItemsView) {
        // Only the view is checked here; the activity is used as given.
        mStoreItemsView = PreconditionsUtil.checkNotNull(storeItemsView, "view cannot be null");
        mBaseActivity = activity;
        app = (App) mBaseActivity.getApplication();
        iabManager = app.getIABManager();
    }

    @Override
    public void buyPuzzlePack(@NonNull final PuzzlesPack pack) {
        // The purchase is made by the pack's IAB product id, while verification also receives the
        // pack id so the result can be tied back to this pack.
        iabManager.buyItem(mBaseActivity, pack.getIabProductId(), new IABManager.IABPurchaseListener() {
            @Override
            public void onPurchase(String pid, String aToken) {
                mBaseActivity.dmoLogItemPurchased(pid);

                mBaseActivity.verifyPurchase(pid, pack.getPuzzlesPackId(), aToken);
            }
        });

    }

    @Override
    public void loadPuzzlePackInfo(final String puzzlePackId) {
        // The pack id is used as the product id both for this query and for the DAO lookup below;
        // the list of found ids passed back is not read.
        iabManager.queryItems(mBaseActivity, Collections.singletonList(puzzlePackId), new IABManager.IABQueryListener() {
            @Override
            public void onProductsFound(List<String> pids) {
                App app = (App) mBaseActivity.getApplication();
                Product productFound = Product.findProductBy(app.mDaoSession, puzzlePackId);

                // An unbought product shows its price; a bought one shows "Play" on the buy
                // button.
                if(!productFound.getIsPurchased())  {
                    mStoreItemsView.showPrice(productFound.getPrice());
                } else {
                    mStoreItemsView.showPrice("Play");
                }
            }

            @Override
            public void onPurchasedItems(Map<String, String> productsPurchased) {

            }
        });

    }


}

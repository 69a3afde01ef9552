/*
 * Drives the store through the app as a user would, starting from a launch whose splash has ended
 * and whose database already holds packs p1 to p4 and p4's price. Tests open screens by clicking
 * their views, let time pass, and then check the database and views. The private helpers play the
 * outside parts: pass runs real threads and the main looper clock together, playPurchaseScreen
 * answers the purchase intent an activity started, and playDownloadManager fetches queued requests
 * over HTTP and broadcasts their completion. PaidBilling answers buy requests with a paid purchase
 * and forwards every other call to the unpaid billing service.
 */
package prinonor.disneyjigsaw_goo;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.category.CategoryScreenActivity;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;
import prinonor.disneyjigsaw_goo.screens.store.StoreActivity;
import prinonor.disneyjigsaw_goo.screens.store.VipInterstitialFragment;
import prinonor.disneyjigsaw_goo.screens.storepack.StorePackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store and its purchases, from the launcher: buying against the unpaid billing stand-in, the
 * paid path behind the purchase check with a paid billing service that only this test provides (it
 * also plays the store's purchase screen and the download manager), what the store lists, and its
 * screens on a bare carousel config, before the language map loads and on a quick tab switch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StoreTest {
    /**
     * Set in launch() before each test; every product lookup reads its mDaoSession.
     */
    private App app;

    @Before
    public void launch() throws Exception {
        // Robolectric's looping players never get past their end when the clock moves on
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Host.server();
        app = (App) RuntimeEnvironment.getApplication();
        Host.endSplash(Host.launch());
        // Tests open p3 and p4 screens and read prices, so they wait until the catalog and p4's
        // price are stored.
        Host.waitUntil(() -> PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p1") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p2") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p3") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p4") != null
                && product("p4").getPrice() != null);
    }

    @Test
    public void buyAgainstTheUnpaidStandInLeavesThePackLocked() throws Exception {
        StorePackActivity pack = openStorePack();
        View buy = pack.findViewById(R.id.store_pack_buy_button);
        // With the unpaid billing service the click is not expected to produce a purchase.
        buy.performClick();
        pass(1000);
        Host.screenshot(pack, "store_pack_unpaid");

        // Nothing bought: the product stays unpurchased, the buy button stays visible and no
        // download callback is registered.
        assertFalse(product("p3").getIsPurchased());
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertTrue(BaseIABActivity.getIABDownloadCallbacks().isEmpty());
    }

    @Test
    public void paidPurchasesAreDownloadedExtractedAndUnlocked() throws Exception {
        PaidBilling billing = new PaidBilling();
        // From here, a bind for the TestApp.BILLING intent is answered by PaidBilling.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(TestApp.BILLING,
                new ComponentName("com.android.vending", "PaidBilling"), billing);
        // initIAB runs again after the binding is registered so the app can reach PaidBilling.
        app.initIAB();
        pass(500);

        StorePackActivity pack = openStorePack();
        pack.findViewById(R.id.store_pack_buy_button).performClick();
        // The order matters: the purchase result comes first, then the downloads it queued, then
        // the wait for the unlock.
        playPurchaseScreen(pack, billing);
        playDownloadManager(pack);
        Host.waitUntil(() -> product("p3").getIsPurchased());
        Host.screenshot(pack, "store_pack_paid");

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        pass(500);
        // The banner at position 1 is expected to buy bundleprincess, which the waits below check.
        tapBanner(store, 1);
        playPurchaseScreen(store, billing);
        playDownloadManager(store);
        Host.waitUntil(() -> product("bundleprincess").getIsPurchased());
        // Buying the bundle also marks its packs p1 and p2 as purchased.
        assertTrue(product("p1").getIsPurchased() && product("p2").getIsPurchased());
        // A stored image shows the downloaded zip was extracted into the puzzle rows.
        assertTrue(Puzzle.findPuzzleBy(app.mDaoSession, "00023").getImage() != null);

        Intent heroes = new Intent(app, CategoryScreenActivity.class).putExtra("Category", "heroes");
        CategoryScreenActivity category = Robolectric.buildActivity(CategoryScreenActivity.class, heroes).setup().get();
        pass(500);
        Host.screenshot(category, "category_after_paid");
        RecyclerView puzzles = category.findViewById(R.id.store_pack_recycler_view);
        // After the paid downloads, the heroes category is expected to list three puzzles.
        assertEquals(3, puzzles.getAdapter().getItemCount());
    }

    @Test
    public void storeListsUnownedPacksInOrderAndHidesOwnedBanners() throws Exception {
        Product p1 = product("p1");
        // Writes ownership straight into the database, before the store is opened.
        p1.setIsPurchased(true);
        app.mDaoSession.insertOrReplace(p1);

        StoreActivity store = openStore();
        Host.screenshot(store, "store_p1_owned");
        // Unowned packs only, in store order; p1 is left out because it is owned.
        assertEquals("[p3, p4, p2]", storePackIds(store).toString());
        List<String> banners = new ArrayList<>();
        RecyclerView carousel = store.findViewById(R.id.banner_item_recycler_view);
        // bannerAt lays out each position first, so every banner has a view to read.
        for (int i = 0; i < carousel.getAdapter().getItemCount(); i++) {
            banners.add(((TextView) bannerAt(carousel, i).findViewById(R.id.banner_line1)).getText().toString());
        }
        // The owned pack's banner is hidden while the bundle's banner stays.
        assertFalse(banners.contains(app.languageMap.get("title.iap.p1")));
        assertTrue(banners.contains(app.languageMap.get("title.iap.bundleprincess")));
    }

    /** A finished download reaches every open screen, but its callback runs once. */
    @Test
    public void aFinishedDownloadRunsItsCallbackOnce() throws Exception {
        StoreActivity store = openStore();
        AtomicInteger runs = new AtomicInteger();
        // Queues a request for the server's p3 zip; the shadow download manager gives the id used
        // in the broadcast.
        long id = store.getDownloadManager().enqueue(new DownloadManager.Request(Uri.parse(Host.server().cdnUrl()
                + "p3_xxxhdpi.zip")).setDestinationInExternalFilesDir(store, null, "p3_xxxhdpi.zip"));
        // The callback is registered under pack id p3 with the download's id, so the completion
        // broadcast can find it.
        BaseIABActivity.getIABDownloadCallbacks().put("p3", new BaseIABActivity.DownloadInfoItem(id, stream -> {
            runs.incrementAndGet();
            LockSupport.parkNanos(300_000_000L); // still running while the other screens look
        }));
        playDownloadManager(store);
        pass(1000);
        // However many open screens receive the broadcast, the callback must have run exactly
        // once.
        assertEquals(1, runs.get());
    }

    /** A pack download cut short is fetched once more, and not again when that one fails too. */
    @Test
    public void aDownloadThatCannotBeExtractedIsFetchedOnceMore() throws Exception {
        StoreActivity store = openStore();
        // Verifying the purchase queues the first p3 download.
        store.verifyPurchase(Product.createIAB_productId_For("p3"), "p3", "token");
        ShadowDownloadManager dm = shadowOf(store.getDownloadManager());
        // The real zip, cut in half below so extraction fails.
        byte[] zip = Files.readAllBytes(new File("stubs/data/p3_xxxhdpi.zip").toPath());
        for (int i = 0; i < 3; i++) {
            // Always the latest request. Trace: pass 0 truncates request 0 and the app queues
            // request 1; pass 1 truncates request 1 and nothing new is queued; pass 2 finds
            // request 1 done and skips it, leaving two requests.
            ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(dm.getRequestCount() - 1));
            if (request.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                File destination = new File(request.getDestination().getPath());
                destination.getParentFile().mkdirs();
                Files.write(destination.toPath(), Arrays.copyOf(zip, zip.length / 2));
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                // Request ids start at 0, so the latest one is count − 1.
                store.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, dm.getRequestCount() - 1L));
            }
            pass(1000);
        }
        assertEquals(2, dm.getRequestCount());
    }

    /**
     * A carousel header with only an icon and no speed section: the default title is shown
     * translated, a banner buy works without auto-scroll, and the banners stay after a rotation.
     */
    @Test
    public void carouselWithBareConfigBuysAndKeepsItsBannersOnRotation() throws Exception {
        // Header config with only an icon and no title, and no carousel speed entry.
        app.getLatestConfig().put("v2_home_header_carousel", new HashMap<>(Collections.singletonMap("icon", "icon_star")));
        app.getLatestConfig().remove("v2_home_carousel_speed");
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class).setup();
        pass(500);
        View header = store.get().findViewById(R.id.activity_store_banner_frame);
        // Without a configured title the header shows the translation of txt.featured.
        assertEquals(app.languageMap.get("txt.featured"),
                ((TextView) header.findViewById(R.id.title_row_item_title)).getText().toString());
        tapBanner(store.get(), 1);
        pass(500);

        // Destroys and rebuilds the activity as a rotation would; the banners must still be there
        // afterwards.
        store.recreate();
        pass(500);
        RecyclerView carousel = store.get().findViewById(R.id.banner_item_recycler_view);
        assertTrue(carousel.getAdapter().getItemCount() > 0);
    }

    /** Before the language map has loaded, the upsell and the store pack still open. */
    @Test
    public void upsellAndStorePackOpenBeforeTheLanguageMapLoads() throws Exception {
        // The home screen started at the end of the splash in launch().
        HomeScreenActivity home = Host.started(HomeScreenActivity.class);
        pass(500);
        RecyclerView categories = home.findViewById(R.id.categories_recycler_view);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick(); // princess
        CategoryScreenActivity category = Host.started(CategoryScreenActivity.class);
        pass(500);
        // Cleared after the category screen has opened, so the dialog and pack screen are built
        // without translations.
        app.languageMap = null;
        RecyclerView packs = category.findViewById(R.id.category_recycler_view);
        packs.findViewHolderForAdapterPosition(1).itemView.performClick(); // p1, not owned
        pass(500);
        // The upsell is shown as a fragment tagged dialog and must have reached the resumed state.
        assertTrue(category.getSupportFragmentManager().findFragmentByTag("dialog").isResumed());

        Intent p3 = new Intent(app, StorePackActivity.class).putExtra(StorePackActivity.EXTRA_PUZZLE_PACK_ID, "p3");
        StorePackActivity pack = Robolectric.buildActivity(StorePackActivity.class, p3).setup().get();
        pass(1500);
        // The puzzle count text is expected without translations.
        assertEquals("3 Puzzles", ((TextView) pack.findViewById(R.id.store_pack_detail)).getText().toString());
    }

    /** Switching tab right after a screen opens, while a pack downloads, leaves no spin check behind. */
    @Test
    public void tabSwitchRightAfterOpeningWhileAPackDownloads() {
        Product p4 = product("p4");
        // Marks p4 as downloading before the home screen starts, so opening screens find a
        // download in progress.
        p4.setIsDownloading(true);
        app.mDaoSession.insertOrReplace(p4);
        // Rebuilds home from the intent the splash started, keeping its extras.
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class,
                shadowOf(app).getNextStartedActivity()).create().start().resume();
        home.get().findViewById(R.id.menu_store).findViewById(R.id.menu_image_button).performClick();
        // The screen is torn down right after the tab click, before any delayed work has run.
        home.pause().stop().destroy();
        // No assertion: the test fails only if something thrown while the clock runs for two
        // seconds reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A pass id held by one modal entry gives that entry's config. */
    @Test
    public void passIdGivesItsModalConfig() {
        // The pass id pass2018 is expected to map to the modal config whose img is vip_pass2018.
        assertEquals("vip_pass2018", VipInterstitialFragment.getPassPackConfig(app, "pass2018").get("img"));
    }

    private Product product(String packId) {
        // Products are keyed by the IAB product id built from the pack id, not by the pack id
        // itself.
        return Product.findProductBy(app.mDaoSession, Product.createIAB_productId_For(packId));
    }

    /** Lets the app's threads and the clock run for ms. */
    private static void pass(long ms) {
        // Waits in real time so background threads make progress, then moves the main looper's
        // clock by the same amount; together, e.g. pass(500) gives both at least 500 ms.
        long end = System.currentTimeMillis() + ms;
        Host.waitUntil(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private StoreActivity openStore() {
        // Reaches the store through the home screen's store menu button, as a user would.
        HomeScreenActivity home = Host.started(HomeScreenActivity.class);
        home.findViewById(R.id.menu_store).findViewById(R.id.menu_image_button).performClick();
        StoreActivity store = Host.started(StoreActivity.class);
        pass(500);
        return store;
    }

    /** The store's first pack, p3. */
    private StorePackActivity openStorePack() throws Exception {
        StoreActivity store = openStore();
        Host.screenshot(store, "store");
        RecyclerView grid = store.findViewById(R.id.store_recycler_view);
        // The first grid cell; the assertion below requires it to open p3.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        StorePackActivity pack = Host.started(StorePackActivity.class);
        assertEquals("p3", pack.getIntent().getStringExtra(StorePackActivity.EXTRA_PUZZLE_PACK_ID));
        pass(1500);
        Host.screenshot(pack, "store_pack");
        return pack;
    }

    private static List<String> storePackIds(StoreActivity store) {
        RecyclerView grid = store.findViewById(R.id.store_recycler_view);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each click starts StorePackActivity; getNextStartedActivity consumes that intent, so
            // every loop step reads the intent of its own click.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            ids.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getStringExtra(StorePackActivity.EXTRA_PUZZLE_PACK_ID));
        }
        return ids;
    }

    private static View bannerAt(RecyclerView carousel, int position) {
        // scrollToPosition only requests a layout, so the carousel is measured and laid out at
        // 1280×300 by hand; otherwise the view holder lookup can return null.
        carousel.scrollToPosition(position);
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 1280, 300);
        return carousel.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapBanner(Activity activity, int position) {
        RecyclerView carousel = activity.findViewById(R.id.banner_item_recycler_view);
        bannerAt(carousel, position).findViewById(R.id.banner_line3_buy_button).performClick();
    }

    /** The store's purchase screen, as the billing service started it: the user pays. */
    private static void playPurchaseScreen(Activity activity, PaidBilling billing) {
        // The last intent sender an activity started is the buy intent from getBuyIntent.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // RESPONSE_CODE 0 means success in the in-app billing API; the purchase data is the JSON
        // that PaidBilling recorded.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", billing.lastPurchase));
    }

    /** The download manager's part: fetches every waiting request to its destination, then reports it done. */
    private static void playDownloadManager(Activity activity) throws Exception {
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Request ids run from 0 to count − 1; finished ones are skipped because Files.copy fails
        // when the destination file already exists.
        for (long id = 0; id < dm.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
            if (request.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                File destination = new File(request.getDestination().getPath());
                destination.getParentFile().mkdirs();
                // Fetches the file over HTTP from the request's own URI.
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, destination.toPath());
                }
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    /** The billing stand-in, but paid: a buy request leads to the store's purchase screen. */
    private static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Every call except getBuyIntent is forwarded to this unpaid service.
         */
        private final IInAppBillingService unpaid =
                IInAppBillingService.Stub.asInterface(new BillingServiceStandIn().onBind(TestApp.BILLING));
        /**
         * Written by getBuyIntent and read by playPurchaseScreen as the purchase data it returns.
         */
        String lastPurchase;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            try {
                // For a sku s this gives {"productId":"s","purchaseToken":"token-s"}.
                lastPurchase = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            // A pending intent the app can start as its purchase screen; the test then answers it
            // through playPurchaseScreen.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            return unpaid.isBillingSupported(apiVersion, packageName, type);
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
            return unpaid.getSkuDetails(apiVersion, packageName, type, skus);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) throws RemoteException {
            return unpaid.getPurchases(apiVersion, packageName, type, token);
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            return unpaid.consumePurchase(apiVersion, packageName, purchaseToken);
        }
    }
}

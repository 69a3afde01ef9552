/*
 * Runs the home screen. onCreate binds the views, loads the background and adds the banner,
 * categories and recently played fragments when a config exists; it may also show an updating
 * dialog or a VIP interstitial. A receiver registered in onCreate and unregistered in onDestroy
 * closes the updating dialog once the database flag clears. Each onResume re-checks the age gate,
 * whose callback leads to the purchase disclaimer, and onStop dismisses the gate again.
 */
package prinonor.disneyjigsaw_goo.screens.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.squareup.leakcanary.RefWatcher;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.screens.agegate.AgeGateDialogFragment;
import prinonor.disneyjigsaw_goo.screens.agegate.IAPDisclaimer;
import prinonor.disneyjigsaw_goo.screens.banner.BannerFragment;
import prinonor.disneyjigsaw_goo.screens.home.categories.HomeCategoriesFragment;
import prinonor.disneyjigsaw_goo.screens.home.recentlyplayed.RecentlyPlayedFragment;
import prinonor.disneyjigsaw_goo.screens.store.VipInterstitialFragment;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.db.SparklesDbHelper;
import prinonor.disneyjigsaw_goo.utils.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeScreenActivity extends BaseIABActivity implements BannerFragment.OnBannerFragmentInteractionListener,
        HomeCategoriesFragment.OnCategoryFragmentInteractionListener {


    /**
     * Filled by the view binder during ButterKnife.bind in onCreate and set back to null by
     * ButterKnife.unbind in onDestroy; left package-private so the binder can assign them.
     */
    @Bind(R.id.activity_puzzle_scroll_parent)LinearLayout scrollParent;
    @Bind(R.id.background_image) ImageView background;
    /**
     * Set in onCreate before displayVIPInsterstitials, which reads its config and DAO session;
     * onBackPressed checks it for null.
     */
    private App app;
    private UpdatingDialogFragment updatingDialog;
    /**
     * Kept so onStop can dismiss the gate; showDialog replaces it with a new instance each time it
     * shows one.
     */
    private AgeGateDialogFragment ageGateDialogFragment;

    /**
     * Closes the updating dialog once a database update broadcast arrives and
     * SparklesDbHelper.IS_UPDATING has been cleared.
     */
    private BroadcastReceiver mUpdatingReceiver = new BroadcastReceiver() {
        // The null check matters because the receiver is registered even when no updating dialog
        // was created. A broadcast that arrives while IS_UPDATING is still true leaves the dialog
        // open.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getFlags();
            if (action.equals("UPDATING_DB") && !SparklesDbHelper.IS_UPDATING && updatingDialog != null) {
                // * Closing the pop up
                updatingDialog.dismiss();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);

        Glide.with(this).load(R.drawable.bg_home_wide).fitCenter().placeholder(R.drawable.bg_home_wide_placeholder).dontAnimate().into(background);

        app = ((App) getApplication());
        // Without a latest config none of the three fragments is added, so their frames stay
        // empty.
        if(app.getLatestConfig() != null) {
            initFragment(BannerFragment.newInstance("v2_home_header_carousel", "v2_home_carousel_order", "v2_home_carousel_speed"), R.id.activity_puzzle_banner_frame);
            initFragment(HomeCategoriesFragment.newInstance("v2_home_header_categories", "v2_home_categories_order"), R.id.activity_puzzle_categories_frame);
            initFragment(RecentlyPlayedFragment.newInstance("v2_home_header_recent", ""), R.id.activity_puzzle_recently_played_frame);
        }

        registerReceiver(mUpdatingReceiver, new IntentFilter("UPDATING_DB"));
        if(SparklesDbHelper.IS_UPDATING) {
            updatingDialog = new UpdatingDialogFragment();
            updatingDialog.show(getSupportFragmentManager(), UpdatingDialogFragment.class.toString());
        }

        displayVIPInsterstitials();
    }

    private static final String PREFS_STORAGE = "PREFS_STORAGE";
    private static final String PREF_KEY_LAUNCH_COUNT = "PREF_KEY_LAUNCH_COUNT";
    /**
     * Counts this launch first, then picks an interstitial. For an unbought pack the offer shows
     * when launchCount is above 1 and a multiple of occurrenceFreq: with a frequency of 3 it
     * appears on launches 3, 6 and 9. A frequency of 0 turns it off and also keeps the modulo from
     * dividing by zero. For a bought pack it calls markAllVipPuzzlePacks and, if hasNewVipPacks is
     * true, verifyPurchase before showing the update interstitial.
     */
    private void displayVIPInsterstitials() {

        int occurrenceFreq = getPassDialogOccurrencePopup();
        Log.e("HomeScreenActivity", " occurrenceFreq : " + occurrenceFreq);
        SharedPreferences prefs = getSharedPreferences(PREFS_STORAGE, 0);
        // The count goes up on every onCreate, so a recreated activity, for example after
        // rotation, also counts as a launch.
        int launchCount = prefs.getInt(PREF_KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(PREF_KEY_LAUNCH_COUNT, launchCount).apply();

        Map<String, String> vipPackConfig = VipInterstitialFragment.getPassPackConfig(app, null);
        if(vipPackConfig != null) {
            final String vipPackId = vipPackConfig.get("id");
            final String vipPackImg = vipPackConfig.get("img");

            // Nothing is shown when the config has no pass pack or no product row matches its id.
            Product product = Product.findProductBy(app.mDaoSession, Product.createIAB_productId_For(vipPackId));
            if(product != null) {
                /**
                 * show non vip pack popup every X time.
                 */
                if (!product.getIsPurchased()) {
                    if(launchCount > 1 && occurrenceFreq != 0 && ((launchCount % occurrenceFreq) == 0)){
                        String interstitialImgPath = vipPackImg + ".jpg";
                        // The image is fetched first and written to the files directory under the
                        // pack id. The interstitial is created only after that write, inside the
                        // callback, so a non-200 response or a failure shows nothing.
                        new CDNServerAPIImpl(getBaseContext()).getCDNItem(interstitialImgPath, true, new CDNItemCallback() {
                            @Override
                            public void onCDNItemLoaded(Response response, String CDNFilePath) {

                                if (response.code() == 200) {
                                    try {
                                        byte[] bytes = response.body().bytes();
                                        FileUtils.writeToFile(app.getFilesDir(), vipPackId, bytes);
                                        VipInterstitialFragment interstitialFragment = VipInterstitialFragment.newInstance(vipPackId, false);
                                        interstitialFragment.show(getSupportFragmentManager(), "vip_pass_insterstitial");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onCDNItemFailed() {

                            }
                        });
                    }
                } else {
                    /*
                        Mark all VIP puzzle packs
                     */
                    markAllVipPuzzlePacks(vipPackId);
                    if(hasNewVipPacks(vipPackId)) {
                        /*
                            Verify purchase and update packs
                         */
                        verifyPurchase(product.getProductId(), vipPackId, product.getPurchaseToken());
                        VipInterstitialFragment interstitialFragment = VipInterstitialFragment.newInstance(vipPackId, true);
                        interstitialFragment.show(getSupportFragmentManager(), "vip_update_insterstitial");
                    }
                }
            }
        }
    }

    /**
     * Reads entry 0 of v2_showpass_every as the popup frequency, defaulting to 1. A missing key
     * throws NullPointerException and a non-number throws NumberFormatException; both are caught
     * and leave 1, which shows the offer on every launch after the first.
     */
    private int getPassDialogOccurrencePopup() {
        HashMap<String, Map<String, String>> config = app.getLatestConfig();
        int timers = 1;
        if(config == null) {
           return timers;
        }

        try {
            String val =  config.get("v2_showpass_every").get("0");
            timers = Integer.parseInt(val);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timers;
    }


    @Override
    public boolean shouldShowBackBtn() {
        return false;
    }

    @Override protected void onResume() {

        super.onResume();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        boolean hasPassedGate = prefs.contains(getString(R.string.age_gate));

        // Runs on each resume, so the gate comes back after onStop dismisses it, until the
        // age_gate key is stored.
        if (!hasPassedGate) {
            showDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // dismissAllowingStateLoss is used because onStop can come after onSaveInstanceState, when
        // a plain dismiss would throw IllegalStateException.
        if (ageGateDialogFragment != null) {
            ageGateDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDownloadProgress(String productId, long bytesRead, long contentLength, boolean done) {

    }

    @Override
    public void onSaveComplete(String packId, List<Puzzle> puzzles) {

    }


    /**
     * Adds the fragment to the container with no back stack entry. commit is asynchronous, so the
     * fragment is attached later, not when this method returns.
     */
    private void initFragment(Fragment fragment, int id) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }

    /**
     * Makes a new gate on each call. Its callback opens the purchase disclaimer, so the disclaimer
     * can only follow the gate.
     */
    void showDialog() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        boolean hasPassedGate = sp.contains(getString(R.string.age_gate));

        if (!hasPassedGate) {
            ageGateDialogFragment = AgeGateDialogFragment.newInstance(new AgeGateDialogFragment.AgeGateCallback() {
                @Override
                public void callback() {
                    showIAPDialog();
                }
            });
            ageGateDialogFragment.show(getSupportFragmentManager(), "dialog");
        }

    }


    void showIAPDialog() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        boolean hasAcceptedDisclaimer = sp.contains(getString(R.string.disclaimer_accept));

        if (!hasAcceptedDisclaimer) {
            DialogFragment newFragment = IAPDisclaimer.newInstance();
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }


    @Override
    public void onBannerFragmentInteraction(Uri uri) {

    }

    @Override
    public void onCategoryFragmentInteraction(Uri uri) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // LeakCanary watches the destroyed activity and reports it if it is still reachable later.
        RefWatcher refWatcher = App.getRefWatcher(this);
        refWatcher.watch(this);
        ButterKnife.unbind(this);
        // Each cleanup step has its own try, so a failure in timing logging still lets the
        // receiver be unregistered. unregisterReceiver throws if the receiver is not registered.
        try{
            logAnalyticsTiming("home", Integer.toString(getElapsedSeconds()));
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mUpdatingReceiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed()
    {
        // Back never closes the screen directly: finish runs only from the alert's callback. The
        // alert needs app and its languageMap to be set, and takes its title from the
        // screen.email.exittitle entry.
        String exitMsg = null;

        exitMsg = this.getString(R.string.exit_app_msg);

        if(app != null && app.languageMap != null) {
            showAlert(app.languageMap.get("screen.email.exittitle"), exitMsg, false, new BaseSparkleActivity.Callback() {
                @Override
                public void performAction() {
                    finish();
                }
            });
        }
    }


}

/*
 * Shows a splash video while configuration loads, then opens the home screen. Local and remote
 * config setup report progress through local broadcasts; the home screen opens only after the
 * video has finished and all three config flags are true, whichever happens last. If the device is
 * offline and categories already exist in the database, it opens as soon as the video ends. Fuse
 * game configuration comes either from a live Fuse session or, when a future-mode id is stored,
 * from a CDN file. Both routes feed SplashFuseCallback, which saves the config and loads packs and
 * banners on a worker thread, then checks purchases. onCreate also makes sure the bundled starter
 * pack is extracted and marked as owned.
 */
package prinonor.disneyjigsaw_goo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.fusepowered.FuseSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intrications.systemuihelper.SystemUiHelper;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.IABManager;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;
import prinonor.disneyjigsaw_goo.storage.ConfigurationRepositoryImpl;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.BannerRepository;
import prinonor.disneyjigsaw_goo.storage.interfaces.ConfigurationRepository;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzlePackRepository;
import prinonor.disneyjigsaw_goo.usecase.db.SavePuzzlePackBitmaps;
import prinonor.disneyjigsaw_goo.utils.Encryptor;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.internal.Util;

import timber.log.Timber;

public class SplashActivity extends BaseIABActivity
{
    /**
     * True between onResume and onPause; toHomeScreen starts the home activity only while this is
     * set.
     */
    private boolean _isActive;

    private VideoView videoView;
    /**
     * The first onResume plays the video; any later onResume goes straight to the home screen.
     */
    private boolean _isStarted;
    /**
     * The three fetch flags hold the last value broadcast for each extra; a later false broadcast
     * clears a flag again.
     */
    private boolean _hasConfigCatalog = false;
    private boolean _hasConfigIndex = false;
    private boolean _hasLangDB = false;
    /**
     * Recomputed on every broadcast as the AND of the three fetch flags.
     */
    private boolean _isLoadingComplete = false;
    /**
     * Set by the video completion listener; it pairs with _isLoadingComplete so whichever event
     * comes second calls toHomeScreen.
     */
    private boolean _isVideoSplashFinished = false;

    private SplashFuseCallback mFuseConfigCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        ConfigurationRepository configRepository = new ConfigurationRepositoryImpl(SplashActivity.this);

        // Registered before the two setup calls below, so any status broadcast those calls send
        // finds a receiver.
        LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(_configReceiver,
                new IntentFilter(ConfigurationRepository.BROADCAST_CONFIG_STATUS));

        Timber.e("SplashActivity onCreate");
        configRepository.setupWithLocalConfig();
        configRepository.setupWithRemoteConfig();

        SystemUiHelper uiHelper = new SystemUiHelper(this, 3, 0);
        uiHelper.hide();

        mFuseConfigCallback = new SplashFuseCallback(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of 0 means no future mode, and the normal Fuse session starts. Any other
        // value is a config id: 42 fetches "fuseconfig_42.json" from the CDN, and no session is
        // started.
        long futureMode = sharedPref.getLong("KEY_FUTURE_MODE_VALUE", 0);
        Log.e("Splash", " futureMode : " + futureMode);
        if (futureMode != 0) {
            requestFutureFuseConfig(futureMode);
        } else {
            startFuseSession();
        }

        App application = (App) getApplication();
        // Runs on the main thread during onCreate, so the starter pack rows exist before the home
        // screen can open.
        checkStarterPack(application);
    }

    /**
     * Downloads a stored Fuse configuration from the CDN and parses it with Gson as a flat
     * string-to-string map. It then regroups the map into the nested per-key form and passes it to
     * the same callback the live session uses. A failed download or an IOException only means no
     * Fuse config arrives, and the splash still waits only on the config broadcasts and the video.
     */
    private void requestFutureFuseConfig(long configID) {
        // Kept here because onDestroy clears the field; after destroyRef the callback does nothing.
        final SplashFuseCallback fuseConfigCallback = mFuseConfigCallback;
        CDNServerAPIImpl cdn = new CDNServerAPIImpl(getBaseContext());
        cdn.getCDNItem("fuseconfig_"+configID+".json", new CDNItemCallback() {

            @Override
            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                Log.e("Splash", " response : " + response.code());
                try {
                    // The response body is read once, as a whole string.
                    String json = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                    HashMap<String, String> keyValues = gson.fromJson(json, type);
                    Log.e("Splash", " limit : " + json.length());

                    // FuseHandler.parseGameConfiguration turns the flat key/value map into a map
                    // of per-key maps, the shape onFuseConfig and allProductIds read.
                    HashMap<String, Map<String, String>> gameConfiguration = FuseHandler.parseGameConfiguration(keyValues);
                    fuseConfigCallback.onFuseConfig(gameConfiguration);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCDNItemFailed() {

            }

        });


    }

    /**
     * Passes the app version as a session attribute. If the package lookup fails, attributes stays
     * null and the session starts without attributes. Wrapping mFuseConfigCallback in a
     * FuseHandler is what routes the session's game config to onFuseConfig.
     */
    private void startFuseSession() {
        HashMap<String, String> attributes = null;
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            attributes = new HashMap<>();
            attributes.put("appVersion", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        byte[] fuseSdkId = FuseHandler.FUSE_ID;
        // The stored id bytes are decrypted and decoded as UTF-8 before being passed as the SDK
        // key.
        FuseSDK.startSession(new String(Encryptor.decrypt(fuseSdkId), Util.UTF_8), SplashActivity.this, new FuseHandler(mFuseConfigCallback), attributes);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDownloadProgress(String productId, long bytesRead, long contentLength, boolean done) {
    }

    @Override
    public void onSaveComplete(String packId, List<Puzzle> puzzles) {
    }

    @Override
    public void onDestroy() {
        // Clearing the callback's activity first makes a late CDN response or a running worker
        // thread see null and skip its work.
        mFuseConfigCallback.destroyRef();
        mFuseConfigCallback = null;

        try {
            // Each FuseSDK lifecycle call is wrapped so an SDK exception cannot break the activity
            // lifecycle.
            FuseSDK.endSession();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        LocalBroadcastManager.getInstance(SplashActivity.this).unregisterReceiver(_configReceiver);

    }

    @Override
    protected void onPause() {
        try {
            FuseSDK.pauseSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        _isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            FuseSDK.resumeSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _isActive = true;

        // On a later resume, for example after returning from the background, the splash is
        // skipped and navigation happens at once.
        if (!_isStarted) {
            // Start splash
            playSplashVideo();

            _isStarted = true;
        } else {
            // Load home
            toHomeScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    


    private void playSplashVideo() {

        ResourceReader.getDensityName(SplashActivity.this);
        videoView = findViewById(R.id.splash_video);

        videoView.setZOrderOnTop(true);
        // Get full screen dimension
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The video is played from a raw resource through an android.resource URI built from the
        // package name and resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_narration_xhdpi));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Mute the video when music is turned off
            @Override
            public void onPrepared(MediaPlayer mp) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                // The music preference defaults to true when it is unset, so the player is changed
                // only when the user has turned music off.
                boolean playSound = prefs.getBoolean(getString(R.string.preferences_music), true);
                if (!playSound) {
                    try {
                        if (mp.isPlaying()) {
                            mp.stop();
                            mp.release();
                            mp = new MediaPlayer();
                        }
                        mp.setVolume(0, 0);
                        mp.setLooping(false);
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the video ends and the device is offline, an existing category table is
                // enough to enter the app without waiting for the config broadcasts.
                ConnectivityManager cm =
                        (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();


                if (!isConnected)
                {
                    App app = (App) getApplication();
                    boolean hasCategoryDB = Category.countCategories(app.mDaoSession) > 0;
                    if (hasCategoryDB) {
                        toHomeScreen();
                        return;
                    }
                }

                // Otherwise the video is hidden and a spinner is shown while the config loads. If
                // loading already finished, navigation happens here; if not, the broadcast
                // receiver triggers it later.
                videoView.setVisibility(View.GONE);
                ProgressBar progressBarSpinner = findViewById(R.id.splash_progress_spinner);
                // The spinner lookup is null-checked, so a layout without it only skips showing
                // the spinner.
                if (progressBarSpinner != null) {
                    progressBarSpinner.setVisibility(View.VISIBLE);
                }

                _isVideoSplashFinished = true;
                if (_isLoadingComplete) {
                    toHomeScreen();
                }

            }
        });

        videoView.start();

        // The Handler is created on the main thread, so after 2000 ms the root view's background
        // is swapped to the splash drawable on the UI thread. Errors are only logged.
        Handler h = new Handler();
        h.postDelayed(new Runnable(){
            @Override
            public void run(){
                try {
                    Drawable d = getResources().getDrawable(R.drawable.disneyjigsaw_ui_splash_screen);
                    videoView.getRootView().setBackground(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

    }

    /**
     * A broadcast may carry any subset of the three extras, and absent extras leave their flags
     * unchanged. For example, broadcasts of catalog=true, then index=true, then lang=true complete
     * loading on the third; navigation happens then only if the video has already finished.
     */
    private BroadcastReceiver _configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            if (intent.hasExtra(ConfigurationRepository.EXTRA_CONFIG_CATALOG_FETCH)) {
                _hasConfigCatalog = extras.getBoolean(ConfigurationRepository.EXTRA_CONFIG_CATALOG_FETCH);
            }
            if (intent.hasExtra(ConfigurationRepository.EXTRA_CONFIG_INDEX_FETCH)) {
                _hasConfigIndex = extras.getBoolean(ConfigurationRepository.EXTRA_CONFIG_INDEX_FETCH);
            }
            if (intent.hasExtra(ConfigurationRepository.EXTRA_CONFIG_LANG_FETCH)) {
                _hasLangDB = extras.getBoolean(ConfigurationRepository.EXTRA_CONFIG_LANG_FETCH);
            }

            _isLoadingComplete = _hasConfigCatalog && _hasConfigIndex && _hasLangDB;
            if (_isVideoSplashFinished && _isLoadingComplete) {
                toHomeScreen();
            }
        }
    };

    /**
     * Always finishes the splash activity. It starts HomeScreenActivity only while the splash is
     * in the foreground, with flags that put home in a new task and clear activities above it.
     */
    private void toHomeScreen() {
        if (_isActive) {
            Intent intent = new Intent(SplashActivity.this.getApplicationContext(), HomeScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SplashActivity.this.startActivity(intent);
        }
        SplashActivity.this.finish();
    }

    private void chooseDensity(DisplayMetrics metrics) {
        int density = metrics.densityDpi;
    }
    /**
     * Writes true for music and sound effects only when a key is absent, so existing user choices
     * are kept; apply saves asynchronously.
     */
    private void setupPreferences() {
        // Default music and sound effects to on
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();


        if (! sharedPref.contains(getString(R.string.preferences_music))) {
            editor.putBoolean(getString(R.string.preferences_music), true);
        }
        if (! sharedPref.contains(getString(R.string.preferences_sound_effects))) {
            editor.putBoolean(getString(R.string.preferences_sound_effects), true);
        }

        editor.apply();
    }

    /**
     * If no "starter1" pack exists in the database, the raw resource "starter1_xxxhdpi" is looked
     * up by name and extracted with every save option; extraction errors are only logged. Whether
     * or not extraction happened, the starter product is then created if needed, marked purchased,
     * not downloading and not unzipping, and written with insertOrReplace on every launch.
     */
    private void checkStarterPack(App app) {
        PuzzlesPack starterPuzzlePack = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "starter1");

        if (starterPuzzlePack == null) {
            Resources res = app.getResources();
            InputStream ins = res.openRawResource(
                    app.getResources().getIdentifier("starter1" + "_xxxhdpi", "raw", app.getPackageName()));
            try {
                extractZip(app.getFilesDir(), "starter1", ins, SavePuzzlePackBitmaps.SaveOption.ALL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String productId = Product.createIAB_productId_For("starter1");
        Product starterProd = Product.findProductBy(app.mDaoSession, productId);
        if (starterProd == null) {
            starterProd = Product.makeProduct(app.mDaoSession, productId);
        }
        starterProd.setIsDownloading(false);
        starterProd.setIsUnzipping(false);
        starterProd.setIsPurchased(true);
        app.mDaoSession.insertOrReplace(starterProd);
    }


    /**
     * Receives the Fuse game config from either source. Its activity field is volatile so that
     * destroyRef, called on the main thread, is seen by the worker thread.
     */
    private class SplashFuseCallback implements FuseHandler.FuseHandlerCallback
    {
        private volatile Activity mActivity;
        
        public SplashFuseCallback(Activity activity) {
            // A null activity is rejected up front, so mActivity becomes null only through
            // destroyRef.
            PreconditionsUtil.checkNotNull(activity);
            mActivity = activity;
        }
        
        @Override
        public void onFuseConfig(final HashMap<String, Map<String, String>> gameConfig) {
            if (mActivity != null) {
                Timber.e("SplashActivity gameConfig : " + gameConfig);
                // The database, repository and billing work runs on a new thread to keep it off
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Read once, because onDestroy may clear mActivity meanwhile.
                        final Activity activity = mActivity;
                        if (null != activity) {
                            final App app = (App) activity.getApplicationContext();
                            app.setSaveLatestConfig(gameConfig);


                            // Puzzle packs are saved and loaded under the "v2_store_puzzlepacks"
                            // lookup, and banners under "v2_banner".
                            PuzzlePackRepository puzzlePackRepository = Injection.providePuzzlePackRepository(SplashActivity.this, "v2_store_puzzlepacks");
                            puzzlePackRepository.saveAndLoadPuzzlePacksFromFuseConfig(null);

                            BannerRepository bannerRepository =  Injection.provideBannerRepository("v2_banner");
                            bannerRepository.saveBannerItems();


                            // Each product id in the config is converted to its billing id. A
                            // Product row is created through makeProduct when none exists, and the
                            // collected ids are sent to the billing query.
                            List<String> inApp_completeProductIDs = new ArrayList<String>();
                            List<String> productIds = allProductIds(gameConfig);
                            for (String pid : productIds) {
                                Timber.d("Product IAB : " + pid);
                                String iapId = Product.createIAB_productId_For(pid);

                                Product prod = Product.findProductBy(app.mDaoSession, iapId);
                                if (null == prod) {
                                    prod = Product.makeProduct(app.mDaoSession, iapId);
                                }
                                inApp_completeProductIDs.add(prod.getProductId());
                            }
                            app.getIABManager().queryItems(SplashActivity.this, inApp_completeProductIDs, new IABManager.IABQueryListener() {
                                @Override
                                public void onProductsFound(List<String> foundProductIds) {
                                    for (String pid : foundProductIds) {
                                        Timber.d(" IAB FOUND : " + pid);
                                    }
                                }

                                @Override
                                public void onPurchasedItems(Map<String, String> productData) {
                                    // The purchased-items map is keyed by product id, with the
                                    // purchase token as its value, as downloadAndSaveAllProducts
                                    // reads it.
                                    downloadAndSaveAllProducts(productData);
                                }
                            });

                        }
                    }
                }).start();
            }
        }

        /**
         * Matches config keys by substring. Puzzle pack, upsell and modal keys always give their
         * "id", and banner keys give it only when "action" equals "IAP". For example,
         * {"v2_banner_1": {action: IAP, id: x}, "v2_banner_2": {action: link}} yields [x]. The
         * order follows the key set's iteration, and two keys with the same id add it twice.
         */
        private List<String> allProductIds(Map<String, Map<String, String>> fuseConfig) {
            Set<String> keysCollection = fuseConfig.keySet();
            List<String> productIds = new ArrayList<String>();

            final String LOOKUP_PUZZLE_PACK = "v2_puzzlepack_";
            final String LOOKUP_BANNER_IAP = "v2_banner_";
            final String LOOKUP_UPSELL_IAP = "v2_upsell_";
            final String LOOKUP_VIP_PASS = "v2_modal_";


            for (String aKey : keysCollection) {
                String pid = null;
                if (aKey.contains(LOOKUP_PUZZLE_PACK) || aKey.contains(LOOKUP_UPSELL_IAP) || aKey.contains(LOOKUP_VIP_PASS)) {
                    pid = fuseConfig.get(aKey).get("id");
                }

                if (aKey.contains(LOOKUP_BANNER_IAP)) {
                    Map<String, String> bannerConfig = fuseConfig.get(aKey);
                    if (bannerConfig.get("action").equals("IAP")) {
                        pid = bannerConfig.get("id");
                    }
                }

                if (pid != null) {
                    productIds.add(pid);
                }
            }
            return productIds;
        }

        /**
         * For each purchased id, the puzzle pack id is derived using the package name. The
         * purchase is verified with its token only when isProductAvailable reports the product as
         * not yet available.
         */
        private void downloadAndSaveAllProducts(Map<String, String> productsData) {
            Set<String> productIds = productsData.keySet();
            for (String pid : productIds) {
                Log.e("SplashActivity", "Product Bought : " + pid);
                final String productPuzzlePackID = Product.extractPuzzlePackIdFrom(pid, SplashActivity.this.getPackageName());
                boolean isAvailable = isProductAvailable(pid);
                if (!isAvailable) {
                    String purchaseToken = productsData.get(pid);
                    verifyPurchase(pid, productPuzzlePackID, purchaseToken);
                }
            }
        }
        
        /**
         * Called from onDestroy; afterwards onFuseConfig and any worker thread that has not yet
         * read the field do nothing.
         */
        public void destroyRef() {
            mActivity = null;
        }
    };

}

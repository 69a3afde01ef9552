/*
 * Loads the app's configuration from a remote hub or from what is already stored, brings the
 * catalog, puzzle index and language database up to date, and reports progress through local
 * broadcasts. setupWithRemoteConfig posts device details to the hub off the calling thread. The
 * version numbers in the answer are compared with those kept in SharedPreferences, and only the
 * parts whose version rose are downloaded through CDNServerAPIImpl; language is also downloaded
 * when its database is missing. Each downloaded file is stored, parsed with Gson and handed to
 * App, and then the images it lists that are not available locally are requested. A failed or
 * unreadable hub answer falls back to setupWithLocalConfig, which rebuilds from stored data.
 */
package prinonor.disneyjigsaw_goo.storage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleIndex;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.models.ConfigurationHolder;
import prinonor.disneyjigsaw_goo.models.PuzzlesIndices;
import prinonor.disneyjigsaw_goo.models.catalog_models.Catalog;
import prinonor.disneyjigsaw_goo.models.catalog_models.CategoryCatalog;
import prinonor.disneyjigsaw_goo.models.catalog_models.PuzzlePackCatalogItem;
import prinonor.disneyjigsaw_goo.models.catalog_models.Superpack;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.ConfigurationRepository;
import prinonor.disneyjigsaw_goo.storage.language.LanguageDbHelper;
import prinonor.disneyjigsaw_goo.utils.Encryptor;
import prinonor.disneyjigsaw_goo.utils.FileUtils;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.functions.Func0;
import rx.util.async.Async;

import timber.log.Timber;

/**
 * Holds the calling activity, the App and the default SharedPreferences. Work is started through
 * Async.start or arrives on OkHttp and CDN callbacks rather than running on the caller's thread.
 */
public class ConfigurationRepositoryImpl implements ConfigurationRepository {

    /**
     * Preference key for a long that is sent to the hub as the "future" field. Zero, the default
     * when no value is stored, leaves the field out.
     */
    public static final String KEY_FUTURE_MODE_VALUE = "KEY_FUTURE_MODE_VALUE";
    /**
     * File names are built as prefix + version + suffix. For version 12, the catalog is
     * "catalog-12.json", the index "puzzleindex-12.json" and the language database "lang-12.db".
     */
    public static final String JSON = ".json";
    public static final String CATALOG = "catalog-";
    public static final String INDEX = "puzzleindex-";
    public static final String XML = ".xml";
    public static final String LANG = "lang-";
    public static final String DB = ".db";

    private App app;
    private final BaseIABActivity mBaseActivity;

    private SharedPreferences preferences;

    /**
     * Taken from the system property "hub_url" when it is set, otherwise from the default address.
     * Only getConfigurationItems uses it.
     */
    private String hub_url = System.getProperty("hub_url", "https://config-hub.example/goo/config");

    /**
     * The activity's application context must be the App instance, or the cast throws
     * ClassCastException.
     */
    public ConfigurationRepositoryImpl(BaseIABActivity baseIABActivity) {
        mBaseActivity = baseIABActivity;
        app = ((App) baseIABActivity.getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(baseIABActivity);
    }

    @Override
    public void setupWithRemoteConfig() {
        // Runs on the OkHttp callback thread, and only after the hub answer has parsed into a
        // holder.
        ConfigurationItemsCallback hubCallBack = new ConfigurationItemsCallback() {
            @Override
            public void onConfigurationItemsLoaded(ConfigurationHolder configurationHolder) {

                // Must run before the flags are read, because updateSharedPreferences compares
                // versions, saves new ones and sets the update flags that the next lines read.
                updateSharedPreferences(configurationHolder);

                Timber.e("Config found : "+ configurationHolder);

                boolean hasUpdateCatalog = configurationHolder.isUpdateCatalog();
                boolean hasUpdateIndex = configurationHolder.isUpdatedIndex();
                boolean hasUpdateLang = configurationHolder.isUpdatedLang();

                // A part with no new version is announced ready at once. A part that will be
                // downloaded is announced not ready and flips to true in its callback. Language
                // counts as ready only when no update is due and the database already exists.
                broadcastConfigState(EXTRA_CONFIG_CATALOG_FETCH, !hasUpdateCatalog);
                broadcastConfigState(EXTRA_CONFIG_INDEX_FETCH, !hasUpdateIndex);
                LanguageDbHelper languageDbHelper = new LanguageDbHelper(mBaseActivity);
                broadcastConfigState(EXTRA_CONFIG_LANG_FETCH, !hasUpdateLang && languageDbHelper.hasDatabase());

                // The three downloads start independently and may finish in any order.
                if (hasUpdateCatalog) {
                    fetchRemoteCatalogData(new CDNItemCallback() {
                        @Override
                        public void onCDNItemLoaded(Response response, String CDNFilePath) {
                            Timber.e("onCDNItemLoaded, catalog fetched");
                            // Stores the file, parses it, sets it on App and requests missing
                            // images, all before readiness is broadcast.
                            setupCatalog(response, CDNFilePath);

                            Timber.e("onCDNItemLoaded, catalog setup");
                            broadcastConfigState(EXTRA_CONFIG_CATALOG_FETCH, true);
                        }

                        @Override
                        public void onCDNItemFailed() {
                            Timber.e("catalog, failed");
                            // A failed download still reports ready, so listeners receive a final
                            // state for this part.
                            broadcastConfigState(EXTRA_CONFIG_CATALOG_FETCH, true);
                        }
                    });
                }
                if (hasUpdateIndex) {
                    fetchRemoteIndexData(new CDNItemCallback() {
                        @Override
                        public void onCDNItemLoaded(Response response, String CDNFilePath) {
                            setupIndex(response, CDNFilePath);
                            broadcastConfigState(EXTRA_CONFIG_INDEX_FETCH, true);
                        }

                        @Override
                        public void onCDNItemFailed() {
                            Timber.e("index, failed");
                            broadcastConfigState(EXTRA_CONFIG_INDEX_FETCH, true);
                        }
                    });
                }

                // The database is downloaded even without a version change whenever no local
                // database exists.
                if (hasUpdateLang || !languageDbHelper.hasDatabase()) {
                    fetchRemoteLangData(new CDNItemCallback() {
                        @Override
                        public void onCDNItemLoaded(Response response, String CDNFilePath) {

                            try {
                                // The file is written before initLanguageDatabase so the init sees
                                // the new file. If the read or write throws, the new version is
                                // forgotten, so the next hub answer fetches it again, and the init
                                // runs on the bundled database.
                                FileUtils.storeFile(response.body().bytes(), CDNFilePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                preferences.edit().remove(mBaseActivity.getString(R.string.lang_version)).apply();
                            }

                            // Runs whether or not storing succeeded, so the language database is
                            // initialised after every successful download.
                            app.initLanguageDatabase();
                            broadcastConfigState(EXTRA_CONFIG_LANG_FETCH, true);
                        }

                        @Override
                        public void onCDNItemFailed() {
                            Timber.e("db, failed");
                            broadcastConfigState(EXTRA_CONFIG_LANG_FETCH, true);
                        }
                    });
                }
            }
        };

        // The request is built and enqueued off the calling thread. The observable returned by
        // Async.start is not kept, so results come back only through hubCallBack.
        Async.start(new Func0<Object>() {
            @Override
            public Object call() {
                Timber.d("REMOTE GO");
                getConfigurationItems(hubCallBack);
                return null;
            }
        });
    }

    @Override
    public void setupWithLocalConfig() {
        // Both setups take their null-response branch. The catalog comes from what App already
        // holds, and the index comes from the file named by the stored index version.
        Async.start(new Func0<Object>() {
            @Override
            public Object call() {
                Timber.d("LOCAL GO");
                setupCatalog(null, null);
                setupIndex(null, null);
                app.initLanguageDatabase();
                return null;
            }
        });
    }

    private void getConfigurationItems(@NonNull final ConfigurationItemsCallback callback) {

        long futureModeValue = preferences.getLong(KEY_FUTURE_MODE_VALUE, 0);

        // Sent as a form body. Density is the screen's densityDpi, for example "480" on an xxhdpi
        // screen.
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("androidver", ResourceReader.getAndroidVersion())
                .add("appver", "84")
                .add("appbuild", "1.9.7 2018.06.27")
                .add("hwmodel", ResourceReader.getDeviceName())
                .add("density", String.valueOf(mBaseActivity.getResources().getDisplayMetrics().densityDpi));

        if (futureModeValue != 0) {
            formBodyBuilder = formBodyBuilder.add("future", String.valueOf(futureModeValue));
        }

        Request request = new Request.Builder()
                .url(hub_url)
                .post(formBodyBuilder.build())
                .build();

        // A new client is created for each hub request.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(" Config Failed");
                // A network failure, such as no connection, falls back to the stored
                // configuration.
                setupWithLocalConfig();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Timber.e(" Config onResponse : "+response.code());
                // With LOWER_CASE_WITH_UNDERSCORES, a Java field named catalogVersion is read from
                // the JSON key catalog_version.
                Gson gson = new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create();

                // The whole body is read before the status check, so an error response is parsed
                // too. Its result is then discarded by the check below.
                String responseString = response.body().string();

                ConfigurationHolder config = null;
                try {
                    config = gson
                            .fromJson(responseString, ConfigurationHolder.class);
                } catch (JsonParseException e) {
                    Timber.e(e, " Config unreadable");
                }

                // An error status or a body that holds no configuration falls back as a failed
                // request does.
                if (!response.isSuccessful() || config == null) {
                    setupWithLocalConfig();
                } else {
                    callback.onConfigurationItemsLoaded(config);
                }
                response.body().close();
            }
        });
    }

    /**
     * Saves the latest app version unconditionally, then runs updatePrefs for each part and copies
     * the results into the holder's update flags. A null holder leaves both the preferences and
     * the flags untouched.
     */
    private void updateSharedPreferences(ConfigurationHolder holder) {
        if (holder != null) {
            String latestAppVersionString = mBaseActivity.getString(R.string.latest_app_version);
            String langVersionString = mBaseActivity.getString(R.string.lang_version);
            String indexVersionString = mBaseActivity.getString(R.string.index_version);
            String catalogVersionString = mBaseActivity.getString(R.string.catalog_version);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(latestAppVersionString, holder.getLatestAppVersion());
            editor.apply();

            // Each call also saves the new version when it reports an update, so the next hub
            // answer with the same version asks for nothing.
            boolean updatedLang = updatePrefs(langVersionString, holder.getLang_version(), preferences);
            boolean updatedIndex = updatePrefs(indexVersionString, holder.getIndexVersion(), preferences);
            boolean updateCatalog = updatePrefs(catalogVersionString, holder.getCatalogVersion(), preferences);

            holder.setUpdatedLang(updatedLang);
            holder.setUpdateCatalog(updateCatalog);
            holder.setUpdatedIndex(updatedIndex);
        }
    }

    /**
     * Returns true and stores configVersion when the stored version is missing, non-numeric or
     * numerically lower. A stored "12" against "13" gives true and saves "13". "13" against "12",
     * or "13" against "13", gives false and keeps the stored value. A missing stored value makes
     * parseLong throw, which lands in the catch. A missing configVersion gives false and keeps the
     * stored value.
     */
    private boolean updatePrefs(String valueBeingUpdated, String configVersion, SharedPreferences preferences) {
        boolean hasUpdate = false;
        // A configuration without this version keeps the stored one and asks for no update.
        if (configVersion == null) {
            return false;
        }
        String preferencesString = preferences.getString(valueBeingUpdated, null);

        try {
            hasUpdate = Long.parseLong(preferencesString) < Long.parseLong(configVersion);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            hasUpdate = true;
        }

        if (preferencesString == null || hasUpdate) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(valueBeingUpdated, configVersion);
            editor.apply();
            hasUpdate = true;
        }
        return hasUpdate;
    }

    /**
     * Sends a GET carrying the cookie from Encryptor.retrieveDevCookie and passes the response or
     * failure to the given OkHttp callback.
     */
    private void getFileFromCDN(OkHttpClient client, String url, Callback callback) {

        String cookie = Encryptor.retrieveDevCookie();

        Request request = new Request.Builder()
                .header("cookie", cookie)
                .url(url)
                .build();

        client.newCall(request).enqueue(callback);
    }

    /**
     * Requests lang-<version>.db for the version saved by updatePrefs. When no version is stored,
     * nothing is requested and the callback is never called.
     */
    private void fetchRemoteLangData(CDNItemCallback callback) {

        String langVersion = preferences.getString(mBaseActivity.getString(R.string.lang_version), null);
        if (langVersion != null) {
            String filePath = LANG + langVersion + DB;
            CDNServerAPIImpl service = new CDNServerAPIImpl(app);
            service.getCDNItem(filePath, callback);
        }
    }

    /**
     * Same pattern as the language fetch, with puzzleindex-<version>.json. With no stored version
     * the callback is never called.
     */
    private void fetchRemoteIndexData(CDNItemCallback callback) {

        String indexVersion = preferences.getString(mBaseActivity.getString(R.string.index_version), null);
        if (indexVersion != null) {
            String filePath = INDEX + indexVersion + JSON;
            CDNServerAPIImpl service = new CDNServerAPIImpl(app);
            service.getCDNItem(filePath, callback);
        }
    }

    /**
     * Same pattern with catalog-<version>.json. With no stored version the callback is never
     * called.
     */
    private void fetchRemoteCatalogData(CDNItemCallback callback) {

        String catalogVersion = preferences.getString(mBaseActivity.getString(R.string.catalog_version), null);
        if (catalogVersion != null) {
            String filePath = CATALOG + catalogVersion + JSON;
            CDNServerAPIImpl service = new CDNServerAPIImpl(app);
            service.getCDNItem(filePath, callback);
        }
    }


    /**
     * Returns the text of a file under the app's files directory. It returns null when path is
     * null, when the file does not exist, or when reading throws.
     */
    private String readStoredFile(String path) {
        String result = null;
        if (path != null) {
            File cdnFile = new File(mBaseActivity.getFilesDir(), path);
            if (cdnFile.exists()) {

                try {
                    result = ResourceReader.readFromStorage(path, mBaseActivity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Requests two kinds of image: category images that have no matching drawable resource, and
     * pack thumbnails that have neither a BitmapBlob nor a file in the cache directory.
     */
    private void getMissingImagesFromCDN(Catalog catalog) {

        for (CategoryCatalog category : catalog.getCategories()) {
            String imgPath = category.getImg();
            // Turns an image path into a resource name. For example, "castle-night.png" becomes
            // "castle-night", then "castle_night".
            String drawableName = imgPath.replace(".jpg", "").replace(".png", "").replace("-", "_").replace(".", "_");
            // getIdentifier returns 0 when no drawable of that name exists in the package.
            int drawableId = app.getBaseContext().getResources().getIdentifier(drawableName, "drawable", app.getBaseContext().getPackageName());
            if (drawableId == 0) { // Drawable doesn't exist, we need it from CDN!
                CDNServerAPIImpl service = new CDNServerAPIImpl(app);
                service.getCDNItem(category.getImg(), true, new CDNItemCallback() {
                    @Override
                    public void onCDNItemLoaded(Response response, String CDNFilePath) {
                        try {
                            // Stored under the category's image path rather than under
                            // CDNFilePath.
                            FileUtils.storeFile(response.body().bytes(), imgPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCDNItemFailed() {
                    }
                });
            }
        }

        List<PuzzlePackCatalogItem> pPacks = catalog.getPuzzlePacks();
        for (final PuzzlePackCatalogItem puzzlePackCatalogItem : pPacks) {
            // The blob lookup uses the thumbnail name, so "pack.jpg" is looked up as
            // "pack_thumb.jpg". A name with no ".jpg" is looked up unchanged.
            String puzzlePackThumbImgId = puzzlePackCatalogItem.getImg().replace(".jpg", "_thumb.jpg");
            BitmapBlob existingBlob = BitmapBlob.findBitmapBlobBy(app.mDaoSession, puzzlePackThumbImgId);
            if (existingBlob == null) {
                Timber.i("Getting %s", puzzlePackCatalogItem.getImg());
                // Catalog readiness is broadcast here only when the last pack in the list has no
                // blob. This broadcast goes out before that pack's image is requested.
                if (pPacks.indexOf(puzzlePackCatalogItem) == pPacks.size() - 1) {
                    broadcastConfigState(EXTRA_CONFIG_CATALOG_FETCH, true);
                }

                CDNServerAPIImpl service = new CDNServerAPIImpl(app);
                final String thumbName = puzzlePackCatalogItem.getImg();

                // Any file already in the cache directory under this name skips the request.
                File cached = FileUtils.readFile(app.getCacheDir(), thumbName);

                if (!cached.exists()) {

                    service.getCDNItem(thumbName, true, new CDNItemCallback() {
                        @Override
                        public void onCDNItemLoaded(Response response, String CDNFilePath) {
                            try {
                                // The image is written to the cache, read back as a name-to-bytes
                                // map and saved as a BitmapBlob. The true flag matches the one
                                // passed to getCDNItem above.
                                File backFile = FileUtils.writeToFile(app.getCacheDir(), thumbName, response.body().bytes());
                                Map<String, byte[]> fileBlob = FileUtils.toMapByteArray(Arrays.asList(backFile));
                                BitmapBlob.saveBitmapFiles(app.mDaoSession, mBaseActivity.getBaseContext(), true, fileBlob);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCDNItemFailed() {
                        }
                    });
                }
            }
        }
    }

    /**
     * With a response, stores the raw bytes under CDNFilePath, parses them and sets the result on
     * App. With a null response, it uses the catalog App already holds. In either case, missing
     * images are then requested for that catalog.
     */
    private void setupCatalog(Response response, String CDNFilePath) {
        Catalog catalog = null;
        if (response != null) {
            // The bytes are stored before parsing, so the file is saved even if the JSON then
            // fails to parse.
            byte[] catalogBytes = StreamUtils.toByteArray(response.body().byteStream());
            FileUtils.storeFile(catalogBytes, CDNFilePath);
            // new String uses the platform default charset, which is UTF-8 on Android.
            String responseString = new String(catalogBytes);
            Gson gson = new Gson();
            catalog = gson.fromJson(responseString, Catalog.class);
            app.setCatalog(catalog);
            // A game configuration stored before the catalog came gets its pack rows now.
            if (app.getLatestConfig() != null) {
                Injection.providePuzzlePackRepository(mBaseActivity, "v2_store_puzzlepacks").saveAndLoadPuzzlePacksFromFuseConfig(null);
            }
        } else {
            catalog = app.getCatalog();
        }
        Timber.d("CATALOG DONE, going remote");
        getMissingImagesFromCDN(catalog);
    }

    /**
     * For each multipack whose own product is purchased, asks the activity to verify every member
     * pack not yet marked purchased. It passes that pack's product id, pack id and purchase token.
     */
    private void checkFetchMultipacks(Catalog catalog) {
        List<Superpack> multipacks = catalog.getMultipacks();

        Log.e("MULTI"," multipacks : "+multipacks.size());
        for(Superpack mPack : multipacks){

            Log.e("MULTI"," mPack : "+mPack.getName());

            // The multipack's product is looked up by an id derived from its name. Multipacks with
            // no stored product are skipped.
            String productId = Product.createIAB_productId_For(mPack.getName());
            Product product = Product.findProductBy(app.mDaoSession, productId);

            Log.e("MULTI"," mPack product: "+product);

            if(product != null) {

                Log.e("MULTI"," mPack product id : "+product.getProductId());

                if (product.getIsPurchased()) {

                    List<String> products = mPack.getProducts();

                    Log.e("MULTI"," mPack products: "+products.size());

                    for (String puzzlePackStr : products) {

                        PuzzlesPack pPack = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, puzzlePackStr);

                        Log.e("MULTI"," mPack product pack: "+pPack.getPuzzlesPackId());

                        if(!pPack.getProduct().getIsPurchased()){

                            Log.e("MULTI"," mPack product pack is purchased: "+pPack.getProduct().getIsPurchased());

                            mBaseActivity.verifyPurchase(pPack.getIabProductId(), pPack.getPuzzlesPackId(), pPack.getProduct().getPurchaseToken());
                        }
                    }
                }
            }
        }

    }


    /**
     * Reads the index from the response, or, for a null response, from the stored index file. With
     * no stored version it returns without doing anything. The parsed list replaces app.index and
     * is then saved with its images requested. An IOException ends the method with app.index
     * unchanged.
     */
    private void setupIndex(Response response, String CDNFilePath) {
        try {
            InputStream inputStream = null;
            byte[] indexBytes = null;
            if (response != null) {
                indexBytes = StreamUtils.toByteArray(response.body().byteStream());
                FileUtils.storeFile(indexBytes, CDNFilePath);
            } else {

                String indexVersion = preferences.getString(mBaseActivity.getString(R.string.index_version), null);
                if (indexVersion == null) {
                    return;
                }

                // Uses the same name that fetchRemoteIndexData downloads, so version 7 reads
                // puzzleindex-7.json in the files directory. A missing file throws
                // FileNotFoundException, which is caught below.
                String filePath = app.getFilesDir().getAbsolutePath() + File.separator + INDEX + indexVersion + JSON;
                inputStream = new FileInputStream(filePath);
                indexBytes = StreamUtils.toByteArray(inputStream);
                inputStream.close();
            }

            // TypeToken keeps the generic element type, so Gson builds PuzzleIndex objects rather
            // than maps.
            Type listType = new TypeToken<List<PuzzleIndex>>() {
            }.getType();
            String responseString = new String(indexBytes);
            Gson gson = new Gson();
            List<PuzzleIndex> puzzleIndices = gson.fromJson(responseString, listType);

            app.index = new PuzzlesIndices(puzzleIndices);
            Timber.d("INDEX DONE");
            getMissingImagesFromCDN(app.index);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * For each index entry, adjusts the background URL for this screen, zero-pads the puzzle ID
     * and saves the entry. It then requests the background image when no BitmapBlob exists for it.
     */
    private void getMissingImagesFromCDN(PuzzlesIndices puzzlesIndices) {
        final List<String> requestedItems = new ArrayList<>();

        DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        List<PuzzleIndex> pIndices = puzzlesIndices.getPuzzleIndex();
        for (PuzzleIndex puzzleIndex : pIndices) {

            // The same adjusted URL is written into the entry and used as the BitmapBlob lookup
            // key below.
            final String gameBg = CDNServerAPIImpl.correctUrlForImageDensity(puzzleIndex.getGameScreenBG(), dpi, screenWidth, screenHeight);
            // For example, "42" becomes "00042". A non-numeric ID makes Integer.valueOf throw
            // NumberFormatException.
            puzzleIndex.setPuzzleID(String.format(Locale.getDefault(), "%05d", Integer.valueOf(puzzleIndex.getPuzzleID())));// Adding ZERO padding to puzzle ID
            puzzleIndex.setGameScreenBG(gameBg);
            // insertOrReplace overwrites an earlier row with the same key, so reloading the index
            // does not duplicate entries.
            app.mDaoSession.insertOrReplace(puzzleIndex);

            // Index readiness is broadcast once, when the last entry of the list is reached,
            // before that entry's image is requested.
            if (pIndices.indexOf(puzzleIndex) == pIndices.size() - 1) {
                broadcastConfigState(EXTRA_CONFIG_INDEX_FETCH, true);
            }

            BitmapBlob packPuzzleBackgroundBitmap = BitmapBlob.findBitmapBlobBy(app.mDaoSession, gameBg);
            // requestedItems keeps a background shared by several puzzles from being requested
            // more than once in this pass. An empty URL is never requested.
            if (packPuzzleBackgroundBitmap == null && !gameBg.isEmpty() && !requestedItems.contains(gameBg)) {
                requestedItems.add(gameBg);
                CDNServerAPIImpl service = new CDNServerAPIImpl(app);
                service.getCDNItem(gameBg, false, new CDNItemCallback() {
                    @Override
                    public void onCDNItemLoaded(Response response, String CDNFilePath) {
                        try {
                            // Written to the cache under CDNFilePath and saved as a blob. The
                            // false flag matches the one passed to getCDNItem.
                            File backFile = FileUtils.writeToFile(app.getCacheDir(), CDNFilePath, response.body().bytes());
                            Map<String, byte[]> filesBlobs = FileUtils.toMapByteArray(Collections.singletonList(backFile));
                            BitmapBlob.saveBitmapFiles(app.mDaoSession, mBaseActivity.getBaseContext(), false, filesBlobs);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCDNItemFailed() {
                    }
                });
            }
        }
        Timber.d("REQUESTING INDEX IMAGES DONE");
    }

    /**
     * Each call sends one local broadcast carrying a single boolean extra, and receivers tell the
     * parts apart by the extra's key.
     */
    private void broadcastConfigState(String extraKey, boolean isReady) {
        Intent intent = new Intent(BROADCAST_CONFIG_STATUS);
        intent.putExtra(extraKey, isReady);
        LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(intent);
        // Broadcast is sent.
    }

}

/*
 * Abstract activity base that verifies in-app purchases and turns their downloads into saved
 * puzzle packs. A receiver for DownloadManager completions matches each download ID against the
 * static _callbacks map and hands the downloaded stream to the stored callback on a worker thread.
 * verifyPurchase runs VerifyIABPurchase for one product, or fans a multipack out to its inner
 * packs. extractZip unpacks the result, saves bitmaps through SavePuzzlePackBitmaps and marks the
 * product purchased in the DAO session, which can in turn mark a value pack purchased. Progress
 * goes out as IAB_INTENT_DOWNLOAD_UPDATE broadcasts. onCreate must run first, since it sets _app
 * and _dm, which most members use.
 */
package prinonor.disneyjigsaw_goo.screens;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.models.catalog_models.Catalog;
import prinonor.disneyjigsaw_goo.models.catalog_models.Superpack;
import prinonor.disneyjigsaw_goo.models.catalog_models.Valuepack;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.CDNServerAPI;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.usecase.db.SavePuzzlePackBitmaps;
import prinonor.disneyjigsaw_goo.usecase.iab.VerifyIABPurchase;
import prinonor.disneyjigsaw_goo.usecase.zip.StreamZipFileExtractAll;
import prinonor.disneyjigsaw_goo.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func0;
import rx.util.async.Async;

import timber.log.Timber;

/**
 * The activity is itself the progress and download listener passed to VerifyIABPurchase;
 * subclasses override onDownloadProgress and onSaveComplete to react to progress and to saved
 * puzzles.
 */
public abstract class BaseIABActivity extends BaseSparkleActivity
                                        implements VerifyIABPurchase.ProgressListener,
                                        VerifyIABPurchase.DownloadListener {

    /**
     * Set from getApplication in onCreate; null before that, so no member that reads it may run
     * earlier.
     */
    private App _app;
    // ID used to identify IAB purchase requests in the Activity
    public final static int CODE_PURCHASE_ITEM = 103;

    /**
     * Action of every intent sent by broadcastDownloadUpdate; the item ID and one of the
     * IAB_ACTION_* values travel as the two extras named below.
     */
    public static final String IAB_INTENT_DOWNLOAD_UPDATE = "IAB_DOWNLOAD_UPDATE";
    public static final String IAB_EXTRA_DOWNLOAD_ITEM_ID = "IAB_EXTRA_DOWNLOAD_ITEM_ID";
    public static final String IAB_EXTRA_DOWNLOAD_STATUS = "IAB_EXTRA_DOWNLOAD_STATUS";
    /**
     * Status values in the order they can occur: STARTED from verifyMultiPackProduct, FINISHED
     * when DownloadManager reports success, CALLBACK_RUNNING and ITEM_DOWNLOAD_COMPLETE around the
     * stored callback, then UNZIPPING, UNZIPPING_CURRENT and UNZIPPED_COMPLETE from extractZip.
     */
    public static final String IAB_ACTION_DOWNLOAD_STARTED = "IAB_ACTION_DOWNLOAD_STARTED";
    public static final String IAB_ACTION_DOWNLOAD_FINISHED = "IAB_ACTION_DOWNLOAD_FINISHED";
    public static final String IAB_ACTION_ITEM_DOWNLOAD_COMPLETE = "IAB_ACTION_ITEM_DOWNLOAD_COMPLETE";
    public static final String IAB_ACTION_ITEM_CALLBACK_RUNNING = "IAB_ACTION_ITEM_CALLBACK_RUNNING";
    public static final String IAB_ACTION_ITEM_UNZIPPING = "IAB_ACTION_ITEM_UNZIPPING";
    public static final String IAB_ACTION_ITEM_UNZIPPING_CURRENT = "IAB_ACTION_ITEM_UNZIPPING_CURRENT";
    public static final String IAB_ACTION_ITEM_UNZIPPED_COMPLETE = "IAB_ACTION_ITEM_UNZIPPED_COMPLETE";

    /**
     * MAX_NR_PACKS and CURRENT_ITEM go with UNZIPPING_CURRENT as the entry count and zero-based
     * index; for three inner zips the indexes sent are 0, 1 and 2. IS_BUNDLE goes with UNZIPPING.
     */
    public static final String EXTRA_UNZIP_MAX_NR_PACKS = "EXTRA_UNZIP_MAX_NR_PACKS";
    public static final String EXTRA_UNZIP_CURRENT_ITEM = "EXTRA_UNZIP_CURRENT_ITEM";
    public static final String EXTRA_UNZIP_IS_BUNDLE = "EXTRA_UNZIP_IS_BUNDLE";

    /**
     * Static, so it is shared by every instance and outlives a recreated activity. Keys are
     * product IDs. Entries come in through getIABDownloadCallbacks and leave just before their
     * callback runs, so a download reported to several instances runs its callback once. The map
     * is synchronized, and its scans hold its lock.
     */
    private static Map<String, DownloadInfoItem> _callbacks = Collections.synchronizedMap(new HashMap<String, DownloadInfoItem>());
    /**
     * Set in onCreate and queried by the receiver for the status and local URI of a finished
     * download.
     */
    private DownloadManager _dm;
    // Products whose extraction has failed once; a second failure is not retried.
    private final Set<String> _extractRetried = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Used three ways: as the CDN folder prefix, as the folder name under the app files directory,
     * and as the puzzle pack ID when the images are stored.
     */
    private static final String FPOTD = "fpotd";
    private static final String SLASH = "/";

    /**
     * Registered in onCreate and unregistered in onDestroy. onReceive runs on the main thread, so
     * the cursor query, stream read and callback are moved onto an Async.start worker.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // get extras
                Async.start(new Func0<Object>() {
                    @Override
                    public Object call() {
                        // Defaults to 0 when the extra is absent. If no map entry carries this ID,
                        // productId and the callback both come back null, so only the FINISHED
                        // broadcast goes out, with a null item ID.
                        long downloadId = intent.getLongExtra(
                                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        // get productId
                        String productId = getProductIdForDownloadId(downloadId);
                        // Query download manager with the downloadId
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        // The query filters on this single ID, so the cursor has at most one row;
                        // it is closed below whether or not a row was found.
                        Cursor c = _dm.query(q);
                        if (c.moveToFirst()) {
                            int columnIndex = c
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_SUCCESSFUL == c
                                    .getInt(columnIndex)) {
                                // Sent before the file is opened, so it reflects the
                                // DownloadManager status, not whether the callback later succeeds.
                                broadcastDownloadUpdate(productId, IAB_ACTION_DOWNLOAD_FINISHED, null);

                                String uriString = c
                                        .getString(c
                                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                try {
                                    // The local URI is opened through the content resolver; the
                                    // stream is closed here only after the callback has returned.
                                    InputStream inputStream = getContentResolver().openInputStream(Uri.parse(uriString));

                                    // The callback is looked up before the removal below, because
                                    // getCallbackForDownloadId scans the map and would find
                                    // nothing once the entry is gone.
                                    ActionCallback<InputStream> downloadCallback = getCallbackForDownloadId(downloadId);
                                    // call download callback callback if it exists, and only
                                    // in the instance whose remove takes the entry
                                    if (downloadCallback != null && _callbacks.remove(productId) != null)  {
                                        broadcastDownloadUpdate(productId, IAB_ACTION_ITEM_CALLBACK_RUNNING, null);
                                        // onResult runs on this worker thread. COMPLETE is
                                        // broadcast only after it returns, and not if it throws.
                                        downloadCallback.onResult(inputStream);

                                        broadcastDownloadUpdate(productId, IAB_ACTION_ITEM_DOWNLOAD_COMPLETE, null);
                                    }
                                    inputStream.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        c.close();
                        return null;
                    }
                });

            }
        }
    };

    /**
     * Scans all entries in the shared map and returns the callback of the first one whose download
     * ID matches, or null. Iterating a synchronizedMap view requires holding the map's own lock,
     * hence the block.
     */
    private static ActionCallback<InputStream> getCallbackForDownloadId(long downloadId) {
        ActionCallback<InputStream> downloadCallback = null;
        Collection<DownloadInfoItem> downloadInfoItems = _callbacks.values();
        synchronized (_callbacks) {
            for (DownloadInfoItem infoItem : downloadInfoItems) {
                if (infoItem.getDownloadId() == downloadId) {
                    downloadCallback = infoItem.getDownloadCallback();
                    break;
                }
            }
        }
        return downloadCallback;
    }

    /**
     * Same scan as getCallbackForDownloadId, but returns the key. The get inside the block takes
     * the map's lock again; Java monitors are reentrant, so this does not deadlock.
     */
    private static String getProductIdForDownloadId(long downloadId) {
        String foundPID = null;
        // find the productId for the downloadId
        Set<String> pids = _callbacks.keySet();
        synchronized (_callbacks) {
            Iterator<String> iterator = pids.iterator();
            String pid;
            while(iterator.hasNext()) {
                pid = iterator.next();
                DownloadInfoItem infoItem = _callbacks.get(pid);
                if (infoItem.getDownloadId() == downloadId) {
                    foundPID = pid;
                    break;
                }
            }
        }
        return foundPID;
    }

    /**
     * Builds today's file name from the pattern yyyy.MM.dd plus ".jpg", giving a four-digit year,
     * two-digit month and two-digit day joined by dots, and requests the image only when no file
     * by that name exists.
     */
    public void downloadFPOTD(){
        //check if we have the FPOTD file get the day's date - check cache
        LocalDate todaysDate = LocalDate.now();

        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy.MM.dd");
        String filePath = dtfOut.print(todaysDate) + ".jpg";

        File fpotdFile = new File(filePath);
        if (!fpotdFile.exists()) {
            // download the fpotd and store it on device
            downloadFPOTD(todaysDate, _app,
                    new CDNServerAPIImpl(getBaseContext()),
                    PreferenceManager.getDefaultSharedPreferences(this));
        }
    }

    /**
     * Requests "fpotd/<date>.jpg" from the CDN. On success the same bytes are stored twice, as
     * full images and then as thumbs. Cleanup runs right after getCDNItem returns rather than
     * inside the callback.
     */
    private static void downloadFPOTD(LocalDate date, final App app,
                            CDNServerAPI cdnServerAPI,
                            SharedPreferences preferences) {

        File FPOTDDirectory = new File(app.getFilesDir() + SLASH + FPOTD);

        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy.MM.dd");
        String filePath = dtfOut.print(date) + ".jpg";
        final File fpotdFile = new File(FPOTDDirectory, filePath);

        CDNItemCallback itemCallback = new CDNItemCallback() {
            @Override
            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                try {
                    // The body is read into memory once so both saves reuse the same array. An
                    // IOException is only printed, and onCDNItemFailed is empty, so a failed fetch
                    // leaves no record.
                    byte [] content = response.body().bytes();
                    // save the full_images
                    storePuzzlePackImages(FPOTD, CDNFilePath,
                            SavePuzzlePackBitmaps.SaveOption.FULL_IMAGES,
                            content, app);
                    // save the thumbs
                    storePuzzlePackImages(FPOTD, CDNFilePath,
                            SavePuzzlePackBitmaps.SaveOption.THUMBS_ONLY,
                            content, app);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCDNItemFailed() { }
        };
        cdnServerAPI.getCDNItem(FPOTD + SLASH + filePath, itemCallback);

        // remove old fpotds
        cleanUpFPOTDDirectory(FPOTDDirectory, date, preferences);
    }

    /**
     * Deletes files whose last-modified day is more than two days before now. For example, a file
     * from three days ago gives days = 3 and is deleted, while one from two days ago is kept. A
     * file whose absolute path is a key in the shared preferences counts as having a save game and
     * is kept.
     */
    private static void cleanUpFPOTDDirectory(File FPOTDDirectory, LocalDate now, SharedPreferences preferences) {
        // remove files older than two days, but only if no save game is associated to them
        if (FPOTDDirectory.length() >= 2) {
            File[] array = FPOTDDirectory.listFiles();
            for(File file : array) {
                LocalDate date = new LocalDate(file.lastModified());
                int days = Days.daysBetween(date, now).getDays();
                boolean saveGameExists = preferences.contains(file.getAbsolutePath());
                if (days > 2 && !saveGameExists) {
                    // A failed delete is only logged; the loop continues with the next file.
                    boolean deleted = file.delete();
                    if (!deleted) Timber.e("Failed to delete %s", file.getName());
                }
            }
        }
    }

    /**
     * Writes the bytes to a file in the cache directory named after the CDN path, then runs
     * SavePuzzlePackBitmaps on that file with no result callback.
     */
    private static void storePuzzlePackImages(String puzzlePackId,
                             String filePathCDN,
                             SavePuzzlePackBitmaps.SaveOption saveOption,
                             byte[] content, final App app) {

        File cdnFile = FileUtils.writeToFile(app.getCacheDir(), filePathCDN, content);
        // save the images for the given option
        SavePuzzlePackBitmaps saveBitmaps =
                new SavePuzzlePackBitmaps(app.mDaoSession,
                        app.getBaseContext(),
                        puzzlePackId, saveOption, cdnFile);
        saveBitmaps.execute();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate comes first, then both fields are set, and only then is the receiver
        // registered, because its handler reads _dm.
        super.onCreate(savedInstanceState);
        _app = (App) getApplication();
        _dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        // Runs each time the activity returns to the foreground, so the IAB manager resumes and
        // today's image check repeats on every resume.
        super.onPostResume();
        _app.getIABManager().onResume();
        downloadFPOTD();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; any exception is printed rather than allowed to end onDestroy.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes activity results on to the IAB manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _app.getIABManager().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards ProgressListener updates to onDownloadProgress, so subclasses override a single
     * hook.
     */
    @Override
    public void update(String productId, long bytesRead, long contentLength, boolean done) {
        // Allows updating a view while the download happens
         onDownloadProgress(productId, bytesRead, contentLength, done);
    }

    @Override
    public void onDownloadProgress(String productId, long bytesRead, long contentLength, boolean done) {
        // Override to see progress
    }

    @Override
    public void onSaveComplete(String packId, List<Puzzle> puzzles) {
        // Override to see
    }

    /**
     * Builds an analytics event for a purchase, and nothing is logged for a null or empty ID. The
     * type comes from substrings checked in order: "super" gives super_pack, otherwise "bundle"
     * gives bundle_pack, otherwise single_pack. For example, "a_super_bundle" gives super_pack.
     */
    public void dmoLogItemPurchased(String productId) {
        if (productId != null && productId.length() >= 1) {
            try {
                Product packProd = Product.findProductBy(_app.mDaoSession, productId);

                JSONObject itemObj = new JSONObject();
                itemObj.put("item_count", 1);
                itemObj.put("item_id", productId);

                String dmoType = "single_pack";
                if (productId.contains("super")) {
                    dmoType = "super_pack";
                } else if (productId.contains("bundle")) {
                    dmoType = "bundle_pack";
                }

                JSONObject eventObj = new JSONObject();
                eventObj.put("os_type", "Android");
                eventObj.put("locale", Locale.getDefault());
                if (packProd != null) {
                    eventObj.put("price", packProd.getPrice());
                    // The amount is in micros. For example, 4990000 divided by 1000000 gives 4.99,
                    // which is sent as the string "-4.99". Price, amount and currency are added
                    // only when a Product row exists.
                    Long amountMicros = packProd.getAmount();
                    if (amountMicros != null && amountMicros > 0) {
                        float totalAmount = amountMicros / 1000000.0f;
                        eventObj.put("amount_paid", "-" + totalAmount);
                    }
                    eventObj.put("currency", packProd.getCurrency());
                }

                eventObj.put("type", dmoType);
                eventObj.put("subtype", "durable");
                eventObj.put("context", "store");
                eventObj.put("item", itemObj);

                _DMO.logAnalyticsEventWithContext("payment_action", eventObj);

            } catch (JSONException e) {
                Timber.e(getClass().getCanonicalName(), e.getMessage());
            }
        }
    }

    /**
     * Synchronized on the activity, so two verifications do not interleave. A single pack runs
     * VerifyIABPurchase with this activity as both listeners, and the callback extracts the
     * returned zip into the cache directory with SaveOption.ALL.
     */
    public synchronized void verifyPurchase(final String productId, final String packId, final String token) {
        Timber.e("verifying id : " + productId + " packId : " + packId);
        if (isMultipack(_app, productId)) {
            verifyMultiPackProduct(productId, packId, token);
        } else {
            final File location = _app.getCacheDir();
            VerifyIABPurchase verifyIABPurchase = new VerifyIABPurchase(this, packId, productId, token, this);
            verifyIABPurchase.execute(new ActionCallback<InputStream>() {
                @Override
                public void onResult(InputStream result) {
                    try {
                        extractZip(location, packId, result, SavePuzzlePackBitmaps.SaveOption.ALL);
                    } catch (Exception e) {
                        Timber.e(" Failed to extract : " + productId);
                        e.printStackTrace();
                        // A failed extraction restarts the whole verification with the same
                        // arguments, once per product.
                        if (_extractRetried.add(productId)) {
                            verifyPurchase(productId, packId, token);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing if no multipack or VIP pass name matches productId. Otherwise it marks the
     * multipack product purchased and verifies each inner pack with the outer purchase token. An
     * inner pack with no Product row is verified without setting the downloading flag or sending
     * STARTED.
     */
    private void verifyMultiPackProduct(String productId, final String packId, String token) {
        Timber.d("verifyMultiPackProduct Verifying multipack of :  " + packId );
        Superpack mPack = getMultipack(_app, productId);
        if (mPack != null) {

            // A "pass20" pack first tags the categories of all its packs as VIP, before any inner
            // pack is verified.
            if (packId.contains("pass20")) {
                markAllVipPuzzlePacks(packId);
            }

            Product multiPackProd = Product.findProductBy(_app.mDaoSession, productId);
            if (multiPackProd != null) {
                multiPackProd.setIsDownloading(false);
                multiPackProd.setIsUnzipping(false);
                multiPackProd.setIsPurchased(true);
                _app.mDaoSession.insertOrReplace(multiPackProd);
            }

            // check to see whether this puzzle pack has been marked as purchased
            // if it is we will only verify those that aren't
            List<String> packProducts = mPack.getProducts();

            for (String multipack_inner_pack : packProducts) {
                String innerPackProdID = Product.createIAB_productId_For(multipack_inner_pack);
                Timber.d("verifyMultiPackProduct Checking inner pack of : " +innerPackProdID);
                Product innerPackProd = Product.findProductBy(_app.mDaoSession, innerPackProdID);
                if (innerPackProd != null){
                    // Skips only a pack that is purchased, not downloading and not unzipping. Any
                    // other combination is verified again, for example a pack that is purchased
                    // but still flagged as downloading.
                    if (!(innerPackProd.getIsPurchased() &&
                            !innerPackProd.getIsDownloading() &&
                                !innerPackProd.getIsUnzipping())) {
                        //set is downloading to be true
                        Timber.d("verifyMultiPackProduct Downloading : " +innerPackProdID);
                        innerPackProd.setIsDownloading(true);
                        _app.mDaoSession.insertOrReplace(innerPackProd);
                        //broadcast that download has started
                        broadcastDownloadUpdate(innerPackProd.getProductId(), IAB_ACTION_DOWNLOAD_STARTED, null);
                    } else {
                        Timber.d("verifyMultiPackProduct Purchased! moving on : " + innerPackProdID);
                        continue;
                    }
                }
                verifyPurchase(innerPackProdID, multipack_inner_pack, token);
            }
        }
    }

    /**
     * Extracts with the last constructor argument false, where extractZip passes true, and saves
     * the result as thumbnails only.
     */
    public void extractZipThumbs(final File location, final String packId, final InputStream stream) throws Exception {
        StreamZipFileExtractAll extractThumbsAll = new StreamZipFileExtractAll(location, packId, stream, false);
        extractThumbsAll.execute(new ActionCallback<List<File>>() {
            @Override
            public void onResult(List<File> result) {
                saveBitmaps(packId, SavePuzzlePackBitmaps.SaveOption.THUMBS_ONLY, result);
            }
        });
    }

    /**
     * Broadcasts UNZIPPING, then extracts the stream. A plain pack's files are saved as bitmaps.
     * In a bundle, each extracted file is treated as an inner zip and extracted recursively.
     * UNZIPPED_COMPLETE and markPackPurchased follow once execute returns.
     */
    protected void extractZip(File location, final String packId,
                              final InputStream stream,
                              final SavePuzzlePackBitmaps.SaveOption saveOption) throws Exception {
        Timber.d("BaseIAB, extracting : " + packId);

        final boolean isBundle = isBundle(packId);

        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_UNZIP_IS_BUNDLE, isBundle);
        broadcastDownloadUpdate(packId, IAB_ACTION_ITEM_UNZIPPING, extras);

        StreamZipFileExtractAll extractFullImg = new StreamZipFileExtractAll(location, packId, stream, true);
        extractFullImg.execute(new ActionCallback<List<File>>() {
            @Override
            public void onResult(List<File> result) {
                Timber.d( " result of extraction : " + result);
                if (!isBundle) {
                    Timber.d("Saving extracted puzzle pack : " + packId);
                    saveBitmaps(packId, saveOption, result);
                } else {
                    int nrPacks = result.size();
                    for(int i = 0; i < nrPacks; i++) {
                        File file = result.get(i);
                        // The inner pack ID is the file name up to the first underscore. For
                        // example, "packA_full.zip" gives "packA"; a name with no underscore is
                        // used whole.
                        String[] tokens = file.getName().split("_");
                        String packIdName = tokens[0];
                        Timber.d("Extracting inner pack : " + packIdName);
                        // A fresh Bundle for each inner file, separate from the UNZIPPING extras
                        // above, carries the index and the total count.
                        Bundle extras = new Bundle();
                        extras.putInt(EXTRA_UNZIP_MAX_NR_PACKS, nrPacks);
                        extras.putInt(EXTRA_UNZIP_CURRENT_ITEM, i);
                        broadcastDownloadUpdate(packId, IAB_ACTION_ITEM_UNZIPPING_CURRENT, extras);
                        try {
                            // The recursive call runs isBundle again on the inner ID, so an inner
                            // name that matches a bundle rule is unpacked one level further. A
                            // failure is printed and the loop moves on to the next file.
                            extractZip(location, packIdName,
                                       new FileInputStream(file), saveOption);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        broadcastDownloadUpdate(packId, IAB_ACTION_ITEM_UNZIPPED_COMPLETE, null);
        markPackPurchased(packId);
    }

    /**
     * Runs the bitmap save and passes the saved puzzles to the onSaveComplete hook with the same
     * pack ID.
     */
    private void saveBitmaps(final String packId, SavePuzzlePackBitmaps.SaveOption saveOption, List<File> bitmapFiles) {
        new SavePuzzlePackBitmaps(_app.mDaoSession, _app.getBaseContext(), packId, saveOption, bitmapFiles).execute(new ActionCallback<List<Puzzle>>() {
            @Override
            public void onResult(final List<Puzzle> result) {
                onSaveComplete(packId, result);
            }
        });
    }

    /**
     * Returns false when no Product row exists for the ID.
     */
    protected boolean isProductAvailable(String productId){
        Product product = Product.findProductBy(_app.mDaoSession, productId);
        return product != null ? product.getIsPurchased() : false;
    }

    /**
     * Converts the pack ID to its IAB product ID and creates the row if missing. It sets purchased
     * and clears the downloading and unzipping flags, saves the row, then checks whether a value
     * pack containing this pack is now complete.
     */
    private void markPackPurchased(String packID) {
        String iabID = Product.createIAB_productId_For(packID);
        Product productFound = Product.findProductBy(_app.mDaoSession, iabID);
        if (productFound == null) {
            productFound = Product.makeProduct(_app.mDaoSession, iabID);
        }

        productFound.setIsPurchased(true);
        productFound.setIsDownloading(false);
        productFound.setIsUnzipping(false);

        _app.mDaoSession.insertOrReplace(productFound);

        checkForAllBundledPurchased(packID);
    }

    /**
     * Returns true when bannerID names a value pack or multipack whose packs are all purchased.
     * Value packs are searched first and the first name match decides. Returns false when there is
     * no catalog or no match.
     */
    public boolean checkBannerIDPointless(String bannerID){
        boolean result = false;

        Catalog catalog = _app.getCatalog();
        if (catalog != null) {
            List<Valuepack> valuePacks = catalog.getValuepacks();

            for (Valuepack valuepack : valuePacks) {
                if (valuepack.getName().equals(bannerID)) {
                    List<String> puzzlePacks = valuepack.getPuzzlepacks();
                    result = areAllPacksPurchased(puzzlePacks);
                    return result;
                }
            }

            List<Superpack> multiPacks = catalog.getMultipacks();
            for (Superpack mPack : multiPacks) {
                // if the banner is a multipack, check whether all its packs are purchased
                if (mPack.getName().equals(bannerID)) {
                    List<String> innerPacks = mPack.getProducts();
                    return areAllPacksPurchased(innerPacks);
                }
            }
        }
        return result;
    }

    /**
     * Packs with no PuzzlesPack row or no Product are skipped rather than counted as unpurchased,
     * so an empty list, or one with only unknown packs, gives true.
     */
    private boolean areAllPacksPurchased(List<String> puzzlePacksIds) {
        boolean result = true;
        for (String pPackId : puzzlePacksIds) {
            PuzzlesPack puzzlePack = PuzzlesPack.findPuzzlePackBy(_app.mDaoSession, pPackId);
            if (puzzlePack == null)
                continue;

            Product prod = puzzlePack.getProduct();
            if (prod != null && !prod.getIsPurchased()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Every value pack is checked; hideBundlesFor ignores those that do not contain packID.
     */
    private void checkForAllBundledPurchased(String packID){
        Catalog catalog = _app.getCatalog();
        if (catalog != null) {
            List<Valuepack> valuePacks = catalog.getValuepacks();
            for (Valuepack valuepack : valuePacks) {
                List<String> puzzlePacks = valuepack.getPuzzlepacks();
                hideBundlesFor(puzzlePacks, packID, valuepack.getName());
            }
        }
    }

    /**
     * Unlike areAllPacksPurchased, a missing Product row counts as not purchased here. For
     * example, with a value pack of [a, b], marking a while b is unpurchased leaves the bundle
     * alone, and marking b later marks the bundle product purchased, creating its row if needed.
     */
    private void hideBundlesFor(List<String> puzzlePacks, String packID, String bundleId) {
        if (puzzlePacks.contains(packID)) {
            boolean isValuePurchased = true;
            String iabID;
            Product productFound;

            for (String puzzlePackID : puzzlePacks) {
                iabID = Product.createIAB_productId_For(puzzlePackID);
                productFound = Product.findProductBy(_app.mDaoSession, iabID);
                if (productFound == null || !productFound.getIsPurchased()) {
                    isValuePurchased = false;
                    break;
                }
            }
            if (isValuePurchased){
                iabID = Product.createIAB_productId_For(bundleId);
                productFound = Product.findProductBy(_app.mDaoSession, iabID);
                if (productFound == null) {
                    productFound = Product.makeProduct(_app.mDaoSession, iabID);
                }
                if (productFound != null){
                    productFound.setIsPurchased(true);
                    productFound.setIsDownloading(false);
                    productFound.setIsUnzipping(false);
                    _app.mDaoSession.insertOrReplace(productFound);
                }
            }
        }
    }

    /**
     * Matches by substring against superpack and value pack names, then against the catch-all
     * patterns. For example, "x_bundle" is true through the catch-all. With no catalog the result
     * is always false, even for a name ending in ".zip".
     */
    private boolean isBundle(String productId) {
        boolean result = false;
        // check in app catalog to see if this product id is a bundle or not
        Catalog catalog = _app.getCatalog();
        if (catalog != null) {
            List<Superpack> superPacks = catalog.getSuperpacks();
            List<Valuepack> valuePacks = catalog.getValuepacks();

            for (Superpack superpack : superPacks) {
                if (productId.contains(superpack.getName())) {
                    result = true;
                    break;
                }
            }

            for (Valuepack valuepack : valuePacks) {
                if (productId.contains(valuepack.getName())) {
                    result = true;
                    break;
                }
            }

            // do this as a catch all
            if (productId.contains("super") || productId.endsWith(".zip") || productId.contains("bundle")) {
                result = true;
            }
        }

        return result;
    }

    // a product is a multipack when its ID names a multipack or a VIP pass
    public static boolean isMultipack(final App app, final String productId) {
        // The test uses only substrings of the ID, but the result is false whenever the catalog
        // has not loaded.
        Catalog catalog = app.getCatalog();
        if (catalog != null) {
            if (productId.contains("multipack_") || productId.contains("pass20") ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first multipack, then the first VIP pass, whose name occurs anywhere in
     * productId. Because this is a substring match, a short name can match a longer ID, and list
     * order decides between overlapping names.
     */
    public static Superpack getMultipack(final App app, final String productId) {
        Catalog catalog = app.getCatalog();
        if (catalog != null) {
            List<Superpack> multipacks = catalog.getMultipacks();
            for (Superpack pass : multipacks) {
                if (productId.contains(pass.getName())) {
                    return pass;
                }
            }

            List<Superpack> vipPacks = catalog.getVipPasses();
            for (Superpack pass : vipPacks) {
                if (productId.contains(pass.getName())) {
                    return pass;
                }
            }
        }
        return null;
    }

    /**
     * True if any included pack has a Product row that is not purchased; packs with no row do not
     * count as new.
     */
    protected boolean hasNewVipPacks(final String vipPackId){
        boolean result = false;

        Superpack superVipPack = getMultipack(_app, vipPackId);

        if (superVipPack != null) {
            List<String> productsIndluded = superVipPack.getProducts();
            for (String vipPuzzlePackName: productsIndluded) {
                String packProdId = Product.createIAB_productId_For(vipPuzzlePackName);
                Product packProd = Product.findProductBy(_app.mDaoSession, packProdId);
                if (packProd != null && !packProd.getIsPurchased()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sets each included pack's category "featured" value to "vip," plus the current time.
     * Categories already starting with "vip" are left alone, so the first timestamp is kept.
     */
    protected void markAllVipPuzzlePacks(String vipPackId){
        Superpack superVipPack = getMultipack(_app, vipPackId);
        if (superVipPack != null) {
            List<String> productsIncluded = superVipPack.getProducts();
            for (String vipPuzzlePackName: productsIncluded) {
                PuzzlesPack pPack = PuzzlesPack.findPuzzlePackBy(_app.mDaoSession, vipPuzzlePackName);
                if (pPack != null) {
                    Category pCategory = Category.findCategoryBy(_app.mDaoSession,pPack.getCategory());
                    if (pCategory != null) {
                        String cFeatured = pCategory.getFeatured();
                        if (cFeatured == null || !cFeatured.startsWith("vip")) {
                            DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy.MM.dd HH:mm:ss");
                            String formattedDate = dtfOut.print(new Date().getTime());

                            pCategory.setFeatured("vip," + formattedDate);
                            _app.mDaoSession.insertOrReplace(pCategory);
                        }
                    }
                }
            }
        }
    }

    /**
     * Add extras for respective updates:
     * Download Started - "productId"
     * Download Finished - "productId"
     * Unzipping - "productId", "isBundle"
     * Unzipping completed - "productId"
     * Download Complete - "productId"
     * @param intentAction the download status to broadcast
     */
    public void broadcastDownloadUpdate(String itemId, String intentAction, Bundle extras) {
        // broadcast the items that are downloading with productId
        Intent intent = new Intent(BaseIABActivity.IAB_INTENT_DOWNLOAD_UPDATE);

        // Extras are copied first, so the item ID and status put afterwards replace any same-named
        // keys in extras.
        if (extras != null) {
            intent.putExtras(extras);
        }

        intent.putExtra(BaseIABActivity.IAB_EXTRA_DOWNLOAD_ITEM_ID, itemId);
        intent.putExtra(BaseIABActivity.IAB_EXTRA_DOWNLOAD_STATUS, intentAction);
        // A system-wide broadcast; listeners filter on the IAB_INTENT_DOWNLOAD_UPDATE action.
        sendBroadcast(intent);
    }

    public DownloadManager getDownloadManager() {
        return _dm;
    }

    /**
     * Returns the live shared map, not a copy. Callers add entries keyed by product ID here, and
     * any iteration over it must synchronize on the map.
     */
    public static Map<String, DownloadInfoItem> getIABDownloadCallbacks() {
        return _callbacks;
    }

    /**
     * Bundle to store the downloadId and downloadCallback to be notified when a download has finished
     */
    public static class DownloadInfoItem {
        /**
         * Compared with DownloadManager.EXTRA_DOWNLOAD_ID from the completion broadcast to find
         * the entry.
         */
        private long mDownloadId;
        private ActionCallback<InputStream> mDownloadCallback;

        public DownloadInfoItem(long downloadId, ActionCallback<InputStream> callback){
            mDownloadId = downloadId;
            mDownloadCallback = callback;
        }

        public long getDownloadId(){
            return mDownloadId;
        }

        public ActionCallback<InputStream> getDownloadCallback(){
            return mDownloadCallback;
        }
    }
}

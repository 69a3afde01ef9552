/*
 * Shows a buy button until a pack is owned, then swaps it for a progress bar driven by download
 * and unzip broadcasts, and hides everything once the pack is complete. listenDownloadFor chooses
 * the tracked pid, registers the broadcast receiver and sets the starting look from the stored
 * Product flags. The receiver then updates those flags, saves them and moves the view between its
 * download, unzip and done states. While the download runs, a background thread polls
 * DownloadManager and fills the bar up to 80%; unzip progress fills 80 to 100. Detaching
 * unregisters the receiver and stops the polling, and attaching again restores the pid saved at
 * detach.
 */
package prinonor.disneyjigsaw_goo.views;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.models.catalog_models.Superpack;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.services.MusicService;

import java.util.List;

public class SparkleButton extends LinearLayout {
    /**
     * Pid being tracked; it is null before listenDownloadFor and while detached, and the receiver
     * ignores every broadcast while it is null.
     */
    private String mPid;
    /**
     * Pid saved by onDetachedFromWindow so that onAttachedToWindow can resume tracking it.
     */
    private String mDetachedPid;
    private AutoResizeTextView mButtonText;
    private Button mButton;
    private ProgressBar mProgressBar;
    /**
     * Stored row for mPid; the receiver changes its flags and writes it back through mDaoSession.
     */
    private Product _product;
    private App mApp;
    /**
     * True while the polling thread loops; detaching clears it to end the loop, and clicks are
     * swallowed while it is true.
     */
    private boolean downloading;

    public SparkleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        context.obtainStyledAttributes(attrs,
                R.styleable.SparkleButton, 0, 0).recycle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as root and attaches the children, so the findViewById calls
        // below can find them.
        inflater.inflate(R.layout.sparkle_button, this, true);

        mButton = findViewById(R.id.sparkle_buy_button);
        mProgressBar = findViewById(R.id.sparkle_buy_button_progress_bar);
        mButtonText = findViewById(R.id.sparkle_buy_button_text);
        try{
            mApp = (App) getContext().getApplicationContext();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void listenDownloadFor(String pid) {
        // A null pid or the pid already tracked returns early, so binding again neither registers
        // the receiver twice nor resets the view.
        if(pid == null || pid.equals(mPid)) {
            return;
        }
        mPid = pid;
        try{
            // Unregistering first keeps a single registration when the pid changes;
            // IllegalArgumentException only means it was not registered yet.
            getContext().unregisterReceiver(mIABDownloadReceiver);
        }catch (IllegalArgumentException e){
        }
        // From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to this
        // app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(mIABDownloadReceiver, new IntentFilter("IAB_DOWNLOAD_UPDATE"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mIABDownloadReceiver, new IntentFilter("IAB_DOWNLOAD_UPDATE"));
        }

        // When pid itself has no row, the IAB product id built from it is looked up instead.
        _product = Product.findProductBy(mApp.mDaoSession, pid);
        if(_product == null)
            _product = Product.findProductBy(mApp.mDaoSession, Product.createIAB_productId_For(pid));
        if(_product != null) {
            // Flag precedence: purchased beats downloading, which beats unzipping; with no stored
            // row the view keeps whatever state it had.
            if(!_product.getIsPurchased() && !_product.getIsDownloading() && !_product.getIsUnzipping()) {
                resetState();
            } else if(_product.getIsPurchased()) {
                onDownloadComplete();
            } else if(_product.getIsDownloading()) {
                handleDownloadMode();
            }else if(_product.getIsUnzipping()) {
                onUnzipping();
            }
        }
    }

    private BroadcastReceiver mIABDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String pid = intent.getStringExtra("IAB_EXTRA_DOWNLOAD_ITEM_ID");
            if(pid == null || mPid == null || _product == null)
                return;
            // For a multipack, a broadcast counts when its pid contains one of the pack's
            // products, and the gate below becomes whether _product is purchased instead of a pack
            // id match.
            boolean isMultipackUpdate = BaseIABActivity.isMultipack(mApp, mPid) && isInMultipack(pid);
            String trackedPuzzlePackId  = Product.extractPuzzlePackIdFrom(mPid, getContext().getPackageName());
            String packId  = Product.extractPuzzlePackIdFrom(pid, context.getPackageName());
            if((!isMultipackUpdate ? (packId != null && packId.equals(trackedPuzzlePackId)) : _product.getIsPurchased()) &&
                    "IAB_DOWNLOAD_UPDATE".equals(action)){
                String status = intent.getStringExtra("IAB_EXTRA_DOWNLOAD_STATUS");
                // Each status is compared with one fixed string, so at most one of these branches
                // runs per broadcast.
                if("IAB_ACTION_DOWNLOAD_STARTED".equals(status)) {
                    _product.setIsDownloading(true);
                    mApp.mDaoSession.insertOrReplace(_product);
                    handleDownloadMode();
                }
                if("IAB_ACTION_ITEM_UNZIPPING".equals(status)) {
                    _product.setIsDownloading(false);
                    _product.setIsUnzipping(true);
                    mApp.mDaoSession.insertOrReplace(_product);
                    onUnzipping();
                }
                if("IAB_ACTION_ITEM_UNZIPPED_COMPLETE".equals(status)) {
                    _product.setIsDownloading(false);
                    _product.setIsUnzipping(false);
                    _product.setIsPurchased(true);
                    mApp.mDaoSession.insertOrReplace(_product);
                    if(isMultipackUpdate) {
                        // A multipack completes only when every product is purchased; for example,
                        // 2 of 4 gives onProgressUpdate(4, 2), which is 80 + 2*20/4 = 90%.
                        int downloadedCount  = getMultipackDownloadedPacks(mPid);
                        Superpack mPack = BaseIABActivity.getMultipack(mApp, mPid);
                        if(null != mPack) {
                            if(mPack.getProducts().size() == downloadedCount)
                                onDownloadComplete();
                            else
                                onProgressUpdate(mPack.getProducts().size(), downloadedCount);
                        }
                    } else
                        onDownloadComplete();
                }
                // A finished download only saves the unzipping flag; the view changes when an
                // unzipping status arrives.
                if("IAB_ACTION_DOWNLOAD_FINISHED".equals(status)) {
                    _product.setIsDownloading(false);
                    _product.setIsUnzipping(true);
                    mApp.mDaoSession.insertOrReplace(_product);
                }
                if("IAB_ACTION_ITEM_UNZIPPING_CURRENT".equals(status)) {
                    // When the extras are missing, both default to 1, giving 80 + 1*20/1 = 100%.
                    int nrMaxPacks = intent.getIntExtra("EXTRA_UNZIP_MAX_NR_PACKS", 1);
                    int nrCurrentPack = intent.getIntExtra("EXTRA_UNZIP_CURRENT_ITEM", 1);
                    onProgressUpdate(nrMaxPacks, nrCurrentPack);
                }
            }
        }
    };

    /**
     * Hides all three children and stops listening. mPid stays set, so a later listenDownloadFor
     * with the same pid returns early without registering again.
     */
    private void onDownloadComplete() {
        mProgressBar.setVisibility(GONE);
        mButton.setVisibility(GONE);
        mButtonText.setVisibility(GONE);
        try {
            getContext().unregisterReceiver(mIABDownloadReceiver);
        } catch (IllegalArgumentException e){
            // never mind
        }
    }

    private void onUnzipping() {
        mProgressBar.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.GONE);
        // Posted to the UI thread; it only raises the bar to 80 and never lowers a higher value.
        post(new Runnable() {
            @Override
            public void run() {
                if(mProgressBar.getProgress() < 80) {
                    mProgressBar.setProgress(80);
                    setText("80%");
                }
            }
        });
    }

    private void resetState() {
        mProgressBar.setVisibility(INVISIBLE);
        mButton.setVisibility(VISIBLE);
        mButtonText.setVisibility(VISIBLE);
    }

    private void onProgressUpdate(int max, int current){
        // Maps item current of max onto 80..100 with integer division; for example, 1 of 3 gives
        // 80 + 20/3 = 86. max must be non-zero.
        final int newProgress = 80 + (current * 20/max);
        post(new Runnable() {
            @Override
            public void run() {
                // Lower or equal values are dropped, so broadcasts that arrive out of order never
                // move the bar backwards.
                if(mProgressBar.getProgress() < newProgress) {
                    mProgressBar.setProgress(newProgress);
                    setText(Integer.toString(newProgress) + "%");
                }
            }
        });
    }

    private void handleDownloadMode() {
        mButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        final BaseIABActivity.DownloadInfoItem downloadInfoItem  = BaseIABActivity.getIABDownloadCallbacks().get(mPid);
        // With no download callback for mPid there is no id to poll, so the view goes straight to
        // the 80% unzipping state.
        if(downloadInfoItem == null) {
            onUnzipping();
            return;
        }
        // Polls the download manager; the download fills the bar up to 80%, unzipping covers the rest
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                downloading = true;
                long downloadId = downloadInfoItem.getDownloadId();
                // Each pass queries the row for downloadId. The loop ends on success or failure,
                // when the row is gone, or when detaching clears downloading.
                while (downloading) {
                    final DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = dm.query(q);
                    // A removed or cancelled download has no row left
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                    }
                    if(bytes_total > 0 ) {
                        // The 100L keeps the multiplication in long; for example, 3,000,000 of
                        // 10,000,000 bytes gives 30%. The cap at 80 keeps downloading out of the
                        // unzip range, so 95% shows as 80.
                        int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                        if(dl_progress > 0) {
                            if(dl_progress > 80)
                                dl_progress = 80;
                            final int progress_value = dl_progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setText(Integer.toString(progress_value) + '%');
                                    mProgressBar.setProgress(progress_value);
                                }
                            });
                        }
                    }
                    cursor.close();
                }
                downloading = false;
            }
        }
        ).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A button attached again without a new listenDownloadFor call tracks its pid again
        if (mPid == null) {
            listenDownloadFor(mDetachedPid);
        }
        mDetachedPid = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the receiver and the polling thread, which hold this view and its activity
        downloading = false;
        mDetachedPid = mPid;
        mPid = null;
        try {
            getContext().unregisterReceiver(mIABDownloadReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public void setText(String text) {
        mButtonText.setText(text);
    }

    @Override
    public void setBackground(Drawable background) {
        // mButton is still null while the superclass constructor runs. The background goes to the
        // inner button, not to this layout.
        if(mButton != null)
            mButton.setBackground(background);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Wraps the caller's listener so that clicks do nothing while polling runs; otherwise the
        // listener runs first and then the generic sound plays.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!downloading) {
                    l.onClick(view);
                    mApp.playSFX(MusicService.SFX_GENERIC);
                }
            }
        });
    }

    /**
     * Substring match: true when productId contains any product of the tracked pid's multipack,
     * and false when mPid is not a multipack.
     */
    private boolean isInMultipack(String productId) {
        boolean result = false;
        Superpack mPack  = BaseIABActivity.getMultipack(mApp, mPid);
        if(mPack != null)
            for(String prod: mPack.getProducts()) {
                if(productId.contains(prod)) {
                    result = true;
                    break;
                }
            }
        return result;
    }

    /**
     * Counts the pack's products whose IAB product row is marked purchased; it returns 0 when
     * productID is not a multipack.
     */
    private int getMultipackDownloadedPacks(String productID) {
        int downloaded_packs_count = 0;
        Superpack multiPack = BaseIABActivity.getMultipack(mApp, productID);
        if(multiPack == null)
            return downloaded_packs_count;
        List<String> lpacks = multiPack.getProducts();
        for(String packId: lpacks) {
            String pid = Product.createIAB_productId_For(packId);
            Product ixPrd = Product.findProductBy(mApp.mDaoSession, pid);
            if(ixPrd != null && ixPrd.getIsPurchased())
                downloaded_packs_count += 1;
        }
        return downloaded_packs_count;
    }
}

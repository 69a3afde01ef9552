package prinonor.disneyjigsaw_goo.usecase.iab;

import android.app.DownloadManager;
import android.net.Uri;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.usecase.Action;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;

import java.io.InputStream;
import java.util.List;

/**
 * Fetches a purchased pack's zip with the activity's DownloadManager. It is
 * "<packId>_xxxhdpi.zip" at the CDN base: pack content comes at the density of the bundled
 * starter pack (raw starter1_xxxhdpi), while "<packId>.zip" is the store's thumbnail zip. The
 * product ID and purchase token go along as query parameters. The callback is registered with
 * BaseIABActivity under the product ID, and its download-complete receiver hands it the
 * downloaded file's stream. Download progress is polled from the DownloadManager by the buy
 * button, so the progress listener is not called here.
 */
public class VerifyIABPurchase implements Action<ActionCallback<InputStream>> {

    private final BaseIABActivity mActivity;
    private final String mPackId;
    private final String mProductId;
    private final String mPurchaseToken;

    public VerifyIABPurchase(BaseIABActivity activity, String packId, String productId, String purchaseToken,
                             ProgressListener progressListener) {
        mActivity = activity;
        mPackId = packId;
        mProductId = productId;
        mPurchaseToken = purchaseToken;
    }

    @Override
    public void execute(ActionCallback<InputStream>... callback) {
        String zipName = mPackId + "_xxxhdpi.zip";
        Uri zipUri = Uri.parse(new CDNServerAPIImpl(mActivity).prodCDNUrl + zipName).buildUpon()
                .appendQueryParameter("productId", mProductId)
                .appendQueryParameter("purchaseToken", mPurchaseToken)
                .build();
        DownloadManager.Request request = new DownloadManager.Request(zipUri)
                .setDestinationInExternalFilesDir(mActivity, null, zipName);
        long downloadId = mActivity.getDownloadManager().enqueue(request);
        BaseIABActivity.getIABDownloadCallbacks().put(mProductId,
                new BaseIABActivity.DownloadInfoItem(downloadId, callback[0]));

        App app = (App) mActivity.getApplication();
        Product product = Product.findProductBy(app.mDaoSession, mProductId);
        if (product != null) {
            product.setIsDownloading(true);
            app.mDaoSession.insertOrReplace(product);
        }
        mActivity.broadcastDownloadUpdate(mProductId, BaseIABActivity.IAB_ACTION_DOWNLOAD_STARTED, null);
    }

    public interface ProgressListener {
        void update(String productId, long bytesRead, long contentLength, boolean done);
    }

    public interface DownloadListener {
        void onDownloadProgress(String productId, long bytesRead, long contentLength, boolean done);

        void onSaveComplete(String packId, List<Puzzle> puzzles);
    }
}

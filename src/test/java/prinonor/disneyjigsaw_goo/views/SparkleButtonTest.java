package prinonor.disneyjigsaw_goo.views;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Host;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The store's buy button while it tracks a pack's download. */
@RunWith(RobolectricTestRunner.class)
public class SparkleButtonTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    private int clicks;

    /** A download that fails, or is cancelled and so removed, unlocks the button. */
    @Test
    public void failedOrRemovedDownloadUnlocksTheButton() {
        long failed = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/p1.zip")));
        SparkleButton button = track("p1", failed);
        shadowOf(shadowOf(dm).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        Host.waitUntil(() -> click(button));

        long removed = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/p2.zip")));
        SparkleButton other = track("p2", removed);
        dm.remove(removed);
        Host.waitUntil(() -> click(other));
    }

    /** A download update for a tracked pack that has no product row yet leaves the button as it is. */
    @Test
    public void updateForPackWithoutProductIsIgnored() {
        SparkleButton button = new SparkleButton(activity, null);
        String pid = Product.createIAB_productId_For("p9");
        button.listenDownloadFor(pid);
        activity.sendBroadcast(new Intent("IAB_DOWNLOAD_UPDATE")
                .putExtra("IAB_EXTRA_DOWNLOAD_ITEM_ID", pid)
                .putExtra("IAB_EXTRA_DOWNLOAD_STATUS", "IAB_ACTION_DOWNLOAD_STARTED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A button tracking the pack's running download, as the store shows it: clicks are not taken. */
    private SparkleButton track(String packId, long downloadId) {
        String pid = Product.createIAB_productId_For(packId);
        app.mDaoSession.insertOrReplace(new Product(pid, "$1", false, true, false, null, null, null));
        BaseIABActivity.getIABDownloadCallbacks().put(pid, new BaseIABActivity.DownloadInfoItem(downloadId, null));
        SparkleButton button = new SparkleButton(activity, null);
        button.setOnClickListener(v -> clicks++);
        button.listenDownloadFor(pid);
        Host.runFor(300);
        assertEquals(false, click(button));
        return button;
    }

    /** Clicks the button; true if the click was taken. */
    private boolean click(SparkleButton button) {
        int before = clicks;
        button.performClick();
        return clicks > before;
    }
}

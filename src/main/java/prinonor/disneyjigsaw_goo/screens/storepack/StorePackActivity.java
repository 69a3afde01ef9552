/*
 * Screen for one puzzle pack. onCreate looks up the pack named by the EXTRA_PUZZLE_PACK_ID extra,
 * draws the background and adds a StorePackFragment for the pack. It then checks whether
 * thumbnails are present. If they are not, the pack's zip is fetched from the CDN, its thumbnails
 * are extracted into the cache directory, and the fragment is told to reload on the UI thread.
 * Views are created through the Calligraphy context wrapper.
 */
package prinonor.disneyjigsaw_goo.screens.storepack;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;

import java.util.List;

import okhttp3.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StorePackActivity extends BaseIABActivity {
    public static final String EXTRA_PUZZLE_PACK_ID = "extra_puzzle_pack_id";
    public static final String PUZZLE_PACK = "PuzzlePack";
    @Bind(R.id.background_image)
    ImageView background;
    private App app;
    /**
     * Kept so the download callback can refresh the fragment's items after thumbnails arrive.
     */
    private StorePackFragment _storePackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_pack);
        ButterKnife.bind(this);
        app = (App) getApplicationContext();

        String packId = getIntent().getStringExtra(EXTRA_PUZZLE_PACK_ID);
        // The pack is looked up once here, then shared by the fragment and the thumbnail check.
        PuzzlesPack item = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, packId);

        Glide.with(this)
                .load(R.drawable.bg_home_wide)
                .fitCenter()
                .placeholder(R.drawable.bg_home_wide_placeholder)
                .dontAnimate()
                .into(background);

        _storePackFragment = StorePackFragment.newInstance(item);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.activity_store_pack_items_frame, _storePackFragment);
        transaction.commit();

        loadPackThumbs(item);
    }

    /**
     * Only the first puzzle is checked: a thumbnail there skips the download for the whole pack,
     * while a missing one or an empty puzzle list triggers it.
     */
    private void loadPackThumbs(PuzzlesPack item) {
        //check if we have thumb for the puzzle
        boolean hasToDownloadZips = false;
        List<Puzzle> puzzleList = item.getPuzzleList();
        if(!puzzleList.isEmpty()) {
            Puzzle p = puzzleList.get(0);
            BitmapBlob pThumb = p.getThumbnail();
            if(pThumb == null) {
                hasToDownloadZips = true;
            }
        }else {
            hasToDownloadZips = true;
        }

        if(hasToDownloadZips) {
            final String pPackId = item.getPuzzlesPackId();
            CDNServerAPIImpl cdn = new CDNServerAPIImpl(this);
            // The zip is named after the pack id; pack "p1" requests "p1.zip".
            cdn.getCDNItem(pPackId+".zip", new CDNItemCallback() {
                @Override
                public void onCDNItemLoaded(Response response, String CDNFilePath) {
                    if (response.code() == 200) {
                        try {
                            // The response stream is read directly by extraction into the app's
                            // cache directory, keyed by the pack id.
                            extractZipThumbs(app.getCacheDir(), pPackId, response.body().byteStream());
                            // The reload is skipped when the fragment is not visible or is being
                            // removed.
                            if(_storePackFragment != null && _storePackFragment.isVisible() && !_storePackFragment.isRemoving()) {
                                // The callback is not assumed to run on the UI thread, so the
                                // reload is posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _storePackFragment.reloadItems();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // Extraction and stream errors are only printed, and the fragment
                            // keeps its current items.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCDNItemFailed() {

                }
            });
        }
    }

    @Override
    public void onDownloadProgress(String productId, long bytesRead, long contentLength, boolean done) {

    }

    @Override
    public void onSaveComplete(String packId, List<Puzzle> puzzles) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing zero for both animation ids turns off the exit transition when leaving with
        // back.
        overridePendingTransition(0, 0);
    }

}

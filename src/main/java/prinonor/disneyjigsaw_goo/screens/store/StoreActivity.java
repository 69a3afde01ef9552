/*
 * Hosts the store screen. It loads the background image, adds a banner fragment and a store grid
 * fragment on first creation, and reacts to the grid's callbacks. A tap on a pack opens
 * StorePackActivity with that pack's id. A tap on its buy button starts an in-app purchase through
 * the application's IABManager and, on purchase, logs and verifies it. Back press asks for
 * confirmation before finishing, and destroy logs how long the screen was open.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.IABManager;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.screens.banner.BannerFragment;
import prinonor.disneyjigsaw_goo.screens.storepack.StorePackActivity;

import java.util.List;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreActivity extends BaseIABActivity
        implements BannerFragment.OnBannerFragmentInteractionListener, StoreFragment.OnStoreFragmentInteractionListener {

    private App app;

    @Bind(R.id.background_image)
    ImageView background;

    private BannerFragment mBannerFragment;
    private StoreFragment mStoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);
        // Binding must follow setContentView so background resolves against the inflated layout
        // before Glide loads into it.
        ButterKnife.bind(this);
        Glide.with(this)
                .load(R.drawable.bg_home_wide)
                .fitCenter()
                .placeholder(R.drawable.bg_home_wide_placeholder)
                .dontAnimate()
                .into(background);

        app = ((App) getApplication());

        // Runs only on first creation, because after a restore the fragment manager re-adds the
        // saved fragments and adding again would stack duplicates. In that case both m fields stay
        // null here.
        if (savedInstanceState == null) {
            mBannerFragment = BannerFragment.newInstance("v2_home_header_carousel", "v2_home_carousel_order", "v2_home_carousel_speed");
            mStoreFragment = StoreFragment.newInstance("v2_home_puzzlepacks", "");

            initFragment(mBannerFragment, R.id.activity_store_banner_frame);
            initFragment(mStoreFragment, R.id.activity_store_store_items_frame);
        }
    }

    @Override
    public boolean shouldShowBackBtn() {
        return false;
    }

    @Override
    public void onDownloadProgress(String productId, long bytesRead, long contentLength, boolean done) {

    }

    @Override
    public void onSaveComplete(String packId, List<Puzzle> puzzles) {

    }

    /**
     * Each call commits its own transaction, and commit is asynchronous, so the fragment is not
     * yet attached when this returns.
     */
    private void initFragment(Fragment fragment, int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }


    @Override
    public void onBannerFragmentInteraction(Uri uri) {

    }

    @Override
    public void onStoreFragmentInteraction(PuzzlesPack puzzlesPack) {
        final Intent intent = new Intent(this, StorePackActivity.class);
        intent.putExtra("extra_puzzle_pack_id", puzzlesPack.getPuzzlesPackId());
        // CLEAR_TOP reuses a StorePackActivity already in the task by finishing the activities
        // above it, and overridePendingTransition(0, 0) turns off the switch animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStoreBuyClick(final PuzzlesPack puzzlesPack) {
        // A null pack is ignored, since the grid passes whatever entry sits at the tapped
        // position.
        if (puzzlesPack != null) {

            logNavigationAction("store", "", puzzlesPack.getPuzzlesPackId() + "_buy_button");
            app.getIABManager().buyItem(this, puzzlesPack.getIabProductId(), new IABManager.IABPurchaseListener() {
                @Override
                public void onPurchase(String pid, String aToken) {
                    Timber.d("IAB onPurchase");
                    dmoLogItemPurchased(pid);
                    // Verification gets the purchased product id, the pack id captured from the
                    // clicked pack, and the purchase token.
                    verifyPurchase(pid, puzzlesPack.getPuzzlesPackId(), aToken);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logging errors are caught and printed so they cannot break teardown.
        try {
            logAnalyticsTiming("store", Integer.toString(getElapsedSeconds()));
        } catch (Exception e) {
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
    public void onBackPressed() {
        String exitMsg = getString(R.string.exit_app_msg);
        // The activity finishes only from the alert's callback; super.onBackPressed is never
        // called.
        showAlert(app.languageMap.get("screen.email.exittitle"), exitMsg, false, new BaseSparkleActivity.Callback() {
            @Override
            public void performAction() {
                finish();
            }
        });
    }
}

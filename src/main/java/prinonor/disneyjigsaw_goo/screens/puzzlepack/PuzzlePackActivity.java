/*
 * Hosts one puzzle pack screen. It reads the pack id from the launching intent under the
 * "PuzzlePack" key, which is the same key the fragment uses for its arguments. It wraps that id in
 * a one-element array and adds a PuzzlePackFragment built from it into the frame container. The
 * background image is loaded with a placeholder, and back navigation plays no transition
 * animation.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlepack;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PuzzlePackActivity extends BaseIABActivity implements PuzzlePackFragment.OnStoreFragmentInteractionListener {

    @Bind(R.id.background_image)
    ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_puzzle_pack);
        // Must follow setContentView so that the bound background view exists before Glide targets
        // it.
        ButterKnife.bind(this);

        Glide.with(this)
                .load(R.drawable.bg_home_wide)
                .fitCenter()
                .placeholder(R.drawable.bg_home_wide_placeholder)
                .dontAnimate()
                .into(background);

        String puzzlePack = getIntent().getStringExtra("PuzzlePack");
        // The fragment takes an array of pack ids, and this screen always passes exactly one.
        String[] singlePuzzlePack = new String[]{puzzlePack};

        PuzzlePackFragment puzzlePackFragment = PuzzlePackFragment.newInstance(singlePuzzlePack);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.activity_store_pack_items_frame, puzzlePackFragment);
        transaction.commit();
    }

    @Override
    public void onStoreFragmentInteraction(Uri uri) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }
}

/*
 * Shows one category's screen: a background image, the list of puzzle packs in that category, and
 * a category fragment that appears or not depending on purchases. onCreate reads the launch extras
 * and calls loadFragments. loadFragments queries the pack repository by category name, and its
 * load callback adds, replaces or removes fragments in two containers. When a save of purchased
 * puzzles completes, the base activity callback runs first and the fragments are reloaded one
 * second later through reloadHandler. onDestroy clears reloadHandler so no reload runs after the
 * activity is gone.
 */
package prinonor.disneyjigsaw_goo.screens.category;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.banner.BannerFragment;
import prinonor.disneyjigsaw_goo.screens.home.categories.HomeCategoriesFragment;
import prinonor.disneyjigsaw_goo.screens.puzzlepack.PuzzlePackFragment;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzlePackRepository;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CategoryScreenActivity extends BaseIABActivity implements BannerFragment.OnBannerFragmentInteractionListener, HomeCategoriesFragment.OnCategoryFragmentInteractionListener {

    /**
     * Boolean intent extra; when true the pack list fragment is never added and only the category
     * fragment is shown.
     */
    public static final String CAT_KEEP_PACKS_CLOSED = "CAT_KEEP_PACKS_CLOSED";

    @Bind(R.id.background_image) ImageView background;

    private App app;
    /**
     * Copied from CAT_KEEP_PACKS_CLOSED once in onCreate and read on every loadFragments call,
     * including the delayed reloads.
     */
    private boolean _isPacksClosed;
    private final Handler reloadHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ButterKnife.bind(this);

        Glide.with(this)
                .load(R.drawable.bg_home_wide)
                .fitCenter()
                .placeholder(R.drawable.bg_home_wide_placeholder)
                .dontAnimate()
                .into(background);

        app = (App) getApplication();

        // getExtras() must be non-null, so the launching intent has to carry extras; a missing key
        // reads as false.
        _isPacksClosed = getIntent().getExtras().getBoolean(CAT_KEEP_PACKS_CLOSED);

        loadFragments();
    }

    /**
     * Download progress is ignored here; only the completed save triggers a reload.
     */
    @Override
    public void onDownloadProgress(final String productId, long bytesRead, long contentLength, boolean done){
    }

    @Override
    public void onSaveComplete(String productId, List<Puzzle> puzzles){
        super.onSaveComplete(productId, puzzles);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // reloadHandler is tied to the main thread's looper, so loadFragments runs there;
                // onDestroy removes a reload that has not run yet.
                reloadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFragments();
                    }
                }, 1000);
            }
        });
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
        reloadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Puts fragment into container viewid, adding it when the container is empty and replacing the
     * current one otherwise, so repeated reloads keep a single fragment per container.
     */
    private void initFragment(Fragment fragment, int viewid) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragStored = fragmentManager.findFragmentById(viewid);

        if (fragStored == null) { // The fragment was not created

            fragmentTransaction.add(viewid, fragment);
        }
        else {
            fragmentTransaction.replace(viewid, fragment);
        }

        // Skipped while the activity is finishing, so no fragment is attached to an activity on
        // its way out; the prepared transaction is then simply dropped.
        if (!CategoryScreenActivity.this.isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Like initFragment, uses commitAllowingStateLoss so the delayed reload can run after state is
     * saved.
     */
    private void removeFragment(int viewId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentToRemove = fragmentManager.findFragmentById(viewId);
        // An empty container means there is nothing to remove, so no transaction is started.
        if (fragmentToRemove != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragmentToRemove);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void loadFragments() {
        // The category name from the launch extras keys both the DAO lookup and the repository
        // query.
        String catName = getIntent().getExtras().getString("Category", null);
        final Category category = Category.findCategoryBy(app.mDaoSession, catName);

        PuzzlePackRepository pPackRepo = Injection.providePuzzlePackRepository(this, "");

        pPackRepo.getPuzzlePacksBy(catName, new PuzzlePackRepository.LoadPuzzlePackItemsCallback() {

            @Override
            public void onPuzzlePackItemsLoaded(List<PuzzlesPack> puzzlePackList) {
                String[] packIds = new String[puzzlePackList.size()];
                // Starts true and is only cleared by a pack whose product exists and is
                // unpurchased, so an empty list or packs without a product count as all purchased.
                boolean isAllPurchased = true;

                for (int i = 0; i < packIds.length; i++) {
                    PuzzlesPack pack = puzzlePackList.get(i);
                    Product prod = pack.getProduct();

                    if (prod != null){
                        if (prod.getIsPurchased() == false){
                            isAllPurchased = false;
                        }
                    }

                    packIds[i] = pack.getPuzzlesPackId();
                }

                PuzzlePackFragment puzzlePackFragment = PuzzlePackFragment.newInstance(packIds);

                // Example: three packs, one with an unpurchased product, packs not kept closed:
                // the pack list goes into its container and the category fragment is shown as
                // well. With every product bought, the pack list instead shows the category name
                // and the category container is emptied.
                if (!_isPacksClosed) {
                    initFragment(puzzlePackFragment, R.id.category_puzzlepacks_list_fragment);

                    if (!isAllPurchased) {
                        initFragment(CategoryFragment.newInstance(category), R.id.activity_category_items_frame);
                    }
                    else{
                        // All packs are purchased: the pack list shows the category title and the category fragment is removed
                        puzzlePackFragment.showTitle(category.getName());
                        removeFragment(R.id.activity_category_items_frame);
                    }
                }
                else{
                    // With packs kept closed, purchase state is not consulted and only the
                    // category fragment is placed.
                    initFragment(CategoryFragment.newInstance(category), R.id.activity_category_items_frame);
                }
            }
        });

        // Fetch the puzzle packs on this category
        category.getPuzzlesPackList();
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);

        finish();
    }
}

/*
 * Shows the puzzle packs of one category as a three-column grid and decides what a tap on a pack
 * does. onCreate builds an empty adapter. onCreateView measures the screen and attaches the
 * recycler view. onActivityCreated looks up the category named in the arguments and creates the
 * presenter. onResume asks the presenter to load the category's packs, which come back through
 * showPuzzlePacks into the adapter. The recycler view gets an explicit height computed from the
 * screen width and item count, so that the enclosing layout scrolls instead of the grid. Taps
 * travel from each view holder to mItemListener.
 */
package prinonor.disneyjigsaw_goo.screens.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.engine.BaseSparkleFragment;
import prinonor.disneyjigsaw_goo.screens.puzzlepack.PuzzlePackActivity;
import prinonor.disneyjigsaw_goo.screens.store.VipInterstitialFragment;
import prinonor.disneyjigsaw_goo.screens.upsell.UpsellFragment;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.services.MusicService;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the puzzle packs of one category in a grid.
 * <p/>
 * Activities containing this fragment may implement the {@link OnCategoryFragmentInteractionListener}
 * interface.
 */
public class CategoryFragment extends BaseSparkleFragment implements CategoryContract.View {
    /**
     * Column count shared by the grid layout manager, the cell size in onCreateViewHolder and the
     * grid height in getRecyclerViewHeight, so changing it changes all three together.
     */
    public static final int SPAN_COUNT = 3;
    @Bind(R.id.category_recycler_view)
    RecyclerView mCategoryRecyclerView;
    private App app;
    private Category category;
    private OnCategoryFragmentInteractionListener mListener;
    private CategoryHorizontalAdapter mCategoryAdapter;
    private CategoryContract.UserActionsListener mActionsListener;
    /**
     * Argument key under which newInstance stores the category name and onActivityCreated reads it
     * back.
     */
    private static final String CATEGORY_TITLE = "Category";
    private static final String ARG_PARAM2 = "param2";
    @Bind(R.id.category_title)
    TextView title;
    /**
     * Screen size in pixels, set in onCreateView. getRecyclerViewHeight and onCreateViewHolder
     * divide its x, so neither may run before onCreateView.
     */
    private Point screenMetrics;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CategoryFragment() {
    }

    /**
     * Only the category's name goes into the arguments. The Category entity is looked up again in
     * onActivityCreated, so a recreated fragment can rebuild its state from the arguments alone.
     */
    public static CategoryFragment newInstance(Category category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_TITLE, category.getName());
        fragment.setArguments(args);

        return fragment;
    }

    public interface OnCategoryFragmentInteractionListener {
        void onCategoryFragmentInteraction(Uri uri);
    }

    /**
     * Handles every pack tap after playing the generic sound effect. It chooses between opening
     * the pack, showing the VIP interstitial, scrolling the host screen or showing the upsell
     * dialog; the position argument is not used.
     */
    PuzzlePackListener mItemListener = new PuzzlePackListener() {
        @Override
        public void onPuzzlePackClick(PuzzlesPack clickedPuzzlePackCatalog, int position) {

            app.playSFX(MusicService.SFX_GENERIC);

            String id = clickedPuzzlePackCatalog.getPuzzlesPackId();

            // Ids starting with starter or pass count as VIP packs. Example: starter_1 takes this
            // branch, while forest_1 takes the branch below.
            boolean isVipPuzzlePack = id.startsWith("starter")
                    || id.startsWith("pass");
            if (isVipPuzzlePack) {
                Product vipProd = clickedPuzzlePackCatalog.getProduct();
                // A VIP pack with no product is treated as not purchased. A purchased VIP pack
                // opens PuzzlePackActivity with its id under the PuzzlePack extra.
                if (vipProd != null && vipProd.getIsPurchased()) {
                    Intent intent = new Intent(getActivity(), PuzzlePackActivity.class);
                    intent.putExtra("PuzzlePack", id);
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().startActivity(intent);
                } else {

                    // The interstitial appears only when a pass-pack config exists for this id.
                    // Otherwise the tap does nothing beyond the sound.
                    boolean hasPassPackConfig = VipInterstitialFragment.getPassPackConfig(app, id) != null;

                    if (hasPassPackConfig) {
                        DialogFragment interstitial = VipInterstitialFragment.newInstance(id, false);
                        interstitial.show(getActivity().getSupportFragmentManager(), "vip");
                    }
                }
            } else {
                // Non-VIP pack. If it is purchased, the host activity's scroll view is smoothly
                // scrolled to y = 500 px; otherwise the upsell path below applies.
                Product product = clickedPuzzlePackCatalog.getProduct();
                if (product.getIsPurchased()) {
                    // Requires the host activity's layout to contain
                    // activity_category_scroll_view.
                    ScrollView scrollView = getActivity().findViewById(R.id.activity_category_scroll_view);
                    scrollView.smoothScrollTo(0, 500);
                } else {
                    if (clickedPuzzlePackCatalog.getPuzzlesPackId().startsWith("starter")) {
                        Intent intent = new Intent(getActivity(), PuzzlePackActivity.class);
                        getActivity().startActivity(intent);
                        intent.putExtra("PuzzlePack", category.getName());
                        getActivity().overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        showUpsellDialog(clickedPuzzlePackCatalog);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        List<PuzzlesPack> puzzlesPack = category.getPuzzlesPackList();
        List<String> allPuzzlesPackIds = new ArrayList<>();
        for (PuzzlesPack pack : puzzlesPack) {
            allPuzzlesPackIds.add(pack.getPuzzlesPackId());
        }
        // Loads by category name on every resume, so the grid shows the repository's current packs
        // each time the screen returns. The result reaches the adapter through showPuzzlePacks.
        mActionsListener.loadPuzzlePacks(category.getName());

        // Uses the adapter's item count at this moment. That count includes the newly loaded packs
        // only if the repository delivered them before this line runs.
        mCategoryRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
    }

    /**
     * Example: 7 packs on a 1080 px wide screen with an 8 px offset give ceil(7 / 3) = 3 rows. Each
     * row is as tall as an item, (int)(((int)(352 / 1.5) - 8) * 1.2) = 271, so the height is 813
     * px. No packs give a height of 0.
     */
    private int getRecyclerViewHeight() {
        // Dividing as a double makes a partial last row count: 4 packs give ceil(1.33) = 2 rows.
        int rowNum = (int) Math.ceil(mCategoryAdapter.getItemCount() / (double) SPAN_COUNT);
        int offset = (int) getResources().getDimension(R.dimen.spacing_small);
        int itemWidth = screenMetrics.x / SPAN_COUNT - offset;
        // Must stay equal to the cell height set in onCreateViewHolder, or the grid's rows would
        // not fill the computed height exactly.
        int individualItemHeight = (int) (((int) (itemWidth / 1.5) - offset) * 1.2);
        return rowNum * individualItemHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies the sound effects, the language map for titles and the
        // DAO session for category lookup.
        app = (App) getContext().getApplicationContext();
        // Created here, before onCreateView, because onCreateView attaches the adapter and sizes
        // the grid from its count. On first creation that count is 0.
        mCategoryAdapter = new CategoryHorizontalAdapter(
                new ArrayList<PuzzlesPack>(0),
                mItemListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the arguments written by newInstance.
        String categoryName = getArguments().getString(CATEGORY_TITLE);
        category = Category.findCategoryBy(app.mDaoSession, categoryName);

        // The title text comes from the language map under the key title.<category name>, for
        // example title.animals. An unknown category gets an empty title.
        if (category != null) {
            String titleKey = "title." + category.getName();
            String titleText = app.languageMap.get(titleKey);
            title.setText(titleText);
        } else {
            title.setText("");
        }

        BaseIABActivity activity = (BaseIABActivity) getActivity();

        // The presenter is created only here. onResume runs after onActivityCreated, so it can use
        // mActionsListener.
        mActionsListener = new CategoryPresenter(
                Injection.providePuzzlePackRepository(activity, ""), this);
    }

    /**
     * Adds the fragment to the container when the container is empty, and replaces the fragment
     * already there otherwise. The commit is skipped while the activity is finishing, and
     * commitAllowingStateLoss lets it proceed even after the activity's state was saved.
     */
    private void initFragment(Fragment fragment, int containerViewId) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment foundFrag = fragmentManager.findFragmentById(containerViewId);
        if (foundFrag == null) {
            transaction.add(containerViewId, fragment);
        } else {
            transaction.replace(containerViewId, fragment);
        }
        if (!getActivity().isFinishing()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the upsell dialog for a locked pack, passing the pack id under extra_puzzlepack_id. It
     * then logs three navigation strings built from category and id: category animals with pack p1
     * gives animals_p1_select, animals_upsell and animals_locked.
     */
    void showUpsellDialog(PuzzlesPack item) {
        // Create an instance of the dialog fragment and show it
        DialogFragment newFragment = UpsellFragment.newInstance(R.string.leaving_app_dialog_title);
        newFragment.show(getFragmentManager(), "dialog");

        Bundle bundle = new Bundle();
        bundle.putString("extra_puzzlepack_id", item.getPuzzlesPackId());
        newFragment.setArguments(bundle);

        logNavigationAction(
                item.getCategory() + "_" + item.getPuzzlesPackId() + "_select",
                item.getCategory() + "_upsell",
                item.getCategory() + "_locked");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        // Must be captured before the height is computed below, because that computation divides
        // this width.
        screenMetrics = GeometryHelper.getScreenMetrics(getActivity());
        ButterKnife.bind(this, rootView);

        mCategoryRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);
        // The recycler view is sized to show every row, so scrolling is left to the enclosing
        // view.
        mCategoryRecyclerView.setNestedScrollingEnabled(false);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mCategoryRecyclerView.setLayoutManager(mLayoutManager);
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onCategoryFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host implements the interface. Otherwise onButtonPressed
        // does nothing.
        if (context instanceof OnCategoryFragmentInteractionListener) {
            mListener = (OnCategoryFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCategoryRecyclerView.removeAllViews();
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateUI(Runnable runnable) {

    }

    @Override
    public void openUpsellWindow() {

    }

    @Override
    public void openPuzzlePack() {

    }

    @Override
    public void showPuzzlePacks(List<PuzzlesPack> puzzlePacks) {
        // Replaces the whole list and redraws every cell. The recycler view's height is not
        // recomputed here, only in onCreateView and onResume.
        mCategoryAdapter.replaceData(puzzlePacks);
    }

    public interface PuzzlePackListener {
        void onPuzzlePackClick(PuzzlesPack clickedPuzzlePackCatalog, int position);
    }

    /**
     * Inner class because it reads the fragment's screenMetrics, app and context while creating
     * and binding cells.
     */
    public class CategoryHorizontalAdapter extends RecyclerView.Adapter<CategoryHorizontalAdapter.ViewHolder> {
        private List<PuzzlesPack> mPuzzlePacks;
        private PuzzlePackListener mItemListener;
        /**
         * width, height and offset are written in onCreateViewHolder and read in onBindViewHolder
         * for the image size. Binding therefore relies on a holder having been created first,
         * which RecyclerView does before binding it.
         */
        private int width;
        private int height;
        private int offset;

        public CategoryHorizontalAdapter(List<PuzzlesPack> puzzlePackCatalogs, PuzzlePackListener mItemListener) {
            setList(puzzlePackCatalogs);
            this.mItemListener = mItemListener;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            offset = (int) getActivity().getResources().getDimension(R.dimen.spacing_small);
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_category_detail, viewGroup, false);

            // Same formula as getRecyclerViewHeight. With a 720 px screen and an 8 px offset:
            // width = 240 - 8 = 232, then height = (int)(232 / 1.5) - 8 = 146, then (int)(146 *
            // 1.2) = 175.
            width = (screenMetrics.x / SPAN_COUNT) - offset;
            height = (int) (width / 1.5) - offset;
            height = (int) (height * 1.2);

            v.getLayoutParams().width = width;
            v.getLayoutParams().height = height;

            return new ViewHolder(v, mItemListener);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            PuzzlesPack puzzlesPack = mPuzzlePacks.get(position);
            Product product = puzzlesPack.getProduct();
            // Only a pack with a product that is not purchased shows the lock icon. A pack with a
            // null product is treated as free.
            if (product != null && !product.getIsPurchased()) {
                viewHolder.getLock().setVisibility(View.VISIBLE);
            }

            // Cell titles are looked up under title.iap.<pack id>, for example title.iap.p1.
            String titleKey = "title.iap." + puzzlesPack.getPuzzlesPackId();
            String translatedTitle = app.languageMap.get(titleKey);
            viewHolder.getTitle().setText(translatedTitle);

            // Image source, in order: a drawable named after the pack image; else the decrypted
            // thumbnail blob; else category_blank. Whether a drawable exists decides the first
            // case, and the id actually loaded is the one ResourceReader returns for the same
            // name.
            int backgroundResId = 0;
            int puzzleImgDrawableId = 0;
            String puzzleImgNoExtension = getPuzzleImgNoExtension(puzzlesPack.getImg());
            if (puzzleImgNoExtension != null) {
                backgroundResId = ResourceReader.getResourceId(getContext(), puzzleImgNoExtension);
                puzzleImgDrawableId = getContext().getResources().getIdentifier(puzzleImgNoExtension, "drawable", getContext().getPackageName());
            }
            RequestManager glideRequestManager = Glide.with(getContext());
            DrawableTypeRequest drawableTypeRequest;
            if (puzzleImgDrawableId != 0) {
                drawableTypeRequest = glideRequestManager
                        .load(backgroundResId);
            } else {
                BitmapBlob thumb = puzzlesPack.getThumbnail();
                if (thumb != null) {
                    drawableTypeRequest = glideRequestManager.load(
                            thumb.decrypt(getContext()).getBlob());
                } else {
                    drawableTypeRequest = glideRequestManager.load(R.drawable.category_blank);
                }
            }
            // Decodes to a bitmap that fits within 80% of the cell. A 232 × 175 cell gives 185 ×
            // 140. category_blank is shown while loading, and no further transformation is
            // applied.
            drawableTypeRequest
                    .asBitmap()
                    .override((int) (width * 0.8), (int) (height * 0.8)).fitCenter()
                    .placeholder(R.drawable.category_blank)
                    .dontTransform()
                    .into(viewHolder.getBackground());
        }

        /**
         * Strips .jpg and .png, then turns dashes and dots into underscores: star-wars.v2.png
         * becomes star_wars_v2. A null name throws inside the try, so the method returns null and
         * the caller falls back to the thumbnail.
         */
        private String getPuzzleImgNoExtension(String puzzleImg) {
            String puzzleImgNoExtension = null;
            try {
                puzzleImgNoExtension = puzzleImg
                        .replace(".jpg", "")
                        .replace(".png", "")
                        .replace("-", "_")
                        .replace(".", "_");
            } catch (Exception e) {
            }
            return puzzleImgNoExtension;
        }

        /**
         * Swaps in the new list and redraws every cell. Used by showPuzzlePacks for each load
         * result.
         */
        public void replaceData(List<PuzzlesPack> items) {
            setList(items);
            notifyDataSetChanged();
        }

        private void setList(List<PuzzlesPack> puzzlePacks) {
            mPuzzlePacks = PreconditionsUtil.checkNotNull(puzzlePacks);
        }

        @Override
        public int getItemCount() {
            return mPuzzlePacks.size();
        }

        /**
         * Used by the view holder's click handler to look up the pack at the tapped position.
         */
        private PuzzlesPack getItem(int position) {
            return mPuzzlePacks.get(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.category_detail_title)
            TextView title;
            @Bind(R.id.category_detail_background)
            ImageView background;
            @Bind(R.id.category_detail_lock)
            ImageView lock;

            PuzzlePackListener mItemListener;

            public ViewHolder(View itemView, PuzzlePackListener puzzlePackListener) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                mItemListener = puzzlePackListener;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION (-1) means the holder is no longer tied to an item, for
                        // example between a data change and the next layout. The click is ignored
                        // rather than indexing the list with -1.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        PuzzlesPack puzzlePackCatalog = getItem(position);
                        mItemListener.onPuzzlePackClick(puzzlePackCatalog, position);
                    }
                });
            }

            public ImageView getBackground() {
                return background;
            }

            public ImageView getLock() {
                return lock;
            }

            public TextView getTitle() {
                return title;
            }
        }
    }
}

/*
 * Shows one configurable section of the home screen as a three-column, non-scrolling grid of
 * category tiles with an optional title and logo. The config key and order key arrive as fragment
 * arguments. onCreate reads the section's title, icon and visibility from the app's latest config
 * and builds an empty adapter, and onCreateView sizes the cells and the grid from the screen
 * width. onActivityCreated builds the presenter for the order key, and each onResume asks it to
 * load categories, which come back through showCategorys into the adapter. Tile taps go from a
 * view holder to mItemListener, which opens either a puzzle size dialog or the category screen.
 */
package prinonor.disneyjigsaw_goo.screens.home.categories;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.leakcanary.RefWatcher;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.screens.category.CategoryScreenActivity;
import prinonor.disneyjigsaw_goo.screens.puzzlesizepicker.PuzzleSizePickerDialogFragment;
import prinonor.disneyjigsaw_goo.storage.PuzzleStorageImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzleStorage;
import prinonor.disneyjigsaw_goo.utils.AnimationHelper;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.services.MusicService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HomeCategoriesFragment extends Fragment implements HomeCategoriesContract.View {


    /**
     * Link between a tapped tile and the fragment: the adapter gives this listener to each new
     * holder, which calls it with the bound category and its adapter position.
     */
    public interface CategoryListener {

        void onCategoryClick(Category clickedCategory, int position);
    }

    CategoryListener mItemListener = new CategoryListener() {
        @Override
        public void onCategoryClick(Category clickedCategory, int position) {

            app.playSFX(MusicService.SFX_BLOOM);

            // Analytics
            try {
                // Analytics are best effort: if the host activity is not a BaseSparkleActivity or
                // logging throws, the exception is logged and the tap still goes on to navigation
                // below.
                BaseSparkleActivity baseActivity = (BaseSparkleActivity) getActivity();
                baseActivity.logNavigationAction("home", clickedCategory.getName() + "_pack_select", clickedCategory.getName());
                baseActivity.logGameAction("locate", "default", Locale.getDefault().getISO3Language());
            }catch (Exception e) {
                Log.d("Home Cat", " exp : " + e);
                e.printStackTrace();
            }


            // The free-daily tile, matched by name ignoring case, opens the puzzle size picker
            // instead of a category screen.
            if (clickedCategory.getName().equalsIgnoreCase("freedaily")) {

                showDialog();

            } else {

                Intent intent = new Intent(getActivity(), CategoryScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String catToOpen = clickedCategory.getName();

                String catType = clickedCategory.getType();

                // A 'cover' tile opens the category named by its target rather than its own name;
                // a null type falls through to the name.
                if (catType != null && catType.equals("cover")) {
                    catToOpen = clickedCategory.getTarget();
                }

                // Pass the category to open
                Bundle bundle = new Bundle();
                bundle.putString("Category", catToOpen);

                // Names beginning with 'starter' ask the category screen to keep its packs closed;
                // the test uses the tile's own name even when a cover target is opened.
                boolean isStarter = clickedCategory.getName().startsWith("starter");
                bundle.putBoolean("CAT_KEEP_PACKS_CLOSED", isStarter);

                intent.putExtras(bundle);
                getActivity().startActivity(intent);

                // Zero for both animations suppresses the default activity transition.
                getActivity().overridePendingTransition(0, 0);
            }
        }
    };



    private static final String CONFIG = "config";
    private static final String ORDER = "order";

    /**
     * Config and order keys read from the arguments; fuseOrder picks the category repository in
     * onActivityCreated and stays null if extractFuseParams returns early.
     */
    private String fuseName;
    private String fuseOrder;

    private String iconParam;
    private String titleParam;
    /**
     * Defaults to false, so the section title is hidden unless the config explicitly says 'yes'.
     */
    private boolean visibilityParam;

    /**
     * Spacing in pixels subtracted from each cell's width and height in onCreateView.
     */
    private int offset;

    /**
     * Every cell view is forced to this size in onCreateViewHolder, and tile images are scaled to
     * it.
     */
    private int itemWidth;
    private int itemHeight;

    private CategoryAdapter mCategoryAdapter;

    private Point screenMetrics;

    private HomeCategoriesContract.UserActionsListener mActionsListener;

    @Bind(R.id.categories_recycler_view)
    RecyclerView mCategoryRecyclerView;

    @Bind(R.id.title_row_item_title)
    TextView title;
    @Bind(R.id.title_row_item_title_logo)
    ImageView logo;

    private App app;
    private OnCategoryFragmentInteractionListener mListener;


    public HomeCategoriesFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment for the given config and order.
     *
     * @return A new instance of fragment HomeCategoriesFragment.
     */
    public static HomeCategoriesFragment newInstance(String config, String order) {
        // The values go into the arguments bundle, which survives fragment re-creation, and are
        // read back in onCreate.
        HomeCategoriesFragment fragment = new HomeCategoriesFragment();
        Bundle args = new Bundle();
        args.putString(CONFIG, config);
        args.putString(ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A load starts on every resume. The height set next reflects whatever list the adapter
        // holds when that line runs.
        mActionsListener.loadCategories();
        mCategoryRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
    }

    private int getRecyclerViewHeight() {
        // Dividing by 3d keeps the division in floating point so ceil rounds up; for 7 items
        // integer division would give 2 rows instead of 3.
        int rowNum = (int) Math.ceil(mCategoryAdapter.getItemCount() / 3d);
        int itemWidth = screenMetrics.x/3;
        // Worked example: 7 categories on a 1080 px wide screen give 3 rows of 360 px cells, 360 /
        // 1.5 * 3 = 720. With spacing_small 8 px and spacing_normal 16 px the result is 720 - 24 +
        // 32 = 728. With no categories only the 2 * spacing_normal padding remains.
        int viewHeight = (int)(itemWidth / 1.5 * rowNum);
        viewHeight -= (int)getResources().getDimension(R.dimen.spacing_small) * rowNum;
        viewHeight += (int)getResources().getDimension(R.dimen.spacing_normal) * 2;
        return viewHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before extractFuseParams, which does nothing without it.
        app = (App) getActivity().getApplication();

        if (getArguments() != null) {
            extractFuseParams();
        }


        // The adapter exists before any view, so getRecyclerViewHeight in onCreateView can already
        // count it (zero items at that point).
        mCategoryAdapter = new CategoryAdapter(new ArrayList<Category>(0), mItemListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, after onCreate has extracted fuseOrder; onResume calls into it and so
        // depends on this having run.
        mActionsListener = new HomeCategoriesPresenter(Injection.provideCategoryRepository(fuseOrder), this);
    }

    void showDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment newFragment = new PuzzleSizePickerDialogFragment();
        newFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        screenMetrics = GeometryHelper.getScreenMetrics(getActivity());
        // Fields marked with Bind hold views only after this call, which is why title, logo and
        // the grid are first touched below it.
        ButterKnife.bind(this, rootView);

        offset = (int)getActivity().getResources().getDimension(R.dimen.spacing_small);

        // Example with width 1080 and offset 8: itemWidth = 360 - 8 = 352 and itemHeight =
        // (int)(352 / 1.5) - 8 = 234 - 8 = 226.
        itemWidth = screenMetrics.x/3 - offset;
        itemHeight = (int)(itemWidth / 1.5) - offset;

        title.setText(titleParam);

        if (!visibilityParam) {
            title.setVisibility(View.GONE);
        }

        if (iconParam != null) {
            // The icon name from the config is turned into a drawable id at runtime through
            // ResourceReader.
            logo.setImageResource(ResourceReader.getResourceId(getContext(), iconParam));
        }

        mCategoryRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);
        // The grid does not take part in nested scrolling, so the explicit height set above
        // decides how many rows are visible.
        mCategoryRecyclerView.setNestedScrollingEnabled(false);
        mCategoryRecyclerView.setHasFixedSize(true);

        // Three spans match the division by three in the cell and grid height calculations;
        // changing one means changing both.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mCategoryRecyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    /**
     * Forwards to the host only when it implemented the interface, checked in onAttach; otherwise
     * the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onCategoryFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnCategoryFragmentInteractionListener {
        void onCategoryFragmentInteraction(Uri uri);
    }

    @Override
    public void showCategorys(List<Category> items) {
        // Called by the presenter with each loaded list; the adapter takes the whole list and
        // rebinds every row.
        mCategoryAdapter.replaceData(items);
    }

    @Override
    public void addRecentlyPlayed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registers the destroyed fragment with LeakCanary's watcher, which reports it if it is
        // still strongly reachable afterwards.
        RefWatcher refWatcher = App.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }


    /**
     * An inner class so it can read the fragment's cell size, app and context. Position 0 always
     * shows the free puzzle of the day, whatever category is there. Other positions show the
     * category's own image and at most one badge.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

        private List<Category> mCategories;

        private CategoryListener mItemListener;

        public CategoryAdapter(List<Category> categories, CategoryListener mItemListener) {
            setList(categories);
            this.mItemListener = mItemListener;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.category_item_background)
            ImageView background;
            @Bind(R.id.category_item_animation_overlay)
            ImageView overlay;
            @Bind(R.id.categories_item_new)
            ImageView saleIcon;
            @Bind(R.id.categories_item_vip_featured)
            ImageView vipBadge;

            CategoryListener mItemListener;

            public ViewHolder(View itemView, final CategoryListener mItemListener) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                this.mItemListener = mItemListener;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION occurs when the item was removed or the data changed before
                        // the next layout; returning early keeps getItem from being called with
                        // it.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Category cat = getItem(position);
                        mItemListener.onCategoryClick(cat, position);

                        // The timing log runs after navigation has been started, and any failure
                        // in it, such as the activity not being a BaseIABActivity, is only
                        // printed.
                        try {
                            String locationTag = "timing_"+ cat.getName() + "_select";
                            BaseIABActivity baseIABActivity = (BaseIABActivity) getActivity();
                            baseIABActivity.logAnalyticsTiming(locationTag,
                                    Integer.toString(baseIABActivity.getElapsedSeconds()));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }

            public ImageView getBackground() {
                return background;
            }

            public ImageView getOverlay() {
                return overlay;
            }

            public ImageView getSaleIcon() {
                return saleIcon;
            }

            public ImageView getVipBadge() {
                return vipBadge;
            }

        }

        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            offset = (int)getActivity().getResources().getDimension(R.dimen.spacing_small);

            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_category, viewGroup, false);

            // Every cell gets the size computed in onCreateView, whatever its image's own size.
            v.getLayoutParams().height = itemHeight;
            v.getLayoutParams().width = itemWidth;


            return new ViewHolder(v, mItemListener);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            // Cancels any pending Glide load into the background, so a late result cannot land in
            // the holder's next item.
            Glide.clear(holder.getBackground());
        }

        private void loadFreePuzzleOfTheDay(final ViewHolder viewHolder, LocalDate puzzleDate) {
            // A new storage object is built on each call over the app's DAO session.
            final PuzzleStorage repo = new PuzzleStorageImpl(app.mDaoSession);

            final DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy.MM.dd");

            // The puzzle id is the given day formatted with yyyy.MM.dd, so each day maps to
            // exactly one stored puzzle id.
            String freePuzzleOfTheDayId = dtfOut.print(puzzleDate);
            repo.loadPuzzle(freePuzzleOfTheDayId, new PuzzleStorage.GetPuzzleImageCallback() {
                @Override
                public void onPuzzleLoaded(Puzzle puzzle) {

                    // The tile is enabled first and disabled only when no thumbnail exists; if the
                    // fragment has no context, nothing is loaded and the tile stays enabled.
                    viewHolder.itemView.setEnabled(true);

                    Context context = HomeCategoriesFragment.this.getContext();
                    if(context != null) {

                        RequestManager rManager = Glide.with(context);
                        DrawableTypeRequest<?> drawRequest;

                        if(puzzle != null && puzzle.getThumbnail() != null){
                            // The stored thumbnail is decrypted with the fragment's context and
                            // its bytes are handed to Glide.
                            drawRequest = rManager.load(puzzle.getThumbnail().decrypt(HomeCategoriesFragment.this.getContext()).getBlob());
                        }
                        else {
                            drawRequest = rManager.load(R.drawable.freedaily_nowifi);
                            viewHolder.itemView.setEnabled(false); //without a thumbnail, disable the item for clicking
                        }

                        // category_blank shows until the bitmap arrives, and dontTransform shows
                        // the image without any transformation.
                        drawRequest.asBitmap().placeholder(R.drawable.category_blank)
                                .dontTransform()
                                .into(viewHolder.getBackground());
                    }

                }
            });
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // Read for every position but used only in the else branch, since position 0 always
            // shows the daily puzzle.
            Category categoryItem = mCategories.get(position);
            // A reused holder keeps no badge of the category it showed before.
            viewHolder.getSaleIcon().setVisibility(View.GONE);
            viewHolder.getVipBadge().setVisibility(View.GONE);

            if (position == 0) {

                // The overlay's visibility serves as a flag: the animation starts only when the
                // overlay was hidden, so rebinding position 0 does not restart it.
                if(viewHolder.getOverlay().getVisibility() == View.GONE) {

                    viewHolder.getOverlay().setVisibility(View.VISIBLE);
                    AnimationHelper.performSlideInSlideOutOnView(viewHolder.getOverlay(), getContext());
                }

                //load placeholder icon
                Glide.with(getContext())
                        .load(R.drawable.category_blank).asBitmap()
                        .dontTransform()
                        .into(viewHolder.background);

                //load the current icon after a set amount of time
                final Handler handler = new Handler();
                // After 1500 ms the current day's free puzzle replaces the placeholder; the
                // Handler belongs to the thread running onBindViewHolder, so the runnable runs on
                // that thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the holder has meanwhile been rebound to another position.
                        if (viewHolder.getAdapterPosition() == 0) {
                            loadFreePuzzleOfTheDay(viewHolder, LocalDate.now());
                        }
                    }
                }, 1500);
            }
            else {
                // A holder used at position 0 before keeps neither its overlay nor its disabled
                // state here.
                viewHolder.getOverlay().clearAnimation();
                viewHolder.getOverlay().setVisibility(View.GONE);
                viewHolder.itemView.setEnabled(true);

                // A featured value starting with 'vip' takes priority, so the new icon appears
                // only on new categories that are not VIP.
                String featuredData = categoryItem.getFeatured();
                if(featuredData != null && featuredData.startsWith("vip"))
                    handleVipBadge(featuredData, viewHolder);
                else if (categoryItem.getIsNew()) {
                    viewHolder.getSaleIcon().setVisibility(View.VISIBLE);
                }

                RequestManager requestManager = Glide.with(HomeCategoriesFragment.this.getContext());
                DrawableTypeRequest<?> drawableTypeRequest;

                // Turns the image file name into a resource name: 'city-night.jpg' becomes
                // 'city_night', and 'a.b.png' becomes 'a_b'. Extensions are removed before dots
                // are replaced; otherwise '.jpg' would turn into '_jpg'.
                String resourceName = categoryItem.getImg().replace(".jpg", "")
                        .replace(".png", "")
                        .replace("-", "_")
                        .replace(".", "_");

                int resourceId = ResourceReader.getResourceId(HomeCategoriesFragment.this.getContext(), resourceName);
                // getIdentifier returns 0 when no drawable has that name. That sends the lookup to
                // a file with the unchanged image name in the app's files directory, and if that
                // file is missing too, to the blank tile.
                int checkExistence = HomeCategoriesFragment.this.getContext().getResources()
                        .getIdentifier(resourceName, "drawable", HomeCategoriesFragment.this.getContext().getPackageName());

                if(checkExistence != 0) {
                    drawableTypeRequest = requestManager.load(resourceId);
                }
                else {
                    File file = new File(HomeCategoriesFragment.this.getContext().getFilesDir().getPath(), categoryItem.getImg());

                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        drawableTypeRequest = requestManager.load(uri);
                    }
                    else {
                        drawableTypeRequest = requestManager.load(R.drawable.category_blank);
                    }
                }

                // Scaled to the fixed cell size set in onCreateViewHolder, with category_blank
                // shown while loading.
                drawableTypeRequest.asBitmap()
                        .override(itemWidth, itemHeight)
                        .fitCenter()
                        .placeholder(R.drawable.category_blank)
                        .dontTransform()
                        .into(viewHolder.getBackground());

            }

        }

        /**
         * featuredData is expected as "vip,<time>", with the time in the pattern below. A missing
         * part or a parse failure is caught, and the badge stays hidden.
         */
        private void handleVipBadge(String featuredData, ViewHolder viewHolder) {

            // filter out vip mark if the vip mark was applied 24 hours ago, otherwise,
            // set IV visibility to VISIBLE
            try {

                // Index 1 of 'vip,<time>' is the time. The badge shows while now is not after that
                // time plus 24 hours, so it is still visible at exactly that instant.
                String date = featuredData.split(",")[1];
                DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy.MM.dd HH:mm:ss");

                DateTime vipMarkDate = dtfOut.parseDateTime(date).plusHours(24);
                if(DateTime.now().isAfter(vipMarkDate) == false)
                    viewHolder.getVipBadge().setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The whole list is swapped and notifyDataSetChanged rebinds every row, including the
         * delayed daily-puzzle load at position 0.
         */
        public void replaceData(List<Category> items) {
            setList(items);
            notifyDataSetChanged();
        }

        private void setList(List<Category> categories) {
            // Both the constructor's list and every later list pass through checkNotNull before
            // being stored.
            mCategories = PreconditionsUtil.checkNotNull(categories);
        }

        @Override
        public int getItemCount() {
            return mCategories.size();
        }

        /**
         * Used by the click handler only after the position has been checked against NO_POSITION.
         */
        private Category getItem(int position) {
            return mCategories.get(position);
        }
    }

    private void extractFuseParams() {
        Bundle args = getArguments();
        // Called from onCreate. With no app or language map, every field keeps its default:
        // fuseOrder stays null, the title is hidden and no logo is set.
        if(args == null || app == null || app.languageMap == null) return;

        fuseName = args.getString(CONFIG);
        fuseOrder = args.getString(ORDER);

        // getLatestConfig maps each config key to its own settings map; a missing entry leaves the
        // header parameters at their defaults.
        Map<String, String> localConfig = app.getLatestConfig().get(fuseName);

        if(localConfig != null) {
            String title = localConfig.get("title");
            // The config holds a key into languageMap, so the shown title is the translation, or
            // null if none exists.
            if(app.languageMap != null)
                titleParam = app.languageMap.get(title);

            iconParam = localConfig.get("icon");

            String vis = localConfig.get("visible");
            // Only the exact lowercase 'yes' makes the title visible; a missing or differently
            // cased value hides it.
            visibilityParam = "yes".equals(vis);
        }
    }
}

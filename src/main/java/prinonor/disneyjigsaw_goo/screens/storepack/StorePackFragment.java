/*
 * Shows one puzzle pack's store page: a title, a puzzle count, a buy button and a five-column grid
 * of puzzle thumbnails. onCreate looks the pack up from its id argument and makes an empty
 * adapter, onCreateView binds the views, sizes the grid and sets up the button, and
 * onActivityCreated creates the presenter that buy clicks go to. onResume reloads the pack's
 * puzzle ids from app.index at once and again after one second; each reload goes through
 * showStoreItems into the adapter, which swaps its list and resizes the grid on the UI thread.
 * Each cell loads its puzzle's thumbnail through Glide.
 */
package prinonor.disneyjigsaw_goo.screens.storepack;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.usecase.iab.VerifyIABPurchase;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

import java.util.ArrayList;
import java.util.List;

public class StorePackFragment extends Fragment implements StorePackContract.View, View.OnClickListener, VerifyIABPurchase.DownloadListener {

    /**
     * Column count of the grid; also divides the screen width to get a cell's width and the item
     * count to get the row count.
     */
    public static final int SPAN_COUNT = 5;
    private static final String PUZZLE_PACK = "PuzzlePack";
    /**
     * Argument key holding only the pack id; the pack itself is read again from the DAO session in
     * onCreate.
     */
    public static final String EXTRA_PUZZLE_PACK_ID = "extra_puzzle_pack_id";

    @Bind(R.id.store_pack_recycler_view)
    RecyclerView mStoreRecyclerView;
    @Bind(R.id.store_pack_title)
    TextView title;
    @Bind(R.id.store_pack_detail)
    TextView detail;
    @Bind(R.id.store_pack_buy_button)
    SparkleButton buyButton;

    private StorePackContract.UserActionsListener mActionsListener;
    private StoreHorizontalAdapter mStoreAdapter;
    private PuzzlesPack puzzlesPack;
    private App app;
    /**
     * Set in onCreateView; getRecyclerViewHeight and onCreateViewHolder read its x, so neither may
     * run before then.
     */
    private Point screenMetrics;

    /**
     * The pack must be non-null, since its id is read here to fill the arguments.
     */
    public static StorePackFragment newInstance(PuzzlesPack puzzlePack) {
        final StorePackFragment fragment = new StorePackFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PUZZLE_PACK_ID, puzzlePack.getPuzzlesPackId());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
        // The height is recomputed from the adapter's current item count after the reload above.
        final ViewGroup.LayoutParams layoutParams = mStoreRecyclerView.getLayoutParams();
        layoutParams.height = getRecyclerViewHeight();

        // reloadItems does nothing while app.index is null, so this second call one second later
        // gives an index that becomes ready meanwhile another chance to fill the grid.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadItems();
            }
        }, 1000);
    }

    /**
     * Fills grid, title and count only once app.index exists; the empty string passed to
     * showDescription is not used by it.
     */
    public void reloadItems() {
        if(app.index != null) {
            List<String> puzzlesIds = app.index.getAllPuzzleIdsForPack(puzzlesPack.getPuzzlesPackId());
            showStoreItems(puzzlesIds);
            showTitle(puzzlesPack.getPuzzlesPackId());
            showDescription("");
        }
    }


    /**
     * Each row is a cell width divided by 1.5, minus one spacing per row, plus one spacing
     * overall. With x = 1080, 12 items and spacing 8 px: rows = ceil(12/5.0) = 3, cell width 216,
     * 144 * 3 = 432, minus 24 gives 408, plus 8 gives 416. An empty list gives 0 rows, so the
     * height is just one spacing.
     */
    private int getRecyclerViewHeight() {
        int rowNum = (int) Math.ceil(mStoreAdapter.getItemCount()/(double) SPAN_COUNT);

        int itemWidth = screenMetrics.x / SPAN_COUNT;
        int viewHeight = (int) (itemWidth/1.5 * rowNum);
        // The cast applies to the dimension before it is multiplied by rowNum.
        viewHeight -= (int) getResources().getDimension(R.dimen.spacing_small) * rowNum ;

        viewHeight += (int) getResources().getDimension(R.dimen.spacing_small);
        return viewHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object carries the index, language map and DAO session used throughout
        // this class.
        app = (App) getActivity().getApplicationContext();
        // With no arguments puzzlesPack stays null, and the uses of it in onCreateView and
        // reloadItems would then throw a NullPointerException.
        if (getArguments() != null) {
            String id = getArguments().getString(EXTRA_PUZZLE_PACK_ID);
            puzzlesPack = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, id);

            PreconditionsUtil.checkNotNull(puzzlesPack);

        }

        // The adapter starts with an empty list so that getRecyclerViewHeight in onCreateView can
        // count items before any data arrives.
        mStoreAdapter = new StoreHorizontalAdapter(new ArrayList<String>(0));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a BaseIABActivity or this cast throws; buyClicked relies on
        // the listener set here.
        mActionsListener = new StorePackPresenter((BaseIABActivity) getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_pack, container, false);
        ButterKnife.bind(this, rootView);

        // Must come before the next lines, because getRecyclerViewHeight divides screenMetrics.x.
        screenMetrics = GeometryHelper.getScreenMetrics(getActivity());
        final ViewGroup.LayoutParams layoutParams = mStoreRecyclerView.getLayoutParams();
        layoutParams.height = getRecyclerViewHeight();


        mStoreRecyclerView.setAdapter(mStoreAdapter);
        // Nested scrolling is off, in line with the height set above that makes room for every
        // row.
        mStoreRecyclerView.setNestedScrollingEnabled(false);
        mStoreRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT, GridLayoutManager.VERTICAL, false));

        Product puzzlePackIABProduct = puzzlesPack.getProduct();


        // A bought pack hides the button and registers no click listener; otherwise the button
        // shows the price and clicks reach onClick. listenDownloadFor is called in both cases.
        if(puzzlePackIABProduct.getIsPurchased()) {
            buyButton.setVisibility(View.GONE);
        } else {
            buyButton.setText(puzzlesPack.getProduct().getPrice());
            buyButton.setOnClickListener(this);
        }
        buyButton.listenDownloadFor(puzzlesPack.getIabProductId());
        return rootView;
    }

    public void buyClicked() {
        mActionsListener.buyPuzzlePack(puzzlesPack);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the grid's child views and tells the adapter its data changed, so cells are bound
        // afresh on return.
        mStoreRecyclerView.removeAllViews();
        mStoreAdapter.notifyDataSetChanged();

    }

    @Override
    public void showTitle(String titleText) {
        // The title key is "title.iap." followed by the pack id. Nothing changes while languageMap
        // is null; if the key is missing, get returns null and the TextView shows empty text.
        String titleT = "title.iap."+titleText;
        if(app.languageMap != null) {
            title.setText(app.languageMap.get(titleT));
        }
    }

    @Override
    public void showDescription(String detailText) {
        // Default text is English, such as "12 Puzzles" for a count of 12; a "txt.xspuzzles"
        // format in the language map replaces it. The detailText argument is not used.
        String nrPuzzles = String.format("%s Puzzles", puzzlesPack.getCount());
        if(app.languageMap != null) {
            String format = app.languageMap.get("txt.xspuzzles");
            if(format != null) {
                nrPuzzles = String.format(format, puzzlesPack.getCount());
            }
        }
        detail.setText(nrPuzzles);

    }

    @Override
    public void showPrice(String price) {
        // Called by the presenter's loadPuzzlePackInfo with either the product price or "Play".
        buyButton.setText(price);
    }

    @Override
    public void showStoreItems(List<String> items) {
        // The adapter applies the list on the UI thread and resizes the grid, so this may be
        // called from any thread.
        mStoreAdapter.replaceData(items);
    }

    @Override
    public void onClick(View view) {
        // Only the buy button is handled; clicks from any other view id are ignored.
        switch (view.getId()) {
            case R.id.store_pack_buy_button:
                buyClicked();
                break;

        }

    }

    @Override
    public void onDownloadProgress(String productId, long bytesRead, long contentLength, boolean done) {
        //do nothing
    }

    @Override
    public void onSaveComplete(String packId, List<Puzzle> puzzles) {

    }

    /**
     * Keeps the list of puzzle ids shown in the grid. width and height are computed when a cell is
     * created and reused by assignValues as the Glide target size.
     */
    public class StoreHorizontalAdapter extends RecyclerView.Adapter<StoreHorizontalAdapter.ViewHolder> {


        private List<String> mPuzzlesIds;
        /**
         * Spacing subtracted from each cell's width and height.
         */
        private int offset;
        private int width;
        private int height;


        public StoreHorizontalAdapter(List<String> puzzlesIds) {
            setList(puzzlesIds);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.store_pack_item_background)
            ImageView background;

            @Bind(R.id.store_item_loading_spinner)
            ProgressBar loadingSpinner;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public ImageView getBackground() {
                return background;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Read again on each holder creation; getActivity must be non-null here, which holds
            // while the grid is on screen.
            offset = (int) getActivity().getResources().getDimension(R.dimen.spacing_small);

            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_store_pack, viewGroup, false);
            // With x = 1080 and offset 8: width = 216 - 8 = 208, height = (int)(208 / 1.5) - 8 =
            // 138 - 8 = 130.
            width = (screenMetrics.x/SPAN_COUNT) - offset;
            height = (int) (width/1.5) - offset;

            v.getLayoutParams().width = width;
            v.getLayoutParams().height = height;
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            String puzzleId = mPuzzlesIds.get(position);
            assignValues(puzzleId, holder);
        }

        /**
         * Returns true only when a thumbnail was found; onBindViewHolder ignores the result.
         * Without a context nothing is loaded. If the puzzle or its thumbnail is missing, the
         * spinner stays visible and the blank drawable is loaded; otherwise the decrypted
         * thumbnail bytes are loaded and the spinner hidden.
         */
        private boolean assignValues(String puzzleId, ViewHolder pHolder) {
            boolean result = false;
            final Context context = getContext();

            if (context != null) {
                Puzzle puzzle = Puzzle.findPuzzleBy(app.mDaoSession, puzzleId);
                BitmapBlob iconBLOB = null;
                if(puzzle != null) {
                    iconBLOB = puzzle.getThumbnail();
                }
                RequestManager glideRequestManager = Glide.with(context);
                DrawableTypeRequest drawableRequest;
                if (iconBLOB != null) {
                    result = true;
                    drawableRequest = glideRequestManager.load(iconBLOB.decrypt(context).getBlob());
                    pHolder.loadingSpinner.setVisibility(View.GONE);
                } else {
                    pHolder.loadingSpinner.setVisibility(View.VISIBLE);
                    drawableRequest = glideRequestManager.load(R.drawable.category_blank);
                }

                // Every cell is resized to the width and height from the last onCreateViewHolder
                // call, and the blank drawable shows until loading finishes.
                drawableRequest.asBitmap()
                        .override(width, height)
                        .fitCenter()
                        .placeholder(R.drawable.category_blank)
                        .into(pHolder.getBackground());
            }
            return result;
        }

        /**
         * When the fragment has no activity the new list is dropped. Otherwise, on the UI thread,
         * the list is replaced first so that the height computed next counts the new items, then
         * the adapter and view are refreshed.
         */
        public void replaceData(final List<String> items) {
            final FragmentActivity act = getActivity();
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setList(items);
                        final ViewGroup.LayoutParams layoutParams = mStoreRecyclerView.getLayoutParams();
                        layoutParams.height = getRecyclerViewHeight();

                        notifyDataSetChanged();
                        mStoreRecyclerView.invalidate();
                    }
                });
            }
        }

        private void setList(List<String> puzzlesIds) {
            mPuzzlesIds = PreconditionsUtil.checkNotNull(puzzlesIds);
        }

        /**
         * Counts the ids in the current list, which drives both the grid and
         * getRecyclerViewHeight.
         */
        @Override
        public int getItemCount() {
            return mPuzzlesIds.size();
        }

    }
}

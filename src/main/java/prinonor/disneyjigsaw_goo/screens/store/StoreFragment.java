/*
 * Shows store puzzle packs in a four-column vertical grid that is sized tall enough for every row
 * and has nested scrolling turned off. onCreate builds an empty adapter. Once the activity exists,
 * a StorePresenter is created over a pack repository built with the store order argument, and 100
 * ms later it is asked to load items; the list comes back through showPackItems into the adapter,
 * which also recomputes the grid height. Item and buy-button taps go from each ViewHolder through
 * mItemListener to the host's OnStoreFragmentInteractionListener.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.BaseIABFragment;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnStoreFragmentInteractionListener}
 * interface.
 */
public class StoreFragment extends BaseIABFragment implements StoreContract.View {

    /**
     * Argument key for the store order string that the pack repository is built with.
     */
    private static final String STORE_ORDER = "STORE_ORDER";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Number of grid columns.
     */
    public static final int SPAN_COUNT = 4;

    /**
     * Screen size in pixels, set in onCreateView; cell sizes and the total grid height are derived
     * from its x.
     */
    private Point screenMetrics;

    private String fuseStoreOrder;
    private String mParam2;
    private HashMap<String, Map<String, String>> mFuseConfig;
    private App app;

    private OnStoreFragmentInteractionListener mStoreListener;

    @Bind(R.id.store_recycler_view)
    RecyclerView mStoreRecyclerView;

    private StoreHorizontalAdapter mStoreAdapter;
    /**
     * Null until onActivityCreated creates the presenter.
     */
    @Nullable
    private StoreContract.UserActionsListener mActionsListener;
    private boolean mIABReady;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StoreFragment() {
    }

    /**
     * onCreate reads both values back from the arguments, so they survive the fragment manager
     * recreating the fragment.
     */
    public static StoreFragment newInstance(String storeOrder, String param2) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putString(STORE_ORDER, storeOrder);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the computed height, since packs may have arrived after onCreateView first set
        // it.
        mStoreRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
    }

    @Override
    public void onIABReady() {
        // Records readiness and rebinds all rows.
        mIABReady = true;
        mStoreAdapter.notifyDataSetChanged();
    }

    /**
     * Rows = ceil(count / 4). Each row is the cell width (screen width / 4) divided by 1.5, minus
     * one spacing per row, plus four spacings overall. Example: 1080 px width, 6 packs, 8 px
     * spacing: rows 2, cell 270, (270 / 1.5) * 2 = 360, minus 16 gives 344, plus 32 gives 376.
     * With no packs only the four spacings remain.
     */
    private int getRecyclerViewHeight() {
        int rowNum = (int) Math.ceil(mStoreAdapter.getItemCount() / (double) SPAN_COUNT);
        int itemWidth = screenMetrics.x / SPAN_COUNT;
        int viewHeight = (int) ((itemWidth / 1.5) * rowNum);
        viewHeight -= (int) getResources().getDimension(R.dimen.spacing_small) * rowNum;
        viewHeight += (int) getResources().getDimension(R.dimen.spacing_small) * 4;
        return viewHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getActivity().getApplication();

        mFuseConfig = app.getLatestConfig();

        // Arguments are missing only if the fragment was made without newInstance; fuseStoreOrder
        // then stays null.
        if (getArguments() != null) {
            extractFuseParams();
            fuseStoreOrder = getArguments().getString(STORE_ORDER);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // An empty list lets getItemCount and the height calculation work before data arrives. The
        // adapter is built here, after onAttach, because its constructor needs getContext() for
        // Glide.
        List<PuzzlesPack> packs = new ArrayList<>();
        mStoreAdapter = new StoreHorizontalAdapter(packs, mItemListener);
        mStoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BaseIABActivity, or this cast throws.
        BaseIABActivity baseIABActivity = ((BaseIABActivity) getActivity());
        mActionsListener = new StorePresenter(Injection.providePuzzlePackRepository(baseIABActivity, fuseStoreOrder), this);
        // The Handler uses the main thread's looper, so the load runs there 100 ms later;
        // mActionsListener is assigned before posting, so run never sees it null.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActionsListener.loadStoreItems();
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_store, container, false);
        ButterKnife.bind(this, rootView);

        // Must be set before recalculateRecyclerViewHeight and any onCreateViewHolder, both of
        // which divide its x by SPAN_COUNT.
        screenMetrics = GeometryHelper.getScreenMetrics(getActivity());
        // Set the adapter
        mStoreRecyclerView.setAdapter(mStoreAdapter);
        // With nested scrolling off and the height fixed to cover every row, an enclosing scroll
        // container scrolls the grid as a whole.
        mStoreRecyclerView.setNestedScrollingEnabled(false);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mStoreRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is usually still empty here, so this gives the minimum height; replaceData
        // and onResume recompute it.
        recalculateRecyclerViewHeight();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taps reach the host only if it implements this listener; otherwise mStoreListener stays
        // null.
        if (context instanceof OnStoreFragmentInteractionListener) {
            mStoreListener = (OnStoreFragmentInteractionListener) context;
        }
    }

    private void recalculateRecyclerViewHeight() {
        mStoreRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, removes the grid's child views and tells the adapter to
        // rebind.
        mStoreListener = null;
        mStoreRecyclerView.removeAllViews();
        mStoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPackItems(List<PuzzlesPack> items) {
        mStoreAdapter.replaceData(items);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnStoreFragmentInteractionListener {
        void onStoreFragmentInteraction(PuzzlesPack puzzlesPack);

        void onStoreBuyClick(PuzzlesPack puzzlesPack);
    }

    private void extractFuseParams() {
        fuseStoreOrder = getArguments().getString(STORE_ORDER);
    }

    /**
     * Created with the fragment object, so it exists when onCreate hands it to the adapter; it
     * reads mStoreListener only when a tap happens.
     */
    private StoreItemListener mItemListener = new StoreItemListener() {
        @Override
        public void onStoreItemClick(PuzzlesPack puzzlesPack) {
            mStoreListener.onStoreFragmentInteraction(puzzlesPack);
        }

        @Override
        public void onStoreBuyButtonClick(PuzzlesPack puzzlesPack) {
            mStoreListener.onStoreBuyClick(puzzlesPack);
        }
    };

    public interface StoreItemListener {
        void onStoreItemClick(PuzzlesPack puzzlesPack);

        void onStoreBuyButtonClick(PuzzlesPack puzzlesPack);
    }

    /**
     * Reads screenMetrics from the enclosing fragment to size cells, and loads all images through
     * one Glide RequestManager tied to the fragment's context.
     */
    public class StoreHorizontalAdapter extends RecyclerView.Adapter<StoreHorizontalAdapter.ViewHolder> {

        private StoreItemListener mItemListener;
        private List<PuzzlesPack> mPuzzlePacks;
        /**
         * Cell size in pixels, set in each onCreateViewHolder and reused by onBindViewHolder for
         * the Glide override.
         */
        private int height;
        private int width;
        private int offset;

        private RequestManager _requestManager;

        public StoreHorizontalAdapter(List<PuzzlesPack> puzzlesPacks, StoreItemListener mItemListener) {
            setList(puzzlesPacks);
            this.mItemListener = mItemListener;

            _requestManager =Glide.with(getContext());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            offset = (int) getActivity().getResources().getDimension(R.dimen.spacing_small);
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_store, viewGroup, false);

            // Example: 1080 px width and 8 px spacing give width 270 − 8 = 262 and height
            // (int)(262 / 1.5) − 8 = 174 − 8 = 166.
            width = (screenMetrics.x / SPAN_COUNT) - offset;
            height = (int) (width / 1.5) - offset;

            v.getLayoutParams().width = width;
            v.getLayoutParams().height = height;


            return new ViewHolder(v, mItemListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            Product product = null;
            PuzzlesPack pPack = mPuzzlePacks.get(position);

            DrawableTypeRequest drawableTypeRequest;

            // A null pack, or a pack without a thumbnail, shows category_blank and has no product,
            // so the buy button is left as it was. Otherwise the thumbnail's decrypt result
            // supplies the blob bytes Glide decodes.
            if (pPack != null && pPack.getThumbnail() != null) {
                drawableTypeRequest =   _requestManager.load(pPack.getThumbnail().decrypt(StoreFragment.this.getContext()).getBlob());
                product = pPack.getProduct();
            } else {
                drawableTypeRequest =    _requestManager.load(R.drawable.category_blank);
            }


            // A half-resolution version is shown first, and the bitmap is scaled to the cell size
            // computed in onCreateViewHolder.
            drawableTypeRequest.asBitmap().thumbnail(0.5f).override(width, height)
                            .fitCenter()
                            .into(viewHolder.background);

            if (product != null) {
                String price = product.getPrice();
                viewHolder.buyButton.setText(price);
                viewHolder.buyButton.listenDownloadFor(product.getProductId());
            }

        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            // Cancels any pending load into this image, so a late result cannot land in a holder
            // that now shows another pack.
            Glide.clear(holder.background);
        }

        /**
         * With no activity the new items are dropped. The list and the height are set on the
         * calling thread, and only notifyDataSetChanged is posted to the UI thread.
         */
        public void replaceData(List<PuzzlesPack> items) {
            FragmentActivity act = getActivity();

            if(act != null) {
                setList(items);
                recalculateRecyclerViewHeight();

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        private void setList(List<PuzzlesPack> puzzlesPacks) {
             mPuzzlePacks = PreconditionsUtil.checkNotNull(puzzlesPacks);
        }

        @Override
        public int getItemCount() {
            return mPuzzlePacks.size();
        }

        private PuzzlesPack getItem(int position) {
            return mPuzzlePacks.get(position);
        }

        /**
         * Listeners are registered once per holder, and each one looks up the pack at the holder's
         * current adapter position when tapped, not at bind time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.store_item_background)
            ImageView background;
            @Bind(R.id.store_item_buy_button)
            SparkleButton buyButton;

            StoreItemListener mItemListener;

            public ViewHolder(View itemView, StoreItemListener mItemListener) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                this.mItemListener = mItemListener;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // NO_POSITION occurs when the item was removed or the data changed before
                        // layout completed, and the tap is then ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        PuzzlesPack puzzlesPack = getItem(position);

                        mItemListener.onStoreItemClick(puzzlesPack);

                    }
                });
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        PuzzlesPack puzzlesPack = getItem(position);

                        mItemListener.onStoreBuyButtonClick(puzzlesPack);
                    }
                });
            }

            public ImageView getBackground() {
                return background;
            }

        }
    }
}

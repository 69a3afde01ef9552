/*
 * Shows recently played puzzles as a three-column grid under a titled header, and opens the puzzle
 * engine when a cell is tapped. onCreate builds the adapter with a click handler, onCreateView
 * binds the views, measures the screen and sizes the grid, and onActivityCreated creates a
 * RecentlyPlayedPresenter over the repository and asks it to load. The presenter answers through
 * showRecentlyPlayedItems, which swaps the adapter's list, and onResume reloads and resizes the
 * grid again. The adapter is an inner class and reads the fragment's screenMetrics to size cells,
 * so the screen must be measured before any cell is created.
 */
package prinonor.disneyjigsaw_goo.screens.home.recentlyplayed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleEngineActivity;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayedFragment extends Fragment implements RecentlyPlayedContract.View {

    /**
     * Argument keys for newInstance; the first parameter is stored under the CATEGORY_TITLE key
     * and read back from there in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String CATEGORY_TITLE = "RecentlyPlayedTitle";

    private String mParam1;
    private String mParam2;

    /**
     * Screen size from GeometryHelper, filled in onCreateView; the grid height and each cell's
     * size are both derived from its x component.
     */
    private Point screenMetrics;

    @Bind(R.id.recently_played_recycler_view) RecyclerView mRecentlyPlayedRecyclerView;

    @Bind(R.id.title_row_item_title) TextView title;
    @Bind(R.id.title_row_item_title_logo) ImageView logo;

    /**
     * Created once in onCreate so it outlives view recreation; each onCreateView attaches it to
     * the new RecyclerView.
     */
    private RecentlyPlayedHorizontalAdapter mRecentlyPlayedAdapter;

    private OnRecentlyPlayedFragmentInteractionListener mListener;

    /**
     * Set in onActivityCreated, which the lifecycle runs before onResume, so onResume can call it
     * without a null check.
     */
    private RecentlyPlayedContract.UserActionsListener mActionsListener;

    public RecentlyPlayedFragment() {
        // Required empty public constructor
    }

    public static RecentlyPlayedFragment newInstance(String param1, String param2) {
        RecentlyPlayedFragment fragment = new RecentlyPlayedFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_TITLE, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume so the list picks up puzzles played since the fragment was last
        // shown; the height below uses whatever item count the adapter holds at this moment.
        mActionsListener.loadRecentlyPlayed();
        mRecentlyPlayedRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
    }

    /**
     * Computes a height that fits every row at once: rows = ceil(items / 3), each row is a third
     * of the screen width divided by 1.5, minus one spacing per row, plus one spacing overall. For
     * a 1080 px wide screen, 7 items and 8 px spacing: 3 rows, 360 / 1.5 = 240, 240 × 3 = 720,
     * minus 24 is 696, plus 8 gives 704. With no items the result is one spacing.
     */
    private int getRecyclerViewHeight(){

        int rowNum = (int) Math.ceil(mRecentlyPlayedAdapter.getItemCount()/3.0);
        int itemWidth = this.screenMetrics.x/3;
        int viewHeight= (int) ((itemWidth/1.5) * rowNum);
        viewHeight-= ((int)getResources().getDimension(R.dimen.spacing_small) * rowNum);
        return viewHeight + (int)getResources().getDimension(R.dimen.spacing_small);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(CATEGORY_TITLE);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The click handler opens PuzzleEngineActivity for the tapped puzzle, passing its id and
        // size as extras under the keys "puzzleId" and "Selected Size".
        mRecentlyPlayedAdapter = new RecentlyPlayedHorizontalAdapter(new ArrayList<RecentlyPlayedPuzzle>(0), new RecentlyPlayedItemListener() {
                @Override
                public void onRecentlyPlayedItemClick(RecentlyPlayedPuzzle clickedRecentlyPlayedItem) {
                    Intent intent = new Intent(getContext(), PuzzleEngineActivity.class);
                    intent.putExtra("puzzleId", clickedRecentlyPlayedItem.getPuzzleId());
                    intent.putExtra("Selected Size", clickedRecentlyPlayedItem.getPuzzleSize());
                    startActivity(intent);
                }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionsListener = new RecentlyPlayedPresenter(Injection.provideRecentlyPlayedRepository(getContext()), this);
        mActionsListener.loadRecentlyPlayed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recently_played, container, false);
        // Fills the @Bind fields; every use of title, logo and the recycler view below depends on
        // this running first.
        ButterKnife.bind(this, rootView);

        // Measured before the grid is sized and before the adapter is attached, because
        // getRecyclerViewHeight and onCreateViewHolder both divide its width by three.
        screenMetrics = GeometryHelper.getScreenMetrics(getActivity());

        title.setText("Recently Played");
        logo.setImageResource(R.drawable.icon_heart);
        mRecentlyPlayedRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
        mRecentlyPlayedRecyclerView.setAdapter(mRecentlyPlayedAdapter);
        // The height is set to fit all rows and nested scrolling is off, so the grid does not
        // scroll within itself and scrolling is left to any scrolling parent.
        mRecentlyPlayedRecyclerView.setNestedScrollingEnabled(false);

        // Three columns, matching the divide-by-three used for the row count and the cell width.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),3);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecentlyPlayedRecyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; nothing may touch them until onCreateView binds again.
        ButterKnife.unbind(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onRecentlyPlayedFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional: a host that does not implement the interface is accepted, and
        // onButtonPressed then does nothing.
        if (context instanceof OnRecentlyPlayedFragmentInteractionListener) {
            mListener = (OnRecentlyPlayedFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void addRecentlyPlayed() {

    }

    @Override
    public void showRecentlyPlayedItems(List<RecentlyPlayedPuzzle> items) {
        // Called from the presenter's repository callback. It replaces the whole list and redraws
        // every cell, but it does not resize the grid; that happens only in onCreateView and
        // onResume.
        mRecentlyPlayedAdapter.replaceData(items);
    }


    public interface OnRecentlyPlayedFragmentInteractionListener {
        void onRecentlyPlayedFragmentInteraction(Uri uri);
    }


    /**
     * Non-static inner adapter, so it can read the fragment's screenMetrics, resources and
     * context. The cell size computed in onCreateViewHolder is kept in fields and reused by
     * onBindViewHolder as the image load size.
     */
    public class RecentlyPlayedHorizontalAdapter extends RecyclerView.Adapter<RecentlyPlayedHorizontalAdapter.ViewHolder> {


        private List<RecentlyPlayedPuzzle> mRecentlyPlayedItems;
        private RecentlyPlayedItemListener mItemListener;
        private int offset;
        private int width;
        private int height;

        public RecentlyPlayedHorizontalAdapter(ArrayList<RecentlyPlayedPuzzle> recentlyPlayedItems, RecentlyPlayedItemListener mItemListener) {
            setList(recentlyPlayedItems);
            this.mItemListener = mItemListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recently_played_item, viewGroup, false);

            // Recomputed for every new cell: width is a third of the screen minus one spacing, and
            // height is width / 1.5 minus one spacing. For 1080 px and 8 px spacing: width 352,
            // 352 / 1.5 truncates to 234, height 226.
            offset = (int)getActivity().getResources().getDimension(R.dimen.spacing_small);
            width = (screenMetrics.x/3)-offset;
            height = (int)(width/1.5)-offset;
            v.getLayoutParams().width = width;
            v.getLayoutParams().height = height;
            return new ViewHolder(v, mItemListener);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            // Cancels any pending thumbnail load for the recycled cell, so a late result cannot
            // land in a cell that now shows another puzzle.
            Glide.clear(holder.getBackground());
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {

            RecentlyPlayedPuzzle recentlyPlayedItem = mRecentlyPlayedItems.get(position);

            // The thumbnail is decrypted, handed to Glide as raw bytes, decoded as a bitmap and
            // scaled to the stored cell size. When a puzzle has no thumbnail, nothing is loaded
            // for its cell.
            BitmapBlob thumb = recentlyPlayedItem.getPuzzle().getThumbnail();
            if(thumb != null) {
                Glide.with(getContext())
                        .load(thumb.decrypt(getContext()).getBlob())
                        .asBitmap()
                        .placeholder(R.drawable.category_blank)
                        .override(width, height)
                        .fitCenter()
                        .dontTransform()
                        .into(viewHolder.getBackground());
            }
        }

        public void replaceData(List<RecentlyPlayedPuzzle> items) {
            setList(items);
            notifyDataSetChanged();
        }

        private void setList(List<RecentlyPlayedPuzzle> recentlyPlayedItems) {
            // The constructor and replaceData both route their list through checkNotNull before it
            // is stored.
            mRecentlyPlayedItems = PreconditionsUtil.checkNotNull(recentlyPlayedItems);
        }

        @Override
        public int getItemCount() {
            return mRecentlyPlayedItems.size();
        }

        private RecentlyPlayedPuzzle getItem(int position) {
            return mRecentlyPlayedItems.get(position);
        }

        public class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

            @Bind(R.id.recently_played_item_background) ImageView background;
            RecentlyPlayedItemListener mItemListener;

            public ViewHolder(View itemView, RecentlyPlayedItemListener mItemListener) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                this.mItemListener = mItemListener;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION means the cell no longer maps to an adapter item, for
                        // example while a notifyDataSetChanged is still pending, so the tap is
                        // ignored instead of reading a stale index.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // getItem reads the enclosing adapter's current list, so the tap resolves
                        // to the puzzle at this position now, not the one present when the cell
                        // was bound.
                        RecentlyPlayedPuzzle recentlyPlayedItem = getItem(position);
                        mItemListener.onRecentlyPlayedItemClick(recentlyPlayedItem);
                    }
                });
            }

            public ImageView getBackground(){
                return background;
            }

        }

    }


    /**
     * Receives the puzzle behind a tapped cell; the fragment supplies the implementation when it
     * builds the adapter in onCreate.
     */
    public interface RecentlyPlayedItemListener {
        void onRecentlyPlayedItemClick(RecentlyPlayedPuzzle clickedRecentlyPlayedItem);
    }

}

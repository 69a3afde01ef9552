/*
 * Shows a grid of the puzzles in the pack ids passed through its arguments, and opens a
 * size-picker dialog when one is tapped. onCreate reads the ids and creates an empty adapter, and
 * onActivityCreated builds the presenter. onCreateView binds the views and sets up a four-column
 * vertical grid. On each onResume the ids are copied into a new list and the presenter is asked to
 * load them. The presenter hands the puzzles back through showPackItems, which swaps the adapter's
 * list on the UI thread and resizes the RecyclerView so all rows fit without inner scrolling.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlepack;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleGameMetadata;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.engine.BaseSparkleFragment;
import prinonor.disneyjigsaw_goo.screens.puzzlesizepicker.PuzzleSizePickerDialogFragment;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.services.MusicService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PuzzlePackFragment extends BaseSparkleFragment implements PuzzlePackContract.View {
    /**
     * Argument key for the pack id array. It is the same string the activity reads from its
     * intent.
     */
    private static final String PUZZLE_PACK_NAME = "PuzzlePack";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onCreateView before any sizing happens. Its x value is divided into SPAN_COUNT
     * columns both for the grid height and for each cell.
     */
    private Point screenMetrics;

    /**
     * A fixed-size list backed by the argument array; onResume passes the presenter a mutable copy
     * instead.
     */
    private List<String> mPuzzlePacksIds;


    private StoreHorizontalAdapter mStoreAdapter;

    private OnStoreFragmentInteractionListener mListener;

    @Bind(R.id.store_pack_recycler_view)
    RecyclerView mStoreRecyclerView;

    @Bind(R.id.store_pack_title)
    TextView title;

    private App mApp;

    /**
     * Logs the selection with ids such as "p1_puzzle_select" and "p1_7_puzzle_select" for pack p1
     * and puzzle 7, then opens the size picker.
     */
    private PuzzlePackItemListener mItemListener = new PuzzlePackItemListener() {
        @Override
        public void onStoreItemClick(Puzzle clickedPuzzle) {
            String packId = clickedPuzzle.getPuzzlePack().getPuzzlesPackId();
            String puzzleName = clickedPuzzle.getImageId();
            logNavigationAction(packId + "_puzzle_select", puzzleName, packId + "_" + clickedPuzzle.getPuzzleId() + "_puzzle_select");

            showDialog(clickedPuzzle);
        }
    };

    /**
     * Set only by showTitle and read only in onCreateView, where "title." plus this key is looked
     * up in the app's language map.
     */
    private String mTitle;

    private PuzzlePackContract.UserActionsListener mActionsListener;


    public PuzzlePackFragment() {
        // Required empty public constructor
    }


    /**
     * Storing the ids in the arguments Bundle lets them survive the system recreating the
     * fragment.
     */
    public static PuzzlePackFragment newInstance(String[] puzzlePacks) {
        PuzzlePackFragment fragment = new PuzzlePackFragment();
        Bundle args = new Bundle();
        args.putStringArray(PUZZLE_PACK_NAME, puzzlePacks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The copy gives the presenter a mutable list rather than the fixed-size Arrays.asList
        // view.
        final List<String> mutableList = new ArrayList<>(mPuzzlePacksIds);
        // Reloads on every resume, and the rebind that follows re-reads each puzzle's completed
        // state for its badge.
        mActionsListener.loadStoreItems(mutableList);
        // Uses the count available now; replaceData sets the height again once the puzzles arrive.
        mStoreRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
    }

    /**
     * rows = ceil(count / 4), and each row is a quarter of the screen width divided by 1.5, plus
     * two small spacings. Example: 9 items on a 1200-pixel-wide screen give 3 rows of 300 / 1.5 =
     * 200, so 600 plus the padding.
     */
    private int getRecyclerViewHeight() {

        // The float cast matters: with integer division 9 / 4 would be 2 before ceil, losing the
        // partial third row.
        final int rowNum = (int) Math.ceil(mStoreAdapter.getItemCount() / (float) SPAN_COUNT);

        final int itemWidth = screenMetrics.x / SPAN_COUNT;

        int viewHeight = (int) (itemWidth / (1.5d) * rowNum);

        viewHeight += (int) getResources().getDimension(R.dimen.spacing_small) * 2;

        return viewHeight;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPuzzlePacksIds is set only here, so onResume depends on arguments supplied by
        // newInstance.
        if (getArguments() != null) {
            String[] puzzlePacksNames = getArguments().getStringArray(PUZZLE_PACK_NAME);
            mPuzzlePacksIds = Arrays.asList(puzzlePacksNames);
        }
        // Starts empty so the grid can be attached in onCreateView before the presenter delivers
        // any data.
        mStoreAdapter = new StoreHorizontalAdapter(new ArrayList<Puzzle>(0), mItemListener);
        // App provides the language map, sound playback and DAO session used later by this
        // fragment and its adapter.
        mApp = ((App) getActivity().getApplication());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a BaseIABActivity, because the repository is built from it; the cast
        // fails for any other host.
        BaseIABActivity baseIABActivity = (BaseIABActivity) getActivity();
        // Created after onCreate and before onResume, which is the first caller of
        // mActionsListener.
        mActionsListener = new PuzzlePackPresenter(Injection.providePuzzlePackRepository(
                baseIABActivity, ""), this);


    }


    void showDialog(Puzzle puzzle) {
        // The dialog receives only the puzzle id and is shown through this fragment's manager
        // under the tag "dialog".
        DialogFragment newFragment = PuzzleSizePickerDialogFragment.newInstance(puzzle.getPuzzleId());
        newFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_puzzle_pack, container, false);


        ButterKnife.bind(this, rootView);


        // Must be set before getRecyclerViewHeight and before the adapter creates holders, since
        // both read screenMetrics.x.
        screenMetrics = GeometryHelper.getScreenMetrics(getActivity());

        // On first creation the adapter is still empty, so this height is just the two spacings.
        mStoreRecyclerView.getLayoutParams().height = getRecyclerViewHeight();

        mStoreRecyclerView.setAdapter(mStoreAdapter);


        // The grid does not scroll by itself; instead its height is set to show every row.
        mStoreRecyclerView.setNestedScrollingEnabled(false);

        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);

        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mStoreRecyclerView.setLayoutManager(mLayoutManager);

        // Because showTitle only stores the text, a title that arrives after this check is not
        // shown until the view is created again.
        if (mTitle != null) {
            String titleTranslated = "title." + mTitle;
            String translatedTitleText = mApp.languageMap.get(titleTranslated);
            title.setText(translatedTitleText);
        }

        return rootView;
    }


    /**
     * Forwards to the host only when the host implements the interaction listener; otherwise it
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onStoreFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null, which onButtonPressed
        // tolerates.
        if (context instanceof OnStoreFragmentInteractionListener) {
            mListener = (OnStoreFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mStoreRecyclerView.removeAllViews();
        mStoreAdapter.notifyDataSetChanged();

    }


    @Override
    protected void updateUI(Runnable runnable) {

    }


    @Override
    public void showTitle(String text) {
        mTitle = text;
    }

    @Override
    public void showPackItems(List<Puzzle> puzzles) {

        // replaceData posts the swap to the UI thread, so this callback can run on any thread.
        this.mStoreAdapter.replaceData(puzzles);
    }

    /**
     * Lets the host activity receive interactions from this fragment.
     */
    public interface OnStoreFragmentInteractionListener {
        void onStoreFragmentInteraction(Uri uri);
    }

    public interface PuzzlePackItemListener {
        void onStoreItemClick(Puzzle clickedPuzzle);
    }

    /**
     * Feeds the vertical four-column grid. It holds the puzzle list, sizes each cell from the
     * screen width, and binds thumbnails and completion badges.
     */
    public class StoreHorizontalAdapter extends RecyclerView.Adapter<StoreHorizontalAdapter.ViewHolder> {

        private List<Puzzle> mPuzzles;
        private PuzzlePackItemListener mItemListener;
        /**
         * offset, width and height are recomputed in every onCreateViewHolder and reused by
         * onBindViewHolder to size the image.
         */
        private int offset;
        private int width;
        private int height;

        public class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.store_pack_item_background)
            ImageView background;

            @Bind(R.id.store_pack_item_completed_badge)
            ImageView completedBadge;


            /**
             * The adapter's listener, passed in when the holder is created.
             */
            PuzzlePackItemListener mItemListener;

            public ViewHolder(View itemView, final PuzzlePackItemListener mItemListener) {
                super(itemView);

                ButterKnife.bind(this, itemView);

                this.mItemListener = mItemListener;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time so the position matches the current data rather than
                        // the data at bind time.
                        int position = getAdapterPosition();
                        // A holder whose data is being replaced has no position; with one, the
                        // list is not empty, so the item is never null.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }

                        Puzzle item = getItem(position);

                        // The fragment listener logs and opens the dialog; after it, this handler
                        // plays a sound and logs timing and navigation.
                        mItemListener.onStoreItemClick(item);

                        mApp.playSFX(MusicService.SFX_GENERIC);
                        if (item != null) {
                            // Example: pack "p1" and puzzle "7" give "p1_7_puzzle_select".
                            String locationTag = item.getPuzzlePackId() + "_" + item.getPuzzleId() +
                                    "_puzzle_select";
                            logAnalyticsTiming(locationTag, Integer.toString(getFragmentElapsedSeconds()));
                            logNavigationAction(item.getPuzzlePackId() + "_puzzle_select", locationTag, item.getImageId());
                        }
                    }
                });
            }

            public ImageView getBackground() {
                return background;
            }
        }

        public StoreHorizontalAdapter(List<Puzzle> puzzles, PuzzlePackItemListener itemListener) {
            // Goes through the same setList path as replaceData, so the list field is always set
            // before any count is taken.
            setList(puzzles);
            mItemListener = itemListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            offset = (int) getActivity().getResources().getDimension(R.dimen.spacing_small);

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_store_pack, viewGroup, false);

            // Width is a quarter of the screen minus the spacing, and height is width / 1.5 minus
            // the spacing. Example: a 1200-pixel screen and a 16-pixel spacing give width 284 and
            // height 189 - 16 = 173.
            width = (screenMetrics.x / SPAN_COUNT) - offset;

            height = ((int) (width / 1.5)) - offset;

            // The layout params exist because the view was inflated against its parent with
            // attachToRoot false.
            view.getLayoutParams().width = width;

            view.getLayoutParams().height = height;

            return new ViewHolder(view, mItemListener);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            Puzzle puzzle = mPuzzles.get(position);

            BitmapBlob thumb = puzzle.getThumbnail();
            // Falls back to the full image when the puzzle has no thumbnail.
            if (thumb == null) {
                thumb = puzzle.getImage();
            }


            // Decrypts the blob on every bind and decodes it at 80% of the cell size; for example,
            // a 284 by 173 cell loads at 227 by 138.
            Glide.with(getContext())
                    .load(thumb.decrypt(getContext()).getBlob())
                    .asBitmap()
                    .override((int) (width * 0.8), (int) (height * 0.8))
                    .fitCenter()
                    .into(viewHolder.background);


            // Queries the DAO session on each bind, so badges follow the stored game history.
            final boolean isCompleted = PuzzleGameMetadata.hasEverFinishedPuzzle(mApp.mDaoSession, puzzle.getPuzzleId());

            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            final int badgeVisibility = isCompleted
                    ? View.VISIBLE
                    : View.INVISIBLE;

            viewHolder.completedBadge.setVisibility(badgeVisibility);


        }

        public void replaceData(final List<Puzzle> items) {
            FragmentActivity act = getActivity();

            // With no activity the update is dropped, so results that arrive after detach change
            // nothing.
            if (act != null)
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list swap and notifyDataSetChanged run in the same runnable, keeping
                        // getItemCount in step with what the RecyclerView was told.
                        setList(items);
                        // Recomputed from the new count so every row fits.
                        mStoreRecyclerView.getLayoutParams().height = getRecyclerViewHeight();
                        notifyDataSetChanged();
                        mStoreRecyclerView.invalidate();
                    }
                });
        }


        private void setList(List<Puzzle> puzzles) {
            mPuzzles = PreconditionsUtil.checkNotNull(puzzles);
        }


        @Override
        public int getItemCount() {
            return mPuzzles.size();
        }

        /**
         * Returns null only when the list is empty; a position outside a non-empty list still
         * throws from get.
         */
        private Puzzle getItem(int position) {
            return !mPuzzles.isEmpty()
                    ? mPuzzles.get(position)
                    : null;
        }

    }

    /**
     * Number of grid columns, used by the layout manager, the row count and the cell width.
     */
    public static final int SPAN_COUNT = 4;

}

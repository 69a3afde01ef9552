/*
 * Runs one jigsaw game screen: a board layout holding placed piece views, a horizontal tray of
 * unplaced pieces, a preview image, a theme background, playlist music and a game-over popup.
 * onActivityCreated sizes the board from the display, creates the presenter and asks it to set up
 * the jigsaw. setupJigsawView decodes the picture, applies the theme and the saved options, then
 * on the UI thread either lays out a new puzzle and sends every piece to the tray, or resumes a
 * saved one. Piece views report touches, drags and position changes through one shared listener,
 * and the listener forwards them to the presenter only once mIsSetup is true. The lists
 * viewsInJigsaw and viewsInTray are kept in step with the board and tray children. The game
 * options (edges only, pieces out of tray, preview, background colour) live in one
 * PuzzleServiceOptions object, which onPause saves as JSON together with the jigsaw.
 */
package prinonor.disneyjigsaw_goo.screens.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleGameMetadata;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleIndex;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.models.Edge;
import prinonor.disneyjigsaw_goo.models.Jigsaw;
import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.models.PuzzleServiceOptions;
import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;
import prinonor.disneyjigsaw_goo.screens.engine.listeners.PuzzleViewDragListener;
import prinonor.disneyjigsaw_goo.screens.engine.popup.GameOverPopoverFragment;
import prinonor.disneyjigsaw_goo.screens.engine.popup.OptionsPopoverFragment;
import prinonor.disneyjigsaw_goo.services.MusicService;
import prinonor.disneyjigsaw_goo.services.NeighbourHelperImpl;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.CDNServerAPI;
import prinonor.disneyjigsaw_goo.usecase.engine.AllPiecesToTray;
import prinonor.disneyjigsaw_goo.usecase.engine.CompletePuzzleToBoard;
import prinonor.disneyjigsaw_goo.usecase.engine.ResumePuzzle;
import prinonor.disneyjigsaw_goo.utils.BitmapHelper;
import prinonor.disneyjigsaw_goo.utils.FileUtils;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.views.DragLinearLayout;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;
import prinonor.disneyjigsaw_goo.views.TrayPieceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PuzzleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PuzzleFragment extends BaseSparkleFragment implements PuzzleContract.View, OptionsContract.View {

    /**
     * Sentinel passed as the tray position; addPieceToTrayView does not read that argument and
     * always inserts at a random tray position.
     */
    public static final int NOT_IN_TRAY = -1;
    private static final String PUZZLE_ID = "param2";
    /**
     * The size string doubles as the piece count, parsed with Integer.parseInt elsewhere, and as
     * the asset folder that holds the piece masks.
     */
    private static final String PUZZLE_SIZE = "param1";
    /**
     * Static, so it is shared by every instance. Each touch or board add raises it by 2, so the
     * newest piece sits above all earlier ones; nothing in this class lowers it.
     */
    private static float MAX_PIECE_ELEVATION = 0;
    /**
     * These are the jigsaw's own width and height, passed to JigsawDimensions beside the on-screen
     * size. 900x600 has the same 1.5 width-to-height ratio used for the drawn puzzle.
     */
    public static int JIGSAW_WIDTH = 900;
    public static int JIGSAW_HEIGHT = 600;

    /**
     * Presenter for puzzle
     */
    private PuzzleContract.Presenter mActionsListener;

    /**
     * Set once in onActivityCreated from the display metrics; moveToCenter and the tray actions
     * read them through the getters.
     */
    private int mBoardWidth;
    private int mBoardHeight;
    private int mTopBarHeight;


    private PuzzleViewDragListener mDragListener;

    private JigsawPieceView.JigsawPieceViewListener jigsawPieceViewListener;
    private JigsawDimensions jigsawDimensions;

    @Bind(R.id.puzzle_view)
    RelativeLayout mBoardLayout;
    @Bind(R.id.linear_tray)
    DragLinearLayout tray;
    @Bind(R.id.horizontal_scroll)
    HorizontalScrollView scrollView;
    @Bind(R.id.puzzle_view_content)
    FrameLayout puzzleViewContent;
    @Bind(R.id.tray_container)
    LinearLayout trayContainer;
    @Bind(R.id.puzzle_view_preview)
    ImageView puzzlePreview;

    private String puzzleSize;
    private String puzzleId;
    /**
     * Mirrors the tray's children, but also keeps views that edges-only mode has removed from the
     * tray layout, so that they can be re-added later.
     */
    private List<TrayPieceView> viewsInTray;
    /**
     * Holds one view per piece on the board; addPieceViewToBoard drops any older entry for the
     * same piece before adding.
     */
    private List<JigsawPieceView> viewsInJigsaw;
    private boolean closed = false;
    private Jigsaw jigsaw;
    private Bitmap fullJigsawPicture;
    private Puzzle mPuzzle;
    /**
     * Set by concludeGame; once true, onPause stops saving progress.
     */
    private boolean mIsFinished;
    private PuzzleIndex mPuzzleIndex;
    private String[] mSongs;
    /**
     * Gates the listener callbacks and saving. It becomes true 2 s after a new puzzle starts, or
     * straight away on resume.
     */
    private boolean mIsSetup;
    private File mGameOverAnimFile;
    /**
     * Total number of border pieces, counted once after setup; findRecoverMissingPieces uses it
     * while edges-only mode is active.
     */
    private int mNrEdges;
    private Display mDisplay;
    /**
     * Latches true the first time isEdgesFinished finds no unsnapped border piece, and it is not
     * cleared after that.
     */
    private boolean mIsEdgesFinished;

    private BitmapBlob mBackgroundBlob;
    private String backgroundUrl;
    /**
     * Starts at -1 so the first increment in playNextSong picks index 0.
     */
    private int mCurrentSongIndex = -1;

    public PuzzleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param puzzleSize Size of the puzzle.
     * @param puzzleID Unique puzzle ID.
     * @return A new instance of fragment PuzzleFragment.
     */
    public static PuzzleFragment newInstance(String puzzleSize, String puzzleID) {
        PuzzleFragment fragment = new PuzzleFragment();
        Bundle args = new Bundle();
        // Both values pass through PreconditionsUtil.checkNotNull before being stored in the
        // arguments bundle.
        args.putString(PUZZLE_SIZE, PreconditionsUtil.checkNotNull(puzzleSize));
        args.putString(PUZZLE_ID, PreconditionsUtil.checkNotNull(puzzleID));
        fragment.setArguments(args);
        return fragment;
    }

    public Bitmap getFullJigsawPicture() {
        return fullJigsawPicture;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The lists, options and piece listener must exist before mActionsListener.setupJigsaw,
        // because the view callbacks it leads to read them. Example: a 1920x1080 display gives a
        // board 1920 wide and 799 high (1080 * 0.74 = 799.2, truncated), with a top bar 108 high.
        super.onActivityCreated(savedInstanceState);

        // The retained instance survives configuration changes, so an existing presenter is
        // reused; that is why creation below is skipped when one is already set.
        setRetainInstance(true);
        mIsSetup = false;

        options = new PuzzleServiceOptions();

        viewsInTray = new LinkedList<>();
        viewsInJigsaw = Collections.synchronizedList(new LinkedList<JigsawPieceView>());

        jigsawPieceViewListener = createJigsawPieceViewListener();

        if (getArguments() != null) {
            puzzleSize = getArguments().getString(PUZZLE_SIZE);
            puzzleId = getArguments().getString(PUZZLE_ID);
        }

        DisplayMetrics displaymetrics = getActivity().getResources().getDisplayMetrics();
        mBoardHeight = (int) (displaymetrics.heightPixels * 0.74);
        mBoardWidth =  displaymetrics.widthPixels;
        mTopBarHeight = (int) (displaymetrics.heightPixels * 0.1);

        // A presenter injected earlier through setPuzzlePresenter is kept and not replaced.
        if (mActionsListener == null) {
            mActionsListener = new PuzzlePresenter(Injection.providePuzzleStorage(getContext()), this);
        }

        mActionsListener.setupJigsaw(puzzleSize, puzzleId);
        mDragListener = new PuzzleViewDragListener(this);

        // Board and tray share one drag listener, so a piece can be dropped in either area.
        mBoardLayout.setOnDragListener(mDragListener);
        trayContainer.setOnDragListener(mDragListener);

        mDisplay = getActivity().getWindowManager().getDefaultDisplay();

    }

    @Override
    public RelativeLayout getBoardLayout(){
        return mBoardLayout;
    }

    public String getPuzzleSize(){
        return puzzleSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_puzzle_view, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ButterKnife.unbind(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App app = (App) getActivity().getApplication();
        app.playMusic(null);
    }

    @Override
    public void onPause() {
        // Saves only a game that is set up and unfinished. Gson serializes the whole jigsaw and
        // the options to JSON strings for the presenter to store.
        if (!mIsFinished && mIsSetup) {
            Gson gson = new Gson();
            String json = gson.toJson(jigsaw);
            String puzzleOptions = gson.toJson(options);

            mActionsListener.savePuzzle(json, puzzleId, puzzleSize, puzzleOptions);
        }
        super.onPause();
    }

    /**
     * Lifts neighbours to the same elevation as the touched piece, only where both facing edges
     * are snapped. Each level is passed the neighbours of the piece it lifts, and pieces already
     * in transversed end the recursion.
     */
    private void setNeighboursElevation(JigsawPieceView pieceView, Map<Integer, Piece> neighbours, List<Piece> transversed, float pieceElevation) {
        Piece movedPiece = pieceView.getParentPiece();
        if (transversed.contains(movedPiece)) {
            return;
        }
        transversed.add(movedPiece);
        for (Map.Entry<Integer, Piece> entry : neighbours.entrySet()) {
            Piece neighbour = entry.getValue();
            JigsawPieceView neighbourView = neighbour.getView();
            Integer neighbourDirection = entry.getKey();
            Edge neighbourEdge = neighbour.getEdges().get(Edge.getOppositeEdge(neighbourDirection));
            Edge pieceEdge = movedPiece.getEdges().get(neighbourDirection);
            // A neighbour is lifted only when both facing edges are snapped. Elevation is set only
            // on Lollipop and later, but the recursion into the neighbour's neighbours runs on
            // every version.
            if (neighbourEdge != null && pieceEdge != null && neighbourEdge.getIsSnapped() && pieceEdge.getIsSnapped()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    neighbourView.setElevation(pieceElevation);
                    neighbourView.invalidate();
                }
                setNeighboursElevation(neighbourView, new NeighbourHelperImpl(jigsaw.getGrid()).getNeighbours(neighbour), transversed, pieceElevation);

            }
        }
    }

    /**
     * Every callback that carries data forwards to the presenter only when mIsSetup is true, so
     * moves made by the setup actions before that point are not reported.
     */
    @NonNull
    private JigsawPieceView.JigsawPieceViewListener createJigsawPieceViewListener() {
        return new JigsawPieceView.JigsawPieceViewListener() {
            @Override
            public void onRemoveFromBoard(JigsawPieceView v) {
            }

            @Override
            public void dragging(JigsawPieceView view, GeometryHelper.Point translation) {
                if (mIsSetup) {
                    mActionsListener.dragging(view.getParentPiece(), translation);
                }
            }

            @Override
            public void viewPositionChanged(JigsawPieceView view) {
                if (mIsSetup) {
                    mActionsListener.viewPositionChanged(view.getParentPiece(), jigsawDimensions);
                }
            }

            @Override
            public void onClick(JigsawPieceView view) {
                if (!mIsSetup) {
                    return;
                }
            }

            @Override
            public void onTouch(View v, MotionEvent event){
                if (mIsSetup) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        JigsawPieceView jigsawPieceView = (JigsawPieceView) v;
                        Piece parentPiece = jigsawPieceView.getParentPiece();
                        // Example: with the counter at 4, a touch sets this piece and its snapped
                        // group to elevation 6.
                        MAX_PIECE_ELEVATION += 2;
                        jigsawPieceView.setElevation(MAX_PIECE_ELEVATION);
                        jigsawPieceView.invalidate();
                        NeighbourHelperImpl neighbourHelper = new NeighbourHelperImpl(jigsaw.getGrid());
                        Map<Integer, Piece> neighbours = neighbourHelper.getNeighbours(jigsawPieceView.getParentPiece());
                        setNeighboursElevation(jigsawPieceView, neighbours, new ArrayList<Piece>(), MAX_PIECE_ELEVATION);
                    }

                    try {
                        // The missing-piece check runs only when a finger goes down, not on every
                        // move event. Any exception from it, such as a size that does not parse,
                        // is printed and ignored.
                        if(event.getAction() == MotionEvent.ACTION_DOWN) { // just one shout out is enough
                            findRecoverMissingPieces();
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void deregisterNeighbours(Piece piece){
                if (mIsSetup) {
                    mActionsListener.deregisterNeighbours(piece);
                }

            }
        };
    }

    /**
     * sets Puzzle Preview image
     * @param puzzle
     * @param jigsawDimensions
     */
    private void setPreview(Puzzle puzzle, JigsawDimensions jigsawDimensions) {
        // The decrypted image is loaded by Glide, scaled to the jigsaw view size with fitCenter,
        // and shown in the preview ImageView.
        Glide.with(getContext()).load(puzzle.getImage().decrypt(getContext()).getBlob()).asBitmap().override(jigsawDimensions.getViewWidth(), jigsawDimensions.getViewHeight()).fitCenter().into(puzzlePreview);
    }

    @Override
    public void resetBackgroundDefault(){
        // Nothing happens unless applyTheme found a theme background. The Glide load completes
        // asynchronously.
        if(this.mBackgroundBlob != null){
            byte[] bitmapBlob = mBackgroundBlob.getBlob();
            Glide.with(getContext()).load(bitmapBlob).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The bound view can be null by the time the load completes, because
                    // ButterKnife.unbind in onDestroyView clears it.
                    if (puzzleViewContent != null && resource != null) {
                        puzzleViewContent.setBackground(new BitmapDrawable(resource));
                        // Integer.MIN_VALUE tells bootPuzzleOptions not to paint a colour over the
                        // restored image.
                        options.setBackgroundColor(Integer.MIN_VALUE);

                    }
                }
            });
        }
    }

    @Override
    public BitmapBlob getThemeBackground(){
        return mBackgroundBlob;
    }

    /**
     * loads background image, fetches the game over animation and plays the theme songs
     * @param puzzle - puzzle object
     */
    private void applyTheme(Puzzle puzzle, final String puzzleOptionsJson) {
        // The options JSON is stored first, so the branch with no index can still apply it.
        mPuzzleIndex = findIndexBy(puzzle);
        this.mLatestPuzzleOptions = puzzleOptionsJson;

        if(mPuzzleIndex != null) {
            BitmapBlob backgroundImg = mPuzzleIndex.getPuzzleBackgroundImage();
            if(backgroundImg != null) {
                mBackgroundBlob = backgroundImg.decrypt(getContext());
                byte[] bitmapBlob = mBackgroundBlob.getBlob();
                // When a background exists, the options are applied only after it loads. A saved
                // colour therefore paints over the image, and if Glide returns no bitmap the
                // options are not applied at all.
                Glide.with(getContext()).load(bitmapBlob).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (puzzleViewContent != null && resource != null) {
                            puzzleViewContent.setBackground(new BitmapDrawable(resource));
                            bootPuzzleOptions(puzzleOptionsJson);
                        }
                    }
                });
            } else {
                bootPuzzleOptions(puzzleOptionsJson);
            }
            // The animation download starts only when an index was found.
            fetchGameOverAnimation();
        } else {
            bootPuzzleOptions(mLatestPuzzleOptions);
        }

        applyThemeSong();
    }

    private void applyThemeSong() {
        // Falls back to the default list when no index is found. An index whose playlist is null
        // or empty turns music off here.
        String musicPlayList = ResourceReader.DEFAULT_GAME_MUSIC_LIST;
        if (mPuzzleIndex != null) {
            musicPlayList = mPuzzleIndex.getMusicPlaylistID();
        }

        if (musicPlayList == null || musicPlayList.isEmpty()) {
            return;
        }

        // The comma-separated list is split into mSongs, and the whole string is handed to
        // App.playMusic.
        mSongs = musicPlayList.split(",");

        App app = (App) getActivity().getApplication();
        app.playMusic(musicPlayList);
    }

    /**
     * Plays the next song in the loop. The index wraps around: with 3 songs it goes -1, 0, 1, 2,
     * 0. Each played file gets a completion listener that calls this method again. The method
     * needs mSongs set by applyThemeSong, and it returns early once the fragment is detached and
     * has no context.
     */
    private void playNextSong() {
        final Context context = getContext();
        if (context == null){
            return;
        }

        mCurrentSongIndex = (mCurrentSongIndex+1) % mSongs.length;
        final MediaPlayer.OnCompletionListener onMusicPlayComplete = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playNextSong();
            }
        };

        final String toPlay = mSongs[mCurrentSongIndex];
        App app = (App) context.getApplicationContext();

        // An empty entry ends the chain here, because the delayed runnable does nothing and no
        // completion listener gets registered.
        if (toPlay.isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 3000);

            return;
        }

        String filePath = app.getFilesDir().getAbsolutePath() + File.separatorChar + toPlay;
        final File soundFile = new File(filePath);
        // A file already in the app files directory is played straight away. Otherwise it is
        // fetched from the CDN and written there, so later calls find it locally.
        if (soundFile.exists() && app.mService != null) {
            app.mService.playFile(soundFile, onMusicPlayComplete);
            return;
        }

        final App finalApp = app;
        CDNServerAPI cdnServerAPI = new CDNServerAPIImpl(finalApp);
        cdnServerAPI.getCDNItem(toPlay, new CDNItemCallback() {
            @Override
            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                // Only an HTTP 200 is saved and played; other codes and failures leave the music
                // stopped.
                if (response.code() == 200) {
                    try {
                        File fileSaved = FileUtils.writeToFile(finalApp.getFilesDir(), CDNFilePath, response.body().bytes());
                        if (fileSaved != null && finalApp.mService != null) {
                            finalApp.mService.playFile(fileSaved, onMusicPlayComplete);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onCDNItemFailed() {
                // Do nothing.
            }
        });
    }


    private void fetchGameOverAnimation() {
        // Runs at most once per fragment: the path is assigned before any download, so a second
        // call returns at once.
        if (mPuzzleIndex == null || mGameOverAnimFile != null) {
            return;
        }

        Context c = getContext();
        App app = (App) c.getApplicationContext();
        String anim = mPuzzleIndex.getAnimPlaylistID();
        // When the playlist holds several comma-separated entries, one of them is chosen at
        // random.
        if (anim.contains(",")) {
            String[] tokens = anim.split(",");
            Random r = new Random();
            anim = tokens[r.nextInt(tokens.length)];
        }

        String filePath = app.getFilesDir().getAbsolutePath() + File.separatorChar + anim;
        mGameOverAnimFile = new File(filePath);
        if (mGameOverAnimFile.exists()) {
            return;
        }

        final App finalApp = app;
        CDNServerAPI cdnServerAPI = new CDNServerAPIImpl(finalApp);
        cdnServerAPI.getCDNItem(anim, new CDNItemCallback() {
            @Override
            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                if (response.code() == 200) {
                    try {
                        // On success the field is replaced by the file that FileUtils wrote.
                        // OutOfMemoryError is caught too, because the whole body is read into
                        // memory.
                        mGameOverAnimFile = FileUtils.writeToFile(finalApp.getFilesDir(), CDNFilePath, response.body().bytes());
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCDNItemFailed() {
                // Do nothing.
            }
        });
    }

    /**
     * A null JSON leaves the current options, which are the defaults set in onActivityCreated.
     * Otherwise the options object is replaced as a whole, and then each setting is applied again
     * to the views.
     */
    private void bootPuzzleOptions(String optionsJson) {
        if (optionsJson == null) {
            return;
        }

        Gson gson = new Gson();
        options =gson.fromJson(optionsJson, PuzzleServiceOptions.class);
        showEdges(options.isOnlyEdges());
        showPreview(options.isPreviewOn());
        // Integer.MIN_VALUE marks "no custom background colour"
        if(options.getBackgroundColor()!= Integer.MIN_VALUE){
            changeBackground(options.getBackgroundColor());
        }
    }

    private PuzzleServiceOptions options;
    private String mLatestPuzzleOptions;


    @Override
    public boolean setupJigsawView(final Puzzle puzzle, final Jigsaw jigsaw, final String puzzleOptionsJson) {
        // These fields must be set before applyTheme and the UI runnable, since the option
        // handlers read mPuzzle and jigsaw.
        this.jigsaw = jigsaw;
        mPuzzle = puzzle;


        // The analytics ids take the forms pack_puzzleId and pack_puzzleId_size. When the puzzle
        // was finished before, an extra navigation event marks the game as a replay.
        String from = puzzle.getPuzzlePackId() +"_"+ this.puzzleId;
        String to = puzzle.getPuzzlePackId() +"_"+ this.puzzleId + "_" + this.puzzleSize;

        BaseSparkleActivity activity = (BaseSparkleActivity)this.getActivity();

        activity.logNavigationAction(from, to, this.puzzleSize);
        activity.logGameAction(to,"game_start","");

        App app = (App)getActivity().getApplication();
        boolean isCompleted = PuzzleGameMetadata.hasEverFinishedPuzzle(app.mDaoSession, puzzle.getPuzzleId());
        if(isCompleted){
            activity.logNavigationAction(from+"_completed", to, "replay_button");
        }


        // The draw height equals the board height, and the width is 1.5 times that; for example,
        // 799 gives 1198. The same size is used to decode and to filter the picture.
        int puzzleDrawHeight = this.mBoardHeight;
        double puzzleImgRatio = 1.5;
        int puzzleDrawWidth = (int) (puzzleDrawHeight * puzzleImgRatio);
        GeometryHelper.Point puzzleScreenSize = new GeometryHelper.Point(puzzleDrawWidth, puzzleDrawHeight);
        jigsawDimensions = new JigsawDimensions(puzzleScreenSize.x, puzzleScreenSize.y, JIGSAW_WIDTH, JIGSAW_HEIGHT);

        applyTheme(puzzle, puzzleOptionsJson);

        try {
            BitmapBlob imgBlob = puzzle.getImage();
            byte[] blobBytes = imgBlob.decrypt(getContext()).getBlob();
            Bitmap fullRawBitmap = ResourceReader.decodeSampledBitmapFromBytes(blobBytes, puzzleScreenSize.x, puzzleScreenSize.y);
            this.fullJigsawPicture = BitmapHelper.applyFilters(fullRawBitmap, this.puzzleSize, puzzleScreenSize.x, puzzleScreenSize.y, this.getContext());
            setPreview(puzzle, jigsawDimensions);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        final Bitmap finalFullPicture = fullJigsawPicture;
        updateUI(new Runnable() {
            @Override
            public void run() {
                boolean isNewPuzzle = false;
                // A new puzzle is first laid out complete on the board, and 500 ms later every
                // piece moves to the tray. mIsSetup turns true only after 2 s, so moves made
                // during that sequence are not sent to the presenter.
                if (!jigsaw.hasStarted()) {
                    isNewPuzzle = true;
                }

                if (isNewPuzzle) {
                    CompletePuzzleToBoard completePuzzleAction = new CompletePuzzleToBoard(PuzzleFragment.this, finalFullPicture);
                    completePuzzleAction.execute();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AllPiecesToTray piecesToTrayAction = new AllPiecesToTray(PuzzleFragment.this,mDisplay);
                            piecesToTrayAction.execute();
                        }
                    },500);

                    finalFullPicture.recycle();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsSetup = true;
                        }
                    },2000);

                } else {
                    // On resume, mIsSetup is set before ResumePuzzle runs, so the position
                    // callbacks it triggers reach the presenter.
                    mIsSetup = true;
                    ResumePuzzle resumeAction = new ResumePuzzle(PuzzleFragment.this, finalFullPicture);
                    resumeAction.execute();
                }

                // Counts border pieces in both lists, so a piece is counted whether it is still on
                // the board or already in the tray.
                mNrEdges = calculateNrEdges();
            }
        });

        return true;
    }


    /**
     * matches pack index by puzzle id
     * @param puzzle
     * @return matched puzzle index or null
     */
    private PuzzleIndex findIndexBy(Puzzle puzzle){
        // The pack's own index list is searched first, matching on this.puzzleId. If nothing
        // matches, the database is searched with puzzle.getPuzzleId(), and the result may still be
        // null.
        PuzzlesPack pack = puzzle.getPuzzlePack();
        PuzzleIndex selected = null;
        List<PuzzleIndex> index = pack.getPuzzleIndexList();
        if(index != null && index.size()>0) {
            for (PuzzleIndex puzzleIndex: index){
                if(this.puzzleId.equals(puzzleIndex.getPuzzleID())){
                    selected = puzzleIndex;
                    break;
                }
            }
        }

        if(selected == null) {
            App app = (App) getContext().getApplicationContext();
            selected = PuzzleIndex.findPuzzleIndexByPuzzleID(app.mDaoSession, puzzle.getPuzzleId());
        }

        return selected;
    }

    public void registerAllViews() {
        Iterator<JigsawPieceView> iterator = viewsInJigsaw.iterator();
        while (iterator.hasNext()) {
            JigsawPieceView v = iterator.next();
            this.mActionsListener.registerNeighbours(v.getParentPiece());
        }
    }

    /**
     * Runs two passes. Every piece registers its neighbours first, so that each position change in
     * the second pass sees the full neighbour map.
     */
    public void notifyPuzzleSetup() {
        registerAllViews();
        Iterator<JigsawPieceView> iterator = viewsInJigsaw.iterator();
        while (iterator.hasNext()) {
            JigsawPieceView v = iterator.next();
            // After registrations are completed call notify again
            mActionsListener.viewPositionChanged(v.getParentPiece(), this.jigsawDimensions);
        }
    }


    void showOptionsDialog(OptionsContract.View view) {
        OptionsPopoverFragment newFragment =
                OptionsPopoverFragment.newInstance(R.string.leaving_app_dialog_title);
        newFragment.setView(view);
        newFragment.show(getFragmentManager(), "dialog");
    }

    void showGameoverDialog(final int elapsedTime) {
        // Hours are dropped. Example: 3725 s gives 3725 % 3600 / 60 = 2 minutes and 3725 % 60 = 5
        // seconds, shown as "02:05".
        int minutes  = elapsedTime%3600/60;
        int seconds = elapsedTime%60;

        final GameOverPopoverFragment newFragment =
                GameOverPopoverFragment.newInstance(R.string.leaving_app_dialog_title);
        newFragment.setGameOverTimeValue(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
        if (mGameOverAnimFile != null) {
            newFragment.setGameOverGif(Uri.fromFile(mGameOverAnimFile));
        }

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    newFragment.setImageToShare(getShareImage());
                } catch (OutOfMemoryError out){
                    out.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();

        newFragment.show(getFragmentManager(), "gameOverPopupFragment");
    }

    /**
     * gets share image with puzzle Preview
     * @return
     * @throws OutOfMemoryError
     */
    private Bitmap getShareImage() throws IOException,OutOfMemoryError {

        byte[] rawImgBytes = mPuzzle.getImage().decrypt(getContext()).getBlob();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // inSampleSize 2 halves each dimension, and inMutable lets the Canvas draw onto the
        // decoded bitmap.
        options.inSampleSize = 2;
        options.inScaled = true;

        Bitmap socialBackground = BitmapFactory.decodeResource(getResources(), R.drawable.jigsaw_share_canvas_blank, options);
        Canvas canvas = new Canvas(socialBackground);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        //Share preview image
        int originalWidth = 1200;
        int originalHeight = 1200;
        int previewWidth = socialBackground.getWidth() * 1124 / originalWidth;
        int previewHeight = socialBackground.getHeight()  * 750 / originalHeight;

        Bitmap fullRawBitmap = ResourceReader.decodeSampledBitmapFromBytes(rawImgBytes, previewWidth, previewHeight);
        Bitmap withFilters = BitmapHelper.applyFilters(fullRawBitmap, this.puzzleSize, fullRawBitmap.getWidth(), fullRawBitmap.getHeight(),this.getContext());

        Bitmap scaledPreview = Bitmap.createScaledBitmap(withFilters, previewWidth,previewHeight, true);
        int left = socialBackground.getWidth() * 42 / originalWidth;
        int top = socialBackground.getWidth() * 85 / originalHeight;
        BitmapFactory.Options iconOptions = new BitmapFactory.Options();
        iconOptions.inPreferQualityOverSpeed = true;
        Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sharethisapp, iconOptions);
        int iconScaledSize = pxToDp(110);
        appIcon = Bitmap.createScaledBitmap(appIcon, iconScaledSize, iconScaledSize, true);
        int iconLeft = socialBackground.getWidth() * 950 / originalWidth;
        int iconTop = socialBackground.getWidth() * 900 / originalHeight;

        // The icon is drawn first, so the preview covers it wherever the two overlap.
        canvas.drawBitmap(appIcon, iconLeft, iconTop, paint);
        canvas.drawBitmap(scaledPreview, left, top, paint);

        return socialBackground;
    }

    /**
     * Multiplies the value by the screen density; at density 3, an input of 110 returns 330.
     */
    public static int pxToDp(int px) {
        return (int) (px * Resources.getSystem().getDisplayMetrics().density);
    }

    public void addPieceViewToBoard(Piece piece, JigsawPieceView jigsawPieceView, final GeometryHelper.Point location) {
        int i = mBoardLayout.getChildCount();
        // If the board already holds a view for this piece, nothing changes. Every board child is
        // cast to JigsawPieceView, so the board layout must contain only piece views.
        for (i = 0; i < mBoardLayout.getChildCount(); i++) {
            JigsawPieceView aPiece = (JigsawPieceView) mBoardLayout.getChildAt(i);
            if (aPiece.getParentPiece().equals(piece)) {
                Timber.e(" GOTCHA!!! DONT ADD TO BOARD FFS ");
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MAX_PIECE_ELEVATION += 2;
            jigsawPieceView.setElevation(MAX_PIECE_ELEVATION);
        }

        // registerJigsawPiece and the call that follows it both register this piece's neighbours
        // with the presenter.
        registerJigsawPiece(jigsawPieceView);
        this.mActionsListener.registerNeighbours(piece);

        // Stale list entries for the same piece are collected first and removed after the loop,
        // which avoids changing the list while iterating over it.
        final List<JigsawPieceView> toRemovePieces = new ArrayList<>();
        for (JigsawPieceView inBoardView : viewsInJigsaw) {
            if (inBoardView.getParentPiece().equals(piece)) {
                toRemovePieces.add(inBoardView);
            }
        }
        viewsInJigsaw.removeAll(toRemovePieces);

        mBoardLayout.addView(jigsawPieceView);
        viewsInJigsaw.add(jigsawPieceView);
        piece.setView(jigsawPieceView);

        // A null location keeps the view's current position and only adjusts its layout.
        if (location == null) {
            jigsawPieceView.adjustLayout();
        } else {
            jigsawPieceView.updatePosition(location.x, location.y);
            jigsawPieceView.adjustLayout();
        }


    }

    public JigsawPieceView getViewForPiece(Context context, Piece piece, Bitmap bitmap, JigsawPieceView.JigsawPieceViewListener jigsawPieceViewListener) {
        // A new view is always constructed, but an existing board view for the same piece is
        // returned in its place, so a piece never gets two board views.
        JigsawPieceView viewToReturn = new JigsawPieceView(context, piece, bitmap, jigsawPieceViewListener);
        for (JigsawPieceView aPieceView : viewsInJigsaw) {
            if (piece.equals(aPieceView.getParentPiece())) {
                viewToReturn = aPieceView;
                break;
            }
        }
        return viewToReturn;
    }

    public Bitmap getPieceBitmap(Piece piece, int maskFileOffset,
                                 Bitmap background) {
        Bitmap bitmap = null;
        final AssetManager assetMgr = getContext().getAssets();
        // Example: size "24" with offset 7 names the asset "24/mask_0007.png". Any failure while
        // cutting the piece is swallowed, and the method returns null.
        String maskFileName = String.format(Locale.getDefault(), puzzleSize + "/mask_%04d.png", maskFileOffset);
        try {
            bitmap = BitmapHelper.createPiece(piece,
                    background,
                    assetMgr,
                    maskFileName,
                    this.jigsawDimensions);

        } catch (Exception ex) {

        }
        return bitmap;
    }

    public void addPieceToTrayView(Piece piece, Bitmap bitmap, int positionInTray) {

        for (int i = 0; i < tray.getChildCount(); i++) {
            TrayPieceView aPiece = (TrayPieceView) tray.getChildAt(i);
            if (aPiece.parent.equals(piece)) {
                Timber.e(" GOTCHA!!! DONT ADD TO TRAY FFS ");
                return;
            }
        }

        // Tray pieces are drawn scaled down only for puzzles of 36 pieces or fewer.
        boolean shouldScale = jigsaw.getNumberOfPieces() <= 36;
        TrayPieceView trayPieceView = new TrayPieceView(this.getContext(), piece, bitmap, shouldScale);
        viewsInTray.add(trayPieceView);

        tray.addDragViewRandomPosition(trayPieceView);
    }

    public void removeFromBoard(JigsawPieceView pieceView) {
        // The position is cleared and the neighbours deregistered before the view goes, so the
        // presenter no longer treats the piece as placed.
        pieceView.getParentPiece().setPositionInView(null);
        mActionsListener.deregisterNeighbours(pieceView.getParentPiece());
        mBoardLayout.removeView(pieceView);
        viewsInJigsaw.remove(pieceView);
        pieceView.invalidate();
    }

    @Override
    public void scorePointConfetti(Piece piece) {
        try {
            // The coin sound plays only when the host is a PuzzleEngineActivity; any other host is
            // ignored silently.
            PuzzleEngineActivity act = (PuzzleEngineActivity) this.getActivity();
            act.playCoin();
        } catch (ClassCastException ex){
        }
    }

    @Override
    public void concludeGame(int elapsedTime) {
        // mIsFinished is set first, so that a later onPause does not save the finished game.
        mIsFinished = true;
        moveToCenter();

        // Analytics failures are printed and do not stop the game-over sequence.
        try {
            BaseSparkleActivity activity = (BaseSparkleActivity)this.getActivity();
            activity.logAnalyticsLocation(this.mPuzzle.getPuzzlePackId()+"_"+this.puzzleSize+"_completed");
            activity.logGameAction(this.mPuzzle.getPuzzlePackId()+"_"+this.puzzleId+"_"+this.puzzleSize, "game_end", "success");
            activity.logAnalyticsTiming("timing_"+this.mPuzzle.getPuzzlePackId()+"_"+this.puzzleId+"_"+this.puzzleSize, Integer.toString(elapsedTime));

        } catch (Exception ex){
            ex.printStackTrace();
        }

        trayContainer.setVisibility(View.INVISIBLE);
        // These buttons belong to the activity's layout, not to this fragment's root, so they are
        // found through getActivity.
        View gameOptionsButton = getActivity().findViewById(R.id.game_options_button);
        gameOptionsButton.setVisibility(View.INVISIBLE);
        View gameOptionsBack = getActivity().findViewById(R.id.game_options_back);
        gameOptionsBack.setVisibility(View.INVISIBLE);


        showGameoverDialog(elapsedTime);

        App app = (App) getActivity().getApplication();
        app.stopMusic();
        app.playSFX(MusicService.SFX_PUZZLE_COMPLETE);
    }

    /**
     * Moves the whole assembled puzzle so that its grid cell [0][0] sits at the centred start
     * point. Example: a board 1920 wide and 799 high gives a draw width of 1198, so startingX =
     * (1920 - 1198) / 2 = 361, and startingY is the top-bar height. The presenter shifts all the
     * pieces by the difference, and the first piece must have a position in the view.
     */
    private void moveToCenter() {
        /**
         * Move it to center
         */
        Piece firstPiece = jigsaw.getGrid()[0][0];

        int puzzleDrawHeight = getBoardHeight();
        double puzzleImgRatio = 1.5;
        int puzzleDrawWidth = (int) (puzzleDrawHeight * puzzleImgRatio);

        int startingX = (getBoardWidth() - puzzleDrawWidth) / 2;
        int startingY = getTopBarHeight();

        int diffX = startingX - firstPiece.getPositionInView().x;
        int diffY = startingY - firstPiece.getPositionInView().y;
        mActionsListener.movePuzzleTo(firstPiece, diffX, diffY);
    }


    public void registerJigsawPiece(JigsawPieceView pieceView) {
        this.mActionsListener.registerNeighbours(pieceView.getParentPiece());
    }

    public List<TrayPieceView> getViewsInTray() {
        return viewsInTray;
    }

    public List<JigsawPieceView> getViewsInBoard() {
        return viewsInJigsaw;
    }

    @Override
    public boolean updatePiecePosition(Piece piece, GeometryHelper.Point coordinates) {
        // Each move also re-checks the border pieces. This can show the "Edges finished" toast and
        // switch edges-only mode off.
        isEdgesFinished();

        piece.getView().updatePosition(coordinates.x, coordinates.y);
        return true;
    }

    @Override
    public boolean isVisibleScreen(JigsawPieceView pieceView) {
        // The presenter decides visibility from the piece's whole connected group, not from the
        // view alone.
        return mActionsListener.hasConnectedPiecesVisible(pieceView);
    }

    /**
     * puts pieces that are shown neither on the board nor in the tray back into the tray
     */
    public void findRecoverMissingPieces() throws Exception{
        Log.d("PuzzleFramgment", " checking for missing pieces");
        int nrPiecesBoard = mBoardLayout.getChildCount();
        int nrPiecesTray = tray.getChildCount();
        // Compares the shown views with the expected count. In edges-only mode before the border
        // is finished, hidden non-edge tray views are not in the tray layout, so the expected
        // count is the number of border pieces plus the non-edge pieces on the board. Example: 48
        // pieces with 24 border pieces and 3 non-edge pieces on the board expects 27.
        int totalPiecesShown = nrPiecesBoard + nrPiecesTray;
        int totalShouldBe = Integer.parseInt(puzzleSize);
        if(options.isOnlyEdges() && !mIsEdgesFinished){
            totalShouldBe = mNrEdges + nrPiecesBoardNonEdges();
        }
        if (totalPiecesShown < totalShouldBe) {
            List<Piece> allPiecesToFind = jigsaw.getPieces();


            // Every piece that has a view in the tray or on the board is removed from the list.
            // What is left was shown nowhere, and only those with no snapped edge go back to the
            // tray.
            for (int i = 0; i < nrPiecesTray; i++) {
                TrayPieceView trayPieceView = (TrayPieceView) tray.getChildAt(i);
                allPiecesToFind.remove(trayPieceView.parent);
            }
            for (int i = 0; i < nrPiecesBoard; i++) {
                JigsawPieceView jigsawPieceView = (JigsawPieceView) mBoardLayout.getChildAt(i);
                allPiecesToFind.remove(jigsawPieceView.getParentPiece());
            }
            for(Piece remainingPiece : allPiecesToFind){
                if(!remainingPiece.isAnyEdgeSnapped()) {
                    moveToTray(remainingPiece);
                }
            }
        }
    }

    @OnClick({R.id.game_options_button, R.id.game_options_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.game_options_button:
                showOptionsDialog(this);
                break;
            case R.id.game_options_back:
                // The back button plays its sound effect after the activity handles the back
                // press.
                getActivity().onBackPressed();
                App app = (App) getActivity().getApplication();
                if (app != null) {
                    app.playSFX(MusicService.SFX_BACKBTN);
                }
                break;
        }
    }



    //CONTROL OPTIONS

    @Override
    public boolean showEdges(boolean value){
        return changeShowOnlyEdgesOption(value);
    }

    @Override
    public boolean isEdgesOn(){
        return options.isOnlyEdges();
    }

    @Override
    public boolean trayPiecesOut(boolean value) {
        return movePiecesOutOfTray(value);
    }

    @Override
    public boolean isTrayPiecesOut() {
      return options.isPiecesMovedOutOfTray();
    }

    @Override
    public boolean isJigsawSetup() {
        return mIsSetup;
    }


    @Override
    public void alignPieces() {
        // Each unsnapped board piece gets a synthetic ACTION_MOVE at a random point inside the
        // view size, with x in [0, width) and y in [0, height). Snapped pieces stay where they
        // are.
        Random random = new Random();
        Iterator<JigsawPieceView> pieceViewIterator = viewsInJigsaw.iterator();
        while (pieceViewIterator.hasNext()) {
            JigsawPieceView pView = pieceViewIterator.next();
            Piece aPiece = pView.getParentPiece();
            boolean isSpanned = aPiece.isAnyEdgeSnapped();
            if ( !isSpanned ) {
                int x = random.nextInt(jigsawDimensions.getViewWidth());
                int y = random.nextInt(jigsawDimensions.getViewHeight());
                // Sends a synthetic ACTION_MOVE at a random point inside the view size
                // to each unsnapped piece, letting the view's own touch handling move it.
                MotionEvent motionEvent = MotionEvent.obtain(1, 100, MotionEvent.ACTION_MOVE, x, y, 0);
                pView.dispatchTouchEvent(motionEvent);
            }
        }
    }

    @Override
    public void changeBackground(int colour) {
        // The colour is stored in the options as well, so onPause saves it and bootPuzzleOptions
        // restores it next time.
        puzzleViewContent.setBackgroundColor(colour);
        options.setBackgroundColor(colour);
        BaseSparkleActivity baseSparkleActivity = (BaseSparkleActivity)getActivity();
        String info = mPuzzle.getPuzzlePackId() + "_" + puzzleId + "_" + puzzleSize;
        baseSparkleActivity.logNavigationAction(info,info,"background_button");

    }

    /**
     * When true, every tray piece becomes a board view at a random position. Its neighbours are
     * deregistered before the add and registered again once the position is set. When false,
     * unsnapped board pieces go back to the tray. In both cases the moved views are removed from
     * the list after the loop, not during it. Returns the stored setting.
     */
    public boolean movePiecesOutOfTray(boolean value) {

        options.setPiecesMovedOutOfTray(value);

        if(options.isPiecesMovedOutOfTray()){
            List<TrayPieceView> toRemove = new ArrayList<>();
            for(TrayPieceView trayPieceView : getViewsInTray()){
                Piece parent = trayPieceView.parent;
                JigsawPieceView jigsawPieceView = getViewForPiece(this.getContext(), parent, trayPieceView.getmBitmap(), jigsawPieceViewListener);

                this.mActionsListener.deregisterNeighbours(parent);

                this.addPieceViewToBoard(parent, jigsawPieceView, null);

                GeometryHelper.Point randomLocation = jigsawPieceView.positionRandomly();
                jigsawPieceView.setX(randomLocation.x);
                jigsawPieceView.setY(randomLocation.y);
                parent.setPositionInView(randomLocation);

                this.mActionsListener.registerNeighbours(parent);

                tray.removeView(trayPieceView);
                toRemove.add(trayPieceView);
            }
            getViewsInTray().removeAll(toRemove);
        } else {
            List<JigsawPieceView> toRemove = new ArrayList<>();
            for (JigsawPieceView view : this.getViewsInBoard()) {
                if (!view.getParentPiece().isAnyEdgeSnapped()) {
                    mBoardLayout.removeView(view);
                    // The board list entry is removed after the loop, so addPieceToTrayView's own
                    // list changes do not clash with this iteration.
                    this.addPieceToTrayView(view.getParentPiece(),view.getmBitmap(),NOT_IN_TRAY);
                    toRemove.add(view);
                }
            }
            getViewsInBoard().removeAll(toRemove);
        }
        return options.isPiecesMovedOutOfTray();
    }

    @Override
    public boolean moveToTray(Piece piece) {
        // Only the first board view for the piece is moved. The method returns true even when the
        // piece had no board view, because removing null from the list changes nothing.
        if(piece !=null) {
            JigsawPieceView toRemove = null;
            for (JigsawPieceView jigsawPieceView : viewsInJigsaw) {
                if (piece.equals(jigsawPieceView.getParentPiece())) {
                    toRemove = jigsawPieceView;
                    mBoardLayout.removeView(jigsawPieceView);
                    this.addPieceToTrayView(jigsawPieceView.getParentPiece(), jigsawPieceView.getmBitmap(), NOT_IN_TRAY);
                    break;
                }
            }
            viewsInJigsaw.remove(toRemove);
            return true;
        }

        return false;
    }

    @Override
    public List<JigsawPieceView> getPiecesOnBoard() {
        return this.viewsInJigsaw;
    }

    @Override
    public boolean showPreview(boolean value) {
        options.setPreviewOn(value);
        BaseSparkleActivity baseSparkleActivity = (BaseSparkleActivity)getActivity();
        String info = mPuzzle.getPuzzlePackId() + "_" + puzzleId + "_" + puzzleSize;
        baseSparkleActivity.logNavigationAction(info,info,"preview_"+value);
        LinearLayout previewContainer = puzzleViewContent.findViewById(R.id.puzzle_preview_container);
        if(value){
            previewContainer.setVisibility(View.VISIBLE);
        } else {
            previewContainer.setVisibility(View.INVISIBLE);
        }
        // Returns the container's actual visibility rather than the requested value.
        return previewContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isPreviewOn() {
        return options.isPreviewOn();
    }

    /**
     * not  the most efficient way, but fool proof as otherwise positioning gets complicated
     */
    public boolean changeShowOnlyEdgesOption(boolean value) {
        options.setShowOnlyTrayEdges(value);
        BaseSparkleActivity baseSparkleActivity = (BaseSparkleActivity)getActivity();
        String info = mPuzzle.getPuzzlePackId() + "_" + puzzleId + "_" + puzzleSize;
        baseSparkleActivity.logNavigationAction(info,info,"edges_" + value);

        if (options.isOnlyEdges()) {
            for (TrayPieceView view : this.getViewsInTray()){
                boolean isEdgePiece = isEdgePiece(view.parent);
                if (!isEdgePiece) {
                    view.setHiddenFromTray(true);
                    tray.removeView(view);
                }
            }
            for (JigsawPieceView jigsawPieceView : this.getViewsInBoard()){
                boolean isEdgePiece = isEdgePiece(jigsawPieceView.getParentPiece());
                if (!isEdgePiece) {
                    if(!jigsawPieceView.getParentPiece().isAnyEdgeSnapped()){
                        jigsawPieceView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            for (TrayPieceView view : this.getViewsInTray()) {
                if(view.isHiddenFromTray()) {
                    view.setHiddenFromTray(false);
                    tray.addDragViewRandomPosition(view);
                }
            }
            for(JigsawPieceView jigsawPieceView : this.getViewsInBoard()){
                if(jigsawPieceView.getVisibility() == View.GONE){
                    jigsawPieceView.setVisibility(View.VISIBLE);
                }
            }
        }
        return options.isOnlyEdges();
    }

    private boolean isEdgePiece(Piece piece) {
        boolean isEdgePiece = false;
        GeometryHelper.Point locationInGrid = piece.getLocationInGrid();
        // x is compared with the column count (grid[0].length) and y with the row count
        // (grid.length). Example: a grid of 4 rows and 6 columns treats x = 0 or 5, and y = 0 or
        // 3, as border.
        if (locationInGrid.x == 0 || locationInGrid.y == 0) {
            isEdgePiece = true;
        } else if (locationInGrid.x == jigsaw.getGrid()[0].length - 1 || locationInGrid.y == jigsaw.getGrid().length - 1) {
            isEdgePiece = true;
        }
        return isEdgePiece;
    }

    /**
     * Once latched, this returns true without scanning. Otherwise the board is checked first and
     * the tray only if the board has no unsnapped border piece; the method returns false as soon
     * as one is found. When none is left anywhere, it shows a toast for puzzles of 16 pieces or
     * more, sets the latch and turns edges-only mode off.
     */
    private boolean isEdgesFinished() {
        if(!mIsEdgesFinished) {
            boolean edgesLeftBoard = false;
            boolean edgesLeftInTray = false;
            Iterator<JigsawPieceView> viewIterator = viewsInJigsaw.iterator();
            while (viewIterator.hasNext()) {
                JigsawPieceView pieceView = viewIterator.next();
                Piece piece = pieceView.getParentPiece();
                boolean isEdgePiece = false;
                GeometryHelper.Point locationInGrid = pieceView.getParentPiece().getLocationInGrid();
                if (locationInGrid.x == 0 || locationInGrid.y == 0) {
                    isEdgePiece = true;
                } else if (locationInGrid.x == jigsaw.getGrid()[0].length - 1 || locationInGrid.y == jigsaw.getGrid().length - 1) {
                    isEdgePiece = true;
                }
                if (isEdgePiece) {
                    if (!piece.isAnyEdgeSnapped()) {
                        edgesLeftBoard = true;
                        break;
                    }
                }
            }

            if (!edgesLeftBoard) {
                Iterator<TrayPieceView> trayView = viewsInTray.iterator();
                while (trayView.hasNext()) {
                    TrayPieceView view = trayView.next();
                    Piece piece = view.parent;
                    boolean isEdgePiece = false;
                    GeometryHelper.Point locationInGrid = piece.getLocationInGrid();
                    if (locationInGrid.x == 0 || locationInGrid.y == 0) {
                        isEdgePiece = true;
                    } else if (locationInGrid.x == jigsaw.getGrid()[0].length - 1 || locationInGrid.y == jigsaw.getGrid().length - 1) {
                        isEdgePiece = true;
                    }
                    if (isEdgePiece) {
                        if (!piece.isAnyEdgeSnapped()) {
                            edgesLeftInTray = true;
                            break;
                        }
                    }
                }
                if (!edgesLeftInTray) {
                    if(Integer.parseInt(puzzleSize) >= 16) {
                        Toast.makeText(this.getContext(), "Edges finished!", Toast.LENGTH_LONG).show();
                    }
                    mIsEdgesFinished = true;
                    if (options.isOnlyEdges()) {
                        changeShowOnlyEdgesOption(!options.isOnlyEdges());
                    }
                }

                return !edgesLeftInTray;
            }

            return false;
        }

        return true;
    }

    /**
     * Counts border pieces across both lists, using the same rule as isEdgePiece. Example: 4 rows
     * by 6 columns gives 2 * 6 + 2 * (4 - 2) = 16.
     */
    private int calculateNrEdges(){
        int nrEdges = 0;
        Iterator<JigsawPieceView> viewIterator = viewsInJigsaw.iterator();
        while (viewIterator.hasNext()) {
            JigsawPieceView pieceView = viewIterator.next();
            Piece piece = pieceView.getParentPiece();
            boolean isEdgePiece = false;
            GeometryHelper.Point locationInGrid = pieceView.getParentPiece().getLocationInGrid();
            if (locationInGrid.x == 0 || locationInGrid.y == 0) {
                isEdgePiece = true;
            } else if (locationInGrid.x == jigsaw.getGrid()[0].length - 1 || locationInGrid.y == jigsaw.getGrid().length - 1) {
                isEdgePiece = true;
            }
            if (isEdgePiece) {
                nrEdges++;
            }
        }
        Iterator<TrayPieceView> trayView = viewsInTray.iterator();
        while (trayView.hasNext()) {
            TrayPieceView view = trayView.next();
            Piece piece = view.parent;
            boolean isEdgePiece = false;
            GeometryHelper.Point locationInGrid = piece.getLocationInGrid();
            if (locationInGrid.x == 0 || locationInGrid.y == 0) {
                isEdgePiece = true;
            } else if (locationInGrid.x == jigsaw.getGrid()[0].length - 1 || locationInGrid.y == jigsaw.getGrid().length - 1) {
                isEdgePiece = true;
            }
            if (isEdgePiece) {
                nrEdges++;
            }
        }

        return nrEdges;
    }

    /**
     * Counts board views that are not on the border, whether visible or GONE.
     */
    private int nrPiecesBoardNonEdges(){
        int nrPieces = 0;
        Iterator<JigsawPieceView> viewIterator = viewsInJigsaw.iterator();
        while (viewIterator.hasNext()) {
            JigsawPieceView pieceView = viewIterator.next();
            Piece piece = pieceView.getParentPiece();
            boolean isEdgePiece = false;
            GeometryHelper.Point locationInGrid = piece.getLocationInGrid();
            if (locationInGrid.x == 0 || locationInGrid.y == 0) {
                isEdgePiece = true;
            } else if (locationInGrid.x == jigsaw.getGrid()[0].length - 1 || locationInGrid.y == jigsaw.getGrid().length - 1) {
                isEdgePiece = true;
            }
            if (!isEdgePiece) {
                nrPieces++;
             }
        }

        return nrPieces;
    }

    @Override
    protected void updateUI(Runnable runnable) {
        // Needs the fragment to be attached, because getActivity supplies the UI thread to post
        // to.
        this.getActivity().runOnUiThread(runnable);
    }

    /**
     * Getters and setters
     */
    @Override
    public final DragLinearLayout getTray() {
        return tray;
    }

    public int getBoardWidth() {
        return mBoardWidth;
    }

    public int getBoardHeight() {
        return mBoardHeight;
    }

    public int getTopBarHeight(){
        return mTopBarHeight;
    }


    public final Jigsaw getJigsaw() {
        return jigsaw;
    }

    public final JigsawDimensions getJigsawDimensions() {
        return jigsawDimensions;
    }

    /**
     * A presenter set before onActivityCreated is kept, because that method creates one only when
     * none is set.
     */
    public void setPuzzlePresenter(PuzzlePresenter puzzlePresenter) {
        this.mActionsListener = puzzlePresenter;
    }

    public JigsawPieceView.JigsawPieceViewListener getJigsawPieceViewListener() {
        return jigsawPieceViewListener;
    }

    /**
     * Replaces the bound board layout, and every later board operation uses the new one.
     */
    public void setBoardLayout(RelativeLayout boardLayout) {
        this.mBoardLayout = boardLayout;
    }

}

/*
 * Runs one jigsaw game session between storage, the piece view and the neighbour and snap helpers.
 * setupJigsaw records the id, size and start time, then asks storage for the puzzle JSON and for
 * any saved game. onPuzzleFound parses the JSON with Gson, builds the neighbour helper from the
 * grid and the snap helper on top of it, then loads the image and hands both to the view. Later
 * drag, drop and snap events look up a piece's neighbours, keyed by edge number, and pass them to
 * the snap helper. Play time is the nanoTime elapsed since setupJigsaw plus the seconds from a
 * saved game, and puzzleFinished records completion and clears the saved and recently played
 * entries.
 */
package prinonor.disneyjigsaw_goo.screens.engine;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.gson.Gson;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzleGameMetadata;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.SavedGame;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.models.Edge;
import prinonor.disneyjigsaw_goo.models.Jigsaw;
import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.services.MusicService;
import prinonor.disneyjigsaw_goo.services.NeighbourHelper;
import prinonor.disneyjigsaw_goo.services.NeighbourHelperImpl;
import prinonor.disneyjigsaw_goo.services.SnapHelper;
import prinonor.disneyjigsaw_goo.services.SnapHelperImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzleStorage;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PuzzlePresenter implements PuzzleContract.Presenter, PuzzleContract.GameEventListener, PuzzleStorage.GetPuzzleCallback {

    private final PuzzleStorage puzzleStorage;
    /**
     * Stays null until onPuzzleFound runs; every piece-event method dereferences it, so those
     * events must arrive only after the puzzle has been parsed.
     */
    private NeighbourHelper neighbourHelper = null;

    public void setSnapHelper(SnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }

    private SnapHelper snapHelper;

    /**
     * Raw System.nanoTime value taken in setupJigsaw; it is the base for getElapsedSeconds and
     * puzzleFinished.
     */
    private long startTime;

    /**
     * Set to this presenter in the constructor and passed to SnapHelperImpl, so game events raised
     * by the snap helper come back here.
     */
    private PuzzleContract.GameEventListener listener = null;
    /**
     * Seconds already played in a saved game, added to every elapsed-seconds reading; it stays 0
     * when no saved game exists or before the saved-game callback has run.
     */
    private int savedGameTime = 0;
    private Jigsaw mJigsaw;
    private final PuzzleContract.View puzzleView;

    private String mPuzzleId;
    /**
     * Kept as a string and parsed wherever a piece count is needed, e.g. "100" becomes 100 pieces.
     */
    private String mPuzzleSize;

    private App mApp;

    public PuzzlePresenter(@NonNull PuzzleStorage puzzleStorage, @NonNull PuzzleContract.View puzzleView) {

        this.puzzleStorage = PreconditionsUtil.checkNotNull(puzzleStorage, "puzzleStorage cannot be null");

        this.puzzleView = PreconditionsUtil.checkNotNull(puzzleView, "mBoardLayout cannot be null!");

        listener = this;

        // The App instance gives access to the DAO session and to sound-effect playback.
        mApp = (App) puzzleView.getContext().getApplicationContext();

    }

    @Override
    public void setupJigsaw(String puzzleSize, String puzzleId) {

        mPuzzleId = puzzleId;

        mPuzzleSize = puzzleSize;

        startTime = System.nanoTime();

        puzzleStorage.fetchPuzzle(puzzleId, puzzleSize, this);

        // savedGameTime changes only inside this callback, so an elapsed time read before it fires
        // leaves out the saved seconds.
        puzzleStorage.fetchSavedGame(puzzleId, puzzleSize, new PuzzleStorage.OnSavedGameCallback() {
            @Override
            public void onSavedGameFound(SavedGame savedGameFound) {
                if(savedGameFound != null){
                    savedGameTime = savedGameFound.getPuzzleElapsedTime();
                }
            }
        });
    }

    /**
     * Parses the fetched jigsaw, sets up the neighbour and snap helpers and loads the puzzle into the view.
     */
    @Override
    public void onPuzzleFound(String puzzle, String puzzleOptions) {


        Gson gson = new Gson();

        // The puzzle string must be JSON matching Jigsaw; the parsed result becomes the jigsaw for
        // the whole session.
        Jigsaw jigsaw = gson.fromJson(puzzle, Jigsaw.class);

        mJigsaw = jigsaw;

        // Must come before the snap helper is built, because SnapHelperImpl receives the
        // neighbourHelper field as it stands at that moment.
        setNeighbourHelper(new NeighbourHelperImpl(mJigsaw.getGrid()));

        setSnapHelper(new SnapHelperImpl(puzzleView, neighbourHelper, listener));

        // parseInt throws NumberFormatException if the size string is not a plain integer.
        snapHelper.setPuzzleSize(Integer.parseInt(mPuzzleSize));

        loadPuzzle(mPuzzleId, jigsaw, puzzleOptions);

    }

    /**
     * Loads a puzzle from the storage.
     * Loads the bitmap representing the puzzle and sets the jigsaw representing the puzzle being played.
     *
     * @param puzzleId The puzzle id.
     * @param jigsaw   The jigsaw pertaining to the puzzle being loaded.
     */
    public void loadPuzzle(String puzzleId, final Jigsaw jigsaw, final String puzzleServiceOptionsJson) {
        // The jigsaw and options JSON are captured by the callback and reach the view only once
        // the image has loaded.
        puzzleStorage.loadPuzzle(puzzleId, new PuzzleStorage.GetPuzzleImageCallback() {
            @Override
            public void onPuzzleLoaded(@NonNull Puzzle puzzle) {
                puzzleView.setupJigsawView(puzzle, jigsaw, puzzleServiceOptionsJson);
            }
        });
    }

    /**
     * Loads a puzzle from the storage and hands it to the given callback.
     *
     * @param puzzleId        The puzzle id.
     * @param puzzleCallback  The callback receiving the loaded puzzle.
     */
    @Override
    public void loadPuzzle(String puzzleId, PuzzleStorage.GetPuzzleImageCallback puzzleCallback) {
        puzzleStorage.loadPuzzle(puzzleId, puzzleCallback);
    }

    @Override
    public void savePuzzle(String puzzle, String puzzleId, String puzzleSize, String puzzleServiceOptionsJson) {
        // The stored time is read at the moment of saving and already includes any time from an
        // earlier saved game.
        puzzleStorage.savePuzzle(puzzle, puzzleId, puzzleSize, getElapsedSeconds(), puzzleServiceOptionsJson);
    }

    /**
     * Receives info of which piece has a new position in the view and tells the PuzzleView to update in the view.
     */
    @Override
    public void viewPositionChanged(Piece movedPiece, JigsawDimensions jigsawDimensions) {

        // The map is keyed by edge number, and its value is the piece on that edge.
        Map<Integer, Piece> neighbours = neighbourHelper.getNeighbours(movedPiece);

        boolean hasSnapped;

        // A piece with no registered neighbours is never passed to the snap helper.
        if (!neighbours.isEmpty()) {
            hasSnapped =
                    snapHelper.snapToNeighbours(movedPiece, jigsawDimensions);

            if (hasSnapped) {
                // The view is updated, and the connect sound played, only when snapping changed
                // the piece's position.
                puzzleView.updatePiecePosition(movedPiece, movedPiece.getPositionInView());
                mApp.playSFX(MusicService.SFX_PIECE_CONNECT);
            }
        }

    }

    @Override
    public void movePuzzleTo(Piece firstPieceMoved, final int firstPieceX, final int firstPieceY) {

        // Two animators per piece, so a 100-piece puzzle plays 200 animators together for 1000 ms.
        ArrayList<ObjectAnimator> animators = new ArrayList<>();

        final List<Piece> pieces = mJigsaw.getPieces();
        for (Piece piece : pieces) {
            final JigsawPieceView viewPiece = piece.getView();

            // The target is the stored position plus the offset; e.g. position (50,80) with offset
            // (10,-20) animates to (60,60).
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewPiece, "y", piece.getPositionInView().y + firstPieceY);
            animators.add(animatorY);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewPiece, "x", piece.getPositionInView().x + firstPieceX);
            animators.add(animatorX);
        }

        ObjectAnimator[] objectAnimators = animators.toArray(new ObjectAnimator[animators.size()]);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(objectAnimators);
        animSetXY.setDuration(1000);
        animSetXY.start();

        Map<Integer, Piece> neighbours = neighbourHelper.getNeighbours(firstPieceMoved);
        // Unlike in dragging, the starting piece is not put into traversed before the movement is
        // passed on.
        List<Piece> traversed = new LinkedList<>();

        snapHelper.applyMovementToSnappedNeighbours(new GeometryHelper.Point(firstPieceX, firstPieceY), neighbours, traversed);
    }

    @Override
    public void dragging(Piece piece, GeometryHelper.Point coordinates) {

        Map<Integer, Piece> neighbours = neighbourHelper.getNeighbours(piece);
        List<Piece> traversed = new LinkedList<>();
        // The dragged piece is put into traversed before the snap helper passes the movement on to
        // its snapped neighbours.
        traversed.add(piece);

        snapHelper.applyMovementToSnappedNeighbours(coordinates, neighbours, traversed);

    }

    /**
     * Deregister a piece's neighbours
     *
     * @param piece The piece to deregister
     */
    @Override
    public void deregisterNeighbours(Piece piece) {
        neighbourHelper.deRegisterNeighbours(piece);
    }

    @Override
    public void recoverPossibleMissingPiece(Piece selectedPiece) {

        int nrPiecesBoard = puzzleView.getBoardLayout().getChildCount();
        int nrPiecesTray = puzzleView.getTray().getChildCount();

        // The +1 counts the selected piece on top of the children of both containers; e.g. size
        // 100 with 60 on the board and 38 in the tray gives 99, which is below 100, so the piece
        // is moved to the tray.
        int totalPiecesShown = nrPiecesBoard + nrPiecesTray + 1;
        int totalShouldBe = Integer.parseInt(mPuzzleSize);

        if(totalPiecesShown < totalShouldBe){
            Toast.makeText(puzzleView.getContext(), "Lost piece! Recovering it to tray ...", Toast.LENGTH_SHORT).show();
            boolean isRecovered = puzzleView.moveToTray(selectedPiece);
            Toast.makeText(puzzleView.getContext(), "isRecovered : " + isRecovered, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean hasConnectedPiecesVisible(JigsawPieceView jigsawPieceView) {

        // Starts from the selected view's own clip state; one clipped neighbour that is snapped on
        // is enough to make the result true.
        boolean isSelectedClipped = JigsawPieceView.isViewClipped(jigsawPieceView);

        Map<Integer, Piece> neighbours = neighbourHelper.getNeighbours(jigsawPieceView.getParentPiece());

        for(Map.Entry<Integer,Piece> neighbourEntry : neighbours.entrySet()){

            int edgeNumber = neighbourEntry.getKey();
            Piece neighbourPiece = neighbourEntry.getValue();

            // Looks up the neighbour's edge that faces this piece, which is the edge opposite to
            // the key.
            Edge neighbourEdge = neighbourPiece.getEdges().get(Edge.getOppositeEdge(edgeNumber));

            // Neighbours that are not snapped to this piece do not affect the result.
            if(!neighbourEdge.getIsSnapped()){
                continue;
            }
            boolean isNeighbourClipped = JigsawPieceView.isViewClipped(neighbourPiece.getView());
            if(isNeighbourClipped){
                isSelectedClipped = true;
                break;
            }

        }

        return isSelectedClipped;
    }

    @Override
    public void registerNeighbours(Piece piece) {
        neighbourHelper.registerNeighbours(piece);
    }

    public void setNeighbourHelper(NeighbourHelper neighbourHelper) {
        this.neighbourHelper = neighbourHelper;
    }

    /**
     * Updates the puzzleGameMetadata with the time spent completing the puzzle and the completed flag
     * Deletes the recently played entry and the saved game of the current puzzle
     * Concludes the game in the view
     */
    @Override
    public void puzzleFinished() {

        long stopTime = System.nanoTime();
        // The nanosecond difference is stored as the end time, while the start time is stored as
        // the raw nanoTime value.
        long elapsedTime = stopTime - startTime;

        // Reuses the existing record for this id and size when there is one, otherwise creates a
        // new one; insertOrReplace then writes it either way.
        PuzzleGameMetadata puzzleData = PuzzleGameMetadata.findPuzzleDataFor(mApp.mDaoSession, mPuzzleId, mPuzzleSize);
        if (puzzleData == null) {
            puzzleData = new PuzzleGameMetadata();
        }
        puzzleData.setElapsedEndTime(elapsedTime);
        puzzleData.setElapsedStartTime(startTime);
        puzzleData.setIsComplete(true);
        puzzleData.setPuzzleId(mPuzzleId);
        puzzleData.setPuzzleSize(mPuzzleSize);

        mApp.mDaoSession.insertOrReplace(puzzleData);

        RecentlyPlayedPuzzle recentlyPlayedPuzzle = RecentlyPlayedPuzzle.findBy(mApp.mDaoSession, mPuzzleId, mPuzzleSize);

        if (recentlyPlayedPuzzle != null) {
            mApp.mDaoSession.delete(recentlyPlayedPuzzle);
        }

        // The saved game is removed before the view concludes, so a finished puzzle cannot be
        // resumed.
        puzzleStorage.removeSavedPuzzle(mPuzzleId, mPuzzleSize);

        // The seconds passed to the view include any time carried over from a saved game.
        puzzleView.concludeGame(getElapsedSeconds());
    }

    @Override
    public boolean isPuzzleComplete() {

        // Stays false whenever the board does not hold exactly mPuzzleSize pieces, even if every
        // piece on it is snapped.
        boolean isComplete = false;

        // If the number of puzzle pieces on board is equal to the expected puzzle size:
        if( puzzleView.getPiecesOnBoard().size() == Integer.valueOf(mPuzzleSize) ) {

            // assume initially that the puzzle is complete
            isComplete = true;

            // find if the puzzle is not yet snapped
            for( JigsawPieceView pieceView : puzzleView.getPiecesOnBoard() ){

                // A single piece with any unsnapped edge makes the puzzle incomplete and ends the
                // loop.
                if( !pieceView.getParentPiece().isAllEdgesSnapped()){
                    isComplete = false;
                    break;
                }
            }
        }
        return isComplete;

    }

    private int getElapsedSeconds() {

        long stopTime = System.nanoTime();

        // E.g. 125.7e9 ns elapsed gives 125 seconds, and with savedGameTime 40 the result is 165.
        int elapsedTime = (int) ((stopTime - startTime) / 1000000000L) + savedGameTime;    // finds integer division between the two long(nanoseconds)

        return elapsedTime;
    }

    public Jigsaw getLoadedJigsaw() {
        return mJigsaw;
    }

    public SnapHelper getSnapHelper() {
        return snapHelper;
    }

    public NeighbourHelper getNeighbourHelper() {
        return neighbourHelper;
    }
}

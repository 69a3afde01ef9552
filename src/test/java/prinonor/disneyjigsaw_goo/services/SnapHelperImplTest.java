/*
 * Runs PuzzlePresenter against a small BoardView that hands the loaded Jigsaw back to the test and
 * moves piece views when the presenter asks. The jigsaw field is only filled during setupJigsaw,
 * so that call must come before the grid is read. The board list is shared with the presenter
 * through getPiecesOnBoard, and drop() adds each view to it before reporting the new position. The
 * second test builds a ragged grid by hand and counts neighbours with NeighbourHelperImpl
 * directly.
 */
package prinonor.disneyjigsaw_goo.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.models.Edge;
import prinonor.disneyjigsaw_goo.models.Jigsaw;
import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleContract;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzlePresenter;
import prinonor.disneyjigsaw_goo.storage.PuzzleStorageImpl;
import prinonor.disneyjigsaw_goo.utils.BitmapHelper;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.DragLinearLayout;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pieces of the shipped 6-piece layout dropped on a board half the jigsaw's size, as the puzzle
 * screen does it: cut from the picture, registered with their neighbours, then snapped and dragged
 * through the presenter's SnapHelperImpl and NeighbourHelperImpl.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapHelperImplTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final JigsawDimensions dimensions = new JigsawDimensions(450, 300, 900, 600);
    /**
     * The picture matches the 450 by 300 given first to the dimensions above; its pixels are never
     * drawn on.
     */
    private final Bitmap picture = Bitmap.createBitmap(450, 300, Bitmap.Config.ARGB_8888);
    private final List<JigsawPieceView> board = new ArrayList<>();
    /**
     * Filled in by BoardView.setupJigsawView when the presenter loads the layout; null until then.
     */
    private Jigsaw jigsaw;
    private PuzzlePresenter presenter;

    @Test
    public void nearPieceSnapsAndFollowsFarPieceDoesNot() throws Exception {
        presenter = new PuzzlePresenter(new PuzzleStorageImpl(app.mDaoSession), new BoardView());
        presenter.setupJigsaw("6", "00001");
        Piece topLeft = jigsaw.getGrid()[0][0];
        Piece topMiddle = jigsaw.getGrid()[0][1];
        Piece bottomLeft = jigsaw.getGrid()[1][0];

        // The first piece has no placed neighbour, so it stays where it was dropped.
        drop(topLeft, 100, 100);
        // 12 to the right of and 9 above its place: near enough to snap to its left neighbour, so
        // it is moved onto (250, 100).
        drop(topMiddle, 262, 91); // its place is (250, 100)
        assertPosition(250, 100, topMiddle);
        assertTrue(topMiddle.getEdges().get(Edge.LEFT_NEIGHBOUR).getIsSnapped());

        topLeft.getView().updatePosition(130, 120);
        // topLeft moved by (30, 20) drags its snapped neighbour along: (250, 100) + (30, 20) =
        // (280, 120).
        presenter.dragging(topLeft, new GeometryHelper.Point(30, 20));
        assertPosition(280, 120, topMiddle);

        // 170 to the right of and 20 above its place: too far to snap, so it stays put and
        // topLeft's bottom edge stays open.
        drop(bottomLeft, 300, 250); // its place is (130, 270)
        assertPosition(300, 250, bottomLeft);
        assertFalse(bottomLeft.isAnyEdgeSnapped());
        assertFalse(topLeft.getEdges().get(Edge.BOTTOM_NEIGHBOUR).getIsSnapped());
    }

    @Test
    public void rowsOfDifferentLengthsHaveNoNeighbourPastTheShorterRow() {
        // Rows of 3, 2 and 3 pieces, each given its own (x, y) location.
        Piece[][] grid = {{piece(0, 0), piece(1, 0), piece(2, 0)}, {piece(0, 1), piece(1, 1)}, {piece(0, 2), piece(1, 2), piece(2, 2)}};
        NeighbourHelperImpl helper = new NeighbourHelperImpl(grid);
        // the row between is one shorter: the right-hand pieces above and below it have only a left neighbour
        assertEquals(1, helper.getNeighboursCount(grid[0][2]));
        assertEquals(1, helper.getNeighboursCount(grid[2][2]));
    }

    private static Piece piece(int x, int y) {
        Piece piece = new Piece();
        piece.setLocationInGrid(new GeometryHelper.Point(x, y));
        return piece;
    }

    /** What the puzzle screen does when a piece is dropped on the board. */
    private void drop(Piece piece, int x, int y) throws Exception {
        // Masks are numbered from 1 in the layout's piece order, so the first piece uses
        // 6/mask_0001.png.
        int mask = jigsaw.getPieces().indexOf(piece) + 1;
        Bitmap bitmap = BitmapHelper.createPiece(piece, picture, app.getAssets(),
                String.format("6/mask_%04d.png", mask), dimensions);
        JigsawPieceView view = new JigsawPieceView(app, piece, bitmap, null);
        // Neighbours are registered before the position is reported, so the presenter knows which
        // edges to test when it snaps.
        presenter.registerNeighbours(piece);
        board.add(view);
        piece.setView(view);
        // The view is moved first; viewPositionChanged then lets the presenter snap it, moving the
        // view again through BoardView.updatePiecePosition.
        view.updatePosition(x, y);
        presenter.viewPositionChanged(piece, dimensions);
    }

    /**
     * Both the model's position and the view's coordinates are checked, since a snap or drag must
     * update both.
     */
    private static void assertPosition(int x, int y, Piece piece) {
        assertEquals(x, piece.getPositionInView().x);
        assertEquals(y, piece.getPositionInView().y);
        assertEquals(x, (int) piece.getView().getX());
        assertEquals(y, (int) piece.getView().getY());
    }

    /** The board part of the puzzle screen the presenter talks to. */
    private class BoardView implements PuzzleContract.View {
        @Override public boolean setupJigsawView(Puzzle puzzle, Jigsaw loaded, String options) {
            jigsaw = loaded;
            return true;
        }
        /**
         * Snapping and dragging move piece views through this call.
         */
        @Override public boolean updatePiecePosition(Piece piece, GeometryHelper.Point position) {
            piece.getView().updatePosition(position.x, position.y);
            return true;
        }
        @Override public List<JigsawPieceView> getPiecesOnBoard() { return board; }
        @Override public Context getContext() { return app; }
        @Override public void scorePointConfetti(Piece value) { }
        /**
         * The remaining answers make every piece count as visible and the jigsaw as set up, with
         * no tray or board layout present.
         */
        @Override public boolean isVisibleScreen(JigsawPieceView piece) { return true; }
        @Override public boolean isJigsawSetup() { return true; }
        @Override public DragLinearLayout getTray() { return null; }
        @Override public boolean moveToTray(Piece puzzlePiece) { return false; }
        @Override public RelativeLayout getBoardLayout() { return null; }
        @Override public void concludeGame(int elapsedTime) { }
    }
}

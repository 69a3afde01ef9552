/*
 * Puts a single piece view onto the board. execute adds the view to the puzzle container, records
 * it in the shared list of board views and links it to its piece model. It then either moves the
 * view to the given point or keeps its current position, and refreshes its layout in both cases.
 */
package prinonor.disneyjigsaw_goo.usecase.engine;

import android.view.ViewGroup;

import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleContract;
import prinonor.disneyjigsaw_goo.usecase.Action;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import java.util.List;

public class DragPieceToBoard implements Action<ActionCallback<Boolean>> {

    private final PuzzleContract.Presenter mUserActions;
    private final ViewGroup mPuzzleView;
    private final List<JigsawPieceView> mViewsInBoard;
    private final Piece mPiece;
    private final JigsawPieceView mPieceView;
    private final GeometryHelper.Point mPoint;

    public DragPieceToBoard(PuzzleContract.Presenter userActions, ViewGroup puzzleView, List<JigsawPieceView> viewsInBoard, Piece pieceModel, JigsawPieceView jigsawPieceView, GeometryHelper.Point point) {
        mUserActions = userActions;
        mPuzzleView = puzzleView;
        mViewsInBoard = viewsInBoard;
        mPiece = pieceModel;
        mPieceView = jigsawPieceView;
        mPoint = point;
    }

    @Override
    public void execute(ActionCallback<Boolean>... callback) {
        // These three steps keep the container, the board list and the model in agreement about
        // which view belongs to the piece.
        mPuzzleView.addView(mPieceView);
        mViewsInBoard.add(mPieceView);
        mPiece.setView(mPieceView);

        // A null point means the view keeps its current position and only its layout is refreshed.
        if (mPoint == null) {
            mPieceView.adjustLayout();
        } else {
            // The position is updated before adjustLayout, so the layout refresh uses the new
            // coordinates.
            mPieceView.updatePosition(mPoint.x, mPoint.y);
            mPieceView.adjustLayout();
        }
    }

}

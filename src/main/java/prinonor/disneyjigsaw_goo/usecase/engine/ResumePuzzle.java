/*
 * Rebuilds a saved game from the fragment's jigsaw. For each piece, in list order, it cuts a
 * bitmap and builds a view. A piece that has a stored position goes onto the board at that
 * position, and a piece without one goes to the tray. After all pieces are placed, the fragment is
 * notified that setup is done and the callback receives true.
 */
package prinonor.disneyjigsaw_goo.usecase.engine;

import android.graphics.Bitmap;

import prinonor.disneyjigsaw_goo.models.Jigsaw;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleFragment;
import prinonor.disneyjigsaw_goo.usecase.Action;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import java.util.List;

public class ResumePuzzle implements Action<ActionCallback<Boolean>> {

    private final PuzzleFragment mFragment;
    private final Bitmap mPuzzleBitmap;

    public ResumePuzzle(PuzzleFragment puzzleFragment, Bitmap puzzleBitmap) {
        mFragment = puzzleFragment;
        mPuzzleBitmap = puzzleBitmap;
    }

    @Override
    public void execute(ActionCallback<Boolean>... callback) {
        Jigsaw jigsaw = mFragment.getJigsaw();
        Bitmap bitmap = null;
        JigsawPieceView jigsawPieceView;
        // The offset starts at 1 and grows by one per piece, matching the order used when the
        // puzzle is laid out in full.
        int maskOffset = 1;
        List<Piece> pieces = jigsaw.getPieces();
        for (Piece aPiece : pieces) {
            bitmap = mFragment.getPieceBitmap(aPiece, maskOffset, mPuzzleBitmap);
            jigsawPieceView = mFragment.getViewForPiece(mFragment.getContext(), aPiece, bitmap, mFragment.getJigsawPieceViewListener());
            // A null position means the piece was in the tray when the game was saved.
            GeometryHelper.Point pointInView = aPiece.getPositionInView();
            if (pointInView != null) { // piece is in board
                mFragment.addPieceViewToBoard(aPiece, jigsawPieceView, pointInView);
                jigsawPieceView.updatePosition(pointInView.x, pointInView.y);
            } else { //piece is in tray
                mFragment.addPieceToTrayView(aPiece, bitmap, PuzzleFragment.NOT_IN_TRAY);
            }
            maskOffset++;
        }
        // The fragment is notified only after every piece has been placed on the board or in the
        // tray.
        mFragment.notifyPuzzleSetup();
        if (callback.length > 0) {
            callback[0].onResult(true);
        }
    }

}

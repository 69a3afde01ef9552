/*
 * Lays out the whole puzzle on the board already assembled. For each piece of the fragment's
 * jigsaw, in list order, it cuts a bitmap, builds a view and adds it to the board. Every piece
 * after the first is given coordinates that snap it to the piece before it. The first piece is
 * instead placed at a fixed spot, and all views are registered only once the loop has finished.
 */
package prinonor.disneyjigsaw_goo.usecase.engine;

import android.graphics.Bitmap;

import prinonor.disneyjigsaw_goo.models.Jigsaw;
import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleFragment;
import prinonor.disneyjigsaw_goo.usecase.Action;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import java.util.List;

public class CompletePuzzleToBoard implements Action<ActionCallback<Boolean>> {

    private final PuzzleFragment mFragment;
    private final Bitmap mPuzzleBitmap;

    public CompletePuzzleToBoard(PuzzleFragment fragment, Bitmap puzzleBitmap) {
        mFragment = fragment;
        mPuzzleBitmap = puzzleBitmap;
    }

    @Override
    public void execute(ActionCallback<Boolean>... callback) {
        Jigsaw jigsaw = mFragment.getJigsaw();
        JigsawDimensions jigsawDimensions = mFragment.getJigsawDimensions();
        Piece previousPiece = null;
        JigsawPieceView jigsawPieceView;
        Bitmap bitmap;
        // The offset starts at 1 and grows by one per piece, so the piece at index i is cut with
        // offset i + 1.
        int maskOffset = 1;
        List<Piece> pieces = jigsaw.getPieces();
        for (int i = 0; i < pieces.size(); i++) {
            Piece aPiece = pieces.get(i);
            bitmap = mFragment.getPieceBitmap(aPiece, maskOffset, mPuzzleBitmap);

            jigsawPieceView = mFragment.getViewForPiece(mFragment.getContext(), aPiece, bitmap, mFragment.getJigsawPieceViewListener());

            // Prepare piece at the origin before snapping it to the previous one
            jigsawPieceView.updatePosition(0, 0);

            // The first piece has no neighbour to snap to, so it is added with null coordinates.
            GeometryHelper.Point snappingCoordinates = null;
            if (previousPiece != null) {
                snappingCoordinates = GeometryHelper.getSnappingCoordinates(aPiece, previousPiece, jigsawDimensions);
            }

            mFragment.addPieceViewToBoard(aPiece, jigsawPieceView, snappingCoordinates);

            // Both values must advance on every pass, since the next piece's bitmap and snapping
            // depend on them.
            maskOffset++;
            previousPiece = aPiece;

            // Center the first piece horizontally, just below the top bar
            if (i == 0) {
                int width = mFragment.getBoardWidth();
                int height = mFragment.getBoardHeight();
                int puzzleImgHeight = height;
                double puzzleImgRatio = 1.5;
                int puzzleImgWidth = (int) (puzzleImgHeight * puzzleImgRatio);
                int finalX =  (width - puzzleImgWidth) / 2;
                int finalY = mFragment.getTopBarHeight();
                jigsawPieceView.updatePosition(finalX, finalY);
            }
        }
        mFragment.registerAllViews();
    }
}

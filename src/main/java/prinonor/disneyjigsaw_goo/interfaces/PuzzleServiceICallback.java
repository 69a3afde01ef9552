/*
 * Piece-level counterpart of the view callbacks: each method names the Piece model that moved,
 * lost its neighbours, or is being dragged.
 */
package prinonor.disneyjigsaw_goo.interfaces;

import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

public interface PuzzleServiceICallback {
    void viewPositionChanged(Piece puzzlePiece);
    void deregisterNeighbours(Piece puzzlePiece);
    void dragging(Piece piece, GeometryHelper.Point dragPointDiff);

}

/*
 * Callbacks a piece view raises when it moves, when its neighbour links should be dropped, and
 * while it is dragged by an offset.
 */
package prinonor.disneyjigsaw_goo.interfaces;

import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

public interface PieceCallback {
    void viewPositionChanged(JigsawPieceView puzzlePieceView);

    void deregisterNeighbours();

    void dragging(GeometryHelper.Point dragPointDiff);
}

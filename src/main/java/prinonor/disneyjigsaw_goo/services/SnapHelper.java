package prinonor.disneyjigsaw_goo.services;

import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

import java.util.List;
import java.util.Map;

/**
 * Joins a dragged piece to the neighbours it belongs next to. Pieces already snapped to it are
 * moved by the same offset so the group stays together.
 */
public interface SnapHelper {

    /**
     * Snaps the piece, and the pieces connected to it, to any neighbours within snapping distance.
     *
     * @param pieceToMove            The piece which you should check if it fits with any other.
     * @param jigsawDimensions The dimensions of the puzzle.
     * @return True if the piece, or pieces, have snapped.
     */
    boolean snapToNeighbours(Piece pieceToMove, JigsawDimensions jigsawDimensions);

    /**
     * Once something has snapped in to place, we need to apply the same movement (pixels) to all
     * the other pieces that are part of that grouping.
     *
     * @param coordinates The movement to apply.
     * @param neighbours The neighbours to start from, keyed by direction.
     * @param traversedForMovement Pieces that have already been moved, or must not be.
     */
    void applyMovementToSnappedNeighbours(GeometryHelper.Point coordinates, Map<Integer, Piece> neighbours,
                                          List<Piece> traversedForMovement);

    void setPuzzleSize(int puzzleSize);
}

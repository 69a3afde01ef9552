/*
 * Snaps a dropped piece, and whatever is already joined to it, onto nearby grid neighbours.
 * snapToNeighbours walks breadth-first from the moved piece through the initialised neighbours the
 * NeighbourHelper reports. For each pair whose facing edges both exist, are within snapping
 * distance and are not both snapped, it marks both edges snapped and moves the piece by the snap
 * offset through the view. It then calls repositionNeighbours, which uses
 * applyMovementToSnappedNeighbours to shift every piece reachable across snapped edges by the same
 * offset. After each snap the game event listener is asked whether the puzzle is complete.
 */
package prinonor.disneyjigsaw_goo.services;

import prinonor.disneyjigsaw_goo.models.Edge;
import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleContract;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import timber.log.Timber;

public class SnapHelperImpl implements SnapHelper {
    private final PuzzleContract.View puzzleView;
    private final NeighbourHelper neighbourHelper;
    private PuzzleContract.GameEventListener gameEventListener;
    private int puzzleSize = 64;
    private int piecesFinished = 0;

    public SnapHelperImpl(final PuzzleContract.View puzzleView,
                          final NeighbourHelper neighbourHelper,
                          final PuzzleContract.GameEventListener gameEventListener) {
        this.puzzleView = puzzleView;
        this.neighbourHelper = neighbourHelper;
        this.gameEventListener = gameEventListener;
    }

    /**
     * Pairs a piece with the direction it lies in from the piece it was reached from. That
     * direction is the key of the neighbour map it came from, so the piece's own edge facing back
     * is Edge.getOppositeEdge(edge).
     */
    private class Neighbour {
        public Piece piece;
        public int edge;

        public Neighbour(final int edge, final Piece piece) {
            this.edge = edge;
            this.piece = piece;
        }
    }

    @Override
    public void applyMovementToSnappedNeighbours(final GeometryHelper.Point coordinates,
                                                 final Map<Integer, Piece> neighbours,
                                                 final List<Piece> traversedForMovement) {
        // Breadth-first queue. traversedForMovement keeps a piece from being moved twice and stops
        // the walk looping round a ring of snapped pieces.
        final Queue<Neighbour> queue = new LinkedList<>();

        for (final Map.Entry<Integer, Piece> entry : neighbours.entrySet()) {
            queue.add(new Neighbour(entry.getKey(), entry.getValue()));
        }

        while (!queue.isEmpty()) {
            final Neighbour neighbour = queue.remove();
            if (!traversedForMovement.contains(neighbour.piece)) {
                // Movement only spreads across an edge the neighbour itself has marked snapped, on
                // its side facing the piece it was reached from. A neighbour lying near the group
                // but not joined to it stays put.
                final Edge neighbourEdge = neighbour.piece.getEdges().get(Edge.getOppositeEdge(neighbour.edge));
                if (neighbourEdge != null && neighbourEdge.getIsSnapped()) {
                    final Boolean neighbourEdgeIsSnapped = neighbourEdge.getIsSnapped();
                    if (neighbourEdgeIsSnapped) {
                        // The new position is the current position plus the offset, cast to int,
                        // which truncates toward zero: a float sum of 12.7 becomes 12.
                        final float x = neighbour.piece.getPositionInView().x + coordinates.x;
                        final float y = neighbour.piece.getPositionInView().y + coordinates.y;
                        final GeometryHelper.Point newLocation = new GeometryHelper.Point((int) x, (int) y);
                        puzzleView.updatePiecePosition(neighbour.piece, newLocation);

                        // Queue this neighbour's own neighbours.
                        traversedForMovement.add(neighbour.piece);
                        // The piece is recorded as traversed before its neighbours are queued.
                        // Otherwise the piece it was reached from could queue it again and move it
                        // a second time.
                        final Map<Integer, Piece> neighboursNeighbours = neighbourHelper.getNeighbours(neighbour.piece);
                        for (final Map.Entry<Integer, Piece> entry : neighboursNeighbours.entrySet()) {
                            queue.add(new Neighbour(entry.getKey(), entry.getValue()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean snapToNeighbours(final Piece pieceToMove, final JigsawDimensions jigsawDimensions) {
        boolean hasSnappedAnything = false;
        final List<Piece> traversed = new ArrayList<>();
        final Queue<Piece> queue = new LinkedList<>();

        queue.add(pieceToMove);

        // Visits every initialised piece connected to pieceToMove through grid neighbours, snapped
        // or not, so one drop can also close gaps elsewhere in the reachable region.
        while (!queue.isEmpty()) {
            final Piece aPiece = queue.remove();

            if (!traversed.contains(aPiece)) {
                final Map<Integer, Piece> pieceNeighbours = neighbourHelper.getNeighbours(aPiece);
                for (final Map.Entry<Integer, Piece> neighbourPiece : pieceNeighbours.entrySet()) {
                    // Get this piece's edge facing the potential neighbour, and the neighbouring piece's opposite edge.
                    final int neighbourDirection = neighbourPiece.getKey();
                    // neighbourEdge is the neighbour's edge facing aPiece, and pieceEdge is
                    // aPiece's edge facing the neighbour. Both must exist in the pieces' edge maps
                    // for the pair to be considered.
                    final Edge neighbourEdge = neighbourPiece.getValue().getEdges().get(
                            Edge.getOppositeEdge(neighbourDirection));
                    final Edge pieceEdge = aPiece.getEdges().get(neighbourDirection);

                    if (neighbourEdge == null || pieceEdge == null) {
                        // The edges between these pieces haven't been registered.
                        continue;
                    }
                    // Calculate if they're within snapping distance.
                    final boolean withinSnappingDistance = GeometryHelper.isWithinSnappingDistance(aPiece,
                            neighbourPiece.getValue(),
                            pieceEdge.getEdge());

                    // Determine if they're joined up properly.
                    final boolean piecesAreConnected = pieceEdge.getIsSnapped() && neighbourEdge.getIsSnapped();

                    // Then determine if we need to snap.
                    final boolean shouldSnap = !piecesAreConnected && withinSnappingDistance;

                    // Connected pieces are expected to stay within snapping distance.
                    if (!withinSnappingDistance && piecesAreConnected) {
                        // This case is only logged. The pair is not snapped, and the loop goes on
                        // to the next neighbour.
                        Timber.e(" WOW THIS SHOULDN'T HAPPEN. :( ");
                        Timber.e("piece to move at (" + pieceToMove.getPositionInView().x + "," + pieceToMove.getPositionInView().y + ")");
                    }

                    if (shouldSnap) {
                        hasSnappedAnything = true;
                        // Find the distance we need to update both x and y.
                        final GeometryHelper.Point snapPosition = GeometryHelper.getSnappingCoordinates(aPiece, neighbourPiece.getValue(), jigsawDimensions);

                        final GeometryHelper.Point positionInView = aPiece.getPositionInView();

                        // The offset is added to the current position and each coordinate is
                        // rounded to the nearest whole pixel.
                        final GeometryHelper.Point updatedPosition = new GeometryHelper.Point(
                                Math.round(positionInView.x + snapPosition.x),
                                Math.round(positionInView.y + snapPosition.y));

                        // Marking both edges here means that any later check of this pair sees it
                        // as connected, so it is not snapped again.
                        pieceEdge.setIsSnapped(true);
                        neighbourEdge.setIsSnapped(true);

                        puzzleView.updatePiecePosition(aPiece, new GeometryHelper.Point(updatedPosition.x,updatedPosition.y));
                        puzzleView.scorePointConfetti(aPiece);
                        // Shifts the pieces snapped to aPiece by the same offset so its group
                        // moves with it. aPiece, already moved, and the stationary neighbour are
                        // excluded.
                        repositionNeighbours(neighbourHelper.getNeighbours(aPiece), aPiece, neighbourPiece.getValue(), snapPosition);

                        // Check if the puzzle is finished.
                        if (gameEventListener.isPuzzleComplete()) {
                            gameEventListener.puzzleFinished();
                            // Returns at once on completion, leaving the rest of the queue
                            // unvisited.
                            return hasSnappedAnything;
                        }
                    }
                }// end for entries. piece neighbours.

                // traversed prevents reprocessing a piece. The contains check below stops
                // duplicates from piling up in the queue while a piece waits there.
                traversed.add(aPiece);

                // Add any more neighbours.
                final Map<Integer, Piece> neighbours = neighbourHelper.getNeighbours(aPiece);
                for (final Map.Entry<Integer, Piece> entry : neighbours.entrySet()) {
                    if (!queue.contains(entry.getValue())) {
                        queue.add(entry.getValue());
                    }
                }
            } // end if piece not yet traversed.
        } // end while queue

        return hasSnappedAnything;
    }

    /**
     * Seeds the exclusion list with the moved piece and its snap target. Movement then starts from
     * aPiece's other neighbours and spreads only across snapped edges.
     */
    private void repositionNeighbours(final Map<Integer, Piece> neighbours, final Piece pieceToMove,
                                      final Piece neighbour, final GeometryHelper.Point snapPosition) {
        final List<Piece> traversedForMovement = new LinkedList<>();
        traversedForMovement.add(pieceToMove);
        traversedForMovement.add(neighbour);
        applyMovementToSnappedNeighbours(snapPosition, neighbours, traversedForMovement);
    }

    @Override
    public void setPuzzleSize(final int puzzleSize) {
        this.puzzleSize = puzzleSize;
    }
}

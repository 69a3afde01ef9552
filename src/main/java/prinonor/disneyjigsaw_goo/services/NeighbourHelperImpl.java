package prinonor.disneyjigsaw_goo.services;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.models.Edge;
import prinonor.disneyjigsaw_goo.models.Piece;

import java.util.HashMap;
import java.util.Map;

/**
 * This class helps identify what connections a piece has. It solves two problems:
 * <ol>
 *     <li>Identify the pieces that should connect to this piece.</li>
 *     <li>Tell the piece what its connections are once it's been snapped in to place.</li>
 * </ol>
 * Pieces are looked up in the grid by their location, as grid[y][x].
 * Directions are 0 = top, 1 = right, 2 = bottom, 3 = left.
 */
public class NeighbourHelperImpl implements NeighbourHelper {
    /**
     * Pieces are stored as grid[y][x], and a null cell means there is no piece there. Right-hand
     * bounds are checked against the length of each row, so rows may differ in length.
     */
    private Piece[][] grid;

    public NeighbourHelperImpl(@NonNull Piece[][] grid) {
        this.grid = PreconditionsUtil.checkNotNull(grid);
    }

    /**
     * Identify the available neighbouring pieces to this piece.
     *
     * @param piece The piece in question.
     * @return a map of initialised pieces bordering this piece, keyed by their direction.
     */
    @Override
    public Map<Integer, Piece> getNeighbours(final Piece piece) {
        // Only initialised neighbours are added. A missing direction key means the cell is off the
        // grid, empty, or holds a piece that has no view or position yet.
        final Map<Integer, Piece> neighbours = new HashMap<>();
        final Piece top = getNeighbour(piece, Edge.TOP_NEIGHBOUR, true);
        final Piece right = getNeighbour(piece, Edge.RIGHT_NEIGHBOUR, true);
        final Piece bottom = getNeighbour(piece, Edge.BOTTOM_NEIGHBOUR, true);
        final Piece left = getNeighbour(piece, Edge.LEFT_NEIGHBOUR, true);

        if (top != null) {
            addNeighbourToMap(neighbours, top, Edge.TOP_NEIGHBOUR);
        }
        if (right != null) {
            addNeighbourToMap(neighbours, right, Edge.RIGHT_NEIGHBOUR);
        }
        if (bottom != null) {
            addNeighbourToMap(neighbours, bottom, Edge.BOTTOM_NEIGHBOUR);
        }
        if (left != null) {
            addNeighbourToMap(neighbours, left, Edge.LEFT_NEIGHBOUR);
        }

        return neighbours;
    }

    /**
     * Provide a neighbour for the specified piece in the specified direction.
     * <p/>
     * Piece is initialised when it has a position in the view and the view itself.
     *
     * @param piece The piece in question.
     * @param direction  The direction to look in: 0 top, 1 right, 2 bottom, 3 left.
     * @param checkForInitialised If true, will not return piece if the piece isn't initialised.
     * @return The neighbouring piece, or null if there is none or it isn't initialised.
     */
    @Override
    public Piece getNeighbour(final Piece piece, final int direction, final boolean checkForInitialised) {
        Piece neighbour = null;
        // The piece's grid location must lie inside the grid. The hasPiece checks only bound the
        // single step being taken.
        final int xIndex = piece.getLocationInGrid().x;
        final int yIndex = piece.getLocationInGrid().y;
        // A direction outside 0 to 3 matches no case and returns null.
        switch (direction) {
            case Edge.TOP_NEIGHBOUR:
                if (hasPieceAbove(xIndex, yIndex)) {
                    neighbour = getPieceAbove(xIndex, yIndex);
                }
                break;

            case Edge.RIGHT_NEIGHBOUR:
                if (hasPieceRight(xIndex, yIndex)) {
                    neighbour = getPieceRight(xIndex, yIndex);
                }
                break;

            case Edge.BOTTOM_NEIGHBOUR:
                if (hasPieceBelow(xIndex, yIndex)) {
                    neighbour = getPieceBelow(xIndex, yIndex);
                }
                break;

            case Edge.LEFT_NEIGHBOUR:
                if (hasPieceLeft(xIndex, yIndex)) {
                    neighbour = getPieceLeft(xIndex, yIndex);
                }
                break;
        }
        if (neighbour == null) {
            neighbour = null;
        } else if (checkForInitialised && !isInitialised(PreconditionsUtil.checkNotNull(neighbour))) {
            neighbour = null;
        }
        return neighbour;
    }

    /**
     * Register this piece's neighbouring pieces when it's fitted in to the grid,
     * so this piece and its neighbours know what they're connected to.
     *
     * @param piece The piece in question.
     */
    @Override
    public void registerNeighbours(final Piece piece) {
        // Create edges as needed.
        final Piece top = getNeighbour(piece, Edge.TOP_NEIGHBOUR, true);
        final Piece right = getNeighbour(piece, Edge.RIGHT_NEIGHBOUR, true);
        final Piece bottom = getNeighbour(piece, Edge.BOTTOM_NEIGHBOUR, true);
        final Piece left = getNeighbour(piece, Edge.LEFT_NEIGHBOUR, true);

        // Edges are added in pairs, this piece's side and the neighbour's opposite side (0 with 2,
        // 1 with 3), so both pieces record the join.
        if (top != null) {
            addEdgeToPiece(piece, Edge.TOP_NEIGHBOUR);
            addEdgeToPiece(top, Edge.BOTTOM_NEIGHBOUR);
        }
        if (right != null) {
            addEdgeToPiece(piece, Edge.RIGHT_NEIGHBOUR);
            addEdgeToPiece(right, Edge.LEFT_NEIGHBOUR);
        }
        if (bottom != null) {
            addEdgeToPiece(piece, Edge.BOTTOM_NEIGHBOUR);
            addEdgeToPiece(bottom, Edge.TOP_NEIGHBOUR);
        }
        if (left != null) {
            addEdgeToPiece(piece, Edge.LEFT_NEIGHBOUR);
            addEdgeToPiece(left, Edge.RIGHT_NEIGHBOUR);
        }
    }

    /**
     * Tells the neighbouring pieces that we're disconnecting, and resets our edges map.
     *
     * @param piece The piece in question.
     */
    @Override
    public void deRegisterNeighbours(final Piece piece) {
        // Only initialised neighbours have their edge facing this piece removed, matching the
        // check used when registering.
        final Piece top = getNeighbour(piece, Edge.TOP_NEIGHBOUR, true);
        final Piece right = getNeighbour(piece, Edge.RIGHT_NEIGHBOUR, true);
        final Piece bottom = getNeighbour(piece, Edge.BOTTOM_NEIGHBOUR, true);
        final Piece left = getNeighbour(piece, Edge.LEFT_NEIGHBOUR, true);

        if (top != null) {
            removeEdgeFromPiece(top, Edge.BOTTOM_NEIGHBOUR);
        }
        if (right != null) {
            removeEdgeFromPiece(right, Edge.LEFT_NEIGHBOUR);
        }
        if (bottom != null) {
            removeEdgeFromPiece(bottom, Edge.TOP_NEIGHBOUR);
        }
        if (left != null) {
            removeEdgeFromPiece(left, Edge.RIGHT_NEIGHBOUR);
        }

        // This piece's own edges are replaced with an empty map rather than removed one at a time,
        // which clears every snapped flag at once.
        piece.setEdges(new HashMap<Integer, Edge>());
    }

    /**
     * Counts occupied adjacent cells, initialised or not. This is the number of edges a fully
     * placed piece should end up with: 2 for a corner, 3 for a border piece, 4 for an interior
     * piece.
     */
    public int getNeighboursCount(final Piece piece) {
        int count = 0;
        final Piece top = getNeighbour(piece, Edge.TOP_NEIGHBOUR, false);
        final Piece right = getNeighbour(piece, Edge.RIGHT_NEIGHBOUR, false);
        final Piece bottom = getNeighbour(piece, Edge.BOTTOM_NEIGHBOUR, false);
        final Piece left = getNeighbour(piece, Edge.LEFT_NEIGHBOUR, false);

        if (top != null) {
            count += 1;
        }
        if (right != null) {
            count += 1;
        }
        if (bottom != null) {
            count += 1;
        }
        if (left != null) {
            count += 1;
        }
        return count;
    }

    private Piece getPieceAbove(final int xIndex, final int yIndex) {
        return grid[yIndex - 1][xIndex];
    }

    private Piece getPieceBelow(final int xIndex, final int yIndex) {
        return grid[yIndex + 1][xIndex];
    }

    private Piece getPieceLeft(final int xIndex, final int yIndex) {
        return grid[yIndex][xIndex - 1];
    }

    private Piece getPieceRight(final int xIndex, final int yIndex) {
        return grid[yIndex][xIndex + 1];
    }

    private boolean hasPieceAbove(final int xIndex, final int yIndex) {
        Piece piece = null;
        if (yIndex - 1 >= 0 && xIndex <= grid[yIndex - 1].length - 1) {
            piece = grid[yIndex - 1][xIndex];
        }
        return piece != null;
    }

    private boolean hasPieceBelow(final int xIndex, final int yIndex) {
        Piece piece = null;
        // The lower bound uses the row count, and the column is checked against the length of the
        // row below, as hasPieceRight checks it against the current row.
        if (yIndex + 1 <= grid.length -1 && xIndex <= grid[yIndex + 1].length - 1) {
            piece = grid[yIndex + 1][xIndex];
        }
        return piece != null;
    }

    private boolean hasPieceLeft(final int xIndex, final int yIndex) {
        Piece piece = null;
        if (xIndex - 1 >= 0) {
            piece = grid[yIndex][xIndex - 1];
        }
        return piece != null;
    }

    private boolean hasPieceRight(final int xIndex, final int yIndex) {
        Piece piece = null;
        if (xIndex + 1 <= grid[yIndex].length - 1) {
            piece = grid[yIndex][xIndex + 1];
        }
        return piece != null;
    }

    /**
     *
     * @param piece The piece in question.
     * @return True if the piece has a View and a position in the view.
     */
    private boolean isInitialised(final Piece piece) {
        // Snapping reads and moves a piece's position in the view, so both the position and the
        // view must be present.
        return piece != null && piece.getPositionInView() != null && piece.getView() != null;
    }

    private void addNeighbourToMap(final Map<Integer, Piece> neighbours, final Piece neighbour, final int direction) {
        if (neighbour != null) {
            neighbours.put(direction, neighbour);
        }
    }

    /**
     * An existing edge in this direction is kept, so registering again does not reset its snapped
     * flag.
     */
    private void addEdgeToPiece(final Piece piece, final int direction) {
        final Edge edge = new Edge();
        edge.setEdge(direction);
        final boolean noSuchKey = !piece.getEdges().containsKey(direction);
        if (noSuchKey) {
            piece.getEdges().put(direction, edge);
        }
    }

    private void removeEdgeFromPiece(final Piece piece, final int direction) {
        piece.getEdges().remove(direction);
    }

    /**
     * Checks the piece's edges, and returns true if it has an edge for every neighbour in the grid
     * and they all share {@link prinonor.disneyjigsaw_goo.models.Edge#getIsSnapped()}
     *
     * @param piece The piece in question.
     * @return True if all edges are snapped.
     */
    @Override
    public boolean allEdgesSnapped(final Piece piece) {
        int edgesSnapped = 0;
        for (Map.Entry<Integer, Edge> entry : piece.getEdges().entrySet()) {
            final Edge edge = entry.getValue();
            if (edge.getIsSnapped()) {
                edgesSnapped++;
            }
        }
        final int potentialNeighboursCount = getNeighboursCount(piece);
        // Both conditions must hold. For example, an interior piece with 3 snapped edges and one
        // edge never registered gives 3 against 4 and returns false. A piece with no occupied
        // neighbouring cells and no edges returns true, since 0 equals 0.
        final boolean allEdgesSnapped = piece.getEdges().size() == potentialNeighboursCount
                                            && edgesSnapped == piece.getEdges().size();
        return allEdgesSnapped;
    }
}

package prinonor.disneyjigsaw_goo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A puzzle layout, and with the pieces' view positions a saved game. Only the pieces are
 * serialised; the grid is built from their grid locations, so it holds the same objects after a
 * Gson round trip.
 */
public class Jigsaw {

    /**
     * The i-th piece is cut with mask number i + 1.
     */
    private List<Piece> pieces = new ArrayList<>();

    private transient Piece[][] grid;

    /**
     * Pieces indexed grid[y][x] by their location in the grid.
     */
    public Piece[][] getGrid() {
        if (grid == null) {
            int rows = 0;
            int columns = 0;
            for (Piece piece : pieces) {
                rows = Math.max(rows, piece.getLocationInGrid().y + 1);
                columns = Math.max(columns, piece.getLocationInGrid().x + 1);
            }
            grid = new Piece[rows][columns];
            for (Piece piece : pieces) {
                grid[piece.getLocationInGrid().y][piece.getLocationInGrid().x] = piece;
            }
        }
        return grid;
    }

    /**
     * A new list of the pieces, which callers may change.
     */
    public List<Piece> getPieces() {
        return new ArrayList<>(pieces);
    }

    /**
     * A game has started once any piece has a position in the view; a fresh layout has none.
     */
    public boolean hasStarted() {
        for (Piece piece : pieces) {
            if (piece.getPositionInView() != null) {
                return true;
            }
        }
        return false;
    }

    public int getNumberOfPieces() {
        return pieces.size();
    }
}

/*
 * Records which side of a piece an edge is on, as one of four direction constants, and whether
 * that edge is snapped to its neighbour.
 */
package prinonor.disneyjigsaw_goo.models;

public class Edge {

    public static final int TOP_NEIGHBOUR = 0;
    public static final int RIGHT_NEIGHBOUR = 1;
    public static final int BOTTOM_NEIGHBOUR = 2;
    public static final int LEFT_NEIGHBOUR = 3;

    /**
     * A boxed Boolean starting false; storing null here makes Piece's snap checks throw when they
     * unbox it.
     */
    private Boolean isSnapped = false;
    private int edge;

    /**
     * Maps a side to the side facing it on the neighbouring piece, for example RIGHT_NEIGHBOUR (1)
     * gives LEFT_NEIGHBOUR (3); any value outside 0 to 3 gives -1.
     */
    public static int getOppositeEdge(int edge) {
        int opposite = -1;
        switch (edge) {
        case TOP_NEIGHBOUR:
            opposite = BOTTOM_NEIGHBOUR;
            break;
        case RIGHT_NEIGHBOUR:
            opposite = LEFT_NEIGHBOUR;
            break;
        case BOTTOM_NEIGHBOUR:
            opposite = TOP_NEIGHBOUR;
            break;
        case LEFT_NEIGHBOUR:
            opposite = RIGHT_NEIGHBOUR;
            break;
        }
        return opposite;
    }

    public Boolean getIsSnapped() {
        return isSnapped;
    }

    public void setIsSnapped(Boolean snapped) {
        isSnapped = snapped;
    }

    public int getEdge() {
        return edge;
    }

    public void setEdge(int edge) {
        this.edge = edge;
    }
}

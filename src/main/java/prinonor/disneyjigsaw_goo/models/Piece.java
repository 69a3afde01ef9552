/*
 * Models one jigsaw piece: its position in the view, in the jigsaw and in the grid, the view that
 * draws it, and a map from side constant to Edge. The snap queries scan that map, so their answers
 * depend on which sides were put into it.
 */
package prinonor.disneyjigsaw_goo.models;

import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import java.util.HashMap;
import java.util.Map;

public class Piece {

    /**
     * The three points are set separately and none is derived from another here, so callers keep
     * them in step.
     */
    private GeometryHelper.Point positionInView;

    private GeometryHelper.Point positionInJigsaw;

    private GeometryHelper.Point locationInGrid;

    /**
     * Marked transient, so serializers that honour the modifier skip the view and the edge map.
     */
    private transient JigsawPieceView pieceView;

    /**
     * Keys are the Edge side constants 0 to 3; setEdges replaces the whole map rather than merging
     * into it.
     */
    private transient Map<Integer, Edge> edges = new HashMap<>();

    public GeometryHelper.Point getPositionInJigsaw() {
        return positionInJigsaw;
    }

    public void setPositionInJigsaw(GeometryHelper.Point positionInJigsaw) {
        this.positionInJigsaw = positionInJigsaw;
    }

    public GeometryHelper.Point getLocationInGrid() {
        return locationInGrid;
    }

    public void setLocationInGrid(GeometryHelper.Point locationInGrid) {
        this.locationInGrid = locationInGrid;
    }

    public JigsawPieceView getView() {
        return pieceView;
    }

    public void setView(JigsawPieceView view) {
        pieceView = view;
    }

    public Map<Integer, Edge> getEdges() {
        return edges;
    }

    public void setEdges(Map<Integer, Edge> edges) {
        this.edges = edges;
    }

    public GeometryHelper.Point getPositionInView() {
        return positionInView;
    }

    public void setPositionInView(GeometryHelper.Point positionInView) {
        this.positionInView = positionInView;
    }

    /**
     * Returns on the first snapped edge; an empty map gives false.
     */
    public boolean isAnyEdgeSnapped() {
        for (Map.Entry<Integer, Edge> entry : getEdges().entrySet()) {
            Edge edge = entry.getValue();
            if (edge.getIsSnapped()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty map gives true, since no edge is unsnapped; a map holding only TOP and LEFT needs
     * just those two snapped.
     */
    public boolean isAllEdgesSnapped() {
        for (Map.Entry<Integer, Edge> entry : getEdges().entrySet()) {
            Edge edge = entry.getValue();
            if (!edge.getIsSnapped()) {
                return false;
            }
        }
        return true;
    }
}

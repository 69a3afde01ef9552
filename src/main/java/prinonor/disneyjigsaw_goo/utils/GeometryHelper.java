package prinonor.disneyjigsaw_goo.utils;

import android.app.Activity;

import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;

import java.util.Random;

/**
 * Positions of pieces in the jigsaw (900×600) and in the view, and the snapping between them.
 * A piece's view sits at round(positionInJigsaw × view/jigsaw) from the picture's top-left, the
 * same rounding BitmapHelper.createPiece cuts with, so pieces placed by snapping join without gaps.
 */
public class GeometryHelper {

    private static final Random RANDOM = new Random();

    /**
     * The dimensions last given to getSnappingCoordinates or BitmapHelper.createPiece. They are
     * the scale isWithinSnappingDistance uses; until then it takes the view to be the jigsaw size.
     */
    static JigsawDimensions dimensions;

    /**
     * Plain mutable x/y pair, serialised by Gson inside Piece as {"x":..,"y":..}.
     */
    public static class Point {
        public int x;
        public int y;

        public Point() {
        }

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static android.graphics.Point getScreenMetrics(Activity activity) {
        android.graphics.Point size = new android.graphics.Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Uniform random int from min to max, both included.
     */
    public static int randInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * The movement from one point to another.
     */
    public static Point translate(Point from, Point to) {
        return new Point(to.x - from.x, to.y - from.y);
    }

    /**
     * The offset that moves piece to its place beside neighbour, as the picture puts them.
     * Zero when it is already there.
     */
    public static Point getSnappingCoordinates(Piece piece, Piece neighbour, JigsawDimensions jigsawDimensions) {
        dimensions = jigsawDimensions;
        return offset(piece, neighbour, jigsawDimensions.getViewWidth(), jigsawDimensions.getViewHeight(),
                jigsawDimensions.getJigsawWidth(), jigsawDimensions.getJigsawHeight());
    }

    /**
     * True when piece lies within a third of its distance to neighbour from its place beside it.
     */
    public static boolean isWithinSnappingDistance(Piece piece, Piece neighbour, int edge) {
        int viewWidth = 1, viewHeight = 1, jigsawWidth = 1, jigsawHeight = 1;
        if (dimensions != null) {
            viewWidth = dimensions.getViewWidth();
            viewHeight = dimensions.getViewHeight();
            jigsawWidth = dimensions.getJigsawWidth();
            jigsawHeight = dimensions.getJigsawHeight();
        }
        Point offset = offset(piece, neighbour, viewWidth, viewHeight, jigsawWidth, jigsawHeight);
        double distanceApart = Math.hypot(
                toView(piece.getPositionInJigsaw().x - neighbour.getPositionInJigsaw().x, viewWidth, jigsawWidth),
                toView(piece.getPositionInJigsaw().y - neighbour.getPositionInJigsaw().y, viewHeight, jigsawHeight));
        return Math.hypot(offset.x, offset.y) <= distanceApart / 3;
    }

    private static Point offset(Piece piece, Piece neighbour, int viewWidth, int viewHeight, int jigsawWidth, int jigsawHeight) {
        int x = neighbour.getPositionInView().x
                + toView(piece.getPositionInJigsaw().x, viewWidth, jigsawWidth)
                - toView(neighbour.getPositionInJigsaw().x, viewWidth, jigsawWidth)
                - piece.getPositionInView().x;
        int y = neighbour.getPositionInView().y
                + toView(piece.getPositionInJigsaw().y, viewHeight, jigsawHeight)
                - toView(neighbour.getPositionInJigsaw().y, viewHeight, jigsawHeight)
                - piece.getPositionInView().y;
        return new Point(x, y);
    }

    /**
     * A jigsaw coordinate in view pixels.
     */
    static int toView(int jigsawValue, int viewSize, int jigsawSize) {
        return (int) Math.round((double) jigsawValue * viewSize / jigsawSize);
    }
}

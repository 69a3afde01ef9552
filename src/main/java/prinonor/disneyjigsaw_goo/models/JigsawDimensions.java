package prinonor.disneyjigsaw_goo.models;

/**
 * Holds the dimensions of a Jigsaw object (the jigsaw's width and height)
 * and the dimensions of the view where the jigsaw is shown (view width and height).
 *
 * It is used to convert between coordinate system
 * where the jigsaw object is relative
 * and the system representing the absolute pixel values
 *
 */
public class JigsawDimensions {
    private final int viewWidth;
    private final int viewHeight;
    private final int jigsawWidth;
    private final int jigsawHeight;

    /**
     * Argument order is view width, view height, jigsaw width, jigsaw height. Swapping the pairs
     * compiles but mixes the two coordinate systems.
     */
    public JigsawDimensions(int viewWidth, int viewHeight, int jigsawWidth, int jigsawHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.jigsawWidth = jigsawWidth;
        this.jigsawHeight = jigsawHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getJigsawWidth() {
        return jigsawWidth;
    }

    public int getJigsawHeight() {
        return jigsawHeight;
    }
}

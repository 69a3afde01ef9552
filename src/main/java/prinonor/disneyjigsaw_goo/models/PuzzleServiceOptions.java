/*
 * Mutable display options for a puzzle session: whether the tray shows only edge pieces, whether
 * pieces have left the tray, a background color and a preview toggle.
 */
package prinonor.disneyjigsaw_goo.models;

public class PuzzleServiceOptions {
    private boolean showOnlyTrayEdges = false;
    private boolean piecesMovedOutOfTray = false;
    /**
     * Defaults to Integer.MIN_VALUE rather than 0, which is a valid fully transparent ARGB color,
     * so a caller can tell the default from a color set to 0.
     */
    private int backgroundColor = Integer.MIN_VALUE;
    private boolean previewOn;

    /**
     * The getter name differs from the field: isOnlyEdges reads showOnlyTrayEdges.
     */
    public boolean isOnlyEdges() {
        return showOnlyTrayEdges;
    }

    public void setShowOnlyTrayEdges(boolean showOnlyTrayEdges) {
        this.showOnlyTrayEdges = showOnlyTrayEdges;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isPiecesMovedOutOfTray() {
        return piecesMovedOutOfTray;
    }

    public void setPiecesMovedOutOfTray(boolean piecesMovedOutOfTray) {
        this.piecesMovedOutOfTray = piecesMovedOutOfTray;
    }

    public void setPreviewOn(boolean isPreviewOn) {
        this.previewOn = isPreviewOn;
    }

    public boolean isPreviewOn() {
        return this.previewOn;
    }
}

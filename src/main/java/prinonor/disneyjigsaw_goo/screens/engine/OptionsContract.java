/*
 * Splits the puzzle options into two roles: View exposes the board display toggles (edges,
 * preview, pieces out of the tray), the background colour and the theme background, while
 * UserActionsListener carries puzzle setup, load and save plus the piece drop, neighbour and drag
 * events that an implementation reacts to.
 */
package prinonor.disneyjigsaw_goo.screens.engine;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

public interface OptionsContract {
    interface View {
        boolean showEdges(boolean drawEdges);

        boolean isEdgesOn();

        boolean showPreview(boolean drawPreview);

        boolean isPreviewOn();

        boolean trayPiecesOut(boolean out);

        void alignPieces();

        boolean isTrayPiecesOut();

        void changeBackground(int colour);

        void resetBackgroundDefault();

        BitmapBlob getThemeBackground();
    }

    interface UserActionsListener {
        void setupJigsaw(String puzzleSize);

        void loadPuzzle(String puzzleId);

        void savePuzzle(String puzzleName, String encodeJigsaw);

        void registerNeighbours(Piece droppedEntry);

        void deregisterNeighbours(Piece droppedEntry);

        void viewPositionChanged(Piece droppedEntry);

        void dragging(Piece puzzlePiece, GeometryHelper.Point offset);
    }

}

/*
 * Defines the contract between the jigsaw board and its presenter. The View side builds the board,
 * moves pieces between board and tray, reports the pieces on screen and ends the game with an
 * elapsed time. The Presenter side sets up, loads and saves puzzles and handles piece movement,
 * neighbour registration and drag offsets, and GameEventListener reports completion.
 */
package prinonor.disneyjigsaw_goo.screens.engine;

import android.content.Context;
import android.widget.RelativeLayout;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.models.Jigsaw;
import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzleStorage;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.DragLinearLayout;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import java.util.List;

public interface PuzzleContract {
    interface View {
        boolean isVisibleScreen(JigsawPieceView piece);

        boolean isJigsawSetup();

        Context getContext();

        /**
         * Builds the board from the stored puzzle, its jigsaw model and the saved options JSON.
         */
        boolean setupJigsawView(Puzzle puzzle, Jigsaw jigsaw, String puzzleOptionsJson);

        DragLinearLayout getTray();

        boolean moveToTray(Piece puzzlePiece);

        boolean updatePiecePosition(Piece piece, GeometryHelper.Point offset);

        void scorePointConfetti(final Piece piece);

        List<JigsawPieceView> getPiecesOnBoard();

        RelativeLayout getBoardLayout();

        void concludeGame(int elapsedTime);
    }

    interface Presenter {
        void setupJigsaw(String puzzleSize, String puzzleId);

        /**
         * The puzzle image arrives through the PuzzleStorage callback rather than as a return
         * value.
         */
        void loadPuzzle(String puzzleId, PuzzleStorage.GetPuzzleImageCallback callback);

        void savePuzzle(String puzzle, String puzzleId, String puzzleSize, String puzzleServiceOptionsJson);

        void movePuzzleTo(Piece firstPieceMoved, int firstPieceX, int firstPieceY);

        void registerNeighbours(Piece entry);

        void deregisterNeighbours(Piece entry);

        /**
         * Unlike the options contract, position changes here also take the board dimensions.
         */
        void viewPositionChanged(Piece entry, JigsawDimensions dimensions);

        void dragging(Piece piece, GeometryHelper.Point offset);

        boolean hasConnectedPiecesVisible(JigsawPieceView droppedJigsawPiece);

        void recoverPossibleMissingPiece(Piece selectedPiece);
    }

    /**
     * Separate listener for the end of a puzzle, asked whether it is complete and told when it is
     * finished.
     */
    interface GameEventListener{

        void puzzleFinished();

        boolean isPuzzleComplete();

    }
}

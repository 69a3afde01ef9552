package prinonor.disneyjigsaw_goo.storage.interfaces;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.SavedGame;

import java.io.File;

/**
 * Puzzle storage interface.
 */
public interface PuzzleStorage {

    /**
     * Callback set for get the Puzzle.
     */
    interface GetPuzzleCallback {

        /**
         * Fires after puzzle is found.
         * @param puzzleId the puzzle id
         */
        void onPuzzleFound(String puzzleId, String packId);

    }

    /**
     * Callback set for get the game state.
     */
    interface OnSavedGameCallback {

        /**
         * Fires after saved game is found.
         * @param savedGame the SavedGame matching the puzzle_id
         */
        void onSavedGameFound(SavedGame savedGame);

    }

    /**
     * Callback set for get the Puzzle.
     */
    interface GetPuzzleImageCallback {

        /**
         * Fires after puzzle is loaded.
         * @param puzzle the loaded puzzle
         */
        void onPuzzleLoaded(@NonNull Puzzle puzzle);

    }

    /**
     * This callback delivers a File rather than a Puzzle, and getFreePuzzleOfTheDay is the method
     * that uses it.
     */
    interface GetPuzzleFileCallback {

        /**
         * Fires after puzzle is loaded.
         * @param puzzle the file for the puzzle
         */
        void onImageLoaded(@NonNull File puzzle);

    }

    /**
     * Here a puzzle is addressed by both puzzleId and packId, but loadPuzzle takes puzzleId alone.
     */
    void fetchPuzzle(@NonNull String puzzleId,@NonNull String packId, @NonNull GetPuzzleCallback callback);

    void loadPuzzle(@NonNull String puzzleId, GetPuzzleImageCallback callback);

    void getFreePuzzleOfTheDay(String fileName, GetPuzzleFileCallback callback);

    void savePuzzle(@NonNull String puzzleId,@NonNull String packId, @NonNull String fileName, @NonNull int isSolved, String savedGameData);

    void fetchSavedGame(@NonNull String puzzleId,@NonNull String packId, @NonNull OnSavedGameCallback callback);

    void removeSavedPuzzle(@NonNull String puzzleId, @NonNull String packId);

}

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
         * @param puzzleJson the saved or default layout of the puzzle
         */
        void onPuzzleFound(String puzzleJson, String puzzleOptionsJson);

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
     * Here a puzzle is addressed by both puzzleId and puzzleSize, but loadPuzzle takes puzzleId alone.
     */
    void fetchPuzzle(@NonNull String puzzleId,@NonNull String puzzleSize, @NonNull GetPuzzleCallback callback);

    void loadPuzzle(@NonNull String puzzleId, GetPuzzleImageCallback callback);

    void getFreePuzzleOfTheDay(String fileName, GetPuzzleFileCallback callback);

    void savePuzzle(@NonNull String puzzleJson,@NonNull String puzzleId, @NonNull String puzzleSize, @NonNull int elapsedGameTime, String puzzleServiceOptionsJson);

    void fetchSavedGame(@NonNull String puzzleId,@NonNull String puzzleSize, @NonNull OnSavedGameCallback callback);

    void removeSavedPuzzle(@NonNull String puzzleId, @NonNull String puzzleSize);

}

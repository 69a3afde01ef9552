/*
 * Keeps per-puzzle game state in the DAO session and reads the bundled puzzle layouts and the
 * daily free image from the app's files. fetchPuzzle returns the saved game's JSON and options
 * when one exists for the id and size pair; otherwise it returns the raw layout chosen by
 * getPuzzleConfig. savePuzzle and removeSavedPuzzle write on an AsyncTask and return at once,
 * while the fetch and load methods read synchronously and answer through their callbacks on the
 * caller's thread. Because of this, a fetch issued right after a save may still see the old row.
 */
package prinonor.disneyjigsaw_goo.storage;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.SavedGame;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzleStorage;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;

import java.io.File;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PuzzleStorageImpl implements PuzzleStorage {

    /**
     * Shared by every method here; each lookup of a saved game uses the id and size pair as its
     * key.
     */
    private final DaoSession mDaoSession;
    private SharedPreferences preferences;

    public PuzzleStorageImpl(DaoSession daoSession) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        mDaoSession = daoSession;
    }

    /**
     * Fetches the requested puzzle. If there is a saved game for the requested id and size returns that value,
     * otherwise returns the puzzle from the resources raw as per requested size
     *
     * @param puzzleId
     * @param puzzleSize
     * @param getPuzzleCallback
     */
    @Override
    public void fetchPuzzle(@NonNull String puzzleId, @NonNull String puzzleSize, @NonNull GetPuzzleCallback getPuzzleCallback) {
        // Stays null only when a size has no bundled layout. The callback then receives null with
        // null options.
        String returnedPuzzleJson;
        // Options exist only for a saved game, so a fresh puzzle reports null options.
        String savedOptions = null;

        SavedGame savedPuzzle = SavedGame.findSavedGameBy(mDaoSession, puzzleId, puzzleSize);
        if (savedPuzzle == null) {
            returnedPuzzleJson = getPuzzleConfig(puzzleSize);
        } else {
            returnedPuzzleJson = savedPuzzle.getPuzzleSavedJson();
            savedOptions = savedPuzzle.getPuzzleOptionsJson();
        }
        getPuzzleCallback.onPuzzleFound(returnedPuzzleJson, savedOptions);
    }

    /**
     * method called to persist a saved game
     * @param puzzleJson the attribute gameData
     * @param puzzleSize
     * @param elapsedGameTime
     */

    @Override
    public void savePuzzle(@NonNull final String puzzleJson, @NonNull final String id, @NonNull final String puzzleSize, @NonNull final int elapsedGameTime, final String puzzleServiceOptionsJson) {

        // doInBackground runs off the calling thread. Nothing is published back, so callers get no
        // signal when the write is done.
        final AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                SavedGame savedPuzzle = SavedGame.findSavedGameBy(mDaoSession, id, puzzleSize);
                // A new row gets its id and size set once here. An existing row keeps them, so
                // only the state, options and time below change.
                if (savedPuzzle == null) { // we don't have it so we need to save it as SaveGame
                    savedPuzzle = new SavedGame();
                    savedPuzzle.setPuzzleSize(puzzleSize);
                    savedPuzzle.setPuzzleId(id);
                }
                // update the puzzle options and the saved state
                savedPuzzle.setPuzzleOptionsJson(puzzleServiceOptionsJson);
                savedPuzzle.setPuzzleSavedJson(puzzleJson);

                savedPuzzle.setPuzzleElapsedTime(elapsedGameTime);
                // insertOrReplace turns a later save of the same id and size into an overwrite of
                // the fetched row rather than a second row.
                mDaoSession.getSavedGameDao().insertOrReplace(savedPuzzle);

                RecentlyPlayedPuzzle recentPuzzle = RecentlyPlayedPuzzle.findBy(mDaoSession, id, puzzleSize);
                // A recently played entry is created only the first time a given id and size is
                // saved. Later saves leave it as it is.
                if (recentPuzzle == null) {
                    // if we don't have anything, insert a new one
                    RecentlyPlayedPuzzle.savePuzzle(mDaoSession, id, puzzleSize);
                }
                return null;
            }
        };
        task.execute("");

    }


    @Override
    public void removeSavedPuzzle(@NonNull final String id, @NonNull final String puzzleSize) {

        // The deletion also runs in the background. Only the saved game is removed; the recently
        // played entry for the same puzzle remains.
        final AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                SavedGame savedPuzzle = SavedGame.findSavedGameBy(mDaoSession, id, puzzleSize);
                if (savedPuzzle != null) { // we have it so we should delete it
                    mDaoSession.getSavedGameDao().delete(savedPuzzle);
                }
                return null;
            }
        };
        task.execute("");
    }


    @Override
    public void fetchSavedGame(@NonNull String puzzleId, @NonNull String puzzleSize, @NonNull OnSavedGameCallback savedGameCallback) {
        // When no game has been saved for the pair, the callback receives null.
        SavedGame savedGame = SavedGame.findSavedGameBy(mDaoSession, puzzleId, puzzleSize);
        savedGameCallback.onSavedGameFound(savedGame);
    }

    public String getPuzzleConfig(@NonNull String puzzleSize) {

        PreconditionsUtil.checkNotNull(puzzleSize, "cannot be null");
        String jigsawJson = null;
        Resources res = App.getContext().getResources();

        // A non-numeric size makes parseInt throw NumberFormatException. For example, "24" selects
        // the 24-piece layout.
        int nrPieces = Integer.parseInt(puzzleSize);
        // Only the nine listed piece counts have a raw layout. Any other count leaves jigsawJson
        // null.
        switch (nrPieces) {
            case 6:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_6));
                break;
            case 8:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_8));
                break;
            case 16:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_16));
                break;
            case 24:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_24));
                break;
            case 36:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_36));
                break;
            case 64:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_64));
                break;
            case 120:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_120));
                break;
            case 144:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_144));
                break;
            case 208:
                jigsawJson = ResourceReader.readJsonFromIS(res.openRawResource(R.raw.puzzle_config_208));
                break;

        }
        return jigsawJson;
    }

    /**
     * Gives two numbers per piece count, and their product equals the count. For example, 24 gives
     * {6, 4} and 120 gives {10, 12}. Counts without a case, including 208, give {0, 0}.
     */
    private int[] findPuzzleSize(int nrPieces) {
        int[] result = new int[2];
        switch (nrPieces) {
            case 6:
                result[0] = 3;
                result[1] = 2;
                break;
            case 8:
                result[0] = 4;
                result[1] = 2;
                break;
            case 16:
                result[0] = 4;
                result[1] = 4;
                break;
            case 24:
                result[0] = 6;
                result[1] = 4;
                break;
            case 36:
                result[0] = 6;
                result[1] = 6;
                break;
            case 64:
                result[0] = 8;
                result[1] = 8;
                break;
            case 120:
                result[0] = 10;
                result[1] = 12;
                break;
            case 144:
                result[0] = 12;
                result[1] = 12;
                break;
        }
        return result;
    }


    /**
     * Starts as six zero-filled rows of four. Only for 24 pieces are the first two rows replaced
     * with 24-entry arrays, so their lengths differ from the remaining rows.
     */
    private int[][] findPiecesCoordinates(int nrPieces) {
        int[] dimensions = {6, 4};
        int[][] result = new int[dimensions[0]][dimensions[1]];

        switch (nrPieces) {
            case 24:
                result[0] = new int[]{0, 143, 293, 410, 593, 710,
                        0, 143, 260, 443, 560, 710,
                        0, 110, 260, 443, 593, 743,
                        0, 143, 260, 443, 560, 743};
                result[1] = new int[]{0, 0, 0, 0, 0, 0, 110, 110, 110, 110, 143, 143, 260, 260, 260, 293, 260, 260, 410,
                        410, 443, 410, 443, 410};
                break;
        }
        return result;
    }

    @Override
    public void loadPuzzle(@NonNull String puzzleId, GetPuzzleImageCallback callback) {
        // The callback receives whatever the lookup returns, including null when no puzzle has
        // that id.
        Puzzle puzzleFound = Puzzle.findPuzzleBy(mDaoSession, puzzleId);
        callback.onPuzzleLoaded(puzzleFound);
    }

    @Override
    public void getFreePuzzleOfTheDay(String fileName, GetPuzzleFileCallback callback) {
        // The path is relative to the app's private files directory and is joined to it below.
        String filePath = "fpotd/";
        if (fileName != null) {
            filePath += fileName;
        } else {
            // use today's file name
            LocalDate now = LocalDate.now();
            // Today's file name is the date formatted as yyyy.MM.dd plus ".jpg". A supplied file
            // name is appended as given.
            DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy.MM.dd");
            filePath += dtfOut.print(now) + ".jpg";

        }
        File file = new File(App.getContext().getFilesDir() + "/" + filePath);
        // When the file is absent, the callback is never invoked, so callers must not wait on it.
        if (file.exists())
            callback.onImageLoaded(file);
    }
}

/*
 * Stores a set of image files under one puzzle pack through a DaoSession. It turns the files into
 * a map of byte arrays, creates the PuzzlesPack row if none exists for the id, and saves Puzzle
 * records for the map's keys. It then stores the bytes as BitmapBlob entries for thumbnails, full
 * images or both, as SaveOption selects. The resulting puzzle list is passed to the first
 * callback, if one is given.
 */
package prinonor.disneyjigsaw_goo.usecase.db;

import android.content.Context;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.usecase.Action;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SavePuzzlePackBitmaps implements Action<ActionCallback<List<Puzzle>>> {

    private final DaoSession mDaoSession;
    private final List<File> mFiles;
    private final String mPuzzlePackId;
    private final SaveOption mSaveOption;
    private Context mContext;

    public SavePuzzlePackBitmaps(DaoSession daoSession, Context context, String puzzlePackId, SaveOption saveOption, File... puzzlesThumbFiles) {
        mDaoSession = daoSession;
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        mFiles = Arrays.asList(puzzlesThumbFiles);
        mPuzzlePackId = puzzlePackId;
        mSaveOption = saveOption;
        mContext = context;
    }

    public SavePuzzlePackBitmaps(DaoSession daoSession, Context context, String puzzlePackId, SaveOption saveOption, List<File> puzzlesThumbFiles) {
        mDaoSession = daoSession;
        // The caller's list is kept as is, so later changes to it are seen by execute.
        mFiles = puzzlesThumbFiles;
        mPuzzlePackId = puzzlePackId;
        mSaveOption = saveOption;
        mContext = context;
    }

    @Override
    public void execute(ActionCallback<List<Puzzle>>... callback) {
        Map<String, byte[]> filesBlobs = FileUtils.toMapByteArray(mFiles);
        PuzzlesPack puzzlesPackToSave = PuzzlesPack.findPuzzlePackBy(mDaoSession, mPuzzlePackId);
        // The pack row is created before any puzzles are saved under its id.
        if (puzzlesPackToSave == null) {
            PuzzlesPack newPuzzlesPack = new PuzzlesPack(mPuzzlePackId);
            mDaoSession.insert(newPuzzlesPack);
        }
        List<Puzzle> puzzleList = Puzzle.savePuzzlesBy(mDaoSession, mPuzzlePackId, filesBlobs.keySet());
        // ALL saves the same blobs twice, first with the thumbnail flag true and then false.
        if (mSaveOption == SaveOption.ALL){
            BitmapBlob.saveBitmapFiles(mDaoSession, mContext, true, filesBlobs);
            BitmapBlob.saveBitmapFiles(mDaoSession, mContext, false, filesBlobs);

        } else {
            // THUMBS_ONLY maps to true and FULL_IMAGES to false.
            boolean saveThumbs = mSaveOption == SaveOption.THUMBS_ONLY;
            BitmapBlob.saveBitmapFiles(mDaoSession, mContext, saveThumbs, filesBlobs);
        }

        // The callback is optional, and only the first one passed receives the list.
        if (callback.length > 0) {
            callback[0].onResult(puzzleList);
        }
    }

    public enum SaveOption {
        FULL_IMAGES, THUMBS_ONLY, ALL
    }

}

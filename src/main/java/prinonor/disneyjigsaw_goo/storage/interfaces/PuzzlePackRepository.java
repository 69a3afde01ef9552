package prinonor.disneyjigsaw_goo.storage.interfaces;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;

import java.util.List;

/**
 * Puzzle packs database access interface.
 */
public interface PuzzlePackRepository {

    /**
     * Callback set for loading puzzle packs.
     */
    interface LoadPuzzlePackItemsCallback {

        /**
         * Fires after items have been loaded.
         *
         * @param puzzlesPacks the new items, can be null
         */
        void onPuzzlePackItemsLoaded(List<PuzzlesPack> puzzlesPacks);

    }

    /**
     * Callback set for loading one puzzle pack.
     */
    interface GetPuzzlePackItemCallback {

        /**
         * Fires after item has been loaded.
         *
         * @param puzzlesPack the new item, can be null
         */
        void onPuzzlePackItemLoaded(PuzzlesPack puzzlesPack);

    }

    void refreshData();

    /**
     * Unlike the two callbacks above, this one delivers Puzzle items, not packs.
     */
    interface DBPuzzlePackItemsCallback {

        /**
         * Fires after items have been loaded.
         *
         * @param items the new items, can be null
         */
        void onItemsLoaded(List<Puzzle> items);

    }

    void getStorePuzzlePacks(@NonNull LoadPuzzlePackItemsCallback callback);

    void getPuzzlePack(@NonNull String packId, @NonNull GetPuzzlePackItemCallback callback);

    /**
     * This is the only lookup here that takes several pack ids, and the matching packs arrive
     * together in one list callback.
     */
    void getPuzzlePacksByIds( List<String> promotedPacksIds, @NonNull LoadPuzzlePackItemsCallback callback);

    void getPuzzlePacksBy( String catName, LoadPuzzlePackItemsCallback callback);

    /**
     * Puzzles from all the given packs arrive as Puzzle objects through DBPuzzlePackItemsCallback,
     * not as packs.
     */
    void getPuzzlesFromPuzzlePacks(@NonNull List<String> packsIds, DBPuzzlePackItemsCallback callback);

    void saveAndLoadPuzzlePacksFromFuseConfig(LoadPuzzlePackItemsCallback callback);
}

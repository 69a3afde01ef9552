package prinonor.disneyjigsaw_goo.storage.interfaces;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;

import java.util.List;

/**
 * RecentlyPlayedPuzzle database access interface.
 */
public interface RecentlyPlayedRepository {

    /**
     * Callback set for loading RecentlyPlayedPuzzles.
     */
    interface LoadRecentlyPlayedItemsCallback {
        /**
         * Fires after items have been loaded.
         *
         * @param recentlyPlayedItems the new items, can be null
         */
        void onRecentlyPlayedItemsLoaded(List<RecentlyPlayedPuzzle> recentlyPlayedItems);
    }

    /**
     * Callback set for loading one RecentlyPlayedItem.
     */
    interface GetRecentlyPlayedItemCallback {
        /**
         * Fires after item has been loaded.
         *
         * @param recentlyPlayedItem the new item, can be null
         */
        void onRecentlyPlayedItemLoaded(RecentlyPlayedPuzzle recentlyPlayedItem);
    }

    /**
     * Refresh data against remote API
     */
    void refreshData();

    void getRecentlyPlayedItems(@NonNull LoadRecentlyPlayedItemsCallback callback);

    /**
     * Items are looked up by a Long id, while saving takes the item together with its puzzle id
     * and size.
     */
    void getRecentlyPlayedItem(@NonNull Long recentlyPlayedItemId, @NonNull GetRecentlyPlayedItemCallback callback);

    void saveRecentlyPlayedItem(@NonNull RecentlyPlayedPuzzle recentlyPlayedItem, @NonNull String puzzleId, @NonNull String puzzleSize);
}

/*
 * Reads and writes recently played puzzle records in the DAO session and hands each result
 * straight to a callback on the caller's thread. A record is inserted only when no record with the
 * given item's id exists. An existing record is left unchanged.
 */
package prinonor.disneyjigsaw_goo.storage;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;
import prinonor.disneyjigsaw_goo.storage.interfaces.RecentlyPlayedRepository;

import java.util.List;

public class RecentlyPlayedRepositoryImpl implements RecentlyPlayedRepository {


    private final DaoSession mDaoSession;

    public RecentlyPlayedRepositoryImpl(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

    @Override
    public void getRecentlyPlayedItems(@NonNull LoadRecentlyPlayedItemsCallback callback) {
        // Passes the list straight through, in whatever order the lookup returns it.
        List<RecentlyPlayedPuzzle> allRecentlyPlayed = RecentlyPlayedPuzzle.findAll(mDaoSession);
        callback.onRecentlyPlayedItemsLoaded(allRecentlyPlayed);

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void getRecentlyPlayedItem(@NonNull Long recentlyPlayedItemId, @NonNull GetRecentlyPlayedItemCallback callback) {
        // The callback gets null when no record has this id.
        RecentlyPlayedPuzzle recentlyPlayed = RecentlyPlayedPuzzle.findBy(mDaoSession, recentlyPlayedItemId);
        callback.onRecentlyPlayedItemLoaded(recentlyPlayed);
    }

    @Override
    public void saveRecentlyPlayedItem(@NonNull RecentlyPlayedPuzzle recentlyPlayedItem, @NonNull String puzzleId, @NonNull String puzzleSize) {
        // The lookup uses the item's id rather than puzzleId and puzzleSize. An item without a
        // stored match causes a new row to be inserted.
        RecentlyPlayedPuzzle recentPuzzle = RecentlyPlayedPuzzle.findBy(mDaoSession, recentlyPlayedItem.getId());

        if (recentPuzzle == null) {
            // if we don't have it, insert a new one
            recentPuzzle = new RecentlyPlayedPuzzle();
            recentPuzzle.setPuzzleId(puzzleId);
            recentPuzzle.setPuzzleSize(puzzleSize);
            // Plain insert, not insertOrReplace; it is reached only after the lookup found
            // nothing.
            mDaoSession.insert(recentPuzzle);
        }

    }

}

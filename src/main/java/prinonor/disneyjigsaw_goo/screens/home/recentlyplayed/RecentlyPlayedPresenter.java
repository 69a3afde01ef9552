/*
 * Presenter for the recently-played screen; it holds the view and the repository it was built
 * with. loadRecentlyPlayed asks the repository for the recently played puzzles and passes whatever
 * list the callback delivers straight to the view's showRecentlyPlayedItems. The fragment creates
 * the presenter in onActivityCreated and calls loadRecentlyPlayed there and on every resume.
 */
package prinonor.disneyjigsaw_goo.screens.home.recentlyplayed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.interfaces.RecentlyPlayedRepository;

import java.util.List;

public class RecentlyPlayedPresenter implements RecentlyPlayedContract.UserActionsListener {

    @NonNull
    private final RecentlyPlayedContract.View mRecentlyPlayedView;

    private RecentlyPlayedRepository mRecentlyPlayedRepository;

    public RecentlyPlayedPresenter(@NonNull RecentlyPlayedRepository recentlyPlayedRepository, @NonNull RecentlyPlayedContract.View recentlyPlayedView) {
        mRecentlyPlayedView = PreconditionsUtil.checkNotNull(recentlyPlayedView, "view cannot be null");
        mRecentlyPlayedRepository = PreconditionsUtil.checkNotNull(recentlyPlayedRepository, "Cannot be null");
    }


    @Override
    public void buyPuzzle(@Nullable String puzzleId) {
    }

    @Override
    public void openRecentlyPlayed(int packId) {
    }


    @Override
    public void loadRecentlyPlayed() {
        // The view is updated only from inside this callback, so the update happens whenever the
        // repository invokes it, at once or later.
        mRecentlyPlayedRepository.getRecentlyPlayedItems(new RecentlyPlayedRepository.LoadRecentlyPlayedItemsCallback() {
            @Override
            public void onRecentlyPlayedItemsLoaded(List<RecentlyPlayedPuzzle> recentlyPlayedItems) {
                mRecentlyPlayedView.showRecentlyPlayedItems(recentlyPlayedItems);
            }
        });
    }
}

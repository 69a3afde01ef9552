/*
 * Defines the two sides of the recently-played screen: View receives puzzle lists to display, and
 * UserActionsListener is what the view calls to load them or react to taps.
 */
package prinonor.disneyjigsaw_goo.screens.home.recentlyplayed;

import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.RecentlyPlayedPuzzle;

import java.util.List;

public interface RecentlyPlayedContract  {
    interface View {
        void addRecentlyPlayed();
        void showRecentlyPlayedItems(List<RecentlyPlayedPuzzle> items);
    }

    interface UserActionsListener {
        void buyPuzzle(@Nullable String puzzleId);
        void openRecentlyPlayed(int packId);
        void loadRecentlyPlayed();
    }
}

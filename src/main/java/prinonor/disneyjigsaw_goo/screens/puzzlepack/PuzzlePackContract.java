/*
 * Defines the two sides of the pack screen. The view shows a title and a list of puzzles, and the
 * actions listener loads pack contents by id and receives puzzle clicks.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlepack;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;

import java.util.List;

public interface PuzzlePackContract {
    interface View {
        void showTitle(String text);

        void showPackItems(List<Puzzle> puzzles);
    }

    interface UserActionsListener {
        void puzzleClicked(@Nullable String puzzleId);

        void loadStoreItems(final @NonNull List<String> puzzlePackIds);
    }
}

/*
 * Declares the two sides of the category screen. View receives puzzle-pack lists and navigation
 * requests. UserActionsListener takes load requests and pack clicks from that view.
 */
package prinonor.disneyjigsaw_goo.screens.category;

import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface CategoryContract {

    interface View {

        void openPuzzlePack();

        void openUpsellWindow();

        void showPuzzlePacks(List<PuzzlesPack> puzzlePacks);
    }

    interface UserActionsListener {

        void loadPuzzlePacksByIds(List<String> puzzlesPacksIds);

        void loadPuzzlePacks(String catName);

        void lockedPackClicked(@Nullable String puzzleId);

        void openedPackClicked(int packId);
    }
}

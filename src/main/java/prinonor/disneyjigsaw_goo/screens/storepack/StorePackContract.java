/*
 * Declares the two sides of the store pack screen. The view shows a pack's price, title, item
 * titles and description. The listener loads pack info by id and buys a pack, whose argument may
 * be null.
 */
package prinonor.disneyjigsaw_goo.screens.storepack;

import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface StorePackContract {

    interface View {

        void showPrice(String price);

        void showTitle(String title);

        void showStoreItems(List<String> titles);

        void showDescription(String description);

    }

    interface UserActionsListener {

        void loadPuzzlePackInfo(String puzzlePackId);

        void buyPuzzlePack(@Nullable PuzzlesPack puzzlesPack);

    }
}

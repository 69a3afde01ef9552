/*
 * Pairs the store's view role, which displays a list of packs, with the user actions that load
 * items, buy and open packs.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;

import java.util.List;

public interface StoreContract {
    interface View{
        void showPackItems(List<PuzzlesPack> puzzlesPacks);
    }

    interface UserActionsListener{
        void loadStoreItems();
        void buyPuzzle(@Nullable String productId);
        void openStore(int packId);
    }
}

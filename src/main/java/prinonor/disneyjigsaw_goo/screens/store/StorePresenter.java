/*
 * Connects the store view to a puzzle pack repository. loadStoreItems refreshes the repository,
 * then requests the store packs and passes the list it receives to the view's showPackItems. Both
 * dependencies go through checkNotNull in the constructor. openStore and buyPuzzle have empty
 * bodies.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzlePackRepository;

import java.util.List;

public class StorePresenter implements StoreContract.UserActionsListener {

    @NonNull
    private final StoreContract.View mStoreItemsView;

    private PuzzlePackRepository mPuzzlePackRepository;

    public StorePresenter(@NonNull PuzzlePackRepository puzzlePackRepository,
                          @NonNull StoreContract.View storeItemsView) {
        mStoreItemsView = PreconditionsUtil.checkNotNull(storeItemsView, "view cannot be null");
        mPuzzlePackRepository = PreconditionsUtil.checkNotNull(puzzlePackRepository, "Cannot be null");
    }

    @Override
    public void openStore(int packId) {
    }

    @Override
    public void buyPuzzle(@Nullable String puzzleId) {
    }

    @Override
    public void loadStoreItems() {
        mPuzzlePackRepository.refreshData();
        // The packs reach the view only through this callback, and the view hands them to its
        // adapter.
        mPuzzlePackRepository.getStorePuzzlePacks(new PuzzlePackRepository.LoadPuzzlePackItemsCallback() {
            @Override
            public void onPuzzlePackItemsLoaded(List<PuzzlesPack> puzzlesPacks) {
                mStoreItemsView.showPackItems(puzzlesPacks);
            }
        });
    }
}

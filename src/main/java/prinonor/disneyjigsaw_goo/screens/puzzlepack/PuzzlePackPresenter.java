/*
 * Connects the fragment to the repository. loadStoreItems asks the repository for the puzzles in
 * the given packs, and its callback passes them straight to the view's showPackItems. Both
 * collaborators go through PreconditionsUtil.checkNotNull at construction. puzzleClicked does
 * nothing.
 */
package prinonor.disneyjigsaw_goo.screens.puzzlepack;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzlePackRepository;

import java.util.List;

/**
 * Listens to user actions from the UI ({@link PuzzlePackFragment}), retrieves the data and updates the
 * UI as required.
 */
public class PuzzlePackPresenter implements PuzzlePackContract.UserActionsListener {

    /**
     * Assigned only in the constructor and used by loadStoreItems.
     */
    private PuzzlePackRepository mPuzzlePackRepository;

    @NonNull
    private final PuzzlePackContract.View mStoreItemsView;

    public PuzzlePackPresenter(@NonNull PuzzlePackRepository puzzlePackRepository,
                               @NonNull PuzzlePackContract.View storeItemsView) {
        mStoreItemsView = PreconditionsUtil.checkNotNull(storeItemsView, "view cannot be null");
        mPuzzlePackRepository = PreconditionsUtil.checkNotNull(puzzlePackRepository, "Cannot be null");
    }


    @Override
    public void puzzleClicked(@Nullable String puzzleId) {

    }

    @Override
    public void loadStoreItems(final @NonNull List<String> puzzlePackIds) {

        // Nothing is returned here; results reach the view only through this callback, and the
        // fragment moves them onto the UI thread itself.
        mPuzzlePackRepository.getPuzzlesFromPuzzlePacks(puzzlePackIds, new PuzzlePackRepository.DBPuzzlePackItemsCallback() {
            @Override
            public void onItemsLoaded(List<Puzzle> puzzles) {
                mStoreItemsView.showPackItems(puzzles);
            }
        });


    }
}

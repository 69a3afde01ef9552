/*
 * Connects the category view to the puzzle-pack repository. Each load request is handed to the
 * repository together with a callback, and the list that callback receives goes unchanged to the
 * view's showPuzzlePacks. The view and the repository are fixed at construction, and the presenter
 * keeps no copy of the loaded data. When the view updates, and on which thread, depends entirely
 * on when and where the repository invokes the callback.
 */
package prinonor.disneyjigsaw_goo.screens.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzlePackRepository;

import java.util.List;

/**
 * Listens to user actions from the UI ({@link CategoryFragment}), retrieves the data and updates
 * the UI as required.
 */
public class CategoryPresenter implements CategoryContract.UserActionsListener {

    @NonNull
    private final CategoryContract.View mCategoriesView;

    private PuzzlePackRepository mPuzzlePackRepository;

    public CategoryPresenter(@NonNull PuzzlePackRepository puzzlePackRepository,
                             @NonNull CategoryContract.View categoriesView) {
        mPuzzlePackRepository = PreconditionsUtil.checkNotNull(puzzlePackRepository,
                "Cannot be null");
        mCategoriesView = PreconditionsUtil.checkNotNull(categoriesView, "view cannot be null");
    }

    @Override
    public void lockedPackClicked(@Nullable String puzzleId) {

    }

    @Override
    public void openedPackClicked(int packId) {

    }

    @Override
    public void loadPuzzlePacksByIds(List<String> puzzlesPacksIds) {
        // The view is updated directly inside the callback, on whatever thread the repository
        // calls it from, with no switch of threads here.
        mPuzzlePackRepository.getPuzzlePacksByIds(puzzlesPacksIds,
                new PuzzlePackRepository.LoadPuzzlePackItemsCallback() {
                    @Override
                    public void onPuzzlePackItemsLoaded(List<PuzzlesPack> puzzlesPacks) {
                        mCategoriesView.showPuzzlePacks(puzzlesPacks);
                    }
                });
    }

    @Override
    public void loadPuzzlePacks(String catName) {
        // Looks packs up by category name. The view receives whatever list the repository returns,
        // through the same showPuzzlePacks path as loadPuzzlePacksByIds.
        mPuzzlePackRepository.getPuzzlePacksBy(catName,
                new PuzzlePackRepository.LoadPuzzlePackItemsCallback() {
                    @Override
                    public void onPuzzlePackItemsLoaded(List<PuzzlesPack> puzzlePacks) {
                        mCategoriesView.showPuzzlePacks(puzzlePacks);
                    }
                });
    }
}

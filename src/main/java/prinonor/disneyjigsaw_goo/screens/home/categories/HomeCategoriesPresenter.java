/*
 * Connects the home category section to its data. The fragment builds this presenter with a
 * repository chosen by the section's order key and itself as the view. On each loadCategories call
 * it refreshes the repository, fetches the categories and hands the list to the view's
 * showCategorys. It keeps no list of its own, and the view's adapter holds the data.
 */
package prinonor.disneyjigsaw_goo.screens.home.categories;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.interfaces.CategoryRepository;

import java.util.List;

public class HomeCategoriesPresenter implements HomeCategoriesContract.UserActionsListener {

    @NonNull
    private final HomeCategoriesContract.View mCategoriesView;

    private CategoryRepository mCategoryRepository;

    /**
     * Both arguments are required and go through checkNotNull with a message before being stored.
     */
    public HomeCategoriesPresenter(@NonNull CategoryRepository categoryRepository,  @NonNull HomeCategoriesContract.View categoriesView) {
        mCategoriesView = PreconditionsUtil.checkNotNull(categoriesView, "view cannot be null");
        mCategoryRepository = PreconditionsUtil.checkNotNull(categoryRepository, "Cannot be null");
    }

    @Override
    public void buyPuzzle(@Nullable String puzzleId) {

    }

    @Override
    public void openCategory(int packId) {
    }

    @Override
    public void openRecentlyPlayed(int packId) {

    }

    @Override
    public void loadCategories() {

        // refreshData is called before getCategories on every load, so each fragment resume
        // triggers a refresh followed by a fetch. The fetch result is passed to the view
        // unchanged.
        mCategoryRepository.refreshData();

        mCategoryRepository.getCategories(new CategoryRepository.LoadCategoriesCallback() {
            @Override
            public void onCategorysLoaded(List<Category> categoryItems) {
                mCategoriesView.showCategorys(categoryItems);
            }
        });
    }
}

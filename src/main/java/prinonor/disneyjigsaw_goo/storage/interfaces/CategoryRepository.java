package prinonor.disneyjigsaw_goo.storage.interfaces;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;

import java.util.List;

/**
 * Category database access interface.
 */
public interface CategoryRepository {

    /**
     * Callback set for loading Categorys.
     */
    interface LoadCategoriesCallback {

        /**
         * Fires after items have been loaded.
         *
         * @param categories the new items, can be null
         */
        void onCategorysLoaded(List<Category> categories);

    }

    /**
     * Callback set for loading one Category.
     */
    interface CategoryCallbackLoader {

        /**
         * Fires after item has been loaded.
         *
         * @param category the new item, can be null
         */
        void onCategoryLoaded(Category category);

    }

    /**
     * Refresh data against remote API
     */
    void refreshData();

    /**
     * Categories are delivered through the callback rather than returned, and the list may be
     * null.
     */
    void getCategories(@NonNull LoadCategoriesCallback callback);

    void getCategory(@NonNull String categoryName, @NonNull CategoryCallbackLoader callback);

    void saveCategory(@NonNull Category category);
}

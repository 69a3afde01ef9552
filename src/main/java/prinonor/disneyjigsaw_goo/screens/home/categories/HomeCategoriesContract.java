/*
 * Splits the home categories screen into UserActionsListener, which receives actions such as
 * loading, buying or opening, and View, which shows categories and recently played entries.
 */
package prinonor.disneyjigsaw_goo.screens.home.categories;

import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;

import java.util.List;

public interface HomeCategoriesContract {

	interface UserActionsListener {

		void loadCategories();

		void buyPuzzle(@Nullable String puzzleId);

		void openCategory(int position);

		void openRecentlyPlayed(int position);

	}

	interface View {

		void showCategorys(List<Category> categoryList);

		void addRecentlyPlayed();
	}
}

/*
 * Builds the category list by walking the ordered names stored under fuseContent in the remote
 * config. Each name is matched to a catalog category, per-category config is overlaid, and the
 * result is written to the database. getCategories fills categoryItems through
 * mapFuseCategoriesToCatalog, getCategory searches that list, and refreshData replaces it with an
 * empty one.
 */
package prinonor.disneyjigsaw_goo.storage;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.models.catalog_models.Catalog;
import prinonor.disneyjigsaw_goo.models.catalog_models.CategoryCatalog;
import prinonor.disneyjigsaw_goo.storage.interfaces.CategoryRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryRepositoryImpl implements CategoryRepository {

    /**
     * Appended to on every getCategories call; only refreshData resets it.
     */
    List<Category> categoryItems = new ArrayList<>();
    private String fuseContent;
    private final App app;

    public CategoryRepositoryImpl(String fuseContent) {
        this.fuseContent = fuseContent;
        app = (App) App.getContext();
    }

    @Override
    public void getCategories(@NonNull LoadCategoriesCallback callback) {


        mapFuseCategoriesToCatalog();

        callback.onCategorysLoaded(categoryItems);
    }

    private void mapFuseCategoriesToCatalog() {
        Map<String, String> fuseOrder = app.getLatestConfig().get(fuseContent);
        Catalog catalog = app.getCatalog();
        // With no catalog or no order map, nothing is added and the callback receives the list as
        // it stands.
        if (catalog != null && fuseOrder != null) {
            List<CategoryCatalog> categories = catalog.getCategories();
            // Order keys are indices "0", "1", and so on. Each value is a category name matched
            // case-insensitively against the catalog, and names missing from the catalog are
            // skipped.
            for (int i = 0; i < fuseOrder.size(); i++) {

                String fuseKey = fuseOrder.get("" + i);

                CategoryCatalog catalogCategory = null;
                for (CategoryCatalog category : categories) {
                    if (category.getName().equalsIgnoreCase(fuseKey)) {
                        catalogCategory = category;
                        break;
                    }
                }
                if (catalogCategory != null) {

                    // Optional overrides live under "v2_category_" plus the name. "featured" is
                    // copied as given, so a missing key sets it to null. "show_new" sets the new
                    // flag to true only for "yes" and leaves it untouched when absent.
                    Map<String, String> fuseItem = app.getLatestConfig().get("v2_category_" + fuseKey);

                    if (fuseItem != null) {
                        catalogCategory.setFeatured(fuseItem.get("featured"));
                        String isNew = fuseItem.get("show_new");
                        if (isNew != null) {
                            catalogCategory.setNew(isNew.equals("yes"));
                        }
                    }

                    // An existing database row is reused so that a value set elsewhere, such as a
                    // vip featured stamp, can survive; otherwise a new row is built from the
                    // catalog.
                    Category category = Category.findCategoryBy(app.mDaoSession, catalogCategory.getName());
                    if (category == null) {
                        category = new Category(
                                catalogCategory.getImg(),
                                catalogCategory.getName(),
                                catalogCategory.isNew(),
                                catalogCategory.getFeatured(),
                                catalogCategory.getType(),
                                catalogCategory.getTarget());
                    }
                    category.setImg(catalogCategory.getImg());
                    category.setIsNew(catalogCategory.isNew());
                    // The configured featured value is taken, except over the "vip" stamp of a
                    // bought VIP pass.
                    if (category.getFeatured() == null || !category.getFeatured().startsWith("vip")) {
                        category.setFeatured(catalogCategory.getFeatured());
                    }
                    category.setName(catalogCategory.getName());
                    category.setType(catalogCategory.getType());
                    category.setTarget(catalogCategory.getTarget());

                    app.mDaoSession.insertOrReplace(category);

                    // Each listed pack already in the database is tagged with this category's
                    // name; unknown pack ids are ignored.
                    List<String> puzzlePacks = catalogCategory.getPuzzlepacks();
                    for (String puzzlePackId : puzzlePacks) {
                        PuzzlesPack pack = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, puzzlePackId);
                        if (pack != null){
                            pack.setCategory(category.getName());
                            app.mDaoSession.insertOrReplace(pack);
                        }
                    }


                    categoryItems.add(category);
                }
            }
        }
    }

    @Override
    public void getCategory(@NonNull String categoryName, @NonNull CategoryCallbackLoader callback) {
        // The match is exact and case-sensitive. When several match, the last wins, and null is
        // passed if none does.
        Category found = null;
        for (Category cat : categoryItems) {
            if (cat.getName().equals(categoryName))
                found = cat;
        }
        callback.onCategoryLoaded(found);
    }

    @Override
    public void saveCategory(@NonNull Category category) {


    }

    @Override
    public void refreshData() {
        categoryItems = new ArrayList<>();
    }
}

/*
 * Checks that CategoryRepositoryImpl updates a stored category instead of keeping its first
 * values. A catalog read from the stub JSON file is set on the App. Then two configurations,
 * differing only in the heroes category's featured field, are saved in turn. After each one,
 * getCategories runs and the stored row is read back through the DAO session.
 */
package prinonor.disneyjigsaw_goo.storage;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.FuseHandler;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.models.catalog_models.Catalog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CategoryRepositoryImplTest {

    /** A stored category takes the featured value of the latest configuration. */
    @Test
    public void storedCategoryTakesTheNewFeaturedValue() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        app.setCatalog(new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/data/catalog-1.json"))), Catalog.class));
        Map<String, String> config = new HashMap<>();
        config.put("v2_home_categories_order", "heroes");
        config.put("v2_category_heroes", "featured=no");
        app.setSaveLatestConfig(FuseHandler.parseGameConfiguration(config));
        // The callback is empty because only the row written to the database is checked, not the
        // list handed back.
        new CategoryRepositoryImpl("v2_home_categories_order").getCategories(categories -> { });
        assertEquals("no", Category.findCategoryBy(app.mDaoSession, "heroes").getFeatured());

        // Only featured changes, from no to yes, so the second assertion fails if the row stored
        // by the first run is left as it was.
        config.put("v2_category_heroes", "featured=yes");
        app.setSaveLatestConfig(FuseHandler.parseGameConfiguration(config));
        new CategoryRepositoryImpl("v2_home_categories_order").getCategories(categories -> { });
        assertEquals("yes", Category.findCategoryBy(app.mDaoSession, "heroes").getFeatured());
    }
}

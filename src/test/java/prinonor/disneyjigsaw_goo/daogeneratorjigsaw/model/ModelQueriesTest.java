package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.os.AsyncTask;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Host;
import prinonor.disneyjigsaw_goo.models.catalog_models.PuzzlePackCatalogItem;
import prinonor.disneyjigsaw_goo.storage.PuzzleStorageImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The queries the catalog, store, download and home jobs read the database with. */
@RunWith(RobolectricTestRunner.class)
public class ModelQueriesTest {
    private final DaoSession session = ((App) RuntimeEnvironment.getApplication()).mDaoSession;

    /** Products are found by id; a download is pending while any product downloads or unzips. */
    @Test
    public void productsAndPendingDownload() {
        Product.makeProduct(session, "a_goo");
        Product b = Product.makeProduct(session, "b_goo");
        assertEquals("a_goo", Product.findProductBy(session, "a_goo").getProductId());
        assertNull(Product.findProductBy(session, "c_goo"));
        assertFalse(Product.isAnyDownloadingUnZipping(session));

        b.setIsUnzipping(true);
        session.insertOrReplace(b);
        assertTrue(Product.isAnyDownloadingUnZipping(session));
    }

    /** A pack made from its catalog item holds its product and is listed under its category only. */
    @Test
    public void packWithProductInCategory() {
        session.insertOrReplace(new Category("cat_princess.jpg", "princess", false, "no", "packs", null));
        session.insertOrReplace(new Category("cat_heroes.jpg", "heroes", true, "no", "packs", null));
        String p1 = Product.createIAB_productId_For("p1");
        Product bought = Product.makeProduct(session, p1);
        bought.setIsPurchased(true);
        session.insertOrReplace(bought);
        PuzzlesPack.makePuzzlespackBy(session, "p1", item("p1", "princess"), p1);
        PuzzlesPack.makePuzzlespackBy(session, "p3", item("p3", "heroes"), Product.createIAB_productId_For("p3"));

        assertEquals(2, Category.countCategories(session));
        assertNull(Category.findCategoryBy(session, "friends"));
        List<PuzzlesPack> packs = Category.findCategoryBy(session, "princess").getPuzzlesPackList();
        assertEquals(1, packs.size());
        assertEquals("p1", packs.get(0).getPuzzlesPackId());
        assertEquals("pack_p1_thumb.jpg", packs.get(0).getImg());
        assertTrue(packs.get(0).getProduct().getIsPurchased());
        assertNull(PuzzlesPack.findPuzzlePackBy(session, "p3").getProduct());
    }

    /** Saving games lists the puzzles newest first and keeps the last six, with their saved games. */
    @Test
    public void recentlyPlayedNewestFirst() {
        PuzzleStorageImpl storage = new PuzzleStorageImpl(session);
        for (int i = 1; i <= 7; i++) {
            storage.savePuzzle("{}", "0000" + i, "6", 10, null);
        }
        AtomicBoolean saved = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> saved.set(true)); // runs after the saves
        Host.waitUntil(saved::get);
        List<String> ids = new ArrayList<>();
        for (RecentlyPlayedPuzzle played : RecentlyPlayedPuzzle.findAll(session)) {
            ids.add(played.getPuzzleId());
        }
        assertEquals(Arrays.asList("00007", "00006", "00005", "00004", "00003", "00002"), ids);
        assertNull(SavedGame.findSavedGameBy(session, "00001", "6"));
        assertEquals(6, session.getSavedGameDao().count());
    }

    /**
     * Trimming passes an entry whose game was finished (no saved game), and keeps the saved game of
     * a puzzle and size still listed by a newer entry.
     */
    @Test
    public void recentlyPlayedTrimKeepsListedGames() {
        RecentlyPlayedPuzzle.savePuzzle(session, "00001", "6");
        RecentlyPlayedPuzzle.savePuzzle(session, "00002", "6");
        SavedGame game = new SavedGame(null, "00002", "6", "{}", 10, null);
        session.insert(game);
        for (int i = 3; i <= 6; i++) {
            RecentlyPlayedPuzzle.savePuzzle(session, "0000" + i, "6");
        }
        RecentlyPlayedPuzzle.savePuzzle(session, "00002", "6"); // trims 00001
        RecentlyPlayedPuzzle.savePuzzle(session, "00007", "6"); // trims the older 00002

        assertEquals(6, RecentlyPlayedPuzzle.findAll(session).size());
        assertEquals("{}", SavedGame.findSavedGameBy(session, "00002", "6").getPuzzleSavedJson());
    }

    /** Only a completed game makes a puzzle finished. */
    @Test
    public void finishedOnlyWhenComplete() {
        session.insert(new PuzzleGameMetadata(1L, null, false, "00001", "6"));
        assertFalse(PuzzleGameMetadata.hasEverFinishedPuzzle(session, "00001"));
        session.insert(new PuzzleGameMetadata(1L, 2L, true, "00001", "8"));
        assertTrue(PuzzleGameMetadata.hasEverFinishedPuzzle(session, "00001"));
    }

    /** The free puzzle of the day is handed over when its picture is on disk, and not otherwise. */
    @Test
    public void freePuzzleOfTheDayFromDisk() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "fpotd/2018.06.27.jpg");
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        List<File> found = new ArrayList<>();
        PuzzleStorageImpl storage = new PuzzleStorageImpl(session);
        storage.getFreePuzzleOfTheDay("2018.06.28.jpg", found::add);
        storage.getFreePuzzleOfTheDay("2018.06.27.jpg", found::add);
        assertEquals(Arrays.asList(picture), found);
    }

    private static PuzzlePackCatalogItem item(String name, String category) {
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"img\":\"pack_" + name + ".jpg\",\"category\":\""
                + category + "\",\"count\":\"3\",\"available\":\"yes\"}", PuzzlePackCatalogItem.class);
    }
}

/*
 * Checks how a pack zip becomes puzzles and stored bitmaps. StreamZipFileExtractAll writes the
 * entries under the app's files directory and hands the extracted files on. SavePuzzlePackBitmaps
 * turns them into Puzzle rows under pack p1 and passes the saved puzzles to its own callback. The
 * test reads the zip separately and compares each puzzle's decrypted image and thumbnail with
 * those bytes. A second test calls BitmapBlob.saveBitmapFiles directly with a map held in memory.
 */
package prinonor.disneyjigsaw_goo.usecase.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.usecase.zip.StreamZipFileExtractAll;
import prinonor.disneyjigsaw_goo.utils.StreamUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SavePuzzlePackBitmapsTest {

    /**
     * A bought pack's zip (pictures and their _sm thumbnails), extracted and saved as the purchase
     * does it, gives one puzzle per picture whose image and thumbnail decrypt to the zip's bytes.
     */
    @Test
    public void packZipGivesPuzzlesWithTheirImages() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        DaoSession session = app.mDaoSession;
        File zip = new File("stubs/data/p1_xxxhdpi.zip");
        // The zip is read separately so that the expected bytes do not come from the code under
        // test.
        Map<String, byte[]> entries = read(zip);
        List<Puzzle> saved = new ArrayList<>();

        // The callbacks are nested, so saving starts only once extraction hands over its files.
        // With true, extraction is not limited to the _sm entries; the thumbnail test passes
        // false.
        new StreamZipFileExtractAll(app.getFilesDir(), "p1", new FileInputStream(zip), true).execute(
                files -> new SavePuzzlePackBitmaps(session, app, "p1", SavePuzzlePackBitmaps.SaveOption.ALL, files)
                        .execute(saved::addAll));

        List<Puzzle> puzzles = PuzzlesPack.findPuzzlePackBy(session, "p1").getPuzzleList();
        // The zip's three pictures, 00011 to 00013, must give three puzzles, and the same three
        // ids must reach the save callback.
        assertEquals(3, puzzles.size());
        assertEquals(new HashSet<>(Arrays.asList("00011", "00012", "00013")), ids(saved));
        for (Puzzle puzzle : puzzles) {
            String id = puzzle.getPuzzleId();
            // The puzzle id labels a failing assertion; the decrypted image must equal the zip
            // entry named id plus .jpg.
            assertArrayEquals(id, entries.get(id + ".jpg"), puzzle.getImage().decrypt(app).getBlob());
            // The picture and its _sm file both name the thumbnail blob; either one stands there.
            byte[] thumbnail = puzzle.getThumbnail().decrypt(app).getBlob();
            assertTrue(id, Arrays.equals(entries.get(id + "_sm.jpg"), thumbnail)
                    || Arrays.equals(entries.get(id + ".jpg"), thumbnail));
            // The file stored under the image id must differ from the plain picture, which shows
            // that the bytes on disk are not kept as they came.
            byte[] stored = Files.readAllBytes(new File(app.getFilesDir(), puzzle.getImageId()).toPath());
            assertFalse(Arrays.equals(entries.get(id + ".jpg"), stored));
        }
    }

    /** Saved as full images, a picture and its _sm file give the picture under its own name only. */
    @Test
    public void fullImagesKeepThePictureName() {
        App app = (App) RuntimeEnvironment.getApplication();
        Map<String, byte[]> files = new HashMap<>();
        files.put("cat.jpg", new byte[]{1, 2, 3});
        files.put("cat_sm.jpg", new byte[]{4});

        // With false the files are saved as full images; the _sm entry must not get a blob of its
        // own.
        BitmapBlob.saveBitmapFiles(app.mDaoSession, app, false, files);

        assertArrayEquals(new byte[]{1, 2, 3}, BitmapBlob.findBitmapBlobBy(app.mDaoSession, "cat.jpg").decrypt(app).getBlob());
        assertNull(BitmapBlob.findBitmapBlobBy(app.mDaoSession, "cat_sm.jpg"));
    }

    private static Set<String> ids(List<Puzzle> puzzles) {
        Set<String> ids = new HashSet<>();
        for (Puzzle puzzle : puzzles) {
            ids.add(puzzle.getPuzzleId());
        }
        return ids;
    }

    private static Map<String, byte[]> read(File zip) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (InputStream in = new FileInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // ZipInputStream reports end of stream at the end of each entry, so reading it to
                // the end here takes only this entry's bytes.
                entries.put(entry.getName(), StreamUtils.toByteArray(zin));
            }
        }
        return entries;
    }
}

/*
 * Checks StreamZipFileExtractAll on zips built in memory. The zip helper writes each given name as
 * an entry whose content is the name's UTF-8 bytes. Extraction goes into a folder named after the
 * pack, under a TemporaryFolder root, and its callback receives the files written.
 */
package prinonor.disneyjigsaw_goo.usecase.zip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class StreamZipFileExtractAllTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The store's thumbnail extraction writes only the _sm pictures, into the pack's folder. */
    @Test
    public void thumbnailsOnly() throws Exception {
        List<File> result = new ArrayList<>();
        // With false, only _sm entries are extracted, so 00011.jpg is skipped and only its
        // thumbnail is returned and written.
        new StreamZipFileExtractAll(folder.getRoot(), "p1", zip("00011.jpg", "00011_sm.jpg"), false)
                .execute(result::addAll);
        assertEquals(Arrays.asList(new File(folder.getRoot(), "p1/00011_sm.jpg")), result);
        assertEquals(Arrays.asList("00011_sm.jpg"), Arrays.asList(new File(folder.getRoot(), "p1").list()));
    }

    /** An entry whose name climbs out of the pack's folder is refused and not written. */
    @Test
    public void entryOutsideThePackIsRefused() throws Exception {
        try {
            // The callback fails the test if it is ever reached; execute must throw IOException
            // first, and nothing may be written one level above p1.
            new StreamZipFileExtractAll(folder.getRoot(), "p1", zip("../evil_sm.jpg"), true).execute(files -> fail());
            fail("extracted");
        } catch (IOException expected) {
        }
        assertFalse(new File(folder.getRoot(), "evil_sm.jpg").exists());
    }

    private static ByteArrayInputStream zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}

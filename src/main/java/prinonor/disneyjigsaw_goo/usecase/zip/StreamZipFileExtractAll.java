/*
 * Unpacks a zip stream into a folder per pack and collects the written files into a list for the
 * first callback. The constructor only stores its arguments; execute does all the work. Because
 * execute consumes and closes the stream, a second execute cannot reuse it.
 */
package prinonor.disneyjigsaw_goo.usecase.zip;

import prinonor.disneyjigsaw_goo.usecase.Action;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip stream into location/packId and hands the extracted files to the callback before
 * execute returns. With extractFullImages false only the thumbnails ("_sm" in the name) are
 * written.
 */
public class StreamZipFileExtractAll implements Action<ActionCallback<List<File>>> {

    private final File mLocation;
    private final String mPackId;
    private final InputStream mZipStream;
    private final boolean mExtractFullImages;

    public StreamZipFileExtractAll(File location, String packId, InputStream zipStream, boolean extractFullImages) {
        mLocation = location;
        mPackId = packId;
        mZipStream = zipStream;
        mExtractFullImages = extractFullImages;
    }

    /**
     * Reads the whole stream and closes it. Throws when the zip cannot be read or an entry would
     * land outside location/packId.
     */
    @Override
    public void execute(ActionCallback<List<File>>... callback) throws Exception {
        File packDir = new File(mLocation, mPackId);
        // The trailing separator makes the prefix check exact: with folder p1, an entry resolving
        // into p10 does not pass.
        String packPath = packDir.getCanonicalPath() + File.separator;
        List<File> files = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(mZipStream);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Directories are skipped, since mkdirs creates them for the files beneath. In
                // thumbnail mode, "a_sm.png" is kept and "a.png" is skipped.
                if (entry.isDirectory() || (!mExtractFullImages && !entry.getName().contains("_sm"))) {
                    continue;
                }
                File file = new File(packDir, entry.getName());
                // Canonical paths resolve "..", so an entry like "../x" aborts the whole
                // extraction, and files already written stay on disk.
                if (!file.getCanonicalPath().startsWith(packPath)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    StreamUtils.closeStreams(out);
                }
                files.add(file);
            }
        } finally {
            StreamUtils.closeStreams(zip);
        }
        // With no callback the files are still written, but the list is dropped.
        if (callback.length > 0) {
            callback[0].onResult(files);
        }
    }
}

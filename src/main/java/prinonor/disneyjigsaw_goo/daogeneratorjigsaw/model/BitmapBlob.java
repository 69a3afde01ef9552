/*
 * Describes an image record whose bytes live in an encrypted file under the app's files directory,
 * while the table row holds only the file name (blobId) and a thumbnail flag. saveBitmapFiles
 * encrypts each image, writes it to disk and inserts a row with a null blob. decrypt later reads
 * the file named by blobId and decrypts it into blob. Because isEncrypted starts true, the first
 * decrypt call reads the disk and later calls reuse the bytes held in memory.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import prinonor.disneyjigsaw_goo.utils.Encryptor;
import prinonor.disneyjigsaw_goo.utils.FileUtils;

import java.util.Map;

public class BitmapBlob {

    private String blobId;
    private byte[] blob;
    private boolean isThumbnail;

    // read the file from disk only when we access it
    private boolean isEncrypted = true;

    public BitmapBlob() {
    }

    public BitmapBlob(String blobId) {
        this.blobId = blobId;
    }

    public BitmapBlob(String blobId, byte[] blob, boolean isThumbnail) {
        this.blobId = blobId;
        this.blob = blob;
        this.isThumbnail = isThumbnail;
    }

    public String getBlobId() {
        return this.blobId;
    }

    public void setBlobId(String blobId) {
        this.blobId = blobId;
    }

    public byte[] getBlob() {
        return this.blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public boolean getIsThumbnail() {
        return this.isThumbnail;
    }

    public void setIsThumbnail(boolean isThumbnail) {
        this.isThumbnail = isThumbnail;
    }

    /**
     * Marks the object encrypted again, so the next decrypt call reloads the file named by blobId
     * rather than decrypting these in-memory bytes.
     */
    public BitmapBlob encrypt() {
        blob = Encryptor.encrypt(blob);
        isEncrypted = true;
        return this;
    }

    /**
     * blobId must name a file written under context.getFilesDir(), as saveBitmapFiles does.
     */
    public BitmapBlob decrypt(Context context) {
        if (isEncrypted) {
            byte[] content = FileUtils.readFileContent(context.getFilesDir(), blobId);
            blob = Encryptor.decrypt(content);
            isEncrypted = false;
        }
        return this;
    }

    public static BitmapBlob findBitmapBlobBy(DaoSession daoSession, String blobId) {
        QueryBuilder<BitmapBlob> query = daoSession.queryBuilder(BitmapBlob.class)
                .where(BitmapBlobDao.Properties.BlobId.eq(blobId));
        // Returns null when no row has this blobId.
        return query.unique();
    }

    /**
     * Adds up the long that each insertOrReplace call returns and gives back that total.
     */
    public static long saveBitmapFiles(DaoSession daoSession, Context context, boolean isThumbnail, Map<String, byte[]> filesBlobs) {
        long nrRows = 0;
        for (String fileName : filesBlobs.keySet()) {
            String initialFileName = fileName;
            // For full images a "_sm" name maps to its full-size name, and the bytes are then
            // looked up under that name.
            if (!isThumbnail && fileName.contains("_sm")) {
                initialFileName = fileName.replace("_sm.jpg", ".jpg");
            }
            // For thumbnails, "cat_sm.jpg" and "cat.jpg" both become "cat_thumb.jpg". For full
            // images the full-size name is kept, so "cat_sm.jpg" stands for "cat.jpg".
            String newFileName = fileName.replace("_sm.jpg", ".jpg").replace(".jpg", "_thumb.jpg");
            if(!isThumbnail) {
                newFileName = initialFileName;
            }
            byte[] imgBytes = filesBlobs.get(initialFileName);
            // Entries with no bytes under initialFileName are skipped: no file is written and no
            // row is inserted.
            if(imgBytes != null) {
                imgBytes = Encryptor.encrypt(filesBlobs.get(initialFileName));

                FileUtils.writeToFile(context.getFilesDir(), newFileName, imgBytes);

                // The row keeps a null blob; the image bytes exist only in the encrypted file.
                BitmapBlob bitmapBlob = new BitmapBlob(newFileName, null, isThumbnail);
                nrRows += daoSession.insertOrReplace(bitmapBlob);
            }
        }
        return nrRows;
    }
}

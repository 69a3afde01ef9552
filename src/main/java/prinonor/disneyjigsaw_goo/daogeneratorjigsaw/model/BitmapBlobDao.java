/*
 * Maps BitmapBlob to the BITMAP_BLOB table for greenDAO. Properties gives the column order and
 * names, createTable and dropTable manage the schema, bindValues writes an entity into an insert
 * or update statement, and the readEntity methods read a cursor row back. Column indexes 0 to 2 in
 * Properties and in the readers, and 1 to 3 in the statement bindings, must keep the same order as
 * the CREATE TABLE columns. The key is the string blobId, so updateKeyAfterInsert returns it
 * instead of the SQLite row id.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BITMAP_BLOB".
 */
public class BitmapBlobDao extends AbstractDao<BitmapBlob, String> {

    public static final String TABLENAME = "BITMAP_BLOB";

    /**
     * Properties of entity BitmapBlob.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name.
         */
        public final static Property BlobId = new Property(0, String.class, "blobId", true, "BLOB_ID");
        public final static Property Blob = new Property(1, byte[].class, "blob", false, "BLOB");
        public final static Property IsThumbnail = new Property(2, boolean.class, "isThumbnail", false, "IS_THUMBNAIL");
    }


    public BitmapBlobDao(DaoConfig config) {
        super(config);
    }
    
    public BitmapBlobDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BITMAP_BLOB\" (" + //
                "\"BLOB_ID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: blobId
                "\"BLOB\" BLOB," + // 1: blob
                "\"IS_THUMBNAIL\" INTEGER NOT NULL );"); // 2: isThumbnail
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BITMAP_BLOB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BitmapBlob entity) {
        // Clearing first matters because statements are reused: a null field is simply left
        // unbound, which SQLite treats as NULL, instead of keeping a previous entity's value.
        stmt.clearBindings();
 
        String blobId = entity.getBlobId();
        if (blobId != null) {
            stmt.bindString(1, blobId);
        }
 
        byte[] blob = entity.getBlob();
        if (blob != null) {
            stmt.bindBlob(2, blob);
        }
        // The boolean is stored as 1 or 0 because the column is INTEGER NOT NULL.
        stmt.bindLong(3, entity.getIsThumbnail() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work when this table's columns start partway through a
        // wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BitmapBlob readEntity(Cursor cursor, int offset) {
        BitmapBlob entity = new BitmapBlob( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // blobId
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // blob
            cursor.getShort(offset + 2) != 0 // isThumbnail
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BitmapBlob entity, int offset) {
        // Fills an existing instance in place, as refresh needs, using the same column positions
        // as the constructor-based reader.
        entity.setBlobId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBlob(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setIsThumbnail(cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BitmapBlob entity, long rowId) {
        // The key is supplied by the caller, so the SQLite row id is ignored.
        return entity.getBlobId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BitmapBlob entity) {
        if(entity != null) {
            return entity.getBlobId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update() be used on this entity.
        return true;
    }
    
}

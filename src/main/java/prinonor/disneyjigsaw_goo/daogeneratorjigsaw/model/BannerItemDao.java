/*
 * Maps BannerItem objects to and from the BANNER_ITEM SQLite table for the greenDAO framework.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into an insert
 * or update statement, and readKey and the two readEntity methods rebuild a key or an entity from
 * a cursor row. The Properties ordinals, the CREATE TABLE column order, the bind indexes (ordinal
 * plus one) and the cursor offsets all follow the same sequence of twenty columns, so a column
 * that is added or moved must be changed in each of them. When the DAO is built with a session, it
 * hands that session to each entity it attaches.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BANNER_ITEM". The key is the banner id from the config.
*/
public class BannerItemDao extends AbstractDao<BannerItem, String> {

    public static final String TABLENAME = "BANNER_ITEM";

    /**
     * Properties of entity BannerItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the column ordinal, Java type, field name, whether it is the primary
         * key, and the SQL column name. Id is the only property flagged as the key, and its
         * ordinal 0 matches the first column, cursor offset + 0 and bind index 1.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property H1 = new Property(1, String.class, "h1", false, "H1");
        public final static Property H2 = new Property(2, String.class, "h2", false, "H2");
        public final static Property H3 = new Property(3, String.class, "h3", false, "H3");
        public final static Property H1_color = new Property(4, String.class, "h1_color", false, "H1_COLOR");
        public final static Property H2_color = new Property(5, String.class, "h2_color", false, "H2_COLOR");
        public final static Property H3_color = new Property(6, String.class, "h3_color", false, "H3_COLOR");
        public final static Property Action = new Property(7, String.class, "action", false, "ACTION");
        /**
         * Boolean properties such as this one are stored as INTEGER NOT NULL holding 1 or 0, so
         * unlike the String columns they never read back as null.
         */
        public final static Property Show_flag = new Property(8, boolean.class, "show_flag", false, "SHOW_FLAG");
        public final static Property Flag_text = new Property(9, String.class, "flag_text", false, "FLAG_TEXT");
        public final static Property Flag_color = new Property(10, String.class, "flag_color", false, "FLAG_COLOR");
        public final static Property Button_color = new Property(11, String.class, "button_color", false, "BUTTON_COLOR");
        public final static Property Show_button = new Property(12, boolean.class, "show_button", false, "SHOW_BUTTON");
        /**
         * ImgId is a boxed Integer, so a missing image id is stored as SQL NULL rather than as 0.
         */
        public final static Property ImgId = new Property(13, Integer.class, "imgId", false, "IMG_ID");
        public final static Property ImgPath = new Property(14, String.class, "imgPath", false, "IMG_PATH");
        public final static Property Price = new Property(15, String.class, "price", false, "PRICE");
        public final static Property Show_sale = new Property(16, boolean.class, "show_sale", false, "SHOW_SALE");
        public final static Property Show_new = new Property(17, boolean.class, "show_new", false, "SHOW_NEW");
        public final static Property IabProductId = new Property(18, String.class, "IabProductId", false, "IAB_PRODUCT_ID");
        public final static Property Overlay = new Property(19, String.class, "overlay", false, "OVERLAY");
    };

    /**
     * This session is handed to attached entities. It stays null when the one-argument constructor
     * is used, and attachEntity then passes null on.
     */
    private DaoSession daoSession;


    public BannerItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is stored here as well as passed to the base class because attachEntity reads it
     * from this field.
     */
    public BannerItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is the only PRIMARY KEY. The four flag columns are INTEGER NOT NULL, matching the
        // primitive booleans, and every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BANNER_ITEM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"H1\" TEXT," + // 1: h1
                "\"H2\" TEXT," + // 2: h2
                "\"H3\" TEXT," + // 3: h3
                "\"H1_COLOR\" TEXT," + // 4: h1_color
                "\"H2_COLOR\" TEXT," + // 5: h2_color
                "\"H3_COLOR\" TEXT," + // 6: h3_color
                "\"ACTION\" TEXT," + // 7: action
                "\"SHOW_FLAG\" INTEGER NOT NULL ," + // 8: show_flag
                "\"FLAG_TEXT\" TEXT," + // 9: flag_text
                "\"FLAG_COLOR\" TEXT," + // 10: flag_color
                "\"BUTTON_COLOR\" TEXT," + // 11: button_color
                "\"SHOW_BUTTON\" INTEGER NOT NULL ," + // 12: show_button
                "\"IMG_ID\" INTEGER," + // 13: imgId
                "\"IMG_PATH\" TEXT," + // 14: imgPath
                "\"PRICE\" TEXT," + // 15: price
                "\"SHOW_SALE\" INTEGER NOT NULL ," + // 16: show_sale
                "\"SHOW_NEW\" INTEGER NOT NULL ," + // 17: show_new
                "\"IAB_PRODUCT_ID\" TEXT," + // 18: IabProductId
                "\"OVERLAY\" TEXT);"); // 19: overlay
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BANNER_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BannerItem entity) {
        // Clearing first matters because a compiled statement may be reused. Null fields are
        // skipped below rather than bound, and only the cleared binding makes them NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which the NOT NULL primary key column rejects, so
        // an entity must carry an id before it is stored.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String h1 = entity.getH1();
        if (h1 != null) {
            stmt.bindString(2, h1);
        }
 
        String h2 = entity.getH2();
        if (h2 != null) {
            stmt.bindString(3, h2);
        }
 
        String h3 = entity.getH3();
        if (h3 != null) {
            stmt.bindString(4, h3);
        }
 
        String h1_color = entity.getH1_color();
        if (h1_color != null) {
            stmt.bindString(5, h1_color);
        }
 
        String h2_color = entity.getH2_color();
        if (h2_color != null) {
            stmt.bindString(6, h2_color);
        }
 
        String h3_color = entity.getH3_color();
        if (h3_color != null) {
            stmt.bindString(7, h3_color);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(8, action);
        }
        // Booleans are always bound, as 1L for true and 0L for false. For example, show_flag true
        // writes 1 into SHOW_FLAG at parameter 9.
        stmt.bindLong(9, entity.getShow_flag() ? 1L: 0L);
 
        String flag_text = entity.getFlag_text();
        if (flag_text != null) {
            stmt.bindString(10, flag_text);
        }
 
        String flag_color = entity.getFlag_color();
        if (flag_color != null) {
            stmt.bindString(11, flag_color);
        }
 
        String button_color = entity.getButton_color();
        if (button_color != null) {
            stmt.bindString(12, button_color);
        }
        stmt.bindLong(13, entity.getShow_button() ? 1L: 0L);
 
        Integer imgId = entity.getImgId();
        if (imgId != null) {
            // The Integer is unboxed and widened to long for binding. A null imgId skips this and
            // leaves IMG_ID NULL.
            stmt.bindLong(14, imgId);
        }
 
        String imgPath = entity.getImgPath();
        if (imgPath != null) {
            stmt.bindString(15, imgPath);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(16, price);
        }
        stmt.bindLong(17, entity.getShow_sale() ? 1L: 0L);
        stmt.bindLong(18, entity.getShow_new() ? 1L: 0L);
 
        String IabProductId = entity.getIabProductId();
        if (IabProductId != null) {
            stmt.bindString(19, IabProductId);
        }
 
        String overlay = entity.getOverlay();
        if (overlay != null) {
            // Parameter 20 is the last column, OVERLAY, at ordinal 19.
            stmt.bindString(20, overlay);
        }
    }

    @Override
    protected void attachEntity(BannerItem entity) {
        super.attachEntity(entity);
        // Gives the entity the session its product is loaded from.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block of columns; offset is where
        // that block starts in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BannerItem readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull first, because Cursor.getString and getInt
        // do not define null as their result for a NULL value. The four NOT NULL flag columns are
        // read directly as getShort != 0, so a stored 1 becomes true and 0 becomes false.
        BannerItem entity = new BannerItem( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // h1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // h2
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // h3
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // h1_color
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // h2_color
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // h3_color
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // action
            cursor.getShort(offset + 8) != 0, // show_flag
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // flag_text
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // flag_color
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // button_color
            cursor.getShort(offset + 12) != 0, // show_button
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // imgId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // imgPath
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // price
            cursor.getShort(offset + 16) != 0, // show_sale
            cursor.getShort(offset + 17) != 0, // show_new
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // IabProductId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // overlay
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BannerItem entity, int offset) {
        // This overwrites every field of an existing instance from the row, in the same column
        // order as the constructor call above, so the two read methods must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setH1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setH2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setH3(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setH1_color(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setH2_color(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setH3_color(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAction(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShow_flag(cursor.getShort(offset + 8) != 0);
        entity.setFlag_text(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFlag_color(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setButton_color(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setShow_button(cursor.getShort(offset + 12) != 0);
        entity.setImgId(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setImgPath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPrice(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setShow_sale(cursor.getShort(offset + 16) != 0);
        entity.setShow_new(cursor.getShort(offset + 17) != 0);
        entity.setIabProductId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setOverlay(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BannerItem entity, long rowId) {
        // The table's key is the text ID, not SQLite's rowid, so the rowId from the insert is
        // ignored and the entity's own id is returned as its key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BannerItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // This returns true because the entity has a setter for every column, which the in-place
        // readEntity relies on.
        return true;
    }
    
}

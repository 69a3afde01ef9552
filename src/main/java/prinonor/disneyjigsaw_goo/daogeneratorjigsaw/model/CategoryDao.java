/*
 * Maps Category objects to and from the CATEGORY SQLite table. The primary key is the NAME text
 * column, which sits at position 1 rather than 0, so key reads, bind indexes and
 * updateKeyAfterInsert all refer to the name instead of the first column.
 * Category.getPuzzlesPackList relies on the session that attachEntity gives each entity, and that
 * session is only present when the two-argument constructor is used.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATEGORY". The key is the text NAME, which is the second column.
 */
public class CategoryDao extends AbstractDao<Category, String> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Img = new Property(0, String.class, "img", false, "IMG");
        /**
         * Name is the only property flagged as the primary key; IMG before it is an ordinary
         * nullable column.
         */
        public final static Property Name = new Property(1, String.class, "name", true, "NAME");
        /**
         * IsNew is a primitive boolean, stored as INTEGER NOT NULL with 1 for true and 0 for
         * false.
         */
        public final static Property IsNew = new Property(2, boolean.class, "isNew", false, "IS_NEW");
        public final static Property Featured = new Property(3, String.class, "featured", false, "FEATURED");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Target = new Property(5, String.class, "target", false, "TARGET");
    };

    /**
     * This stays null when the one-argument constructor builds the DAO. attachEntity then gives
     * entities a null session, and their getPuzzlesPackList throws DaoException.
     */
    private DaoSession daoSession;


    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must stay IMG, NAME, IS_NEW, FEATURED, TYPE, TARGET to match the
        // Properties ordinals, the bind indexes 1 to 6 and the cursor offsets 0 to 5.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"IMG\" TEXT," + // 0: img
                "\"NAME\" TEXT PRIMARY KEY NOT NULL ," + // 1: name
                "\"IS_NEW\" INTEGER NOT NULL ," + // 2: isNew
                "\"FEATURED\" TEXT," + // 3: featured
                "\"TYPE\" TEXT," + // 4: type
                "\"TARGET\" TEXT);"); // 5: target
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(1, img);
        }
 
        String name = entity.getName();
        if (name != null) {
            // A null name is left unbound, so NAME would be NULL, which its NOT NULL key
            // constraint rejects.
            stmt.bindString(2, name);
        }
        // This is always bound: true is written as 1 and false as 0.
        stmt.bindLong(3, entity.getIsNew() ? 1L: 0L);
 
        String featured = entity.getFeatured();
        if (featured != null) {
            stmt.bindString(4, featured);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(6, target);
        }
    }

    @Override
    protected void attachEntity(Category entity) {
        super.attachEntity(entity);
        // Gives the entity the session its puzzle pack list is loaded from.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column NAME is at position 1, not 0.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Row values come in column order, so offset + 1 supplies the name that identifies the
        // category.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // img
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getShort(offset + 2) != 0, // isNew
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // featured
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // target
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setImg(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsNew(cursor.getShort(offset + 2) != 0);
        entity.setFeatured(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTarget(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Category entity, long rowId) {
        // The key is the name, so the SQLite rowId returned by the insert is not used.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Category entity) {
        // This returns null for a null entity; otherwise it returns the name, even if the name
        // itself is null.
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // This returns true because Category has a setter for every column used by the in-place
        // readEntity.
        return true;
    }
    
}

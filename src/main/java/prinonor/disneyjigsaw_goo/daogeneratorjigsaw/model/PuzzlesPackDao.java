/*
 * Maps PuzzlesPack objects to and from the PUZZLES_PACK SQLite table, keyed by the PUZZLES_PACK_ID
 * text column. Besides the usual create, drop, bind and read methods, it serves the
 * category-to-packs relation. Category.getPuzzlesPackList calls _queryCategory_PuzzlesPackList
 * with its name, and the matching packs are those whose CATEGORY column holds that name. The query
 * for that lookup is built once, cached in a field, and reused with a new parameter on each call.
 * Attached entities get the session from the two-argument constructor, or null with the
 * one-argument constructor.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "PUZZLES_PACK". PuzzleDao joins it on PUZZLES_PACK_ID.
*/
public class PuzzlesPackDao extends AbstractDao<PuzzlesPack, String> {

    public static final String TABLENAME = "PUZZLES_PACK";

    /**
     * Properties of entity PuzzlesPack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This is the only key property; ordinal 0 maps to column PUZZLES_PACK_ID, bind index 1
         * and cursor offset + 0.
         */
        public final static Property PuzzlesPackId = new Property(0, String.class, "PuzzlesPackId", true, "PUZZLES_PACK_ID");
        public final static Property Img = new Property(1, String.class, "img", false, "IMG");
        /**
         * Count and Available are stored as TEXT, not numbers, and are read back as strings.
         */
        public final static Property Count = new Property(2, String.class, "count", false, "COUNT");
        public final static Property Available = new Property(3, String.class, "available", false, "AVAILABLE");
        public final static Property IabProductId = new Property(4, String.class, "IabProductId", false, "IAB_PRODUCT_ID");
        /**
         * Category holds the name of a Category row. No foreign key constraint is declared, so a
         * pack may name a category that has no row.
         */
        public final static Property Category = new Property(5, String.class, "category", false, "CATEGORY");
    };

    private DaoSession daoSession;

    /**
     * This caches the query for the packs of one category. It is built on the first call to
     * _queryCategory_PuzzlesPackList and kept for the life of this DAO.
     */
    private Query<PuzzlesPack> category_PuzzlesPackListQuery;

    public PuzzlesPackDao(DaoConfig config) {
        super(config);
    }
    
    public PuzzlesPackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only PUZZLES_PACK_ID is NOT NULL; every other column, including CATEGORY, may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PUZZLES_PACK\" (" + //
                "\"PUZZLES_PACK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: PuzzlesPackId
                "\"IMG\" TEXT," + // 1: img
                "\"COUNT\" TEXT," + // 2: count
                "\"AVAILABLE\" TEXT," + // 3: available
                "\"IAB_PRODUCT_ID\" TEXT," + // 4: IabProductId
                "\"CATEGORY\" TEXT);"); // 5: category
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUZZLES_PACK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PuzzlesPack entity) {
        stmt.clearBindings();
 
        String PuzzlesPackId = entity.getPuzzlesPackId();
        if (PuzzlesPackId != null) {
            // A null id leaves parameter 1 NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, PuzzlesPackId);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(2, img);
        }
 
        String count = entity.getCount();
        if (count != null) {
            stmt.bindString(3, count);
        }
 
        String available = entity.getAvailable();
        if (available != null) {
            stmt.bindString(4, available);
        }
 
        String IabProductId = entity.getIabProductId();
        if (IabProductId != null) {
            stmt.bindString(5, IabProductId);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            // A null category leaves CATEGORY NULL. Such a pack matches no category name, because
            // SQL equality with NULL is never true.
            stmt.bindString(6, category);
        }
    }

    @Override
    protected void attachEntity(PuzzlesPack entity) {
        super.attachEntity(entity);
        // Gives the entity the session its product, thumbnail and puzzle lists are loaded from.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PuzzlesPack readEntity(Cursor cursor, int offset) {
        PuzzlesPack entity = new PuzzlesPack( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // PuzzlesPackId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // img
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // count
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // available
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // IabProductId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // category
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PuzzlesPack entity, int offset) {
        entity.setPuzzlesPackId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvailable(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIabProductId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCategory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PuzzlesPack entity, long rowId) {
        // This returns the entity's own id, because the key is PUZZLES_PACK_ID and the rowId from
        // the insert is not used.
        return entity.getPuzzlesPackId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PuzzlesPack entity) {
        if(entity != null) {
            return entity.getPuzzlesPackId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "PuzzlesPackList" to-many relationship of Category. */
    public List<PuzzlesPack> _queryCategory_PuzzlesPackList(String category) {
        // The lock on this DAO makes concurrent first calls build the query only once.
        synchronized (this) {
            if (category_PuzzlesPackListQuery == null) {
                QueryBuilder<PuzzlesPack> queryBuilder = queryBuilder();
                // The null here is a placeholder for parameter 0; the real category is set on each
                // call below.
                queryBuilder.where(Properties.Category.eq(null));
                category_PuzzlesPackListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting the parameter
        // does not disturb a call running on another thread.
        Query<PuzzlesPack> query = category_PuzzlesPackListQuery.forCurrentThread();
        query.setParameter(0, category);
        // This runs the query and returns every pack whose CATEGORY equals the given name. A name
        // with no packs gives an empty list.
        return query.list();
    }

}

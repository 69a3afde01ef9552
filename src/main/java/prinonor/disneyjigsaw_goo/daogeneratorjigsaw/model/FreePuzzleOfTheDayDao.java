/*
 * Maps FreePuzzleOfTheDay objects to and from rows of a two-column table whose integer id column
 * is the primary key. The static methods create or drop that table. The overrides bind an entity's
 * fields to statement parameters 1 and 2 for writes, and read columns at offset and offset+1 back
 * from a cursor. The key is the entity's own id rather than the SQLite row id, so an entity
 * inserted with a null id keeps a null key in memory.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FREE_PUZZLE_OF_THE_DAY".
 */
public class FreePuzzleOfTheDayDao extends AbstractDao<FreePuzzleOfTheDay, Integer> {

    public static final String TABLENAME = "FREE_PUZZLE_OF_THE_DAY";

    /**
     * Properties of entity FreePuzzleOfTheDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable and the cursor offsets used by
         * readEntity; the true flag marks FreePuzzleId as the primary key.
         */
        public final static Property FreePuzzleId = new Property(0, Integer.class, "FreePuzzleId", true, "FREE_PUZZLE_ID");
        public final static Property PuzzleKey = new Property(1, String.class, "PuzzleKey", false, "PUZZLE_KEY");
    }


    public FreePuzzleOfTheDayDao(DaoConfig config) {
        super(config);
    }
    
    public FreePuzzleOfTheDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FREE_PUZZLE_OF_THE_DAY\" (" + //
                "\"FREE_PUZZLE_ID\" INTEGER PRIMARY KEY UNIQUE ," + // 0: FreePuzzleId
                "\"PUZZLE_KEY\" TEXT);"); // 1: PuzzleKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FREE_PUZZLE_OF_THE_DAY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FreePuzzleOfTheDay entity) {
        // The statement is reused across entities; clearing first makes a null field, which is
        // skipped below, bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Integer FreePuzzleId = entity.getFreePuzzleId();
        if (FreePuzzleId != null) {
            stmt.bindLong(1, FreePuzzleId);
        }
 
        String PuzzleKey = entity.getPuzzleKey();
        if (PuzzleKey != null) {
            stmt.bindString(2, PuzzleKey);
        }
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // The key is this entity's first column in the cursor; a NULL column gives a null key, not
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FreePuzzleOfTheDay readEntity(Cursor cursor, int offset) {
        FreePuzzleOfTheDay entity = new FreePuzzleOfTheDay( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // FreePuzzleId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // PuzzleKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FreePuzzleOfTheDay entity, int offset) {
        entity.setFreePuzzleId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setPuzzleKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(FreePuzzleOfTheDay entity, long rowId) {
        // Returns the id the entity already carries and ignores rowId, so an insert never changes
        // the entity's key.
        return entity.getFreePuzzleId();
    }
    
    /** @inheritdoc */
    @Override
    public Integer getKey(FreePuzzleOfTheDay entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getFreePuzzleId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

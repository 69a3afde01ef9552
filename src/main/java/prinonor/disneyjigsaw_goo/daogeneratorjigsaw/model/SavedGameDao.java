/*
 * Maps SavedGame to the SQLite table SAVED_GAME for the greenDAO runtime. createTable and
 * dropTable manage the schema. bindValues writes an entity's fields into a prepared statement, and
 * readKey and the two readEntity methods read them back from a cursor. updateKeyAfterInsert hands
 * the new row id back to the entity. Four things must stay aligned for every column: the
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SAVED_GAME".
*/
public class SavedGameDao extends AbstractDao<SavedGame, Long> {

    /**
     * The same name appears quoted inside the SQL built by createTable and dropTable.
     */
    public static final String TABLENAME = "SAVED_GAME";

    /**
     * Properties of entity SavedGame.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity property name, primary-key flag and column
         * name. The statement bind index is the ordinal plus one, for example PuzzleSize has
         * ordinal 2 and bind index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PuzzleId = new Property(1, String.class, "PuzzleId", false, "PUZZLE_ID");
        public final static Property PuzzleSize = new Property(2, String.class, "PuzzleSize", false, "PUZZLE_SIZE");
        public final static Property PuzzleSavedJson = new Property(3, String.class, "PuzzleSavedJson", false, "PUZZLE_SAVED_JSON");
        public final static Property PuzzleElapsedTime = new Property(4, Integer.class, "PuzzleElapsedTime", false, "PUZZLE_ELAPSED_TIME");
        public final static Property PuzzleOptionsJson = new Property(5, String.class, "puzzleOptionsJson", false, "PUZZLE_OPTIONS_JSON");
    };


    public SavedGameDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant gives the base class access to the DaoSession that owns this DAO.
     */
    public SavedGameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true the SQL starts "CREATE TABLE IF NOT EXISTS "SAVED_GAME" (",
        // so the call does nothing when the table already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an AUTOINCREMENT primary key, so SQLite hands out increasing ids and never reuses
        // the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"SAVED_GAME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PUZZLE_ID\" TEXT," + // 1: PuzzleId
                "\"PUZZLE_SIZE\" TEXT," + // 2: PuzzleSize
                "\"PUZZLE_SAVED_JSON\" TEXT," + // 3: PuzzleSavedJson
                "\"PUZZLE_ELAPSED_TIME\" INTEGER," + // 4: PuzzleElapsedTime
                "\"PUZZLE_OPTIONS_JSON\" TEXT);"); // 5: puzzleOptionsJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set to true this yields DROP TABLE IF EXISTS "SAVED_GAME", which does not
        // fail when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SAVED_GAME\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SavedGame entity) {
        // The statement is reused across entities. Clearing first makes each field skipped below
        // go in as NULL; without it, the previous entity's value would stay bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String PuzzleId = entity.getPuzzleId();
        if (PuzzleId != null) {
            stmt.bindString(2, PuzzleId);
        }
 
        String PuzzleSize = entity.getPuzzleSize();
        if (PuzzleSize != null) {
            stmt.bindString(3, PuzzleSize);
        }
 
        String PuzzleSavedJson = entity.getPuzzleSavedJson();
        if (PuzzleSavedJson != null) {
            stmt.bindString(4, PuzzleSavedJson);
        }
 
        Integer PuzzleElapsedTime = entity.getPuzzleElapsedTime();
        if (PuzzleElapsedTime != null) {
            // The Integer is widened to long because SQLite binds all integers as 64-bit.
            stmt.bindLong(5, PuzzleElapsedTime);
        }
 
        String puzzleOptionsJson = entity.getPuzzleOptionsJson();
        if (puzzleOptionsJson != null) {
            stmt.bindString(6, puzzleOptionsJson);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets these columns start anywhere in a wider cursor row, for example after the
        // columns of a join; the key is always at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SavedGame readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field rather than 0 or an empty string, which is why the
        // fields use boxed Long and Integer types.
        SavedGame entity = new SavedGame( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // PuzzleId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // PuzzleSize
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PuzzleSavedJson
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // PuzzleElapsedTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // puzzleOptionsJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SavedGame entity, int offset) {
        // Fills an existing instance in place instead of allocating a new one; the column offsets
        // are the same as above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPuzzleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPuzzleSize(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPuzzleSavedJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPuzzleElapsedTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPuzzleOptionsJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SavedGame entity, long rowId) {
        // Copies the row id into the entity so that later updates and deletes through this DAO
        // find the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SavedGame entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class update existing rows by key.
        return true;
    }
    
}

/*
 * Maps PuzzleGameMetadata records to the PUZZLE_GAME_METADATA table through greenDAO. It creates
 * and drops the table, binds fields to statements and reads them back from cursor rows at a given
 * offset. The table has no primary key, so the key type is Void and every key method returns null;
 * rows are found only by querying their column values. The completion flag is stored as an INTEGER
 * 1 or 0 and turned back into a Boolean on read.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PuzzleGameMetadataDao extends AbstractDao<PuzzleGameMetadata, Void> {

    public static final String TABLENAME = "PUZZLE_GAME_METADATA";

    /**
     * Properties of entity PuzzleGameMetadata.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 set the column order: the bind index is ordinal plus one and the cursor
         * index is offset plus ordinal.
         */
        public final static Property ElapsedStartTime = new Property(0, Long.class, "elapsedStartTime", false, "ELAPSED_START_TIME");
        public final static Property ElapsedEndTime = new Property(1, Long.class, "elapsedEndTime", false, "ELAPSED_END_TIME");
        public final static Property IsComplete = new Property(2, Boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property PuzzleId = new Property(3, String.class, "PuzzleId", false, "PUZZLE_ID");
        public final static Property PuzzleSize = new Property(4, String.class, "PuzzleSize", false, "PUZZLE_SIZE");
    };


    public PuzzleGameMetadataDao(DaoConfig config) {
        super(config);
    }
    
    public PuzzleGameMetadataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is a key or NOT NULL, so the schema allows duplicate rows for the same puzzle
        // and size.
        db.execSQL("CREATE TABLE " + constraint + "\"PUZZLE_GAME_METADATA\" (" + //
                "\"ELAPSED_START_TIME\" INTEGER," + // 0: elapsedStartTime
                "\"ELAPSED_END_TIME\" INTEGER," + // 1: elapsedEndTime
                "\"IS_COMPLETE\" INTEGER," + // 2: isComplete
                "\"PUZZLE_ID\" TEXT," + // 3: puzzleId
                "\"PUZZLE_SIZE\" TEXT);"); // 4: puzzleSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUZZLE_GAME_METADATA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PuzzleGameMetadata entity) {
        // Clearing resets every slot to NULL, so skipped null fields don't inherit values from the
        // last bound entity. For example, isComplete true with puzzleSize null binds 1 at index 3
        // and leaves index 5 NULL.
        stmt.clearBindings();
 
        Long elapsedStartTime = entity.getElapsedStartTime();
        if (elapsedStartTime != null) {
            stmt.bindLong(1, elapsedStartTime);
        }
 
        Long elapsedEndTime = entity.getElapsedEndTime();
        if (elapsedEndTime != null) {
            stmt.bindLong(2, elapsedEndTime);
        }
 
        Boolean isComplete = entity.getIsComplete();
        if (isComplete != null) {
            // A Boolean maps to 1 for true and 0 for false.
            stmt.bindLong(3, isComplete ? 1l: 0l);
        }
 
        String puzzleId = entity.getPuzzleId();
        if (puzzleId != null) {
            stmt.bindString(4, puzzleId);
        }
 
        String puzzleSize = entity.getPuzzleSize();
        if (puzzleSize != null) {
            stmt.bindString(5, puzzleSize);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PuzzleGameMetadata readEntity(Cursor cursor, int offset) {
        PuzzleGameMetadata entity = new PuzzleGameMetadata( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // elapsedStartTime
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // elapsedEndTime
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isComplete
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // puzzleId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // puzzleSize
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PuzzleGameMetadata entity, int offset) {
        entity.setElapsedStartTime(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setElapsedEndTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIsComplete(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setPuzzleId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPuzzleSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(PuzzleGameMetadata entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PuzzleGameMetadata entity) {
        // With a Void key, entities can't be told apart by key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

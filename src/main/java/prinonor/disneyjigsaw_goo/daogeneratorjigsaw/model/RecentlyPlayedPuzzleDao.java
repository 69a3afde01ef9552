/*
 * Maps RecentlyPlayedPuzzle entities to rows of a three-column SQLite table for greenDAO.
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared insert
 * or update statement, and readKey and both readEntity methods turn a cursor row back into an
 * entity. Column order is fixed as id, puzzle id, puzzle size. Properties, the CREATE statement,
 * the 1-based bind indexes and the 0-based cursor offsets must all keep that order. After an
 * insert, the new row id is written back into the entity.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "RECENTLY_PLAYED_PUZZLE". Ids grow with each insert, so they order the entries
 * from oldest to newest.
*/
public class RecentlyPlayedPuzzleDao extends AbstractDao<RecentlyPlayedPuzzle, Long> {

    public static final String TABLENAME = "RECENTLY_PLAYED_PUZZLE";

    /**
     * Properties of entity RecentlyPlayedPuzzle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor column 0, and the true flag marks it as the primary key stored
         * in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PuzzleId = new Property(1, String.class, "puzzleId", false, "PUZZLE_ID");
        public final static Property PuzzleSize = new Property(2, String.class, "puzzleSize", false, "PUZZLE_SIZE");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands the entity
     * a null session.
     */
    private DaoSession daoSession;


    public RecentlyPlayedPuzzleDao(DaoConfig config) {
        super(config);
    }
    
    public RecentlyPlayedPuzzleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECENTLY_PLAYED_PUZZLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PUZZLE_ID\" TEXT," + // 1: puzzleId
                "\"PUZZLE_SIZE\" TEXT);"); // 2: puzzleSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENTLY_PLAYED_PUZZLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecentlyPlayedPuzzle entity) {
        // The statement is reused from entity to entity and null fields skip their bind. Without
        // clearing, a null puzzleId would keep the previous entity's value; after clearing, an
        // unbound parameter is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index 1 is the id because SQLite parameters count from 1, while cursor columns
            // count from 0. A null id leaves _id NULL, so AUTOINCREMENT assigns the next value.
            stmt.bindLong(1, id);
        }
 
        String puzzleId = entity.getPuzzleId();
        if (puzzleId != null) {
            stmt.bindString(2, puzzleId);
        }
 
        String puzzleSize = entity.getPuzzleSize();
        if (puzzleSize != null) {
            stmt.bindString(3, puzzleSize);
        }
    }

    @Override
    protected void attachEntity(RecentlyPlayedPuzzle entity) {
        super.attachEntity(entity);
        // Gives the entity the session its puzzle is loaded from.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the row start after other columns, as in a joined query; with offset 0
        // the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecentlyPlayedPuzzle readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order: id, puzzleId, puzzleSize. A NULL column
        // becomes a null field.
        RecentlyPlayedPuzzle entity = new RecentlyPlayedPuzzle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // puzzleId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // puzzleSize
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecentlyPlayedPuzzle entity, int offset) {
        // Refills an existing entity in place, and a NULL column overwrites the field with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPuzzleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPuzzleSize(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecentlyPlayedPuzzle entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the insert's row id is the _id value. For example, the
        // first insert into an empty table returns 1, and that becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecentlyPlayedPuzzle entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update an existing row by its key instead of only inserting.
        return true;
    }
    
}

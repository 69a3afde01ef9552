/*
 * Maps Puzzle entities to the PUZZLE table through greenDAO. It creates and drops the table, binds
 * entity fields to insert and update statements, and rebuilds entities from cursor rows at a given
 * column offset. Its key is the text PUZZLE_ID, which is returned as is after an insert instead of
 * a row id. It also offers a cached per-pack query for the to-many list, and a deep load that
 * left-joins BITMAP_BLOB twice and PUZZLES_PACK once, so one row fills the image, thumbnail and
 * pack objects. The deep path reaches the other DAOs through the session given to the two-argument
 * constructor.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class PuzzleDao extends AbstractDao<Puzzle, String> {

    public static final String TABLENAME = "PUZZLE";

    /**
     * Properties of entity Puzzle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 fix the column order: bindValues uses ordinal plus one as the bind
         * index, and readEntity reads offset plus ordinal. Only PuzzleId is the primary key.
         */
        public final static Property PuzzleId = new Property(0, String.class, "puzzleId", true, "PUZZLE_ID");
        public final static Property ImageId = new Property(1, String.class, "imageId", false, "IMAGE_ID");
        public final static Property ThumbnailId = new Property(2, String.class, "thumbnailId", false, "THUMBNAIL_ID");
        public final static Property PuzzlePackId = new Property(3, String.class, "puzzlePackId", false, "PUZZLE_PACK_ID");
    };

    /**
     * Null when the one-argument constructor is used. attachEntity, getSelectDeep and
     * loadCurrentDeep all read it, so entities and deep loads need the session constructor.
     */
    private DaoSession daoSession;

    /**
     * Cached SQL prefix of the deep select, built once by getSelectDeep.
     */
    private String selectDeep;

    public PuzzleDao(DaoConfig config) {
        super(config);
    }
    
    public PuzzleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PUZZLE_ID is the only non-null column. The other three hold text ids of rows in other
        // tables, with no foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"PUZZLE\" (" + //
                "\"PUZZLE_ID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: puzzleId
                "\"IMAGE_ID\" TEXT," + // 1: imageId
                "\"THUMBNAIL_ID\" TEXT," + // 2: thumbnailId
                "\"PUZZLE_PACK_ID\" TEXT);"); // 3: puzzlePackId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUZZLE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Puzzle entity) {
        // Clearing first matters because the compiled statement is reused. A null field is skipped
        // below and must end up as SQL NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        String puzzleId = entity.getPuzzleId();
        if (puzzleId != null) {
            stmt.bindString(1, puzzleId);
        }
 
        String imageId = entity.getImageId();
        if (imageId != null) {
            stmt.bindString(2, imageId);
        }
 
        String thumbnailId = entity.getThumbnailId();
        if (thumbnailId != null) {
            stmt.bindString(3, thumbnailId);
        }
 
        String puzzlePackId = entity.getPuzzlePackId();
        if (puzzlePackId != null) {
            stmt.bindString(4, puzzlePackId);
        }
    }

    @Override
    protected void attachEntity(Puzzle entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its relation getters can reach other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so offset shifts it when the row
        // comes from a join.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Puzzle readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 3, and a SQL NULL becomes a Java null.
        Puzzle entity = new Puzzle( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // puzzleId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbnailId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // puzzlePackId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Puzzle entity, int offset) {
        entity.setPuzzleId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumbnailId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPuzzlePackId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Puzzle entity, long rowId) {
        // The key is the caller-supplied text id, so the SQLite row id is ignored.
        return entity.getPuzzleId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Puzzle entity) {
        if(entity != null) {
            return entity.getPuzzleId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "PuzzleList" to-many relationship of PuzzlesPack. */
    public List<Puzzle> _queryPuzzlesPack_PuzzleList(String puzzlePackId) {
        // Only the one-time build is locked; once built, the shared query is not rebuilt.
        synchronized (this) {
            if (puzzlesPack_PuzzleListQuery == null) {
                QueryBuilder<Puzzle> queryBuilder = queryBuilder();
                // Null is a placeholder; the real pack id is set on each call as parameter 0.
                queryBuilder.where(Properties.PuzzlePackId.eq(null));
                puzzlesPack_PuzzleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to this thread, so setting the parameter here does
        // not disturb other threads using the shared query.
        Query<Puzzle> query = puzzlesPack_PuzzleListQuery.forCurrentThread();
        query.setParameter(0, puzzlePackId);
        return query.list();
    }
    private Query<Puzzle> puzzlesPack_PuzzleListQuery;

    /** Deeply loads all to-one relations and returns a list of new entity instances. */
    public List<Puzzle> loadAllDeepFromCursor(Cursor curDeep) {
        int count = curDeep.getCount();
        List<Puzzle> list = new ArrayList<Puzzle>(count);
        
        // An empty cursor returns the empty list without touching the identity scope.
        if (curDeep.moveToFirst()) {
            if(identityScope != null) {
                // The scope is locked once for the whole loop and sized for count entries, which
                // is why loadCurrentDeep is called with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(curDeep, false));
                } while (curDeep.moveToNext());
            } finally {
                if(identityScope != null) {
                    // Unlocking in finally keeps the scope usable if a row fails to load.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Puzzle> loadDeepAllAndCloseCursor(Cursor curDeep) {
        try {
            return loadAllDeepFromCursor(curDeep);
        } finally {
            // The cursor is closed even when loading throws.
            curDeep.close();
        }
    }

    public List<Puzzle> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the join text, so it must carry its own WHERE
        // keyword. selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    protected String getSelectDeep() {
        // Built lazily and then kept, because it depends on the session's other DAOs.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column blocks go in the order T, T0, T1, T2. loadCurrentDeep walks them in the same
            // order, so both must change together.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBitmapBlobDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getBitmapBlobDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getPuzzlesPackDao().getAllColumns());
            builder.append(" FROM PUZZLE T");
		
            // LEFT JOIN keeps a puzzle row even when its image, thumbnail or pack row is absent;
            // those columns then come back NULL.
            builder.append(" LEFT JOIN BITMAP_BLOB T0 ON T.\"IMAGE_ID\"=T0.\"BLOB_ID\"");
		
            builder.append(" LEFT JOIN BITMAP_BLOB T1 ON T.\"THUMBNAIL_ID\"=T1.\"BLOB_ID\"");
		
            builder.append(" LEFT JOIN PUZZLES_PACK T2 ON T.\"PUZZLE_PACK_ID\"=T2.\"PUZZLES_PACK_ID\"");
            // The trailing space lets callers append WHERE text directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }    
    
    protected Puzzle loadCurrentDeep(Cursor cursor, boolean lock) {
        Puzzle entity = loadCurrent(cursor, 0, lock);
        // With 4 puzzle columns and n BITMAP_BLOB columns, the image starts at 4, the thumbnail at
        // 4 + n and the pack at 4 + 2n.
        int offset = getAllColumns().length;

        BitmapBlob image = loadCurrentOther(daoSession.getBitmapBlobDao(), cursor, offset);
        entity.setImage(image);
        offset += daoSession.getBitmapBlobDao().getAllColumns().length;

        BitmapBlob thumbnail = loadCurrentOther(daoSession.getBitmapBlobDao(), cursor, offset);
        entity.setThumbnail(thumbnail);
        offset += daoSession.getBitmapBlobDao().getAllColumns().length;

        PuzzlesPack puzzlePack = loadCurrentOther(daoSession.getPuzzlesPackDao(), cursor, offset);
        entity.setPuzzlePack(puzzlePack);

        return entity;    
    }

    public Puzzle loadDeep(Long key) {
        // The WHERE clause below compares only primary-key columns against a single argument, so
        // the key must be a single column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key goes in as a bound string argument, not spliced into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row is treated as an error rather than picking one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks the identity scope itself, since no outer loop holds it here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

}

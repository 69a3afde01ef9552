/*
 * Maps PuzzleIndex entities to the PUZZLE_INDEX table, whose ten nullable TEXT columns have no
 * primary key, so every key hook here returns null. bindValues writes an entity's fields into a
 * reused insert statement, and both readEntity forms read them back from a cursor starting at a
 * given column offset. The deep-load methods build one SELECT that left-joins BITMAP_BLOB on
 * GAME_SCREEN_BG, read the PuzzleIndex columns first and the blob columns after them, and set the
 * blob as the entity's background image. The stored daoSession is passed to attached entities and
 * used to reach BitmapBlobDao, so deep loads need the two-argument constructor.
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

/** 
 * DAO for table "PUZZLE_INDEX".
*/
public class PuzzleIndexDao extends AbstractDao<PuzzleIndex, Void> {

    public static final String TABLENAME = "PUZZLE_INDEX";

    /**
     * Properties of entity PuzzleIndex.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches the column position in createTable and the cursor offset in
         * readEntity, and bindValues binds at ordinal plus one because SQLite parameters count
         * from 1; none is flagged as a primary key.
         */
        public final static Property Key = new Property(0, String.class, "key", false, "KEY");
        public final static Property PuzzleIndexID = new Property(1, String.class, "puzzleIndexID", false, "PUZZLE_INDEX_ID");
        public final static Property CategoryID = new Property(2, String.class, "categoryID", false, "CATEGORY_ID");
        public final static Property FranchiseID = new Property(3, String.class, "franchiseID", false, "FRANCHISE_ID");
        public final static Property GameScreenBG = new Property(4, String.class, "gameScreenBG", false, "GAME_SCREEN_BG");
        public final static Property MusicPlaylistID = new Property(5, String.class, "musicPlaylistID", false, "MUSIC_PLAYLIST_ID");
        public final static Property AnimPlaylistID = new Property(6, String.class, "animPlaylistID", false, "ANIM_PLAYLIST_ID");
        public final static Property SoundEffect = new Property(7, String.class, "soundEffect", false, "SOUND_EFFECT");
        public final static Property PuzzleID = new Property(8, String.class, "puzzleID", false, "PUZZLE_ID");
        public final static Property PuzzlePackID = new Property(9, String.class, "puzzlePackID", false, "PUZZLE_PACK_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity hands it to each loaded
     * entity and the deep-load methods call it for BitmapBlobDao.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared; each call takes a per-thread copy of it before
     * setting its parameter.
     */
    private Query<PuzzleIndex> puzzlesPack_PuzzleIndexListQuery;

    public PuzzleIndexDao(DaoConfig config) {
        super(config);
    }    
    
    public PuzzleIndexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column has a constraint, so any field may be NULL and identical rows may be stored
        // more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"PUZZLE_INDEX\" (" + //
                "\"KEY\" TEXT," + // 0: key
                "\"PUZZLE_INDEX_ID\" TEXT," + // 1: puzzleIndexID
                "\"CATEGORY_ID\" TEXT," + // 2: categoryID
                "\"FRANCHISE_ID\" TEXT," + // 3: franchiseID
                "\"GAME_SCREEN_BG\" TEXT," + // 4: gameScreenBG
                "\"MUSIC_PLAYLIST_ID\" TEXT," + // 5: musicPlaylistID
                "\"ANIM_PLAYLIST_ID\" TEXT," + // 6: animPlaylistID
                "\"SOUND_EFFECT\" TEXT," + // 7: soundEffect
                "\"PUZZLE_ID\" TEXT," + // 8: puzzleID
                "\"PUZZLE_PACK_ID\" TEXT);"); // 9: puzzlePackID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUZZLE_INDEX\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PuzzleIndex entity) {
        // The statement is reused across entities, so old bindings must be cleared; a null field
        // is then left unbound, which SQLite stores as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String puzzleIndexID = entity.getPuzzleIndexID();
        if (puzzleIndexID != null) {
            stmt.bindString(2, puzzleIndexID);
        }
 
        String categoryID = entity.getCategoryID();
        if (categoryID != null) {
            stmt.bindString(3, categoryID);
        }
 
        String franchiseID = entity.getFranchiseID();
        if (franchiseID != null) {
            stmt.bindString(4, franchiseID);
        }
 
        String gameScreenBG = entity.getGameScreenBG();
        if (gameScreenBG != null) {
            stmt.bindString(5, gameScreenBG);
        }
 
        String musicPlaylistID = entity.getMusicPlaylistID();
        if (musicPlaylistID != null) {
            stmt.bindString(6, musicPlaylistID);
        }
 
        String animPlaylistID = entity.getAnimPlaylistID();
        if (animPlaylistID != null) {
            stmt.bindString(7, animPlaylistID);
        }
 
        String soundEffect = entity.getSoundEffect();
        if (soundEffect != null) {
            stmt.bindString(8, soundEffect);
        }
 
        String puzzleID = entity.getPuzzleID();
        if (puzzleID != null) {
            stmt.bindString(9, puzzleID);
        }
 
        String puzzlePackID = entity.getPuzzlePackID();
        if (puzzlePackID != null) {
            stmt.bindString(10, puzzlePackID);
        }
    }

    @Override
    protected void attachEntity(PuzzleIndex entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its own lazy relation getters and its delete, update and
        // refresh calls can reach the database.
        entity.__setDaoSession(daoSession);
    }

    @Override 
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so nothing is read from the row as a key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PuzzleIndex readEntity(Cursor cursor, int offset) {
        // The offset lets this reader work on joined rows: loadCurrentDeep reads this entity from
        // columns 0 to 9 and the blob from column 10 onward.
        PuzzleIndex entity = new PuzzleIndex( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // puzzleIndexID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // categoryID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // franchiseID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gameScreenBG
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // musicPlaylistID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // animPlaylistID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // soundEffect
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // puzzleID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // puzzlePackID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PuzzleIndex entity, int offset) {
        // Overwrites every field of an existing instance, including setting it to null where the
        // column is NULL.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPuzzleIndexID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFranchiseID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGameScreenBG(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicPlaylistID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAnimPlaylistID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSoundEffect(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPuzzleID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPuzzlePackID(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(PuzzleIndex entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PuzzleIndex entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "puzzleIndexList" to-many relationship of PuzzlesPack. */
    public List<PuzzleIndex> _queryPuzzlesPack_PuzzleIndexList(String puzzlePackID) {
        // The lock only guards the one-time build, so two threads cannot both create and assign
        // the cached query.
        synchronized (this) {
            if (puzzlesPack_PuzzleIndexListQuery == null) {
                QueryBuilder<PuzzleIndex> queryBuilder = queryBuilder();
                // The null here is a placeholder for parameter 0, which setParameter replaces on
                // every call.
                queryBuilder.where(Properties.PuzzlePackID.eq(null));
                puzzlesPack_PuzzleIndexListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb another thread using the same cached query.
        Query<PuzzleIndex> query = puzzlesPack_PuzzleIndexListQuery.forCurrentThread();
        query.setParameter(0, puzzlePackID);
        return query.list();
    }

    private String selectDeep;

    /**
     * Builds and caches the joined SELECT text on first call; it ends with a space and no WHERE,
     * so callers append their own clause.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T holds this table's columns and T0 the BitmapBlob columns, in that order, which is
            // the layout loadCurrentDeep reads.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBitmapBlobDao().getAllColumns());
            builder.append(" FROM PUZZLE_INDEX T");
            // A LEFT JOIN keeps index rows whose GAME_SCREEN_BG has no matching blob; their T0
            // columns come back NULL.
            builder.append(" LEFT JOIN BITMAP_BLOB T0 ON T.\"GAME_SCREEN_BG\"=T0.\"BLOB_ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PuzzleIndex loadCurrentDeep(Cursor cursor, boolean lock) {
        PuzzleIndex entity = loadCurrent(cursor, 0, lock);
        // The blob columns start right after this table's columns, at offset 10 here.
        int offset = getAllColumns().length;

        BitmapBlob puzzleBackgroundImage = loadCurrentOther(daoSession.getBitmapBlobDao(), cursor, offset);
        entity.setPuzzleBackgroundImage(puzzleBackgroundImage);

        return entity;    
    }

    public PuzzleIndex loadDeep(Long key) {
        // Checks the DAO's primary-key setup before building the WHERE clause from the key
        // columns; a null key returns null without a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument bound to the placeholder that
        // appendColumnsEqValue writes.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws with the row count, for example
            // "count was 2"; only a single row is loaded.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PuzzleIndex objects. */
    public List<PuzzleIndex> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list up front and tells the identity scope how many entries to
        // reserve.
        int count = cursor.getCount();
        List<PuzzleIndex> list = new ArrayList<PuzzleIndex>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope stays locked for the whole loop, which is why each row is loaded
            // with lock set to false, and the finally block unlocks it even when a row fails to
            // load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading, even if loading throws, so callers pass in a cursor they no
     * longer need.
     */
    protected List<PuzzleIndex> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PuzzleIndex> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the trailing space of the deep SELECT, so it must start
        // with the WHERE keyword, for example "WHERE T.\"PUZZLE_PACK_ID\"=?", and selectionArg
        // fills its placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}

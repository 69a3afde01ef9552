/*
 * Holds the database schema at version 60: it creates or drops each entity table and registers
 * each DAO class so that sessions can hand out configured DAOs. The app opens the database through
 * an OpenHelper subclass, wraps it in a DaoMaster, then calls newSession to get a DaoSession built
 * from the registered DAO configs. DevOpenHelper handles any version change by dropping every
 * table and creating them again, which loses all stored rows.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 60): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes existing databases go through onUpgrade on the
     * next open.
     */
    public static final int SCHEMA_VERSION = 60;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created one by one with no constraints between them, so the order here only
        // needs to cover the same eleven DAOs registered in the constructor.
        BitmapBlobDao.createTable(db, ifNotExists);
        PuzzleDao.createTable(db, ifNotExists);
        FreePuzzleOfTheDayDao.createTable(db, ifNotExists);
        SavedGameDao.createTable(db, ifNotExists);
        PuzzleGameMetadataDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        PuzzleIndexDao.createTable(db, ifNotExists);
        PuzzlesPackDao.createTable(db, ifNotExists);
        BannerItemDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        RecentlyPlayedPuzzleDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BitmapBlobDao.dropTable(db, ifExists);
        PuzzleDao.dropTable(db, ifExists);
        FreePuzzleOfTheDayDao.dropTable(db, ifExists);
        SavedGameDao.dropTable(db, ifExists);
        PuzzleGameMetadataDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        PuzzleIndexDao.dropTable(db, ifExists);
        PuzzlesPackDao.dropTable(db, ifExists);
        BannerItemDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        RecentlyPlayedPuzzleDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because onCreate only runs on a database that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true lets the drop succeed even when a table is missing; recreation then goes
            // through onCreate. Example: a version 59 database opened by this code loses every
            // saved game and other row.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each DAO must be registered here to get a config in daoConfigMap; a DAO left out is not
     * available from sessions.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BitmapBlobDao.class);
        registerDaoClass(PuzzleDao.class);
        registerDaoClass(FreePuzzleOfTheDayDao.class);
        registerDaoClass(SavedGameDao.class);
        registerDaoClass(PuzzleGameMetadataDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(PuzzleIndexDao.class);
        registerDaoClass(PuzzlesPackDao.class);
        registerDaoClass(BannerItemDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(RecentlyPlayedPuzzleDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope makes loads of the same key within one session return the same entity
        // instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose another identity scope, such as none, for this session.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

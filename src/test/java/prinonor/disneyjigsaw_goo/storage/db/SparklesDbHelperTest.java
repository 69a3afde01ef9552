package prinonor.disneyjigsaw_goo.storage.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoMaster;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.ProductDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SparklesDbHelperTest {

    /** The database App opens has a table for every DAO, with the columns the DAO reads and writes. */
    @Test
    public void schemaHasEveryDaoTable() {
        DaoSession session = ((App) RuntimeEnvironment.getApplication()).mDaoSession;
        // Pins the DAO count at 11, so adding or removing a DAO makes this assertion fail.
        assertEquals(11, session.getAllDaos().size());
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            // Lists are compared, so the column order must match as well; the table name serves as
            // the failure message.
            assertEquals(dao.getTablename(), Arrays.asList(dao.getAllColumns()),
                    columns(session.getDatabase(), dao.getTablename()));
        }
    }

    /** A schema upgrade keeps the bought products and adds the tables the old install lacks. */
    @Test
    public void upgradeKeepsPurchases() {
        App app = (App) RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("old.db"), null);
        ProductDao.createTable(old, false);
        old.execSQL("INSERT INTO PRODUCT (PRODUCT_ID, PRICE, IS_PURCHASED, IS_DOWNLOADING, IS_UNZIPPING) VALUES (?, ?, 1, 0, 0)",
                new Object[]{"p1_goo", "$1.99"});
        // Setting the version one below the current one makes SQLiteOpenHelper run onUpgrade, not
        // onCreate, when the helper opens the file.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        SQLiteDatabase db = new SparklesDbHelper(app, "old.db", null).getWritableDatabase();
        DaoSession session = new DaoMaster(db).newSession();
        assertTrue(Product.findProductBy(session, "p1_goo").getIsPurchased());
        assertEquals("$1.99", Product.findProductBy(session, "p1_goo").getPrice());
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            assertEquals(dao.getTablename(), Arrays.asList(dao.getAllColumns()), columns(db, dao.getTablename()));
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(1));
        }
        cursor.close();
        return names;
    }
}

package prinonor.disneyjigsaw_goo.storage.db;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoMaster;

/**
 * Opens the game database. Unlike DaoMaster.DevOpenHelper, an upgrade keeps the stored rows
 * (purchases, saved games, ...): only the tables that are missing are created.
 */
public class SparklesDbHelper extends DaoMaster.OpenHelper {

    /** True while an upgrade is running; "UPDATING_DB" is broadcast once it is cleared. */
    public static volatile boolean IS_UPDATING = false;

    private final Context context;

    public SparklesDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        IS_UPDATING = true;
        DaoMaster.createAllTables(db, true);
        IS_UPDATING = false;
        context.sendBroadcast(new Intent("UPDATING_DB"));
    }
}

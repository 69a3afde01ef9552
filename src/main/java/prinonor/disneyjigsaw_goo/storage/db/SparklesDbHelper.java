package prinonor.disneyjigsaw_goo.storage.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoMaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the game database. Unlike DaoMaster.DevOpenHelper, an upgrade keeps the stored rows
 * (purchases, saved games, ...): each table is rebuilt with the new schema and the columns it
 * shares with the old one are copied over.
 */
public class SparklesDbHelper extends DaoMaster.OpenHelper {

    /** True while an upgrade is running; "UPDATING_DB" is broadcast once it is cleared. */
    public static volatile boolean HAS_UPDATED = false;

    private final Context context;

    public SparklesDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HAS_UPDATED = true;
        List<String> oldTables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
        while (cursor.moveToNext()) {
            oldTables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : oldTables) {
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + "_OLD\"");
        }
        DaoMaster.createAllTables(db, false);
        for (String table : oldTables) {
            List<String> common = columns(db, table);
            common.retainAll(columns(db, table + "_OLD"));
            if (!common.isEmpty()) {
                String cols = "\"" + TextUtils.join("\",\"", common) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols + " FROM \"" + table + "_OLD\"");
            }
            db.execSQL("DROP TABLE \"" + table + "_OLD\"");
        }
        HAS_UPDATED = false;
        context.sendBroadcast(new Intent("UPDATING_DB"));
    }

    /** Column names of the table; empty when it does not exist. */
    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(1)); // rows are (cid, name, type, notnull, dflt_value, pk)
        }
        cursor.close();
        return names;
    }
}

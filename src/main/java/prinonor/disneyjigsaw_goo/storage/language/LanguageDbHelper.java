package prinonor.disneyjigsaw_goo.storage.language;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteDatabase helper class.
 */

public class LanguageDbHelper extends SQLiteOpenHelper {

    /**
     * This is the read-only handle set by openDataBase. It stays null if opening fails, and then
     * readLanguageToMap returns an empty map.
     */
    private SQLiteDatabase myDataBase;
    // If you add custom functionality and change the database layout, you have to bump this
    // number up so that if user already has an old version of the database, it is upgraded.
    // If you do make changes to the database, I suggest you document them somewhere.
    public static final int DATABASE_VERSION = 1;

    private String DB_PATH;

    // Name of the database file.
    public static final String DATABASE_NAME = "Lang.db";


    public LanguageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * Replaces any existing Lang.db with the bytes of the stream, then opens the result read-only.
     */
    public void setupFromStream(InputStream inputStream) throws SQLException {
        try {
            createDataBase(inputStream);
        } catch (IOException ignored) {

            throw new Error("Unable to create database");
        }

        try {
            openDataBase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    /**
     * This is empty because the schema and rows come entirely from the copied file, not from SQL
     * run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Downgrades are sent to the empty onUpgrade, so SQLiteOpenHelper does not throw when it finds
     * a lower version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private void writeDBFile(InputStream inputStream) throws IOException {
        // Path to the just created empty database
        String outFileName = DB_PATH + DATABASE_NAME;
        // Open the empty database as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks until read signals the end of the stream.
        while ((length = inputStream.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        // This also closes the caller's stream, so the stream cannot be read again after
        // setupFromStream.
        inputStream.close();
    }

    public void createDataBase(InputStream inputStream) throws IOException {

        boolean dbExist = hasDatabase();

        // deleteDatabase also removes the journal and side files, so none of them can be applied
        // to the new copy.
        if (dbExist) {
            try {
                String myPath = DB_PATH + DATABASE_NAME;
                SQLiteDatabase.deleteDatabase(new File(myPath));

            } catch (Throwable ignored) {

            }
        }


        try {
            // By calling this method an empty database will be created into the default system path
            // of your application so we are going to be able to overwrite that database with our database.
            getReadableDatabase();
            writeDBFile(inputStream);
        } catch (Exception ignored) {

        }
    }

    public boolean hasDatabase() {
        String myPath = DB_PATH + DATABASE_NAME;
        File dbFile = new File(myPath);
        return dbFile.exists();
    }

    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + DATABASE_NAME;

        try {
            // The file is opened read-only because this helper never writes rows.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to read back information from the local Language SQL database.
     *
     * @return a map with all the keys and their corresponding localized strings,
     * based on the given language
     */
    public Map<String, String> readLanguageToMap(String language) throws SQLiteException {
        // The map is never null. It is empty when the database is not open or when no row matches
        // the language.
        Map<String, String> dataTable = new HashMap<>();

        if (myDataBase != null) {
            String[] projection = {
                    LanguageContract.LanguageEntry.ID,
                    LanguageContract.LanguageEntry.COLUMN_NAME_KEYNAME,
                    LanguageContract.LanguageEntry.COLUMN_NAME_DATA,
            };

            // How you want the results sorted in the resulting Cursor
            String sortOrder = LanguageContract.LanguageEntry.ID + " DESC";

            // The language is bound as a query argument rather than concatenated into the SQL.
            String selection = LanguageContract.LanguageEntry.COLUMN_NAME_LANG + " = ?";
            String[] selectionArgs = {language};

            Cursor c = myDataBase.query(
                    LanguageContract.LanguageEntry.TABLE_NAME,  // The table to query
                    projection,               // The columns to return
                    selection,                // The columns for the WHERE clause
                    selectionArgs,            // The values for the WHERE clause
                    null,                     // don't group the rows
                    null,                     // don't filter by row groups
                    sortOrder                 // The sort order
            );
            // moveToFirst returns false for an empty result, so the map stays empty.
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String key = c.getString(c.getColumnIndexOrThrow(LanguageContract.LanguageEntry.COLUMN_NAME_KEYNAME));
                    String data = c.getString(c.getColumnIndexOrThrow(LanguageContract.LanguageEntry.COLUMN_NAME_DATA));
                    // Rows arrive in descending id order, so if a key repeats within one language,
                    // the row with the smallest id is put last and is the one kept.
                    dataTable.put(key, data);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return dataTable;
    }
}

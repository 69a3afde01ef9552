/*
 * Names the phrases table and its columns, which LanguageDbHelper queries per language, plus SQL
 * text fragments.
 */
package prinonor.disneyjigsaw_goo.storage.language;

import android.provider.BaseColumns;

/**
 * Language database template.
 */

public class LanguageContract {
    protected static final String TEXT_TYPE = " TEXT";
    protected static final String COMMA_SEP = ",";
    protected static final String AND = " AND ";

    /* Inner class that defines the table contents */
    public static abstract class LanguageEntry implements BaseColumns {
        public static final String TABLE_NAME = "phrases";
        /**
         * Rows are read in descending id order, so for a duplicate key the lowest id is put last
         * and wins.
         */
        public static final String ID = "id";
        public static final String COLUMN_NAME_LANG = "lang";
        public static final String COLUMN_NAME_KEYNAME = "keyname";
        public static final String COLUMN_NAME_DATA = "data";
    }
}

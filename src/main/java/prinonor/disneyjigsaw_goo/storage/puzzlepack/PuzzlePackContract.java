/*
 * Defines the names of the SQLite table packdata and its keyname and data columns, plus the _ID
 * and _COUNT column names inherited from BaseColumns.
 */
package prinonor.disneyjigsaw_goo.storage.puzzlepack;

import android.provider.BaseColumns;

public class PuzzlePackContract {
    public PuzzlePackContract() {
    }

    public static abstract class PuzzlePackEntry implements BaseColumns {
        public static final String TABLE_NAME = "packdata";
        public static final String COLUMN_NAME_KEYNAME = "keyname";
        public static final String COLUMN_NAME_DATA = "data";
    }

}

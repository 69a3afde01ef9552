/*
 * Plain data holder for one saved puzzle game: its row id, the puzzle it belongs to, the size
 * played, the saved board state and options as JSON text, and the elapsed time. SavedGameDao
 * copies these fields to and from the SAVED_GAME table. findSavedGameBy looks up the single row
 * for a puzzle id and size pair.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

// KEEP INCLUDES END
/**
 * Entity mapped to table "SAVED_GAME".
 */
public class SavedGame {

    /**
     * Null until the row is inserted; SavedGameDao.updateKeyAfterInsert then fills it with the
     * SQLite row id.
     */
    private Long id;
    private String PuzzleId;
    private String PuzzleSize;
    private String PuzzleSavedJson;
    private Integer PuzzleElapsedTime;
    /**
     * Lower-case unlike its neighbours; the matching Property in SavedGameDao uses this exact
     * name, "puzzleOptionsJson".
     */
    private String puzzleOptionsJson;

    public SavedGame() {
    }

    public SavedGame(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches column order 0 to 5, which SavedGameDao.readEntity relies on when it
     * builds an entity straight from a cursor.
     */
    public SavedGame(Long id, String PuzzleId, String PuzzleSize, String PuzzleSavedJson, Integer PuzzleElapsedTime, String puzzleOptionsJson) {
        this.id = id;
        this.PuzzleId = PuzzleId;
        this.PuzzleSize = PuzzleSize;
        this.PuzzleSavedJson = PuzzleSavedJson;
        this.PuzzleElapsedTime = PuzzleElapsedTime;
        this.puzzleOptionsJson = puzzleOptionsJson;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPuzzleId() {
        return PuzzleId;
    }

    public void setPuzzleId(String PuzzleId) {
        this.PuzzleId = PuzzleId;
    }

    public String getPuzzleSize() {
        return PuzzleSize;
    }

    public void setPuzzleSize(String PuzzleSize) {
        this.PuzzleSize = PuzzleSize;
    }

    public String getPuzzleSavedJson() {
        return PuzzleSavedJson;
    }

    public void setPuzzleSavedJson(String PuzzleSavedJson) {
        this.PuzzleSavedJson = PuzzleSavedJson;
    }

    public Integer getPuzzleElapsedTime() {
        return PuzzleElapsedTime;
    }

    public void setPuzzleElapsedTime(Integer PuzzleElapsedTime) {
        this.PuzzleElapsedTime = PuzzleElapsedTime;
    }

    public String getPuzzleOptionsJson() {
        return puzzleOptionsJson;
    }

    public void setPuzzleOptionsJson(String puzzleOptionsJson) {
        this.puzzleOptionsJson = puzzleOptionsJson;
    }

    // KEEP METHODS - put your custom methods here
    public static SavedGame findSavedGameBy(DaoSession session, String puzzleId, String puzzleSize){
        QueryBuilder<SavedGame> queryBuilder = session.queryBuilder(SavedGame.class);
        // Both conditions must hold, so a row matches only when its puzzle id and its size both
        // equal the arguments.
        WhereCondition whereCond = queryBuilder.and(SavedGameDao.Properties.PuzzleId.eq(puzzleId), SavedGameDao.Properties.PuzzleSize.eq(puzzleSize));
        // unique() returns null when no row matches and throws when more than one does. The table
        // has no unique constraint on this pair, so that holds only while writers keep one row per
        // pair.
        return queryBuilder.where(whereCond).build().unique();
    }
    // KEEP METHODS END

}

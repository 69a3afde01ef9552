/*
 * Holds one timing record for a puzzle played at a given size: start and end times, a completion
 * flag, and the puzzle id and size as text. All fields are nullable wrappers, set through the
 * constructor or the setters. Two static helpers query these records through a DaoSession by
 * puzzle id, and one of them also filters by size.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class PuzzleGameMetadata {

    private Long elapsedStartTime;

    private Long elapsedEndTime;

    private Boolean isComplete;

    private String PuzzleId;

    private String  PuzzleSize;


    /**
     * Argument order matches the DAO's column order, which readEntity relies on when it builds
     * rows.
     */
    public PuzzleGameMetadata(Long elapsedStartTime, Long elapsedEndTime, Boolean isComplete, String PuzzleId,
            String PuzzleSize) {
        this.elapsedStartTime = elapsedStartTime;
        this.elapsedEndTime = elapsedEndTime;
        this.isComplete = isComplete;
        this.PuzzleId = PuzzleId;
        this.PuzzleSize = PuzzleSize;
    }

    public PuzzleGameMetadata() {
    }

    public Long getElapsedStartTime() {
        return elapsedStartTime;
    }

    public void setElapsedStartTime(Long elapsedStartTime) {
        this.elapsedStartTime = elapsedStartTime;
    }

    public Long getElapsedEndTime() {
        return elapsedEndTime;
    }

    public void setElapsedEndTime(Long elapsedEndTime) {
        this.elapsedEndTime = elapsedEndTime;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getPuzzleId() {
        return PuzzleId;
    }

    public void setPuzzleId(String puzzleId) {
        this.PuzzleId = puzzleId;
    }

    public String getPuzzleSize() {
        return PuzzleSize;
    }

    public void setPuzzleSize(String puzzleSize) {
        this.PuzzleSize = puzzleSize;
    }

    public static PuzzleGameMetadata findPuzzleDataFor(DaoSession daoSession, String puzzleId, String puzzleSize) {
        QueryBuilder<PuzzleGameMetadata> queryBuilder = daoSession.queryBuilder(PuzzleGameMetadata.class);
        // Both conditions must hold, so a row for the same puzzle at another size does not match.
        WhereCondition whereCond = queryBuilder.and(PuzzleGameMetadataDao.Properties.PuzzleId.eq(puzzleId), PuzzleGameMetadataDao.Properties.PuzzleSize.eq(puzzleSize));
        // The limit of one keeps unique() to at most one row, and it returns null when none
        // matches.
        Query<PuzzleGameMetadata> metaBuild = queryBuilder.where(whereCond)
                .limit(1)
                .build();
        return metaBuild.unique();
    }

    /**
     * Any completed row for the puzzle id counts, whatever its size.
     */
    public static boolean hasEverFinishedPuzzle(DaoSession daoSession, String puzzleId) {
        QueryBuilder<PuzzleGameMetadata> queryBuilder = daoSession.queryBuilder(PuzzleGameMetadata.class)
                .where(PuzzleGameMetadataDao.Properties.PuzzleId.eq(puzzleId),
                        PuzzleGameMetadataDao.Properties.IsComplete.eq(true));

        // Conditions passed together to where are ANDed. Every matching row is loaded only to test
        // whether the list is empty.
        return ! queryBuilder.build().list().isEmpty();
    }
}

/*
 * Records which puzzle, at which size, the player recently played, with a generated Long id that
 * findAll and savePuzzle treat as the order of play, a higher id being newer. After a session is
 * attached, getPuzzle loads the Puzzle named by puzzleId and caches it with the key it was loaded
 * for. savePuzzle inserts a new entry and then deletes the oldest ones until at most six remain,
 * also deleting a matching saved game once no remaining entry refers to that puzzle and size.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class RecentlyPlayedPuzzle {

    /**
     * Null until the entity is inserted; it is used for ordering and for findBy.
     */
    private Long id;
    private String puzzleId;
    private String puzzleSize;

    private transient DaoSession daoSession;
    private transient RecentlyPlayedPuzzleDao myDao;

    private Puzzle puzzle;
    private String puzzle__resolvedKey;

    public RecentlyPlayedPuzzle() {
    }

    public RecentlyPlayedPuzzle(Long id) {
        this.id = id;
    }

    public RecentlyPlayedPuzzle(Long id, String puzzleId, String puzzleSize) {
        this.id = id;
        this.puzzleId = puzzleId;
        this.puzzleSize = puzzleSize;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRecentlyPlayedPuzzleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    public void setPuzzleId(String puzzleId) {
        this.puzzleId = puzzleId;
    }

    public String getPuzzleSize() {
        return puzzleSize;
    }

    public void setPuzzleSize(String puzzleSize) {
        this.puzzleSize = puzzleSize;
    }

    /** To-one relationship, resolved on first access. */
    public Puzzle getPuzzle() {
        String __key = this.puzzleId;
        // Reference inequality decides a reload, so an equal but different String instance or a
        // null puzzleId loads the puzzle again.
        if (puzzle__resolvedKey == null || puzzle__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PuzzleDao targetDao = daoSession.getPuzzleDao();
            Puzzle puzzleNew = targetDao.load(__key);
            synchronized (this) {
                puzzle = puzzleNew;
            	puzzle__resolvedKey = __key;
            }
        }
        return puzzle;
    }

    public void setPuzzle(Puzzle puzzle) {
        synchronized (this) {
            this.puzzle = puzzle;
            // A null puzzle clears puzzleId and the cached key together.
            puzzleId = puzzle == null ? null : puzzle.getPuzzleId();
            puzzle__resolvedKey = puzzleId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @SuppressWarnings("unused")
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @SuppressWarnings("unused")
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @SuppressWarnings("unused")
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    private static final long MAX_RECENTLY_PLAYED = 6;

	public static List<RecentlyPlayedPuzzle> findAll(DaoSession session) {

		// Highest id first, so the most recent entry comes first.
		QueryBuilder<RecentlyPlayedPuzzle> query = session.queryBuilder(RecentlyPlayedPuzzle.class).orderDesc(RecentlyPlayedPuzzleDao.Properties.Id);
		return query.list();

	}

    public static RecentlyPlayedPuzzle findBy(DaoSession session, Long id) {
        QueryBuilder<RecentlyPlayedPuzzle> query = session.queryBuilder(RecentlyPlayedPuzzle.class)
                .where(RecentlyPlayedPuzzleDao.Properties.Id.eq(id));
        return query.unique();
    }

    public static RecentlyPlayedPuzzle findBy(DaoSession session, String puzzleId, String puzzleSize) {
        QueryBuilder<RecentlyPlayedPuzzle> query = session.queryBuilder(RecentlyPlayedPuzzle.class);
        // Both the puzzle id and the size must match; unique throws DaoException if more than one
        // row matches.
        query.where(
        		query.and(RecentlyPlayedPuzzleDao.Properties.PuzzleId.eq(puzzleId),
        				RecentlyPlayedPuzzleDao.Properties.PuzzleSize.eq(puzzleSize)));
        return query.unique();
    }

    /** Records a played puzzle and drops the oldest entries, with their saved games, beyond the limit. */
    public static void savePuzzle(DaoSession session, String id, String puzzleSize) {
        RecentlyPlayedPuzzle entity = new RecentlyPlayedPuzzle();
        entity.setPuzzleId(id);
        entity.setPuzzleSize(puzzleSize);
        // The new entry is inserted before counting, so it counts toward the limit of six.
        session.insert(entity);

        QueryBuilder<RecentlyPlayedPuzzle> query = session.queryBuilder(RecentlyPlayedPuzzle.class);
        long count = query.count();
        // All rows, oldest first, so removing from the front takes the oldest entry.
        List<RecentlyPlayedPuzzle> list = query.orderAsc(RecentlyPlayedPuzzleDao.Properties.Id).list();

        // For example, 8 rows give count 8: the oldest is removed and count becomes 7, then
        // another is removed and count becomes 6, so the loop stops after two deletions.
        while(count > MAX_RECENTLY_PLAYED && !list.isEmpty()){
            RecentlyPlayedPuzzle oldestPuzzle = list.remove(0);
            // The saved game for the same puzzle and size is deleted along with the entry, unless
            // a newer entry still lists them.
            SavedGame savedPuzzleState = SavedGame.findSavedGameBy(session, oldestPuzzle.getPuzzleId(), oldestPuzzle.getPuzzleSize());

            // The entry is deleted before the check below, so it does not count itself as still
            // referring to the saved game.
            session.delete(oldestPuzzle);
            if (savedPuzzleState != null && session.queryBuilder(RecentlyPlayedPuzzle.class).where(
                    RecentlyPlayedPuzzleDao.Properties.PuzzleId.eq(oldestPuzzle.getPuzzleId()),
                    RecentlyPlayedPuzzleDao.Properties.PuzzleSize.eq(oldestPuzzle.getPuzzleSize())).count() == 0) {
                session.delete(savedPuzzleState);
            }

            // After a removal the list holds exactly the rows that remain, so its size is the new
            // count without another query.
            count = list.size();
        }
    }
    // KEEP METHODS END

}

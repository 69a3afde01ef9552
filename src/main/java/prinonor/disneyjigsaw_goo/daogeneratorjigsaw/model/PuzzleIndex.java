/*
 * Entity for one puzzle index record: a text key plus text ids for the puzzle, pack, category,
 * franchise, playlists, sound effect and game-screen background. Once __setDaoSession attaches it,
 * delete, refresh and update go through its own DAO. getPuzzleBackgroundImage lazily loads the
 * BitmapBlob whose id is gameScreenBG and caches it until that id changes, while
 * setPuzzleBackgroundImage works the other way and writes the blob's id back into gameScreenBG.
 * Two static helpers look records up through a DaoSession, by index id or by puzzle id.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PuzzleIndex {

    private String key;

    private String puzzleIndexID;
    private String categoryID;
    private String franchiseID;
    /**
     * Also serves as the foreign key for the background-image relation.
     */
    private String gameScreenBG;
    private String musicPlaylistID;
    private String animPlaylistID;
    private String soundEffect;
    private String puzzleID;
    private String puzzlePackID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PuzzleIndexDao myDao;

    /**
     * Cached result of the last background lookup, valid only while its resolved key matches
     * gameScreenBG.
     */
    private BitmapBlob puzzleBackgroundImage;

    /**
     * The gameScreenBG value the cache was loaded for; null means nothing has been loaded yet.
     */
    private String puzzleBackgroundImage__resolvedKey;

    public PuzzleIndex(String key, String puzzleIndexID, String categoryID, String franchiseID,
            String gameScreenBG, String musicPlaylistID, String animPlaylistID, String soundEffect,
            String puzzleID, String puzzlePackID) {
        this.key = key;
        this.puzzleIndexID = puzzleIndexID;
        this.categoryID = categoryID;
        this.franchiseID = franchiseID;
        this.gameScreenBG = gameScreenBG;
        this.musicPlaylistID = musicPlaylistID;
        this.animPlaylistID = animPlaylistID;
        this.soundEffect = soundEffect;
        this.puzzleID = puzzleID;
        this.puzzlePackID = puzzlePackID;
    }

    public PuzzleIndex() {
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao stays null until __setDaoSession is given a session, so a detached entity stops
        // here before any database call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPuzzleIndexID() {
        return this.puzzleIndexID;
    }

    public void setPuzzleIndexID(String puzzleIndexID) {
        this.puzzleIndexID = puzzleIndexID;
    }

    public String getCategoryID() {
        return this.categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getFranchiseID() {
        return this.franchiseID;
    }

    public void setFranchiseID(String franchiseID) {
        this.franchiseID = franchiseID;
    }

    public String getGameScreenBG() {
        return this.gameScreenBG;
    }

    public void setGameScreenBG(String gameScreenBG) {
        this.gameScreenBG = gameScreenBG;
    }

    public String getMusicPlaylistID() {
        return this.musicPlaylistID;
    }

    public void setMusicPlaylistID(String musicPlaylistID) {
        this.musicPlaylistID = musicPlaylistID;
    }

    public String getAnimPlaylistID() {
        return this.animPlaylistID;
    }

    public void setAnimPlaylistID(String animPlaylistID) {
        this.animPlaylistID = animPlaylistID;
    }

    public String getSoundEffect() {
        return this.soundEffect;
    }

    public void setSoundEffect(String soundEffect) {
        this.soundEffect = soundEffect;
    }

    public String getPuzzleID() {
        return this.puzzleID;
    }

    public void setPuzzleID(String puzzleID) {
        this.puzzleID = puzzleID;
    }

    public String getPuzzlePackID() {
        return this.puzzlePackID;
    }

    public void setPuzzlePackID(String puzzlePackID) {
        this.puzzlePackID = puzzlePackID;
    }

    /** To-one relationship, resolved on first access. */
    public BitmapBlob getPuzzleBackgroundImage() {
        String __key = this.gameScreenBG;
        // Reloads when nothing is cached or the key is not the same String object as the one last
        // resolved. While gameScreenBG is null the resolved key stays null, so each call loads
        // again.
        if (puzzleBackgroundImage__resolvedKey == null || puzzleBackgroundImage__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BitmapBlobDao targetDao = daoSession.getBitmapBlobDao();
            // The load runs outside the lock. Only the swap of the cached object and its key is
            // synchronized, so the two change together.
            BitmapBlob puzzleBackgroundImageNew = targetDao.load(__key);
            synchronized (this) {
                puzzleBackgroundImage = puzzleBackgroundImageNew;
            	puzzleBackgroundImage__resolvedKey = __key;
            }
        }
        return puzzleBackgroundImage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setPuzzleBackgroundImage(BitmapBlob puzzleBackgroundImage) {
        synchronized (this) {
            this.puzzleBackgroundImage = puzzleBackgroundImage;
            // Keeps the foreign key in step with the object; a null image also clears
            // gameScreenBG.
            gameScreenBG = puzzleBackgroundImage == null ? null : puzzleBackgroundImage.getBlobId();
            // Marking the key as resolved stops the getter from reloading the object that was just
            // set.
            puzzleBackgroundImage__resolvedKey = gameScreenBG;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, which detaches the active-entity methods.
        myDao = daoSession != null ? daoSession.getPuzzleIndexDao() : null;
    }

    public static PuzzleIndex findPuzzleIndexBy(DaoSession daoSession, String indexId) {
        QueryBuilder<PuzzleIndex> queryBuilder = daoSession.queryBuilder(PuzzleIndex.class);
        Query<PuzzleIndex> query = queryBuilder.where(PuzzleIndexDao.Properties.PuzzleIndexID.eq(indexId)).build();
        // unique() returns null when no row has this index id.
        return query.unique();

    }

    public static PuzzleIndex findPuzzleIndexByPuzzleID(DaoSession daoSession, String puzzleID) {
        QueryBuilder<PuzzleIndex> queryBuilder = daoSession.queryBuilder(PuzzleIndex.class);
        Query<PuzzleIndex> query = queryBuilder.where(PuzzleIndexDao.Properties.PuzzleID.eq(puzzleID)).build();

        // Several rows may share a puzzle id, and the first in the list is taken. The query has no
        // ordering, so which row comes first is left to the database.
        List<PuzzleIndex> puzzleIndexList = query.list();

        PuzzleIndex selected = null;
        // An empty result gives null.
        if(puzzleIndexList != null && !puzzleIndexList.isEmpty()) {
            selected = puzzleIndexList.get(0);
        }

        return selected;
    }
}

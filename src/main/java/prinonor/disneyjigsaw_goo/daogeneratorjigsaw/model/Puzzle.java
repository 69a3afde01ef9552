/*
 * Represents one puzzle row that holds string ids of an image blob, a thumbnail blob and a puzzle
 * pack. It lazily loads those three related objects through the session attached to it. Each
 * to-one getter compares the current id with the id it last resolved and loads again only when
 * they differ, storing the result and its key under a lock. Each setter stores the object and its
 * id together, so no reload follows. The static helpers look up puzzles and upsert a batch built
 * from image file names. Relation getters and delete, update and refresh throw DaoException until
 * a session is attached.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entity mapped to table "PUZZLE".
 */
public class Puzzle {

    private String puzzleId;
    private String imageId;
    private String thumbnailId;
    private String puzzlePackId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PuzzleDao myDao;

    private BitmapBlob image;
    /**
     * Id that image was last loaded for; null means not yet resolved and forces a load on the next
     * getImage call.
     */
    private String image__resolvedKey;

    private BitmapBlob thumbnail;
    private String thumbnail__resolvedKey;

    private PuzzlesPack puzzlePack;
    private String puzzlePack__resolvedKey;

    public Puzzle() {
    }

    public Puzzle(String puzzleId) {
        this.puzzleId = puzzleId;
    }

    public Puzzle(String puzzleId, String imageId, String thumbnailId, String puzzlePackId) {
        this.puzzleId = puzzleId;
        this.imageId = imageId;
        this.thumbnailId = thumbnailId;
        this.puzzlePackId = puzzlePackId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both fields become null, so the relation getters and
        // delete, update and refresh then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPuzzleDao() : null;
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    public void setPuzzleId(String puzzleId) {
        this.puzzleId = puzzleId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public String getPuzzlePackId() {
        return puzzlePackId;
    }

    public void setPuzzlePackId(String puzzlePackId) {
        this.puzzlePackId = puzzlePackId;
    }

    /** To-one relationship, resolved on first access. */
    public BitmapBlob getImage() {
        String __key = this.imageId;
        // The != test compares references, not string contents, so an equal id held in a different
        // String object still triggers a reload; while the resolved key is null, every call loads
        // again.
        if (image__resolvedKey == null || image__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BitmapBlobDao targetDao = daoSession.getBitmapBlobDao();
            // The load runs outside the lock; only the paired write of result and key is
            // synchronized, so the two always change together.
            BitmapBlob imageNew = targetDao.load(__key);
            synchronized (this) {
                image = imageNew;
            	image__resolvedKey = __key;
            }
        }
        return image;
    }

    public void setImage(BitmapBlob image) {
        synchronized (this) {
            this.image = image;
            // Taking the id from the blob makes imageId and the resolved key the same reference,
            // so the next getImage returns this object without a database load; a null blob clears
            // both, and the next getImage goes to the DAO again.
            imageId = image == null ? null : image.getBlobId();
            image__resolvedKey = imageId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public BitmapBlob getThumbnail() {
        String __key = this.thumbnailId;
        if (thumbnail__resolvedKey == null || thumbnail__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BitmapBlobDao targetDao = daoSession.getBitmapBlobDao();
            BitmapBlob thumbnailNew = targetDao.load(__key);
            synchronized (this) {
                thumbnail = thumbnailNew;
            	thumbnail__resolvedKey = __key;
            }
        }
        return thumbnail;
    }

    public void setThumbnail(BitmapBlob thumbnail) {
        synchronized (this) {
            this.thumbnail = thumbnail;
            thumbnailId = thumbnail == null ? null : thumbnail.getBlobId();
            thumbnail__resolvedKey = thumbnailId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PuzzlesPack getPuzzlePack() {
        // Same resolve-on-change rule as getImage, but loading through the PuzzlesPackDao by
        // puzzlePackId.
        String __key = this.puzzlePackId;
        if (puzzlePack__resolvedKey == null || puzzlePack__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PuzzlesPackDao targetDao = daoSession.getPuzzlesPackDao();
            PuzzlesPack puzzlePackNew = targetDao.load(__key);
            synchronized (this) {
                puzzlePack = puzzlePackNew;
            	puzzlePack__resolvedKey = __key;
            }
        }
        return puzzlePack;
    }

    public void setPuzzlePack(PuzzlesPack puzzlePack) {
        synchronized (this) {
            this.puzzlePack = puzzlePack;
            puzzlePackId = puzzlePack == null ? null : puzzlePack.getPuzzlesPackId();
            puzzlePack__resolvedKey = puzzlePackId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set by __setDaoSession, so a Puzzle built with new stays detached and
        // throws here until a session is attached to it.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }
    
    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /** find Puzzle by puzzle id **/
    public static Puzzle findPuzzleBy(DaoSession daoSession, String puzzleId) {
        // limit(1) keeps unique() from failing if more than one row matched; no match yields null.
        return daoSession.queryBuilder(Puzzle.class).where(PuzzleDao.Properties.PuzzleId.eq(puzzleId)).limit(1).build().unique();
    }

    /** find any puzzle available from session **/
    public static Puzzle findAny(DaoSession daoSession) {
        // Returns one puzzle in the database's default order, or null when the table is empty.
        final QueryBuilder<Puzzle> queryBuilder = daoSession.queryBuilder(Puzzle.class).limit(1);
        return queryBuilder.build().unique();
    }

    /** save all puzzles and return them as a list **/
    public static List<Puzzle> savePuzzlesBy(DaoSession daoSession, String puzzlePackId, Set<String> puzzleFileNames) {

        String contentImgKey = "";
        String puzzleID = "";
        List<Puzzle> puzzleList = new ArrayList<Puzzle>();
        Puzzle puzzle;

        for (String fileName : puzzleFileNames) {

            // Example: "castle_xxhdpi.jpg" becomes "castle.jpg" as contentImgKey,
            // "castle_thumb.jpg" as the thumbnail id and "castle" as the puzzle id; each replace
            // removes every occurrence in the name.
            contentImgKey = fileName.replace("_xxxhdpi", "")
                    .replace("_xxhdpi", "")
                    .replace("_xhdpi", "")
                    .replace("_sm", "");

            String contentThumbKey = contentImgKey.replace(".jpg", "_thumb.jpg");
            puzzleID = contentImgKey.replace(".jpg", "");

            // An existing puzzle is reused and overwritten, so repeating the call with the same
            // files updates rows instead of adding new ones; file names that reduce to the same id
            // rewrite that row and add one list entry per name.
            puzzle = Puzzle.findPuzzleBy(daoSession, puzzleID);

            if (puzzle == null) {
                puzzle = new Puzzle(puzzleID);
            }

            puzzle.setImageId(contentImgKey);
            puzzle.setThumbnailId(contentThumbKey);
            puzzle.setPuzzlePackId(puzzlePackId);

            // Each puzzle is written at once, one statement per file, and this method opens no
            // transaction around the loop.
            daoSession.insertOrReplace(puzzle);

            // send puzzles to caller
            puzzleList.add(puzzle);
        }
        // An empty set gives an empty list and writes no rows.
        return puzzleList;
    }
}

/*
 * Holds one puzzle pack row: its id, image key, count, availability, in-app billing product id and
 * category, all kept as strings. Once a DAO session is attached, the to-one getters load the
 * Product by IabProductId and the BitmapBlob thumbnail by img, and cache each result together with
 * the key it was loaded for. The to-many getters query puzzles and puzzle index entries by the
 * pack id and keep that list until it is reset. The static helpers look packs up by id or billing
 * product id, list them all, and create or update a pack from a catalog item.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import prinonor.disneyjigsaw_goo.models.catalog_models.PuzzlePackCatalogItem;

import java.util.List;

public class PuzzlesPack {

    private String PuzzlesPackId;
    private String img;
    private String count;
    private String available;
    private String IabProductId;
    private String category;

    /**
     * Both are transient and null until __setDaoSession runs; every relation getter and the
     * delete, update and refresh calls throw DaoException while they are null.
     */
    private transient DaoSession daoSession;
    private transient PuzzlesPackDao myDao;

    private Product product;
    /**
     * The foreign key value the cached product was loaded for; when it differs from IabProductId
     * the next getProduct call loads again.
     */
    private String product__resolvedKey;

    private BitmapBlob thumbnail;
    private String thumbnail__resolvedKey;

    private List<PuzzleIndex> puzzleIndexList;
    private List<Puzzle> puzzleList;

    public PuzzlesPack() {
    }

    public PuzzlesPack(String PuzzlesPackId) {
        this.PuzzlesPackId = PuzzlesPackId;
    }

    public PuzzlesPack(String PuzzlesPackId, String img, String count, String available, String IabProductId, String category) {
        this.PuzzlesPackId = PuzzlesPackId;
        this.img = img;
        this.count = count;
        this.available = available;
        this.IabProductId = IabProductId;
        this.category = category;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, clearing both the session and the DAO shortcut.
        myDao = daoSession != null ? daoSession.getPuzzlesPackDao() : null;
    }

    public String getPuzzlesPackId() {
        return PuzzlesPackId;
    }

    public void setPuzzlesPackId(String PuzzlesPackId) {
        this.PuzzlesPackId = PuzzlesPackId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getIabProductId() {
        return IabProductId;
    }

    public void setIabProductId(String IabProductId) {
        this.IabProductId = IabProductId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** To-one relationship, resolved on first access. */
    public Product getProduct() {
        String __key = this.IabProductId;
        // The check uses reference inequality, so a different String instance with the same text
        // also causes a new load; when IabProductId is null the cached key stays null and every
        // call loads again.
        if (product__resolvedKey == null || product__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            // The load runs outside the lock and only the two assignments are synchronized, so the
            // cached object and its key are always updated together.
            Product productNew = targetDao.load(__key);
            synchronized (this) {
                product = productNew;
            	product__resolvedKey = __key;
            }
        }
        return product;
    }

    public void setProduct(Product product) {
        synchronized (this) {
            this.product = product;
            // Keeps the foreign key in step with the object: a null product clears IabProductId,
            // and the cached key is set so the next getProduct does not load again.
            IabProductId = product == null ? null : product.getProductId();
            product__resolvedKey = IabProductId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public BitmapBlob getThumbnail() {
        String __key = this.img;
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
            // Same pairing for the thumbnail: img becomes the blob's id, or null when the blob is
            // null.
            img = thumbnail == null ? null : thumbnail.getBlobId();
            thumbnail__resolvedKey = img;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @SuppressWarnings("unused")
    public List<Puzzle> getPuzzleList() {
        if (puzzleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PuzzleDao targetDao = daoSession.getPuzzleDao();
            // The query runs without holding the lock; the second null check below keeps the first
            // list assigned if two threads load at once.
            List<Puzzle> puzzleListNew = targetDao._queryPuzzlesPack_PuzzleList(PuzzlesPackId);
            synchronized (this) {
                if(puzzleList == null) {
                    puzzleList = puzzleListNew;
                }
            }
        }
        return puzzleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @SuppressWarnings("unused")
    public synchronized void resetPuzzleList() {
        // The next getPuzzleList call queries the database again.
        puzzleList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @SuppressWarnings("unused")
    public List<PuzzleIndex> getPuzzleIndexList() {
        if (puzzleIndexList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PuzzleIndexDao targetDao = daoSession.getPuzzleIndexDao();
            List<PuzzleIndex> puzzleIndexListNew = targetDao._queryPuzzlesPack_PuzzleIndexList(PuzzlesPackId);
            synchronized (this) {
                if(puzzleIndexList == null) {
                    puzzleIndexList = puzzleIndexListNew;
                }
            }
        }
        return puzzleIndexList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @SuppressWarnings("unused")
    public synchronized void resetPuzzleIndexList() {
        puzzleIndexList = null;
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

    @SuppressWarnings("unused")
    public void setPuzzleIndexList(List<PuzzleIndex> puzzleIndexList) {
        // Replaces the cached list without writing anything to the database and without taking the
        // lock the other list methods use.
        this.puzzleIndexList = puzzleIndexList;
    }

    public static PuzzlesPack findPuzzlePackIAB(DaoSession session, String iabProductId) {
        QueryBuilder<PuzzlesPack> queryBuilder = session.queryBuilder(PuzzlesPack.class)
                .where(PuzzlesPackDao.Properties.IabProductId.eq(iabProductId));
        Query<PuzzlesPack> query = queryBuilder.build();
        // unique returns null when no pack has this billing product id and throws DaoException
        // when more than one does.
        return query.unique();
    }

    public static PuzzlesPack findPuzzlePackBy(DaoSession session, String puzzlesPackId) {
        // A null id returns null without querying.
        if (puzzlesPackId == null) {
            return null;
        }
        QueryBuilder<PuzzlesPack> queryBuilder = session.queryBuilder(PuzzlesPack.class)
                .where(PuzzlesPackDao.Properties.PuzzlesPackId.eq(puzzlesPackId));
        return queryBuilder.unique();
    }

    /** Creates or updates the pack from its catalog item, pointing its image at the thumbnail variant. */
    public static PuzzlesPack makePuzzlespackBy(DaoSession session, String puzzlesPackId,
            PuzzlePackCatalogItem puzzlePackCatalogItem, String iabProductId) {
        // Reuses the stored pack when the id exists, otherwise starts a new one, so the fields
        // below overwrite old values either way.
        PuzzlesPack pack = findPuzzlePackBy(session, puzzlesPackId);
        if (pack == null) {
            pack = new PuzzlesPack();
            pack.setPuzzlesPackId(puzzlesPackId);
        }
        pack.setAvailable(puzzlePackCatalogItem.getAvailable());
        pack.setCategory(puzzlePackCatalogItem.getCategory());
        pack.setCount(puzzlePackCatalogItem.getCount());
        // Every ".jpg" in the catalog image name is replaced, for example "pack.jpg" becomes
        // "pack_thumb.jpg"; the catalog image must not be null.
        pack.setImg(puzzlePackCatalogItem.getImg().replace(".jpg", "_thumb.jpg"));
        pack.setIabProductId(iabProductId);
        // insertOrReplace writes the row whether the pack is new or already stored.
        session.insertOrReplace(pack);
        return pack;
    }

    public static List<PuzzlesPack> findAll(DaoSession session) {
        QueryBuilder<PuzzlesPack> query = session.queryBuilder(PuzzlesPack.class);
        // No ordering is set, so packs come back in whatever order the database returns them.
        return query.build().list();
    }
}

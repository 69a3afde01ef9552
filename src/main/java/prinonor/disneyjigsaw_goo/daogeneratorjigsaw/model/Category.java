package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Entity mapped to table "CATEGORY". The name is the key; puzzle packs refer to a category by it.
 */
public class Category {

    private String img;
    private String name;
    private boolean isNew;
    private String featured;
    private String type;
    private String target;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<PuzzlesPack> puzzlesPackList;

    public Category() {
    }

    public Category(String img, String name, boolean isNew, String featured, String type, String target) {
        this.img = img;
        this.name = name;
        this.isNew = isNew;
        this.featured = featured;
        this.type = type;
        this.target = target;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /** To-many relationship, resolved on first access (once). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PuzzlesPack> getPuzzlesPackList() {
        // Packs whose CATEGORY equals this name. Cached after the first load.
        if (puzzlesPackList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PuzzlesPackDao targetDao = daoSession.getPuzzlesPackDao();
            List<PuzzlesPack> puzzlesPackListNew = targetDao._queryCategory_PuzzlesPackList(name);
            synchronized (this) {
                if(puzzlesPackList == null) {
                    puzzlesPackList = puzzlesPackListNew;
                }
            }
        }
        return puzzlesPackList;
    }

    /** Returns null when no category has this name, or when the name is null. */
    public static Category findCategoryBy(DaoSession session, String name) {
        if (name == null) {
            return null;
        }
        QueryBuilder<Category> queryBuilder = session.queryBuilder(Category.class)
                .where(CategoryDao.Properties.Name.eq(name));
        return queryBuilder.unique();
    }

    public static long countCategories(DaoSession session) {
        return session.queryBuilder(Category.class).count();
    }
}

/*
 * Builds and holds one DAO per entity table over a single SQLite database, so callers reach every
 * table through one session object. The constructor takes the shared per-DAO configurations and
 * clones each one. It gives each clone an identity scope of the requested type, builds the DAO on
 * that clone, and registers the DAO under its entity class. The base session uses that
 * registration for class-keyed calls such as queryBuilder(Product.class) and
 * insertOrReplace(entity). clear() empties every identity scope, and the getters hand out the DAO
 * instances built once in the constructor.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations; each carries the identity scope that its matching
     * DAO caches loaded entities in and that clear() empties.
     */
    private final DaoConfig bitmapBlobDaoConfig;
    private final DaoConfig puzzleDaoConfig;
    private final DaoConfig freePuzzleOfTheDayDaoConfig;
    private final DaoConfig savedGameDaoConfig;
    private final DaoConfig puzzleGameMetadataDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig puzzleIndexDaoConfig;
    private final DaoConfig puzzlesPackDaoConfig;
    private final DaoConfig bannerItemDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig recentlyPlayedPuzzleDaoConfig;

    /**
     * Assigned once in the constructor and never replaced, so each getter returns the same DAO for
     * the life of the session.
     */
    private final BitmapBlobDao bitmapBlobDao;
    private final PuzzleDao puzzleDao;
    private final FreePuzzleOfTheDayDao freePuzzleOfTheDayDao;
    private final SavedGameDao savedGameDao;
    private final PuzzleGameMetadataDao puzzleGameMetadataDao;
    private final ProductDao productDao;
    private final PuzzleIndexDao puzzleIndexDao;
    private final PuzzlesPackDao puzzlesPackDao;
    private final BannerItemDao bannerItemDao;
    private final CategoryDao categoryDao;
    private final RecentlyPlayedPuzzleDao recentlyPlayedPuzzleDao;

    /**
     * The map must hold an entry for each of the eleven DAO classes below; a missing entry makes
     * get return null and the clone call throw NullPointerException, so construction fails instead
     * of leaving a session with some DAOs absent.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the identity scope set up next lives on this session's own config object,
        // leaving the entry in the shared map untouched for other sessions built from the same
        // map.
        bitmapBlobDaoConfig = daoConfigMap.get(BitmapBlobDao.class).clone();
        bitmapBlobDaoConfig.initIdentityScope(type);

        puzzleDaoConfig = daoConfigMap.get(PuzzleDao.class).clone();
        puzzleDaoConfig.initIdentityScope(type);

        freePuzzleOfTheDayDaoConfig = daoConfigMap.get(FreePuzzleOfTheDayDao.class).clone();
        freePuzzleOfTheDayDaoConfig.initIdentityScope(type);

        savedGameDaoConfig = daoConfigMap.get(SavedGameDao.class).clone();
        savedGameDaoConfig.initIdentityScope(type);

        puzzleGameMetadataDaoConfig = daoConfigMap.get(PuzzleGameMetadataDao.class).clone();
        puzzleGameMetadataDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        puzzleIndexDaoConfig = daoConfigMap.get(PuzzleIndexDao.class).clone();
        puzzleIndexDaoConfig.initIdentityScope(type);

        puzzlesPackDaoConfig = daoConfigMap.get(PuzzlesPackDao.class).clone();
        puzzlesPackDaoConfig.initIdentityScope(type);

        bannerItemDaoConfig = daoConfigMap.get(BannerItemDao.class).clone();
        bannerItemDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        recentlyPlayedPuzzleDaoConfig = daoConfigMap.get(RecentlyPlayedPuzzleDao.class).clone();
        recentlyPlayedPuzzleDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its scope, and each receives this
        // session so its entities can resolve relations through it, as Puzzle does with
        // getBitmapBlobDao and getPuzzlesPackDao.
        bitmapBlobDao = new BitmapBlobDao(bitmapBlobDaoConfig, this);
        puzzleDao = new PuzzleDao(puzzleDaoConfig, this);
        freePuzzleOfTheDayDao = new FreePuzzleOfTheDayDao(freePuzzleOfTheDayDaoConfig, this);
        savedGameDao = new SavedGameDao(savedGameDaoConfig, this);
        puzzleGameMetadataDao = new PuzzleGameMetadataDao(puzzleGameMetadataDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        puzzleIndexDao = new PuzzleIndexDao(puzzleIndexDaoConfig, this);
        puzzlesPackDao = new PuzzlesPackDao(puzzlesPackDaoConfig, this);
        bannerItemDao = new BannerItemDao(bannerItemDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        recentlyPlayedPuzzleDao = new RecentlyPlayedPuzzleDao(recentlyPlayedPuzzleDaoConfig, this);

        // Registering by entity class is what lets the base session route generic calls such as
        // queryBuilder(Puzzle.class) and insertOrReplace(puzzle) to the right DAO.
        registerDao(BitmapBlob.class, bitmapBlobDao);
        registerDao(Puzzle.class, puzzleDao);
        registerDao(FreePuzzleOfTheDay.class, freePuzzleOfTheDayDao);
        registerDao(SavedGame.class, savedGameDao);
        registerDao(PuzzleGameMetadata.class, puzzleGameMetadataDao);
        registerDao(Product.class, productDao);
        registerDao(PuzzleIndex.class, puzzleIndexDao);
        registerDao(PuzzlesPack.class, puzzlesPackDao);
        registerDao(BannerItem.class, bannerItemDao);
        registerDao(Category.class, categoryDao);
        registerDao(RecentlyPlayedPuzzle.class, recentlyPlayedPuzzleDao);
    }
    
    /**
     * Empties each identity scope so later loads build new entity objects instead of returning
     * cached ones; rows in the database are not touched. Entities already held by callers keep
     * their field values but are no longer the cached instances.
     */
    public void clear() {
        bitmapBlobDaoConfig.getIdentityScope().clear();
        puzzleDaoConfig.getIdentityScope().clear();
        freePuzzleOfTheDayDaoConfig.getIdentityScope().clear();
        savedGameDaoConfig.getIdentityScope().clear();
        puzzleGameMetadataDaoConfig.getIdentityScope().clear();
        productDaoConfig.getIdentityScope().clear();
        puzzleIndexDaoConfig.getIdentityScope().clear();
        puzzlesPackDaoConfig.getIdentityScope().clear();
        bannerItemDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        recentlyPlayedPuzzleDaoConfig.getIdentityScope().clear();
    }

    public BitmapBlobDao getBitmapBlobDao() {
        return bitmapBlobDao;
    }

    public PuzzleDao getPuzzleDao() {
        return puzzleDao;
    }

    public FreePuzzleOfTheDayDao getFreePuzzleOfTheDayDao() {
        return freePuzzleOfTheDayDao;
    }

    public SavedGameDao getSavedGameDao() {
        return savedGameDao;
    }

    public PuzzleGameMetadataDao getPuzzleGameMetadataDao() {
        return puzzleGameMetadataDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public PuzzleIndexDao getPuzzleIndexDao() {
        return puzzleIndexDao;
    }

    public PuzzlesPackDao getPuzzlesPackDao() {
        return puzzlesPackDao;
    }

    public BannerItemDao getBannerItemDao() {
        return bannerItemDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public RecentlyPlayedPuzzleDao getRecentlyPlayedPuzzleDao() {
        return recentlyPlayedPuzzleDao;
    }

}

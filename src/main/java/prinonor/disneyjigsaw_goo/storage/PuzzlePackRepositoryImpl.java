package prinonor.disneyjigsaw_goo.storage;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.models.catalog_models.Catalog;
import prinonor.disneyjigsaw_goo.models.catalog_models.CategoryCatalog;
import prinonor.disneyjigsaw_goo.models.catalog_models.PuzzlePackCatalogItem;
import prinonor.disneyjigsaw_goo.models.catalog_models.Superpack;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.PuzzlePackRepository;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.usecase.db.SavePuzzlePackBitmaps;
import prinonor.disneyjigsaw_goo.usecase.zip.StreamZipFileExtractAll;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * Repository for puzzle packs. It builds packs and their products from the Fuse configuration and
 * filters stored packs by the catalog, purchase state and availability.
 */
public class PuzzlePackRepositoryImpl extends CDNServerAPIImpl implements PuzzlePackRepository {


    @NonNull
    private final String fuseContent;
    private final DaoSession mDaoSession;
    private final BaseIABActivity mBaseActivity;
    private final App app;


    public PuzzlePackRepositoryImpl(BaseIABActivity baseActivity, DaoSession daoSession,
                                    @NonNull String fuseContent) {
        super(baseActivity);
        this.fuseContent = fuseContent;
        this.mDaoSession = daoSession;
        this.mBaseActivity = baseActivity;
        this.app = (App) baseActivity.getApplicationContext();
    }

    /**
     * Creates the puzzle packs and their products for every puzzle pack and super pack key found in the
     * Fuse configuration, plus the starter pack.
     *
     * @param callback If there are puzzle packs returns them via callback
     */
    @Override
    public void saveAndLoadPuzzlePacksFromFuseConfig(LoadPuzzlePackItemsCallback callback) {
        // instantiate Storage API class
        // fetch the latest config
        // key hardcoded value for identifying all the PuzzlePacks in the fuse configuration
        String keyPuzzlePacksFromFuseConfig = "v2_puzzlepack_";

        String keyUpsellSuperPacksFromFuseConfig = "v2_upsell_super";

        // This instance is never assigned or used; the configuration is read through app instead.
        new CDNServerAPIImpl(app);
        // HashMap keys have no defined order, so the order of the returned packs is not fixed. The
        // starter pack is the only one with a fixed place, at the end.
        HashMap<String, Map<String, String>> fuseConfig = app.getLatestConfig();
        List<PuzzlesPack> puzzlesPacks = new ArrayList<>();
        // retrieve the keys for the map
        Set<String> keys = fuseConfig.keySet();
        // while iterating through the set
        for (String key :
                keys) {
            // check if is starting with the puzzle pack key prefix
            if (key.startsWith(keyPuzzlePacksFromFuseConfig)) {
                // Every matching config entry must carry an "id". A null id throws inside
                // findCatalogPackItemBy.
                Map<String, String> mapPackValues = fuseConfig.get(key);
                String puzzle_pack_id = mapPackValues.get("id");
                // find the corresponding item in the catalog's list of puzzle packs
                PuzzlePackCatalogItem catalogPackInfo = findCatalogPackItemBy(puzzle_pack_id);
                // Packs whose id has no exact, case-sensitive match in the catalog are skipped,
                // and no product is made for them.
                if (catalogPackInfo != null) {
                    // get the objects and create a new object to be saved
                    String productId = Product.createIAB_productId_For(puzzle_pack_id);
                    Product.makeProduct(app.mDaoSession, productId);
                    PuzzlesPack pPack = PuzzlesPack.makePuzzlespackBy(mDaoSession, puzzle_pack_id, catalogPackInfo, productId);
                    puzzlesPacks.add(pPack);
                }
            } else if (key.startsWith(keyUpsellSuperPacksFromFuseConfig)) {
                Map<String, String> mapPackValues = fuseConfig.get(key);
                String puzzle_pack_id = mapPackValues.get("id");
                // super packs are not in the catalog's puzzle packs, so build the catalog item here
                PuzzlePackCatalogItem superItem = new PuzzlePackCatalogItem();
                // The "super" category and count "1" mark this as a super pack. The empty image
                // means there is no catalog artwork.
                superItem.setCategory("super");
                superItem.setCount("1");
                superItem.setName(puzzle_pack_id);
                superItem.setImg("");
                String productId = Product.createIAB_productId_For(puzzle_pack_id);
                Product.makeProduct(app.mDaoSession, productId);
                PuzzlesPack pPack = PuzzlesPack.makePuzzlespackBy(mDaoSession, puzzle_pack_id, superItem, productId);
                puzzlesPacks.add(pPack);
            }
        }
        // The starter pack is created only once and reused afterwards. Its "starter" category
        // hides it from pack lists.
        PuzzlesPack starterPack = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "starter");
        if (starterPack == null) {
            starterPack = new PuzzlesPack("starter");
            starterPack.setCategory("starter"); // hide the puzzle pack with this category
            app.mDaoSession.insertOrReplace(starterPack);
        }
        // The starter pack is always appended last, even when the config has no pack keys.
        puzzlesPacks.add(starterPack);
        // A null callback is allowed; the packs are still saved.
        if (callback != null)
            callback.onPuzzlePackItemsLoaded(puzzlesPacks);
    }

    /**
     * Returns null when there is no catalog or no exact name match. The id must be non-null.
     */
    private PuzzlePackCatalogItem findCatalogPackItemBy(String puzzle_pack_id) {
        Catalog catalog = app.getCatalog();

        if (catalog != null) {
            List<PuzzlePackCatalogItem> catalogPuzzlePacks = catalog.getPuzzlePacks();
            //linear search not very optimized if we have more than a couple of dozens objects in the list
            for (PuzzlePackCatalogItem item : catalogPuzzlePacks) {
                if (puzzle_pack_id.equals(item.getName())) {
                    return item;
                }

            }
        }
        return null;
    }

    private Superpack getSuperPack(String packID) {
        Catalog catalog = app.getCatalog();

        if (catalog != null) {
            List<Superpack> superPacks = catalog.getSuperpacks();
            //linear search not very optimized if we have more than a couple of dozens objects in the list
            for (Superpack superpack : superPacks) {
                if (packID.equals(superpack.getName())) {
                    return superpack;
                }

            }
        }
        return null;
    }

    /**
     * The list keeps the superpack's product order. It holds null for products not found in the
     * catalog.
     */
    private List<PuzzlePackCatalogItem> findItemsInSuperPack(Superpack superpack) {
        final List<PuzzlePackCatalogItem> items = new ArrayList<>();

        List<String> products = superpack.getProducts();

        for (String product : products) {
            PuzzlePackCatalogItem catalogItem = findCatalogPackItemBy(product);
            items.add(catalogItem);
        }

        return items;
    }

    /**
     * Returns the stored puzzle packs whose ids appear in the catalog, skipping the ones
     * marked as not available.
     *
     * @param ids      if null, it loads all the puzzles packs, if not it loads only those specified in the list of id's {@link List<String>}
     * @param callback called after the puzzles packs have been found and loaded.
     */
    @Override
    public void getPuzzlePacksByIds(List<String> ids, @NonNull LoadPuzzlePackItemsCallback callback) {
        List<PuzzlesPack> packs = new ArrayList<>();
        // A null ids list returns every stored pack, with no catalog or availability filtering.
        if (ids == null) {
            packs = PuzzlesPack.findAll(app.mDaoSession);
            callback.onPuzzlePackItemsLoaded(packs);
        } else {
            Catalog catalog = app.getCatalog();
            if (catalog != null) {
                for (String id : ids) {
                    for (PuzzlePackCatalogItem pack : catalog.getPuzzlePacks()) {
                        // Matching against the catalog ignores case, but the DB lookup uses the id
                        // exactly as given. The result follows the order of ids, and a repeated id
                        // is added again.
                        if (pack.getName().equalsIgnoreCase(id)) {
                            PuzzlesPack pPack = PuzzlesPack.findPuzzlePackBy(mDaoSession, id);
                            if (pPack == null) {
                                Timber.e("Missing pPack : " + id);
                                continue;
                            }

                            String availableStr = pPack.getAvailable();
                            // Only the exact value "no" (any case) hides a pack; a null or any
                            // other value keeps it.
                            if (availableStr != null && availableStr.equalsIgnoreCase("no")) {
                                continue;
                            }

                            packs.add(pPack);
                        }
                    }

                }
            }
            // Called even when the catalog is missing or nothing matched, with an empty list.
            callback.onPuzzlePackItemsLoaded(packs);
        }

    }

    /**
     * Loads the puzzle packs listed in the catalog under the given category, skipping unavailable
     * packs that have not been purchased
     * @param catName   the name of the category in the catalog
     * @param callback  called after the puzzles packs have been found and loaded
     */
    @Override
    public void getPuzzlePacksBy(String catName, LoadPuzzlePackItemsCallback callback) {
        List<PuzzlesPack> packs = new ArrayList<>();
        Catalog catalog = app.getCatalog();
        if (catalog != null) {

            List<CategoryCatalog> categories = catalog.getCategories();
            for (CategoryCatalog cat : categories) {
                // Category names are matched case-sensitively. Every category with this name
                // contributes, in catalog order.
                if (cat.getName().equals(catName)) {
                    List<String> ids = cat.getPuzzlepacks();
                    for (String id : ids) {
                        List<PuzzlePackCatalogItem> catPuzzlePacksItems = catalog.getPuzzlePacks();
                        for (PuzzlePackCatalogItem pack : catPuzzlePacksItems) {
                            if (pack.getName().equalsIgnoreCase(id)) {
                                PuzzlesPack pPack = PuzzlesPack.findPuzzlePackBy(mDaoSession, id);
                                if (pPack == null)
                                    continue;

                                boolean hasPurchased = false;
                                Product packProd = pPack.getProduct();
                                if (packProd != null && packProd.getIsPurchased()) {
                                    hasPurchased = true;
                                }
                                String availableStr = pPack.getAvailable();
                                // An unavailable pack stays visible once bought, so owned packs
                                // never disappear from their category.
                                if (availableStr != null && availableStr.equalsIgnoreCase("no") && !hasPurchased) {
                                    continue;
                                }
                                packs.add(pPack);
                            }
                        }
                    }
                }
            }
        }
        // Always called, with an empty list when there is no catalog or no match.
        callback.onPuzzlePackItemsLoaded(packs);

    }

    /**
     * Loads the store puzzle packs listed in the Fuse configuration, ordered by their index,
     * leaving out the ones already purchased
     *
     * @param callback called after the puzzles packs have been found and loaded
     */
    @Override
    public void getStorePuzzlePacks(@NonNull LoadPuzzlePackItemsCallback callback) {
        HashMap<String, Map<String, String>> fuseConfig = app.getLatestConfig();
        if (fuseConfig != null) {
            Map<String, String> storePuzzlePacks;
            storePuzzlePacks = fuseConfig.get("v2_store_puzzlepacks");
            // Both store maps must exist in the config and their keys must be integer strings.
            // Otherwise this throws.
            int last_element_index = storePuzzlePacks.size() - 1;

            Map<String, String> moreStorePuzzlePacks = fuseConfig.get("v2_store_puzzlepacks2");
            for (Map.Entry<String, String> entry : moreStorePuzzlePacks.entrySet()) {
                // Ids already present in the first map are skipped, so a pack is not listed twice.
                if (!storePuzzlePacks.containsValue(entry.getValue())) {
                    int extra_packs_set_index = Integer.valueOf(entry.getKey());
                    // shift the index. By doing this we add the extra ones to those in storePuzzlePacks
                    int new_pack_index = extra_packs_set_index + last_element_index;
                    String str_new_pack_index = Integer.toString(new_pack_index);
                    storePuzzlePacks.put(str_new_pack_index, entry.getValue());
                }
            }
            // Keys are compared as numbers so "10" sorts after "9", not between "1" and "2" as
            // strings would.
            Comparator<String> comparator = new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    Integer lhsInt = Integer.valueOf(lhs);
                    Integer rhsInt = Integer.valueOf(rhs);
                    return lhsInt < rhsInt ? -1 : (lhsInt > rhsInt) ? 1 : 0;
                }
            };
            // Keys with equal numeric value, like "01" and "1", count as one entry in the TreeMap;
            // the value put last wins.
            SortedMap<String, String> sortedPuzzlePacks = new TreeMap<>(comparator);
            sortedPuzzlePacks.putAll(storePuzzlePacks);
            Collection<String> packIds = sortedPuzzlePacks.values();
            List<String> ids = new ArrayList<>();
            for (String id : packIds) {
                boolean addIt = true;

                PuzzlesPack pack = PuzzlesPack.findPuzzlePackBy(mDaoSession, id);
                if (pack != null) {
                    Product product = pack.getProduct();
                    // Purchased packs are removed from the store list. Packs not yet in the DB are
                    // kept and then dropped by getPuzzlePacksByIds.
                    if (product != null && product.getIsPurchased()) {
                        addIt = false;
                    }
                }
                if (addIt)
                    ids.add(id);
            }
            getPuzzlePacksByIds(ids, callback);
        } else {
            callback.onPuzzlePackItemsLoaded(new ArrayList<PuzzlesPack>());
        }

    }

    /**
     * Loads the puzzles of the given puzzle packs, skipping packs whose product is not purchased.
     * The callback is not called if no puzzle is found.
     *
     * @param puzzlesPackIds the id of the given puzzle pack (as specified by Fuse configuration)
     * @param callback
     */
    @Override
    public void getPuzzlesFromPuzzlePacks(@NonNull List<String> puzzlesPackIds, DBPuzzlePackItemsCallback callback) {

        List<Puzzle> puzzles = new ArrayList<>();
        for (String puzzlePackId : puzzlesPackIds) {
            PuzzlesPack pack = PuzzlesPack.findPuzzlePackBy(mDaoSession, puzzlePackId);
            if (pack != null) {
                Product product = pack.getProduct();
                // A pack with no product counts as free and its puzzles are always included.
                if (product == null || product.getIsPurchased()) {
                    // The greenDAO to-many list is cached on the entity. Resetting it makes
                    // getPuzzleList reload from the DB and pick up newly saved puzzles.
                    pack.resetPuzzleList();
                    List<Puzzle> packPuzzles = pack.getPuzzleList();
                    puzzles.addAll(packPuzzles);
                }
            }

        }
        if (! puzzles.isEmpty()) {
                callback.onItemsLoaded(puzzles);
        }


    }

    /**
     * Extracts the pack zip into the cache directory under the pack id, then stores thumbnails
     * only. The callback runs after both asynchronous steps finish.
     */
    private void extractStoreZip(InputStream packZipStream, final String puzzlePackId, final DBPuzzlePackItemsCallback callback) throws Exception {
        File location = app.getCacheDir();
        StreamZipFileExtractAll extractAction = new StreamZipFileExtractAll(location, puzzlePackId, packZipStream, true);
        extractAction.execute(new ActionCallback<List<File>>() {
            @Override
            public void onResult(List<File> files) {
                new SavePuzzlePackBitmaps(mDaoSession, app.getBaseContext(), puzzlePackId,
                        SavePuzzlePackBitmaps.SaveOption.THUMBS_ONLY, files).execute(new ActionCallback<List<Puzzle>>() {
                    @Override
                    public void onResult(List<Puzzle> result) {
                        callback.onItemsLoaded(result);
                    }
                });

            }
        });
    }

    @Override
    public void getPuzzlePack(@NonNull String puzzlePackId, @NonNull GetPuzzlePackItemCallback callback) {
    }

    @Override
    public void refreshData() {

    }

}

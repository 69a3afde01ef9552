/*
 * Holds the lists as Gson fills them. Each getter returns an immutable empty list in place of
 * null, so callers can loop without checks. A parsed list is returned itself rather than copied,
 * so changes made through a getter show in the catalog.
 */
package prinonor.disneyjigsaw_goo.models.catalog_models;

import java.util.Collections;
import java.util.List;

/**
 * Gson model of catalog-&lt;version&gt;.json. The JSON keys are the field names. A missing list
 * reads as empty.
 */
public class Catalog {

    private List<CategoryCatalog> categories;
    private List<PuzzlePackCatalogItem> puzzlePacks;
    private List<Superpack> superpacks;
    /**
     * multipacks and vipPasses use the same Superpack shape as superpacks: a name plus a list of
     * product ids.
     */
    private List<Superpack> multipacks;
    private List<Superpack> vipPasses;
    private List<Valuepack> valuepacks;

    public List<CategoryCatalog> getCategories() {
        return categories != null ? categories : Collections.<CategoryCatalog>emptyList();
    }

    public List<PuzzlePackCatalogItem> getPuzzlePacks() {
        return puzzlePacks != null ? puzzlePacks : Collections.<PuzzlePackCatalogItem>emptyList();
    }

    public List<Superpack> getSuperpacks() {
        return superpacks != null ? superpacks : Collections.<Superpack>emptyList();
    }

    public List<Superpack> getMultipacks() {
        return multipacks != null ? multipacks : Collections.<Superpack>emptyList();
    }

    public List<Superpack> getVipPasses() {
        return vipPasses != null ? vipPasses : Collections.<Superpack>emptyList();
    }

    public List<Valuepack> getValuepacks() {
        return valuepacks != null ? valuepacks : Collections.<Valuepack>emptyList();
    }
}

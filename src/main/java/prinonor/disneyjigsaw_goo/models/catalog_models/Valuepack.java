package prinonor.disneyjigsaw_goo.models.catalog_models;

import java.util.Collections;
import java.util.List;

/**
 * Catalog entry of a value pack: a bundle of puzzle packs.
 */
public class Valuepack {

    private String name;
    /** Raw ids of the packs in the bundle. */
    private List<String> puzzlepacks;

    public String getName() {
        return name;
    }

    public List<String> getPuzzlepacks() {
        return puzzlepacks != null ? puzzlepacks : Collections.<String>emptyList();
    }
}

package prinonor.disneyjigsaw_goo.models.catalog_models;

import java.util.Collections;
import java.util.List;

/**
 * Catalog entry of a super pack, multipack or VIP pass: one product holding several packs.
 */
public class Superpack {

    private String name;
    /** Raw ids of the packs it contains. */
    private List<String> products;

    public String getName() {
        return name;
    }

    public List<String> getProducts() {
        return products != null ? products : Collections.<String>emptyList();
    }
}

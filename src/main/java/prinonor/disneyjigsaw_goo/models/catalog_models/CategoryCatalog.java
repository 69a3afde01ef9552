package prinonor.disneyjigsaw_goo.models.catalog_models;

import java.util.Collections;
import java.util.List;

/**
 * Catalog entry of a category; CategoryRepositoryImpl copies it into the Category entity.
 */
public class CategoryCatalog {

    private String name;
    private String img;
    /** Ids of the puzzle packs in this category. */
    private List<String> puzzlepacks;
    private String featured;
    private boolean isNew;
    /** "cover" means opening this category opens the one named by target. */
    private String type;
    private String target;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public List<String> getPuzzlepacks() {
        return puzzlepacks != null ? puzzlepacks : Collections.<String>emptyList();
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }
}

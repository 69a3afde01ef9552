package prinonor.disneyjigsaw_goo.models.catalog_models;

/**
 * Catalog entry of a puzzle pack; PuzzlesPack.makePuzzlespackBy copies it into the entity.
 */
public class PuzzlePackCatalogItem {

    /** The pack id. */
    private String name;
    private String img;
    private String category;
    /** Number of puzzles, as text. */
    private String count;
    /** "no" hides the pack unless it was bought. */
    private String available;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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
}

package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Entity mapped to table "PRODUCT".
 */
public class Product {

    private String productId;
    private String price;
    private boolean isPurchased;
    private boolean isDownloading;
    private boolean isUnzipping;
    private String purchaseToken;
    private String currency;
    private Long amount;

    public Product() {
    }

    public Product(String productId) {
        this.productId = productId;
    }

    public Product(String productId, String price, boolean isPurchased, boolean isDownloading, boolean isUnzipping, String purchaseToken, String currency, Long amount) {
        this.productId = productId;
        this.price = price;
        this.isPurchased = isPurchased;
        this.isDownloading = isDownloading;
        this.isUnzipping = isUnzipping;
        this.purchaseToken = purchaseToken;
        this.currency = currency;
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean getIsDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean getIsUnzipping() {
        return isUnzipping;
    }

    public void setIsUnzipping(boolean isUnzipping) {
        this.isUnzipping = isUnzipping;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    /** check if product download or unzipping **/
    public static boolean isAnyDownloadingUnZipping (DaoSession daoSession) {
        // Matches any product with either flag set, for example isDownloading=false and
        // isUnzipping=true. Every match is loaded only to check whether the list is non-empty.
        final QueryBuilder<Product> query = daoSession.queryBuilder(Product.class)
                .whereOr(ProductDao.Properties.IsDownloading.eq(true), ProductDao.Properties.IsUnzipping.eq(true));

        List<Product> products = query.build().list();
        return products.size() > 0;
    }

    /** create a product **/
    public static Product makeProduct (DaoSession daoSession, String productId) {

        // Get-or-create. An existing row is returned unchanged. A new row is written with only
        // productId set: the booleans are false, and the strings and amount are null.
        Product product = findProductBy(daoSession, productId);

        if (product == null) {
            product = new Product();
            product.setProductId(productId);
            daoSession.insertOrReplace(product);
        }

        return product;
    }

    /** find product by product id **/
    public static Product findProductBy(DaoSession daoSession, String productId) {
        // unique() returns null when nothing matches and expects at most one row for this
        // productId.
        final QueryBuilder<Product> queryBuilder = daoSession.queryBuilder(Product.class)
                .where(ProductDao.Properties.ProductId.eq(productId));
        return queryBuilder.build().unique();
    }

    /** create product id for in app billing with prinonor.disneyjigsaw.puzzlepack prefix **/
    public static String createIAB_productId_For(String rawId) {
        // Example: rawId "p1" gives "prinonor.disneyjigsaw.puzzlepack.p1_goo". A rawId
        // that already ends in the suffix is not given a second one.
        String productId = "prinonor.disneyjigsaw.puzzlepack" + "." + rawId;

        // if product id does not have flavor extension, add it
        String suffixId =  Product.getFlavorProductExtension();
        if (!productId.endsWith( suffixId )) {
            productId += suffixId;
        }
        return productId;
    }

    public static String getFlavorProductExtension(){
        // With the literal tested below, the result is "_goo".
        String suffix = "_goo";
        if("googleAlpha".contains("amazon")){
            suffix = "_ama";
        }
        return suffix;
    }

    /** extract puzzle pack id from full product id or puzzle pack key **/
    public static String extractPuzzlePackIdFrom(String productFullId, String packageName) {
        // Example: "prinonor.disneyjigsaw.puzzlepack.p1_goo" with packageName
        // "prinonor.disneyjigsaw" becomes ".puzzlepack.p1_goo", then ".puzzlepack.p1",
        // then "p1". Both replace calls remove every occurrence, including any inside the id
        // itself.
        String productPuzzlePackID = productFullId.replace(packageName, "");
        productPuzzlePackID = productPuzzlePackID.replace(Product.getFlavorProductExtension(), "");
        // If no dot is left, lastIndexOf returns -1 and the whole remaining string is returned.
        int startOfPackId = productPuzzlePackID.lastIndexOf(".");
        String packID = productPuzzlePackID.substring(startOfPackId + 1, productPuzzlePackID.length());
        return packID;
    }
}

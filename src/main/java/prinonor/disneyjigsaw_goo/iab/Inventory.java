/*
 * Filled by IabHelper's worker thread, which writes the package-private maps directly while the
 * getters read them. getAllPurchases returns a new list, so changing it leaves the inventory as it
 * is.
 */
package prinonor.disneyjigsaw_goo.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What queryInventoryAsync found: SKU details and owned purchases, both keyed by SKU.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}

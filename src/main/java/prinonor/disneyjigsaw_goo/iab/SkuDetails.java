/*
 * Parses one product-details JSON string at construction into read-only fields; IabHelper stores
 * each one in Inventory under getSku. Malformed JSON throws JSONException, while a missing key
 * reads as an empty string or 0.
 */
package prinonor.disneyjigsaw_goo.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, read from the JSON the billing service returns.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        // The price in millionths of the currency unit; for example, 990000 stands for 0.99.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}

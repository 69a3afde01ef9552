/*
 * Parses one purchase JSON string once, at construction, and keeps both the raw string and the
 * fields taken from it, none of which change afterwards. Malformed JSON throws JSONException,
 * while a missing key reads as an empty string through optString.
 */
package prinonor.disneyjigsaw_goo.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase JSON the billing service returns.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        // productId is the SKU that Inventory keys purchases by and that consume names in its
        // error message.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}

// Stands in for the Play Store's billing service (bound with the action
// "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending").
// It answers unpaid: billing is supported, nothing is owned, every asked SKU is listed with one
// price, and every buy request ends without a purchase (RESPONSE_CODE 1, user cancelled).
// It is not declared in the manifest: the host (launcher or test) registers its binder for the
// bind intent.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    try {
                        details.add(new JSONObject()
                                .put("productId", sku)
                                .put("type", type)
                                .put("price", "$1.99")
                                .put("price_amount_micros", 1990000L)
                                .put("price_currency_code", "USD")
                                .put("title", sku)
                                .toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("DETAILS_LIST", details);
                return reply;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
                return reply;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return reply;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return RESULT_ITEM_NOT_OWNED;
            }
        };
    }
}

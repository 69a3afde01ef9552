/*
 * Wraps the billing service's remote interface. mService is set only by the connection callback,
 * so launchPurchaseFlow, queryInventoryAsync and consume need setup to have connected first. The
 * mAsyncInProgress flag is shared between the main thread and the inventory worker thread, and the
 * synchronized flag methods guard it. launchPurchaseFlow clears the flag when the service refuses
 * or the call fails; otherwise handleActivityResult clears it. mRequestCode and mPurchaseListener
 * carry a purchase from launch to that result. Service response codes pass through in IabResult,
 * and local failures use IABHELPER_ERROR.
 */
package prinonor.disneyjigsaw_goo.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play billing service (in-app billing API v3). startSetup binds the service,
 * inventory queries run on a worker thread and report on the main thread, and a purchase starts
 * the service's buy intent and finishes in handleActivityResult. One asynchronous operation runs
 * at a time. Purchase signatures are not checked against the licence key.
 */
public class IabHelper {
    /**
     * Response codes sent by the billing service; only 0 counts as success in IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // Failures found on this side (remote call failed, bad or missing data)
    public static final int IABHELPER_ERROR = -1000;

    /**
     * Passed as the API version to every service call; isBillingSupported reports whether version
     * 3 in-app billing is available.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle and Intent extra keys used by the billing service's replies and requests.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    // The service answers at most this many SKUs per details request
    private static final int SKU_DETAILS_BATCH = 20;

    private final Context mContext;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync. The worker thread clears it too, so both
     * methods take the instance lock.
     */
    private boolean mAsyncInProgress;
    /**
     * Request code of the open purchase screen; handleActivityResult ignores results with any
     * other code.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase screen is open; handleActivityResult treats null as "not our
     * result".
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface turns the raw binder into the typed billing interface.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // 0 means in-app billing v3 is available for this package; any other code
                    // reaches the listener as a failed setup.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The service is gone until the system reconnects it. A reconnect runs
                // onServiceConnected again, which calls the setup listener again.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the bind intent to the Play Store package, since newer Android versions reject
        // implicit service intents in bindService.
        serviceIntent.setPackage("com.android.vending");
        // A false return means nothing will connect, so no callback will come and the listener is
        // told here instead.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public void disposeWhenFinished() {
        // Needs a connection bound by startSetup; unbinding a connection that was never bound
        // throws.
        mContext.unbindService(mServiceConn);
        mService = null;
    }

    /**
     * A refusal from the service is reported to the listener at once; otherwise the purchase
     * screen is started for result and the listener hears from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before any service call, so an operation already running keeps its request code
        // and listener.
        flagStartAsync();
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // The flag is cleared before the listener runs, so the listener can start another
                // operation.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Stored before the screen starts, because the result arrives later through
            // handleActivityResult.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase flow failed: " + e), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle activity results that belong to something else.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback, so a repeated result is ignored and the listener can start
        // a new purchase.
        mPurchaseListener = null;
        flagEndAsync();

        // A null Intent counts as a user cancel. A missing RESPONSE_CODE extra counts as OK, and
        // the purchase data then decides.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(INAPP_PURCHASE_DATA);
        // The service code is reported when it is an error; otherwise IABHELPER_ERROR is used. For
        // example, a cancelled activity with code 0 gives IABHELPER_ERROR, while code 1 passes
        // through as 1.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_ERROR,
                    "Purchase not completed"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Bad purchase data"), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
        return true;
    }

    /**
     * Reads the owned items and, when asked, the details of moreItemSkus. Subscriptions are not
     * queried, so moreSubsSkus is not read.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync();
        // The Handler is bound to the main looper, so the listener runs on the main thread
        // whichever thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // SKU details are read only if the owned items were read; the first failing
                    // step's result is the one reported.
                    result = queryPurchases(inv);
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inv, moreItemSkus);
                    }
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(IABHELPER_ERROR, "Inventory query failed: " + e);
                }
                // The flag is cleared on the worker before posting, so the listener can start a
                // new query at once.
                flagEndAsync();
                final IabResult finalResult = result;
                // On failure the listener still gets inv, which may hold whatever was read before
                // the error.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously on the calling thread and does not touch the async flag. Both a service
     * error code and a failed remote call throw IabException.
     */
    public void consume(Purchase itemInfo) throws IabException {
        int response;
        try {
            response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), itemInfo.getToken());
        } catch (RemoteException e) {
            response = IABHELPER_ERROR;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(new IabResult(response, "Error consuming " + itemInfo.getSku()));
        }
    }

    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error querying owned items");
        }
        for (String purchaseData : owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST)) {
            Purchase purchase = new Purchase(purchaseData);
            // Purchases are keyed by SKU, so a later purchase of the same SKU replaces an earlier
            // one.
            inv.mPurchaseMap.put(purchase.getSku(), purchase);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Owned items read");
    }

    private IabResult querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        // Requests go out in batches of at most 20. For example, 45 SKUs give ranges 0–20, 20–40
        // and 40–45, so three calls. An empty list makes no call and reports success.
        for (int i = 0; i < skus.size(); i += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList(ITEM_ID_LIST,
                    new ArrayList<>(skus.subList(i, Math.min(i + SKU_DETAILS_BATCH, skus.size()))));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = details.getInt(RESPONSE_CODE);
            // A failing batch stops the loop, but details from earlier batches stay in inv.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error querying SKU details");
            }
            for (String json : details.getStringArrayList(DETAILS_LIST)) {
                SkuDetails skuDetails = new SkuDetails(json);
                inv.mSkuMap.put(skuDetails.getSku(), skuDetails);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "SKU details read");
    }

    /**
     * Checking and setting the flag under one lock keeps two callers from both starting an
     * operation.
     */
    private synchronized void flagStartAsync() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException();
        }
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}

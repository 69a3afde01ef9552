/*
 * Implements IABManager on top of IabHelper. init creates the helper once and starts setup
 * asynchronously. buyItem and queryItems do nothing until the setup callback has set mIsSetup.
 * Results arrive through this class's own purchase and inventory callbacks, which forward them to
 * the listener saved by the latest buyItem or queryItems call, so each call replaces the previous
 * listener. Inventory results also write current prices into stored Product rows through the app's
 * DaoSession.
 */
package prinonor.disneyjigsaw_goo.iab;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IABManagerImpl  implements IABManager, IabHelper.OnIabPurchaseFinishedListener,IabHelper.QueryInventoryFinishedListener {

    private static String IAB_GOOGLE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";


    private final App mApp;
    private IabHelper mIABHelper;
    /**
     * Set only by a successful setup callback and never reset, so purchase and query requests made
     * before setup finishes are dropped without any listener call.
     */
    private boolean mIsSetup;
    private IABQueryListener mQueryListener;
    private IABPurchaseListener mPurchaseListener;
    /**
     * Kept so that handleAlphaBuild can repeat the last query.
     */
    private List<String> mLastQueriedItems;

    public IABManagerImpl(App app) {
        mApp = app;
    }

    @Override
    public void init() {
        // Repeated init calls reuse the existing helper rather than starting a second setup.
        if (mIABHelper == null) {
            mIABHelper = new IabHelper( mApp, IAB_GOOGLE_KEY );
            mIABHelper.startSetup( new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished( IabResult result ) {
                    if( result.isSuccess() ) {
                        mIsSetup = true;
                    }
                }
            } );

        }
    }

    @Override
    public void terminate() {
        // Requires an earlier init; clearing the field lets a later init build a fresh helper.
        mIABHelper.disposeWhenFinished();
        mIABHelper = null;
    }

    @Override
    public void buyItem(final BaseIABActivity activity, final String id, IABPurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;

        Log.d( "IABManager", "purchasing : " + id );

        if( mIsSetup ) {
            try {
                // 103 is the request code that the helper matches against the result passed
                // through handleActivityResult.
                mIABHelper.launchPurchaseFlow( activity, id, 103, this );
            } catch ( IabHelper.IabAsyncInProgressException e ) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void consumeItem( BaseIABActivity activity, String id ) {
        if (!mIsSetup) {
            return;
        }
    }

    @Override
    public void queryItems(final BaseIABActivity activity, final List<String> pids, IABQueryListener queryListener) {
        mQueryListener = queryListener;
        mLastQueriedItems = pids;
        if( mIsSetup ) {
            // Posts to the main looper, so the query always starts on the main thread, whatever
            // thread called queryItems.
            new Handler( Looper.getMainLooper() ).post( new Runnable() {
                @Override
                public void run() {
                    try {
                        // true asks for product details of pids as well as owned purchases; null
                        // means no extra subscription ids.
                        mIABHelper.queryInventoryAsync( true, pids, null, IABManagerImpl.this );
                    } catch ( IabHelper.IabAsyncInProgressException e ) {
                        e.printStackTrace();
                    }
                }
            } );

        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // A failed or cancelled purchase produces no listener call.
        if( !result.isFailure() ) {
            String orderId = info.getOrderId();
            String transactionId = info.getToken();
            String originalJson = info.getOriginalJson();
            String payload = info.getDeveloperPayload();

            // Reports the product id with its purchase token; the other values read above are not
            // passed on.
            mPurchaseListener.onPurchase( info.getSku(), transactionId );
        }
    }


    @Override
    public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {
        if (result.isFailure()) {
            Log.e( "IAB", " query failed : " + result.getMessage() );
        } else {
            Log.e( "IAB", "onQueryInventoryFinished inv : " + inv );

            if( inv == null )
                return;

            List<Purchase> purchases = inv.getAllPurchases();
            Map<String, String> productsPurchased= new HashMap<String, String>();
            // If the same product id appears twice, the later purchase's token replaces the
            // earlier one.
            for (Purchase purchase : purchases) {
                productsPurchased.put( purchase.getSku(), purchase.getToken() );
            }

            // onPurchasedItems always comes before onProductsFound in a successful query.
            mQueryListener.onPurchasedItems( productsPurchased );

            List<String> productsQueried = new ArrayList<String>();

            // Iterates every product that has details in the inventory, not only the ids asked for
            // in pids.
            Collection<SkuDetails> allSKus = inv.mSkuMap.values();

            for( SkuDetails item : allSKus ) {


                boolean hasItem = inv.hasDetails( item.getSku() );
                if( hasItem ) {
                    boolean isConsumable = inv.hasPurchase( item.getSku() );
                    String priceStr = item.getPrice();

                    // get from db
                    Product prod = Product.findProductBy(mApp.mDaoSession, item.getSku() );
                    // Only products already stored get updated; unknown product ids add no row.
                    if (prod != null) {
                        prod.setPrice(priceStr);
                        // The amount is in micros, so a price of 0.99 is stored as 990000.
                        prod.setAmount(item.getPriceAmountMicros());
                        prod.setCurrency(item.getPriceCurrencyCode());
                        // Writes the updated row back, replacing the existing row with the same
                        // key.
                        mApp.mDaoSession.insertOrReplace( prod );
                    }

                    // we notify for every product with details,
                    // whether it is purchased or not
                    productsQueried.add(item.getSku());

                }

            }

            mQueryListener.onProductsFound( productsQueried );
        }
    }

    @Override
    public void handleActivityResult( int requestCode, int resultCode, Intent data) {
        // The helper uses the request code to tell its purchase result apart from other activity
        // results.
        mIABHelper.handleActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onResume() {

    }

    /**
     * Consumes each owned purchase synchronously, showing a toast for each one. It then clears the
     * app's user data where the API allows it and repeats the last inventory query with this
     * object as the listener.
     */
    private void handleAlphaBuild(Inventory inv) {
        if( inv == null )
            return;

        List<Purchase> purchases = inv.getAllPurchases();
        if ( purchases.size() > 0 ) {
            for (Purchase alphaConsumable : purchases) {
                try {


                    Toast.makeText( mApp, "Consuming : " + alphaConsumable.getSku(), Toast.LENGTH_LONG ).show();

                    mIABHelper.consume( alphaConsumable );
                } catch ( IabException e ) {
                    e.printStackTrace();
                }

            }

            try {
                Toast.makeText( mApp, "clearing data : ", Toast.LENGTH_LONG ).show();
                // clearApplicationUserData exists only from API level 19, so older devices skip
                // straight to the new query.
                if( Build.VERSION.SDK_INT >= 19  ) {
                    ActivityManager activityManager = ( ActivityManager ) mApp.getSystemService( Context.ACTIVITY_SERVICE );
                    activityManager.clearApplicationUserData();
                }

                mIABHelper.queryInventoryAsync( true, mLastQueriedItems, null, this );
            } catch ( IabHelper.IabAsyncInProgressException e ) {
                e.printStackTrace();
            }
        }
    }



}

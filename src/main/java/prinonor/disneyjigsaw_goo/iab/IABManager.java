/*
 * Contract for in-app billing. init prepares the billing connection and terminate releases it.
 * buyItem answers through IABPurchaseListener, and queryItems answers through IABQueryListener.
 * Callers pass their activity results to handleActivityResult so that a purchase flow can finish.
 */
package prinonor.disneyjigsaw_goo.iab;

import android.content.Intent;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Puzzle;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;

import java.util.List;
import java.util.Map;

public interface IABManager {
    void init();
    void terminate();
    void buyItem( BaseIABActivity activity, String id, IABPurchaseListener purchaseListener );
    void consumeItem(BaseIABActivity activity, String id);
    void queryItems(BaseIABActivity activity, List<String> pids, IABQueryListener queryListener);
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    public interface IABPurchaseListener {
        /**
         * token is the purchase token of the bought item.
         */
        void onPurchase( String itemId, String token );
    }

    public interface IABQueryListener {
        /**
         * Keys are product ids and values are their purchase tokens.
         */
        void onPurchasedItems(Map<String, String> pids );
        /**
         * Ids of the queried products for which details were found, whether or not they were
         * bought.
         */
        void onProductsFound( List<String> productIds );
    }

    public void onResume();

    public interface IABVerificationListener{
        public void onReady( String puzzleId, final List<Puzzle> puzzlesFromRegistered );
    }


}

/*
 * Turns buy requests from the upsell screen into in-app purchases. A pack id is mapped to its IAB
 * product id, and the matching Product is looked up in the app's DAO session. The purchase is then
 * started through the app-wide IABManager. When a purchase is reported, the host activity logs it
 * and verifies it against the original pack id.
 */
package prinonor.disneyjigsaw_goo.screens.upsell;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.iab.IABManager;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;

public class UpsellPresenter implements UpsellContract.UserActionsListener {

    /**
     * Taken from App once, when the presenter is constructed.
     */
    private final IABManager mIabManager;

    @NonNull
    private final UpsellContract.View mUpsellView;

    private final BaseIABActivity mBaseActivity;
    private final App app;

    public UpsellPresenter(@NonNull BaseIABActivity baseIABActivity, @NonNull UpsellContract.View upsellView) {
        mUpsellView = PreconditionsUtil.checkNotNull(upsellView, "view cannot be null");
        mBaseActivity = baseIABActivity;
        app = (App)mBaseActivity.getApplication();
        mIabManager = app.getIABManager();
    }

    @Override
    public void buyProduct(@NonNull final String packId) {

        // If no Product row matches the derived id, the method returns without starting a purchase
        // or telling the view.
        String iapStr = Product.createIAB_productId_For(packId);
        Product iapProd = Product.findProductBy(app.mDaoSession, iapStr);

        if (iapProd!=null) {
            mIabManager.buyItem(mBaseActivity,
                    iapProd.getProductId(),
                    new IABManager.IABPurchaseListener() {
                        @Override
                        public void onPurchase(String pid, String aToken) {

                            mBaseActivity.dmoLogItemPurchased(pid);
                            mBaseActivity.verifyPurchase(pid, packId, aToken);
                        }
                    }
            );
        }
    }
    @Override
    public void buyUpsell(@Nullable String upsellId) {

    }
}

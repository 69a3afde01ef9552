/*
 * Declares the upsell view and its purchase actions, each taking an id that may be null.
 */
package prinonor.disneyjigsaw_goo.screens.upsell;

import android.support.annotation.Nullable;

public interface UpsellContract {

    interface View {

    }

    interface UserActionsListener {
        void buyUpsell(@Nullable String upsellId);

        void buyProduct(@Nullable String packId);
    }
}

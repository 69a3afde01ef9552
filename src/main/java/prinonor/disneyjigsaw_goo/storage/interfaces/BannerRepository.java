package prinonor.disneyjigsaw_goo.storage.interfaces;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BannerItem;

import java.util.List;
import java.util.Map;

/**
 * Banner database access interface.
 */
public interface BannerRepository {

    /**
     * Callback set for loading Banner Items.
     */
    interface LoadBannerItemsCallback {
        /**
         * Fires after items have been loaded.
         *
         * @param bannerItems the new items, can be null
         */
        void onBannerItemsLoaded(List<BannerItem> bannerItems);
    }

    /**
     * Callback set for loading one Banner Item.
     */
    interface GetBannerItemCallback {
        /**
         * Fires after item has been loaded.
         *
         * @param bannerItem the new item, can be null
         */
        void onBannerItemLoaded(BannerItem bannerItem);
    }

    /**
     * Refresh data against remote API
     */
    void refreshData();

    /**
     * The list is delivered through the callback rather than returned, so a result may arrive
     * after this call returns.
     */
    void getBannerItems(@NonNull LoadBannerItemsCallback callback);

    void getBannerItem(@NonNull String bannerItemId, @NonNull GetBannerItemCallback callback);

    void saveBannerItems();

    /**
     * Unlike the getters, this returns its result directly instead of through a callback.
     */
    BannerItem saveBannerItem(BannerItem item, Map<String, String> bannerFuseItemConfigMap);
}

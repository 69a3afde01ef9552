package prinonor.disneyjigsaw_goo.screens.banner;

import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BannerItem;

import java.util.List;

/**
 * Contract between the banner carousel and its presenter. The view only displays banners, and the
 * listener handles user actions.
 */
public interface BannerContract {
    interface View {
        void showBannerItems(List<BannerItem> items);
    }

    interface UserActionsListener {
        void loadBannerItems();
        void loadFeaturedBannerItem(String bannerId);
        void buyBannerItem(@Nullable String puzzleId);
    }
}

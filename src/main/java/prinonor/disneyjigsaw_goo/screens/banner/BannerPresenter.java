/*
 * Forwards the banner screen's requests to a BannerRepository and hands whatever the repository
 * returns to the view through showBannerItems. Both dependencies are fixed at construction and
 * checked for null.
 */
package prinonor.disneyjigsaw_goo.screens.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BannerItem;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.interfaces.BannerRepository;

import java.util.Arrays;
import java.util.List;

/**
 * Listens to user actions from the UI, retrieves the data and updates
 * the UI as required.
 */
public class BannerPresenter implements BannerContract.UserActionsListener {

    private BannerRepository repository;
    private BannerContract.View mBannerView;

    /**
     * A null repository fails with the given message; the view is checked without one.
     */
    public BannerPresenter(@NonNull BannerRepository repository, @NonNull BannerContract.View mainView) {
        this.repository = PreconditionsUtil.checkNotNull(repository, "repo cannot be null");
        this.mBannerView = PreconditionsUtil.checkNotNull(mainView);
    }

    @Override
    public void loadBannerItems() {
        // The view is updated inside the callback, so it shows items only once the repository
        // delivers them.
        repository.getBannerItems(new BannerRepository.LoadBannerItemsCallback() {
            @Override
            public void onBannerItemsLoaded(List<BannerItem> bannerItems) {
                mBannerView.showBannerItems(bannerItems);
            }
        });
    }

    @Override
    public void loadFeaturedBannerItem(String bannerId) {
        repository.getBannerItem(bannerId, new BannerRepository.GetBannerItemCallback() {
            @Override
            public void onBannerItemLoaded(BannerItem bannerItem) {
                // Wraps the single item in a one-element list so the featured banner uses the same
                // display path as the full list.
                mBannerView.showBannerItems(Arrays.asList(bannerItem));
            }
        });
    }

    @Override
    public void buyBannerItem(@Nullable String puzzleId) {

    }



}

/*
 * Builds banner items from the remote config map returned by app.getLatestConfig() and merges each
 * into its stored database record through saveBannerItem. getBannerItems walks the ordered key
 * list named by fuseContent and filters entries by purchase tags. getBannerItem loads or creates
 * one item by config key. saveBannerItems scans config keys for banners and fetches from the CDN
 * any image not bundled as a drawable. Every item passed through saveBannerItem is appended to
 * mBannerItems, which getBannerItems hands to its callback.
 */
package prinonor.disneyjigsaw_goo.storage;

import android.support.annotation.NonNull;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BannerItem;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.BannerRepository;
import prinonor.disneyjigsaw_goo.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class BannerRepositoryImpl implements BannerRepository {

    List<BannerItem> mBannerItems = new ArrayList<>();
    /**
     * Config key whose map lists banner config keys in display order under "0", "1", and so on.
     */
    private String fuseContent;
    private App app;

    public BannerRepositoryImpl(String fuseContent) {
        this.fuseContent = fuseContent;

        app = (App) App.getContext();
    }

    @Override
    public void getBannerItems(@NonNull LoadBannerItemsCallback callback) {

        //Fuse Get
        HashMap<String, Map<String, String>> fuseConfig = app.getLatestConfig();
        if (fuseConfig != null) {
            Map<String, String> fuseOrder = fuseConfig.get(this.fuseContent);

            if (fuseOrder != null) {
                // The order map is read by index as a string key. For example,
                // {"0":"v2_banner_a","1":"v2_banner_b"} has size 2 and yields v2_banner_a then
                // v2_banner_b. An index with no config entry gives null and is skipped.
                for (int i = 0; i < fuseOrder.size(); i++) {
                    Map<String, String> bannerItem = fuseConfig.get(fuseOrder.get("" + i));

                    //Check musthave tag.
                    if (bannerItem != null) {
                        // A musthave banner is skipped only when its product exists and is not
                        // purchased; an unknown product leaves the banner in.
                        if (bannerItem.containsKey("musthave")) {
                            String mustHavePid = bannerItem.get("musthave");
                            Product mustHaveProd = Product.findProductBy(app.mDaoSession, Product.createIAB_productId_For(mustHavePid));
                            if (mustHaveProd != null) {
                                if (!mustHaveProd.getIsPurchased())
                                    continue;
                            }
                        }

                        //Check canthave tag.
                        if (bannerItem.containsKey("canthave")) {
                            // A canthave banner is dropped once its product is purchased; an
                            // unknown product keeps it.
                            String cantHavePid = bannerItem.get("canthave");
                            Product cantHaveProd = Product.findProductBy(app.mDaoSession, Product.createIAB_productId_For(cantHavePid));

                            if (cantHaveProd != null) {
                                if (cantHaveProd.getIsPurchased())
                                    continue;
                            }
                        }

                        // An existing record is updated in place; a null result makes
                        // saveBannerItem create one from the "id" field.
                        BannerItem item = BannerItem.findBannerItemBy(app.mDaoSession, bannerItem.get("id"));
                        saveBannerItem(item, bannerItem);
                    }
                }
            }
        }
        callback.onBannerItemsLoaded(mBannerItems);
    }

    @Override
    public void getBannerItem(@NonNull String bannerItemId, @NonNull GetBannerItemCallback callback) {
        // The item is looked up by its config key, and a stored record is returned without
        // applying the current config.
        Map<String, String> bannerItem = app.getLatestConfig().get(bannerItemId);

        BannerItem item = BannerItem.findBannerItemBy(app.mDaoSession, bannerItemId);

        if (item == null) {
            item = new BannerItem();
            item.setId(bannerItemId);
            saveBannerItem(item, bannerItem);
            item.updateData(bannerItem, App.getContext());
            item.translateFields(app.languageMap);
        }

        callback.onBannerItemLoaded(item);
    }

    @Override
    public void refreshData() {

    }

    /**
     * Applies the config map to the item and attaches a product when the action is "IAP", ignoring
     * case. It then translates the text with app.languageMap, appends the item to mBannerItems and
     * writes it with insertOrReplace, so a repeated id replaces the stored row.
     */
    @Override
    public BannerItem saveBannerItem(BannerItem item, Map<String, String> bannerFuseItemConfigMap) {
        if (item == null) {
            item = new BannerItem();
            item.setId(bannerFuseItemConfigMap.get("id"));
        }

        item.updateData(
                bannerFuseItemConfigMap, App.getContext());

        if (item.getAction().equalsIgnoreCase("IAP")) {
            // The product id is derived from the banner's own id, and makeProduct's result is
            // attached only when it is non-null.
            String productId = Product.createIAB_productId_For(item.getId());
            Product iabBannerProd = Product.makeProduct(app.mDaoSession, productId);
            if (iabBannerProd != null) {
                item.setProduct(iabBannerProd);
            }
        }

        item.translateFields(app.languageMap);

        mBannerItems.add(item);
        app.mDaoSession.insertOrReplace(item);
        return item;
    }

    @Override
    public void saveBannerItems() {

        HashMap<String, Map<String, String>> fuseConfig = app.getLatestConfig();

        Set<String> keys = fuseConfig.keySet();

        for (final String key : keys) {
            // This matches by substring, so any key containing "v2_banner_" counts, not only keys
            // starting with it.
            if (key.contains("v2_banner_")) {
                Map<String, String> bannerItemMap = fuseConfig.get(key);

                final String bannerImg = bannerItemMap.get("img");

                // Turns the image name into a resource name: "spring-sale.png" loses ".png" and
                // becomes "spring_sale", and "a.b.jpg" becomes "a_b".
                String drawableName = bannerImg.replace(".jpg", "").replace(".png", "").replace("-", "_").replace(".", "_");
                int drawableId = app.getBaseContext().getResources().getIdentifier(drawableName, "drawable", app.getBaseContext().getPackageName());

                // getIdentifier returns 0 when no drawable has that name, so only images missing
                // from the app's resources are downloaded.
                if (drawableId == 0) {

                    final String fileName = bannerImg + ".jpg";

                    CDNServerAPIImpl cDNServerAPI = new CDNServerAPIImpl(app);
                    cDNServerAPI.getCDNItem(fileName, true, new CDNItemCallback() {
                        @Override
                        public void onCDNItemLoaded(Response response, String CDNFilePath) {
                            try {
                                // The body is written under the files directory with the same name
                                // used for imgPath below; a write error is only printed.
                                FileUtils.writeToFile(app.getFilesDir(), fileName, response.body().bytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCDNItemFailed() {

                        }
                    });

                    // The lookup and a newly created item both take the id from "id".
                    BannerItem item = BannerItem.findBannerItemBy(app.mDaoSession, bannerItemMap.get("id"));
                    if (item == null) {
                        item = saveBannerItem(null, bannerItemMap);
                    }

                    // The path is set and stored whether or not the download succeeds, since
                    // onCDNItemFailed does nothing.
                    String imgPath = app.getFilesDir().getAbsolutePath() + File.separator + fileName;
                    item.setImgPath(imgPath);

                    app.mDaoSession.insertOrReplace(item);
                }
            }
        }

    }
}

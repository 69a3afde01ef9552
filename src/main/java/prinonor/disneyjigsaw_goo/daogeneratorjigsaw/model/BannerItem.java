/*
 * Holds one promotional banner's text, colours, display flags, image and price, stored through
 * BannerItemDao and linked to a Product through IabProductId. An instance is filled by a
 * constructor, by the DAO, or by updateData from a string map plus a Context used to resolve the
 * image resource. translateFields then swaps the text fields for entries of a language map keyed
 * by their current values, so it only makes sense after updateData has set them. __setDaoSession
 * must have attached a session before getProduct, delete, update or refresh are called, since each
 * of them otherwise throws DaoException.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.content.Context;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import prinonor.disneyjigsaw_goo.utils.ResourceReader;

import java.util.Map;

public class BannerItem {

    private String id;
    private String h1;
    private String h2;
    private String h3;
    private String h1_color;
    private String h2_color;
    private String h3_color;
    private String action;
    /**
     * When false, updateData leaves flag_text and flag_color as they were instead of reading them
     * from the map.
     */
    private boolean show_flag;
    private String flag_text;
    private String flag_color;
    private String button_color;
    private boolean show_button;
    /**
     * Android resource id resolved from the map's "img" name by ResourceReader; boxed so that it
     * can be null.
     */
    private Integer imgId;
    private String imgPath;
    private String price;
    private boolean show_sale;
    private boolean show_new;
    /**
     * Foreign key into Product: getProduct loads the Product whose key equals this value, and
     * setProduct rewrites it.
     */
    private String IabProductId;
    private String overlay;
    /**
     * Key the cached product was loaded for; getProduct reloads whenever it no longer matches
     * IabProductId, and a null value forces a load.
     */
    private String product__resolvedKey;
    private Product product;
    /**
     * Runtime-only links set by __setDaoSession; both stay null while the entity is detached,
     * which is what the DAO helper methods check.
     */
    private transient DaoSession daoSession;
    private transient BannerItemDao myDao;

    public BannerItem() {
    }

    public BannerItem(String id, String h1, String h2, String h3,
                      String h1_color, String h2_color, String h3_color, String action,
                      boolean show_flag, String flag_text, String flag_color, String button_color, boolean show_button,
                      Integer imgId, String imgPath, String price,
                      boolean show_sale, boolean show_new, String iabProductId,
                      String overlay) {
        this.id = id;
        this.h1 = h1;
        this.h2 = h2;
        this.h3 = h3;
        this.h1_color = h1_color;
        this.h2_color = h2_color;
        this.h3_color = h3_color;
        this.action = action;
        this.show_flag = show_flag;
        this.flag_text = flag_text;
        this.flag_color = flag_color;
        this.button_color = button_color;
        this.show_button = show_button;
        this.imgId = imgId;
        this.imgPath = imgPath;
        this.price = price;
        this.show_sale = show_sale;
        this.show_new = show_new;
        this.IabProductId = iabProductId;
        this.overlay = overlay;
    }

    /**
     * Passing null detaches the entity, clearing myDao as well, so later delete, update, refresh
     * and getProduct calls throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBannerItemDao() : null;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getH1() {
        return this.h1;
    }

    public void setH1(String h1) {
        this.h1 = h1;
    }

    public String getH2() {
        return this.h2;
    }

    public void setH2(String h2) {
        this.h2 = h2;
    }

    public String getH3() {
        return this.h3;
    }

    public void setH3(String h3) {
        this.h3 = h3;
    }

    public String getH1_color() {
        return this.h1_color;
    }

    public void setH1_color(String h1_color) {
        this.h1_color = h1_color;
    }

    public String getH2_color() {
        return this.h2_color;
    }

    public void setH2_color(String h2_color) {
        this.h2_color = h2_color;
    }

    public String getH3_color() {
        return this.h3_color;
    }

    public void setH3_color(String h3_color) {
        this.h3_color = h3_color;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean getShow_flag() {
        return this.show_flag;
    }

    public void setShow_flag(boolean show_flag) {
        this.show_flag = show_flag;
    }

    public String getFlag_text() {
        return this.flag_text;
    }

    public void setFlag_text(String flag_text) {
        this.flag_text = flag_text;
    }

    public String getFlag_color() {
        return this.flag_color;
    }

    public void setFlag_color(String flag_color) {
        this.flag_color = flag_color;
    }

    public String getButton_color() {
        return this.button_color;
    }

    public void setButton_color(String button_color) {
        this.button_color = button_color;
    }

    public boolean getShow_button() {
        return this.show_button;
    }

    public void setShow_button(boolean show_button) {
        this.show_button = show_button;
    }

    public Integer getImgId() {
        return this.imgId;
    }

    public void setImgId(Integer imgId) {
        this.imgId = imgId;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean getShow_sale() {
        return this.show_sale;
    }

    public void setShow_sale(boolean show_sale) {
        this.show_sale = show_sale;
    }

    public boolean getShow_new() {
        return this.show_new;
    }

    public void setShow_new(boolean show_new) {
        this.show_new = show_new;
    }

    public String getIabProductId() {
        return this.IabProductId;
    }

    public void setIabProductId(String IabProductId) {
        this.IabProductId = IabProductId;
    }

    public String getOverlay() {
        return overlay;
    }

    public void setOverlay(String overlay) {
        this.overlay = overlay;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Product getProduct() {
        // Example: with product cached for key "p1", after setIabProductId("p2") the keys differ
        // and the next call loads "p2". A null result from load is cached as well and is only
        // replaced when the key changes.
        String __key = this.IabProductId;
        if (product__resolvedKey == null
                || product__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            Product productNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes sure product and its resolved
            // key are written together.
            synchronized (this) {
                product = productNew;
                product__resolvedKey = __key;
            }
        }
        return product;
    }

    public void setProduct(Product product) {
        synchronized (this) {
            this.product = product;
            // Setting the product also rewrites the foreign key, so a following update() stores
            // the new link; passing null clears both.
            IabProductId = product == null ? null : product.getProductId();
            product__resolvedKey = IabProductId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static BannerItem findBannerItemBy(DaoSession daoSession, String bannerId){
        // Looks up a banner by its id column using the given session rather than any attached one.
        QueryBuilder<BannerItem> queryBuilder = daoSession.queryBuilder(BannerItem.class);
        Query<BannerItem> query = queryBuilder.where(BannerItemDao.Properties.Id.eq(bannerId)).build();
        // Returns null when no row matches; greenDAO's unique() throws if more than one row does.
        return query.unique();
    }

    /**
     * Leaves every other field at its default: strings and imgId null, all flags false.
     */
    public BannerItem(String h1, String h2) {
        this.h1 = h1;
        this.h2 = h2;
    }

    /**
     * Note the argument order: price comes before h3.
     */
    public BannerItem(String h1, String h2, String price, String h3) {
        this.h1 = h1;
        this.h2 = h2;
        this.h3 = h3;
        this.price = price;
    }
    /**
     * Every string field is overwritten even when its key is missing, so an absent key sets it to
     * null, while the four boolean flags keep their previous value when their key is absent.
     */
    public void updateData(Map<String, String> bannerItem, Context context) {
        h1 = bannerItem.get("h1");
        h2 = bannerItem.get("h2");
        h3 = bannerItem.get("h3");
        h1_color = bannerItem.get("h1_color");
        h2_color = bannerItem.get("h2_color");
        h3_color = bannerItem.get("h3_color");
        id = bannerItem.get("id");
        action = bannerItem.get("action");
        String tmp = bannerItem.get("show_flag");
        if (tmp != null) {
            // Only the exact string "yes" gives true; "Yes", "no" or "" give false.
            show_flag = tmp.equals("yes");
        }
        tmp = bannerItem.get("show_sale");
        if (tmp != null) {
            show_sale = tmp.equals("yes");
        }
        tmp = bannerItem.get("show_new");
        if (tmp != null) {
            show_new = tmp.equals("yes");
        }
        tmp = bannerItem.get("show_button");
        if (tmp != null) {
            show_button = tmp.equals("yes");
        }
        // Uses the flag values after this update, so a map that turns show_flag on must also carry
        // flag_text and flag_color.
        if (show_flag) {
            flag_text = bannerItem.get("flag_text");
            flag_color = bannerItem.get("flag_color");
        }
        if (show_button) {
            button_color = bannerItem.get("button_color");
        }
        overlay = bannerItem.get("overlay");
        // The image name is resolved to a resource id through the Context; what a missing or
        // unknown name yields is up to ResourceReader.
        imgId = ResourceReader.getResourceId(context, bannerItem.get("img"));
        price = bannerItem.get("price");
    }
    /**
     * Each text field is replaced by the map value stored under its current text, so a text absent
     * from the map becomes null; e.g. h1 "buy_now" with no "buy_now" key leaves h1 null. Colours,
     * price and action are not touched, and a null map leaves everything unchanged.
     */
    public void translateFields(Map<String, String> languageMap) {
        // translate strings
        if (languageMap != null) {
            h1 = languageMap.get(h1);
            h2 = languageMap.get(h2);
            h3 = languageMap.get(h3);
            flag_text = languageMap.get(flag_text);
        }
    }
}

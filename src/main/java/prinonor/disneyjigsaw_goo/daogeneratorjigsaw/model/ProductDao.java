/*
 * Maps Product objects to and from the PRODUCT SQLite table, keyed by the PRODUCT_ID text column
 * at position 0. Three purchase-state flags are stored as NOT NULL 1/0 integers, and AMOUNT is an
 * optional integer read as a boxed Long. Unlike the other DAOs here, it keeps no session and does
 * not override attachEntity, so the session passed to the second constructor goes only to the base
 * class.
 */
package prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRODUCT". The key is the in-app billing product id.
 */
public class ProductDao extends AbstractDao<Product, String> {

    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ProductId = new Property(0, String.class, "productId", true, "PRODUCT_ID");
        public final static Property Price = new Property(1, String.class, "price", false, "PRICE");
        /**
         * The three boolean flags (purchased, downloading, unzipping) each become INTEGER NOT NULL
         * columns, so a stored Product always has a value for them.
         */
        public final static Property IsPurchased = new Property(2, boolean.class, "isPurchased", false, "IS_PURCHASED");
        public final static Property IsDownloading = new Property(3, boolean.class, "isDownloading", false, "IS_DOWNLOADING");
        public final static Property IsUnzipping = new Property(4, boolean.class, "isUnzipping", false, "IS_UNZIPPING");
        public final static Property PurchaseToken = new Property(5, String.class, "purchaseToken", false, "PURCHASE_TOKEN");
        public final static Property Currency = new Property(6, String.class, "currency", false, "CURRENCY");
        /**
         * Amount is a boxed Long, so an unknown amount stays SQL NULL rather than 0.
         */
        public final static Property Amount = new Property(7, Long.class, "amount", false, "AMOUNT");
    };


    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the base class only; no field here keeps it.
     */
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There are eight columns, and their order fixes the Properties ordinals 0 to 7, the bind
        // indexes 1 to 8 and the cursor offsets used by both readEntity methods.
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" + //
                "\"PRODUCT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: productId
                "\"PRICE\" TEXT," + // 1: price
                "\"IS_PURCHASED\" INTEGER NOT NULL ," + // 2: isPurchased
                "\"IS_DOWNLOADING\" INTEGER NOT NULL ," + // 3: isDownloading
                "\"IS_UNZIPPING\" INTEGER NOT NULL ," + // 4: isUnzipping
                "\"PURCHASE_TOKEN\" TEXT," + // 5: purchaseToken
                "\"CURRENCY\" TEXT," + // 6: currency
                "\"AMOUNT\" INTEGER);"); // 7: amount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRODUCT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        stmt.clearBindings();
 
        String productId = entity.getProductId();
        if (productId != null) {
            // A null productId leaves the NOT NULL key column without a value, so a product must
            // have its id set before it is stored.
            stmt.bindString(1, productId);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(2, price);
        }
        // The flags are bound without a null check because they are primitives. For example, a
        // purchased product that is neither downloading nor unzipping writes 1, 0 and 0 into
        // parameters 3, 4 and 5.
        stmt.bindLong(3, entity.getIsPurchased() ? 1L: 0L);
        stmt.bindLong(4, entity.getIsDownloading() ? 1L: 0L);
        stmt.bindLong(5, entity.getIsUnzipping() ? 1L: 0L);
 
        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(6, purchaseToken);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(7, currency);
        }
 
        Long amount = entity.getAmount();
        if (amount != null) {
            // The Long is unboxed for binding; a null amount leaves parameter 8 cleared and
            // therefore NULL.
            stmt.bindLong(8, amount);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // The flags are read with getShort != 0 and no isNull check, which holds because their
        // columns are NOT NULL. AMOUNT does use isNull, so a NULL comes back as a null Long.
        Product entity = new Product( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // productId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // price
            cursor.getShort(offset + 2) != 0, // isPurchased
            cursor.getShort(offset + 3) != 0, // isDownloading
            cursor.getShort(offset + 4) != 0, // isUnzipping
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // purchaseToken
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // currency
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // amount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        entity.setProductId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPrice(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsPurchased(cursor.getShort(offset + 2) != 0);
        entity.setIsDownloading(cursor.getShort(offset + 3) != 0);
        entity.setIsUnzipping(cursor.getShort(offset + 4) != 0);
        entity.setPurchaseToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCurrency(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAmount(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Product entity, long rowId) {
        // The key is the product id, not the insert's rowId, which is ignored.
        return entity.getProductId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Product entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getProductId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // This returns true because every column has a setter, as the in-place readEntity uses.
        return true;
    }
    
}

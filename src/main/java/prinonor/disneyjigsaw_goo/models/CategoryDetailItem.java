/*
 * Holds one category entry (title, price, description, franchise name and a lock flag) and can be
 * passed between Android components as a Parcelable. The parcel constructor reads fields in the
 * same order writeToParcel writes them. getResourceId builds a drawable name from the franchise
 * name and an index to find an image.
 */
package prinonor.disneyjigsaw_goo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pojo object handle Category detail item
 */
public class CategoryDetailItem implements Parcelable{

    private String title;
    /**
     * Items start locked unless the two-argument constructor or setLock says otherwise; the
     * four-string constructor leaves the flag true.
     */
    private boolean lock=true;
    private String price;
    private String description;
    private String franchiseName;

    /**
     * Read order must match writeToParcel exactly: franchiseName, title, description, price, then
     * the lock byte; changing one side without the other scrambles the fields.
     */
    protected CategoryDetailItem(Parcel in) {
        franchiseName = in.readString();
        title = in.readString();
        description = in.readString();
        price = in.readString();
        // Any non-zero byte reads as locked; writeToParcel only ever writes 1 or 0.
        lock = in.readByte() != 0;
    }

    public CategoryDetailItem() {

    }

    public CategoryDetailItem(String title)
    {
        this.title = title;
    }

    public CategoryDetailItem(String title,boolean lock)
    {
        this.title = title;
        this.lock = lock;
    }

    public CategoryDetailItem(String title,String price,String description,String franchiseName)
    {
        this.price = price;
        this.description = description;
        this.title = title;
        this.franchiseName = franchiseName;
    }

    public final static Creator<CategoryDetailItem> CREATOR = new Creator<CategoryDetailItem>() {
        @Override
        public CategoryDetailItem createFromParcel(Parcel in) {
            return new CategoryDetailItem(in);
        }

        @Override
        public CategoryDetailItem[] newArray(int size) {
            return new CategoryDetailItem[size];
        }
    };

    public boolean isLock() {
        return lock;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getFranchiseName() {
        return franchiseName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same value as isLock; both getters read the lock field.
     */
    public boolean isLocked() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /**
     * The name looked up is "img_" plus franchiseName with index appended, of type "drawable".
     * getIdentifier returns 0 when nothing matches.
     */
    public int getResourceId(Context context , int index)
    {
        // For franchiseName "x" and index 2 the name is "img_x2"; a null franchiseName is
        // concatenated as "null", giving "img_null2".
        return context.getResources().getIdentifier("img_"+this.franchiseName+index,"drawable","prinonor.disneyjigsaw_goo");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(franchiseName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(price);
        // The boolean is stored as a byte because the read side decodes it with readByte.
        dest.writeByte((byte) (lock ? 1 : 0));
    }
}

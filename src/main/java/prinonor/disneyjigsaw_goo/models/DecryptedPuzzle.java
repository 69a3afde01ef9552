/*
 * Carries a puzzle id with its full image and thumbnail as raw byte arrays, and can cross Android
 * component boundaries as a Parcelable.
 */
package prinonor.disneyjigsaw_goo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DecryptedPuzzle implements Parcelable {
    private String id;
    private byte[] puzzleImage;
    private byte[] thumbnail;

    /**
     * The arrays are stored as given, not copied, so a caller changing them afterwards changes
     * this object's content too.
     */
    public DecryptedPuzzle(String id, byte[] puzzleImage, byte[] thumbnail) {
        this.id = id;
        this.puzzleImage = puzzleImage;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public byte[] getPuzzleImage() {
        return puzzleImage;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // writeByteArray and createByteArray both handle null arrays, so a puzzle without a
        // thumbnail survives the round trip as null.
        dest.writeByteArray(puzzleImage);
        dest.writeByteArray(thumbnail);
    }

    public static final Parcelable.Creator<DecryptedPuzzle> CREATOR
            = new Parcelable.Creator<DecryptedPuzzle>() {
        public DecryptedPuzzle createFromParcel(Parcel in) {
            return new DecryptedPuzzle(in);
        }

        public DecryptedPuzzle[] newArray(int size) {
            return new DecryptedPuzzle[size];
        }
    };

    /**
     * Fields are read in the order writeToParcel wrote them: id, image, thumbnail.
     */
    protected DecryptedPuzzle(Parcel in) {
        id = in.readString();
        puzzleImage = in.createByteArray();
        thumbnail = in.createByteArray();
    }
}

// Stands in for pl.droidsonroids.gif.GifImageView of android-gif-drawable (whose native decoder
// cannot load here): an ImageView whose setImageURI and setImageResource load a GifDrawable. A
// source that cannot be read or is not a GIF leaves the view with no drawable. Images given by
// the android:src attribute are not GIF-decoded.
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        GifDrawable gif = null;
        if (uri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                gif = new GifDrawable(in);
            } catch (IOException e) {
                // no drawable
            }
        }
        setImageDrawable(gif);
    }

    @Override
    public void setImageResource(int resId) {
        GifDrawable gif = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            gif = new GifDrawable(in);
        } catch (IOException e) {
            // no drawable
        }
        setImageDrawable(gif);
    }
}

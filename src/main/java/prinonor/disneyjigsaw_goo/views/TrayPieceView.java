/*
 * Draws one puzzle piece's bitmap inside the piece tray, sized from the screen height. The layout
 * box is 16% of the screen height tall and 1.5 times that wide. When scaling is asked for, the
 * constructor also builds a smaller copy that fits in 60% of the box width, and onDraw draws that
 * copy in place of the full bitmap. It also keeps the owning Piece and a hidden flag for callers.
 */
package prinonor.disneyjigsaw_goo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import prinonor.disneyjigsaw_goo.models.Piece;

public class TrayPieceView extends View{
    private Bitmap mBitmap, mTrayBitmap;
    private boolean mShouldScale = false;
    public Piece parent;
    private boolean hiddenFromTray = false;

    public TrayPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrayPieceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrayPieceView(Context context, Piece parent, Bitmap bitmap, boolean scale) {
        super(context);
        this.parent = parent;
        this.mShouldScale = scale;
        mBitmap = bitmap;
        if(mShouldScale) {
            DisplayMetrics display = getContext().getResources().getDisplayMetrics();
            // For example, a 2000 px tall screen gives a 320 px tray, a 480 px piece width and a
            // 288 px square that the scaled bitmap must fit.
            int trayHeight = (int) (display.heightPixels * 0.16);
            int trayPieceHeight = trayHeight;
            int trayPieceWidth = (int) (trayPieceHeight * 1.5);
            mTrayBitmap = scaleDown(bitmap, (float) (trayPieceWidth * 0.6), true);
        }
        adjustLayout();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Offsets the bitmap by 20% of the width and 10% of the height. This needs layout params,
        // which only the Piece constructor sets through adjustLayout.
        float x = (float) (getLayoutParams().width * 0.2);
        float y = (float) (getLayoutParams().height * 0.1);
        if(mTrayBitmap != null)
            canvas.drawBitmap(mTrayBitmap, x , y, null);
        else if(mBitmap != null)
        {
            canvas.drawBitmap(mBitmap, x , y, null);
        }
    }

    public void adjustLayout() {
        DisplayMetrics display = getContext().getResources().getDisplayMetrics();
        int trayHeight = (int) (display.heightPixels * 0.16);
        int trayPieceWidth = (int) (trayHeight * 1.5 );
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(trayPieceWidth, trayHeight);
        lParams.gravity = Gravity.CENTER;
        // Margins and padding are raw pixels, not dp.
        lParams.setMargins(30, 0, 30, 0);
        setLayoutParams(lParams);
        setPadding(0, 10, 0, 10);
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * Only mBitmap changes; onDraw keeps drawing mTrayBitmap whenever it exists.
     */
    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public boolean isHiddenFromTray() {
        return hiddenFromTray;
    }

    public void setHiddenFromTray(boolean hiddenFromTray) {
        this.hiddenFromTray = hiddenFromTray;
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
        // The smaller ratio makes the longer side equal maxImageSize and keeps the aspect ratio;
        // for example, 400x200 into 288 gives ratio 0.72 and 288x144. Smaller images are scaled
        // up: 200x100 gives 288x144.
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }
}

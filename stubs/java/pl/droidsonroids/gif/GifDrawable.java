// Stands in for pl.droidsonroids.gif.GifDrawable of android-gif-drawable (whose native decoder
// cannot load here). Frames are drawn with the platform's android.graphics.Movie. The loop timing
// comes from the GIF's own blocks (frame delays and NETSCAPE loop count, read here without
// decoding the pixels), so loops end, and listeners hear of them, on the main looper's clock
// even where Movie cannot decode (on a JVM host). Loops run while the view holding it is shown.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable {
    private final Movie mMovie; // null where the platform cannot decode the GIF
    private final int mWidth;
    private final int mHeight;
    private int mLoopDuration; // ms
    private int mLoopCount = 1; // 0 = forever
    private int mLoopsDone;
    private long mStartTime;
    private final List<AnimationListener> mListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mLoopEnd = new Runnable() {
        @Override
        public void run() {
            // the animation stops while its view is not shown; setVisible starts it again
            Callback view = getCallback();
            if (!(view instanceof View) || !((View) view).isShown()) {
                return;
            }
            int loop = mLoopsDone++;
            if (mLoopCount == 0 || mLoopsDone < mLoopCount) {
                mHandler.postDelayed(this, mLoopDuration);
            }
            invalidateSelf();
            for (AnimationListener listener : mListeners) {
                listener.onAnimationCompleted(loop);
            }
        }
    };

    public GifDrawable(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        byte[] gif = out.toByteArray();
        if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new IOException("not a GIF");
        }
        mWidth = u16(gif, 6);
        mHeight = u16(gif, 8);
        try {
            readTiming(gif);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("truncated GIF");
        }
        mMovie = Movie.decodeByteArray(gif, 0, gif.length);
        startLoops();
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Sums the frame delays (under 2/100 s counts as 1/10 s, as browsers do) and reads the
     * NETSCAPE loop count; with no such block the GIF plays once.
     */
    private void readTiming(byte[] gif) {
        int p = 13 + colorTableSize(gif[10]);
        while (gif[p] != 0x3B) {
            if (gif[p] == 0x21) {
                int label = gif[p + 1] & 0xff;
                if (label == 0xF9) {
                    int delay = u16(gif, p + 4);
                    mLoopDuration += (delay < 2 ? 10 : delay) * 10;
                } else if (label == 0xFF && new String(gif, p + 3, 8).equals("NETSCAPE")) {
                    mLoopCount = u16(gif, p + 16);
                }
                p += 2;
            } else {
                // image descriptor, its colour table, then the LZW code size
                p += 10 + colorTableSize(gif[p + 9]) + 1;
            }
            while (gif[p] != 0) {
                p += (gif[p] & 0xff) + 1;
            }
            p++;
        }
        mLoopDuration = Math.max(mLoopDuration, 100);
    }

    private static int colorTableSize(byte flags) {
        return (flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private void startLoops() {
        mHandler.removeCallbacks(mLoopEnd);
        mStartTime = SystemClock.uptimeMillis();
        if (mLoopCount == 0 || mLoopsDone < mLoopCount) {
            mHandler.postDelayed(mLoopEnd, mLoopDuration);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && changed) {
            startLoops();
        }
        return changed;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        int duration = Math.max(mMovie.duration(), 1);
        boolean finished = mLoopCount != 0 && mLoopsDone >= mLoopCount;
        mMovie.setTime(finished ? duration : (int) ((SystemClock.uptimeMillis() - mStartTime) % duration));
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) mWidth, bounds.height() / (float) mHeight);
        mMovie.draw(canvas, 0, 0, mPaint);
        canvas.restore();
        if (!finished && isVisible()) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package prinonor.disneyjigsaw_goo.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

/**
 * A horizontal carousel that moves about one item per fling and can auto-scroll on a timer.
 */
public class SlowRecyclerView extends RecyclerView {
    protected LinearLayoutManager mLayoutManager;
    private int viewWidth;
    public static int LONG_INTERVAL = 15000; //15 seconds by default, can be changed later
    public static int SHORT_INTERVAL = 5000; //5 seconds by default, can be changed later
    private int mInterval = SHORT_INTERVAL;
    public Runnable mStatusChecker;
    public Handler mHandler;
    private long interrupted = 0;

    public SlowRecyclerView(Context context) {
        super(context);
        setRecyclerViewLayoutManager(context);
    }

    public SlowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRecyclerViewLayoutManager(context);
    }

    public SlowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRecyclerViewLayoutManager(context);
    }

    /**
     * Replaces the default fling, and returning true stops the default from running. A positive
     * velocityX scrolls forward by point.x; zero or negative velocity scrolls back by point.y.
     */
    @Override public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        GeometryHelper.Point point = getScrollDistance(linearLayoutManager);

        // nothing visible to scroll to
        if (point == null) {
            return false;
        }

        if (velocityX > 0) {
            smoothScrollBy(
                point.x,
                0
            );
        } else {
            smoothScrollBy(
                -point.y,
                0
            );
        }

        return true;
    }

    @Nullable
    private GeometryHelper.Point getScrollDistance(LinearLayoutManager linearLayoutManager) {
        // Returns null when no item is visible, and both callers check for it.
        if (linearLayoutManager.findFirstVisibleItemPosition() == NO_POSITION) {
            return null;
        }

        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        View firstView = linearLayoutManager.findViewByPosition(
            firstVisiblePosition
        );
        View lastView = linearLayoutManager.findViewByPosition(lastVisiblePosition);
        // The margins centre one item; a 1000px-wide view with viewWidth 940 gives 30 and 970.
        int leftMargin = (getWidth() - viewWidth) / 2;
        int rightMargin = ((getWidth() - viewWidth) / 2) + viewWidth;

        // Brings the last visible item's left edge to leftMargin, overshot by 2%. For example, a
        // left edge of 970 gives 940, scaled to 958.
        int scrollDistanceLeft = (lastView.getLeft() - leftMargin);
        int scrollDistanceRight = rightMargin - firstView.getRight();

        return new GeometryHelper.Point(
            (int) (scrollDistanceLeft * 1.02),
            (int) (scrollDistanceRight * 0.98)
        );
    }

    public void setRecyclerViewLayoutManager(Context context) {
        int spaceBetweenViews = (int) getResources().getDimension(R.dimen.spacing_small);

        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        this.setLayoutManager(mLayoutManager);

        // On a 1080px-wide screen with 8px spacing this is 993+8=1001. The context must be an
        // Activity.
        viewWidth = (int) (GeometryHelper.getScreenMetrics((Activity) context).x * 0.92)
            + spaceBetweenViews;
    }

    /**
     * Runs the first tick immediately, and each tick reposts itself. applyTickerToBanner must have
     * run first.
     */
    synchronized public void startRepeatingTask() {
        mStatusChecker.run();
    }

    synchronized public void stopRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Sets the carousel intervals and starts auto-scrolling when SHORT_INTERVAL is positive.
     *
     *  @param longInterval pause after a user interaction, in ms
     *  @param shortInterval time between automatic scrolls, in ms
     */
    public void setupCarousel(int longInterval, int shortInterval) {
        // These fields are static, so the intervals apply to every instance.
        this.LONG_INTERVAL = longInterval;
        this.SHORT_INTERVAL = shortInterval;
        mInterval = shortInterval;
        // Zero or negative values leave auto-scroll off and mHandler null, so stopRepeatingTask
        // then has nothing to work on.
        if (shortInterval > 0) {
            applyTickerToBanner();
            startRepeatingTask();
        }
    }

    // try and stop the animation once there's been an interruption
    synchronized public void interrupt() {
        interrupted = System.currentTimeMillis();
    }

    private void applyTickerToBanner() {
        mHandler = new Handler();

        // Define the code block to be executed
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                // Run the command every X seconds
                mHandler.postDelayed(mStatusChecker, mInterval);


                // only scroll if the user hasn't interacted recently
                long timeSinceInterrupt = LONG_INTERVAL;
                if (interrupted > 0) {
                    timeSinceInterrupt = System.currentTimeMillis() - interrupted;
                }


                if(timeSinceInterrupt >= LONG_INTERVAL) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
                    GeometryHelper.Point point = getScrollDistance(linearLayoutManager);

                    if (point != null) {
                        smoothScrollBy(
                            point.x,
                            0
                        );
                    }
                }
            }
        };
    }

    public void setClickHandler() {
        // return "false" to bubble up the view's click events to the images
        // don't return true because then that gobbles up the touch event and prevents it from
        // scrolling which is what's supposed to happen
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch event, not just the first, restarts the pause window.
                interrupt();
                return false;
            }
            
        });
    }
}

package prinonor.disneyjigsaw_goo.views;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * The tray. A piece pulled up or down out of it starts a platform drag whose local state is the
 * piece's view, for PuzzleViewDragListener; sideways moves are left to the scroll view around it.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Alpha of a piece while it is dragged out of the tray.
     */
    private static final float DRAGGED_ALPHA = 0.3f;

    private final Random random = new Random();

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the view at a random place among the pieces and makes it draggable.
     */
    public void addDragViewRandomPosition(View child) {
        addView(child, random.nextInt(getChildCount() + 1));
        child.setOnTouchListener(new OnTouchListener() {
            private float downY;
            private boolean dragStarted;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        dragStarted = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragStarted && Math.abs(event.getRawY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            dragStarted = true;
                            view.startDrag(ClipData.newPlainText("path", "tmp"), new DragShadowBuilder(view), view, 0);
                            view.setAlpha(DRAGGED_ALPHA);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shows every piece in the tray fully again.
     */
    public void resetAlphas() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1);
        }
    }
}

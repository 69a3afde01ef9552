/*
 * Records where a touch starts and, on each move, measures the direction from that point to the
 * current one. Both callbacks always return false, so touch and drag handling continue in the
 * view.
 */
package prinonor.disneyjigsaw_goo.views;

import android.support.v4.view.MotionEventCompat;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

public class ScrollViewListener implements View.OnTouchListener, View.OnDragListener {

    private float downYDrag;
    private float downXDrag;

    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Masking drops the pointer-index bits, so ACTION_MOVE still matches when several pointers
        // are down.
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
                downXDrag = motionEvent.getX();
                downYDrag = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float upY = motionEvent.getY();
                float upX = motionEvent.getX();

                float deltaY =  downYDrag - upY;

                float deltaX = downXDrag - upX;
                getAngle(downXDrag, downYDrag, upX, upY);
            }
        }
        return false;
    }

    /**
     * Returns degrees in [0, 360), measured counterclockwise with screen Y flipped. A move
     * straight right gives atan2 of 0, then π, then 180 + 180 = 360, which wraps to 0. A move
     * straight up gives 3π/2, then 270 + 180 = 450, which wraps to 90.
     */
    public double getAngle(float firstX, float firstY, float secondX, float secondY) {

        double rad = Math.atan2(firstY - secondY, secondX - firstX) + Math.PI;

        return (rad * 180 / Math.PI + 180) % 360;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        return false;
    }
}

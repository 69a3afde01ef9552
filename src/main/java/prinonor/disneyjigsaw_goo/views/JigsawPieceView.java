/*
 * Draws one puzzle piece's bitmap and lets the user drag it around its RelativeLayout parent,
 * passing each touch, click, release and move to a JigsawPieceViewListener. A gesture that starts
 * on a transparent pixel is swallowed to its end, so only the opaque shape can be grabbed. On each
 * move the view is repositioned first, then tested for clipping and tray overlap. A clipped
 * position is undone, and a piece over the tray with no snapped edge starts a system drag and
 * removes itself from the board. Every position change goes through updatePosition, which updates
 * both the Piece and the view.
 */
package prinonor.disneyjigsaw_goo.views;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;

import timber.log.Timber;

public class JigsawPieceView extends View implements View.OnTouchListener, View.OnClickListener {
    public static final float PIECE_ELEVATION_BOTTOM = 2;
    public static final float PIECE_ELEVATION_TOP = 10;
    /**
     * Receives every gesture callback; while it is null, onTouch returns false without tracking
     * anything and onClick does nothing.
     */
    JigsawPieceViewListener mListener;

    private Piece parentPiece;
    /**
     * Offset between the view's top-left corner and the raw pointer position, taken at ACTION_DOWN
     * and added to the raw pointer on each move.
     */
    private float dX;
    private float dY;
    private Paint rectPaint;
    private Paint circlePaint;
    private Paint offsetPaint;
    private Bitmap mBitmap;

    /**
     * Recomputed on every ACTION_MOVE before dragIntoTray reads it, so it reflects the position
     * just applied.
     */
    Boolean viewClipped;
    private boolean isOverTray;
    /**
     * Decided once at ACTION_DOWN and applied to every later event of the same gesture.
     */
    private boolean transparentPixelAtTouchPoint;

    public JigsawPieceView(Context context, Piece parentPiece, Bitmap bitmap, JigsawPieceViewListener listener) {
        super(context);

        this.mListener = listener;
        setOnClickListener(this);
        setOnTouchListener(this);
        setupBoundingBox();
        this.parentPiece = parentPiece;
        this.mBitmap = bitmap;
        viewClipped = false;
        // Must follow the bitmap assignment, because the layout size is taken from the bitmap's
        // dimensions.
        adjustLayout();
    }

    /**
     * These inflation constructors set no listener, piece or bitmap, so onTouch returns false and
     * onDraw draws nothing.
     */
    public JigsawPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JigsawPieceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * True when no part of the view is visible, when the visible rectangle is narrower or shorter
     * than the view (cut off by a parent or screen edge), or when the view lies within the tray's
     * overlap band.
     */
    public static Boolean isViewClipped(View view) {
        Rect rect = new Rect();
        Boolean completelyObscured = !view.getGlobalVisibleRect(rect);
        return completelyObscured || rect.width() < view.getWidth() || rect.height() < view.getHeight() || isAboveTray(view);
    }

    /**
     * Compares only Y values: a piece counts as over the tray when its top is within 40% of its
     * own height of the tray's top, on either side. For a height of 200 the threshold is 80, so a
     * piece at Y 900 against a tray at 960 (difference 60) counts, and one at 850 (difference 110)
     * does not.
     */
    private static boolean isAboveTray(View view) {
        View tray = view.getRootView().findViewById(R.id.tray_container);
        float overlapThreshold = view.getHeight() * 0.40f;
        float diffPositions = Math.abs(view.getY() - tray.getY());

        return diffPositions <= (overlapThreshold);
    }

    /**
     * Returns a point and does not move the view. The parent must already be laid out, otherwise
     * both sizes are 0. For a 1000-wide parent, x is drawn from 0 to 900.
     */
    public GeometryHelper.Point positionRandomly() {
        int viewWidth = ((View) getParent()).getWidth();
        int viewHeight = ((View) getParent()).getHeight();

        // only allow 90% of the available width/height to ensure pieces stay within bounds
        int tenthOfWidth = viewWidth / 10;
        int tenthOfHeight = viewHeight / 10;
        int randomX = GeometryHelper.randInt(0, viewWidth - tenthOfWidth);
        int randomY = GeometryHelper.randInt(0, viewHeight - tenthOfHeight);

        return new GeometryHelper.Point(randomX, randomY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onClick(this);

            Timber.i("Click Event X:%s Y:%s.", view.getX(), view.getY());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (mListener == null) {
            return false;
        }

        mListener.onTouch(view, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // update dX and dY - the view offset relative to the top of the screen when the
                // user begins touching it. This is so that when the user continues to move the
                // touch pointer on the screen, the view that is being touched (follows the pointer)
                // will continue to follow the pointer from the same point it is started from.
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();

                // Touch coordinates are view-local and the bitmap is drawn at the origin, so they
                // index bitmap pixels directly. The mask keeps only the alpha byte, so zero means
                // fully transparent.
                int pixel = mBitmap.getPixel((int)event.getX(), (int)event.getY());
                transparentPixelAtTouchPoint = (pixel & 0xff000000) == 0;
                // Consuming the down keeps the gesture routed to this listener and skips the
                // view's own click handling. The release and move branches then swallow the rest
                // of the gesture.
                if (transparentPixelAtTouchPoint)
                    return true;
                break;
            case MotionEvent.ACTION_UP:
                if (transparentPixelAtTouchPoint)
                    return true;
                mListener.viewPositionChanged(this);

                break;
            case MotionEvent.ACTION_MOVE:
                if (transparentPixelAtTouchPoint)
                    return true;
                // New top-left is the raw pointer plus the stored offset: a view at X 100 touched
                // at raw X 250 gives dX -150, so a pointer at 300 puts the view at 150.
                GeometryHelper.Point newPos = new GeometryHelper.Point((int) (event.getRawX() + dX), (int) (event.getRawY() + dY));
                // Built from the position before updatePosition runs, so it describes this single
                // step of the drag.
                GeometryHelper.Point delta = GeometryHelper.translate(new GeometryHelper.Point((int) view.getX(), (int) view.getY()), newPos);

                // Kept so that dragIntoTray can restore the view if the new position turns out to
                // be clipped.
                float previousX = view.getX();
                float previousY = view.getY();

                updatePosition(newPos.x, newPos.y);
                // Both flags must be recomputed after the move, because dragIntoTray reads them.
                isOverTray = isAboveTray(this);
                viewClipped = isViewClipped(this);

                // Null means the piece stays on the board and handling continues; true means it
                // was dropped into the tray and the event is consumed.
                Boolean viewDragedIntoTray = dragIntoTray(view, previousX, previousY);
                // the piece was dragged into the tray
                if (viewDragedIntoTray != null)
                    return viewDragedIntoTray;

                // Neighbour dragging is reported only for positions that are fully visible and
                // clear of the tray.
                if (!viewClipped) {
                    mListener.dragging(this, delta);
                }

                break;
            default:
                break;
        }

        // Returning false lets the view's own touch handling run as well, which is what delivers
        // onClick.
        return false;
    }

    /**
     * Acts only on clipped moves. It reverts them through the float overload, which also notifies
     * the listener. An unsnapped piece over the tray is then handed to a system drag and detached.
     * A clipped but snapped piece is only reverted, and null is returned.
     */
    private Boolean dragIntoTray(View view, float previousX, float previousY) {
        // see if after the move we are clipping the tray
        if (viewClipped) {
            // restore its original position because it wasn't placed
            // validly
            updatePosition(previousX, previousY);

            // get the parent relative layout
            RelativeLayout parentLayout = (RelativeLayout) getParent();
            View tray = view.getRootView().findViewById(R.id.tray_container);
            float overlapThreshold = view.getHeight() * 0.40f;
            float diffPositions = Math.abs(this.getY() - tray.getY());
            if (isOverTray) {
                // A piece with any snapped edge stays on the board.
                boolean isSnapped = parentPiece.isAnyEdgeSnapped();
                if (!isSnapped) {
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                    myShadow.getView().setAlpha(1);

                    ClipData data = ClipData.newPlainText("path", "tmp");


                    // The view itself is passed as the drag's local state; the clip text is fixed.
                    view.startDrag(data, myShadow, view, 0);
                    view.invalidate();
                    // Removal comes after startDrag has built its shadow from the view. Neighbours
                    // are deregistered before the listener is told of the removal.
                    parentLayout.removeView(view);

                    mListener.deregisterNeighbours(parentPiece);
                    mListener.onRemoveFromBoard((JigsawPieceView) view);
                    return true;
                }
            }
        }
        return null;
    }

    /**
     * sets the layout to match the size of the bitmap that is displayed for the piece.
     * Each piece starts as the same size as the source bitmap
     */
    public void adjustLayout() {
        // Layout params are replaced only when a bitmap with nonzero width exists; otherwise the
        // current params stay.
        RelativeLayout.LayoutParams params = null;

        // set the size to the size of the bitmap
        if (getmBitmap() != null && getmBitmap().getWidth() != 0) {
            params = new RelativeLayout.LayoutParams(getmBitmap().getWidth(), getmBitmap().getHeight());
        }

        if (params != null) {
            this.setLayoutParams(params);
        }
    }

    @SuppressWarnings("unused")
    public Bitmap getmBitmap() {
        return mBitmap;
    }

    private void setupBoundingBox() {
        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(2);
        rectPaint.setColor(Color.GREEN);
        rectPaint.setAlpha(80);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1);
        circlePaint.setColor(Color.MAGENTA);
        circlePaint.setAlpha(80);

        offsetPaint = new Paint();
        offsetPaint.setStyle(Paint.Style.FILL);
        offsetPaint.setColor(Color.RED);
        offsetPaint.setAlpha(80);
    }

    public Piece getParentPiece() {
        return parentPiece;
    }

    /**
     * This int overload updates the model and the view without notifying the listener.
     */
    public void updatePosition(int x, int y) {
        parentPiece.setPositionInView(new GeometryHelper.Point(x, y));
        setX(x);
        setY(y);
    }

    /**
     * Truncates toward zero (12.7 becomes 12) and then notifies the listener.
     */
    public void updatePosition(float x, float y) {
        updatePosition((int) x, (int) y);
        mListener.viewPositionChanged(this);
    }

    /**
     * onTouch is called for every event before it is processed. viewPositionChanged fires on
     * release and after each float updatePosition. dragging receives the step delta of unclipped
     * moves. deregisterNeighbours is followed by onRemoveFromBoard when a piece goes to the tray.
     */
    public interface JigsawPieceViewListener {
        void viewPositionChanged(JigsawPieceView jigsawPiece);
        void dragging(JigsawPieceView pieceView, GeometryHelper.Point point);
        void deregisterNeighbours(Piece parentPiece);
        void onClick(JigsawPieceView jigsawPieceView);
        void onRemoveFromBoard(JigsawPieceView pieceView);
        void onTouch(View view, MotionEvent event);
    }
}

/*
 * Handles drag events for the board view and the tray container, and chooses a handler by the id
 * of the view that receives the event. Two flags record whether the drag is inside the tray or the
 * board; each is set on ENTERED and cleared on EXITED, and together they decide whether a drag
 * that ends outside both returns the piece to the tray. The drag's local state tells which kind of
 * piece is moving. A TrayPieceView dropped on the board becomes a new JigsawPieceView through the
 * fragment, a JigsawPieceView dropped on the board is added and registered again, and a
 * JigsawPieceView dropped on the tray moves into the tray.
 */
package prinonor.disneyjigsaw_goo.screens.engine.listeners;

import android.view.DragEvent;
import android.view.View;

import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.models.Piece;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleFragment;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.views.DragLinearLayout;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;
import prinonor.disneyjigsaw_goo.views.TrayPieceView;

public class PuzzleViewDragListener implements View.OnDragListener {

    private final PuzzleFragment mFragment;

    /**
     * True between ENTERED and EXITED on the tray container.
     */
    private boolean mDragInTrayBounds;

    /**
     * True between ENTERED and EXITED on the board view.
     */
    private boolean mDragInBoardBounds;



    public PuzzleViewDragListener(final PuzzleFragment fragment) {
        this.mFragment = fragment;

    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        // Views with any other id get false.
        boolean result = false;

        if ( event.getAction() != DragEvent.ACTION_DRAG_LOCATION ) {

        }

        switch ( v.getId() ) {
            case R.id.puzzle_view:
                result = onDragToBoard(v, event);
                break;

            case R.id.tray_container:
                result = onDragToTray(v, event);
                break;
        }
        return result;
    }

    private boolean onDragToTray(View v, DragEvent event) {

        // Tray events count as handled unless a move into the tray fails.
        boolean handled = true;

        final int action = event.getAction();

        switch ( action ) {
            case DragEvent.ACTION_DROP:
                handled = movePieceToTray(event);
                break;

            // When either flag is set there is no break, so control falls through to EXITED and
            // clears mDragInTrayBounds.
            case DragEvent.ACTION_DRAG_ENDED:

                // drag ended outside both containers: send the piece back to the tray
                if ( !mDragInTrayBounds && !mDragInBoardBounds ) {
                    handled = movePieceToTray(event);
                    break;
                }

            case DragEvent.ACTION_DRAG_EXITED:
                mDragInTrayBounds = false;

                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                mDragInTrayBounds = true;
                break;
            default:
                // Any other action, such as LOCATION, only redraws the tray.
                v.invalidate();
        }
        return handled;
    }

    private boolean onDragToBoard(final View v, final DragEvent event) {

        boolean handled = true;

        switch ( event.getAction() ) {

            case DragEvent.ACTION_DRAG_ENTERED:
                mDragInBoardBounds = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                mDragInBoardBounds = false;
                break;
            case DragEvent.ACTION_DROP:
                // A drop returns straight away and skips the invalidate below.
                return pieceToBoard(event);

            default:
        }
        v.invalidate();
        return handled;
    }


    private void movePieceToBoard(final DragEvent event, final Piece piece, JigsawPieceView.JigsawPieceViewListener jigsawPieceViewListener, TrayPieceView trayPieceView) {

        // The fragment builds the board view from the tray piece's bitmap and its Piece.
        final JigsawPieceView jigsawPieceView = mFragment.getViewForPiece(mFragment.getContext(), piece, trayPieceView.getmBitmap(), jigsawPieceViewListener);

        // Centres the new view on the drop point.
        GeometryHelper.Point pointAdded = getPositionFromWidthOfView(trayPieceView, event);

        mFragment.addPieceViewToBoard(piece, jigsawPieceView, pointAdded);

        // The tray view is removed from both the layout and the fragment's list, so the two stay
        // in step.
        mFragment.getTray().removeView(trayPieceView);

        mFragment.getViewsInTray().remove(trayPieceView);

        // Reports the new position to the listener so that snapping can run for it.
        jigsawPieceViewListener.viewPositionChanged(jigsawPieceView);
    }

    private boolean pieceToBoard(DragEvent event) {
        // current draggable view is not TrayPieceView, so it's a JigsawPiece (which may be disconnected)
        if ( !hasTrayPiece(event) ) {
            // Returns false even though the piece is added back to the board.
            updatePieceInBoard(event);

            return false;
        }

        // Get draggable view
        final TrayPieceView trayPieceView = (TrayPieceView) event.getLocalState();

        final Piece piece = trayPieceView.parent;

        movePieceToBoard(event, piece, mFragment.getJigsawPieceViewListener(), trayPieceView);

        return true;
    }

    private boolean movePieceToTray(DragEvent event) {

        JigsawPieceView jigsawPieceView;

        try {
            // The cast throws ClassCastException when the local state is a tray piece, and the
            // catch branch then restores the tray's alphas.
            jigsawPieceView = (JigsawPieceView) event.getLocalState();

            // The piece goes into the tray at the drop's x coordinate.
            mFragment.addPieceToTrayView(jigsawPieceView.getParentPiece(), jigsawPieceView.getmBitmap(), (int) event.getX());

            mFragment.removeFromBoard(jigsawPieceView);

            return true;
        } catch ( ClassCastException e ) {
            // since this viewPiece is not added to the tray, the tray alphas need to be restored
            try {
                final View fragView = mFragment.getView();

                if ( fragView != null ) {

                    final DragLinearLayout dragLinearLayout = fragView.findViewById(R.id.linear_tray);

                    dragLinearLayout.resetAlphas();
                }

            } catch ( ClassCastException e1 ) {
            }
        }

        return false;
    }

    private void updatePieceInBoard(DragEvent event) {
        final JigsawPieceView jigsawPieceView = (JigsawPieceView) event.getLocalState();

        GeometryHelper.Point pointAdded = getPositionFromWidthOfView(jigsawPieceView, event);

        mFragment.addPieceViewToBoard(jigsawPieceView.getParentPiece(), jigsawPieceView, pointAdded);

        // Registers the view again after it is re-added, so that its neighbours are registered
        // once more.
        mFragment.registerJigsawPiece(jigsawPieceView);

    }

    private boolean hasTrayPiece(DragEvent event) {
        boolean result = false;

        try {
            // The answer depends only on whether this cast succeeds.
            TrayPieceView localState = ( (TrayPieceView) event.getLocalState() );

            result = true;
        } catch ( ClassCastException ex ) {

        }

        return result;
    }

    private GeometryHelper.Point getPositionFromWidthOfView(View view, DragEvent event) {

        // E.g. a drop at (300,200) for an 80x60 view gives (260,170); the halves use integer
        // division.
        return new GeometryHelper.Point((int) (event.getX() - ( view.getWidth() / 2 )), (int) event.getY() - ( view.getHeight() / 2 ));

    }

}

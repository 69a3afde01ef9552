/*
 * Sweeps every piece on the board back into the tray with an animation. execute takes the
 * fragment's board views, shuffles their order and starts one translate animation per view. When
 * each animation ends, its listener adds the piece's model and bitmap to the tray and then removes
 * the view from the board. The callback is told true as soon as the animations have been started,
 * before any piece has moved.
 */
package prinonor.disneyjigsaw_goo.usecase.engine;

import android.graphics.Point;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.screens.engine.PuzzleFragment;
import prinonor.disneyjigsaw_goo.usecase.Action;
import prinonor.disneyjigsaw_goo.usecase.ActionCallback;
import prinonor.disneyjigsaw_goo.views.JigsawPieceView;

import java.util.Collections;
import java.util.List;

public class AllPiecesToTray implements Action<ActionCallback<Boolean>> {

    private final PuzzleFragment mFragment;
    private final Display mDisplay;


    public AllPiecesToTray(PuzzleFragment fragment, Display display) {
        // A null fragment or display is rejected here rather than failing later inside execute.
        PreconditionsUtil.checkNotNull(fragment);
        PreconditionsUtil.checkNotNull(display);

        mFragment = fragment;
        mDisplay = display;
    }

    @Override
    public void execute(ActionCallback<Boolean>... callback) {
        final List<JigsawPieceView> pieceViews = mFragment.getViewsInBoard();
        // Shuffling makes the order in which the animations are started random on each call.
        Collections.shuffle(pieceViews);
        for (JigsawPieceView jigsawPieceView : pieceViews) {
            movePieceAnimation(jigsawPieceView, mDisplay);
        }
        if (callback.length > 0) {
            callback[0].onResult(true);
        }
    }

    private void movePieceAnimation(final JigsawPieceView view, Display display){
        final int height = mFragment.getJigsawDimensions().getViewHeight();
        // The duration is in milliseconds, so each slide takes one second.
        int duration = 1000;

        Point point = new Point();
        display.getSize(point);
        int endX= point.x;
        int endY = point.y;

        double angle = Math.random() * 2 * Math.PI;
        // The offset is within plus or minus the piece view height; with a height of 200 and an
        // angle of 0 it is 200.
        float transformX = (int) (Math.cos(angle) * height);
        float transformY = (int) (Math.cos(angle) * height);
        // The four-argument form takes from-X, to-X, from-Y and to-Y as pixel offsets from the
        // view's own position, so the piece moves down by the display height.
        TranslateAnimation anim = new TranslateAnimation(
                view.getPivotX(),
                transformX,
                view.getPivotY(),
                endY);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The piece is placed in the tray before its board view is removed.
                mFragment.addPieceToTrayView(view.getParentPiece(), view.getmBitmap(), PuzzleFragment.NOT_IN_TRAY);
                mFragment.removeFromBoard(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(anim);


    }




}

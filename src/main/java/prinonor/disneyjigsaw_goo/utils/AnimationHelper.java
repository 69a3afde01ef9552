package prinonor.disneyjigsaw_goo.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    private static final long SLIDE_MS = 500;
    private static final long HOLD_MS = 2000;

    /**
     * Slides the view in from its left, holds it, slides it out to the right and then sets it
     * GONE.
     */
    public static void performSlideInSlideOutOnView(final View view, Context context) {
        AnimationSet slideInOut = new AnimationSet(true);
        slideInOut.addAnimation(slide(-1f, 0f, 0));
        slideInOut.addAnimation(slide(0f, 1f, SLIDE_MS + HOLD_MS));
        slideInOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slideInOut);
    }

    private static Animation slide(float fromXWidths, float toXWidths, long startOffset) {
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXWidths, Animation.RELATIVE_TO_SELF, toXWidths,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(SLIDE_MS);
        slide.setStartOffset(startOffset);
        return slide;
    }
}

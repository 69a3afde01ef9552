// Stands in for pl.droidsonroids.gif.AnimationListener of android-gif-drawable: told after each
// loop of a GifDrawable.
package pl.droidsonroids.gif;

public interface AnimationListener {
    /**
     * @param loopNumber 0-based index of the loop that has just completed
     */
    void onAnimationCompleted(int loopNumber);
}

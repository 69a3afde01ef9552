package prinonor.disneyjigsaw_goo.utils;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * The diagonal of the screen in inches.
     */
    public static double getScreenSizeInches(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }
}

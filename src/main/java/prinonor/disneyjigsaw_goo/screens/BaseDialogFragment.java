package prinonor.disneyjigsaw_goo.screens;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;

/**
 * Forwards analytics calls to the host activity, as BaseSparkleFragment does for plain fragments.
 * Every call catches any exception and prints it, so a detached dialog logs nothing.
 */
abstract public class BaseDialogFragment extends DialogFragment {

    private final long mCreatedAt = SystemClock.elapsedRealtime();

    public BaseDialogFragment(){}

    public void logAnalyticsTiming(String location, String elapsedtime) {
        try {
            BaseSparkleActivity baseActivity = (BaseSparkleActivity) getActivity();
            baseActivity.logAnalyticsTiming(location, elapsedtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logNavigationAction(String from, String to, String buttonPressed) {
        try {
            BaseSparkleActivity baseActivity = (BaseSparkleActivity) getActivity();
            baseActivity.logNavigationAction(from, to, buttonPressed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds since this dialog was created.
     */
    public int getElapsedSeconds() {
        return (int) ((SystemClock.elapsedRealtime() - mCreatedAt) / 1000);
    }
}

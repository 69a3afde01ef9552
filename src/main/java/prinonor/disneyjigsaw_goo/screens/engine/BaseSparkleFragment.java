/*
 * Forwards analytics logging and the elapsed-seconds query to the host activity, cast to
 * BaseSparkleActivity. Each method catches any exception, such as a detached fragment with no
 * activity or a host of another type, prints it and carries on, so a failed log never stops the
 * fragment.
 */
package prinonor.disneyjigsaw_goo.screens.engine;

import android.support.v4.app.Fragment;

import prinonor.disneyjigsaw_goo.screens.BaseSparkleActivity;

abstract public class BaseSparkleFragment extends Fragment {

    public BaseSparkleFragment(){}

    public void logAnalyticsLocation(String location) {
        try {
            BaseSparkleActivity baseActivity = (BaseSparkleActivity) getActivity();
            baseActivity.logAnalyticsLocation(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    protected int getFragmentElapsedSeconds() {
        // Stays 0 when the host cannot be reached, so callers get zero rather than an exception.
        int elapsedSeconds = 0;

        try {
            BaseSparkleActivity baseActivity = (BaseSparkleActivity) getActivity();
            elapsedSeconds = baseActivity.getElapsedSeconds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return elapsedSeconds;
    }

    /**
     * Implemented by each subclass; the base class itself never calls it.
     */
    abstract protected void updateUI(Runnable callback);
}

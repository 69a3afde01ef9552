// Stands in for com.intrications.systemuihelper.SystemUiHelper, a small system-UI library:
// hide() hides the activity's status and navigation bars (sticky immersive mode).
package com.intrications.systemuihelper;

import android.app.Activity;
import android.view.View;

public class SystemUiHelper {
    private final Activity mActivity;

    public SystemUiHelper(Activity activity, int level, int flags) {
        mActivity = activity;
    }

    public void hide() {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

package prinonor.disneyjigsaw_goo.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.disneymobile.analytics.DMOAnalytics;
import com.intrications.systemuihelper.SystemUiHelper;

import prinonor.disneyjigsaw_goo.App;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Base of every screen. It tells the toolbar whether to show the back arrow, hides the system bars
 * on immersive screens, shows confirm alerts, and forwards analytics events to DMO. Leaving the
 * app (no screen resumed within the App's transition time) stops the music; coming back binds it
 * again.
 */
public abstract class BaseSparkleActivity extends AppCompatActivity {

    /**
     * Run when the positive button of an alert is pressed.
     */
    public interface Callback {
        void performAction();
    }

    protected DMOAnalytics _DMO;
    private long mStartTime;

    /**
     * showBack is set before subclasses call setContentView, so the toolbar built by their layout
     * reads this screen's value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        _DMO = app.getAnalyticsInstance();
        app.showBack = shouldShowBackBtn();
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App app = (App) getApplication();
        if (app.wasInBackground) {
            app.bind();
        }
        app.stopActivityTransitionTimer();
        if (isImmersiveUI()) {
            new SystemUiHelper(this, 3, 0).hide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next screen's onResume stops the timer; if none comes, the app is in the background.
        ((App) getApplication()).startActivityTransitionTimer(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public boolean shouldShowBackBtn() {
        return true;
    }

    protected boolean isImmersiveUI() {
        return true;
    }

    /**
     * singleButton shows only the "yes" button; otherwise a "no" button dismisses the alert.
     */
    public void showAlert(String title, String message, boolean singleButton, Callback onConfirm) {
        Map<String, String> languageMap = ((App) getApplication()).languageMap;
        AlertDialog.Builder builder = buildAlert(title, message, languageMap.get("screen.email.yes"), onConfirm);
        if (!singleButton) {
            builder.setNegativeButton(languageMap.get("screen.email.no"), null);
        }
        builder.show();
    }

    public void showAlert(String title, String message, String positiveButtonText, Callback onPositive) {
        buildAlert(title, message, positiveButtonText, onPositive)
                .setNegativeButton(((App) getApplication()).languageMap.get("screen.email.no"), null)
                .show();
    }

    private AlertDialog.Builder buildAlert(String title, String message, String positiveButtonText,
                                           final Callback onPositive) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPositive != null) {
                            onPositive.performAction();
                        }
                    }
                });
    }

    public void logAnalyticsLocation(String location) {
        logEvent("page_view", "location", location);
    }

    public void logAnalyticsTiming(String location, String elapsedSeconds) {
        logEvent("timing", "location", location, "elapsed_time", elapsedSeconds);
    }

    public void logNavigationAction(String from, String to, String buttonPressed) {
        logEvent("navigation_action", "from_location", from, "to_location", to, "button_pressed", buttonPressed);
    }

    public void logGameAction(String gameContext, String action, String value) {
        logEvent("game_action", "context", gameContext, "action", action, "value", value);
    }

    /**
     * Whole seconds since this screen was created.
     */
    public int getElapsedSeconds() {
        return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
    }

    /**
     * keyValues are pairs of context key and value. A JSON error drops the event.
     */
    private void logEvent(String event, String... keyValues) {
        try {
            JSONObject context = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                context.put(keyValues[i], keyValues[i + 1]);
            }
            _DMO.logAnalyticsEventWithContext(event, context);
        } catch (JSONException e) {
            Timber.e(e.getMessage());
        }
    }
}

package prinonor.disneyjigsaw_goo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prinonor.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the tests and the launcher: the stand-in hub and CDN, the activities the
 * app starts (Robolectric records them, the platform would build them), waiting for the app's own
 * threads, and screenshots.
 */
public class Host {
    private static StubServer server;

    /** Starts the stand-in server once and points the app's settings at it. */
    public static StubServer server() throws IOException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        if (server == null) {
            server = StubServer.start(new File("stubs/data"));
        }
        System.setProperty("hub_url", server.hubUrl());
        System.setProperty("cdn_url", server.cdnUrl());
        System.setProperty("fuse_config", "stubs/data/fuseconfig.json");
        return server;
    }

    /** Runs the main looper, while the app's other threads work, until done holds. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given real time while the app's other threads work. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the app from the manifest's launcher activity, as the launcher would. */
    public static SplashActivity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (SplashActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Ends the splash video, which Robolectric does not play, and waits until the splash leaves. */
    public static void endSplash(SplashActivity splash) {
        VideoView video = splash.findViewById(R.id.splash_video);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        waitUntil(splash::isFinishing);
    }

    /** Answers the age gate's sum, then accepts the purchase disclaimer, with a screenshot of each. */
    public static void passAgeGate() throws IOException {
        Dialog gate = ShadowDialog.getLatestDialog();
        screenshot(gate.getWindow().getDecorView(), "age_gate");
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(
                ((TextView) gate.findViewById(R.id.age_gate_question)).getText());
        sum.find();
        ((EditText) gate.findViewById(R.id.age_gate_answer)).setText(
                String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2))));
        gate.findViewById(R.id.age_gate_submit).performClick();
        runFor(500);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        screenshot(disclaimer.getWindow().getDecorView(), "iap_disclaimer");
        disclaimer.findViewById(R.id.iap_disclaimer_accept).performClick();
        runFor(500);
    }

    /** Builds the activity the app started last, which must be of the given type. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws a window's root view (an activity's or a dialog's) into target/screens/name.png. */
    public static void screenshot(View root, String name) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package prinonor.disneyjigsaw_goo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, and the README's start command: from the manifest's launcher activity to the home
 * screen, against the stand-in hub and CDN, with screenshots in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {
    @Test
    public void splashReachesHomeWithTheCatalogAndTheStarterPack() throws Exception {
        Host.server();
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        Host.screenshot(splash, "splash");

        Host.runFor(3000); // the length of the splash video, which Robolectric does not play
        VideoView video = splash.findViewById(R.id.splash_video);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Host.waitUntil(splash::isFinishing);
        HomeScreenActivity home = Host.started(HomeScreenActivity.class);

        assertEquals(4, Category.countCategories(app.mDaoSession));
        assertEquals(3, PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "starter1").getPuzzleList().size());
        RecyclerView categories = home.findViewById(R.id.categories_recycler_view);
        Host.waitUntil(() -> categories.getAdapter().getItemCount() == 4);
        Host.runFor(2000);
        Host.screenshot(home, "home");
        ((ScrollView) categories.getRootView().findViewById(R.id.activity_puzzle_scroll_parent).getParent()).scrollTo(0, 10000);
        Host.screenshot(home, "home_scrolled");

        // The age gate, then the purchase disclaimer, open on the first home screen.
        Dialog gate = ShadowDialog.getLatestDialog();
        Host.screenshot(gate.getWindow().getDecorView(), "age_gate");
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(
                ((TextView) gate.findViewById(R.id.age_gate_question)).getText());
        sum.find();
        ((EditText) gate.findViewById(R.id.age_gate_answer)).setText(
                String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2))));
        gate.findViewById(R.id.age_gate_submit).performClick();
        Host.runFor(500);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        Host.screenshot(disclaimer.getWindow().getDecorView(), "iap_disclaimer");
        disclaimer.findViewById(R.id.iap_disclaimer_accept).performClick();
        Host.runFor(500);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.age_gate), false));
        assertTrue(home.getPreferences(Context.MODE_PRIVATE).contains(app.getString(R.string.disclaimer_accept)));
    }
}

package prinonor.disneyjigsaw_goo;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Category;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        SplashActivity splash = Host.launch();
        Host.screenshot(splash, "splash");

        Host.runFor(3000); // the length of the splash video
        Host.endSplash(splash);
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
        Host.passAgeGate();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.age_gate), false));
        assertTrue(home.getPreferences(Context.MODE_PRIVATE).contains(app.getString(R.string.disclaimer_accept)));
    }
}

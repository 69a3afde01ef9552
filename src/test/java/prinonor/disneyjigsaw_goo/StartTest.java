package prinonor.disneyjigsaw_goo;

import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {
    @Test
    public void splashReachesHome() throws Exception {
        Host.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.screenshot(splash, "splash");
        VideoView video = splash.findViewById(R.id.splash_video);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Host.waitUntil(splash::isFinishing);
        HomeScreenActivity home = Host.started(HomeScreenActivity.class);
        long end = System.currentTimeMillis() + 3000;
        Host.waitUntil(() -> System.currentTimeMillis() > end);
        Host.screenshot(home, "home");
    }
}

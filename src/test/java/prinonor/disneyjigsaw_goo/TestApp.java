package prinonor.disneyjigsaw_goo;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import prinonor.disneyjigsaw_goo.services.MusicService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under Robolectric, which picks it by its name (Test + App). Before App starts it
 * plays the platform's part: it binds the music service and the billing service stand-in, and gives
 * every media file a length so that the players can play.
 */
public class TestApp extends App {
    static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");
    /** The music service bound to App. */
    public MusicService musicService;

    @Override
    public void onCreate() {
        // a new process: ButterKnife's clicks start enabled, though a test may end between a click
        // and the post that enables them again
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(BILLING,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                new BillingServiceStandIn().onBind(BILLING));
        Intent music = new Intent(this, MusicService.class);
        musicService = Robolectric.setupService(MusicService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(music,
                new ComponentName(this, MusicService.class),
                musicService.onBind(music));
        super.onCreate();
    }
}

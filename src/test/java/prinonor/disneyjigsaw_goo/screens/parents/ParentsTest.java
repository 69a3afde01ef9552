/*
 * Drives the parents area as a user would, starting from the home screen's info tab. Each tap or
 * dialog answer idles the main looper so posted work has run. Results are then read from the
 * default shared preferences, the music service TestApp bound, the shadow dialogs and the
 * activities started on the app. The settings test follows both the stored switches and the sounds
 * they control. The last test enters a number through a hidden box and expects the splash screen's
 * next hub request to carry it.
 */
package prinonor.disneyjigsaw_goo.screens.parents;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prinonor.disneyjigsaw_goo.Host;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.SplashActivity;
import prinonor.disneyjigsaw_goo.TestApp;
import prinonor.disneyjigsaw_goo.screens.home.HomeScreenActivity;
import prinonor.disneyjigsaw_goo.services.MusicService;
import prinonor.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parents area, opened from the home screen's info tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ParentsTest {
    /**
     * Robolectric creates TestApp here, and its bound music service is the one whose player and
     * sound pool are inspected.
     */
    private final TestApp app = (TestApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void settingsSwitchesTurnMusicAndSoundEffectsOffAndOn() throws Exception {
        ParentsUpdatesActivity parents = openParents();
        Host.screenshot(parents, "parents_updates");
        MusicService service = app.musicService;
        // Volumes are only compared once the fade-in has reached full, so the later 1f checks
        // cannot catch it midway.
        Host.waitUntil(() -> shadowOf(player(service)).getLeftVolume() == 1f); // the music has faded in
        SoundPool pool = ReflectionHelpers.getField(service, "soundPool");
        // Marks the click sound as loaded so that its later plays are recorded by the shadow pool.
        shadowOf(pool).notifyResourceLoaded(R.raw.sfx_dj_ui_general_select, true);
        String musicKey = app.getString(R.string.preferences_music);
        String effectsKey = app.getString(R.string.preferences_sound_effects);

        // This tab tap is the first recorded click, at volume 1 while effects are on.
        tap(parents, R.id.parents_settings_button);
        Host.screenshot(parents, "parents_settings");
        // Toggling music writes the preference and changes the player's volume at once, to 0 and
        // then back to 1.
        tap(parents, R.id.parents_settings_music);
        assertFalse(preferences.getBoolean(musicKey, true));
        assertEquals(0f, shadowOf(player(service)).getLeftVolume(), 0);
        tap(parents, R.id.parents_settings_music);
        assertTrue(preferences.getBoolean(musicKey, false));
        assertEquals(1f, shadowOf(player(service)).getLeftVolume(), 0);

        tap(parents, R.id.parents_settings_sound_effects);
        assertFalse(preferences.getBoolean(effectsKey, true));
        // With effects off, this click is recorded at volume 0, the second playback.
        tap(parents, R.id.parents_howto_button); // each tab plays the click effect
        // Third playback, also at 0; coming back to settings, the switch still shows effects off.
        tap(parents, R.id.parents_settings_button);
        assertFalse(((Switch) parents.findViewById(R.id.parents_settings_sound_effects)).isChecked());
        tap(parents, R.id.parents_settings_sound_effects);
        assertTrue(preferences.getBoolean(effectsKey, false));
        // Effects are on again, so this fourth click is recorded at 1.
        tap(parents, R.id.parents_howto_button);
        List<Float> volumes = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : shadowOf(pool).getResourcePlaybacks(R.raw.sfx_dj_ui_general_select)) {
            volumes.add(playback.leftVolume);
        }
        // Only tab taps are counted here, not switch taps: settings (1), how-to and settings (0,
        // 0), how-to (1).
        assertEquals(Arrays.asList(1f, 0f, 0f, 1f), volumes);
    }

    @Test
    public void privacyLinkOpensTheBrowserOnlyOnceConfirmed() throws Exception {
        ParentsUpdatesActivity parents = openParents();
        tap(parents, R.id.parents_details_button);
        Host.screenshot(parents, "parents_credits");

        tap(parents, R.id.parents_credits_privacy_policy);
        // Declining the dialog starts no activity.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(parents, R.id.parents_credits_privacy_policy);
        // Confirming starts a view intent whose data is the privacy URL from the app's language
        // map.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.languageMap.get("url.privacypolicy"), browser.getDataString());
    }

    @Test
    public void futureModeNumberIsSentWithTheNextHubRequest() throws Exception {
        StubServer server = Host.server();
        ParentsUpdatesActivity parents = openParents();
        tap(parents, R.id.parents_details_button);
        View sparkle = parents.findViewById(R.id.parents_credits_sparkle);
        // Three quick swipes across the sparkle are what open the number box below.
        for (int i = 0; i < 3; i++) {
            fling(sparkle);
        }
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        ((EditText) ((ViewGroup) box.findViewById(R.id.custom)).getChildAt(0)).setText("20190101");
        // The neutral button stores the entered text as a long under KEY_FUTURE_MODE_VALUE.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(20190101L, preferences.getLong("KEY_FUTURE_MODE_VALUE", 0));

        // A new splash screen makes a hub request; the test polls until that request carries the
        // stored number as its "future" value.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitUntil(() -> server.lastHubRequest() != null
                && "20190101".equals(server.lastHubRequest().get("future")));
    }

    /** The home screen, then its toolbar's info tab. */
    private ParentsUpdatesActivity openParents() throws Exception {
        Host.server();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The info tab's clickable part is the image button inside the menu_info item.
        home.findViewById(R.id.menu_info).findViewById(R.id.menu_image_button).performClick();
        ParentsUpdatesActivity parents = Host.started(ParentsUpdatesActivity.class);
        // Opening the parents area finishes the home screen, and the updates tab starts selected.
        assertTrue(home.isFinishing());
        assertTrue(parents.findViewById(R.id.parents_updates_button).isSelected());
        return parents;
    }

    private static void tap(ParentsUpdatesActivity parents, int id) {
        parents.findViewById(id).performClick();
        // Idling after each click lets its posted work, such as preference writes or sound plays,
        // finish before the caller asserts.
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** A quick horizontal swipe across the view. */
    private static void fling(View view) {
        // All three events share one down time; the finger goes from x 10 to 80 to 200 at y 40
        // over 0, 20 and 40 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    private static MediaPlayer player(MusicService service) {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

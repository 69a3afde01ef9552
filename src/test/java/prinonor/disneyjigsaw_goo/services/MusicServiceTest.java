/*
 * Drives MusicService through the paths App uses, either App's bind and its music and effect calls
 * or raw Messenger messages. The service's private mediaPlayer and soundPool are read by field
 * name and checked through Robolectric shadows. Messages reach the service through the main
 * looper, so each step idles it before asserting. An effect only plays once the shadow pool is
 * told its sound has loaded, and each recorded playback's left volume shows whether effects were
 * muted. The music and effect switches in the default preferences set what a new service starts
 * with.
 */
package prinonor.disneyjigsaw_goo.services;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Host;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the music service plays on the messages App sends it. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by bindNewService or the test itself; player() and playEffect read this instance, so it
     * must be set before they are used.
     */
    private MusicService service;

    @Test
    public void appMessagesChangeWhatPlays() {
        bindNewService();
        // After binding, App starts a looping background track from a raw resource.
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        assertEquals(R.raw.mx_dj_background02, shadowOf(player()).getSourceResId());
        // The volume rises to full over time, so the test waits instead of asserting at once.
        Host.waitUntil(() -> shadowOf(player()).getLeftVolume() == 1f); // faded in

        app.stopMusic();
        idle();
        assertFalse(player().isPlaying());

        // A game playlist plays files from the app's files directory instead of a raw resource,
        // starting here with mx_dj_game_music02.
        app.playMusic(ResourceReader.DEFAULT_GAME_MUSIC_LIST);
        idle();
        assertPlaying("mx_dj_game_music02");
        // A finished track moves the player on to the next in the list, here from 02 to 01.
        shadowOf(player()).invokeCompletionListener();
        idle();
        assertPlaying("mx_dj_game_music01");

        // Turning music off mutes the player by setting its volume to 0, and turning it on
        // restores 1.
        app.setMusicEnabled(false);
        idle();
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0);
        app.setMusicEnabled(true);
        idle();
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0);

        assertEquals(Arrays.asList(1f), playEffect(MusicService.SFX_CLOSE, R.raw.sfx_dj_ui_select_x));
        app.setSFXEnabled(false);
        idle();
        // The returned list keeps earlier plays too: the first entry is the play at 1 from before,
        // and the new one is at 0 now that effects are off.
        assertEquals(Arrays.asList(1f, 0f), playEffect(MusicService.SFX_CLOSE, R.raw.sfx_dj_ui_select_x));
    }

    /** Music and effects switched off in the preferences stay silent in a new service. */
    @Test
    public void preferencesAreHonoured() {
        // Both switches are off before the service exists, so the service has to honour them from
        // the start.
        preferences.edit().putBoolean(app.getString(R.string.preferences_music), false)
                .putBoolean(app.getString(R.string.preferences_sound_effects), false).commit();
        bindNewService();
        // The music still plays with the switch off, only at volume 0.
        assertTrue(player().isPlaying());
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0);
        assertEquals(Arrays.asList(0f), playEffect(MusicService.SFX_BACKBTN, R.raw.sfx_dj_ui_back_arrow));
    }

    /** A client whose first message is a playlist still has its effects played. */
    @Test
    public void effectsPlayAfterAPlaylistFirst() throws Exception {
        // Created and bound without App, so the playlist is the very first message the service
        // receives.
        service = Robolectric.setupService(MusicService.class);
        Messenger messenger = new Messenger(service.onBind(new Intent(app, MusicService.class)));
        Message playlist = Message.obtain(null, MusicService.MSG_PLAY_MUSIC);
        playlist.getData().putString(MusicService.MUSIC_FILES_PATH, ResourceReader.DEFAULT_GAME_MUSIC_LIST);
        messenger.send(playlist);
        idle();
        SoundPool pool = ReflectionHelpers.getField(service, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.sfx_dj_ui_select_x, true);
        // The effect to play is carried in arg1.
        messenger.send(Message.obtain(null, MusicService.MSG_PLAY_SOUNDFX, MusicService.SFX_CLOSE, 0));
        idle();
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.sfx_dj_ui_select_x).size());
    }

    /** A fresh service bound to App the way the platform binds it; App starts its music. */
    private void bindNewService() {
        Intent intent = new Intent(app, MusicService.class);
        service = Robolectric.setupService(MusicService.class);
        // Registers this service's binder so App's bind() connects to it rather than to the one
        // TestApp bound at start.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicService.class), service.onBind(intent));
        // Idling delivers the connection, and App then starts its music.
        app.bind();
        idle();
    }

    /** Plays the effect through App once its sound has loaded; the volumes it was played at so far. */
    private List<Float> playEffect(int code, int raw) {
        SoundPool pool = ReflectionHelpers.getField(service, "soundPool");
        // Marks the sound as loaded, as a real pool would report, so that the service's play is
        // recorded.
        shadowOf(pool).notifyResourceLoaded(raw, true);
        app.playSFX(code);
        idle();
        List<Float> volumes = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : shadowOf(pool).getResourcePlaybacks(raw)) {
            volumes.add(playback.leftVolume);
        }
        return volumes;
    }

    private void assertPlaying(String song) {
        assertTrue(player().isPlaying());
        // Playlist tracks are compared as the absolute path of the song's file under getFilesDir.
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), song).getAbsolutePath()),
                shadowOf(player()).getDataSource());
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

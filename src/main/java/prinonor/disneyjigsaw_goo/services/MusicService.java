/*
 * Plays the game's audio as a bound Android service. Background music runs through a single
 * MediaPlayer and short effects through a SoundPool. Clients bind, receive the Messenger binder
 * and send message codes. IncomingHandler routes each code to playlist playback, effect playback,
 * stop, or the music and effect switches, which are stored in the default SharedPreferences.
 * Playlist songs are read from the app files directory or fetched through the CDN API and saved
 * first, and each song's completion starts the next. The fallback track loops with a logarithmic
 * fade-in stepped by a Timer.
 */
package prinonor.disneyjigsaw_goo.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.storage.interfaces.CDNServerAPI;
import prinonor.disneyjigsaw_goo.utils.FileUtils;
import prinonor.disneyjigsaw_goo.utils.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

public class MusicService extends Service {
    private IBinder mBinder = new LocalBinder();

    /**
     * The one music player. playDefault releases it and replaces it with a new instance, so other
     * code must read this field each time rather than keep a reference.
     */
    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;
    /**
     * Set by the load listener when any sample finishes loading, whatever its status. Until then
     * playSFX and stopBackgroundSong do nothing.
     */
    private boolean soundPoolLoaded;
    /**
     * Fade step from 0 to 100, mapped to a player volume by updateVolume.
     */
    private int iVolume;
    /**
     * Sample id of the background track in the SoundPool, loaded again on every call to play.
     */
    private int backgroundID;
    private int backBtnID;
    private int xCloseID;
    private int greenArrowID;
    private int selectPuzzleID;
    private int genericSelectID;
    private int pieceConnectID_1;
    private int pieceConnectID_2;
    private int pieceConnectID_3;
    private int pieceConnectID_4;
    private int pieceConnectID_5;
    private int pieceConnectID_6;
    private int openingPuzzleID;
    private int imgPreviewID;
    private int imgPreviewOffID;
    private int puzzleSizeID;
    private int bloomID;
    private int currentID;
    private int trayID;
    private int edgesID;
    private int shopCartID;
    private int gameOverID;
    private int colorSelectID;
    /**
     * Guards loadSFXs so the samples are loaded into the pool once per service instance.
     */
    private boolean isFXLoaded = false;
    private int pickupPieceID_01;
    private int pickupPieceID_02;
    private int pickupPieceID_03;
    private int pickupPieceID_04;

    /**
     * Values for Message.what sent by clients, dispatched in IncomingHandler.
     */
    public static final int MSG_PLAY_MUSIC    = 1;
    public static final int MSG_PLAY_SOUNDFX  = 2;



    public static final int MSG_STOP_MUSIC    = 3;
    public static final int MSG_MUSIC_ENABLE  = 4;
    public static final int MSG_SFX_ENABLE  = 5;

    //SFX Codes
    public static final int SFX_GENERIC         = 4; //General Click
    /**
     * Values for Message.arg1 with MSG_PLAY_SOUNDFX. SFX_GENERIC and any code not matched in
     * handleSFXCode play the general select click.
     */
    public static final int SFX_CLOSE           = 6; //CLOSE X
    public static final int SFX_SELECT_PUZZLE   = 7;
    public static final int SFX_PIECE_CONNECT   = 9;
    public static final int SFX_OPENING_PUZZLE  = 8;
    public static final int SFX_PREVIEW_ON      = 19;
    public static final int SFX_PREVIEW_OFF     = 20;
    public static final int SFX_BACKBTN         = 5;
    public static final int SFX_STORE           = 17;                // Puzzle store cart
    public static final int SFX_PUZZLE_SIZE     = 18;
    public static final int SFX_BLOOM           = 3;
    public static final int SFX_TRAY            = 22;
    public static final int SFX_EDGES           = 21;
    public static final int SFX_SHUFFLE         = 23;
    public static final int SFX_COLOR_SELECT    = 24;
    public static final int SFX_PIECE_PICKUP    = 16;
    /**
     * Plays a stinger file through the music player instead of the SoundPool, replacing the
     * current song.
     */
    public static final int SFX_PUZZLE_COMPLETE    = 256;

    public static final int DEFAULT_MUSIC = 0;

    /**
     * Bundle key whose value is a comma-separated list of song file names, for example
     * "a.mp3,b.mp3".
     */
    public static final String MUSIC_FILES_PATH = "MUSIC_FILES_PATH";


    /**
     * Player volumes are floats from 0 to 1, while the fade counter runs in integer steps from 0
     * to 100.
     */
    private static final float FLOAT_VOLUME_MAX = 1.0f;
    private static final float FLOAT_VOLUME_MIN = 0.0f;
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    private SharedPreferences preferences;
    private boolean mIsPlayingDefault;
    /**
     * Kept across playlists, so a new list continues from the stored index rather than from the
     * start.
     */
    private int mCurrentSongIndex;
    private String[] mSongs;
    /**
     * Volatile because the fade TimerTask reads it on the timer thread while message handling
     * changes it on the handler thread.
     */
    private volatile boolean musicEnabled;
    private boolean musicPreferenceSet;

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());


    /**
     * The pool is built here, before onCreate, so loadSFXs can fill it. Lollipop and later use the
     * builder with game and sonification attributes, while older releases use the deprecated
     * constructor. Both allow three effects to sound at once.
     */
    public MusicService() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The Messenger's binder replaces the initial LocalBinder, so bound clients talk to the
        // service only through messages.
        mBinder = mMessenger.getBinder();
        return mBinder;
    }

    /**
     * Wraps one string for a Parcel. writeToParcel and the Parcel constructor use a single
     * writeString and readString in matching order, and CREATOR rebuilds instances on the
     * receiving side.
     */
    public static class StringParcelable implements Parcelable {
        public static final Creator<StringParcelable> CREATOR = new Creator<StringParcelable>() {
            @Override
            public StringParcelable createFromParcel(Parcel source) {
                return new StringParcelable(source);
            }

            @Override
            public StringParcelable[] newArray(int size) {
                return new StringParcelable[size];
            }
        };
        private final String mString;

        public StringParcelable(final String string) {
            this.mString = string;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(this.mString);
        }

        protected StringParcelable(final Parcel in) {
            this.mString = in.readString();
        }
    }

    /**
     * Binder giving local clients access to the service.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            // Returns the enclosing service instance for callers in the same process.
            return MusicService.this;
        }
    }

    private void playNextSong() {
        // The index moves before it is used. With three songs and index 0, calls play index 1,
        // then 2, then 0, and so on.
        mCurrentSongIndex = (mCurrentSongIndex + 1) % mSongs.length;
        Log.d(MusicService.class.getSimpleName(), " Playing song nr : " + mCurrentSongIndex);

        // Re-entering playNextSong on completion chains the whole list endlessly.
        MediaPlayer.OnCompletionListener onMusicPlayComplete = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playNextSong();
            }
        };

        String songName = mSongs[mCurrentSongIndex];
        App app = (App) getApplicationContext();
        // An empty entry comes from input such as "" or "a,,b", since split keeps interior empty
        // strings. After a 3 second delay the looping default track plays instead.
        if (songName.isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   playDefault();
                }
            }, 3000);
        } else {
            String filePath = getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separatorChar + songName;
            File soundFile = new File(filePath);
            Log.d(MusicService.class.getSimpleName(), " Looking for sound file : " + filePath);
            // A file already in the files directory plays directly, without a network request.
            if (soundFile.exists()) {
                playFile(soundFile, onMusicPlayComplete);
            } else {
                Log.d(MusicService.class.getSimpleName(), " CDN looking for : " + filePath);
                CDNServerAPI cdnServerAPI = new CDNServerAPIImpl(app);
                cdnServerAPI.getCDNItem(songName,
                        new CDNItemCallback() {
                            @Override
                            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                                // Only a 200 response writes the body to the files directory and
                                // plays it. Other codes and onCDNItemFailed start nothing, so
                                // playback stays stopped.
                                if (response.code() == 200) {
                                    try {
                                        File fileSaved = FileUtils.writeToFile(
                                                getApplicationContext().getFilesDir(), CDNFilePath, response.body().bytes());
                                        if (fileSaved != null) {
                                            playFile(fileSaved, onMusicPlayComplete);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onCDNItemFailed() {

                            }
                        });
            }
        }
    }

    @Override
    public void onCreate() {
        // The player must exist before setMusicEnabled, which sets its volume.
        mediaPlayer = MediaPlayer.create(this, R.raw.mx_dj_background02);
        mediaPlayer.setLooping(true);

        // Preferences must be loaded before setMusicEnabled(null) reads the stored music flag,
        // which defaults to true.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setMusicEnabled(null);
        // Effects load now, so they play even for a client whose first message is a playlist.
        loadSFXs();
    }

    @Override
    public void onDestroy() {
        // Both players are released here. After this point none of the other methods may touch
        // them.
        mediaPlayer.stop();
        mediaPlayer.release();
        soundPool.release();
    }

    private void stopMusic() {
        try {
            // MediaPlayer.stop throws IllegalStateException in some states, and the exception is
            // ignored here.
            mediaPlayer.stop();
        } catch (Exception e) {

        }
    }

    private void handleSFXCode(int sfxCode) {
        // Codes that match no branch keep the general click.
        int selectedID = genericSelectID;

        // This check stands apart from the chain below. SFX_BLOOM matches none of the later
        // branches, so bloomID survives to playSFX.
        if(sfxCode == SFX_BLOOM){
            selectedID = bloomID;
        }
        if(sfxCode == SFX_BACKBTN){
            selectedID = backBtnID;
        } else if(sfxCode == SFX_CLOSE){
            selectedID = xCloseID;
        } else if(sfxCode == SFX_SELECT_PUZZLE){
            selectedID = selectPuzzleID;
        } else if(sfxCode == SFX_OPENING_PUZZLE){
            selectedID = openingPuzzleID;
        } else if(sfxCode == SFX_PIECE_CONNECT){
            // Piece connect, piece pickup and puzzle complete choose their own sound and return
            // before the single playSFX call.
            playPieceConnect();
            return;
        } else if(sfxCode == SFX_PREVIEW_ON){
            selectedID = imgPreviewID;
        } else if(sfxCode == SFX_PREVIEW_OFF){
            selectedID = imgPreviewOffID;
        } else if(sfxCode == SFX_STORE){
            selectedID = shopCartID;
        } else if(sfxCode == SFX_PUZZLE_SIZE){
            selectedID = puzzleSizeID;
        } else if(sfxCode == SFX_TRAY){
            selectedID = trayID;
        } else if(sfxCode == SFX_EDGES){
            selectedID = edgesID;
        } else if (sfxCode == SFX_SHUFFLE){
            selectedID = greenArrowID;
        } else if (sfxCode == SFX_COLOR_SELECT){
            selectedID = colorSelectID;
        } else if (sfxCode == SFX_PIECE_PICKUP) {
            playPickupPieceSF();
            return;
        }else if (sfxCode == SFX_PUZZLE_COMPLETE) {
            playPuzzleCompleteMX();
            return;
        }

        playSFX(selectedID);
    }

    private void playSFX(int selectionID){
        if(soundPoolLoaded){
            // Both channels get 1.0 or 0.0 from the effects preference. With effects switched off,
            // the sound still plays, but at zero volume. The call uses priority 1, no loop and
            // normal rate.
            soundPool.play(selectionID, getVolume(), getVolume(), 1, 0, 1f);
        }
    }

    /**
     * Stops the background song
     */
    public void stopBackgroundSong(){
        // Has no effect until the pool reports its first completed load.
        if(soundPoolLoaded){
            soundPool.stop(backgroundID);
        }
    }

    /**
     * Required to play one of the random piece placements
     */
    private void playPieceConnect(){
        int[] connectIDS = {pieceConnectID_1, pieceConnectID_2, pieceConnectID_3, pieceConnectID_4, pieceConnectID_5, pieceConnectID_6};
        Random r = new Random();
        // nextInt(6) picks one of the six connect samples with equal chance on each call.
        int i = r.nextInt(connectIDS.length);

        playSFX(connectIDS[i]);
    }

    private void loadSFXs(){
        if(!isFXLoaded) {
            // The listener must be registered before the loads start, so no completion event is
            // missed.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPoolLoaded = true;
                }
            });

            //Sound FX Load up
            genericSelectID = soundPool.load(this, R.raw.sfx_dj_ui_general_select, 1);
            // load returns sample ids at once, while decoding finishes asynchronously. A sample
            // played before its own load completes may not sound.
            pieceConnectID_1 = soundPool.load(this, R.raw.sfx_dj_activity_piececonnect_01, 1);
            pieceConnectID_2 = soundPool.load(this, R.raw.sfx_dj_activity_piececonnect_02, 1);
            pieceConnectID_3 = soundPool.load(this, R.raw.sfx_dj_activity_piececonnect_03, 1);
            pieceConnectID_4 = soundPool.load(this, R.raw.sfx_dj_activity_piececonnect_04, 1);
            pieceConnectID_5 = soundPool.load(this, R.raw.sfx_dj_activity_piececonnect_05, 1);
            pieceConnectID_6 = soundPool.load(this, R.raw.sfx_dj_activity_piececonnect_06, 1);
            backBtnID = soundPool.load(this, R.raw.sfx_dj_ui_back_arrow, 1);
            xCloseID = soundPool.load(this, R.raw.sfx_dj_ui_select_x, 1);
            shopCartID = soundPool.load(this, R.raw.sfx_dj_ui_shoppingcart, 1);
            bloomID = soundPool.load(this, R.raw.sfx_dj_ui_puzzlebloom, 1);
            selectPuzzleID = soundPool.load(this, R.raw.sfx_dj_ui_select_puzzle, 1);

            puzzleSizeID = soundPool.load(this, R.raw.sfx_dj_ui_puzzle_size_01, 1);
            openingPuzzleID = soundPool.load(this, R.raw.sfx_dj_activity_openinganim, 1);

            imgPreviewID = soundPool.load(this, R.raw.sfx_dj_ui_activity_image_preview, 1);
            imgPreviewOffID = soundPool.load(this, R.raw.sfx_dj_ui_activity_image_preview_off, 1);

            edgesID = soundPool.load(this, R.raw.sfx_dj_ui_activity_puzzlepiece_button, 1);
            trayID = soundPool.load(this, R.raw.sfx_dj_ui_activity_addremove_button, 1);

            greenArrowID = soundPool.load(this, R.raw.sfx_dj_ui_activity_greenarrowbutton, 1);
            colorSelectID = soundPool.load(this, R.raw.sfx_dj_ui_activity_color_select, 1);

            pickupPieceID_01 = soundPool.load(this, R.raw.sfx_dj_activity_piecepickup_01, 1);
            pickupPieceID_02 = soundPool.load(this, R.raw.sfx_dj_activity_piecepickup_02, 1);
            pickupPieceID_03 = soundPool.load(this, R.raw.sfx_dj_activity_piecepickup_03, 1);
            pickupPieceID_04 = soundPool.load(this, R.raw.sfx_dj_activity_piecepickup_04, 1);

            // Played only through playGameOverFx.
            gameOverID = soundPool.load(this, R.raw.sfx_dj_ui_congratulations_screen_appear, 1);

            isFXLoaded = true;
        }
    }

    public void playFile(File file, MediaPlayer.OnCompletionListener onCompletionListener) {
        // reset returns the player to its idle state, so a new data source can be set whatever it
        // was doing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // The stream type must be set before preparation, which prepareAsync starts.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The completion listener is attached only once the file is prepared. A null
                    // listener, as used for the stinger, leaves nothing to follow the file.
                    mediaPlayer.setOnCompletionListener(onCompletionListener);
                    mediaPlayer.start();
                    mIsPlayingDefault = false;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in a fresh looping player for the bundled track and fades it in over 2.5 seconds
     * through play(2500).
     */
    private void playDefault() {
        try {
            // The old player is stopped if it was playing, and released in any case before the
            // new one takes its place.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // Any failure while stopping or releasing the old player is ignored, so the
            // replacement is always created.
            mediaPlayer.release();
        } catch (Exception e) {

        }
        // MediaPlayer.create returns a prepared player, so play can start it at once.
        mediaPlayer = MediaPlayer.create(this, R.raw.mx_dj_background02);
        mediaPlayer.setLooping(true);
        play(2500);
    }

    public boolean isPlayingDefault() {
        return mIsPlayingDefault;
    }

    private float getVolume() {
        // Reads the effects preference on every call, defaulting to enabled, so a change made by
        // MSG_SFX_ENABLE applies to the next effect.
        if (preferences.getBoolean(getString(R.string.preferences_sound_effects), true)) {
            return FLOAT_VOLUME_MAX;
        }

        return FLOAT_VOLUME_MIN;
    }

    private void setSFXVolumeEnabled(boolean enabled) {
        // apply writes the preference asynchronously, while the in-memory value is visible to
        // getVolume at once.
        preferences.edit().putBoolean(getString(R.string.preferences_sound_effects), enabled).apply();
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(3)
                .build();
    }

    @SuppressWarnings("deprecation")
    private void createOldSoundPool() {
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    }



    private void setMusicEnabled(Boolean isEnabled) {
        if (isEnabled == null) {
            // A null argument re-reads the stored preference, which defaults to true. The value is
            // written back in either case.
            musicEnabled = preferences.getBoolean(getString(R.string.preferences_music), true);
        } else {
            musicEnabled = isEnabled;
        }

        float volume = musicEnabled ? FLOAT_VOLUME_MAX : FLOAT_VOLUME_MIN;
        // A direct volume of 1 or 0 replaces any fade level. Disabling mid-fade also stops the
        // fade TimerTask at its next tick.
        mediaPlayer.setVolume(volume, volume);

        preferences.edit().putBoolean(getString(R.string.preferences_music), musicEnabled).apply();
    }

    /**
     * When the player is already running, only the background sample reload happens.
     */
    public void play(int fadeDuration) {

        // Effects were loaded once in onCreate, but the background sample is loaded again on every
        // call to play.
        backgroundID = soundPool.load(this, R.raw.mx_dj_background02, 1);

        if (!mediaPlayer.isPlaying()) {

            // Start increasing the volume in a new Timer if a fade duration was specified
            if (fadeDuration > 0) {
                // A positive fade starts the counter at 0, while no fade starts it at 100.
                iVolume = INT_VOLUME_MIN;
            } else {
                iVolume = INT_VOLUME_MAX;
            }

            // Applies the starting level before start, so a fade begins silent. With music
            // disabled and a fade given, the volume stays at 0 because no timer is scheduled.
            updateVolume(0);

            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

            if (musicEnabled && fadeDuration > 0) {

                // A daemon timer, so it does not keep the process alive. It cancels itself at full
                // volume or once music is disabled.
                final Timer timer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Music disabled during the fade ends it, so the volume stays at 0.
                        if (!musicEnabled) {
                            timer.cancel();
                            return;
                        }
                        updateVolume(1);
                        if (iVolume == INT_VOLUME_MAX) {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                };

                // calculate delay, cannot be zero, set to 1 if zero
                int delay = fadeDuration / INT_VOLUME_MAX;
                // The fade takes 100 steps of fadeDuration / 100 ms each, so 2500 gives 25 ms
                // steps. Durations under 100 give 0, which is raised to 1 ms, since Timer rejects
                // a zero period.
                if (delay == 0) {
                    delay = 1;
                }

                timer.schedule(timerTask, delay, delay);
            }
        }
    }

    /**
     * Maps the 0 to 100 counter to 1 minus ln(100 - v) / ln(100). For example, v = 0 gives 0, v =
     * 50 gives about 0.15, v = 90 gives 0.5 and v = 99 gives 1, so the sound rises slowly at first
     * and quickly near the end.
     */
    private void updateVolume(int change) {
        // increment or decrement depending on type of fade
        iVolume = iVolume + change;

        // ensure iVolume within boundaries
        if (iVolume < INT_VOLUME_MIN) {
            iVolume = INT_VOLUME_MIN;
        } else if (iVolume > INT_VOLUME_MAX) {
            iVolume = INT_VOLUME_MAX;
        }

        // convert to float value
        float fVolume = 1 - ((float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));

        // ensure fVolume within boundaries
        if (fVolume < FLOAT_VOLUME_MIN) {
            fVolume = FLOAT_VOLUME_MIN;
        } else if (fVolume > FLOAT_VOLUME_MAX) {
            // At v = 100 the log of 0 is negative infinity, making the result positive infinity,
            // which is clamped here to 1.0.
            fVolume = FLOAT_VOLUME_MAX;
        }

        try {
            // The timer thread can call this while playDefault is swapping players, so the field
            // is read fresh and null-checked.
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(fVolume, fVolume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Handles incoming messages from clients
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the service, the main thread for a
            // Service, so these calls run one at a time.
            switch (msg.what) {
                case MSG_PLAY_MUSIC:
                    Bundle musicData = msg.getData();
                    musicData.setClassLoader(StringParcelable.class
                            .getClassLoader());

                    String musicPlayList = musicData.getString(MUSIC_FILES_PATH);
                    // A missing key plays the default track. An empty string instead becomes a
                    // one-element list with an empty name, which also falls back to the default
                    // after a delay.
                    if (musicPlayList != null) {
                        mSongs = musicPlayList.split(",");
                        playNextSong();
                    } else {
                        playDefault();
                    }
                    break;
                case MSG_PLAY_SOUNDFX:
                    int sfxID = msg.arg1;
                    handleSFXCode(sfxID);
                    break;
                case MSG_STOP_MUSIC:
                    stopMusic();
                    break;
                case MSG_MUSIC_ENABLE:
                    // An arg1 of 1 enables the setting, and any other value disables it.
                    Boolean isEnabled = msg.arg1 == 1;
                    setMusicEnabled(isEnabled);
                    break;
                case MSG_SFX_ENABLE:
                    boolean enabled = msg.arg1 == 1;
                    setSFXVolumeEnabled(enabled);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    private void playPickupPieceSF(){
        int[] ids = {pickupPieceID_01, pickupPieceID_02, pickupPieceID_03, pickupPieceID_04};
        Random r = new Random();
        // Picks one of the four pickup samples with equal chance.
        int i = r.nextInt(ids.length);

        playSFX(ids[i]);
    }

    public void playGameOverFx(){
        // Silent until the pool reports a completed load, like every other effect.
        playSFX(gameOverID);
    }

    private void playPuzzleCompleteMX() {

        String fileName = "mx_dj_puzzle_complete_stinger.mp4";
        // When the stored copy reads back empty, the bundled asset is copied into the files
        // directory first.
        byte[] fileBytes = FileUtils.readFileContent(getFilesDir(), fileName);
        File musicFile = null;
        if (fileBytes.length == 0) {
            try {
                InputStream is = getAssets().open(fileName);
                fileBytes = StreamUtils.toByteArray(is);
                musicFile = FileUtils.writeToFile(getFilesDir(), fileName, fileBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Used when the copy step was skipped or failed to produce a file. The stored file is then
        // read from the files directory.
        if (musicFile == null) {
            musicFile = FileUtils.readFile(getFilesDir(), fileName);
        }
        // The null completion listener means no song follows the stinger.
        playFile(musicFile, null);

    }
}

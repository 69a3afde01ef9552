/*
 * Sets up process-wide services when the application starts and hands them to the rest of the app:
 * a DAO session over the local database, a map of localized strings, an in-app billing manager,
 * analytics, and a bound music service driven by Messenger messages. onCreate runs the init steps
 * in a fixed order, and the service connection callback starts playback as soon as the binding
 * completes. The catalog and the Fuse game configuration are loaded lazily from files in private
 * storage and cached in fields. A two-second timer treats the app as backgrounded unless an
 * activity cancels it first, and then stops music and unbinds.
 */
package prinonor.disneyjigsaw_goo;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;

import com.disneymobile.analytics.DMOAnalytics;
import com.google.gson.Gson;
import com.kochava.android.tracker.Feature;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoMaster;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.DaoSession;
import prinonor.disneyjigsaw_goo.iab.IABManager;
import prinonor.disneyjigsaw_goo.iab.IABManagerImpl;
import prinonor.disneyjigsaw_goo.models.PuzzlesIndices;
import prinonor.disneyjigsaw_goo.models.catalog_models.Catalog;
import prinonor.disneyjigsaw_goo.services.MusicService;
import prinonor.disneyjigsaw_goo.storage.db.SparklesDbHelper;
import prinonor.disneyjigsaw_goo.storage.language.LanguageDbHelper;
import prinonor.disneyjigsaw_goo.utils.Encryptor;
import prinonor.disneyjigsaw_goo.utils.FileUtils;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.internal.Util;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application implements FuseHandler.FuseConfigManager {

    /**
     * Tab indices compared against currentTab, which starts at HOME_TAB.
     */
    public static int STORE_TAB = 0;
    public static int INFO_TAB = 1;
    public static int HOME_TAB = 2;
    public PuzzlesIndices index;
    public DaoSession mDaoSession;
    /**
     * Set to true by the activity transition timer task when it fires, and reset to false by
     * stopActivityTransitionTimer.
     */
    public boolean wasInBackground;
    public int currentTab = HOME_TAB;
    /**
     * Cleared to null by unbind together with mBound.
     */
    public MusicService mService;
    public boolean showBack = false;
    public DMOAnalytics _DMO;
    /**
     * Filled by initLanguageDatabase for the device language, or by its fallback read when that
     * fails.
     */
    public Map<String, String> languageMap;
    /**
     * Database file name passed to SparklesDbHelper; it is protected so a subclass can point the
     * DAO session at another file.
     */
    protected String mDbName = "sparkles.db";
    private DaoMaster mDaoMaster;
    /**
     * Reference to local message handler for Music Service
     */
    private Messenger mMusicMessenger;
    /**
     * Store the timer for handling Android Activity lifecycle issues
     */
    private Timer mActivityTransitionTimer;
    /**
     * Store the timer task for handling Android Activity lifecycle issues
     */
    private TimerTask mActivityTransitionTimerTask;
    private RefWatcher refWatcher;
    /**
     * True only between a completed onServiceConnected and the next unbind or
     * onServiceDisconnected; unbind checks it so that unbindService is not called on a connection
     * that is not bound.
     */
    private boolean mBound;
    /**
     * One connection object is shared by initMusicServiceConnection and bind, so either path ends
     * here when the service connects.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            try {
                // Wraps the binder in a Messenger so the music methods below can reach the
                // service; playMusic(null) then sends a play message that carries no file bundle.
                mMusicMessenger = new Messenger(service);
                playMusic(null);
                App.this.mBound = true;
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };
    private Catalog catalog;
    private Feature mKochava;
    private IABManager mIABManager;
    /**
     * Cache for the Fuse configuration, set by setSaveLatestConfig or filled lazily by
     * getLatestConfig from the FUSE file.
     */
    private HashMap<String, Map<String, String>> mFuseConfig;
    private MemoryBoss mMemoryBoss;
    /**
     * Static so that getContext works for code that has no Context of its own; it stays null until
     * onCreate runs.
     */
    private static Context mContext;

    public static Context getContext(){
        return mContext;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything that calls getContext, such as getCatalog.
        mContext = this;
        Timber.plant(new Timber.DebugTree());
        JodaTimeAndroid.init(this);
        mMemoryBoss = new MemoryBoss();
        // Registers MemoryBoss so trim-memory callbacks can release the music binding.
        this.registerComponentCallbacks(mMemoryBoss);

        // Binding is asynchronous, so music starts only later, when onServiceConnected runs.
        initMusicServiceConnection();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/BurbankSmall-Bold.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        initMemoryLeakWatcher();
        initDaoSession();
        initLanguageDatabase();
        initIAB();
        initAnalytics();
        initMusicResourcesToFileSystem();
        HashMap<String, Object> datamap = new HashMap<String, Object>();
        datamap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, "");
        datamap.put("debug", BuildConfig.DEBUG);
        mKochava = new Feature(this, datamap);
    }

    /**
     * Splits the comma-separated DEFAULT_GAME_MUSIC_LIST, resolves each name to a raw resource id,
     * and writes that resource's bytes to a file of the same name in getFilesDir(). This runs on
     * every launch.
     */
    private void initMusicResourcesToFileSystem() {
        String[] songsList = ResourceReader.DEFAULT_GAME_MUSIC_LIST.split(",");
        for (String song : songsList) {
            // getIdentifier returns 0 for a name that has no raw resource, and openRawResource
            // then throws, so every listed name must match a file in res/raw.
            int songRawId = getResources().getIdentifier(song, "raw", getPackageName());
            InputStream toPlayResource = getResources().openRawResource(songRawId);
            FileUtils.writeToFile(getFilesDir(), song, StreamUtils.toByteArray(toPlayResource));
        }
    }

    private void initAnalytics() {
        _DMO = getAnalyticsInstance();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated processes, so on devices this cleanup
        // normally does not run.
        unbind();

        _DMO.logAppEnd();
    }

    protected void initIAB() {
        // Creates and initializes the billing manager that getIABManager returns.
        mIABManager = new IABManagerImpl(this);
        mIABManager.init();
    }

    protected void initMemoryLeakWatcher() {
        refWatcher = LeakCanary.install(this);
    }


    public void initMusicServiceConnection() {
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    protected void initDaoSession() {
        // The helper, a DaoMaster.OpenHelper, handles schema creation and upgrade when the
        // writable database opens; a single DaoSession is then shared through the public
        // mDaoSession field.
        DaoMaster.OpenHelper helper = new SparklesDbHelper(this, mDbName,
                null);
        SQLiteDatabase mDb = helper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mDb);
        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * Prefers a downloaded language database named lang-<version>.db in private files when the
     * lang_version preference is set, and otherwise uses the bundled Lang.db asset. For example,
     * version "5" opens lang-5.db.
     */
    public synchronized void initLanguageDatabase() {
        Locale locale = getResources().getConfiguration().locale;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                this);
        String versionFromSharedPrefs = sharedPreferences.getString(getString(R.string.lang_version), null);

        final String DB_LANG_PATH_LANG = "lang-";
        InputStream dbInputStream = null;
        if (versionFromSharedPrefs != null) {

            String filePath = DB_LANG_PATH_LANG + versionFromSharedPrefs + ".db";
            try {
                dbInputStream = openFileInput(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Covers both the case where no version is stored and the case where a version is stored
        // but its file is missing.
        if (dbInputStream == null) {
            try {
                dbInputStream = getAssets().open("Lang.db");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LanguageDbHelper myDbHelper = new LanguageDbHelper(this);

        try {
            myDbHelper.setupFromStream(dbInputStream);
            languageMap = myDbHelper.readLanguageToMap(locale.getLanguage());
        } catch (SQLException | SQLiteException e) {
            try {
                languageMap = myDbHelper.readLanguageToMap("");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        Timber.d("DB DONE");
        myDbHelper.close();

    }

    public static RefWatcher getRefWatcher(Context context) {
        // Casts the application context to App, so callers must pass a context that belongs to
        // this application.
        App application = (App) context.getApplicationContext();
        return application.refWatcher;
    }


    public void bind() {
        // Rebinds with the shared connection; when it connects, onServiceConnected starts playback
        // again.
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        // Calls after the first one are no-ops, because mBound is already false.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    /**
     * Returns null while the catalog_version preference is missing. Otherwise it parses
     * catalog-<version>.json from private files with Gson and caches the result; for example,
     * version "12" reads files/catalog-12.json. A missing file leaves catalog null, so the next
     * call tries again.
     */
    public Catalog getCatalog() {
        if (catalog == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    getContext());
            String versionFromSharedPrefs = sharedPreferences.getString(mContext.getString(R.string.catalog_version), null);
            if (null == versionFromSharedPrefs) return null;
            else {
                String filePath = getFilesDir().getAbsolutePath() + File.separator + "catalog-" + versionFromSharedPrefs + ".json";
                try {
                    FileInputStream prodSkuFile = new FileInputStream(filePath);
                    byte[] catalogBuffer = StreamUtils.toByteArray(prodSkuFile);
                    String catalogJson = new String(catalogBuffer);
                    catalog = new Gson().fromJson(catalogJson, Catalog.class);

                } catch (FileNotFoundException e) {

                }

            }
        }
        return catalog;
    }

    /**
     * Replaces the cached catalog; getCatalog does not reread the file while this value is
     * non-null.
     */
    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public IABManager getIABManager() {
        return mIABManager;
    }


    @Override
    public void setSaveLatestConfig(HashMap<String, Map<String, String>> config) {
        mFuseConfig = config;
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(config);
            FileUtils.writeToFile(getFilesDir(),
                    FuseHandler.FUSE, byteArrayOutputStream.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the streams in finally so they are released even when serialization throws.
            StreamUtils.closeStreams(objectOutputStream, byteArrayOutputStream);
        }
    }

    @Override
    public HashMap<String, Map<String, String>> getLatestConfig() {
        if (mFuseConfig == null) {
            byte[] fuseConfigBytes = FileUtils.readFileContent(getFilesDir(), FuseHandler.FUSE);

            if (fuseConfigBytes.length > 0) {//On first run there is no saved config file yet
                ByteArrayInputStream byteArrayInputStream = null;
                ObjectInputStream objectInputStream = null;

                try {
                    byteArrayInputStream = new ByteArrayInputStream(fuseConfigBytes);
                    objectInputStream = new ObjectInputStream(byteArrayInputStream);

                    // Unchecked cast: the file must hold the map type that setSaveLatestConfig
                    // wrote.
                    mFuseConfig = (HashMap<String, Map<String, String>>) objectInputStream.readObject();

                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {

                    StreamUtils.closeStreams(objectInputStream, byteArrayInputStream);
                }
            }
        }
        return mFuseConfig;
    }

    public Map<String, String> getLanguageMap() {
        return languageMap;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public DMOAnalytics getAnalyticsInstance() {
        DMOAnalytics analytics;
        // Uses the shared analytics manager, and only if obtaining it throws builds a new
        // DMOAnalytics from credentials returned by Encryptor.decrypt.
        try { // the app can recover if analytics is not initialized
            analytics = DMOAnalytics.sharedAnalyticsManager();

        } catch (Exception ex) {
            Context context = getApplicationContext();
            byte[] decrypt = new byte[]{};
            String accessToken = new String(Encryptor.decrypt(decrypt), Util.UTF_8);
            byte[] decrypt1 = new byte[]{};
            String merchant = new String(Encryptor.decrypt(decrypt1), Util.UTF_8);

            analytics = new DMOAnalytics(context, accessToken, merchant);
        }
        return analytics;
    }

    /**
     * Start the timer running
     *
     * @param taskCallback
     */
    public void startActivityTransitionTimer(final Runnable taskCallback) {
        // Each call creates a new Timer. If stopActivityTransitionTimer is not called within 2000
        // ms, the task runs on the Timer's background thread rather than the main thread, and
        // taskCallback runs there too.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                App.this.wasInBackground = true;
                // The stop message goes out before unbinding, while the service is still bound.
                stopMusic();
                unbind();
                taskCallback.run();
            }
        };

        long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Stop the timer running
     */
    public void stopActivityTransitionTimer() {
        // The null checks allow a call before any timer has started. Cancelling the Timer ends its
        // thread, and the next start creates a new one.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    }

    /**
     * Check status of music service
     *
     * @return The flag for the status of the music service
     */
    public boolean isMusicServiceBound() {
        return mBound;
    }

    /**
     * Send a message to music service.
     *
     * @param message The message to be sent
     */
    private void sendMsgMusicService(Message message) {
        // Messages are dropped silently before the service first connects, and send failures are
        // only logged.
        try {
            if (mMusicMessenger != null) {
                mMusicMessenger.send(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches MUSIC_FILES_PATH only for a non-empty string; null or empty sends a bare play
     * message.
     */
    public void playMusic(String songFiles) {
        Message msg = Message.obtain(null, MusicService.MSG_PLAY_MUSIC, 0, 0, null);

        if (songFiles != null && !songFiles.isEmpty()) {
            Bundle musicData = new Bundle();
            musicData.putString(MusicService.MUSIC_FILES_PATH, songFiles);
            msg.setData(musicData);
        }

        sendMsgMusicService(msg);
    }

    public void setMusicEnabled(boolean enabled) {
        // The flag travels in arg1 as 1 or 0.
        int isEnabledInt = enabled ? 1 : 0;
        Message msg = Message.obtain(null, MusicService.MSG_MUSIC_ENABLE, isEnabledInt, 0, null);
        sendMsgMusicService(msg);
    }

    public void setSFXEnabled(boolean enabled) {
        int isEnabledInt = enabled ? 1 : 0;

        Message msg = Message.obtain(null, MusicService.MSG_SFX_ENABLE, isEnabledInt, 0, null);
        sendMsgMusicService(msg);
    }

    public void playSFX(int id) {
        // The sound effect id travels in arg1.
        Message message = Message.obtain(null, MusicService.MSG_PLAY_SOUNDFX, id, 0, null);
        sendMsgMusicService(message);
    }

    public void stopMusic() {
        Message msg = Message.obtain(null, MusicService.MSG_STOP_MUSIC, 0, 0, null);
        sendMsgMusicService(msg);
    }

    /**
     * Unbinds music when the app's UI is no longer visible (TRIM_MEMORY_UI_HIDDEN); the other trim
     * levels and callbacks only log.
     */
    public class MemoryBoss implements ComponentCallbacks2 {

        @Override
        public void onTrimMemory(int level) {
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                unbind();
            }
            Log.e(getPackageName(), "TRIM MEMORY TIME!");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Log.e(getPackageName(), "MemoryBoss Config Changed!");
        }

        @Override
        public void onLowMemory() {
            Log.e(getPackageName(), "LOW MEMORY!");
        }
    }

}

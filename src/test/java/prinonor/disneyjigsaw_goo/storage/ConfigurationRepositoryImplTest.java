/*
 * Exercises ConfigurationRepositoryImpl.setupWithRemoteConfig against the stub server, with a
 * Robolectric-built StoreActivity as its context. One test shows that pack rows come from the
 * catalog fetch and not from the game configuration alone. The other points the hub_url system
 * property at unusable answers and checks that the stored version and index survive. Results
 * arrive asynchronously, so each step polls with Host.waitUntil.
 */
package prinonor.disneyjigsaw_goo.storage;

import com.fusepowered.FuseSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.FuseHandler;
import prinonor.disneyjigsaw_goo.Host;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.store.StoreActivity;
import prinonor.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationRepositoryImplTest {

    /**
     * A game configuration applied before any catalog makes no pack rows; the catalog that comes
     * afterwards from the hub makes them.
     */
    @Test
    public void catalogAfterTheGameConfigurationMakesTheConfiguredPacks() throws Exception {
        Host.server();
        App app = (App) RuntimeEnvironment.getApplication();
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).get();

        app.setSaveLatestConfig(FuseHandler.parseGameConfiguration(FuseSDK.getGameConfiguration()));
        Injection.providePuzzlePackRepository(activity, "v2_store_puzzlepacks").saveAndLoadPuzzlePacksFromFuseConfig(null);
        // No catalog has been loaded at this point, so p1 must not exist yet; the later fetch is
        // what has to create it.
        assertNull(PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p1"));

        new ConfigurationRepositoryImpl(activity).setupWithRemoteConfig();
        // The wait ends only when all four pack rows exist; rows for only some of them keep it
        // polling.
        Host.waitUntil(() -> PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p1") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p2") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p3") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p4") != null);
    }

    /**
     * A hub answer that holds no versions keeps the stored ones; a hub that answers an error falls
     * back to the stored catalog and index.
     */
    @Test
    public void unusableHubAnswersKeepTheStoredConfiguration() throws Exception {
        StubServer server = Host.server();
        App app = (App) RuntimeEnvironment.getApplication();
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).get();
        Map<String, Boolean> states = new ConcurrentHashMap<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each status broadcast's extras are copied key by key, so a later broadcast
                // overwrites an earlier value for the same key.
                for (String key : intent.getExtras().keySet()) {
                    states.put(key, intent.getBooleanExtra(key, false));
                }
            }
        }, new IntentFilter("BROADCAST_CONFIG_STATUS"));
        new ConfigurationRepositoryImpl(activity).setupWithRemoteConfig();
        // The first setup uses the default hub and must end with an index, a catalog and a
        // successful language fetch; these are what the later steps fall back on.
        Host.waitUntil(() -> app.index != null && app.getCatalog() != null
                && Boolean.TRUE.equals(states.get("EXTRA_CONFIG_LANG_FETCH")));

        // Clearing the map lets the next wait see only the broadcasts of the next setup.
        states.clear();
        // The hub now answers with a catalog file, which holds no versions; the wait needs only
        // the language-fetch key to appear, whatever its value, and the stored catalog version
        // must still be 1.
        System.setProperty("hub_url", server.cdnUrl() + "catalog-1.json");
        new ConfigurationRepositoryImpl(activity).setupWithRemoteConfig();
        Host.waitUntil(() -> states.containsKey("EXTRA_CONFIG_LANG_FETCH"));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.catalog_version), null));

        // Clearing the index lets the wait prove that it is set again from storage after the hub
        // answers with an error for a missing path.
        app.index = null;
        System.setProperty("hub_url", server.cdnUrl() + "no_such_hub");
        new ConfigurationRepositoryImpl(activity).setupWithRemoteConfig();
        Host.waitUntil(() -> app.index != null);
        Host.server();
    }
}

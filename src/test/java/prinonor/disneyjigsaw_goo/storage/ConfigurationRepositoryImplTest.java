package prinonor.disneyjigsaw_goo.storage;

import com.fusepowered.FuseSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.FuseHandler;
import prinonor.disneyjigsaw_goo.Host;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.store.StoreActivity;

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
        assertNull(PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p1"));

        new ConfigurationRepositoryImpl(activity).setupWithRemoteConfig();
        Host.waitUntil(() -> PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p1") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p2") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p3") != null
                && PuzzlesPack.findPuzzlePackBy(app.mDaoSession, "p4") != null);
    }
}

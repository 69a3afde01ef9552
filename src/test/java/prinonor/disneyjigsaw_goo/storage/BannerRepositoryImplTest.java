/*
 * Checks that saving banners twice does not build duplicates. The App first gets the configuration
 * parsed from FuseSDK's game configuration, then BannerRepositoryImpl saves twice, and its
 * in-memory banner list must keep the size it had after the first save.
 */
package prinonor.disneyjigsaw_goo.storage;

import com.fusepowered.FuseSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.FuseHandler;
import prinonor.disneyjigsaw_goo.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerRepositoryImplTest {

    /** Saving the configured banners again finds each stored banner by its id and builds none twice. */
    @Test
    public void savingBannersAgainFindsTheStoredOnes() throws Exception {
        Host.server();
        App app = (App) RuntimeEnvironment.getApplication();
        app.setSaveLatestConfig(FuseHandler.parseGameConfiguration(FuseSDK.getGameConfiguration()));
        BannerRepositoryImpl repository = new BannerRepositoryImpl("v2_banner");

        repository.saveBannerItems();
        // The size after the first save is the baseline; the built > 0 check keeps the test from
        // passing when neither save builds anything.
        int built = repository.mBannerItems.size();
        repository.saveBannerItems();

        assertTrue(built > 0);
        assertEquals(built, repository.mBannerItems.size());
    }
}

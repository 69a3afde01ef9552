package prinonor.disneyjigsaw_goo;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.utils.StreamUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The application opens the game database, reads the texts of the device language, binds the
     * music service and copies the game music into its files. (Its billing set-up is used by
     * IABManagerImplTest.)
     */
    @Test
    public void startOpensDatabaseLanguageAndMusic() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getDatabasePath("sparkles.db").getPath(), app.mDaoSession.getDatabase().getPath());
        assertEquals("Yes", app.getLanguageMap().get("screen.email.yes"));
        assertTrue(app.isMusicServiceBound());
        for (String song : ResourceReader.DEFAULT_GAME_MUSIC_LIST.split(",")) {
            int raw = app.getResources().getIdentifier(song, "raw", app.getPackageName());
            assertArrayEquals(song, StreamUtils.toByteArray(app.getResources().openRawResource(raw)),
                    Files.readAllBytes(new File(app.getFilesDir(), song).toPath()));
        }
    }
}

/*
 * Tests CDNServerAPIImpl against files on the stub server's CDN. Each download reports through
 * CDNItemCallback, which either hands over the response with the path fetched or reports failure.
 * The callbacks may run on another thread, so results go into atomic or concurrent holders that
 * the test polls with Host.waitUntil. The static correctUrlForImageDensity is also checked
 * directly with fixed densities and screen sizes.
 */
package prinonor.disneyjigsaw_goo.storage.cdn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;
import prinonor.disneyjigsaw_goo.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl.correctUrlForImageDensity;

@RunWith(RobolectricTestRunner.class)
public class CDNServerAPIImplTest {

    /** The client asks the CDN for the density variant of a picture and hands over its bytes; a missing file fails. */
    @Test
    public void fetchesFromTheCdn() throws Exception {
        Host.server();
        // Atomic holders let the callback store results that the waiting lambda and the assertions
        // then read.
        AtomicReference<byte[]> body = new AtomicReference<>();
        AtomicReference<String> path = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        CDNItemCallback callback = new CDNItemCallback() {
            @Override
            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                try {
                    // The body is read inside the callback, while the response is in hand; a read
                    // error becomes an AssertionError rather than being swallowed.
                    body.set(response.body().bytes());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                path.set(CDNFilePath);
            }

            @Override
            public void onCDNItemFailed() {
                failed.set(true);
            }
        };
        // Robolectric's default screen (320x470 dp at mdpi) takes the _xxhdpi pictures.
        new CDNServerAPIImpl(RuntimeEnvironment.getApplication()).getCDNItem("pack_p1.jpg", true, callback);
        Host.waitUntil(() -> body.get() != null);
        assertEquals("pack_p1_xxhdpi.jpg", path.get());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/pack_p1_xxhdpi.jpg")), body.get());

        // Resetting the body lets the assertNull below prove that the failing request handed over
        // no bytes.
        body.set(null);
        // The two-argument call takes the name as given; the server has no such file, so
        // onCDNItemFailed must fire.
        new CDNServerAPIImpl(RuntimeEnvironment.getApplication()).getCDNItem("no_such_pack.zip", callback);
        Host.waitUntil(failed::get);
        assertNull(body.get());
    }

    /** Two requests started together on one client each reach their own callback with their own path. */
    @Test
    public void requestsKeepTheirOwnCallbacks() throws Exception {
        Host.server();
        Map<String, String> loaded = new ConcurrentHashMap<>();
        CDNServerAPIImpl api = new CDNServerAPIImpl(RuntimeEnvironment.getApplication());
        // Both requests share one client and are started before either finishes; each recorder
        // files its path under its own name.
        api.getCDNItem("pack_p1_xxhdpi.jpg", recorder("first", loaded));
        api.getCDNItem("pack_p2_xxhdpi.jpg", recorder("second", loaded));
        Host.waitUntil(() -> loaded.size() == 2);
        assertEquals("pack_p1_xxhdpi.jpg", loaded.get("first"));
        assertEquals("pack_p2_xxhdpi.jpg", loaded.get("second"));
    }

    private static CDNItemCallback recorder(String name, Map<String, String> loaded) {
        return new CDNItemCallback() {
            @Override
            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                // merge joins the paths with a comma if one callback fires twice, so a repeated or
                // misrouted callback shows up as a wrong value instead of being overwritten.
                loaded.merge(name, CDNFilePath, (a, b) -> a + "," + b);
            }

            @Override
            public void onCDNItemFailed() {
                loaded.put(name, "failed");
            }
        };
    }

    /** Pictures take the _xxxhdpi variant from 480 dpi, or on large screens from 320 dpi; else _xxhdpi. */
    @Test
    public void densityVariantRule() {
        // At 480 dpi the _xxxhdpi variant is used whatever the screen size.
        assertEquals("a_xxxhdpi.jpg", correctUrlForImageDensity("a.jpg", 480, 1080, 1920));
        // At 320 dpi, a 2560x1600 screen takes _xxxhdpi; 420 dpi on 1080x1920 and 240 dpi on
        // 2560x1600 both fall back to _xxhdpi.
        assertEquals("a_xxxhdpi.png", correctUrlForImageDensity("a.png", 320, 2560, 1600));
        assertEquals("a_xxhdpi.jpg", correctUrlForImageDensity("a.jpg", 420, 1080, 1920));
        assertEquals("a_xxhdpi.png", correctUrlForImageDensity("a.png", 240, 2560, 1600));
        // A .zip name comes back unchanged, even at 480 dpi.
        assertEquals("p1.zip", correctUrlForImageDensity("p1.zip", 480, 1080, 1920));
    }
}

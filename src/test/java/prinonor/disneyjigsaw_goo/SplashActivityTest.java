/*
 * Checks that the splash screen does not crash when its game configuration arrives after it was
 * destroyed. A local HTTP server holds the request on a latch until the activity has been set up
 * and destroyed, then answers. Uncaught exceptions reaching the default handler meanwhile are
 * collected, and the list must stay empty.
 */
package prinonor.disneyjigsaw_goo;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A game configuration from the CDN that comes after the splash was destroyed is ignored. */
    @Test
    public void configFromTheCdnAfterDestroyIsIgnored() throws Exception {
        Host.server();
        CountDownLatch destroyed = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back when cdn_url is built.
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool, so the handler blocked on the latch does not stall the server's dispatch thread.
        cdn.setExecutor(Executors.newCachedThreadPool());
        cdn.createContext("/fuseconfig_42.json", exchange -> {
            try {
                // Holding the reply until destroy() has returned makes sure the response lands on
                // a destroyed splash.
                destroyed.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            byte[] body = "{\"v2_puzzlepack_p1\": \"id=p1\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Set only once the body is written and the exchange closed, so the wait below resumes
            // after the reply has gone out.
            answered.set(true);
        });
        cdn.start();
        System.setProperty("cdn_url", "http://127.0.0.1:" + cdn.getAddress().getPort() + "/");
        // commit() writes synchronously, so the value is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("KEY_FUTURE_MODE_VALUE", 42).commit();

        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions from background threads instead of letting them go unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(SplashActivity.class).setup().destroy();
            destroyed.countDown();
            Host.waitUntil(answered::get);
            // Extra time for whatever handles the reply to run before the check.
            Host.runFor(500);
        } finally {
            // Restored in finally so later tests get the original handler even when this one
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(previous);
            cdn.stop(0);
            Host.server();
        }
        // Comparing the list's text makes a failure print the collected exceptions.
        assertEquals("[]", crashes.toString());
    }
}

/*
 * Checks where a web PromoView sends the user. Each case builds a fresh Activity, clicks the promo
 * and confirms the AlertDialog that follows. It then idles the main looper and reads the data
 * string of the next activity started.
 */
package prinonor.disneyjigsaw_goo.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import prinonor.disneyjigsaw_goo.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoViewTest {

    /** A web promo leaves for its address after the exit alert, with "http://" added only where no scheme is given. */
    @Test
    public void webPromoOpensItsAddress() {
        assertEquals("https://example.org/a", open("https://example.org/a"));
        assertEquals("http://example.org/b", open("http://example.org/b"));
        assertEquals("http://example.org/c", open("example.org/c"));
    }

    private static String open(String id) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoView.createPromoView(PromoView.WEB, id, activity, Collections.singletonMap("screen.email.yes", "Yes"),
                R.drawable.icon_star).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work posted to the main looper, so the activity start is recorded before
        // getNextStartedActivity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}

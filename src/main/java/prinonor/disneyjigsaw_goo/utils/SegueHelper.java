/*
 * Sends the user out of the app, either to a store listing by application id with its web address
 * as the fallback, or through a yes/no alert whose texts come from a language map and whose yes
 * button opens a URL. The two static methods share no state, and each needs a Context that can
 * start activities.
 */
package prinonor.disneyjigsaw_goo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.Map;

public class SegueHelper {

    /**
     * Opens the store page of appId, or its web page when no store app is installed.
     */
    public static void launchMarket(String appId, Context context) {
        // When no app handles the market scheme, startActivity throws ActivityNotFoundException
        // and the catch retries with the https page; a failure of that second start is not caught.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * Takes languageMap keys, not display text. "Yes" opens url in whatever app handles
     * ACTION_VIEW.
     */
    public static void createAlert(String titleKey, String msgKey, final String url, final Context context,
                                   Map<String, String> languageMap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A key missing from languageMap gives null, which is handed to the builder as is.
        String title = languageMap.get(titleKey);
        String message = languageMap.get(msgKey);
        String yesStr = languageMap.get("screen.email.yes");
        String noStr = languageMap.get("screen.email.no");

        builder.setMessage(message)
                .setTitle(title);
        builder.setPositiveButton(yesStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Runs on the tap, after createAlert has returned, which is why url and context
                // are final.
                context.startActivity(i);
            }
        });
        builder.setNegativeButton(noStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

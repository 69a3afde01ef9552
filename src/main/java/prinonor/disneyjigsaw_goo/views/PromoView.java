/*
 * Builds a banner ImageView as wide as the screen and one eighth as tall, loads a drawable
 * resource into it with Glide, and attaches a click handler. The handler picks its action by
 * comparing the action string case-insensitively against the constants. Depending on that action,
 * a click opens a market listing, shows an exit alert for a web address, shows an ad zone or
 * starts the store screen. IAP and unrecognised actions do nothing.
 */
package prinonor.disneyjigsaw_goo.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fusepowered.FuseSDK;

import prinonor.disneyjigsaw_goo.screens.store.StoreActivity;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.utils.SegueHelper;

import java.util.Map;

public class PromoView {
    public static final String IAP = "IAP";
    public static final String ANDROID_ID = "androidid";
    public static final String WEB = "web";
    public static final String OFFER = "offer";
    public static final String SHOP = "shop";

    /**
     * The meaning of id depends on the action: a market id, a web address or an ad zone id. It is
     * ignored for IAP and shop.
     */
    public static ImageView createPromoView(final String action, final String id, final Activity activity, final Map<String, String> languageMap,
                                      int imageID
    ) {
        ImageView view = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        Point screenMetrics = GeometryHelper.getScreenMetrics(activity);

        int tmpWidth = screenMetrics.x;
        // A screen width of 1080 gives a height of 135.
        int tmpheight = tmpWidth/8;

        // The size is written through the params set above; they are LinearLayout params, so the
        // view is meant for a LinearLayout parent.
        view.getLayoutParams().height = tmpheight;
        view.getLayoutParams().width = tmpWidth;

        // fitCenter scales the image to fit inside the banner while keeping its aspect ratio.
        Glide.with(activity).load(imageID).fitCenter().into(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (action.equalsIgnoreCase(IAP)) {
                    // IAP promos have no click action
                } else if (action.equalsIgnoreCase(ANDROID_ID)) {
                    SegueHelper.launchMarket(id, view.getContext());
                } else if (action.equalsIgnoreCase(WEB)) {
                    String tmpId = id;
                    if (!tmpId.contains("http://") && !tmpId.contains("https://")) {
                        tmpId = "http://" + tmpId;
                    }
                    // The title and description are language-map keys, and the completed address
                    // is passed along with them.
                    SegueHelper.createAlert("screen.email.exittitle", "screen.email.exitdesc", tmpId, view.getContext(), languageMap);
                } else if (action.equalsIgnoreCase(OFFER)) {
                    FuseSDK.showAdForZoneID(id, null);
                } else if (action.equalsIgnoreCase(SHOP)) {
                    Intent storeIntent = new Intent(view.getContext(), StoreActivity.class);
                    activity.startActivity(storeIntent);
                }
            }
        });

        return view;
    }
}

/*
 * Receives callbacks from the Fuse SDK and acts on two of them; every other callback is empty.
 * When a game configuration arrives, it parses the SDK's flat key/value map into nested maps and
 * passes them to the FuseHandlerCallback given to the constructor. A failed ad display only reads
 * the SDK log history. FuseConfigManager, which App implements, is the contract for saving and
 * reloading that parsed configuration under the FUSE file name.
 */
package prinonor.disneyjigsaw_goo;

import com.fusepowered.FuseError;
import com.fusepowered.FuseSDK;
import com.fusepowered.FuseSDKListener;
import com.fusepowered.IAPOfferInfo;
import com.fusepowered.RewardedInfo;
import com.fusepowered.VGOfferInfo;
import com.fusepowered.log.FuseLog;
import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FuseHandler implements FuseSDKListener {

    public static final byte[] FUSE_ID = new byte[]{};
    public static final String FUSE_APP_VERSION = "";
    public static final byte[] TEST_FUSE_ID = new byte[]{};

    public static final String COMMA = ",";
    public static final String EQUALS = "=";

    /**
     * Name of the private file in which App serializes the parsed configuration.
     */
    public static final String FUSE = "FUSE";
    /**
     * May be null; gameConfigurationReceived checks it before calling.
     */
    private final FuseHandlerCallback mFuseHandlerCallback;

    public FuseHandler(FuseHandlerCallback fuseHandlerCallback) {
        mFuseHandlerCallback = fuseHandlerCallback;
    }

    @Override
    public void sessionStartReceived() {

    }

    @Override
    public void sessionLoginError(FuseError fuseError) {

    }

    @Override
    public void gameConfigurationReceived() {
        // Parsing happens even when no callback is set.
        HashMap<String, Map<String, String>> gameConfig = parseGameConfiguration(FuseSDK.getGameConfiguration());
        if (mFuseHandlerCallback != null) {
            mFuseHandlerCallback.onFuseConfig(gameConfig);
        }

    }

    @Override
    public void accountLoginComplete(int accountType, String accountId) {

    }


    @Override
    public void accountLoginError(String accountId, FuseError fuseError) {

    }

    @Override
    public void notificationAction(String action) {

    }

    @Override
    public void notificationWillClose() {

    }

    @Override
    public void friendAdded(String fuseId, FuseError fuseError) {

    }

    @Override
    public void friendRemoved(String fuseId, FuseError fuseError) {

    }

    @Override
    public void friendAccepted(String fuseId, FuseError fuseError) {

    }

    @Override
    public void friendRejected(String fuseId, FuseError fuseError) {

    }

    @Override
    public void friendsMigrated(String fuseId, FuseError fuseError) {

    }

    @Override
    public void friendsListUpdated(ArrayList<Player> friends) {

    }

    @Override
    public void friendsListError(FuseError fuseError) {

    }

    @Override
    public void purchaseVerification(int verified, String transactionId, String originalTransactionId) {

    }

    @Override
    public void adAvailabilityResponse(boolean available, int error) {

    }

    @Override
    public void adWillClose() {

    }

    @Override
    public void adFailedToDisplay() {
        FuseLog.getLogHistory();
    }

    @Override
    public void adDidShow(int networkId, int mediaType) {

    }

    @Override
    public void rewardedAdCompleteWithObject(RewardedInfo rewardedInfo) {

    }

    @Override
    public void IAPOfferAcceptedWithObject(IAPOfferInfo iapOfferInfo) {

    }

    @Override
    public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo vgOfferInfo) {

    }

    @Override
    public void timeUpdated(Date date) {

    }

    @Override
    public void didRecieveGCMRegistrationToken(String token) {

    }

    /**
     * Keeps only the entries whose key starts with FUSE_APP_VERSION and splits each value on
     * commas into its own map. For example, the value "a.png, b=c-d" becomes {"0":"a", "b":"c_d"}.
     */
    public static HashMap<String, Map<String, String>> parseGameConfiguration(Map<String, String> fuseConfig) {
        HashMap<String, Map<String, String>> gameConfiguration = new HashMap<>();
        for (Map.Entry<String, String> entry : fuseConfig.entrySet()) {

            boolean isV2 = entry.getKey().startsWith(FuseHandler.FUSE_APP_VERSION);

            if (isV2) {
                String[] split = entry.getValue().split(COMMA);

                Map<String, String> conf = new HashMap<>();
                splitStringForKeyValue(split, conf);
                gameConfiguration.put(entry.getKey(), conf);
            }
        }
        return gameConfiguration;
    }

    private static void splitStringForKeyValue(String[] split, Map<String, String> conf) {
        int index = 0;
        for (String string : split) {

            // Normalization applies to keys as well as values: it strips every space and the .png
            // and .jpg extensions, and turns hyphens into underscores.
            string = string.replace(" ", "").replace(".png", "").replace(".jpg", "").replace("-","_");


            if (string.contains(EQUALS)) {
                // The limit -1 keeps an empty value, so "key=" gives the key an empty string.
                String[] keyValue = string.split(EQUALS, -1);
                // For "a=b=c" the split gives three parts, so the key "a" gets "b" and the rest is
                // dropped.
                String key = keyValue[0];
                String value = keyValue[1];
                conf.put(key, value);
            }else{
                conf.put("" + index, string);
            }
            // The index advances for every item, key=value pairs included, so a bare item keeps
            // its list position; in "x=1,y" the bare item y is stored under "1".
            index++;
        }
    }

    /**
     * Receives the parsed configuration each time the SDK delivers one.
     */
    public interface FuseHandlerCallback {
        void onFuseConfig(HashMap<String, Map<String, String>> gameConfiguration);
    }

    /**
     * Saves and reloads the parsed configuration; App implements it.
     */
    public interface FuseConfigManager {
        void setSaveLatestConfig(HashMap<String, Map<String, String>> gameConfiguration);

        HashMap<String, Map<String, String>> getLatestConfig();
    }
}

// Stands in for com.fusepowered.FuseSDK, the Fuse ad/config SDK. A session reports its start and
// a game configuration on the main thread. The configuration is the flat key->value JSON file
// named by the system property "fuse_config" (an empty map when unset or unreadable). No ads
// exist here: an ad request reports adFailedToDisplay.
package com.fusepowered;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fusepowered.log.FuseLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.util.HashMap;

public class FuseSDK {
    private static FuseSDKListener sListener;

    public static void startSession(String appKey, Activity activity, final FuseSDKListener listener,
                                    HashMap<String, String> options) {
        sListener = listener;
        FuseLog.log("session started, options " + options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.sessionStartReceived();
                listener.gameConfigurationReceived();
            }
        });
    }

    public static HashMap<String, String> getGameConfiguration() {
        try (FileReader reader = new FileReader(System.getProperty("fuse_config"))) {
            return new Gson().fromJson(reader, new TypeToken<HashMap<String, String>>() {}.getType());
        } catch (Exception e) {
            FuseLog.log("no game configuration: " + e);
            return new HashMap<>();
        }
    }

    public static void endSession() {
        FuseLog.log("session ended");
        sListener = null;
    }

    public static void pauseSession() {
        FuseLog.log("session paused");
    }

    public static void resumeSession(Activity activity) {
        FuseLog.log("session resumed");
    }

    public static void showAdForZoneID(String zoneId, HashMap<String, String> options) {
        FuseLog.log("no ad for zone " + zoneId);
        if (sListener != null) {
            sListener.adFailedToDisplay();
        }
    }
}

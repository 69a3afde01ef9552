// Stands in for com.fusepowered.log.FuseLog of the Fuse ad/config SDK: keeps the lines the
// FuseSDK stand-in logs, and hands them back from getLogHistory.
package com.fusepowered.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FuseLog {
    private static final List<String> sHistory = new ArrayList<>();

    public static synchronized void log(String line) {
        Log.d("FuseSDK", line);
        sHistory.add(line);
    }

    public static synchronized List<String> getLogHistory() {
        return new ArrayList<>(sHistory);
    }
}

package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Mint crash-report SDK, which no registry here serves: it keeps the members that
 * the app calls and writes what it is given to the Android log under the tag "Mint".
 */
public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "exception", exception);
    }

    public static void logExceptionMap(Map<String, Object> data, Exception exception) {
        Log.e(TAG, "exception " + data, exception);
    }
}

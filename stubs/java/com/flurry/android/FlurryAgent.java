/*
 * No session state is kept; onStartSession and onEndSession only log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which is not served here: it writes what it is given to
 * the log instead of reporting it to the Flurry service.
 */
public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start: " + context.getPackageName() + " key=" + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getPackageName());
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}

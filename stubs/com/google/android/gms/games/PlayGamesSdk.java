// Stand-in for the Play Games Services v2 SDK (not served here): PlayGamesSdk, the SDK start-up.
// initialize records that the SDK was started (PlayGames hands out clients only after it) and logs.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    static final String TAG = "PlayGames";

    private static boolean initialized;

    private PlayGamesSdk() {
    }

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
        Log.i(TAG, "PlayGamesSdk.initialize: " + context.getPackageName());
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }

    static synchronized void clear() {
        initialized = false;
    }
}

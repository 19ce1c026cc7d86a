// Stand-in for the Fineboost SDK (not served here): YLog, the log wrapper of the remote-config part,
// writing to the device log under tag "YLog" when debug is on.
package com.fineboost.sdk.cconfig.utils;

import android.util.Log;

public class YLog {
    private static final String TAG = "YLog";
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
        Log.i(TAG, "debug = " + enabled);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

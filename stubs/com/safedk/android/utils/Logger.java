// Stand-in for SafeDK's logger (not served here): writes the line to the device log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

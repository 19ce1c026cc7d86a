// Stand-in for the Facebook SDK (not served here): writes each call below to the device log under the tag "FacebookSdk".
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    /**
     * Only logs in this stub, as do the other methods here; the real call sets up the SDK for the
     * application.
     */
    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize " + context.getPackageName());
    }

    public static void fullyInitialize() {
        Log.i(TAG, "fullyInitialize");
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i(TAG, "addLoggingBehavior " + behavior);
    }

    public static void setAutoInitEnabled(boolean enabled) {
        Log.i(TAG, "setAutoInitEnabled " + enabled);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i(TAG, "setAutoLogAppEventsEnabled " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setAdvertiserIDCollectionEnabled " + enabled);
    }
}

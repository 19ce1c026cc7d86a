// Stand-in for the Facebook SDK (not served here): keeps the SDK's flags in static fields, set by the calls
// below, and writes each change to the device log under the tag "FacebookSdk".
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static Context applicationContext;
    private static boolean initialized;
    private static boolean fullyInitialized;
    private static boolean debugEnabled;
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean advertiserIDCollectionEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
        Log.i(TAG, "sdkInitialize " + applicationContext.getPackageName());
    }

    public static synchronized void fullyInitialize() {
        fullyInitialized = true;
        Log.i(TAG, "fullyInitialize");
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
        Log.i(TAG, "addLoggingBehavior " + behavior);
    }

    public static synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
        Log.i(TAG, "setAutoInitEnabled " + enabled);
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
        Log.i(TAG, "setAutoLogAppEventsEnabled " + enabled);
    }

    public static synchronized void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
        Log.i(TAG, "setAdvertiserIDCollectionEnabled " + enabled);
    }
}

// Stand-in for Firebase Analytics (not served here): writes each event with its parameters to the device log
// under the tag "FirebaseAnalytics" while collection is enabled (the default); nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final String packageName;
    /**
     * Lasts only as long as the process here; the SDK persists this setting across app sessions.
     */
    private boolean collectionEnabled = true;

    private FirebaseAnalytics(Context context) {
        this.packageName = context.getPackageName();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    /**
     * Names and parameters are not checked and nothing is queued for upload here, unlike the SDK.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event ").append(name).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                line.append(first ? "" : ", ").append(key).append('=').append(params.get(key));
                first = false;
            }
        }
        line.append("} app=").append(packageName);
        if (!collectionEnabled) {
            Log.i(TAG, "collection disabled, dropped " + line);
            return;
        }
        Log.i(TAG, line.toString());
    }

    /** Parameter names used by callers. */
    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_UNIT_NAME = "ad_unit_name";
    }

    /** Event names used by callers. */
    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }
}

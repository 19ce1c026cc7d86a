// Stand-in for the AppLovin MAX SDK (not served here): in-app events, written to the device log.
package com.applovin.sdk;

import android.util.Log;

import java.util.Map;

public class AppLovinEventService {
    AppLovinEventService() {
    }

    public void trackEvent(String event) {
        Log.i(AppLovinSdk.TAG, "trackEvent " + event);
    }

    public void trackEvent(String event, Map<String, Object> parameters) {
        Log.i(AppLovinSdk.TAG, "trackEvent " + event + " " + parameters);
    }
}

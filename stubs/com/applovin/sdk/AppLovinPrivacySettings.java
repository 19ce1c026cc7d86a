// Stand-in for the AppLovin MAX SDK (not served here): the user's consent, kept and logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
        Log.i(AppLovinSdk.TAG, "has user consent = " + consent);
    }
}

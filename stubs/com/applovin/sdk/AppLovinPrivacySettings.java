// Stand-in for the AppLovin MAX SDK (not served here): the user's consent, logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    /**
     * The value is only logged, not kept, in this stub, unlike the SDK, which stores the consent
     * for later ad requests.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
        Log.i(AppLovinSdk.TAG, "has user consent = " + consent);
    }
}

// Stand-in for the AppLovin MAX SDK (not served here): the SDK settings; each value set is logged, and
// the terms flow's enabled flag is kept for the consent flow.
package com.applovin.sdk;

import android.net.Uri;
import android.util.Log;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings termsFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    AppLovinSdkSettings() {
    }

    /**
     * Like every setter here except setEnabled, this only logs the value; the SDK keeps it and
     * applies it.
     */
    public void setExtraParameter(String key, String value) {
        Log.i(AppLovinSdk.TAG, "settings extra parameter " + key + " = " + value);
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsFlowSettings;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        Log.i(AppLovinSdk.TAG, "settings verbose logging = " + verboseLogging);
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i(AppLovinSdk.TAG, "settings user identifier = " + userIdentifier);
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        boolean enabled;

        TermsAndPrivacyPolicyFlowSettings() {
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            Log.i(AppLovinSdk.TAG, "terms and privacy policy flow enabled = " + enabled);
        }

        public void setPrivacyPolicyUri(Uri uri) {
            Log.i(AppLovinSdk.TAG, "privacy policy uri = " + uri);
        }

        public void setTermsOfServiceUri(Uri uri) {
            Log.i(AppLovinSdk.TAG, "terms of service uri = " + uri);
        }
    }
}

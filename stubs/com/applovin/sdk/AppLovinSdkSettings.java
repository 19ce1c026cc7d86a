// Stand-in for the AppLovin MAX SDK (not served here): the SDK settings; each value set is kept and
// logged.
package com.applovin.sdk;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private final TermsAndPrivacyPolicyFlowSettings termsFlowSettings = new TermsAndPrivacyPolicyFlowSettings();
    private boolean verboseLogging;
    private String userIdentifier;

    AppLovinSdkSettings() {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
        Log.i(AppLovinSdk.TAG, "settings extra parameter " + key + " = " + value);
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsFlowSettings;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
        Log.i(AppLovinSdk.TAG, "settings verbose logging = " + verboseLogging);
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
        Log.i(AppLovinSdk.TAG, "settings user identifier = " + userIdentifier);
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        boolean enabled;
        private Uri privacyPolicyUri;
        private Uri termsOfServiceUri;

        TermsAndPrivacyPolicyFlowSettings() {
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            Log.i(AppLovinSdk.TAG, "terms and privacy policy flow enabled = " + enabled);
        }

        public void setPrivacyPolicyUri(Uri uri) {
            privacyPolicyUri = uri;
            Log.i(AppLovinSdk.TAG, "privacy policy uri = " + uri);
        }

        public void setTermsOfServiceUri(Uri uri) {
            termsOfServiceUri = uri;
            Log.i(AppLovinSdk.TAG, "terms of service uri = " + uri);
        }
    }
}

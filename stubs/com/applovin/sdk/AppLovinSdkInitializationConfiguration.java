// Stand-in for the AppLovin MAX SDK (not served here): the SDK key, context and mediation provider
// given to AppLovinSdk.initialize.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    final String sdkKey;
    final Context context;
    final String mediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder b) {
        sdkKey = b.sdkKey;
        context = b.context;
        mediationProvider = b.mediationProvider;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey, context);
    }

    public static class Builder {
        private final String sdkKey;
        private final Context context;
        private String mediationProvider;

        private Builder(String sdkKey, Context context) {
            this.sdkKey = sdkKey;
            this.context = context;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}

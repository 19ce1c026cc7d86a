// Stand-in for the Fineboost SDK (not served here): settings for YFRemoteConfig, which logs them. A
// fetch is activated only through activeFetchConfig(), as this program turns auto update off.
package com.fineboost.sdk.cconfig;

public class RemoteConfigSettings {
    private final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(Builder builder) {
        this.autoUpdateModeEnabled = builder.autoUpdateModeEnabled;
    }

    @Override
    public String toString() {
        return "RemoteConfigSettings{autoUpdateModeEnabled=" + autoUpdateModeEnabled + "}";
    }

    public static class Builder {
        private boolean autoUpdateModeEnabled = true;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            this.autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}

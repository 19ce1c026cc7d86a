// Stand-in for the AppLovin MAX SDK (not served here): the ad formats, each with its label; banner
// formats give their adaptive size from the device's screen.
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN");
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Size in dp: the screen's width, and 90 dp high on a tablet (or for LEADER), 50 dp otherwise.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthDp = Math.round(dm.widthPixels / dm.density);
        int heightDp = (this == LEADER || AppLovinSdkUtils.isTablet(context)) ? 90 : 50;
        return new AppLovinSdkUtils.Size(widthDp, heightDp);
    }

    @Override
    public String toString() {
        return label;
    }
}

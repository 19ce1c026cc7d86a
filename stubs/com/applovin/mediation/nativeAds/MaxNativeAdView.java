// Stand-in for the AppLovin MAX SDK (not served here): a native ad view (a real FrameLayout) that
// inflates the binder's layout; a fill sets the title, body and advertiser texts from the ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    /** Called by MaxNativeAdLoader on the main looper when the ad filled. */
    void render(MaxAd ad) {
        // Sets only three texts, built from the ad's unit, network, format and revenue; the SDK
        // fills every bound view from the ad's own creative.
        setText(binder.titleTextViewId, ad.getNetworkName() + " " + ad.getFormat().getLabel());
        setText(binder.bodyTextViewId, "Ad unit " + ad.getAdUnitId() + ", revenue " + ad.getRevenue());
        setText(binder.advertiserTextViewId, ad.getNetworkName());
    }

    private void setText(int id, String text) {
        if (id == 0)
            return;
        View v = findViewById(id);
        if (v instanceof TextView)
            ((TextView) v).setText(text);
    }
}

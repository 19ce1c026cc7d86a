// Stand-in for the AppLovin MAX SDK (not served here): the banner view (a real FrameLayout). loadAd
// fills only when a bid was set for the ad unit (AppLovinSdk.setBid): it tells onAdLoaded and then the
// review listener's creative id (how callers take banner revenue), else onAdLoadFailed with no fill;
// answers come on the main looper. Auto refresh and extra parameters are only recorded.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends FrameLayout {
    private static final String TAG = "MaxStandIn";

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdReviewListener reviewListener;
    private boolean autoRefresh = true;
    private int loadCount = 0;

    /** On a tablet the banner unit serves leaders. */
    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    public void setExtraParameter(String key, String value) {
        Log.i(TAG, format.getLabel() + " " + adUnitId + " extra parameter " + key + " = " + value);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        Log.i(TAG, format.getLabel() + " " + adUnitId + " auto refresh started");
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        Log.i(TAG, format.getLabel() + " " + adUnitId + " auto refresh stopped");
    }

    public void loadAd() {
        final Double bid = AppLovinSdk.getBid(adUnitId);
        final int load;
        synchronized (this) {
            load = ++loadCount;
        }
        Log.i(TAG, format.getLabel() + " " + adUnitId + " load #" + load + ", bid = " + bid
                + ", auto refresh = " + autoRefresh);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bid == null) {
                    if (listener != null)
                        listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                    return;
                }
                MaxAd ad = new MaxAd(adUnitId, format, bid);
                if (listener != null)
                    listener.onAdLoaded(ad);
                if (reviewListener != null)
                    reviewListener.onCreativeIdGenerated(adUnitId + "-" + load, ad);
            }
        });
    }
}

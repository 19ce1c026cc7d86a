// Stand-in for the AppLovin MAX SDK (not served here): loads native ads into a MaxNativeAdView. A load
// fills only when a bid was set for the ad unit (AppLovinSdk.setBid): the view is filled from the ad,
// then onNativeAdLoaded and revenue paid are told; else onNativeAdLoadFailed with no fill. Answers come
// on the main looper.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private static final String TAG = "MaxStandIn";

    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * No network request is made in this stub, unlike the SDK, which fetches the ad from its
     * mediated networks.
     */
    public void loadAd(final MaxNativeAdView view) {
        final Double bid = AppLovinSdk.getBid(adUnitId);
        Log.i(TAG, "NATIVE " + adUnitId + " load, bid = " + bid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bid == null) {
                    if (listener != null)
                        listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                    return;
                }
                MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, bid);
                if (view != null)
                    view.render(ad);
                if (listener != null)
                    listener.onNativeAdLoaded(view, ad);
                if (revenueListener != null)
                    revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    /**
     * Only logs in this stub; the SDK's destroy releases the loaded ad.
     */
    public void destroy(MaxAd ad) {
        Log.i(TAG, "NATIVE " + adUnitId + " destroy " + ad);
    }
}

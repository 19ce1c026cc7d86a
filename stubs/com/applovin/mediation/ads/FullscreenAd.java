// Stand-in for the AppLovin MAX SDK (not served here): what the interstitial, rewarded and app-open
// ads share. A load fills only when a bid was set for the ad unit (AppLovinSdk.setBid), else it fails
// with a no-fill error; a show of the ready ad tells displayed, revenue paid, (rewarded) and hidden,
// after which the ad is no longer ready. All answers come on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
    static final String TAG = "MaxStandIn";

    final String adUnitId;
    final MaxAdFormat format;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private volatile MaxAd readyAd;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        Log.i(TAG, format.getLabel() + " " + adUnitId + " extra parameter " + key + " = " + value);
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void loadAd() {
        final Double bid = AppLovinSdk.getBid(adUnitId);
        Log.i(TAG, format.getLabel() + " " + adUnitId + " load, bid = " + bid);
        post(new Runnable() {
            @Override
            public void run() {
                if (bid == null) {
                    if (listener != null)
                        listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                    return;
                }
                MaxAd ad = new MaxAd(adUnitId, format, bid);
                readyAd = ad;
                if (listener != null)
                    listener.onAdLoaded(ad);
            }
        });
    }

    void show(Activity activity) {
        MaxAd loaded = readyAd;
        Log.i(TAG, format.getLabel() + " " + adUnitId + " show, activity = " + activity + ", ready = " + (loaded != null));
        if (loaded == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdDisplayFailed(null, new MaxError(-24, "Ad not ready"));
                }
            });
            return;
        }
        readyAd = null;
        final MaxAd ad = new MaxAd(adUnitId, format, loaded.getRevenue());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdDisplayed(ad);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (revenueListener != null)
                    revenueListener.onAdRevenuePaid(ad);
            }
        });
        afterRevenuePaid(ad);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdHidden(ad);
            }
        });
    }

    /** Posts what comes between revenue paid and hidden (the reward); nothing by default. */
    void afterRevenuePaid(MaxAd ad) {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

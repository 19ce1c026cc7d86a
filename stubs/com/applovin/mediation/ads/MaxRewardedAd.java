// Stand-in for the AppLovin MAX SDK (not served here): a rewarded ad unit, one instance per ad unit id
// (see FullscreenAd for how it loads and shows); a show also tells onUserRewarded before hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    public void showAd(Activity activity) {
        show(activity);
    }

    @Override
    void afterRevenuePaid(final MaxAd ad) {
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardedListener != null)
                    rewardedListener.onUserRewarded(ad, new MaxReward(adUnitId));
            }
        });
    }
}

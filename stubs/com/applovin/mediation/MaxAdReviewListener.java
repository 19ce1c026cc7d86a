// Stand-in for the AppLovin MAX SDK (not served here): told the creative id of each banner load.
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}

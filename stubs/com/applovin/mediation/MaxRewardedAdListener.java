// Stand-in for the AppLovin MAX SDK (not served here): a rewarded ad's listener, also told the reward.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}

// Stand-in for the AppLovin MAX SDK (not served here): the reward given when a rewarded ad was watched;
// it names the ad unit that gave it (callers read nothing else from it).
package com.applovin.mediation;

public class MaxReward {
    private final String adUnitId;

    public MaxReward(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "MaxReward{adUnitId=" + adUnitId + "}";
    }
}

/*
 * A switch for Amazon banner bidding that is off, and a banner load that goes straight to the MAX
 * view's own loadAd.
 */
package com.alvelix.plugin.customize.fineAds;

import com.applovin.mediation.ads.MaxAdView;

/**
 * Amazon bidding for MAX banners. This program has no Amazon SDK, so it stays off and MaxMgr
 * loads its banners without it.
 */
public class AmazonMgr {

    /**
     * Public and static, so any code may read or set it; nothing in this class sets it.
     */
    public static boolean m_IsOpenAmazon = false;

    private static AmazonMgr instance;

    public static AmazonMgr getInstance() {
        if (instance == null) {
            instance = new AmazonMgr();
        }
        return instance;
    }

    public void onCreate() {
    }

    public void loadBannerAd(MaxAdView adView) {
        adView.loadAd();
    }
}

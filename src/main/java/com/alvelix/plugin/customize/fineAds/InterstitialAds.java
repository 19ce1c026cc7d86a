/*
 * Keeps an ordered group of interstitial ad units, each with a floor price, one of which can be
 * marked as the fallback, and loads them one at a time. loadAd begins at the unit MultiAdUnitsMgr
 * suggests when nothing is loading. When a unit is already loading, it moves to the next unit in
 * insertion order, and falls back to the default unit when the list runs out or no unit matches.
 * loadSuccess records the loaded unit and clears the loading state, and isReady and showAd act on
 * that recorded unit.
 */
package com.alvelix.plugin.customize.fineAds;

import android.text.TextUtils;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.utility.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class InterstitialAds {
    public static class MaxInterstitialAdObj{
        public MaxInterstitialAd interstitialAd;
        public double minimumPrice;
        public boolean isDefault;

        public MaxInterstitialAdObj(MaxInterstitialAd interstitial, double minPrice, boolean isDefault) {
            interstitialAd = interstitial;
            minimumPrice = minPrice;
            this.isDefault = isDefault;
        }
    }

    /**
     * Insertion order is the order loadAd steps through when moving to the next unit.
     */
    public LinkedHashMap<String, MaxInterstitialAdObj> m_HashMap = new LinkedHashMap<>();

    private String m_DefaultUnitId = "";

    private String m_loadingUnitId = "";
    public String m_ReadyUnitId = "";

    public InterstitialAds(){}

    /**
     * A repeated id is ignored, so the first object added for an id is kept. If several objects
     * are marked default, the last one added becomes the default.
     */
    public void add(String adUnitId, MaxInterstitialAdObj adObj){
        if (!m_HashMap.containsKey(adUnitId)) {
            m_HashMap.put(adUnitId, adObj);
            if (adObj.isDefault) {
                m_DefaultUnitId = adUnitId;
            }

            LogUtils.getInstance().Log_NGS(" NGS 按照顺序创建广告 ID = " + adUnitId + " 当前广告个数 = "+m_HashMap.size());
        }
    }

    public boolean isReady(){
        // True only when the recorded ready id is still in the map and its SDK object reports
        // ready.
        return m_HashMap.containsKey(m_ReadyUnitId) && m_HashMap.get(m_ReadyUnitId).interstitialAd.isReady();
    }

    /**
     * Example with units A, B and C added in that order. With nothing loading and B suggested, B
     * loads. A second call while B is marked loading, such as a retry after a failure, loads C. A
     * call with C loading passes the end of the list and loads the default. A suggestion that is
     * not in the map also goes straight to the default. If there is no default, nothing loads and
     * the loading id stays as it was.
     */
    public void loadAd(){
        boolean sendNextAd = false;
        String nextId = "";
        if (TextUtils.isEmpty(m_loadingUnitId)) {
            nextId = MultiAdUnitsMgr.getInstance().getNgsNearbyAdUnits();
        }

        Iterator<Map.Entry<String, MaxInterstitialAdObj>> iterator = m_HashMap.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, InterstitialAds.MaxInterstitialAdObj> entry = iterator.next();
            if (TextUtils.isEmpty(m_loadingUnitId) && entry.getKey().equals(nextId)) {
                LogUtils.getInstance().Log_NGS(" NGS 加载广告 ID = " + entry.getKey() + " 底价 = " + entry.getValue().minimumPrice + " 用户价值 = " + MultiAdUnitsMgr.getInstance().m_InterstitialRevenue);
                m_loadingUnitId = nextId;
                entry.getValue().interstitialAd.loadAd();
                return;
            }

            if (!TextUtils.isEmpty(m_loadingUnitId)) {
                if (sendNextAd) {
                    LogUtils.getInstance().Log_NGS(" NGS 加载下个广告 ID = " + entry.getKey() + " 底价 = " + entry.getValue().minimumPrice + " 用户价值 = " + MultiAdUnitsMgr.getInstance().m_InterstitialRevenue);
                    m_loadingUnitId = entry.getKey();
                    entry.getValue().interstitialAd.loadAd();
                    return;
                }

                if (entry.getKey().equals(m_loadingUnitId)) {
                    sendNextAd = true;
                }
            }
        }

        // The fallback is reached only when neither the suggested unit nor a following unit was
        // started above.
        if (m_HashMap.containsKey(m_DefaultUnitId)) {
            LogUtils.getInstance().Log_NGS(" NGS 加载保底广告 ID = " + m_DefaultUnitId);
            m_loadingUnitId = m_DefaultUnitId;
            m_HashMap.get(m_DefaultUnitId).interstitialAd.loadAd();
        }
    }

    /**
     * Clearing the loading id makes the next loadAd start again from MultiAdUnitsMgr's suggestion
     * instead of continuing down the list.
     */
    public void loadSuccess(String adUnitId){
        m_ReadyUnitId = adUnitId;
        m_loadingUnitId = "";
    }

    public void showAd(){

        if (isReady()) {

            String price = m_HashMap.get(m_ReadyUnitId).isDefault ? " 保底策略 " : (" 底价 = " + m_HashMap.get(m_ReadyUnitId).minimumPrice);
            LogUtils.getInstance().Log_NGS(" NGS 最终播放 ID = " + m_ReadyUnitId + price);
            // The ad is shown on the PluginMgr instance, which is passed to showAd as the
            // activity.
            m_HashMap.get(m_ReadyUnitId).interstitialAd.showAd(PluginMgr.getInstance());

        } else {

            LogUtils.getInstance().Log_NGS(" NGS 播放失败 readyUnitId = " + m_ReadyUnitId + " loadingUnitId " + m_loadingUnitId);
        }
    }
}

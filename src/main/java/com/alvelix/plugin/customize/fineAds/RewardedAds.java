/*
 * Keeps one MAX rewarded ad object per unit ID, in insertion order, and decides which one to load
 * and show; one unit may be flagged as the fallback. loadAd first requests the unit that
 * MultiAdUnitsMgr picks for the user's rewarded revenue. While a load is marked pending, each
 * further call moves to the next unit in insertion order, and when none is left it loads the
 * fallback. loadSuccess records the loaded unit for isReady and showAd and clears the pending
 * marker.
 */
package com.alvelix.plugin.customize.fineAds;

import android.text.TextUtils;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.utility.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class RewardedAds {

    public static class MaxRewardedAdObj {
        public MaxRewardedAd rewardedAd = null;
        /**
         * In this class the floor price appears only in log lines.
         */
        public double minimumPrice = 0f;
        public boolean isDefault = false;

        public MaxRewardedAdObj(MaxRewardedAd ad, double price, boolean isDefault) {
            rewardedAd = ad;
            minimumPrice = price;
            this.isDefault = isDefault;
        }
    }

    // 保存所有激励视频的广告对象
    public LinkedHashMap<String, MaxRewardedAdObj> m_HashMap = new LinkedHashMap<>();
    private String m_DefaultUnitId = ""; // 保存激励视频保底ID
    /**
     * Empty means no load is pending; loadAd uses this to choose between starting at the nearby
     * unit and stepping to the next one.
     */
    private String m_loadingUnitId = ""; // 当前正在加载的广告ID
    public String m_ReadyUnitId = ""; // 保存当前已经加载成功的ID


    public void add(String key, MaxRewardedAdObj obj) {
        // A repeated key is ignored, so its first object and default flag are kept; among distinct
        // keys, the last one flagged default becomes the fallback.
        if (!m_HashMap.containsKey(key)) {
            m_HashMap.put(key, obj);
            if (obj.isDefault) {
                m_DefaultUnitId = key;
            }
            LogUtils.getInstance().Log_VIDEO(" VIDEO 按照顺序创建广告 ID = " + key + " 当前广告个数 = " + m_HashMap.size());
        }
    }

    public boolean isReady() {
        // Stays false until loadSuccess names a unit that is in the map and whose ad reports
        // ready.
        return m_HashMap.containsKey(m_ReadyUnitId) && m_HashMap.get(m_ReadyUnitId).rewardedAd.isReady();
    }

    // 提前加载广告
    public void loadAd() {
        String nearbyUnitId = "";
        // The nearby unit is looked up only when starting fresh; while a load is pending, the map
        // is walked past the pending ID instead.
        if (TextUtils.isEmpty(m_loadingUnitId)) {
            nearbyUnitId = MultiAdUnitsMgr.getInstance().getVideoNearbyAdUnits();
        }

        boolean getNextIndex = false;
        // Example with units A, B, C and nearby unit B: the first call loads B, a second call
        // without loadSuccess loads C, and a third call finds no entry after C and loads the
        // fallback.
        for (Map.Entry<String, MaxRewardedAdObj> entry : m_HashMap.entrySet()) {
            // 先加载价值附近的广告，如果价值附近的广告返回失败，向下顺序加载
            if (TextUtils.isEmpty(m_loadingUnitId) && entry.getKey().equals(nearbyUnitId)) {
                LogUtils.getInstance().Log_VIDEO(" VIDEO 加载广告 ID = " + entry.getKey() + " 底价 = " + entry.getValue().minimumPrice + " 用户价值 = " + MultiAdUnitsMgr.getInstance().m_RewardRevenue);
                m_loadingUnitId = nearbyUnitId;
                entry.getValue().rewardedAd.loadAd();
                return;
            }

            if (!TextUtils.isEmpty(m_loadingUnitId)) {
                if (getNextIndex) {
                    LogUtils.getInstance().Log_VIDEO(" VIDEO 加载下个广告 ID = " + entry.getKey() + " 底价 = " + entry.getValue().minimumPrice + " 用户价值 = " + MultiAdUnitsMgr.getInstance().m_RewardRevenue);
                    m_loadingUnitId = entry.getKey();
                    entry.getValue().rewardedAd.loadAd();
                    return;
                }

                if (entry.getKey().equals(m_loadingUnitId)) {
                    getNextIndex = true;
                }
            }
        }

        // Reached when the nearby ID is empty or not in the map, or when the pending unit is the
        // last one; with no fallback registered, nothing loads and the pending ID stays unchanged.
        if (m_HashMap.containsKey(m_DefaultUnitId)) {
            LogUtils.getInstance().Log_VIDEO(" VIDEO 加载保底广告 ID = " + m_DefaultUnitId);
            m_loadingUnitId = m_DefaultUnitId;
            m_HashMap.get(m_loadingUnitId).rewardedAd.loadAd();
        }
    }

    // 设置加载成功的那个广告，以便播放
    public void loadSuccess(String unitId) {
        // Clearing the pending ID makes the next loadAd start again from the nearby unit.
        m_ReadyUnitId = unitId;
        m_loadingUnitId = "";
    }

    // 播放最终广告
    public void showAd() {
        // Shows the ad on the plugin's activity instance; when nothing is ready it only logs both
        // IDs.
        if (isReady()) {
            boolean isDefault = m_HashMap.get(m_ReadyUnitId).isDefault;
            String minimumPriceStr = isDefault ? " 保底策略 " : " 底价 = " + m_HashMap.get(m_ReadyUnitId).minimumPrice;
            LogUtils.getInstance().Log_VIDEO(" VIDEO 最终播放 ID = " + m_ReadyUnitId + minimumPriceStr);
            m_HashMap.get(m_ReadyUnitId).rewardedAd.showAd(PluginMgr.getInstance());
        }
        else {
            LogUtils.getInstance().Log_VIDEO(" VIDEO 播放失败 readyUnitId = " + m_ReadyUnitId + " loadingUnitId " + m_loadingUnitId);
        }
    }

}

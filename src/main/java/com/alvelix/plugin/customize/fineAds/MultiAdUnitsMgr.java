/*
 * Holds interstitial (ngs) and rewarded video ad unit IDs, parsed from a JSON string persisted
 * through SPUtils, and picks from each list the unit whose floor price sits just above the user's
 * stored ad revenue. generateMultiAdUnits has to run first. It reloads both revenue values, fills
 * the two maps keyed by price, re-sorts them from high to low and builds one comma-joined string
 * of every ID. The nearby lookups then walk those sorted maps against the revenue values.
 * setNgsRevenue and setVideoRevenue update and persist those values, and updateFreeBidding resets
 * them to zero.
 */
package com.alvelix.plugin.customize.fineAds;

import android.text.TextUtils;

import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.SPUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiAdUnitsMgr
{
    /**
     * Created lazily without locking, so every caller shares this one instance and its maps.
     */
    private static MultiAdUnitsMgr instance = null;
    /**
     * IDs of both types are appended in JSON list order, not in price order, and the string is
     * never cleared between calls.
     */
    private String m_B2BAdUnitIds = ""; // ngs+视频广告列表
    public double m_InterstitialRevenue; // 插屏广告用户价值
    public double m_RewardRevenue; // 激励视频广告用户价值
    public String m_Version = "";
    private String m_Country = "";

    /**
     * Keyed by the price string, so a later item with the same PRICE replaces the earlier ID;
     * after generateMultiAdUnits it is in descending price order.
     */
    public LinkedHashMap<String, String> m_NgsHashMap = new LinkedHashMap<>();  //NGS广告列表
    public LinkedHashMap<String, String> m_VideoHashMap  = new LinkedHashMap<>();//激励视频广告列表

    public static MultiAdUnitsMgr getInstance() {
        if (instance == null) {
            instance = new MultiAdUnitsMgr();
        }
        return instance;
    }

    // 按价格从高到低排序
    private LinkedHashMap<String, String> sortMap(LinkedHashMap<String, String> hashMap) {
        // Rebuilds the map in descending numeric order. BigDecimal compares keys as decimals, so
        // "10" sorts above "9.5", and a non-numeric key throws NumberFormatException.
        LinkedHashMap<String, String> sortedHashMap  = new LinkedHashMap<>();

        List<Map.Entry<String, String>> list = new ArrayList<>(hashMap.entrySet());
        Collections.sort(
                list,
                new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
                        return new BigDecimal(entry2.getKey()).compareTo(new BigDecimal(entry1.getKey()));
                    }
                });

        for (Map.Entry<String, String> mapping : list) {
            sortedHashMap .put(mapping.getKey(), mapping.getValue());
        }
        return sortedHashMap ;
    }


    public void generateMultiAdUnits() {
        // Revenues are reloaded first so that the nearby lookups use the persisted values.
        getRevenue();

        String multiAdUnits = SPUtils.getInstance().getMaxMultiAdUnits();
        // With nothing stored, the maps and the ID string keep whatever they already held.
        if (!TextUtils.isEmpty(multiAdUnits))
        {
            try {
                JSONObject object = new JSONObject(multiAdUnits);
                // A missing VERSION, COUNTRY or LIST key throws JSONException, which stops parsing
                // partway; items already put stay in the maps unsorted.
                m_Version = object.getString("VERSION");
                m_Country = object.getString("COUNTRY");
                LogUtils.getInstance().Log_ADS(" 多ID version = " + m_Version + " country = " + m_Country);
                JSONArray array = object.getJSONArray("LIST");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String price = item.getString("PRICE");
                    String type = item.getString("TYPE");
                    String id = item.getString("ID");
                    LogUtils.getInstance().Log_ADS(" 解析多ID列表 ID = " + id + " TYPE = " + type + " PRICE = " + price);
                    // Items of any other TYPE are skipped and never reach the combined ID string.
                    if (type.equals("ngs")) {
                        m_NgsHashMap.put(price, id);
                        m_B2BAdUnitIds += (m_B2BAdUnitIds != "" ? "," : "") + id;
                    } else if (type.equals("video")) {
                        m_VideoHashMap.put(price, id);
                        m_B2BAdUnitIds += (m_B2BAdUnitIds != "" ? "," : "") + id;
                    }
                }

                // 排序
                m_NgsHashMap = sortMap(m_NgsHashMap);
                m_VideoHashMap = sortMap(m_VideoHashMap);
            } catch (JSONException e) {
                // A malformed stored config reaches the caller as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    // 获取所有NGS广告id列表 和 Video广告id列表 逗号分隔
    public String getB2BAdUnitIds() {
        return m_B2BAdUnitIds;
    }

    public List<String> getNgsAdUnitsList() {
        // Values come out in map order, which is highest price first once generateMultiAdUnits has
        // sorted the map.
        List<String> ngsList = new ArrayList<>();
        for(Map.Entry<String, String> entry : m_NgsHashMap .entrySet()) {
            ngsList.add(entry.getValue());
        }
        return ngsList;
    }

    // 获取用户当前价值附近的NGS广告ID
    public String getNgsNearbyAdUnits() {
        // Zero revenue, for example after updateFreeBidding, means there is no target unit, and
        // callers get an empty string.
        if (m_InterstitialRevenue == 0) {
            return "";
        }
        String adUnitId = "";
        // Walks prices from high to low and remembers the last ID whose price is above the
        // revenue. It stops at the first price at or below the revenue once some ID is remembered.
        // With prices 5, 3, 1, revenue 2 gives the ID at 3, revenue 10 gives the ID at 5 and
        // revenue 0.5 gives the ID at 1.
        for (Map.Entry<String, String> entry : m_NgsHashMap .entrySet()) {
            String price = entry.getKey();
            String id = entry.getValue();
            float price_value = Float.parseFloat(price);
            if (m_InterstitialRevenue >= price_value && adUnitId != "") {
                break;
            }
            adUnitId = id;
        }
        return adUnitId;
    }

    public double getNgsRevenue() {
        return m_InterstitialRevenue;
    }

    // 读取保存的用户广告价值
    public void getRevenue() {
        m_InterstitialRevenue = SPUtils.getInstance().getMaxNgsRevenue();
        m_RewardRevenue = SPUtils.getInstance().getMaxVideoRevenue();
    }

    // 获取用户当前价值附近的激励视频广告ID
    public String getVideoNearbyAdUnits() {
        // Applies the same selection rule as getNgsNearbyAdUnits, using rewarded revenue and the
        // video map.
        if (m_RewardRevenue == 0) {
            return "";
        }

        String adUnitId = "";
        for (Map.Entry<String, String> entry : m_VideoHashMap.entrySet()) {
            String price = entry.getKey();
            String id = entry.getValue();
            float price_value = Float.parseFloat(price);
            if (m_RewardRevenue >= price_value && adUnitId != "") {
                break;
            }
            adUnitId = id;
        }
        return adUnitId;
    }

    public double getVideoRevenue() {
        return m_RewardRevenue;
    }

    /**
     * Only persists the string; the maps change on the next generateMultiAdUnits call.
     */
    public void setMultiAdUnits(String multiAdUnits) {
        SPUtils.getInstance().setMaxMultiAdUnits(multiAdUnits);
    }

    // 保存NGS广告当前用户广告价值
    public void setNgsRevenue(double revenue) {
        // Memory and storage are updated together so that a later getRevenue reads the same value.
        m_InterstitialRevenue = revenue;
        SPUtils.getInstance().setMaxNgsRevenue(revenue);
    }

    public void setVideoRevenue(double revenue) {
        m_RewardRevenue = revenue;
        SPUtils.getInstance().setMaxVideoRevenue(revenue);
    }

    public void updateFreeBidding() {
        LogUtils.getInstance().Log_ADS(" ===============> 重置广告自由竞价 ");
        // Zeroing both stored revenues and then reloading them makes both nearby lookups return an
        // empty string until a new revenue is set.
        SPUtils.getInstance().setMaxNgsRevenue(0);
        SPUtils.getInstance().setMaxVideoRevenue(0);
        getRevenue();
    }
}

/*
 * Wraps the Adjust SDK in a singleton that is created on first use. MaxCreate builds the config,
 * attaches the attribution-change and deferred-deeplink listeners before Adjust.initSdk, and
 * registers activity callbacks that forward resume and pause to Adjust. It then starts async reads
 * of the attribution and the Adjust ID, whose results are cached in plain fields.
 * getAttribution(String) and getAdid() serve those cached values and return "" until they arrive.
 * Facebook install-referrer values, when present, win over Adjust's own network, campaign, adgroup
 * and creative. The rest forwards ad revenue, events, the push token and Google DMA consent to
 * Adjust.
 */
package com.alvelix.plugin.customize.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.deepLink.DLGiftMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.facebook.FBEventMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能描述：Adjust 数据统计
 */
public class AdjustMgr {

    /**
     * Set to true at the end of every attribution-change callback, including calls that bring null
     * data.
     */
    private boolean m_IsAttributionChanged = false;
    /**
     * True while an Adjust.getAttribution request is pending, so getAttribution() keeps at most
     * one request open; the read callback clears it.
     */
    private boolean m_IsLoadAttribution = false;
    /**
     * The four m_fb_user_* fields come from the Facebook install referrer: null until a referrer
     * is parsed, "" when its key is missing. When non-empty, each one overrides the matching
     * Adjust field in getAdjustAttribution.
     */
    private String m_fb_user_network;
    private String m_fb_user_creative;
    private String m_fb_user_campaign;
    private String m_fb_user_adgroup;

    /**
     * Last attribution delivered by Adjust.getAttribution, or null before the first delivery.
     * While it is null, lookups return "" and start a new read.
     */
    private AdjustAttribution m_AdjustAttribution = null;

    /**
     * m_IsLoadAdid marks a pending Adjust.getAdid read; m_Adid caches its result, which stays null
     * or empty until that callback fires.
     */
    private boolean m_IsLoadAdid = false;
    private String m_Adid = null;

    /**
     * Built on the first getInstance call by a plain null check, then reused for the life of the
     * process.
     */
    private static AdjustMgr instance;
    public static AdjustMgr getInstance() {
        if (instance == null) {
            instance = new AdjustMgr();
        }
        return instance;
    }

    /**
     * Reports a tag to EASPro as an "event_on" event whose "event_node" is fixed to
     * "fbInstallReferrer".
     */
    private void trackException(String tag){
        Map<String,Object> params = new HashMap<>();
        params.put("event_node", "fbInstallReferrer");
        params.put("event_value", tag);
        EASProMgr.getInstance().trackEvents("event_on",params);
    }

    /**
     * Application start-up entry point; it only delegates to MaxCreate.
     */
    public void ApplicationonCreate(Context context){
        MaxCreate(context);
    }

    /**
     * Uses the sandbox environment when Utility.isDebug reports a debug build, otherwise
     * production. The app token also serves as the default tracker. DexApplication.instance must
     * already be set for the lifecycle registration.
     */
    public void MaxCreate(Context context){
        String appToken = Utility.getInfoString("STRING_AJ_ID");
        String environment = Utility.isDebug(context)?AdjustConfig.ENVIRONMENT_SANDBOX:AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        // 默认跟踪器设置为应用令牌
        config.setDefaultTracker(appToken);
        LogUtils.getInstance().Log_Adjust(" 开始初始化 ");
        /**
         * 添加归因变化回调函数
         *
         * 需在初始化 SDK 之前添加，解析 Facebook 安装来源信息。
         * */
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttributionData) {
                // The referrer is parsed twice: the outer object's "fb_install_referrer" value is
                // itself a JSON string. For example,
                // {"fb_install_referrer":"{\"publisher_platform\":\"instagram\"}"} sets the
                // network to "instagram" and the other three fields to "". A JSONException stops
                // the remaining assignments, but fields already set keep their values.
                if (adjustAttributionData != null) {
                    JSONObject fbReferrerJson = extractFBInstallReferrerJSON(adjustAttributionData);
                    if (fbReferrerJson != null){
                        try {
                            if (fbReferrerJson.has("fb_install_referrer")){
                                String installReferrer = fbReferrerJson.getString("fb_install_referrer");

                                JSONObject json = new JSONObject(installReferrer);

                                m_fb_user_network = json.has("publisher_platform") ? json.getString("publisher_platform") : "";
                                /*CREATIVE*/
                                m_fb_user_creative = json.has("ad_objective_name") ? json.getString("ad_objective_name") : "";
                                /*CAMPAIGN*/
                                m_fb_user_campaign = json.has("campaign_group_name") ?  json.getString("campaign_group_name"):"";
                                /*ADGROUP*/
                                m_fb_user_adgroup = json.has("adgroup_name") ? json.getString("adgroup_name") : "";
                                LogUtils.getInstance().Log_Adjust(" fb_install_referrer 改变了值 ");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        LogUtils.getInstance().Log_Adjust(" onAttributionChanged  ==== "+ adjustAttributionData.toString());
                    }
                }
                m_IsAttributionChanged = true;
            }
        });

        /**
         * 已归因深度链接响应监听
         * 在 Adjust.initSdk(config) 调用之前添加监听器。
         * */
        config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                if (uri != null){
                    LogUtils.getInstance().Log_Adjust(" launchReceivedDeeplink  ==== "+ uri);
                    DLGiftMgr.getInstance().onDeeplinkResponseListener(uri);
                }
                return true;
            }
        });

        /**
         * 启动 SDK
         * */
        Adjust.initSdk(config);
        /**
         *  通过 Application Lifecycle Callbacks 调用 Adjust.onResume() 和 Adjust.onPause()，
         *  以捕获会话、时长等用户事件。
         * */
        DexApplication.instance.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        getAttribution();
        getAdid();
    }

    /**
     * Only resume and pause are forwarded, since Adjust measures sessions from those two events.
     * Any exception from Adjust is swallowed so tracking cannot interrupt an activity's lifecycle.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                Adjust.onResume();
            } catch (Exception ignored) {
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                Adjust.onPause();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public void appWillOpenUrl(Uri uri) {
    }

    /**
     * 功能描述：extractFBInstallReferrerJSON
     */
    public JSONObject extractFBInstallReferrerJSON(AdjustAttribution adjustAttributionData) {
        JSONObject obj = null;
        if (TextUtils.isEmpty(adjustAttributionData.fbInstallReferrer)) {
            return obj;
        }
        try {
            obj = new JSONObject(adjustAttributionData.fbInstallReferrer);
        } catch (JSONException ex) {
            Log.d("example", ex.getMessage());
        }
        return obj;
    }

    /**
     * Public lookup that logs each key with its resolved value; the resolution itself happens in
     * getAdjustAttribution.
     */
    public String getAttribution(String keyStr){
        String value = getAdjustAttribution(keyStr);
        LogUtils.getInstance().Log_Adjust(" 用户归因信息 name = "+keyStr + " 获取的值 = "+value);
        return value;
    }

    /**
     * Resolution order: an empty key gives "". "user_country" comes from the FineAds geo even
     * before any attribution has loaded. Any other key returns "" and triggers a new read while
     * m_AdjustAttribution is null, so callers must ask again later. keyStr must be non-null,
     * because isEmpty is called on it.
     */
    private String getAdjustAttribution(String keyStr){
        if (keyStr.isEmpty()) {
            return "";
        } else {
            if(keyStr.equals("user_country")){
                String user_country = FineAdsMgr.getInstance().getGeo();
                return user_country == null ? "":user_country;
            }

            if (m_AdjustAttribution == null) {
                getAttribution();
                return "";
            }
        }

        String value = "";

        // Unknown keys fall through to "". "user_did" comes from EASPro, but it is only reached
        // once an attribution has loaded.
        switch (keyStr) {
            case "user_did":
                value = EASProMgr.getInstance().Get__did();
                break;
            // The Facebook value wins when non-empty. For example, with m_fb_user_network
            // "instagram" and an Adjust network of "Organic", the result is "instagram".
            case "user_network":
                if (!TextUtils.isEmpty(m_fb_user_network)){
                    value = m_fb_user_network;
                    break;
                }
                value = m_AdjustAttribution.network ==null ? "" : m_AdjustAttribution.network;
                break;
            case "user_campaign":
                if (!TextUtils.isEmpty(m_fb_user_campaign)){
                    value = m_fb_user_campaign;
                    break;
                }
                value = m_AdjustAttribution.campaign ==null ? "" : m_AdjustAttribution.campaign;
                break;
            case "user_adgroup":
                if (!TextUtils.isEmpty(m_fb_user_adgroup)){
                    value = m_fb_user_adgroup;
                    break;
                }
                value = m_AdjustAttribution.adgroup ==null ? "" : m_AdjustAttribution.adgroup;
                break;
            case "user_creative":
                if (!TextUtils.isEmpty(m_fb_user_creative)){
                    value = m_fb_user_creative;
                    break;
                }
                value = m_AdjustAttribution.creative ==null ? "" : m_AdjustAttribution.creative;
                break;
            case "user_tracktoken":
                value = m_AdjustAttribution.trackerToken ==null ? "" : m_AdjustAttribution.trackerToken;
                break;
            case "costAmount":
                // costAmount is a Double rendered with toString, so 1.5 becomes "1.5".
                value = m_AdjustAttribution.costAmount ==null ? "" : m_AdjustAttribution.costAmount.toString();
                break;
            case "costCurrency":
                value = m_AdjustAttribution.costCurrency ==null ? "" : m_AdjustAttribution.costCurrency;
                break;
            case "costType":
                value = m_AdjustAttribution.costType ==null ? "" : m_AdjustAttribution.costType;
                break;
        }
        return value;
    }

    //获取ID信息
    public String getAdid(){
        if(!TextUtils.isEmpty(m_Adid)){
            return m_Adid;
        }

        if(m_IsLoadAdid) return "";

        m_IsLoadAdid = true;

        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                m_IsLoadAdid = false;
                m_Adid = adid;
                LogUtils.getInstance().Log_Adjust(" Adjust ID获取成功 = "+adid);
            }
        });
        return "";
    }

    /**
     * Starts one async attribution read; calls made while it is pending return immediately without
     * a second request.
     */
    public void getAttribution(){
        if(m_IsLoadAttribution) return;

        m_IsLoadAttribution = true;

        Adjust.getAttribution(new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                m_IsLoadAttribution = false;
                m_AdjustAttribution = attribution;

                // Firebase receives the real network before the debug override. In debug builds
                // the network is replaced with "Facebook CCCC" so the Facebook start-up path
                // always runs there. The Facebook/Instagram check is a case-sensitive substring
                // match and can run again on every successful read.
                if(m_AdjustAttribution != null){
                    String network = m_AdjustAttribution.network;
                    LogUtils.getInstance().Log_Adjust(" 用户归因信息获取成功 真实 => AdjustAttribution = "+ attribution);

                    FirebaseMgr.getInstance().setProbabilityEvent(network);

                    if (Utility.isDebug(PluginMgr.getInstance())) {
                        network = "Facebook CCCC";
                    }
                    LogUtils.getInstance().Log_Adjust(" Facebook 是否初始化 network = "+network);
                    if (network != null && (network.contains("Facebook") || network.contains("Instagram"))){
                        LogUtils.getInstance().Log_Adjust(" Facebook 开启初始化 ");
                        SPUtils.getInstance().setFacebookInit(true);
                        // 开启 fb事件触发
                        FBEventMgr.getInstance().onCreate(DexApplication.instance);
                    }
                }
            }
        });
    }

    //------------------------ 广告变现 ---------------------------------
    /**
     * 广告收入上报，source 为广告收入来源，收入一律按 USD 上报。
     * */
    public void postEvnetByRevenuePard(String source,Double revenue,String currency,String networkName,String unitId,String placement){
        LogUtils.getInstance().Log_Adjust(" 广告变现打点 source = "+source+" revenue = "+revenue
                + " networkName = "+networkName);
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(source);
        //currency USD
        adjustAdRevenue.setRevenue(revenue,"USD");
        adjustAdRevenue.setAdRevenueNetwork(networkName);
        adjustAdRevenue.setAdRevenueUnit(unitId);
        adjustAdRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    /**
     * Each wrapper only fixes the source string for one mediation SDK; the ApplovinMax, Mopub and
     * Publisher variants pass "USD" as the currency themselves.
     */
    public void postEvnetByRevenuePard_Admob(Double revenue,String currency,String networkName,String unitId,String placement){
        postEvnetByRevenuePard("admob_sdk",revenue,currency,networkName,unitId,placement);
    }
    public void postEvnetByRevenuePard_ApplovinMax(Double revenue,String networkName,String unitId,String placement){

        postEvnetByRevenuePard("applovin_max_sdk",revenue,"USD",networkName,unitId,placement);
    }
    public void postEvnetByRevenuePard_HeliumChartboost(Double revenue,String currency,String networkName,String unitId,String placement){
        postEvnetByRevenuePard("helium_chartboost_sdk",revenue,currency,networkName,unitId,placement);
    }
    public void postEvnetByRevenuePard_Mopub(Double revenue,String networkName,String unitId,String placement){
        postEvnetByRevenuePard("mopub",revenue,"USD",networkName,unitId,placement);
    }
    public void postEvnetByRevenuePard_Publisher(Double revenue,String networkName,String unitId,String placement){
        postEvnetByRevenuePard("publisher_sdk",revenue,"USD",networkName,unitId,placement);
    }

    /**
     * Sends an event with no revenue or partner parameters; the token goes to AdjustEvent
     * unchecked.
     */
    public void trackEvent(String token) {
        LogUtils.getInstance().Log_Adjust(" 简易打点 token = "+token);
        Adjust.trackEvent(new AdjustEvent(token));
    }

    /**
     * Logs first, then drops the call without tracking when the token is null or empty; otherwise
     * it attaches the revenue in USD.
     */
    public void trackEvent(String token,double revenue) {
        LogUtils.getInstance().Log_Adjust(" 价值打点 token = "+token + " revenue = "+revenue);
        if(TextUtils.isEmpty(token)) return;
        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.setRevenue(revenue,"USD");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Each value is read with getString and sent as a partner parameter. A JSONException stops
     * adding further keys, but the event is still tracked with the parameters added so far. params
     * must be non-null.
     */
    public void trackEvent(String token, JSONObject params) {
        AdjustEvent adjustEvent = new AdjustEvent(token);
        try {
            Iterator paramIterator = params.keys();
            while (paramIterator.hasNext()) {
                String k = paramIterator.next().toString();
                String v = params.getString(k);
                LogUtils.getInstance().Log_Adjust(" 参数打点 token = "+token + " key = "+k+" val = "+v);
                adjustEvent.addPartnerParameter(k,v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Passes the push token and context straight to Adjust.
     */
    public void setPushToken(String token, Context context) {
        Adjust.setPushToken(token, context);
    }

    public void trackThirdPartySharing(String eea){
        // Passing null leaves the overall third-party sharing state unchanged and only sends the
        // granular Google DMA options. The eea argument becomes the "eea" value, while
        // personalization and user-data consent are always sent as "1".
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", eea);
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    public void GetGPID(){
    }
}

/*
 * Wraps Firebase Analytics, Remote Config and Cloud Messaging for the plugin. onCreate sets up all
 * three on its first call only, then stores the FCM token and hands it to Adjust. If setup throws,
 * both Firebase handles are nulled, so logging and config calls do nothing. Event helpers build
 * Bundles and pass them to logEvent, which swallows errors. Value events for ad revenue and
 * subscriptions go out only when a persisted flag is on, and setProbabilityEvent sets that flag
 * from the attribution network, or else by a single random draw against a remote threshold.
 */
package com.alvelix.plugin.customize.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.Utility;

public class FirebaseMgr {
    private static FirebaseMgr instance;

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set before setup begins, so a failed onCreate is not retried on later calls.
     */
    private boolean m_IsInitStarted = false;

    /**
     * Filled asynchronously by the token callback in onCreate; it stays empty until then, or if
     * the request fails.
     */
    private String m_Token = "";

    public static FirebaseMgr getInstance(){
        if(instance == null) {
            instance = new FirebaseMgr();
        }
        return instance;
    }

    /**
     * Chooses the name of the remote parameter that holds the reporting threshold, with a separate
     * name for debug builds.
     */
    private String getOnlineConfig() {
        if (Utility.isDebug(PluginMgr.getInstance())) {
            return "Debug_Firebase_Probability_Event";
        }
        else {
            return "Firebase_Probability_Event";
        }
    }

    private void logEvent(String eventName, Bundle bundle) {
        try {
            // Both handles are null before onCreate or after it failed; any exception thrown while
            // logging is dropped.
            if (mFirebaseRemoteConfig != null && mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Exception e) {

        }
    }

    private void testCrash() {
        PluginMgr.getInstance().runOnUiThread(
            new Runnable() {
                public void run() {
                    throw new RuntimeException("Test Crash");
                }
            }
        );
    }

    /**************************************************************************
     * Method: FCMToken
     * Function: FCM Token
     *************************************************************************/
    public String GetFCMToken() {
        // Returns an empty string before the token arrives, or if the result was null.
        return m_Token == null ? "" : m_Token;
    }

    /**************************************************************************
     * Method: earn_virtual_currency
     * Function: Denotes when you grant the player virtual currency as an award.
     * Parameter：item_name，String Name of the virtual item for which the player is earning currency.
     * Parameter：value 该虚拟物品的价值。
     *************************************************************************/
    public void eventEarnVirtualCurrency(String item_name, String value) {
        // A blank name or value drops the event silently.
        if (ParseUtils.isBlankString(item_name) || ParseUtils.isBlankString(value)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_name", item_name);
        bundle.putString("value", value);
        logEvent("earn_virtual_currency", bundle);
    }
    
    /**************************************************************************
     * Method: level_up
     * Function: 记录玩家升级
     * Parameter：level
     *************************************************************************/
    public void eventLevelUp(String level) {
        if (ParseUtils.isBlankString(level)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The level goes in the value parameter, with item_name fixed to "level".
        bundle.putString("item_name", "level");
        bundle.putString("value", level);
        logEvent("level_up", bundle);
    }

    /**************************************************************************
     * Method: spend_virtual_currency
     * Function: Denotes when a player uses virtual currency.
     * Parameter：item_name，String  Name of the virtual item that is being bought.
     * Parameter：value       Number of virtual currency exchanged for the item.
     *************************************************************************/
    public void eventSpendVirtualCurrency(String item_name, String value) {
        if (ParseUtils.isBlankString(item_name) || ParseUtils.isBlankString(value)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_name", item_name);
        bundle.putString("value", value);
        logEvent("spend_virtual_currency", bundle);
    }

    public String getRemoteConfig(String key) {
        if (mFirebaseRemoteConfig == null || mFirebaseAnalytics == null) {
            return "";
        }
        if (ParseUtils.isBlankString(key)) {
            return "";
        }
        return mFirebaseRemoteConfig.getString(key);
    }

    public void initRemoteConfig() {
        if (mFirebaseRemoteConfig == null || mFirebaseAnalytics == null) {
            return;
        }

        try {
            // The result is announced through EventSystem code 6400 as "true" or "false". Within
            // the one-hour minimum fetch interval set in onCreate, a fetch can be served from
            // cached values.
            mFirebaseRemoteConfig
                .fetchAndActivate()
                .addOnCompleteListener(
                    PluginMgr.getInstance(),
                    new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                EventSystem.getInstance().onReceiveEvent(6400, "true");
                                LogUtils.getInstance().Log_Firebase(" 远程配置获取成功! ");
                            } else {
                                EventSystem.getInstance().onReceiveEvent(6400, "false");
                                LogUtils.getInstance().Log_Firebase(" 远程配置获取失败! " + task.getException());
                            }
                        }
                    }
                );
        } catch (Exception e) {

        }
    }

    /**
     * Persisted flag set by setProbabilityEvent; it gates only the value events below.
     */
    public boolean isPostEvent() {
        return SPUtils.getInstance().getFirebaseInit();
    }

    public void onCreate(Context context) {
        // Repeated calls return here at once, even when the first attempt failed.
        if (m_IsInitStarted) {
            return;
        }
        m_IsInitStarted = true;

        try {
             // 检查应用程序是否已经初始化
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context);
                LogUtils.getInstance().Log_Firebase(" ======》》》》 开始手动初始化 ");
            }

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
    
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // The token arrives later in the callback; on failure m_Token keeps its previous
            // value.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        LogUtils.getInstance().Log_Firebase(" Push ===》 获取FCM失败 = " + task.getException());
                        return;
                    }
                    String token = task.getResult();
                    m_Token = token;
                    LogUtils.getInstance().Log_Firebase(" Push ===》 获取FCM成功 token = " + token);
                    // 将推送token设置给Adjust
                    AdjustMgr.getInstance().setPushToken(token,context);
                }
            });

            LogUtils.getInstance().Log_Firebase(" 初始化成功！ ");
        } catch (Exception e) {
            // With both handles null, logEvent, getRemoteConfig and initRemoteConfig do nothing,
            // and the init flag stays set.
            mFirebaseAnalytics = null;
            mFirebaseRemoteConfig = null;
            LogUtils.getInstance().Log_Firebase(" 初始化出错 e = " + e);
        }
    }

    public void postEvent(String name) {
        // Sent with an empty Bundle and not filtered by isPostEvent.
        logEvent(name, new Bundle());
    }

    public void postEventBySubRenewal(String name, double value, String currency) {
        LogUtils.getInstance().Log_Firebase(" 价值打点 name = " + name + " 价值 = " + value + " currency = " + currency);
        // Skipped unless setProbabilityEvent has enabled the reporting flag.
        if (!isPostEvent()) {
            LogUtils.getInstance().Log_Firebase(" 价值打点 被过滤，无法上报 ");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        logEvent(name, bundle);
    }

    public void postEvnetByRevenuePard(String platform, String source, String format, String unitName, double value, String currency) {
        // Uses Firebase's standard ad_impression event as the name.
        postEvnetByRevenuePard(FirebaseAnalytics.Event.AD_IMPRESSION, platform, source, format, unitName, value, currency);
    }

    public void postEvnetByRevenuePard(String name, String platform, String source, String format, String unitName, double value, String currency) {
        LogUtils.getInstance().Log_Firebase(" 价值打点 name = " + name + " platform = " + platform + " source = " + source + " format = " + format + " unitName = " + unitName + " value = " + value + " currency = " + currency);
        if (!isPostEvent()) {
            LogUtils.getInstance().Log_Firebase(" 价值打点 被过滤，无法上报 ");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, platform);
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, source);
        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, format);
        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, unitName);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        logEvent(name, bundle);
    }

    public void setMessagainEnabled(boolean enabled) {
        // Turns notification delegation to Google Play services on or off.
        FirebaseMessaging.getInstance().setNotificationDelegationEnabled(enabled);
    }

    public void setProbabilityEvent(String network) {
        // Debug builds replace the real network with "Google" or "audience_network", chosen at
        // random.
        if (Utility.isDebug(PluginMgr.getInstance())) {
            network = Utility.getRandom(0, 1) == 0 ? "Google" : "audience_network";
            LogUtils.getInstance().Log_Firebase(" Adjust 模拟 network = " + network);
        }
        LogUtils.getInstance().Log_Firebase(" Adjust network = " + network);
        // The network is stored before any decision is made, including in the early-return cases.
        SPUtils.getInstance().setFirebaseNetworkValue(network);
        // Empty, Unattributed, Organic or Google-containing networks turn value reporting on
        // outright, without touching the hit record.
        if (TextUtils.isEmpty(network) || network.contains("Google") || network.equals("Unattributed") || network.equals("Organic")) {
            LogUtils.getInstance().Log_Firebase(" network 符合要求，开启价值上报 ");
            SPUtils.getInstance().setFirebaseInit(true);
            return;
        } else {
            int hit = SPUtils.getInstance().getFirebaseHitEvent();
            // A non-zero hit record means the draw already happened: 1 turned reporting on, 2 left
            // it off, and that outcome is kept from then on.
            if (SPUtils.getInstance().getFirebaseHitEvent() != 0) { // 根据概率筛选过了，固定值
                LogUtils.getInstance().Log_Firebase(" network 不符合要求，已概率筛选过，固定值 = " + hit);
                return;
            }

            String configValue = EASProMgr.getInstance().GetConfigValue(getOnlineConfig());
            // No decision is stored here, so a later call can still draw once the parameter is
            // available.
            if (TextUtils.isEmpty(configValue)) {
                LogUtils.getInstance().Log_Firebase(" network 不符合要求，未获取到在线参数 ");
                return;
            }

            // Example: with a parameter of 30, a draw of 45 stores hit 2 and leaves reporting off,
            // while a draw of 30 or less stores hit 1 and turns it on.
            int parseValue = ParseUtils.parseInt(configValue);
            int random = Utility.getRandom(0, 100);
            if (random > parseValue) { // 不满足要求
                SPUtils.getInstance().setFirebaseHitEvent(2);
                LogUtils.getInstance().Log_Firebase(" network 不符合要求 ConfigValue = " + configValue + " parseValue = " + parseValue + " random = " + random);
            } else { // 满足要求
                SPUtils.getInstance().setFirebaseInit(true);
                SPUtils.getInstance().setFirebaseHitEvent(1);
                LogUtils.getInstance().Log_Firebase(" network 不符合要求，永久上报 ConfigValue = " + configValue + " parseValue = " + parseValue + " random = " + random);
            }
        }
    }
}

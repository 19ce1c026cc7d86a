/*
 * Wraps the analytics agent and the remote-config/AB-test SDK behind one lazily created instance.
 * onApploctionCreated starts the data agent, sets remote config to manual activation, and
 * registers listeners so each finished fetch is activated and each AB activation is announced
 * through EventSystem. Only then does it call init on remote config and start a region lookup.
 * Reads of config values, AB values, the device id and the region come from the SDK or from local
 * caches. postEvent and postEventByUser turn JSON strings into maps and forward them to
 * trackEvents and trackUserSet.
 */
package com.alvelix.plugin.customize.easPro;

import android.app.Application;
import android.text.TextUtils;

import com.fineboost.sdk.cconfig.RemoteConfigSettings;
import com.fineboost.sdk.cconfig.YFRemoteConfig;
import com.fineboost.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.fineboost.sdk.cconfig.utils.YLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;
import com.fineboost.sdk.dataacqu.utils.DataUtil;
import com.fineboost.utils.CacheUtils;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EASProMgr {
    private static EASProMgr instance;
    private boolean m_IsLoadingRegion = false;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EASProMgr getInstance() {
        if (instance == null) {
            instance = new EASProMgr();
        }
        return instance;
    }

    /** 获取在线参数 */
    public String GetConfigValue(String key){
        // Any value that ParseUtils.isBlankString treats as blank comes back as "", so callers can
        // test the result with isEmpty.
        String value = YFRemoteConfig.getInstance().getConfigValue(key);
        return ParseUtils.isBlankString(value) ? "" : value;
    }

    /** 获取Did */
    public String Get__did() {
        // Returns "" when the SDK cache is absent or has no "__did" entry, because a null from
        // getString is mapped to "".
        String did = "";
        CacheUtils cacheUtils = DataUtil.getCache();
        if (cacheUtils != null) {
            String cached = cacheUtils.getString("__did");
            if (cached == null) {
                cached = "";
            }
            did = cached;
        }
        return did;
    }

    /** AB测试上报 */
    public void abTesttranEven(String key) {
        // Keys with no experiment path produce no report, so reporting a key that is in no
        // experiment does nothing.
        String path = YFRemoteConfig.getInstance().getExperimentPath(key);
        if (!TextUtils.isEmpty(path)) {
            YFDataAgent.abTesttranEven(path);
        }
    }

    public void activeFetchConfig() {
        // Applies the last fetched config; the fetch listener set in onApploctionCreated also
        // calls this after each fetch.
        YFRemoteConfig.getInstance().activeFetchConfig();
    }

    /** 获取AB测试缓存值 */
    public String getABTestValue(String key) {
        // Missing keys give the default "", and every lookup is logged with its key and value.
        String value = YFRemoteConfig.getInstance().getABTestValue(key, "");
        LogUtils.getInstance().Log_EASPro(" ABTest = "+ key + " value = "+value);
        return value;
    }
    
    /** 获取地区 */
    public String getRegoin() {
        // Returns the region saved in SPUtils when there is one. Otherwise it starts an
        // asynchronous lookup and returns "" for this call. Example: the first call returns "",
        // onRegSuccess("US") stores "US", and the next call returns "US" without any network
        // request.
        String localRegion = SPUtils.getInstance().getRegion();
        if (!TextUtils.isEmpty(localRegion)) {
            return localRegion;
        }

        // m_IsLoadingRegion stops a second lookup while one is pending. Both callbacks clear it,
        // so a failed lookup is retried on the next call.
        if (m_IsLoadingRegion) {
            return "";
        }
        m_IsLoadingRegion = true;

        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegFailed(String msg) {
                m_IsLoadingRegion = false;
            }

            @Override
            public void onRegSuccess(String region) {
                m_IsLoadingRegion = false;
                LogUtils.getInstance().Log_Event(" 获取在线国家编码 = " + region);
                SPUtils.getInstance().setRegion(region);
            }
        });

        return "";
    }

    /**
     * Set to true by the config listener once fetched values have been activated.
     */
    private boolean isActive = false;

    /**
     * Call order matters here: the settings, the fetch listener and the AB listener are all set
     * before YFRemoteConfig.init runs. An exception at any step skips the rest of the setup, but
     * getRegoin still runs because it sits outside the try block.
     */
    public void onApploctionCreated(Application application) {
        try {

            YFDataAgent.init(application, new AcquInitCallBack() {
                @Override
                public void onInitFailed(String msg) {

                    LogUtils.getInstance().Log_EASPro(" 初始化失败 s = "+msg);
                }

                @Override
                public void onInitSuccess() {
                    LogUtils.getInstance().Log_EASPro(" 初始化成功 ");
                    // Tells the rest of the plugin, through event 1045, that the data agent is
                    // ready.
                    EventSystem.getInstance().onReceiveEvent(1045, "");
                }
            });

            if (Utility.isDebug(application)) {
                YLog.setDebug(true);
                YFDataAgent.setLogSwitch(true);
            }

            // With auto-update turned off, the onFetchComplete handler below activates each
            // completed fetch itself by calling activeFetchConfig.
            RemoteConfigSettings.Builder configSettings = new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false);

            RemoteConfigSettings config = configSettings.build();

            YFRemoteConfig.getInstance().setConfigSettings(config);
            ConfigStatusChangedListener listener = new ConfigStatusChangedListener() {
                @Override
                public void onActiveComplete() {

                    LogUtils.getInstance().Log_EASPro("在线参数 onActiveComplete ");
                    isActive = true;
                }

                @Override
                public void onFetchComplete() {
                    LogUtils.getInstance().Log_EASPro("在线参数 手动激活成功onFetchComplete ");
                    YFRemoteConfig.getInstance().activeFetchConfig();
                }
            };

            YFRemoteConfig.getInstance().setOnNewConfigfecthed(listener);
            setABTestEnble();
            setABTestOnNewConfigfecthed();

            YFRemoteConfig.getInstance().init(application);

        }catch (Exception e){
            e.printStackTrace();
        }

        getRegoin();
    }

    public void postEvent(String json) {
        try {
            // Every non-null key is copied into the map. "event_id" becomes the event name and is
            // removed, and the remaining keys become parameters. Example:
            // {"event_id":"level_up","lv":3} becomes trackEvents("level_up", {lv=3}). Malformed
            // JSON, or an event_id that is not a string, ends in the empty catch without any log.
            JSONObject jsonObject = new JSONObject(json);
            LogUtils.getInstance().Log_Event(" - event - "+jsonObject.toString());
            Map<String, Object> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()){
                String key = it.next();
                if (key != null) {
                    map.put(key, jsonObject.get(key));
                }
            }

            if (map.containsKey("event_id")) {
                String event_id = (String) map.get("event_id");
                map.remove("event_id");
                trackEvents(event_id, map);
            } else {
                LogUtils.getInstance().Log_Event(" 错误！！！！不存在event_id "+jsonObject.toString());
            }
        } catch (Exception e) {

        }
    }

    public void postEventByUser(String json) {
        try {
            // Copies every key of the JSON object into the map and sends the whole map as user
            // properties; parse errors are printed and nothing is sent.
            JSONObject jsonObject = new JSONObject(json);
            LogUtils.getInstance().Log_Event(" - user - "+jsonObject.toString());
            Map<String, Object> map = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()){
                String key = it.next();
                if (key != null) {
                    map.put(key, jsonObject.get(key));
                }
            }
            trackUserSet(map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**开启AB测试*/
    public void setABTestEnble() {
        YFRemoteConfig.getInstance().setABTestEnble(true);
    }
    /**ab测试监听*/
    public void setABTestOnNewConfigfecthed() {
        // Each AB-test activation is announced to the plugin as event 8209.
        YFRemoteConfig.getInstance().setABTestOnNewConfigfecthed(new ABTestConfigChangedListener() {
            @Override
            public void onActiveComplete() {
                EventSystem.getInstance().onReceiveEvent(8209, "");
            }
        });
    }

    public void setExitTime(int seconds) {
        YFDataAgent.setExitTime(seconds);
    }

    public void setLoginAccount(String account, String type) {
        YFDataAgent.setLoginAccount(account, type);
    }

    public void trackEvents(String eventName, Map<String, Object> map) {
        try {
            // Exceptions from the agent are caught and printed, so a bad parameter map never
            // reaches the caller.
            YFDataAgent.trackEvents(eventName, map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void trackUserAdd(Map<String, Object> map) {
        YFDataAgent.trackUserAdd(map);
    }

    public void trackUserSet(Map<String, Object> map) {
        YFDataAgent.trackUserSet(map);
    }

    public void trackUserSetOnce(Map<String, Object> map) {
        YFDataAgent.trackUserSetOnce(map);
    }

}

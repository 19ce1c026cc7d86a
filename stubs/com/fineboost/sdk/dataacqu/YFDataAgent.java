// Stand-in for the Fineboost SDK (not served here): YFDataAgent, the event/analytics agent. Events,
// user properties, the login account and the exit time are written to the device log (tag
// "YFDataAgent"); init makes the device id "__did" once (a UUID kept in CacheUtils over the app's
// SharedPreferences) and answers its callback on the main looper; the region is the device locale's country,
// answered at once.
package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;
import com.fineboost.utils.CacheUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class YFDataAgent {
    private static final String TAG = "YFDataAgent";
    private static final String KEY_DID = "__did";

    private static Context appContext;
    private static CacheUtils cache;
    private static final Map<String, Object> userProperties = new HashMap<>();

    public static void init(Context context, final AcquInitCallBack callBack) {
        if (context == null) {
            Log.w(TAG, "init failed: no context");
            postMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onInitFailed("context is null");
                    }
                }
            });
            return;
        }
        String did;
        synchronized (YFDataAgent.class) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            cache = new CacheUtils(appContext);
            did = cache.getString(KEY_DID);
            if (TextUtils.isEmpty(did)) {
                did = UUID.randomUUID().toString();
                cache.putString(KEY_DID, did);
            }
        }
        Log.i(TAG, "init: __did = " + did);
        postMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onInitSuccess();
                }
            }
        });
    }

    /** The cache made at init (for DataUtil); null before init. */
    public static synchronized CacheUtils cache() {
        return cache;
    }

    public static void setLogSwitch(boolean on) {
        Log.i(TAG, "log switch = " + on);
    }

    public static void getRegion(final RegionCallback callback) {
        final String country = deviceCountry();
        Log.i(TAG, "region = " + country);
        // The device answers at once.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(country)) {
            callback.onRegFailed("no country in the device locale");
        } else {
            callback.onRegSuccess(country);
        }
    }

    public static void abTesttranEven(String experimentPath) {
        Log.i(TAG, "abTest event: path = " + experimentPath);
    }

    public static void setExitTime(int seconds) {
        Log.i(TAG, "exit time = " + seconds);
    }

    public static void setLoginAccount(String account, String type) {
        Log.i(TAG, "login account = " + account + ", type = " + type);
    }

    public static void trackEvents(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "event " + eventName + " " + properties);
    }

    /** Adds numeric values to the user's properties. */
    public static void trackUserAdd(Map<String, Object> properties) {
        if (properties == null) {
            return;
        }
        synchronized (userProperties) {
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                Object add = e.getValue();
                Object old = userProperties.get(e.getKey());
                if (add instanceof Number) {
                    Number base = old instanceof Number ? (Number) old : Integer.valueOf(0);
                    if (isWhole(add) && isWhole(base)) {
                        userProperties.put(e.getKey(), base.longValue() + ((Number) add).longValue());
                    } else {
                        userProperties.put(e.getKey(), base.doubleValue() + ((Number) add).doubleValue());
                    }
                } else {
                    Log.w(TAG, "user add: " + e.getKey() + " is not a number: " + add);
                }
            }
            Log.i(TAG, "user add " + properties + " -> " + userProperties);
        }
    }

    public static void trackUserSet(Map<String, Object> properties) {
        if (properties == null) {
            return;
        }
        synchronized (userProperties) {
            userProperties.putAll(properties);
            Log.i(TAG, "user set " + properties + " -> " + userProperties);
        }
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        if (properties == null) {
            return;
        }
        synchronized (userProperties) {
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                if (!userProperties.containsKey(e.getKey())) {
                    userProperties.put(e.getKey(), e.getValue());
                }
            }
            Log.i(TAG, "user set once " + properties + " -> " + userProperties);
        }
    }

    private static boolean isWhole(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static String deviceCountry() {
        Locale locale = null;
        Context c = appContext;
        if (c != null) {
            LocaleList locales = c.getResources().getConfiguration().getLocales();
            if (!locales.isEmpty()) {
                locale = locales.get(0);
            }
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

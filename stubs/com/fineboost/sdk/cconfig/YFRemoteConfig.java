// Stand-in for the Fineboost SDK (not served here): YFRemoteConfig, the online parameters and AB tests.
// No network: the "console" is what test hooks set (setRemoteValue / setRemoteABTestValue). init
// fetches those values and tells onFetchComplete; activeFetchConfig fetches the console again and
// activates, telling onActiveComplete (and the AB-test listener when AB tests are on). Readers see
// only activated values; keys nothing set read "" (or the caller's default for AB tests).
package com.fineboost.sdk.cconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.fineboost.sdk.cconfig.utils.YLog;

import java.util.HashMap;
import java.util.Map;

public class YFRemoteConfig {
    private static final String TAG = "YFRemoteConfig";

    private static YFRemoteConfig instance;

    // What the console holds (set by tests only).
    private static final Map<String, String> consoleValues = new HashMap<>();
    private static final Map<String, String> consoleABValues = new HashMap<>();
    private static final Map<String, String> consoleABPaths = new HashMap<>();

    private final Map<String, String> fetchedValues = new HashMap<>();
    private final Map<String, String> fetchedABValues = new HashMap<>();
    private final Map<String, String> fetchedABPaths = new HashMap<>();
    private final Map<String, String> activeValues = new HashMap<>();
    private final Map<String, String> activeABValues = new HashMap<>();
    private final Map<String, String> activeABPaths = new HashMap<>();

    private ConfigStatusChangedListener listener;
    private ABTestConfigChangedListener abListener;
    private boolean abTestEnabled = false;
    private boolean initialized = false;

    public static synchronized YFRemoteConfig getInstance() {
        if (instance == null) {
            instance = new YFRemoteConfig();
        }
        return instance;
    }

    /** Test hook standing for the console: an online parameter, taken at the next init / fetch. */
    public static void setRemoteValue(String key, String value) {
        synchronized (consoleValues) {
            consoleValues.put(key, value);
        }
    }

    /**
     * Test hook standing for the console: an AB-test value and its experiment path for a key, taken
     * at the next init / fetch.
     */
    public static void setRemoteABTestValue(String key, String value, String experimentPath) {
        synchronized (consoleValues) {
            consoleABValues.put(key, value);
            consoleABPaths.put(key, experimentPath);
        }
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        Log.i(TAG, "settings: " + settings);
    }

    public synchronized void setOnNewConfigfecthed(ConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public synchronized void setABTestEnble(boolean enabled) {
        this.abTestEnabled = enabled;
        Log.i(TAG, "AB test enabled = " + enabled);
    }

    public synchronized void setABTestOnNewConfigfecthed(ABTestConfigChangedListener listener) {
        this.abListener = listener;
    }

    public void init(Context context) {
        final ConfigStatusChangedListener l;
        synchronized (this) {
            initialized = true;
            fetch();
            l = listener;
            Log.i(TAG, "init: fetched " + fetchedValues.size() + " values, " + fetchedABValues.size() + " AB values");
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onFetchComplete();
                }
            }
        });
    }

    /** Fetches the console's current values and activates them. */
    public void activeFetchConfig() {
        synchronized (this) {
            if (!initialized) {
                Log.w(TAG, "activeFetchConfig before init: ignored");
                return;
            }
            fetch();
        }
        activate();
    }

    public synchronized String getConfigValue(String key) {
        String value = activeValues.get(key);
        YLog.d(TAG + " getConfigValue " + key + " = " + value);
        return value == null ? "" : value;
    }

    public synchronized String getABTestValue(String key, String defaultValue) {
        String value = abTestEnabled ? activeABValues.get(key) : null;
        return value == null ? defaultValue : value;
    }

    public synchronized String getExperimentPath(String key) {
        String path = abTestEnabled ? activeABPaths.get(key) : null;
        return path == null ? "" : path;
    }

    // Copies the console into the fetched set. Called with this locked.
    private void fetch() {
        synchronized (consoleValues) {
            fetchedValues.clear();
            fetchedValues.putAll(consoleValues);
            fetchedABValues.clear();
            fetchedABValues.putAll(consoleABValues);
            fetchedABPaths.clear();
            fetchedABPaths.putAll(consoleABPaths);
        }
    }

    private void activate() {
        final ConfigStatusChangedListener l;
        final ABTestConfigChangedListener ab;
        synchronized (this) {
            activeValues.clear();
            activeValues.putAll(fetchedValues);
            activeABValues.clear();
            activeABValues.putAll(fetchedABValues);
            activeABPaths.clear();
            activeABPaths.putAll(fetchedABPaths);
            l = listener;
            ab = abTestEnabled ? abListener : null;
            Log.i(TAG, "activated: " + activeValues + " AB: " + activeABValues);
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onActiveComplete();
                }
                if (ab != null) {
                    ab.onActiveComplete();
                }
            }
        });
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

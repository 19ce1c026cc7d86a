// Stand-in for Firebase Remote Config (not served here): no console is reached; the values a test puts with
// setRemoteValue stand for the console's, and fetchAndActivate activates them (true when that changed the
// active values or nothing was active yet, false otherwise). getString reads the active value, "" when none.
// Logs under the tag "FirebaseRemoteConfig".
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> remoteValues = new HashMap<>();

    private Map<String, String> activeValues;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    /** Like the SDK, needs the default FirebaseApp (throws IllegalStateException otherwise). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
        Log.i(TAG, "settings minimumFetchIntervalInSeconds=" + configSettings.minimumFetchIntervalInSeconds);
        return Tasks.forResult(null);
    }

    /**
     * Completes at once and reads neither the network nor the settings stored by
     * setConfigSettingsAsync, whereas the SDK fetches asynchronously from the server and serves
     * cached values within the minimum fetch interval.
     */
    public Task<Boolean> fetchAndActivate() {
        boolean activated;
        synchronized (FirebaseRemoteConfig.class) {
            Map<String, String> fetched = new HashMap<>(remoteValues);
            activated = activeValues == null || !activeValues.equals(fetched);
            if (activated) {
                activeValues = fetched;
            }
            Log.i(TAG, "fetchAndActivate activated=" + activated + " values=" + activeValues);
        }
        return Tasks.forResult(activated);
    }

    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            String value = activeValues == null ? null : activeValues.get(key);
            return value == null ? "" : value;
        }
    }

    /**
     * Test hook: sets (or, with null, removes) a value on the stand-in console; the next fetchAndActivate
     * makes it active.
     */
    public static void setRemoteValue(String key, String value) {
        synchronized (FirebaseRemoteConfig.class) {
            if (value == null) {
                remoteValues.remove(key);
            } else {
                remoteValues.put(key, value);
            }
        }
    }
}

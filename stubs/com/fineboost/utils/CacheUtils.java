// Stand-in for the Fineboost SDK (not served here): CacheUtils, a small key/value store over the
// SharedPreferences of the context given to YFDataAgent.init (it holds the device id "__did").
package com.fineboost.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtils {
    private static final String PREFS_NAME = "fineboost_cache";

    private final SharedPreferences prefs;

    public CacheUtils(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when the key was never written. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}

// Stand-in for the AppLovin MAX SDK (not served here): the SDK object. initialize answers its listener
// on the main looper with a configuration from the device's country; deep links, the mediation
// debugger and events are logged. It also keeps the stand-in ad network's bids: an ad unit fills only
// when a test has set a bid for it (setBid, cleared by clearBids); the bid is the ad's revenue.
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppLovinSdk {
    static final String TAG = "AppLovinSdk";

    private static AppLovinSdk instance;
    private static final Map<String, Double> bids = new HashMap<>();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinCmpService cmpService = new AppLovinCmpService(settings);
    private final AppLovinEventService eventService = new AppLovinEventService();
    private volatile boolean initialized = false;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    // ---- stand-in calls (tests only) ----

    /** Test hook: from now on, loads of this ad unit fill with an ad of this revenue. */
    public static synchronized void setBid(String adUnitId, double revenue) {
        bids.put(adUnitId, revenue);
        Log.i(TAG, "bid set: " + adUnitId + " = " + revenue);
    }

    /** Test hook: removes all bids, so every load fails with no fill. */
    public static synchronized void clearBids() {
        bids.clear();
        Log.i(TAG, "bids cleared");
    }

    /** The bid set for an ad unit, or null (no fill); read by the stand-in ad classes. */
    public static synchronized Double getBid(String adUnitId) {
        return bids.get(adUnitId);
    }

    // ---- SDK ----

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null)
            instance = new AppLovinSdk(context == null ? null : context.getApplicationContext());
        else if (instance.context == null && context != null)
            instance.context = context.getApplicationContext();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * No server is contacted in this stub. The country comes from the first locale of the given
     * context, or else of the instance's context, and stays empty when there is neither. The SDK's
     * configuration comes from its servers.
     */
    public void initialize(final AppLovinSdkInitializationConfiguration config, final SdkInitializationListener listener) {
        Log.i(TAG, "initialize sdkKey = " + config.sdkKey + ", mediationProvider = " + config.mediationProvider);
        Context c = config.context != null ? config.context : context;
        String country = "";
        if (c != null) {
            Locale locale = c.getResources().getConfiguration().getLocales().get(0);
            if (locale != null)
                country = locale.getCountry();
        }
        final AppLovinSdkConfiguration configuration =
                new AppLovinSdkConfiguration(config.sdkKey, config.mediationProvider, country);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                Log.i(TAG, "initialized: " + configuration);
                if (listener != null)
                    listener.onSdkInitialized(configuration);
            }
        });
    }

    public void processDeepLink(Uri uri) {
        Log.i(TAG, "processDeepLink " + uri);
    }

    /**
     * Only logs the bids in this stub; the SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger (bids: " + bidsSnapshot() + ")");
    }

    private static synchronized String bidsSnapshot() {
        return bids.toString();
    }
}

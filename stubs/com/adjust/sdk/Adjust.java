// Stand-in for the Adjust SDK (not served here): keeps the config from initSdk, gives this install's adid
// (made once, kept in the config context's SharedPreferences) and its attribution (organic, with the config's
// default tracker, unless a test's setAttribution gave another), answers on the main looper, and writes events,
// ad revenue, the push token and third-party sharing to the device log under the tag "Adjust". Nothing is sent
// anywhere.
package com.adjust.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final String PREFS = "adjust_stand_in";

    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;
    private static final List<OnAdidReadListener> pendingAdidListeners = new ArrayList<>();
    private static final List<OnAttributionReadListener> pendingAttributionListeners = new ArrayList<>();

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.e(TAG, "Adjust SDK is already initialized");
            return;
        }
        if (adjustConfig == null || adjustConfig.context == null || TextUtils.isEmpty(adjustConfig.appToken)) {
            Log.e(TAG, "Adjust config is not valid, the SDK is not initialized");
            return;
        }
        config = adjustConfig;
        SharedPreferences prefs = config.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        adid = prefs.getString("adid", null);
        if (adid == null) {
            // This stub makes the adid on the device as a random UUID without dashes; the real SDK
            // receives the adid from Adjust's backend.
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }

        attribution = organic();

        Log.i(TAG, "initSdk appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel + " defaultTracker=" + config.defaultTracker + " adid=" + adid);

        // The attribution callback fires when this install's attribution is new or differs from the kept one.
        String keptTracker = prefs.getString("attribution_tracker", null);
        boolean known = prefs.contains("attribution_tracker");
        if (!known || !TextUtils.equals(keptTracker, attribution.trackerToken)) {
            prefs.edit().putString("attribution_tracker", attribution.trackerToken).apply();
            attributionChanged();
        }

        for (OnAdidReadListener listener : pendingAdidListeners) {
            answerAdid(listener);
        }
        pendingAdidListeners.clear();
        for (OnAttributionReadListener listener : pendingAttributionListeners) {
            answerAttribution(listener);
        }
        pendingAttributionListeners.clear();
    }

    /**
     * Test hook: stands for Adjust's servers attributing this install anew (null: organic again). Keeps it
     * for getAttribution and tells the config's attribution listener on the main looper, as the SDK does.
     */
    public static synchronized void setAttribution(AdjustAttribution newAttribution) {
        if (config == null) {
            Log.e(TAG, "attribution before initSdk, dropped: " + newAttribution);
            return;
        }
        attribution = newAttribution != null ? newAttribution : organic();
        attributionChanged();
    }

    // Tells the config's attribution listener on the main looper, as the SDK does.
    private static void attributionChanged() {
        Log.i(TAG, "attribution changed: " + attribution);
        final OnAttributionChangedListener changed = config.onAttributionChangedListener;
        final AdjustAttribution current = attribution;
        if (changed != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    changed.onAttributionChanged(current);
                }
            });
        }
    }

    // Nothing attributes this install to a campaign here, so it is organic under the default tracker.
    private static AdjustAttribution organic() {
        AdjustAttribution organic = new AdjustAttribution();
        organic.trackerToken = config.defaultTracker;
        organic.trackerName = "Organic";
        organic.network = "Organic";
        organic.campaign = "";
        organic.adgroup = "";
        organic.creative = "";
        organic.clickLabel = "";
        return organic;
    }

    /**
     * Only logs in this stub; in the real SDK onResume and onPause start and pause its session
     * tracking.
     */
    public static void onResume() {
        Log.d(TAG, "session resumed");
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }

    /** Answers at once from what is kept; before initSdk the request waits for it. */
    public static synchronized void getAdid(OnAdidReadListener listener) {
        if (config == null) {
            pendingAdidListeners.add(listener);
            return;
        }
        answerAdid(listener);
    }

    /** Answers at once from what is kept; before initSdk the request waits for it. */
    public static synchronized void getAttribution(OnAttributionReadListener listener) {
        if (config == null) {
            pendingAttributionListeners.add(listener);
            return;
        }
        answerAttribution(listener);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "trackEvent before initSdk, dropped: " + event);
            return;
        }
        Log.i(TAG, "event " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (config == null) {
            Log.e(TAG, "trackAdRevenue before initSdk, dropped: " + adRevenue);
            return;
        }
        Log.i(TAG, "ad revenue " + adRevenue);
    }

    public static void setPushToken(String token, Context context) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("push_token", token).apply();
        }
        Log.i(TAG, "push token " + token);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        Log.i(TAG, "third-party sharing " + thirdPartySharing);
    }

    /**
     * Test hook: stands for a deferred deep link that Adjust's attribution would bring. Hands it on the main
     * looper to the config's deferred deep link listener, and opens it in this app when the listener returns
     * true (or when there is no listener), as the SDK does.
     */
    public static synchronized void deliverDeferredDeeplink(final Uri deeplink) {
        if (config == null) {
            Log.e(TAG, "deferred deep link before initSdk, dropped: " + deeplink);
            return;
        }
        final AdjustConfig current = config;
        post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "deferred deep link " + deeplink);
                OnDeferredDeeplinkResponseListener listener = current.onDeferredDeeplinkResponseListener;
                boolean open = listener == null || listener.launchReceivedDeeplink(deeplink);
                if (!open) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, deeplink);
                intent.setPackage(current.context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    current.context.startActivity(intent);
                    Log.i(TAG, "opened deferred deep link " + deeplink);
                } catch (Exception e) {
                    Log.e(TAG, "cannot open deferred deep link " + deeplink + ": " + e);
                }
            }
        });
    }

    private static void answerAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    private static void answerAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(attribution);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

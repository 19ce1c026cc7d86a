/*
 * Wraps one private SharedPreferences file, "plugin_sp", with a typed getter and setter per key.
 * Every call looks the file up again through DexApplication.instance, so none of it may run before
 * that instance is set. Writes use apply, which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.alvelix.plugin.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvelix.plugin.context.DexApplication;

/**
 * The plug-in's settings, kept in the SharedPreferences of DexApplication.instance.
 */
public class SPUtils {

    private static SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    private SharedPreferences sp() {
        // The platform caches SharedPreferences per name, so each lookup returns the same object.
        return DexApplication.instance.getSharedPreferences("plugin_sp", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences has no double type, so the value is kept as its 64-bit IEEE pattern in a
     * long. The default is the bits of 0.0, which are 0L, so a missing key reads as 0.0.
     */
    private double getDouble(String key) {
        return Double.longBitsToDouble(sp().getLong(key, Double.doubleToLongBits(0)));
    }

    private void putDouble(String key, double value) {
        // Storing the raw bits keeps every double exactly: 1.5 reads back as 1.5, with no rounding
        // through a string or a float.
        sp().edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public boolean getFacebookInit() {
        return sp().getBoolean("FACEBOOK_INIT", false);
    }

    public void setFacebookInit(boolean init) {
        sp().edit().putBoolean("FACEBOOK_INIT", init).apply();
    }

    public boolean getFirebaseInit() {
        return sp().getBoolean("FIREBASE_INIT", false);
    }

    public void setFirebaseInit(boolean init) {
        sp().edit().putBoolean("FIREBASE_INIT", init).apply();
    }

    public int getFirebaseHitEvent() {
        // A missing key reads as 0.
        return sp().getInt("FIREBASE_HIT_EVENT", 0);
    }

    public void setFirebaseHitEvent(int hit) {
        sp().edit().putInt("FIREBASE_HIT_EVENT", hit).apply();
    }

    public void setFirebaseNetworkValue(String network) {
        putString("FIREBASE_NETWORK", network);
    }

    public String getMaxMultiAdUnits() {
        // A missing key reads as an empty string, not null.
        return getString("MAX_MULTI_AD_UNITS", "");
    }

    public void setMaxMultiAdUnits(String multiAdUnits) {
        putString("MAX_MULTI_AD_UNITS", multiAdUnits);
    }

    public double getMaxNgsRevenue() {
        return getDouble("MAX_NGS_REVENUE");
    }

    public void setMaxNgsRevenue(double revenue) {
        putDouble("MAX_NGS_REVENUE", revenue);
    }

    public double getMaxVideoRevenue() {
        return getDouble("MAX_VIDEO_REVENUE");
    }

    public void setMaxVideoRevenue(double revenue) {
        putDouble("MAX_VIDEO_REVENUE", revenue);
    }

    public String getRegion() {
        return getString("REGION", "");
    }

    public void setRegion(String region) {
        putString("REGION", region);
    }

    public boolean isRemoveAds() {
        return sp().getBoolean("REMOVE_ADS", false);
    }

    public boolean isLoadAds() {
        // Unlike the other flags, a missing LOAD_ADS reads as true, so ads load until the key is
        // written false.
        return sp().getBoolean("LOAD_ADS", true);
    }

    public boolean getAdjustMopubStatus() {
        return sp().getBoolean("ADJUST_MOPUB_STATUS", false);
    }
}

/*
 * Guards every Facebook SDK call with a flag stored in SPUtils, so nothing runs when that flag is
 * false. onCreate performs the SDK start-up sequence at most once per instance. logEvent builds a
 * new logger for each event, bound to DexApplication.instance.
 */
package com.alvelix.plugin.customize.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.utility.SPUtils;

public class FBEventMgr {
    private static FBEventMgr instance;
    private boolean m_IsInitStarted = false;
    public static FBEventMgr getInstance() {
        if(null == instance) {
            instance = new FBEventMgr();
        }
        return instance;
    }
    public boolean isInit() {

        // Reads the persisted setting that enables Facebook. It does not report whether onCreate
        // has already started the SDK.
        return SPUtils.getInstance().getFacebookInit();
    }

    public void setIsDebugEnabled() {
        if (!isInit()) {
            return;
        }
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    public void logEvent(String eventName, Bundle bundle) {
        if (!isInit()) {
            return;
        }
        AppEventsLogger.newLogger(DexApplication.instance).logEvent(eventName, bundle);
    }

    public void onCreate(Context context) {

        if (!isInit()) {
            return;
        }

        if (m_IsInitStarted) {
            return;
        }
        if (context == null) {
            return;
        }
        // The flag is set before the SDK calls, so a later onCreate returns at once even if this
        // start-up throws partway through.
        m_IsInitStarted = true;
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
    }

}

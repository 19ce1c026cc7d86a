/*
 * Sends tagged debug messages both to the plugin event system and to logcat, but only while
 * Utility.isDebug is true for the PluginMgr instance. Each public method fixes a tag under the
 * "Focus-" prefix and passes the message to the private Log. The banner, native, NGS, splash and
 * video helpers share the "Focus-Ads" tag with Log_ADS, so their lines cannot be told apart by
 * tag.
 */
package com.alvelix.plugin.utility;

import android.util.Log;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.system.EventSystem;

public class LogUtils {

    private static LogUtils instance;

    private void Log(String tag, String content) {
        // Returning here skips both the event and the logcat line, so outside debug neither
        // receives the message.
        if(!Utility.isDebug(PluginMgr.getInstance())){
            return;
        }
        // The event carries tag and content in one string joined by "&*&*&*". For example, tag
        // "Focus-IAP" with "paid" becomes "Focus-IAP&*&*&*paid". A listener has to split on that
        // marker, so content that itself contains the marker can't be told apart from it.
        EventSystem.getInstance().onReceiveEvent(291, tag + "&*&*&*" + content);
        Log.i(tag, content);
    }

    /**
     * Created lazily on the first call. Every later call returns that same instance, which holds
     * no state.
     */
    public static LogUtils getInstance() {
        if (instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    public void Log_ADS(String msg) {
        Log("Focus-Ads", msg);
    }

    public void Log_AIHelp(String msg) {
        Log("Focus-AIHelp", msg);
    }

    public void Log_Adjust(String msg) {
        Log("Focus-Adjust", msg);
    }

    public void Log_Antiaddiction(String msg) {
        Log("Focus-Antiaddiction", msg);
    }

    public void Log_Auth(String msg) {
        Log("Focus-Auth", msg);
    }

    public void Log_Banner(String msg) {
        Log("Focus-Ads", msg);
    }

    public void Log_CloudStorage(String msg) {
        Log("Focus-CloudStorage", msg);
    }

    public void Log_DeepLink(String msg) {
        Log("Focus-DeepLink", msg);
    }

    public void Log_EASPro(String msg) {
        Log("Focus-EASPro", msg);
    }

    public void Log_Event(String msg) {
        Log("Focus-EVENT", msg);
    }

    public void Log_Facebook(String msg) {
        Log("Focus-Facebook", msg);
    }
    public void Log_Firebase(String msg) {
        Log("Focus-Firebase", msg);
    }
    public void Log_GameCode(String msg) {
        Log("Focus-GameCode", msg);
    }

    public void Log_Google(String msg) {
        Log("Focus-Google", msg);
    }
    public void Log_IAP(String msg) {
        Log("Focus-IAP", msg);
    }

    public void Log_Max(String msg) {
        Log("Focus-Max", msg);
    }

    public void Log_NATIVE(String msg) {
        Log("Focus-Ads", msg);
    }

    public void Log_NGS(String msg) {
        Log("Focus-Ads", msg);
    }

    public void Log_PGS(String msg) {
        Log("Focus-PGS", msg);
    }
    public void Log_Promotion(String msg) {
        Log("Focus-Promotion", msg);
    }

    public void Log_Push(String msg) {
        Log("Focus-Push", msg);
    }

    public void Log_RATE(String msg) {
        Log("Focus-RATE", msg);
    }

    public void Log_Rank(String msg) {
        Log("Focus-Rank", msg);
    }

    public void Log_SPLASH(String msg) {
        Log("Focus-Ads", msg);
    }

    /**
     * The suffix is appended with no separator. For example, tagSuffix "Banner" gives the tag
     * "Focus-StrategyBanner".
     */
    public void Log_Strategy(String tagSuffix, String msg) {
        Log("Focus-Strategy" + tagSuffix, msg);
    }

    public void Log_Test(String msg) {
        Log("Focus-Test", msg);
    }

    public void Log_Time(String msg) {
        Log("Focus-Time", msg);
    }

    public void Log_TopOn(String msg) {
        Log("Focus-TopOn", msg);
    }

    public void Log_UMP(String msg) {
        Log("Focus-UMP", msg);
    }

    public void Log_VIDEO(String msg) {
        Log("Focus-Ads", msg);
    }

    /**
     * Free-form tag. For example, tagSuffix "Login" logs under "Focus-Login".
     */
    public void Log_xxxx(String tagSuffix, String msg) {
        Log("Focus-" + tagSuffix, msg);
    }
}

/*
 * Decides whether debug behaviour is on and gates logging and Facebook event debugging on it.
 * Debug mode is on when the manifest marks the app debuggable or the online "_config" parameter
 * carries a debug value of 1 or more. The check runs again on every Log and init call, so a
 * changed online value takes effect on the next call.
 */
package com.alvelix.plugin.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.facebook.FBEventMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;

import java.util.Map;

public class DebugUtils {

    public static final String TAG_STRATEGY = "TW_STRATEGY";
    public static final String TAG_CALL     = "TW_NODE_CALL";
    public static final String TAG_INFO     = "TW_INFO";
    public static final String TAG_DEVELOP  = "TW_DEVELOP";

    public static final String TAG_EVENT = "TGameEvent";


    private static DebugUtils instance = null;
    public static DebugUtils getInstance(){
        if(instance == null){
            instance = new DebugUtils();
        }
        return instance;
    }

    private boolean isDebugMode(Context context)
    {
        return isDebuggableBuild(context) || isDebugOnline();
    }
    private boolean isDebugOnline()
    {
        // The config uses the {key=value} form that parseParams reads, so "{debug=1}" gives true.
        // A missing key gives parseInt(null) = 0, which means false.
        Map<String,String> param = ParseUtils.parseParams(FineAdsMgr.getInstance().getOnlineParam("_config"));
        int debug = ParseUtils.parseInt(param.get("debug"));
        return debug >= 1;
    }
    private boolean isDebuggableBuild(Context context)
    {
        int pkFlag = 0;

        try {
            ApplicationInfo info = context.getApplicationInfo();
            pkFlag = info.flags;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return (pkFlag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    public void Log(String tag, String info){
        if(isDebugMode(DexApplication.instance)){
            Log.d(tag, info);
        }
    }
    public void init(Context ctx){
        if(isDebugMode(ctx)){
            FBEventMgr.getInstance().setIsDebugEnabled();
        }
    }
}

// Stand-in for the AIHelp SDK (not served here): AIHelpSupport, the customer-support panel. No
// network: init succeeds when appKey, domain and appId are all non-empty and answers the init
// callback (also one set right after init); unread-count polling reports that no message waits
// (there is no support team here to send one). show, user info and language are written to the
// device log (tag "AIHelp"). Callbacks run on the main looper.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public class AIHelpSupport {
    private static final String TAG = "AIHelp";

    private static boolean initialized = false;
    private static boolean initAnswerPending = false;
    private static boolean initResult = false;
    private static String initMessage = "";
    private static OnAIHelpInitializedCallback initCallback;

    public static void init(Context context, String appKey, String domain, String appId) {
        synchronized (AIHelpSupport.class) {
            if (context == null) {
                initResult = false;
                initMessage = "context is null";
            } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
                initResult = false;
                initMessage = "missing setting:" + (TextUtils.isEmpty(appKey) ? " appKey" : "")
                        + (TextUtils.isEmpty(domain) ? " domain" : "") + (TextUtils.isEmpty(appId) ? " appId" : "");
            } else {
                initResult = true;
                initMessage = "initialized: " + domain + " / " + appId;
            }
            initialized = initResult;
            initAnswerPending = true;
            Log.i(TAG, "init " + (initResult ? "ok" : "failed") + ": " + initMessage);
        }
        postMain(new Runnable() {
            @Override
            public void run() {
                answerInit();
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        boolean pending;
        synchronized (AIHelpSupport.class) {
            initCallback = callback;
            pending = initAnswerPending;
        }
        if (pending) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    answerInit();
                }
            });
        }
    }

    public static void startUnreadMessageCountPolling(final OnMessageCountArrivedCallback callback) {
        Log.i(TAG, "unread polling started" + (initialized ? "" : " (not initialized)"));
        if (callback != null) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onMessageCountArrived(0);
                }
            });
        }
    }

    public static void show(String entranceId) {
        Log.i(TAG, "show entrance " + entranceId + (initialized ? "" : " (not initialized)"));
    }

    public static void show(ApiConfig config) {
        Log.i(TAG, "show " + config + (initialized ? "" : " (not initialized)"));
    }

    public static void updateUserInfo(UserConfig config) {
        Log.i(TAG, "user info " + config);
    }

    public static void updateSDKLanguage(String lang) {
        Log.i(TAG, "language " + lang);
    }

    private static void answerInit() {
        OnAIHelpInitializedCallback cb;
        boolean result;
        String message;
        synchronized (AIHelpSupport.class) {
            if (!initAnswerPending || initCallback == null) {
                return;
            }
            initAnswerPending = false;
            cb = initCallback;
            result = initResult;
            message = initMessage;
        }
        cb.onAIHelpInitialized(result, message);
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

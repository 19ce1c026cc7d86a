// Stand-in for the Fineboost SDK (not served here): YFGameCode, game codes (CD keys). No server: the
// codes that exist are the ones a test registers (registerCode). A code activates once; a used,
// unknown or empty code, or a call before init, answers an error. query gives a registered code's
// content. State is in memory; answers run on the main looper and are logged under tag "YFGameCode".
package com.fineboost.gameops;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fineboost.utils.DLog;

import java.util.HashMap;
import java.util.Map;

public class YFGameCode {
    private static final String TAG = "YFGameCode";

    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_EMPTY_CODE = 2;
    public static final int ERROR_UNKNOWN_CODE = 3;
    public static final int ERROR_CODE_USED = 4;

    private static boolean initialized = false;
    // code -> content, and code -> the user id that activated it
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> usedBy = new HashMap<>();

    /** Test hook standing for the server: makes a code exist with its content (unused again). */
    public static synchronized void registerCode(String code, String content) {
        codes.put(code, content);
        usedBy.remove(code);
    }

    public static synchronized void init(Context context) {
        initialized = context != null;
        Log.i(TAG, "init: " + (initialized ? "ok" : "no context"));
    }

    public static void activate(String userId, final String cdKey, final GCActivateListener listener) {
        final int error;
        final String msg;
        synchronized (YFGameCode.class) {
            if (!initialized) {
                error = ERROR_NOT_INITIALIZED;
                msg = "not initialized";
            } else if (TextUtils.isEmpty(cdKey)) {
                error = ERROR_EMPTY_CODE;
                msg = "empty code";
            } else if (!codes.containsKey(cdKey)) {
                error = ERROR_UNKNOWN_CODE;
                msg = "unknown code";
            } else if (usedBy.containsKey(cdKey)) {
                error = ERROR_CODE_USED;
                msg = "code already used";
            } else {
                usedBy.put(cdKey, userId);
                error = 0;
                msg = "";
            }
        }
        Log.i(TAG, "activate " + cdKey + " for " + userId + ": " + (error == 0 ? "ok" : msg));
        DLog.d("activate " + cdKey + " -> " + error);
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == 0) {
                    listener.onCompleted(cdKey);
                } else {
                    listener.onError(cdKey, error, msg);
                }
            }
        });
    }

    public static void query(final String cdKey, final GCQueryListener listener) {
        final int error;
        final String msg;
        final GameCode result;
        synchronized (YFGameCode.class) {
            if (!initialized) {
                error = ERROR_NOT_INITIALIZED;
                msg = "not initialized";
                result = null;
            } else if (TextUtils.isEmpty(cdKey)) {
                error = ERROR_EMPTY_CODE;
                msg = "empty code";
                result = null;
            } else if (!codes.containsKey(cdKey)) {
                error = ERROR_UNKNOWN_CODE;
                msg = "unknown code";
                result = null;
            } else {
                error = 0;
                msg = "";
                result = new GameCode(cdKey, codes.get(cdKey));
            }
        }
        Log.i(TAG, "query " + cdKey + ": " + (error == 0 ? "content = " + result.getContent() : msg));
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == 0) {
                    listener.onCompleted(result);
                } else {
                    listener.onFailed(error, msg);
                }
            }
        });
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

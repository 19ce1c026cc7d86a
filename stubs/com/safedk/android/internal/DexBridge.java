// Stand-in for SafeDK's application hook (not served here): logs that the application starts.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getPackageName());
    }
}

// Stand-in for the Facebook SDK's app events (not served here): writes each event with its parameters to the
// device log under the tag "AppEventsLogger"; nothing is sent anywhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder("event ").append(eventName).append(" {");
        if (parameters != null) {
            boolean first = true;
            for (String key : parameters.keySet()) {
                line.append(first ? "" : ", ").append(key).append('=').append(parameters.get(key));
                first = false;
            }
        }
        line.append("} app=").append(packageName);
        Log.i(TAG, line.toString());
    }
}

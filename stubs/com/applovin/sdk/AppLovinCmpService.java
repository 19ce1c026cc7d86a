// Stand-in for the AppLovin MAX SDK (not served here): the consent (CMP) flow. No form is shown here:
// showCmpForExistingUser answers on the main looper, with no error when the terms and privacy policy
// flow is enabled in the settings, and with an AppLovinCmpError otherwise.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    private final AppLovinSdkSettings settings;

    AppLovinCmpService(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    /**
     * The activity is only logged in this stub, unlike the SDK, which shows its consent form over
     * it.
     */
    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        final AppLovinCmpError error = settings.getTermsAndPrivacyPolicyFlowSettings().enabled
                ? null
                : new AppLovinCmpError(1, "Terms and privacy policy flow is not enabled");
        Log.i(AppLovinSdk.TAG, "showCmpForExistingUser activity = " + activity + ", error = " + error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onCompleted(error);
            }
        });
    }
}

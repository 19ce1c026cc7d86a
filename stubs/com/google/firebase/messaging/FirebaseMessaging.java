// Stand-in for Firebase Cloud Messaging (not served here): the token is made once per install and kept in the
// default FirebaseApp context's SharedPreferences. Logs under the tag
// "FirebaseMessaging". Nothing is sent anywhere.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS = "firebase_messaging_stand_in";
    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /** Like the SDK, needs the default FirebaseApp (throws IllegalStateException otherwise). */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // Random bytes made on the device and never registered with Firebase Cloud Messaging,
            // so no message can reach this token.
            token = randomPart(16) + ":APA91b" + randomPart(96);
            prefs.edit().putString("token", token).apply();
            Log.i(TAG, "new token " + token);
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> setNotificationDelegationEnabled(boolean enabled) {
        // Changes no setting here; only the call is logged.
        Log.i(TAG, "setNotificationDelegationEnabled " + enabled);
        return Tasks.forResult(null);
    }

    private static String randomPart(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

// Stand-in for Firebase Cloud Messaging's service (not served here): a plain Service whose callbacks write what
// they get to the device log under the tag "FirebaseMessaging"; subclasses override them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";

    /**
     * Logs the message, whereas the SDK's default body does nothing.
     */
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "message received " + message);
    }

    public void onDeletedMessages() {
        Log.i(TAG, "messages deleted");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

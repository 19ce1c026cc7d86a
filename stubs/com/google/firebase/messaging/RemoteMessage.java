// Stand-in for Firebase Cloud Messaging's message (not served here): a message built from the extras an FCM
// intent carries ("from" is the sender); tests make one from a Bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    @Override
    public String toString() {
        return "RemoteMessage" + bundle;
    }
}

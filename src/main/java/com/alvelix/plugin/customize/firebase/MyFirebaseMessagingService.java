/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the sender of each incoming
 * message, and the signal that pending messages were deleted before delivery.
 */
package com.alvelix.plugin.customize.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvelix.plugin.utility.LogUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LogUtils.getInstance().Log_Push(" onDeletedMessages ");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // 记录消息来源
        if (remoteMessage != null) {
            LogUtils.getInstance().Log_Push("From: " + remoteMessage.getFrom());
        }
    }
}

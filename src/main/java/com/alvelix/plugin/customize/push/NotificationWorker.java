/*
 * Runs as a WorkManager job that reads an id, a title and a text from its input data and posts one
 * notification under that id. Tapping the notification opens PluginMgr with the id attached as the
 * push_id extra. doWork pulls the input and calls showNotification, which makes sure the
 * game_notify channel exists on API 26+, builds the tap intent and posts the notification.
 * createForegroundInfo separately builds a low-importance worker_fg notification wrapped in
 * ForegroundInfo under id 2001.
 */
package com.alvelix.plugin.customize.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.onicore.stone.R;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.utility.LogUtils;

/**
 * PushMgr.schedule enqueues this worker with the same three input keys that doWork reads, and each
 * run of a periodic request posts again under the same id.
 */
public class NotificationWorker extends Worker {

    public NotificationWorker (Context context, WorkerParameters workerParams)
    {

        super(context, workerParams);
    }

    private ForegroundInfo createForegroundInfo()
    {

        Context context = getApplicationContext();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "worker_fg";
        // Channels exist only from API 26. Re-creating a channel with an existing id keeps the
        // user's settings for it, so doing this on every call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(channelId, "Background Task",
                    NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(ch);
        }

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("处理中")
                .setContentText("正在准备通知")
                .build();

        return new ForegroundInfo(2001, notification);
    }

    private void showNotification(int notify_id,String title,String text)
    {
        Context context = getApplicationContext();
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "game_notify";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(channelId, "Game Notify",
                    NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(ch);
        }

        // The push_id extra is what PushMgr.handlePushIntent reads back, and it treats -1 as no
        // push.
        Intent intent = new Intent(context, PluginMgr.class);
        intent.putExtra("push_id", notify_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using notify_id as the request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of one already held for that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notify_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification n = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // A notification already on screen with the same id is replaced rather than duplicated.
        nm.notify(notify_id, n);

        LogUtils.getInstance().Log_Push(" 发送push成功 === "+notify_id);

    }

    @NonNull
    @Override
    public Result doWork ()
    {

        // A missing notify_id defaults to 0, and a missing title or text arrives as null and is
        // passed on unchanged.
        int notify_id = getInputData().getInt("notify_id",0);
        String title = getInputData().getString("title");
        String text = getInputData().getString("text");
        showNotification(notify_id,title,text);

        return Result.success();
    }
}

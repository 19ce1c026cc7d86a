/*
 * Wraps local push scheduling and notification-permission handling behind a lazily created
 * singleton. schedule turns each push into a unique WorkManager job named local_push_ plus the id,
 * tagged TG_LOCAL_PUSH and running NotificationWorker. Because of that name and tag,
 * cancelUniqueWork cancels one push by id and removeAllPush cancels every scheduled push.
 * requestNotificationPermission and onRequestPermissionsResult report the permission outcome as
 * event 2049 through EventSystem. handlePushIntent reports a tapped push as event 2080 and keeps
 * its id in m_PushID, while the remaining methods check settings or open system settings screens.
 */
package com.alvelix.plugin.customize.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;

import java.util.concurrent.TimeUnit;

public class PushMgr {

    /**
     * 单例
     */

    private static PushMgr instance;

    public static PushMgr getInstance ()
    {

        if (instance == null) {
            instance = new PushMgr();
        }
        return instance;
    }

    /**
     * This is the request code passed to requestPermissions; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private final int REQUEST_NOTIFICATION_PERMISSION = 10008;

    /**
     * Holds the id of the last tapped push, set by handlePushIntent, and stays -1 until an intent
     * carrying push_id arrives.
     */
    public int m_PushID = -1;

    /**
     * Every request built by schedule carries this tag, single and periodic alike, so
     * removeAllPush reaches both kinds.
     */
    private final String ALL_PUSH_TAG = "TG_LOCAL_PUSH";

    public void cancelUniqueWork (Context context, int notify_id)
    {

        LogUtils.getInstance().Log_Push(" 取消推送 notify_id = " + notify_id);
        // The name must match the one built in schedule; for example, notify_id 5 gives
        // local_push_5.
        String uniqueName = "local_push_" + notify_id;
        WorkManager.getInstance(context).cancelUniqueWork(uniqueName);
    }

    /**
     * 检测权限状态
     */
    public boolean checkNotific (Context context)
    {

        // This reflects whether the app's notifications are enabled as a whole, not the state of
        // any single channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void gotoSetting (Context context)
    {

        // If the notification-settings screen can't be started, the catch falls back to the app
        // details page.
        try {
            // 尝试跳转到应用通知设置页面（新版推荐）
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            // 某些低版本机型兼容性兜底方案
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    public void handlePushIntent (Intent intent)
    {

        if (intent != null) {
            // An intent without push_id yields -1 and is ignored, so a push scheduled with
            // notify_id -1 would look the same as no push.
            int push_id = intent.getIntExtra("push_id", -1);
            if (push_id != -1) {
                m_PushID = push_id;
                LogUtils.getInstance().Log_Push(" 玩家点击push id = " + push_id);
                // The id is sent to EventSystem as a decimal string; for example, 7 becomes "7".
                EventSystem.getInstance().onReceiveEvent(2080, push_id + "");
            }
        }
    }

    /**
     * 是否已忽略电池优化
     */
    public boolean isIgnoring (Context context)
    {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When the power service is unavailable this returns false, the same answer as not
        // ignoring optimizations.
        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return false;
    }

    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {

        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            // Only the first result is checked, matching the single permission requested. An empty
            // array, as after an interrupted dialog, counts as denial and sends "false".
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.getInstance().Log_Push(" 玩家已允许通知 ");
                // 用户点击允许
                EventSystem.getInstance().onReceiveEvent(2049, "true");
            } else {
                LogUtils.getInstance().Log_Push(" 玩家已拒绝通知，请跳转到设置页 ");
                // 用户点击拒绝
                EventSystem.getInstance().onReceiveEvent(2049, "false");
            }
        }
    }

    public void removeAllPush ()
    {

        // This uses PluginMgr's instance as the context, so that instance must already exist.
        WorkManager.getInstance(PluginMgr.getInstance()).cancelAllWorkByTag(ALL_PUSH_TAG); // 取消所有任务（使用tag）
    }

    public void requestIgnoreBatteryOptimizations (Context context)
    {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // The check only logs; the app details page opens whether or not optimizations are already
        // ignored.
        boolean ignoringOptimizations = pm.isIgnoringBatteryOptimizations(context.getPackageName());
        if (ignoringOptimizations) {
            LogUtils.getInstance().Log_Push(" 已忽略电池优化~ ");
        }
        // 跳转到应用详情设置页
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * The outcome goes out as event 2049: "true" when the permission is already granted, and
     * "unknown" below API 33. Otherwise the answer comes later, through onRequestPermissionsResult
     * with request code 10008.
     */
    public void requestNotificationPermission ()
    {
// Android 13（API 33）及以上才需要请求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(PluginMgr.getInstance(),
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // 未授权 -> 申请
                LogUtils.getInstance().Log_Push(" 玩家请求权限 ===》 开始请求权限 ");

                ActivityCompat.requestPermissions(
                        PluginMgr.getInstance(),
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_NOTIFICATION_PERMISSION
                );
            } else {
                // 已授权
                LogUtils.getInstance().Log_Push(" 玩家请求权限 ===》 已同意权限 ");
                EventSystem.getInstance().onReceiveEvent(2049, "true");
            }
        } else {
            // Android 13 以下默认是允许的
            LogUtils.getInstance().Log_Push(" 玩家请求权限 ===》 Android13以下 ");
            EventSystem.getInstance().onReceiveEvent(2049, "unknown");
        }
    }

    /**
     * @param context
     * @param notify_id     通知id  每个推送暂时一样的id（以方便取消时候能操作）
     * @param title         标题
     * @param text          文案
     * @param firstTime     首次延迟（秒）
     * @param repeatingTime 重复间隔（秒），小于等于 0 代表单次推送
     */
    public void schedule (Context context, int notify_id, String title, String text, long firstTime, long repeatingTime)
    {

        // The keys must match those NotificationWorker.doWork reads.
        Data data = new Data.Builder()
                .putInt("notify_id", notify_id)
                .putString("title", title)
                .putString("text", text)
                .build();

        String uniqueName = "local_push_" + notify_id;

        // A repeatingTime of 0 or less selects a one-time request; for example, firstTime 60 with
        // repeatingTime 0 posts once after about a minute.
        if (repeatingTime <= 0) {
            LogUtils.getInstance().Log_Push(" 发送单次推送 notify_id = " + notify_id + " title = " + title + " text = " + text + " firstTime = " + firstTime);
            // 单次延时
            OneTimeWorkRequest once = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInitialDelay(firstTime, TimeUnit.SECONDS)
                    .addTag(ALL_PUSH_TAG)
                    .setInputData(data)
                    .build();
            // REPLACE cancels any pending push of the same name, so rescheduling an id overrides
            // it instead of adding a second one.
            WorkManager.getInstance(context).enqueueUniqueWork(uniqueName, ExistingWorkPolicy.REPLACE, once);
        } else {
            // Intervals under 900 seconds are raised to 900, WorkManager's 15-minute minimum. For
            // example, repeatingTime 300 repeats every 900 seconds, while 3600 stays 3600.
            LogUtils.getInstance().Log_Push(" 发送循环推送 notify_id = " + notify_id + " title = " + title + " text = " + text + " firstTime = " + firstTime + " repeatingTime = " + repeatingTime);
            // 周期任务（Android 最小周期 ~15分钟)
            PeriodicWorkRequest periodic = new PeriodicWorkRequest.Builder(NotificationWorker.class, Math.max(repeatingTime, 900),
                    TimeUnit.SECONDS)
                    .setInitialDelay(firstTime, TimeUnit.SECONDS)
                    .addTag(ALL_PUSH_TAG)
                    .setInputData(data)
                    .build();
            // CANCEL_AND_REENQUEUE drops any push with the same notify_id, single or repeating, and
            // schedules this one instead.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(uniqueName, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, periodic);
        }
    }
}

/*
 * Tests PushMgr's local notifications on WorkManager and their way back into PluginMgr. schedule
 * takes a context, id, title, text, a delay and a repeat in seconds; it enqueues unique work
 * "local_push_" + id tagged TG_LOCAL_PUSH, single when the repeat is 0 and periodic otherwise. The
 * worker posts a notification whose tap reopens PluginMgr with push_id, reported on 2080. Other
 * tests cover the notification permission result on 2049, the notifications-enabled and
 * battery-optimization checks, and the settings screens they open. start() clears WorkManager
 * first so no earlier test's work remains.
 */
package com.alvelix.plugin.customize.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String TAG = "TG_LOCAL_PUSH";
    /**
     * The permission as the array form the shadow grant and deny calls and the request result use.
     */
    private static final String[] PERM = {Manifest.permission.POST_NOTIFICATIONS};

    @Test
    public void schedulesSingleAndRepeatingPushes() throws Exception {
        PluginMgr a = start();
        PushMgr.getInstance().schedule(a, 11, "Title", "Text", 60, 0);
        PushMgr.getInstance().schedule(a, 12, "Title", "Text", 120, 60);

        WorkInfo once = only(a, 11);
        assertEquals(WorkInfo.State.ENQUEUED, once.getState());
        assertTrue(once.getTags().contains(TAG));
        // The 60-second delay becomes 60,000 ms, and a repeat of 0 leaves no periodicity info.
        assertEquals(60_000, once.getInitialDelayMillis());
        assertNull(once.getPeriodicityInfo());
        WorkInfo periodic = only(a, 12);
        assertEquals(WorkInfo.State.ENQUEUED, periodic.getState());
        assertTrue(periodic.getTags().contains(TAG));
        assertEquals(120_000, periodic.getInitialDelayMillis());
        // Repeats at least 15 minutes apart.
        assertEquals(15 * 60_000, periodic.getPeriodicityInfo().getRepeatIntervalMillis());
    }

    @Test
    public void cancelUniqueWorkAndRemoveAllPushCancel() throws Exception {
        PluginMgr a = start();
        for (int id = 11; id <= 13; id++) {
            // Id 13 repeats every 900 s, so the cancelled work includes a periodic job.
            PushMgr.getInstance().schedule(a, id, "Title", "Text", 60, id == 13 ? 900 : 0);
        }
        PushMgr.getInstance().cancelUniqueWork(a, 11);
        assertEquals(WorkInfo.State.CANCELLED, only(a, 11).getState());
        // Cancelling by id touches only local_push_11; 12 stays enqueued.
        assertEquals(WorkInfo.State.ENQUEUED, only(a, 12).getState());

        // removeAllPush takes no context and cancels every tagged job, single or periodic.
        PushMgr.getInstance().removeAllPush();
        for (WorkInfo info : WorkManager.getInstance(a).getWorkInfosByTag(TAG).get()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
        // Cancelled work stays listed after cancellation, so the tag still returns all three.
        assertEquals(3, WorkManager.getInstance(a).getWorkInfosByTag(TAG).get().size());
    }

    @Test
    public void workerPostsThePushWhoseTapOpensPluginMgr() throws Exception {
        PluginMgr a = start();
        // A one-second delay lets runUntilFinished see the worker finish within its polling
        // budget.
        PushMgr.getInstance().schedule(a, 21, "Stone", "Come back", 1, 0);
        assertEquals(WorkInfo.State.SUCCEEDED, runUntilFinished(a, 21).getState());

        // The notification is posted under the push id, 21.
        Notification n = shadowOf(nm(a)).getNotification(21);
        assertEquals("Stone", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        PendingIntent tap = n.contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        Intent open = shadowOf(tap).getSavedIntent();
        assertEquals(PluginMgr.class.getName(), open.getComponent().getClassName());
        // The tap intent targets PluginMgr and carries push_id, the extra PluginMgr reads back in
        // the next test.
        assertEquals(21, open.getIntExtra("push_id", -1));
    }

    @Test
    public void tappedPushReachesTheGame() throws Exception {
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("push_id", 7);
        // Launching PluginMgr with push_id 7 reports "7" on 2080 during start.
        ActivityController<PluginMgr> controller = Run.start(tap);
        assertEquals(Collections.singletonList("7"), Run.events(2080));

        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("push_id", 8));
        assertEquals(Arrays.asList("7", "8"), Run.events(2080));
        // newIntent on the running activity reports the new id and also stores it in m_PushID.
        assertEquals(8, PushMgr.getInstance().m_PushID);
    }

    @Test
    public void intentWithoutPushIdSendsNothing() {
        // The PushMgr singleton may hold an id from an earlier test, so it is set to -1 to show
        // these intents leave it alone.
        PushMgr.getInstance().m_PushID = -1;
        ActivityController<PluginMgr> controller = Run.start(new Intent(Intent.ACTION_MAIN));
        // A VIEW intent with a data Uri but no push_id extra is ignored too.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stone://open")));
        assertEquals(Collections.emptyList(), Run.events(2080));
        assertEquals(-1, PushMgr.getInstance().m_PushID);
    }

    @Test
    public void permissionRequestReportsTrue() {
        PluginMgr a = Run.start();
        // Already granted: "true" without a dialog.
        shadowOf(a.getApplication()).grantPermissions(PERM);
        PushMgr.getInstance().requestNotificationPermission();
        // With the permission granted, no request is made.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals(Collections.singletonList("true"), Run.events(2049));

        // Not yet granted: the dialog, then the user allows.
        shadowOf(a.getApplication()).denyPermissions(PERM);
        PushMgr.getInstance().requestNotificationPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERM), Arrays.asList(asked.requestedPermissions));
        // The result comes back with the request code PushMgr used and, once granted, adds a
        // second "true".
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("true", "true"), Run.events(2049));
    }

    @Test
    public void deniedPermissionReportsFalse() {
        PluginMgr a = Run.start();
        shadowOf(a.getApplication()).denyPermissions(PERM);
        PushMgr.getInstance().requestNotificationPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // An interrupted request (no results) counts as denied; another request code is not ours.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        a.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only two "false" entries: the denial and the empty result; the other request code adds
        // nothing.
        assertEquals(Arrays.asList("false", "false"), Run.events(2049));
    }

    @Test
    public void notificationSettings() {
        PluginMgr a = Run.start();
        shadowOf(nm(a)).setNotificationsEnabled(false);
        // checkNotific follows NotificationManager's enabled flag both ways.
        assertFalse(PushMgr.getInstance().checkNotific(a));
        shadowOf(nm(a)).setNotificationsEnabled(true);
        assertTrue(PushMgr.getInstance().checkNotific(a));

        shadowOf(a).clearNextStartedActivities();
        PushMgr.getInstance().gotoSetting(a);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent names the app's own package through EXTRA_APP_PACKAGE.
        assertEquals("com.onicore.stone", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void batteryOptimizations() {
        PluginMgr a = Run.start();
        PowerManager pm = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations("com.onicore.stone", false);
        // isIgnoring follows the PowerManager state for the app's package.
        assertFalse(PushMgr.getInstance().isIgnoring(a));
        shadowOf(pm).setIgnoringBatteryOptimizations("com.onicore.stone", true);
        assertTrue(PushMgr.getInstance().isIgnoring(a));

        shadowOf(a).clearNextStartedActivities();
        PushMgr.getInstance().requestIgnoreBatteryOptimizations(a);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is chosen by a "package:" data Uri, not by an extra.
        assertEquals(Uri.parse("package:com.onicore.stone"), details.getData());
    }

    @Test
    public void sameNotifyIdReplacesTheEarlierPush() throws Exception {
        PluginMgr a = start();
        PushMgr.getInstance().schedule(a, 31, "Old", "Text", 1, 0);
        PushMgr.getInstance().schedule(a, 31, "New", "Text", 1, 0);
        assertEquals(WorkInfo.State.SUCCEEDED, runUntilFinished(a, 31).getState());
        // The same id keeps one unique work and one notification, and the later schedule's title
        // wins.
        assertEquals(1, shadowOf(nm(a)).getAllNotifications().size());
        assertEquals("New", shadowOf(nm(a)).getNotification(31).extras.getString(Notification.EXTRA_TITLE));

        // A repeating push takes the place of the single one, and a single one of a repeating one.
        PushMgr.getInstance().schedule(a, 31, "Daily", "Text", 60, 3600);
        // A 3600 s repeat becomes 3,600,000 ms, replacing the earlier single work.
        assertEquals(3_600_000, only(a, 31).getPeriodicityInfo().getRepeatIntervalMillis());
        PushMgr.getInstance().schedule(a, 31, "Daily", "Text", 600, 7200);
        assertEquals(7_200_000, only(a, 31).getPeriodicityInfo().getRepeatIntervalMillis());
        // The replacement also takes the new 600 s delay, not the earlier 60 s one.
        assertEquals(600_000, only(a, 31).getInitialDelayMillis());
        PushMgr.getInstance().schedule(a, 31, "Once", "Text", 60, 0);
        // A repeat of 0 turns the id back into single work.
        assertNull(only(a, 31).getPeriodicityInfo());
    }

    /** Started as Android starts the app, with no earlier test's work left in WorkManager. */
    private static PluginMgr start() throws Exception {
        PluginMgr a = Run.start();
        WorkManagerImpl wm = WorkManagerImpl.getInstance(a);
        // Android names the app's main process after its package; Robolectric leaves it null, which
        // keeps WorkManager's in-process scheduler off.
        wm.getApplicationContext().getApplicationInfo().processName = a.getPackageName();
        // Cancel then prune so the unique-work lookups in only() see just this test's entries;
        // get() waits for each operation to finish.
        wm.cancelAllWork().getResult().get();
        wm.pruneWork().getResult().get();
        return a;
    }

    private static WorkInfo only(Context c, int id) throws Exception {
        // Exactly one entry is expected, since scheduling the same id replaces rather than adds.
        List<WorkInfo> infos = WorkManager.getInstance(c).getWorkInfosForUniqueWork("local_push_" + id).get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private static WorkInfo runUntilFinished(Context c, int id) throws Exception {
        WorkInfo info = only(c, id);
        // Polls up to 40 times with 250 ms idles, about 10 s of looper time, and returns the last
        // state even if it is still unfinished.
        for (int i = 0; i < 40 && !info.getState().isFinished(); i++) {
            Run.idle(250);
            info = only(c, id);
        }
        return info;
    }

    private static NotificationManager nm(Context c) {
        return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

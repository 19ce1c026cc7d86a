/*
 * Checks DeepLinkMgr and DLGiftMgr end to end. View intents go in through PluginMgr's launch and
 * onNewIntent, shares leave as chooser intents, and task calls go to a StandInServer whose address
 * is written into the app's STRING_GIFT_API_URL meta-data. Every answer comes back as a Unity
 * event, and await polls Run.events until enough have arrived. Ids in links travel hex-encoded
 * with ParseUtils.str2HexStr and are decoded in the payloads sent to the game.
 */
package com.alvelix.plugin.customize.deepLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.Run;
import com.alvelix.plugin.customize.account.CloudStorage;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private StandInServer server;
    private final DeepLinkMgr mgr = DeepLinkMgr.getInstance();

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points DeepLinkMgr at url through the app's meta-data. */
    private static void setApiUrl(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the package info Robolectric holds for the app, so a later meta-data read
        // sees the new url.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("STRING_GIFT_API_URL", url);
    }

    /** Waits up to 10 s until Unity heard n events with this code. */
    private static List<String> await(int code, int n) {
        // 200 rounds of 50 ms, about 10 s. It returns whatever has arrived, so a shortfall fails
        // the next assert instead of hanging.
        for (int i = 0; i < 200 && Run.events(code).size() < n; i++) {
            Run.idle(50);
        }
        return Run.events(code);
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void linksReachGiftMgrAndDeepLinkMgr() {
        // "user1" / "task1" in hex
        ActivityController<PluginMgr> controller = Run.start(view("stone://gift?type=00&user_id=7573657231&task_id=7461736B31"));
        // A second link delivered to the running activity, as Android does for a task that is
        // already open.
        controller.newIntent(view("stone://guide?type=01&variable=v1"));
        // Adjust's deferred deep link is the third way in; Run.idle lets its callback run.
        Adjust.deliverDeferredDeeplink(Uri.parse("stone://later"));
        Run.idle(0);

        // Every link's host reaches 1040 in arrival order. Only the two links with a type also
        // reach 5632, with their query as JSON.
        assertEquals(Arrays.asList("gift", "guide", "later"), Run.events(1040));
        assertEquals(Arrays.asList("{\"type\":\"00\",\"user_id\":\"user1\",\"task_id\":\"task1\"}",
                "{\"type\":\"01\",\"variable\":\"v1\"}"), Run.events(5632));
    }

    @Test
    public void shareAndShareSessionOpenTheChooser() {
        PluginMgr activity = Run.start();
        String user = ParseUtils.str2HexStr(CloudStorage.getInstance().getUserId());

        assertEquals("true", mgr.share(activity, "stone://gift?", "task1", "https://open.example/?", "v1"));
        // The user and task ids go out hex-encoded and the variable as given, after the prefix
        // url, with a trailing space.
        assertEquals("https://open.example/?stone://gift?type=00&user_id=" + user + "&task_id=7461736B31&variable=v1 ",
                sharedText(activity));
        assertEquals("true", mgr.shareSession(activity, "stone://guide?", "v2"));
        // The session link puts the variable before type=01 and carries no ids.
        assertEquals("stone://guide?variable=v2&type=01 ", sharedText(activity));
    }

    private static String sharedText(PluginMgr activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tasksGoThroughTheServer() throws Exception {
        Run.start();
        setApiUrl(server.url("/test/"));
        String me = CloudStorage.getInstance().getUserId();

        mgr.createTask("reward=5");
        // Each await waits for the answer to one call before the next call goes out, so the server
        // sees the calls in order.
        String task = new JSONObject(await(5634, 1).get(0)).getString("task_id");
        mgr.getTaskInfo(task);
        assertEquals("{\"code\":\"200\",\"config\":{\"info\":\"reward=5\"}}", await(5636, 1).get(0));

        // Another install (a new user id) completes my task, then I ask who completed it.
        SPUtils.getInstance().putString("CLOUD_STORAGE_USER_ID", "");
        mgr.updateTask(task, me);
        assertEquals("{\"code\":\"200\"}", await(5637, 1).get(0));
        // Read before the stored id is set back, so it is the id the update was sent with.
        String friend = CloudStorage.getInstance().getUserId();
        // Restoring me makes the next call come from the task's creator.
        SPUtils.getInstance().putString("CLOUD_STORAGE_USER_ID", me);
        mgr.getTaskCPTUser(task);
        assertEquals("{\"code\":\"200\",\"config\":{\"cpt_users\":[\"" + friend + "\"]}}", await(5635, 1).get(0));

        mgr.createGiftTask("gem=10");
        JSONObject created = new JSONObject(await(5633, 1).get(0));
        assertEquals("200", created.getString("code"));
        String key = created.getString("cdKey");
        mgr.updateCDKeyStatus(key, "false");
        await(5638, 1);
        mgr.updateCDKeyStatus(key, "true");
        await(5638, 2);
        mgr.updateCDKeyStatus(key, "true");
        await(5638, 3);
        mgr.updateCDKeyStatus("no-such-key", "true");
        // The CD key answers arrive in call order: "false" gives 103, the first "true" 104, a
        // repeated "true" 102 and an unknown key 101. Only the first two carry the gift's info.
        assertEquals(Arrays.asList("{\"code\":\"103\",\"config\":{\"info\":\"gem=10\"}}",
                "{\"code\":\"104\",\"config\":{\"info\":\"gem=10\"}}", "{\"code\":\"102\"}", "{\"code\":\"101\"}"), await(5638, 4));
    }

    @Test
    public void linkToOneselfAndMissingIds() {
        ActivityController<PluginMgr> controller = Run.start(new Intent(Intent.ACTION_MAIN));
        String me = ParseUtils.str2HexStr(CloudStorage.getInstance().getUserId());
        // First my own hex id as the sender, then an empty user id, then an empty task id.
        controller.newIntent(view("stone://gift?type=00&user_id=" + me + "&task_id=7431"));
        controller.newIntent(view("stone://gift?type=00&user_id=&task_id=7431"));
        controller.newIntent(view("stone://gift?type=00&user_id=7531&task_id="));
        List<String> links = Run.events(5632);
        assertEquals(3, links.size());
        // A link from oneself still reaches the game, with an error field after the decoded
        // fields.
        assertTrue(links.get(0).endsWith(",\"error\":\" 分享给自己！\"}"));
        assertEquals("{\"type\":\"00\",\"user_id\":\"\",\"task_id\":\"t1\",\"error\":\"userId为空\"}", links.get(1));
        assertEquals("{\"type\":\"00\",\"user_id\":\"u1\",\"task_id\":\"\",\"error\":\"taskId为空\"}", links.get(2));

        // An empty task id makes share return "false" and open no chooser.
        assertEquals("false", mgr.share(controller.get(), "stone://gift?", "", "", ""));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        mgr.getTaskCPTUser("");
        mgr.updateTask("", "sender");
        mgr.updateTask("task", "");
        mgr.updateCDKeyStatus("", "true");
        // Read right after the calls, with no await and no server url set, so these answers are
        // sent during the calls themselves: 000 for a blank task or user id, 101 for a blank key.
        assertEquals(Arrays.asList("{\"code\":\"000\"}"), Run.events(5635));
        assertEquals(Arrays.asList("{\"code\":\"000\"}", "{\"code\":\"000\"}"), Run.events(5637));
        assertEquals(Arrays.asList("{\"code\":\"101\"}"), Run.events(5638));
    }

    @Test
    public void serverRefusingOrDown() {
        Run.start();
        setApiUrl(server.url("/test/"));
        mgr.getTaskInfo("no-such-task");
        // A task the server does not know answers 100.
        assertEquals("{\"code\":\"100\"}", await(5636, 1).get(0));

        // Every call below is made with the server stopped.
        server.stop();
        mgr.getTaskInfo("task");
        mgr.getTaskCPTUser("task");
        mgr.updateTask("task", "sender");
        mgr.updateCDKeyStatus("key", "true");
        mgr.createGiftTask("gem=10");
        assertEquals("{\"code\":\"100\"}", await(5636, 2).get(1));
        assertEquals(Arrays.asList("{\"code\":\"100\"}"), await(5633, 1));
        assertEquals(Arrays.asList("{\"code\":\"100\"}"), await(5635, 1));
        assertEquals(Arrays.asList("{\"code\":\"100\"}"), await(5637, 1));
        // A failed CD key status reports 101, the same as an unknown key; the other calls report
        // 100.
        assertEquals(Arrays.asList("{\"code\":\"101\"}"), await(5638, 1));
    }
}

/*
 * Checks the static helpers of Utility and NotchUtil against Robolectric's shadowed services; each
 * test first calls Run.start() for the PluginMgr activity. Results come from the shadows, mostly
 * the next activity started. Others come from Run.events(code), the strings reported under a
 * number such as 518, 291 or 7001. install() and view() add fake activities with intent filters,
 * so the helpers' checks for an app that handles a link or share can find one. Static state that
 * Utility or FileProvider keep across tests is reset where a test depends on it.
 */
package com.alvelix.plugin.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.os.vibrator.PrebakedSegment;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import androidx.core.content.FileProvider;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.Run;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void clipboardInstallerAndInstalledApps() {
        PluginMgr activity = Run.start();

        // An empty clipboard reads as an empty string. After that the helper reads the first item
        // of whatever primary clip is set, even one set by another app.
        assertEquals("", Utility.getClipboardText());
        Utility.setClipboardText("GIFT-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("GIFT-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "from another app"));
        assertEquals("from another app", Utility.getClipboardText());

        assertFalse(Utility.isFromGooglePlay(activity));
        // isFromGooglePlay goes by the installer package name, so it turns true only once
        // com.android.vending is recorded as installer of com.onicore.stone.
        activity.getPackageManager().setInstallerPackageName("com.onicore.stone", "com.android.vending");
        assertTrue(Utility.isFromGooglePlay(activity));
        assertFalse(Utility.checkAppInstalled(activity, "com.example.friend"));
        pm().addPackage("com.example.friend");
        assertTrue(Utility.checkAppInstalled(activity, "com.example.friend"));

        // Thousands commas are dropped and a leading number is read from mixed text; text with no
        // digits gives -1.
        assertEquals(1234.5, Utility.getStringNumber("1,234.5"), 0);
        assertEquals(12.0, Utility.getStringNumber("12abc"), 0);
        assertEquals(-1.0, Utility.getStringNumber("abc"), 0);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void screenMetricsAndNotch() {
        PluginMgr activity = Run.start();
        // At xhdpi one dp is two pixels: 10.25 dp is 20.5 px, rounded up to 21.
        assertEquals(21, Utility.dip2px(activity, 10.25f));
        // Outside multi-window mode the status bar height is 0; in multi-window mode it is 50 px
        // with these qualifiers.
        assertEquals(0, Utility.getStatusBarHeight(), 0);
        shadowOf(activity).setInMultiWindowMode(true);
        assertTrue(Utility.getMultiWindowStyle());
        assertEquals(50, Utility.getStatusBarHeight(), 0);

        // -1 means no cutout has been reported yet.
        assertEquals("-1", NotchUtil.getNotchHeight(activity));
        // the window manager reports a display cutout at the top
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Copies the current insets state and adds a 60 px top cutout whose rect spans x 400 to
        // 500. It then feeds the state back as the window manager would. Idling lets the view tree
        // take it before NotchUtil reads it as left-top-right-bottom.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 60, 0, 0), null, new Rect(400, 0, 500, 60), null, null));
        root.getInsetsController().onStateChanged(state);
        Run.idle(0);
        assertEquals("400-0-500-60", NotchUtil.getNotchHeight(activity));
    }

    @Test
    public void linksOpenTheAppElseTheWebPage() {
        PluginMgr activity = Run.start();
        // With activity checks on, an intent that no installed activity resolves throws
        // ActivityNotFoundException, so only the filters installed below decide which link opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        install("web.browser", view("https"));
        Locale locale = Locale.getDefault();
        // Under the zh-TW locale the Facebook page opened is the .tc one; the default locale is
        // put back in finally so later tests are unaffected.
        Locale.setDefault(Locale.TAIWAN);
        try {
            assertTrue(Utility.fbLike(activity));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("https://www.facebook.com/stone.game.tc", opened(activity));
        assertTrue(Utility.twLike(activity));
        assertEquals("https://twitter.com/stone_game", opened(activity));
        Utility.openDiscord(activity, "abc");
        assertEquals("https://discord.gg/abc", opened(activity));
        assertFalse(Utility.openUrl(activity, "", null));

        // Once apps take the fb and discord schemes, the app links open instead of the web pages.
        install("social.app", view("fb"));
        install("chat.app", view("discord"));
        assertTrue(Utility.fbLike(activity));
        assertEquals("fb://page/100000000000001", opened(activity));
        Utility.openDiscord(activity, "abc");
        assertEquals("discord://invite/abc", opened(activity));
    }

    @Test
    public void shareInternalAndTwShare() throws Exception {
        clearFileProviderRoots();
        PluginMgr activity = Run.start();
        File cap = new File(activity.getExternalFilesDir(null), "cap.png");
        Files.write(cap.toPath(), new byte[] {1, 2, 3});

        Utility.shareInternal(activity, "Come play", cap.getPath(), null);
        // shareInternal starts a chooser. The send intent it wraps carries the text with the store
        // link after a space, and the image as a content URI of the com.onicore.stone.fileprovider
        // authority.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Come play https://play.google.com/store/apps/details?id=com.onicore.stone", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileProvider.getUriForFile(activity, "com.onicore.stone.fileprovider", cap), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        Utility.twShare(activity, "My score: 10", cap.getPath());
        // With no Twitter app the web intent opens, the text form-encoded (space to +, colon to
        // %3A) and the url parameter empty.
        assertEquals("https://twitter.com/intent/tweet?text=My+score%3A+10&url=", opened(activity));

        // Once com.twitter.android accepts image sends, the share goes straight to it as
        // image/jpeg, carrying the text and a Uri parsed from the plain file path.
        install("com.twitter.android", new IntentFilter(Intent.ACTION_SEND, "image/*"));
        Utility.twShare(activity, "My score: 10", cap.getPath());
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertEquals("image/jpeg", tweet.getType());
        assertEquals("My score: 10", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(cap.getPath()), tweet.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void rateOpensTheStorePageAndRateInGameReportsOn518() {
        PluginMgr activity = Run.start();
        Utility.rateInGame(activity); // no Play Store on this device: the review flow fails
        Run.idle(0);
        // The failed flow is reported once, as "false" under 518, after the main looper runs.
        assertEquals(Collections.singletonList("false"), Run.events(518));

        Utility.rate(activity);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.onicore.stone", web.getDataString());
        // Without the store app the web page intent has no component, so any handler may open it.
        assertNull(web.getComponent());

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With the Play Store's launcher activity installed, rate() pins the same URL to
        // com.android.vending.Main.
        install("com.android.vending", launcher);
        Utility.rate(activity);
        Intent inStore = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.Main"), inStore.getComponent());
        assertEquals(web.getDataString(), inStore.getDataString());
    }

    @Test
    public void emailsCarryTheMailSubjectAndTheLog() throws Exception {
        clearFileProviderRoots();
        // Set before start so the subject and content built from package info see 2.4.1; the
        // subject joins version, device model, Android release and DID.
        pm().getInternalMutablePackageInfo("com.onicore.stone").versionName = "2.4.1";
        PluginMgr activity = Run.start();
        String did = EASProMgr.getInstance().Get__did();
        String subject = "Stone 2.4.1 - " + Build.MODEL + " - Android " + Build.VERSION.RELEASE + " - DID " + did;
        assertEquals(subject, Utility.getMailSubject(activity));
        JSONObject content = Utility.getMailContent(activity);
        assertEquals("2.4.1", content.getString("versionName"));
        assertEquals(did, content.getString("did"));
        assertEquals(AdjustMgr.getInstance().getAdid(), content.getString("adjustID"));

        Utility.sendEmail(activity, "", "cc@stone.example", "", "Hello");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[] {"support@stone.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"cc@stone.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The log is written to ErrorLog.txt in the external files dir in GBK, hence the gbk
        // decoding that keeps the Chinese character. It is attached through the FileProvider with
        // type message/rfc822.
        Utility.sendEmailByAccessory(activity, "me@stone.example", "", "Bug", "See the log", "line 1\n行 2");
        mail = shadowOf(activity).getNextStartedActivity();
        File log = new File(activity.getExternalFilesDir(""), "ErrorLog.txt");
        assertEquals("line 1\n行 2", new String(Files.readAllBytes(log.toPath()), Charset.forName("gbk")));
        assertEquals(FileProvider.getUriForFile(activity, "com.onicore.stone.fileprovider", log), mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void cdCountReportsOnceWhetherTheTimePassed() {
        Run.start();
        // Stopping before 300 ms reports false. The second count runs its full 300 ms, so its stop
        // reports true. The extra stop reports nothing, giving one event per started count.
        Utility.startCdCount(7001, 300);
        Utility.stopCdCount();
        Utility.startCdCount(7001, 300);
        Run.idle(300);
        Utility.stopCdCount();
        Utility.stopCdCount();
        assertEquals(Arrays.asList("false", "true"), Run.events(7001));
    }

    @Test
    public void vibrateVibrateNewAndIsShake() {
        PluginMgr activity = Run.start();
        // Cleared so Utility takes the Vibrator of this test's activity instead of one left in the
        // static field by an earlier test.
        Utility.mVibrator = null;
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        Utility.vibrate(2);
        // Level 2 plays 20 ms, level 7 plays 10 ms, and level 9 below starts nothing.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        Utility.vibrate(7);
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
        vibrator.cancel();
        Utility.vibrateNew(9);
        assertFalse(shadowOf(vibrator).isVibrating());
        for (int level = 1; level <= 4; level++) {
            Utility.vibrateNew(level);
            assertTrue(shadowOf(vibrator).isVibrating());
            List<?> played = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
            // Levels 1 to 4 map to click (0), double click (1), heavy click (5) and tick (2);
            // index 0 only pads the table.
            assertEquals(new int[] {0, 0, 1, 5, 2}[level], ((PrebakedSegment) played.get(0)).getEffectId());
        }
        // isShake follows whether the vibrator has amplitude control.
        assertFalse(Utility.isShake());
        shadowOf(vibrator).setHasAmplitudeControl(true);
        assertTrue(Utility.isShake());
    }

    @Test
    public void clientIpOverWifiOnADeviceWithoutMobileRadio() throws Exception {
        PluginMgr activity = Run.start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Wi-Fi is active and there is no mobile network info, as on a device without a mobile
        // radio. The address then comes from WifiManager's connection info as a dotted quad.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, 0, 2, 7}));
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals("192.0.2.7", Utility.getClientIp(activity));
    }

    @Test
    public void debuggableBuildForwardsEachLogLineTo291() {
        PluginMgr activity = Run.start();
        // Set back to 0 before each isDebug so the check is made again from the current flags. It
        // is reset again in finally so later tests do not start debuggable.
        Utility.m_DebugStatus = 0;
        assertFalse(Utility.isDebug(activity));
        // Not debuggable, so nothing is forwarded under 291.
        LogUtils.getInstance().Log_Test("hidden");
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Utility.m_DebugStatus = 0;
        try {
            assertTrue(Utility.isDebug(activity));
            LogUtils.getInstance().Log_Test("shown");
            LogUtils.getInstance().Log_Strategy("Banner", "loaded");
        } finally {
            activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            Utility.m_DebugStatus = 0;
        }
        // Each line is forwarded as "Focus-", the tag, "&*&*&*" and the message; Log_Strategy's
        // tag is Strategy followed by its first argument.
        assertEquals(Arrays.asList("Focus-Test&*&*&*shown", "Focus-StrategyBanner&*&*&*loaded"), Run.events(291));
    }

    private static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** An app whose activity takes this filter. */
    private static void install(String pkg, IntentFilter filter) {
        // Implicit startActivity intents carry CATEGORY_DEFAULT, and an activity's filter matches
        // them only if it declares that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        pm().addActivityIfNotPresent(app);
        pm().addIntentFilterForActivity(app, filter);
    }

    private static IntentFilter view(String scheme) {
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme(scheme);
        return view;
    }

    private static String opened(Activity activity) {
        // Takes the next started activity off the shadow's queue, so each call consumes one start
        // and must follow exactly one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** FileProvider keeps each authority's roots for the process: drop those of an earlier test's files. */
    private static void clearFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}

/*
 * Drives FineAdsMgr through ad loading and showing and checks the results in the ad-load log, the
 * views on the Unity view and the events sent to the game. AppLovinSdk.setBid decides which ad
 * units load; a unit with no bid fails. Each test creates new manager singletons through
 * reflection and waits for loads with the until helper, which keeps calling Run.idle. The show
 * tests follow one rule: an interstitial placement may play a video, or a video placement may play
 * an interstitial, only when the other ad is strictly dearer or its own ad is missing.
 */
package com.alvelix.plugin.customize.fineAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.Run;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.Utility;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.onicore.stone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // An earlier session's price list, unsorted: ngs and video units at 2, 10 and 5.
    private static final String PRICES = "{\"VERSION\":\"v7\",\"COUNTRY\":\"US\",\"LIST\":["
            + "{\"PRICE\":\"2\",\"TYPE\":\"ngs\",\"ID\":\"ngs_2\"},{\"PRICE\":\"10\",\"TYPE\":\"ngs\",\"ID\":\"ngs_10\"},"
            + "{\"PRICE\":\"5\",\"TYPE\":\"ngs\",\"ID\":\"ngs_5\"},{\"PRICE\":\"2\",\"TYPE\":\"video\",\"ID\":\"rv_2\"},"
            + "{\"PRICE\":\"10\",\"TYPE\":\"video\",\"ID\":\"rv_10\"},{\"PRICE\":\"5\",\"TYPE\":\"video\",\"ID\":\"rv_5\"}]}";

    /**
     * FineAdsMgr is not reset between tests; only the MaxMgr and MultiAdUnitsMgr singletons it
     * uses are cleared.
     */
    private final FineAdsMgr ads = FineAdsMgr.getInstance();

    /** A new process: the ad singletons start empty and the last run's queue timer is stopped. */
    @Before
    @After
    public void freshProcess() throws Exception {
        // Reflection sets the private static instance fields to null, so the next getInstance
        // builds a new manager with no ads loaded. The method runs both before and after each
        // test.
        Field f = MaxMgr.class.getDeclaredField("instance");
        f.setAccessible(true);
        Object old = f.get(null);
        if (old != null) {
            // The old MaxMgr's m_Timer is cancelled before the instance is dropped, so that its
            // timer stops running once the instance is gone.
            Field t = MaxMgr.class.getDeclaredField("m_Timer");
            t.setAccessible(true);
            if (t.get(old) != null)
                ((Timer) t.get(old)).cancel();
        }
        f.set(null, null);
        Field m = MultiAdUnitsMgr.class.getDeclaredField("instance");
        m.setAccessible(true);
        m.set(null, null);
        // Clearing the bids makes every load fail until a test calls bid again.
        AppLovinSdk.clearBids();
    }

    @Test
    public void startLoadAdsWalksEachWaterfallFromTheStoredRevenueDownToTheDefaultUnit() {
        // Stored by an earlier session, read at this start.
        ads.setMultiAdUnits(PRICES);
        // With a stored revenue of 3 and prices of 2, 5 and 10, the expected waterfall starts at 5
        // and never tries 10.
        SPUtils.getInstance().setMaxNgsRevenue(3);
        SPUtils.getInstance().setMaxVideoRevenue(3);
        // Only the default units have bids, so ngs_5, ngs_2, rv_5 and rv_2 fail, and each
        // waterfall has to walk down until its default unit loads.
        bid("stone_banner", 0.001, "stone_interstitial", 0.002, "stone_reward", 0.004, "stone_splash", 0.005);
        Run.start();
        ads.startLoadAds();

        // The long limit leaves room for three failing loads per format before the default unit
        // succeeds.
        assertTrue(until(() -> ads.hasInterstitial(null) && ads.hasVideo(null), 40000));
        List<String> queued = loads("");
        // Native loads are removed because they come between the other formats. The remaining
        // first four loads show that startLoadAds begins one load for each format.
        queued.removeIf("stone_native"::equals);
        assertEquals(Arrays.asList("stone_banner", "ngs_5", "rv_5", "stone_splash"), queued.subList(0, 4));
        // Each waterfall goes from 5 down to 2 and then to the default unit.
        assertEquals(Arrays.asList("ngs_5", "ngs_2", "stone_interstitial"), loads("INTER"));
        assertEquals(Arrays.asList("rv_5", "rv_2", "stone_reward"), loads("REWARDED"));
        assertTrue(ads.hasBanner());
        // The six price units are turned off for direct bidding in the order PRICES lists them,
        // and this happens only once.
        assertEquals(1, logs("AppLovinSdk", "disable_b2b_ad_unit_ids = ngs_2,ngs_10,ngs_5,rv_2,rv_10,rv_5").size());
    }

    @Test
    public void bannerShowsAtTheBottomOrTopOfTheUnityViewAndHides() {
        bid("stone_banner", 0.001);
        PluginMgr activity = Run.start();
        assertFalse(ads.hasBanner());
        ads.startLoadAds();
        assertTrue(until(ads::hasBanner, 5000));
        // The expected banner height of 50 is in dp; the next checks turn it into pixels.
        assertEquals(50, ads.getBannerHeight());

        ads.showBanner(activity, true, null);
        Run.idle(0);
        MaxAdView banner = bannerOn(activity);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The layout height is 50 times the screen density, capped at 130 px. At a density of 1
        // this gives 50 px.
        assertEquals(Math.min(130, Math.round(50 * activity.getResources().getDisplayMetrics().density)), lp.height);
        // A bottom banner ends 2 px above the navigation bar, so its top margin plus its height
        // equals the real screen height minus the bar height minus 2.
        assertEquals(dm.heightPixels - Utility.getNavigationBarRealHeight(activity) - 2, lp.topMargin + lp.height);

        ads.showBanner(activity, false, null);
        Run.idle(0);
        // Showing the banner again moves the same view instead of adding a second one, and
        // bannerOn would fail if there were two.
        assertSame(banner, bannerOn(activity));
        // A top banner has a top margin of 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);

        ads.hideBanner(activity);
        Run.idle(0);
        // Hiding makes the banner INVISIBLE but keeps it attached, so it can be shown again.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void showInterstitialShowsTheInterstitialOrHandsNgsVideoToADearerVideo() {
        bid("stone_interstitial", 0.002, "stone_reward", 0.004);
        Run.start();
        ads.startLoadAds();
        assertTrue(until(() -> ads.hasInterstitial(null) && ads.hasVideo(null), 15000));
        // "ngs_video" counts as ready because a loaded video may be played in its place.
        assertTrue(ads.hasInterstitial("ngs_video"));

        List<String> got = new ArrayList<>();
        // The video bid of 0.004 is higher than the interstitial bid of 0.002, so this
        // interstitial placement plays the video. The payload gives "ngs_value_less" as the
        // reason.
        ads.showInterstitial("ngs_video", got::add);
        Run.idle(0);
        assertEquals(Arrays.asList("show", "success"), got);
        assertEquals(Arrays.asList("video&0.004&ngs_value_less&stone_reward&US&"), Run.events(280));

        got.clear();
        // At an ordinary placement the interstitial plays itself, and its reason is "default".
        ads.showInterstitial("level_end", got::add);
        Run.idle(0);
        assertEquals(Arrays.asList("show", "success"), got);
        assertEquals("ngs&0.002&default&stone_interstitial&US&", Run.events(280).get(1));
        assertEquals(Arrays.asList("", ""), Run.events(256));
        // The shows report in order, and the video played for "ngs_video" still grants a reward.
        // The interstitial only reports show and close.
        assertEquals(Arrays.asList("ad_show&video&StandIn", "ad_reward&video&StandIn", "ad_close&video&StandIn",
                "ad_show&ngs&StandIn", "ad_close&ngs&StandIn"), Run.events(1313));
        // Both ads have been used and no new load has finished, so no interstitial is ready.
        assertFalse(ads.hasInterstitial(null));
    }

    @Test
    public void showVideoCancelsWithoutAdsThenUsesTheNoVideoAndPriceParityStrategies() {
        bid("stone_interstitial", 0.005);
        Run.start();
        List<String> got = new ArrayList<>();
        // Nothing has loaded yet, so showVideo answers "cancel" at once, before any Run.idle.
        ads.showVideo("revive", got::add);
        assertEquals(Arrays.asList("cancel"), got);

        // No video: the interstitial stands in for it.
        ads.startLoadAds();
        assertTrue(until(() -> ads.hasInterstitial(null), 10000));
        assertFalse(ads.hasVideo(null));
        // There is no video, but the "no_video" placement counts as ready because the interstitial
        // can be played in its place.
        assertTrue(ads.hasVideo("no_video"));
        got.clear();
        ads.showVideo("revive", got::add);
        Run.idle(0);
        assertEquals(Arrays.asList("show", "success"), got);
        assertEquals("ngs&0.005&no_video&stone_interstitial&US&", Run.events(280).get(0));

        // Price parity: the interstitial pays more than the video.
        AppLovinSdk.setBid("stone_reward", 0.003);
        assertTrue(until(() -> ads.hasInterstitial(null) && ads.hasVideo(null), 20000));
        AppLovinSdk.clearBids();
        got.clear();
        ads.showVideo("revive", got::add);
        Run.idle(0);
        assertEquals(Arrays.asList("show", "success"), got);
        // With both ads ready, the dearer interstitial plays at the video placement, and the
        // reason is "video_value_less".
        assertEquals("ngs&0.005&video_value_less&stone_interstitial&US&", Run.events(280).get(1));

        // Only the video is ready: it plays and rewards.
        got.clear();
        // The interstitial is gone, so the video plays with reason "default".
        ads.showVideo("revive", got::add);
        Run.idle(0);
        assertEquals(Arrays.asList("show", "success"), got);
        assertEquals("video&0.003&default&stone_reward&US&", Run.events(280).get(2));
        // Across the whole test only this one video shows grants a reward; the interstitial shows
        // at the video placement grant none.
        assertEquals(Arrays.asList("ad_reward&video&StandIn"), filter(Run.events(1313), "ad_reward"));
    }

    @Test
    public void nativeShowsOnTheUnityViewAtTheGivenSizeAndTopMarginAndHides() {
        bid("stone_native", 0.002);
        PluginMgr activity = Run.start();
        List<Boolean> got = new ArrayList<>();
        // Before loading, showNative reports false at once, which becomes the first entry in got.
        ads.showNative(activity, 10, 40, 300, 120, "", got::add);
        assertFalse(ads.hasNative("native"));

        ads.startLoadAds();
        assertTrue(until(() -> ads.hasNative("native"), 3000));
        ads.showNative(activity, 10, 40, 300, 120, "", got::add);
        Run.idle(0);
        assertEquals(Arrays.asList(false, true), got);
        View layout = activity.getUnityPlayer().findViewById(R.id.native_constraintLayout);
        assertNotNull(layout);
        // The loop walks up the parents to the child the Unity view holds directly, because
        // hideNative changes the visibility of that container and not of the layout.
        View container = layout;
        while (container.getParent() != activity.getUnityPlayer())
            container = (View) container.getParent();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // Width, height and top margin come straight from the arguments 300, 120 and 40. The x
        // value of 10 is not checked.
        assertEquals(Arrays.asList(300, 120, 40), Arrays.asList(lp.width, lp.height, lp.topMargin));
        assertEquals(View.VISIBLE, container.getVisibility());

        ads.hideNative(activity);
        Run.idle(0);
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    @Test
    public void showSplashShowsALoadedAppOpenAdOnce() {
        bid("stone_splash", 0.005);
        Run.start();
        List<Boolean> got = new ArrayList<>();
        // Nothing is loaded yet, so this call reports false.
        ads.showSplash("splash", got::add);
        ads.startLoadAds();
        assertTrue(until(() -> !loads("APPOPEN").isEmpty(), 15000));
        // The extra 200 ms lets the app-open load finish after it appears in the log.
        Run.idle(200);
        ads.showSplash("splash", got::add);
        Run.idle(0);
        // Called right after a show, with no idle time in between, a splash reports false. The
        // expected result is [false, true, false].
        ads.showSplash("splash", got::add);
        assertEquals(Arrays.asList(false, true, false), got);
        // The splash payload has an empty first field, while other ads have "banner", "ngs" or
        // "video" there.
        assertEquals(Arrays.asList("&0.005&default&stone_splash&US&"), Run.events(280));
    }

    @Test
    public void eachImpressionReportsItsRevenueToAdjustFirebaseAndUnity() {
        // An empty LIST gives no price units, and VERSION v7 now shows up as the last field of
        // every 280 payload.
        ads.setMultiAdUnits("{\"VERSION\":\"v7\",\"COUNTRY\":\"US\",\"LIST\":[]}");
        // The native unit bids 0, so it tests how a zero revenue is reported.
        bid("stone_banner", 0.001, "stone_native", 0);
        Run.start();
        ads.startLoadAds();
        assertTrue(until(ads::hasBanner, 5000));

        assertEquals(1, logs("Adjust", "source=applovin_max_sdk revenue=0.0 currency=USD network=StandIn unit=stone_native").size());
        assertEquals(1, logs("Adjust", "source=applovin_max_sdk revenue=0.001 currency=USD network=StandIn unit=stone_banner").size());
        assertTrue(logs("FirebaseAnalytics", "ad_unit_name=stone_banner").get(0).contains("value=0.001"));
        assertTrue(logs("FirebaseAnalytics", "ad_unit_name=stone_native").get(0).contains("value=0.0"));
        // Zero revenue goes to Adjust, Firebase and 280, not to 289.
        assertEquals(Arrays.asList("AD&0.001&USD"), Run.events(289));
        // The native impression arrives before the banner impression, and both payloads end in v7.
        assertEquals(Arrays.asList("&0.0&default&stone_native&US&v7", "banner&0.001&default&stone_banner&US&v7"), Run.events(280));
    }

    @Test
    public void postFixedEventAddsAPublisherRevenueNearTheFixedPrice() {
        bid("stone_banner", 0.001);
        Run.start();
        // Each format gets a fixed price; here the banner price is 0.5.
        ads.postFixedEvent("{\"banner\":0.5,\"video\":2}");
        ads.startLoadAds();
        assertTrue(until(ads::hasBanner, 5000));

        List<String> publisher = logs("Adjust", "source=publisher_sdk");
        assertEquals(1, publisher.size());
        assertTrue(publisher.get(0).contains("unit=stone_banner"));
        // The regex keeps the text after "revenue=" up to the next space, for example "0.512345".
        String r = publisher.get(0).replaceAll(".*revenue=(\\S+) .*", "$1");
        double revenue = Double.parseDouble(r);
        // The revenue must be within 0.1 of the fixed 0.5 and at most 8 characters long.
        // "0.512345" passes, with 8 characters.
        assertTrue(r, revenue >= 0.4 && revenue < 0.6 && r.length() <= 8);
    }

    @Test
    public void postEventTracksTheEventWithItsParameters() {
        Run.start();
        ads.postEvent("{\"event_id\":\"level_end\",\"level\":3}");
        ads.postEvent("{\"event_id\":\"app_open\"}");
        ads.postEvent("{\"level\":4}");
        ads.postEvent("not json");
        // Only JSON with an event_id is tracked, with its other fields as parameters. The other
        // two calls log nothing and throw nothing.
        assertEquals(Arrays.asList("trackEvent level_end {level=3}", "trackEvent app_open"), logs("AppLovinSdk", "trackEvent"));
    }

    @Test
    public void showPrivacyPolicyOpensThePolicyPage() {
        PluginMgr activity = Run.start();
        ads.showPrivacyPolicy(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://stone.example/privacy"), intent.getData());
        // The mask only tests the NEW_TASK bit, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void priceComparisonsNeedAStrictlyDearerAd() {
        bid("stone_interstitial", 0.003, "stone_reward", 0.003);
        Run.start();
        ads.startLoadAds();
        assertTrue(until(() -> ads.hasInterstitial(null) && ads.hasVideo(null), 15000));

        // Equal prices: "ngs_video" keeps the interstitial.
        ads.showInterstitial("ngs_video", null);
        Run.idle(0);
        assertEquals(Arrays.asList("ngs&0.003&default&stone_interstitial&US&"), Run.events(280));
        // The interstitial has been used, but "ngs_video" is still ready because the video can be
        // played in its place.
        assertFalse(ads.hasInterstitial(null));
        assertTrue(ads.hasInterstitial("ngs_video"));

        // Equal prices: no price parity, the video plays.
        assertTrue(until(() -> ads.hasInterstitial(null), 15000));
        ads.showVideo("revive", null);
        Run.idle(0);
        // At equal prices the video plays itself, with reason "default".
        assertEquals("video&0.003&default&stone_reward&US&", Run.events(280).get(1));
    }

    @Test
    public void failedLoadsLeaveNothingToShow() {
        // No bids are set, so every load in this test fails.
        PluginMgr activity = Run.start();
        ads.startLoadAds();
        assertTrue(until(() -> !loads("APPOPEN").isEmpty(), 15000));
        // The test waits until the app-open load has been tried and then 200 ms more, so every
        // format's first load has had time to fail.
        Run.idle(200);

        assertFalse(ads.hasBanner());
        assertFalse(ads.hasInterstitial("ngs_video"));
        assertFalse(ads.hasVideo("no_video"));
        assertFalse(ads.hasNative("native"));
        // The list holds Objects because splash and native report Booleans while interstitials
        // report strings.
        List<Object> got = new ArrayList<>();
        ads.showSplash("splash", got::add);
        ads.showNative(activity, 0, 0, 300, 120, "", got::add);
        ads.showInterstitial("level_end", got::add);
        assertEquals(Arrays.asList(false, false, "cancel"), got);
        assertEquals(Arrays.asList(), Run.events(256));
        assertEquals(Arrays.asList(), Run.events(280));
        // The native ad retries on its own after a failed load.
        assertTrue(loads("NATIVE").size() >= 2);
    }

    // ---- helpers ----

    private static void bid(Object... unitAndRevenue) {
        // Reads the arguments in pairs of unit and revenue. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException, and the revenue may be any Number.
        for (int i = 0; i < unitAndRevenue.length; i += 2)
            AppLovinSdk.setBid((String) unitAndRevenue[i], ((Number) unitAndRevenue[i + 1]).doubleValue());
    }

    /** Runs the program until the condition holds or ms have passed. */
    private static boolean until(BooleanSupplier condition, long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (!condition.getAsBoolean() && SystemClock.uptimeMillis() < end)
            Run.idle(100);
        // The condition is checked once more after the loop, so a condition that became true on
        // the last idle still counts.
        return condition.getAsBoolean();
    }

    /**
     * Returns, in log order, the messages under the tag that contain part.
     */
    private static List<String> logs(String tag, String part) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(part))
                found.add(item.msg);
        return found;
    }

    /** The ad units loaded with this format ("" for every format), in order. */
    private static List<String> loads(String format) {
        List<String> units = new ArrayList<>();
        // A load line reads "<format> <unit> load...". For the format "INTER", the line "INTER
        // ngs_5 load..." gives ngs_5. With "" every line passes startsWith, so every format is
        // counted.
        for (String msg : logs("MaxStandIn", format)) {
            String[] w = msg.split(" ");
            if (msg.startsWith(format) && w.length > 2 && w[2].startsWith("load"))
                units.add(w[1]);
        }
        return units;
    }

    private static List<String> filter(List<String> events, String part) {
        List<String> found = new ArrayList<>();
        for (String e : events)
            if (e.contains(part))
                found.add(e);
        return found;
    }

    private static MaxAdView bannerOn(PluginMgr activity) {
        // Asserts that the Unity view holds exactly one MaxAdView child and returns it.
        MaxAdView banner = null;
        ViewGroup unity = activity.getUnityPlayer();
        for (int i = 0; i < unity.getChildCount(); i++)
            if (unity.getChildAt(i) instanceof MaxAdView) {
                assertTrue(banner == null);
                banner = (MaxAdView) unity.getChildAt(i);
            }
        assertNotNull(banner);
        return banner;
    }
}

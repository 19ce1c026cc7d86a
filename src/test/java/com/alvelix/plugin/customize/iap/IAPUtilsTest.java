/*
 * Robolectric tests of IAPUtils's store flow. Each test resets GoogleBillingUtil, starts PluginMgr
 * through Run with the Play package installed, and gets a fresh IAPUtils singleton. A test sets
 * which products are paid, pending or priced, calls init and buyItem, then runs the main looper
 * with Run.idle and reads the strings IAPUtils posted per event number from Run.events. Buy
 * outcomes arrive on 1537, verification results on 279, subscription reports on 276 and 1540, and
 * consume results on 1545. Order matters: a buy succeeds only after init, and events show up only
 * after the looper has run.
 */
package com.alvelix.plugin.customize.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Base64;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.Run;
import com.android.billingclient.api.Purchase;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IAPUtilsTest {
    /**
     * Product list in the form init parses: comma-separated name|type pairs, giving one product
     * that is consumed after purchase, one that stays owned and one subscription.
     */
    private static final String PRODUCTS = "coins|inApp,noads|inAppUnConsume,vip|subscription";
    /**
     * Regex for an order id: "GPA." followed by digit groups of 4, 4, 4 and 5 joined by hyphens;
     * the dot is escaped so it matches only a literal dot.
     */
    private static final String ORDER = "GPA\\.\\d{4}-\\d{4}-\\d{4}-\\d{5}";

    private PluginMgr activity;
    private IAPUtils iap;

    @Before
    public void setUp() throws Exception {
        // Static state on GoogleBillingUtil would otherwise carry paid, pending or price settings
        // from one test into the next, so it is reset before the activity starts.
        GoogleBillingUtil.reset();
        activity = Run.start();
        // The device has Google Play.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Only the package name is set; installing it through the shadow PackageManager makes
        // lookups of that package succeed.
        shadowOf(activity.getPackageManager()).installPackage(play);
        iap = newSession();
    }

    /** A fresh IAPUtils, as in a new run of the game. */
    private static IAPUtils newSession() throws Exception {
        // IAPUtils keeps its singleton in a private static field; nulling it makes getInstance
        // build a new object, so per-instance state such as m_PendingTimeout and the purchase
        // listener never comes from another test.
        Field instance = IAPUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return IAPUtils.getInstance();
    }

    private void init() {
        iap.init(activity, PRODUCTS);
        // Idling lets the main looper run what init queued, so the events it posts are visible to
        // the assertions that follow.
        Run.idle(0);
    }

    private void buy(String product) {
        iap.buyItem(activity, product);
        Run.idle(0);
    }

    /**
     * Throws on an empty list, so it is only used where an event has already been asserted or must
     * exist.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void unpaidBuyReportsFailure() {
        init();
        buy("coins");
        // Without setPaid the purchase ends as "canceled", and since nothing was bought, no
        // verification result is sent on 279.
        assertEquals(Arrays.asList("canceled"), Run.events(1537));
        assertEquals(Collections.emptyList(), Run.events(279));
    }

    @Test
    public void paidConsumableIsReportedAndConsumed() {
        GoogleBillingUtil.setPaid("coins", true);
        init();
        buy("coins");
        assertEquals(Arrays.asList("true"), Run.events(1537));
        assertEquals(1, Run.events(279).size());
        // The 279 payload is "true%product%orderId", fields joined by "%", with "true" meaning the
        // order check passed.
        assertTrue(Run.events(279).get(0).matches("true%coins%" + ORDER));
        assertEquals(Arrays.asList("IAP&coins"), Run.events(289));
        assertEquals(Arrays.asList("coins"), Run.events(1543));
        // Consumed: the store sells it again.
        buy("coins");
        // A second "true" rather than "failed" shows the consume step ran; in the non-consumable
        // test a repeat buy of an owned product reports "failed".
        assertEquals(Arrays.asList("true", "true"), Run.events(1537));
    }

    @Test
    public void paidNonConsumableIsKeptAndNotReportedAgainOnRestore() {
        GoogleBillingUtil.setPaid("noads", true);
        init();
        buy("noads");
        assertEquals(1, Run.events(279).size());
        List<String> restored = new ArrayList<>();
        // restore hands the owned product names to the callback; with only noads bought, the list
        // is exactly [noads], and coins or vip never appear.
        iap.restore(restored::addAll);
        Run.idle(0);
        assertEquals(Arrays.asList("noads"), restored);
        // Restoring must not verify or report again, so the 279 and 289 counts both stay at one.
        assertEquals(1, Run.events(279).size());
        assertEquals(1, Run.events(289).size());
        // Still owned: a second buy is refused.
        buy("noads");
        assertEquals("failed", last(Run.events(1537)));
    }

    @Test
    public void consumeIapReportsWhetherItConsumed() {
        GoogleBillingUtil.setPaid("noads", true);
        init();
        buy("noads");
        // Counting first lets the assertion look only at what this test's two consumeIap calls
        // added, whatever the buy itself posted on 1545.
        int before = Run.events(1545).size();
        iap.consumeIap();
        Run.idle(0);
        iap.consumeIap();
        Run.idle(0);
        List<String> all = Run.events(1545);
        // The first call consumes the owned noads and reports "true"; the second finds nothing
        // left and reports "false".
        assertEquals(Arrays.asList("true", "false"), all.subList(before, all.size()));
    }

    @Test
    public void subscriptionReportsItselfAndItsValidity() {
        GoogleBillingUtil.setPaid("vip", true);
        GoogleBillingUtil.setSubscriptionPeriod("vip", "P1W");
        init();
        // init already posts one 276 event with an empty string, before any subscription is owned.
        assertEquals(Arrays.asList(""), Run.events(276));
        buy("vip");
        iap.queryPurchases();
        Run.idle(0);
        // After the buy, queryPurchases posts a second 276 event naming the owned subscription.
        assertEquals(Arrays.asList("", "vip"), Run.events(276));
        String validity = last(Run.events(1540));
        // Fields are joined by "&&&" with a trailing separator: a leading 1, the product, its
        // order id, two millisecond times and "true".
        assertTrue(validity, validity.matches("1&&&vip&&&" + ORDER + "&&&\\d+&&&\\d+&&&true&&&"));
        String[] f = validity.split("&&&");
        // With the period P1W, the fifth field minus the fourth must be at most 7 × 86,400,000 =
        // 604,800,000 ms and at most one minute less than that.
        long left = Long.parseLong(f[4]) - Long.parseLong(f[3]);
        assertTrue(left > 7 * 86400_000L - 60_000 && left <= 7 * 86400_000L);
    }

    @Test
    public void getBuyPriceGivesTheStorePrice() {
        GoogleBillingUtil.setPrice("coins", "$0.99");
        GoogleBillingUtil.setPrice("vip", "$4.99");
        init();
        assertEquals("$0.99", iap.getBuyPrice("coins"));
        assertEquals("$4.99", iap.getBuyPrice("vip"));
        // noads has no price set and "" names no product, so both give an empty string rather than
        // throwing.
        assertEquals("", iap.getBuyPrice("noads"));
        assertEquals("", iap.getBuyPrice(""));
    }

    @Test
    public void pendingPurchaseReportsPendingWhenItsTimeoutPasses() {
        // Set on this instance before init and buy so the purchase uses a 300 ms wait; newSession
        // gives every test a new instance, so the change never leaks.
        iap.m_PendingTimeout = 300;
        GoogleBillingUtil.setPending("coins");
        init();
        buy("coins");
        // Right after the buy nothing is reported, because a pending purchase answers only once
        // its timeout passes.
        assertEquals(Collections.emptyList(), Run.events(1537));
        // Advancing 1000 ms passes the 300 ms timeout, which reports "pending" once.
        Run.idle(1000);
        assertEquals(Arrays.asList("pending"), Run.events(1537));
        GoogleBillingUtil.completePending("coins");
        Run.idle(0);
        // The purchase completing later still reports "true" and is verified like a direct buy.
        assertEquals(Arrays.asList("pending", "true"), Run.events(1537));
        assertTrue(Run.events(279).get(0).matches("true%coins%" + ORDER));
    }

    @Test
    public void buyFailsBeforeInitAndForEmptyOrUnknownProduct() {
        GoogleBillingUtil.setPaid("coins", true);
        // Before init the buy reports "" rather than a store result, even though coins is paid.
        buy("coins");
        init();
        buy("");
        buy("gold");
        // Three empty results: the buy before init, the empty product name, and "gold", which
        // PRODUCTS does not list.
        assertEquals(Arrays.asList("", "", ""), Run.events(1537));
    }

    @Test
    public void failedVerificationReportsFalse() {
        GoogleBillingUtil.setPaid("coins", true);
        init();
        // No idle here: the purchase is not delivered yet, so the reset below takes effect before
        // verification runs.
        iap.buyItem(activity, "coins");
        // The order check no longer knows the order.
        GoogleBillingUtil.reset();
        Run.idle(0);
        assertEquals(Arrays.asList("true"), Run.events(1537));
        assertEquals(1, Run.events(279).size());
        assertTrue(Run.events(279).get(0).matches("false%coins%" + ORDER));
        // The buy itself still reports "true", but verification sends "false" and nothing reaches
        // 289, so 289 follows only a passed check.
        assertEquals(Collections.emptyList(), Run.events(289));
    }

    @Test
    public void consumedOrEditedPurchaseFailsVerification() throws Exception {
        GoogleBillingUtil.setPaid("coins", true);
        GoogleBillingUtil.setPending("noads");
        init();
        buy("coins"); // paid, verified and consumed
        buy("noads"); // pending
        List<String> issued = new ArrayList<>();
        // GoogleBillingUtil logs each purchase JSON it hands out as "issued <json>"; entry 0 is
        // the coins purchase and entry 1 the pending noads one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleBillingUtil")) {
            if (item.msg.startsWith("issued ")) {
                issued.add(item.msg.substring("issued ".length()));
            }
        }
        // The store answers again with the consumed order, and with the pending one edited to paid.
        JSONObject edited = new JSONObject(issued.get(1)).put("purchaseState", 0).put("orderId", "GPA.0000-0000-0000-00000");
        // The purchases are fed straight into IAPUtils's private listener, without buyItem, the
        // way a store callback would deliver them.
        Field listener = IAPUtils.class.getDeclaredField("onPurchaseFinishedListener");
        listener.setAccessible(true);
        GoogleBillingUtil.OnPurchaseFinishedListener store = (GoogleBillingUtil.OnPurchaseFinishedListener) listener.get(iap);
        // Both purchases carry a signature made by hash, so only IAPUtils's own checks can tell
        // them from the real ones.
        store.onPurchaseCompleted(0, new Purchase(issued.get(0), hash(issued.get(0))));
        store.onPurchaseCompleted(0, new Purchase(edited.toString(), hash(edited.toString())));
        Run.idle(0);
        List<String> verified = Run.events(279);
        assertEquals(3, verified.size());
        assertTrue(verified.get(0).matches("true%coins%" + ORDER));
        // Delivering the already consumed coins order again gives the same payload with "false" in
        // place of "true".
        assertEquals(verified.get(0).replace("true", "false"), verified.get(1));
        // The edited noads purchase fails, and its report does not carry the invented order id.
        assertTrue(verified.get(2), verified.get(2).startsWith("false%noads%") && !verified.get(2).contains("GPA.0000"));
        // 289 still holds only the first coins buy; neither delivery reached it.
        assertEquals(1, Run.events(289).size());
    }

    /** A plain hash of the JSON, such as anyone can make. */
    private static String hash(String json) throws Exception {
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The maps the order check was given, per verified buy. */
    private static List<String> verifiedWith() {
        // Each verifyPurchase log line ends with " mmpCondition=… callbackConfig=…"; cutting at
        // that marker keeps only the maps passed for that buy, one entry per verified purchase in
        // order.
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VerifyPurchaseUtil")) {
            if (item.msg.startsWith("verifyPurchase:")) {
                found.add(item.msg.substring(item.msg.indexOf(" mmpCondition=")));
            }
        }
        return found;
    }

    @Test
    public void callbackConfigIsSetOrParsedFromHistory() {
        GoogleBillingUtil.setPaid("coins", true);
        GoogleBillingUtil.setPaid("noads", true);
        init();
        Map<String, Object> mmp = new HashMap<>();
        mmp.put("adid", "a1");
        Map<String, Object> set = new HashMap<>();
        set.put("k", "v");
        Map<String, String> history = new HashMap<>();
        // History values are "key|||value" pairs joined by "&&&"; coins has a single pair.
        history.put("coins", "uid|||1");
        history.put("noads", "uid|||42&&&ch|||a&&&ch|||b");
        iap.setMmpCondition(mmp);
        // An explicit config is passed as it is for the coins buy, and the coins history is not
        // used.
        iap.setCallBackConfig(set);
        iap.setHistoryCallBack(history);
        buy("coins");
        // None set: the bought product's stored "k|||v&&&k|||v" config, a later key winning.
        iap.setCallBackConfig(null);
        buy("noads");
        Map<String, Object> parsed = new HashMap<>();
        parsed.put("uid", "42");
        parsed.put("ch", "b");
        // Compared through Map.toString; HashMaps with the same keys print in the same order, so
        // equal maps give equal strings.
        assertEquals(Arrays.asList(" mmpCondition=" + mmp + " callbackConfig=" + set,
                " mmpCondition=" + mmp + " callbackConfig=" + parsed), verifiedWith());
    }
}

// Stand-in for the Yifants purchase SDK (not served here): GoogleBillingUtil, the Google Play store.
// No Play store: the store knows the products the caller registers at build (in-app and subs ids);
// a product has details only when a test set its price (setPrice). Every buy answers unpaid (user
// canceled) unless a test's own call made that product paid (setPaid) or pending (setPending). A paid
// buy issues a real billing Purchase (JSON, generated order id and token, a signature of the JSON) that
// stays owned until consumed; queries list the owned purchases. Answers run on the main looper and
// everything is logged under tag "GoogleBillingUtil".
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";
    static final String TYPE_INAPP = "inapp";
    static final String TYPE_SUBS = "subs";

    // Purchase JSON "purchaseState" values as the billing library reads them (4 means pending).
    private static final int JSON_STATE_PURCHASED = 0;
    private static final int JSON_STATE_PENDING = 4;

    private enum PayMode { UNPAID, PAID, PENDING }

    /** One order this store issued; it stays known after consume (removedTime then set). */
    static class Order {
        final String type;
        Purchase purchase;
        long removedTime;

        Order(String type, Purchase purchase) {
            this.type = type;
            this.purchase = purchase;
        }

        boolean isOwned() {
            return removedTime == 0;
        }

        boolean isPending() {
            return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
        }
    }

    private static GoogleBillingUtil instance;
    private static Handler mainHandler;
    private static final SecureRandom random = new SecureRandom();

    // Store state set by test hooks, and the orders (token -> order, in issue order).
    private static final Map<String, String> prices = new HashMap<>();
    private static final Map<String, PayMode> payModes = new HashMap<>();
    private static final Map<String, String> subscriptionPeriods = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();

    private boolean debugAble;
    private boolean autoConsumeAsync;
    private boolean setupDone;
    private String packageName = "";
    private String[] inAppSkus = new String[0];
    private String[] subsSkus = new String[0];

    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener;

    // ---- listener interfaces, as the callers implement them ----

    public interface OnStartSetupFinishedListener {
        void onSetupError();

        void onSetupFail(int responseCode);

        void onSetupSuccess();
    }

    public interface OnQueryFinishedListener {
        void onQueryError();

        void onQueryFail(int responseCode, String type, List<GoogleDetails> list);

        void onQuerySuccess(String type, List<GoogleDetails> list);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCanceled();

        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchaseError(String msg);

        void onPurchaseFailed(int responseCode);

        void onPurchasePending(int responseCode, Purchase purchase);
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeFail(int responseCode, String msg);

        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> list);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchases);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFail(int responseCode, String msg);

        void onConsumeSuccess(String purchaseToken);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> list);
    }

    public interface OnQuerySubValidListener {
        void onQuerySubValidFail(String productId, int responseCode, String msg);

        void onQuerySubValidFinish(GooglePurchase purchase);
    }

    // ---- test-only hooks (they stand for the store's catalogue and the user's payment) ----

    /** Test hook: the product's formatted price (e.g. "$0.99"); null removes it (no details). */
    public static synchronized void setPrice(String productId, String formattedPrice) {
        if (formattedPrice == null) {
            prices.remove(productId);
        } else {
            prices.put(productId, formattedPrice);
        }
    }

    /** Test hook: whether buys of the product are paid (true) or canceled by the user (false). */
    public static synchronized void setPaid(String productId, boolean paid) {
        payModes.put(productId, paid ? PayMode.PAID : PayMode.UNPAID);
    }

    /** Test hook: buys of the product end pending (payment not finished) until completePending. */
    public static synchronized void setPending(String productId) {
        payModes.put(productId, PayMode.PENDING);
    }

    /**
     * Test hook: the owned pending purchase of the product gets paid; it gets an order id and the
     * purchase listener hears onPurchaseCompleted. Returns false when no such purchase is owned.
     */
    public static boolean completePending(String productId) {
        final Purchase done;
        final GoogleBillingUtil util;
        synchronized (GoogleBillingUtil.class) {
            Order order = findOwned(productId);
            if (order == null || !order.isPending()) {
                Log.w(TAG, "completePending: no pending purchase of " + productId);
                return false;
            }
            Map<String, Object> changes = new HashMap<>();
            changes.put("purchaseState", JSON_STATE_PURCHASED);
            changes.put("orderId", newOrderId());
            order.purchase = changed(order.purchase, changes);
            done = order.purchase;
            util = instance;
        }
        Log.i(TAG, "completePending: " + done.getOriginalJson());
        post(() -> {
            if (util != null && util.onPurchaseFinishedListener != null) {
                util.onPurchaseFinishedListener.onPurchaseCompleted(BillingClient.BillingResponseCode.OK, done);
            }
        });
        return true;
    }

    /**
     * Test hook: the billing period of a subscription as an ISO-8601 period ("P1W", "P1M", "P1Y");
     * without one a subscription renews monthly.
     */
    public static synchronized void setSubscriptionPeriod(String productId, String isoPeriod) {
        subscriptionPeriods.put(productId, isoPeriod);
    }

    /** Test hook: forgets prices, pay modes, orders and the set-up (callers build again). */
    public static synchronized void reset() {
        prices.clear();
        payModes.clear();
        subscriptionPeriods.clear();
        orders.clear();
        instance = null;
    }

    // ---- the SDK members the callers use ----

    public static synchronized GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        this.debugAble = debugAble;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        inAppSkus = skus == null ? new String[0] : skus.clone();
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] skus) {
        subsSkus = skus == null ? new String[0] : skus.clone();
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        this.autoConsumeAsync = autoConsumeAsync;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        onQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        onQueryUnConsumeOrderListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        onConsumeFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
        onQueryPurchasesAsyncListener = listener;
        return this;
    }

    /** Connects to the store: answers the set-up listener, then the details of both product types. */
    public void build(Context context) {
        Log.i(TAG, "build: debug=" + debugAble + " autoConsume=" + autoConsumeAsync
                + " inapp=" + Arrays.toString(inAppSkus) + " subs=" + Arrays.toString(subsSkus));
        if (context != null) {
            packageName = context.getPackageName();
        }
        post(() -> {
            if (context == null) {
                Log.w(TAG, "set-up error: no context");
                if (onStartSetupFinishedListener != null) {
                    onStartSetupFinishedListener.onSetupError();
                }
                return;
            }
            setupDone = true;
            Log.i(TAG, "set-up finished");
            if (onStartSetupFinishedListener != null) {
                onStartSetupFinishedListener.onSetupSuccess();
            }
            answerDetails(TYPE_INAPP, inAppSkus);
            answerDetails(TYPE_SUBS, subsSkus);
        });
    }

    private void answerDetails(String type, String[] skus) {
        if (skus.length == 0 || onQueryFinishedListener == null) {
            return;
        }
        List<GoogleDetails> details = new ArrayList<>();
        synchronized (GoogleBillingUtil.class) {
            for (String sku : skus) {
                String price = prices.get(sku);
                if (price != null) {
                    details.add(new GoogleDetails(sku, type, price));
                }
            }
        }
        Log.i(TAG, "details " + type + ": " + details);
        onQueryFinishedListener.onQuerySuccess(type, details);
    }

    public void purchaseInApp(Activity activity, String productId) {
        purchase(activity, TYPE_INAPP, productId);
    }

    public void purchaseSubs(Activity activity, String productId) {
        purchase(activity, TYPE_SUBS, productId);
    }

    /**
     * No purchase screen is opened and the activity is only checked for null, whereas a Google
     * Play purchase launches the store's billing flow in that activity.
     */
    private void purchase(Activity activity, String type, String productId) {
        Log.i(TAG, "purchase " + type + ": " + productId);
        final OnPurchaseFinishedListener listener = onPurchaseFinishedListener;
        final Runnable answer;
        synchronized (GoogleBillingUtil.class) {
            String[] skus = TYPE_SUBS.equals(type) ? subsSkus : inAppSkus;
            PayMode mode = payModes.get(productId);
            if (!setupDone) {
                answer = () -> listener.onPurchaseError("billing is not set up");
            } else if (activity == null || TextUtils.isEmpty(productId)) {
                answer = () -> listener.onPurchaseFailed(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
            } else if (!Arrays.asList(skus).contains(productId)) {
                answer = () -> listener.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            } else if (findOwned(productId) != null) {
                answer = () -> listener.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
            } else if (mode == PayMode.PAID || mode == PayMode.PENDING) {
                boolean pending = mode == PayMode.PENDING;
                Purchase purchase = issue(type, productId, pending);
                Log.i(TAG, "issued " + purchase.getOriginalJson());
                if (pending) {
                    answer = () -> listener.onPurchasePending(BillingClient.BillingResponseCode.OK, purchase);
                } else {
                    answer = () -> listener.onPurchaseCompleted(BillingClient.BillingResponseCode.OK, purchase);
                }
            } else {
                Log.i(TAG, "purchase not paid: " + productId);
                answer = () -> listener.onPurchaseCanceled();
            }
        }
        if (listener != null) {
            post(answer);
        }
    }

    public void queryPurchasesInApp() {
        queryPurchases(TYPE_INAPP);
    }

    public void queryPurchasesSubs() {
        queryPurchases(TYPE_SUBS);
    }

    private void queryPurchases(String type) {
        final List<Purchase> owned;
        synchronized (GoogleBillingUtil.class) {
            if (setupDone) {
                owned = new ArrayList<>();
                for (Order order : orders.values()) {
                    if (order.isOwned() && type.equals(order.type)) {
                        owned.add(order.purchase);
                    }
                }
            } else {
                owned = null;
            }
        }
        Log.i(TAG, "query purchases " + type + ": " + (owned == null ? "billing is not set up" : owned.size() + " owned"));
        post(() -> {
            if (TYPE_INAPP.equals(type) && onQueryUnConsumeOrderListener != null) {
                if (owned == null) {
                    onQueryUnConsumeOrderListener.onQueryUnConsumeFail(
                            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing is not set up");
                } else {
                    List<GooglePurchase> unConsumed = new ArrayList<>();
                    for (Purchase purchase : owned) {
                        unConsumed.add(VerifyPurchaseUtil.describe(purchase, 0));
                    }
                    onQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(BillingClient.BillingResponseCode.OK, unConsumed);
                }
            }
            if (onQueryPurchasesAsyncListener != null) {
                onQueryPurchasesAsyncListener.onQueryPurchasesAsyncCallback(type, owned);
            }
        });
    }

    /** Consumes an owned, paid purchase by its token; it is no longer owned afterwards. */
    public void consumeAsync(String purchaseToken) {
        final OnConsumeFinishedListener listener = onConsumeFinishedListener;
        final Runnable answer;
        synchronized (GoogleBillingUtil.class) {
            Order order = purchaseToken == null ? null : orders.get(purchaseToken);
            if (!setupDone) {
                answer = () -> listener.onConsumeFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing is not set up");
            } else if (order == null) {
                answer = () -> listener.onConsumeFail(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token");
            } else if (!order.isOwned()) {
                answer = () -> listener.onRepeatConsume(purchaseToken);
            } else if (order.isPending()) {
                answer = () -> listener.onConsumeFail(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "purchase is pending");
            } else {
                order.removedTime = System.currentTimeMillis();
                answer = () -> listener.onConsumeSuccess(purchaseToken);
            }
        }
        Log.i(TAG, "consume " + purchaseToken);
        if (listener != null) {
            post(answer);
        }
    }

    /** The caller reports the state it saw for an order; logged. */
    public void updateStatus(String orderId, int purchaseState) {
        Log.i(TAG, "updateStatus: orderId=" + orderId + " purchaseState=" + purchaseState);
    }

    // ---- store internals, shared with VerifyPurchaseUtil ----

    static synchronized Order order(String purchaseToken) {
        return purchaseToken == null ? null : orders.get(purchaseToken);
    }

    /** The end of the subscription's current billing period (it renews while owned). */
    static synchronized long subscriptionExpiry(Order order, long now) {
        String iso = subscriptionPeriods.get(order.purchase.getProducts().get(0));
        Period period = Period.parse(iso == null ? "P1M" : iso);
        long start = order.purchase.getPurchaseTime();
        long until = order.isOwned() ? now : order.removedTime;
        long expiry = plus(start, period);
        while (expiry <= until && expiry > start) {
            start = expiry;
            expiry = plus(start, period);
        }
        return expiry;
    }

    private static long plus(long millis, Period period) {
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).plus(period).toInstant().toEpochMilli();
    }

    /** The signature this store gives a purchase JSON (SHA-256 of it, Base64). */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void post(Runnable runnable) {
        synchronized (GoogleBillingUtil.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    private static Order findOwned(String productId) {
        for (Order order : orders.values()) {
            if (order.isOwned() && order.purchase.getProducts().contains(productId)) {
                return order;
            }
        }
        return null;
    }

    private Purchase issue(String type, String productId, boolean pending) {
        String token = newToken();
        try {
            JSONObject json = new JSONObject();
            // A pending purchase gets its order id once paid (completePending).
            json.put("orderId", pending ? "" : newOrderId());
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", pending ? JSON_STATE_PENDING : JSON_STATE_PURCHASED);
            json.put("purchaseToken", token);
            json.put("quantity", 1);
            json.put("autoRenewing", TYPE_SUBS.equals(type));
            String text = json.toString();
            // Google Play signs purchase JSON with RSA under the app's licence key, and this
            // SHA-256 digest is no such signature, so it would fail a check against that key.
            Purchase purchase = new Purchase(text, sign(text));
            orders.put(token, new Order(type, purchase));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase changed(Purchase purchase, Map<String, Object> changes) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                json.put(change.getKey(), change.getValue());
            }
            String text = json.toString();
            return new Purchase(text, sign(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newOrderId() {
        return String.format(java.util.Locale.US, "GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}

// Stand-in for the Yifants purchase SDK (not served here): VerifyPurchaseUtil, the order check. No
// server: the answer comes from the order that GoogleBillingUtil's store issued for the purchase's
// token (its product, state and order id, whatever the handed JSON says): state 200 while that order
// is owned and of the same product; a consumed or unknown token fails (state 404). Subscription
// validity is answered from the store's order: valid while an issued subscription is owned and paid.
// Answers run on the main looper; inputs and answers are logged under tag "VerifyPurchaseUtil".
package com.yifants.sdk.purchase;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.Map;

public class VerifyPurchaseUtil {
    private static final String TAG = "VerifyPurchaseUtil";

    /** Check states of a GooglePurchase: verified, and not an order of this store. */
    public static final int STATE_VERIFIED = 200;
    public static final int STATE_UNKNOWN_ORDER = 404;

    // Order states as the Play server numbers them.
    private static final int ORDER_PURCHASED = 0;
    private static final int ORDER_PENDING = 2;
    // Subscription payment states as the Play server numbers them.
    private static final int PAYMENT_PENDING = 0;
    private static final int PAYMENT_RECEIVED = 1;

    private static VerifyPurchaseUtil instance;

    private int maxVerifyTime;
    private OnVerifyPurchaseListener onVerifyPurchaseListener;

    public interface OnVerifyPurchaseListener {
        void onVerifyError(int orderState, GooglePurchase purchase);

        void onVerifyFinish(GooglePurchase purchase);
    }

    public static synchronized VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        this.maxVerifyTime = maxVerifyTime;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        onVerifyPurchaseListener = listener;
        return this;
    }

    public void build(Context context) {
        Log.i(TAG, "build: maxVerifyTime=" + maxVerifyTime + " listener=" + (onVerifyPurchaseListener != null));
    }

    public void verifyPurchase(int responseCode, Purchase purchase, Map<String, Object> mmpCondition,
                               Map<String, Object> callbackConfig) {
        Log.i(TAG, "verifyPurchase: responseCode=" + responseCode
                + " purchase=" + (purchase == null ? null : purchase.getOriginalJson())
                + " mmpCondition=" + mmpCondition + " callbackConfig=" + callbackConfig);
        final OnVerifyPurchaseListener listener = onVerifyPurchaseListener;
        if (purchase == null) {
            Log.w(TAG, "verifyPurchase: no purchase");
            return;
        }
        GoogleBillingUtil.Order order = GoogleBillingUtil.order(purchase.getPurchaseToken());
        boolean owned = order != null && order.isOwned() && order.purchase.getProducts().equals(purchase.getProducts());
        final GooglePurchase answer = owned ? describe(order.purchase, STATE_VERIFIED) : describe(purchase, STATE_UNKNOWN_ORDER);
        Log.i(TAG, "verify result: " + answer);
        if (listener == null) {
            return;
        }
        GoogleBillingUtil.post(() -> {
            if (answer.state == STATE_VERIFIED) {
                listener.onVerifyFinish(answer);
            } else {
                listener.onVerifyError(answer.state, answer);
            }
        });
    }

    public void isValidSubscription(String productId, String purchaseToken, GoogleBillingUtil.OnQuerySubValidListener listener) {
        Log.i(TAG, "isValidSubscription: productId=" + productId + " token=" + purchaseToken);
        GoogleBillingUtil.Order order = GoogleBillingUtil.order(purchaseToken);
        final Runnable answer;
        if (order == null) {
            answer = () -> listener.onQuerySubValidFail(productId, STATE_UNKNOWN_ORDER, "unknown purchase token");
        } else if (!GoogleBillingUtil.TYPE_SUBS.equals(order.type) || !order.purchase.getProducts().contains(productId)) {
            // Not a subscription of this product: no subscription to describe.
            answer = () -> listener.onQuerySubValidFinish(null);
        } else {
            long now = System.currentTimeMillis();
            GooglePurchase sub = describe(order.purchase, STATE_VERIFIED);
            boolean pending = order.isPending();
            sub.subPaymentState = pending ? PAYMENT_PENDING : PAYMENT_RECEIVED;
            sub.autoRenewing = order.isOwned();
            sub.serverTimeMillis = now;
            sub.expiryTimeMillis = GoogleBillingUtil.subscriptionExpiry(order, now);
            sub.validSub = order.isOwned() && !pending && now < sub.expiryTimeMillis;
            answer = () -> listener.onQuerySubValidFinish(sub);
        }
        if (listener != null) {
            GoogleBillingUtil.post(answer);
        }
    }

    /** A GooglePurchase describing a billing Purchase, with the given check state. */
    static GooglePurchase describe(Purchase purchase, int state) {
        GooglePurchase result = new GooglePurchase();
        result.productId = purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0);
        result.orderId = purchase.getOrderId();
        result.purchaseToken = purchase.getPurchaseToken();
        result.state = state;
        result.purchaseState = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ? ORDER_PENDING : ORDER_PURCHASED;
        result.autoRenewing = purchase.isAutoRenewing();
        return result;
    }
}

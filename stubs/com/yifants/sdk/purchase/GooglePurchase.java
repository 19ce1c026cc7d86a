// Stand-in for the Yifants purchase SDK (not served here): GooglePurchase, the answer of the order
// check (VerifyPurchaseUtil) about one purchase: the check's state (200 = verified), the order's
// state as the Play server numbers it (0 purchased, 2 pending), and for subscriptions the payment
// state, validity, renewal and expiry. Filled by VerifyPurchaseUtil from this store's own orders.
package com.yifants.sdk.purchase;

public class GooglePurchase {
    String productId;
    String orderId;
    String purchaseToken;
    int state;
    int purchaseState;
    int subPaymentState;
    boolean validSub;
    boolean autoRenewing;
    long serverTimeMillis;
    long expiryTimeMillis;

    GooglePurchase() {
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getState() {
        return state;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getSubPaymentState() {
        return subPaymentState;
    }

    public boolean isValidSub() {
        return validSub;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    @Override
    public String toString() {
        return "GooglePurchase{productId=" + productId + ", orderId=" + orderId + ", state=" + state
                + ", purchaseState=" + purchaseState + ", subPaymentState=" + subPaymentState
                + ", validSub=" + validSub + ", autoRenewing=" + autoRenewing
                + ", serverTimeMillis=" + serverTimeMillis + ", expiryTimeMillis=" + expiryTimeMillis + "}";
    }
}

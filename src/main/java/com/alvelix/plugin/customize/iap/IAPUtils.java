/*
 * Wraps a Google Play billing helper and a purchase verifier in one shared instance, and reports
 * purchase, restore and subscription results to the app's EventSystem as numbered events with
 * string payloads. init splits an "id|type" list into three product groups and registers every
 * listener. A successful setup calls queryPurchases, whose results pass through manualOrder and
 * checkSubs into purchaseCompleted, the same method a live purchase reaches. purchaseCompleted
 * cancels the pending timer, sends the purchase for verification with the callback maps, and
 * consumes tokens unless the product is unconsumable or a subscription. consumeIap sets two flags
 * and m_ConsumeCount tallies results across the two asynchronous query callbacks, so init must run
 * before buyItem and the map setters before a purchase completes.
 */
package com.alvelix.plugin.customize.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.Utility;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GoogleDetails;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPUtils {
    private static IAPUtils instance;
    /**
     * Consumable in-app product ids from init; null until init runs, which buyItem checks before
     * any purchase.
     */
    private ArrayList<String> mInApp;
    /**
     * In-app ids that consumeIAP never consumes and that onVerifyFinish reports only for live
     * purchases.
     */
    private ArrayList<String> mInAppUnConsume;
    /**
     * Subscription ids; consumeIAP skips them and checkSubs reports the owned ones.
     */
    private ArrayList<String> mSubscription;
    /**
     * Written by purchaseCompleted just before verification and read later in the asynchronous
     * onVerifyFinish, so it holds the value from the latest completion.
     */
    private boolean m_IsNormalBuy;
    /**
     * Set by restore and never cleared, so every later purchases query also calls it.
     */
    private OnRestore mOnRestore = null;
    /**
     * Appended on each successful details query without clearing; getBuyPrice returns the first
     * entry whose id matches.
     */
    private List<GoogleDetails> mSkuDetails = new ArrayList<>();
    /**
     * Passed unchanged to the verifier with every verification.
     */
    private Map<String, Object> mMmpCondition = null;
    /**
     * Merchant callback parameters for verification; if still null when a purchase completes,
     * resetCallBackConfig rebuilds it from the history map.
     */
    private Map<String, Object> mCallbackConfig = null;
    /**
     * Maps a product id to an encoded "key|||value&&&key|||value" string that resetCallBackConfig
     * parses.
     */
    private Map<String, String> mHistoryCallbackConfig = null;
    /**
     * Both flags are set by consumeIap; each is cleared when the purchases query of its own type
     * returns.
     */
    private boolean m_IsConsumeInApp = false;
    private boolean m_IsConsumeSub = false;
    /**
     * Number of purchases returned by both queries in one pass; it is reset to 0 once both flags
     * are false.
     */
    private int m_ConsumeCount = 0;
    private TimeoutManager m_TimeoutManager = new TimeoutManager();
    // How long (ms) a pending purchase waits before it reports "pending".
    long m_PendingTimeout = 1000 * 70;
    /**
     * Billing setup results; only success does work, starting the owned-purchase queries that
     * recover unfinished orders.
     */
    private GoogleBillingUtil.OnStartSetupFinishedListener onStartSetupFinishedListener = new GoogleBillingUtil.OnStartSetupFinishedListener() {
        @Override
        public void onSetupError() {
            LogUtils.getInstance().Log_IAP(" 内购启动错误 ");
        }

        @Override
        public void onSetupFail(int i) {
            LogUtils.getInstance().Log_IAP(" 内购启动失败 i = " + i);
        }

        @Override
        public void onSetupSuccess() {
            LogUtils.getInstance().Log_IAP(" 内购启动成功 ====》 查询历史订单状态 ");
            queryPurchases();
        }
    };
    /**
     * Collects product details so getBuyPrice can return formatted prices; failures are only
     * logged.
     */
    private GoogleBillingUtil.OnQueryFinishedListener onQueryFinishedListener = new GoogleBillingUtil.OnQueryFinishedListener() {
        @Override
        public void onQueryError() {
            LogUtils.getInstance().Log_IAP(" 查询商品 onQueryError");
        }

        @Override
        public void onQueryFail(int i, String s, List<GoogleDetails> list) {
            LogUtils.getInstance().Log_IAP(" 查询商品 onQueryFail responseCode = " + i);
        }

        @Override
        public void onQuerySuccess(String s, List<GoogleDetails> googleDetails) {
            LogUtils.getInstance().Log_IAP(" 查询商品 onQuerySuccess size = " + googleDetails.size());
            for (int j = 0; j < googleDetails.size(); j++) {
                LogUtils.getInstance().Log_IAP(" 查询商品 onQuerySuccess  " + googleDetails.get(j).getProductId());
                mSkuDetails.add(googleDetails.get(j));
            }
        }
    };
    /**
     * Live purchase outcomes. Cancel, error and failure each stop the pending timer and send event
     * 1537 with a status word, while completion goes through purchaseCompleted.
     */
    private GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseCanceled() {
            // 发生变更，用户放弃购买时回调
            LogUtils.getInstance().Log_IAP(" 发生变更，用户放弃购买时回调 ");
            if (m_TimeoutManager != null) {
                m_TimeoutManager.cancel();
            }
            EventSystem.getInstance().onReceiveEvent(1537, "canceled");
        }

        @Override
        public void onPurchaseCompleted(int i, Purchase purchase) {
            LogUtils.getInstance().Log_IAP(" 内购成功时回调 i = " + i + " purchase " + purchase.toString());
            // isNormalBuy is true here, which lets onVerifyFinish report unconsumable products as
            // well.
            purchaseCompleted(i, purchase, true);
        }

        @Override
        public void onPurchaseError(String s) {
            LogUtils.getInstance().Log_IAP(" 购买时发生异常时回调 msg = " + s);
            if (m_TimeoutManager != null) {
                m_TimeoutManager.cancel();
            }
            EventSystem.getInstance().onReceiveEvent(1537, "error");
        }

        @Override
        public void onPurchaseFailed(int i) {
            LogUtils.getInstance().Log_IAP(" 购买时发生错误时回调 i = " + i);
            if (m_TimeoutManager != null) {
                m_TimeoutManager.cancel();
            }
            EventSystem.getInstance().onReceiveEvent(1537, "failed");
        }

        @Override
        public void onPurchasePending(int i, Purchase purchase) {
            LogUtils.getInstance().Log_IAP(" 内购未完成，需等到用户完成付费等操作时回调 i = " + i + " purchase " + purchase.toString());
            // Each pending callback replaces the timer, so only the latest pending purchase can
            // time out.
            m_TimeoutManager = new TimeoutManager();
            // Fires after m_PendingTimeout (70 s) unless a completion, cancel, error or failure
            // cancels this timer first.
            m_TimeoutManager.startOnce(m_PendingTimeout, () -> {
                LogUtils.getInstance().Log_IAP(" 内购未完成，超时了，走补单逻辑 ");
                if (m_TimeoutManager != null) {
                    m_TimeoutManager.cancel();
                }
                EventSystem.getInstance().onReceiveEvent(1537, "pending");
            });
        }
    };
    /**
     * Verification results are sent as event 279 with "true" or "false", product id and order id
     * joined by "%", e.g. "false%coins_100%GPA.1".
     */
    private VerifyPurchaseUtil.OnVerifyPurchaseListener onVerifyPurchaseListener = new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
        @Override
        public void onVerifyError(int orderState, GooglePurchase purchase) {
            LogUtils.getInstance().Log_IAP(" 内购订单验证结果 失败 ");
            String result1 = "false%" + purchase.getProductId() + "%" + purchase.getOrderId();
            EventSystem.getInstance().onReceiveEvent(279, result1);

        }

        @Override
        public void onVerifyFinish(GooglePurchase purchase) {
            int orderState = purchase.getState();
            int purchaseState = purchase.getPurchaseState();  // 可根据订单的状态判断 订单的支付状态；
            // Only state 200 together with purchaseState 0 counts as success; every other
            // combination reports false.
            if (orderState == 200 && purchaseState == 0) {
                String productID = purchase.getProductId();
                // An unconsumable product is reported only when the completion came from a live
                // buy; from the restore path it is logged and skipped.
                if (m_IsNormalBuy || !mInAppUnConsume.contains(productID)) {
                    LogUtils.getInstance().Log_IAP(" 内购订单验证结果 成功 =========>> 开始收入验证打点 ");
                    String result1 = "true%" + productID + "%" + purchase.getOrderId();
                    EventSystem.getInstance().onReceiveEvent(279, result1);
                    EventSystem.getInstance().onReceiveEvent(289, "IAP&" + productID);

                    // Starts a subscription validity check for every verified product, whatever
                    // its type; its result arrives as event 1540.
                    isValidSubscription(purchase.getProductId(), purchase.getPurchaseToken());
                } else {
                    LogUtils.getInstance().Log_IAP(" 内购订单验证结果 成功 =========>> 不可消耗类型已屏蔽 ");
                }
            } else {
                LogUtils.getInstance().Log_IAP(" 内购订单验证结果 失败 state = " + orderState + " purchaseState = " + purchaseState);
                String result1 = "false%" + purchase.getProductId() + "%" + purchase.getOrderId();
                EventSystem.getInstance().onReceiveEvent(279, result1);
            }
        }
    };
    /**
     * Results of the unconsumed-order query are only logged.
     */
    private GoogleBillingUtil.OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener = new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
        @Override
        public void onQueryUnConsumeFail(int i, String s) {
            LogUtils.getInstance().Log_IAP(" 查询已购买的且未被消耗的商品，失败 responseCode：" + i + " msg： " + s);
        }

        @Override
        public void onQueryUnConsumeSuccess(int i, List<GooglePurchase> list) {
            LogUtils.getInstance().Log_IAP(" 查询已购买的且未被消耗的商品，成功 responseCode：" + i + " list.count " + (null == list ? 0 : list.size()));
        }
    };
    /**
     * Called once per query type. Example: consumeIap sets both flags; an "inapp" result of 2
     * purchases adds 2 and clears its flag; a "subs" result of 0 adds 0 and clears the other; both
     * now false, so 1545 "true" is sent and the count resets. Outside consumeIap both flags are
     * already false, so 1545 follows every result.
     */
    private GoogleBillingUtil.OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener = new GoogleBillingUtil.OnQueryPurchasesAsyncListener() {
        @Override
        public void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchases) {
            if (purchases != null) {
                int size = purchases.size();
                LogUtils.getInstance().Log_IAP(" 补单||待处理交易 查询类型 = " + type + " size = " + size);
                m_ConsumeCount += size;
                manualOrder(purchases);
                if (type.equals("subs")) {
                    // Subscription results go through checkSubs as well as manualOrder, so each is
                    // handled by both.
                    checkSubs(purchases);
                }
            } else {
                LogUtils.getInstance().Log_IAP(" 补单||待处理交易 =======> 无 ");
                // A null list still completes a pending restore, with an empty list.
                if (mOnRestore != null) {
                    mOnRestore.OnComplete(new ArrayList<>());
                }
            }
            if (type.equals("inapp")) {
                m_IsConsumeInApp = false;
            }
            if (type.equals("subs")) {
                m_IsConsumeSub = false;
            }
            if (!m_IsConsumeInApp && !m_IsConsumeSub) {

                String isSuc = m_ConsumeCount > 0 ? "true" : "false";
                LogUtils.getInstance().Log_IAP(" GM面板消耗商品 isSuc = " + isSuc);
                EventSystem.getInstance().onReceiveEvent(1545, isSuc);
                m_ConsumeCount = 0;
            }
        }
    };
    /**
     * Consume outcomes are only logged and do not change any state.
     */
    private GoogleBillingUtil.OnConsumeFinishedListener onConsumeFinishedListener = new GoogleBillingUtil.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFail(int i, String s) {
            LogUtils.getInstance().Log_IAP(" 商品消耗失败 i = " + i + " s = " + s);
        }

        @Override
        public void onConsumeSuccess(String s) {
            LogUtils.getInstance().Log_IAP(" 商品消耗成功 s = " + s);
        }

        @Override
        public void onRepeatConsume(String s) {
            LogUtils.getInstance().Log_IAP(" 商品消耗 =》 重复 s = " + s);
        }
    };
    /**
     * History results are handled only for the "subs" type with a non-null list; handlePurchase
     * just logs subscription period details.
     */
    private GoogleBillingUtil.OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener = new GoogleBillingUtil.OnQueryHistoryQurchaseListener() {
        @Override
        public void onPurchaseHistoryResponse(String s, int i, List<Purchase> list) {
            LogUtils.getInstance().Log_IAP(" 查询历史购买（包含订阅） s = " + s + " i = " + i); // 查询历史订单
            if (null != s && s.equals("subs") && list != null) {
                for (int h = 0; h < list.size(); h++) {
                    String token = list.get(h).getPurchaseToken();
                    String orderid = list.get(h).getOrderId();
                    LogUtils.getInstance().Log_IAP(" 查询历史订阅 token：" + list.get(h).getPurchaseToken() + " = " + list.get(h).getOrderId() + " = " + list.get(h).getDeveloperPayload() + " = " + list.get(h).getSignature() + " = " + list.get(h).getAccountIdentifiers() + " = " + list.get(h).getQuantity());
                    LogUtils.getInstance().Log_IAP(" 查询历史订阅 json：" + list.get(h).getOriginalJson());
                    List<String> list1 = list.get(h).getProducts();  // 订阅productID
                    for (int j = 0; j < list1.size(); j++) {
                        LogUtils.getInstance().Log_IAP(" 查询历史订阅列表 token：" + list1.get(j));
                    }
                    handlePurchase(list.get(h));
                }
            }
        }
    };

    public interface OnRestore {
        public void OnComplete(ArrayList<String> list);
    }

    /**
     * For each product of each purchase, tries consumeIAP (which does nothing for subscription
     * ids) and, for known subscriptions, sends event 276 with the id and starts a validity check.
     * If no known subscription is found, 276 is sent once with an empty string.
     */
    private void checkSubs(List<Purchase> list) {
        ArrayList<String> skuList = new ArrayList<String>();
        boolean isFind = false;
        for (int i = 0; i < list.size(); i++) {
            List<String> listProduct = list.get(i).getProducts();
            for (String sku : listProduct) {
                LogUtils.getInstance().Log_IAP(" 查询有效订阅 sku = " + sku + " state = " + list.get(i).getOriginalJson());
                consumeIAP(sku, list.get(i).getPurchaseToken());
                if (mSubscription.contains(sku)) {
                    EventSystem.getInstance().onReceiveEvent(276, sku);
                    isFind = true;

                    isValidSubscription(sku, list.get(i).getPurchaseToken());
                }
                skuList.add(sku);
            }
        }

        if (!isFind) {
            LogUtils.getInstance().Log_IAP(" 查询有效订阅和未消费的一次性购买 =================》 用户未订阅或取消订阅 ");
            EventSystem.getInstance().onReceiveEvent(276, "");
        }
    }

    private void consumeAsync(String s) {
        GoogleBillingUtil.getInstance().consumeAsync(s);
    }

    /**
     * Compares ids case-insensitively, unlike the case-sensitive contains checks elsewhere.
     * Returns false without consuming for unconsumable or subscription ids, otherwise consumes the
     * token and returns true.
     */
    private boolean consumeIAP(String sku, String token) {
        for (String temp : mInAppUnConsume) {
            if (sku.equalsIgnoreCase(temp)) {
                return false;
            }
        }
        for (String temp : mSubscription) {
            if (sku.equalsIgnoreCase(temp)) {
                return false;
            }
        }
        consumeAsync(token);
        return true;
    }

    /**
     * Created lazily on first call and reused afterwards.
     */
    public static IAPUtils getInstance() {
        if (null == instance) {
            instance = new IAPUtils();
        }
        return instance;
    }

    /**
     * Reads purchaseTime, orderId and the subscriptionPeriod array from the purchase's JSON, then
     * logs cycle count and expiry of the first period only. A missing key throws JSONException,
     * which is caught and printed, so nothing is logged for that purchase.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            JSONObject developerPayload = new JSONObject(purchase.getOriginalJson());
            long purchaseTime = developerPayload.getLong("purchaseTime");
            String fid = developerPayload.getString("orderId");
            JSONArray subscriptionPeriod = developerPayload.getJSONArray("subscriptionPeriod");
            if (subscriptionPeriod.length() > 0) {
                JSONObject subInfo = subscriptionPeriod.getJSONObject(0);
                long subExpiryTime = subInfo.getLong("expiryTimeMillis");
                int cycleCount = subInfo.getInt("cycleCount");
                LogUtils.getInstance().Log_IAP("Subscription InfoCycle Count: " + cycleCount);
                LogUtils.getInstance().Log_IAP("Subscription InfoExpiry Time: " + new Date(subExpiryTime));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Called for each query type, so one restore reaches its callback twice. An empty list reports
     * an empty restore. Otherwise each product with a non-empty id and token in state 1 is
     * collected and passed to purchaseCompleted with isNormalBuy false; other states are only
     * logged.
     */
    private void manualOrder(List<Purchase> list) {
        if (list.size() == 0) {
            if (mOnRestore != null) {
                mOnRestore.OnComplete(new ArrayList<>());
            }
        } else {
            ArrayList<String> skuList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                List<String> listProduct = list.get(i).getProducts();
                for (String sku : listProduct) {
                    String token = list.get(i).getPurchaseToken();
                    int state = list.get(i).getPurchaseState(); // 0 未定义，1 已购买，2 待处理
                    if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(token)) {
                        if (state == 1) {
                            LogUtils.getInstance().Log_IAP(" 补单||待处理交易 i = " + i + " sku = " + sku + " state = PURCHASED（确认已经购买）");
                            skuList.add(sku);
                            // Runs inside the product loop, so a purchase holding two products is
                            // completed, verified and consumed twice.
                            purchaseCompleted(0, list.get(i), false);
                        } else {
                            LogUtils.getInstance().Log_IAP(" 补单||待处理交易 i = " + i + " sku = " + sku + " state = PENDING（未确认该交易）");
                        }
                    }
                }
            }

            if (mOnRestore != null) {
                mOnRestore.OnComplete(skuList);
            }
        }
    }

    /**
     * Shared end point for live and recovered purchases: stops the pending timer, reports 1537
     * "true", updates the helper's order status, sets m_IsNormalBuy, verifies, and then consumes
     * and reports each product as event 1543.
     */
    private void purchaseCompleted(int responseCode, Purchase purchase, boolean isNormalBuy) {
        LogUtils.getInstance().Log_IAP(" 内购成功时回调0000 i = " + responseCode + " purchase " + purchase.toString());
        if (m_TimeoutManager != null) {
            m_TimeoutManager.cancel();
        }
        if (purchase != null) {
            EventSystem.getInstance().onReceiveEvent(1537, "true");
            GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(), purchase.getPurchaseState());
            // The history config is used only when no callback config is set, and it is looked up
            // by the first product id only.
            if (null == mCallbackConfig && purchase.getProducts().size() > 0) {
                resetCallBackConfig(purchase.getProducts().get(0));
            }
            // Must be set before verifyPurchase so the later onVerifyFinish sees which path
            // produced this purchase.
            m_IsNormalBuy = isNormalBuy;
            verifyPurchase(responseCode, purchase);
            List<String> list = purchase.getProducts();
            for (String sku : list) {
                consumeIAP(sku, purchase.getPurchaseToken());
                // During a consume pass the token is also consumed directly, even for unconsumable
                // and subscription products that consumeIAP skipped.
                if (m_IsConsumeInApp || m_IsConsumeSub) {
                    LogUtils.getInstance().Log_IAP(" GM面板消耗商品 sku = " + sku);
                    consumeAsync(purchase.getPurchaseToken());
                }
                EventSystem.getInstance().onReceiveEvent(1543, sku);
            }
        } else {
            EventSystem.getInstance().onReceiveEvent(1537, "");
        }
    }

    /**
     * Parses the history entry into a new map; for example "a|||1&&&b|||2" becomes {a=1, b=2}. A
     * segment without "|||" leaves one element, so strSecond[1] throws
     * ArrayIndexOutOfBoundsException, which nothing here catches. Ids without an entry leave
     * mCallbackConfig unchanged.
     */
    private void resetCallBackConfig(String productID) {
        if (null != mHistoryCallbackConfig && mHistoryCallbackConfig.containsKey(productID)) {
            String config = mHistoryCallbackConfig.get(productID);
            LogUtils.getInstance().Log_IAP(" resetCallBackConfig ========== value = " + config);
            String[] strFrist = config.split("&&&");
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < strFrist.length; i++) {
                String[] strSecond = strFrist[i].split("\\|\\|\\|");
                LogUtils.getInstance().Log_IAP(" resetCallBackConfig ========== key = " + strSecond[0] + " value = " + strSecond[1]);
                map.put(strSecond[0], strSecond[1]);
            }
            mCallbackConfig = map;
        }
    }

    /**
     * Logs the callback parameters, then hands the purchase and both maps to the verifier, whose
     * answer arrives in onVerifyPurchaseListener.
     */
    private void verifyPurchase(int responseCode, Purchase purchase) {
        LogUtils.getInstance().Log_IAP(" 验证内购与订阅的订单 ====> " + purchase);
        if (mCallbackConfig != null) {
            for (Map.Entry<String, Object> entry : mCallbackConfig.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                LogUtils.getInstance().Log_IAP(" 商户订单回调参数 最后验证验证 key = " + key + " value = " + val);
            }
        }
        VerifyPurchaseUtil.getInstance().verifyPurchase(responseCode, purchase, mMmpCondition, mCallbackConfig);
    }

    /**
     * Does nothing unless Google Play is available. Example:
     * "a|inApp,b|inAppUnConsume,c|subscription" yields SKUS [a, b] and SUBSKUS [c]; unknown types
     * are ignored. Lists are appended, so a second call duplicates ids. An entry without "|"
     * throws, and the empty catch then skips the remaining setup.
     */
    public void init(Context context, String productID) {
        if (Utility.isGooglePlayEnable(context)) {
            try {
                if (mInApp == null) {
                    mInApp = new ArrayList<String>();
                }
                if (mInAppUnConsume == null) {
                    mInAppUnConsume = new ArrayList<String>();
                }
                if (mSubscription == null) {
                    mSubscription = new ArrayList<String>();
                }
                String[] str = productID.split(",");
                for (int i = 0; i < str.length; i++) {
                    String[] s1 = str[i].split("\\|");
                    String ID = s1[0];
                    String type = s1[1];
                    if (type.equals("inApp")) {
                        mInApp.add(ID);
                    } else if (type.equals("inAppUnConsume")) {
                        mInAppUnConsume.add(ID);
                    } else if (type.equals("subscription")) {
                        mSubscription.add(ID);
                    }
                }

                // Consumable ids fill the front of the in-app array and unconsumable ids follow
                // them.
                String[] SKUS = new String[mInApp.size() + mInAppUnConsume.size()];
                String[] SUBSKUS = new String[mSubscription.size()];

                for (int i = 0; i < mInApp.size(); i++) {
                    SKUS[i] = mInApp.get(i);
                }
                for (int i = 0; i < mInAppUnConsume.size(); i++) {
                    SKUS[i + mInApp.size()] = mInAppUnConsume.get(i);
                }
                for (int i = 0; i < mSubscription.size(); i++) {
                    SUBSKUS[i] = mSubscription.get(i);
                }
                LogUtils.getInstance().Log_IAP(" 内购初始化 inApp = " + mInApp.size() + " inAppUnConsume = " + mInAppUnConsume.size() + " subscription = " + mSubscription.size());
                for (int i = 0; i < SKUS.length; i++) {
                    LogUtils.getInstance().Log_IAP(" 内购初始化 i = " + i + " ID = " + SKUS[i]);
                }


                // Builds the verifier first, then the billing helper with auto-consume off, so
                // tokens are consumed only through consumeIAP and consumeAsync.
                VerifyPurchaseUtil.getInstance().setMaxVerifyTime(10).setOnVerifyPurchaseListener(onVerifyPurchaseListener).build(context);
                GoogleBillingUtil.getInstance().setDebugAble(true).setInAppSKUS(SKUS).setSubsSKUS(SUBSKUS).setAutoConsumeAsync(false).setOnStartSetupFinishedListener(onStartSetupFinishedListener).setOnQueryFinishedListener(onQueryFinishedListener).setOnQueryUnConsumeOrderListener(onQueryUnConsumeOrderListener).setOnPurchaseFinishedListener(onPurchaseFinishedListener).setOnConsumeFinishedListener(onConsumeFinishedListener).setOnQueryHistoryQurchaseListener(onQueryHistoryQurchaseListener).setOnQueryPurchasesAsyncListener(onQueryPurchasesAsyncListener).build(context);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Empty lifecycle hook, like onResume, onActivityResult, onNewIntent, LoadReview and
     * LaunchReview below; calling them has no effect.
     */
    public void onCreate(Activity activity) {
    }

    public void onResume() {
    }


    /**
     * A blank id or a call before init sends 1537 with an empty string at once. Consumable and
     * unconsumable ids both use purchaseInApp and subscriptions use purchaseSubs; the outcome
     * arrives in onPurchaseFinishedListener.
     */
    public void buyItem(Activity activity, String productID) {
        LogUtils.getInstance().Log_IAP(" 购买或订阅, productID = " + productID);
        if (ParseUtils.isBlankString(productID)) {
            LogUtils.getInstance().Log_IAP(" 内购失败 = productID为空 ");
            EventSystem.getInstance().onReceiveEvent(1537, "");
            return;
        }
        if (null == mInApp || null == mInAppUnConsume || null == mSubscription) {
            LogUtils.getInstance().Log_IAP(" 内购失败 = 未进行初始化 ");
            EventSystem.getInstance().onReceiveEvent(1537, "");
            return;
        }

        if (mInApp.contains(productID)) {
            GoogleBillingUtil.getInstance().purchaseInApp(activity, productID);
        } else if (mInAppUnConsume.contains(productID)) {
            GoogleBillingUtil.getInstance().purchaseInApp(activity, productID);
        } else if (mSubscription.contains(productID)) {
            GoogleBillingUtil.getInstance().purchaseSubs(activity, productID);
        } else {
            LogUtils.getInstance().Log_IAP(" 内购失败 = 找不到该内购项 = " + productID);
            EventSystem.getInstance().onReceiveEvent(1537, "");
        }
    }

    public void setMmpCondition(Map<String, Object> bindInfo) {
        mMmpCondition = bindInfo;
    }

    public void setCallBackConfig(Map<String, Object> callbackConfig) {
        mCallbackConfig = callbackConfig;
    }

    public void setHistoryCallBack(Map<String, String> callbackConfig) {
        mHistoryCallbackConfig = callbackConfig;
    }

    /**
     * Returns an empty string for an empty id, for an unknown id, or before any details query has
     * succeeded.
     */
    public String getBuyPrice(String ID) {
        if (TextUtils.isEmpty(ID) || null == mSkuDetails) {
            return "";
        }
        for (int i = 0; i < mSkuDetails.size(); i++) {
            if (ID.equals(mSkuDetails.get(i).getProductId())) {
                return mSkuDetails.get(i).getFormattedPrice();
            }
        }
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Starts a consume pass; onQueryPurchasesAsyncCallback clears the flags and sends 1545 once
     * both query types have returned.
     */
    public void consumeIap() {
        m_IsConsumeInApp = true;
        m_IsConsumeSub = true;
        queryPurchases();
    }

    /**
     * Two independent asynchronous queries; each result arrives separately in
     * onQueryPurchasesAsyncCallback.
     */
    public void queryPurchases() {
        GoogleBillingUtil.getInstance().queryPurchasesInApp();
        GoogleBillingUtil.getInstance().queryPurchasesSubs();
    }

    /**
     * The callback stays registered after this restore and is invoked once per query type.
     */
    public void restore(OnRestore callback) {
        mOnRestore = callback;
        queryPurchases();
    }

    public void LoadReview(Context context) {

    }

    public void LaunchReview() {

    }

    /**
     * Results are sent as event 1540: "fail" on failure, "false" for a null purchase, otherwise
     * payment state, product id, order id, server time, expiry time and validity joined by "&&&"
     * with a trailing "&&&", e.g. "2&&&sub_week&&&GPA.1&&&100&&&200&&&true&&&".
     */
    public void isValidSubscription(String productId, String token) {
        VerifyPurchaseUtil.getInstance().isValidSubscription(productId, token, new GoogleBillingUtil.OnQuerySubValidListener() {
            @Override
            public void onQuerySubValidFail(String s, int i1, String s1) {
                LogUtils.getInstance().Log_IAP(" 查询已订阅的服务的有效期，失败 s：" + s + " i： " + i1 + " s1： " + s1);
                EventSystem.getInstance().onReceiveEvent(1540, "fail");
            }

            @Override
            public void onQuerySubValidFinish(GooglePurchase purchase) {
                if (purchase != null) {
                    // A payment state of 2 also posts the Firebase event before the result is
                    // logged and sent.
                    if(purchase.getSubPaymentState() == 2){
                        FirebaseMgr.getInstance().postEvent("tgame_sub_try");
                    }
                    LogUtils.getInstance().Log_IAP("[onQuerySubValidFinish] 查询订阅有效期成功"
                            + " sbuSKU: " + (purchase.getProductId())
                            + "; isValidSub: " + (purchase.isValidSub())
                            + "; isAutoRenewing: " + (purchase.isAutoRenewing())
                            + "; ServerTimeMillis: " + (purchase.getServerTimeMillis())
                            + "; ExpiryTimeMillis: " + (purchase.getExpiryTimeMillis())
                            + "; subPaymentState: " + (purchase.getSubPaymentState())
                            + "; isValidSub: " + (purchase.isValidSub())
                    );
                    String msg = purchase.getSubPaymentState() + "&&&" + purchase.getProductId() + "&&&" + purchase.getOrderId() + "&&&" + purchase.getServerTimeMillis() + "&&&" + purchase.getExpiryTimeMillis() + "&&&" + purchase.isValidSub() + "&&&";
                    EventSystem.getInstance().onReceiveEvent(1540, msg);
                } else {
                    LogUtils.getInstance().Log_IAP(" 查询已订阅的服务的有效期，成功 但为null");
                    EventSystem.getInstance().onReceiveEvent(1540, "false");
                }
            }
        });
    }
}

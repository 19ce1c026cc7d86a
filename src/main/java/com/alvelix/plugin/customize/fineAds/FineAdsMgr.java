/*
 * Facade that routes activity lifecycle calls and ad requests from the plugin to MaxMgr. The
 * ad-unit strings only choose between the standard and the "OPS" interstitial or video. Multi-unit
 * setup goes to MultiAdUnitsMgr, and the privacy page and the time service are handled here
 * directly. onCreate must run before getUTCTime, because it creates the HTTP client that the time
 * request uses. Several switches and values return fixed results instead of querying any SDK.
 */
package com.alvelix.plugin.customize.fineAds;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.safedk.android.utils.Logger;
import com.alvelix.plugin.customize.tool.Tool;
import com.alvelix.plugin.utility.TimeUtils;
import com.alvelix.plugin.utility.Utility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FineAdsMgr {
    private static FineAdsMgr instance;
    /**
     * Created in onCreate and used only by getUTCTime's background thread.
     */
    private OkHttpClient      okHttpClient;

    // region 广告回调
    public interface OnAdMgsListener {
        void OnComplete(String adType);
    }

    private OnAdListener splashListener = null;
    private OnAdListener ngsListener    = null;
    private OnAdListener videoListener  = null;
    private OnAdListener nativeListener = null;
    private OnAdListener bannerListener = null;

    public interface OnAdListener {
        void OnComplete(Boolean isSuccess);
    }

    // endregion

    public static FineAdsMgr getInstance() {
        if (null == instance) {
            instance = new FineAdsMgr();
        }
        return instance;
    }

    // region activity回调

    public void ApplicationInit(Application app) {
    }

    public void onCreate(Activity activity) {
        // Each onCreate builds a fresh client, replacing any earlier one, before starting MaxMgr.
        okHttpClient = new OkHttpClient();
        MaxMgr.getInstance().onCreate(activity);

    }

    public void onRestart() {

    }

    public void onStart() {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop() {
    }

    public void onDestroy(Activity activity) {
        MaxMgr.getInstance().onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
        MaxMgr.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        MaxMgr.getInstance().onConfigurationChanged();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    // endregion

    /** 日志 */
    public void postEvent(String json) {
        MaxMgr.getInstance().postEvent(json);
    }

    /**
     * 正式环境
     * 
     * @param json
     */
    public void postFixedEvent(String json) {
        MaxMgr.getInstance().postFixedEvent(json);
    }

    /** 开始加载广告 */
    public void startLoadAds() {
        MaxMgr.getInstance().startLoad();
    }

    /** 地区编码 */
    public String getGeo() {
        return Tool.getInstance().getCountryCode();
    }

    // region 在线参数、AB测试
    public String getSwitchState(String json) {
        return "false";
    }

    public String getOnlineParam(String onlineName) {
        return "";
    }

    public void leisureGameSubject() {

    }

    public boolean getCheckCtrl() {
        return false;
    }
    // endregion

    /** 是否有可用插屏 */
    public boolean hasInterstitial(String adUnit) {

        // Only "ngs_video" selects MaxMgr's OPS interstitial; null or any other unit name uses the
        // standard interstitial.
        if (adUnit != null && adUnit.equals("ngs_video")) {
            return MaxMgr.getInstance().hasInterstitialOPS();
        }

        return MaxMgr.getInstance().hasInterstitial();
    }

    /** 是否有可用视频 */
    public boolean hasVideo(String adUnit) {
        // Only "no_video" selects the OPS rewarded video; every other name, including null, uses
        // the standard one.
        if (adUnit != null && adUnit.equals("no_video")) {
            return MaxMgr.getInstance().hasVideoOPS();
        }

        return MaxMgr.getInstance().hasVideo();
    }

    // region 横幅广告
    public void showBanner(Activity activity, boolean isBottomCenter, OnAdListener callback) {
        // Only the position flag reaches MaxMgr; the activity and the callback are not passed on.
        MaxMgr.getInstance().showBanner(isBottomCenter);
    }

    public void hideBanner(Activity activity) {
        MaxMgr.getInstance().hideBanner();
    }

    public int getBannerHeight(){
       return MaxMgr.getInstance().getBannerHeight();
    }

    public boolean hasBanner(){
        return MaxMgr.getInstance().hasBanner();
    }
    // endregion

    /** 开屏广告 */
    public void showSplash(String adUnit, OnAdListener callback) {

        // adUnit is ignored; the callback is handed to MaxMgr, which shows the splash only when
        // one is ready.
        MaxMgr.getInstance().showSplashIfReady(callback);
    }

    /** 退出提示 */
    public void showExit(Activity activity) {
    }

    // region 原生广告
    public void hideNative(Activity activity) {
        MaxMgr.getInstance().hideNative();
    }

    public boolean hasNative(String adUnit) {
        return MaxMgr.getInstance().hasNative();
    }

    public void showNative(Activity activity, int x, int y, int width, int height, String ourfullpath, OnAdListener callback) {
        // Reorders the arguments into MaxMgr's width, height, x, y order; the path string is not
        // used.
        MaxMgr.getInstance().showNative(width, height, x, y, callback);
    }
    // endregion

    /** 支付 */
    public void pay(Activity activity, String itemName, String itemDesc, String price, int index) {
    }

    /** 插屏广告 */
    public void showInterstitial(String adUnit, OnAdMgsListener onComplete) {
        boolean isNgsVideo = false;
        // Same unit-name rule as hasInterstitial, so a ready check and a show call with the same
        // name target the same ad.
        if (adUnit != null && adUnit.equals("ngs_video")) {
            isNgsVideo = true;
        }

        MaxMgr.getInstance().showInterstitial(isNgsVideo, onComplete);
    }

    /**视频广告 */
    public void showVideo(String adUnit, OnAdMgsListener callback) {
        // adUnit is not used; every call shows MaxMgr's standard video.
        MaxMgr.getInstance().showVideo(callback);
    }

    /** 通知首页展示了一次插屏广告 */
    public void setHomeShowInterstitial() {

    }

    /** 设置多广告位 */
    public void setMultiAdUnits(final String json) {
        MultiAdUnitsMgr.getInstance().setMultiAdUnits(json);

    }

    /** 开发人员信息 */
    public void showMediationDebugger(){
        MaxMgr.getInstance().showMediationDebugger();
    }

    public void showPrivacyPolicy(Activity activity) {
        // The URL comes from the PRODUCT_PRIVACY setting. When it is empty nothing opens, and any
        // failure to parse it or start the browser is swallowed.
        String privacyUrl = Utility.getInfoString("PRODUCT_PRIVACY");
        if (!TextUtils.isEmpty(privacyUrl)) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                // NEW_TASK lets the browser open as its own task on top of the current one.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityChecked(activity, browserIntent);
            } catch (Exception e) {
            }
        }
    }

    /** 获取广告缓存ECPM */
    public String getVideoEcpm() {
        // Concatenating with "" turns MaxMgr's value into its text form for the caller.
        return MaxMgr.getInstance().getVideoEcpm() + "";
    }

    public String getRemoveAdPrice() {

        return "";
    }

    public String getCustomerServiceState() {
        return "false";
    }

    /**
     * The request runs on a new thread, so the listener is called on that thread, not the
     * caller's. An empty body gives ("", ""). A failed request gives "#DEFAULT#" for both.
     * Otherwise the local date and UTC timestamps parsed from the body are passed. A null listener
     * is skipped. The time service is the setting STRING_TIME_URL, or the written URL without it.
     */
    public void getUTCTime(OnTimeListener onTimeListener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String url = Utility.getInfoString("STRING_TIME_URL");
                Request request = new Request.Builder().url(TextUtils.isEmpty(url) ? "http://geo.timeservice.example/getTime?tz=GMT" : url).build();
                Call call = okHttpClient.newCall(request);
                try {
                    String timeStr = call.execute().body().string();
                    if (TextUtils.isEmpty(timeStr)) {
                        if (onTimeListener != null) {
                            onTimeListener.OnTime("", "");
                        }
                    } else {

                        // Both timestamps are computed by TimeUtils from the same response body.
                        String localDate = TimeUtils.getInstance().getLocalTimestampByDate(timeStr);
                        String localUTC = TimeUtils.getInstance().getLocalTimestampByUTC(timeStr);
                        if (onTimeListener != null) {
                            onTimeListener.OnTime(localDate, localUTC);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onTimeListener != null) {
                        onTimeListener.OnTime("#DEFAULT#", "#DEFAULT#");
                    }
                }
            }
        };
        thread.start();
    }

    /** 立即评级 */
    public void gotoMarket() {

    }

    public interface OnTimeListener {
        void OnTime(String localDate, String utcDate);
    }

    public String getNgsEcpm() {
        return MaxMgr.getInstance().getNgsEcpm() + "";
    }

    /**
     * Writes a debug log line before starting the activity. A null intent returns without starting
     * anything, while a null activity is not checked.
     */
    public static void startActivityChecked(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public void dispatchTouchEvent(MotionEvent ev){

    }

}

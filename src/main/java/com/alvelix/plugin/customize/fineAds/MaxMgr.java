/*
 * Drives the AppLovin MAX mediation SDK for banner, interstitial, rewarded, native and app-open
 * ads. onCreate configures and starts the SDK, then builds one ad object for each configured unit.
 * startLoad queues the banner, interstitial, rewarded and splash loads, and a one-second timer
 * services only the head of that queue. The timer moves each format through the EnumAdsState
 * values and, after a failure, waits out a per-format retry timestamp that grows by exponential
 * backoff. The show methods choose between rewarded and interstitial by comparing the revenue of
 * the last loaded ads, and the flags they set label the next revenue report. Paid-revenue
 * callbacks from every ad object go through postEvnetByRevenuePard to AdjustMgr, FirebaseMgr and
 * EventSystem.
 */
package com.alvelix.plugin.customize.fineAds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.onicore.stone.R;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr.OnAdListener;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr.OnAdMgsListener;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.customize.tool.Tool;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.TimeUtils;
import com.alvelix.plugin.utility.Utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds all ad state in the one instance returned by getInstance. It implements LifecycleObserver
 * so that createSplashAd can register it with the process lifecycle.
 */
public class MaxMgr implements LifecycleObserver {

    /**
     * Tick counter for the queue entry at the head of m_AdsDeques. Each deque handler adds one per
     * timer second while its format is loading, and pollDeque, addDequeTail and every load method
     * reset it to 0. Because one counter serves all formats, setting it to 60, as the network
     * callback does, makes whichever entry is loading time out on its next tick.
     */
    public int m_LoadTimeOut = 0;
    /**
     * Becomes non-null the first time loadAllAds runs, and from then on it makes every later
     * startLoad call return at once, so the queue is filled and the timer started only once.
     */
    private Timer m_Timer = null;
    private static MaxMgr instance = null;
    /**
     * Read from SPUtils in onCreate and combined with m_IsLoadAds in isLoadAds. When either flag
     * blocks loading, the banner, interstitial, splash and native formats are neither created nor
     * queued.
     */
    private boolean m_IsRemoveAds = false;
    private boolean m_IsLoadAds = true;
    /**
     * Set only inside the SDK initialization callback. Until it is true, every timer tick does
     * nothing, so no queued load can start before the SDK is ready.
     */
    private boolean m_IsSdkInit = false;
    /**
     * True while an interstitial request has been turned into a rewarded show. showVideo skips its
     * own strategy checks while it is set. The next revenue report tags the impression
     * ngs_value_less and then clears it.
     */
    private boolean m_IsNgsTransferVideo;
    public boolean m_IsNoVideo = false;
    /**
     * Set by showVideo when the interstitial's revenue beats the rewarded ad's, so the
     * interstitial is shown in place of the video. The revenue report labels that impression
     * video_value_less and then clears the flag.
     */
    private boolean m_IsPriceParity = false;
    /**
     * These two flags are set when a rewarded or interstitial load or display fails with one of
     * the three error codes checked in the listeners. The network callback's onAvailable clears
     * them and resets that format's backoff.
     */
    private boolean m_IsRewardNetworkError;
    private boolean m_IsNgsNetworkError;

    private OnAdMgsListener m_RewardAdListener;
    /**
     * Revenue of the most recently loaded rewarded ad. It is zeroed on load failure, click, hide,
     * reward and display failure, so it is non-zero only while a fresh ad is waiting.
     */
    public double m_RewardRevenue;
    /**
     * Earliest local timestamp at which a failed rewarded load may be retried. rewardDeque
     * compares the current time against it.
     */
    private long m_RewardTimestamp;
    private String m_RewardedID;
    private MaxAd m_NativeAd;
    private String m_NativeID;
    private OnAdListener m_NativeAdListener;
    private long m_NativeTimestamp;
    private ConnectivityManager.NetworkCallback m_NetworkCallback;
    private int native_retryAttempt;

    /**
     * Revenue of the interstitial unit that loaded most recently, whichever unit that was, since
     * every unit's listener writes this one field. It is zeroed on load failure, display, hide,
     * click and display failure.
     */
    public double m_InterstitialRevenue;
    protected long m_InterstitialTimestamp;
    private OnAdMgsListener m_InterstitialAdListener;
    private int interstitial_retryAttempt;

    private MaxAppOpenAd appOpenAd;
    private int splash_retryAttempt;
    private long m_SplashTimestamp;
    private OnAdListener m_SplashAdListener;
    private String m_SplashID;

    private int reward_retryAttempt;

    private MaxAdView m_BannerAdView;
    private String m_BannerID;
    private String m_keywords = "";
    /**
     * Per-format load states read by the deque handlers and written by the SDK listeners. Each
     * starts as unloaded so that the first queue visit triggers a load.
     */
    private EnumAdsState m_BannerState = EnumAdsState.unloaded;
    private EnumAdsState m_NgsState = EnumAdsState.unloaded;
    public EnumAdsState m_RewardState = EnumAdsState.unloaded;
    private EnumAdsState m_SplashState = EnumAdsState.unloaded;
    private String m_InterstitialID;
    private MaxNativeAdLoader m_NativeAdLoader;
    private RewardedAds m_RewardedAds;
    private InterstitialAds m_InterstitialAds;

    /**
     * Fixed per-format prices set by postFixedEvent. A value of 0 turns off the Publisher revenue
     * report for that format.
     */
    private double m_FixedBannerPrice = 0;
    private double m_FixedNgsPrice = 0;
    private double m_FixedVideoPrice = 0;
    private ViewGroup m_NativeAdContainerView;
    /**
     * Queue of format keys "banner", "ngs", "video" and "splash", in that order of insertion. Each
     * tick handles only the head. The banner key is removed once it finishes, while the other keys
     * rotate to the tail, so they are checked again after an ad is hidden and its state returns to
     * unloaded.
     */
    private ArrayDeque<String> m_AdsDeques = new ArrayDeque<>();

    /**
     * Load cycle of one format: unloaded means a load is needed, load means a load is in flight,
     * and complete or fail record the last result. Hiding a shown ad sets the state back to
     * unloaded.
     */
    public enum EnumAdsState {
        unloaded,
        load,
        complete,
        fail
    }

    /**
     * Creates the instance on the first call. Every later call returns that same object.
     */
    public static MaxMgr getInstance() {
        if (instance == null) {
            instance = new MaxMgr();
        }
        return instance;
    }

    /**
     * A null context falls back to DexApplication.instance. If that is also null, nothing is
     * initialized and none of the ad IDs are read.
     */
    public void onCreate(Context context) {
        if (context == null)
            context = DexApplication.instance;
        if (context == null)
            return;

        // Runs first because the B2B unit list and the interstitial and rewarded price maps read
        // below come from MultiAdUnitsMgr.
        MultiAdUnitsMgr.getInstance().generateMultiAdUnits();

        if (AmazonMgr.m_IsOpenAmazon)
            AmazonMgr.getInstance().onCreate();

        // Initialize the AppLovin SDK
        String sdkKey = Utility.getInfoString("STRING_APPLOVIN_APPID");
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder( sdkKey,context )
                .setMediationProvider( "max" )
                .build();

        // The settings below are applied to the SDK instance before initialize is called at the
        // end of this block.
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        String b2b_ad_unit_ids = MultiAdUnitsMgr.getInstance().getB2BAdUnitIds();
        if (!TextUtils.isEmpty(b2b_ad_unit_ids)) {
            LogUtils.getInstance().Log_ADS(" 多ID 禁用B2B = " + b2b_ad_unit_ids);
            settings.setExtraParameter("disable_b2b_ad_unit_ids", b2b_ad_unit_ids);
        }

        if (Utility.isShowUMP()) {
            // 显示UMP
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);

            String mPrivacyPolicyUrl = Utility.getInfoString("PRIVACY_POLICY_URL");
            String mTermsOfServiceUrl = Utility.getInfoString("PRODUCT_TERMS");
            if (!TextUtils.isEmpty(mPrivacyPolicyUrl)) {
                settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(mPrivacyPolicyUrl));
            }
            if (!TextUtils.isEmpty(mTermsOfServiceUrl)) {
                settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(mTermsOfServiceUrl));
            }
        }

        if (Utility.isDebug(context)) {
            settings.setVerboseLogging(true);
        }

        // Sent on every launch regardless of configuration.
        settings.setExtraParameter("enable_black_screen_fixes","true");

        // When EASProMgr returns a non-empty value, it is passed to the SDK as the user
        // identifier. When it is empty, no identifier is set.
        String did = EASProMgr.getInstance().Get__did();
        if (!TextUtils.isEmpty(did))
            settings.setUserIdentifier(did);

        // 巴西
        String countryCode = Tool.getInstance().getCountryCode();
        LogUtils.getInstance().Log_ADS(" 巴西设置 当前国家 = " + countryCode);
        // Only a non-blank country code equal to BR, ignoring case, marks user consent as granted.
        // For example, "br" passes, while "" and "US" skip the call.
        if (ParseUtils.isBlankString(countryCode)==false && "BR".equalsIgnoreCase(countryCode)) {
            LogUtils.getInstance().Log_ADS(" 巴西设置 成功~ ");
            AppLovinPrivacySettings.setHasUserConsent(true, PluginMgr.getInstance());
        }

        // Initialization is asynchronous. The callback reports third-party sharing as "1" for the
        // GDPR consent geography and "0" for any other geography, and no sharing call is made when
        // the configuration is null.
        AppLovinSdk.getInstance(context).initialize(initConfig,new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                if (configuration != null) {
                    AppLovinSdkConfiguration.ConsentFlowUserGeography geography = configuration.getConsentFlowUserGeography();
                    if (geography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
                        AdjustMgr.getInstance().trackThirdPartySharing("1");
                    } else {
                        AdjustMgr.getInstance().trackThirdPartySharing("0");
                    }
                }

                if (Utility.isShowUMP()) {
                    // 显示UMP
                    EventSystem.getInstance().onReceiveEvent(288, "true");
                }

                // AppLovin SDK is initialized, start loading ads
                LogUtils.getInstance().Log_ADS(" SDK初始化成功 = " + configuration.toString());
                m_IsSdkInit = true;
            }
        });

        // When the UMP flow is not shown, event 288 is raised from a one-off Timer thread after
        // 1000 ms. Listeners therefore get the event either way, whether or not the consent flow
        // runs.
        if (!Utility.isShowUMP()) {
            // 模拟UMP
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    EventSystem.getInstance().onReceiveEvent(288, "true");
                }
            }, 1000);
        }

        m_IsRemoveAds = SPUtils.getInstance().isRemoveAds();
        m_IsLoadAds = SPUtils.getInstance().isLoadAds();
        m_BannerID = Utility.getInfoString("STRING_MAX_BANNER");
        m_InterstitialID = Utility.getInfoString("STRING_MAX_INTERSTITIAL");
        m_NativeID = Utility.getInfoString("STRING_MAX_NATIVE");
        m_SplashID = Utility.getInfoString("STRING_MAX_SPLASH");
        m_RewardedID = Utility.getInfoString("STRING_MAX_REWARD");

        // The splash ad is created only when loading is allowed and a splash ID is configured.
        // Otherwise appOpenAd stays null and showSplashIfReady reports false.
        if (isLoadAds() && ParseUtils.isBlankString(m_SplashID) == false) {
            createSplashAd(context);
        }

        if (isLoadAds() && ParseUtils.isBlankString(m_InterstitialID) == false) {
            // Each map key is parsed as the unit's price and each value is its unit ID.
            // Float.parseFloat throws NumberFormatException on a non-numeric key, which ends
            // onCreate before the remaining setup. The default unit is added last with price 0 and
            // isDefault true.
            HashMap<String, String> unitsByPrice = MultiAdUnitsMgr.getInstance().m_NgsHashMap;
            for (Map.Entry<String, String> entry : unitsByPrice.entrySet()) {
                float pr = Float.parseFloat(entry.getKey());
                createInterstitialAd(entry.getValue(), pr, false);
            }
            createInterstitialAd(m_InterstitialID, 0, true);
        }

        // Rewarded units are created without the isLoadAds check, so rewarded video stays
        // available even when the other formats are switched off. createRewardAd itself ignores
        // blank unit IDs.
        HashMap<String, String> unitsByPrice = MultiAdUnitsMgr.getInstance().m_VideoHashMap;
        for (Map.Entry<String, String> entry : unitsByPrice.entrySet()) {
            float pr = Float.parseFloat(entry.getKey());
            createRewardAd(entry.getValue(), pr, false);
        }
        createRewardAd(m_RewardedID, 0, true);

        if (isLoadAds() && ParseUtils.isBlankString(m_BannerID) == false)
            createBannerAd();

        if (isLoadAds() && ParseUtils.isBlankString(m_NativeID) == false)
            createNativeAd();

        // The network callback is registered, then any deep link in the launching intent is
        // handled.
        registerNetwork(context);
        processIntent(PluginMgr.getInstance().getIntent());
    }

    public void onNewIntent(Intent intent) {
        processIntent(intent);
    }

    /**
     * A visible banner has its layout recomputed for the new screen size. This always passes
     * isBottom as true.
     */
    public void onConfigurationChanged() {
        if (null != m_BannerAdView && m_BannerAdView.getVisibility() == View.VISIBLE)
            showBanner(true);
    }

    /**
     * Unregisters the callback that registerNetwork stored. Nothing happens if registration never
     * ran.
     */
    public void onDestroy(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && m_NetworkCallback != null)
            cm.unregisterNetworkCallback(m_NetworkCallback);
    }

    private void initUMP() {
    }

    /**
     * Only an ACTION_VIEW intent that carries a data URI is forwarded to the SDK's deep-link
     * handling. Any other intent is ignored.
     */
    private void processIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            AppLovinSdk.getInstance(PluginMgr.getInstance()).processDeepLink(data);
        }
    }

    /**
     * Shows the consent dialog for a user who has already been through the flow. The error
     * callback is empty, so failures are ignored.
     */
    private void showAppLovinConsentFlow() {
        AppLovinCmpService cmpService = AppLovinSdk.getInstance(PluginMgr.getInstance()).getCmpService();
        cmpService.showCmpForExistingUser(PluginMgr.getInstance(), error -> {});
    }

    /**
     * Listens for every network type, because NetworkRequest.Builder is built with no filters.
     */
    private void registerNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        m_NetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                LogUtils.getInstance().Log_ADS(" 监听网络状态 =======》》》 网络可用 m_IsRewardNetworkError = " + m_IsRewardNetworkError + " m_IsNgsNetworkError = " + m_IsNgsNetworkError);
                // Setting the shared counter to 60 makes the loading head entry time out on its
                // next tick. A loading interstitial, rewarded or splash entry reaches 61, which is
                // over 60, and rotates to the tail. A loading banner reaches 61, which is over 15,
                // and is removed.
                m_LoadTimeOut = 60;
                // Resetting the attempt count and setting the retry timestamp to now means the
                // next fail-state tick passes the "now > timestamp" check and reloads at once,
                // instead of waiting out as much as 64 s of backoff.
                if (m_IsRewardNetworkError) {
                    m_IsRewardNetworkError = false;
                    reward_retryAttempt = 0;
                    m_RewardTimestamp = TimeUtils.getInstance().getLocalTimestamp();
                }
                if (m_IsNgsNetworkError) {
                    m_IsNgsNetworkError = false;
                    interstitial_retryAttempt = 0;
                    m_InterstitialTimestamp = TimeUtils.getInstance().getLocalTimestamp();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                LogUtils.getInstance().Log_ADS(" 监听网络状态 =======》》》 网络不可用 ");
            }
        };
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), m_NetworkCallback);
    }

    /**
     * Fills the queue once and starts the timer. The m_Timer check makes any repeated call a
     * no-op.
     */
    private void loadAllAds() {
        if(m_Timer != null)
            return;

        // BANNER
        if (isLoadAds() && ParseUtils.isBlankString(m_BannerID) == false) {
            LogUtils.getInstance().Log_ADS(" BANNER 加入队列 ");
            m_AdsDeques.add("banner");
        }

        // NGS
        if (isLoadAds() && ParseUtils.isBlankString(m_InterstitialID) == false) {
            LogUtils.getInstance().Log_ADS(" NGS 加入队列 ");
            m_AdsDeques.add("ngs");
        }

        // VIDEO
        if (ParseUtils.isBlankString(m_RewardedID) == false) {
            LogUtils.getInstance().Log_ADS(" VIDEO 加入队列 ");
            m_AdsDeques.add("video");
        }

        // SPLASH
        if (isLoadAds() && ParseUtils.isBlankString(m_SplashID) == false) {
            LogUtils.getInstance().Log_ADS(" SPLASH 加入队列 ");
            m_AdsDeques.add("splash");
        }

        // NATIVE
        nativeAdLoad();

        // Timer 每1秒执行
        m_Timer = new Timer();
        // The first tick runs after 1000 ms and later ticks every 1000 ms on the Timer's
        // background thread. Each tick only peeks at the head; the handler for that format decides
        // whether to keep it, remove it or rotate it.
        m_Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    if (m_IsSdkInit) {

                        String key = m_AdsDeques.peek();

                        if (key != null) {

                            switch (key) {

                                // BANNER
                                case "banner":
                                    bannerDeque();
                                    break;

                                // SPLASH
                                case "splash":
                                    splashDeque();
                                    break;

                                // NGS
                                case "ngs":
                                    ngsDeque();
                                    break;

                                // VIDEO
                                case "video":
                                    rewardDeque();
                                    break;
                            }
                        }
                    }

                } catch (final Exception e) {
                    // Any exception inside a tick is reported with the tag code:6, and the timer
                    // keeps running.
                    trackException("code:6,e:" + e);
                }
            }
        }, 1000, 1000);
    }

    /**
     * Removes the head entry for good and restarts the timeout count for the next entry.
     */
    private void pollDeque() {
        m_LoadTimeOut = 0;
        m_AdsDeques.poll();
    }

    /**
     * Moves the head entry to the tail and restarts the timeout count. The queue must not be
     * empty: poll then returns null, and ArrayDeque.add throws on null. The deque handlers call
     * this only after peek has returned a key.
     */
    private void addDequeTail() {
        m_LoadTimeOut = 0;
        String key = m_AdsDeques.poll();
        m_AdsDeques.add(key);
    }

    /**
     * True only when the stored load flag is on and ads have not been removed.
     */
    private boolean isLoadAds() {
        return m_IsLoadAds && m_IsRemoveAds == false;
    }

    // ---------------------------------------
    // BANNER
    // ---------------------------------------

    private void bannerLoad() {
        // Creates the banner view first if it does not exist yet. Auto-refresh is stopped before
        // the explicit load, and showBanner starts it again.
        if(m_BannerAdView==null) {
            createBannerAd();
        }
        if(m_BannerAdView!=null) {
            m_LoadTimeOut = 0;
            m_BannerState = EnumAdsState.load;
            bannerStopAutoRefresh();
            if (AmazonMgr.m_IsOpenAmazon)
                AmazonMgr.getInstance().loadBannerAd(m_BannerAdView);
            else
                m_BannerAdView.loadAd();
        }
    }

    /**
     * Allows 15 ticks, about 15 s, for a banner load. On timeout, success or failure the banner
     * key is removed from the queue, so the queue loads the banner at most once.
     */
    private void bannerDeque() {
        if (m_BannerState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" BANNER执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            bannerLoad();
        } else if (m_BannerState == EnumAdsState.load) {
            m_LoadTimeOut++;
            if (m_LoadTimeOut > 15) {
                LogUtils.getInstance().Log_ADS(" BANNER正在加载，超时处理，删除该队列~ ");
                pollDeque();
            }
        } else if (m_BannerState == EnumAdsState.complete || m_BannerState == EnumAdsState.fail) {
            LogUtils.getInstance().Log_ADS(" BANNER加载" + (m_BannerState == EnumAdsState.complete ? "成功" : "失败") + "，删除该队列~ ");
            pollDeque();
        }
    }

    /**
     * Banner revenue reporting is attached to the review listener's creative-ID callback. The load
     * callbacks set m_BannerState to complete or fail, and bannerDeque reads that state.
     */
    private void createBannerAd() {

        m_BannerAdView = new MaxAdView(m_BannerID, PluginMgr.getInstance());
        m_BannerAdView.setAdReviewListener( new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(String s, MaxAd maxAd) {
                postEvnetByRevenuePard(maxAd);
            }
        });
        m_BannerAdView.setListener(new MaxAdViewAdListener() {

            @Override
            public void onAdLoaded(final MaxAd ad) {
                LogUtils.getInstance().Log_Banner(" BANNER 广告加载成功！！！！ ");
                m_BannerState = EnumAdsState.complete;
                onAdLoaded_Waterfalll(ad);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                LogUtils.getInstance().Log_Banner(" BANNER 广告加载失败！！！！ +" + adUnitId + " error = " + error);
                m_BannerState = EnumAdsState.fail;
                onAdLoadFailed_Waterfalll(error);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                LogUtils.getInstance().Log_Banner(" BANNER 广告被点击 ");
            }

            @Override
            public void onAdExpanded(final MaxAd ad) {
                LogUtils.getInstance().Log_Banner(" BANNER onAdExpanded ");
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
                LogUtils.getInstance().Log_Banner(" BANNER onAdCollapsed ");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                LogUtils.getInstance().Log_Banner(" BANNER 广告无法显示，开始加载下一个广告 error = " + error);
            }
        });
    }

    public void bannerStartAutoRefresh() {
        if (null == m_BannerAdView)
            return;
        m_BannerAdView.startAutoRefresh();
    }

    public void bannerStopAutoRefresh() {
        if (null == m_BannerAdView)
            return;
        // The extra parameter is set before stopAutoRefresh so the pause is requested to take
        // effect right away.
        m_BannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        m_BannerAdView.stopAutoRefresh();
    }

    // 得到横幅的自适应高度
    public int getBannerHeight() {
        if (PluginMgr.getInstance() == null)
            return 0;

        return MaxAdFormat.BANNER.getAdaptiveSize(PluginMgr.getInstance()).getHeight();
    }

    public boolean hasBanner() {
        return m_BannerState == EnumAdsState.complete;
    }

    /**
     * Lays out, shows and attaches the banner on the UI thread. It does nothing if the banner was
     * never created.
     */
    public void showBanner(final boolean isBottom) {
        LogUtils.getInstance().Log_Banner(" BANNER 开始调用 isBottom = " + isBottom);
        if (m_BannerAdView == null) {
            return;
        }
        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calculate the height
                int heightDp = 50;
                if (Utility.isTablet(PluginMgr.getInstance())) {
                    heightDp = 90;
                }
                // Height is 50 dp, or 90 dp on tablets, converted to pixels and capped at 130. For
                // example, at density 3.0, 50 dp is 150 px, which is capped to 130 px.
                int heightPx = AppLovinSdkUtils.dpToPx( PluginMgr.getInstance(), heightDp );
                if (heightPx > 130) {
                    heightPx = 130;
                }

                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        heightPx);
                if (isBottom == true) {
                    DisplayMetrics dm = new DisplayMetrics();
                    PluginMgr.getInstance().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                    // delta : navigation bar height
                    int delta = Utility.getNavigationBarRealHeight(PluginMgr.getInstance());
                    // keep a 2px margin above the navigation bar
                    layoutParam.topMargin = dm.heightPixels - delta - heightPx - 2;
                } else {
                    layoutParam.topMargin = 0;
                }

                m_BannerAdView.setLayoutParams(layoutParam);
                m_BannerAdView.setExtraParameter("adaptive_banner", "true");
                m_BannerAdView.setBackgroundColor(Color.TRANSPARENT);

                bannerStartAutoRefresh();

                m_BannerAdView.setVisibility(View.VISIBLE);

                // The view is detached from any current parent before it is added. Android throws
                // IllegalStateException when a view that already has a parent is added again.
                // Repeated showBanner calls therefore reattach the view instead of failing.
                try {
                    if (null != m_BannerAdView) {
                        ViewParent parent = m_BannerAdView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(m_BannerAdView);
                        }
                        PluginMgr.getInstance().getUnityPlayer().addView(m_BannerAdView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops refresh and hides the view on the UI thread. The view stays attached and can be shown
     * again by showBanner.
     */
    public void hideBanner() {
        if (m_BannerAdView == null) {
            return;
        }
        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerStopAutoRefresh();
                if (m_BannerAdView != null)
                    m_BannerAdView.setVisibility(View.INVISIBLE);
            }
        });
    }

    // ---------------------------------------
    // Interstitial
    // ---------------------------------------

    private void interstitialAdLoad() {
        // Does nothing until at least one interstitial unit has been created. Otherwise it marks
        // the format as loading and lets the unit container start the load.
        if (m_InterstitialAds == null)
            return;

        m_LoadTimeOut = 0;
        m_NgsState = EnumAdsState.load;
        m_InterstitialAds.loadAd();
    }

    /**
     * Allows 60 ticks for a loading interstitial before rotating it. After a failure it reloads
     * only once the backoff timestamp has passed. A complete state just rotates, so the entry is
     * checked again later.
     */
    private void ngsDeque() {
        if (m_NgsState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" NGS 执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            interstitialAdLoad();
        } else if (m_NgsState == EnumAdsState.load) {
            m_LoadTimeOut++;
            if (m_LoadTimeOut > 60) {
                LogUtils.getInstance().Log_ADS(" NGS 正在加载，超时处理，加到队尾~ ");
                addDequeTail();
            } else {
                LogUtils.getInstance().Log_ADS(" NGS 正在加载，等待中~ ");
            }
        } else if (m_NgsState == EnumAdsState.fail) {
            if (TimeUtils.getInstance().getLocalTimestamp() > m_InterstitialTimestamp) {
                LogUtils.getInstance().Log_ADS(" NGS 加载失败，重新加载~ ");
                interstitialAdLoad();
            } else {
                LogUtils.getInstance().Log_ADS(" NGS 加载失败，加到队尾~ ");
                addDequeTail();
            }
        } else if (m_NgsState == EnumAdsState.complete) {
            addDequeTail();
        }
    }

    /**
     * All interstitial units share the same manager fields, so m_NgsState and
     * m_InterstitialRevenue reflect the last callback from any unit. Non-default units turn off
     * the SDK's automatic retries.
     */
    private void createInterstitialAd(final String interstitialID, final double price, final boolean isDefault) {
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(interstitialID, PluginMgr.getInstance());
        if (isDefault == false)
            interstitialAd.setExtraParameter("disable_auto_retries", "true");
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                postEvnetByRevenuePard(maxAd);
            }
        });
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                double revenue = ad.getRevenue();
                m_InterstitialRevenue = revenue;
                // The per-impression revenue is scaled by 1000 before it is passed on. For
                // example, 0.002 becomes 2.0.
                MultiAdUnitsMgr.getInstance().setNgsRevenue(revenue * 1000);
                m_InterstitialAds.loadSuccess(interstitialID);
                interstitial_retryAttempt = 0;
                m_NgsState = EnumAdsState.complete;
                LogUtils.getInstance().Log_NGS(" NGS 插屏广告加载成功！！！！ ID = " + interstitialID + " 用户最新价值 = " + m_InterstitialRevenue);
                onAdLoaded_Waterfalll(ad);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                m_InterstitialRevenue = 0;
                interstitial_retryAttempt++;
                // Retry delay is 2 to the power min(6, attempts) seconds. For example, 1 attempt
                // gives 2 s, 3 attempts give 8 s, and 6 or more give 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, interstitial_retryAttempt ) ) );
                LogUtils.getInstance().Log_NGS(" NGS 插屏广告加载失败！！！！ s = " + adUnitId + " maxError = " + maxError.toString() + " 下次重新加载时间 = " + delayMillis);
                m_NgsState = EnumAdsState.fail;
                m_InterstitialTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;
                onAdLoadFailed_Waterfalll(maxError);
                if (maxError != null) {
                    LogUtils.getInstance().Log_NGS(" NGS 插屏广告加载失败2，错误代码 = " + maxError.getCode());
                    // These three error codes are treated as network errors. The flag lets
                    // onAvailable clear the backoff once connectivity returns.
                    if (maxError.getCode() == -1000 || maxError.getCode() == -1001 || maxError.getCode() == -1009)
                        m_IsNgsNetworkError = true;
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                m_InterstitialRevenue = 0;
                LogUtils.getInstance().Log_NGS(" NGS 插屏广告展示 ");
                if (m_InterstitialAdListener != null) {
                    // "show" is withheld only when both the price-parity flag and the no-video
                    // flag are set. In every other case the listener hears "show" when the
                    // interstitial appears.
                    if (m_IsPriceParity && m_IsNoVideo) {
                        // 比价策略 无视频 false
                    }
                    else
                        m_InterstitialAdListener.OnComplete("show");
                }
                if (ad != null)
                    EventSystem.getInstance().onReceiveEvent(1313,"ad_show&ngs&"+ad.getNetworkName());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                m_InterstitialRevenue = 0;
                if (m_InterstitialAdListener != null) {
                    m_InterstitialAdListener.OnComplete("success");
                }
                EventSystem.getInstance().onReceiveEvent(257,"");
                LogUtils.getInstance().Log_NGS(" NGS 插屏广告被隐藏，开始加载下一个广告 ");
                // Resetting the state to unloaded makes the next queue visit load a fresh
                // interstitial.
                m_NgsState = EnumAdsState.unloaded;
                EventSystem.getInstance().onReceiveEvent(1313,"ad_close&ngs&"+ad.getNetworkName());
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                m_InterstitialRevenue = 0;
                LogUtils.getInstance().Log_NGS(" NGS 插屏广告被点击 ");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
                m_InterstitialRevenue = 0;
                m_NgsState = EnumAdsState.fail;
                LogUtils.getInstance().Log_NGS(" NGS 插屏广告无法显示，开始加载下一个广告 ");
                if (error != null) {
                    LogUtils.getInstance().Log_NGS(" NGS 插屏广告无法显示2，错误代码 = " + error.getCode());
                    if (error.getCode() == -1000 || error.getCode() == -1001 || error.getCode() == -1009)
                        m_IsNgsNetworkError = true;
                }
            }
        });
        // The container is created when the first unit is added. The container then holds every
        // unit under its ID.
        if (m_InterstitialAds == null)
            m_InterstitialAds = new InterstitialAds();
        m_InterstitialAds.add(interstitialID, new InterstitialAds.MaxInterstitialAdObj(interstitialAd, price, isDefault));
    }

    /**
     * Readiness comes from the unit container. The ready unit's ID is only logged.
     */
    public boolean hasInterstitial() {
        if (m_InterstitialAds == null)
            return false;

        boolean isReady = m_InterstitialAds.isReady();
        LogUtils.getInstance().Log_NGS(" NGS 判断是否有插屏 ============= " + isReady + " ID = " + m_InterstitialAds.m_ReadyUnitId);
        return isReady;
    }

    /**
     * Returns the last loaded interstitial revenue only while an interstitial is ready, and 0
     * otherwise.
     */
    public double getNgsEcpm() {
        if (hasInterstitial())
            return m_InterstitialRevenue;
        return 0;
    }

    /**
     * When transfer is allowed and isNgsTransferVideo agrees, the rewarded ad is shown instead,
     * with the transfer flag set. Otherwise the listener is stored and hears "cancel" at once if
     * no interstitial is ready. The flag is cleared first so that it never outlives a single call.
     */
    public void showInterstitial(boolean isCanTransfer, OnAdMgsListener listener) {
        if (m_InterstitialAds == null)
            return;
        m_IsNgsTransferVideo = false;
        if (isCanTransfer && isNgsTransferVideo()) {
            // 插屏转视频
            m_IsNgsTransferVideo = true;
            LogUtils.getInstance().Log_NGS(" NGS ============================================= 插屏转视频策略启动，插屏价格 = " + m_InterstitialRevenue + " 激励视频价格 = " + m_RewardRevenue);
            showVideo(listener);
        } else {
            LogUtils.getInstance().Log_NGS(" NGS 客户端调用播放插屏 ");
            m_InterstitialAdListener = listener;
            if (hasInterstitial()) {
                m_InterstitialAds.showAd();
                EventSystem.getInstance().onReceiveEvent(256,"");
            } else {
                if (m_InterstitialAdListener != null)
                    m_InterstitialAdListener.OnComplete("cancel");
            }
        }
    }

    // ---------------------------------------
    // Native
    // ---------------------------------------

    private void createNativeAd() {
        // Builds the loader only when a native ID is configured. nativeAdLoad then does nothing if
        // the loader is null.
        if (ParseUtils.isBlankString(m_NativeID))
            return;
        m_NativeAdLoader = new MaxNativeAdLoader( m_NativeID, PluginMgr.getInstance() );
        m_NativeAdLoader.setRevenueListener( new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                LogUtils.getInstance().Log_NATIVE(" NATIVE - 广告收入 ");
                postEvnetByRevenuePard(maxAd);
            }
        });
        m_NativeAdLoader.setNativeAdListener( new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // A success resets the backoff, so the next failure starts again at 2 s.
                native_retryAttempt = 0;
                PluginMgr.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.getInstance().Log_NATIVE(" NATIVE 加载成功进行缓存 ");
                        // The previous ad is destroyed before it is replaced, so only one loaded
                        // native ad is held at a time.
                        if (m_NativeAd != null)
                            m_NativeAdLoader.destroy( m_NativeAd );

                        // Save ad for cleanup.
                        m_NativeAd = ad;

                        // The container is created once, on the first successful load. Later loads
                        // reuse it, and showNative reports false until it exists.
                        if (m_NativeAdContainerView == null) {
                            m_NativeAdContainerView = new FrameLayout(PluginMgr.getInstance());
                            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                            m_NativeAdContainerView.setLayoutParams(layoutParam);
                        }

                        // Add ad view to view.
                        m_NativeAdContainerView.removeAllViews();
                        m_NativeAdContainerView.addView(nativeAdView);
                    }
                });

                return;
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                native_retryAttempt++;
                // Same backoff as the other formats, from 2 s up to 64 s. Each retry passes a
                // freshly inflated view to the loader.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, native_retryAttempt ) ) );
                LogUtils.getInstance().Log_NATIVE(" NATIVE 加载失败！！！！ s = " + adUnitId + " maxError = " + error.toString() + " 下次重新加载时间 = " + delayMillis);
                // Retry delay progressively grows for each consecutive failed load, up to a maximum interval
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_NativeAdLoader.loadAd(_createNativeAdView());
                    }
                }, delayMillis);
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                LogUtils.getInstance().Log_NATIVE(" NATIVE 关闭 ");
            }
        });
    }

    /**
     * Starts the first native load, which is called from loadAllAds. It does nothing when no
     * loader was created.
     */
    private void nativeAdLoad() {
        LogUtils.getInstance().Log_NATIVE(" NATIVE 首次加载原生广告 ");
        if (m_NativeAdLoader == null)
            return;

        m_NativeAdLoader.loadAd(_createNativeAdView());
    }

    /**
     * Inflates a new ad view from the custom layout and binds its title, body, advertiser, icon,
     * media and call-to-action IDs, so each load gets its own view.
     */
    private MaxNativeAdView _createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder( R.layout.native_custom_ad_view )
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
        return new MaxNativeAdView( binder, PluginMgr.getInstance() );
    }

    /**
     * Reports false right away when no native ad has loaded yet. Otherwise it sizes the ad's
     * constraint layout on the UI thread and reports true once the view is attached. The width,
     * height and y values are layout-parameter pixels.
     */
    public void showNative(final int width, final int height, final int x, final int y, final OnAdListener listener) {
        if (m_NativeAdContainerView == null) {
            if (listener != null)
                listener.OnComplete(false);
            LogUtils.getInstance().Log_NATIVE(" NATIVE 未加载成功，请稍后重试~ ");
            return;
        }

        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_NativeAdContainerView.setVisibility(View.VISIBLE);

                ConstraintLayout native_constraintLayout = m_NativeAdContainerView.findViewById(R.id.native_constraintLayout);
                ViewGroup.LayoutParams layoutParams = native_constraintLayout.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                native_constraintLayout.setLayoutParams(layoutParams);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) native_constraintLayout.getLayoutParams();
                marginParams.topMargin = y;
                native_constraintLayout.setLayoutParams(marginParams);

                // Removing the container and then adding it keeps a single parent and puts it last
                // among the player view's children. Removing a view that is not a child changes
                // nothing.
                PluginMgr.getInstance().getUnityPlayer().removeView(m_NativeAdContainerView);
                PluginMgr.getInstance().getUnityPlayer().addView(m_NativeAdContainerView);

                if (listener != null)
                    listener.OnComplete(true);
            }
        });
    }

    /**
     * True once any native ad has loaded, since m_NativeAd is replaced on each load and never
     * cleared here.
     */
    public boolean hasNative() {
        return m_NativeAd != null;
    }

    /**
     * Only hides the container on the UI thread. The loaded ad is kept for the next showNative
     * call.
     */
    public void hideNative() {
        PluginMgr.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_NativeAdContainerView != null)
                    m_NativeAdContainerView.setVisibility(View.INVISIBLE);
            }
        });
    }

    // ---------------------------------------
    // Reward
    // ---------------------------------------

    private void rewardVideoLoad() {
        // Does nothing until at least one rewarded unit exists. Otherwise it marks the format as
        // loading and lets the container start the load.
        if (m_RewardedAds == null)
            return;
        m_LoadTimeOut = 0;
        m_RewardState = EnumAdsState.load;
        m_RewardedAds.loadAd();
    }

    /**
     * Uses the same rules as ngsDeque: 60 ticks to load, a reload after the backoff timestamp once
     * a load has failed, and a rotation to the tail in every other waiting case.
     */
    private void rewardDeque() {
        if (m_RewardState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" VIDEO 执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            rewardVideoLoad();
        } else if (m_RewardState == EnumAdsState.load) {
            m_LoadTimeOut++;
            if (m_LoadTimeOut > 60) {
                LogUtils.getInstance().Log_ADS(" VIDEO 正在加载，超时处理，加到队尾~ ");
                addDequeTail();
            } else {
                LogUtils.getInstance().Log_ADS(" VIDEO 正在加载中~ ");
            }
        } else if (m_RewardState == EnumAdsState.fail) {
            if (TimeUtils.getInstance().getLocalTimestamp() > m_RewardTimestamp) {
                LogUtils.getInstance().Log_ADS(" VIDEO 加载失败，重新加载~ ");
                rewardVideoLoad();
            } else {
                LogUtils.getInstance().Log_ADS(" VIDEO 在CD时间，加到队尾~ ");
                addDequeTail();
            }
        } else if (m_RewardState == EnumAdsState.complete) {
            addDequeTail();
        }
    }

    /**
     * Blank IDs are skipped. Each unit gets its own SDK rewarded object, but all units share the
     * manager's state and revenue fields.
     */
    private void createRewardAd(final String rewardId, final double price,final boolean isDefault) {
        if (ParseUtils.isBlankString(rewardId))
            return;
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(rewardId, PluginMgr.getInstance());
        if (isDefault == false) {
            rewardedAd.setExtraParameter("disable_auto_retries", "true");
        }
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd maxAd) {
                postEvnetByRevenuePard(maxAd);
            }
        });
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                double revenue = ad.getRevenue();
                m_RewardRevenue = revenue;
                // The revenue is scaled by 1000 as on the interstitial side. For example, 0.012
                // becomes 12.0.
                MultiAdUnitsMgr.getInstance().setVideoRevenue(revenue * 1000);
                m_RewardedAds.loadSuccess(rewardId);
                reward_retryAttempt = 0;
                m_RewardState = EnumAdsState.complete;
                LogUtils.getInstance().Log_VIDEO(" VIDEO 广告加载成功！！！！ ID = " + rewardId + " revenue = " + revenue);
                onAdLoaded_Waterfalll(ad);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                m_RewardRevenue = 0;
                reward_retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, reward_retryAttempt ) ) );
                LogUtils.getInstance().Log_VIDEO(" VIDEO 广告加载失败1！！！！ 下次重新加载时间 = " + delayMillis);
                m_RewardState = EnumAdsState.fail;
                m_RewardTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;
                onAdLoadFailed_Waterfalll(maxError);
                if (maxError != null) {
                    LogUtils.getInstance().Log_VIDEO(" VIDEO 广告加载失败2！！！！ 错误代码 = " + maxError.getCode());
                    if (maxError.getCode() == -1000 || maxError.getCode() == -1001 || maxError.getCode() == -1009)
                        m_IsRewardNetworkError = true;
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                LogUtils.getInstance().Log_VIDEO(" VIDEO onAdDisplayed ");
                if (ad != null)
                    EventSystem.getInstance().onReceiveEvent(1313,"ad_show&video&"+ad.getNetworkName());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                m_RewardRevenue = 0;
                LogUtils.getInstance().Log_VIDEO(" VIDEO 广告被隐藏，开始加载下一个广告 ");
                m_RewardState = EnumAdsState.unloaded;
                // The rewarded listener may hear both onUserRewarded and onAdHidden. Whichever
                // runs first delivers "show" and "success" and then clears the listener, so the
                // other finds it null and the caller is not notified twice.
                if (m_RewardAdListener != null) {
                    // 完整看完广告
                    m_RewardAdListener.OnComplete("show");
                    m_RewardAdListener.OnComplete("success");
                    m_RewardAdListener = null;
                }
                if (ad != null)
                    EventSystem.getInstance().onReceiveEvent(1313,"ad_close&video&"+ad.getNetworkName());
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                m_RewardRevenue = 0;
                // Reward ad was clicked
                LogUtils.getInstance().Log_VIDEO(" VIDEO 广告被点击 这个需要测试");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
                LogUtils.getInstance().Log_VIDEO(" VIDEO 广告无法显示1，开始加载下一个广告 ");
                m_RewardRevenue = 0;
                m_RewardState = EnumAdsState.fail;
                // A display failure sets the retry time to now with zero attempts, so the next
                // queue visit reloads at once, without any backoff.
                reward_retryAttempt = 0;
                m_RewardTimestamp = TimeUtils.getInstance().getLocalTimestamp();
                if (error != null) {
                    LogUtils.getInstance().Log_VIDEO(" VIDEO 广告无法显示2，开始加载下一个广告 错误代码 = " + error.getCode());
                    if (error.getCode() == -1000 || error.getCode() == -1001 || error.getCode() == -1009)
                        m_IsRewardNetworkError = true;
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                m_RewardRevenue = 0;
                // Rewarded ad was displayed and user should receive the reward
                LogUtils.getInstance().Log_VIDEO(" VIDEO 奖励广告已显示，用户应收到奖励 ");
                if (m_RewardAdListener != null) {
                    // 完整看完广告
                    m_RewardAdListener.OnComplete("show");
                    m_RewardAdListener.OnComplete("success");
                    m_RewardAdListener = null;
                }
                EventSystem.getInstance().onReceiveEvent(257,"");
                if (ad != null)
                    EventSystem.getInstance().onReceiveEvent(1313,"ad_reward&video&"+ad.getNetworkName());
            }
        });

        if (m_RewardedAds == null)
            m_RewardedAds = new RewardedAds();
        m_RewardedAds.add(rewardId, new RewardedAds.MaxRewardedAdObj(rewardedAd, price, isDefault));
    }

    /**
     * Returns false when no rewarded ad is ready, and true when only a rewarded ad is ready. When
     * both are ready, it is true only if the rewarded revenue is strictly higher than the
     * interstitial revenue.
     */
    private boolean isNgsTransferVideo() {

        boolean videoReady = hasVideo();
        boolean ngsReady = hasInterstitial();

        if (videoReady) {
            if (ngsReady) {
                return m_RewardRevenue > m_InterstitialRevenue;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the last loaded rewarded revenue only while a rewarded ad is ready, and 0 otherwise.
     */
    public double getVideoEcpm() {
        if (hasVideo())
            return m_RewardRevenue;
        return 0;
    }

    public boolean hasVideo() {
        if (m_RewardedAds == null)
            return false;

        boolean isReady = m_RewardedAds.isReady();
        LogUtils.getInstance().Log_VIDEO(" VIDEO 判断是否有激励视频 ============= " + isReady + " ID = " + m_RewardedAds.m_ReadyUnitId);
        return isReady;
    }

    // 插屏价格是否高于激励视频价格
    public boolean isPriceParity() {
        if (hasVideo() && hasInterstitial()) {
            if (m_RewardRevenue!=0 && m_InterstitialRevenue!=0) {
                return m_InterstitialRevenue > m_RewardRevenue;
            }
        }
        return false;
    }

    // 是否可以当作有视频看待
    public boolean hasVideoOPS() {
        boolean result = hasVideo() || hasInterstitial();
        LogUtils.getInstance().Log_VIDEO(" VIDEO 判断是否有激励视频（无视频策略） ============= " + result);
        return result;
    }

    /**
     * Returns without notifying the listener if no rewarded unit was ever created. Otherwise it
     * first tries the no-video fallback, then the price comparison, and only then the rewarded ad.
     * Each strategy sets its flag so the revenue report can label the impression.
     */
    public void showVideo(final OnAdMgsListener listener) {
        if (m_RewardedAds == null)
            return;

        boolean hasVideo = hasVideo();
        // During an interstitial-to-video transfer, the checks are skipped because
        // showInterstitial has already decided that the rewarded ad should play.
        if (m_IsNgsTransferVideo) {
            // 插屏转视频
        } else {
            m_IsNoVideo = false;
            if (hasVideo == false && hasInterstitial()) {
                // 无视频策略
                m_IsNoVideo = true;
                LogUtils.getInstance().Log_VIDEO(" VIDEO ============================================= 无视频策略启动，插屏价格 = " + m_InterstitialRevenue);
                showInterstitial(false, listener);
                return;
            }
            m_IsPriceParity = false;
            if (isPriceParity()) {
                m_IsPriceParity = true;
                LogUtils.getInstance().Log_VIDEO(" VIDEO ============================================= 比价策略启动，插屏价格 = " + m_InterstitialRevenue + " 激励视频价格 = " + m_RewardRevenue);
                showInterstitial(false, listener);
                return;
            }
        }
        // 正常情况走到这里
        LogUtils.getInstance().Log_VIDEO(" VIDEO 客户端调用播放激励视频 ");
        // The listener is stored before showing so that the SDK callbacks can deliver "show" and
        // "success" to it.
        m_RewardAdListener = listener;
        if (hasVideo) {
            // 正常播放激励视频
            try {
                m_RewardedAds.showAd();
            } catch (Exception e) {
                trackException("code:1,e:" + e);
            }

            // Event 256 is raised after the show attempt, even if showAd threw and the exception
            // was reported with code:1.
            EventSystem.getInstance().onReceiveEvent(256,"");
        } else {
            if (listener != null)
                listener.OnComplete("cancel");
        }
    }

    // ---------------------------------------
    // SPLASH
    // ---------------------------------------

    private void splashAdLoad() {
        // Does nothing before createSplashAd has run. Otherwise it marks splash as loading and
        // starts the app-open load.
        LogUtils.getInstance().Log_SPLASH(" SPLASH 加载第一个广告 ");
        if (appOpenAd == null)
            return;
        m_LoadTimeOut = 0;
        m_SplashState = EnumAdsState.load;
        appOpenAd.loadAd();
    }

    /**
     * Splash follows the same queue rules as interstitial and rewarded: 60 ticks to load, a reload
     * after the backoff once it has failed, and a rotation to the tail otherwise.
     */
    private void splashDeque() {
        if (m_SplashState == EnumAdsState.unloaded) {
            LogUtils.getInstance().Log_ADS(" SPLASH 执行加载~~~~~~~~~~~~~~~~~~~~~~ ");
            splashAdLoad();
        } else if (m_SplashState == EnumAdsState.load) {
            m_LoadTimeOut++;
            if (m_LoadTimeOut > 60) {
                LogUtils.getInstance().Log_ADS(" SPLASH 正在加载，超时处理，加到队尾~ ");
                addDequeTail();
            }
        } else if (m_SplashState == EnumAdsState.fail) {
            if (TimeUtils.getInstance().getLocalTimestamp() > m_SplashTimestamp) {
                LogUtils.getInstance().Log_ADS(" SPLASH 加载失败，重新加载~ ");
                splashAdLoad();
            } else {
                LogUtils.getInstance().Log_ADS(" SPLASH 加载失败，加到队尾~ ");
                addDequeTail();
            }
        } else if (m_SplashState == EnumAdsState.complete) {
            addDequeTail();
        }
    }

    private void createSplashAd(final Context context) {
        // Registers this object with the process lifecycle, which is the only place the
        // LifecycleObserver role is used.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAd = new MaxAppOpenAd( m_SplashID, context );
        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                postEvnetByRevenuePard(maxAd);
            }
        });
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                LogUtils.getInstance().Log_SPLASH(" SPLASH 已准备好 ");
                m_SplashState = EnumAdsState.complete;
                onAdLoaded_Waterfalll(maxAd);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                LogUtils.getInstance().Log_SPLASH(" SPLASH 加载失败，原因： " + adUnitId + " => " + error);
                splash_retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, splash_retryAttempt ) ) );
                m_SplashState = EnumAdsState.fail;
                m_SplashTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;
                onAdLoadFailed_Waterfalll(error);
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {

            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                LogUtils.getInstance().Log_SPLASH(" SPLASH 被隐藏，预加载下一个广告 ");
                // AppOpen ad is hidden. Pre-load the next ad
                m_SplashState = EnumAdsState.unloaded;
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                LogUtils.getInstance().Log_SPLASH(" SPLASH 未能展示，预加载下一个广告 ");
                // Unlike rewarded, a failed splash display backs off just as a failed load does.
                // The counter is not reset here, so repeated failures keep doubling the wait up to
                // 64 s.
                splash_retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, splash_retryAttempt ) ) );
                m_SplashState = EnumAdsState.fail;
                m_SplashTimestamp = TimeUtils.getInstance().getLocalTimestamp() + delayMillis;
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }

    /**
     * Reports false when the ad was never created, when the SDK is not yet initialized, or when no
     * ad is cached. This method never starts a load; reloading is left to splashDeque.
     */
    public void showSplashIfReady(OnAdListener listener) {

        m_SplashAdListener = listener;
        LogUtils.getInstance().Log_SPLASH(" SPLASH 调用Splash广告 ");
        if (null == appOpenAd || !AppLovinSdk.getInstance(PluginMgr.getInstance()).isInitialized()) {
            if (m_SplashAdListener != null)
                m_SplashAdListener.OnComplete(false);
            return;
        }

        if (appOpenAd.isReady()) {
            appOpenAd.showAd();
            if (m_SplashAdListener != null) {
                // true is reported right after showAd is called, not when the ad closes.
                m_SplashAdListener.OnComplete(true);
            }
        } else {
            if (m_SplashAdListener != null) {
                m_SplashAdListener.OnComplete(false);
            }
            LogUtils.getInstance().Log_SPLASH(" SPLASH 没有缓存，重新加载广告 ");
        }
    }

    // ---------------------------------------
    // Watefall
    // ---------------------------------------

    private void onAdLoaded_Waterfalll(final MaxAd ad) {
    }

    private void onAdLoadFailed_Waterfalll(final MaxError error) {
    }

    // ---------------------------------------
    // Revenue
    // ---------------------------------------

    public void postEvnetByRevenuePard(final MaxAd ad) {
        // Null ads are ignored. The first block reports revenue to each analytics target, and the
        // second block raises the EASPro event and clears the strategy flags.
        if (ad == null)
            return;

        String adPlatform = "max";

        String revenuePrecision;
        double revenue;
        String networkName;
        String unitId;
        String format;
        String fiAdType = "";
        String placement;
        double fixedPrice = 0;
        double fixedRandomPrice;
        try {
            revenuePrecision = ad.getRevenuePrecision();
            revenue = ad.getRevenue();
            // An empty or "undefined" precision is reported through revenueException, and the
            // method returns before any revenue post.
            if (TextUtils.isEmpty(revenuePrecision) || revenuePrecision.equals("undefined")) {
                revenueException("v=" + revenue);
                return;
            }
            networkName = ad.getNetworkName();
            unitId = ad.getAdUnitId();
            MaxAdFormat maxFormat = ad.getFormat();
            format = maxFormat.getLabel();
            placement = ad.getPlacement();

            // Only banner or leader, interstitial and rewarded formats get a type and a fixed
            // price. Native and app-open revenue keep an empty type and a fixed price of 0, so no
            // Publisher post is made for them.
            if (maxFormat == MaxAdFormat.BANNER || maxFormat == MaxAdFormat.LEADER) {
                fiAdType = "banner";
                fixedPrice = m_FixedBannerPrice;
            } else if (maxFormat == MaxAdFormat.INTERSTITIAL) {
                fiAdType = "ngs";
                fixedPrice = m_FixedNgsPrice;
            } else if (maxFormat == MaxAdFormat.REWARDED) {
                fiAdType = "video";
                fixedPrice = m_FixedVideoPrice;
            }
            fixedRandomPrice = getRandomPrice(fixedPrice);
            boolean b_adjust_adsMopubStatus = SPUtils.getInstance().getAdjustMopubStatus();

            LogUtils.getInstance().Log_ADS(" 广告价值回传（Adj+Fib） 是否满足条件Mopub = " + b_adjust_adsMopubStatus + " 固定价格Publisher = " + fixedPrice + " 固定价格随机 = " + fixedRandomPrice);
            LogUtils.getInstance().Log_ADS(" 广告价值回传（Adj+Fib） 广告格式 = " + format + " 广告平台 = " + networkName + " 价值 = " + revenue + " placement = " + placement+" adUnitId = "+unitId+" adType = "+fiAdType);
            /**
             * Adjust
             */
            AdjustMgr.getInstance().postEvnetByRevenuePard_ApplovinMax(
                    revenue,            // 回传价格
                    networkName,        // 平台
                    unitId,             // ID
                    placement           // 投放位置
            );

            /**
             * Mopub
             */
            if (b_adjust_adsMopubStatus) {
                // Sent only when the flag stored in SPUtils is on, using the same values as the
                // post above.
                AdjustMgr.getInstance().postEvnetByRevenuePard_Mopub(
                        revenue,            // 回传价格
                        networkName,        // 平台
                        unitId,             // ID
                        placement           // 投放位置
                );
            }

            /**
             * Publisher
             */
            if (fixedPrice != 0) {
                // Sends the randomized fixed price rather than the SDK revenue, and only when a
                // fixed price is configured for the format.
                AdjustMgr.getInstance().postEvnetByRevenuePard_Publisher(
                        fixedRandomPrice,   // 回传价格
                        networkName,        // 平台
                        unitId,             // ID
                        placement           // 投放位置
                );
            }
            // Firebase
            FirebaseMgr.getInstance().postEvnetByRevenuePard(adPlatform, networkName, format, unitId, revenue, "USD");

            // Event 289 is raised only for positive revenue, with a payload such as
            // "AD&0.012&USD".
            if (revenue > 0)
                EventSystem.getInstance().onReceiveEvent(289, "AD&" + revenue + "&USD");

        } catch (Exception e) {
            // An exception here returns before the second block, so no event 280 is raised and the
            // strategy flags stay set until a later report.
            return;
        }

        // 枚举字符串
        // default         : A 正常情况
        // video_value_less: B 比价策略
        // no_video        : C 无视频策略
        // ngs_value_less  : D 插屏转视频

        try {
            // The labels are checked in order of precedence: price parity first, then no video,
            // then transfer, with default when none is set.
            String ltv_type = "default";
            if (m_IsPriceParity)
                ltv_type = "video_value_less";
            else if (m_IsNoVideo)
                ltv_type = "no_video";
            else if (m_IsNgsTransferVideo)
                ltv_type = "ngs_value_less";

            String ad_country = EASProMgr.getInstance().getRegoin();

            String ad_version = MultiAdUnitsMgr.getInstance().m_Version;
            LogUtils.getInstance().Log_ADS(" 广告价值打点（EASPro） 多ID ad_unit_id = " + unitId + " ad_country = " + ad_country + " ad_version = " + ad_version);
            LogUtils.getInstance().Log_ADS(" 广告价值打点（EASPro） adType = " + fiAdType + " revenue = " + revenue + " ltv_type = " + ltv_type);
            // The payload joins six fields with &, for example "video&0.012&default&unitA&US&v1"
            // for the type, revenue, label, unit ID, region and version.
            EventSystem.getInstance().onReceiveEvent(280, fiAdType + "&" + revenue + "&" + ltv_type + "&" + unitId + "&" + ad_country + "&" + ad_version);
            // 每个广告播放后，对比价策略，无视频策略，插屏转视频 置为false
            m_IsPriceParity = false;
            m_IsNoVideo = false;
            m_IsNgsTransferVideo = false;
        } catch (Exception e) {

        }
    }

    /**
     * Sends the faulty value to EASPro as an event_on event with the node revenueException.
     */
    private void revenueException(String eventValue) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("event_node", "revenueException");
        data.put("event_value", eventValue);
        EASProMgr.getInstance().trackEvents("event_on", data);
    }

    /**
     * Sends the ad type and platform to EASPro under the given event name.
     */
    private void trackEvents(String eventName, String adType, String adPlatform) {
        Map<String, Object> data = new HashMap<>();
        data.put("ad_type", adType);
        data.put("ad_platform", adPlatform);
        EASProMgr.getInstance().trackEvents(eventName, data);
    }

    /**
     * Sends an event_on event with the node "exception", using the tagged message built by the
     * caller, such as "code:6,e:...".
     */
    private void trackException(String eventValue) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("event_node", "exception");
        data.put("event_value", eventValue);
        EASProMgr.getInstance().trackEvents("event_on", data);
    }

    /**
     * Sends an event_on event with the given node name and value.
     */
    private void trackWaterfall(String eventNode, String eventValue) {
        Map<String, Object> data = new HashMap<>();
        data.put("event_node", eventNode);
        data.put("event_value", eventValue);
        EASProMgr.getInstance().trackEvents("event_on", data);
    }

    /**
     * Expects a JSON object holding event_id plus optional parameters. For example,
     * {"event_id":"lvl","level":3} tracks "lvl" with level=3, while {"event_id":"lvl"} alone uses
     * the call without parameters. Invalid JSON, or an event_id that is not a string, throws
     * inside the try and is dropped without notice.
     */
    public void postEvent(String str) {
        try {
            JSONObject json = new JSONObject(str);
            LogUtils.getInstance().Log_ADS(" - event - " + json.toString());
            Map<String, Object> params = new HashMap<>();
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (key != null)
                    params.put(key, json.get(key));
            }
            if (params.containsKey("event_id")) {
                String event_id = (String) params.get("event_id");
                params.remove("event_id");
                if (params.size() == 0)
                    AppLovinSdk.getInstance(PluginMgr.getInstance()).getEventService().trackEvent(event_id);
                else
                    AppLovinSdk.getInstance(PluginMgr.getInstance()).getEventService().trackEvent(event_id, params);

                LogUtils.getInstance().Log_ADS(" - event 上报成功 event_id = " + event_id);
            } else {
                LogUtils.getInstance().Log_ADS(" - event 上报失败 ");
            }
        } catch (Exception e) {

        }
    }

    // ---------------------------------------
    // Fixed
    // ---------------------------------------

    public void postFixedEvent(String str) {
        // Each missing key becomes 0, which turns off the Publisher report for that format. For
        // example, {"ngs":0.5} sets the interstitial price to 0.5 and both others to 0. Invalid
        // JSON leaves all three prices unchanged.
        try {
            JSONObject json = new JSONObject(str);
            m_FixedBannerPrice = json.has("banner") ? json.getDouble("banner") : 0;
            m_FixedNgsPrice = json.has("ngs") ? json.getDouble("ngs") : 0;
            m_FixedVideoPrice = json.has("video") ? json.getDouble("video") : 0;
            LogUtils.getInstance().Log_ADS(" 设置固定价格Publisher - banner = " + m_FixedBannerPrice + " ngs = " + m_FixedNgsPrice + " video = " + m_FixedVideoPrice);
        } catch (Exception e) {

        }
    }

    /**
     * Draws uniformly from 0.8 to 1.2 times the input, rounded half-up to six decimals. For
     * example, 0.5 yields a value in [0.4, 0.6). An input of 0 returns 0 without drawing.
     */
    private double getRandomPrice(double num) {
        if(num==0)
            return 0.0;
        double low = 0.8 * num;
        double high = 1.2 * num;
        double randomNum = ThreadLocalRandom.current().nextDouble(low, high);
        // 使用BigDecimal保留六位小数
        BigDecimal bd = BigDecimal.valueOf(randomNum).setScale(6, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


    // ---------------------------------------
    // Public Method
    // ---------------------------------------

    private void setKeywords(Context context) {
        // Builds a country and device keyword list that is only logged. The stored string joins
        // the raw region and device with a plus sign.
        String country = EASProMgr.getInstance().getRegoin();
        List<String> keywords = new ArrayList<>();
        if (!TextUtils.isEmpty(country)) {
            keywords.add("country:" + country);
        } else {
            keywords.add("country:default");
        }
        String device = Build.DEVICE;
        if (!TextUtils.isEmpty(device)) {
            keywords.add("device:" + device);
        }
        LogUtils.getInstance().Log_ADS("keywords = " + keywords);

        m_keywords = country + "+" + device;
    }

    private void clearAllKeywords(Context context) {
    }

    /**
     * Same test as hasVideoOPS, since showInterstitial can route to the rewarded ad when one is
     * ready.
     */
    public boolean hasInterstitialOPS() {
        boolean result = hasVideo() || hasInterstitial();
        LogUtils.getInstance().Log_NGS(" NGS 判断是否有插屏（插屏转视频策略） ============= " + result);
        return result;
    }

    /**
     * Entry point that fills the load queue and starts the timer. Only the first call has any
     * effect.
     */
    public void startLoad() {
        LogUtils.getInstance().Log_ADS(" =============================================> 客户端调用开始加载广告~ ");
        loadAllAds();
    }

    /**
     * Opens the SDK's mediation debugger for the current activity.
     */
    public void showMediationDebugger() {
        AppLovinSdk.getInstance(PluginMgr.getInstance()).showMediationDebugger();
    }


}

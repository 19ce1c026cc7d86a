/*
 * Forwards the Android activity lifecycle to the plug-in's managers, each reached through its own
 * getInstance. onCreate starts the managers in a fixed order and hands the launch intent to push
 * handling. onNewIntent, the lifecycle callbacks, activity results, configuration changes and
 * permission results then fan out to the managers that take them. The static instance lets
 * managers and Unity-side calls reach the activity and its UnityPlayer without a reference being
 * passed in.
 */
package com.alvelix.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alvelix.plugin.customize.deepLink.DLGiftMgr;
import com.alvelix.plugin.customize.deepLink.DeepLinkMgr;
import com.alvelix.plugin.customize.facebook.FBLoginMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.firebase.FirebaseMgr;
import com.alvelix.plugin.customize.gamecode.GameCodeMgr;
import com.alvelix.plugin.customize.iap.IAPUtils;
import com.alvelix.plugin.customize.pgs.PGSMgr;
import com.alvelix.plugin.customize.push.PushMgr;
import com.alvelix.plugin.customize.takePhoto.TakePhotoMgr;
import com.alvelix.plugin.utility.DebugUtils;
import com.alvelix.plugin.utility.Utility;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. It is set as the instance before any manager runs, and hands each of its
 * callbacks on to the managers.
 */
public class PluginMgr extends UnityPlayerActivity {

    /**
     * Null until the first onCreate. Only onCreate assigns it and nothing here clears it, so after
     * onDestroy it still names the last created activity.
     */
    private static PluginMgr instance;

    public static PluginMgr getInstance() {
        return instance;
    }

    public UnityPlayer getUnityPlayer() {
        // mUnityPlayer is inherited from UnityPlayerActivity; StartTest checks that it is the
        // first child of the content view once the activity is up.
        return mUnityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so anything the Unity player's creation reaches can
        // already get this activity from getInstance.
        instance = this;
        super.onCreate(savedInstanceState);
        // Utility and DebugUtils are set up before any manager's onCreate. The managers then start
        // one after another on the main thread, in this order.
        Utility.init(this);
        DebugUtils.getInstance().init(this);
        FineAdsMgr.getInstance().onCreate(this);
        FirebaseMgr.getInstance().onCreate(this);
        GameCodeMgr.getInstance().onCreate(this);
        PGSMgr.getInstance().onCreate(this);
        IAPUtils.getInstance().onCreate(this);
        DLGiftMgr.getInstance().onCreate(this);
        DeepLinkMgr.getInstance().onCreate(this);
        // Push data carried by the intent that launched the activity; later intents arrive through
        // onNewIntent.
        PushMgr.getInstance().handlePushIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent, not the launch one, for any code
        // that reads it later.
        setIntent(intent);
        FineAdsMgr.getInstance().onNewIntent(intent);
        IAPUtils.getInstance().onNewIntent(intent);
        DLGiftMgr.getInstance().onNewIntent(intent);
        DeepLinkMgr.getInstance().onNewIntent(intent);
        PushMgr.getInstance().handlePushIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FineAdsMgr.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FineAdsMgr.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FineAdsMgr.getInstance().onResume(this);
        PGSMgr.getInstance().onResume();
        IAPUtils.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FineAdsMgr.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FineAdsMgr.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Here the manager runs before super.onDestroy, unlike the other callbacks, so it tears
        // down while the activity is not yet destroyed.
        FineAdsMgr.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all four managers, whatever its requestCode, in this order.
        FineAdsMgr.getInstance().onActivityResult(requestCode, resultCode, data);
        IAPUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        FBLoginMgr.getInstance().onActivityResult(requestCode, resultCode, data);
        TakePhotoMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FineAdsMgr.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both managers see every permission result; the activity itself keeps none of them.
        FineAdsMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PushMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

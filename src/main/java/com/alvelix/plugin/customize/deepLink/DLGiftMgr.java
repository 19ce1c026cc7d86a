/*
 * Routes incoming deep-link URIs to the event system. onCreate reads the data URI of the launching
 * Activity's intent, onNewIntent reads a later intent's URI, and onDeeplinkResponseListener takes
 * a URI passed in directly. Each of them hands a non-null URI to launchDeeplink, which forwards
 * only the URI's host as event 1040.
 */
package com.alvelix.plugin.customize.deepLink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;

public class DLGiftMgr
{
    private static DLGiftMgr instance;
    public static DLGiftMgr getInstance()
    {
        if (instance == null)
        {
            instance = new DLGiftMgr();
        }
        return instance;
    }

    private void launchDeeplink(Uri uri)
    {
        LogUtils.getInstance().Log_DeepLink( " launchDeeplink = " + uri );
        String host = uri.getHost();
        // A URI with a null or empty host raises no event. When there is a host, only the host is
        // sent, so the path and query are dropped.
        if ( TextUtils.isEmpty(host) )
        {
            return ;
        }
        LogUtils.getInstance().Log_DeepLink( " path = " + host );
        EventSystem.getInstance().onReceiveEvent(1040 , host );
    }

    public void onCreate( Activity activity )
    {
        if ( activity == null )
            return;

        Intent intent = activity.getIntent();
        if ( intent == null )
            return;

        Uri uri = intent.getData();
        if ( uri == null )
        {
            return;
        }
        LogUtils.getInstance().Log_DeepLink( " 标准深度链接 = onCreate " + uri.toString() );
        launchDeeplink( uri );
    }

    public void onNewIntent( Intent intent )
    {
        if ( intent == null )
            return;

        Uri uri = intent.getData();
        if ( uri == null )
        {
            return;
        }
        LogUtils.getInstance().Log_DeepLink( " 标准深度链接 = onNewIntent " + uri.toString() );
        launchDeeplink( uri );
    }

    /**
     * This entry point has no Activity or Intent, so the URI arrives already resolved.
     */
    public void onDeeplinkResponseListener( Uri uri )
    {
        if ( uri == null )
            return;

        LogUtils.getInstance().Log_DeepLink( " 延迟深度链接 = OnDeeplinkResponseListener " );
        launchDeeplink( uri );
    }
}

/*
 * Thin static wrappers, all named m: three build a notification channel group, a notification
 * channel with an importance value, or a Notification.Builder bound to a channel id, and one asks
 * a PluginMgr whether it is in multi-window mode.
 */
package com.alvelix.plugin.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;

import com.alvelix.plugin.PluginMgr;

public final class Utility$$ExternalSyntheticApiModelOutline0 {
    /**
     * This overload takes no arguments and its body is empty, so calling it has no effect.
     */
    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ NotificationChannelGroup m(String str, CharSequence charSequence) {
        return new NotificationChannelGroup(str, charSequence);
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static /* synthetic */ boolean m(PluginMgr pluginMgr) {
        return pluginMgr.isInMultiWindowMode();
    }
}

/*
 * Each test starts the app through start, lets work finish with idle, and reads what reached Unity
 * from the "Unity" log tag with events.
 */
package com.alvelix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the program started as Android starts it, and what Unity heard. */
public class Run {

    /** Android's part: the ContentProvider that starts WorkManager, then PluginMgr launched to resumed with the intent. */
    public static ActivityController<PluginMgr> start(Intent intent) {
        // Registers androidx.startup's provider under the authority given, as the manifest would,
        // before the activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.onicore.stone.androidx-startup");
        ActivityController<PluginMgr> controller = Robolectric.buildActivity(PluginMgr.class, intent);
        // setup drives the activity through create, start and resume and makes it visible.
        controller.setup();
        // idle(0) still runs one round, so tasks posted during start have run before this returns.
        idle(0);
        return controller;
    }

    public static PluginMgr start() {
        return start(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Runs the main looper, with real time passing for other threads, for about ms. */
    public static void idle(long ms) {
        // Robolectric keeps the main looper's clock paused. Each round advances it 50 ms and
        // sleeps up to 50 ms of real time, so idle(120) takes about three rounds.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(Math.min(50, Math.max(0, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // A last idle runs the tasks posted during the final sleep that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every event Unity received so far, as "code|payload". */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Keeps the text after the first '(' and drops the last character, so a message of the
            // form x(288|true) yields "288|true".
            events.add(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1));
        }
        return events;
    }

    /** The payloads of the events Unity received with this code. */
    public static List<String> events(int code) {
        List<String> payloads = new ArrayList<>();
        for (String event : events()) {
            // The '|' in the prefix keeps code 28 from matching events of code 288. The payload is
            // everything after the first '|'.
            if (event.startsWith(code + "|")) {
                payloads.add(event.substring(event.indexOf('|') + 1));
            }
        }
        return payloads;
    }
}

/*
 * Checks what a plain launch leaves behind: the static activity and application, the Unity view in
 * place, and three start events, each sent exactly once with a fixed payload.
 */
package com.alvelix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.alvelix.plugin.context.DexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSendsTheStartEventsToUnity() {
        PluginMgr activity = Run.start();
        // Gives events sent from other threads 1.5 s of looper time and real time to arrive.
        Run.idle(1500);

        assertSame(activity, PluginMgr.getInstance());
        assertSame(DexApplication.instance, activity.getApplication());
        // The UnityPlayer must be the root child of the activity's content view.
        assertSame(activity.getUnityPlayer(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The lists are compared whole, so a repeat of any of these events fails the test.
        assertEquals(Arrays.asList(""), Run.events(1045));
        assertEquals(Arrays.asList("true"), Run.events(288));
        assertEquals(Arrays.asList("0"), Run.events(9220));
    }
}

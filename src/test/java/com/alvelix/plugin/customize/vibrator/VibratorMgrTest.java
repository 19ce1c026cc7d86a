/*
 * Drives the VibratorMgr singleton and checks what reached Robolectric's vibrator. start() calls
 * Run.start() and returns the shadow of the Vibrator service that PluginMgr's instance hands out.
 * played() shows only the effect of the most recent call, so each assertion must come right after
 * the call it checks. The tests pin how durations, feedback levels, effect numbers, JSON waveforms
 * and "$$" groups become timings and amplitudes. They also pin which bad input keeps, cancels or
 * replaces a running vibration.
 */
package com.alvelix.plugin.customize.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.os.vibrator.PrebakedSegment;
import android.os.vibrator.StepSegment;

import com.alvelix.plugin.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VibratorMgrTest {

    private final VibratorMgr mgr = VibratorMgr.getInstance();

    @Test
    public void vibrateWithAndWithoutIntensityFeedbackCancel() {
        ShadowVibrator vibrator = start();
        mgr.vibrate(100);
        assertEquals("[100@d]", played());
        mgr.vibrate(120, 90);
        assertEquals("[120@90]", played());
        mgr.vibrateFeedback(2);
        assertEquals("[40@160]", played());
        assertTrue(mgr.isVibrating() && vibrator.isVibrating());
        mgr.cancel();
        assertFalse(mgr.isVibrating() || vibrator.isVibrating());
        // cancel must reach the system vibrator, not only clear the manager's own state.
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void vibrateByUnityMsgPlaysNumbersPredefinedEffectsJsonAndSequences() {
        start().setHasAmplitudeControl(true);
        String effects = "";
        for (String n : new String[] {"1", "2", "3", "4"}) {
            mgr.vibrateByUnityMsg(n);
            // played() holds just the latest effect, so the four results are joined and checked in
            // one assertion.
            effects += played();
        }
        assertEquals("[effect0][effect1][effect5][effect2]", effects); // click, double click, heavy click, tick
        mgr.vibrateByUnityMsg("7");
        assertEquals("[60@255]", played());
        // The surrounding spaces are trimmed and timings pair with amplitudes by index. Repeat 1
        // is passed on as the waveform's repeat index, so playback loops from the 50 ms step.
        mgr.vibrateByUnityMsg(" {\"pattern\":[0,50,30,80],\"amplitudes\":[0,200,0,120],\"repeat\":1} ");
        assertEquals("[0@0, 50@200, 30@0, 80@120]", played());
        assertEquals(1, shadowOf(vibrator()).getRepeat());
        mgr.vibrateByUnityMsg("[0,40,20,40]");
        assertEquals("[0@0, 40@d, 20@0, 40@d]", played());
        // Each "$$" group reads on-time, amplitude, off-time: 100 ms at 200, then 50 ms off, then
        // 30 ms at 90 with its 0 ms off step dropped. The leading 0@0 is the waveform's initial
        // off step.
        mgr.vibrateByUnityMsg("100-200-50$$30-90-0");
        assertEquals("[0@0, 100@200, 50@0, 30@90]", played());
        // The repeat of the earlier JSON waveform does not carry over: these groups play once.
        assertEquals(-1, shadowOf(vibrator()).getRepeat());
        assertTrue(mgr.isVibrating());
    }

    @Test
    public void parsingAndClampingRules() {
        ShadowVibrator vibrator = start();
        mgr.vibrateByUnityMsg(" ");
        assertEquals("[20@d]", played());
        mgr.vibrateByUnityMsg("abc"); // not a number: the default vibration
        assertEquals("[20@d]", played());
        // A zero time is raised to 10 ms and amplitude 0 means the default amplitude; below, -5 ms
        // also becomes 10 ms and 300 is cut to 255.
        mgr.vibrate(0, 0);
        assertEquals("[10@d]", played());
        mgr.vibrate(-5, 300);
        assertEquals("[10@255]", played());
        // times clamp to 0..10000 ms, amplitudes to 0..255, extra parts are ignored, zero times left out
        mgr.vibrateByUnityMsg("$$20000-300-0-9$$0-80-15$$");
        // Traced: the empty groups at both ends are skipped. 20000-300-0-9 gives 10000 ms at 255;
        // its 0 ms off step is left out and the fourth part ignored. 0-80-15 loses its zero
        // on-step and keeps 15 ms off.
        assertEquals("[0@0, 10000@255, 15@0]", played());
        mgr.vibrateByUnityMsg("{\"pattern\":[0,30],\"amplitudes\":[-4,999]}");
        // JSON amplitudes clamp the same way: -4 becomes 0 and 999 becomes 255.
        assertEquals("[0@0, 30@255]", played());

        // no valid group: the running vibration goes on
        mgr.vibrate(500);
        // 1-2 has too few parts and 0-90-0 only zero times, so nothing new plays and the 500 ms
        // effect stays recorded and running.
        mgr.vibrateByUnityMsg("1-2$$0-90-0");
        assertEquals("[500@d]", played());
        assertTrue(mgr.isVibrating() && vibrator.isVibrating());
        // amplitudes that do not match the timings: the legacy waveform
        mgr.vibrateByUnityMsg("{\"pattern\":[0,30],\"amplitudes\":[1,2,3]}");
        assertEquals("[0@0, 30@d]", played());
        // a predefined effect without amplitude control: a short one-shot
        mgr.vibrateTick();
        // Amplitude control is off in this test, so a tick plays as a 15 ms one-shot instead of a
        // prebaked effect.
        assertEquals("[15@d]", played());
        // bad JSON stops the vibration and starts none
        mgr.vibrateByUnityMsg("{oops");
        assertFalse(mgr.isVibrating() || vibrator.isVibrating());

        vibrator.setHasVibrator(false);
        mgr.vibrate(100);
        mgr.vibrateByUnityMsg("5-5-5");
        assertFalse(mgr.hasVibrator() || mgr.isVibrating() || vibrator.isVibrating());
    }

    private static ShadowVibrator start() {
        Run.start();
        return shadowOf(vibrator());
    }

    private static Vibrator vibrator() {
        return com.alvelix.plugin.PluginMgr.getInstance().getSystemService(Vibrator.class);
    }

    /** The last effect played: each step as "ms@amplitude" (d: the default amplitude), or "effectN". */
    private static String played() {
        List<String> steps = new ArrayList<>();
        // Reads by reflection the static list in which Robolectric's ShadowVibrator keeps the
        // segments of the last effect.
        for (Object segment : (List<?>) ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments")) {
            if (segment instanceof PrebakedSegment) {
                steps.add("effect" + ((PrebakedSegment) segment).getEffectId());
            } else {
                StepSegment step = (StepSegment) segment;
                // StepSegment amplitudes are floats in 0..1, so they are scaled by 255 and rounded
                // back to the range the calls use, e.g. 200/255 prints as 200. A negative value is
                // VibrationEffect's default amplitude (-1).
                steps.add(step.getDuration() + "@" + (step.getAmplitude() < 0 ? "d" : Math.round(step.getAmplitude() * 255)));
            }
        }
        return steps.toString();
    }
}

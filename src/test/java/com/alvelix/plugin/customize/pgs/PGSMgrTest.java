/*
 * Tests PGSMgr's sign-in gate. Each test builds a fresh PGSMgr singleton over a reset PlayGames;
 * sign-in is reported on 9985, and achievement unlock and increment results on 9986 and 9987.
 * Calls made before startSignInIntent must start no screen and make no PlayGames call, which is
 * checked through the log lines PlayGames writes under its tag.
 */
package com.alvelix.plugin.customize.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvelix.plugin.Run;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PGSMgrTest {

    private PGSMgr pgs;
    private ShadowActivity game;

    // A new player in a new process (PGSMgr's sign-in flag lasts as long as the process).
    @Before
    public void freshPlayer() throws Exception {
        PlayGames.reset();
        // getInstance then builds a new PGSMgr, so a sign-in from another test cannot open the
        // gate.
        Field instance = PGSMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = shadowOf(Run.start());
        pgs = PGSMgr.getInstance();
    }

    private void signIn() {
        pgs.startSignInIntent();
        Run.idle(0);
    }

    private Intent nextScreen() {
        Run.idle(0);
        // Returns null when nothing was started for a result, which the gate test relies on.
        ShadowActivity.IntentForResult next = game.getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    @Test
    public void signInSends9985() {
        signIn();
        assertEquals(Arrays.asList("true"), Run.events(9985));
    }

    @Test
    public void unlockAndIncrementSend9986And9987() {
        signIn();
        // With 10 total steps, an increment of 4 leaves ach_ten_wins unfinished, so only
        // ach_first_win is among the unlocked ids.
        AchievementsClient.setTotalSteps("ach_ten_wins", 10);
        pgs.unlock("ach_first_win");
        pgs.increment("ach_ten_wins", 4);
        Run.idle(0);
        assertEquals(Arrays.asList("true"), Run.events(9986));
        assertEquals(Arrays.asList("true"), Run.events(9987));
        pgs.showAchievements();
        assertEquals(Arrays.asList("ach_first_win"), nextScreen().getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED_IDS));
    }

    @Test
    public void callsBeforeSignInStopAtTheGate() {
        pgs.unlock("ach_first_win");
        pgs.increment("ach_ten_wins", 1);
        pgs.submitScore("lb_stars", 10);
        pgs.showAchievements();
        pgs.showLeaderboard("lb_stars");
        pgs.checkPlayerStats();
        assertNull(nextScreen());
        assertEquals(Collections.emptyList(), Run.events(9986));
        // Before sign-in, increment still reports "false" on 9987, while unlock reports nothing on
        // 9986.
        assertEquals(Arrays.asList("false"), Run.events(9987));
        // PlayGames logs each call by name; none of these call names may appear.
        assertTrue(ShadowLog.getLogsForTag("PlayGames").stream().noneMatch(l -> l.msg.matches(
                "(unlock|increment|submitScore|getAchievements|getLeaderboard|loadPlayerStats).*")));
    }
}

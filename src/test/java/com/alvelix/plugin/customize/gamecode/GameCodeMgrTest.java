/*
 * Checks GameCodeMgr against codes registered on YFGameCode. A query sends the code's payload
 * under 8960, and an activation sends the code under 8961, tied to this install's Adjust adid.
 * Unknown or already used codes send empty payloads. The replies come only after Run.idle(0).
 */
package com.alvelix.plugin.customize.gamecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvelix.plugin.Run;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.fineboost.gameops.YFGameCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameCodeMgrTest {

    @Test
    public void querySends8960AndActivateSends8961() {
        Run.start();
        // registerCode maps the code to its payload, "gems:100".
        YFGameCode.registerCode("SPRING24", "gems:100");
        GameCodeMgr.getInstance().query("SPRING24");
        GameCodeMgr.getInstance().activate("SPRING24");
        // Both replies are queued and arrive only when Run.idle(0) runs them.
        Run.idle(0);
        assertEquals(Arrays.asList("gems:100"), Run.events(8960));
        assertEquals(Arrays.asList("SPRING24"), Run.events(8961));
        // Activated for this install's Adjust id.
        String adid = AdjustMgr.getInstance().getAdid();
        // The activation log names the code and the adid that AdjustMgr reports.
        assertTrue(ShadowLog.getLogsForTag("YFGameCode").stream().anyMatch(l -> l.msg.equals("activate SPRING24 for " + adid + ": ok")));
    }

    @Test
    public void unknownOrUsedCodesSendEmptyPayloads() {
        Run.start();
        YFGameCode.registerCode("ONCE24", "gems:5");
        GameCodeMgr.getInstance().activate("ONCE24");
        GameCodeMgr.getInstance().activate("ONCE24");
        GameCodeMgr.getInstance().activate("NOSUCH");
        GameCodeMgr.getInstance().query("NOSUCH");
        Run.idle(0);
        // Only the first activation of ONCE24 succeeds; the repeat and the unknown code each send
        // "".
        assertEquals(Arrays.asList("ONCE24", "", ""), Run.events(8961));
        // A query for an unknown code sends an empty payload.
        assertEquals(Arrays.asList(""), Run.events(8960));
    }
}

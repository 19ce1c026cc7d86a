/*
 * Checks that EASProMgr passes events and user properties to the data agent, and that it reads
 * online parameters, AB-test values and the device region. Events and user properties are posted
 * as JSON text and checked against the messages logged under the YFDataAgent tag. Online values
 * are set on YFRemoteConfig and become readable only after activeFetchConfig and a Run.idle(0).
 * Every test calls Run.start() before it uses the manager.
 */
package com.alvelix.plugin.customize.easPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvelix.plugin.Run;
import com.fineboost.sdk.cconfig.YFRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class EASProMgrTest {

    private final EASProMgr eas = EASProMgr.getInstance();

    /**
     * Returns the YFDataAgent messages in log order, so a test can compare plain text such as
     * "event level_end {level=3}".
     */
    private static List<String> agentLog() {
        return ShadowLog.getLogsForTag("YFDataAgent").stream().map(i -> i.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsAndUserPropertiesReachTheDataAgent() {
        Run.start();
        eas.postEvent("{\"event_id\":\"level_end\",\"level\":3}");
        // This JSON has no event_id, so nothing is logged for it, which the check that no line
        // contains "level=4" proves.
        eas.postEvent("{\"level\":4}");
        eas.postEventByUser("{\"vip\":6}");
        List<String> log = agentLog();
        assertTrue(log.contains("event level_end {level=3}"));
        assertTrue(log.stream().noneMatch(l -> l.contains("level=4")));
        // The check uses startsWith, so the user-property line may carry more text after
        // "{vip=6}".
        assertTrue(log.stream().anyMatch(l -> l.startsWith("user set {vip=6}")));
    }

    @Test
    public void onlineParametersAndABTestsComeFromTheConsole() {
        Run.start();
        YFRemoteConfig.setRemoteValue("coins_per_ad", "25");
        YFRemoteConfig.setRemoteABTestValue("shop_layout", "grid", "exp_shop/b");
        // activeFetchConfig only queues its work, and Run.idle(0) runs that work before any value
        // is read.
        eas.activeFetchConfig();
        Run.idle(0);
        assertEquals("25", eas.GetConfigValue("coins_per_ad"));
        // A key that was never set gives "" rather than null.
        assertEquals("", eas.GetConfigValue("never_set"));
        assertEquals(Arrays.asList("", ""), Run.events(8209)); // init's AB activation, then this one
        assertEquals("grid", eas.getABTestValue("shop_layout"));
        assertEquals("", eas.getABTestValue("never_set"));
        // abTesttranEven logs the AB path for a key that has one and nothing for an unknown key,
        // so exactly one abTest line remains.
        eas.abTesttranEven("shop_layout");
        eas.abTesttranEven("never_set");
        assertEquals(Arrays.asList("abTest event: path = exp_shop/b"),
                agentLog().stream().filter(l -> l.startsWith("abTest")).collect(Collectors.toList()));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void regionIsLookedUpAtStart() {
        Run.start();
        // The de-rDE qualifier sets the device locale to Germany, so the region read at start is
        // "DE".
        assertEquals("DE", eas.getRegoin());
    }
}

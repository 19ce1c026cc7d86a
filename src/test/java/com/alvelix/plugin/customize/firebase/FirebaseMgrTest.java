/*
 * Checks the Firebase events of FirebaseMgr through the messages logged under the
 * FirebaseAnalytics tag. It covers currency, level, revenue and renewal events, the remote-config
 * fetch, the sampling decision that isPostEvent reports, and the messaging service's debug output.
 * The online sampling percentage goes through YFRemoteConfig and EASProMgr.activeFetchConfig. The
 * decision is stored through SPUtils: 0 means undecided, 1 means the event is taken and 2 means it
 * is rejected, as the assertions show.
 */
package com.alvelix.plugin.customize.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alvelix.plugin.Run;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.utility.SPUtils;
import com.alvelix.plugin.utility.Utility;
import com.fineboost.sdk.cconfig.YFRemoteConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMgrTest {

    private final FirebaseMgr firebase = FirebaseMgr.getInstance();

    // The last n events Firebase Analytics logged (Bundle keeps its keys in hash order).
    private static List<String> lastEvents(int n) {
        // The app suffix is removed so that the lines compare as plain events. subList throws if
        // fewer than n events were logged.
        List<String> all = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(i -> i.msg.replace(" app=com.onicore.stone", "")).collect(Collectors.toList());
        return all.subList(all.size() - n, all.size());
    }

    // The online sampling percentage, as the game's config would activate it.
    private static void samplingConfig(String percent) {
        // The value only takes effect after activeFetchConfig and the Run.idle(0) that runs its
        // queued work.
        YFRemoteConfig.setRemoteValue("Firebase_Probability_Event", percent);
        EASProMgr.getInstance().activeFetchConfig();
        Run.idle(0);
    }

    @Test
    public void currencyAndLevelEvents() {
        Run.start();
        firebase.eventEarnVirtualCurrency("gem", "50");
        firebase.eventSpendVirtualCurrency("gem", "20");
        firebase.eventLevelUp("7");
        // An empty item name or level logs nothing. The last three events are the three valid
        // calls, which proves this.
        firebase.eventEarnVirtualCurrency("", "50");
        firebase.eventLevelUp("");
        assertEquals(Arrays.asList("event earn_virtual_currency {item_name=gem, value=50}",
                "event spend_virtual_currency {item_name=gem, value=20}",
                "event level_up {item_name=level, value=7}"), lastEvents(3));
    }

    @Test
    public void remoteConfigIsFetchedAndRead() {
        Run.start();
        FirebaseRemoteConfig.setRemoteValue("daily_bonus", "120");
        firebase.initRemoteConfig();
        Run.idle(0);
        // After the fetch runs, event 6400 carries "true".
        assertEquals(Arrays.asList("true"), Run.events(6400));
        assertEquals("120", firebase.getRemoteConfig("daily_bonus"));
        // A key that was never set gives "".
        assertEquals("", firebase.getRemoteConfig("never_set"));
    }

    @Test
    public void revenueEventsOnlyWhileValueReportingIsOn() {
        Run.start();
        // The organic attribution turned value reporting on at start.
        firebase.postEvnetByRevenuePard("appLovin", "net_a", "INTER", "unit_1", 0.25, "USD");
        firebase.postEventBySubRenewal("sub_renewal", 4.99, "EUR");
        // Turning value reporting off means the next call logs nothing. lastEvents(2) would
        // otherwise end with an ad_revenue line.
        SPUtils.getInstance().setFirebaseInit(false);
        firebase.postEvnetByRevenuePard("ad_revenue", "appLovin", "net_a", "INTER", "unit_1", 0.5, "USD");
        assertEquals(Arrays.asList(
                "event ad_impression {ad_unit_name=unit_1, value=0.25, ad_format=INTER, currency=USD, ad_source=net_a, ad_platform=appLovin}",
                "event sub_renewal {value=4.99, currency=EUR}"), lastEvents(2));
    }

    @Test
    public void samplingRulesByNetwork() {
        Run.start();
        SPUtils sp = SPUtils.getInstance();
        for (String network : new String[] {"", "Google Ads ACI", "Unattributed", "Organic"}) {
            // For these four networks the event is always posted, even after the flag is reset and
            // whatever the online value is.
            sp.setFirebaseInit(false);
            firebase.setProbabilityEvent(network);
            assertTrue(network, firebase.isPostEvent());
        }
        // Other networks: no online value leaves it undecided.
        sp.setFirebaseInit(false);
        samplingConfig("");
        // For any other network, an empty online value leaves the decision at 0 and isPostEvent
        // false.
        firebase.setProbabilityEvent("Facebook Installs");
        assertFalse(firebase.isPostEvent());
        assertEquals(0, sp.getFirebaseHitEvent());
        // A draw above the percentage rejects, and the decision is kept.
        samplingConfig("-1");
        firebase.setProbabilityEvent("Facebook Installs");
        samplingConfig("100");
        firebase.setProbabilityEvent("Facebook Installs");
        assertFalse(firebase.isPostEvent());
        assertEquals(2, sp.getFirebaseHitEvent());
        // Undecided again: 100 per cent always takes it.
        sp.setFirebaseHitEvent(0);
        firebase.setProbabilityEvent("Facebook Installs");
        assertTrue(firebase.isPostEvent());
        assertEquals(1, sp.getFirebaseHitEvent());
        samplingConfig("");
    }

    @Test
    public void messagingServiceLogsWhatItGets() {
        Run.start();
        // The debug status is restored in finally, so later tests do not get the plug-in's log.
        Utility.m_DebugStatus = 1; // a debug build shows the plug-in's log to the game
        try {
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            Bundle from = new Bundle();
            from.putString("from", "1234567890");
            service.onMessageReceived(new RemoteMessage(from));
            service.onDeletedMessages();
        } finally {
            Utility.m_DebugStatus = 0;
        }
        // Each 291 payload is "Focus-Push&*&*&*" followed by the text the service logged.
        assertEquals(Arrays.asList("Focus-Push&*&*&*From: 1234567890", "Focus-Push&*&*&* onDeletedMessages "), Run.events(291));
    }
}

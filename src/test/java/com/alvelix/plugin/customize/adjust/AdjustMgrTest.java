/*
 * Checks AdjustMgr against the Adjust calls it makes, read from the "Adjust" log tag. It covers
 * events in their three forms, ad revenue, third-party sharing, and the attribution values the
 * game asks for by key. attribute sets a new attribution, lets posted work run, then makes
 * AdjustMgr fetch it again, so the keys read afterwards come from that attribution. After each
 * test the attribution is cleared again.
 */
package com.alvelix.plugin.customize.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.alvelix.plugin.Run;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdjustMgrTest {

    private final AdjustMgr adjust = AdjustMgr.getInstance();

    private static List<String> log() {
        return ShadowLog.getLogsForTag("Adjust").stream().map(i -> i.msg).collect(Collectors.toList());
    }

    // Adjust's servers attribute the install anew (referrer: the Facebook install referrer's fields); the game reads it.
    private static void attribute(String network, JSONObject referrer) throws Exception {
        AdjustAttribution a = new AdjustAttribution();
        a.trackerToken = "trk1";
        a.network = network;
        a.campaign = "camp_adjust";
        a.adgroup = "group_adjust";
        a.costAmount = 0.75;
        // The referrer is nested as a string inside a JSON object under fb_install_referrer, so it
        // is encoded twice. A null referrer leaves no Facebook referrer at all.
        a.fbInstallReferrer = referrer == null ? null : new JSONObject().put("fb_install_referrer", referrer.toString()).toString();
        Adjust.setAttribution(a);
        Run.idle(0);
        // The idles around this call let callbacks posted to the main looper finish before the
        // keys are read.
        AdjustMgr.getInstance().getAttribution();
        Run.idle(0);
    }

    @After
    public void organicAgain() {
        // Clears the attribution so the next test begins with none, which getAttribution reports
        // as Organic.
        Adjust.setAttribution(null);
    }

    @Test
    public void eventsInAllThreeForms() throws Exception {
        Run.start();
        adjust.trackEvent("tok_open");
        adjust.trackEvent("tok_buy", 1.99);
        // Only three event lines result, so an empty token sends nothing.
        adjust.trackEvent("", 5.0); // no token: dropped
        // Partner parameters come from the JSON object's keys; the number 12 shows as 12.
        adjust.trackEvent("tok_stage", new JSONObject().put("stage", 12));
        assertEquals(Arrays.asList(
                "event token=tok_open revenue=null currency=null partnerParameters={}",
                "event token=tok_buy revenue=1.99 currency=USD partnerParameters={}",
                "event token=tok_stage revenue=null currency=null partnerParameters={stage=12}"),
                log().stream().filter(l -> l.startsWith("event ")).collect(Collectors.toList()));
    }

    @Test
    public void adRevenueAndThirdPartySharing() {
        Run.start();
        adjust.postEvnetByRevenuePard_Admob(0.03, "EUR", "net_b", "unit_2", "shop");
        adjust.trackThirdPartySharing("1");
        // containsAll ignores the order and any other Adjust lines.
        assertTrue(log().containsAll(Arrays.asList(
                "ad revenue source=admob_sdk revenue=0.03 currency=USD network=net_b unit=unit_2 placement=shop",
                "third-party sharing enabled=null granularOptions={google_dma={eea=1, ad_personalization=1, ad_user_data=1}}")));
    }

    @Test
    public void attributionByKeyPrefersTheFacebookReferrer() throws Exception {
        Run.start();
        assertEquals("Organic", adjust.getAttribution("user_network"));
        assertEquals("stoneadjusttoken", adjust.getAttribution("user_tracktoken"));
        attribute("Instagram Installs", new JSONObject().put("publisher_platform", "instagram")
                .put("campaign_group_name", "camp_fb"));
        // Network and campaign come from the referrer's publisher_platform and
        // campaign_group_name. The referrer has no ad group, so user_adgroup keeps Adjust's.
        assertEquals("instagram", adjust.getAttribution("user_network"));
        assertEquals("camp_fb", adjust.getAttribution("user_campaign"));
        assertEquals("group_adjust", adjust.getAttribution("user_adgroup"));
    }

    @Test
    public void attributionKeyFallbacks() throws Exception {
        Run.start();
        // Empty referrer fields fall back to Adjust's.
        attribute("Facebook Installs", new JSONObject());
        assertEquals("Facebook Installs", adjust.getAttribution("user_network"));
        assertEquals("camp_adjust", adjust.getAttribution("user_campaign"));
        // The cost amount 0.75 comes back as its text "0.75"; an unset cost type gives "".
        assertEquals("0.75", adjust.getAttribution("costAmount"));
        assertEquals("", adjust.getAttribution("costType"));
        assertEquals(EASProMgr.getInstance().Get__did(), adjust.getAttribution("user_did"));
        assertEquals(FineAdsMgr.getInstance().getGeo(), adjust.getAttribution("user_country"));
        // Unknown and empty keys give "" rather than null.
        assertEquals("", adjust.getAttribution("no_such_key"));
        assertEquals("", adjust.getAttribution(""));
        attribute(null, null);
        // An attribution whose network is null gives "", while having no attribution at all gave
        // "Organic".
        assertEquals("", adjust.getAttribution("user_network"));
    }
}

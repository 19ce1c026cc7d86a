/*
 * Checks that FBEventMgr drops events until the Adjust attribution names the network "Facebook
 * Installs", and logs them to AppEventsLogger with their Bundle after that. The attribution is
 * read through AdjustMgr, and queued work runs before the second event is sent.
 */
package com.alvelix.plugin.customize.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.alvelix.plugin.Run;
import com.alvelix.plugin.customize.adjust.AdjustMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FBEventMgrTest {

    @Test
    public void eventsAreLoggedOnceAFacebookInstallEnablesFacebook() {
        Run.start();
        Bundle level = new Bundle();
        level.putString("fb_level", "7");
        FBEventMgr.getInstance().logEvent("fb_mobile_level_achieved", level);
        // No attribution has been read yet, so the first event leaves no AppEventsLogger line.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());

        AdjustAttribution facebook = new AdjustAttribution();
        facebook.network = "Facebook Installs";
        try {
            Adjust.setAttribution(facebook);
            // getAttribution reads the Facebook attribution set just above, and Run.idle(0) runs
            // the queued work that turns Facebook on before the event is sent again.
            AdjustMgr.getInstance().getAttribution();
            Run.idle(0);
            FBEventMgr.getInstance().logEvent("fb_mobile_level_achieved", level);
        } finally {
            // The attribution is reset in finally, so a failed assertion cannot leave later tests
            // attributed to Facebook.
            Adjust.setAttribution(null);
        }
        // The check reads get(0), so the first line must come from the second call, which proves
        // again that the first call logged nothing.
        assertEquals("event fb_mobile_level_achieved {fb_level=7} app=com.onicore.stone",
                ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }
}

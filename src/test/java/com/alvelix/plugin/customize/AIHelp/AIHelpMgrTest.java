/*
 * Drives AIHelpMgr after a launch and reads what it handed to the support SDK from the "AIHelp"
 * log tag. Only the show, user info and language lines count, so other logging can change without
 * breaking the lists.
 */
package com.alvelix.plugin.customize.AIHelp;

import static org.junit.Assert.assertEquals;

import com.alvelix.plugin.Run;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AIHelpMgrTest {

    private final AIHelpMgr aiHelp = AIHelpMgr.getInstance();

    // What the support SDK was given after start.
    private static List<String> given() {
        return ShadowLog.getLogsForTag("AIHelp").stream().map(i -> i.msg)
                .filter(l -> l.matches("(show|user info|language).*")).collect(Collectors.toList());
    }

    @Test
    public void showSendsTheUserInfoFirst() {
        Run.start();
        aiHelp.UpdateTags("VIP6");
        aiHelp.UpdateCustomData("{\"vip\":6,\"server\":\"eu\"}");
        aiHelp.ShowRPA("E001", "");
        aiHelp.ShowRPA("E002", "Hello");
        // User info goes out again before every show. It is built from Adjust's adid, EASPro's
        // did, the tags and the custom data, and the number 6 comes back as the string "6".
        String user = "user info UserConfig{userId=" + AdjustMgr.getInstance().getAdid() + ", userName="
                + EASProMgr.getInstance().Get__did() + ", userTags=VIP6, customData={\"vip\":\"6\",\"server\":\"eu\"}}";
        // An empty welcome message gives the bare entrance form; a non-empty one gives the
        // ApiConfig form.
        assertEquals(Arrays.asList(user, "show entrance E001", user,
                "show ApiConfig{entranceId=E002, welcomeMessage=Hello}"), given());
    }

    @Test
    public void languageIsSetUnlessBlank() {
        Run.start();
        aiHelp.UpdateLanguage("fr");
        // An empty language sends nothing.
        aiHelp.UpdateLanguage("");
        assertEquals(Arrays.asList("language fr"), given());
    }

    @Test
    public void blankEntranceShowsNothing() {
        Run.start();
        aiHelp.ShowRPA("", "Hello");
        // No user info goes out either: a blank or null entrance stops before anything is given to
        // the SDK.
        aiHelp.ShowRPA(null, null);
        assertEquals(Collections.emptyList(), given());
    }
}

/*
 * Checks FineAdsMgr.getUTCTime against a local HTTP server. The server address is written into the
 * app's STRING_TIME_URL meta-data, and the callback must give the local time formatted as
 * "yyyy-MM-dd HH:mm:ss" together with the UTC time in milliseconds, or "#DEFAULT#" for both when
 * the server cannot be reached.
 */
package com.alvelix.plugin.customize.fineAds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alvelix.plugin.Run;
import com.alvelix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UTCTimeTest {

    /** Asks FineAdsMgr for the time from the service at url (the app's meta-data STRING_TIME_URL). */
    private static String[] utcTime(String url) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is changed in place, so the manager reads the test URL when it looks up
        // its meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("STRING_TIME_URL", url);
        // The callback may run on another thread, so a blocking queue passes the result back. poll
        // returns null if nothing arrives within 20 seconds.
        BlockingQueue<String[]> times = new LinkedBlockingQueue<>();
        FineAdsMgr.getInstance().getUTCTime((localDate, utcDate) -> times.add(new String[] {localDate, utcDate}));
        return times.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void getUTCTimeGivesTheServiceTime() throws Exception {
        Run.start();
        // Port 0 lets the server take any free port, and server.url builds the address from it.
        StandInServer server = new StandInServer(0);
        try {
            // Rounding down to the whole second allows for a service time with second precision.
            // For example, 12345 ms becomes 12000 ms.
            long before = System.currentTimeMillis() / 1000 * 1000;
            String[] time = utcTime(server.url("/getTime?tz=GMT"));
            long utc = Long.parseLong(time[1]);
            assertTrue(before <= utc && utc <= System.currentTimeMillis());
            // The local field must match the UTC milliseconds formatted in the default time zone.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(utc)), time[0]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void timeServiceDownGivesDefault() throws Exception {
        Run.start();
        StandInServer server = new StandInServer(0);
        // The server is stopped before it is used, so the request fails and both fields fall back
        // to "#DEFAULT#".
        server.stop();
        assertArrayEquals(new String[] {"#DEFAULT#", "#DEFAULT#"}, utcTime(server.url("/getTime?tz=GMT")));
    }
}

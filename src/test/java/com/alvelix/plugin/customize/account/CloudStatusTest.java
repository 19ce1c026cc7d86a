package com.alvelix.plugin.customize.account;

import static org.junit.Assert.assertEquals;

import com.alvelix.plugin.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudStatusTest {

    @Test
    public void cloudStatusIsKeptForTheGame() {
        Run.start();
        CloudStorage cloud = CloudStorage.getInstance();
        assertEquals("", cloud.getCloudStorage());
        cloud.setCloudStatus("synced");
        assertEquals("synced", cloud.getCloudStorage());
    }
}

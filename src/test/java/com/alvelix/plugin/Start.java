/*
 * A smoke run with no assertions: it passes unless start throws, and its value is the printed
 * list.
 */
package com.alvelix.plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, as the README's start command runs it: Android creates the manifest's
 * application (DexApplication), starts the ContentProviders and launches PluginMgr to resumed;
 * then the main looper runs a few seconds. Prints every message that Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Run.start();
        // Five seconds let background work and delayed main-looper tasks reach Unity before the
        // list is read.
        Run.idle(5000);
        for (String event : Run.events()) {
            System.out.println("Unity received: " + event);
        }
    }
}

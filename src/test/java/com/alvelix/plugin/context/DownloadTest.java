/*
 * Runs DexApplication.addDownLoad against a StandInServer that serves a body with a chosen status
 * and Content-Length. Each test checks the listener's answer and the file under getFilesDir. Each
 * test starts the app first, since downloads go through DexApplication.instance. Results reach the
 * test through a queue, so the listener may be called on any thread, and poll waits with a
 * timeout.
 */
package com.alvelix.plugin.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alvelix.plugin.Run;
import com.alvelix.plugin.item.DownLoadItem;
import com.alvelix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final byte[] BODY = "stone level pack".getBytes(StandardCharsets.UTF_8);
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, so the files one test puts cannot leak into the next.
        server = new StandInServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the download; its result arrives in the queue. */
    private static BlockingQueue<Boolean> download(String url, String filename) {
        BlockingQueue<Boolean> result = new LinkedBlockingQueue<>();
        // result::add is the listener: the boolean passed to onFinished is boxed into the queue.
        DexApplication.instance.addDownLoad(new DownLoadItem(url, filename, result::add));
        return result;
    }

    private static File file(String name) {
        return new File(DexApplication.instance.getFilesDir(), name);
    }

    @Test
    public void addDownLoadSavesTheServedFile() throws Exception {
        Run.start();
        // poll returns null after 20 s with no answer, so a listener that is never called fails
        // the assert instead of hanging.
        assertEquals(true, download(server.putFile("pack", 200, BODY, BODY.length), "pack.bin").poll(20, TimeUnit.SECONDS));
        // The saved bytes must equal the body exactly.
        assertArrayEquals(BODY, Files.readAllBytes(file("pack.bin").toPath()));
    }

    @Test
    public void wrongLengthOrAnswerLeavesNoFile() throws Exception {
        Run.start();
        String url = server.putFile("pack", 200, BODY, BODY.length);
        // A good file is saved first under level.bin, so the next download can show that a failure
        // removes it.
        assertEquals(true, download(url, "level.bin").poll(20, TimeUnit.SECONDS));

        // Content-Length larger than the body: false, and the file saved before under that name is gone.
        assertEquals(false, download(server.putFile("short", 200, BODY, BODY.length + 10), "level.bin").poll(20, TimeUnit.SECONDS));
        assertFalse(file("level.bin").exists());
        // A 500 answer reports false and saves no file.
        assertEquals(false, download(server.putFile("gone", 500, BODY, BODY.length), "gone.bin").poll(20, TimeUnit.SECONDS));
        assertFalse(file("gone.bin").exists());
    }

    @Test
    public void sameUrlTwiceIsDropped() throws Exception {
        Run.start();
        String url = server.putFile("pack", 200, BODY, BODY.length);
        BlockingQueue<Boolean> first;
        BlockingQueue<Boolean> second;
        // Holding the server's lock keeps the first download open while the second is added.
        synchronized (server) {
            first = download(url, "first.bin");
            // Same url, a different file name, added while the first download is still held open.
            second = download(url, "second.bin");
        }
        assertEquals(true, first.poll(20, TimeUnit.SECONDS));
        // null here means the second listener was never called at all, not even with false.
        assertNull(second.poll(1, TimeUnit.SECONDS));
        assertFalse(file("second.bin").exists());
        // Once the first has ended, the url can be fetched again.
        assertEquals(true, download(url, "again.bin").poll(20, TimeUnit.SECONDS));
    }
}

/*
 * Runs the update flow end to end against a local TestSupport.Server. serve() points the version,
 * zip and main-page settings at server paths with a base version of 1.0, then Client().start()
 * runs until the server sees the main page request, and the test checks the unpacked files and the
 * saved version. Another test runs an update window on the shared pool and checks that closing it
 * through destory() does not interrupt a second pool task. After each test every thread's Display
 * has its shells closed and is waited on until disposed.
 */
package com.fensalia.cherokee.client;

import static com.fensalia.cherokee.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fensalia.cherokee.client.Utils.PropertiesUtils;
import com.fensalia.cherokee.client.Utils.ResourceUtils;
import com.fensalia.cherokee.client.Utils.ThreadPoolUtils;
import com.fensalia.cherokee.client.browser.UpdateBrowser;
import com.fensalia.cherokee.client.browser.thread.UpdateClientRunnable;
import com.fensalia.cherokee.client.constant.ClientConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class ClientUpdateTest {
    /**
     * File paths below are built by plain concatenation, so this path is taken to end with a
     * separator.
     */
    private final String dir = ClientUpdate.getCurrentPath();

    private TestSupport.Server serve(String version) throws IOException {
        // A successful zip download carrying the three entries built by zip().
        return serve(version, 200, zip());
    }

    /**
     * Each call resets BASE_VERSION to 1.0, so the offered version decides the case: "1.1" asks
     * for an update and "1.0" for none. zipStatus lets ClientUpdateFailedDownloadTest answer 404
     * with an empty body.
     */
    static TestSupport.Server serve(String version, int zipStatus, byte[] zip) throws IOException {
        TestSupport.Server server = new TestSupport.Server();
        PropertiesUtils.set("BASE_VERSION", "1.0");
        PropertiesUtils.set("DCS_CHECK_VERSION_URL", server.answer("/version", 200, "text/plain", version.getBytes()));
        PropertiesUtils.set("DCS_CHECK_ZIP_URL", server.answer("/client.zip", zipStatus, "application/zip", zip));
        PropertiesUtils.set("DCS_CLIENT_MAIN_PAGE_URL", server.answer("/main", 200, "text/html", "<html></html>".getBytes()));
        return server;
    }

    /**
     * Builds the zip in memory: a directory entry, two files whose content is their own entry
     * name, and one entry named with "../" that would resolve above the unpack folder.
     */
    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("update-test/"));
            for (String name : new String[] { "update-test/a.txt", "update-test/b.txt", "../update-test-outside.txt" }) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write(name.getBytes());
            }
        }
        return bos.toByteArray();
    }

    @Test
    public void newerVersionIsUnpackedAndSavedThenTheMainWindowOpens() throws Exception {
        TestSupport.Server server = serve("1.1");
        try {
            new Client().start();
            // The main page is requested only after the update step, so this request marks the
            // point where the files can be checked.
            waitFor(() -> server.got("GET /main"));

            assertEquals("update-test/a.txt", FileUtils.readFileToString(new File(dir + "update-test/a.txt"), "utf-8"));
            assertEquals("update-test/b.txt", FileUtils.readFileToString(new File(dir + "update-test/b.txt"), "utf-8"));
            // The "../" entry is expected to be left out rather than written next to the client
            // folder.
            assertFalse(new File(dir + "../update-test-outside.txt").exists());
            // The downloaded zip is expected to be removed once it has been unpacked.
            assertFalse(new File(dir + ClientConstants.CLIENT_ZIP_NAME).exists());
            assertEquals("1.1", savedVersion());
        } finally {
            // Runs even when an assertion fails, so the next run starts without the unpacked
            // folder.
            FileUtils.deleteQuietly(new File(dir + "update-test"));
        }
    }

    @Test
    public void closingTheUpdateWindowLetsOtherTasksInThePoolFinish() throws Exception {
        UpdateBrowser updateBrowser = new UpdateBrowser();
        ThreadPoolUtils.execute(new UpdateClientRunnable(updateBrowser));
        // A non-null context shows init() has run on the pool thread, so destory() below has a
        // window to close.
        waitFor(() -> updateBrowser.getDsc() != null);
        AtomicBoolean interrupted = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        // This task is queued while the update window is still open. If closing the window stopped
        // the pool with interrupts, its sleep would throw and set the flag.
        ThreadPoolUtils.execute(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                interrupted.set(true);
            }
            done.countDown();
        });
        updateBrowser.destory();
        // Waits with no timeout, so the test hangs if the task never finishes.
        done.await();
        assertFalse(interrupted.get());
    }

    static String savedVersion() throws Exception {
        Properties saved = new Properties();
        // Reads the config file straight from disk, so the result is the version the client wrote
        // back there.
        try (Reader reader = new FileReader(new File(ResourceUtils.getConfig().toURI()))) {
            saved.load(reader);
        }
        return saved.getProperty("BASE_VERSION");
    }

    /** Closes the windows a test left open: GTK allows one Display at a time. */
    @After
    public void closeWindows() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Gives null for threads that never created a Display, so only UI threads are visited.
            Display display = Display.findDisplay(thread);
            if (display != null) {
                // Shells must be closed on their Display's own thread, hence asyncExec. The wait
                // that follows counts on closing the last shell ending that thread's event loop.
                display.asyncExec(() -> {
                    for (Shell shell : display.getShells()) {
                        shell.close();
                    }
                });
                waitFor(display::isDisposed);
            }
        }
    }

    @Test
    public void sameVersionNeedsNoUpdate() throws Exception {
        // The offered version equals BASE_VERSION, so no update is needed and no window is opened.
        serve("1.0");
        assertFalse(new ClientUpdate().isNeedUpdate());
    }
}

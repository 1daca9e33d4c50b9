/*
 * Checks, in a single run, the listeners the main window wires up: script injection, location
 * printing, opening and closing a popup, and shutdown. System.out is swapped for a buffer to catch
 * the printed location. It is restored in finally even when a wait times out.
 */
package com.fensalia.cherokee.client.browser.listener;

import static com.fensalia.cherokee.client.TestSupport.onUi;
import static com.fensalia.cherokee.client.TestSupport.waitFor;

import com.fensalia.cherokee.client.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class MainBrowserListenersTest {

    @Test
    public void mainWindowInjectsOpensClosesTracesAndExits() throws Exception {
        TestSupport.Server server = new TestSupport.Server();
        String url = server.answer("/main", 200, "text/html", "<html><body>main</body></html>".getBytes());
        server.answer("/popup", 200, "text/html", "<html><body>popup</body></html>".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Display display = TestSupport.openMainWindow(url);
            Browser main = TestSupport.browser(display, 0);

            // job 3: the client's functions are in the loaded page
            waitFor(() -> "functionfunctionfunctionfunction".equals(onUi(display, () -> main.evaluate(
                    "return typeof dcs_open_url + typeof dcs_open_new_url + typeof dcs_client_post + typeof dcs_check_version"))));
            // job 9: the top-level page's URL is printed
            waitFor(() -> out.toString().contains("location: " + url));

            // job 8: window.open gets a second window on the same Display; window.close() closes it
            onUi(display, () -> main.execute("window.open('/popup')"));
            // The relative '/popup' resolves against the main page's server. Two shells on this
            // one Display show the popup was opened there.
            waitFor(() -> server.got("GET /popup") && onUi(display, () -> display.getShells().length) == 2);
            Browser popup = TestSupport.browser(display, 1);
            // The popup's own window.close() should remove its shell, bringing the count back to
            // one.
            onUi(display, () -> popup.execute("window.close()"));
            waitFor(() -> onUi(display, () -> display.getShells().length) == 1);

            // job 10: closing the main window ends its event loop and disposes the Display
            onUi(display, () -> {
                main.getShell().close();
                // onUi takes a Supplier, so the close step returns a dummy null.
                return null;
            });
            // Disposal shows the main window's thread has left its event loop.
            waitFor(display::isDisposed);
        } finally {
            System.setOut(stdout);
        }
    }
}

/*
 * Opens the main window on a thread of its own through TestSupport. It checks that the page loaded
 * and that the shell's title is ClientConstants.TITLE rather than the page's own title.
 */
package com.fensalia.cherokee.client.browser.thread;

import static com.fensalia.cherokee.client.TestSupport.onUi;
import static com.fensalia.cherokee.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.fensalia.cherokee.client.TestSupport;
import com.fensalia.cherokee.client.constant.ClientConstants;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class MainBrowserRunnableTest {

    @Test
    public void opensTheMainWindowOnThePage() throws Exception {
        TestSupport.Server server = new TestSupport.Server();
        String url = server.answer("/main", 200, "text/html", "<html><head><title>dealer page</title></head></html>".getBytes());

        Display display = TestSupport.openMainWindow(url);
        Browser browser = TestSupport.browser(display, 0);

        // Loading is asynchronous, so the document title is polled on the UI thread until the page
        // is there.
        waitFor(() -> "dealer page".equals(onUi(display, () -> browser.evaluate("return document.title"))));
        assertEquals(ClientConstants.TITLE, onUi(display, () -> browser.getShell().getText()));
    }
}

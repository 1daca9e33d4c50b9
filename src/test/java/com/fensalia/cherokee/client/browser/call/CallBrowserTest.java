/*
 * Drives CallBrowser from a real page. The main window opens on a local server, and the test waits
 * until the injected dcs_ functions exist. It then calls each key through the page and checks both
 * the answer and what the server received. Navigation in the same window comes last, because it
 * takes the browser away from the page the calls run in.
 */
package com.fensalia.cherokee.client.browser.call;

import static com.fensalia.cherokee.client.TestSupport.onUi;
import static com.fensalia.cherokee.client.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensalia.cherokee.client.TestSupport;
import com.fensalia.cherokee.client.Utils.PropertiesUtils;
import com.fensalia.cherokee.client.constant.ClientConstants;

import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class CallBrowserTest {

    @Test
    public void pageCallsReachTheClient() throws Exception {
        TestSupport.Server server = new TestSupport.Server();
        String url = server.answer("/main", 200, "text/html", "<html><body>main</body></html>".getBytes());
        String form = server.answer("/form", 200, "text/plain", "saved".getBytes(), "Set-Cookie", "visit=1; Path=/");
        String other = server.answer("/other", 200, "text/html", "<html><body>other</body></html>".getBytes());
        String fresh = server.answer("/new", 200, "text/html", "<html><body>new</body></html>".getBytes());
        // The offered version "9.9" is what makes dcs_check_version expected to answer true below.
        PropertiesUtils.set("DCS_CHECK_VERSION_URL", server.answer("/version", 200, "text/plain", "9.9".getBytes()));
        HashMap<String, String> fields = new HashMap<>();
        fields.put("user", "alice");
        String data = TestSupport.dataStream(fields);

        Display display = TestSupport.openMainWindow(url);
        Browser browser = TestSupport.browser(display, 0);
        // The functions exist only after the page has finished loading and the script has been
        // injected, so calling them any earlier would fail in the page.
        waitFor(() -> "function".equals(onUi(display, () -> browser.evaluate("return typeof dcs_client_post"))));

        // client_post: the body and the cookie store come back; the next post sends the cookie set by the first
        Object[] first = onUi(display, () -> (Object[]) browser.evaluate(
                "return api_dcs_call_func('client_post', '" + form + "', '', '" + data + "')"));
        assertEquals(Base64.encodeBase64String("saved".getBytes()), first[0]);
        // The data stream's field reaches the server as a multipart part named "user".
        assertTrue(server.got("name=\"user\"\r\n\r\nalice"));
        // first[1] is the store returned by the first post, which now holds visit=1 from the
        // server's Set-Cookie.
        onUi(display, () -> browser.evaluate("return dcs_client_post('" + form + "', '" + first[1] + "', '" + data + "')"));
        assertTrue(server.got("Cookie=[visit=1]"));
        // An empty URL and an empty data stream give an empty body, and the cookie store comes
        // back unchanged.
        assertArrayEquals(new Object[] { "", first[1] }, onUi(display, () -> (Object[]) browser.evaluate(
                "return dcs_client_post('', '" + first[1] + "', '')")));

        assertEquals(Boolean.TRUE, onUi(display, () -> browser.evaluate("return dcs_check_version()")));

        assertEquals(ClientConstants.SUCCESS, onUi(display, () -> browser.evaluate("return dcs_open_new_url('" + fresh + "')")));
        // The new window loads asynchronously, so its request and the second shell are polled for.
        waitFor(() -> server.got("GET /new") && onUi(display, () -> display.getShells().length) == 2);

        assertEquals(ClientConstants.SUCCESS, onUi(display, () -> browser.evaluate("return dcs_open_url('" + other + "')")));
        waitFor(() -> other.equals(onUi(display, browser::getUrl)));
    }
}

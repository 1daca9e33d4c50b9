/*
 * Exercises HttpHelper against a local server: charset choice, raw bytes and an image data URI,
 * multipart and form posts with headers and cookies, a redirect, and failures that answer null.
 * JUnit builds a new instance for each test method, so each test gets a fresh server.
 */
package com.fensalia.cherokee.client.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensalia.cherokee.client.TestSupport;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpHelperTest {
    private final TestSupport.Server server;
    /**
     * Non-ASCII text, so decoding with the wrong charset would fail the equality checks.
     */
    private static final String TEXT = "大车商";

    public HttpHelperTest() throws Exception {
        server = new TestSupport.Server();
    }

    /**
     * The body is encoded in charset, while type may or may not name that charset.
     */
    private String serve(String path, String type, String charset) {
        return server.answer(path, 200, type, TEXT.getBytes(Charset.forName(charset)));
    }

    @Test
    public void charsetIsUtf8UnlessTheResponseOrTheCallerNamesAnother() {
        // No charset is named by the response or the caller, so UTF-8 decoding is expected.
        assertEquals(TEXT, HttpHelper.connect(null, serve("/utf8", "text/plain", "utf-8")));
        assertEquals(TEXT, HttpHelper.connect(null, serve("/gbk", "text/plain; charset=GBK", "gbk")));
        assertEquals(TEXT, HttpHelper.connect(null, serve("/gb2312", "text/plain; charset=gb2312", "gb2312")));
        // The response names no charset, so the caller's "gbk" argument is what decodes the GBK
        // bytes.
        assertEquals(TEXT, HttpHelper.connect(null, serve("/plain-gbk", "text/plain", "gbk"), "gbk"));
    }

    @Test
    public void bytesAndImageDataUri() {
        byte[] bytes = { 1, 2, (byte) 0xff };
        String url = server.answer("/bytes", 200, "image/png", bytes);
        assertArrayEquals(bytes, HttpHelper.connectStream(null, url));
        // The data URI is expected to say image/jpeg even though the server answered image/png.
        assertEquals("data:image/jpeg;base64," + Base64.encodeBase64String(bytes), HttpHelper.connectPreviewVerifyCode(null, url));
    }

    @Test
    public void postsSendTheirFieldsHeadersAndKeepCookies() throws Exception {
        String url = server.answer("/post", 200, "text/plain", "ok".getBytes(), "Set-Cookie", "sid=42; Path=/");
        CookieStore store = HttpHelper.newCookie();
        Map<String, ContentBody> body = Collections.singletonMap("car", new StringBody("A4", ContentType.TEXT_PLAIN));

        assertEquals("ok", HttpHelper.connect(store, url, body));
        assertTrue(server.got("name=\"car\"\r\n\r\nA4"));
        // The server's Set-Cookie is expected to land in the caller's store.
        assertEquals("sid", store.getCookies().get(0).getName());

        UrlEncodedFormEntity form = new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("user", "alice")), "utf-8");
        // The same store is reused, so sid=42 should be sent back alongside the extra Dealer
        // header.
        assertEquals("ok", HttpHelper.connect(store, url, form, Collections.singletonMap("Dealer", "7"), null));
        assertTrue(server.got("Dealer=[7]"));
        assertTrue(server.got("Cookie=[sid=42]"));
        // The server records a request's body after a newline, so this matches the URL-encoded
        // form body.
        assertTrue(server.got("\nuser=alice"));
    }

    @Test
    public void redirectLocationIsAppended() {
        String url = server.answer("/moved", 302, "text/plain", "moved".getBytes(), "Location", "/home");
        // The 302 is not followed: the body comes back with the Location header appended to it.
        assertEquals("movedLocation: /home", HttpHelper.connect(null, url, Collections.<String, ContentBody>emptyMap()));
    }

    @Test
    public void emptyUrlAndUnreachableServerGiveNull() {
        assertNull(HttpHelper.connect(null, ""));
        // Nothing listens on port 1, so the failed connection is expected to give null rather than
        // throw.
        assertNull(HttpHelper.connect(null, "http://localhost:1/"));
    }
}

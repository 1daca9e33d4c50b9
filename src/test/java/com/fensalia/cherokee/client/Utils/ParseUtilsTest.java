/*
 * Round-trips the page-side formats through ParseUtils. A serialized cookie store is URL-encoded
 * and parsed back, and data streams from TestSupport.dataStream are parsed in URL-encoded and raw
 * form. Empty, malformed and disallowed input gives the null or empty answers each parser is
 * expected to give.
 */
package com.fensalia.cherokee.client.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensalia.cherokee.client.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class ParseUtilsTest {

    private static HashMap<String, Serializable> map(String key, Serializable value) {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * A ContentBody gives up its bytes only through writeTo, so the value is read back through a
     * buffer as UTF-8.
     */
    private static String text(ContentBody body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        return out.toString("utf-8");
    }

    @Test
    public void cookieStoreRoundTrip() throws Exception {
        BasicCookieStore store = new BasicCookieStore();
        BasicClientCookie cookie = new BasicClientCookie("sid", "42");
        cookie.setDomain("localhost");
        store.addCookie(cookie);

        // The serialized store is URL-encoded first because parseCookieStream takes the
        // URL-encoded form the page passes in.
        CookieStore parsed = ParseUtils.parseCookieStream(URLEncoder.encode(ParseUtils.serializeCookieStore(store), "utf-8"));

        assertEquals("sid", parsed.getCookies().get(0).getName());
        assertEquals("42", parsed.getCookies().get(0).getValue());
        // An empty cookie stream gives an empty store, not null.
        assertTrue(ParseUtils.parseCookieStream("").getCookies().isEmpty());
    }

    @Test
    public void dataStreamGivesTheBodyMapUrlEncodedOrRaw() throws Exception {
        assertEquals("alice", text(ParseUtils.parseDataStream(TestSupport.dataStream(map("user", "alice"))).get("user")));
        // a raw stream: three '>' put a "+" in its Base64, which URL-decoding turns into a space
        String raw = URLDecoder.decode(TestSupport.dataStream(map("user", ">>>")), "utf-8");
        assertTrue(raw.contains("+"));
        assertEquals(">>>", text(ParseUtils.parseDataStream(raw).get("user")));
        // An empty data stream gives an empty map, while parseFormEntity and parseMapClient below
        // give null for the same input.
        assertTrue(ParseUtils.parseDataStream("").isEmpty());
    }

    @Test
    public void formEntityAndMapAreNullForEmptyOrBadStreams() throws Exception {
        String raw = URLDecoder.decode(TestSupport.dataStream(map("user", "alice")), "utf-8");
        // The entity carries the map as URL-encoded name=value pairs, here "user=alice".
        assertEquals("user=alice", EntityUtils.toString(ParseUtils.parseFormEntity(raw)));
        assertNull(ParseUtils.parseFormEntity(""));
        assertNull(ParseUtils.parseFormEntity("not a stream"));
        assertNull(ParseUtils.parseMapClient(""));
        assertNull(ParseUtils.parseMapClient("not a stream"));
    }

    @Test
    public void classesOutsideTheAllowListAreRejected() throws Exception {
        // StringBuilder is Serializable, yet a map holding one is expected to make all three
        // parsers answer null.
        String stream = URLDecoder.decode(TestSupport.dataStream(map("user", new StringBuilder("alice"))), "utf-8");
        assertNull(ParseUtils.parseMapClient(stream));
        assertNull(ParseUtils.parseDataStream(stream));
        assertNull(ParseUtils.parseCookieStream(stream));
    }
}

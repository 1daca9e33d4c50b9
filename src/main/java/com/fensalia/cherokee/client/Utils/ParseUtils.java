/*
 * Converts between Base64 strings of Java-serialized data and HttpClient objects: cookie stores,
 * and string maps turned into multipart bodies or form entities. Incoming text may be URL-decoded,
 * then Base64-decoded and read through an ObjectInputStream that resolves only allow-listed
 * classes. Failures come back as null instead of exceptions, and empty input gives an empty store
 * or map, except in parseFormEntity, which returns null.
 */
package com.fensalia.cherokee.client.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;

public class ParseUtils {

    /**
     * Null or empty input gives a new empty store; anything that fails to decode, deserialize or
     * cast to BasicCookieStore returns null.
     */
    public static CookieStore parseCookieStream(String cookieStream) {
        if (StringUtils.isEmpty(cookieStream)) {
            return new BasicCookieStore();
        }
        cookieStream = decode(cookieStream);
        try {
            byte[] bytes = Base64.decodeBase64(cookieStream);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = createObjectInputStream(bis);
            return (BasicCookieStore) ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null only if UTF-8 is unsupported; URLDecoder also turns each '+' into a space.
     */
    public static String decode(String stream) {
        try {
            return URLDecoder.decode(stream, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Tries the URL-decoded text first and, on any exception, retries the raw text unchanged; null
     * only if both attempts throw. If decode returns null, parseMap returns null and the result is
     * an empty map.
     */
    public static Map<String, ContentBody> parseDataStream(String dataStream) {
        if (StringUtils.isEmpty(dataStream)) {
            return new HashMap<>();
        }
        try {
            String decodedStream = decode(dataStream);
            Map<String, String> map = parseMap(decodedStream);
            return transferToBodyMap(map);
        } catch (Exception ignore) {
            try {
                Map<String, String> map = parseMap(dataStream);
                return transferToBodyMap(map);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Unlike parseDataStream, the input is not URL-decoded; pairs follow the deserialized map's
     * iteration order.
     */
    public static UrlEncodedFormEntity parseFormEntity(String dataStream) {
        if (StringUtils.isEmpty(dataStream)) {
            return null;
        }
        Map<String, String> maps = parseMapClient(dataStream);
        if (maps == null) {
            return null;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            return new UrlEncodedFormEntity(nameValuePairs, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Because of erasure the cast only checks that the object is a Map; keys and values are not
     * checked until used.
     */
    private static Map<String, String> parseMap(String dataStream) throws Exception {
        if (StringUtils.isEmpty(dataStream)) {
            return null;
        }
        byte[] bytes = Base64.decodeBase64(dataStream);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = createObjectInputStream(bis);
        return (Map<String, String>) ois.readObject();
    }

    /**
     * Each class descriptor in the stream passes isAllowedClass before it is resolved, and every
     * proxy class is rejected.
     */
    private static ObjectInputStream createObjectInputStream(ByteArrayInputStream bis) throws IOException {
        return new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!isAllowedClass(name)) {
                    throw new InvalidClassException(name, "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in stream");
            }
        };
    }

    /**
     * Strips array brackets and the L...; wrapper, so "[Ljava.lang.String;" is checked as
     * java.lang.String, while a one-character remainder such as "I" from "[I" is a primitive array
     * and allowed. Accepted are the listed java.lang types, anything under java.util or
     * org.apache.http.impl.cookie, BasicCookieStore and CookieIdentityComparator.
     */
    private static boolean isAllowedClass(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        return n.equals("java.lang.String") || n.equals("java.lang.Number") || n.equals("java.lang.Boolean")
                || n.equals("java.lang.Byte") || n.equals("java.lang.Character") || n.equals("java.lang.Short")
                || n.equals("java.lang.Integer") || n.equals("java.lang.Long") || n.equals("java.lang.Float")
                || n.equals("java.lang.Double") || n.startsWith("java.util.")
                || n.startsWith("org.apache.http.impl.cookie.")
                || n.equals("org.apache.http.impl.client.BasicCookieStore")
                || n.equals("org.apache.http.cookie.CookieIdentityComparator");
    }

    /**
     * Public form of parseMap with no URL decoding; any exception becomes null.
     */
    public static Map<String, String> parseMapClient(String dataStream) {
        try {
            return parseMap(dataStream);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null map yields an empty, never null, result.
     */
    private static Map<String, ContentBody> transferToBodyMap(Map<String, String> map) {
        Map<String, ContentBody> bodyMap = new HashMap<>();
        if (map == null) {
            return bodyMap;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            add(bodyMap, entry.getKey(), entry.getValue());
        }
        return bodyMap;
    }

    /**
     * Null or empty gives ""; bytes come from the platform default charset.
     */
    public static String base64encode(String result) {
        if (StringUtils.isEmpty(result)) {
            return "";
        }
        return Base64.encodeBase64String(result.getBytes());
    }

    /**
     * A null value becomes "" so every key still gets a body, sent as form-urlencoded UTF-8 text.
     */
    private static void add(Map<String, ContentBody> map, String key, String value) {
        if (value == null) {
            value = "";
        }
        map.put(key, new StringBody(value, ContentType.create("application/x-www-form-urlencoded", Consts.UTF_8)));
    }

    /**
     * Output is plain Base64 with no URL encoding; null if the store cannot be serialized.
     */
    public static String serializeCookieStore(CookieStore cookieStore) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(cookieStore);
            return Base64.encodeBase64String(bos.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }



}

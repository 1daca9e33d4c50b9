/*
 * Looks up bundled classpath resources: the config file URL, the window icon stream and the text
 * of a JavaScript file.
 */
package com.fensalia.cherokee.client.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class ResourceUtils {

    /**
     * A leading '/' resolves from the classpath root; a missing resource gives null.
     */
    public static URL getURL(String filename) {
        return ResourceUtils.class.getResource(filename);
    }

    public static InputStream getInputStream(String filename) {
        return ResourceUtils.class.getResourceAsStream(filename);
    }

    public static URL getConfig() {
        return getURL("/config/Config.properties");
    }

    public static InputStream getIcon() {
        return getInputStream("/image/dcs.ico");
    }

    /**
     * Sizes the buffer from available() and converts the bytes with the platform default charset.
     */
    public static String getJsBody() {
        InputStream is = getInputStream("/js/dcs.mock.local.js");
        byte[] bytes = null;
        try {
            bytes = new byte[is.available()];
            IOUtils.read(is, bytes);
        } catch (IOException e) {
        }
        IOUtils.closeQuietly(is);
        return new String(bytes);
    }

}

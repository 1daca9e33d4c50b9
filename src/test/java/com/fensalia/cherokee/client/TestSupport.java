package com.fensalia.cherokee.client;

import static org.junit.Assert.assertTrue;

import com.fensalia.cherokee.client.browser.thread.MainBrowserRunnable;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;

/**
 * Test helpers: a JDK HTTP server on a free localhost port, the main window opened as the program
 * opens it, and waiting for what happens on its UI thread.
 */
public class TestSupport {

    public static class Server {
        /** Each request as "METHOD uri headers" and its body on the next line. */
        public final List<String> requests = new CopyOnWriteArrayList<>();
        private final HttpServer server;

        public Server() throws IOException {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.start();
        }

        /** Answers path (and the paths under it) with body; headers are name, value pairs. */
        public String answer(String path, int status, String type, byte[] body, String... headers) {
            server.createContext(path, ex -> {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().entrySet() + "\n"
                        + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                ex.getResponseHeaders().set("Content-Type", type);
                for (int i = 0; i < headers.length; i += 2) {
                    ex.getResponseHeaders().add(headers[i], headers[i + 1]);
                }
                ex.sendResponseHeaders(status, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            });
            return "http://localhost:" + server.getAddress().getPort() + path;
        }

        public boolean got(String text) {
            return requests.stream().anyMatch(r -> r.contains(text));
        }
    }

    /** Opens the main window on a thread of its own, as ClientUpdate.startMain does on the pool. */
    public static Display openMainWindow(String url) {
        Thread thread = new Thread(new MainBrowserRunnable(url));
        thread.start();
        waitFor(() -> {
            Display display = Display.findDisplay(thread);
            try {
                return display != null && onUi(display, () -> display.getShells().length == 1
                        && display.getShells()[0].getChildren().length == 1);
            } catch (RuntimeException stillStarting) {
                return false;
            }
        });
        return Display.findDisplay(thread);
    }

    public static Browser browser(Display display, int window) {
        return onUi(display, () -> (Browser) display.getShells()[window].getChildren()[0]);
    }

    @SuppressWarnings("unchecked")
    public static <T> T onUi(Display display, Supplier<T> task) {
        Object[] result = new Object[1];
        display.syncExec(() -> result[0] = task.get());
        return (T) result[0];
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the page hands client_post: URL-encoded Base64 of the Java-serialized map. */
    public static String dataStream(HashMap<String, ? extends Serializable> fields) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(fields);
        }
        return URLEncoder.encode(Base64.encodeBase64String(bos.toByteArray()), "utf-8");
    }
}

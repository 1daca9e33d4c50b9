/*
 * Stand-in, not part of the client: plays the dealer web app and the update server on this machine,
 * so that the client can be run and tried without them. JDK only.
 *
 *   java stubs/DcsStubServer.java [port] [version]      (defaults: 8080 1.0)
 *
 * GET  /version     the version it offers (higher than the client's BASE_VERSION: the client updates)
 * GET  /client.zip  an update zip, built on each request: update/version.txt and update/index.html
 * GET  /            the main page: a button for each api_dcs_call_func key and for window.open / close
 * GET  /page?n=X    a small page named X, with window.close()
 * GET  /data?k=v..  the query's fields as the client's data stream: URL-encoded Base64 of a
 *                   Java-serialized HashMap<String,String>
 * POST /form        answers the multipart fields and the Cookie header it got, and sets visit=N+1
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves fixed and generated answers from one JDK HttpServer whose contexts main registers before
 * start, and the "/" context answers any path that no longer registered prefix claims. Every
 * handler ends in send, which logs the request and always answers 200 with the body's exact
 * length. The main page's post() chains the pieces: it fetches /data synchronously, hands that
 * text and its saved cookies to dcs_client_post, and keeps the returned cookie store for the next
 * call. The visit count that form sets therefore climbs only if the client carries that store from
 * one post to the next.
 */
public class DcsStubServer {

    static final String MAIN_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>DCS stub</title></head>
            <body>
            <h1>DCS stub main page</h1>
            <p>
            <button onclick="dcs_open_url(location.origin + '/page?n=one')">open_url one</button>
            <button onclick="dcs_open_url(location.origin + '/page?n=two')">open_url two</button>
            <button onclick="show('open_new_url: ' + dcs_open_new_url(location.origin + '/page?n=new'))">open_new_url</button>
            <button onclick="post(location.origin + '/form')">client_post</button>
            <button onclick="post('')">client_post, empty url</button>
            <button onclick="show('check_version: ' + dcs_check_version())">check_version</button>
            <button onclick="window.open('/page?n=popup')">window.open</button>
            <a href="/page?n=blank" target="_blank">target=_blank link</a>
            <button onclick="window.close()">window.close</button>
            </p>
            <pre id="out"></pre>
            <script>
            var cookies = '';
            function show(text) { document.getElementById('out').textContent += text + '\\n'; }
            function post(url) {
              var xhr = new XMLHttpRequest();
              xhr.open('GET', '/data?user=alice&car=A4&note=' + encodeURIComponent('a+b=c&d'), false);
              xhr.send();
              var answer = dcs_client_post(url, cookies, xhr.responseText);
              cookies = answer[1];
              show('client_post body: ' + decodeURIComponent(escape(atob(answer[0]))));
            }
            </script>
            </body></html>
            """;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String version = args.length > 1 ? args[1] : "1.0";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/version", ex -> send(ex, "text/plain", version.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/client.zip", ex -> send(ex, "application/zip", zip(version)));
        server.createContext("/page", ex -> {
            String name = query(ex).getOrDefault("n", "");
            send(ex, "text/html; charset=utf-8", ("<html><head><title>" + name + "</title></head><body><h1>Page " + name
                    + "</h1><button onclick=\"window.close()\">window.close</button> <a href=\"/\">main page</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/data", ex -> send(ex, "text/plain", dataStream(new HashMap<>(query(ex)))));
        server.createContext("/form", DcsStubServer::form);
        server.createContext("/", ex -> send(ex, "text/html; charset=utf-8", MAIN_PAGE.getBytes(StandardCharsets.UTF_8)));
        server.start();
        System.out.println("DCS stub on http://localhost:" + port + "/ offering version " + version);
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] zip(String version) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("update/version.txt"));
            zos.write(version.getBytes(StandardCharsets.UTF_8));
            zos.putNextEntry(new ZipEntry("update/index.html"));
            zos.write(MAIN_PAGE.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> fields = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static byte[] dataStream(HashMap<String, String> fields) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(fields);
        }
        String base64 = Base64.getEncoder().encodeToString(bos.toByteArray());
        return URLEncoder.encode(base64, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
    }

    static void form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (type != null && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : body.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
                if (m.find()) {
                    String value = part.substring(split + 4, part.length() - 2);
                    fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher visit = Pattern.compile("visit=(\\d+)").matcher(cookie == null ? "" : cookie);
        int visits = visit.find() ? Integer.parseInt(visit.group(1)) : 0;
        ex.getResponseHeaders().add("Set-Cookie", "visit=" + (visits + 1) + "; Path=/");
        String answer = "fields: " + fields + "; cookie: " + cookie;
        System.out.println("form " + answer);
        send(ex, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }
}

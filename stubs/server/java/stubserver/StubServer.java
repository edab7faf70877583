// Server stand-in for the app's backend (hosts api.server.example and api.carapp.example, reached through the JVM proxy setting).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers {@code POST .../api/request.php?action=A&param_encry=1&return_encry=1} as the app's backend does, and serves
 * the pages, uploaded pictures, goods images and the update file over GET. Tests start it in-process:
 * {@code StubServer s = StubServer.start(0); s.useProxy(); ... s.stop();}
 */
public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend = new Backend();

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool);
        http.createContext("/", server::serve);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Routes the JVM's plain-HTTP traffic (the app's hosts) to this server. */
    public void useProxy() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** The SMS gateway stand-in: the last code sent to this number, or null. */
    public String lastSmsCode(String mobile) {
        return backend.lastSmsCode(mobile);
    }

    /** The text the QR code of seed shop {@code index} (0-based) holds: JSON read by Gson into ShopPayInfo. */
    public String shopPayCode(int index) {
        return Backend.shopPayCode(index, null);
    }

    /** The same shop's code asking for another amount of U-coins. */
    public String shopPayCode(int index, String money) {
        return Backend.shopPayCode(index, money);
    }

    /** Moves the server's clock on (code expiry, SMS limits, token age). */
    public void advanceClock(long millis) {
        backend.advanceClock(millis);
    }

    /** The newest app version verUpgrade offers (default 1.1.0). */
    public void setNewestVersion(String version) {
        synchronized (backend) {
            backend.newestVersion = version;
        }
    }

    /** Starts on port a[0] (or 0: a free one), newest app version a[1] if given; prints "port=N", serves until killed. */
    public static void main(String[] a) throws IOException, InterruptedException {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        if (a.length > 1) s.setNewestVersion(a[1]);
        System.out.println("port=" + s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/request.php")) {
                Map<String, String> q = query(uri.getRawQuery());
                byte[] raw = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] file = null;
                String text;
                if (type != null && type.toLowerCase().startsWith("multipart/")) {
                    Map<String, byte[]> parts = multipart(raw, type);
                    file = parts.get("head_photo");
                    text = parts.containsKey("body") ? new String(parts.get("body"), StandardCharsets.UTF_8) : "";
                } else {
                    text = new String(raw, StandardCharsets.UTF_8);
                }
                JsonObject reply;
                try {
                    reply = backend.handle(q.get("action"), requestBody(text, !"0".equals(q.get("param_encry"))), file);
                } catch (RuntimeException e) {
                    reply = Backend.failure(400, "请求数据格式错误");
                }
                JsonObject out = new JsonObject();
                out.add("data", "0".equals(q.get("return_encry")) ? reply
                        : new com.google.gson.JsonPrimitive(Base64.getEncoder().encodeToString(
                                reply.toString().getBytes(StandardCharsets.UTF_8))));
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                Backend.Resource r = backend.resource(path);
                if (r == null) send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, r.type, r.bytes);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "405".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "500".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    /** The request's "body" object: {"data": "<b64>"} or {"data": ["<b64 line>", ...]} (or plain JSON text). */
    static JsonObject requestBody(String text, boolean encoded) {
        if (text.trim().isEmpty()) return new JsonObject();
        JsonElement data = JsonParser.parseString(text).getAsJsonObject().get("data");
        JsonObject envelope;
        if (data == null || data.isJsonNull()) {
            return new JsonObject();
        } else if (data.isJsonObject()) {
            envelope = data.getAsJsonObject();
        } else {
            String joined;
            if (data.isJsonArray()) {
                StringBuilder sb = new StringBuilder();
                for (JsonElement line : (JsonArray) data) sb.append(sb.length() > 0 ? "\n" : "").append(line.getAsString());
                joined = sb.toString();
            } else {
                joined = data.getAsString();
            }
            if (encoded) joined = new String(Base64.getMimeDecoder().decode(joined), StandardCharsets.UTF_8);
            envelope = JsonParser.parseString(joined).getAsJsonObject();
        }
        JsonElement body = envelope.get("body");
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Parts of a multipart/form-data body by their name. */
    static Map<String, byte[]> multipart(byte[] raw, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int next = indexOf(raw, delim, start);
            int headEnd = indexOf(raw, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String headers = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            int end = next >= 2 && raw[next - 2] == '\r' && raw[next - 1] == '\n' ? next - 2 : next;
            parts.put(name, Arrays.copyOfRange(raw, headEnd + blank.length, Math.max(headEnd + blank.length, end)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

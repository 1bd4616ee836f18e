// Stand-in for the app's content server (the real backend is not available): an HTTPS server on 127.0.0.1
// that answers the app's own URLs (reached through a jdk.net.hosts.file mapping and a test truststore),
// working from the request, stubs/server/catalog.json and its media files. Plain JVM, no android.*.
// java -cp <classes>:gson.jar stubserver.ContentServer [--bind 127.0.0.1] [--port 443] [--http-port 80] [--keystore target/stub/server.p12]
//      [--storepass changeit] [--data stubs/server] [--state target/stub/state] [--onlinever N]
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
    final Path data;
    final Catalog catalog;
    final Backend backend;

    ContentServer(Path data, Path state, Integer onlineVer) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        this.catalog = new Catalog(this.data.resolve("catalog.json"), onlineVer);
        this.backend = new Backend(catalog, state);
        this.catalog.vipUser = backend::isVip;
    }

    /** Makes the server from its --data, --state and --onlinever. */
    interface Factory {
        ContentServer make(Path data, Path state, Integer onlineVer) throws IOException;
    }

    public static void main(String[] args) throws Exception {
        listen(args, ContentServer::new);
    }

    /** Parses the arguments, makes the server with the factory and listens as they say. */
    static void listen(String[] args, Factory factory) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        String bind = a.getOrDefault("--bind", "127.0.0.1");
        int port = Integer.parseInt(a.getOrDefault("--port", "443"));
        int httpPort = Integer.parseInt(a.getOrDefault("--http-port", "80"));
        char[] pw = a.getOrDefault("--storepass", "changeit").toCharArray();
        Integer onlineVer = a.containsKey("--onlinever") ? Integer.valueOf(a.get("--onlinever")) : null;
        ContentServer cs = factory.make(Paths.get(a.getOrDefault("--data", "stubs/server")),
                Paths.get(a.getOrDefault("--state", "target/stub/state")), onlineVer);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(a.getOrDefault("--keystore", "target/stub/server.p12")))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", cs::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        // the policy pages are named with http://, so the same handler also listens in plain HTTP
        if (httpPort > 0) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
                http.createContext("/", cs::handle);
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
            } catch (IOException e) {
                System.out.println("ContentServer: no plain HTTP on port " + httpPort + ": " + e);
                httpPort = 0;
            }
        }
        System.out.println("ContentServer listening on https://" + bind + ":" + port
                + (httpPort > 0 ? " and http://" + bind + ":" + httpPort : "") + ", data " + cs.data);
    }

    /** One reply: status, type and body; file replies stream instead. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Path file;

        static Reply json(JsonElement e) {
            Reply r = new Reply();
            r.body = Json.ascii(e).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(int status, String type, String s) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        long size = 0;
        int status = 500;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            Map<String, String> q = parseForm(rawQuery);
            Map<String, String> form = parseForm(new String(in, StandardCharsets.UTF_8));
            Reply r = route(method, host, path, q, form, rawQuery);
            status = r.status;
            size = r.file != null ? sendFile(ex, r) : send(ex, r.status, r.type, r.body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
            System.out.println(method + " " + host + " " + path + (rawQuery != null ? "?" + rawQuery : "")
                    + " -> " + status + " " + size + "B");
        }
    }

    Reply route(String method, String host, String path, Map<String, String> q,
                Map<String, String> form, String rawQuery) throws IOException {
        boolean post = "POST".equals(method);
        switch (path) {
            case "/baby/bbtv.php":
                if ("geturl".equals(q.get("type"))) {
                    return Reply.text(200, "text/plain; charset=utf-8", catalog.freshUrl(rawParam(rawQuery, "oriurl")));
                }
                return Reply.json(catalog.bbtv(q));
            case "/baby/v1/bb.php": {
                String type = q.getOrDefault("type", "");
                if (type.equals("playlog") || type.equals("playdur")) return Reply.json(backend.playLog(host, q));
                return Reply.json(catalog.bbV1(q));
            }
            case "/baby/v1/users/userv2.php":
                if (!post) return Reply.json(backend.wxTicket(q));
                return Reply.text(200, "text/plain; charset=utf-8", backend.encrypted(path, q, form));
            case "/baby/v1/feedback.php":
            case "/baby/v1/play/check.php":
            case "/baby/v1/pay/payv2.php":
                return Reply.text(200, "text/plain; charset=utf-8", backend.encrypted(path, q, form));
            case "/baby/v1/pay/scan.php":
                return Reply.text(200, "text/html; charset=utf-8", backend.scanPage(q.get("tid")));
            default:
        }
        if (path.startsWith("/api/")) {
            Reply r = backend.checkout(path, q, form);
            if (r != null) return r;
        }
        return staticFile(path);
    }

    /** Files under the data dir (covers, clips, upgrade package, policy pages), for any host. */
    Reply staticFile(String rawPath) {
        Path f = served(data, urlDecode(rawPath));
        if (f == null) {
            return Reply.text(404, "text/plain", "not found");
        }
        Reply r = new Reply();
        r.file = f;
        String n = f.getFileName().toString();
        r.type = n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return r;
    }

    /** The file under the data dir at the path (its leading slashes dropped), or null: outside it, missing or .json. */
    static Path served(Path data, String path) {
        Path f = data.resolve(path.replaceFirst("^/+", "")).normalize();
        return f.startsWith(data) && Files.isRegularFile(f) && !f.toString().endsWith(".json") ? f : null;
    }

    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Sends a file, honouring a single "Range: bytes=a-b" (206 + Content-Range) and HEAD. */
    long sendFile(HttpExchange ex, Reply r) throws IOException {
        long len = Files.size(r.file);
        long start = 0, end = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, len - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start >= len || start > end) {
                    r.status = 416;
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return 0;
                }
                r.status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            }
        }
        long n = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(r.status, -1);
            return 0;
        }
        ex.sendResponseHeaders(r.status, n == 0 ? -1 : n);
        try (RandomAccessFile raf = new RandomAccessFile(r.file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(start);
            byte[] buf = new byte[16384];
            long left = n;
            while (left > 0) {
                int k = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (k < 0) break;
                out.write(buf, 0, k);
                left -= k;
            }
        } catch (IOException e) {
            // the client (player or caching proxy) closed early
        }
        return n;
    }

    static long send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return 0;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return body.length;
    }

    /** Form/query text to a map (first value wins); null gives an empty map. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = urlDecode(i < 0 ? kv : kv.substring(0, i));
            if (!k.isEmpty()) m.putIfAbsent(k, i < 0 ? "" : urlDecode(kv.substring(i + 1)));
        }
        return m;
    }

    /** A query value without form decoding (the app sends base64 unescaped, so '+' must stay). */
    static String rawParam(String rawQuery, String key) {
        if (rawQuery == null) return "";
        for (String kv : rawQuery.split("&")) {
            if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        }
        return "";
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}

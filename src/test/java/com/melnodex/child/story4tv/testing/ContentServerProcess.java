package com.melnodex.child.story4tv.testing;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the content-server stand-in (stubs/java/stubserver) as its own process when nothing listens on
 * stub.ip (127.0.0.1):443 yet, and stops it when this JVM ends. A server started by hand is used as it is.
 */
public final class ContentServerProcess {
    private static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    private static final String STATE = System.getProperty("stub.state", "target/stub-state");
    /** The tests' SwitchedContentServer (surefire sets it); the start command runs the plain stubserver.ContentServer. */
    private static final String MAIN = System.getProperty("stub.main", "stubserver.ContentServer");
    private static Process process;

    private ContentServerProcess() {
    }

    public static synchronized void ensure() throws Exception {
        if (listening()) {
            return;
        }
        File state = new File(STATE);
        state.mkdirs();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("stub.classpath"), MAIN,
                "--bind", IP, "--port", "443", "--http-port", "80", "--keystore", "target/stub/server.p12", "--storepass", "changeit",
                "--data", "stubs/server", "--state", state.getPath());
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(state, "server.log")));
        process = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        for (int i = 0; i < 100 && !listening(); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("content server stand-in exited, see " + state + "/server.log");
            }
            Thread.sleep(100);
        }
    }

    /** Test-only mark: SwitchedContentServer's POST /__test/pay makes an order (payv2 tid or checkout trade no) paid; its reply. */
    public static String markPaid(String id) throws Exception {
        HttpURLConnection c = testSwitch("/__test/pay?tid=" + URLEncoder.encode(id, "UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Test-only switch (POST /__test/fail): requests of the given type ("maintab", "getlist", ...) fail with HTTP 500,
     * or with reply "none" get {"ret":200} holding nothing; type null answers all normally again.
     */
    public static void failRequests(String type, String reply) throws Exception {
        ensure();
        String q = type == null ? "" : "?type=" + URLEncoder.encode(type, "UTF-8") + (reply == null ? "" : "&reply=" + reply);
        HttpURLConnection c = testSwitch("/__test/fail" + q);
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("stand-in refused /__test/fail: " + c.getResponseCode());
        }
    }

    /** SwitchedContentServer's switch: conf answers this onlinever (null: as catalog.json says). */
    public static void onlineVer(String v) throws Exception {
        ensure();
        assertEquals(200, testSwitch("/__test/onlinever" + (v == null ? "" : "?v=" + v)).getResponseCode());
    }

    /** Sends a test-only POST (path with its query) to SwitchedContentServer; the connection, for its reply. */
    private static HttpURLConnection testSwitch(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        return c;
    }

    /** Lines of the stand-in's state file (server.log, playlog.jsonl, ...). */
    public static List<String> state(String name) {
        Path f = Paths.get(STATE, name);
        try {
            return Files.exists(f) ? Files.readAllLines(f, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first line of the stand-in's state file kind.jsonl whose key has the value. */
    public static JsonObject find(String kind, String key, String value) {
        for (String line : state(kind + ".jsonl")) {
            JsonObject o = JsonParser.parseString(line).getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** How many lines of the stand-in's log hold the part. */
    public static int count(String part) {
        int n = 0;
        for (String line : state("server.log")) {
            n += line.contains(part) ? 1 : 0;
        }
        return n;
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(IP, 443), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

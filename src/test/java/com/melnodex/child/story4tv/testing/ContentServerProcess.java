package com.melnodex.child.story4tv.testing;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Starts the content-server stand-in (stubs/java/stubserver) as its own process when nothing listens on
 * stub.ip (127.0.0.1):443 yet, and stops it when this JVM ends. A server started by hand is used as it is.
 */
public final class ContentServerProcess {
    private static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    private static Process process;

    private ContentServerProcess() {
    }

    public static synchronized void ensure() throws Exception {
        if (listening()) {
            return;
        }
        File state = new File(System.getProperty("stub.state", "target/stub-state"));
        state.mkdirs();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("stub.classpath"), "stubserver.ContentServer",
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

    /** Test-only mark: the stand-in's POST /__test/pay makes an order (payv2 tid or checkout trade no) paid; its reply. */
    public static String markPaid(String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + "/__test/pay?tid=" + URLEncoder.encode(id, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Stub-Test", "1");
        c.setDoOutput(true);
        c.getOutputStream().close();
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
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + "/__test/fail" + q).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Stub-Test", "1");
        c.setDoOutput(true);
        c.getOutputStream().close();
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("stand-in refused /__test/fail: " + c.getResponseCode());
        }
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

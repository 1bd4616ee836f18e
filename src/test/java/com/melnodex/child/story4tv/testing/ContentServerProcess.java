package com.melnodex.child.story4tv.testing;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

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

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(IP, 443), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

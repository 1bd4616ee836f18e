package com.melnodex.child.story4tv.testing;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see README): mvn -q test-compile exec:exec -Dkeys="DPAD_DOWN DPAD_CENTER BACK" [-Duri=...]
 * Starts the app under Robolectric from its launcher (or a VIEW intent for -Duri), presses the keys and prints
 * what the screen shows after each. A key may be WAIT:ms to let time pass.
 */
public final class DriveMain {
    public static void main(String[] args) {
        System.setProperty("drive.keys", String.join(" ", args));
        Result r = new JUnitCore().run(Request.method(AppDriver.class, "drive"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "DRIVE OK" : "DRIVE FAILED");
        // Robolectric leaves a non-daemon main thread behind.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

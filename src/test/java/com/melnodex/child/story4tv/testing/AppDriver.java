/*
 * Runs the app under Robolectric with native graphics and drives it from system properties.
 * drive.uri gives an optional launch intent, drive.keys a line of keys, and screenshots are off
 * only when drive.screenshots is "false". keys handles each token in turn: STDIN reads further
 * lines and handles each the same way, WAIT:ms idles and reports, DLNA: hands its remainder to
 * ControlPoint.drive, and any other non-empty token is pressed upper-cased.
 */
package com.melnodex.child.story4tv.testing;

import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Not a test (surefire skips *Driver): the Robolectric entry point of DriveMain. */
@RunWith(AppRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppDriver {
    @Test
    public void drive() throws Exception {
        KeyDriver d = new KeyDriver(System.out, !"false".equals(System.getProperty("drive.screenshots")));
        String uri = System.getProperty("drive.uri", "");
        // An empty drive.uri gives a null intent; otherwise an ACTION_VIEW intent is limited to
        // the app's own package.
        d.launch(uri.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.melnodex.child.story4tv"));
        keys(d, System.getProperty("drive.keys", ""));
    }

    /** Presses the keys of a line in turn; STDIN goes on with the lines the user types until input ends. */
    private static void keys(KeyDriver d, String line) throws Exception {
        // Splitting on runs of whitespace; a blank line yields one empty token, which the last
        // branch skips.
        for (String k : line.trim().split("\\s+")) {
            if (k.equals("STDIN")) {
                System.out.println("== keys from standard input, one or more a line; end input to go on ==");
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                // Each typed line goes through keys again, so a line with STDIN would read
                // standard input again within it.
                for (String l; (l = in.readLine()) != null; ) {
                    keys(d, l);
                }
            } else if (k.startsWith("WAIT:")) {
                // substring(5) drops the "WAIT:" prefix; a non-numeric rest throws
                // NumberFormatException and ends the run.
                d.idle(Long.parseLong(k.substring(5)));
                d.report(k);
            } else if (k.startsWith("DLNA:")) {
                ControlPoint.drive(d, k.substring(5));
            } else if (!k.isEmpty()) {
                d.press(k.toUpperCase());
            }
        }
    }
}

package com.melnodex.child.story4tv.testing;

import android.content.Intent;
import android.net.Uri;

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
        d.launch(uri.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.melnodex.child.story4tv"));
        for (String k : System.getProperty("drive.keys", "").trim().split("\\s+")) {
            if (k.startsWith("WAIT:")) {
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

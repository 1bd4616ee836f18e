/*
 * Sends VIEW intents carrying custom-scheme links, first before the app runs and then while the
 * home is up, and checks which activity ends on top.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ConsentGivenApp;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** melnodex://tvinner/... deep links through the launcher to MainActivity, cold and while the app runs. */
@RunWith(AppRobolectricRunner.class)
@Config(application = ConsentGivenApp.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class DeepLinkTest {
    @Test
    public void videodetailOpensTheDetailPageAndVideoplayThePlayer() throws Exception {
        // A driver built directly instead of KeyDriver.home(), so the first link itself starts the
        // app.
        KeyDriver d = new KeyDriver(System.out, false);
        d.launch(link("melnodex://tvinner/videodetail?id=1001"));
        assertTrue(d.top() instanceof CartoonListActivity);
        // The title appears once the detail data has been served.
        assertTrue(AppHost.waitFor(() -> Screens.texts(d.topWindow()).contains("小熊船长"), 3000));
        d.press("BACK");
        // Going back from the detail page lands on the home, so the link left MainActivity
        // underneath.
        assertTrue(d.top() instanceof MainActivity);

        d.launch(link("melnodex://tvinner/videoplay?id=1001")); // MainActivity runs: it gets the link in onNewIntent
        assertTrue(d.top() instanceof PlayActivity);
    }

    /**
     * A VIEW intent with the link as its data.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}

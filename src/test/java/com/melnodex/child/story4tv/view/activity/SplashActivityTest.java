/*
 * Drives the splash screen by key presses and checks what the privacy consent gates.
 * DuoConfig.UPDATE.apkUrl marks initialisation: it stays null until the configuration reply
 * arrives. Agreeing stores the consent preference, opens MainActivity, and lets the configuration,
 * device id, database and HTTP cache come up. Disagreeing or Back leaves no activity and stores
 * nothing. The ConsentGivenApp case starts with consent already stored and skips the splash.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.DuoConfig;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.network.UrlManagerPhone;
import com.melnodex.child.story4tv.network.cache.FileCache;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ConsentGivenApp;
import com.melnodex.child.story4tv.testing.KeyDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** First start asks for the privacy consent, agreeing initialises the app and opens the home. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SplashActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver.
     */
    private final KeyDriver d = new KeyDriver(System.out, false);

    @Test
    public void firstStartAsksConsentThenInitialisesTheAppAndOpensTheHome() throws Exception {
        d.launch(null);
        assertTrue(d.top() instanceof SplashActivity);
        assertEquals(R.id.bt_agree, d.focused().getId());
        // A null here shows that no configuration was fetched while the dialog is still open.
        assertNull("nothing initialised before the consent", DuoConfig.UPDATE.apkUrl);

        d.press("DPAD_CENTER");
        // The consent is kept under "key_pricavy". The false default means a missing key reads as
        // no consent.
        assertTrue(AppSPUtils.loadPrefBoolean("key_pricavy", false));
        assertTrue(d.top() instanceof MainActivity);
        // The configuration comes back asynchronously, so this polls for up to 3000 ms instead of
        // checking once.
        assertTrue("DuoConfig from type=conf", AppHost.waitFor(() -> DuoConfig.UPDATE.apkUrl != null, 3000));
        assertFalse("AppContext and DirMgr (device id file)", AppContext.DEVICE_ID.isEmpty());
        // The collection table can be read right after consent and is empty on a first start.
        assertTrue("DaoDbMgr", DaoDbMgr.Ins().getCollDbHelper().loadAll().isEmpty());
        // The tabs reply is cached in the HTTP_CACHE group under the cache key of the main-tabs
        // request.
        assertTrue("FileCache keeps the tabs reply", FileCache.getIns().isExist("HTTP_CACHE", UrlManagerPhone.getMainTabs().getCacheKey()));
    }

    @Test
    @Config(application = ConsentGivenApp.class)
    public void aLaterStartGoesStraightToTheHome() throws Exception {
        // No key press is needed here, because the consent is already stored when the app starts.
        d.launch(null);
        assertTrue(d.top() instanceof MainActivity);
        assertTrue("App.onCreate initialised", AppHost.waitFor(() -> DuoConfig.UPDATE.apkUrl != null, 3000));
    }

    @Test
    public void disagreeOrBackExitsWithoutConsent() throws Exception {
        d.launch(null);
        // Focus starts on the agree button, so one press to the right reaches disagree.
        d.press("DPAD_RIGHT");
        assertEquals(R.id.bt_disagree, d.focused().getId());
        d.press("DPAD_CENTER");
        assertNull(d.top());

        // Disagreeing stored no consent, so a new launch shows the dialog again with agree
        // focused.
        d.launch(null); // asked again
        assertEquals(R.id.bt_agree, d.focused().getId());
        d.press("BACK");
        assertNull(d.top());
        // Back must leave the preference unset and the configuration unloaded, the same as
        // disagree.
        assertFalse(AppSPUtils.loadPrefBoolean("key_pricavy", false));
        assertNull(DuoConfig.UPDATE.apkUrl);
    }
}

/*
 * Checks that FileCacheImpl judges each entry by the expiry time stored with it, and that
 * onDestroy writes those times so a new instance's init reads them back and judges the same way.
 */
package com.melnodex.child.story4tv.network.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story4tv.testing.AppRobolectricRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The HTTP cache's expiry (DuoDate.increase, before, the date-time text onDestroy writes and init reads back). */
@RunWith(AppRobolectricRunner.class)
public class FileCacheExpiryTest {
    @Test
    public void entriesExpireByTheirTimeAndKeepItAcrossARestart() {
        String fresh = "https://api.example/list?id=1", stale = fresh + "&old", none = fresh + "&none";
        FileCacheImpl cache = new FileCacheImpl();
        cache.init();
        // Only the third argument differs between the two entries: 10 leaves this one fresh, while
        // -1 makes the next one out of time at once.
        cache.cache("HTTP_CACHE", 60, 10, fresh, "{\"a\":1}");
        cache.cache("HTTP_CACHE", 60, -1, stale, "{}");
        assertFalse(cache.isOutOfTime("HTTP_CACHE", fresh));
        assertEquals("{\"a\":1}", cache.read("HTTP_CACHE", fresh));
        assertTrue(cache.isOutOfTime("HTTP_CACHE", stale));
        // A key that was never cached counts as out of time.
        assertTrue(cache.isOutOfTime("HTTP_CACHE", none));

        // The times must be written here; a second instance only sees what onDestroy saved.
        cache.onDestroy();
        FileCacheImpl restarted = new FileCacheImpl();
        restarted.init();
        assertFalse(restarted.isOutOfTime("HTTP_CACHE", fresh));
        assertTrue(restarted.isOutOfTime("HTTP_CACHE", stale));
    }
}

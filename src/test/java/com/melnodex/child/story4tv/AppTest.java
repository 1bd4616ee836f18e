package com.melnodex.child.story4tv;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story4tv.testing.AppRobolectricRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRobolectricRunner.class)
public class AppTest {
    @Test
    public void appIsCreatedFromTheManifestAsTheMainProcess() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // onCreate only keeps the instance when it saw itself as the main process
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
    }
}

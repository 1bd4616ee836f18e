/*
 * Robolectric tests of the application object. The first checks it is created from the manifest
 * and registers itself as the running instance. The second checks that, with external storage
 * unmounted, the download directory lies under the internal files directory and free space is
 * measured there.
 */
package com.melnodex.child.story4tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.util.KwFileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(AppRobolectricRunner.class)
public class AppTest {
    @Test
    public void appIsCreatedFromTheManifestAsTheMainProcess() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // onCreate only keeps the instance when it saw itself as the main process
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
    }

    @Test
    @Config(application = UnmountedStorageApp.class)
    public void withExternalStorageUnmountedTheAppKeepsItsFilesInternalAndMeasuresThatSpace() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertTrue(DirMgr.isUseInternalStorage());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD).startsWith(files.getPath()));
        // Worked: 51200 available blocks of 4096 bytes is 209715200 bytes, 200 MiB, the figure
        // getAvailableSpaceInt must report.
        ShadowStatFs.registerStats(files, 100000, 51200, 51200); // 4096-byte blocks
        assertEquals(200, KwFileUtils.getAvailableSpaceInt());
    }

    /** A device whose external storage is unmounted, so it has no external files directory. */
    public static class UnmountedStorageApp extends App {
        @Override
        public void onCreate() {
            // This is set before super.onCreate runs, so anything App checks while it is created
            // already sees unmounted storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            super.onCreate();
        }

        @Override
        public File getExternalFilesDir(String type) {
            // Returning null leaves the app no external files directory to choose.
            return null;
        }
    }
}

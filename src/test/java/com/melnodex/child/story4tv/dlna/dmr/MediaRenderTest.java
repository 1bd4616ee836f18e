/*
 * Acts as a DLNA control point against the renderer the app registers at start. ControlPoint.send
 * pushes a URI and transport commands, and the test checks that DLNAVideoPlayerActivity opens,
 * that the media player is given the clip, and that transport state, position and volume read back
 * through the AVTransport and RenderingControl services. The clip lasts three seconds, so it can
 * play to its end within the wait. The later steps check Stop, and check that an https URI or an
 * audio item leave MainActivity on top.
 */
package com.melnodex.child.story4tv.dlna.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ControlPoint;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.melnodex.child.story4tv.view.activity.MainActivity;

import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A phone pushes a video to the renderer the app registered at start, controls it and reads its state back. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MediaRenderTest {
    private static final String CLIP = "http://api.videohost.example/media/clip_b_h264.mp4";

    @Test
    public void pushedVideoPlaysAndReportsItsState() throws Exception {
        KeyDriver d = KeyDriver.home();
        AbstractAVTransportService av = ControlPoint.av();

        // The duration field tells the renderer the clip lasts three seconds, matching the
        // position expected when it ends.
        ControlPoint.send("uri=" + CLIP + ",title=Clip_B,duration=0:00:03");
        d.idle(800);
        assertTrue(d.top() instanceof DLNAVideoPlayerActivity);
        assertTrue(AppHost.mediaSources().contains(CLIP));
        ControlPoint.send("pause");
        d.idle(300);
        // The state text doubles as the failure message, so a mismatch shows what was reported.
        assertTrue(ControlPoint.state(), ControlPoint.state().startsWith("transport=PAUSED_PLAYBACK uri=" + CLIP + " position="));
        assertTrue(Screens.visibleText(d.topWindow()).contains("Clip_B"));

        ControlPoint.send("volume=30");
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume 30 sets the music stream to (int)(0.3 × max); with max 15 that is (int)4.5 = 4.
        assertEquals((int) (0.3 * max), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume read back comes from the stream step, not the value sent: with max 15 it is
        // (long)(100 × 4 / 15) = 26, not 30.
        assertEquals((long) (100.0 * (int) (0.3 * max) / max), ControlPoint.rc().getVolume(ControlPoint.ID, "Master").getValue().longValue());

        // played to its end, the player closes and reports the whole length
        ControlPoint.send("play");
        d.idle(200);
        assertTrue(ControlPoint.state().startsWith("transport=PLAYING"));
        // The player must close by itself once the clip ends; the wait allows up to 5 s.
        assertTrue(d.waitFor(() -> d.top() instanceof MainActivity, 5000));
        // The volume suffix is cut off so that only the transport state, URI and full-length
        // position 00:00:03/00:00:03 are compared.
        assertEquals("transport=STOPPED uri=" + CLIP + " position=00:00:03/00:00:03", ControlPoint.state().replaceAll(" volume=.*", ""));

        // Stop closes a player that is still playing; a non-http URI and a non-video item open nothing
        ControlPoint.send("uri=" + CLIP);
        d.idle(800);
        ControlPoint.send("stop");
        d.idle(300);
        assertTrue(d.top() instanceof MainActivity);
        assertTrue(ControlPoint.state().startsWith("transport=STOPPED"));
        // An https URI with a video item must leave MainActivity on top.
        av.setAVTransportURI(ControlPoint.ID, "https://api.videohost.example/media/clip_a_h264.mp4",
                ControlPoint.videoItem("https://api.videohost.example/media/clip_a_h264.mp4", null, null));
        String audio = "http://api.videohost.example/media/clip_c_h264.mp4";
        // Swapping the item class in the metadata to audioItem.musicTrack marks the http URI as
        // audio; the transport still takes it as its current URI (checked below), but no player
        // opens.
        av.setAVTransportURI(ControlPoint.ID, audio, ControlPoint.videoItem(audio, null, null).replace("videoItem", "audioItem.musicTrack"));
        d.idle(800);
        assertTrue(d.top() instanceof MainActivity);
        assertEquals(audio, av.getMediaInfo(ControlPoint.ID).getCurrentURI());
    }
}

/*
 * Opens the home so DuoService starts and MainActivity.mediaBtnReceiver is registered for
 * ACTION_MEDIA_BUTTON. It then sends media keys as ordered broadcasts and records which player
 * call each press reaches. The play proxy is DuoPlayer.Audio(); its _player and mPlaylist fields,
 * declared on BasePlayMgr, are replaced by reflection with a recording AudioPlayerImpl and a
 * one-chapter playlist. Each KeyEvent carries explicit times, so the spacing of down and up
 * decides whether a press is quick, medium or long.
 */
package com.melnodex.child.story4tv.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.mgr.BasePlayMgr;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.media.player.AudioPlayerImpl;
import com.melnodex.child.story4tv.service.DuoService;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.view.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home opens DuoService, which registers the media-button receiver; the keys reach DuoPlayer.Audio(). */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MediaBtnReceiverTest {
    /**
     * Holds the name of each player method reached, in order.
     */
    private final List<String> calls = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pressLengthsPickPauseNextPrevious() throws Exception {
        KeyDriver.home();
        // The match is on the exact receiver instance the activity holds, not on any receiver with
        // that action.
        assertTrue(AppHost.waitFor(() -> shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == MainActivity.mediaBtnReceiver
                && w.intentFilter.hasAction(Intent.ACTION_MEDIA_BUTTON)), 3000));
        assertTrue(DuoService.isConnected());
        // The service's proxy and DuoPlayer.Audio() must be the same object, so replacing fields
        // on one affects what the receiver calls.
        assertSame(DuoService.getPlayProxy(), DuoPlayer.Audio());

        // No screen of the program plays audio, so the service's AudioPlayerImpl does nothing; a recording player with
        // a one-chapter list takes its place to show which call each press reaches.
        DuoList<CommonBean> list = new DuoList<>();
        list.add(new CommonBean(7, "chapter"));
        set(DuoService.getPlayProxy(), "_player", new AudioPlayerImpl() {
            @Override
            public void pauseOrResume() {
                calls.add("pauseOrResume");
            }

            @Override
            public boolean next() {
                // List.add returns true, so next reports success while recording the call.
                return calls.add("next");
            }

            @Override
            public boolean prev() {
                return calls.add("prev");
            }
        });
        set(DuoService.getPlayProxy(), "mPlaylist", new CurPlaylist(new CommonBean(1, "book"), list, 0));

        // Times start 10 s past the current uptime and are given as both down time and event time.
        long t = SystemClock.uptimeMillis() + 10_000;
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, t); // an up without its down is dropped
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, t + 100, t + 200);     // quick press
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, t + 400, t + 500);     // second quick press within 500 ms
        press(KeyEvent.KEYCODE_HEADSETHOOK, t + 2000, t + 2600);        // between 250 and 1000 ms
        press(KeyEvent.KEYCODE_HEADSETHOOK, t + 4000, t + 5200);        // held 1 s or more
        // Trace: the stray up adds nothing; the first quick press gives pauseOrResume; the second,
        // 200 ms after the first ended, gives next; the 600 ms hold gives pauseOrResume; the 1200
        // ms hold gives prev.
        assertEquals("[pauseOrResume, next, pauseOrResume, prev]", calls.toString());
    }

    private void press(int code, long down, long up) {
        key(KeyEvent.ACTION_DOWN, code, down);
        key(KeyEvent.ACTION_UP, code, up);
    }

    /** As the system delivers a media key: an ordered MEDIA_BUTTON broadcast. */
    private void key(int action, int code, long time) {
        // Both KeyEvent times are set to time, and the repeat count is 0.
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, code, 0));
        app.sendOrderedBroadcast(i, null);
        // The 20 ms idle lets the receiver handle this key before the next one is sent, so presses
        // are judged in order.
        AppHost.idle(20);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // The fields are looked up on BasePlayMgr, where they are declared, rather than on the
        // proxy's runtime class.
        Field f = BasePlayMgr.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}

/*
 * Drives the home screen through a connectivity change and checks three things: NetworkStateUtil
 * follows the shadowed ConnectivityManager, the app posts EventApp.NetworkStateChanged only when
 * the state really changes, and a tab first loaded while offline shows a retry view that reloads
 * once Wi-Fi is back. While the test runs it is registered on the default EventBus, so onEvent
 * records each posted state in events. Before each broadcast, setWifi rewrites the shadow's
 * network table, so the receiver reads the new state.
 */
package com.melnodex.child.story4tv.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventApp;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The connectivity broadcast reaches NetworkStateUtil, which the screens' loads and EventBus listeners follow. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class NetworkStateTest {
    /**
     * Holds one "state/isWifi" entry per posted event, in posting order; the final check compares
     * its toString.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventApp.NetworkStateChanged e) {
        events.add(e.getState() + "/" + e.getIsWifi());
    }

    @Test
    public void lostConnectionFailsTheNextTabAndRetryReloadsOnceBack() throws Exception {
        KeyDriver d = KeyDriver.home(); // the home, its first tab focused
        // Registered only after the home is up, so only the events caused by this test's
        // broadcasts are recorded.
        EventBus.getDefault().register(this);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        setWifi(cm, false);
        NetworkStateUtil.isRealAvalible(); // a caller reads the new state before the broadcast's task runs
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // waitFor idles the main looper in 20 ms steps so the broadcast's receiver can run; it
        // gives false if the state has not turned after 3 s.
        assertTrue(AppHost.waitFor(() -> !NetworkStateUtil.isNetworkAvaliable(), 3000));
        // the next tab's first load finds no network: its failed view with the retry button
        d.press("DPAD_RIGHT");
        // The down press moves focus from the tab row into the tab's content; with the load
        // failed, the focused view must be the retry button.
        d.press("DPAD_DOWN");
        View retry = d.focused();
        assertEquals(R.id.load_failed_tv, retry.getId());
        assertTrue(retry.isShown());

        setWifi(cm, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both availability and the Wi-Fi flag are awaited, because the Wi-Fi entry is set
        // connected and is also the active network.
        assertTrue(AppHost.waitFor(() -> NetworkStateUtil.isNetworkAvaliable() && NetworkStateUtil.isWifi(), 3000));
        // a broadcast that changes nothing posts no event
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the third, unchanged broadcast time to be handled, so any extra event it posted
        // would already be in the list.
        d.idle(300);
        // false/false comes from the off broadcast (no active network, mobile disconnected) and
        // true/true from the on broadcast; the repeat adds nothing.
        assertEquals("[false/false, true/true]", events.toString());
        // Center presses the focused retry button; the reload must hide it and fill the window
        // with the tab's content.
        d.press("DPAD_CENTER");
        assertFalse(retry.isShown());
        assertTrue(Screens.visibleText(d.topWindow()).contains("刷牙歌"));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Mobile is always written as disconnected, so Wi-Fi alone decides the outcome; a null active
     * network is how "off" is shown.
     */
    private static void setWifi(ConnectivityManager cm, boolean on) {
        NetworkInfo.State s = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState ds = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(ds, ConnectivityManager.TYPE_WIFI, 0, on, s));
        // cm.getNetworkInfo reads back the Wi-Fi entry stored by the line above.
        shadowOf(cm).setActiveNetworkInfo(on ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
    }
}

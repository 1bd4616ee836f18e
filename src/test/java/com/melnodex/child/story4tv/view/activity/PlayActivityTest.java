package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvevio.pay.db.OrderDatabase;
import com.ixvevio.pay.ui.PaymentActivityV2;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.db.data.HisData;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.view.adapter.VideoCartoonAdapter;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Full-screen play through the app's caching proxy, history, play log, next/previous, resume, seek, VIP, H.265. */
@RunWith(AppRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayActivityTest {
    private static final String PROXIED = "http://127\\.0\\.0\\.1:\\d+/media/";

    @Test
    public void anEpisodePlaysThroughTheProxyIsWrittenToHistoryAndNextAndPreviousMoveAlong() throws Exception {
        KeyDriver d = KeyDriver.home();
        Browse.detail(d, 1001, "小熊船长");
        Browse.toEpisode(d, 8); // well ahead of the preview, which moves on every 3 s
        okEarlyInPreview(d);
        assertTrue(d.top() instanceof PlayActivity);
        assertEquals(100108, DuoPlayer.Video().getCurrentChapter().mRid);
        assertTrue(AppHost.waitFor(() -> position(d) > 0, 5000));
        assertTrue(last(), last().matches(PROXIED + "clip_b_h264\\.mp4"));
        assertHistory(1001, 100108);

        assertTrue(AppHost.waitFor(() -> position(d) >= 1100, 3000)); // over a second into the 3 s episode
        d.press("DPAD_RIGHT");
        assertEquals(100109, DuoPlayer.Video().getCurrentChapter().mRid);
        assertTrue(AppHost.waitFor(() -> last().matches(PROXIED + "clip_c_h264\\.mp4"), 5000));
        assertHistory(1001, 100109);
        // the time watched of episode 8 went to the log host
        assertTrue(AppHost.waitFor(() -> logged("playlog.jsonl", "\"host\":\"log.songapp.example\"", "\"type\":\"playdur\"",
                "\"rid\":\"100108\"", "\"pid\":\"1001\"", "\"playdur\":\"1\"", "\"vdur\":\"3\""), 5000));

        d.press("DPAD_LEFT");
        assertEquals(100108, DuoPlayer.Video().getCurrentChapter().mRid);
        assertHistory(1001, 100108);
    }

    @Test
    public void aStartWithoutAnEpisodeIdPlaysTheFirstEpisode() throws Exception {
        KeyDriver d = KeyDriver.home();
        int played = AppHost.mediaSources().size();
        PlayActivity.startCommon(d.top(), 1001, 0, "his_video", 8); // as from a history or collection card
        d.followActivities();
        assertTrue(d.top() instanceof PlayActivity);
        assertTrue(AppHost.waitFor(() -> DuoPlayer.Video().getCurrentChapter() != null
                && DuoPlayer.Video().getCurrentChapter().mRid == 100101 && !Browse.sourcesSince(played).isEmpty(), 5000));

        PlayActivity.startCommon(d.top(), 1002, 0, "his_video", 8); // another card's start, the player on top
        d.followActivities();
        assertTrue(d.top() instanceof PlayActivity);
        assertTrue(AppHost.waitFor(() -> DuoPlayer.Video().getCurrentChapter().mRid == 100201, 5000));
    }

    @Test
    public void aSecondPlayComesFromTheCacheFileSeeksAndResumesWhereItWas() throws Exception {
        KeyDriver d = new KeyDriver(System.out, false);
        d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("melnodex://tvinner/videoplay?id=1001")));
        d.press("DPAD_CENTER"); // consent; the link then opens the player on the collection's first episode
        assertTrue(d.top() instanceof PlayActivity);
        assertTrue(AppHost.waitFor(() -> position(d) > 0, 8000));
        assertTrue(last(), last().matches(PROXIED + "clip_a_h264\\.mp4"));
        File cache = new File(DirMgr.getDirectory(13) + "100101-5570.mp4");
        assertTrue(AppHost.waitFor(cache::exists, 5000));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/clip_a_h264.mp4")), Files.readAllBytes(cache.toPath()));

        // episode 1 ends, 2 plays; back to 1, which now comes from its cache file
        assertTrue(AppHost.waitFor(() -> DuoPlayer.Video().getCurrentChapter().mRid == 100102 && position(d) > 0, 5000));
        d.press("DPAD_LEFT");
        assertEquals(100101, DuoPlayer.Video().getCurrentChapter().mRid);
        assertEquals(Uri.fromFile(cache).toString(), last());

        d.press("MENU");
        assertTrue(position(d) > 1000);
        touch(d.top().findViewById(R.id.mv_progress), 0.1f); // the progress bar dragged back to a tenth
        assertTrue("after the seek " + position(d), AppHost.waitFor(() -> position(d) < 800, 500));
        d.press("DPAD_RIGHT"); // the controls are still up: from the play button to the bar
        View bar = d.top().findViewById(R.id.mv_progress);
        assertTrue(bar.isFocused());
        int before = position(d);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) { // a tenth back by the remote's arrow key
            d.top().dispatchKeyEvent(new KeyEvent(t, t, action, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        }
        assertTrue("after the key " + position(d), AppHost.waitFor(() -> position(d) < before, 500));

        assertTrue(AppHost.waitFor(() -> position(d) >= 1000, 3000));
        int played = AppHost.mediaSources().size();
        d.homeAndBack(300);
        assertEquals(Arrays.asList(Uri.fromFile(cache).toString()), Browse.sourcesSince(played));
        assertTrue("resumed at " + position(d), position(d) >= 1000);
    }

    @Test
    public void vipEpisodesSendAUserWhoIsNotVipToBuyVipAndPlayOnceBought() throws Exception {
        KeyDriver d = KeyDriver.home();
        Browse.detail(d, 1001, "小熊船长"); // a look at another collection first: its preview holds the player's list
        d.press("BACK");
        int previewed = DuoPlayer.Video().getCurrentIndex();
        Browse.detail(d, 1003, "恐龙探险队");
        assertTrue(d.top() instanceof CartoonListActivity);
        assertEquals(View.VISIBLE, d.top().findViewById(R.id.v_vip).getVisibility());
        TvRecyclerView episodes = d.top().findViewById(R.id.rv_video);
        assertTrue(AppHost.waitFor(() -> episodes.getAdapter().getItemCount() == 5, 5000));
        assertTrue(((VideoCartoonAdapter) episodes.getAdapter()).getData().get(0).getOriPlayInfo().isEmpty());
        int played = AppHost.mediaSources().size();

        Browse.toEpisode(d, previewed + 1);
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof LoginActivity); // buying VIP takes a user first
        DuoUser user = Browse.login("138");
        assertFalse(UserMgr.getIns().isVip());
        d.idle(800);
        assertTrue(d.top() instanceof BuyVipActivity);
        assertEquals(played, AppHost.mediaSources().size());

        d.press("DPAD_CENTER"); // this build pays a plan on the TV-pay page
        assertTrue(d.waitFor(() -> d.top() instanceof PaymentActivityV2, 5000));
        List<String> orders = OrderDatabase.getInstance(RuntimeEnvironment.getApplication()).loadOrders();
        int bought = AppHost.mediaSources().size();
        ContentServerProcess.markPaid(orders.get(orders.size() - 1));
        assertTrue(d.waitFor(() -> d.top() instanceof CartoonListActivity, 8000));
        assertTrue(UserMgr.getIns().isVip());
        // the page reloads its list for the VIP user: the episodes now carry their sealed play urls
        assertTrue(AppHost.waitFor(() -> !((VideoCartoonAdapter) episodes.getAdapter()).getData().get(0)
                .getOriPlayInfo().isEmpty(), 5000));

        Browse.toEpisode(d, previewed + 1); // the same episode again
        okEarlyInPreview(d);
        assertTrue(d.top() instanceof PlayActivity);
        assertEquals(100301 + previewed, DuoPlayer.Video().getCurrentChapter().mRid);
        assertTrue(AppHost.waitFor(() -> position(d) > 0, 5000));
        // the sealed url, decrypted, went through the proxy
        List<String> since = Browse.sourcesSince(bought);
        assertTrue(since.toString(), since.stream().anyMatch(u -> u.matches(PROXIED + "clip_vip_h264\\.mp4")));
        // a VIP user's play is checked with the server first
        assertTrue(logged("playchecks.jsonl", "\"act\":\"play\"", "\"uid\":" + user.getUid(), "\"code\":0"));
    }

    @Test
    public void anH265EpisodeThatShowsBlackFallsBackToH264() throws Exception {
        KeyDriver d = KeyDriver.home();
        Browse.detail(d, 1004, "星空列车");
        Browse.toEpisode(d, 4);
        int played = AppHost.mediaSources().size();
        okEarlyInPreview(d);
        assertTrue(d.top() instanceof PlayActivity);
        assertEquals(100404, DuoPlayer.Video().getCurrentChapter().mRid);
        assertTrue(AppHost.waitFor(() -> last().contains("clip_a_h264.mp4"), 5000));
        List<String> own = Browse.sourcesSince(played);
        assertTrue(own.toString(), own.get(own.size() - 2).matches(PROXIED + "clip_a_h265\\.mp4"));
        assertTrue(last(), last().matches(PROXIED + "clip_a_h264\\.mp4(\\?.*)?"));
        assertTrue(AppHost.waitFor(() -> position(d) > 0, 5000));
    }

    /** OK on the focused episode early in a preview episode, so the preview can't end and move the shared playlist on
     *  before the player page opens. */
    private static void okEarlyInPreview(KeyDriver d) throws Exception {
        VideoPlayerFragment preview = (VideoPlayerFragment) ((FragmentActivity) d.top()).getSupportFragmentManager()
                .findFragmentById(R.id.iv_video);
        assertTrue("preview at " + preview.getPlayPosition(),
                AppHost.waitFor(() -> preview.getPlayPosition() > 0 && preview.getPlayPosition() < 600, 6000));
        d.press("DPAD_CENTER");
    }

    private static int position(KeyDriver d) {
        return d.top() instanceof PlayActivity ? ((VideoPlayerFragment) ((PlayActivity) d.top()).getSupportFragmentManager()
                .findFragmentById(R.id.main_layout)).getPlayPosition() : -1;
    }

    private static String last() {
        List<String> s = AppHost.mediaSources();
        return s.isEmpty() ? "" : s.get(s.size() - 1);
    }

    private static void assertHistory(int pid, int rid) {
        List<HisData> his = DaoDbMgr.Ins().getHisDbHelper().loadAll();
        assertEquals(pid, his.get(0).getRid());
        assertEquals(rid, his.get(0).getChildId());
    }

    /** Whether a line of the stand-in's state file holds every part. */
    private static boolean logged(String file, String... parts) {
        for (String line : ContentServerProcess.state(file)) {
            boolean all = true;
            for (String p : parts) {
                all &= line.contains(p);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** A pointer press and release at the fraction f of the bar's width (a TV air mouse). */
    private static void touch(View v, float f) {
        float x = v.getPaddingLeft() + f * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}

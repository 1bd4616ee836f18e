/*
 * Checks the cartoon detail page and its older cover-page variant against served data: the episode
 * list, the range strip that groups episodes by ten, preview playback through the app's local
 * proxy, and the collect button backed by the local database. A long collection is loaded page by
 * page, and one test makes a page request fail and then succeed when the strip asks for it again.
 * Each test starts its own driver from the home screen; rids() reads the collected ids straight
 * from the collection table.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.db.data.CollData;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.melnodex.child.story4tv.view.adapter.VideoCartoonAdapter;
import com.melnodex.child.story4tv.view.adapter.VideoCollAdapter;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The cartoon detail page (header, episodes with their range strip, preview player, collect, V2Pic). */
@RunWith(AppRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CartoonListActivityTest {
    @Test
    public void detailListsTheServedEpisodesPreviewsThemAndCollectTogglesTheDatabase() throws Exception {
        KeyDriver d = KeyDriver.home();
        // The number of media sources before the page opens, so sourcesSince(played) returns only
        // those this page started.
        int played = AppHost.mediaSources().size();
        Browse.detail(d, 1001, "小熊船长");
        assertTrue(d.top() instanceof CartoonListActivity);
        TvRecyclerView episodes = d.top().findViewById(R.id.rv_video);
        assertTrue(AppHost.waitFor(() -> episodes.getAdapter().getItemCount() == 14, 5000));
        List<String> names = new ArrayList<>();
        for (CommonBean b : ((VideoCartoonAdapter) episodes.getAdapter()).getData()) {
            names.add(b.mName);
        }
        assertEquals("小熊船长 第1集", names.get(0));
        assertEquals("小熊船长 第14集", names.get(13));
        TvRecyclerView ranges = d.top().findViewById(R.id.rv_coll);
        // Ranges cover ten episodes each with a shorter last one: 14 episodes give 1-10 and 11-14.
        assertEquals(Arrays.asList("1-10", "11-14"), ((VideoCollAdapter) ranges.getAdapter()).getData());
        String text = Screens.visibleText(d.topWindow());
        // The header joins score, year, region, language and genre with "·".
        assertTrue(text, text.contains("共14集") && text.contains("9.1分·2023·中国·普通话·动画片")
                && text.contains("小熊船长带着伙伴们出海冒险。"));
        // the preview plays episode 1 through the app's caching proxy
        assertTrue(Browse.sourcesSince(played).get(0), Browse.sourcesSince(played).get(0)
                .matches("http://127\\.0\\.0\\.1:\\d+/media/clip_a_h264\\.mp4"));
        // The preview playlist begins with episode 1, whose rid is 100101.
        assertEquals(100101, DuoPlayer.Video().getPlaylist().get(0).mRid);

        // Down, then right, moves from the episodes to the collect button.
        d.press("DPAD_DOWN");
        d.press("DPAD_RIGHT");
        assertEquals(R.id.v_coll, d.focused().getId());
        TextView coll = d.top().findViewById(R.id.tv_coll);
        d.press("DPAD_CENTER");
        // Each OK flips the state; the test checks the database row, the button label and the
        // toast every time.
        assertTrue(rids().contains(1001));
        assertEquals("已收藏", coll.getText().toString());
        assertEquals("已收藏：小熊船长", ShadowToast.getTextOfLatestToast());
        d.press("DPAD_CENTER");
        assertFalse(rids().contains(1001));
        assertEquals("收藏", coll.getText().toString());
        assertEquals("已取消收藏：小熊船长", ShadowToast.getTextOfLatestToast());

        // down to the episodes, down to the range strip; "11-14" brings episode 11 into view
        Browse.toEpisode(d, 1);
        // From episode 1, down reaches the range strip and right moves to its second range.
        d.press("DPAD_DOWN");
        d.press("DPAD_RIGHT");
        assertEquals("11-14", Browse.text(d.focused()));
        text = Screens.visibleText(d.topWindow());
        assertTrue(text, text.contains("小熊船长 第11集"));
    }

    @Test
    public void aLongCollectionFetchesItsNextPageWhenTheRangeStripReachesIt() throws Exception {
        KeyDriver d = KeyDriver.home();
        Browse.detail(d, 1010, "海底小分队");
        TvRecyclerView episodes = d.top().findViewById(R.id.rv_video);
        TvRecyclerView ranges = d.top().findViewById(R.id.rv_coll);
        // Only the first page of 30 is loaded, though the strip already lists 35 episodes in four
        // ranges.
        assertEquals(30, episodes.getAdapter().getItemCount()); // a page holds 30
        assertEquals(Arrays.asList("1-10", "11-20", "21-30", "31-35"), ((VideoCollAdapter) ranges.getAdapter()).getData());
        Browse.toEpisode(d, 1);
        d.press("DPAD_DOWN");
        // the first try at the next page fails; the range strip asks for the same page again
        ContentServerProcess.failRequests("getlist", null);
        // Three presses right move from 1-10 to 31-35, the range beyond the loaded page.
        for (int i = 0; i < 3; i++) {
            d.press("DPAD_RIGHT");
        }
        assertEquals("31-35", Browse.text(d.focused()));
        d.idle(1000);
        // After the failed request the list still holds only the first page.
        assertEquals(30, episodes.getAdapter().getItemCount());
        ContentServerProcess.failRequests(null, null);
        // Leaving 31-35 and coming back makes the strip request the same page again, which now
        // succeeds and brings the count to 35.
        d.press("DPAD_LEFT");
        d.press("DPAD_RIGHT");
        assertTrue(AppHost.waitFor(() -> episodes.getAdapter().getItemCount() == 35, 5000));
        // Index 30 is the 31st episode, the first of the second page.
        assertEquals("海底小分队 第31集", ((VideoCartoonAdapter) episodes.getAdapter()).getData().get(30).mName);
    }

    @Test
    public void olderDevicesGetTheCoverPageWhoseFullScreenButtonPlaysEpisodeOne() throws Exception {
        KeyDriver d = KeyDriver.home();
        // what DVideoPlayer.openDetailPage starts up to Android 5.1
        CartoonListActivityV2Pic.start(d.top(), new CommonBean(1001, "小熊船长"), "home", 201, false, -1);
        d.followActivities();
        assertTrue(d.top() instanceof CartoonListActivityV2Pic);
        TvRecyclerView episodes = d.top().findViewById(R.id.rv_video);
        assertTrue(AppHost.waitFor(() -> episodes.getAdapter().getItemCount() == 14, 5000));
        assertEquals(Arrays.asList("1-10", "11-14"),
                ((VideoCollAdapter) ((TvRecyclerView) d.top().findViewById(R.id.rv_coll)).getAdapter()).getData());
        int played = AppHost.mediaSources().size();
        // On the cover page one press down focuses the full-screen button.
        d.press("DPAD_DOWN");
        assertEquals(R.id.v_full, d.focused().getId());
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof PlayActivity);
        // The player starts at the first episode, rid 100101, even though no episode was picked.
        assertEquals(100101, DuoPlayer.Video().getCurrentChapter().mRid);
        // Playback starts asynchronously, so the test waits for a new source before checking that
        // it goes through the local proxy.
        assertTrue(AppHost.waitFor(() -> !Browse.sourcesSince(played).isEmpty(), 5000));
        assertTrue(Browse.sourcesSince(played).get(0).matches("http://127\\.0\\.0\\.1:\\d+/media/clip_a_h264\\.mp4"));
    }

    /**
     * The resource id of every row in the collection table, in load order.
     */
    private static List<Integer> rids() {
        List<Integer> r = new ArrayList<>();
        for (CollData c : DaoDbMgr.Ins().getCollDbHelper().loadAll()) {
            r.add(c.getRid());
        }
        return r;
    }
}

/*
 * Tests the home screen's tab bar and its paged grid against ContentServerProcess. Each test
 * launches through its own KeyDriver and reads views by id from the top activity. The small
 * helpers return -1, an empty list or false while the grid is not yet laid out, so AppHost.waitFor
 * can poll them without a null check. The failure tests switch on failing requests in
 * ContentServerProcess and reset them in finally, so a failed assertion does not carry the failure
 * into later tests. restart() finishes the activity and launches again, to show the selected tab
 * survives a new start.
 */
package com.melnodex.child.story4tv.view.frg;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ConsentGivenApp;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The home's tab bar (CategoryFrg) and the focused tab's paged grid (VideoHomeFrgN), against the stand-in. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeTest {
    private final KeyDriver d = new KeyDriver(System.out, false);

    @Test
    public void tabsFromTheServerAndTheFocusedTabsGridWithCoversPagedOnScroll() throws Exception {
        d.launch(null);
        d.press("DPAD_CENTER"); // consent
        // 搜索 and 我的 come first, ahead of the server's tabs, and focus opens on the first server
        // tab.
        assertEquals(asList("搜索", "我的", "动画片", "儿歌", "学本领", "精选"), Screens.texts(view(R.id.rv_top)));
        assertEquals("动画片", text(d.focused()));
        assertTrue(AppHost.waitFor(() -> gridTexts().containsAll(asList("小熊船长", "彩虹小镇", "恐龙探险队", "动物乐园")), 3000));
        assertEquals("2 nav tiles, then the 4 items", 6, count());
        assertTrue("covers from the stand-in (90 px high), not the placeholder", AppHost.waitFor(() -> coversLoaded(grid()), 5000));

        d.press("DPAD_RIGHT");
        assertEquals("儿歌", text(d.focused()));
        assertTrue(AppHost.waitFor(() -> gridTexts().containsAll(asList("刷牙歌", "洗手歌")), 3000));
        assertFalse(gridTexts().contains("小熊船长"));

        d.press("DPAD_RIGHT");
        d.press("DPAD_RIGHT");
        assertEquals("精选", text(d.focused()));
        // Counts 30 and 34 are checked, so the first page holds 30 of the 34 items.
        assertTrue(AppHost.waitFor(() -> count() == 30, 3000)); // page 1 of 34
        d.press("DPAD_DOWN");
        assertTrue("down goes into the grid", Screens.within(d.focused(), grid()));
        d.press("DPAD_UP");
        assertEquals("up comes back to the tab", "精选", text(d.focused()));
        // Each press moves focus one row down. The loop stops as soon as the count changes, that
        // is when page 2 arrives, and the limit of 10 presses keeps a missing load from looping
        // forever.
        for (int i = 0; i < 10 && count() == 30; i++) {
            d.press("DPAD_DOWN");
        }
        // 34 is the 30 items of page 1 plus the 4 left on page 2.
        assertEquals("the last row loads page 2", 34, count());
        assertTrue(Screens.within(d.focused(), grid()));
        assertTrue("the focused item stays on screen", d.focused().getGlobalVisibleRect(new Rect()));
    }

    @Test
    @Config(application = ConsentGivenApp.class)
    public void theLastTabIsSelectedAgainOnTheNextStart() throws Exception {
        d.launch(null);
        // With consent stored, launch lands straight on the home with 动画片 focused, so one press to
        // the right selects 儿歌.
        d.press("DPAD_RIGHT");
        assertEquals("儿歌", text(d.focused()));
        restart();
        assertEquals("儿歌", text(d.focused()));
        assertTrue(AppHost.waitFor(() -> gridTexts().contains("刷牙歌"), 3000));

        // Two presses to the left from 儿歌 pass 动画片 and stop on 我的.
        d.press("DPAD_LEFT");
        d.press("DPAD_LEFT");
        assertEquals("我的", text(d.focused()));
        restart();
        assertEquals("a fixed tab too", "我的", text(d.focused()));
    }

    @Test
    public void builtInTabsWhenTheServerGivesNoneAndTheEmptyViewForAListWithNothing() throws Exception {
        // With "none" this test expects the built-in tab list. The null second argument in the
        // next test expects the failed view instead.
        ContentServerProcess.failRequests("maintab", "none");
        try {
            d.launch(null);
            d.press("DPAD_CENTER");
            // The built-in list puts 儿歌 ahead of 动画片 and focuses it, unlike the server's order.
            assertEquals(asList("搜索", "我的", "儿歌", "动画片", "学本领", "故事", "英文动画"), Screens.texts(view(R.id.rv_top)));
            assertEquals("儿歌", text(d.focused()));
            // the stand-in has no list for the built-in rid 29
            assertTrue(AppHost.waitFor(() -> shown(right().findViewById(R.id.empty_data_layout)), 3000));
            assertFalse(shown(grid()));
        } finally {
            // Clears the failure so that later tests get normal replies.
            ContentServerProcess.failRequests(null, null);
        }
    }

    @Test
    public void failedViewsWhenTheServerErrsAndRetry() throws Exception {
        ContentServerProcess.failRequests("maintab", null);
        try {
            d.launch(null);
            d.press("DPAD_CENTER");
            assertTrue("the tab bar failed: retry has focus", AppHost.waitFor(() -> d.focused().getId() == R.id.load_failed_tv, 5000));
            assertFalse(view(R.id.rv_top).isShown());

            ContentServerProcess.failRequests(null, null);
            // The tab request is restored before the retry and list requests are made to fail, so
            // the retry fills the bar but the grid fails.
            ContentServerProcess.failRequests("getlist", null);
            d.press("DPAD_CENTER"); // retry
            assertEquals("动画片", text(d.focused()));
            assertTrue("the grid failed", AppHost.waitFor(() -> shown(right().findViewById(R.id.load_failed_layout)), 5000));
        } finally {
            ContentServerProcess.failRequests(null, null);
        }
    }

    /** The home ends (its activity finishes) and the app is started again from the launcher, as by the user. */
    private void restart() throws Exception {
        // Finishing and idling lets the old home tear down before the new launch, so the focus
        // then seen comes from stored state.
        d.top().finish();
        d.idle(100);
        d.launch(null);
    }

    private View view(int id) {
        return d.top().findViewById(id);
    }

    private ViewGroup right() {
        return (ViewGroup) view(R.id.v_right_container);
    }

    private RecyclerView grid() {
        return right().findViewById(R.id.gv_content);
    }

    private int count() {
        RecyclerView g = grid();
        // -1 while the grid is absent, so count() == 30 stays false until the grid exists.
        return g == null ? -1 : g.getAdapter().getItemCount();
    }

    private List<String> gridTexts() {
        RecyclerView g = grid();
        return g == null ? asList() : Screens.texts(g);
    }

    /**
     * Every laid-out item must show a BitmapDrawable exactly 90 px high. Any other drawable or
     * height means the placeholder is still shown.
     */
    private static boolean coversLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable dr = ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_img)).getDrawable();
            if (!(dr instanceof BitmapDrawable) || ((BitmapDrawable) dr).getBitmap().getHeight() != 90) {
                return false;
            }
        }
        // An empty grid would pass the loop, so it counts as not loaded.
        return grid.getChildCount() > 0;
    }

    private static boolean shown(View v) {
        // A missing view counts as not shown.
        return v != null && v.isShown();
    }

    private static String text(View v) {
        // When focus is not a TextView, the view's own string is returned, and "null" when nothing
        // is focused, so a failed assertion still shows what had focus.
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(v);
    }
}

package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.view.adapter.SearchData;
import com.melnodex.child.story4tv.view.adapter.SearchKeyAdapter;
import com.melnodex.child.story4tv.view.adapter.SearchMultiAdapter;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** The search screen as SearchMainFragment opens it, driven with D-pad keys against the stand-in. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SearchActivityTest {
    private KeyDriver d;

    private Activity openSearch() throws Exception {
        d = KeyDriver.home(); // agree: home opens
        SearchActivity.doStart(d.top());
        d.idle(1000);
        assertTrue(d.top() instanceof SearchActivity);
        return d.top();
    }

    private void keys(String keys) throws Exception {
        for (String k : keys.split(" ")) {
            d.press(k);
        }
    }

    /** Waits up to 5 s for the list to become the expected one: the stand-in's reply may land late. */
    private static void assertList(Supplier<List<String>> list, String... expected) {
        AppHost.waitFor(() -> Arrays.asList(expected).equals(list.get()), 5000);
        assertEquals(Arrays.asList(expected), list.get());
    }

    private static List<String> keywords(Activity a) {
        return ((SearchKeyAdapter) ((TvRecyclerView) a.findViewById(R.id.list_result)).getAdapter()).getData();
    }

    /** Item types and names of the results, e.g. "3 恐龙探险队". */
    private static List<String> results(Activity a) {
        List<String> out = new ArrayList<>();
        for (SearchData s : ((SearchMultiAdapter) ((TvRecyclerView) a.findViewById(R.id.list_video)).getAdapter()).getData()) {
            out.add(s.getItemType() + (s.getData() == null ? "" : " " + s.getData().mName));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void typedLettersGetSuggestionsAndAKeywordWithoutMatchesShowsTheRandomPicks() throws Exception {
        Activity a = openSearch();
        assertEquals(a.getString(R.string.hot_search), text(a, R.id.tv_title));
        assertList(() -> keywords(a), "小熊船长", "星空列车", "字母歌", "恐龙探险队", "刷牙歌");
        keys("DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_CENTER"); // D
        assertEquals("D", text(a, R.id.input_tv));
        assertEquals(a.getString(R.string.guss_search), text(a, R.id.tv_title));
        assertList(() -> keywords(a), "动物乐园");
        // off the keyboard's right edge onto the suggestion, which is searched: nothing has that name
        keys("DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT");
        assertList(() -> results(a), "6", "7 小熊船长", "7 字母歌", "7 刷牙歌");
        // into the results: the first pick takes focus, not the "nothing found" line
        keys("DPAD_RIGHT");
        assertEquals("小熊船长", ((TextView) d.focused().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aKeywordWithMatchesListsThemAndOneOpensTheDetailPage() throws Exception {
        Activity a = openSearch();
        keys("DPAD_DOWN DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_CENTER DPAD_RIGHT DPAD_CENTER"); // K L
        assertEquals("KL", text(a, R.id.input_tv));
        assertList(() -> keywords(a), "恐龙探险队", "恐龙");
        keys("DPAD_RIGHT");
        assertList(() -> results(a), "1", "3 恐龙探险队", "2", "4 恐龙探险队 第1集", "4 恐龙探险队 第2集",
                "4 恐龙探险队 第3集", "4 恐龙探险队 第4集", "4 恐龙探险队 第5集");
        keys("DPAD_RIGHT DPAD_CENTER"); // the collection
        assertTrue(d.top() instanceof CartoonListActivity);
        keys("BACK");
        assertTrue(d.top() == a);
        // Left from a lower result row lands in the keyboard panel, which scrolls back into view
        keys("DPAD_DOWN DPAD_DOWN DPAD_LEFT");
        assertEquals(R.id.skbContainer, d.focused().getId());
        assertEquals(0, a.findViewById(R.id.hsv_content).getScrollX());
    }
}

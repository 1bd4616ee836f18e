/*
 * Fills the collection and history tables directly, the way the detail page and the player do,
 * then reads back what the Mine tab and the full-list screens show. Collections appear newest
 * first, four on the Mine tab and all in CollActivity; history is grouped under day headings by
 * each row's time. titles() pulls item titles out of the visible-text dump, and bean() and row()
 * build the beans and history rows that get inserted.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.db.data.HisData;
import com.melnodex.child.story4tv.db.helper.DbRows;
import com.melnodex.child.story4tv.db.helper.HisDbHelper;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.melnodex.child.story4tv.view.adapter.HisMoreAdapter;
import com.melnodex.child.story4tv.view.adapter.HisMoreData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Collection and history from the local database (with the Mine tab's lists). */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CollHisActivityTest {
    /**
     * Milliseconds in a day, used to date history rows back.
     */
    private static final long DAY = 86400000L;
    private KeyDriver d;

    @Test
    public void collectedItemsShowFourOnMineTabAllInTheCollectionAndOpenTheDetailPage() throws Exception {
        d = KeyDriver.home();
        String[] names = {"小熊船长", "彩虹小镇", "恐龙探险队", "星空列车", "字母歌"};
        for (int i = 0; i < names.length; i++) {
            DaoDbMgr.Ins().getCollDbHelper().insertItem(bean(1001 + i, 201, names[i])); // as the detail page collects
            // Keeps the inserts at different milliseconds, so the newest-first order the assertion
            // expects can't tie.
            Thread.sleep(2);
        }
        Browse.toMineTab(d);
        // Only the four newest are shown, so 小熊船长, inserted first, is left out.
        assertEquals("[1.字母歌, 2.星空列车, 3.恐龙探险队, 4.彩虹小镇]", titles(Screens.visibleText(d.topWindow())).toString());
        d.press("DPAD_RIGHT");
        d.press("DPAD_UP"); // the "more" row
        assertEquals(R.id.v_coll, d.focused().getId());
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof CollActivity);
        assertEquals("[1.字母歌, 2.星空列车, 3.恐龙探险队, 4.彩虹小镇, 5.小熊船长]", titles(Screens.visibleText(d.topWindow())).toString());
        // Right, then OK, opens the second entry, 星空列车, which was inserted with rid 1001 + 3 =
        // 1004.
        d.press("DPAD_RIGHT");
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof CartoonListActivity);
        assertEquals(1004, ((CommonBean) d.top().getIntent().getParcelableExtra("PARAM_BEAN")).mRid);
    }

    @Test
    public void playedEpisodesGroupUnderTheirDayInHistoryAndAnItemResumesItsEpisode() throws Exception {
        d = KeyDriver.home();
        HisDbHelper his = DaoDbMgr.Ins().getHisDbHelper();
        long now = System.currentTimeMillis();
        // DbRows.insert stores rows with explicit times 30, 3 and 1 days back; insertVideo rows
        // get the current time.
        DbRows.insert(his, row(1006, "数字王国", 100602, now - 30 * DAY));
        DbRows.insert(his, row(1005, "字母歌", 100501, now - 3 * DAY));
        DbRows.insert(his, row(1004, "星空列车", 100403, now - DAY));
        his.insertVideo(bean(100201, 1002, "彩虹小镇 第1集"), bean(1002, 201, "彩虹小镇")); // as the player does
        Thread.sleep(2);
        his.insertVideo(bean(100103, 1001, "小熊船长 第3集"), bean(1001, 201, "小熊船长"));
        Browse.toMineTab(d);
        // The Mine tab shows the four newest; 数字王国, at 30 days, is fifth and left out.
        assertEquals("[小熊船长 小熊船长 第3集, 彩虹小镇 彩虹小镇 第1集, 星空列车 星空列车 第3集, 字母歌 字母歌 第1集]",
                titles(Screens.visibleText(d.topWindow())).toString());
        // Down, right, then up reaches the history "more" row.
        d.press("DPAD_DOWN");
        d.press("DPAD_RIGHT");
        d.press("DPAD_UP"); // the "more" row
        assertEquals(R.id.v_his, d.focused().getId());
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof HisActivity);
        List<String> rows = new ArrayList<>();
        for (HisMoreData row : ((HisMoreAdapter) ((RecyclerView) d.top().findViewById(R.id.rv)).getAdapter()).getData()) {
            // Heading rows give their title and item rows their episode name, so both appear in
            // one list in adapter order.
            rows.add(row.getItemType() == HisMoreData.TYPE_TITLE ? row.getTitle() : row.getData().getChildName());
        }
        // 3 days back falls under 一周内 and 30 days under 更早.
        assertEquals("[今天, 小熊船长 第3集, 彩虹小镇 第1集, 昨天, 星空列车 第3集, 一周内, 字母歌 第1集, 更早, 数字王国 第2集]", rows.toString());
        String text = Screens.visibleText(d.topWindow());
        assertTrue(text, text.contains("tv_item_title: 今天") && text.contains("tv_title: 小熊船长 小熊船长 第3集"));
        // The first item, 小熊船长 第3集, has focus; the player is opened with its book as pid and its
        // episode as rid.
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof PlayActivity);
        assertEquals(1001, d.top().getIntent().getIntExtra(PlayActivity.PARAM_PID, 0));
        assertEquals(100103, d.top().getIntent().getIntExtra(PlayActivity.PARAM_RID, 0));
    }

    /** The item titles of the Mine tab's or a grid's visible tiles, in screen order. */
    private static List<String> titles(String visibleText) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("tv_title: (.*\\S)").matcher(visibleText);
        while (m.find()) {
            // Only numbered titles such as "1.字母歌" or two-part ones such as "小熊船长 小熊船长 第3集" are
            // kept, which drops tiles whose title has neither form.
            if (m.group(1).matches("\\d+\\..*|.* .*")) {
                out.add(m.group(1));
            }
        }
        return out;
    }

    private static CommonBean bean(int rid, int pid, String name) {
        CommonBean b = new CommonBean();
        b.mRid = rid;
        b.mPid = pid;
        b.mName = name;
        // Episode ids such as 100103 are above 10000 and get method 16; book ids such as 1001 get
        // 15.
        b.mMethod = rid > 10000 ? 16 : 15;
        b.mImgUrl = "https://api.videohost.example/img/c_" + rid + ".png";
        return b;
    }

    private static HisData row(int book, String name, int episode, long time) {
        // The episode number is the id mod 100, so 100602 gives 第2集; the book bean is placed under
        // pid 201.
        return HisData.frCommonBean(bean(episode, book, name + " 第" + episode % 100 + "集"), bean(book, 201, name), null, time);
    }
}

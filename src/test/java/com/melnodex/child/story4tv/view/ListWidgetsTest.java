package com.melnodex.child.story4tv.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.db.helper.CollDbHelper;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.view.activity.CollActivity;
import com.melnodex.child.story4tv.view.adapter.CategoryAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The list stand-ins (BaseQuickAdapter, TvRecyclerView) as the app's adapters and screens use them. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ListWidgetsTest {
    @Test
    public void collectedItemsAreBoundIntoTheCollectionGrid() {
        DaoDbMgr.Ins().init(RuntimeEnvironment.getApplication());
        CollDbHelper coll = DaoDbMgr.Ins().getCollDbHelper();
        coll.insertItem(new CommonBean(1001, "小猪佩奇"));
        SystemClock.sleep(10);
        coll.insertItem(new CommonBean(1002, "汪汪队"));
        RecyclerView rv = Robolectric.buildActivity(CollActivity.class).setup().get().findViewById(R.id.rv);
        // newest first, numbered from 1
        assertEquals(Arrays.asList("1.汪汪队", "2.小猪佩奇"), Arrays.asList(title(rv, 0), title(rv, 1)));
    }

    @Test
    public void dpadOnTheTabBarSelectsTheNextTabForTheHome() throws Exception {
        KeyDriver d = new KeyDriver(System.out, false);
        d.launch(null);
        d.press("DPAD_CENTER"); // privacy: agree, home opens
        RecyclerView tabs = d.top().findViewById(R.id.rv_top);
        if (!tabs.hasFocus()) {
            d.press("DPAD_DOWN"); // from the header buttons down to the tab bar
        }
        int from = tabs.getChildAdapterPosition(tabs.getFocusedChild());
        d.press("DPAD_RIGHT");
        int to = tabs.getChildAdapterPosition(tabs.getFocusedChild());
        assertEquals(from + 1, to);
        // CategoryFrg's OnItemListener remembers the selected tab
        CommonBean tab = ((CategoryAdapter) tabs.getAdapter()).getItem(to);
        assertEquals(tab.mRid, AppSPUtils.loadPrefInt("sp_key_tab_id", 0));
        assertEquals(tab.mName, ((TextView) tabs.getFocusedChild()).getText().toString());
    }

    private static String title(RecyclerView rv, int pos) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tv_title)).getText().toString();
    }
}

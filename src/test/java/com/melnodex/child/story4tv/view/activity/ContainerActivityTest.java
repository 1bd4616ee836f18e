/*
 * Opens the sub-category grid the way the home does for a tile with method 100, waits for its
 * three served items, then moves right to one of them and checks that its detail page loads with
 * that title.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A home tile with method 100 opens the sub-category grid (ContainerActivity + CartoonCategoryFragment). */
@RunWith(AppRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ContainerActivityTest {
    @Test
    public void subCategoryShowsItsServedGridAndAnItemOpensItsDetailPage() throws Exception {
        KeyDriver d = KeyDriver.home();
        // what the home does for a tile with method 100
        CommonBean tile = new CommonBean(3001, 100, "动物乐园", null);
        ContainerActivity.startCartoonCategory(d.top(), tile, "default", 201);
        d.followActivities();
        assertTrue(d.top() instanceof ContainerActivity);
        TvRecyclerView rv = d.top().findViewById(R.id.rv);
        // The adapter is set only after the data arrives, so it is checked for null before its
        // count is read.
        assertTrue(AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3, 5000));
        d.idle(300);
        String text = Screens.visibleText(d.topWindow());
        assertTrue(text, text.contains("动物乐园") && text.contains("小猴子") && text.contains("企鹅一家")
                && text.contains("森林音乐会"));

        // At most three presses right, stopping once the wanted tile has focus; the assertion
        // after the loop fails if it never does.
        for (int i = 0; i < 3 && !"企鹅一家".equals(Browse.title(d.focused())); i++) {
            d.press("DPAD_RIGHT");
        }
        assertEquals("企鹅一家", Browse.title(d.focused()));
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof CartoonListActivity);
        TextView title = d.top().findViewById(R.id.tv_title);
        // The detail title is filled in after the page's own request returns, hence the wait.
        assertTrue(AppHost.waitFor(() -> "企鹅一家".equals(title.getText().toString()), 5000));
    }
}

package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Steps the browse and play tests share: a detail page, D-pad walks to an episode or the Mine tab, a phone login. */
final class Browse {
    private Browse() {
    }

    /** The detail page of a collection, opened as the home, search, favourites and history open it. */
    static void detail(KeyDriver d, int rid, String name) throws Exception {
        DVideoPlayer.getIns().openDetailPage(d.top(), new CommonBean(rid, name), "default", 0);
        d.followActivities();
        TvRecyclerView episodes = d.top().findViewById(R.id.rv_video);
        assertTrue(AppHost.waitFor(() -> episodes.getAdapter().getItemCount() > 0, 5000));
        d.idle(300);
    }

    /** From the home: onto the tab row, left to 我的 (the second tab), down into its user card. */
    static void toMineTab(KeyDriver d) throws Exception {
        if (!Screens.within(d.focused(), d.top().findViewById(R.id.rv_top))) {
            d.press("DPAD_DOWN");
        }
        for (int i = 0; i < 8 && !"我的".equals(((TextView) d.focused().findViewById(R.id.tv_title)).getText().toString()); i++) {
            d.press("DPAD_LEFT");
        }
        d.press("DPAD_DOWN");
        assertEquals(R.id.v_container_user, d.focused().getId());
    }

    /** On the detail page: down to the episode row, along it to episode n (1-based). */
    static void toEpisode(KeyDriver d, int n) throws Exception {
        View rv = d.top().findViewById(R.id.rv_video);
        for (int i = 0; i < 4 && !Screens.within(d.focused(), rv); i++) {
            d.press("DPAD_DOWN");
        }
        assertTrue(Screens.within(d.focused(), rv));
        for (int i = 0; i < 40 && episode(d.focused()) != n; i++) {
            d.press(episode(d.focused()) < n ? "DPAD_RIGHT" : "DPAD_LEFT");
        }
        assertTrue(title(d.focused()), episode(d.focused()) == n);
    }

    /** The number of a focused episode ("… 第n集"), else -1. */
    private static int episode(View v) {
        String t = title(v);
        return t == null || !t.matches(".*第\\d+集") ? -1 : Integer.parseInt(t.replaceAll(".*第(\\d+)集", "$1"));
    }

    static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The tv_title of a focused tile or episode. */
    static String title(View v) {
        View t = v == null || v instanceof TextView ? null : v.findViewById(R.id.tv_title);
        return t instanceof TextView ? ((TextView) t).getText().toString() : null;
    }

    /** The media sources the host's player got after the first n. */
    static List<String> sourcesSince(int n) {
        List<String> all = AppHost.mediaSources();
        return new ArrayList<>(all.subList(Math.min(n, all.size()), all.size()));
    }

    /** The code the stand-in sent to the phone, or null. */
    static String code(String phone) {
        JsonObject o = ContentServerProcess.find("codes", "phone", phone);
        return o == null ? null : o.get("code").getAsString();
    }

    /** A fresh phone user (number prefix, then 8 digits) logged in through the app's own code request and
     *  UserMgr.loginCode, with the code the stand-in sent. */
    static DuoUser login(String prefix) {
        String phone = String.format(Locale.US, "%s%08d", prefix, System.nanoTime() % 100000000L);
        RequestPovider.byEncrypJson().asyncPost(UrlManager.getVerifyCode(phone), null, false,
                new HttpRequestListener.SimpleRemoteListener<>(), re -> { }, true);
        assertTrue(AppHost.waitFor(() -> code(phone) != null, 5000));
        UserMgr.getIns().loginCode(phone, code(phone), null);
        assertTrue(AppHost.waitFor(() -> UserMgr.getIns().getCurUser() != null, 5000));
        return UserMgr.getIns().getCurUser();
    }
}

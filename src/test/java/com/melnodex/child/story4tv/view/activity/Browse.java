package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Steps the browse and play tests share: the home from the launcher, a detail page, D-pad walks to an episode. */
final class Browse {
    private Browse() {
    }

    /** The launcher, consent, the home. */
    static KeyDriver home() throws Exception {
        KeyDriver d = new KeyDriver(System.out, false);
        d.launch(null);
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof MainActivity);
        return d;
    }

    /** The detail page of a collection, opened as the home, search, favourites and history open it. */
    static void detail(KeyDriver d, int rid, String name) throws Exception {
        DVideoPlayer.getIns().openDetailPage(d.top(), new CommonBean(rid, name), "default", 0);
        d.followActivities();
        TvRecyclerView episodes = d.top().findViewById(R.id.rv_video);
        assertTrue(AppHost.waitFor(() -> episodes.getAdapter().getItemCount() > 0, 5000));
        d.idle(300);
    }

    /** On the detail page: down to the episode row, along it to episode n (1-based). */
    static void toEpisode(KeyDriver d, int n) throws Exception {
        View rv = d.top().findViewById(R.id.rv_video);
        for (int i = 0; i < 4 && !within(d.focused(), rv); i++) {
            d.press("DPAD_DOWN");
        }
        assertTrue(within(d.focused(), rv));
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

    private static boolean within(View v, View parent) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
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

    /** Lines of the stand-in's state file (server.log, playlog.jsonl, ...). */
    static List<String> state(String name) throws Exception {
        Path f = Paths.get(System.getProperty("stub.state"), name);
        return Files.exists(f) ? Files.readAllLines(f, StandardCharsets.UTF_8) : new ArrayList<>();
    }
}

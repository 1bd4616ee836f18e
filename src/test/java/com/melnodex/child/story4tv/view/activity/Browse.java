package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
    static List<String> state(String name) {
        Path f = Paths.get(System.getProperty("stub.state"), name);
        try {
            return Files.exists(f) ? Files.readAllLines(f, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first line of the stand-in's state file kind.jsonl whose key has the value. */
    static JsonObject find(String kind, String key, String value) {
        for (String line : state(kind + ".jsonl")) {
            JsonObject o = JsonParser.parseString(line).getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** How many lines of the stand-in's log hold the part. */
    static int count(String part) {
        int n = 0;
        for (String line : state("server.log")) {
            n += line.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The code the stand-in sent to the phone, or null. */
    static String code(String phone) {
        JsonObject o = find("codes", "phone", phone);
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

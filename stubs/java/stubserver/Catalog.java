// Stand-in for the app's content server: the catalogue endpoints (bbtv.php types conf/getlist/gethome/search/
// hotkey/py2key/viplist/geturl, bb.php type=maintab), computed from catalog.json, which is re-read when it changes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.melnodex.child.story4tv.base.utils.MagicCrypt;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

class Catalog {
    /** Keys of catalog.json items the app never sees. */
    private static final Set<String> INTERNAL = new LinkedHashSet<>(Arrays.asList("children", "nav", "kw", "episodes"));
    private static final String[] URL_KEYS = {"pic", "pic_h", "pic_v", "navpic", "starpic", "trial"};
    /** Search pages: collections come 30 to a page (the app shows 10, then 10 more per "more"), videos 10. */
    private static final int COLL_PAGE = 30, VIDEO_PAGE = 10;

    private final Path file;
    private final Path data;
    /** The update.onlinever that conf answers (--onlinever); null: as catalog.json says. */
    volatile Integer onlineVer;
    /** Whether a uid is a VIP user now (set by ContentServer from the accounts); VIP items' play urls go to them only. */
    java.util.function.LongPredicate vipUser = uid -> false;
    private static final ThreadLocal<Boolean> VIP_REQUEST = ThreadLocal.withInitial(() -> false);
    private final AtomicLong fresh = new AtomicLong();
    private long mtime = Long.MIN_VALUE;
    private Snap snap;

    /** One loaded state of catalog.json. */
    static class Snap {
        JsonObject root;
        String cdn;
        /** "mediahost": where the clips are served; plain http, as the player's caching proxy speaks no TLS. */
        String media;
        Map<Long, JsonObject> items = new LinkedHashMap<>();
    }

    Catalog(Path file, Integer onlineVer) throws IOException {
        this.file = file;
        this.data = file.getParent();
        this.onlineVer = onlineVer;
        snap();
    }

    synchronized Snap snap() {
        try {
            long m = Files.getLastModifiedTime(file).toMillis();
            if (m != mtime) {
                Snap s = new Snap();
                s.root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                s.cdn = Json.str(s.root, "cdnhost", "");
                s.media = Json.str(s.root, "mediahost", s.cdn);
                for (JsonElement e : Json.arr(s.root, "items")) {
                    s.items.put(Json.num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
                }
                for (JsonObject it : new ArrayList<>(s.items.values())) episodes(s, it);
                snap = s;
                mtime = m;
            }
        } catch (IOException e) {
            if (snap == null) throw new IllegalStateException("cannot read " + file, e);
        }
        return snap;
    }

    /** "episodes":{count, clip, size} makes a long collection's episodes (ids id*100+n) instead of listing them. */
    private static void episodes(Snap s, JsonObject it) {
        JsonObject ep = it.getAsJsonObject("episodes");
        if (ep == null) return;
        long pid = Json.num(it, "id", 0), size = Json.num(ep, "size", 0);
        String clip = Json.str(ep, "clip", "");
        JsonArray kids = new JsonArray();
        for (int n = 1; n <= Json.num(ep, "count", 0); n++) {
            JsonArray plist = new JsonArray();
            plist.add(Json.obj("vq", 2, "vc", 1, "size", size, "url", clip));
            s.items.put(pid * 100 + n, Json.obj("id", pid * 100 + n, "pid", pid, "name", Json.str(it, "name", "") + " 第" + n + "集",
                    "method", 16, "pic", Json.str(it, "pic", ""), "duration", 3, "filesize", size, "downurl", clip, "vip", 0,
                    "plist", plist));
            kids.add(pid * 100 + n);
        }
        it.add("children", kids);
    }

    JsonObject bbtv(Map<String, String> q) {
        Snap s = snap();
        String type = q.getOrDefault("type", "");
        int pg = Math.max(0, num(q, "pg", 0));
        VIP_REQUEST.set(vipUser.test(num(q, "uid", 0)));
        switch (type) {
            case "conf":
                return conf(s);
            case "getlist":
                return getList(s, num(q, "pid", 0), pg, num(q, "ps", 30));
            case "gethome": {
                List<JsonObject> tabs = list(s, Json.arr(s.root, "tabs"));
                return paged(s, Json.obj("ret", 200), "list", tabs, pg, num(q, "ps", 30));
            }
            case "search":
                return search(s, q.getOrDefault("keyword", ""), pg, num(q, "method", 0));
            case "hotkey":
                return withItems(s, Json.obj("ret", 200, "hotkey", Json.arr(s.root, "hotkeys").deepCopy()),
                        "video", list(s, Json.arr(s.root, "hotvideos")));
            case "py2key":
                return py2key(s, q.getOrDefault("pinyin", ""), pg, num(q, "ps", 30));
            case "viplist": {
                JsonArray plans = new JsonArray();
                for (JsonElement p : Json.arr(s.root, "vipplans")) {
                    JsonObject o = p.getAsJsonObject().deepCopy();
                    o.remove("days");
                    o.addProperty("tagUrl", join(s.cdn, Json.str(o, "tagUrl", "")));
                    plans.add(o);
                }
                return Json.obj("ret", 200, "list", plans);
            }
            default:
                return Json.obj("ret", 400, "msg", "unknown type " + type);
        }
    }

    /** bb.php (v1): type=maintab gives the top tabs under tag "94", urls absolute (no cdnhost is read there). */
    JsonObject bbV1(Map<String, String> q) {
        Snap s = snap();
        if (!"maintab".equals(q.get("type"))) return Json.obj("ret", 400, "msg", "unknown type " + q.get("type"));
        JsonArray tabs = new JsonArray();
        for (JsonObject t : list(s, Json.arr(s.root, "tabs"))) tabs.add(out(s, t, true));
        return Json.obj("ret", 200, "hasmore", 0, "curpage", 1, "94", tabs);
    }

    private JsonObject conf(Snap s) {
        JsonObject c = s.root.getAsJsonObject("config");
        JsonObject up = c.getAsJsonObject("update");
        Integer set = onlineVer;
        long ver = set != null ? set : Json.num(up, "onlinever", 0);
        return Json.obj("ret", 200, "videoplay", Json.obj("videocache", Json.num(c, "videocache", 0)),
                "update", Json.obj("onlinever", ver, "apkurl", join(s.cdn, Json.str(up, "apkurl", ""))));
    }

    /** Root = the parent item's fields + list:{hasmore,curpage,data} (+ nav:{data} where the parent has one). */
    private JsonObject getList(Snap s, long pid, int pg, int ps) {
        JsonObject parent = s.items.get(pid);
        if (parent == null) return Json.obj("ret", 404, "msg", "no such id " + pid, "id", pid);
        List<JsonObject> kids = list(s, Json.arr(parent, "children"));
        List<JsonObject> page = page(kids, pg, ps);
        List<JsonObject> nav = list(s, Json.arr(parent, "nav"));
        List<JsonObject> all = new ArrayList<>(page);
        all.addAll(nav);
        all.add(parent);
        boolean abs = needAbs(all);
        JsonObject r = out(s, parent, abs);
        r.addProperty("ret", 200);
        r.add("list", Json.obj("hasmore", (pg + 1) * (long) ps < kids.size() ? 1 : 0, "curpage", pg + 1,
                "data", array(s, page, abs)));
        if (!nav.isEmpty()) r.add("nav", Json.obj("data", array(s, nav, abs)));
        if (!abs) r.addProperty("cdnhost", s.cdn);
        return r;
    }

    private JsonObject search(Snap s, String keyword, int pg, int method) {
        Set<String> words = wordsFor(s, keyword);
        List<JsonObject> colls = new ArrayList<>(), vids = new ArrayList<>();
        List<JsonObject> tabs = list(s, Json.arr(s.root, "tabs")); // a tab (儿歌 is one) is no search hit
        for (JsonObject it : s.items.values()) {
            long m = Json.num(it, "method", 0);
            if ((m == 15 || m == 16) && !tabs.contains(it) && matches(it, words)) (m == 15 ? colls : vids).add(it);
        }
        List<JsonObject> pc = page(colls, pg, COLL_PAGE), pv = page(vids, pg, VIDEO_PAGE);
        List<JsonObject> rand = colls.isEmpty() && vids.isEmpty() ? list(s, Json.arr(s.root, "rand")) : new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(pc);
        all.addAll(pv);
        all.addAll(rand);
        boolean abs = needAbs(all);
        boolean moreV = (pg + 1) * VIDEO_PAGE < vids.size();
        JsonArray lists = new JsonArray();
        if (method == 0 || method == 15) {
            lists.add(Json.obj("method", 15, "hasmore", (pg + 1) * COLL_PAGE < colls.size() ? 1 : 0,
                    "curpage", pg + 1, "list", array(s, pc, abs)));
        }
        if (method == 0 || method == 16) {
            lists.add(Json.obj("method", 16, "hasmore", moreV ? 1 : 0, "curpage", pg + 1, "list", array(s, pv, abs)));
        }
        JsonObject r = Json.obj("ret", 200, "hasmore", moreV ? 1 : 0, "list", lists);
        if (!rand.isEmpty()) r.add("rand", array(s, rand, abs));
        if (!abs) r.addProperty("cdnhost", s.cdn);
        return r;
    }

    /** The keyword itself, plus every catalogue keyword whose pinyin or initials start with it. */
    private static Set<String> wordsFor(Snap s, String keyword) {
        Set<String> w = new LinkedHashSet<>();
        String k = keyword.trim().toLowerCase();
        if (k.isEmpty()) return w;
        w.add(k);
        for (JsonElement e : Json.arr(s.root, "keywords")) {
            JsonObject o = e.getAsJsonObject();
            if (Json.str(o, "py", "").startsWith(k) || Json.str(o, "abbr", "").startsWith(k)) w.add(Json.str(o, "word", ""));
        }
        return w;
    }

    private static boolean matches(JsonObject it, Set<String> words) {
        String name = Json.str(it, "name", "").toLowerCase();
        for (String w : words) {
            if (name.contains(w)) return true;
            for (JsonElement k : Json.arr(it, "kw")) if (k.getAsString().contains(w)) return true;
        }
        return false;
    }

    private JsonObject py2key(Snap s, String pinyin, int pg, int ps) {
        String p = pinyin.trim().toLowerCase();
        List<String> hits = new ArrayList<>();
        for (JsonElement e : Json.arr(s.root, "keywords")) {
            JsonObject o = e.getAsJsonObject();
            String word = Json.str(o, "word", "");
            if (!p.isEmpty() && (Json.str(o, "abbr", "").startsWith(p) || Json.str(o, "py", "").startsWith(p)
                    || word.contains(pinyin.trim()))) {
                hits.add(word);
            }
        }
        JsonArray list = new JsonArray();
        for (String w : page(hits, pg, ps)) list.add(w);
        return Json.obj("ret", 200, "list", list, "hasmore", (pg + 1) * (long) Math.max(ps, 1) < hits.size() ? 1 : 0,
                "curpage", pg + 1);
    }

    /** geturl: oriurl is base64 of a URL; a file this server holds gets a fresh URL on the same host, anything else "". */
    String freshUrl(String raw) {
        try {
            String b64 = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
            URI u = URI.create(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8).trim());
            if (u.getPath() == null || ContentServer.served(data, u.getPath()) == null) return "";
            return u.getScheme() + "://" + u.getRawAuthority() + u.getRawPath() + "?t=" + System.currentTimeMillis() + "-" + fresh.incrementAndGet();
        } catch (Exception e) {
            return "";
        }
    }

    JsonObject plan(long id) {
        for (JsonElement p : Json.arr(snap().root, "vipplans")) {
            if (Json.num(p.getAsJsonObject(), "id", 0) == id) return p.getAsJsonObject();
        }
        return null;
    }

    /** An item as the app reads it: internal keys dropped, tracks filled, VIP downurl sealed with MagicCrypt
     *  (left out, with plist, unless the request's uid is a VIP user). */
    private static JsonObject out(Snap s, JsonObject it, boolean abs) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : it.entrySet()) {
            if (!INTERNAL.contains(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
        }
        JsonArray ch = Json.arr(it, "children");
        if (ch.size() > 0 && !o.has("tracks")) o.addProperty("tracks", ch.size());
        if (abs) {
            for (String k : URL_KEYS) if (o.has(k)) o.addProperty(k, join(s.cdn, Json.str(o, k, "")));
        }
        // clips sit on the media host, so their urls are absolute whenever it differs from cdnhost
        boolean absMedia = abs || !s.media.equals(s.cdn);
        if (absMedia) {
            for (JsonElement p : Json.arr(o, "plist")) {
                JsonObject po = p.getAsJsonObject();
                po.addProperty("url", join(s.media, Json.str(po, "url", "")));
            }
        }
        String down = Json.str(o, "downurl", "");
        if (Json.num(it, "vip", 0) > 0 && !VIP_REQUEST.get()) {
            // without a play url the app sends a user who isn't VIP to buy VIP
            o.remove("downurl");
            o.remove("plist");
        } else if (sealed(it)) o.addProperty("downurl", MagicCrypt.encryptString(join(s.media, down)));
        else if (absMedia && !down.isEmpty()) o.addProperty("downurl", join(s.media, down));
        return o;
    }

    /**
     * A sealed downurl cannot be joined to cdnhost by the app (the join would prefix the cipher text), so a
     * reply holding one leaves cdnhost out and carries absolute urls instead.
     */
    private static boolean sealed(JsonObject it) {
        return Json.num(it, "vip", 0) > 0 && !Json.str(it, "downurl", "").isEmpty();
    }

    private static boolean needAbs(Collection<JsonObject> items) {
        for (JsonObject it : items) if (sealed(it)) return true;
        return false;
    }

    private JsonObject withItems(Snap s, JsonObject r, String key, List<JsonObject> items) {
        boolean abs = needAbs(items);
        r.add(key, array(s, items, abs));
        if (!abs) r.addProperty("cdnhost", s.cdn);
        return r;
    }

    private JsonObject paged(Snap s, JsonObject r, String key, List<JsonObject> all, int pg, int ps) {
        r.addProperty("hasmore", (pg + 1) * (long) Math.max(ps, 1) < all.size() ? 1 : 0);
        r.addProperty("curpage", pg + 1);
        return withItems(s, r, key, page(all, pg, ps));
    }

    private static JsonArray array(Snap s, List<JsonObject> items, boolean abs) {
        JsonArray a = new JsonArray();
        for (JsonObject it : items) a.add(out(s, it, abs));
        return a;
    }

    private static List<JsonObject> list(Snap s, JsonArray ids) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : ids) {
            JsonObject it = s.items.get(e.getAsLong());
            if (it != null) l.add(it);
        }
        return l;
    }

    private static <T> List<T> page(List<T> all, int pg, int ps) {
        if (ps <= 0) ps = 30;
        long from = (long) pg * ps;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + ps)));
    }

    static String join(String cdn, String url) {
        if (url == null || url.isEmpty() || url.startsWith("http") || cdn.isEmpty()) return url;
        return cdn.replaceFirst("/+$", "") + "/" + url.replaceFirst("^/+", "");
    }

    static int num(Map<String, String> q, String k, int def) {
        try {
            return Integer.parseInt(q.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

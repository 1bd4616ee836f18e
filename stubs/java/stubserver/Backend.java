// Stand-in for the app's content server: accounts (phone code, WeChat-id registration, sessions), feedback,
// play checks, VIP orders (a billing stand-in: orders stay unpaid unless a test marks them paid), the TV-pay
// module's checkout API, play logs. State lives in memory and is appended as JSON lines under the state dir.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.melnodex.child.story4tv.base.utils.MagicCrypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Backend {
    private static final String API = "https://api.videohost.example";
    private static final String CHECKOUT = "https://checkout.example";
    private static final long CODE_TTL = 10 * 60 * 1000L;

    private final Catalog catalog;
    private final Path state;
    private final SecureRandom rnd = new SecureRandom();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, expiry millis}
    private final Set<String> sessions = new HashSet<>();         // uid|did
    final Map<String, JsonObject> orders = new LinkedHashMap<>(); // tid / order_id -> order
    private long nextUid = 100001;
    private long seq;

    Backend(Catalog catalog, Path state) throws IOException {
        this.catalog = catalog;
        this.state = state;
        Files.createDirectories(state);
    }

    /** The encrypted POST protocol: form act=<act>&data=MagicCrypt(json); the reply is MagicCrypt(json). */
    synchronized String encrypted(String path, Map<String, String> query, Map<String, String> form) {
        String act = form.getOrDefault("act", "");
        JsonObject in = null;
        try {
            in = JsonParser.parseString(MagicCrypt.decryptString(form.getOrDefault("data", ""))).getAsJsonObject();
        } catch (RuntimeException e) {
            // not a JSON object after decryption
        }
        JsonObject out;
        if (in == null) {
            out = err(400, "bad data");
        } else if (path.endsWith("/userv2.php")) {
            out = user(act, in);
        } else if (path.endsWith("/feedback.php")) {
            JsonObject rec = in.deepCopy();
            rec.add("query", toJson(query));
            record("feedback", rec);
            out = Json.obj("retCode", 200, "msg", "反馈成功");
        } else if (path.endsWith("/check.php")) {
            out = playCheck(act, in);
        } else {
            out = pay(act, in);
        }
        return MagicCrypt.encryptString(Json.ascii(out));
    }

    private JsonObject user(String act, JsonObject in) {
        String did = Json.str(in, "did", "");
        switch (act) {
            case "verifycode": {
                String phone = Json.str(in, "phone", "");
                if (!phone.matches("1\\d{10}")) return err(400, "手机号格式不正确");
                String code = String.valueOf(10000 + rnd.nextInt(90000));
                codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
                // The code goes only to standard output and codes.jsonl and no SMS is sent, so a
                // test has to read it from there.
                System.out.println("SMS to " + phone + ": verification code " + code);
                record("codes", Json.obj("phone", phone, "code", code));
                return Json.obj("retCode", 200, "msg", "验证码已发送");
            }
            case "reg":
            case "bindphone": {
                String union = Json.str(in, "unionId", ""), open = Json.str(in, "openId", "");
                if ("phone".equals(Json.str(in, "platform", "")) || in.has("vcode")) {
                    String phone = Json.str(in, "phone", "");
                    String bad = useCode(phone, Json.str(in, "vcode", ""));
                    if (bad != null) return err(4001, bad);
                    JsonObject u = find("phone", phone);
                    if (act.equals("bindphone")) {
                        JsonObject owner = find("key_unionid", union);
                        if (owner == null) return err(404, "用户不存在");
                        if (u != null && u != owner) return err(4003, "手机号已绑定其他帐号");
                        u = owner;
                        u.addProperty("phone", phone);
                        u.addProperty("phone_no", phone);
                        record("users", u);
                    } else if (u == null) {
                        u = newUser(5, "用户" + phone.substring(7), "", "", "", phone);
                    }
                    return loggedIn(u, did);
                }
                if (union.isEmpty() && open.isEmpty()) return err(400, "缺少帐号信息");
                JsonObject u = union.isEmpty() ? find("openId", open) : find("key_unionid", union);
                if (u == null) {
                    u = newUser(platformCode(Json.str(in, "platform", "")), Json.str(in, "name", ""),
                            Json.str(in, "icon", ""), open, union, "");
                }
                return loggedIn(u, did);
            }
            case "login": {
                JsonObject u = users.get(Json.num(in, "uid", 0));
                if (u == null && !Json.str(in, "unionId", "").isEmpty()) u = find("key_unionid", Json.str(in, "unionId", ""));
                if (u == null) return err(404, "用户不存在");
                return loggedIn(u, did);
            }
            case "logout": {
                String union = Json.str(in, "unionId", "");
                JsonObject u = union.isEmpty() ? find("openId", Json.str(in, "openId", "")) : find("key_unionid", union);
                if (u != null) {
                    String key = Json.num(u, "uid", 0) + "|" + did;
                    sessions.remove(key);
                    record("sessions", Json.obj("uid", Json.num(u, "uid", 0), "did", did, "act", "logout"));
                }
                return Json.obj("retCode", 200);
            }
            default:
                return err(400, "unknown act " + act);
        }
    }

    /** Checks and consumes the phone's code; returns the error text, or null when it matches. */
    private String useCode(String phone, String vcode) {
        String[] c = codes.get(phone);
        if (c == null) return "请先获取验证码";
        if (System.currentTimeMillis() > Long.parseLong(c[1])) {
            codes.remove(phone);
            return "验证码已过期";
        }
        if (!c[0].equals(vcode)) return "验证码错误";
        codes.remove(phone);
        return null;
    }

    private JsonObject newUser(int platform, String name, String icon, String openId, String unionId, String phone) {
        long uid = nextUid++;
        JsonObject u = Json.obj("uid", uid, "name", name, "platform", platform, "gender", 0, "bbgender", 0,
                "icon", icon, "openId", openId, "key_unionid", unionId, "name_update", false, "icon_update", false,
                "vip", 0, "viptime", "", "unionvip", 0, "wallet", 0, "phone", phone, "phone_no", phone,
                "autopay", 0, "bgimg", "", "intro", "", "followlist", "", "follows", 0, "fans", 0, "works", 0,
                "reg", platform);
        users.put(uid, u);
        record("users", u);
        return u;
    }

    private JsonObject loggedIn(JsonObject u, String did) {
        sessions.add(Json.num(u, "uid", 0) + "|" + did);
        record("sessions", Json.obj("uid", Json.num(u, "uid", 0), "did", did, "act", "login"));
        return Json.obj("retCode", 200, "user", view(u));
    }

    /** Whether uid is a VIP user now, as view() reports it. */
    synchronized boolean isVip(long uid) {
        JsonObject u = users.get(uid);
        return u != null && Json.num(view(u), "vip", 0) > 0;
    }

    /** The user object as sent: vip drops to 0 once viptime has passed. */
    private JsonObject view(JsonObject u) {
        JsonObject v = u.deepCopy();
        if (Json.num(u, "vip", 0) > 0 && parseTime(Json.str(u, "viptime", "")) < System.currentTimeMillis()) {
            v.addProperty("vip", 0);
        }
        v.addProperty("isonline", true);
        return v;
    }

    private JsonObject find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (value.equals(Json.str(u, key, ""))) return u;
        return null;
    }

    private static int platformCode(String name) {
        switch (name) {
            case "qq": return 1;
            case "wx": return 2;
            case "hw": return 3;
            case "xiaomi": return 4;
            case "phone": return 5;
            case "wxcode": return 6;
            default: return 0;
        }
    }

    /** act=play: code 0 for a known user signed in on this device, 1001 (sign in again) otherwise; act=release. */
    private JsonObject playCheck(String act, JsonObject in) {
        JsonObject u = users.get(Json.num(in, "uid", 0));
        if (u == null) u = find("key_unionid", Json.str(in, "unionId", ""));
        String key = (u == null ? 0 : Json.num(u, "uid", 0)) + "|" + Json.str(in, "did", "");
        int code = 0;
        if ("play".equals(act)) {
            code = u == null || !sessions.contains(key) ? 1001 : 0;
        } else if (!"release".equals(act)) {
            return err(400, "unknown act " + act);
        }
        JsonObject rec = in.deepCopy();
        rec.addProperty("act", act);
        rec.addProperty("code", code);
        record("playchecks", rec);
        return code == 0 ? Json.obj("retCode", 200, "code", 0) : Json.obj("retCode", 200, "code", code, "msg", "请重新登录");
    }

    /** act=order records an unpaid order; act=check answers 0 (unpaid), 200 (paid) or 404. */
    private JsonObject pay(String act, JsonObject in) {
        if ("order".equals(act)) {
            JsonArray gl = Json.arr(in, "glist");
            if (gl.size() == 0) return err(400, "缺少商品");
            long gid = Json.num(gl.get(0).getAsJsonObject(), "gid", 0);
            JsonObject plan = catalog.plan(gid);
            if (plan == null) return err(404, "商品不存在");
            long uid = Json.num(in, "uid", 0);
            if (uid > 0 && !users.containsKey(uid)) return err(404, "用户不存在");
            String channel = Json.str(in, "channel", "");
            String tid = newId("T");
            JsonObject order = Json.obj("tid", tid, "uid", uid, "did", Json.str(in, "did", ""), "gid", gid,
                    "price", Json.num(plan, "price", 0), "channel", channel, "buyer", Json.str(in, "buyer", ""),
                    "status", "unpaid");
            orders.put(tid, order);
            record("orders", order);
            JsonObject r = Json.obj("retCode", 200, "tid", tid);
            // only the QR channel gets a code_url; the others pay in their own dialog with the tid
            if ("wx_native".equals(channel)) r.addProperty("code_url", API + "/baby/v1/pay/scan.php?tid=" + tid);
            return r;
        }
        if ("check".equals(act)) {
            JsonObject o = orders.get(Json.str(in, "tid", ""));
            if (o == null) return Json.obj("retCode", 404, "errMsg", "订单不存在");
            return "paid".equals(Json.str(o, "status", "")) ? Json.obj("retCode", 200)
                    : Json.obj("retCode", 0, "errMsg", "未支付");
        }
        return err(400, "unknown act " + act);
    }

    /**
     * The scan page only shows the order's status; it takes no payment and leaves the order as it
     * is.
     */
    synchronized String scanPage(String tid) {
        JsonObject o = tid == null ? null : orders.get(tid);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>扫码支付</title></head><body><p>订单 "
                + (o == null ? "不存在" : tid + "：" + Json.str(o, "status", "")) + "（支付替身，不收款）</p></body></html>";
    }

    /** The TV-pay module's API under /api/: order create / query / fetch reply {success, data, msg}; data of an order
     *  is {trade_no, name, money (yuan), time, status 0 unpaid / 1 paid}. */
    synchronized ContentServer.Reply checkout(String path, Map<String, String> q, Map<String, String> form) {
        Map<String, String> p = new LinkedHashMap<>(q);
        p.putAll(form);
        String last = path.substring(path.lastIndexOf('/') + 1);
        JsonObject r;
        if (last.contains("create")) {
            String id = newId("C");
            JsonObject o = toJson(p);
            o.remove("sign");
            o.addProperty("order_id", id);
            o.addProperty("status", "unpaid");
            o.addProperty("pay_url", CHECKOUT + "/api/pay?order_id=" + id);
            o.addProperty("trade_no", id);
            o.addProperty("money", Double.parseDouble(p.getOrDefault("price", "0")) * Json.num(o, "quantity", 1));
            o.addProperty("time", fmt().format(new Date()));
            orders.put(id, o);
            record("orders", o);
            r = Json.obj("success", true, "data", checkoutView(o), "msg", "");
        } else if (last.contains("query")) {
            JsonObject o = orders.get(p.getOrDefault("trade_no", ""));
            r = o == null ? Json.obj("success", false, "msg", "order not found")
                    : Json.obj("success", true, "data", checkoutView(o), "msg", "");
        } else if (last.contains("fetch") || last.contains("list")) {
            JsonArray list = new JsonArray();
            for (JsonObject o : orders.values()) {
                boolean ok = o.has("order_id");
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("sign") && !e.getKey().equals("timestamp") && o.has(e.getKey())
                            && !e.getValue().equals(Json.str(o, e.getKey(), ""))) ok = false;
                }
                if (ok) list.add(o);
            }
            r = Json.obj("success", true, "data", Json.obj("orders", list), "msg", "");
        } else if (last.equals("pay")) {
            // Like scanPage, this page only reports the order's status and never charges or
            // changes the order.
            JsonObject o = orders.get(p.getOrDefault("order_id", ""));
            return ContentServer.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>支付</title></head><body><p>order " + p.get("order_id") + ": "
                    + (o == null ? "not found" : Json.str(o, "status", "")) + " (billing stand-in)</p></body></html>");
        } else {
            return null;
        }
        return ContentServer.Reply.json(r);
    }

    private static JsonObject checkoutView(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("status", "paid".equals(Json.str(o, "status", "")) ? 1 : 0);
        return v;
    }

    synchronized JsonObject wxTicket(Map<String, String> q) {
        if (!"wxticket".equals(q.get("act"))) return Json.obj("ret", 400, "msg", "unknown act");
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 16; i++) t.append(String.format("%02x", rnd.nextInt(256)));
        return Json.obj("ret", 200, "ticket", t.toString());
    }

    synchronized JsonObject playLog(String host, Map<String, String> q) {
        record("playlog", Json.obj("host", host, "params", toJson(q)));
        return Json.obj("ret", 200);
    }

    private String newId(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%04d", ++seq);
    }

    void record(String kind, JsonObject o) {
        JsonObject line = Json.obj("time", fmt().format(new Date()));
        for (Map.Entry<String, JsonElement> e : o.entrySet()) line.add(e.getKey(), e.getValue().deepCopy());
        try {
            Files.write(state.resolve(kind + ".jsonl"), (Json.ascii(line) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("state write failed: " + e);
        }
    }

    private static JsonObject toJson(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject err(int code, String msg) {
        return Json.obj("retCode", code, "msg", msg);
    }

    static SimpleDateFormat fmt() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    static long parseTime(String s) {
        try {
            return fmt().parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}

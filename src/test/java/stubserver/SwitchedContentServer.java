// The content-server stand-in as the tests start it (ContentServerProcess): stubserver.ContentServer with the tests'
// switches, which the app never sends and the start command's plain server doesn't have:
// POST /__test/pay?tid=<payv2 tid | checkout order_id> marks that order paid (a VIP plan extends the buyer's viptime);
// POST /__test/onlinever?v=N makes conf answer update.onlinever N, without v as catalog.json says;
// POST /__test/fail?type=T[&reply=none] makes bbtv.php/bb.php requests of type T fail with HTTP 500 (reply=none:
// answer {"ret":200} holding nothing), without type all answer normally again.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwitchedContentServer extends ContentServer {
    /** type -> "none" or "error". */
    private final Map<String, String> fail = new ConcurrentHashMap<>();

    SwitchedContentServer(Path data, Path state, Integer onlineVer) throws IOException {
        super(data, state, onlineVer);
    }

    public static void main(String[] args) throws Exception {
        listen(args, SwitchedContentServer::new);
    }

    @Override
    Reply route(String method, String host, String path, Map<String, String> q, Map<String, String> form,
                String rawQuery) throws IOException {
        boolean post = "POST".equals(method);
        switch (post ? path : "") {
            case "/__test/pay":
                return Reply.json(markPaid(q.get("tid")));
            case "/__test/onlinever":
                catalog.onlineVer = q.containsKey("v") ? Integer.valueOf(q.get("v")) : null;
                return Reply.json(Json.obj("ret", 200));
            case "/__test/fail":
                if (q.containsKey("type")) fail.put(q.get("type"), q.getOrDefault("reply", "error"));
                else fail.clear();
                return Reply.json(Json.obj("ret", 200));
            default:
        }
        String f = path.equals("/baby/bbtv.php") || path.equals("/baby/v1/bb.php") ? fail.get(q.getOrDefault("type", "")) : null;
        if (f != null) {
            return "none".equals(f) ? Reply.json(Json.obj("ret", 200)) : Reply.text(500, "text/plain", "test failure");
        }
        return super.route(method, host, path, q, form, rawQuery);
    }

    /** Marks an order paid (payv2 tid or checkout order_id); a VIP plan extends the buyer's viptime. */
    JsonObject markPaid(String id) {
        synchronized (backend) {
            JsonObject o = id == null ? null : backend.orders.get(id);
            if (o == null) return Json.obj("ok", false, "msg", "no such order " + id);
            o.addProperty("status", "paid");
            // a paid checkout order is reported back to the content server, which marks the payv2 order of its custom_data paid
            try {
                String tid = Json.str(JsonParser.parseString(Json.str(o, "custom_data", "")).getAsJsonObject(), "tid", "");
                if (backend.orders.containsKey(tid)) markPaid(tid);
            } catch (RuntimeException e) {
                // not a checkout order with a tid
            }
            JsonObject r = Json.obj("ok", true, "id", id);
            JsonObject plan = catalog.plan(Json.num(o, "gid", 0));
            JsonObject u = backend.users.get(Json.num(o, "uid", 0));
            if (plan != null && u != null) {
                long from = Math.max(System.currentTimeMillis(), Backend.parseTime(Json.str(u, "viptime", "")));
                String until = Backend.fmt().format(new Date(from + Json.num(plan, "days", 0) * 86400000L));
                u.addProperty("vip", 1);
                u.addProperty("viptime", until);
                backend.record("users", u);
                r.addProperty("uid", Json.num(u, "uid", 0));
                r.addProperty("viptime", until);
            }
            backend.record("orders", Json.obj("id", id, "status", "paid"));
            return r;
        }
    }
}

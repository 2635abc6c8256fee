/*
 * Part of the back-end stand-in (see StandInServer): finds the route for a request and runs it.
 * Routes are data (stubs/server/data/routes.json): each names an operation (list, get, add,
 * update, remove, count, or a named handler in Handlers) and the collection, keys and reply key
 * it works on. Every request to an API host needs a valid accessToken unless its route says
 * "auth": false; a bad one gets HTTP 401.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Router {
    /** The base of RetrofitClient's relative paths. */
    public static final String PARENTS_HOST = "api.parents-app.example";
    public static final String PARENTS_BASE = "/sz/api/parents/parents/V2/";

    private final State state;
    private final Handlers handlers;
    private final Map<String, JsonObject> routes = new HashMap<>();

    public Router(State state) throws IOException {
        this.state = state;
        this.handlers = new Handlers(state);
        File f = new File(StandInServer.seedFile().getParentFile(), "routes.json");
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            routes.put(Json.str(r, "path"), r);
        }
    }

    /** The route key: the path under the parents base, else host + path. */
    static String key(Request req) {
        String path = req.path.replaceAll("/{2,}", "/");
        if (PARENTS_HOST.equals(req.host) && path.startsWith(PARENTS_BASE)) {
            return path.substring(PARENTS_BASE.length());
        }
        return req.host + path;
    }

    public Reply route(Request req) {
        if ("api.weixin.qq.com".equals(req.host)) {
            return handlers.weixin(req);
        }
        if ("apilocate.amap.com".equals(req.host)) {
            return handlers.amapPosition(req);
        }
        if (req.host.endsWith("oss.app.example")) {
            return handlers.ossObject(req);
        }
        JsonObject route = routes.get(key(req));
        if (route == null) {
            if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
                return handlers.file(req);
            }
            return Reply.notFound(req.method + " " + req.host + req.path);
        }
        JsonObject user = null;
        boolean auth = !route.has("auth") || route.get("auth").getAsBoolean();
        if (auth) {
            user = state.userByToken(token(req));
            if (user == null) {
                return Reply.unauthorized();
            }
        }
        String vipId = req.param("vipId");
        if (user != null && vipId != null && !vipId.isEmpty() && !Handlers.isParentOf(state, user, vipId)) {
            return Reply.ok(Json.fail("没有该孩子的权限"));
        }
        Ctx c = new Ctx(req, route, user);
        String op = Json.str(route, "op");
        if (route.has("pdfWhen") && req.param(Json.str(route, "pdfWhen")) != null) {
            op = "makePdf";
        }
        JsonObject reply;
        switch (op) {
            case "list":
                reply = list(c);
                if (route.has("withLeague")) {
                    reply = handlers.withLeague(c, reply);
                }
                if (route.has("recommendedWhen")) {
                    reply = handlers.recommended(reply);
                }
                break;
            case "get":
                reply = get(c);
                break;
            case "add":
                reply = add(c);
                break;
            case "update":
                reply = update(c);
                if (route.has("withRefund")) {
                    reply = handlers.withRefund(c, reply);
                }
                break;
            case "remove":
                reply = remove(c);
                break;
            case "first":
                reply = first(c);
                if (route.has("onlyAsked")) {
                    reply = handlers.onlyAsked(c, reply, Json.str(route, "onlyAsked"));
                }
                break;
            case "distinct":
                reply = distinct(c);
                break;
            case "copy":
                reply = copy(c);
                break;
            case "count":
                reply = Json.ok(Json.obj(as(c, "count"), select(c).size()));
                break;
            default:
                return handlers.run(op, c);
        }
        return Reply.ok(reply);
    }

    static String token(Request req) {
        String t = req.param("accessToken");
        if (t == null || t.isEmpty()) {
            t = req.headers.getFirst("accessToken");
        }
        if (t == null || t.isEmpty()) {
            t = req.param("token");
        }
        return t;
    }

    /** A request in its route, with the signed-in user (null for routes without auth). */
    public static class Ctx {
        public final Request req;
        public final JsonObject route;
        public final JsonObject user;

        Ctx(Request req, JsonObject route, JsonObject user) {
            this.req = req;
            this.route = route;
            this.user = user;
        }

        public String coll() {
            return Json.str(route, "coll");
        }

        public String userId() {
            return user == null ? null : Json.str(user, "userId");
        }
    }

    static String as(Ctx c, String def) {
        String a = Json.str(c.route, "as");
        return a != null ? a : def;
    }

    /**
     * The records of the route's collection that the request selects: the user's own when the
     * route has "scope": "user"; then, for each "match" entry whose request key is present (and
     * not "全部", all),
     * "key" (equal field of the same name), "key=field" (equal), "key~field" (field starts with
     * the value), "key<=field" / "key>=field" (the field's leading part not after / not before the
     * value), "key%field" (field contains the value); the fixed "where" fields; "recommendedWhen"
     * ("key=value": records holding a recommended "question" when the request's key has that value,
     * the others when it has not); finally
     * maxCreateTime (createTime not after it). Sorted by "sort" (a field, "-" for descending).
     */
    List<JsonObject> select(Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        String scope = Json.str(c.route, "scope");
        for (JsonObject r : state.findAll(c.coll(), "x", null)) {
            if ("user".equals(scope) && !c.userId().equals(Json.str(r, "userId"))) {
                continue;
            }
            if (matches(c, r)) {
                out.add(r);
            }
        }
        String sort = Json.str(c.route, "sort");
        if (sort != null) {
            boolean desc = sort.startsWith("-");
            String f = desc ? sort.substring(1) : sort;
            Comparator<JsonObject> cmp = Comparator.comparing(o -> String.valueOf(Json.str(o, f)));
            out.sort(desc ? cmp.reversed() : cmp);
        }
        return out;
    }

    private boolean matches(Ctx c, JsonObject r) {
        JsonElement m = c.route.get("match");
        if (m != null) {
            for (JsonElement e : m.getAsJsonArray()) {
                String spec = e.getAsString();
                String opr = spec.contains("<=") ? "<=" : spec.contains(">=") ? ">=" : spec.contains("~") ? "~"
                        : spec.contains("%") ? "%" : spec.contains("=") ? "=" : null;
                String reqKey = opr == null ? spec : spec.substring(0, spec.indexOf(opr));
                String field = opr == null ? spec : spec.substring(spec.indexOf(opr) + opr.length());
                String want = c.req.param(reqKey);
                if (want == null || want.isEmpty() || "全部".equals(want)) {
                    continue; // "全部" (all) selects no particular value
                }
                if (want.matches("\\d{4}\\.\\d{2}\\.\\d{2}")) {
                    want = want.replace('.', '-');
                }
                String have = Json.str(r, field);
                if (have == null) {
                    return false;
                }
                String cut = have.length() > want.length() ? have.substring(0, want.length()) : have;
                if ("~".equals(opr) ? !have.startsWith(want)
                        : "%".equals(opr) ? !have.contains(want)
                        : "<=".equals(opr) ? cut.compareTo(want) > 0
                        : ">=".equals(opr) ? cut.compareTo(want) < 0
                        : !have.equals(want)) {
                    return false;
                }
            }
        }
        JsonElement where = c.route.get("where");
        if (where != null) {
            for (Map.Entry<String, JsonElement> w : where.getAsJsonObject().entrySet()) {
                if (!w.getValue().getAsString().equals(String.valueOf(Json.str(r, w.getKey())))) {
                    return false;
                }
            }
        }
        String rec = Json.str(c.route, "recommendedWhen");
        if (rec != null && r.has("question") != rec.substring(rec.indexOf('=') + 1).equals(c.req.param(rec.substring(0, rec.indexOf('='))))) {
            return false;
        }
        String max = c.req.param("maxCreateTime");
        String created = Json.str(r, "createTime");
        if (max != null && created != null && max.length() == created.length() && created.compareTo(max) > 0) {
            return false;
        }
        return true;
    }

    /** One page of the selected records under "as" (default "list"), with the paging numbers. */
    JsonObject list(Ctx c) {
        List<JsonObject> all = select(c);
        int pageSize = c.req.intParam("pageSize", all.size() == 0 ? 1 : all.size());
        int pageNo = c.req.intParam("pageNo", c.req.intParam("page", 1));
        if (pageSize <= 0) {
            // No page size asks for the whole list.
            pageSize = Math.max(1, all.size());
        }
        int from = Math.max(0, (pageNo - 1) * pageSize);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject data = Json.obj(as(c, "list"), page, "pageNo", pageNo, "pageSize", String.valueOf(pageSize),
                "total", all.size(), "totalPage", (all.size() + pageSize - 1) / pageSize,
                "pages", (all.size() + pageSize - 1) / pageSize);
        if (c.route.has("extra")) {
            for (Map.Entry<String, JsonElement> e : c.route.getAsJsonObject("extra").entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        }
        return page.size() == 0 ? Json.ok(null) : Json.ok(data);
    }

    /** The record whose "key" fields ("a,b", each "reqKey=field" or a name) equal the request's. */
    JsonObject record(Ctx c) {
        String[] keys = Json.str(c.route, "key").split(",");
        for (JsonObject r : state.findAll(c.coll(), "x", null)) {
            boolean all = true;
            for (String key : keys) {
                String reqKey = key.contains("=") ? key.substring(0, key.indexOf('=')) : key;
                String field = key.contains("=") ? key.substring(key.indexOf('=') + 1) : key;
                String value = c.req.param(reqKey);
                if (value == null || !value.equals(Json.str(r, field))) {
                    all = false;
                    break;
                }
            }
            if (all && (!"user".equals(Json.str(c.route, "scope")) || c.userId().equals(Json.str(r, "userId")))) {
                return r;
            }
        }
        return null;
    }

    JsonObject get(Ctx c) {
        JsonObject r = record(c);
        if (r == null) {
            return Json.fail("记录不存在");
        }
        String as = Json.str(c.route, "as");
        return Json.ok(as == null ? r.deepCopy() : Json.obj(as, r.deepCopy()));
    }

    JsonObject add(Ctx c) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.req.params.entrySet()) {
            if (!"accessToken".equals(e.getKey())) {
                r.add(e.getKey(), e.getValue());
            }
        }
        String idField = Json.str(c.route, "id");
        String id = state.newId(c.coll().substring(0, 1));
        if (idField != null) {
            r.addProperty(idField, id);
        }
        if ("user".equals(Json.str(c.route, "scope"))) {
            r.addProperty("userId", c.userId());
        }
        if (!r.has("createTime")) {
            r.addProperty("createTime", State.now());
        }
        state.add(c.coll(), r);
        if (c.route.has("noData")) {
            return Json.ok(null);
        }
        return Json.ok(Json.obj(idField != null ? idField : "id", id));
    }

    JsonObject update(Ctx c) {
        JsonObject r = record(c);
        if (r == null) {
            return Json.fail("记录不存在");
        }
        synchronized (state) {
            JsonObject rename = c.route.has("rename") ? c.route.getAsJsonObject("rename") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : c.req.params.entrySet()) {
                if (!"accessToken".equals(e.getKey())) {
                    r.add(rename.has(e.getKey()) ? rename.get(e.getKey()).getAsString() : e.getKey(), e.getValue());
                }
            }
            JsonElement set = c.route.get("set");
            if (set != null) {
                for (Map.Entry<String, JsonElement> e : set.getAsJsonObject().entrySet()) {
                    r.add(e.getKey(), e.getValue());
                }
            }
            String inc = Json.str(c.route, "inc");
            if (inc != null) {
                r.addProperty(inc, (long) Json.num(r, inc) + 1);
            }
        }
        return Json.ok(r.deepCopy());
    }

    /** The first selected record as the whole data (or under "as"). */
    JsonObject first(Ctx c) {
        List<JsonObject> all = select(c);
        if (all.isEmpty()) {
            return Json.ok(null);
        }
        String as = Json.str(c.route, "as");
        return Json.ok(as == null ? all.get(0).deepCopy() : Json.obj(as, all.get(0).deepCopy()));
    }

    /** The distinct values of "field" among the selected records, as a list of {field: value}. */
    JsonObject distinct(Ctx c) {
        String field = Json.str(c.route, "field");
        JsonArray out = new JsonArray();
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        for (JsonObject r : select(c)) {
            String v = Json.str(r, field);
            if (v != null && seen.add(v)) {
                out.add(c.route.has("plain") ? new com.google.gson.JsonPrimitive(v) : Json.obj(field, v));
            }
        }
        return Json.ok(out.size() == 0 ? null : Json.obj(as(c, "list"), out));
    }

    /** Adds to the route's collection a copy of the "from" collection's record that "key" names. */
    JsonObject copy(Ctx c) {
        String key = Json.str(c.route, "key");
        JsonObject src = state.find(Json.str(c.route, "from"), key, c.req.param(key));
        if (src == null) {
            return Json.fail("记录不存在");
        }
        JsonObject r = src.deepCopy();
        if (c.user != null) {
            r.addProperty("userId", c.userId());
        }
        r.addProperty("createTime", State.now());
        state.add(c.coll(), r);
        return Json.ok(Json.obj(key, c.req.param(key)));
    }

    JsonObject remove(Ctx c) {
        JsonObject r = record(c);
        if (r == null) {
            return Json.fail("记录不存在");
        }
        state.remove(c.coll(), r);
        return Json.ok(r.deepCopy());
    }
}

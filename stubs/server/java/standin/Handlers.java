/*
 * Part of the back-end stand-in (see StandInServer): the named operations that routes.json points
 * at when a plain list/get/add/update/remove doesn't fit (sign-in, profile, services and payments,
 * wallet, messages, uploads, WeChat, position, files). Each answers from the state and the
 * request. Payments are created unpaid and stay so: nothing here marks an order paid or grants a
 * service.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class Handlers {
    private final State state;

    Handlers(State state) {
        this.state = state;
    }

    Reply run(String op, Router.Ctx c) {
        JsonObject r;
        switch (op) {
            case "sendCode": r = sendCode(c); break;
            case "phoneLogin": r = phoneLogin(c); break;
            case "appAuthLogin": r = appAuthLogin(c); break;
            case "saveAppUserInfo": r = saveAppUserInfo(c); break;
            case "bindPhone": r = bindPhone(c); break;
            case "myInfo": r = myInfo(c); break;
            case "logout": r = logout(c); break;
            case "homePageInfo": r = homePageInfo(c); break;
            case "childInfo": r = childInfo(c); break;
            case "addChild": r = addChild(c); break;
            case "updateChild": r = updateChild(c); break;
            case "delChild": r = delChild(c); break;
            case "roleList": r = roleList(c); break;
            case "addRole": r = addRole(c); break;
            case "removeRole": r = removeRole(c); break;
            case "serviceList": r = serviceList(c); break;
            case "payVip": r = payVip(c); break;
            case "payOrder": r = payOrder(c); break;
            case "topUp": r = topUp(c); break;
            case "activationCode": r = activationCode(c); break;
            case "validInterval": r = validInterval(c); break;
            case "walletInfo": r = walletInfo(c); break;
            case "withdraw": r = withdraw(c); break;
            case "payPasswordCheck": r = payPasswordCheck(c); break;
            case "payPasswordModify": r = payPasswordModify(c); break;
            case "payPasswordReset": r = payPasswordReset(c); break;
            case "addBankCard": r = addBankCard(c); break;
            case "ossToken": r = ossToken(c); break;
            case "unreadSum": r = unreadSum(c); break;
            case "sendMessage": r = sendMessage(c); break;
            case "messages": r = messages(c); break;
            case "setRead": r = setRead(c); break;
            case "systemMessageNum": r = systemMessageNum(c); break;
            case "userSetting": r = userSetting(c); break;
            case "studentLogin": r = studentLogin(c); break;
            case "studentPassword": r = studentPassword(c); break;
            case "cancelAccount": r = cancelAccount(c); break;
            case "unbindDevice": r = unbindDevice(c); break;
            case "bindLib": r = bindLib(c); break;
            case "unbindLib": r = unbindLib(c); break;
            case "childList": r = childList(c); break;
            case "bindMaster": r = bindMaster(c); break;
            case "childBooks": r = childBooks(c); break;
            case "renewInfo": r = renewInfo(c); break;
            case "commuInfo": r = commuInfo(c); break;
            case "orders": r = orders(c); break;
            case "todayTask": r = todayTask(c); break;
            case "homeworkReport": r = homeworkReport(c); break;
            case "lessonFeedback": r = lessonFeedback(c); break;
            case "feedback": r = feedback(c); break;
            case "deletePhoto": r = deletePhoto(c); break;
            case "makePdf": r = makePdf(c); break;
            case "sharePoints": r = sharePoints(c); break;
            case "lottery": r = lottery(c); break;
            case "exchangeAward": r = exchangeAward(c); break;
            case "mergeJigsaw": r = mergeJigsaw(c); break;
            case "assess": r = assess(c); break;
            case "studentSendCode": return Reply.ok(studentSendCode(c));
            case "studentRegister": return Reply.ok(studentRegister(c));
            case "studentResetPwd": return Reply.ok(studentResetPwd(c));
            case "studentShare": return Reply.ok(studentShare(c));
            default:
                return Reply.json(500, Json.fail("no handler " + op));
        }
        return Reply.ok(r);
    }

    // ---- helpers ----

    static boolean isParentOf(State state, JsonObject user, String vipId) {
        JsonObject child = state.find("children", "vipId", vipId);
        if (child == null) {
            return false;
        }
        for (JsonElement p : Json.arr(child, "parents")) {
            if (p.getAsString().equals(Json.str(user, "userId"))) {
                return true;
            }
        }
        return false;
    }

    /** The child as this user sees it: isMain for the main parent, its open service types. */
    JsonObject childView(JsonObject child, JsonObject user) {
        JsonObject v = child.deepCopy();
        v.remove("parents");
        v.remove("password");
        v.addProperty("isMain", Json.str(user, "userId").equals(Json.str(child, "mainParent")) ? 1 : 0);
        JsonArray types = new JsonArray();
        for (JsonObject s : state.findAll("services", "vipId", Json.str(child, "vipId"))) {
            if (serviceOpen(s)) {
                types.add(s.get("type"));
            }
        }
        v.add("zybServiceList", types);
        return v;
    }

    /** A service is open when it says so and its end date has not passed. */
    static boolean serviceOpen(JsonObject s) {
        String end = Json.str(s, "endDate");
        return Json.num(s, "status") == 1 && end != null && end.compareTo(State.today()) >= 0;
    }

    List<JsonObject> childrenOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ch : state.findAll("children", "x", null)) {
            if (isParentOf(state, user, Json.str(ch, "vipId"))) {
                out.add(ch);
            }
        }
        return out;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String imagePath(String p) {
        if (p == null || p.isEmpty() || p.startsWith("/") || p.startsWith("http")) {
            return p;
        }
        return "/" + p;
    }

    // ---- sign-in ----

    /** Issues a 6-digit code for the phone (the SMS); tests read it with State.codeFor. */
    JsonObject sendCode(Router.Ctx c) {
        String phone = c.req.param("phone");
        if (phone == null || phone.isEmpty()) {
            phone = c.req.param("phoneNumber");
        }
        if (phone == null || phone.isEmpty()) {
            return Json.fail("手机号不能为空");
        }
        String key = state.phoneKey(phone);
        if (!key.startsWith("rsa:") && !key.matches("1\\d{10}")) {
            return Json.fail("手机号格式不正确");
        }
        state.issueCode(key);
        return Json.ok(null);
    }

    JsonObject phoneLogin(Router.Ctx c) {
        String phone = c.req.param("phone");
        String code = c.req.param("verificationCode");
        if (phone == null || code == null) {
            return Json.fail("手机号和验证码不能为空");
        }
        String key = state.phoneKey(phone);
        if (!state.checkCode(key, code)) {
            return Json.fail("验证码错误或已失效");
        }
        JsonObject user = state.find("users", "phone", key);
        if (user == null) {
            user = state.find("users", "phoneKey", key);
        }
        if (user == null) {
            user = newUser(key.startsWith("rsa:") ? null : key, "家长" + key.substring(Math.max(0, key.length() - 4)));
            if (key.startsWith("rsa:")) {
                user.addProperty("phoneKey", key);
            }
        }
        if (c.req.has("alias")) {
            user.addProperty("alias", c.req.param("alias"));
        }
        String token = state.issueToken(Json.str(user, "userId"));
        return Json.ok(Json.obj("accessToken", token, "userId", Json.str(user, "userId")));
    }

    JsonObject newUser(String phone, String name) {
        JsonObject user = Json.obj("userId", state.newId("u"), "phone", phone == null ? "" : phone, "userName", name,
                "imgUrl", "", "sex", "", "easemobName", "", "homeworkRemind", 1, "problemRemind", 1,
                "lessonRemind", 1, "canCorrect", 0, "eyeCareTime", "0");
        state.add("users", user);
        state.add("wallets", Json.obj("userId", Json.str(user, "userId"), "money", 0, "payPassword", ""));
        return user;
    }

    /** WeChat sign-in: the openid must be one WeChat gave out (api.weixin.qq.com below). */
    JsonObject appAuthLogin(Router.Ctx c) {
        String openid = c.req.param("openid");
        JsonObject wx = state.find("wechatUsers", "openid", openid);
        if (wx == null || !wx.has("accessToken")) {
            return Json.fail("微信授权无效");
        }
        String unionid = Json.str(wx, "unionid");
        JsonObject user = state.find("users", "unionid", unionid);
        if (user == null) {
            user = newUser(null, Json.str(wx, "nickname"));
            user.addProperty("unionid", unionid);
            user.addProperty("openid", openid);
            user.addProperty("imgUrl", Json.str(wx, "headimgurl"));
        }
        String token = state.issueToken(Json.str(user, "userId"));
        return Json.ok(Json.obj("accessToken", token, "userId", Json.str(user, "userId")));
    }

    JsonObject saveAppUserInfo(Router.Ctx c) {
        JsonObject u = c.user;
        synchronized (state) {
            for (String k : new String[]{"nickname", "headimgurl", "sex", "province", "city", "country", "openid", "unionid"}) {
                if (c.req.has(k)) {
                    u.addProperty("wx_" + k, c.req.param(k));
                }
            }
            if (c.req.has("nickname") && (Json.str(u, "userName") == null || Json.str(u, "userName").isEmpty())) {
                u.addProperty("userName", c.req.param("nickname"));
            }
        }
        return Json.ok(Json.obj("userId", Json.str(u, "userId")));
    }

    JsonObject bindPhone(Router.Ctx c) {
        String phone = c.req.param("phone");
        String code = c.req.param("verificationCode");
        if (phone == null || code == null) {
            return Json.fail("手机号和验证码不能为空");
        }
        String key = state.phoneKey(phone);
        if (!state.checkCode(key, code)) {
            return Json.fail("验证码错误或已失效");
        }
        JsonObject other = state.find("users", "phone", key);
        if (other != null && other != c.user) {
            return Json.fail("该手机号已绑定其他账号");
        }
        synchronized (state) {
            if (key.startsWith("rsa:")) {
                c.user.addProperty("phoneKey", key);
            } else {
                c.user.addProperty("phone", key);
            }
        }
        return Json.ok(Json.obj("phone", key.startsWith("rsa:") ? "" : key));
    }

    JsonObject myInfo(Router.Ctx c) {
        JsonObject v = c.user.deepCopy();
        v.remove("unionid");
        v.remove("openid");
        v.remove("phoneKey");
        JsonArray children = new JsonArray();
        for (JsonObject ch : childrenOf(c.user)) {
            children.add(childView(ch, c.user));
        }
        v.add("childList", children);
        v.addProperty("isMain", children.size() > 0 && children.get(0).getAsJsonObject().get("isMain").getAsInt() == 1 ? 1 : 0);
        if (c.user.has("userName")) {
            v.addProperty("name", Json.str(c.user, "userName"));
        }
        return Json.ok(v);
    }

    JsonObject logout(Router.Ctx c) {
        state.revokeToken(Router.token(c.req));
        return Json.ok(null);
    }

    JsonObject studentLogin(Router.Ctx c) {
        JsonObject s = state.find("studentUsers", "conchNum", c.req.param("conchNum"));
        if (s == null || !md5(String.valueOf(c.req.param("password"))).equals(Json.str(s, "password"))
                && !String.valueOf(c.req.param("password")).equals(Json.str(s, "password"))) {
            return Json.fail("账号或密码错误");
        }
        String token = state.issueToken(Json.str(s, "userId"));
        return Json.ok(Json.obj("accessToken", token));
    }

    // ---- home ----

    JsonObject homePageInfo(Router.Ctx c) {
        String vipId = c.req.param("vipId");
        JsonObject data = new JsonObject();
        JsonObject lastPoint = null;
        int total = 0;
        for (JsonObject p : state.findAll("points", "vipId", vipId)) {
            total += (int) Json.num(p, "num");
            if (lastPoint == null || Json.str(p, "createTime").compareTo(Json.str(lastPoint, "createTime")) > 0) {
                lastPoint = p;
            }
        }
        data.addProperty("integral", total);
        if (lastPoint != null) {
            data.addProperty("integralNum", Json.str(lastPoint, "num"));
            data.addProperty("integralReason", Json.str(lastPoint, "title"));
            data.addProperty("integralTime", Json.str(lastPoint, "createTime"));
        }
        JsonObject lastHw = null;
        for (JsonObject h : state.findAll("homework", "vipId", vipId)) {
            if (lastHw == null || Json.str(h, "createTime").compareTo(Json.str(lastHw, "createTime")) > 0) {
                lastHw = h;
            }
        }
        if (lastHw != null) {
            data.addProperty("homeworkNotice", Json.str(lastHw, "notice"));
            data.addProperty("homeworkTime", Json.str(lastHw, "createTime"));
        }
        JsonArray days = new JsonArray();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -6);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat week = new SimpleDateFormat("EEE", Locale.CHINA);
        for (int i = 0; i < 7; i++) {
            String d = day.format(cal.getTime());
            days.add(Json.obj("day", d.substring(8), "week", week.format(cal.getTime()), "isToday", i == 6,
                    "hasHomework", any("homework", vipId, d), "hasProblem", any("problems", vipId, d)));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        data.add("learningHistoryList", days);
        data.addProperty("weeklyReportUpdated", unread("weeklyReports", vipId));
        data.addProperty("monthlyReportUpdated", unread("monthlyReports", vipId));
        data.addProperty("phaseTestCount", state.findAll("phaseTests", "vipId", vipId).size());
        return Json.ok(data);
    }

    private boolean any(String coll, String vipId, String date) {
        for (JsonObject o : state.findAll(coll, "vipId", vipId)) {
            String t = Json.str(o, "createTime");
            if (t != null && t.startsWith(date)) {
                return true;
            }
        }
        return false;
    }

    private boolean unread(String coll, String vipId) {
        for (JsonObject o : state.findAll(coll, "vipId", vipId)) {
            if (Json.num(o, "read") == 0) {
                return true;
            }
        }
        return false;
    }

    // ---- children and family ----

    JsonObject childInfo(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        if (child == null) {
            return Json.fail("孩子不存在");
        }
        return Json.ok(childView(child, c.user));
    }

    JsonObject addChild(Router.Ctx c) {
        JsonObject ch = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : c.req.params.entrySet()) {
            if (!"accessToken".equals(e.getKey())) {
                ch.add(e.getKey(), e.getValue());
            }
        }
        String vipId = state.newId("v");
        ch.addProperty("vipId", vipId);
        ch.addProperty("imgUrl", imagePath(Json.str(ch, "imgUrl")));
        ch.addProperty("mainParent", Json.str(c.user, "userId"));
        JsonArray parents = new JsonArray();
        parents.add(Json.str(c.user, "userId"));
        ch.add("parents", parents);
        ch.addProperty("isZybService", 0);
        ch.addProperty("zybEndDate", 0);
        ch.addProperty("commuEndDate", 0);
        ch.addProperty("qrCodeImg", "/qrcode/" + vipId + ".png");
        state.putFile("/qrcode/" + vipId + ".png", Media.make("/qrcode/" + vipId + ".png"), "image/png");
        if (!ch.has("derver")) {
            ch.addProperty("derver", "");
        }
        // Type 3 is a child added from a master's code: it is linked to that master at once.
        String masterId = Json.str(ch, "masterId");
        ch.addProperty("isBindMaster", "3".equals(Json.str(ch, "type")) && masterId != null && !masterId.isEmpty() ? 1 : 0);
        state.add("children", ch);
        return Json.ok(Json.obj("vipId", vipId));
    }

    JsonObject updateChild(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        if (child == null) {
            return Json.fail("孩子不存在");
        }
        if (!Json.str(c.user, "userId").equals(Json.str(child, "mainParent"))) {
            return Json.fail("只有主家长可以修改孩子信息");
        }
        synchronized (state) {
            for (java.util.Map.Entry<String, JsonElement> e : c.req.params.entrySet()) {
                String k = e.getKey();
                if (!"accessToken".equals(k) && !"vipId".equals(k) && !"parents".equals(k) && !"mainParent".equals(k)) {
                    // An encrypted field sent back unchanged (the app re-encrypts the whole record) keeps its plain value.
                    String now = Json.str(child, k);
                    if (now != null && e.getValue().isJsonPrimitive()
                            && now.equals(state.rsa.resolve(e.getValue().getAsString(), java.util.Collections.singletonList(now)))) {
                        continue;
                    }
                    child.add(k, e.getValue());
                }
            }
            if (child.has("imgUrl")) {
                child.addProperty("imgUrl", imagePath(Json.str(child, "imgUrl")));
            }
        }
        return Json.ok(childView(child, c.user));
    }

    /** The main parent removes the child; another parent only unbinds themself. */
    JsonObject delChild(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        if (child == null) {
            return Json.fail("孩子不存在");
        }
        String me = Json.str(c.user, "userId");
        if (me.equals(Json.str(child, "mainParent"))) {
            state.remove("children", child);
        } else {
            synchronized (state) {
                JsonArray parents = Json.arr(child, "parents");
                for (int i = parents.size() - 1; i >= 0; i--) {
                    if (parents.get(i).getAsString().equals(me)) {
                        parents.remove(i);
                    }
                }
            }
        }
        return Json.ok(null);
    }

    JsonObject roleList(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        JsonArray roles = new JsonArray();
        for (JsonElement p : Json.arr(child, "parents")) {
            JsonObject u = state.find("users", "userId", p.getAsString());
            if (u == null) {
                continue;
            }
            String role = Json.str(u, "roleName");
            JsonObject roleOf = child.has("roles") ? child.getAsJsonObject("roles") : null;
            if (roleOf != null && roleOf.has(p.getAsString())) {
                role = roleOf.get(p.getAsString()).getAsString();
            }
            roles.add(Json.obj("name", Json.str(u, "userName"), "roleName", role == null ? "" : role,
                    "imgUrl", Json.str(u, "imgUrl"), "roleUserId", Json.str(u, "userId")));
        }
        return Json.ok(Json.obj("roleList", roles));
    }

    /** Binds another parent (by phone) to the child; the phone gets an account if it has none. */
    JsonObject addRole(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        if (c.req.param("phone") == null || c.req.param("phone").isEmpty()) {
            return Json.fail("手机号不能为空");
        }
        String key = state.phoneKey(String.valueOf(c.req.param("phone")));
        JsonObject u = state.find("users", "phone", key);
        if (u == null) {
            u = newUser(key.startsWith("rsa:") ? null : key, c.req.param("name"));
        }
        synchronized (state) {
            JsonArray parents = Json.arr(child, "parents");
            for (JsonElement p : parents) {
                if (p.getAsString().equals(Json.str(u, "userId"))) {
                    return Json.fail("该家长已绑定");
                }
            }
            parents.add(Json.str(u, "userId"));
            JsonObject roles = child.has("roles") ? child.getAsJsonObject("roles") : new JsonObject();
            roles.addProperty(Json.str(u, "userId"), String.valueOf(c.req.param("roleName")));
            child.add("roles", roles);
        }
        return Json.ok(Json.obj("roleUserId", Json.str(u, "userId")));
    }

    JsonObject removeRole(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        String roleUserId = c.req.param("roleUserId");
        if (!Json.str(c.user, "userId").equals(Json.str(child, "mainParent"))) {
            return Json.fail("只有主家长可以解绑家长");
        }
        if (roleUserId == null || roleUserId.equals(Json.str(child, "mainParent"))) {
            return Json.fail("不能解绑主家长");
        }
        synchronized (state) {
            JsonArray parents = Json.arr(child, "parents");
            for (int i = parents.size() - 1; i >= 0; i--) {
                if (parents.get(i).getAsString().equals(roleUserId)) {
                    parents.remove(i);
                    return Json.ok(null);
                }
            }
        }
        return Json.fail("该家长未绑定");
    }

    // ---- services and payments (never paid here) ----

    JsonObject serviceList(Router.Ctx c) {
        JsonArray list = new JsonArray();
        String libId = c.req.param("libId");
        for (JsonObject s : state.findAll("services", "vipId", c.req.param("vipId"))) {
            if (libId != null && !libId.isEmpty() && s.has("libId") && !libId.equals(Json.str(s, "libId"))) {
                continue;
            }
            JsonObject v = s.deepCopy();
            boolean open = serviceOpen(s);
            v.addProperty("isValid", open);
            v.addProperty("status", open ? 1 : Json.str(s, "endDate") == null ? -1 : 0);
            list.add(v);
        }
        return Json.ok(Json.obj("list", list));
    }

    /** The price plan the request names, from the state's price table. */
    JsonObject plan(String priceType) {
        return state.find("pricePlans", "priceType", priceType);
    }

    static JsonObject wxPayParams(State state, JsonObject config, String orderNo, BigDecimal amount) {
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", Json.str(config, "wxAppId"));
        p.put("partnerid", Json.str(config, "wxPartnerId"));
        p.put("prepayid", "wx" + orderNo);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", state.randomHex(8));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : p.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        String sign = md5(sb.append("key=").append(Json.str(config, "wxPayKey")).toString()).toUpperCase();
        return Json.obj("appid", p.get("appid"), "partnerid", p.get("partnerid"), "prepayid", p.get("prepayid"),
                "package", p.get("package"), "nonceStr", p.get("noncestr"), "timeStamp", p.get("timestamp"),
                "sign", sign, "orderNo", orderNo, "amount", amount.toPlainString());
    }

    JsonObject newOrder(Router.Ctx c, String kind, BigDecimal amount, JsonObject extra) {
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + state.randomDigits(4);
        JsonObject order = Json.obj("orderNo", orderNo, "kind", kind, "userId", c.userId(),
                "vipId", c.req.param("vipId"), "orderMoney", amount.toPlainString(), "payStatus", "unpaid",
                "orderTime", State.now(), "createTime", State.now(), "payType", c.req.param("payType"));
        for (java.util.Map.Entry<String, JsonElement> e : extra.entrySet()) {
            order.add(e.getKey(), e.getValue());
        }
        state.add("payOrders", order);
        // Both payment payloads are made up here. The WeChat prepayid is "wx" plus the order
        // number rather than one from WeChat's unified-order call. The Alipay string added next
        // lacks the app_id, method, biz_content and sign fields that a real Alipay app-pay order
        // string carries.
        JsonObject pay = wxPayParams(state, state.config(), orderNo, amount);
        // payType 1 is Alipay: the app hands this order string to the Alipay SDK.
        pay.addProperty("orderString", "out_trade_no=" + orderNo + "&total_amount=" + amount.toPlainString() + "&subject=" + kind);
        return pay;
    }

    /** A service order at the server's price × number; it stays unpaid. */
    JsonObject payVip(Router.Ctx c) {
        // A request without a price type is the communication service's renewal.
        String priceType = c.req.has("priceType") ? c.req.param("priceType") : Json.str(c.route, "priceType");
        JsonObject plan = plan(priceType == null ? Json.str(state.config(), "commuPriceType") : priceType);
        if (plan == null) {
            return Json.fail("价格类型不存在");
        }
        int number = Math.max(1, c.req.intParam("number", 1));
        BigDecimal unit = BigDecimal.valueOf(Json.num(plan, "price")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal amount = unit.multiply(BigDecimal.valueOf(number)).setScale(2, RoundingMode.HALF_UP);
        String sent = c.req.param("price");
        if (sent != null && !sent.isEmpty()) {
            BigDecimal p = BigDecimal.valueOf(Json.num(c.req.params, "price")).setScale(2, RoundingMode.HALF_UP);
            if (p.compareTo(unit) != 0 && p.compareTo(amount) != 0) {
                return Json.fail("价格已变动，请刷新后重试");
            }
        }
        return Json.ok(newOrder(c, "service", amount, Json.obj("priceType", plan.get("priceType"), "number", number)));
    }

    JsonObject payOrder(Router.Ctx c) {
        JsonObject lesson = state.find("orders", "lessonServiceId", c.req.param("lessonServiceId"));
        String money = lesson == null ? null : Json.str(lesson, "orderMoney");
        if (lesson == null) {
            // a lesson service waiting for payment (planStatus 1) is paid at its order amount
            for (JsonObject s : state.findAll("lessonServices", "lessonServiceId", c.req.param("lessonServiceId"))) {
                if ("1".equals(Json.str(s, "planStatus")) && isParentOf(state, c.user, Json.str(s, "vipId"))) {
                    lesson = s;
                    money = Json.str(s, "orderAmount");
                }
            }
        } else if (!c.userId().equals(Json.str(lesson, "userId"))) {
            lesson = null;
        }
        if (lesson == null) {
            return Json.fail("订单不存在");
        }
        BigDecimal amount = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP);
        return Json.ok(newOrder(c, "lesson", amount, Json.obj("lessonServiceId", lesson.get("lessonServiceId"))));
    }

    JsonObject topUp(Router.Ctx c) {
        double money = Json.num(c.req.params, "money");
        if (money <= 0) {
            return Json.fail("充值金额不正确");
        }
        return Json.ok(newOrder(c, "topUp", BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP), new JsonObject()));
    }

    /** Activation codes are a purchase path; the stand-in knows none, so none is accepted. */
    JsonObject activationCode(Router.Ctx c) {
        String code = c.req.param("code");
        if (code == null || code.trim().isEmpty()) {
            return Json.fail("请输入激活码");
        }
        return Json.fail("激活码无效：" + code.trim());
    }

    /** The period a purchase of number × the plan's months would cover, from the current end. */
    JsonObject validInterval(Router.Ctx c) {
        JsonObject plan = plan(c.req.param("priceType") == null ? "C001" : c.req.param("priceType"));
        int months = (int) (plan == null ? 1 : Json.num(plan, "months")) * Math.max(1, c.req.intParam("number", c.req.intParam("num", 1)));
        JsonObject period = period(c.req.param("vipId"), months);
        return period == null ? Json.fail("日期错误") : Json.ok(period);
    }

    /** From the end of the child's open service (else today), the given months on; null on a bad date. */
    JsonObject period(String vipId, int months) {
        String begin = State.today();
        for (JsonObject s : state.findAll("services", "vipId", vipId)) {
            if (serviceOpen(s) && Json.str(s, "endDate").compareTo(begin) > 0) {
                begin = Json.str(s, "endDate");
            }
        }
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(begin));
            cal.add(Calendar.MONTH, months);
            return Json.obj("beginDate", begin, "endDate", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    // ---- wallet ----

    JsonObject wallet(Router.Ctx c) {
        JsonObject w = state.find("wallets", "userId", c.userId());
        if (w == null) {
            w = Json.obj("userId", c.userId(), "money", 0, "payPassword", "");
            state.add("wallets", w);
        }
        return w;
    }

    JsonObject walletInfo(Router.Ctx c) {
        JsonObject w = wallet(c);
        String pw = Json.str(w, "payPassword");
        return Json.ok(Json.obj("money", BigDecimal.valueOf(Json.num(w, "money")).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "isPaypswd", pw != null && !pw.isEmpty() ? 1 : 0, "walletId", c.userId()));
    }

    JsonObject payPasswordCheck(Router.Ctx c) {
        String pw = Json.str(wallet(c), "payPassword");
        if (pw == null || pw.isEmpty()) {
            return Json.fail("请先设置支付密码");
        }
        return pw.equalsIgnoreCase(String.valueOf(c.req.param("password"))) ? Json.ok(null) : Json.fail("支付密码错误");
    }

    JsonObject payPasswordModify(Router.Ctx c) {
        JsonObject w = wallet(c);
        String pw = Json.str(w, "payPassword");
        String np = c.req.param("newPassword");
        if (np == null || np.isEmpty() || !np.equals(c.req.param("newComfirmPassword"))) {
            return Json.fail("两次输入的密码不一致");
        }
        if (pw != null && !pw.isEmpty() && !pw.equalsIgnoreCase(md5(String.valueOf(c.req.param("oldPassword"))))) {
            return Json.fail("原密码错误");
        }
        synchronized (state) {
            w.addProperty("payPassword", md5(np));
        }
        return Json.ok(null);
    }

    /** Sets a new pay password after the SMS code sent to the phone. */
    JsonObject payPasswordReset(Router.Ctx c) {
        String key = state.phoneKey(String.valueOf(c.req.param("phoneNumber")));
        if (!state.checkCode(key, c.req.param("code"))) {
            return Json.fail("验证码错误或已失效");
        }
        String np = c.req.param("newPassword");
        if (np == null || np.isEmpty() || !np.equals(c.req.param("newComfirmPassword"))) {
            return Json.fail("两次输入的密码不一致");
        }
        synchronized (state) {
            wallet(c).addProperty("payPassword", md5(np));
        }
        return Json.ok(null);
    }

    JsonObject addBankCard(Router.Ctx c) {
        String key = state.phoneKey(String.valueOf(c.req.param("phoneNumber")));
        if (!state.checkCode(key, c.req.param("code"))) {
            return Json.fail("验证码错误或已失效");
        }
        JsonObject bank = state.find("banks", "id", c.req.param("bankId"));
        if (bank == null) {
            return Json.fail("不支持该银行");
        }
        JsonObject card = Json.obj("id", state.newId("c"), "userId", c.userId(), "bankName", Json.str(bank, "bankName"),
                "bankIcon", Json.str(bank, "bankIcon"), "rate", bank.get("rate"), "cardNumber", c.req.param("cardNumber"),
                "name", c.req.param("name"), "bankBranch", c.req.param("bankBranch"), "createTime", State.now());
        state.add("bankCards", card);
        return Json.ok(Json.obj("id", Json.str(card, "id")));
    }

    /** Pays out to one of the user's cards: amount within the balance, fee at the card's rate. */
    JsonObject withdraw(Router.Ctx c) {
        JsonObject card = state.find("bankCards", "id", c.req.param("bankcardId"));
        if (card == null || !c.userId().equals(Json.str(card, "userId"))) {
            return Json.fail("银行卡不存在");
        }
        BigDecimal money = BigDecimal.valueOf(Json.num(c.req.params, "money")).setScale(2, RoundingMode.HALF_UP);
        if (money.signum() <= 0) {
            return Json.fail("提现金额不正确");
        }
        BigDecimal fee = money.multiply(BigDecimal.valueOf(Json.num(card, "rate"))).setScale(2, RoundingMode.HALF_UP);
        synchronized (state) {
            JsonObject w = wallet(c);
            BigDecimal balance = BigDecimal.valueOf(Json.num(w, "money"));
            if (money.add(fee).compareTo(balance) > 0) {
                return Json.fail("余额不足");
            }
            BigDecimal left = balance.subtract(money).subtract(fee).setScale(2, RoundingMode.HALF_UP);
            w.addProperty("money", left);
            state.add("walletFlows", Json.obj("id", state.newId("f"), "userId", c.userId(), "type", 2,
                    "recordName", "提现", "changeMoney", money.add(fee).negate(), "dayTime", State.today(),
                    "yyyymm", State.today().substring(0, 7), "createTime", State.now()));
            return Json.ok(Json.obj("money", left.toPlainString(), "serviceFee", fee.toPlainString()));
        }
    }

    // ---- uploads ----

    /** An STS ticket for one upload; the key is new for each request and keeps the extension. */
    JsonObject ossToken(Router.Ctx c) {
        String ext = c.req.param("fileExt");
        if (ext == null || !ext.matches("\\.[A-Za-z0-9]{1,5}")) {
            return Json.fail("文件类型不正确");
        }
        String key = "upload/" + State.today().replace("-", "") + "/" + state.randomHex(8) + ext.toLowerCase();
        // The keys are random hex, not credentials issued by Alibaba Cloud STS, even though the id
        // mimics the STS. prefix of its temporary AccessKeyIds. An OSS client pointed at the real
        // service would be refused with them.
        JsonObject t = Json.obj("accessKeyId", "STS." + state.randomHex(8), "accessKeySecret", state.randomHex(16),
                "securityToken", state.randomHex(32), "endpoint", "https://oss.app.example", "bucket", Oss.BUCKET,
                "uploadImgPath", key, "userId", c.userId(), "expires", System.currentTimeMillis() + 3600_000L);
        state.add("ossTickets", t);
        JsonObject v = t.deepCopy();
        v.remove("userId");
        v.remove("expires");
        return Json.ok(v);
    }

    Reply ossObject(Request req) {
        return Oss.handle(state, req);
    }

    // ---- messages ----

    JsonObject unreadSum(Router.Ctx c) {
        int n = 0;
        for (JsonObject m : state.findAll("chatMessages", "receiveUserId", c.userId())) {
            if (Json.num(m, "read") == 0) {
                n++;
            }
        }
        return Json.ok(Json.obj("unreadSum", n, "messageNum", n));
    }

    JsonObject sendMessage(Router.Ctx c) {
        String to = c.req.param("receiveUserId");
        if (to == null || to.isEmpty()) {
            return Json.fail("接收人不能为空");
        }
        JsonObject m = Json.obj("id", state.newId("m"), "sendUserId", c.userId(), "receiveUserId", to,
                "type", c.req.param("type"), "content", c.req.param("content"), "fileKey", imagePath(c.req.param("fileKey")),
                "duration", c.req.param("duration"), "read", 0, "createTime", State.now());
        state.add("chatMessages", m);
        return Json.ok(Json.obj("id", Json.str(m, "id"), "createTime", Json.str(m, "createTime")));
    }

    /** The conversation between the user and receiveUserId, newest first, paged. */
    JsonObject messages(Router.Ctx c) {
        String other = c.req.param("receiveUserId");
        String max = c.req.param("maxCreateTime");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : state.findAll("chatMessages", "x", null)) {
            String from = Json.str(m, "sendUserId");
            String to = Json.str(m, "receiveUserId");
            boolean mine = c.userId().equals(from) && other != null && other.equals(to)
                    || c.userId().equals(to) && other != null && other.equals(from);
            if (mine && (max == null || max.isEmpty() || Json.str(m, "createTime").compareTo(max) <= 0)) {
                all.add(m);
            }
        }
        all.sort((a, b) -> Json.str(b, "createTime").compareTo(Json.str(a, "createTime")));
        int size = Math.max(1, c.req.intParam("pageSize", 20));
        int from = Math.max(0, (c.req.intParam("pageNo", 1) - 1) * size);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JsonObject m = all.get(i).deepCopy();
            // the sender as the chat screen reads it, and the time as millis that tell messages apart
            m.addProperty("userId", Json.str(m, "sendUserId"));
            try {
                m.addProperty("timeMillis", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Json.str(m, "createTime")).getTime()));
            } catch (java.text.ParseException e) {
                m.addProperty("timeMillis", Json.str(m, "createTime"));
            }
            page.add(m);
        }
        return Json.ok(page.size() == 0 ? null : Json.obj("list", page, "total", all.size()));
    }

    JsonObject setRead(Router.Ctx c) {
        String from = c.req.param("receiveUserId");
        int n = 0;
        synchronized (state) {
            for (JsonObject m : state.findAll("chatMessages", "receiveUserId", c.userId())) {
                if (from != null && from.equals(Json.str(m, "sendUserId")) && Json.num(m, "read") == 0) {
                    m.addProperty("read", 1);
                    n++;
                }
            }
        }
        return Json.ok(Json.obj("count", n));
    }

    JsonObject systemMessageNum(Router.Ctx c) {
        int n = 0;
        for (JsonObject m : state.findAll("sysMessages", "userId", c.userId())) {
            if (Json.num(m, "read") == 0) {
                n++;
            }
        }
        return Json.ok(Json.obj("messageNum", n));
    }

    /** Stores the request's settings (push token, reminders, badge) on the user. */
    JsonObject userSetting(Router.Ctx c) {
        JsonObject changed = new JsonObject();
        synchronized (state) {
            for (java.util.Map.Entry<String, JsonElement> e : c.req.params.entrySet()) {
                String k = e.getKey();
                if (!"accessToken".equals(k) && !"userId".equals(k) && !"phone".equals(k)) {
                    c.user.add(k, e.getValue());
                    changed.add(k, e.getValue());
                }
            }
            if (Router.key(c.req).endsWith("cleanAppBadge")) {
                c.user.addProperty("badge", 0);
                changed.addProperty("badge", 0);
            }
        }
        // the settings as stored (the student's profile screen counts a reply with data as saved)
        return Json.ok(changed);
    }

    // ---- outside hosts ----

    /** WeChat's sns endpoints: a code WeChat issued gives a token; the token gives the profile. */
    Reply weixin(Request req) {
        String path = req.path;
        if (path.endsWith("/sns/oauth2/access_token")) {
            JsonObject wx = state.find("wechatUsers", "code", req.param("code"));
            // Only the code is checked, and the appid only when the config has wxCheckAppId.
            // WeChat's real endpoint also requires the app secret and grant_type, and this stub
            // ignores both.
            if (wx == null || !Json.str(state.config(), "wxAppId").equals(req.param("appid")) && state.config().has("wxCheckAppId")) {
                return Reply.ok(Json.obj("errcode", 40029, "errmsg", "invalid code"));
            }
            String token = state.randomHex(16);
            // The code stays on the record, so sending the same code again gives a fresh token
            // each time, whereas WeChat accepts a code only once. Each new token also overwrites
            // the stored one, so userinfo then accepts only the latest token.
            synchronized (state) {
                wx.addProperty("accessToken", token);
            }
            return Reply.ok(Json.obj("access_token", token, "expires_in", 7200, "refresh_token", state.randomHex(16),
                    "openid", Json.str(wx, "openid"), "scope", "snsapi_userinfo", "unionid", Json.str(wx, "unionid")));
        }
        if (path.endsWith("/sns/userinfo")) {
            JsonObject wx = state.find("wechatUsers", "openid", req.param("openid"));
            if (wx == null || !String.valueOf(req.param("access_token")).equals(Json.str(wx, "accessToken"))) {
                return Reply.ok(Json.obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
            }
            JsonObject v = wx.deepCopy();
            v.remove("code");
            v.remove("accessToken");
            return Reply.ok(v);
        }
        return Reply.ok(Json.obj("errcode", 40066, "errmsg", "invalid url"));
    }

    /** The position service: the seeded position of the device the request names (imei). */
    Reply amapPosition(Request req) {
        // The key that AMap's positioning API requires is not read, and neither are the
        // base-station and Wi-Fi parameters. The answer is the seeded row for the imei with imei
        // removed, and an unknown imei still gets a success reply whose result has type 0.
        JsonObject pos = state.find("positions", "imei", req.param("imei"));
        if (pos == null) {
            return Reply.ok(Json.obj("status", "1", "info", "OK", "infocode", "10000", "result", Json.obj("type", "0")));
        }
        JsonObject result = pos.deepCopy();
        result.remove("imei");
        return Reply.ok(Json.obj("status", "1", "info", "OK", "infocode", "10000", "result", result));
    }

    /** A stored file (seeded or uploaded) or page by its path; 404 when there is none. */
    Reply file(Request req) {
        String path = req.path.replaceAll("/{2,}", "/");
        JsonObject pages = state.config().has("pages") ? state.config().getAsJsonObject("pages") : new JsonObject();
        String page = Json.str(pages, req.host + path);
        if (page != null) {
            return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = state.file(path);
        if (b == null && path.startsWith("/upload/")) {
            b = state.file(path.substring("/upload".length()));
        }
        if (b == null) {
            return Reply.notFound(req.host + path);
        }
        return new Reply(200, state.fileType(path), b);
    }

    // ---- more account, child and order operations ----

    JsonObject studentPassword(Router.Ctx c) {
        String old = c.req.param("password");
        if (old == null || !(old.equals(Json.str(c.user, "password")) || md5(old).equals(Json.str(c.user, "password")))) {
            return Json.fail("原密码错误");
        }
        String np = c.req.param("newPassword");
        if (np == null || np.length() < 6) {
            return Json.fail("新密码至少6位");
        }
        synchronized (state) {
            c.user.addProperty("password", md5(np));
        }
        return Json.ok(Json.obj("userId", Json.str(c.user, "userId")));
    }

    /** Deletes the account: the user leaves every child, children it heads go, its logins end. */
    JsonObject cancelAccount(Router.Ctx c) {
        String me = c.userId();
        synchronized (state) {
            for (JsonObject ch : childrenOf(c.user)) {
                if (me.equals(Json.str(ch, "mainParent"))) {
                    state.remove("children", ch);
                } else {
                    JsonArray parents = Json.arr(ch, "parents");
                    for (int i = parents.size() - 1; i >= 0; i--) {
                        if (parents.get(i).getAsString().equals(me)) {
                            parents.remove(i);
                        }
                    }
                }
            }
            state.remove("users", c.user);
            state.revokeTokensOf(me);
        }
        return Json.ok(null);
    }

    JsonObject unbindDevice(Router.Ctx c) {
        JsonObject child = c.req.has("vipId") ? state.find("children", "vipId", c.req.param("vipId"))
                : state.find("children", "derver", c.req.param("derver"));
        if (child == null || !isParentOf(state, c.user, Json.str(child, "vipId"))) {
            return Json.fail("设备未绑定");
        }
        synchronized (state) {
            child.addProperty("derver", "");
        }
        return Json.ok(null);
    }

    JsonObject bindLib(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        JsonObject lib = state.find("libraries", "id", c.req.param("libId"));
        if (lib == null) {
            return Json.fail("机构不存在");
        }
        synchronized (state) {
            child.addProperty("libId", Json.str(lib, "id"));
            child.addProperty("leagueName", Json.str(lib, "leagueName"));
            child.addProperty("leagueAuditStatus", 0);
            if (c.req.has("schoolName")) {
                child.addProperty("school", c.req.param("schoolName"));
            }
        }
        return Json.ok(Json.obj("libId", Json.str(lib, "id")));
    }

    /**
     * A library list answer with the child's own league beside it: "id" (its library, empty when
     * none), the audit status and reason, and the library's name and address.
     */
    JsonObject withLeague(Router.Ctx c, JsonObject reply) {
        JsonObject data = reply.get("data") instanceof JsonObject ? reply.getAsJsonObject("data") : new JsonObject();
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        String libId = child == null || Json.str(child, "libId") == null ? "" : Json.str(child, "libId");
        JsonObject lib = libId.isEmpty() ? null : state.find("libraries", "id", libId);
        String reason = child == null ? null : Json.str(child, "leagueNameAudit");
        data.addProperty("id", libId);
        data.addProperty("leagueAuditStatus", child == null ? 0 : (int) Json.num(child, "leagueAuditStatus"));
        data.addProperty("leagueNameAudit", reason == null ? "" : reason);
        data.addProperty("leagueName", lib == null ? "" : Json.str(lib, "leagueName"));
        data.addProperty("leagueAddress", lib == null ? "" : Json.str(lib, "leagueAddress"));
        return Json.ok(data);
    }

    /**
     * A page of recommended questions (records holding a "question") answers under "questionList",
     * each with its id as questionId, with questionType 2; a page of photo rows stays under "list",
     * questionType 1.
     */
    JsonObject recommended(JsonObject reply) {
        if (!(reply.get("data") instanceof JsonObject)) {
            return reply;
        }
        JsonObject data = reply.getAsJsonObject("data");
        JsonArray rows = data.getAsJsonArray("list");
        boolean questions = rows.size() > 0 && rows.get(0).getAsJsonObject().has("question");
        if (questions) {
            for (JsonElement e : rows) {
                e.getAsJsonObject().add("questionId", e.getAsJsonObject().get("id"));
            }
            data.add("questionList", data.remove("list"));
        }
        data.addProperty("questionType", questions ? 2 : 1);
        return reply;
    }

    /**
     * A refund application also leaves the refund's progress record for the order: its refund
     * amount, the account it goes to (bank and the card's last four digits), sent now, waiting for
     * review (1). A new application replaces the order's earlier record.
     */
    JsonObject withRefund(Router.Ctx c, JsonObject reply) {
        if (!(reply.get("data") instanceof JsonObject)) {
            return reply;
        }
        JsonObject order = reply.getAsJsonObject("data");
        JsonObject old = state.find("refunds", "orderNo", Json.str(order, "orderNo"));
        if (old != null) {
            state.remove("refunds", old);
        }
        String card = String.valueOf(c.req.param("cardNum"));
        state.add("refunds", Json.obj("orderNo", Json.str(order, "orderNo"), "userId", c.userId(), "refundStatus", 1,
                "refundMoney", Json.str(order, "refundPrice"), "refundAccount", c.req.param("cardBank") + "(" + card.substring(Math.max(0, card.length() - 4)) + ")",
                "sendRefundTime", State.now(), "reviewTime", "", "refundTime", ""));
        return reply;
    }

    /**
     * Keeps, of the answer's "knowledgeList", the sections whose knowledgeName the request's list
     * (the named key: objects with a knowledgeName) asks for; an empty or missing list keeps all.
     */
    JsonObject onlyAsked(Router.Ctx c, JsonObject reply, String key) {
        JsonElement asked = c.req.params.get(key);
        if (!(reply.get("data") instanceof JsonObject) || asked == null || !asked.isJsonArray() || asked.getAsJsonArray().size() == 0) {
            return reply;
        }
        java.util.Set<String> names = new java.util.HashSet<>();
        for (JsonElement e : asked.getAsJsonArray()) {
            if (e.isJsonObject() && Json.str(e.getAsJsonObject(), "knowledgeName") != null) {
                names.add(Json.str(e.getAsJsonObject(), "knowledgeName"));
            }
        }
        JsonObject data = reply.getAsJsonObject("data");
        JsonArray kept = new JsonArray();
        for (JsonElement e : Json.arr(data, "knowledgeList")) {
            if (names.contains(Json.str(e.getAsJsonObject(), "knowledgeName"))) {
                kept.add(e);
            }
        }
        data.add("knowledgeList", kept);
        return reply;
    }

    JsonObject unbindLib(Router.Ctx c) {
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        if (child == null || !String.valueOf(c.req.param("libId")).equals(Json.str(child, "libId"))) {
            return Json.fail("未绑定该机构");
        }
        synchronized (state) {
            child.addProperty("libId", "");
            child.addProperty("leagueName", "");
        }
        return Json.ok(null);
    }

    /** Links the ticked main children of this parent to a master (institution); the binding is kept as sent. */
    JsonObject bindMaster(Router.Ctx c) {
        String masterId = c.req.param("masterId");
        JsonElement list = c.req.params.get("vipIdList");
        if (masterId == null || masterId.isEmpty() || "null".equals(masterId)) {
            return Json.fail("管理员不存在");
        }
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Json.fail("请选择孩子");
        }
        synchronized (state) {
            for (JsonElement id : list.getAsJsonArray()) {
                JsonObject child = state.find("children", "vipId", id.getAsString());
                if (child == null || !Json.str(c.user, "userId").equals(Json.str(child, "mainParent"))) {
                    return Json.fail("孩子不存在");
                }
            }
            for (JsonElement id : list.getAsJsonArray()) {
                JsonObject child = state.find("children", "vipId", id.getAsString());
                child.addProperty("isBindMaster", 1);
                child.addProperty("masterId", masterId);
            }
        }
        JsonObject rec = Json.obj("id", state.newId("mb"), "userId", c.userId(), "masterId", masterId);
        rec.add("vipIdList", list.deepCopy());
        state.add("masterBindings", rec);
        return Json.ok(rec);
    }

    /** The child's books (the list last sent with the child, else the seeded ones) grouped by subject: list of {subject, bookList}. */
    JsonObject childBooks(Router.Ctx c) {
        String vipId = c.req.param("vipId");
        List<JsonObject> books = new ArrayList<>();
        JsonObject child = state.find("children", "vipId", vipId);
        if (child == null || !child.has("bookList") || !child.get("bookList").isJsonArray()) {
            books.addAll(state.findAll("books", "vipId", vipId));
        } else {
            for (JsonElement b : child.getAsJsonArray("bookList")) {
                if (b.isJsonObject()) {
                    books.add(b.getAsJsonObject());
                }
            }
        }
        java.util.Map<String, JsonArray> bySubject = new java.util.LinkedHashMap<>();
        for (JsonObject b : books) {
            bySubject.computeIfAbsent(String.valueOf(Json.str(b, "subject")), k -> new JsonArray()).add(b.deepCopy());
        }
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonArray> e : bySubject.entrySet()) {
            JsonObject group = Json.obj("subject", e.getKey());
            group.add("bookList", e.getValue());
            list.add(group);
        }
        return Json.ok(Json.obj("list", list));
    }

    JsonObject childList(Router.Ctx c) {
        JsonArray list = new JsonArray();
        for (JsonObject ch : childrenOf(c.user)) {
            list.add(childView(ch, c.user));
        }
        return Json.ok(list.size() == 0 ? null : Json.obj("list", list));
    }

    /**
     * The study-service price plans (not the communication one), each with the period one of it
     * would cover, with the child's book flag.
     */
    JsonObject renewInfo(Router.Ctx c) {
        JsonArray list = new JsonArray();
        for (JsonObject p : state.findAll("pricePlans", "x", null)) {
            if (!"commu".equals(Json.str(p, "kind"))) {
                JsonObject row = p.deepCopy();
                JsonObject period = period(c.req.param("vipId"), (int) Json.num(p, "months"));
                if (period != null) {
                    row.add("beginDate", period.get("beginDate"));
                    row.add("endDate", period.get("endDate"));
                }
                list.add(row);
            }
        }
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        JsonObject info = Json.obj("list", list, "hasBook", child == null ? 0 : (int) Json.num(child, "hasBook"));
        // The league the request names (first purchase), else the child's own.
        String leagueId = c.req.has("leagueId") ? c.req.param("leagueId") : child == null ? null : Json.str(child, "libId");
        JsonObject league = leagueId == null || leagueId.isEmpty() ? null : state.find("libraries", "id", leagueId);
        if (league != null) {
            info.addProperty("leagueId", Json.str(league, "id"));
            info.addProperty("leagueName", Json.str(league, "leagueName"));
        }
        return Json.ok(info);
    }

    /** The communication service's monthly price and the period that renewal would start from. */
    JsonObject commuInfo(Router.Ctx c) {
        JsonObject plan = plan(Json.str(state.config(), "commuPriceType"));
        JsonObject child = state.find("children", "vipId", c.req.param("vipId"));
        long end = child == null ? 0 : (long) Json.num(child, "commuEndDate");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String begin = end * 1000 > System.currentTimeMillis() ? f.format(new Date(end * 1000)) : State.today();
        return Json.ok(Json.obj("price", plan == null ? 0 : Json.num(plan, "price"), "beginDate", begin,
                "endDate", end == 0 ? "" : f.format(new Date(end * 1000))));
    }

    /** The user's lesson orders of a tab: 0 awaiting payment (shown with a pay button), 1 paid, 2 with a refund. */
    JsonObject orders(Router.Ctx c) {
        int type = c.req.intParam("orderType", 0);
        JsonArray list = new JsonArray();
        for (JsonObject o : state.findAll("orders", "userId", c.userId())) {
            boolean refund = o.has("refundStatus") && !Json.str(o, "refundStatus").isEmpty();
            boolean paid = "paid".equals(Json.str(o, "payStatus"));
            if (type == 0 && !paid && !refund || type == 1 && paid && !refund || type == 2 && refund) {
                list.add(o.deepCopy());
            }
        }
        return Json.ok(list.size() == 0 ? null : Json.obj("list", list));
    }

    JsonObject todayTask(Router.Ctx c) {
        JsonObject t = null;
        for (JsonObject o : state.findAll("tasks", "vipId", c.req.param("vipId"))) {
            if (State.today().equals(Json.str(o, "date"))) {
                t = o;
            }
        }
        if (t == null) {
            return Json.ok(null);
        }
        return Json.ok(Json.obj("todayTask", t.deepCopy(), "subjectTaskList", t.get("subjectTaskList")));
    }

    /** A homework report: the one of the push when the request names one, else the child's of that date. */
    JsonObject homeworkReport(Router.Ctx c) {
        String pushId = c.req.param("pushId");
        for (JsonObject o : state.findAll("homeworkReports", "vipId", c.req.param("vipId"))) {
            if (pushId != null && !pushId.isEmpty() ? pushId.equals(Json.str(o, "pushId"))
                    : String.valueOf(c.req.param("date")).equals(Json.str(o, "date"))) {
                return Json.ok(o.deepCopy());
            }
        }
        return Json.fail("记录不存在");
    }

    /** The day's homework report as the day-feedback screen reads it: advice, teacher and subjects under abstractSituation. */
    JsonObject feedback(Router.Ctx c) {
        JsonObject r = homeworkReport(c);
        JsonObject d = r.getAsJsonObject("data");
        if (d != null) {
            JsonObject situation = new JsonObject();
            for (String k : new String[]{"teacherAdvice", "teacherName", "teacherImg", "subjectTaskList", "voiceKeyList"}) {
                if (d.has(k)) {
                    situation.add(k, d.remove(k));
                }
            }
            d.add("abstractSituation", situation);
        }
        return r;
    }

    /** Removes one photo (smarttimeId) from the child's smart-time group that holds it, and the group once it is empty. */
    JsonObject deletePhoto(Router.Ctx c) {
        synchronized (state) {
            for (JsonObject g : state.findAll("smartTimes", "vipId", c.req.param("vipId"))) {
                JsonArray photos = Json.arr(g, "smarttime");
                for (JsonElement p : photos) {
                    if (String.valueOf(c.req.param("smarttimeId")).equals(Json.str(p.getAsJsonObject(), "smarttimeId"))) {
                        photos.remove(p);
                        if (photos.size() == 0) {
                            state.remove("smartTimes", g);
                        }
                        return Json.ok(p.getAsJsonObject().deepCopy());
                    }
                }
            }
        }
        return Json.fail("记录不存在");
    }

    /** A lesson's feedback by its course, or a homework task's feedback by its push. */
    JsonObject lessonFeedback(Router.Ctx c) {
        String pushId = c.req.param("pushId");
        JsonObject r = pushId != null && !pushId.isEmpty() ? state.find("lessonFeedbacks", "pushId", pushId)
                : state.find("lessonFeedbacks", "courseId", c.req.param("courseId"));
        return r == null ? Json.fail("记录不存在") : Json.ok(r.deepCopy());
    }

    /** Makes a print PDF for the request (subject and what was picked) and lists it for the child. */
    JsonObject makePdf(Router.Ctx c) {
        String vipId = c.req.param("vipId");
        String subject = c.req.param("subject");
        String id = state.newId("p");
        String base = "/printing/" + vipId + "/" + id;
        String title = "printing " + id + " vip " + vipId + " subject " + subject + " " + Router.key(c.req);
        state.putFile(base + ".pdf", Media.pdf(title), "application/pdf");
        state.putFile(base + "-answer.pdf", Media.pdf(title + " answers"), "application/pdf");
        JsonObject p = Json.obj("printingId", id, "vipId", vipId, "subject", subject, "name", subject + "打印" + id,
                "fileName", subject + "打印" + id, "status", 2, "type", 2,
                "originQuestionPdfUrl", base.substring(1) + ".pdf", "originQuestionWithAnswerPdfUrl", base.substring(1) + "-answer.pdf",
                "originQuestionHtmlUrl", base.substring(1) + ".pdf", "originQuestionWithAnswerHtmlUrl", base.substring(1) + "-answer.pdf",
                "request", c.req.params.deepCopy(), "createTime", State.now());
        ((JsonObject) p.get("request")).remove("accessToken");
        state.add("printings", p);
        String pdf = "1".equals(c.req.param("containAnswer")) ? base + "-answer.pdf" : base + ".pdf";
        return Json.ok(Json.obj("printingId", id, "pdfUrl", pdf.substring(1), "timestamp", System.currentTimeMillis()));
    }

    /** Points for a share: the configured number, once per child, type and day. */
    JsonObject sharePoints(Router.Ctx c) {
        String vipId = c.req.param("vipId");
        String type = String.valueOf(c.req.param("type"));
        for (JsonObject p : state.findAll("points", "vipId", vipId)) {
            if (("share" + type).equals(Json.str(p, "source")) && Json.str(p, "createTime").startsWith(State.today())) {
                return Json.fail("今日已获得分享积分");
            }
        }
        int n = (int) Json.num(state.config(), "sharePoints");
        state.add("points", Json.obj("vipId", vipId, "source", "share" + type, "title", "分享奖励", "content", "分享获得" + n + "积分",
                "num", n, "createTime", State.now()));
        return Json.ok(Json.obj("num", n));
    }

    JsonObject exchangeHome(String vipId) {
        JsonObject h = state.find("exchangeHome", "vipId", vipId);
        if (h == null) {
            h = Json.obj("vipId", vipId, "myGoldCoin", 0, "mySilverCoin", 0);
            state.add("exchangeHome", h);
        }
        return h;
    }

    /**
     * Opens a box for its price num: type 1 pays silver coins and gives the next silver prize in stock,
     * any other type pays gold coins and gives a jigsaw piece (the common piece held least, of the awards' lists).
     */
    JsonObject lottery(Router.Ctx c) {
        int num = Math.max(1, c.req.intParam("num", 1));
        boolean silver = c.req.intParam("type", 1) == 1;
        String coin = silver ? "mySilverCoin" : "myGoldCoin";
        synchronized (state) {
            JsonObject h = exchangeHome(c.req.param("vipId"));
            int have = (int) Json.num(h, coin);
            if (have < num) {
                return Json.fail(silver ? "银币不足" : "金币不足");
            }
            if (silver) {
                for (JsonElement e : Json.arr(h, "silverPrizes")) {
                    JsonObject p = e.getAsJsonObject();
                    if (Json.num(p, "stock") >= 1) {
                        h.addProperty(coin, have - num);
                        p.addProperty("stock", (int) Json.num(p, "stock") - 1);
                        state.add("awardRecords", Json.obj("vipId", c.req.param("vipId"), "name", Json.str(p, "name"), "img", Json.str(p, "img"),
                                "libraryName", Json.str(p, "libraryName"), "address", Json.str(p, "address"), "createTime", State.now()));
                        return Json.ok(Json.obj("name", Json.str(p, "name"), "title", "恭喜获得", "img", Json.str(p, "img"), "num", 1));
                    }
                }
                return Json.fail("奖品已抽完");
            }
            JsonObject award = null;
            JsonObject piece = null;
            for (JsonElement e : Json.arr(h, "awardList")) {
                for (JsonElement pe : Json.arr(e.getAsJsonObject(), "jigsawList")) {
                    JsonObject p = pe.getAsJsonObject();
                    if (!rarePiece(Json.str(p, "jigsawNo")) && (piece == null || Json.num(p, "jigsawNum") < Json.num(piece, "jigsawNum"))) {
                        award = e.getAsJsonObject();
                        piece = p;
                    }
                }
            }
            if (piece == null) {
                return Json.fail("奖品已抽完");
            }
            h.addProperty(coin, have - num);
            piece.addProperty("jigsawNum", (int) Json.num(piece, "jigsawNum") + 1);
            countPieceTypes(award);
            return Json.ok(Json.obj("jigsawNo", Json.str(piece, "jigsawNo"), "name", Json.str(award, "awardName") + "拼图", "title", "恭喜获得", "num", 1));
        }
    }

    /** The piece a box never gives; five common pieces merge into it. */
    static boolean rarePiece(String jigsawNo) {
        return "lamp_4".equals(jigsawNo) || "camera_3".equals(jigsawNo);
    }

    static void countPieceTypes(JsonObject award) {
        int types = 0;
        for (JsonElement pe : Json.arr(award, "jigsawList")) {
            if (Json.num(pe.getAsJsonObject(), "jigsawNum") > 0) {
                types++;
            }
        }
        award.addProperty("jigsawTypeNum", types);
    }

    /** Exchanges an award whose four piece types are all held: one of each piece is used up. */
    JsonObject exchangeAward(Router.Ctx c) {
        synchronized (state) {
            JsonObject h = exchangeHome(c.req.param("vipId"));
            for (JsonElement e : Json.arr(h, "awardList")) {
                JsonObject a = e.getAsJsonObject();
                if (String.valueOf(c.req.param("awardId")).equals(Json.str(a, "awardId"))) {
                    if (Json.num(a, "stock") < 1) {
                        return Json.fail("库存不足");
                    }
                    countPieceTypes(a);
                    if (Json.num(a, "jigsawTypeNum") < 4) {
                        return Json.fail("拼图不足");
                    }
                    for (JsonElement pe : Json.arr(a, "jigsawList")) {
                        JsonObject p = pe.getAsJsonObject();
                        p.addProperty("jigsawNum", (int) Json.num(p, "jigsawNum") - 1);
                    }
                    countPieceTypes(a);
                    a.addProperty("stock", (int) Json.num(a, "stock") - 1);
                    state.add("awardRecords", Json.obj("vipId", c.req.param("vipId"), "name", Json.str(a, "awardName"), "img", Json.str(a, "img"),
                            "libraryName", Json.str(a, "libraryName"), "address", Json.str(a, "address"), "detailUrl", Json.str(a, "detailUrl"),
                            "createTime", State.now()));
                    return Json.ok(Json.obj("name", Json.str(a, "awardName"), "title", "兑换成功", "img", Json.str(a, "img"), "num", 1));
                }
            }
        }
        return Json.fail("奖品不存在");
    }

    /**
     * A rating of a course (courseId), of the correcting teacher's homework (teacherId, homeworkId) or of a teacher in a subject (teacherId, subject):
     * its assessment becomes judged at the level given (lever), with the chosen labels (lableList) active.
     */
    JsonObject assess(Router.Ctx c) {
        synchronized (state) {
            JsonObject a = null;
            String by = c.req.has("homeworkId") ? "homeworkId" : "subject";
            for (JsonObject r : state.findAll("courseAssessments", "x", null)) {
                boolean course = c.req.has("courseId") && c.req.param("courseId").equals(Json.str(r, "courseId"));
                boolean teacher = c.req.has("teacherId") && c.req.param("teacherId").equals(Json.str(r, "teacherId"))
                        && String.valueOf(c.req.param(by)).equals(Json.str(r, by));
                if (course || teacher) {
                    a = r;
                    break;
                }
            }
            if (a == null) {
                return Json.fail("没有可评价的课程");
            }
            if (Json.num(a, "isJudge") == 1) {
                return Json.fail("已经评价过了");
            }
            int lever = (int) Json.num(c.req.params, "lever");
            if (lever < 1 || lever > 5) {
                return Json.fail("请选择评分");
            }
            JsonElement chosen = c.req.params.get("lableList");
            java.util.Set<String> names = new java.util.HashSet<>();
            if (chosen != null && chosen.isJsonArray()) {
                for (JsonElement e : chosen.getAsJsonArray()) {
                    names.add(e.getAsString());
                }
            }
            for (JsonElement g : Json.arr(a, "labelList")) {
                boolean level = (int) Json.num(g.getAsJsonObject(), "lever") == lever;
                for (JsonElement l : Json.arr(g.getAsJsonObject(), "label")) {
                    JsonObject label = l.getAsJsonObject();
                    label.addProperty("active", level && names.contains(Json.str(label, "labelName")) ? 1 : 0);
                }
            }
            a.addProperty("isJudge", 1);
            a.addProperty("judgeLever", String.valueOf(lever));
            return Json.ok(Json.obj("isJudge", 1, "judgeLever", String.valueOf(lever)));
        }
    }

    /** Merges five common pieces of one award (list of {jigsawNo, num}) into its rare piece. */
    JsonObject mergeJigsaw(Router.Ctx c) {
        JsonElement list = c.req.params.get("list");
        if (list == null || !list.isJsonArray()) {
            return Json.fail("请选择拼图");
        }
        synchronized (state) {
            JsonObject h = exchangeHome(c.req.param("vipId"));
            int total = 0;
            JsonObject award = null;
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject want = e.getAsJsonObject();
                int n = (int) Json.num(want, "num");
                if (n == 0) {
                    continue;
                }
                JsonObject piece = null;
                for (JsonElement ae : Json.arr(h, "awardList")) {
                    for (JsonElement pe : Json.arr(ae.getAsJsonObject(), "jigsawList")) {
                        if (String.valueOf(Json.str(want, "jigsawNo")).equals(Json.str(pe.getAsJsonObject(), "jigsawNo"))) {
                            piece = pe.getAsJsonObject();
                            if (award != null && award != ae) {
                                return Json.fail("只能合成同一奖品的拼图");
                            }
                            award = ae.getAsJsonObject();
                        }
                    }
                }
                if (piece == null || rarePiece(Json.str(piece, "jigsawNo")) || n < 0 || Json.num(piece, "jigsawNum") < n) {
                    return Json.fail("拼图不足");
                }
                total += n;
            }
            if (total != 5) {
                return Json.fail("需要5块拼图");
            }
            JsonObject rare = null;
            for (JsonElement pe : Json.arr(award, "jigsawList")) {
                JsonObject p = pe.getAsJsonObject();
                for (JsonElement e : list.getAsJsonArray()) {
                    if (String.valueOf(Json.str(p, "jigsawNo")).equals(Json.str(e.getAsJsonObject(), "jigsawNo"))) {
                        p.addProperty("jigsawNum", (int) Json.num(p, "jigsawNum") - (int) Json.num(e.getAsJsonObject(), "num"));
                    }
                }
                if (rarePiece(Json.str(p, "jigsawNo"))) {
                    rare = p;
                }
            }
            rare.addProperty("jigsawNum", (int) Json.num(rare, "jigsawNum") + 1);
            countPieceTypes(award);
            return Json.ok(Json.obj("jigsawNo", Json.str(rare, "jigsawNo"), "name", Json.str(award, "awardName") + "拼图", "title", "合成成功", "num", 1));
        }
    }

    // ---- the student side's form endpoints (reply: status 0 = success) ----

    static JsonObject studentReply(int status, String message) {
        return Json.obj("status", status, "message", message);
    }

    JsonObject studentSendCode(Router.Ctx c) {
        String phone = c.req.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return studentReply(1, "手机号格式不正确");
        }
        boolean known = state.find("studentUsers", "phone", phone) != null;
        boolean register = Router.key(c.req).contains("Register");
        if (register == known) {
            return studentReply(1, register ? "该手机号已注册" : "该手机号未注册");
        }
        state.issueCode(phone);
        return studentReply(0, "success");
    }

    JsonObject studentRegister(Router.Ctx c) {
        String phone = c.req.param("phone");
        String pwd = c.req.param("pwd1");
        if (pwd == null || pwd.length() < 6 || !pwd.equals(c.req.param("pwd2"))) {
            return studentReply(1, "两次密码不一致");
        }
        if (!state.checkCode(String.valueOf(phone), c.req.param("verifyCode"))) {
            return studentReply(1, "验证码错误");
        }
        String conch = state.randomDigits(8);
        state.add("studentUsers", Json.obj("userId", state.newId("s"), "conchNum", conch, "phone", phone,
                "name", c.req.param("userName"), "userType", c.req.param("userType"), "password", md5(pwd), "imgUrl", ""));
        return studentReply(0, conch);
    }

    JsonObject studentResetPwd(Router.Ctx c) {
        JsonObject s = state.find("studentUsers", "phone", c.req.param("phone"));
        String pwd = c.req.param("pwd1");
        if (s == null) {
            return studentReply(1, "该手机号未注册");
        }
        if (pwd == null || pwd.length() < 6 || !pwd.equals(c.req.param("pwd2"))) {
            return studentReply(1, "两次密码不一致");
        }
        if (!state.checkCode(c.req.param("phone"), c.req.param("verifyCode"))) {
            return studentReply(1, "验证码错误");
        }
        synchronized (state) {
            s.addProperty("password", md5(pwd));
        }
        return studentReply(0, "success");
    }

    /**
     * Shares a homework picture to the classmates' circle. The request names only the record
     * (bizId), so the sharer is the student the record belongs to.
     */
    JsonObject studentShare(Router.Ctx c) {
        JsonObject hw = state.find("studentHomework", "homeworkId", c.req.param("bizId"));
        if (hw == null) {
            hw = state.find("studentProblems", "problemId", c.req.param("bizId"));
        }
        JsonObject s = hw == null ? null : state.find("studentUsers", "userId", Json.str(hw, "parentId"));
        if (s == null) {
            return studentReply(1, "记录不存在");
        }
        JsonObject circle = Json.obj("bizId", c.req.param("bizId"), "bizType", c.req.param("bizType"),
                "content", c.req.param("content"), "fileKey", Json.str(hw, "fileKey"), "commentNum", "0");
        circle.addProperty("circleId", state.newId("c"));
        circle.addProperty("shareUserId", Json.str(s, "userId"));
        circle.addProperty("nickname", Json.str(s, "name"));
        circle.addProperty("imageKey", Json.str(s, "imgUrl"));
        circle.addProperty("likeNum", 0);
        circle.addProperty("createTime", State.now());
        state.add("circles", circle);
        return studentReply(0, Json.str(circle, "circleId"));
    }
}

package com.bralavio.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


/** Group G3's test helpers: the stand-in's records read as JSON, toasts, signing in as a fresh parent. */
final class G3Support {
    private G3Support() {
    }

    /** A copy of one of the stand-in's collections (its objects live in the system class loader). */
    static JsonArray coll(String name) {
        return JsonParser.parseString((String) TestSupport.standin("collText", name)).getAsJsonArray();
    }

    /** The records of a collection whose field has this value. */
    static JsonArray where(String coll, String field, String value) {
        JsonArray out = new JsonArray();
        JsonArray all = coll(coll);
        for (int i = 0; i < all.size(); i++) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
                out.add(o);
            }
        }
        return out;
    }

    /** The user id of the signed-in parent (the stand-in's record behind the stored token). */
    static String me() {
        Object user = TestSupport.standin("userByToken", com.bralavio.user.Utils.UserPrefs.getToken());
        return JsonParser.parseString(String.valueOf(user)).getAsJsonObject().get("userId").getAsString();
    }

    /** Signs in a parent of its own and adds a child through the app's API; returns the child's vipId. */
    static String parentWithChild(String phone, String childName, String device) {
        TestSupport.signIn(phone);
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        m.put("childName", childName);
        m.put("grade", "三年级");
        m.put("derver", device);
        String vipId = com.bralavio.user.Mode.network.RetrofitClient.getInstance().getApiService()
                .addChild(com.bralavio.user.Utils.UserPrefs.getToken(), com.bralavio.user.Utils.AppUtil.toJsonBody(m))
                .blockingFirst().getData().get("vipId").getAsString();
        com.bralavio.user.Utils.UserPrefs.setVipId(vipId);
        return vipId;
    }
}

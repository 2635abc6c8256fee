/*
 * Part of the back-end stand-in (see StandInServer): the ApiResponse envelope the app parses
 * (status and result "success" or "fail", code "999" with data / "000" with none, message, data) and small
 * JSON helpers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class Json {
    private Json() {
    }

    /** Success; code "999" when data holds something, "000" when it is empty or missing. */
    public static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("result", "success");
        boolean empty = data == null || data.size() == 0 || isEmptyList(data);
        o.addProperty("code", empty ? "000" : "999");
        o.addProperty("message", "success");
        o.addProperty("msg", "success");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static boolean isEmptyList(JsonObject data) {
        JsonElement list = data.get("list");
        return list != null && list.isJsonArray() && list.getAsJsonArray().size() == 0;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("result", "fail");
        o.addProperty("code", "001");
        o.addProperty("message", message);
        o.addProperty("msg", message);
        return o;
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], value(kv[i + 1]));
        }
        return o;
    }

    public static JsonElement value(Object v) {
        if (v == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    /** The field as text, or null. */
    public static String str(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject o, String field) {
        String s = str(o, field);
        if (s == null || s.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(field, a);
            return a;
        }
        return e.getAsJsonArray();
    }
}

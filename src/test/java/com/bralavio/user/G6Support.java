package com.bralavio.user;

import java.lang.reflect.Method;

/** Seeds records of the wrong-question and report jobs into the back-end stand-in (test code only). */
final class G6Support {
    private G6Support() {
    }

    /** Adds one record, given as JSON, to a stand-in collection; the JSON is parsed by the stand-in's own Gson. */
    static void seed(String coll, String json) {
        try {
            Object state = TestSupport.standinState();
            Class<?> parser = Class.forName("com.google.gson.JsonParser", true, state.getClass().getClassLoader());
            Object record = parser.getMethod("parseString", String.class).invoke(null, json);
            Class<?> obj = Class.forName("com.google.gson.JsonObject", true, state.getClass().getClassLoader());
            state.getClass().getMethod("add", String.class, obj).invoke(state, coll, record);
        } catch (Exception e) {
            throw new AssertionError("seed " + coll, e);
        }
    }

    /** The stand-in's records of a collection, as JSON text. */
    static String records(String coll) {
        try {
            Object state = TestSupport.standinState();
            Method m = state.getClass().getMethod("coll", String.class);
            return String.valueOf(m.invoke(state, coll));
        } catch (Exception e) {
            throw new AssertionError("records " + coll, e);
        }
    }
}

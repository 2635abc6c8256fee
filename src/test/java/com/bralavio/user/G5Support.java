package com.bralavio.user;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Helpers of the homework, Q&A and correction tests: own seed records in the back-end stand-in, screens started by Intent. */
final class G5Support {
    private G5Support() {
    }

    /** Adds a record (JSON text) to a collection of the stand-in; parsed by the stand-in's own Gson. */
    static void seed(String coll, String json) {
        try {
            Class<?> parser = Class.forName("com.google.gson.JsonParser", true, ClassLoader.getSystemClassLoader());
            Object record = parser.getMethod("parseString", String.class).invoke(null, json);
            TestSupport.standin("add", coll, record);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Number of records in a collection of the stand-in whose field has this value. */
    static int count(String coll, String field, String value) {
        return ((java.util.List<?>) TestSupport.standin("findAll", coll, field, value)).size();
    }

    /** The record of a collection whose field has this value, as JSON text, or null. */
    static String find(String coll, String field, String value) {
        Object o = TestSupport.standin("find", coll, field, value);
        return o == null ? null : o.toString();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}

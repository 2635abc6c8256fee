package com.bralavio.user;

import java.lang.reflect.Method;

/** Seeds records of the wrong-question and report jobs into the back-end stand-in (test code only). */
final class G6Support {
    private G6Support() {
    }

    /** The stand-in's records of a collection, as JSON text. */
    static String records(String coll) {
        try {
            Object state = TestSupport.standinState();
            Method m = state.getClass().getMethod("collText", String.class);
            return (String) m.invoke(state, coll);
        } catch (Exception e) {
            throw new AssertionError("records " + coll, e);
        }
    }
}

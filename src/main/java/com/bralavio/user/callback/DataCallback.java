/*
 * Generic listener that receives an event type code with an untyped payload.
 */
package com.bralavio.user.callback;

public interface DataCallback {

    void onEvent(int eventType, Object data);
}

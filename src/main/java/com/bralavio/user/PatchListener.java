/*
 * Package-private Sophix patch load status listener type with an empty body.
 */
package com.bralavio.user;

class PatchListener implements com.taobao.sophix.listener.PatchLoadStatusListener {
}

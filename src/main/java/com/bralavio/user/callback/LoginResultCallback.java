/*
 * Listener that receives the parsed login response data.
 */
package com.bralavio.user.callback;

import com.bralavio.user.Mode.Data.ServiceReturnLoginData;

public interface LoginResultCallback {

    void onResult(ServiceReturnLoginData data);
}

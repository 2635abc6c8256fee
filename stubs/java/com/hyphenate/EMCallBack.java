// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// result callback of login/logout.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

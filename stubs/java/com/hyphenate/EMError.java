// Stand-in for the Hyphenate/Easemob IM + voice-call SDK 3.x (com.hyphenate; the call API is not served and the
// served IM build needs native libraries):
// error codes.
package com.hyphenate;

public class EMError {
    public static final int INVALID_USER_NAME = 101;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int SERVER_NOT_REACHABLE = 300;
}

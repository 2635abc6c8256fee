package com.bralavio.user.Utils;

import android.os.Environment;

/**
 * The app's folders on external storage. Each path ends with '/', since callers append file names
 * directly.
 */
public final class StoragePaths {
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.bralavio.user/";
    public static final String logDir = rootDir + "log/";
    public static final String msgDir = rootDir + "msg/";
    public static final String voiceDir = rootDir + "voice/";
    public static final String printDir = rootDir + "print/";
    public static final String listenDir = rootDir + "listen/";

    private StoragePaths() {
    }
}

/*
 * Connection callbacks for the EaseMob client that log connection changes and, on disconnects,
 * check network availability.
 */
package com.bralavio.user.easemob;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.util.NetUtils;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.log.Logger;

public class EaseMobConnectionListener implements EMConnectionListener {

    @Override
    public void onConnected() {
        Logger.log("EaseMobConnectionListener", "EaseMobConnection onConnected ");
    }

    @Override
    public void onDisconnected(int e) {
        Logger.log("EaseMobConnectionListener", "EaseMobConnection onDisconnected e = " + e);
        // Disconnects caused by the account being removed or logged in on another device skip the
        // network check.
        if (e != EMError.USER_REMOVED && e != EMError.USER_LOGIN_ANOTHER_DEVICE) {
            NetUtils.hasNetwork(SSApplication.getInstance());
        }
    }
}

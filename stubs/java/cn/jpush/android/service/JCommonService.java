// Stand-in for the JPush (JiGuang) Android SDK 3.x (cn.jpush.android, not served on Maven Central):
// the push background service the app subclasses (and declares in its manifest); it does no work.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Singleton that listens to EaseMob call state changes and records in UserPrefs whether a call is
 * active. When a call disconnects it also releases scanning and stops media playback. The listener
 * only takes effect after registerCallStateListener hands it to the EaseMob call manager.
 */
package com.bralavio.user.easemob;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.zbar.ScanManager;

public class EaseMobCallManager {

    public static EaseMobCallManager getInstance(){

        return SingletonHolder.instance;
    }

    private EaseMobCallManager(){

    }

    /**
     * The holder class defers creating the instance until getInstance first touches it, and relies
     * on class initialization to create it exactly once.
     */
    private static class SingletonHolder{

        public static EaseMobCallManager instance = new EaseMobCallManager();
    }

    private EMCallStateChangeListener callStateListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(CallState callState, CallError error) {
            Logger.log("EaseMobListener", "onCallStateChanged: callState = " + callState + " error = " + error);
            // The has_easemob_call flag is stored as the string "true" or "false". RINGING and
            // CONNECTED set it, DISCONNECTED clears it, and ACCEPTED only logs.
            switch (callState) {
                case CONNECTED: // 双方已经建立连接
                    UserPrefs.putString("has_easemob_call", "true");
                    break;
                case ACCEPTED: // 电话接通成功
                    Logger.log("EaseMobListener", "onCallStateChanged: ACCEPTED");
                    break;
                case RINGING: // 来电响铃
                    UserPrefs.putString("has_easemob_call", "true");
                    break;
                case DISCONNECTED: // 电话断了
                    UserPrefs.putString("has_easemob_call", "false");
                    ScanManager.getInstance().release();
                    MediaFileUtils.stopPlayback();
                    break;
                default:
                    break;
            }
        }
    };


    public void registerCallStateListener(){
        // 注册通话状态监听器
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }
}

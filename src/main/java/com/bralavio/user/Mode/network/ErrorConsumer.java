/*
 * RxJava error handler that sorts failures by substrings of the throwable's message. A message
 * containing "401" clears the stored token, ids and chat login, shows a toast and opens a login
 * screen in a new task. Connection and timeout messages only show a toast. Any other message is
 * just logged, and a null throwable or empty message is ignored.
 */
package com.bralavio.user.Mode.network;

import android.content.Intent;
import android.text.TextUtils;

import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.WeixinLogActivity;

import io.reactivex.functions.Consumer;

public class ErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        // Returning here means every later getMessage call sees a non-empty string and cannot
        // throw.
        if (throwable == null || TextUtils.isEmpty(throwable.getMessage())) {
            Logger.debug("MyErrorConsumer", "message empty");
            return;
        }
        if (throwable != null) {
            Logger.debug("MyErrorConsumer", "accept:throwable =  " + throwable.getMessage());
            // Checks run in order, so a message holding both "401" and "timeout" is handled only
            // as a login failure.
            if (throwable.getMessage().contains("401")) {
                Logger.error("MyErrorConsumer", "login fail");
                // Session values are overwritten with empty strings rather than removed.
                UserPrefs.setToken("");
                UserPrefs.setVipId("");
                UserPrefs.setChildId("");
                CommonUtils.logoutEaseMob();
                UserPrefs.putString("EasemobName","");
                ToastUtils.showToast(SSApplication.getInstance(),
                        SSApplication.getInstance().getString(R.string.login_invalide));
                Intent intent = new Intent(SSApplication.getInstance(), WeixinLogActivity.class);
                // Required because the activity is started from the application context, which has
                // no task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SSApplication.getInstance().startActivity(intent);
            } else if (throwable.getMessage().contains("Failed to connect")
                    || throwable.getMessage().contains("Unable to resolve")) {
                ToastUtils.showToast(SSApplication.getInstance(),
                        SSApplication.getInstance().getString(R.string.connect_server_fail));
            } else if (throwable.getMessage().contains("timeout")) {
                ToastUtils.showToast(SSApplication.getInstance(),
                        SSApplication.getInstance().getString(R.string.connect_timeout));
            }
        }
    }
}

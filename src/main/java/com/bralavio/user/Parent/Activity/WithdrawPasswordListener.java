/*
 * Receives the completed payment password from the dialog, shows loading and asks the server to
 * check it. Both consumers get this listener so they can reach the activity and its addCard mode.
 */
package com.bralavio.user.Parent.Activity;

import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;

import java.util.HashMap;
import java.util.Map;

import lsp.com.lib.PasswordInputEdt;

class WithdrawPasswordListener implements PasswordInputEdt.OnInputFinishListener {
    final PWithDrawActivity activity;
    final boolean addCard;

    WithdrawPasswordListener(PWithDrawActivity activity, boolean addCard) {
        this.activity = activity;
        this.addCard = addCard;
    }

    @Override
    public void onInputFinish(String password) {
        this.activity.showLoading(null);
        Map<String, Object> params = new HashMap();
        // Only the MD5 digest goes to the server; the plain password is still handed to
        // WithdrawResultConsumer.
        params.put("password", CryptoUtils.md5(password));
        RetrofitClient.getInstance().getApiService()
                .passwordCheck(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new WithdrawResultConsumer(this, password), new WithdrawErrorConsumer(this));
    }
}

/*
 * Success path of the password check. It closes the password dialog, then opens the add-card
 * screen or calls submitWithdraw, depending on the listener's addCard flag. If the server rejects
 * the password, it shows the server message instead.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;

import io.reactivex.functions.Consumer;

class WithdrawResultConsumer implements Consumer<ApiResponse> {
    final WithdrawPasswordListener listener;
    final String password;

    WithdrawResultConsumer(WithdrawPasswordListener listener, String password) {
        this.listener = listener;
        this.password = password;
    }

    public void accept(ApiResponse apiResponse) throws Exception {
        if ((this.listener.activity.promptDialog != null) && (this.listener.activity.promptDialog.isShowing())) {
            this.listener.activity.promptDialog.dismiss();
            this.listener.activity.promptDialog = null;
        }
        if ("success".equals(apiResponse.getStatus())) {
            if (this.listener.addCard == true) {
                this.listener.activity.dismissLoading();
                this.listener.activity.startActivity(new Intent(this.listener.activity, PAddPersonCardActivity.class));
            } else {
                // Loading stays visible here; submitWithdraw's callbacks dismiss it once the
                // withdraw request finishes.
                this.listener.activity.submitWithdraw();
            }
        } else {
            this.listener.activity.dismissLoading();
            Toast.makeText(this.listener.activity.context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

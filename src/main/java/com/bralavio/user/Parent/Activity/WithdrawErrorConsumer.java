/*
 * Error path of the password check started by WithdrawPasswordListener: after the base
 * ErrorConsumer handling, it hides the loading indicator, closes the password dialog if it is
 * still showing, and shows a retry message.
 */
package com.bralavio.user.Parent.Activity;

import android.widget.Toast;

import com.bralavio.user.R;
import com.bralavio.user.Mode.network.ErrorConsumer;

class WithdrawErrorConsumer extends ErrorConsumer {
    final WithdrawPasswordListener listener;

    WithdrawErrorConsumer(WithdrawPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        super.accept(throwable);
        this.listener.activity.dismissLoading();
        if ((this.listener.activity.promptDialog != null) && (this.listener.activity.promptDialog.isShowing())) {
            this.listener.activity.promptDialog.dismiss();
            this.listener.activity.promptDialog = null;
        }
        Toast.makeText(this.listener.activity.context, R.string.request_failed_retry, Toast.LENGTH_SHORT).show();
    }
}

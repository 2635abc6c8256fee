/*
 * Runs one screen that either adds a password or resets a forgotten one, depending on the intent's
 * type string. Tapping the send-code text requests an SMS code and starts a 60-second countdown. A
 * background Timer posts a message each second to a weakly-held Handler, which updates the label
 * on the main thread. The confirm button checks the inputs locally and then posts a reset request.
 * The timer, the countdown value and the label's clickable state are shared by the click handler,
 * both response callbacks and onDestroy.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.CommenToolBar;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码   加了TimerTask    要注意内存泄露啊
 */
public class PForgetPassowrdActivity extends BaseActivity {
    private EditText etPhone, etCode, etNewPassword, etConfirmPassword;
    private TextView tvSendCode;
    private Context context;
    private Timer timer;
    /**
     * Seconds left before another code may be requested. Every path that stops the timer puts this
     * back to 60.
     */
    private int countdownSeconds = 60;
    private boolean isAddPassword;//是添加密码，还是忘记密码
    private CommenToolBar toolBar;

    private CountdownHandler handler;

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
     * activity alive. The handler is built on the main thread in onCreate, so handleMessage runs
     * there even though the TimerTask posts from the timer thread.
     */
    static class CountdownHandler extends Handler {
        private WeakReference<PForgetPassowrdActivity> activityRef;

        public CountdownHandler(PForgetPassowrdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected the message is dropped without doing anything.
            if (activityRef.get() != null) {
                activityRef.get().tickCountdown();
            }
        }
    }

    /**
     * Runs once per timer tick. The timer starts with zero delay, so the first tick shows "59s" at
     * once; after 60 ticks the value reaches 0, the timer stops and the label becomes clickable
     * again.
     */
    public void tickCountdown() {
        countdownSeconds--;
        tvSendCode.setText(countdownSeconds + "s");

        if (countdownSeconds == 0) {
            timer.cancel();
            timer = null;
            // The reset to 60 comes before any new timer can exist, because the label is only made
            // clickable again on the next line.
            countdownSeconds = 60;
            tvSendCode.setClickable(true);
            tvSendCode.setTextColor(getResources().getColor(R.color.posse));
            tvSendCode.setText(getString(R.string.retry_code_need));
        }
    }

    // type 3: add password, type 4: forgot password
    private void sendVerifyCode() {
        Map<String, Object> map = new HashMap<>();
        // The phone text goes through CryptoUtils.encryptRsa with the literal string argument
        // before it is sent.
        String phoneNumberRsa = CryptoUtils.encryptRsa(etPhone.getText().toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
        map.put("phone", phoneNumberRsa);
        // A mode flag set in onCreate picks the request type.
        if (isAddPassword) {
            map.put("type", 3);
        } else {
            map.put("type", 4);

        }
        RetrofitClient.getInstance().getApiService().getVerificationCode(AppUtil.toJsonBody(map)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse response) throws Exception {
                // Any status other than "success" is treated as a failure, with the same rollback
                // as a network error.
                if ("success".equals(response.getStatus()))
                    Toast.makeText(context, R.string.sendSuccess, Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(context, R.string.sendFail, Toast.LENGTH_SHORT).show();
                    tvSendCode.setClickable(true);
                    tvSendCode.setTextColor(getResources().getColor(R.color.posse));
                    tvSendCode.setText(getString(R.string.retry_code_need));
                    // The timer may already be gone if a failure is handled after the countdown
                    // has finished or after onDestroy.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    countdownSeconds = 60;
                }
            }

        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The base ErrorConsumer handles the throwable first, and then the send control is
                // restored.
                super.accept(throwable);
                tvSendCode.setClickable(true);
                tvSendCode.setTextColor(getResources().getColor(R.color.posse));
                tvSendCode.setText(getString(R.string.retry_code_need));
                Toast.makeText(context, R.string.sendFail, Toast.LENGTH_SHORT).show();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                countdownSeconds = 60;
            }
        });
    }

    private void initViews() {

        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        tvSendCode = findViewById(R.id.tvSendCode);
        toolBar = findViewById(R.id.toolBar);
        LinearLayout llSend = findViewById(R.id.llSend);
        // The checks run in order: phone format, non-empty code, both passwords non-empty, then
        // the two passwords equal. The first one that fails shows its toast and stops.
        findViewById(R.id.btnConfirm).setOnClickListener((View v) -> {
            if (!CommonUtils.isPhoneNumber(etPhone.getText().toString())) {
                Toast.makeText(context, R.string.param_cellphone_number_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(etCode.getText())) {
                Toast.makeText(context, R.string.param_verfication_code_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(etNewPassword.getText()) || TextUtils.isEmpty(etConfirmPassword.getText())) {
                Toast.makeText(context, R.string.param_ppassword_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                Toast.makeText(context, R.string.param_ppassword_not_equal, Toast.LENGTH_SHORT).show();
                return;
            }
            // Each callback below calls dismissLoading, so the indicator is cleared on both
            // success and error.
            showLoading(null);
            Map<String, Object> map = new HashMap<>();
            map.put("phoneNumber", etPhone.getText().toString());
            map.put("code", etCode.getText().toString());
            map.put("newPassword", etNewPassword.getText().toString());
            map.put("newComfirmPassword", etConfirmPassword.getText().toString());
            // Sends the saved token together with the plain phone number, the code and both
            // password fields.
            RetrofitClient.getInstance().getApiService().resetPassword(UserPrefs.getToken(), AppUtil.toJsonBody(map)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
                @Override
                public void accept(ApiResponse response) throws Exception {
                    dismissLoading();
                    // Shows the server message whatever the status is; the screen stays open.
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }, new ErrorConsumer() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    super.accept(throwable);
                    dismissLoading();
                    Toast.makeText(context, R.string.failed_to_operate, Toast.LENGTH_SHORT).show();
                }
            });

        });
        tvSendCode.setOnClickListener((View v) -> {
            if (!CommonUtils.isPhoneNumber(etPhone.getText().toString())) {
                Toast.makeText(context, R.string.param_cellphone_number_error, Toast.LENGTH_SHORT).show();
                return;
            }
            sendVerifyCode();
            // The label is disabled before the timer starts, which stops a second tap from
            // creating another timer.
            tvSendCode.setClickable(false);
            tvSendCode.setTextColor(getResources().getColor(R.color.appallbackgroundgray));
            timer = new Timer();
            // The first tick fires immediately and then one fires every 1000 ms.
            timer.schedule(new TimerTask() {
                public void run() {
                    // The message carries no data; every tick removes exactly one second.
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_forget);
        context = this;
        initViews();
        // The intent's MIME type field acts as the mode selector. Any value other than
        // "addpassword", including null, means forgot-password.
        String type = getIntent().getType();
        if ("addpassword".equals(type)) {
            isAddPassword = true;
            toolBar.setTitleText(getString(R.string.add_password));
        } else {
            toolBar.setTitleText(getString(R.string.forget_password));
            isAddPassword = false;
        }
        // The handler is created after the listeners are attached. This works because it is only
        // read when a send tap occurs.
        handler = new CountdownHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Passing null removes every pending tick, so none reaches tickCountdown after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }

        // Cancelling stops the timer thread from posting any more messages.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdownSeconds = 60;
    }

}

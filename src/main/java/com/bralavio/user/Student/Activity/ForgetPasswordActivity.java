/*
 * Resets a forgotten password in two steps driven through one Handler: sending a verification code
 * to the entered phone, then submitting the new password with that code. The click listeners
 * validate input, then post message 3001 to send the code or 3000 to submit. The handler builds
 * form pairs from the current inputs and runs an ApiRequestTask; its callback reads the status,
 * where 0 means success. After a successful reset, message 3002 is posted 2 s later, which opens
 * the login screen and finishes this one.
 */
package com.bralavio.user.Student.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.ServiceReturnLoginData;
import com.bralavio.user.Mode.network.ApiRequestTask;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.callback.LoginResultCallback;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 重置密码界面
 * 步骤：
 * 1. 点击“验证码”按钮，向指定手机号发送验证码
 * 2. 点击“提交”按钮。
 * 流程：
 * 1. 点击“验证码”按钮，按钮变灰色并不可点，发送请求到服务器
 * 2  成功则提示用户
 * 3  失败则提示用户，按钮恢复可以点击
 * 。。。
 * 1. 点击“提交”按钮，发送请求到服务器
 * 2. 成功则提示用户然后退出本界面
 * <p>
 * 达成条件：
 * 1.   验证码按钮点击后即变灰，不可点
 * 2.   验证码按钮点击前先检测手机号输入是否有效
 */

public class ForgetPasswordActivity extends BaseActivity {
    private ImageView backButton;
    private EditText verifyCodeInput;
    private EditText phoneInput;
    private EditText confirmPasswordInput;
    private EditText newPasswordInput;
    private Button submitButton;
    private Context context;
    private TextView sendCodeButton;
    /**
     * Set from the last send-code response: true when its status was 0.
     */
    private boolean codeSent;

    private Handler handler;

    private void initViews() {
        context = this;
        // Every case reads the input fields when the message is handled, not when the button was
        // clicked.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3000: {
                        // Sends both password fields, the phone and the code, each trimmed. Both
                        // passwords go to the server even though the click listener has already
                        // compared them.
                        List<BasicNameValuePair> pairList = new ArrayList<>();
                        final BasicNameValuePair pwd1 =
                                new BasicNameValuePair("pwd1", newPasswordInput.getText().toString().trim());
                        final BasicNameValuePair pwd2 =
                                new BasicNameValuePair("pwd2", confirmPasswordInput.getText().toString().trim());
                        final BasicNameValuePair phone =
                                new BasicNameValuePair("phone", phoneInput.getText().toString().trim());
                        final BasicNameValuePair verifyCode =
                                new BasicNameValuePair("verifyCode", verifyCodeInput.getText().toString().trim());

                        pairList.add(pwd1);
                        pairList.add(pwd2);
                        pairList.add(phone);
                        pairList.add(verifyCode);

                        new ApiRequestTask("https://api.learning-platform.example//student/user/updateUserPwd/0", 2, new LoginResultCallback() {
                            @Override
                            public void onResult(ServiceReturnLoginData data) {
                                // A null response is only logged; the user sees no message.
                                if (data == null) {
                                    Logger.error("ForgetPasswordActivity", "data is null");
                                    return;
                                }

                                // A non-zero status shows no toast either. Only status 0 shows the
                                // success prompt and starts the 2000 ms wait before leaving.
                                if (data.getStatus() == 0) {
                                    Toast.makeText(context, R.string.prompt_modify_password_succeed, Toast.LENGTH_LONG).show();
                                    handler.sendEmptyMessageDelayed(3002, 2000);
                                }

                            }
                        }).execute(pairList);
                    }
                    break;
                    case 3001: {
                        List<BasicNameValuePair> pairList = new ArrayList<>();
                        final BasicNameValuePair phone =
                                new BasicNameValuePair("phone", phoneInput.getText().toString().trim());
                        pairList.add(phone);

                        new ApiRequestTask("https://api.learning-platform.example//student/msg/sendVerifyCode4FindPwd/0?", 1, new LoginResultCallback() {
                            @Override
                            public void onResult(ServiceReturnLoginData data) {
                                // A null response makes the send-code button clickable again and
                                // restores the theme colour, so the user can retry.
                                if (data == null) {
                                    Logger.error("ForgetPasswordActivity", "data is null");
                                    sendCodeButton.setClickable(true);
                                    sendCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                                    return;
                                }

                                codeSent = (data.getStatus() == 0);

                                // On failure this shows a toast and restores the button the same
                                // way. On success the button stays grey and unclickable for the
                                // rest of this screen.
                                if (!codeSent) {
                                    Toast.makeText(context, R.string.prompt_failed_sent_find_password_verification_code, Toast.LENGTH_LONG).show();
                                    sendCodeButton.setClickable(true);
                                    sendCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                                    return;
                                }
                                Toast.makeText(context, R.string.prompt_succeed_sent_find_password_verification_code, Toast.LENGTH_LONG).show();

                            }
                        }).execute(pairList);
                    }
                    break;
                    case 3002:
                        // Opens the login screen and closes this one with no transition animation.
                        startActivity(new Intent(context, LoginActivity.class));
                        ForgetPasswordActivity.this.finish();
                        ForgetPasswordActivity.this.overridePendingTransition(0, 0);
                        break;
                    default:
                        break;
                }
            }
        };
        backButton = (ImageView) findViewById(R.id.action_left_1);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        confirmPasswordInput = (EditText) findViewById(R.id.input_confirm_password);
        newPasswordInput = (EditText) findViewById(R.id.input_new_password);
        sendCodeButton = (TextView) findViewById(R.id.btn_send_verify_code);
        verifyCodeInput = (EditText) findViewById(R.id.input_verify_code);
        submitButton = (Button) findViewById(R.id.button_submit_reset_password);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the untrimmed text, so two empty fields pass this check; the handler
                // later sends the trimmed values.
                if (!confirmPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
                    Toast.makeText(context, R.string.prompt_two_password_not_same, Toast.LENGTH_LONG).show();
                    return;
                }
                // Here the phone only has to be non-empty; the 11-character check is on the
                // send-code button.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    Toast.makeText(context, R.string.prompt_notice_input_phone, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(verifyCodeInput.getText().toString().trim())) {
                    Toast.makeText(context, R.string.prompt_notice_input_verify_code, Toast.LENGTH_LONG).show();
                    return;
                }
                handler.sendEmptyMessage(3000);
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    Toast.makeText(context, R.string.prompt_notice_input_phone, Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the trimmed length is tested, so any 11 characters pass, while 10 or 12 are
                // rejected.
                if (phoneInput.getText().toString().trim().length() != 11) {
                    Toast.makeText(context, R.string.prompt_failed_phone_format, Toast.LENGTH_LONG).show();
                    return;
                }

                // Disabling the button before the request stops repeat taps while it is in flight.
                // The callback re-enables it only on failure.
                sendCodeButton.setClickable(false);
                sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_grey_hint));
                handler.sendEmptyMessage(3001);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen with no animation and, unlike message 3002, opens nothing
                // else.
                ForgetPasswordActivity.this.finish();
                ForgetPasswordActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initViews();
    }
}

/*
 * Collects a registration for a student or parent account and sends it in two steps through a
 * Handler. A send-code tap posts message 2000, which requests a verification code for the phone. A
 * register tap posts 2001, which submits the name, both passwords, the user type, the phone and
 * the code. Each step runs an ApiRequestTask whose LoginResultCallback treats getStatus() == 0 as
 * success. A failed code request posts 2004 to clear the phone and re-enable the send-code view. A
 * successful registration posts 2002, which opens LoginActivity 2000 ms later.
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

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.ServiceReturnLoginData;
import com.bralavio.user.Mode.network.ApiRequestTask;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.callback.LoginResultCallback;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity {
    private ImageView studentIcon;
    private ImageView parentIcon;
    private ImageView backIcon;
    private EditText userNameInput;
    private EditText pwd1Input;
    private EditText pwd2Input;
    private EditText phoneInput;
    private TextView sendCodeView;
    private Button registerButton;
    private EditText verifyCodeInput;
    private Context context;
    /**
     * Set only by the two icon clicks; the performClick on parentIcon in onCreate makes it
     * "PARENT" before any register tap.
     */
    private String userType;
    private boolean codeSent;
    /**
     * Created in initHandler after initViews has run; the view listeners only post to it when
     * clicked, so it exists by the time they do.
     */
    private Handler handler;

    private void initHandler() {
        // A Handler built with no arguments uses the Looper of the thread that creates it, here
        // the UI thread running onCreate, so every case can touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // request a verification code for the phone number
                    case 2000:
                        // The phone is read again when the request is sent and trimmed; the click
                        // listener has already required exactly 11 characters.
                        List<BasicNameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("phone", phoneInput.getText().toString().trim()));
                        new ApiRequestTask("https://api.edu-platform.example//student/msg/sendVerifyCode4Register/0?", 1, new LoginResultCallback() {
                            @Override
                            public void onResult(ServiceReturnLoginData data) {
                                if (data == null) {
                                    Logger.error("RegisterActivity", "data is null");
                                    // A null result counts as a failed send, the same as a
                                    // non-zero status.
                                    handler.sendEmptyMessage(2004);
                                    return;
                                }

                                // Status 0 means the code was sent; any other value takes the 2004
                                // reset path.
                                codeSent = data.getStatus() == 0;
                                if (codeSent) {
                                    Toast.makeText(context, R.string.verify_code_sent, Toast.LENGTH_LONG).show();
                                } else {
                                    handler.sendEmptyMessage(2004);
                                }
                            }
                        }).execute(params);
                        break;

                    // submit the registration
                    case 2001:
                        // The passwords are trimmed here, but the click listener compared them
                        // untrimmed. For example, "a " and "a" are rejected as different, while "a
                        // " typed twice passes and sends "a".
                        List<BasicNameValuePair> registerParams = new ArrayList<>();
                        registerParams.add(new BasicNameValuePair("userName", userNameInput.getText().toString().trim()));
                        registerParams.add(new BasicNameValuePair("pwd1", pwd1Input.getText().toString().trim()));
                        registerParams.add(new BasicNameValuePair("pwd2", pwd2Input.getText().toString().trim()));
                        // Holds "STUDENT" or "PARENT", whichever icon was tapped last.
                        registerParams.add(new BasicNameValuePair("userType", userType));
                        registerParams.add(new BasicNameValuePair("phone", phoneInput.getText().toString().trim()));
                        registerParams.add(new BasicNameValuePair("verifyCode", verifyCodeInput.getText().toString().trim()));

                        new ApiRequestTask("https://api.edu-platform.example//student/user/registerUser/0", 2, new LoginResultCallback() {
                            @Override
                            public void onResult(ServiceReturnLoginData data) {
                                if (data == null) {
                                    Logger.error("RegisterActivity", "data is null");
                                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // On success, message 2002 is posted with a 2000 ms delay; nothing
                                // here finishes RegisterActivity.
                                if (data.getStatus() == 0) {
                                    Toast.makeText(context, R.string.register_success, Toast.LENGTH_LONG).show();
                                    handler.sendEmptyMessageDelayed(2002, 2000);
                                } else {
                                    // A server rejection shows the returned message and leaves the
                                    // form filled.
                                    Toast.makeText(context, data.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }).execute(registerParams);
                        break;
                    // open the login screen
                    case 2002:
                        startActivity(new Intent(context, LoginActivity.class));
                        overridePendingTransition(0, 0);
                        break;
                    // sending the verification code failed
                    case 2004:
                        // Clearing the phone forces it to be typed again; the view becomes
                        // clickable again and loses the gray color set when the code was
                        // requested.
                        Toast.makeText(context, R.string.text_err_verify_code, Toast.LENGTH_LONG).show();
                        phoneInput.setText("");
                        sendCodeView.setClickable(true);
                        sendCodeView.setTextColor(getResources().getColor(R.color.color_99));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initViews() {
        context = this;
        studentIcon = findViewById(R.id.student);
        parentIcon = findViewById(R.id.parent);
        backIcon = findViewById(R.id.back2);
        userNameInput = findViewById(R.id.username);
        pwd1Input = findViewById(R.id.pwd);
        pwd2Input = findViewById(R.id.pwd2);
        phoneInput = findViewById(R.id.phone);
        verifyCodeInput = findViewById(R.id.verify_code);
        registerButton = findViewById(R.id.button_register);
        sendCodeView = findViewById(R.id.request_code);

        // Choosing a type grays the chosen icon and whitens the other, so exactly one icon looks
        // selected.
        studentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userType = "STUDENT";
                studentIcon.setBackgroundResource(R.drawable.bg_gray_ellipse);
                parentIcon.setBackgroundResource(R.drawable.bg_white_ellipse);
            }
        });

        parentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userType = "PARENT";

                parentIcon.setBackgroundResource(R.drawable.bg_gray_ellipse);
                studentIcon.setBackgroundResource(R.drawable.bg_white_ellipse);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be non-empty and then exactly 11 characters after trimming; only
                // then is message 2000 posted.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    Toast.makeText(context, R.string.register_phone_hint, Toast.LENGTH_LONG).show();
                    return;
                }

                if (phoneInput.getText().toString().trim().length() != 11) {
                    Toast.makeText(context, R.string.register_phone_error, Toast.LENGTH_LONG).show();
                    return;
                }

                handler.sendEmptyMessage(2000);
                // Disabled right after posting to block repeat taps; only the 2004 failure case
                // re-enables it, so after a successful send it stays disabled.
                sendCodeView.setClickable(false);
                sendCodeView.setTextColor(getResources().getColor(R.color.color_gray));
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These empty checks use the raw text, so input of only spaces passes here.
                if (TextUtils.isEmpty(userNameInput.getText()) || TextUtils.isEmpty(pwd1Input.getText()) || TextUtils.isEmpty(pwd2Input.getText())) {
                    Toast.makeText(context, R.string.text_input_password_tips, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!pwd2Input.getText().toString().equals(pwd1Input.getText().toString())) {
                    Logger.error("RegisterActivity", "passwords do not match");
                    Toast.makeText(context, R.string.text_err_password_diff, Toast.LENGTH_LONG).show();
                    return;
                }

                // Here the phone is only checked for being non-empty, not for its length.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    Toast.makeText(context, R.string.register_phone_hint, Toast.LENGTH_LONG).show();
                    return;
                }

                // Unlike the other fields, the verification code is trimmed before its empty
                // check.
                if (TextUtils.isEmpty(verifyCodeInput.getText().toString().trim())) {
                    Toast.makeText(context, R.string.text_remind_input_verify_code, Toast.LENGTH_LONG).show();
                    return;
                }
                handler.sendEmptyMessage(2001);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        // initViews runs first because performClick below needs parentIcon, and because it sets
        // context.
        initViews();
        initHandler();
        // Simulates a tap so that PARENT is the default type, with its icon highlighted.
        parentIcon.performClick();
    }
}

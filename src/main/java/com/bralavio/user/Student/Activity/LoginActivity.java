/*
 * Shows the student login screen, fills it with the account and password last saved in UserPrefs,
 * and posts them as JSON to the student login endpoint. onCreate inflates the layout and sets
 * context before initViews attaches the click listeners, because those listeners and the response
 * callbacks show toasts and start activities through that field. When the server returns the
 * success code, the accessToken, the plain credentials and an md5 of the password are written to
 * UserPrefs. Every activity AtyContainer tracks is then finished and BussessActivity opens. Any
 * other code clears both inputs and the saved credentials.
 */
package com.bralavio.user.Student.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.AtyContainer;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    /**
     * Assigned in onCreate before initViews, so every listener and callback below gets a non-null
     * Context.
     */
    private Context context;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView registerView;

    /**
     * Looks up the views, attaches the three click handlers and only then fills the inputs from
     * UserPrefs, because the fill needs the views found above.
     */
    private void initViews() {
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        loginButton = findViewById(R.id.button_login);
        forgetPasswordView = findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgetPasswordActivity.class));
            }
        });

        registerView = findViewById(R.id.loginRegister);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks the raw text, so input of only spaces passes here and
                // becomes an empty string after trim() in login().
                if (TextUtils.isEmpty(usernameInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                    Toast.makeText(context, R.string.text_input_password_tips, Toast.LENGTH_LONG).show();
                    return;
                }

                login();
            }
        });

        // These are the same keys that the success path writes and the failure path blanks, so
        // after a rejected login both fields start empty.
        usernameInput.setText(UserPrefs.getStringByKey("sudent_user_name"));
        passwordInput.setText(UserPrefs.getStringByKey("sudent_pass_word"));
    }

    private void login() {
        // Both values are trimmed, and these trimmed strings are the ones sent, saved and hashed.
        String account = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("conchNum", account);
        paramsMap.put("password", password);
        Gson gson = new Gson();
        String strEntity = gson.toJson(paramsMap);
        // The body is the Gson form of the map, for example {"conchNum":"abc","password":"xyz"};
        // the key order follows HashMap iteration.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
        // compose applies RetrofitClient's scheduler transformer before subscribing; a failed
        // request goes to the ErrorConsumer rather than the first consumer.
        RetrofitClient.getInstance().getApiService().studentLogin(body).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.debug("LoginActivity","data = " +data);
                        // A null response is shown as a network error, and nothing is stored.
                        if (data == null) {
                            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // "999" marks a successful response
                        boolean requestSuccess = "999".equals(data.getCode());
                        if (requestSuccess) {
                            Toast.makeText(context, R.string.login_success, Toast.LENGTH_LONG).show();
                            JsonObject object = data.getData();
                            //存入本地
                            UserPrefs.putString("sudent_user_name",account);
                            UserPrefs.putString("sudent_pass_word",password);
                            // Stays empty if the response has no data object or no accessToken,
                            // because the exception is caught and logged; the stored token is then
                            // replaced with an empty string.
                            String token ="";
                            try {
                                token =  object.get("accessToken").getAsString();
                            }catch (Exception e){
                                Logger.debug("LoginActivity",e.getMessage());
                            }

                            // The token is written only when it differs from the one already
                            // stored.
                            if (!UserPrefs.getToken().equals(token)) {
                                UserPrefs.setToken(token);
                            }
                            saveUserInfo(account, password);

                            // Closes the screens tracked by AtyContainer before the next screen is
                            // started.
                            AtyContainer.getInstance().finishAllActivity();

                            startActivity(new Intent(context, BussessActivity.class));
                            finish();
                            // Zero for both resource ids turns off the transition animation.
                            LoginActivity.this.overridePendingTransition(0, 0);
                        } else {
                            // A rejected login wipes both inputs and the saved credentials, so the
                            // same pair is not filled in on the next visit.
                            usernameInput.setText("");
                            passwordInput.setText("");
                            UserPrefs.putString("sudent_user_name","");
                            UserPrefs.putString("sudent_pass_word","");

                            // Shows the message text returned by the server.
                            Toast.makeText(context, data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        // Only ErrorConsumer's own handling runs; no toast is added here.
                        super.accept(error);

                    }
                });
    }

    /**
     * Stores the account and an md5 of the password under the userName and password keys;
     * PasswordSetsActivity checks the old password against this password entry.
     */
    private void saveUserInfo(String account, String password) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userName", account);
        contentValues.put("password", CryptoUtils.md5(password));
        UserPrefs.putAll(contentValues);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user);
        context = this;
        // initViews must run after setContentView, because its findViewById calls need the
        // inflated layout.
        initViews();
    }
}

/*
 * Lets a logged-in student change their password. ButterKnife binds three inputs and two clickable
 * views in onCreate, and the save click checks the inputs before setPassword sends the old and new
 * password with the stored token. The old password is checked on the device by comparing its md5
 * with the password entry LoginActivity saved, so a wrong old password never causes a request. On
 * the success code, the md5 of the new password replaces that entry, so the next change is checked
 * against it. onDestroy disposes the pending request and releases the bindings.
 */
package com.bralavio.user.Student.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class PasswordSetsActivity extends BaseActivity {

    @BindView(R.id.old_password)
    EditText oldPassword;
    @BindView(R.id.new_password)
    EditText newPassword;
    @BindView(R.id.confirm_new_password)
    EditText confirmNewPassword;
    @BindView(R.id.button)
    Button button;

    private Unbinder unbinder;
    private Context context;
    /**
     * Holds the request started by setPassword so that onDestroy can dispose it; each new save
     * overwrites it.
     */
    private Disposable passwordDisposable;

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_sets);

        // Binding needs the layout from setContentView; the returned Unbinder is released in
        // onDestroy.
        unbinder = ButterKnife.bind(this);
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null if no save was ever sent.
        if (passwordDisposable != null) {
            passwordDisposable.dispose();
        }
        // The generated binding throws IllegalStateException if unbind runs a second time.
        unbinder.unbind();
    }

    @OnClick(R.id.button)
    public void savePassWord() {
        // All three values are trimmed before they are checked and before they are sent.
        String oldPWD = oldPassword.getText().toString().trim();
        String newPWD = newPassword.getText().toString().trim();
        String confirmNewPWD = confirmNewPassword.getText().toString().trim();

        // The checks run in a fixed order and stop at the first failure, each with its own toast:
        // old empty, old wrong, new empty, confirmation empty, mismatch.
        if (TextUtils.isEmpty(oldPWD)) {
            Toast.makeText(this, getString(R.string.text_input_old_PassWord), Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, typing " abc " hashes "abc", which matches only if the stored entry is
        // md5("abc") from the last login or change.
        if (!CryptoUtils.md5(oldPWD).equals(UserPrefs.getStringByKey("password"))) {
            Toast.makeText(this, getString(R.string.text_err_old_PassWord), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPWD)) {
            Toast.makeText(this, getString(R.string.text_input_new_PassWord), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(confirmNewPWD)) {
            Toast.makeText(this, getString(R.string.text_input_confirm_new_PassWord), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only equality with the confirmation is checked; nothing here rejects a new password
        // equal to the old one.
        if (!confirmNewPWD.equals(newPWD)) {
            Toast.makeText(this, getString(R.string.text_err_password_diff), Toast.LENGTH_SHORT).show();
            return;
        }
        setPassword(oldPWD, newPWD);
    }


    private void setPassword(String oldPWD, String newPWD) {
        // The request carries the plain old and new passwords; only the stored local copy is
        // hashed.
        Map<String, Object> params = new HashMap<>();
        params.put("password", oldPWD);
        params.put("newPassword", newPWD);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
        // The token from UserPrefs is the first argument of updateStudentPassword, and compose
        // applies RetrofitClient's scheduler transformer.
        passwordDisposable = RetrofitClient.getInstance().getApiService().updateStudentPassword(UserPrefs.getToken(), body).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.debug("PasswordSetsActivity", "setPassword data = " + data);
                        // "999" marks a successful response
                        if ("999".equals(data.getCode())) {
                            Toast.makeText(context, R.string.text_remind_set_password_success, Toast.LENGTH_SHORT).show();
                            // Replacing the stored hash keeps the old-password check in
                            // savePassWord matching the password just set.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("password", CryptoUtils.md5(newPWD));
                            UserPrefs.putAll(contentValues);
                            finish();

                        } else {
                            // Every non-success code gets the same error toast; the server's
                            // message is not shown.
                            Toast.makeText(context, R.string.text_remind_set_password_error, Toast.LENGTH_SHORT).show();
                        }


                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        // Runs ErrorConsumer's handling and then shows the same toast as a
                        // rejected change.
                        super.accept(error);

                        Toast.makeText(context, R.string.text_remind_set_password_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

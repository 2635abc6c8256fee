/*
 * Lets the signed-in user change their password. The confirm button checks that all three fields
 * are filled and that the new and confirmation entries match; if either check fails, it shows a
 * toast and sends nothing. When both checks pass, it shows the loading view and posts the old, new
 * and confirmation passwords with the user token to passwordModify. Any response, whatever its
 * code, dismisses the loading view and toasts the server's message, while an error toasts a fixed
 * failure text. The request is kept in a CompositeDisposable that onDestroy disposes, so no
 * callback reaches the activity after it is destroyed.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PChangPasswordActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners can pass it to Toast.
     */
    private Context context;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.pactivity_chang_password);

        oldPasswordInput = findViewById(R.id.old_password_input);
        newPasswordInput = findViewById(R.id.new_password_input);
        confirmPasswordInput = findViewById(R.id.password_password_input);
        View confirmBtn = findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(oldPasswordInput.getText()) ||
                        TextUtils.isEmpty(newPasswordInput.getText()) ||
                        TextUtils.isEmpty(confirmPasswordInput.getText())){
                    Toast.makeText(context,R.string.no_null_allowed,Toast.LENGTH_SHORT).show();
                } else if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    Toast.makeText(context,R.string.confirm_and_new_passworld_not_same,Toast.LENGTH_SHORT).show();
                } else {
                    showLoading(null);
                    Map<String, Object> map = new HashMap<>();
                    map.put("oldPassword", oldPasswordInput.getText().toString());
                    map.put("newPassword", newPasswordInput.getText().toString());
                    map.put("newComfirmPassword", confirmPasswordInput.getText().toString());
                    disposables.add(RetrofitClient.getInstance().getApiService().passwordModify(UserPrefs.getToken(),AppUtil.toJsonBody(map))
                            .compose(RetrofitClient.ioToMainSchedulerTransformer())
                            .subscribe(new Consumer<ApiResponse>() {
                                @Override
                                public void accept(ApiResponse apiResponse) throws Exception {
                                    dismissLoading();
                                    Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }, new ErrorConsumer(){
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // super.accept runs the shared error handling first; then the
                                    // loading view is dismissed and a fixed message is shown.
                                    super.accept(throwable);
                                    dismissLoading();
                                    Toast.makeText(context,R.string.change_password_failed, Toast.LENGTH_SHORT).show();
                                }
                            }));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so a request still in flight cannot call dismissLoading
        // or show a toast on the destroyed screen.
        disposables.dispose();
        super.onDestroy();
    }
}

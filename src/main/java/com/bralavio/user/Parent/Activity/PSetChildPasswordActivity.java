/*
 * Lets a parent set a new password for a child: the child record arrives in the Intent, two text
 * fields are checked as the user types, and the save button sends the password to the server. The
 * first field is checked against CommonUtils.isPasswordValid; the second is checked by
 * checkPasswordPrefix against whatever the first field holds. Both watchers share one error label
 * and the password field, so the last edited field decides what the label shows. doClick repeats
 * every check in full before resetPassword posts the encrypted password together with the child's
 * vipId.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PSetChildPasswordActivity extends BaseActivity {
    private Context context;
    /**
     * Child record from the "child_data" extra; resetPassword reads its vipId and the toolbar
     * shows its name.
     */
    private PChildInfo childInfo;
    private EditText passwordInput;
    private EditText confirmInput;
    private TextView errorTip;
    /**
     * Copy of the first field's text, refreshed by both watchers and by doClick before each use,
     * so checkPasswordPrefix always compares against the current first field.
     */
    private String password = "";
    private String tag = "PSetChildPasswordActivity";
    private CommenToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_set_child_psw_layout);
        context = this;
        passwordInput = findViewById(R.id.psw_input);
        confirmInput = findViewById(R.id.confirm_psw_input);
        errorTip = findViewById(R.id.error_tip);
        toolBar = findViewById(R.id.title_bar);
        childInfo = (PChildInfo) getIntent().getSerializableExtra("child_data");
        // The watchers are registered before the null check below, so they exist even on the path
        // that finishes at once.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reads the field itself rather than charSequence; the two hold the same text
                // here.
                password = passwordInput.getText().toString();
                //进行合法性的判断操作
                if (!CommonUtils.isPasswordValid(password)) {
                    errorTip.setVisibility(View.VISIBLE);
                    errorTip.setText(getString(R.string.password_length_remind));
                } else {
                    errorTip.setVisibility(View.GONE);
                    errorTip.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int startIndex, int before, int count) {
                Logger.debug(tag, "再次输入密码长度=" + charSequence.length() + "次序start=" + startIndex);
                // Refreshes password because the first field may have changed since this field was
                // last edited.
                password = passwordInput.getText().toString();
                //先对比字符串是否是密码的前缀
                if (!checkPasswordPrefix(charSequence)) {
                    //则表示前缀不符合，显示错误的提示信息
                    errorTip.setVisibility(View.VISIBLE);
                    errorTip.setText(getString(R.string.password_is_not_same));
                } else {
                    errorTip.setVisibility(View.GONE);
                    errorTip.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Without the child record there is no vipId to send, so the screen closes before the
        // toolbar would call a method on null.
        if (childInfo == null) {
            finish();
            return;
        }
        toolBar.setTitleText(childInfo.getChildName());
    }

    /**
     * 在编辑文字的过程中，分别比较密码和再次输入密码的字符串
     *
     * @param charSequence
     */
    private boolean checkPasswordPrefix(CharSequence charSequence) {

        // No first password yet, so any confirmation text counts as a mismatch.
        if (TextUtils.isEmpty(password)) {
            errorTip.setText(getString(R.string.first_input_password));
            return false;
        }

        // An empty confirmation field is not treated as an error, which hides the label after the
        // user clears it.
        if (charSequence.length() <= 0) {
            Logger.debug(tag, "说明没有输入");
            return true;
        }

        // Accepts the confirmation while it is still a prefix of the password: with password
        // "abc123", typing "abc" compares against substring(0, 3) = "abc" and passes, "abd" fails,
        // and "abc1234" is longer, skips this block and fails.
        if (charSequence.length() <= password.length()) {
            String passPart = password.substring(0, charSequence.length());
            Logger.debug(tag, "passPart length=" + passPart.length());
            Logger.debug(tag, "s length=" + charSequence.length());
            if (charSequence.toString().equals(passPart)) {
                Logger.debug(tag, "直接判断当前的输入字符是否与密码相同或者是包含在其中");
                return true;
            }
        }
        errorTip.setText(getString(R.string.password_is_not_same));
        return false;
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn:
                // Re-reads the field so the checks use its current text, not the value last cached
                // by a watcher.
                password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(context, getString(R.string.password_is_empty));
                    return;
                }
                if (!CommonUtils.isPasswordValid(password)) {
                    ToastUtils.showToast(context, getString(R.string.password_length_remind));
                    return;
                }
                // Only here is full equality required; the watcher accepted any prefix.
                if (!password.equals(confirmInput.getText().toString())) {
                    ToastUtils.showToast(context, getString(R.string.password_is_not_same));
                    return;
                }
                resetPassword(password);
                break;
            default:

                break;
        }
    }

    /**
     * 重置修改密码方法
     *
     * @param password
     */
    private void resetPassword(String password) {
        Map<String, Object> map = new HashMap<>();
        // The plain password is never put in the map; only the result of CryptoUtils.encryptRsa
        // with the constant key string is sent.
        map.put("password", CryptoUtils.encryptRsa(password,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        map.put("vipId", childInfo.getVipId());
        RetrofitClient.getInstance().getApiService().passwordReset(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse datas) throws Exception {
                dismissLoading();
                Logger.debug(tag, "resetPassword datas= " + datas.toString());
                // On success the server's message is shown and the screen closes; any other status
                // shows the server's message and keeps the screen open for another try.
                if ("success".equals(datas.getStatus())) {
                    Toast.makeText(context, datas.getMessage(),Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                Toast.makeText(context, datas.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                dismissLoading();
                Logger.debug(tag, "feedback accept throwable = " + throwable.getMessage());
                // Transport or parse errors get a fixed message instead of a server one.
                Toast.makeText(context, "密码设置失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
}

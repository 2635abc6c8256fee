/*
 * Parent wallet home page that shows the balance and sends taps to the wallet's sub-pages.
 * loadWallet runs in onResume, so the balance and the pay-password flag are fetched again each
 * time the page comes to the front. doClick reads these two fields. Without a pay password, every
 * tap opens a prompt that leads to password setup; with one, the tapped view's id picks the target
 * page, and the withdraw page also receives the balance.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.functions.Consumer;

/**
 * 家长钱包首页
 */

public class PWalletActivity extends BaseActivity {

    private TextView balanceView; // 余额
    /**
     * Last balance from the server; passed to the withdraw page.
     */
    private double money;
    private Context context;
    /**
     * False until a successful wallet response reports isPaypswd as 1; while it is false, doClick
     * opens the password prompt instead of any wallet page.
     */
    boolean hasPayPassword;
    /**
     * Kept in a field so the button listeners can dismiss the dialog they belong to.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_wallet);
        balanceView = findViewById(R.id.tv_balance);
        context = this;
        hasPayPassword = false;
        // Shows a zero balance until the first wallet response arrives.
        balanceView.setText(String.format(getString(R.string.balance_format), String.valueOf(0)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here rather than in onCreate picks up changes made on the sub-pages this page
        // opens.
        loadWallet();
    }

    /**
     * Shows the loading prompt before each request; both callbacks dismiss it.
     */
    private void loadWallet() {
        // 显示加载提示
        showLoading(null);

        RetrofitClient.getInstance().getApiService().getWalletInfo(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {

                        dismissLoading(); // 取消加载提示

                        if ("success".equals(data.getStatus())) {
                            // money and isPaypswd are read from the data object; an isPaypswd of 1
                            // means a pay password is set.
                            money = data.getData().get("money").getAsDouble();
                            // 是否设置支付密码
                            hasPayPassword = 1 == data.getData().get("isPaypswd").getAsInt();
                            // 显示余额
                            balanceView.setText(String.format(getString(R.string.balance_format), String.valueOf(money)));
                        } else {
                            // A non-success status keeps the old balance and flag and shows the
                            // server message.
                            Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                    }
                });
    }

    /**
     * Shared click handler for the wallet entries; it checks the pay password flag before opening
     * anything.
     */
    public void doClick(View v){

        if(!hasPayPassword){
            // The first button only closes the dialog; the second closes it and opens
            // PForgetPassowrdActivity with the type "addpassword" set on the Intent.
            dialog = DialogUtils.showConfirmDialog(this, getString(R.string
                            .pay_dialog_pay_password_tip), null, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Intent intent = new Intent(context, PForgetPassowrdActivity.class);
                            intent.setType("addpassword");
                            startActivity(intent);

                        }
                    }
            );
            dialog.show();
            return;
        }

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_bankcard: // 银行卡
                intent.setClass(context, PAddBankActivity.class);
                break;

            case R.id.ll_withdraw: // 提现
                // Passes the balance as a double, as it was last loaded.
                intent.putExtra("with_draw", money);
                intent.setClass(context, PWithDrawActivity.class);
                break;

            case R.id.ll_bill: // 账单
                intent.setClass(context, PBillActivity.class);
                break;

            case R.id.ll_charge: // 充值
                intent.setClass(context, PRechargeActivity.class);
                break;

            case R.id.ll_modify_password:
                intent.setClass(context, PPayManagerActivity.class);
                break;

        }
        startActivity(intent);
    }

}

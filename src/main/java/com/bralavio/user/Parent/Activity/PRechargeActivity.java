/*
 * Top-up screen that shows the wallet balance and sends a recharge request paid through WeChat Pay
 * or Alipay. onCreate binds the views and simulates a tap on the WeChat option so that WeChat is
 * the default choice, and onResume refetches the balance every time the screen comes back to the
 * front. The confirm button checks that an amount was typed and routes to rechargeByWechat or
 * rechargeByAlipay, which post the same body apart from the source value. Only the WeChat path
 * turns the server's reply into a PayReq and sends it on to the WeChat app.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PRechargeActivity extends BaseActivity {

    private Context context;

    private ImageView wechatIcon, alipayIcon;
    /**
     * Both flags start false, which lets the first doClick on the WeChat option pass its guard.
     * After onCreate, doClick always sets them as a pair, so exactly one of them is true.
     */
    private boolean wechatSelected, alipaySelected;

    private TextView balanceText;
    private EditText rechargeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = this;

        initViews();

        // Goes through doClick instead of setting the flags directly, so the icons and the flags
        // stay in step.
        doClick(findViewById(R.id.wechat_select_view));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the balance also refreshes after returning from a payment. The
        // "money" field is read as a double and printed with String.valueOf, so 12.5 shows as
        // "12.5" and 10 shows as "10.0".
        RetrofitClient.getInstance().getApiService()
                .getWalletInfo(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if ("success".equals(apiResponse.getStatus())) {
                            double mMoney = apiResponse.getData().get("money").getAsDouble();

                            balanceText.setText(String.format(getString(R.string.person_photo_num), String.valueOf(mMoney)));
                        } else {
                            Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    // Only the base handling runs here; the balance text keeps its previous value.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    private void initViews() {
        wechatIcon = (ImageView) findViewById(R.id.check_wechat);
        alipayIcon = (ImageView) findViewById(R.id.check_alipay);

        balanceText = (TextView) findViewById(R.id.current_balance);
        rechargeText = (EditText) findViewById(R.id.recharge_edit);
    }

    /**
     * Posts the amount exactly as typed, with source 1 and appType 12, then builds a WeChat pay
     * request from the reply.
     */
    private void rechargeByWechat() {
        showLoading(null);

        Map<String, Object> param = new HashMap<>();
        param.put("money", rechargeText.getText().toString());
        param.put("source", 1);
        param.put("appType", 12);

        RetrofitClient.getInstance().getApiService()
                .topUp(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        dismissLoading();
                        if ("success".equals(apiResponse.getStatus())) {
                            try {
                                // Each field is read from the reply's data by key. If a key is
                                // missing, get returns null and the getAsString call throws; the
                                // catch turns that into the recharge-failed toast.
                                if (apiResponse != null && apiResponse.getData() != null) {
                                    PayReq req = new PayReq();
                                    req.appId = apiResponse.getData().get("appid").getAsString();
                                    req.partnerId = apiResponse.getData().get("partnerid").getAsString();
                                    req.prepayId = apiResponse.getData().get("prepayid").getAsString();
                                    req.nonceStr = apiResponse.getData().get("nonceStr").getAsString();
                                    req.timeStamp = apiResponse.getData().get("timeStamp").getAsString();
                                    req.packageValue = apiResponse.getData().get("package").getAsString();
                                    req.sign = apiResponse.getData().get("sign").getAsString();

                                    // Hands the signed order to the WeChat app. This activity
                                    // takes no further action, and the next onResume refreshes the
                                    // balance.
                                    SSApplication.wxApi.sendReq(req);
                                }
                            } catch (Exception e) {
                                Toast.makeText(PRechargeActivity.this, R.string.recharge_failed, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(PRechargeActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                    }
                });
    }

    /**
     * Sends the same request as the WeChat path but with source 2. On a success status nothing
     * more happens here; only a failure message is toasted.
     */
    private void rechargeByAlipay() {
        showLoading(null);

        Map<String, Object> param = new HashMap<>();
        param.put("money", rechargeText.getText().toString());
        param.put("source", 2);
        param.put("appType", 12);

        RetrofitClient.getInstance().getApiService()
                .topUp(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {

                        dismissLoading();

                        if (!"success".equals(apiResponse.getStatus())) {
                            Toast.makeText(PRechargeActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                    }
                });
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.sure_button:
                // Only emptiness is checked here; the text is passed on to the server unchanged.
                if (TextUtils.isEmpty(rechargeText.getText())) {
                    Toast.makeText(this, R.string.money_empty_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                // WeChat is used whenever Alipay is not selected.
                if (alipaySelected) {
                    rechargeByAlipay();
                } else {
                    rechargeByWechat();
                }
                break;

            case R.id.wechat_select_view:
                // Tapping the option that is already chosen is ignored; otherwise both icons and
                // both flags switch together.
                if (!wechatSelected) {
                    wechatIcon.setImageResource(R.mipmap.round_btn_select_line_black_s);
                    alipayIcon.setImageResource(R.mipmap.alipay_btn_unselected);

                    wechatSelected = true;
                    alipaySelected = false;
                }
                break;

            case R.id.alipay_select_view:
                if (!alipaySelected) {
                    wechatIcon.setImageResource(R.mipmap.round_btn_select_line_white_s);
                    alipayIcon.setImageResource(R.mipmap.alipay_btn_selected);

                    wechatSelected = false;
                    alipaySelected = true;
                }
                break;
        }
    }
}

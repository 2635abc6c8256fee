/*
 * Binds a new phone number to the logged-in account using an SMS verification code. Tapping the
 * code button checks the number, calls requestVerificationCode and starts a one-second Timer. The
 * Timer's task posts to TimerHandler, which calls tickCountdown to count the button down from 60.
 * count, tExit and the button state are shared by the tick, the failure paths of the code request
 * and onDestroy, and each of them sets count back to 60. The bind button or the keyboard's action
 * calls sendBindRequest, which on success saves the returned access token and the new number
 * before closing.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PBindTelActivity extends BaseActivity {


    private EditText etPhone;
    private Timer tExit;
    private TextView get_authcode;
    private EditText etCode;

    /**
     * Static, holding only a weak reference to the activity, so queued tick messages don't keep a
     * closed activity reachable. Every message, whatever its what value, produces one tick while
     * the activity still exists.
     */
    static class TimerHandler extends Handler {
        private WeakReference<PBindTelActivity> activityRef;

        public TimerHandler(PBindTelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().tickCountdown();
            }
        }
    }

    /**
     * Built in onCreate with the default constructor, so it runs on the main thread's Looper.
     * startCountdown's TimerTask depends on it being set before the first tick is posted.
     */
    private TimerHandler mHandler;
    /**
     * Seconds left on the code button. It is decremented before display, so with the Timer's zero
     * delay the button shows 59s at once and reaches 0 on the 60th tick, about 59 seconds after
     * the tap.
     */
    private int count = 60;
    private Context context;

    private void sendBindRequest() {
        // Only the presence of a code is checked here; the phone field is read and sent as it
        // stands when the button is pressed.
        if (TextUtils.isEmpty(etCode.getText().toString())){
            Toast.makeText(context, R.string.binding_authcode_null, Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        String phone = etPhone.getText().toString();
        String authcode = etCode.getText().toString();
        // Phone and code are both encrypted with CryptoUtils.encryptRsa using the same literal key
        // string.
        params.put("phone", CryptoUtils.encryptRsa(phone, "MIGfMA0GCSkHTKb2CZAQLFKJI2FQRFPLlHUIzBFysCw5cBxgA6dzJWVryE7n59ykC2E7jl2GBVRaaRkoa6shnmpvSuRH6hK2DD1ptdH7E1HqWazI5ej2bud31rofC/kZEv+6GMTxGT5U920ZFPr/etnJg9OMq8630sgGVEkhwYeNiC3AEwLY0luFoEnlPNX5Jddb8LFmnALlKd3sIfNYGOUQ"));
        params.put("verificationCode", CryptoUtils.encryptRsa(authcode, "MIGfMA0GCSkHTKb2CZAQLFKJI2FQRFPLlHUIzBFysCw5cBxgA6dzJWVryE7n59ykC2E7jl2GBVRaaRkoa6shnmpvSuRH6hK2DD1ptdH7E1HqWazI5ej2bud31rofC/kZEv+6GMTxGT5U920ZFPr/etnJg9OMq8630sgGVEkhwYeNiC3AEwLY0luFoEnlPNX5Jddb8LFmnALlKd3sIfNYGOUQ"));
        RetrofitClient.getInstance().getApiService()
                .bindPhone(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if("success".equals(apiResponse.getStatus())){
                            Toast.makeText(context, R.string.binding_succ, Toast.LENGTH_SHORT).show();
                            // On success the screen always closes, but the token and the stored
                            // User_phone are replaced only when data carries accessToken.
                            // User_phone is what startCountdown compares against to refuse the
                            // same number again.
                            JsonObject data = apiResponse.getData();
                            if(data != null && data.has("accessToken")){
                               UserPrefs.setToken(data.get("accessToken").getAsString());
                                UserPrefs.putString("User_phone", etPhone.getText().toString());
                            }
                            finish();
                        }else{
                            // A non-success status shows the server message and keeps the screen
                            // open; the countdown is not touched here.
                            Toast.makeText(context, "" + apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ErrorConsumer's shared handling runs first, then the generic
                        // bind-failure toast.
                        super.accept(throwable);
                        Toast.makeText(context, R.string.binding_fail, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Writes empty strings over the stored token, vipId, childId and XINGE_TOKEN, then closes the
     * screen; the finish leads to onDestroy, which stops any running countdown.
     */
    private void logout(){
        UserPrefs.setToken("");
        UserPrefs.setVipId("");
        UserPrefs.setChildId("");
        UserPrefs.putString("XINGE_TOKEN", "");
        finish();
    }

    //获取验证码
    private void requestVerificationCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", CryptoUtils.encryptRsa(etPhone.getText().toString(), "MIGfMA0GCSkHTKb2CZAQLFKJI2FQRFPLlHUIzBFysCw5cBxgA6dzJWVryE7n59ykC2E7jl2GBVRaaRkoa6shnmpvSuRH6hK2DD1ptdH7E1HqWazI5ej2bud31rofC/kZEv+6GMTxGT5U920ZFPr/etnJg9OMq8630sgGVEkhwYeNiC3AEwLY0luFoEnlPNX5Jddb8LFmnALlKd3sIfNYGOUQ"));
        params.put("type", 2);
        RetrofitClient.getInstance().getApiService()
                .getVerificationCode(AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        // On a non-success status the button is made tappable again with its
                        // original colour and label, the Timer is cancelled and count goes back to
                        // 60. This undoes what startCountdown set up before the response arrived.
                        if ("success".equals(apiResponse.getStatus())) {
                            Toast.makeText(context, R.string.get_authcode_succ, Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(apiResponse.getMessage())) {
                                Toast.makeText(context, getString(R.string.get_authcode_fail), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            //恢复倒计时
                            get_authcode.setClickable(true);
                            get_authcode.setTextColor(getResources().getColor(R.color.login_btn));
                            get_authcode.setText(getString(R.string.bind_get_authcode));

                            //恢复初始值
                            if (tExit != null) {
                                tExit.cancel();
                                tExit = null;
                                // Removing queued messages matters because the Timer thread may
                                // already have posted a tick. Without this, that tick would run
                                // after the reset and put "59s" on the restored button.
                                mHandler.removeCallbacksAndMessages(null);
                            }
                            count = 60;
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // A request error undoes the countdown the same way a non-success status
                        // does, but always shows the generic failure toast.
                        get_authcode.setClickable(true);
                        get_authcode.setTextColor(getResources().getColor(R.color.login_btn));
                        get_authcode.setText(getString(R.string.bind_get_authcode));

                        Toast.makeText(context, R.string.get_authcode_fail, Toast.LENGTH_SHORT).show();

                        //恢复初始值
                        if (tExit != null) {
                            tExit.cancel();
                            tExit = null;
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        count = 60;
                    }
                });
    }

    /**
     * Refuses a malformed number, or the number already saved as User_phone. Otherwise it sends
     * the code request and starts the countdown at once, without waiting for the response; the
     * response handlers roll the button back if the request fails.
     */
    private void startCountdown() {
        if (!CommonUtils.isPhoneNumber(etPhone.getText().toString())) {
            Toast.makeText(PBindTelActivity.this, getString(R.string.correct_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        if(etPhone.getText().toString().equals(UserPrefs.getStringByKey("User_phone"))){
            Toast.makeText(PBindTelActivity.this, getString(R.string.binding_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        requestVerificationCode();
        // Making the button unclickable stops further taps from starting a second Timer while this
        // one runs.
        get_authcode.setClickable(false);
        get_authcode.setTextColor(getResources().getColor(R.color.gray));

        tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it only posts an empty message; the
                // view updates happen in TimerHandler on the main thread.
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }


    /**
     * Runs once per posted message. After the 60th tick count is 0, so the Timer is cancelled,
     * count returns to 60, and the button gets back its colour, label and clickability.
     */
    public void tickCountdown() {
        count--;
        get_authcode.setText(count + "s");
        if (count == 0) {
            tExit.cancel();
            tExit = null;
            count = 60;
            get_authcode.setClickable(true);
            get_authcode.setTextColor(getResources().getColor(R.color.login_btn));
            get_authcode.setText(getString(R.string.bind_get_authcode));
        }
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gAuthCode:
                Logger.debug("PBindTelActivity", "doClick: get_authcode");
                startCountdown();
                break;


            case R.id.btnNext:
                sendBindRequest();
                break;



        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pbind_tel);
        context = this;
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        get_authcode = (TextView) findViewById(R.id.tv_gAuthCode);
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_DONE, GO, NEXT and UNSPECIFIED, and the value KEYCODE_ENTER, all
                // submit. An Enter key press arrives with IME_ACTION_UNSPECIFIED and a KeyEvent,
                // and only its ACTION_DOWN submits while the other key actions are just consumed,
                // so one press sends one request. Any other action id returns false and is left to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == KeyEvent.KEYCODE_ENTER ||
                        actionId == EditorInfo.IME_ACTION_GO
                ) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    sendBindRequest();
                    return true;
                }
                return false;
            }
        });

        mHandler = new TimerHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending tick messages are dropped and the Timer cancelled, so no tick runs once the
        // activity is destroyed.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if(tExit != null){
            tExit.cancel();
            tExit = null;
        }
        count = 60;
    }

}

/*
 * Runs the parent login screen, where the user either signs in through the WeChat SDK or enters a
 * phone number, requests an SMS code and submits it. The get-code button starts a java.util.Timer
 * that posts to CountdownHandler once a second, and the handler calls tickCountdown on the main
 * thread. That path and the failure handlers of the verification request share countdown,
 * countdownTimer and the button state. A successful phone login stores the token, then
 * loadUserInfo fetches the profile, picks the current child and opens PBusinessActivity.
 */
package com.bralavio.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PUserInfo;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseActivity, whose showLoading and dismissLoading bracket the login requests below.
 */
public class WeixinLogActivity extends BaseActivity{

    private String TAG = "WeixinLogActivity";
    private ImageView wechatImageView;
    private Context context;
    private ImageView agreeImageView;
    private EditText phoneEditText,codeEditText;
    private ImageView cancelImageView;

    /**
     * Consent checkbox state, toggled in doClick and shown as agreeImageView's hollow or solid
     * icon; only doClick reads it.
     */
    private boolean agreed;
    private TextView getCodeTextView;
    /**
     * Non-null only while a countdown runs; every path that ends the countdown cancels it and sets
     * it back to null.
     */
    private Timer countdownTimer;
    private CountdownHandler handler;
    /**
     * Seconds left on the code button. Each tick decrements it before showing it, so the first
     * label is 59s, and it is set back to 60 whenever the countdown ends.
     */
    private int countdown = 60;

    /**
     * Filled by loadUserInfo from the profile's child array; it is created once in initViews and
     * is only appended to.
     */
    private List<PChildInfo> childList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weixin_log);

        context = this;

        // Runs before initViews, and several checkSelfPermission calls inside it pass context, so
        // context must already be set above.
        requestAppPermissions();

        initViews();
        agreed = false;

        // Created on the main thread, so the timer's background messages are handled there; it
        // must exist before the get-code button can be pressed.
        handler = new CountdownHandler(this);
    }

    /**
     * 解决因为Handler延时造成的内存泄漏
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        // Cancelling the timer stops any further once-a-second posts to the handler after the
        // activity is gone.
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Static, with only a weak reference to the activity; the message content is ignored and each
     * message stands for one elapsed second.
     */
    static class CountdownHandler extends Handler{
        private WeakReference<WeixinLogActivity> activityRef;
        public CountdownHandler(WeixinLogActivity activity){
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the tick once the activity has been collected.
            if(activityRef.get() != null)
                activityRef.get().tickCountdown();
        }
    }

    /**
     * Called on the main thread once per second. Example: starting from 60, the tick at time zero
     * shows 59s; the sixtieth tick reaches 0, cancels the timer, resets the value to 60 and
     * restores the clickable, coloured get-code label.
     */
    public void tickCountdown(){
        countdown--;
        getCodeTextView.setText(countdown+"s");
        if(countdown == 0){
            if(countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            countdown = 60;
            getCodeTextView.setClickable(true);
            getCodeTextView.setTextColor(getResources().getColor(R.color.btnColor));
            getCodeTextView.setText(getString(R.string.get_code));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through PBusinessActivity rather than the previous screen, and returning
        // true stops the default back handling.
        if (keyCode == event.KEYCODE_BACK) {
            startActivity(new Intent(context, PBusinessActivity.class));
            LogUtils.log(TAG, "KEYDOWN");
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews(){
        agreeImageView = (ImageView) findViewById(R.id.weixin_log_agree_iv);
        phoneEditText = (EditText) findViewById(R.id.phone_et);
        codeEditText = (EditText) findViewById(R.id.code_et);
        getCodeTextView = (TextView) findViewById(R.id.get_code_btn);
        childList = new ArrayList<>();

        // Pre-fills the last mobile number saved by a successful phone login.
        if (!TextUtils.isEmpty(UserPrefs.getUserMobile())) {
            phoneEditText.setText(UserPrefs.getUserMobile());
        }else {
            phoneEditText.setText("");
        }

        wechatImageView = (ImageView) findViewById(R.id.wechat_login_iv);
        wechatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before loginWithWechat checks anything, so each early
                // return there has to dismiss it.
                showLoading(getString(R.string.loading_login));
                loginWithWechat();
            }
        });

        cancelImageView = (ImageView) findViewById(R.id.weixin_log_cancel_iv);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves the same as the back key.
                startActivity(new Intent(context, PBusinessActivity.class));
                LogUtils.log(TAG, "mCancelImageView");
                WeixinLogActivity.this.finish();
            }
        });

        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // Any of these action ids from the code field submits the login, so the keyboard's
                // action key works like the login button.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_NULL) {
                    // With a hardware key event, only the key-down submits; the matching key-up is
                    // consumed without a second login.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    loginByPhone();
                    return true;
                }
                return false;
            }
        });
    }

    private void loginByPhone(){
        // Only the code is checked for emptiness; the phone number is sent as typed.
        if(TextUtils.isEmpty(codeEditText.getText())){
            Toast.makeText(context, R.string.hint_verification_code, Toast.LENGTH_LONG).show();
            return;
        }
        showLoading(getString(R.string.loading_login));
        Map<String, Object> result = new HashMap<>();
        final String phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        // Phone and code are each passed through CryptoUtils.encryptRsa with the same literal key
        // before they go into the JSON body.
        result.put("phone", CryptoUtils.encryptRsa(phone, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        result.put("verificationCode", CryptoUtils.encryptRsa(code, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        // The push registration ID is sent as the alias, together with a fixed platform name.
        result.put("alias", JPushInterface.getRegistrationID(context));
        result.put("platform", "ANDROID");
        LogUtils.log(TAG, "phoneLogin map = "+result.toString());
        RetrofitClient.getInstance().getApiService()
                .loginByPhone(AppUtil.toJsonBody(result))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        LogUtils.log(TAG, "phoneLogin:"+response.toString());
                        // Only a status of exactly "success" counts; otherwise the server message
                        // is shown, or a generic failure text when that message is empty.
                        if("success".equals(response.getStatus())){
                            String accessToken = 
                                    response.getData().get("accessToken").getAsString();
                            // The token must be stored before loadUserInfo runs, because that
                            // method reads it back through UserPrefs.getToken.
                            UserPrefs.setToken(accessToken);
                            UserPrefs.setUserMobile(phone);
                            loadUserInfo();
                        }else{
                            if(TextUtils.isEmpty(response.getMessage()))
                                Toast.makeText(context, getString(R.string.toast_login_failure), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either outcome of a delivered response; transport errors go
                        // to the ErrorConsumer below instead.
                        dismissLoading();
                    }
                }, new ErrorConsumer()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs the shared ErrorConsumer handling first, then clears the loading
                        // view and shows the failure toast.
                        super.accept(throwable);
                        dismissLoading();
                        LogUtils.log(TAG, "phoneLogin fail:"+throwable.getMessage());
                        Toast.makeText(context, R.string.toast_login_failure, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void loadUserInfo(){
        final Gson gson = new Gson();
        RetrofitClient.getInstance().getApiService()
                .getUserInfo(UserPrefs.getToken())
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        LogUtils.log(TAG, "getUserInfoData:"+response.toString());

                        // The response data object is turned back into a string and parsed into
                        // PUserInfo.
                        PUserInfo info = gson.fromJson(response.getData().toString(), PUserInfo.class);
                        // The EaseMob login and the stored name both come from the same profile
                        // field.
                        CommonUtils.loginEaseMob(info.getEasemobName());
                        UserPrefs.putString("EasemobName", info.getEasemobName());


                        // Compares with the stored URL and writes only when it changed.
                        if(!UserPrefs.getHeaderImageUrl().equals(info.getImgUrl()))
                            UserPrefs.setHeaderImageUrl(info.getImgUrl());

                        JsonElement e = info.getChildList();
                        // A missing or non-array child field leaves childList as it was.
                        if(e != null && e.isJsonArray()){
                            JsonArray array = e.getAsJsonArray();
                            if(array != null && array.size()>0){
                                for (int i = 0; i < array.size(); i++) {
                                    PChildInfo childInfo = gson.fromJson(array.get(i).toString(), PChildInfo.class);
                                    childList.add(childInfo);
                                }
                            }
                        }
                        //vip id
                        if(TextUtils.isEmpty(UserPrefs.getVipId())){
                            // With no stored VIP id, the first child becomes current and its VIP
                            // id and QR code image are saved; with no children nothing is stored.
                            if(childList.size()>0){
                                PChildInfo ic = childList.get(0);
                                SSApplication.setCurrentChild(ic);
                                UserPrefs.setVipId(childList.get(0).getVipId());
                                UserPrefs.setChildId(childList.get(0).getQrCodeImg());
                            }
                        }else{
                            // With a stored VIP id, a matching child only refreshes the saved
                            // child id. Example: stored A with children [B, A] keeps A; stored C
                            // with [B, A] falls back to B as the current child; an empty list
                            // clears both stored ids.
                            String aid = UserPrefs.getVipId();
                            boolean flag = false;
                            if(childList.size()>0){
                                for(int i = 0; i < childList.size(); i++){
                                    if(aid.equals(childList.get(i).getVipId())){
                                        UserPrefs.setChildId(childList.get(i).getQrCodeImg());
                                        flag = true;
                                        break;
                                    }
                                }
                                if(!flag){
                                    PChildInfo ic = childList.get(0);
                                    SSApplication.setCurrentChild(ic);
                                    UserPrefs.setVipId(childList.get(0).getVipId());
                                    UserPrefs.setChildId(childList.get(0).getQrCodeImg());
                                }
                            }else {
                                UserPrefs.setVipId("");
                                UserPrefs.setChildId("");
                            }
                        }

                        // The next screen is started before this one finishes, and the activity
                        // registered as MainActivity is closed through SSApplication.
                        Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();

                        startActivity(new Intent(context, PBusinessActivity.class));
                        SSApplication.destroyActivity("MainActivity");

                        LogUtils.log(TAG,"getuserinfo success");
                        WeixinLogActivity.this.finish();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure only shows a toast, so the user stays here with the token from
                        // the phone login already stored.
                        Toast.makeText(context, R.string.login_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void requestVerificationCode(){
        Map<String, Object> m = new HashMap<>();
        String mobile = phoneEditText.getText().toString();
        m.put("phone", CryptoUtils.encryptRsa(mobile, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        m.put("type", 1);
        RetrofitClient.getInstance().getApiService()
                .getVerificationCode(AppUtil.toJsonBody(m))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {

                    @Override
                    public void accept(ApiResponse response) throws Exception {

                        LogUtils.log(TAG, "getVerificationCode:"+response.toString());
                        // On success the running countdown is left alone, so the button stays
                        // disabled until it reaches zero.
                        if("success".equals(response.getStatus())){
                            Toast.makeText(context, R.string.send_verification_code_success, Toast.LENGTH_SHORT).show();
                        }else{
                            if(TextUtils.isEmpty(response.getMessage()))
                                Toast.makeText(context, getString(R.string.send_verification_code_fail), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();

                            // A refused request restores the button and resets the countdown the
                            // same way tickCountdown does at zero, so the user can ask again at
                            // once.
                            getCodeTextView.setClickable(true);
                            getCodeTextView.setTextColor(getResources().getColor(R.color.btnColor));
                            getCodeTextView.setText(getString(R.string.get_code));
                            if(countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                            countdown = 60;
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport error gets the same reset, after the shared ErrorConsumer
                        // handling.
                        super.accept(throwable);
                        LogUtils.log(TAG, "getVerificationCode fail:"+throwable.toString());

                        getCodeTextView.setClickable(true);
                        getCodeTextView.setTextColor(getResources().getColor(R.color.btnColor));
                        getCodeTextView.setText(getString(R.string.get_code));
                        Toast.makeText(context, R.string.send_verification_code_fail, Toast.LENGTH_SHORT).show();
                        if(countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        countdown = 60;
                    }
                });
    }

    /**
     * Dispatches clicks by view id.
     */
    public void doClick(View view){
        switch (view.getId()){
            case R.id.help_btn:
                startActivity(new Intent(context, VedioActivity.class));

                break;
            // The login button takes the same path as the keyboard action, including the
            // empty-code check.
            case R.id.login_btn:
                loginByPhone();
                break;
            // All three ids toggle the same consent flag and swap the icon.
            case R.id.agree_ll:
            case R.id.agree_tv:
            case R.id.weixin_log_agree_iv:
                if(agreed){
                    agreed = false;
                    agreeImageView.setImageResource(R.mipmap.hollow);
                }else{
                    agreed = true;
                    agreeImageView.setImageResource(R.mipmap.solid);
                }
                break;
            case R.id.protocol_btn:
                Intent protocol = new Intent(context, AgreementActivity.class);
                // Only the intent type string tells the two AgreementActivity launches apart.
                protocol.setType("PProtocol");
                startActivity(protocol);
                break;
            case R.id.agreement_btn:
                Intent agreement = new Intent(context, AgreementActivity.class);
                agreement.setType("PAgreement");
                startActivity(agreement);
                break;
            case R.id.get_code_btn:
                // An invalid number stops here, before the button is disabled or the timer is
                // started.
                if(!CommonUtils.isPhoneNumber(phoneEditText.getText().toString())){
                    Toast.makeText(this, getString(R.string.illegally_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }
                codeEditText.requestFocus();
                getCodeTextView.setClickable(false);
                getCodeTextView.setTextColor(getResources().getColor(R.color.login_text_gray));

                // The timer fires at once and then every 1000 ms on its own thread, handing each
                // tick to the handler; it starts before the request so the label changes
                // immediately.
                countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, 0, 1000);
                requestVerificationCode();
                break;
            case R.id.student_login_btn:
                startActivity(new Intent(context, UserRoleActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any loading view whenever this screen is covered.
        dismissLoading();
    }

    private void requestAppPermissions() {
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // Each permission is checked on its own, and one missing permission is enough to request
        // the whole array again.
        boolean isCamera = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        boolean isRead = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean isWrite = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean isLocationCol = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean isLocationFin = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean isReadPhone = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);


        //在没有获得权限的情况下，每次进入都申请
        if (!isCamera  || !isRead || !isWrite || !isLocationCol || !isLocationFin || !isReadPhone) {
            // Requests all six permissions together with request code 6000, on every onCreate
            // while any of them is missing.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 6000);
        }

    }

    /**
     * Called from the WeChat image click after showLoading; each failed precondition dismisses
     * that loading view and shows a toast before returning.
     */
    public void loginWithWechat(){
        //发送请求
        if(!SSApplication.wxApi.isWXAppInstalled()){
            dismissLoading();
            Toast.makeText(context, R.string.wx_not_install, Toast.LENGTH_LONG).show();
            return;
        }
        if(!AppUtil.isNetworkConnected(context)){
            dismissLoading();
            Toast.makeText(context, R.string.txt_network_exception, Toast.LENGTH_LONG).show();
            return;
        }
        // Builds the WeChat SDK auth request for the snsapi_userinfo scope with a fixed state
        // string and sends it through the application's shared wxApi.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_ssj";
        SSApplication.wxApi.sendReq(req);
        // The activity is registered with SSApplication under its own name only when the auth
        // request was actually sent.
        SSApplication.registerActivity(this, "WeixinLogActivity");
    }
}

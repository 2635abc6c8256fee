/*
 * Collects bank card details, verifies a phone number by SMS code and submits the card to the
 * server. doClick dispatches the taps: the send-code branch starts a one-second Timer and requests
 * a code, the bank row opens PSelectBankActivity for a result, and the bind branch validates the
 * fields before submitCard. The Timer thread posts messages to CountdownHandler, which calls tick
 * on the main thread to update the button and reset it at zero. sendSmsCode's failure paths and
 * onDestroy cancel the Timer and restore the countdown to 60.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.citypickerview.widget.CityPickerView;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.BankData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PAddPersonCardActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    /**
     * Non-null only while a countdown runs; tick, the sendSmsCode failure paths and onDestroy each
     * cancel it and set it to null.
     */
    private Timer countdownTimer;
    /**
     * Seconds left on the send-code button; starts at 60, counts down in tick and is put back to
     * 60 whenever the countdown ends or is aborted.
     */
    private int countdown = 60;
    private EditText nameInput;
    private EditText cardNumberInput;
    private TextView bankNameView;
    private EditText branchInput;

    private Context context;
    /**
     * 区域选择器
     */
    private CityPickerView cityPicker;
    /**
     * 区域
     */
    private TextView districtView;

    /**
     * Created in onCreate on the main thread, so messages posted from the Timer's background
     * thread are handled on the main thread, where views may be touched.
     */
    private CountdownHandler handler;
    /**
     * Bank chosen in PSelectBankActivity; stays null until a result arrives, and the bind branch
     * refuses to submit while it is null.
     */
    private BankData selectBankInfo;

    /**
     * Sends the form fields and the chosen bank id with the user token, then toasts either a
     * success string or the server's message. It relies on doClick having checked that
     * selectBankInfo is set, since it reads the id directly.
     */
    private void submitCard() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", nameInput.getText().toString());
        map.put("cardNumber", cardNumberInput.getText().toString());
        map.put("bankId", selectBankInfo.getId());
        map.put("bankDistrict", districtView.getText().toString());
        map.put("bankBranch", branchInput.getText().toString());
        map.put("phoneNumber", phoneInput.getText().toString());
        map.put("code", codeInput.getText().toString());
        RetrofitClient.getInstance().getApiService().addBankCard(UserPrefs.getToken(),
                AppUtil.toJsonBody(map)).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse baseResponse) throws Exception {
                        if ("success".equals(baseResponse.getStatus())) {
                            Toast.makeText(context, R.string.op_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void sendSmsCode() {
        Map<String, Object> map = new HashMap<>();
        // The phone number is passed through CryptoUtils.encryptRsa with the embedded public key,
        // and the result replaces the plain number in the request.
        map.put("phone", CryptoUtils.encryptRsa(phoneInput.getText().toString(),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        map.put("type", 5);
        RetrofitClient.getInstance().getApiService().getVerificationCode(AppUtil.toJsonBody(map)).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse baseResponse) throws Exception {
                        if ("success".equals(baseResponse.getStatus())) {
                            Toast.makeText(context, R.string.send_auth_code_success, Toast.LENGTH_SHORT).show();
                        } else {
                            // A rejected request re-enables the button and stops the countdown at
                            // once, so the user can retry without waiting out the 60 seconds.
                            Toast.makeText(context, R.string.send_auth_code_error, Toast.LENGTH_SHORT).show();
                            sendCodeButton.setClickable(true);
                            sendCodeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                            sendCodeButton.setText(getString(R.string.send_auth_code));
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                                // Clearing queued messages stops a tick that was already posted
                                // from running after the timer is gone.
                                handler.removeCallbacksAndMessages(null);
                            }
                            countdown = 60;
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network failure resets the button and the countdown the same way a
                        // rejected status does.
                        super.accept(throwable);
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        sendCodeButton.setText(getString(R.string.send_auth_code));
                        Toast.makeText(context, R.string.send_auth_code_error, Toast.LENGTH_SHORT).show();
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                            handler.removeCallbacksAndMessages(null);
                        }
                        countdown = 60;
                    }
                });
    }

    /**
     * Binds the form views and builds the region picker; the picker's selection is written to
     * districtView, which submitCard later sends as the bank district.
     */
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        cardNumberInput = (EditText) findViewById(R.id.et_card);
        bankNameView = (TextView) findViewById(R.id.tv_bank);
        sendCodeButton = (TextView) findViewById(R.id.send_code);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        districtView = (TextView) findViewById(R.id.tv_area);
        branchInput = (EditText) findViewById(R.id.et_name1);
        MediaFileUtils.addCardNumberFormatter(cardNumberInput);
        // The picker opens on a preset province, city and district, wraps only the province wheel
        // and shows seven rows per wheel.
        CityPickerView.Builder cityPickerBuilder = new CityPickerView.Builder(context);
        cityPickerBuilder.textSize(14);
        cityPickerBuilder.title(getString(R.string.city_select));
        cityPickerBuilder.titleBackgroundColor("#FFFFFF");
        cityPickerBuilder.confirTextColor("#FF6465");
        cityPickerBuilder.cancelTextColor("#FF6465");
        cityPickerBuilder.province("广东省");
        cityPickerBuilder.city("深圳市");
        cityPickerBuilder.district("南山区");
        cityPickerBuilder.textColor(Color.parseColor("#000000"));
        cityPickerBuilder.provinceCyclic(true);
        cityPickerBuilder.cityCyclic(false);
        cityPickerBuilder.districtCyclic(false);
        cityPickerBuilder.visibleItemsCount(7);
        cityPickerBuilder.itemPadding(10);
        cityPickerBuilder.onlyShowProvinceAndCity(false);
        cityPicker = cityPickerBuilder.build();
        cityPicker.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
            @Override
            public void onSelected(String... province) {
                // The listener indexes four entries; the first three are trimmed and joined with
                // no separator into the district text.
                String pro = province[0];
                String city = province[1];
                String dis = province[2];
                String post = province[3];
                districtView.setText(pro.trim() + city.trim() + dis.trim());
            }
        });
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.send_code:
                if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    Toast.makeText(PAddPersonCardActivity.this, getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled and shows "60s" before the request goes out, so a
                    // second tap cannot start a second Timer.
                    sendCodeButton.setClickable(false);
                    sendCodeButton.setTextColor(Color.GRAY);
                    sendCodeButton.setText(countdown + "s");
                    // The first run comes after one second and then every second; each run only
                    // posts message 0, because views must not be touched from the Timer thread.
                    countdownTimer = new Timer();
                    countdownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(0);
                        }
                    }, 1000, 1000);
                    sendSmsCode();
                }
                break;
            case R.id.rl_bank:
                // Request code 13 is matched in onActivityResult together with result code 7003.
                startActivityForResult(new Intent(this, PSelectBankActivity.class), 13);
                break;

            case R.id.bind_card:
                // Checks run in order and stop at the first failure with its own toast: name, card
                // number, phone format, code, branch, then bank.
                if (TextUtils.isEmpty(nameInput.getText())) {
                    Toast.makeText(context, R.string.alert_name, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(cardNumberInput.getText())) {
                    Toast.makeText(context, R.string.alert_card, Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    Toast.makeText(PAddPersonCardActivity.this, getString(R.string.error_phone), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(codeInput.getText())) {
                    Toast.makeText(context, R.string.auth_code_hint, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(branchInput.getText())) {
                    Toast.makeText(context, R.string.alert_branch, Toast.LENGTH_SHORT).show();
                } else if (selectBankInfo == null) {
                    Toast.makeText(PAddPersonCardActivity.this, getString(R.string.bank_select_hint), Toast.LENGTH_SHORT).show();
                } else {
                    submitCard();
                }
                break;
            case R.id.tv_area:
            case R.id.iv_arrow:
                // Shows the picker only when it exists and is not already open, so repeated taps
                // on the area text or arrow do not reopen it.
                if (null != cityPicker && !cityPicker.isShow()) {
                    cityPicker.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called once per second on the main thread by CountdownHandler. From 60 the button reads 59s,
     * 58s and so on; when the count reaches 0 the Timer is cancelled, the count returns to 60 and
     * the button is re-enabled with its original label.
     */
    public void tick() {
        countdown--;
        sendCodeButton.setText(countdown + "s");
        if (countdown == 0) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdown = 60;
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            sendCodeButton.setText(getString(R.string.send_auth_code));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 13 and result code 7003 updates the bank; any other
        // result leaves the previous choice in place.
        if (resultCode == 7003 && requestCode == 13) {
            if (data != null) {
                selectBankInfo = (BankData) data.getSerializableExtra("select_bank_info");
                bankNameView.setText(selectBankInfo.getBankName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_add_person_card);
        context = this;
        initViews();
        // The handler must exist before the first send-code tap, because the Timer task posts to
        // it.
        handler = new CountdownHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Removing queued messages and cancelling the Timer keep tick from running against a
        // destroyed activity.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdown = 60;
    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference lets a
     * destroyed activity be collected while messages are still queued.
     */
    static class CountdownHandler extends Handler {
        private WeakReference<PAddPersonCardActivity> activityRef;

        public CountdownHandler(PAddPersonCardActivity tAddPersonCardActivity) {
            this.activityRef = new WeakReference<>(tAddPersonCardActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message arriving after the activity has been collected is dropped.
            if (activityRef.get() != null) {
                activityRef.get().tick();
            }
        }
    }
}

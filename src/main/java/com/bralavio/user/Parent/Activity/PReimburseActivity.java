/*
 * Collects bank-account details and a chosen refund reason for one order, then sends them to the
 * refund API. onCreate binds the views, reads the OrderData extra in initViews, and then calls
 * loadReimburseInfo, which fetches the order's refund breakdown and fills the summary views and
 * the reason tags. Tapping a tag sets refundReason, the region picker fills bankView, and a card
 * scan fills the card-number field through onActivityResult. submitRefund checks the fields in a
 * fixed order and stops at the first failure with a toast; when every check passes it posts the
 * form and closes the screen on a "success" status. orderData must be set before either network
 * call, because both read its order number.
 */
package com.bralavio.user.Parent.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.lljjcoder.citypickerview.widget.CityPickerView;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.OrderData;
import com.bralavio.user.Parent.Data.ReimburseData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.TagLayout;
import com.bralavio.user.View.TagView;

import io.reactivex.functions.Consumer;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PReimburseActivity extends BaseActivity {

    /**
     * Assigned in onCreate and used for toasts and the picker builder, so it must be set before
     * any handler runs.
     */
    private Context context;
    private TextView dateView, refundPriceView, summaryView, gradeCourseView, bankView;
    private EditText cardNameEdit, cardNumEdit, bankNameEdit, subbranchEdit, bankPhoneEdit;
    private TagLayout refundReasonLayout;
    /**
     * Read from the "OrderData" intent extra in initViews; both network calls take the order
     * number from it.
     */
    private OrderData orderData;
    /**
     * refundReason stays null until a reason tag is tapped, and submitRefund will not send while
     * it is empty.
     */
    private String refundReason, logTag = "PReimburseActivity";

    /**
     * Dispatches on the clicked view's id. Both region ids share one branch, so either view opens
     * the same picker.
     */
    public void doClick(View v){
        Intent i;
        switch (v.getId()){
            case R.id.bank_card_scan:
                // Asks the scanner for the card number only, with expiry, postal code and CVV not
                // required; the result returns to onActivityResult under REQUEST_CARD_SCAN.
                i = new Intent(this, CardIOActivity.class);
                i.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
                i.putExtra("io.card.payment.hideLogo", false);
                i.putExtra("io.card.payment.useCardIOLogo", true);
                i.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                i.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.GREEN);
                i.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                startActivityForResult(i, REQUEST_CARD_SCAN);
                break;
            case R.id.bank_refund_submit:
                submitRefund();
                break;
            case R.id.bank_refund_region:
            case R.id.bank_region:
              showRegionPicker();
                break;
        }
    }

    /**
     * Builds and shows a province/city/district picker that starts on a preset region. The
     * selection is written into bankView, which submitRefund requires and puts in front of the
     * bank name it sends.
     */
    private void showRegionPicker(){
        //地区选择器的样式与默认省市区
        CityPickerView.Builder cityBuilder = new CityPickerView.Builder(context);
        cityBuilder.textSize(14);
        cityBuilder.title(getString(R.string.please_choose_car_bank));
        cityBuilder.titleBackgroundColor("#FFFFFF");
        cityBuilder.confirTextColor("#FF6465");
        cityBuilder.cancelTextColor("#FF6465");
        cityBuilder.province("广东省");//初始化省的地址
        cityBuilder.city("深圳市");//初始化市的地址
        cityBuilder.district("南山区");//初始化区的地址
        cityBuilder.textColor(Color.parseColor("#000000"));
        // Only the province wheel wraps around; the city and district wheels stop at their ends.
        cityBuilder.provinceCyclic(true);
        cityBuilder.cityCyclic(false);
        cityBuilder.districtCyclic(false);
        cityBuilder.visibleItemsCount(7);
        cityBuilder.itemPadding(10);
        cityBuilder.onlyShowProvinceAndCity(false);

        CityPickerView cityPicker = cityBuilder.build();
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
            @Override
            public void onSelected(String... strings) {
                // The values arrive in order. Province, city and district are trimmed and joined
                // with no separator, so " A ", "B" and "C" show as "ABC".
                String province = strings[0];
                String city = strings[1];
                String area = strings[2];
                String streetOrZipcode = strings[3];
                bankView.setText(province.trim() + city.trim() + area.trim());
            }
        });
    }

    /**
     * Checks the fields top to bottom and shows a toast for the first failing check only, so the
     * user fixes one field at a time. When every check passes it shows a loading dialog and posts
     * the request.
     */
    private void submitRefund(){
        if(TextUtils.isEmpty(refundReason)){
            Toast.makeText(context, R.string.hint_refund_reason, Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(cardNameEdit.getText())){
            Toast.makeText(context, R.string.card_name_error, Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(cardNumEdit.getText()) || cardNumEdit.getText().toString().length() < 16){
            Toast.makeText(context, R.string.hint_card_number, Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(bankNameEdit.getText())){
            Toast.makeText(context, R.string.hint_card_bank, Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(bankView.getText())){
            Toast.makeText(context, R.string.please_choose_car_bank, Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(subbranchEdit.getText())){
            Toast.makeText(context, R.string.hint_subbranch, Toast.LENGTH_LONG).show();
        }
        else if(TextUtils.isEmpty(bankPhoneEdit.getText()) || bankPhoneEdit.getText().toString().length() < 11){
            Toast.makeText(context, R.string.hint_bank_phone, Toast.LENGTH_LONG).show();
        }
        else{
            showLoading(getString(R.string.repair_providing));
            Map<String, Object> params = new HashMap<>();
            params.put("orderNo", orderData.getOrderNo());
            params.put("refundMsg", refundReason);
            params.put("cardName", cardNameEdit.getText().toString());
            // Spaces are removed before sending, so "1234 5678 9012 3456" is sent as
            // "1234567890123456".
            params.put("cardNum", cardNumEdit.getText().toString().replace(" ", ""));
            // cardBank is the picked region followed directly by the typed bank name, with no
            // separator.
            params.put("cardBank", bankView.getText()  + bankNameEdit.getText().toString());
            params.put("bankPhone", bankPhoneEdit.getText().toString());
            params.put("subbranch", subbranchEdit.getText().toString());

            RetrofitClient.getInstance().getApiService()
                          .applyOrderRefund(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                          .compose(RetrofitClient.ioToMainSchedulerTransformer())
                          .subscribe(new Consumer<ApiResponse>() {
                              @Override
                              public void accept(ApiResponse response) throws Exception {
                                  // The loading dialog is dismissed first in both callbacks, so it
                                  // closes on success, on an error status and on a failed call.
                                  dismissLoading();
                                  // Only a status exactly equal to "success" closes the screen.
                                  // Any other status keeps the form open and shows the server's
                                  // message.
                                  if("success".equals(response.getStatus())){
                                      finish();
                                  }
                                  else{
                                      Toast.makeText(context, response.getMsg(), Toast.LENGTH_LONG).show();
                                  }
                              }
                          }, new ErrorConsumer(){
                              @Override
                              public void accept(Throwable throwable) throws Exception {
                                  dismissLoading();
                                  super.accept(throwable);
                              }
                          });
        }
    }

    /**
     * Fetches the refund breakdown for the order and fills the course line, fee summary, refund
     * price and reason tags. The tags set here are the only way to choose refundReason, so if this
     * data never arrives, submitRefund stays blocked.
     */
    private void loadReimburseInfo(){
        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", orderData.getOrderNo());
        RetrofitClient.getInstance().getApiService()
                      .confirmOrderRefund(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                      .compose(RetrofitClient.ioToMainSchedulerTransformer())
                      .subscribe(new Consumer<ApiResponse>() {
                          @Override
                          @SuppressLint("StringFormatMatches")
                          public void accept(ApiResponse response) throws Exception {
                              // Any exception while parsing or formatting, such as a missing
                              // field, is caught and only logged, and the views keep their
                              // previous text.
                              try {
                                  if (response != null && response.getData() != null) {
                                      // The data payload is mapped onto ReimburseData with the
                                      // inherited gson instance.
                                      ReimburseData data = gson.fromJson(response.getData(), ReimburseData.class);
                                      gradeCourseView.setText(String.format(getString(R.string.grade_course), data.getGrade(), data.getCourseName()));
                                      // Four values are passed in this order: total count, total
                                      // price, finished count and cost money. They must line up
                                      // with the placeholders of refund_fee_summary.
                                      summaryView.setText(String.format(getString(R.string.refund_fee_summary), data.getTotalCount(), data.getTotalPrice(), data.getFinishCount(), data.getCostMoney()));
                                      refundPriceView.setText(String.format(getString(R.string.refund_price), data.getRefundPrice()));
                                      // Tags are replaced only when the list is non-empty; an
                                      // empty list leaves the layout as it was, and a null list
                                      // throws into the catch below.
                                      if(data.getRefundReason().size() > 0){
                                          List<String> tags = new ArrayList<>();
                                          // Each element is read as a string, so the reasons are
                                          // expected to be JSON primitives.
                                          for(JsonElement e : data.getRefundReason()){
                                              tags.add(e.getAsString());
                                          }
                                          refundReasonLayout.setTags(tags);
                                      }
                                  }
                              } catch (Exception e) {
                                  Logger.error(logTag, e.toString());
                              }
                          }
                      }, new ErrorConsumer(){
                          @Override
                          public void accept(Throwable throwable) throws Exception {
                              super.accept(throwable);
                          }
                      });
    }

    /**
     * Binds the views, attaches the card-number formatter, reads the order passed by the caller
     * and shows the current date in the yyyy.MM.dd pattern.
     */
    private void initViews(){
        dateView = (TextView)findViewById(R.id.activity_date);
        refundPriceView = (TextView)findViewById(R.id.refund_reimburse_price);
        summaryView = (TextView)findViewById(R.id.reimburse_summary);
        gradeCourseView = (TextView)findViewById(R.id.grade_course);
        cardNameEdit = (EditText) findViewById(R.id.refund_card_name);
        bankNameEdit = (EditText) findViewById(R.id.refund_bank_name);
        cardNumEdit = (EditText) findViewById(R.id.refund_card_number);
        subbranchEdit = (EditText) findViewById(R.id.refund_sub_bank);
        refundReasonLayout = (TagLayout) findViewById(R.id.refund_tags_layout);
        // Attached to the field whose text submitRefund later strips of spaces before sending.
        MediaFileUtils.addCardNumberFormatter(cardNumEdit);
        bankPhoneEdit = (EditText) findViewById(R.id.refund_bank_phone);
        bankView = (TextView) findViewById(R.id.bank_region);

        orderData = (OrderData)getIntent().getSerializableExtra("OrderData");

        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        dateView.setText(df.format(new Date()));
        df = new SimpleDateFormat("HH:mm");
        // Tapping a tag stores its text as the refund reason, and tapping another replaces it.
        refundReasonLayout.setTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int pos, String tag, int bgColor) {
                refundReason = tag;
            }
        });
    }

    /**
     * Request code that links the scanner launched in doClick to its result here.
     */
    private static int REQUEST_CARD_SCAN  = 10;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results that arrive with no intent are ignored.
        if(requestCode == REQUEST_CARD_SCAN && intent != null){
            if (intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                String cardNumber = scanResult.cardNumber;
                //日志中只保留卡号后四位
                String maskedNumber = cardNumber == null ? null : "****" + cardNumber.substring(Math.max(0, cardNumber.length() - 4));
                String resultDisplayStr = "Card Number: " + maskedNumber + "\n";

                // The full scanned number goes into the field, while the debug text holds only the
                // masked form.
                cardNumEdit.setText(scanResult.cardNumber);
                Logger.debug("aaa","银行卡号:" + resultDisplayStr);
                // Expiry, CVV length and postal code are added to the debug text only when the
                // scan carried them; none of them reach the form.
                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    Logger.debug("aaa","银行卡号有效期:" + resultDisplayStr);
                }
                if (scanResult.cvv != null) {
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }
                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }
            }

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_application);
        // Set before initViews and loadReimburseInfo so that later toasts and the picker have a
        // context.
        context = this;

        initViews();
        // The summary is requested once per creation, and the form stays usable while it loads.
        loadReimburseInfo();
    }

}

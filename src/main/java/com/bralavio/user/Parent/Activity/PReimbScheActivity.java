/*
 * Shows the progress of one order's refund: when it was requested, reviewed and paid, the amount,
 * the destination account and a status line. onCreate binds the views first and then calls
 * loadRefundSchedule, whose callback writes into those views. The server's refundInfo object is
 * mapped to ReimScheDate and the dates and texts are filled in. The refund status then overwrites
 * the steps not yet reached with placeholder text, a grey color and progress icons.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ReimScheDate;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PReimbScheActivity extends BaseActivity {

    private TextView currentDateText, sendRefundTimeText, reviewTimeText, refundTimeText;
    private TextView statusText, refundMoneyText, refundAccountText;
    private ImageView step1Icon, step2Icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement_schedule);

        initViews();

        // Must come after initViews, because the response handler sets text on the bound views.
        loadRefundSchedule();
    }

    private void loadRefundSchedule() {
        showLoading(null);

        Map<String, Object> param = new HashMap<>();
        // The order id comes from the launching intent's type field, not from an extra.
        param.put("orderId", getIntent().getType());

        RetrofitClient.getInstance().getApiService()
                .getOneToOneRefundInfo(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        dismissLoading();

                        // Only a null reply or null data is skipped. The status field is not
                        // checked, so any reply that has data fills the screen.
                        if (apiResponse != null && apiResponse.getData() != null) {
                            JsonElement jsonElement = apiResponse.getData().get("refundInfo");
                            ReimScheDate reimScheDate = gson.fromJson(jsonElement, ReimScheDate.class);

                            // Today's date, shown as a four-digit year, month and day separated by
                            // dots.
                            DateFormat format = new SimpleDateFormat("yyyy.MM.dd");

                            currentDateText.setText(format.format(new Date()));
                            // All three step times are first set from the server; the switch below
                            // may overwrite the review and refund times with placeholders.
                            sendRefundTimeText.setText(reimScheDate.getSendRefundTime());
                            reviewTimeText.setText(reimScheDate.getReviewTime());
                            refundTimeText.setText(reimScheDate.getRefundTime());

                            // 申请退款金额
                            refundMoneyText.setText(String.format(getString(R.string.refund_money), reimScheDate.getRefundMoney()));
                            // 退款到
                            refundAccountText.setText(String.format(getString(R.string.refund_location), reimScheDate.getRefundAccount()));

                            // Status 1 means only the request step is reached, so review and
                            // refund show grey placeholders and both step icons show progress.
                            // Status 2 means review is done and only the refund step is pending.
                            // Status 3 keeps every server time. Any other value is handled like 1
                            // but leaves the status line unset.
                            switch (reimScheDate.getRefundStatus()) {
                                case 1:
                                    reviewTimeText.setText(R.string.waiting_review);
                                    refundTimeText.setText(R.string.no_refund);
                                    // 将后边两个改为灰色
                                    refundTimeText.setTextColor(getResources().getColor(R.color.grey));
                                    reviewTimeText.setTextColor(getResources().getColor(R.color.grey));

                                    step1Icon.setImageResource(R.mipmap.icon_progress);
                                    step2Icon.setImageResource(R.mipmap.icon_progress);
                                    statusText.setText(String.format(getString(R.string.card_expires), getString(R.string.waiting_review)));
                                    break;
                                case 2:
                                    refundTimeText.setText(R.string.no_refund);
                                    refundTimeText.setTextColor(getResources().getColor(R.color.grey));
                                    step2Icon.setImageResource(R.mipmap.icon_progress);
                                    statusText.setText(String.format(getString(R.string.card_expires), getString(R.string.no_refund)));
                                    break;
                                case 3:
                                    statusText.setText(String.format(getString(R.string.card_expires), getString(R.string.already_refund)));
                                    break;
                                default:
                                    reviewTimeText.setText(R.string.waiting_review);
                                    refundTimeText.setText(R.string.no_refund);
                                    refundTimeText.setTextColor(getResources().getColor(R.color.grey));
                                    reviewTimeText.setTextColor(getResources().getColor(R.color.grey));

                                    step1Icon.setImageResource(R.mipmap.icon_progress);
                                    step2Icon.setImageResource(R.mipmap.icon_progress);
                                    break;
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Loading is hidden before the base handler runs, so the overlay is gone
                        // whatever that handler does.
                        dismissLoading();
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Binds every view the response handler writes to; these ids must exist in
     * activity_reimbursement_schedule.
     */
    private void initViews() {
        currentDateText = (TextView) findViewById(R.id.currrent_date_text);
        sendRefundTimeText = (TextView) findViewById(R.id.send_refund_form_time);
        reviewTimeText = (TextView) findViewById(R.id.review_time);
        refundTimeText = (TextView) findViewById(R.id.refund_time);
        statusText = (TextView) findViewById(R.id.status_text);
        refundMoneyText = (TextView) findViewById(R.id.apply_refund_money);
        refundAccountText = (TextView) findViewById(R.id.refund_account);

        step1Icon = (ImageView) findViewById(R.id.check_in_step1);
        step2Icon = (ImageView) findViewById(R.id.check_in_step2);
    }
}

/*
 * Lets a parent renew a paid monthly service for one of their children and pay for it through
 * WeChat Pay or Alipay. On each resume the user profile is fetched, and children flagged main with
 * a non-empty getDerver value fill a horizontal list from which a child is selected. Selecting a
 * child loads its monthly price, which resets the month count to one, refreshes the total, asks
 * the server for the validity date range and then loads that child's settings. doClick drives the
 * month stepper, the agreement tick and the pay button. Paying needs the tick; a bottom popup then
 * picks the channel, createOrder fetches order data, and the matching payment SDK receives it.
 * selectedChild, communicationData, renewMonths and childSettings are shared state filled by these
 * callbacks in that order.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.AgreementActivity;
import com.bralavio.user.ApplicationHelper;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CommunicationData;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.Parent.Data.PUserInfo;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PShellRenewActivity extends BaseActivity {
    private ImageView agreeCheck;

    private TextView dateText;
    private TextView priceText;
    private TextView payText;
    private LinearLayout priceLayout;
    private TextView monthsText;
    private PopupWindow payPopup;
    private View rootView;
    private WindowManager.LayoutParams windowParams;
    /**
     * Months to buy; doClick keeps it between 1 and 12, and every successful price load resets it
     * to 1.
     */
    private int renewMonths = 1;
    /**
     * Child whose vipId drives the price, date range, order and settings requests; set by a row
     * tap or by loadChildren's default choice, and kept across resumes.
     */
    private PChildInfo selectedChild;
    private Context context;
    private RecyclerView childRecycler;
    /**
     * Settings of the selected child, filled asynchronously after each price response and passed
     * to PShellActivity after a successful Alipay payment; null until the first such request
     * succeeds.
     */
    private PSettingsChildInfo childSettings;
    /**
     * Price data from the last successful price load; updateTotal, updateDateRange and createOrder
     * all read it.
     */
    private CommunicationData communicationData;
    private List<PChildInfo> childList;
    private ChildAdapter childAdapter;
    /**
     * Child to select first when several are listed and none is selected yet.
     */
    private String vipId;
    private String logTag = "PShellRenewActivity";

    /**
     * Horizontal list of children; each row shows the child's image and name twice, and at most
     * one row is marked selected.
     */
    private class ChildAdapter extends BaseAdapter2<PChildInfo> {
        /**
         * -1 means no row is highlighted.
         */
        private int selectedPosition = -1;

        /**
         * Redraws every row so that only the row at position gets the selected frame and check
         * mark.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public ChildAdapter(List<PChildInfo> data) {
            super(PShellRenewActivity.this.context, R.layout.renew_child_list_item, data);
        }

        /**
         * The unselected branch clears the frame background and uses INVISIBLE, so the check keeps
         * its space and rows do not change size.
         */
        @Override
        public void bindItemData(BaseViewHolder holder, PChildInfo childInfo, int position) {
            holder.setImageUrl(R.id.select_item_logo, childInfo.getImgUrl());
            holder.setText(R.id.child_name, childInfo.getChildName());
            holder.setText(R.id.child_bottom_name, childInfo.getChildName());
            if (selectedPosition == position) {
                holder.setBackgroundRes(R.id.select_item_frame, R.mipmap.icon_child_selected);
                holder.setVisibility(R.id.select_item_check, View.VISIBLE);
            } else {
                holder.setBackground(R.id.select_item_frame, null);
                holder.setVisibility(R.id.select_item_check, View.INVISIBLE);
            }
        }

        /**
         * selectedChild must be set before loadPriceInfo runs, because that method replaces its
         * argument with selectedChild's vipId.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, PChildInfo childInfo, int position) {
            holder.setViewClickListener(R.id.select_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedChild = childInfo;
                    loadPriceInfo(selectedChild.getVipId());
                    setSelectedPosition(position);
                }
            });
        }
    }

    /**
     * Binds views, attaches the adapter to the shared childList, resolves vipId and builds the
     * payment popup once; child data is loaded in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pshell_renew);
        context = this;
        SSApplication.registerActivity(this, PShellRenewActivity.class.getSimpleName());
        // Window root used as the anchor for both creating and showing the popup.
        rootView = findViewById(android.R.id.content).getRootView();
        windowParams = getWindow().getAttributes();
        agreeCheck = (ImageView) findViewById(R.id.pshell_select_auto);
        dateText = (TextView) findViewById(R.id.renew_date_text);
        childRecycler = (RecyclerView) findViewById(R.id.renew_list);
        priceText = (TextView) findViewById(R.id.renew_price_text);
        priceLayout = (LinearLayout) findViewById(R.id.renew_date_layout);
        monthsText = (TextView) findViewById(R.id.renew_date_months);
        payText = (TextView) findViewById(R.id.renew_pay);
        childRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        childList = new ArrayList<>();
        childAdapter = new ChildAdapter(childList);
        childRecycler.setAdapter(childAdapter);
        // The launching intent passes the preferred vipId in its type field; when that is null or
        // empty the stored value is used.
        vipId = getIntent().getType();
        if (TextUtils.isEmpty(vipId)) {
            vipId = UserPrefs.getVipId();
        }
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_pay_way, null);
        TextView cancel = (TextView) popupView.findViewById(R.id.popup_pay_cancel);
        LinearLayout wechatPay = (LinearLayout) popupView.findViewById(R.id.popup_pay_wechat);
        LinearLayout alipay = (LinearLayout) popupView.findViewById(R.id.popup_pay_alipay);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payPopup != null && payPopup.isShowing()) {
                    payPopup.dismiss();
                }
            }
        });
        // WeChat is sent as payType 0, and the popup is closed before the order request starts.
        wechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payPopup != null && payPopup.isShowing()) {
                    payPopup.dismiss();
                }
                createOrder(0);
            }
        });
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payPopup != null && payPopup.isShowing()) {
                    payPopup.dismiss();
                }
                // An Alipay order (payType 1) is only requested when the Alipay app is reported
                // installed; otherwise only a toast is shown.
                if (ApplicationHelper.isAlipayInstalled(context))
                    createOrder(1);
                else
                    ToastUtils.showToast(context, getString(R.string.alipay_not_install));
            }
        });
        // Focusable popup with outside touches off. doClick dims the window to 0.6 alpha before
        // showing it, and the dismiss listener restores full opacity whichever button closed it.
        payPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        payPopup.setContentView(popupView);
        payPopup.setOutsideTouchable(false);
        payPopup.setFocusable(true);
        payPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
    }

    /**
     * Reloading on every resume refreshes the list after returning from the agreement page or a
     * payment app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadChildren();
    }

    /**
     * Parses the user profile, rebuilds childList, picks the selected child and starts the price
     * request; if the child list is missing, not an array or ends up empty, the list is hidden and
     * no price is loaded.
     */
    private void loadChildren() {
        RetrofitClient.getInstance().getApiService().getUserInfo(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        PUserInfo userInfo = gson.fromJson(response.getData(), PUserInfo.class);
                        JsonElement element = userInfo.getChildList();
                        if (element != null && element.isJsonArray()) {
                            JsonArray childArray = element.getAsJsonArray();
                            // childList is cleared only when the server returns a non-empty array,
                            // so an empty array leaves the earlier entries in place.
                            if (childArray != null && childArray.size() > 0) {
                                childList.clear();
                                for (int i = 0; i < childArray.size(); i++) {
                                    JsonElement childElement = childArray.get(i);
                                    PChildInfo childInfo = gson.fromJson(childElement.toString(), PChildInfo.class);
                                    // Only children flagged main with a non-empty getDerver value
                                    // are offered for renewal.
                                    if (childInfo.getIsMain() && !TextUtils.isEmpty(childInfo.getDerver())) {
                                        childList.add(childInfo);
                                    }
                                }
                            }
                            if (childList.size() <= 0) {
                                childRecycler.setVisibility(View.GONE);
                            } else {
                                childRecycler.setVisibility(View.VISIBLE);
                                childAdapter.notifyDataSetChanged();
                                // A single child is always reselected. With several, an earlier
                                // choice survives a resume, and the default is made only when none
                                // exists. Example: children with vipIds A, B and C and vipId B
                                // select position 1, while vipId D falls back to position 0.
                                if (childList.size() == 1) {
                                    selectedChild = childList.get(0);
                                    childAdapter.setSelectedPosition(0);
                                } else if (selectedChild == null) {
                                    boolean selected = false;
                                    for (int i = 0; i < childList.size(); i++) {
                                        if (vipId.equals(childList.get(i).getVipId())) {
                                            selected = true;
                                            selectedChild = childList.get(i);
                                            childAdapter.setSelectedPosition(i);
                                            break;
                                        }
                                    }
                                    if (!selected) {
                                        selectedChild = childList.get(0);
                                        childAdapter.setSelectedPosition(0);
                                    }
                                }
                                // Runs on every successful list load, so each resume refetches the
                                // price and resets the month count to 1.
                                loadPriceInfo(selectedChild.getVipId());

                            }
                        }else{
                            childRecycler.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        super.accept(error);
                        // A failed profile request hides the list; the previous selection and
                        // price views stay as they were.
                        childRecycler.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches the child's settings and stores them in childSettings; a failure is only logged and
     * leaves the old value.
     */
    private void loadChildSettings(String vipid) {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipid);
        RetrofitClient.getInstance().getApiService()
                .getMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        LogUtils.debug(logTag, "getChildinfo" + response.getData().toString());
                        childSettings = gson.fromJson(response.getData().toString(), PSettingsChildInfo.class);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        LogUtils.debug(logTag, "getChildinfo" + error.toString());
                    }
                });
    }

    /**
     * Uses selectedChild's vipId when there is one, ignoring the argument. Shows loading until
     * either callback runs.
     */
    private void loadPriceInfo(String vipid) {
        if (selectedChild != null)
            vipid = selectedChild.getVipId();
        showLoading(null);
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipid);
        RetrofitClient.getInstance().getApiService()
                .getCommuDefaultInfo(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        // A "success" status shows the price and pay views and recomputes the
                        // total for one month. Any other status shows the server message and hides
                        // the price row and the pay button, so no order can be started.
                        if ("success".equals(response.getStatus())) {
                            payText.setVisibility(View.VISIBLE);
                            priceLayout.setVisibility(View.VISIBLE);
                            communicationData = gson.fromJson(response.getData(), CommunicationData.class);
                            priceText.setText(String.format(PShellRenewActivity.this.getString(R.string.renew_month_price), communicationData.getPrice() + ""));
                            renewMonths = 1;
                            updateTotal();
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                            priceLayout.setVisibility(View.GONE);
                            payText.setVisibility(View.GONE);
                        }
                        // Runs after either status but not after a network error, in which case
                        // childSettings keeps its previous value.
                        loadChildSettings(selectedChild.getVipId());
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        super.accept(error);
                        priceLayout.setVisibility(View.GONE);
                        payText.setVisibility(View.GONE);
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.data_error));
                    }
                });
    }

    /**
     * Sends the monthly price and the month count separately rather than a total; for example,
     * price 30 and number 3 are posted as two fields.
     */
    private void createOrder(final int payType) {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", selectedChild.getVipId());
        params.put("price", communicationData.getPrice());
        params.put("number", renewMonths);
        params.put("appType", 12);
        params.put("payType", payType);
        RetrofitClient.getInstance().getApiService()
                .payCommuService(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // Only response code "999" proceeds. Its data object goes to Alipay when
                        // payType is 1 and to WeChat for any other value.
                        if ("999".equals(response.getCode())) {
                            if (1 == payType) {
                                payWithAlipay(response.getData());
                            } else {
                                payWithWechat(response.getData());
                            }
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        super.accept(error);
                        ToastUtils.showToast(context, getString(R.string.data_error));
                    }
                });
    }

    /**
     * Routes clicks on the month stepper, agreement and pay views by view id.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            // Decrease clamped at 1, so a tap at 1 leaves 1 and still refreshes the total and date
            // range.
            case R.id.renew_one_month:
                renewMonths--;
                if (renewMonths <= 1)
                    renewMonths = 1;
                updateTotal();
                break;
            // Increase clamped at 12; the max-month toast shows whenever the result reaches 12,
            // including the step from 11 to 12.
            case R.id.renew_multiple_month:
                renewMonths++;
                if (renewMonths >= 12) {
                    renewMonths = 12;
                    ToastUtils.showToast(context, getString(R.string.max_month));
                }
                updateTotal();
                break;
            // Tapping the box or its row only ever marks it selected; no path here clears the
            // tick.
            case R.id.pshell_select_layout:
            case R.id.pshell_select_auto:
                agreeCheck.setImageResource(R.mipmap.icon_select);
                agreeCheck.setSelected(true);
                break;
            case R.id.pshell_select_agreement:
                // The agreement page learns which screen opened it through the intent type.
                Intent agreement = new Intent(context, AgreementActivity.class);
                agreement.setType(PShellRenewActivity.class.getSimpleName());
                startActivity(agreement);
                break;
            // The pay button does nothing but toast until the agreement is ticked; after that, the
            // window is dimmed and the channel popup slides up from the bottom.
            case R.id.renew_pay:
                if (!agreeCheck.isSelected()) {
                    ToastUtils.showToast(PShellRenewActivity.this, getString(R.string.agree_progreement));
                    return;
                }
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);
                payPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Asks the server for the validity interval covering month months with price type "C004". The
     * first argument is sent as "vipId" and the third as "libId". On success the text shows
     * "begin-end"; a non-success status or an error falls back to updateDateRange, which computes
     * the range locally.
     */
    private void showDateRange(String beginData, int month, String vipId) {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", beginData);
        map.put("libId", vipId);
        map.put("num", month);
        map.put("priceType", "C004");
        RetrofitClient.getInstance().getApiService()
                .calculateValidInterval(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {
                            String beginDate = response.getData().get("beginDate").getAsString();
                            String endDate = response.getData().get("endDate").getAsString();
                            dateText.setText(beginDate + "-" + endDate);
                        } else {
                            updateDateRange();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        updateDateRange();
                    }
                });
    }

    /**
     * Adds renewMonths calendar months to the server's begin date. For example, a begin date in
     * month 11 plus 3 months lands in month 2 of the next year, and day 31 moving into a 30-day
     * month becomes day 30. Only the end date is formatted as yyyy.MM.dd; the begin string is
     * shown as the server sent it.
     */
    private void updateDateRange() {
        try {
            Date beginData = new Date(DateUtils.parseDate(communicationData.getBeginDate()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(beginData);
            calendar.add(Calendar.MONTH, renewMonths);
            Date endDate = calendar.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            dateText.setText(communicationData.getBeginDate() + "-" + format.format(endDate));
        } catch (Exception e) {
            // If parsing or formatting throws, the server's own begin and end strings are shown,
            // and renewMonths is ignored.
            dateText.setText(communicationData.getBeginDate() + "-" + communicationData.getEndDate());
        }
    }

    /**
     * Shows the month count as two digits (3 becomes "03", 12 stays "12") and the total as monthly
     * price times months. It then requests the date range. Called after each price load and each
     * stepper tap, so it depends on communicationData and selectedChild already being set.
     */
    private void updateTotal() {
        monthsText.setText(renewMonths < 10 ? ("0" + renewMonths) : String.valueOf(renewMonths));
        payText.setText(String.format(PShellRenewActivity.this.getString(R.string.total_dhb), DateUtils.formatPrice(communicationData.getPrice() * renewMonths) + ""));
        showDateRange(selectedChild.getVipId(), renewMonths, "");
    }

    /**
     * Copies the server's order fields into a WeChat PayReq and sends it through the shared API
     * object. The payment result does not come back to this method, so the vipId being renewed is
     * stored in UserPrefs right after sending.
     */
    private void payWithWechat(JsonObject order) {
        PayReq request = new PayReq();
        request.appId = order.get("appid").getAsString();
        request.partnerId = order.get("partnerid").getAsString();
        request.prepayId = order.get("prepayid").getAsString();
        request.nonceStr = order.get("nonceStr").getAsString();
        request.timeStamp = order.get("timeStamp").getAsString();
        request.packageValue = order.get("package").getAsString();
        request.sign = order.get("sign").getAsString();
        SSApplication.wxApi.sendReq(request);
        UserPrefs.setRenewVip(selectedChild.getVipId());
    }

    /**
     * payV2 runs on a new background thread. The result handling in the runnable, including the
     * toasts, startActivity and finish, also runs on that thread, not the main one.
     */
    private void payWithAlipay(JsonObject order) {
        final String orderInfo = order.get("orderString").getAsString();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PShellRenewActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                LogUtils.info(logTag, result.toString());
                if (result != null) {
                    // Only resultStatus "9000" is treated as success. It opens PShellActivity with
                    // childSettings, closes the activity registered as "PRenewActivity" and
                    // finishes this one. Any other status shows the failure toast.
                    if (result.get("resultStatus").equals("9000")) {
                        ToastUtils.showToast(context, getString(R.string.pay_success));
                        Intent intent = new Intent(context, PShellActivity.class);
                        intent.putExtra("childinfo", childSettings);
                        startActivity(intent);
                        SSApplication.destroyActivity("PRenewActivity");
                        finish();
                    } else {
                        ToastUtils.showToast(context, getString(R.string.pay_fail));
                    }
                } else {
                    ToastUtils.showToast(context, getString(R.string.pay_fail));
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}

/*
 * Lets a parent renew a membership for one of their children and pay for it through WeChat or
 * Alipay. Each onResume reloads the user's children and picks a selected child, and loadServices
 * then fetches that child's renewal price options (loadInitData, handleRenewData) and existing
 * service periods. The plan rows and the seat buttons change the shared monthCount and quantity,
 * recompute the total locally through updatePrice, and ask the server for the matching validity
 * interval through requestPrice. The pay button posts an order built from selectedChild,
 * selectedRenew, priceType and quantity, then hands the returned order data to the chosen payment
 * SDK. initViews must run before any network callback, because the callbacks write into the views
 * and adapters it creates.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bralavio.user.AgreementActivity;
import com.bralavio.user.ApplicationHelper;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PUserInfo;
import com.bralavio.user.Parent.Data.ReNewData;
import com.bralavio.user.Parent.Data.ReNewListData;
import com.bralavio.user.Parent.Data.ZYBServiceData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.ShadowDrawable;
import com.bralavio.user.adapter.ServiceStatusAdapter;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PRenewActivity extends BaseActivity {

    /**
     * Price type sent with the payment order; it is overwritten from whichever plan was applied
     * last: by handleRenewData, by applyRenew in the plan list, and by the seat buttons.
     */
    private String priceType;
    /**
     * Seat count, starting at 1 in initViews and kept at 1 or more by the reduce button; it
     * multiplies the unit price in updatePrice and is sent as "number" by pay().
     */
    private int quantity;
    private LinearLayout vipLayout;
    private View rootView;
    private RecyclerView renewRecycler;
    private RecyclerView childRecycler;
    private TextView dateRangeText;
    /**
     * Month count shared by every plan row; the row buttons keep it between 1 and 12, and it is
     * sent as "num" to calculateValidInterval and also extends the fallback date in
     * showDefaultDate.
     */
    private int monthCount;
    /**
     * Backing list shared with renewAdapter; handleRenewData clears and refills it in place, so
     * the adapter sees the new items after notifyDataSetChanged.
     */
    private List<ReNewListData> renewList = new ArrayList<>();
    private RenewAdapter renewAdapter;
    private RelativeLayout cardLayout;
    /**
     * Plan whose unit price pay() charges; initViews sets it to an empty ReNewListData so the seat
     * buttons have an object to read before any data arrives, and handleRenewData replaces it with
     * the "C023" item.
     */
    private ReNewListData selectedRenew;
    private ImageView agreementCheck;
    private TextView totalPriceText;
    /**
     * 0 for WeChat and 1 for Alipay, matching pay()'s fromType; doClick sets it from btn_wechat
     * and btn_alipay and passes it to pay() on the pay button.
     */
    private int payType = 0;
    /**
     * Bound to view_schedule_btn; loadChildList shows it only when at least one child has a
     * non-empty getDerver() value.
     */
    private LinearLayout emptyChildLayout;
    private Context context;
    private PopupWindow payPopup;
    /**
     * Window attributes reused to dim the screen to 0.6 alpha while the code popup shows; both
     * popups' dismiss listeners set alpha back to 1.0.
     */
    private WindowManager.LayoutParams windowParams;
    private ImageView alipayCheck;
    private ImageView wechatCheck;
    private RoundedImageView avatarImage;
    private TextView nameText;
    private TextView priceText;
    private TextView validDateText;
    /**
     * vipId of the child to preselect, taken from the "mCurrentChild" extra or from UserPrefs; it
     * is also the fallback id when selectedChild is null.
     */
    private String currentChildId;
    /**
     * Whole renewal response parsed by handleRenewData; its league id is passed as libId when a
     * plan row asks for the validity interval.
     */
    private ReNewData renewInfo;
    private List<PChildInfo> childList;
    private ChildAdapter childAdapter;
    private TextView serviceDateText;
    private RelativeLayout serviceLayout;
    private RecyclerView payRecycler;
    private ServiceStatusAdapter payAdapter;
    private List<ZYBServiceData> serviceList;
    private PopupWindow codePopup;
    private EditText codeInput;
    private TextView codeResultText;
    private RelativeLayout resultLayout;
    private LinearLayout codeLayout;
    /**
     * Child chosen for renewal, or null when none is chosen; pay(), submitCode() and wechatPay()
     * read its vipId, so doClick checks it before paying.
     */
    private PChildInfo selectedChild;
    private TextView quantityText;
    private TextView bookStatusText;
    private ImageView checkIcon;
    private Dialog alertDialog;

    /**
     * Posts vipId, num and the plan's priceType, plus libId only when it is non-empty, and shows
     * the returned beginDate-endDate range. The libId also picks the target view: the seat buttons
     * pass "" so the range lands in validDateText, while plan rows pass the league id so it lands
     * in dateRangeText. A league id that is itself empty also routes to validDateText.
     */
    private void requestPrice(String vipId, final ReNewListData renewData, int num, String libId) {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        if (!TextUtils.isEmpty(libId)) {
            map.put("libId", libId);
        }
        map.put("num", num);
        map.put("priceType", renewData.getPriceType());
        RetrofitClient.getInstance().getApiService().calculateValidInterval(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // This endpoint is judged by the status string "success", while the
                        // renewal and payment responses are judged by code "999".
                        if ("success".equals(response.getStatus())) {
                            String beginDate = response.getData().get("beginDate").getAsString();
                            String endDate = response.getData().get("endDate").getAsString();
                            if (TextUtils.isEmpty(libId)) {
                                validDateText.setText(beginDate + "-" + endDate);
                            } else {
                                dateRangeText.setText(beginDate + "-" + endDate);
                            }
                        } else {
                            // A non-success status or a network error both fall back to a locally
                            // computed range, which showDefaultDate always writes to
                            // dateRangeText.
                            showDefaultDate(renewData);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showDefaultDate(renewData);
                    }
                });
    }

    /**
     * Sends appType 12 with the vipId and passes the response to handleRenewData; the loading
     * indicator shown here is dismissed by this call's callbacks and also by loadServices'
     * service-list callbacks, whichever come back.
     */
    private void loadInitData(String vipId) {
        showLoading(null);
        Map<String, Object> map = new HashMap<>();
        map.put("appType", 12);
        map.put("vipId", vipId);
        RetrofitClient.getInstance().getApiService().getRenewDefaultInfo(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        dismissLoading();
                        LogUtils.debug(PRenewActivity.class.getSimpleName(), "initData data = " + apiResponse);
                        handleRenewData(apiResponse, true);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        ToastUtils.showToast(PRenewActivity.this, getString(R.string.error_network_msg));
                    }
                });
    }

    /**
     * Reloads the children every time the screen returns to the front, so a child added in
     * PAddChildActivity appears without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadChildList();
    }

    /**
     * Fetches the user profile and rebuilds childList from its child array, keeping only entries
     * with childType other than 1 that are marked main. It then settles the selected child and,
     * once one is chosen, loads that child's renewal data and services. Errors only go to
     * ErrorConsumer's default handling.
     */
    private void loadChildList() {
        RetrofitClient.getInstance().getApiService().getUserInfo(UserPrefs.getToken()).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        PUserInfo userInfo = gson.fromJson(apiResponse.getData(), PUserInfo.class);
                        JsonElement childsElement = userInfo.getChildList();
                        if (childsElement != null && childsElement.isJsonArray()) {
                            JsonArray array = childsElement.getAsJsonArray();
                            // childList is cleared and rebuilt only when the returned array has
                            // entries; an empty or missing array leaves the previous entries in
                            // place.
                            if (array != null && array.size() > 0) {
                                childList.clear();
                                for (int i = 0; i < array.size(); i++) {
                                    PChildInfo childInfo = gson.fromJson(array.get(i).toString(), PChildInfo.class);
                                    if (childInfo.getChildType() != 1 && childInfo.getIsMain()) {
                                        childList.add(childInfo);
                                    }
                                }
                            }
                            // The checks below run on the filtered list; if no child passed the
                            // filter, only the schedule button is hidden.
                            if (childList.size() > 0) {
                                List<PChildInfo> serviceChilds = new ArrayList<>();
                                for (PChildInfo child : childList) {
                                    if (!TextUtils.isEmpty(child.getDerver())) {
                                        serviceChilds.add(child);
                                    }
                                }
                                if (serviceChilds.size() > 0) {
                                    emptyChildLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyChildLayout.setVisibility(View.GONE);
                                }
                                // If no vipId is stored yet, the first kept child becomes the
                                // default: its vipId is saved, and its getQrCodeImg() value is
                                // saved as the child id.
                                if (TextUtils.isEmpty(UserPrefs.getVipId())) {
                                    UserPrefs.setVipId(childList.get(0).getVipId());
                                    UserPrefs.setChildId(childList.get(0).getQrCodeImg());
                                }
                                childAdapter.notifyDataSetChanged();
                                // A single child is always auto-selected. With several children,
                                // an existing selection is kept; otherwise the child whose vipId
                                // equals currentChildId is picked, so with three children and a
                                // match on the second, position 1 is highlighted. With no match,
                                // selectedChild stays null and nothing further is loaded.
                                if (childList.size() == 1) {
                                    selectedChild = childList.get(0);
                                    childAdapter.setSelectedPosition(0);
                                } else {
                                    if (selectedChild == null) {
                                        for (int i = 0; i < childList.size(); i++) {
                                            if (currentChildId.equals(childList.get(i).getVipId())) {
                                                selectedChild = childList.get(i);
                                                childAdapter.setSelectedPosition(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (selectedChild != null) {
                                    // loadServices uses selectedChild's own vipId whenever it is
                                    // set, so currentChildId here acts only as a fallback.
                                    loadServices(currentChildId);
                                }
                            } else {
                                emptyChildLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Validates the activation code, hides the keyboard and sends the code with the selected
     * child's vipId. On success the popup swaps the input panel for the result panel and shows the
     * server message. A non-success status leaves the popup unchanged, and a network error shows
     * the result panel with the network message.
     */
    private void submitCode() {
        if (TextUtils.isEmpty(codeInput.getText())) {
            ToastUtils.showToast(context, context.getString(R.string.error_active_code));
            return;
        }
        hideKeyboard(codeInput);

        Map<String, Object> map = new HashMap<>();
        map.put("vipId", selectedChild.getVipId());
        // All spaces are removed, not just the outer ones, so "AB 12 CD" is sent as "AB12CD".
        map.put("code", codeInput.getText().toString().trim().replace(" ", ""));
        RetrofitClient.getInstance().getApiService().exchangeCode(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {
                            codeLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            int type = response.getData().get("type").getAsInt();
                            String message = response.getData().get("message").getAsString();
                            codeResultText.setText("" + message);
                            // Only type 1 shows the check icon; any other type shows the message
                            // without it.
                            if (type == 1) {
                                checkIcon.setVisibility(View.VISIBLE);
                            } else {
                                checkIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        codeLayout.setVisibility(View.GONE);
                        checkIcon.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        codeResultText.setText(R.string.error_network_msg);
                    }
                });
    }

    /**
     * Loads the avatar, reloads the renewal options through loadInitData and fetches the child's
     * service periods. The vipId argument is replaced by selectedChild's vipId whenever a child is
     * selected.
     */
    private void loadServices(String vipId) {
        ImageLoader.loadImage(context, selectedChild.getImgUrl(), avatarImage);
        if (selectedChild != null) {
            vipId = selectedChild.getVipId();
        }
        loadInitData(vipId);

        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        RetrofitClient.getInstance().getApiService().findZybServiceList(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            // Each service becomes a "begin-end" line, and the lines are joined
                            // with newlines.
                            JsonArray array = response.getData().get("list").getAsJsonArray();
                            serviceLayout.setVisibility(View.VISIBLE);
                            //设置服务时间
                            if (array != null && array.size() > 0) {
                                StringBuilder builder = new StringBuilder();
                                for (JsonElement element : array) {
                                    ZYBServiceData data = gson.fromJson(element, ZYBServiceData.class);
                                    builder.append(data.getBeginDate());
                                    builder.append("-");
                                    builder.append(data.getEndDate());
                                    builder.append("\n");
                                }
                                // With at least one element the builder always holds "-" and "\n",
                                // so the empty branch is reached only through the outer else
                                // branches.
                                if (TextUtils.isEmpty(builder.toString())) {
                                    serviceDateText.setText(R.string.base_no);
                                } else {
                                    String text = builder.toString();
                                    // Drops the trailing newline; two services give "b1-e1\nb2-e2"
                                    // instead of ending in a blank line.
                                    String newStr = text.substring(0, text.length() - 1);
                                    serviceDateText.setText(newStr);
                                }
                            } else {
                                serviceDateText.setText(R.string.base_no);
                            }
                        } else {
                            serviceDateText.setText(R.string.base_no);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                        serviceDateText.setText(R.string.base_no);
                        super.accept(throwable);
                    }
                });
    }

    private void hideKeyboard(View v) {
        // HIDE_NOT_ALWAYS skips hiding when the keyboard was opened explicitly by the user rather
        // than implicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Binds every view, creates the adapters over the shared lists, builds both popups with their
     * button handlers, and sets monthCount and quantity to 1. onCreate calls it before onResume,
     * so loadChildList and the other callbacks always find these fields set.
     */
    private void initViews() {
        // The root view anchors both popups, and windowParams is kept so the dismiss listeners can
        // restore full opacity.
        rootView = findViewById(android.R.id.content).getRootView();
        windowParams = getWindow().getAttributes();

        TextView titleText = findViewById(R.id.toolbar_title);

        totalPriceText = findViewById(R.id.btnNext);
        agreementCheck = findViewById(R.id.user_agreement_check);
        renewRecycler = findViewById(R.id.renew_recycler);
        childRecycler = findViewById(R.id.child_recycler);
        dateRangeText = findViewById(R.id.renew_date_range);
        validDateText = findViewById(R.id.renew_date);
        avatarImage = findViewById(R.id.portraitImage);
        serviceDateText = findViewById(R.id.renew_date_mine);
        serviceLayout = findViewById(R.id.renew_date_layout);
        vipLayout = findViewById(R.id.my_vip_layout);
        quantityText = findViewById(R.id.book_quantity);
        bookStatusText = findViewById(R.id.book_status_text);

        cardLayout = findViewById(R.id.book_seats_layout);
        alipayCheck = findViewById(R.id.alipay_check);
        wechatCheck = findViewById(R.id.wechat_check);
        priceText = findViewById(R.id.renew_price);
        nameText = findViewById(R.id.renew_name);


        renewRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        renewAdapter = new RenewAdapter(renewList);
        renewRecycler.setAdapter(renewAdapter);

        LinearLayout serviceSelectLayout = findViewById(R.id.renew_service_layout);
        emptyChildLayout = findViewById(R.id.view_schedule_btn);
        payRecycler = findViewById(R.id.service_pay_recycler);
        payRecycler.setNestedScrollingEnabled(false);
        payRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        serviceList = new ArrayList<>();
        payAdapter = new ServiceStatusAdapter(context, serviceList);
        payRecycler.setAdapter(payAdapter);

        // Placeholder plan so that the seat buttons and pay() have a non-null selectedRenew before
        // handleRenewData runs.
        selectedRenew = new ReNewListData();

        // The same white card style with a translucent blue shadow, 8dp corners, 6dp blur and 1dp
        // offset is applied to both cards.
        ShadowDrawable.applyShadow(vipLayout, Color.parseColor("#FFFFFF"), DisplayUtils.dp2px(this, 8.0F), Color.parseColor("#33516CE3"), DisplayUtils.dp2px(this, 6.0F), DisplayUtils.dp2px(this, 1.0F), DisplayUtils.dp2px(this, 1.0F));
        ShadowDrawable.applyShadow(cardLayout, Color.parseColor("#FFFFFF"), DisplayUtils.dp2px(this, 8.0F), Color.parseColor("#33516CE3"), DisplayUtils.dp2px(this, 6.0F), DisplayUtils.dp2px(this, 1.0F), DisplayUtils.dp2px(this, 1.0F));

        View popupView = LayoutInflater.from(context).inflate(R.layout.widget_pay_dialog, null);
        TextView cancleText = popupView.findViewById(R.id.cancle_text);
        LinearLayout wechatLayout = popupView.findViewById(R.id.wechat_layout);
        LinearLayout aliLayout = popupView.findViewById(R.id.ali_layout);
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payPopup != null && payPopup.isShowing()) {
                    payPopup.dismiss();
                }
            }
        });
        // Each payment option closes the sheet before paying; WeChat goes straight to pay(0).
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payPopup != null && payPopup.isShowing()) {
                    payPopup.dismiss();
                }
                pay(0);
            }
        });
        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payPopup != null && payPopup.isShowing()) {
                    payPopup.dismiss();
                }
                // Alipay is paid only when its app is installed; otherwise the user gets a toast
                // and no order is created.
                if (ApplicationHelper.isAlipayInstalled(context)) {
                    pay(1);
                } else {
                    ToastUtils.showToast(context, getString(R.string.renew_not_install_alipay));
                }
            }
        });
        // Focusable and not closed by outside touches, so only the cancel and payment buttons
        // close the sheet; dismissing it restores the window alpha.
        payPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        payPopup.setContentView(popupView);
        payPopup.setOutsideTouchable(false);
        payPopup.setFocusable(true);
        payPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1.0F;
                getWindow().setAttributes(windowParams);
            }
        });

        // Holds both panels of the code flow, input and result; doClick resets which panel is
        // visible each time the popup opens.
        codePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        codePopup.setOutsideTouchable(false);
        View codePopupView = LayoutInflater.from(context).inflate(R.layout.widget_using_code, null);
        codeInput = codePopupView.findViewById(R.id.active_code_input);
        codeResultText = codePopupView.findViewById(R.id.service_result_text);
        checkIcon = codePopupView.findViewById(R.id.check_icon);
        codePopupView.findViewById(R.id.active_code_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codePopup != null && codePopup.isShowing()) {
                    codePopup.dismiss();
                }
            }
        });
        codePopupView.findViewById(R.id.service_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codePopup != null && codePopup.isShowing()) {
                    codePopup.dismiss();
                }
            }
        });
        // Confirming runs submitCode, which keeps the popup open and switches it to the result
        // panel.
        codePopupView.findViewById(R.id.active_code_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
        codePopup.setContentView(codePopupView);
        codePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1.0F;
                getWindow().setAttributes(windowParams);
            }
        });
        resultLayout = codePopupView.findViewById(R.id.service_result_layout);
        codeLayout = codePopupView.findViewById(R.id.code_using_layout);

        childRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        childList = new ArrayList<>();
        childAdapter = new ChildAdapter(context, childList);
        childRecycler.setAdapter(childAdapter);

        // Both counters start at 1, which is also the lower bound the buttons enforce.
        monthCount = 1;
        quantity = 1;
    }

    /**
     * @param fromType 1-支付宝，0-微信
     */
    private void pay(final int fromType) {
        // Only the unit price is sent, with the seat count as "number"; with a price of 30 and a
        // quantity of 2 the order gets price 30 and number 2, while the label shows 60.
        double payMoney = selectedRenew.getPrice();

        Map<String, Object> map = new HashMap<>();
        map.put("vipId", selectedChild.getVipId());
        map.put("price", DateUtils.formatPrice(payMoney));
        map.put("number", quantity);
        map.put("priceType", priceType);
        map.put("appType", 12);
        map.put("payType", fromType);
        RetrofitClient.getInstance().getApiService().payVip(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        LogUtils.debug(PRenewActivity.class.getSimpleName(), "xuFei data = " + apiResponse.toString());
                        // Code "999" means the order was created, and the data object carries the
                        // SDK-specific order fields; any other code shows the server message.
                        if ("999".equals(apiResponse.getCode())) {
                            if (1 == fromType) {
                                alipayPay(apiResponse.getData());
                            } else {
                                wechatPay(apiResponse.getData());
                            }
                        } else {
                            ToastUtils.showToast(PRenewActivity.this, apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        ToastUtils.showToast(PRenewActivity.this, getString(R.string.error_network_msg));
                    }
                });
    }

    /**
     * Builds a fallback range in dateRangeText: the plan's beginDate, then that date plus
     * monthCount months formatted as yyyy.MM.dd. Calendar clamps the day, so a start on the 31st
     * plus one month ends on the last day of a shorter month. Any parse or format exception falls
     * back to the plan's own beginDate-endDate.
     */
    private void showDefaultDate(ReNewListData renew) {
        try {
            Date startDate = new Date(DateUtils.parseDate(renew.getBeginDate()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.MONTH, monthCount);
            Date end = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
            dateRangeText.setText(renew.getBeginDate() + "-" + dateFormat.format(end));
        } catch (Exception e) {
            dateRangeText.setText(renew.getBeginDate() + "-" + renew.getEndDate());
        }
    }

    /**
     * Handles the renewal-options response: with code "999" it updates the booking label, rebuilds
     * renewList, picks the "C023" plan as selectedRenew and fills the plan labels and total. Any
     * other code shows the server message.
     */
    private void handleRenewData(ApiResponse response, boolean isChildData) {
        if (response == null) {
            return;
        }
        if ("999".equals(response.getCode())) {
            int hasBook = response.getData().get("hasBook").getAsInt();
            // hasBook 1 shows the "has" text; any other value shows "not has".
            if (hasBook == 1) {
                bookStatusText.setText(R.string.base_has);
            } else {
                bookStatusText.setText(R.string.base_not_has);
            }
            JsonObject data = response.getData();
            if (data != null) {
                renewInfo = gson.fromJson(data, ReNewData.class);
                JsonArray array = data.get("list").getAsJsonArray();
                // renewList is rebuilt only when the array has items, so an empty list keeps the
                // previous plans on screen.
                if (array != null && array.isJsonArray() && array.size() > 0) {
                    renewList.clear();
                    for (JsonElement element : array) {
                        ReNewListData renew = gson.fromJson(element, ReNewListData.class);
                        renewList.add(renew);
                        // If several items share this price type, the last one wins; if none
                        // matches, selectedRenew keeps its previous value.
                        if (renew.getPriceType().equals("C023")) {
                            selectedRenew = renew;
                        }
                    }
                    renewAdapter.notifyDataSetChanged();
                }
                if (selectedRenew != null) {
                    validDateText.setText(selectedRenew.getBeginDate() + "-" + selectedRenew.getEndDate());
                    priceText.setText(selectedRenew.getPrice() + selectedRenew.getUnit());
                    nameText.setText(selectedRenew.getName());
                    priceType = selectedRenew.getPriceType();
                    // The total uses the seat quantity here, while plan rows compute it with
                    // monthCount.
                    updatePrice(selectedRenew, quantity);
                }
            }
        } else {
            ToastUtils.showToast(this, response.getMessage());
        }
    }

    /**
     * Multiplies the unit price by the given count and formats it into the total label; a price of
     * 25.5 with a count of 2 gives 51. The label reflects whichever control called last, seat
     * quantity or month count.
     */
    private void updatePrice(ReNewListData renewInfo, int quantity) {
        totalPriceText.setText(String.format(getString(R.string.total_price),
                String.valueOf(DateUtils.formatPrice(renewInfo.getPrice() * quantity))));
    }

    //微信支付
    private void wechatPay(JsonObject orderInfo) {
        // Copies the server's signed order fields one by one into a PayReq and sends it through
        // the shared WeChat API; a missing field makes getAsString fail before anything is sent.
        PayReq request = new PayReq();
        request.appId = orderInfo.get("appid").getAsString();
        request.partnerId = orderInfo.get("partnerid").getAsString();
        request.prepayId = orderInfo.get("prepayid").getAsString();
        request.nonceStr = orderInfo.get("nonceStr").getAsString();
        request.timeStamp = orderInfo.get("timeStamp").getAsString();
        request.packageValue = orderInfo.get("package").getAsString();
        request.sign = orderInfo.get("sign").getAsString();
        SSApplication.wxApi.sendReq(request);
        //缓存续费数据
        UserPrefs.setRenewVip(selectedChild.getVipId());
    }

    //支付宝支付
    private void alipayPay(final JsonObject payInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread rather than the main
        // thread.
        final String orderString = payInfo.get("orderString").getAsString();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PRenewActivity.this);
                Map<String, String> result = alipay.payV2(orderString, true);
                LogUtils.info(PRenewActivity.class.getSimpleName(), result.toString());
                if (result != null) {
                    String code = result.get("resultStatus");
                    // Only resultStatus "9000" counts as success; it stores the renewed vipId,
                    // opens PZYBServiceActivity and closes this screen. Any other status shows the
                    // failure toast.
                    if (code.equals("9000")) {
                        ToastUtils.showToast(context, getString(R.string.pay_success));
                        //缓存续费数据
                        UserPrefs.setRenewVip(selectedChild.getVipId());
                        startActivity(new Intent(context, PZYBServiceActivity.class));
                        finish();
                    } else {
                        ToastUtils.showToast(context, getString(R.string.pay_failed));
                    }
                } else {
                    ToastUtils.showToast(context, getString(R.string.pay_failed));
                }
            }
        };
        Thread t = new Thread(payRunnable);
        t.start();
    }

    /**
     * One click handler shared by many views, dispatching on the view id. The school picker and
     * the booking screen both use request code 11, which onActivityResult reads.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_title:
            case R.id.school_add_layout:
            case R.id.spinner:
                Intent intent = new Intent(context, PChoiceSchoolActivity.class);
                intent.setType(PRenewActivity.class.getSimpleName());
                startActivityForResult(intent, 11);
                break;
            // Tapping the agreement only ever marks it checked; nothing here unchecks it.
            case R.id.user_agreement_check://用户协议
            case R.id.user_agreement:
                agreementCheck.setImageResource(R.drawable.p_login_user_checked);
                agreementCheck.setSelected(true);
                break;
            case R.id.btnNext://支付
                // Pay is blocked in two cases: children exist but none is selected, which shows a
                // toast, or no child exists at all, which opens a dialog offering to add one.
                if (selectedChild == null && childList.size() > 0) {
                    ToastUtils.showToast(this, getString(R.string.p_renew_no_child));
                    return;
                }
                if (selectedChild == null) {
                    alertDialog = DialogUtils.showConfirmDialog(this, getString(R.string.zyb_tip), getString(R.string.p_zyb_renew_no_child), getString(R.string.base_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (alertDialog != null && alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                        alertDialog = null;
                                    }
                                    Intent intent = new Intent(context, PAddChildActivity.class);
                                    intent.setType("fromRenew");
                                    startActivity(intent);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (alertDialog != null && alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                        alertDialog = null;
                                    }
                                }
                            });
                    // alertDialog is nulled when either button closes it, and it is shown only if
                    // the helper returned a dialog that isn't already visible.
                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                    return;
                }
                pay(payType);
                break;
            case R.id.btn_wechat:
                payType = 0;
                alipayCheck.setVisibility(View.VISIBLE);
                wechatCheck.setVisibility(View.GONE);
                break;
            case R.id.btn_alipay:
                payType = 1;
                alipayCheck.setVisibility(View.GONE);
                wechatCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.add_child_layout:
                intent = new Intent(context, PAddChildActivity.class);
                intent.setType("fromRenew");
                startActivity(intent);
                break;
            case R.id.view_schedule_btn:
                intent = new Intent(context, PShellRenewActivity.class);
                intent.setType(currentChildId);
                startActivity(intent);
                break;
            case R.id.renew_user_agreement:
                intent = new Intent(this, AgreementActivity.class);
                intent.setType(PRenewActivity.class.getSimpleName());
                startActivity(intent);
                break;
            // Seat count stays at 1 or more and is zero-padded for display, so 5 shows "05" and 12
            // shows "12". The total is recomputed locally, and the "" libId sends the server's
            // range to validDateText.
            case R.id.reduce_seating:
                quantity --;
                if (quantity < 1) {
                    quantity = 1;
                }
                quantityText.setText(quantity < 10 ? "0" + quantity : String.valueOf(quantity));
                updatePrice(selectedRenew, quantity);
                priceType = selectedRenew.getPriceType();
                requestPrice(selectedChild == null ? currentChildId : selectedChild.getVipId(), selectedRenew, quantity, "");
                break;
            // No upper bound applies here, unlike the plan rows' 12-month cap.
            case R.id.add_seating:
                quantity++;
                quantityText.setText(quantity < 10 ? "0" + quantity : String.valueOf(quantity));
                updatePrice(selectedRenew, quantity);
                priceType = selectedRenew.getPriceType();
                requestPrice(selectedChild == null ? currentChildId : selectedChild.getVipId(), selectedRenew, quantity, "");
                break;
            case R.id.book_seats_layout:
                intent = new Intent(this, PJiaoFuActivity.class);
                // vipId is passed only when a selected child has one; the result comes back
                // through onActivityResult with request code 11.
                if (selectedChild != null && !TextUtils.isEmpty(selectedChild.getVipId())) {
                    intent.putExtra("vipId", selectedChild.getVipId());
                }
                startActivityForResult(intent, 11);
                break;
            case R.id.using_code_layout:
                // Dims the window and resets the popup to its input panel before showing it
                // centered, so an earlier result isn't shown again.
                windowParams.alpha = 0.6F;
                getWindow().setAttributes(windowParams);
                codeLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                codePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Only request code 11 with result code 7000 updates the booking label: a non-empty "data"
     * list means "has". Any exception while reading it, such as a null intent, falls back to "not
     * has".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == 7000) {
            try {
                ArrayList<Parcelable> schoolList = data.getParcelableArrayListExtra("data");
                if (schoolList != null && schoolList.size() > 0) {
                    bookStatusText.setText(R.string.base_has);
                } else {
                    bookStatusText.setText(R.string.base_not_has);
                }
            } catch (Exception e) {
                LogUtils.info(PRenewActivity.class.getSimpleName(), "onActivityResult:" + e.getMessage());
                bookStatusText.setText(R.string.base_not_has);
            }
        }
    }

    /**
     * Resolves currentChildId from the "mCurrentChild" extra, falling back to the stored vipId
     * when the extra is missing or empty, then builds the views; onResume then loads the children.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prenew_layout);
        SSApplication.registerActivity(this, PRenewActivity.class.getSimpleName());
        context = this;
        try {
            currentChildId = getIntent().getStringExtra("mCurrentChild");
        } catch (Exception e) {
            currentChildId = UserPrefs.getVipId();
        }
        if (TextUtils.isEmpty(currentChildId)) {
            currentChildId = UserPrefs.getVipId();
        }
        initViews();
    }

    /**
     * Plan list; selectedPosition -1 means no row is highlighted until the user taps one.
     */
    private class RenewAdapter extends BaseAdapter2<ReNewListData> {
        private int selectedPosition = -1;

        public RenewAdapter(List<ReNewListData> list) {
            super(PRenewActivity.this.context, R.layout.renew_item_layout, list);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, ReNewListData item, int position) {
            TextView orgPriceText = (TextView) holder.getView(R.id.renew_org_price);
            orgPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The struck-through original price appears only when price and discount differ; the
            // title always shows the discount.
            if (item.getPrice() == item.getDiscount()) {
                orgPriceText.setVisibility(View.GONE);
            } else {
                orgPriceText.setVisibility(View.VISIBLE);
                orgPriceText.setText(String.format(getString(R.string.info_renew_org_price_tips), item.getPrice() + ""));
            }
            if (renewList.size() > 0) {
                // The divider is hidden on the last row only.
                if (position == renewList.size() - 1) {
                    holder.setVisibility(R.id.renew_line, View.GONE);
                } else {
                    holder.setVisibility(R.id.renew_line, View.VISIBLE);
                }
            }
            if (position == selectedPosition) {
                holder.setVisibility(R.id.renew_change_layout, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.renew_change_layout, View.GONE);
            }
            holder.setText(R.id.renew_title, String.format(getString(R.string.str_price), item.getName(), item.getDiscount() + ""));
            if (position == selectedPosition) {
                // Every bind of the selected row fires a network request and updates the total,
                // including rebinds from notifyDataSetChanged. applyRenew changes priceType and
                // the label but not selectedRenew, which pay() reads.
                requestPrice(selectedChild == null ? currentChildId : selectedChild.getVipId(), item, monthCount, renewInfo.getLeagueId());
                applyRenew(item);
                holder.setImageResource(R.id.view_selected_img, R.drawable.p_login_user_checked);
            } else {
                holder.setImageResource(R.id.view_selected_img, R.drawable.renew_check_off);
            }
            // All rows show the same shared monthCount, not a count per plan.
            holder.setText(R.id.renew_total_text, monthCount < 10 ? "0" + monthCount : String.valueOf(monthCount));
        }

        @Override
        public void bindItemView(final BaseViewHolder holder, final ReNewListData item, final int position) {
            // The check image, the title and the row body all select the row the same way.
            holder.setViewClickListener(R.id.view_selected_img, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPosition(position);
                }
            });
            holder.setViewClickListener(R.id.renew_title, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPosition(position);
                }
            });
            holder.setViewClickListener(R.id.renew_item_content, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPosition(position);
                }
            });
            holder.setViewClickListener(R.id.renew_sub, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Months stay in 1..12; from 1 a tap gives 0, which is set back to 1. This
                    // handler reads selectedChild directly, unlike bindItemData's fallback to
                    // currentChildId.
                    monthCount--;
                    if (monthCount <= 1) {
                        monthCount = 1;
                    }
                    requestPrice(selectedChild.getVipId(), item, monthCount, renewInfo.getLeagueId());
                    holder.setText(R.id.renew_total_text, monthCount < 10 ? "0" + monthCount : String.valueOf(monthCount));
                    updatePrice(item, monthCount);
                }
            });
            holder.setViewClickListener(R.id.renew_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    monthCount++;
                    // From 12 a tap gives 13, which is set back to 12.
                    if (monthCount >= 12) {
                        monthCount = 12;
                    }
                    requestPrice(selectedChild.getVipId(), item, monthCount, renewInfo.getLeagueId());
                    holder.setText(R.id.renew_total_text, monthCount < 10 ? "0" + monthCount : String.valueOf(monthCount));
                    updatePrice(item, monthCount);
                }
            });
        }

        /**
         * Rebinding every row is what makes bindItemData run requestPrice and applyRenew for the
         * new selection.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        private void applyRenew(ReNewListData data) {
            priceType = data.getPriceType();
            updatePrice(data, monthCount);
        }
    }

    /**
     * Horizontal child picker; selectedPosition -1 means no child is highlighted.
     */
    private class ChildAdapter extends BaseAdapter2<PChildInfo> {
        private int selectedPosition = -1;

        public ChildAdapter(Context context, List<PChildInfo> list) {
            super(context, R.layout.service_child_item_layout, list);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public void bindItemData(BaseViewHolder holder, PChildInfo item, int position) {
            holder.setImageUrl(R.id.child_icon, item.getImgUrl());
            // Both the name and the school field show getChildName().
            holder.setText(R.id.child_name, item.getChildName());
            holder.setText(R.id.school_name, item.getChildName());

            if (selectedPosition == position) {
                holder.setBackgroundRes(R.id.child_icon_bg, R.drawable.child_selected_bg);
                holder.setVisibility(R.id.triangle_mark, View.VISIBLE);
            } else {
                holder.setBackground(R.id.child_icon_bg, null);
                holder.setVisibility(R.id.triangle_mark, View.INVISIBLE);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final PChildInfo child, final int position) {
            // Tapping a child makes it the selected child, reloads its plans and services, and
            // moves the highlight.
            holder.setViewClickListener(R.id.child_item_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedChild = child;
                    loadServices(selectedChild.getVipId());
                    setSelectedPosition(position);
                }
            });
        }
    }
}

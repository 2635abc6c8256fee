/*
 * Sets up a purchase of a paid plan for the child passed in the intent, from loading prices
 * through to handing a payment request to the WeChat SDK. onCreate reads the child, builds the
 * views and requests default info by vip id; bindRenewData stores the reply in renewData and
 * priceList and selects the first price row. Binding the selected row through PriceAdapter is what
 * sets selectedPriceType and the price text. One popup serves both the grade list and the
 * parent-name list, and isParentNameMode decides which field a pick fills. The buy button checks
 * every field in a fixed order before submitOrder reads priceList, selectedPriceType, monthCount
 * and renewData to place the order.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.AgreementActivity;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.ReNewData;
import com.bralavio.user.Parent.Data.ReNewListData;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.FullyLinearLayoutManager;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PFirstBuyHomeWorkActivity extends BaseActivity {
    /**
     * Shared by the grade picker and the parent-name picker; only the list contents change between
     * them.
     */
    private PopupWindow popupWindow;
    private List<String> popupItems;
    private LeagueAdapter popupAdapter;
    private ImageView agreementCheck;
    private RecyclerView popupRecycler, priceRecycler;
    private TextView leagueNameView, priceView;
    private View rootView;
    private EditText childNameInput, phoneInput;
    private TextView parentNameView, gradeView, schoolView;
    /**
     * hasLeague gates the buy button; isParentNameMode tells LeagueAdapter whether a pick goes to
     * the parent name or the grade.
     */
    private boolean hasLeague, isParentNameMode;
    private PriceAdapter priceAdapter;
    /**
     * The same list instance is handed to PriceAdapter, so bindRenewData refills it in place
     * rather than replacing it.
     */
    private List<ReNewListData> priceList = new ArrayList<>();
    private PChildInfo childInfo;
    private ReNewData renewData;
    private LinearLayout listContainer;
    private WindowManager.LayoutParams windowParams;
    private Context context;
    /**
     * Set only as a side effect of binding the selected price row; stays null until a row is bound
     * as selected.
     */
    private String selectedPriceType;
    /**
     * Month count for the "C004" price type, kept between 1 and 12 and shared by every row of the
     * price list.
     */
    private int monthCount;

    /**
     * Same endpoint as requestVipInfo, but sends the chosen league id with the vip id so the
     * reply, and so the price list, match that league.
     */
    private void requestLeagueInfo(String leagueId) {
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        params.put("leagueId", leagueId);
        // childInfo must already be set, which onCreate does before any league can be picked.
        params.put("vipId", childInfo.getVipId());

        RetrofitClient.getInstance().getApiService().getRenewDefaultInfo(
                        UserPrefs.getToken(), AppUtil.toJsonBody(params)
                )
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        dismissLoading();
                        LogUtils.log("PRenewActivity", "initData data = " + data);
                        bindRenewData(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * First load, sending only the vip id; the reply decides whether a league is already known and
     * fills the price list through bindRenewData.
     */
    private void requestVipInfo(String vipId) {
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        RetrofitClient.getInstance().getApiService().getRenewDefaultInfo(
                        UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        dismissLoading();
                        LogUtils.log("PRenewActivity", "initData data = " + data);
                        bindRenewData(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The child info has to be read and the views built before the request, because bindRenewData
     * writes straight into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_act_first_buy_homework);
        context = PFirstBuyHomeWorkActivity.this;
        childInfo = (PChildInfo) getIntent().getSerializableExtra("pChildInfo");
        initViews();

        requestVipInfo(childInfo.getVipId());
    }

    private void initViews() {
        rootView = this.findViewById(android.R.id.content).getRootView();
        leagueNameView = this.findViewById(R.id.tv_league);
        // The popup is focusable, so touching outside or pressing back closes it and fires the
        // dismiss listener set below.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.p_pop_list, null);
        popupRecycler = contentView.findViewById(R.id.ry_child_list);
        popupWindow.setContentView(contentView);
        popupRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        parentNameView = this.findViewById(R.id.tv_parent_name);
        listContainer = this.findViewById(R.id.ll_content);

        popupItems = new ArrayList<>();
        // The window's attributes are saved so the dim set when the popup opens can be undone on
        // dismiss.
        windowParams = getWindow().getAttributes();
        popupAdapter = new LeagueAdapter(context, popupItems);
        popupRecycler.setAdapter(popupAdapter);

        priceView = this.findViewById(R.id.tv_buy);
        agreementCheck = this.findViewById(R.id.iv_check);
        priceRecycler = this.findViewById(R.id.rv_prices);
        priceRecycler.setLayoutManager(new FullyLinearLayoutManager(context));
        priceAdapter = new PriceAdapter(priceList);
        priceRecycler.setAdapter(priceAdapter);
        childNameInput = this.findViewById(R.id.et_child_name);
        phoneInput = this.findViewById(R.id.et_phone);
        gradeView = this.findViewById(R.id.tv_grade);
        schoolView = this.findViewById(R.id.tv_school);

        // The counter starts at one month, the lowest value the minus button allows.
        monthCount = 1;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景不透明
                windowParams.alpha = 1.0f;
                getWindow().setAttributes(windowParams);
            }
        });
    }

    /**
     * Handles taps on the views of the layout; all pickers except grade and parent name open other
     * screens and report back in onActivityResult.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_league_arrow:
            case R.id.ll_league: {
                // League and school pickers both use request code 11; the intent type set here
                // comes back on the result and tells them apart.
                Intent intent = new Intent(context, PChoiceSchoolActivity.class);
                intent.setType("PRenewActivity");
                startActivityForResult(intent, 11);
            }
            break;
            case R.id.iv_grade_arrow: {
                // Cleared before refilling so the shared popup shows only grades, not the previous
                // parent-name list.
                isParentNameMode = false;
                popupItems.clear();
                String[] grades = getResources().getStringArray(R.array.grades);
                for (String ggradfe : grades) {
                    popupItems.add(ggradfe);
                }
                popupAdapter.notifyDataSetChanged();
                // Showing the popup dims the window to 0.6 alpha; the dismiss listener puts it
                // back to 1.0.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    //设置背景半透明
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                }
            }
            break;
            case R.id.iv_parent_arrow: {
                // The same steps as the grade case, but the mode flag makes a pick fill the parent
                // name.
                isParentNameMode = true;
                popupItems.clear();
                String[] parents = getResources().getStringArray(R.array.parents_name);
                for (String p : parents) {
                    popupItems.add(p);
                }
                popupAdapter.notifyDataSetChanged();
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    //设置背景半透明
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                }
            }
            break;
            case R.id.tv_school:
            case R.id.iv_school_arrow: {
                Intent intent = new Intent(context, PChoiceSchoolActivity.class);
                intent.setType("set_school");
                startActivityForResult(intent, 11);
            }
            break;
            case R.id.tv_check_text: {
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.setType("PRenewActivity");
                startActivity(intent);
            }
            break;
            // Either view marks the agreement as read; the state is kept in the view's selected
            // flag, which the buy check reads, and nothing here clears it.
            case R.id.iv_check:
            case R.id.tv_i_read:
                agreementCheck.setImageResource(R.drawable.p_icon_selected);
                agreementCheck.setSelected(true);
                break;
            case R.id.tv_buy:
                // Checks run in this order and stop at the first failure with one toast; a missing
                // league shows the same message as a missing school.
                if (!hasLeague) {
                    Toast.makeText(this, getString(R.string.str_select_shcool), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(childNameInput.getText())) {
                    Toast.makeText(this, getString(R.string.str_pls_witre_ur_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(gradeView.getText())) {
                    Toast.makeText(this, getString(R.string.str_chose_child_grade), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(schoolView.getText())) {
                    Toast.makeText(this, getString(R.string.str_select_shcool), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    Toast.makeText(this, getString(R.string.str_pls_witre_ur_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(parentNameView.getText())) {
                    Toast.makeText(this, getString(R.string.str_pls_chose_parent_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!agreementCheck.isSelected()) {
                    Toast.makeText(this, getString(R.string.str_hasnt_tips_agreement), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A price type exists only after a selected price row has been bound, so an empty
                // price list fails here.
                if (TextUtils.isEmpty(selectedPriceType)) {
                    Toast.makeText(this, getString(R.string.str_pls_pick_price_type), Toast.LENGTH_SHORT).show();
                    return;
                }

                submitOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the order from the form and the selected price, posts it, and on success starts a
     * WeChat payment with the returned fields.
     */
    private void submitOrder() {
        BigDecimal price = null;
        // The price is the discount of the first row whose type matches; if none matches, price
        // stays null and is sent as such.
        for (ReNewListData data : priceList) {
            if (data.getPriceType().equals(selectedPriceType)) {
                price = BigDecimal.valueOf(data.getDiscount());
                break;
            }
        }
        // Only the "C004" type sends the month count; for example a discount of 30 with monthCount
        // 3 sends price 30 and number 3, while the screen shows 90.
        int number = 1;
        if ("C004".equals(selectedPriceType)) {
            number = monthCount;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("price", price);
        params.put("number", number);
        params.put("type", 1);
        params.put("priceType", selectedPriceType);
        // renewData is set by bindRenewData, so the order can only be built after a successful
        // info load.
        params.put("leagueId", renewData.getLeagueId());
        params.put("appType", 12);
        params.put("childName", childNameInput.getText().toString());
        params.put("grade", gradeView.getText().toString());
        params.put("phone", phoneInput.getText().toString());
        params.put("school", schoolView.getText().toString());
        params.put("parentName", parentNameView.getText().toString());

        RetrofitClient.getInstance().getApiService().payVipNew(
                        UserPrefs.getToken(), AppUtil.toJsonBody(params)
                )
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.log("PRenewActivity", "xuFei data = " + data.toString());
                        // "999" marks success, as in bindRenewData; any other code shows the
                        // server message and no payment starts.
                        if (!"999".equals(data.getCode())) {
                            Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        /* 腾讯充值 */
                        PayReq req = new PayReq();
                        // Each field is read from the reply's data object by its key and copied
                        // into the payment request the SDK expects.
                        req.appId = data.getData().get("appid").getAsString();
                        req.partnerId = data.getData().get("partnerid").getAsString();
                        req.prepayId = data.getData().get("prepayid").getAsString();
                        req.nonceStr = data.getData().get("nonceStr").getAsString();
                        req.timeStamp = data.getData().get("timeStamp").getAsString();
                        req.packageValue = data.getData().get("package").getAsString();
                        req.sign = data.getData().get("sign").getAsString();
                        // Hands the request to the WeChat API object held by the application; the
                        // payment result does not come back to this method.
                        SSApplication.wxApi.sendReq(req);

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Only results with code 7000 for request 11 are handled; the intent type tells a school pick
     * from a league pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 7000) {
            if (requestCode == 11) {
                //如果是选择学校，那么就把名字显示出来
                if (data.getType().equals("set_school")) {
                    // A school pick only updates the text; it causes no new request.
                    schoolView.setText(data.getStringExtra("intent_chage__info"));
                } else {
                    //如果是选择联赛的库，那么显示名字之后，还要取检查库的信息
                    leagueNameView.setText(data.getStringExtra("intent_chage__info"));
                    // The league name is shown even when no info has loaded yet, but hasLeague and
                    // the price refresh wait for renewData.
                    if (renewData == null) {
                        return;
                    }
                    hasLeague = true;
                    // The new league id is stored in renewData so that submitOrder and the request
                    // below both use it.
                    renewData.setLeagueId(data.getStringExtra("libaryid"));
                    renewData.setLeagueName(data.getStringExtra("intent_chage__info"));
                    requestLeagueInfo(renewData.getLeagueId());
                }
            }
        }
    }

    /**
     * Applies a default-info reply: checks the code, replaces renewData, sets hasLeague from the
     * league name, and rebuilds the price list.
     */
    private void bindRenewData(ApiResponse data) {
        if (data == null) return;
        //code = "999"表示成功，其他的表示失败
        if (!"999".equals(data.getCode())) {
            Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // A success reply with no data object leaves the screen and renewData unchanged.
        JsonObject jsonObject = data.getData();
        if (jsonObject != null) {
            renewData = BaseActivity.gson.fromJson(jsonObject, ReNewData.class);
            //如果查不到联赛就显示选择提示
            if (TextUtils.isEmpty(renewData.getLeagueName())) {
                hasLeague = false;
                leagueNameView.setText(R.string.str_opt_tip_pls_select_leagueName);
            } else {
                hasLeague = true;
                leagueNameView.setText(renewData.getLeagueName());
            }

            JsonElement jsonElement = renewData.getList();
            // If list is missing or not an array, priceList is not cleared and keeps the rows from
            // the previous reply.
            if (jsonElement != null && jsonElement.isJsonArray()) {
                priceList.clear();
                // Json array数组
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                // 遍历所有包月信息列表
                for (JsonElement je : jsonArray) {
                    ReNewListData reNewListData = BaseActivity.gson.fromJson(je, ReNewListData.class);
                    priceList.add(reNewListData);
                }
            }
            // With no price rows the list and the buy view are hidden, so no price type can be
            // chosen.
            if (priceList.size() < 1) {
                listContainer.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
                // Selecting position 0 and notifying makes the first row bind as selected, which
                // sets selectedPriceType and the price text.
                priceAdapter.setSelectedPosition(0);
                priceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the payable amount; for "C004" it is the discount times monthCount, for example 30 ×
     * 3 = 90, otherwise the discount alone.
     */
    private void updatePriceText(ReNewListData data) {
        if ("C004".equals(data.getPriceType())) {
            priceView.setText(String.format(getString(R.string.str_pay_price),
                    data.getDiscount() * monthCount + ""));
        } else {
            priceView.setText(String.format(getString(R.string.str_pay_price),
                    data.getDiscount() + ""));
        }
    }

    /**
     * Lists the price options with one selected row; for the "C004" type the selected row also
     * shows the month counter.
     */
    private class PriceAdapter extends BaseAdapter2<ReNewListData> {

        /**
         * -1 means no row is selected until bindRenewData or a tap sets one.
         */
        private int selectedPosition = -1;

        public PriceAdapter(List<ReNewListData> data) {
            super(context, R.layout.p_item_price, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, ReNewListData item, int position) {
            // The v_top view is hidden on the last row only.
            if (priceList.size() > 0) {
                if (position == priceList.size() - 1) {
                    holder.setVisibility(R.id.v_top, View.GONE);
                } else {
                    holder.setVisibility(R.id.v_top, View.VISIBLE);
                }
            }

            // The counter appears only when the row is both selected and of the "C004" type.
            if ("C004".equals(item.getPriceType()) && position == selectedPosition) {
                holder.setVisibility(R.id.ll_count, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.ll_count, View.GONE);
            }
            holder.setText(R.id.tv_month_name, String.format(getString(R.string.str_monthly_fee), item.getName(),
                    item.getDiscount() + ""));
            // Binding the selected row pushes its type and price to the activity, so selection
            // takes effect through binding.
            if (position == selectedPosition) {
                onPriceSelected(item);
                holder.setImageResource(R.id.iv_price_check, R.drawable.p_icon_selected);
            } else {
                holder.setImageResource(R.id.iv_price_check, R.drawable.p_no_select_circle);
            }

            // Two-digit display: 5 shows as "05", 12 as "12".
            holder.setText(R.id.tv_count, monthCount < 10 ? "0" + monthCount : String.valueOf(monthCount));
        }

        /**
         * Tapping the check icon, the name or the content view all select the row.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, ReNewListData item, int position) {
            holder.setViewClickListener(R.id.iv_price_check, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPosition(position);
                }
            });
            holder.setViewClickListener(R.id.tv_month_name, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPosition(position);
                }
            });
            holder.setViewClickListener(R.id.tv_content, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedPosition(position);
                }
            });

            // Minus lowers the shared count and holds it at 1, then updates this row's text and
            // the price.
            holder.setViewClickListener(R.id.iv_remove, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    monthCount--;
                    if (monthCount <= 1) {
                        monthCount = 1;
                    }
                    holder.setText(R.id.tv_count, monthCount < 10 ? "0" + monthCount : String.valueOf(monthCount));
                    updatePriceText(item);
                }
            });

            holder.setViewClickListener(R.id.iv_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    monthCount++;
                    // Plus holds the count at 12; the toast shows whenever the result reaches 12,
                    // so going from 11 to 12 also shows it.
                    if (monthCount >= 12) {
                        monthCount = 12;
                        Toast.makeText(context, R.string.str_toast_monthcount_limit, Toast.LENGTH_SHORT).show();
                    }
                    holder.setText(R.id.tv_count, monthCount < 10 ? "0" + monthCount : String.valueOf(monthCount));
                    updatePriceText(item);
                }
            });
        }

        private void onPriceSelected(ReNewListData item) {
            selectedPriceType = item.getPriceType();
            updatePriceText(item);
        }

        /**
         * Rebinds every row so the previously selected row drops its check and the new one is
         * bound as selected.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Fills the shared popup with plain strings, either grades or parent names.
     */
    private class LeagueAdapter extends BaseAdapter2<String> {
        public LeagueAdapter(Context context, List<String> data) {
            super(context, R.layout.p_pop_item, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String item, int position) {
            holder.setText(R.id.tv_name, item);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final String item, int position) {
            holder.setViewClickListener(R.id.tv_name, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing fires the dismiss listener, which takes away the window dim.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // The flag set by the last arrow tapped decides which text view gets the
                    // chosen string.
                    if (isParentNameMode) {
                        parentNameView.setText(item);
                    } else {
                        gradeView.setText(item);
                    }
                }
            });
        }
    }
}

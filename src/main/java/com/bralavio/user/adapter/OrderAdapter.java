/*
 * Shows a user's orders in three layouts chosen by each order's type, and starts payment or refund
 * flows from them. getItemViewType returns the order type, which picks the layout in
 * onCreateViewHolder and the bind method in onBindViewHolder, so the two switches must stay in
 * step. All three binds share one tip-text rule and bindCourseList, which lists the course details
 * in a nested vertical list. Type-0 rows have a pay button that calls requestPayment; it asks the
 * server for payment parameters and passes them to SSApplication.wxApi.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PReimbScheActivity;
import com.bralavio.user.Parent.Activity.PReimburseActivity;
import com.bralavio.user.Parent.Data.OrderData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class OrderAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The list is held by reference, not copied, so later changes to the caller's list show up
     * once the adapter is notified.
     */
    private List<OrderData> orders;
    private Context context;
    private String TAG="OrderAdapter";

    public OrderAdapter(Context ctx, List<OrderData> listData) {
        this.orders = listData;
        context = ctx;
    }

    //订单类型：0待支付，1普通，2退款
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        switch (viewType) {
            case 0:
                baseViewHolder = new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.order_item_payment, null, false));
                break;
            case 1:
                baseViewHolder = new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.order_item_normal, null, false));
                break;
            case 2:
                baseViewHolder = new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.order_item_refund, null, false));
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        OrderData orderData = orders.get(position);
        LogUtils.Logger.debug(TAG,orderData.toString());
        // The type is read again rather than taken from orderData. It is the same value that chose
        // the layout, so each bind method finds the view ids of its own layout.
        switch (orders.get(position).getType()) {
            case 0:
                bindGroupOrder(holder, orderData);
                break;
            case 1:
                bindNormalOrder(holder, orderData);
                break;
            case 2:
                bindRefundOrder(holder, orderData);
                break;
        }
    }

    private void bindNormalOrder(BaseViewHolder holder, OrderData data) {
        holder.setText(R.id.tv_order_time, data.getOrderTime());
        //"老师身份（1：中教，2：外教）" teacherType
        if("1".equals(data.getTeacherType())){
            // Group orders always use oplus_lesson_forchild. Otherwise teacher type "1" uses
            // one_lesson_forchild and any other value, including null, uses fone_lesson_forchild,
            // each formatted with the child's name.
            holder.setText(R.id.tv_tip, data.getIsGroup() ? String.format(context.getString(R.string.oplus_lesson_forchild), data.getChildName()) : String.format(context.getString(R.string.one_lesson_forchild), data.getChildName()));
        }else{
            holder.setText(R.id.tv_tip, data.getIsGroup() ? String.format(context.getString(R.string.oplus_lesson_forchild), data.getChildName()) : String.format(context.getString(R.string.fone_lesson_forchild), data.getChildName()));
        }

        RecyclerView rv = (RecyclerView) holder.getView(R.id.rv);
        bindCourseList(rv, data);

        //退款按钮0待退款，1已退款
        if("0".equals(data.getRefundStatus())){
            // Status "0" shows the refund button with the paid status. Status "1" hides the button
            // with INVISIBLE, so the row keeps its spacing. Any other value leaves both views as
            // this holder last had them.
            holder.setVisibility(R.id.tv_refund, View.VISIBLE);
            holder.setText(R.id.tv_status,context.getString(R.string.tv_status_pay));
        }else if("1".equals(data.getRefundStatus())){
            holder.setVisibility(R.id.tv_refund, View.INVISIBLE);
            holder.setText(R.id.tv_status,context.getString(R.string.tv_status_refund));
        }
        // The listener is set whatever the status, but only a visible button can be tapped. It
        // sends the whole OrderData under the "OrderData" extra.
        holder.setViewClickListener(R.id.tv_refund, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PReimburseActivity.class);
                intent.putExtra("OrderData", data);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Binds type-0 orders, which await payment: order time, tip, amount with the yuan suffix,
     * course lines and a pay button.
     */
    private void bindGroupOrder(final BaseViewHolder holder, final OrderData orderData) {
        holder.setText(R.id.tv_pay_order_time, orderData.getOrderTime());
        if("1".equals(orderData.getTeacherType())){
            holder.setText(R.id.tv_pay_tip, orderData.getIsGroup() ? String.format(context.getString(R.string.oplus_lesson_forchild), orderData.getChildName()) : String.format(context.getString(R.string.one_lesson_forchild), orderData.getChildName()));
        }else{
            holder.setText(R.id.tv_pay_tip, orderData.getIsGroup() ? String.format(context.getString(R.string.oplus_lesson_forchild), orderData.getChildName()) : String.format(context.getString(R.string.fone_lesson_forchild), orderData.getChildName()));
        }
        holder.setText(R.id.tv_pay_money, orderData.getOrderMoney() + context.getString(R.string.yuan));

        //订单
        RecyclerView rv = (RecyclerView) holder.getView(R.id.rv_pay);
        bindCourseList(rv, orderData);

        //订单点击
        holder.setViewClickListener(R.id.bt_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button view is looked up at tap time and passed along, so requestPayment can
                // disable it while the request runs.
                requestPayment(holder.getView(R.id.bt_pay), orderData.getLessonServiceId());
            }
        });
    }

    private void bindRefundOrder(BaseViewHolder holder, OrderData data) {
        holder.setText(R.id.tv_refund_order_time, data.getOrderTime());

        if("1".equals(data.getTeacherType())){
            holder.setText(R.id.tv_refund_tip, data.getIsGroup() ? String.format(context.getString(R.string.oplus_lesson_forchild), data.getChildName()) : String.format(context.getString(R.string.one_lesson_forchild), data.getChildName()));
        }else{
            holder.setText(R.id.tv_refund_tip, data.getIsGroup() ? String.format(context.getString(R.string.oplus_lesson_forchild), data.getChildName()) : String.format(context.getString(R.string.fone_lesson_forchild), data.getChildName()));
        }
        //退款状态（0:待退款,1:已退款,2:已拒绝）
        holder.setVisibility(R.id.tv_state, View.VISIBLE);
        // tv_state is made visible first and hidden only for an unknown status, so every status
        // sets the visibility, and a known status also sets its color and text.
        if("0".equals(data.getRefundStatus())){
            holder.setTextColor(R.id.tv_state,context,R.color.read);
            holder.setText(R.id.tv_state,context.getString(R.string.refund_doing));
        }else if("1".equals(data.getRefundStatus())){
            holder.setTextColor(R.id.tv_state,context,R.color.colorPrimary);
            holder.setText(R.id.tv_state,context.getString(R.string.refund_done));
        }else if("2".equals(data.getRefundStatus())){
            holder.setTextColor(R.id.tv_state,context,R.color.read);
            holder.setText(R.id.tv_state,context.getString(R.string.refuse_today));
        }else{
            holder.setVisibility(R.id.tv_state,View.GONE);
        }

        RecyclerView rv = (RecyclerView) holder.getView(R.id.rv_refund);
        bindCourseList(rv, data);
        // The whole row opens the refund progress screen and passes the order number through
        // Intent.setType, so that screen reads it with getType().
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PReimbScheActivity.class);
                intent.setType(data.getOrderNo());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Builds five formatted lines in fixed order: teacher, grade with course, class hours, start
     * time and end time. They are shown with StringListAdapter3, and a new layout manager and
     * adapter replace the old ones on every bind.
     */
    private void bindCourseList(RecyclerView rv, OrderData orderData) {
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(context, 0)));
        List<String> goodsInfoList = new ArrayList<>();
        goodsInfoList.add(String.format(context.getString(R.string.teacher_nm), orderData.getTeacherName()));
        goodsInfoList.add(String.format(context.getString(R.string.on_lines), orderData.getGrade(), orderData.getCourseName()));
        goodsInfoList.add(String.format(context.getString(R.string.classHour), orderData.getCourseCount()));
        goodsInfoList.add(String.format(context.getString(R.string.start_times), orderData.getStartTime()));
        goodsInfoList.add(String.format(context.getString(R.string.end_times), orderData.getEndTime()));
        rv.setAdapter(new StringListAdapter3(context, goodsInfoList));
    }

    private void requestPayment(final View buttonView, String lessonServiceId) {
        // The button stays disabled until a response or an error arrives, so repeated taps cannot
        // send duplicate payment requests; every path below enables it again.
        buttonView.setEnabled(false);
        Map<String, Object> body = new HashMap<>();
        // The body holds appType 12, the stored vipId and the chosen lesson service id; it is sent
        // as JSON together with the user's token.
        body.put("appType", 12);
        body.put("vipId", UserPrefs.getVipId());
        body.put("lessonServiceId", lessonServiceId);
        RetrofitClient.getInstance().getApiService()
                .payOrder(UserPrefs.getToken(), AppUtil.toJsonBody(body))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        try {
                            // A null response or null data ends quietly, with the button enabled
                            // again and no message shown.
                            if (apiResponse == null || apiResponse.getData() == null) {
                                buttonView.setEnabled(true);
                                return;
                            }
                            PayReq req = new PayReq();
                            // Each of the seven payment fields is copied from the response data
                            // under its server key. Any exception while reading them or sending
                            // the request shows the wx_untuned toast and is logged instead.
                            req.appId = apiResponse.getData().get("appid").getAsString();
                            req.partnerId = apiResponse.getData().get("partnerid").getAsString();
                            req.prepayId = apiResponse.getData().get("prepayid").getAsString();
                            req.nonceStr = apiResponse.getData().get("nonceStr").getAsString();
                            req.timeStamp = apiResponse.getData().get("timeStamp").getAsString();
                            req.packageValue = apiResponse.getData().get("package").getAsString();
                            req.sign = apiResponse.getData().get("sign").getAsString();
                            // 调起支付
                            SSApplication.wxApi.sendReq(req);
                            buttonView.setEnabled(true);
                        } catch (Exception e) {
                            buttonView.setEnabled(true);
                            Toast.makeText(context, R.string.wx_untuned, Toast.LENGTH_LONG).show();
                            LogUtils.Logger.error(TAG,e.toString());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // Network or server errors enable the button again and show the toast
                        // before the base ErrorConsumer handling runs.
                        buttonView.setEnabled(true);
                        Toast.makeText(context, R.string.wx_untuned, Toast.LENGTH_LONG).show();
                        super.accept(t);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are never called on
        // it.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order type doubles as the view type; only 0, 1 and 2 have layouts and bind methods.
        return orders.get(position).getType();
    }

}

/*
 * Shows the user's orders under three tabs, all, paid and delivered, which map to orderType 0, 1
 * and 2. A tab tap stores the type, clears every tab's styling, requests that type's list and then
 * highlights the tapped tab; pull-to-refresh reloads the current type. Each response is checked
 * against the current orderType, so a late answer for an earlier tab is dropped. A non-empty list
 * is parsed into a new OrderData list and a new adapter; empty, null, unparsable or failed results
 * show the empty layout.
 */
package com.bralavio.user.Parent.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.OrderData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.OrderAdapter;
import com.bralavio.user.adapter.SpaceItemDecoration;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMyOrderActivity extends BaseActivity {
    private RecyclerView orderList;
    private TextView tabAll, tabPaid, tabDelivered;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private Context context;
    private OrderAdapter orderAdapter;
    private List<OrderData> orders;
    private String logTag = "PMyOrderActivity";
    /**
     * The selected tab's type. loadOrders compares its captured type with this to throw away stale
     * responses.
     */
    private int orderType = 0;


    @SuppressLint("CheckResult")
    private void loadOrders(final int type) {
        Map<String, Object> data = new HashMap<>();
        data.put("orderType", type);
        RetrofitClient.getInstance().getApiService()
                .getMyOrdersInfo(UserPrefs.getToken(), AppUtil.toJsonBody(data))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // Example: tap paid (1), then tap all (0) before paid answers. The paid
                        // response sees orderType 0 and is ignored, so the all request alone ends
                        // the refresh spinner.
                        if (type != orderType) return;
                        refreshLayout.setRefreshing(false);

                        try {
                            if (response == null || response.getData() == null) {
                                showEmptyView();
                            } else {
                                JsonElement item = response.getData().get("list");
                                // An absent, non-array or zero-length list all count as no orders.
                                if (item == null || !item.isJsonArray() || item.getAsJsonArray().size() <= 0) {
                                    showEmptyView();
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    orderList.setVisibility(View.VISIBLE);
                                    // Each response builds a fresh list and adapter, so nothing
                                    // from the previous tab carries over.
                                    orders = new ArrayList<>();
                                    for (JsonElement itm : item.getAsJsonArray()) {
                                        OrderData order = gson.fromJson(itm, OrderData.class);
                                        // Each order records which tab type it was loaded for.
                                        order.setType(type);
                                        orders.add(order);
                                    }
                                    orderAdapter = new OrderAdapter(context, orders);
                                    orderList.setAdapter(orderAdapter);
                                }

                            }
                        } catch (Exception e) {
                            // Any parse or cast failure ends in the empty layout instead of
                            // propagating out of the callback.
                            Logger.debug(logTag, e.toString());
                            showEmptyView();

                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Stale failures are ignored the same way as stale successes.
                        if (type != orderType) return;
                        showEmptyView();
                        refreshLayout.setRefreshing(false);
                        // The base ErrorConsumer handling runs after the screen has been reset.
                        super.accept(throwable);
                    }
                });
    }

    private void initViews() {
        orderList = (RecyclerView) findViewById(R.id.myorder_list);
        tabAll = (TextView) findViewById(R.id.myorder_tab_all);
        tabPaid = (TextView) findViewById(R.id.myorder_tab_paid);
        tabDelivered = (TextView) findViewById(R.id.myorder_tab_delivery);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.myorder_refreshlayout);
        emptyView = (LinearLayout) findViewById(R.id.myorder_emptylayout);
        orderList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Adds 10dp of spacing between rows, converted to pixels for this display.
        orderList.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(context, 10.0F)));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(orderType);
            }
        });
    }

    private void resetTabs() {
        tabAll.setBackground(null);
        tabPaid.setBackground(null);
        tabDelivered.setBackground(null);
        tabAll.setTextColor(getResources().getColor(R.color.theme_blue_text));
        tabPaid.setTextColor(getResources().getColor(R.color.theme_blue_text));
        tabDelivered.setTextColor(getResources().getColor(R.color.theme_blue_text));
        // Loading happens here, so every tab tap reloads, even a repeat tap on the same tab;
        // callers set orderType first so the right type is requested.
        loadOrders(orderType);
    }

    /**
     * Picks the type from the clicked view's id; any id other than the three tabs does nothing.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.myorder_tab_all:
                orderType = 0;
                resetTabs();
                tabAll.setBackgroundResource(R.drawable.report_tab_selected_bg);
                tabAll.setTextColor(getResources().getColor(R.color.white_text_on_fill));
                break;
            case R.id.myorder_tab_paid:
                orderType = 1;
                resetTabs();
                tabPaid.setBackgroundResource(R.drawable.report_tab_selected_bg);
                tabPaid.setTextColor(getResources().getColor(R.color.white_text_on_fill));
                break;
            case R.id.myorder_tab_delivery:
                orderType = 2;
                resetTabs();
                tabDelivered.setBackgroundResource(R.drawable.report_tab_selected_bg);
                tabDelivered.setTextColor(getResources().getColor(R.color.white_text_on_fill));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_my_order);
        context = this;
        initViews();
        // Simulates a tap on the all tab so the first load and highlight follow the same path as a
        // user's choice.
        tabAll.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showEmptyView() {
        // Drops the orders from the last load and swaps the list for the empty layout.
        if (orders != null) orders.clear();
        emptyView.setVisibility(View.VISIBLE);
        orderList.setVisibility(View.GONE);
    }


}

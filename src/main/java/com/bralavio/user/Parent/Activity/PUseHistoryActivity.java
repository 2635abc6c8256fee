/*
 * Shows the parent's renewal records in a swipe-to-refresh list. loadHistory posts the stored
 * vipId and appType 12 as JSON. On success it replaces historyList with the parsed list and
 * switches between the list and the empty view; a failed call shows the empty view. Each
 * subscription goes into a CompositeDisposable that onDestroy clears, and ReNewListAdapter reads
 * historyList by reference and turns each record's price type code into a title.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ReNewListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 续费记录
 */

public class PUseHistoryActivity extends BaseActivity {
    /**
     * Stored so the inner adapter can pass it to BaseAdapter2.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter; cleared and refilled in place on each successful load.
     */
    private List<ReNewListData> historyList;
    private ReNewListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    /**
     * Collects every load subscription so onDestroy can dispose of requests still pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_use_history);
        context = this;

        emptyView = findViewById(R.id.layout_empty);

        recyclerView = findViewById(R.id.recycleview);
        refreshLayout = findViewById(R.id.srefresh);

        historyList = new ArrayList<>();
        adapter = new ReNewListAdapter(historyList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // The first load runs before the refresh listener is set; both paths call the same method.
        loadHistory();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
    }

    private void loadHistory() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("appType", 12);

        disposables.add(RetrofitClient.getInstance().getApiService().getServiceRecords(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        // Stops the pull indicator for any response, successful or not.
                        refreshLayout.setRefreshing(false); // 取消刷新

                        // On success the list is replaced, not appended to. A non-success status
                        // keeps the previous records, and the views are set from those.
                        if ("success".equals(data.getStatus())) {
                            JsonArray list = data.getData().get("list").getAsJsonArray();
                            historyList.clear();
                            for (JsonElement e : list) {
                                ReNewListData reNewListData = gson.fromJson(e, ReNewListData.class);
                                historyList.add(reNewListData);
                            }
                        }

                        // Visibility follows the list size after this response, so a success with
                        // an empty list shows the empty page.
                        if (historyList.size() > 0) {
                            // 更新
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            // 无续费记录，显示空页面
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        refreshLayout.setRefreshing(false);
                        // A failure shows the empty page even when earlier records are still in
                        // historyList.
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Disposes of pending subscriptions before the activity is torn down, so their callbacks
        // do not touch the views afterwards.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * An inner class, so it can use the activity's context and string resources.
     */
    class ReNewListAdapter extends BaseAdapter2<ReNewListData> {
        public ReNewListAdapter(List<ReNewListData> datas) {
            super(context, R.layout.item_use_history, datas);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, ReNewListData itemDatas, int position) {
            String title = "";
            // Maps each known price type code to its string resource, and any other code falls
            // back to the generic label; getPriceType must not return null, since equals is called
            // on it.
            if (itemDatas.getPriceType().equals("C004")) {
                title = getString(R.string.pay_recording_item_half_year);
            } else if (itemDatas.getPriceType().equals("C006")) {
                title = getString(R.string.pay_recording_item_one_month);
            } else if (itemDatas.getPriceType().equals("C005")) {
                title = getString(R.string.pay_recording_item_month);
            } else if (itemDatas.getPriceType().equals("C015")) {
                title = getString(R.string.pay_recording_item_season);
            }

            else if (itemDatas.getPriceType().equals("C023")) {
                title = getString(R.string.pay_product_text);
            } else {
                title = getString(R.string.pay_recording_item_colon);
            }
            int count = itemDatas.getNums();
            // The quantity is appended only when it is above 1, so a count of 3 gives the title
            // followed by " x3".
            if (count > 1) { // 如果购买数量大于1
                title = title + " x" + count;
            }

            holder.setText(R.id.tv_title, title);
            holder.setText(R.id.tv_time, itemDatas.getCreateTime());
            // Concatenating with an empty string turns the amount into text.
            holder.setText(R.id.tv_money, "" + itemDatas.getAmount());
        }

        /**
         * No extra per-item view setup is done; all binding happens in bindItemData.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, ReNewListData itemDatas, int position) {

        }
    }
}

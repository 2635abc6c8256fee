/*
 * Lists the entries returned by getMonthlyReportHistory in a RecyclerView, or shows an empty-state
 * layout when there is nothing to display. onCreate binds the list and adapter to historyItems,
 * then requestHistory posts the user's vipId and refills that shared list from the "historyList"
 * array. Every failure path swaps the list for the empty view: a non-success status, a missing
 * array, no entries or a network error.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.YueBaoListData;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.adapter.YueBaoListAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PYbHistoryListActivity extends BaseActivity {
    private Context context;
    private RecyclerView historyList;
    private LinearLayout emptyView;
    /**
     * Shared with historyAdapter, so filling this list and calling notifyDataSetChanged is how new
     * rows appear.
     */
    private List<YueBaoListData> historyItems = new ArrayList<>();
    private YueBaoListAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_yb_history_list);
        context = this;
        // initState and initListeners are empty; initViews must run before initData because the
        // response callback uses the adapter and views it binds.
        initState();
        initViews();
        initListeners();
        initData();
    }

    private void initState() {

    }

    private void initViews() {
        historyList = (RecyclerView) findViewById(R.id.yb_history_list);
        emptyView = (LinearLayout) findViewById(R.id.yb_history_empty);
        historyAdapter = new YueBaoListAdapter(context, historyItems);
        historyList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        historyList.setAdapter(historyAdapter);
    }

    private void initListeners() {

    }

    private void initData() {
        requestHistory();
    }

    private void requestHistory() {
        // Dismissed in both the response callback and the error callback.
        showLoading("");
        Map<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("vipId", UserPrefs.getVipId());
        // The JSON body is built by hand with Gson and a UTF-8 JSON media type, and vipId is its
        // only field.
        RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseActivity.gson.toJson(jsonParams));
        RetrofitClient.getInstance().getApiService().getMonthlyReportHistory(UserPrefs.getToken(), rb).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        dismissLoading();

                        if ("success".equals(response.getStatus())) {
                            JsonArray data = response.getData().get("historyList").getAsJsonArray();
                            // The list is made visible before parsing and switched back to the
                            // empty view on each early return below.
                            historyList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Cleared before refilling so that a repeated request replaces the
                            // entries instead of appending to them.
                            historyItems.clear();

                            if (data == null || !data.isJsonArray()) {
                                emptyView.setVisibility(View.VISIBLE);
                                historyList.setVisibility(View.GONE);
                                return;
                            }

                            for (JsonElement jsonElement : data) {
                                historyItems.add(BaseActivity.gson.fromJson(jsonElement, YueBaoListData.class));
                            }

                            // An array with no entries shows the empty view.
                            if (historyItems == null || historyItems.size() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                historyList.setVisibility(View.GONE);
                                return;
                            }

                            historyAdapter.notifyDataSetChanged();
                        } else {
                            // A non-success status shows the server message and the empty view,
                            // whatever was listed before.
                            ToastUtils.showToast(PYbHistoryListActivity.this.context, response.getMessage());
                            emptyView.setVisibility(View.VISIBLE);
                            historyList.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        emptyView.setVisibility(View.VISIBLE);
                        historyList.setVisibility(View.GONE);
                    }
                });
    }
}

/*
 * Fetches the weekly report history for the VIP id stored in UserPrefs once, when the screen is
 * created, and lists the entries in a RecyclerView. The empty view is shown instead when the
 * request fails, the status is not "success" or no entries come back. onCreate sets up the list
 * and adapter before loadData, because the response callback fills historyItems and toggles both
 * views. historyItems is the list the adapter was built with, so it is cleared and refilled in
 * place.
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
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ZhouBaoListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.ZhouBaoListAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PZbHistoryListActivity extends BaseActivity {

    private Context context;
    private RecyclerView historyRecycler;
    private LinearLayout emptyView;
    private ZhouBaoListAdapter historyAdapter;
    /**
     * Created with the field and handed to ZhouBaoListAdapter in initViews; the response callback
     * mutates this same object.
     */
    private List<ZhouBaoListData> historyItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_zb_history_list);
        context = this;

        initParams();
        // View setup must come before loadData, because the response callback uses
        // historyRecycler, emptyView and historyAdapter.
        initViews();
        initListeners();
        loadData();
    }

    private void initParams() {
    }

    private void initViews() {
        historyRecycler = (RecyclerView) findViewById(R.id.history_Recycler);
        emptyView = (LinearLayout) findViewById(R.id.empty_View);

        historyRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        historyAdapter = new ZhouBaoListAdapter(context, historyItems);
        historyRecycler.setAdapter(historyAdapter);
    }

    private void initListeners() {
    }

    private void loadData() {
        fetchHistory();
    }

    private void fetchHistory() {
        showLoading("");
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        // The request body is the params map serialized with the shared Gson, e.g. {"vipId": ...},
        // sent with a UTF-8 JSON content type.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, BaseActivity.gson.toJson(params));
        RetrofitClient.getInstance().getApiService().getWeeklyReportHistory(UserPrefs.getToken(), requestBody).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        dismissLoading();
                        if ("success".equals(response.getStatus())) {
                            JsonObject data = response.getData();
                            // The entries are read from the "historyList" array inside the
                            // response data object.
                            JsonArray array = data.get("historyList").getAsJsonArray();
                            // The list is shown up front and swapped back to the empty view below
                            // when no item was parsed.
                            historyRecycler.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Old entries are dropped before parsing, so a repeated load replaces
                            // the rows rather than appending to them.
                            historyItems.clear();
                            if (array != null && array.isJsonArray()) {
                                for (JsonElement element : array) {
                                    ZhouBaoListData item = BaseActivity.gson.fromJson(element, ZhouBaoListData.class);
                                    historyItems.add(item);
                                }
                                // An empty "historyList" array leaves historyItems empty, which
                                // shows the empty view instead of the list.
                                if (historyItems == null || historyItems.size() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    historyRecycler.setVisibility(View.GONE);
                                } else {
                                    historyAdapter.notifyDataSetChanged();
                                }
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                historyRecycler.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-success status shows the server's message as a toast along
                            // with the empty view.
                            ToastUtils.showToast(context, response.getMessage());
                            emptyView.setVisibility(View.VISIBLE);
                            historyRecycler.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // super.accept handles the throwable before the loading indicator is
                        // closed and the empty view shown.
                        super.accept(throwable);
                        dismissLoading();
                        emptyView.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.GONE);
                    }
                });
    }
}

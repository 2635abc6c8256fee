/*
 * Lists the parent's homework history. onCreate wires a vertical RecyclerView to a
 * HomeworkHistoryAdapter that holds the records list, then loadHomeworkRecords posts the stored
 * vip id and fills that list from the response's homeworkList array. After either callback the
 * loading overlay is hidden, and either the list or the empty-state layout is shown.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.HouseHistoryData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.HomeworkHistoryAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PHomeworkRecordActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private String tag = PHomeworkRecordActivity.class.getSimpleName();

    private Context context;
    /**
     * Created in onCreate and passed to the adapter; adding to it and then calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    private List<HouseHistoryData> records;
    private HomeworkHistoryAdapter adapter;
    private RelativeLayout loadingLayout;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_homework);
        context = this;

        recyclerView = findViewById(R.id.recycler_view);
        loadingLayout = findViewById(R.id.homework_loading_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        records = new ArrayList<HouseHistoryData>();
        adapter = new HomeworkHistoryAdapter(this, records);
        recyclerView.setAdapter(adapter);

        loadHomeworkRecords();
    }

    private void loadHomeworkRecords() {
        // Clearing first makes a repeated load replace the previous rows instead of appending to
        // them.
        records.clear();
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        RetrofitClient.getInstance().getApiService()
                .getHomeworkHistory(UserPrefs.getToken(),
                        AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.log(tag, "homeworkHistory:" + apiResponse.toString());

                        if ("success".equals(apiResponse.getStatus())) {
                            // Each element of the data's homeworkList becomes one
                            // HouseHistoryData, in response order; a non-success status adds
                            // nothing and shows the server's message instead.
                            for (JsonElement element : apiResponse.getData().get("homeworkList").getAsJsonArray()) {
                                HouseHistoryData recordData = gson.fromJson(element, HouseHistoryData.class);
                                records.add(recordData);
                            }
                        } else {
                            ToastUtils.showToast(context, apiResponse.getMessage());
                        }

                        // A list still empty here, because there were no entries or the status
                        // failed, switches to the empty-state layout; the adapter is notified only
                        // when there are rows to show.
                        if (records.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ErrorConsumer's handling runs first, then the failure is logged and the
                        // screen falls back to the empty state.
                        super.accept(throwable);

                        Logger.log(tag, "homeworkHistory MyErrorConsumer:" + throwable.getMessage());

                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    public void doClick(View view) {
        switch (view.getId()) {
        }
    }
}

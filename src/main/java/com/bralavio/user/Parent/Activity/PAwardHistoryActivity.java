/*
 * Shows a paged list of award history records fetched with getIntegralList, 20 per page. onCreate
 * builds the views, binds the pull listener and requests page one. Pull-to-refresh resets pageNo
 * to 1, and load-more requests the current pageNo; both go through loadHistory. Each successful
 * non-empty page is parsed into historyList, the list the adapter was built over, and pageNo then
 * moves on. After every response or error, one check chooses between showing the list and showing
 * the empty view.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralavio.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.AwardHisData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.AwardHisAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PAwardHistoryActivity extends BaseActivity {

    private Activity activity;
    private List<AwardHisData> historyList = new ArrayList<>();
    private AwardHisAdapter adapter;
    private RelativeLayout emptyView;
    private String logTag = "AwardHistoryActivity";
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Page to request next: 1 on create and on refresh, raised by one only after a non-empty page
     * arrives, so an empty, failed or error response requests the same page again on the next
     * load.
     */
    private int pageNo;
    private CommenToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_award_history);
        activity = this;
        initData();
        // initViews must run before bindLoadMoreListener, because it assigns recyclerView, which
        // the listener is set on.
        initViews();
        bindLoadMoreListener();
        pageNo = 1;
        loadHistory();
    }

    private void bindLoadMoreListener(){
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadHistory();
            }

            @Override
            public void onLoadMore() {
                // No reset here: pageNo already points past the last page received, e.g. after
                // pages 1 and 2 it is 3.
                loadHistory();
            }
        });
    }

    private void initData() {

    }

    private void initViews() {

        recyclerView = (PullLoadMoreRecyclerView) findViewById(com.bralavio.user.R.id.history_recycler);
        emptyView = (RelativeLayout) findViewById(com.bralavio.user.R.id.empty_view);
        toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        toolBar.setBackBtnImg(R.drawable.toolbar_back_dark);
        // The adapter is built once over historyList; loads change that list and call
        // notifyDataSetChanged instead of replacing the adapter.
        adapter = new AwardHisAdapter(activity, historyList);
        recyclerView.setLinearLayout();
        recyclerView.setAdapter(adapter);
    }

    private void loadHistory() {

        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        map.put("pageSize",20);
        map.put("pageNo",pageNo);


        RetrofitClient.getInstance().getApiService()
                .getIntegralList(UserPrefs.getToken(),
                        AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.log(logTag, "integralList data=" + apiResponse);
                        if ("success".equals(apiResponse.getStatus())) {
                            JsonArray list = apiResponse.getData().getAsJsonObject().get("list").getAsJsonArray();
                            if (list != null && list.size() > 0) {
                                // Clearing only when page one arrives makes refresh replace the
                                // held records while load-more appends to them.
                                if (pageNo == 1){
                                    historyList.clear();
                                    recyclerView.scrollToTop();
                                }
                                // Incremented before parsing, so a page-one result leaves pageNo
                                // at 2 for the next load-more.
                                pageNo++;
                                for (JsonElement element : list) {
                                    historyList.add(gson.fromJson(element, AwardHisData.class));
                                }
                                recyclerView.setPushRefreshEnable(true);
                            }else {
                                // An empty page turns load-more off; pull-refresh stays on. A
                                // non-empty page turns load-more back on.
                                recyclerView.setPushRefreshEnable(false);
                            }
                        }else {
                          // A non-success status leaves historyList and pageNo as they were and
                          // only turns pull-to-refresh on, leaving a way to request again.
                          recyclerView.setPullRefreshEnable(true);
                        }
                        // Ends the refresh or load-more indicator whatever the status was.
                        recyclerView.setPullLoadMoreCompleted();
                        // The empty view appears only when no records are held, so a later page
                        // that fails still leaves earlier records on screen.
                        if (historyList != null && historyList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.log(logTag, "integralList throwable=" + throwable.getMessage());
                        // On an error the indicator is ended and pageNo is left as it was, so the
                        // next pull asks for the same page.
                        recyclerView.setPullLoadMoreCompleted();

                        if (historyList != null && historyList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}

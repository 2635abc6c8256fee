/*
 * Lists the user's award records in pages of 20, fetched by vipId and page number, and switches
 * between the list and an empty layout. pageNo is the next page to request: onResume and
 * pull-to-refresh reset it to 1, each non-empty page advances it, and load-more asks for its
 * current value. Parsed records collect in awardList, which the adapter shares, so changes are
 * followed by notifyDataSetChanged. Both the success and failure paths end the list's pull and
 * load state.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.AwardListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.AwardListAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMyGoodsActivity extends BaseActivity {
    private Activity activity;
    private String logTag = "MyGoodsActivity";
    private CommenToolBar toolbar;
    private PullLoadMoreRecyclerView listView;
    private AwardListAdapter adapter;
    /**
     * Next page to fetch, counted from 1. It is 0 until onResume sets it to 1, just before the
     * first request.
     */
    private int pageNo;
    private RelativeLayout emptyView;
    /**
     * The same list object is handed to the adapter, so it is cleared and filled in place rather
     * than replaced.
     */
    private List<AwardListData> awardList = new ArrayList<>();

    private void loadAwardList() {
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("vipId", UserPrefs.getVipId());
        jsonObject.put("pageSize", 20);
        jsonObject.put("pageNo", pageNo);
        RetrofitClient.getInstance().getApiService()
                .getAwardRecordList(UserPrefs.getToken(), AppUtil.toJsonBody(jsonObject))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.info(logTag, "awardRecordList data=" + apiResponse);
                        if ("success".equals(apiResponse.getStatus())) {
                            JsonArray orders = apiResponse.getData().getAsJsonObject().get("list").getAsJsonArray();
                            if (orders != null && orders.size() > 0) {
                                // A new first page replaces earlier data; later pages append.
                                // Example: the first page returns 20 records, so the list is
                                // cleared, pageNo becomes 2 and the 20 records are added.
                                if (pageNo == 1) {
                                    awardList.clear();
                                    listView.scrollToTop();
                                }
                                // Advanced only when a page has records, so a load-more that comes
                                // back empty asks for the same page again next time.
                                pageNo++;
                                for (JsonElement order : orders) {
                                    AwardListData data = gson.fromJson(order, AwardListData.class);
                                    awardList.add(data);
                                }
                                listView.setPullRefreshEnable(true);
                            } else {
                                // An empty first page means there are no records, so old rows are
                                // dropped; an empty later page leaves the loaded rows in place.
                                if (pageNo == 1) {
                                    awardList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                listView.setPullRefreshEnable(false);
                            }
                        } else {
                            // A non-success status changes no data; the visibility below follows
                            // whatever awardList already holds.
                            listView.setPullRefreshEnable(true);
                        }
                        // Visibility is decided from the whole accumulated list, not from this
                        // page, so an empty page 3 still shows the rows of pages 1 and 2.
                        if (awardList != null && awardList.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // Also called on the error path, so any outcome ends the load-more state.
                        listView.setPullLoadMoreCompleted();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(logTag, "awardRecordList throwable=" + throwable.getMessage());
                        // A failed request keeps whatever was loaded before and only updates
                        // visibility.
                        if (awardList != null && awardList.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        listView.setPullLoadMoreCompleted();
                    }
                });


    }

    private void bindListeners() {
        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page, which clears the list once the response
                // arrives.
                pageNo = 1;
                loadAwardList();

            }

            @Override
            public void onLoadMore() {
                // Load-more uses pageNo as left by the last non-empty page.
                loadAwardList();
            }
        });
    }

    private void initViews() {
        emptyView = (RelativeLayout) findViewById(R.id.mygoods_emptylayout);
        toolbar = (CommenToolBar) findViewById(R.id.toolbar);
        toolbar.setBackBtnImg(R.drawable.toolbar_back_dark);
        //initialize  recyclerView
        adapter = new AwardListAdapter(activity, awardList);
        listView = (PullLoadMoreRecyclerView) findViewById(R.id.mygoods_listview);
        listView.setLinearLayout();
        listView.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_my_goods);
        activity = this;
        initState();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created in initViews during onCreate, so it is set by the time this runs.
        adapter.dismissDialog();

    }

    private void initState() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets to page 1 and reloads, so returning from another screen shows a
        // fresh first page.
        pageNo = 1;
        loadAwardList();
    }
}

/*
 * Shows a paged list of question records for one child, fetched with filters passed in through the
 * launching Intent. onCreate reads the filters (the knowledge-point list, date range, type, year
 * and month), builds the CuotiAdapter and fires the first request. Pull-to-refresh resets pageNo
 * to 1, while load-more reuses the current pageNo. loadCuotiDetail posts every filter as one JSON
 * body, and its success handler appends the parsed PCuotiData items, advancing pageNo only when a
 * page came back with rows. The loading, empty and content views are toggled from the response,
 * and the list widget is told the pull has finished on both success and error.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.CuotiAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCuotiDetailActivity extends BaseActivity {

    private TextView titleView;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Next page to request. It starts at 1 and is incremented after each page that returns items,
     * so a load-more asks for the following page.
     */
    private int pageNo;
    private int pageSize;
    private List<PCuotiData> cuotiList;
    private CuotiAdapter adapter;

    private RelativeLayout emptyView;
    private RelativeLayout loadingView;
    private GifView loadingGif;
    private LinearLayout contentLayout;

    private PChildInfo currentChild;
    private String startTime;
    private String endTime;
    /**
     * Knowledge-point filter sent as knowHowDetailList. onCreate replaces it with the Intent's
     * parcelable list, which is null if that extra is absent.
     */
    private ArrayList<PCuotiData.KnowHowDetailList> cuotiDetailData = new ArrayList<>();
    private String type = "1";
    private String year = "";
    private String month = "";

    /**
     * Builds the request from the current paging and filter fields, so callers must set pageNo
     * before calling it.
     */
    private void loadCuotiDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("type", type);
        params.put("vipId", UserPrefs.getVipId());
        params.put("knowHowDetailList", cuotiDetailData);
        params.put("year", year);
        params.put("month", month);
        // The boolean extra from_cuoti maps inversely to this flag: true sends 0, while false or a
        // missing extra sends 1.
        params.put("includeDeleted", getIntent().getBooleanExtra("from_cuoti", false) ? 0 : 1);
        // Null or empty dates are sent as empty strings rather than left out of the body.
        params.put("beginDate", TextUtils.isEmpty(startTime) ? "" : startTime);
        params.put("endDate", TextUtils.isEmpty(endTime) ? "" : endTime);
        RetrofitClient.getInstance().getApiService().getWrongBookQuestionList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        if (apiResponse != null && apiResponse.getData() != null) {
                            // Only a non-empty "list" array counts as content; a missing,
                            // non-array or empty value falls to the empty branch.
                            JsonElement data = apiResponse.getData().get("list");
                            if (data != null && data.isJsonArray() && data.getAsJsonArray().size() > 0) {
                                showContent();
                                List<PCuotiData> cuotiList = new ArrayList<>();
                                for (JsonElement element : data.getAsJsonArray()) {
                                    PCuotiData cuotiData = gson.fromJson(element, PCuotiData.class);
                                    cuotiList.add(cuotiData);
                                }
                                // The adapter is cleared only after a non-empty first page
                                // arrives, so on refresh the old rows stay visible until the
                                // response comes back.
                                if (pageNo == 1) {
                                    adapter.clearItems();
                                }
                                if (cuotiList.size() > 0) {
                                    pageNo++;
                                    adapter.appendItems(cuotiList);
                                } else {
                                    recyclerView.setPullRefreshEnable(false);
                                }
                            } else {
                                // An empty result for a later page leaves the existing rows and
                                // views as they are; only an empty first page switches to the
                                // empty view.
                                if (pageNo == 1) {
                                    showEmpty();
                                }
                            }
                        }
                        // Runs whether or not data arrived, so the refresh or load-more spinner
                        // always stops.
                        recyclerView.setPullLoadMoreCompleted();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The shared ErrorConsumer handles the failure first; then the loading
                        // view is hidden and the pull state is ended so the list can be pulled
                        // again.
                        super.accept(throwable);
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.cuoti_detail_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_cuoti_detail);
        titleView = findViewById(R.id.cuoti_detail_title);
        recyclerView = findViewById(R.id.cuoti_detail_list);
        contentLayout = findViewById(R.id.content);
        emptyView = findViewById(R.id.cuoti_detail_empty);
        loadingView = findViewById(R.id.cuoti_detail_loading);
        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setImageResource(R.drawable.anim_loading);

        currentChild = (PChildInfo) getIntent().getSerializableExtra("current_child");
        cuotiDetailData = getIntent().getParcelableArrayListExtra("cuoti_detail_data");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        getIntent().getIntExtra("cuoti_time_time", 2);
        type = getIntent().getStringExtra("cuoti_type");
        year = getIntent().getStringExtra("cuoti_year");
        month = getIntent().getStringExtra("cuoti_month");

        // The title text is carried in the Intent's type field, not in a named extra.
        titleView.setText(getIntent().getType());
        recyclerView.setLinearLayout();
        cuotiList = new ArrayList<>();
        adapter = new CuotiAdapter(this, cuotiList, gson, cuotiDetailData, currentChild);
        recyclerView.setAdapter(adapter);
        // pageNo and pageSize must be set before the first load because loadCuotiDetail reads
        // them; each page asks for 10 items.
        pageNo = 1;
        pageSize = 10;
        loadCuotiDetail();

        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; the success handler clears the adapter once that
                // page returns rows.
                pageNo = 1;
                loadCuotiDetail();
            }

            @Override
            public void onLoadMore() {
                loadCuotiDetail();
            }
        });
    }
}

/*
 * Shows a paged, pull-to-refresh list of a member's evaluation reports and opens the page of the
 * report the user picks. onResume and swipe-to-refresh both reset currentPage to 1 and call
 * loadEvaluationList. The scroll listener calls it again when scrolling stops with the last item
 * fully visible and canLoadMore set. The success callback of loadEvaluationList clears dataList on
 * page 1, appends the parsed items, advances currentPage and updates canLoadMore, so it shares
 * that paging state with the scroll listener. The inner adapter renders dataList and starts
 * PListenEvaluationResultActivity with an item's htmlUrl when that item's arrow is tapped.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.EvaluationListData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.View.SlideRecyclerView;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PListenEvaluationActivity extends BaseActivity {

    private Context context;

    private SwipeRefreshLayout refreshLayout;
    private SlideRecyclerView recyclerView;
    private RelativeLayout emptyLayout;

    private EvaluationAdapter adapter;
    private String tag = "PListenEvaluationActivity";


    private List<EvaluationListData> dataList;
    /**
     * Member id sent with every list request. readIntent takes it from the launching Intent's
     * type, not from an extra, so it becomes null when the Intent carries no type.
     */
    private String vipId = "";

    /**
     * responsePageNo and responsePages are only stored and logged; responsePageSize is the value
     * the success callback compares item counts against.
     */
    private int responsePageNo = 0;
    private int responsePageSize = 0;
    private int responsePages = 0;
    /**
     * Sent as pageNo. onResume and refresh reset it to 1, and the success callback advances it
     * once a full page has arrived.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * One past the index of the last completely visible item, so it equals adapter.getItemCount()
     * exactly when the final item is fully shown.
     */
    private int lastVisiblePosition;
    /**
     * Starts false, so scrolling cannot fetch more until a response has filled a whole page; the
     * error callback clears it again.
     */
    private boolean canLoadMore;
    /**
     * Holds only the most recent request, which is the one onDestroy disposes.
     */
    private Disposable disposable;

    /**
     * Joins grade, subject and version in each row's chapter text.
     */
    private String separator = " | ";

    private void readIntent() {
        vipId = getIntent().getType();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the success callback clear dataList before it adds
                // the fresh items.
                currentPage = 1;
                loadEvaluationList();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    //屏幕中最后一个可见子项的position
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // This reduces to findLastCompletelyVisibleItemPosition() + 1: a last fully
                    // visible index of 19 gives 20, which matches an adapter of 20 items. When no
                    // item is completely visible the call returns -1, and the value becomes 0.
                    lastVisiblePosition = firstVisibleItemPosition + (linearLayoutManager.findLastCompletelyVisibleItemPosition() - firstVisibleItemPosition) + 1;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //当前屏幕所看到的子项个数
                int lastVisibleItem = lastVisiblePosition;
                //当前RecyclerView的所有子项个数
                int itemCount = adapter.getItemCount();
                //RecyclerView的滑动状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem == itemCount) && canLoadMore) {
                    // Reached only when scrolling has stopped, the last item is fully in view and
                    // the previous response filled a page. currentPage was already advanced at
                    // that point, so this call fetches the next page.
                    loadEvaluationList();
                }
            }
        });
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        emptyLayout = findViewById(R.id.layout_empty);

        // Must be a LinearLayoutManager, because onScrolled only computes lastVisiblePosition for
        // that type.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        dataList = new ArrayList<>();
        // The adapter shares this list, so the callbacks change dataList in place and then notify
        // the adapter.
        adapter = new EvaluationAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
    }

    // 获取测评报告列表
    private void loadEvaluationList() {
        // These fields are turned into a JSON body by AppUtil.toJsonBody and sent along with the
        // stored token.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", currentPage);
        params.put("pageSize", pageSize);
        params.put("vipId", vipId);

        disposable = RetrofitClient.getInstance()
                .getApiService()
                .findPhaseTestList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.debug(tag, "findPhaseTestList data=" + data);

                        if ("success".equals(data.getStatus())) {
                            // If one of these fields is missing, getAsInt throws out of accept and
                            // the row list is left untouched.
                            responsePageNo = data.getData().get("pageNo").getAsInt();
                            responsePageSize = data.getData().get("pageSize").getAsInt();
                            responsePages = data.getData().get("pages").getAsInt();
                            Logger.info(tag, "findPhaseTestList pageNo/pageSize/page " + responsePageNo + "/" + responsePageSize + "/" + responsePages);

                            // Page 1 replaces the list rather than adding to it, so a refresh or
                            // onResume does not duplicate rows.
                            if (currentPage == 1) {
                                dataList.clear();
                            }

                            JsonArray jsonArray = data.getData().get("list").getAsJsonArray();
                            List<EvaluationListData> addConstantData = new ArrayList<>();

                            if (jsonArray.size() > 0) {
                                for (JsonElement jsonElement : jsonArray) {
                                    EvaluationListData addData = gson.fromJson(jsonElement, EvaluationListData.class);
                                    addConstantData.add(addData);
                                    // With responsePageSize 20 and 20 items, the count reaches 20
                                    // on the last item and currentPage advances by one. A shorter
                                    // page leaves currentPage unchanged, so the same page would be
                                    // requested again.
                                    if (addConstantData.size() >= responsePageSize) {
                                        currentPage++;
                                    }
                                }
                            }

                            // A page shorter than the server's page size marks the end. With
                            // responsePageSize 20, a page of 20 items allows another load and a
                            // page of 7 does not.
                            canLoadMore = jsonArray.size() >= responsePageSize;

                            // An empty page shows the "no more data" toast only beyond page 1. An
                            // empty first page just falls through to the empty layout below.
                            if (addConstantData.size() > 0) {
                                dataList.addAll(addConstantData);
                            } else if (currentPage > 1) {
                                ToastUtils.showToast(context, context.getString(R.string.no_more_data));
                            }

                            // The adapter is notified only when there are rows; with no rows the
                            // list is hidden instead.
                            if (dataList.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                adapter.notifyDataSetChanged();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // On a failed status, later pages keep the rows already shown, while
                            // page 1 swaps to the empty layout; the server message is shown in
                            // both cases.
                            if (currentPage == 1) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            ToastUtils.showToast(context, data.getMessage());
                        }

                        // Stops the refresh spinner in both status branches.
                        refreshLayout.setRefreshing(false);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                        Logger.debug(tag, "getEvaluationList throwable=" + e);

                        // Scroll paging stays off after a failure until a later successful
                        // response sets canLoadMore again.
                        canLoadMore = false;
                        refreshLayout.setRefreshing(false);

                        if (dataList != null && dataList.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plisten_evaluation);

        // Must be set before initViews, which passes it to the LinearLayoutManager and the
        // adapter.
        context = this;

        readIntent();

        // Views must exist before bindListeners attaches listeners to them, and readIntent must
        // run before any request needs vipId.
        initViews();

        bindListeners();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen is shown again the list reloads from page 1; this call also
        // performs the first load after onCreate.
        currentPage = 1;
        loadEvaluationList();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending response from updating this activity's views after it is
        // destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    class EvaluationAdapter extends BaseAdapter2<EvaluationListData> {
        public EvaluationAdapter(Context context, List<EvaluationListData> list) {
            super(context, R.layout.item_layout_plisten_evaluation_list, list);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, final EvaluationListData data, int position) {

            // Only testType 1 or 2 sets a title; any other value leaves the title view as it is.
            if (data.getTestType() == 1) {
                holder.setText(R.id.tv_course_name, getContext().getString(R.string.phase_test_report));
            } else if (data.getTestType() == 2) {
                holder.setText(R.id.tv_course_name, getContext().getString(R.string.songshangjiao_test_report));
            }
            holder.setText(R.id.tv_course_date, data.getCreateTime() + " / " + data.getWeek());

            // The background is chosen by comparing subject with localized strings; any other
            // subject sets no background.
            if (data.getSubject().equals(getContext().getString(R.string.math))) {
                holder.setBackground(R.id.evaluation_item_layout, getContext().getResources().getDrawable(R.mipmap.bj_report_math));
            } else if (data.getSubject().equals(getContext().getString(R.string.chinese))) {
                holder.setBackground(R.id.evaluation_item_layout, getContext().getResources().getDrawable(R.mipmap.bj_report_yuwen));
            } else if (data.getSubject().equals(getContext().getString(R.string.english))) {
                holder.setBackground(R.id.evaluation_item_layout, getContext().getResources().getDrawable(R.mipmap.bj_report_yingyu));
            }

            // With grade A, subject B and version C the text is "A | B | C". An empty grade leaves
            // a leading separator, giving " | B | C".
            String evaluationPeriodVersion = "";
            if (!data.getGrade().equals("")) {
                evaluationPeriodVersion = evaluationPeriodVersion + data.getGrade();
            }
            if (!data.getSubject().equals("")) {
                evaluationPeriodVersion = evaluationPeriodVersion + separator;
                evaluationPeriodVersion = evaluationPeriodVersion + data.getSubject();
            }
            if (!data.getVersionName().equals("")) {
                evaluationPeriodVersion = evaluationPeriodVersion + separator;
                evaluationPeriodVersion = evaluationPeriodVersion + data.getVersionName();
            }
            holder.setText(R.id.tv_course_chapter, evaluationPeriodVersion);

            holder.setText(R.id.tv_evaluation_id, data.getTestName());
            holder.setText(R.id.tv_correct, data.getScore());
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final EvaluationListData data, int position) {
            // Only the arrow image reacts to taps. It passes htmlUrl as the evaluation_result
            // extra, and the result screen appends that value to its base address.
            holder.setViewClickListener(R.id.arrow_img2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PListenEvaluationResultActivity.class);
                    intent.putExtra("evaluation_result", data.getHtmlUrl());
                    startActivity(intent);
                }
            });
        }
    }
}

/*
 * Shows lesson feedbacks in a pull-to-refresh, load-more list, fetched ten at a time from one of
 * two requests chosen by whether a date came in the intent. onCreate reads the extras into fields,
 * hands the feedbacks list to the adapter and starts the first load. Refresh resets pageNo to 1
 * before loading, while load-more loads pageNo as it stands. loadFeedbacks sends the request and,
 * on the main thread, changes feedbacks in place, advances pageNo and updates the adapter and the
 * empty view.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.FeedbackHistoryData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.FeedbackHistoryAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lesson feedbacks, either of one lesson service ("lessonServiceId", from the lesson cards) or of
 * one calendar day ("date", from the calendar; "showSelectday" shows that day above the list).
 * "type" "small_class" marks small-class feedback: it changes the title, tells the day's list
 * which lessons are meant, and goes on to the detail screens through FeedbackHistoryAdapter.
 */
public class POneFeedbackListActivity extends BaseActivity {

    /**
     * Sent as pageSize in every request.
     */
    private static final int PAGE_SIZE = 10;

    private PullLoadMoreRecyclerView recyclerView;
    private TextView emptyView;
    private FeedbackHistoryAdapter adapter;
    /**
     * Handed to the adapter in onCreate; afterwards only cleared and added to, never reassigned.
     */
    private List<FeedbackHistoryData> feedbacks = new ArrayList<>();
    private String lessonServiceId;
    /**
     * A non-empty date selects the day request in loadFeedbacks; otherwise lessonServiceId is sent
     * to the lesson-service request.
     */
    private String date;
    private boolean smallClass;
    /**
     * Next page to ask for: starts at 1, is reset to 1 by refresh, and is raised only after a page
     * that returned rows.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_one_feedback_list);
        CommenToolBar toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        TextView dayView = (TextView) findViewById(R.id.feedback_list_day);
        emptyView = (TextView) findViewById(R.id.feedback_list_empty);
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.feedback_list);

        lessonServiceId = getIntent().getStringExtra("lessonServiceId");
        date = getIntent().getStringExtra("date");
        String type = getIntent().getStringExtra("type");
        // Comparing from the literal side makes a missing type simply false.
        smallClass = "small_class".equals(type);
        if (smallClass) {
            toolBar.setTitleText(getString(R.string.small_class_feedback));
        }
        // Both the flag and a non-empty date are needed; without a date the label keeps the
        // visibility the layout gives it.
        if (getIntent().getBooleanExtra("showSelectday", false) && !TextUtils.isEmpty(date)) {
            dayView.setVisibility(View.VISIBLE);
            dayView.setText(String.format(getString(R.string.screens_feedback_list_day), date));
        }

        recyclerView.setLinearLayout();
        // The raw type extra, which may be null, goes to the adapter rather than smallClass.
        adapter = new FeedbackHistoryAdapter(this, feedbacks, type);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the response clear the old rows before adding new ones.
                pageNo = 1;
                loadFeedbacks();
            }

            @Override
            public void onLoadMore() {
                loadFeedbacks();
            }
        });
        loadFeedbacks();
    }

    /**
     * A day's list comes from the calendar's feedback request, a lesson service's list from the
     * feedback list request. Page 1 replaces the rows, later pages add to them.
     */
    private void loadFeedbacks() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("pageNo", pageNo);
        params.put("pageSize", PAGE_SIZE);
        Observable<ApiResponse> request;
        if (TextUtils.isEmpty(date)) {
            params.put("lessonServiceId", lessonServiceId);
            request = RetrofitClient.getInstance().getApiService()
                    .getLessonFeedbackList(UserPrefs.getToken(), AppUtil.toJsonBody(params));
        } else {
            params.put("date", date);
            params.put("isGroup", smallClass);
            request = RetrofitClient.getInstance().getApiService()
                    .getCalendarLessonFeedback(UserPrefs.getToken(), AppUtil.toJsonBody(params));
        }
        // The reply is judged by the page it asked for, not by pageNo, which refresh may change
        // while the request is in flight.
        final int requestedPage = pageNo;
        request.compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.d("POneFeedbackListActivity", "feedbacks: " + response);
                        recyclerView.setPullLoadMoreCompleted();
                        // Clearing comes before the status check, so a page 1 reply that fails or
                        // has no rows still empties the list and shows the empty view.
                        if (requestedPage == 1) {
                            feedbacks.clear();
                        }
                        JsonObject data = response.getData();
                        // Rows are added only for a success status with a non-empty list array;
                        // e.g. page 1 returning 10 rows clears the list, adds 10 rows and sets
                        // pageNo to 2.
                        if ("success".equals(response.getStatus()) && data != null && data.has("list")
                                && data.get("list").isJsonArray() && data.get("list").getAsJsonArray().size() > 0) {
                            for (JsonElement element : data.get("list").getAsJsonArray()) {
                                feedbacks.add(gson.fromJson(element, FeedbackHistoryData.class));
                            }
                            // Only a page with rows moves on, so an empty one is asked for again.
                            pageNo = requestedPage + 1;
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(feedbacks.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // A failed request leaves the rows and pageNo untouched, so the next
                        // load-more asks for the same page.
                        recyclerView.setPullLoadMoreCompleted();
                        emptyView.setVisibility(feedbacks.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}

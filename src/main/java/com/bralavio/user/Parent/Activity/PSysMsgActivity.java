/*
 * Shows the system message list page by page in a pull-to-refresh list. onCreate sets up the list,
 * adapter and listener, resets the stored unread count, then makes the first load. onRefresh and
 * onLoadMore both call loadMessages, which posts pageNo with a page size of 10. pageNo is the
 * shared cursor: the success handler clears msgList when it is 1 and advances it after each
 * successful response, so a refresh must reset it to 1 before loading. An empty page turns off
 * load-more until the next refresh turns it back on.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PSysMsgData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.SpaceItemDecoration;
import com.bralavio.user.adapter.SysMsgAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PSysMsgActivity extends BaseActivity {

    private PullLoadMoreRecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private GifView loadingView;
    private ViewGroup emptyView;

    private SysMsgAdapter adapter;
    /**
     * Shared with the adapter by reference; the response handler changes it in place and then
     * notifies the adapter, so it is mutated rather than replaced.
     */
    private List<PSysMsgData> msgList = new ArrayList<>();
    /**
     * Starts at 1, is advanced after each successful response and is reset to 1 by refresh; a
     * value of 1 makes the next success replace the list instead of appending to it.
     */
    private int pageNo = 1; // 消息数据的页码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_sys_msg);

        loadingLayout = findViewById(R.id.rl_loading);
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.rv_sys_msg);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setLinearLayout();
        adapter = new SysMsgAdapter(this, msgList);
        // Puts 10 dp of spacing between items, converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this,10)));
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnable(true);

        loadingView.setImageResource(R.drawable.loading);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }

            @Override
            public void onRefresh() {
                // Reset before loading so the success handler clears the old list and the first
                // page is requested again; load-more is re-enabled because an earlier empty page
                // may have switched it off.
                pageNo = 1;
                recyclerView.setPushRefreshEnable(true); // 重新设置支持加载更多
                loadMessages();
            }
        });

        // 消息列表已查看，则清除消息通知的数量
        UserPrefs.putString("sys_msg_num", "0");
        // The first page request; the loading overlay stays visible until one of the two callbacks
        // hides it.
        loadMessages();
    }

    /**
     * Posts pageNo and a page size of 10 as a JSON body with the stored token; the call runs on an
     * IO thread and its callbacks on the main thread. For example, after two successful loads
     * pageNo is 3, so the next load-more posts pageNo 3.
     */
    private void loadMessages() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", 10);
        String json = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RetrofitClient.getInstance().getApiService().findPushRecords(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.debug("PSysMsgActivity", "accept: data = " + data);
                        // Hidden on any response, successful or not, and never shown again, so
                        // later loads show no overlay.
                        loadingLayout.setVisibility(View.GONE);

                        if ("success".equals(data.getStatus())) {

                            // Clear before advancing, because the check must see the page that was
                            // just requested: a refresh sets 1, the list is cleared, and pageNo
                            // then becomes 2 for the next load-more.
                            if (pageNo == 1) msgList.clear();
                            pageNo++;

                            // A missing or non-array recordList is handled the same way as an
                            // empty page.
                            JsonArray list = data.getData().has("recordList") && data.getData().get("recordList").isJsonArray()
                                    ? data.getData().get("recordList").getAsJsonArray() : null;
                            // Each record is parsed with the shared Gson into a PSysMsgData and
                            // appended. An empty page means there is no more data, so load-more is
                            // switched off until a refresh.
                            if (null != list && list.size() > 0) {
                                for (JsonElement e : list) {
                                    msgList.add(gson.fromJson(e, PSysMsgData.class));
                                }
                            } else {
                                // 禁用上拉
                                recyclerView.setPushRefreshEnable(false);
                            }

                            // Decided by the whole list, not by this page, so an empty later page
                            // keeps the messages already loaded on screen.
                            if (msgList.size() > 0) {
                                showEmptyView(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                showEmptyView(true);
                            }
                        }

                        // Ends the refresh or load-more indicator for any response, including a
                        // non-success status, which leaves the list unchanged.
                        recyclerView.setPullLoadMoreCompleted();

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        LogUtils.debug("PSysMsgActivity", "accept: throwable = " + throwable.getMessage());
                        recyclerView.setPullLoadMoreCompleted();
                        // Only a failure with no messages loaded switches to the empty view. Other
                        // failures leave the loaded messages in place.
                        if (msgList.isEmpty()) showEmptyView(true);
                    }
                });
    }

    /**
     * Swaps between the empty placeholder and the list so that one of them is visible at a time.
     */
    private void showEmptyView(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Shows a paged list of the student's problems in a list with pull-to-refresh and load-more.
 * onCreateView sets up the list and loads page 1. onLoadMore, onRefresh and an EventBus BaseEvent
 * whose num is 0 set pageNo and isRefresh before calling loadData. setAdapterData parses
 * ProblemData items and appends them to problemList, which the adapter shares, clearing the list
 * first on a refresh. Load-more stays enabled only while the server reports a page size of 50. The
 * fragment is registered with EventBus from onCreate until onDestroy.
 */
package com.bralavio.user.fragment2;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.ProblemData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.SpaceItemDecoration;
import com.bralavio.user.adapter2.ProblemAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.functions.Consumer;

public class ProblemFragment extends Fragment {
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * The adapter is built on this instance, so in-place changes followed by notifyDataSetChanged
     * are enough to update the screen.
     */
    private ArrayList<ProblemData> problemList = new ArrayList<>();
    private ProblemAdapter adapter;

    private Context context;
    private int pageNo = 1;
    /**
     * Null until the first request, which also sets it through the null check in loadData.
     */
    private String maxCreateTime;
    private int returnPageSize;//返回结果的页容量
    /**
     * True while the pending request is a refresh, so setAdapterData clears problemList before
     * appending.
     */
    private boolean isRefresh = false;


    /**
     * Page pageNo, size 50, as the classmates list; maxCreateTime is the time of the page 1 request.
     */
    private void loadData() {
        // Records the page this call asks for, so the error handler can tell whether pageNo has
        // changed since.
        final int requestedPage = pageNo;
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", 50);
        // The cutoff is taken when page 1 is requested and kept for later pages.
        if (pageNo == 1 || maxCreateTime == null) {
            maxCreateTime = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        map.put("maxCreateTime", maxCreateTime);
        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RetrofitClient.getInstance().getApiService()
                .searchStudentProblems(UserPrefs.getToken(), requestBody).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.d("ProblemFragment", "initData data = " + data);
                        recyclerView.setPullLoadMoreCompleted();
                        setAdapterData(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // A failed load-more steps the page back so the same page is requested again.
                        if (pageNo == requestedPage && requestedPage > 1) {
                            // For example, a failed request for page 3 sets pageNo back to 2. If
                            // another load has already moved pageNo on, it is left as it is.
                            pageNo = requestedPage - 1;
                        }
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }


    /**
     * A missing data object or list returns early, without notifyDataSetChanged. An empty list
     * still reaches the rebind below with the items unchanged.
     */
    private void setAdapterData(ApiResponse apiResponse) {
        JsonObject data = apiResponse.getData();
        if (data == null) {
            recyclerView.setPushRefreshEnable(false);
            return;
        }

        if (!data.has("list")) {
            recyclerView.setPushRefreshEnable(false);
            return;
        }
        // Read only after the list check. When the key is absent, returnPageSize keeps the value
        // from the previous response.
        if (data.has("pageSize")) {
            String pageSize = data.get("pageSize").getAsString();
            returnPageSize = Integer.parseInt(pageSize);
            Logger.i("ProblemFragment", "setAdapterByCloudData: mReturnPageSize = " + returnPageSize);
        }

        JsonArray list = data.get("list").getAsJsonArray();
        // An empty page switches load-more off and leaves problemList as it is, even during a
        // refresh.
        if (list == null || list.size() <= 0) {
            recyclerView.setPushRefreshEnable(false);
        } else {
            Gson gson = new Gson();
            if (isRefresh) {
                problemList.clear();
            }
            for (int i = 0; i < list.size(); i++) {
                // Each element is parsed straight from its JsonElement, without going through a
                // string.
                ProblemData jsonData = gson.fromJson(list.get(i), ProblemData.class);
                problemList.add(jsonData);
            }
            // A reported pageSize of 50 keeps load-more on, while any other value, such as 17,
            // turns it off.
            if (returnPageSize == 50) {
                recyclerView.setPushRefreshEnable(true);
            } else {
                recyclerView.setPushRefreshEnable(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventBackground to receive BaseEvent posts. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_problem, container, false);
        context = root.getContext();
        recyclerView = (PullLoadMoreRecyclerView) root.findViewById(R.id.problemRecyclerView);
        adapter = new ProblemAdapter(context, problemList);
        recyclerView.setLinearLayout();
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(context, 5.0F)));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //加载更多
                pageNo++;
                isRefresh = false;
                loadData();
            }

            @Override
            public void onRefresh() {
                //刷新
                pageNo = 1;
                isRefresh = true;
                recyclerView.setPushRefreshEnable(true);
                loadData();
            }
        });
        loadData();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventBackground(BaseEvent event) {
        Logger.i("ProblemFragment", "onEventBackground: ");
        if (event.getNum() == 0) {
            pageNo = 1;
            isRefresh = true;
            recyclerView.setPushRefreshEnable(true);
            loadData();
        }
    }
}

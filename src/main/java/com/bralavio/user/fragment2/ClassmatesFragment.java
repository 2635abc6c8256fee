/*
 * Shows a paged list of classmate entries from the schoolmate-circles endpoint in a list with
 * pull-to-refresh and load-more. onCreateView builds the list and requests page 1. The pull
 * listener, and an EventBus BaseEvent whose num is 0, set pageNo and isRefresh before calling
 * loadData. Each response goes to setAdapterData, which parses the beans and appends them to
 * classMates, the same list the adapter was built on, clearing it first on a refresh. It then
 * turns load-more on or off from the page size the server reports. The fragment stays registered
 * with EventBus from onCreate until onDestroy.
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
import com.bralavio.user.Mode.Data.ClassMatesBean;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.SpaceItemDecoration;
import com.bralavio.user.adapter2.ClassMatesAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.functions.Consumer;

/**
 * 同班同学
 */
public class ClassmatesFragment extends Fragment {

    private PullLoadMoreRecyclerView recyclerView;
    private ClassMatesAdapter adapter;
    /**
     * The adapter holds this same list instance, so setAdapterData changes it in place and then
     * only has to call notifyDataSetChanged.
     */
    private List<ClassMatesBean> classMates = new ArrayList<>();
    private Context context;
    /**
     * 1-based page to request next. onLoadMore raises it before the request, and the error handler
     * lowers it again if that load-more fails.
     */
    private int pageNo = 1;
    private int returnPageSize;//返回结果的页容量
    /**
     * True while the pending request is a refresh. It tells setAdapterData to clear classMates
     * before appending, and tells the error handler not to step pageNo back.
     */
    private boolean isRefresh = false;

    /**
     * Posts pageNo, a fixed page size of 50 and the current time as maxCreateTime as JSON. The
     * request runs on the IO scheduler and its callbacks run on the main thread. Both success and
     * failure end the pull indicator.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", 50);
        map.put("maxCreateTime", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RetrofitClient.getInstance().getApiService()
                .searchSchoolmateCircles(UserPrefs.getToken(), requestBody).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.d("ClassmatesFragment", "initData data = " + data);
                        recyclerView.setPullLoadMoreCompleted();
                        setAdapterData(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // Undoes the increment made in onLoadMore so the next load-more asks for
                        // the same page again. For example, a failed request for page 3 leaves
                        // pageNo at 2. Refreshes and page 1 are left alone.
                        if (!isRefresh && pageNo > 1) {
                            pageNo--;
                        }
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    private void initViews(View view) {
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLinearLayout();
        adapter = new ClassMatesAdapter(getActivity(), classMates);

        // The gap between rows is 5dp, converted to pixels for the current screen density.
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
                // Turns load-more back on, because setAdapterData may have switched it off after a
                // short or empty page.
                recyclerView.setPushRefreshEnable(true);
                loadData();
            }
        });
    }

    /**
     * 设置适配器数据
     */
    private void setAdapterData(ApiResponse apiResponse) {
        Logger.i("ClassmatesFragment", "setAdapterByCloudData data = " + apiResponse);
        // Without a data object, load-more is switched off and the list is left untouched.
        JsonObject data = apiResponse.getData();
        if (data != null) {
            Gson gson = new Gson();
            if (data.has("pageSize")) {
                String pageSize = data.get("pageSize").getAsString();
                // The value is read as a string and parsed. When the key is absent, returnPageSize
                // keeps the value from the previous response.
                returnPageSize = Integer.parseInt(pageSize);
                Logger.i("ClassmatesFragment", "setAdapterByCloudData: mReturnPageSize = " + returnPageSize);
            }

            // A missing or empty list is taken as the end of the data. Load-more is switched off
            // and the current items stay, even during a refresh.
            if (!data.has("list")) {
                recyclerView.setPushRefreshEnable(false);
                return;
            }

            JsonArray list = data.get("list").getAsJsonArray();
            if (list == null || list.size() == 0) {
                recyclerView.setPushRefreshEnable(false);
                return;
            }
            if (isRefresh) {
                classMates.clear();
            }
            for (int i = 0; i < list.size(); i++) {
                ClassMatesBean jsonData = gson.fromJson(list.get(i).toString(), ClassMatesBean.class);
                classMates.add(jsonData);
            }
            adapter.notifyDataSetChanged();

            // Only a full page of 50 leaves load-more on. For example, a reported pageSize of 50
            // keeps it enabled, while 23 turns it off.
            if (returnPageSize == 50) {
                recyclerView.setPushRefreshEnable(true);
            } else {
                recyclerView.setPushRefreshEnable(false);
            }

        } else {
            Logger.d("ClassmatesFragment", "data ==null");
            recyclerView.setPushRefreshEnable(false);
        }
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
        View view = inflater.inflate(R.layout.fragment_classmates, container, false);
        context = view.getContext();
        initViews(view);
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventBackground(BaseEvent event) {
        Logger.i("ClassmatesFragment", "onEventBackground: ");
        if (event.getNum() == 0) {
            pageNo = 1;
            isRefresh = true;
            recyclerView.setPushRefreshEnable(true);
            loadData();
        }
    }

}

/*
 * Shows unanswered problems in pages of 10, loading the next page when the list is scrolled to its
 * end. The first request fixes a cutoff time that later pages reuse. renderData advances pageNo
 * only after a full page, so each load-more asks for the following page. refresh resets to page 1,
 * clears the items and reloads, then reports event 0 to its callback when the request ends. The
 * empty view appears only while no items have been loaded.
 */
package com.bralavio.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PNantiNotSoluteData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.callback.DataCallback;
import com.bralavio.user.adapter.NotSolvedAdapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未解决.
 */

public class NotSoluteFragment extends Fragment {

    private Context context;

    private TextView emptyText;

    private PullLoadMoreRecyclerView listView;

    private NotSolvedAdapter adapter;

    /**
     * 空视图
     */
    private LinearLayout emptyLayout;

    /**
     * Page to request next, starting at 1; renderData advances it only after a full page.
     */
    private int pageNo = 1;

    /**
     * Shared with the adapter; pages are appended here and refresh clears it.
     */
    private List<PNantiNotSoluteData> items = new ArrayList<>();

    private Gson gson;

    /**
     * Cutoff sent with every page request so that later pages use the same upper time bound as
     * page 1.
     */
    private String maxCreateTime;

    /**
     * Cleared in onDestroyView, so responses arriving after the view is gone are not delivered to
     * these views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnantinotsoluted, container, false);
        context = getActivity();
        initViews(view);
        gson = new Gson();
        // When UserPrefs.isZybService() is false, the empty text is replaced with a different
        // string resource.
        if (!UserPrefs.isZybService()){
            emptyText.setText(getString(R.string.no_zxb_tishi));
        }
        // Each new view starts again from page 1 with no items.
        pageNo = 1;
        items.clear();
        loadData(null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    private void initViews(View view) {

        emptyText = view.findViewById(R.id.empty_text);
        listView = view.findViewById(R.id.nanti_listview);
        emptyLayout = view.findViewById(R.id.empty);
        listView.setLinearLayout();

        adapter = new NotSolvedAdapter(context, items);
        listView.setAdapter(adapter);
        // Pull-to-refresh is off; only load-more at the bottom triggers requests, so the empty
        // onRefresh is never needed.
        listView.setPullRefreshEnable(false);
        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

    }

    /**
     * 加载下一页.
     */
    private void loadNextPage(){
        // Requests the current pageNo, which renderData has already advanced past the last full
        // page.
        loadData(null);
    }

    private void loadData(DataCallback callback){
        Map<String, Object> map = new HashMap<>();
        // Cutoff time is now, formatted "yyyy-MM-dd HH:mm:ss". It is taken when page 1 is
        // requested and kept for later pages.
        if (pageNo == 1 || maxCreateTime == null){
            maxCreateTime = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        // Body fields: maxCreateTime, pageNo, pageSize 10 and the stored vipId.
        map.put("maxCreateTime",maxCreateTime);
        map.put("pageNo",pageNo);
        map.put("pageSize",10);
        map.put("vipId",UserPrefs.getVipId());
        LogUtils.Logger.debug("PNantiNotSoluteFagment","initData: mPageNo = "+pageNo);
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        disposables.add(RetrofitClient.getInstance().getApiService().getUnansweredProblemList(UserPrefs.getToken(),body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        LogUtils.Logger.debug("PNantiNotSoluteFagment","accept: data = "+apiResponse);
                        // Completion and the callback run before the code check, so the load
                        // indicator stops and the caller hears back in every outcome.
                        listView.setPullLoadMoreCompleted();
                        if (callback!=null){
                            callback.onEvent(0,null);
                        }
                        // Only "999" counts as success; any other code only shows a toast and
                        // leaves the list as it is.
                        if ("999".equals(apiResponse.getCode())){
                            renderData(apiResponse);
                        }else {
                            Toast.makeText(context, apiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LogUtils.Logger.debug("PNantiNotSoluteFagment","accept: throwable = "+throwable.getMessage());
                        listView.setPullLoadMoreCompleted();
                        if (callback!=null){
                            callback.onEvent(0,null);
                        }
                        // Shows the empty view only if nothing has been loaded yet.
                        showEmpty(true);
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void renderData(ApiResponse apiResponse) {
        if ("000".equals(apiResponse.getCode())){
            showEmpty(true);
            return;
        }
        JsonObject jsonObject = apiResponse.getData();
        if (jsonObject ==null){
            // With no data, further load-more is disabled.
            listView.setPushRefreshEnable(false);
            showEmpty(true);
            return;
        }
        if (!jsonObject.has("list")){
            showEmpty(true);
            return;
        }
        JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();

        if (jsonArray!=null){
            int size = jsonArray.size();
            LogUtils.Logger.debug("PNantiNotSoluteFagment","refreshView: size = "+size);
            if (size==0){
                listView.setPushRefreshEnable(false);
                showEmpty(true);
                return;
            }
            showEmpty(false);
            // A page of exactly pageSize (10) may be followed by more, so the next page is
            // enabled; for example, 10 items on page 1 move pageNo to 2, and 4 items on page 2
            // leave it at 2 and stop load-more.
            if (size==10){
                pageNo = pageNo+1;
                listView.setPushRefreshEnable(true);
            }else {
                listView.setPushRefreshEnable(false);
            }
            // Items are appended after earlier pages in server order.
            for (int i = 0; i <size ; i++) {
                JsonElement jsonElement = jsonArray.get(i);
                PNantiNotSoluteData pTaskProblemData = gson.fromJson(jsonElement,PNantiNotSoluteData.class);
                items.add(pTaskProblemData);
                LogUtils.Logger.debug("PNantiNotSoluteFagment","refreshView:pTaskProblemData =  "+pTaskProblemData);
            }
            LogUtils.Logger.debug("PNantiNotSoluteFagment","refreshView: size = "+items.size());
            adapter.notifyDataSetChanged();
        }else {
            showEmpty(true);
        }
    }

    /**
     * 显示空视图.
     */
    private void showEmpty(boolean isEmpty){
        // For example, an empty page 3 after 20 loaded items keeps the list visible; the empty
        // view needs both the flag and zero items.
        if (isEmpty && items.size()==0){
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新数据.
     */
    public void refresh(DataCallback callback){
        // Page 1 also makes loadData take a new cutoff time; the adapter is null until
        // onCreateView has run, hence the check.
        pageNo =1;
        items.clear();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        loadData(callback);
    }
}

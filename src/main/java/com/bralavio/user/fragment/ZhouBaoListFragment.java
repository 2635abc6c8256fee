/*
 * Lists a student's weekly report history. When the view is created, it builds a list backed by
 * zhouBaoItems and requests the history for the vipId stored in UserPrefs. The response handler
 * refills that list and refreshes the adapter. When no items come back, the status is not
 * "success", or the request fails, the empty layout replaces the list.
 */
package com.bralavio.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ZhouBaoListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.ZhouBaoListAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhouBaoListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private Context context;
    private LinearLayout emptyLayout;
    private ZhouBaoListAdapter adapter;
    /**
     * The adapter receives this instance, so new data is written into it and announced with
     * notifyDataSetChanged rather than by setting a new adapter.
     */
    private List<ZhouBaoListData> zhouBaoItems=new ArrayList<>();

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.recycle_view_list);
        emptyLayout = view.findViewById(R.id.empty_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter=new ZhouBaoListAdapter(context,zhouBaoItems);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is assigned first because initViews passes it to the layout manager and the
        // adapter.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_zhoubao_list_layout, container, false);
        prepareView();
        initViews(view);
        releaseView();
        // The request is sent on each onCreateView, so returning to a recreated view fetches the
        // weekly history again.
        loadData();
        return view;

    }

    private void prepareView() {

    }

    private void releaseView() {

    }
    private void loadData(){
        requestZhouBaoList();
    }

    private void requestZhouBaoList(){
        // The indicator shown here is dismissed at the start of both the result handler and the
        // error handler.
        showLoading("");
        Map<String, Object> objectMap = new HashMap<>();
        // The body is {"vipId": ...}, with the id read from UserPrefs, serialized by the inherited
        // gson and sent with the stored token.
        objectMap.put("vipId", UserPrefs.getVipId());
        okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(objectMap));
        RetrofitClient.getInstance().getApiService().getWeeklyReportHistory(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        dismissLoading();
                        // Only a status of "success" is treated as success. Other statuses toast
                        // the server's message and show the empty layout.
                        if ("success".equals(response.getStatus())) {
                            JsonArray array = response.getData().get("historyList").getAsJsonArray();
                            // The list is shown before parsing. If the array yields no items, the
                            // branch below hides it again, so for example a zero-length array ends
                            // on the empty layout.
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // Clearing first means a reload replaces the previous rows instead of
                            // adding to them.
                            zhouBaoItems.clear();
                            if (array != null && array.isJsonArray()) {
                                for (JsonElement e : array) {
                                    zhouBaoItems.add(gson.fromJson(e, ZhouBaoListData.class));
                                }

                                if (zhouBaoItems != null && zhouBaoItems.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }else {
                            ToastUtils.showToast(context, response.getMsg());
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The shared error handler runs before the indicator is dismissed and the
                        // empty layout is shown. Rows from an earlier load stay in zhouBaoItems
                        // but are hidden.
                        super.accept(throwable);
                        dismissLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                });
    }
}

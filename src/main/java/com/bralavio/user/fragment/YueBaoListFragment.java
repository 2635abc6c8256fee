/*
 * Lists a student's monthly report history. onCreateView builds the list and adapter, then
 * requests the history for the vipId stored in UserPrefs right away. A successful response
 * replaces the shared item list and refreshes the adapter. An empty result, a non-success status
 * or a request failure swaps the list for the empty layout instead.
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
import com.bralavio.user.Parent.Data.YueBaoListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.YueBaoListAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YueBaoListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private Context context;
    private LinearLayout emptyLayout;
    private YueBaoListAdapter adapter;
    /**
     * This is the same list the adapter holds, so the response handler refills it in place and
     * calls notifyDataSetChanged.
     */
    private List<YueBaoListData> yueBaoItems=new ArrayList<>();

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.recycle_view_history);
        emptyLayout = view.findViewById(R.id.empty_layout);
        adapter=new YueBaoListAdapter(context,yueBaoItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set before initViews because the adapter and the layout manager are both
        // built with it.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_zhoubao_yuebao_list_layout, container, false);
        prepareView();
        initViews(view);
        releaseView();
        // The history is fetched on every onCreateView, so a recreated view loads it again.
        loadData();
        return view;
    }

    private void prepareView() {

    }

    private void releaseView() {

    }
    private void loadData(){
        requestYueBaoList();
    }

    /**
     * 加载数据
     */
    private void requestYueBaoList(){
        // The loading indicator shown here is dismissed in both the success handler and the error
        // handler.
        showLoading("");
        Map<String, Object> objectMap = new HashMap<>();
        // vipId always comes from UserPrefs here, never from fragment arguments.
        objectMap.put("vipId", UserPrefs.getVipId());
       okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(objectMap));
        RetrofitClient.getInstance().getApiService().getMonthlyReportHistory(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        dismissLoading();
                        // Success is decided by a status of "success", not by a result code. Any
                        // other status shows the server message as a toast, followed by the empty
                        // layout.
                        if ("success".equals(response.getStatus())) {
                            JsonArray array = response.getData().get("historyList").getAsJsonArray();
                            // The list is made visible before parsing and hidden again below if
                            // nothing was parsed, so an empty array ends on the empty layout.
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // Clearing before the loop keeps a reload from appending duplicate
                            // rows.
                            yueBaoItems.clear();
                            if (array != null && array.isJsonArray()) {
                                for (JsonElement e : array) {
                                    yueBaoItems.add(gson.fromJson(e, YueBaoListData.class));
                                }

                                if (yueBaoItems != null && yueBaoItems.size() > 0) {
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
                            ToastUtils.showToast(context,response.getMsg());
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The shared error handling runs first. Then the loading indicator is
                        // dismissed and the empty layout shown, while the item list keeps its
                        // earlier contents.
                        super.accept(throwable);
                        dismissLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                });
    }
}

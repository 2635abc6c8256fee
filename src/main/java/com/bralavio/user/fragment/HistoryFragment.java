/*
 * Fetches the learning-situation history for one member and subject and shows it in a list, or
 * shows the empty view. setArguments supplies the subject and vipId, using the stored vipId when
 * the argument is empty. onCreate then builds the adapter and starts the request. onCreateView
 * attaches that adapter to the list. On success the parsed entries are appended to the shared list
 * and the adapter is notified.
 */
package com.bralavio.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ConditionHistoryData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.ConditionHistoryAdapter;
import com.bralavio.user.adapter.SpaceItemDecoration;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史记录.
 */

public class HistoryFragment extends Fragment{

    private RecyclerView recyclerView;

    private ConditionHistoryAdapter adapter;

    /**
     * Shared with the adapter; handleResponse appends to it and nothing here clears it.
     */
    private List<ConditionHistoryData> histories = new ArrayList<>();

    private ViewGroup emptyView;

    private String subject;

    private String vipId;

    private Gson gson;

    /**
     * The pending history request, disposed in onDestroy.
     */
    private Disposable disposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.p_task_history,null);
        recyclerView = view.findViewById(R.id.home_work_list);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(getContext(),10)));
        // The adapter already exists here, because onCreate runs before onCreateView.
        recyclerView.setAdapter(adapter);
        return view;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // subject and vipId are read here, so setArguments must run before onCreate or both are
        // null.
        adapter = new ConditionHistoryAdapter(getContext(),histories,subject,vipId);
        gson = new Gson();
        loadHistory();
    }

    /**
     * 加载历史记录.
     */
    private void loadHistory(){
        Map<String,String> map = new HashMap<>();
        // Request body is JSON of the form {"vipId":…, "subject":…}.
        map.put("vipId",vipId);
        map.put("subject",subject);
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // Sent with the stored token; the scheduler transformer delivers the result to the
        // main-thread consumers below.
        disposable = RetrofitClient.getInstance().getApiService().getLearningSituationHistory(UserPrefs.getToken(),body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        handleResponse(apiResponse);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // After the base error handling, the empty view replaces the list.
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                });
    }

    private void handleResponse(ApiResponse apiResponse){
        LogUtils.Logger.debug("PHistoryFragment","msg = "+apiResponse.getMsg()+" data = "+apiResponse.getData());
        // "999" is the success code; any other code shows the server message and the empty view.
        if (!"999".equals(apiResponse.getCode())){
            ToastUtils.showToast(getContext(),apiResponse.getMsg());
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Entries are read from the "historyList" array inside the response data.
        JsonArray jsonArray = apiResponse.getData().get("historyList").getAsJsonArray();

        // A missing or empty array shows the empty view instead of the list.
        if (jsonArray == null || jsonArray.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Each element is parsed into ConditionHistoryData and appended in server order.
        for (JsonElement jsonElement :jsonArray){
            ConditionHistoryData data = gson.fromJson(jsonElement,ConditionHistoryData.class);
            histories.add(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        subject = args.getString("subject");
        LogUtils.Logger.debug("PHistoryFragment","subject = "+subject);
        vipId = args.getString("vipId");
        // An empty or missing vipId argument falls back to the stored member id.
        if (TextUtils.isEmpty(vipId)){
            vipId = UserPrefs.getVipId();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // Disposing stops delivery of a pending response once the fragment is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}

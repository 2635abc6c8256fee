/*
 * Shows a student's condition history for one of three subjects, switched by three tab views.
 * onCreateView resolves the vipId and a default subject, wires the views and adapter, then selects
 * the math tab, which sends the first request. Each tab click goes through selectSubject, which
 * restyles the tabs, passes the subject to the adapter and calls loadHistory. The response either
 * refills the shared historyList and refreshes the adapter, or swaps the list for the empty view.
 * A vipId passed through setArguments is used when present; otherwise the stored user preference
 * is used.
 */
package com.bralavio.user.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ConditionHistoryData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.ConditionHistoryAdapter;
import com.bralavio.user.adapter.SpaceItemDecoration;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionHistoryFragment extends BaseFragment {
    private String logTag = "PXqHistoryListFragment";
    private String vipId;
    private String subject;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private RecyclerView historyRecycler;
    private ViewGroup emptyView;
    private List<ConditionHistoryData> historyList = new ArrayList<>();
    private ConditionHistoryAdapter historyAdapter;

    /**
     * Runs before initViews so the adapter is built with the resolved vipId and a subject. A null
     * or empty vipId from the arguments falls back to UserPrefs.
     */
    private void initDefaults() {
        if (TextUtils.isEmpty(vipId)) {
            vipId = UserPrefs.getVipId();
        }
        // Math is the starting subject; selectSubject overwrites it whenever a tab is chosen.
        subject = getString(R.string.senior_math);
    }

    /**
     * Each tab maps to one fixed subject string. These listeners need the tab views that initViews
     * looks up, so they are attached after it.
     */
    private void setTabListeners() {
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(getString(R.string.senior_math));
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(getString(R.string.senior_chemistry));
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(getString(R.string.senior_physics));
            }
        });
    }

    private void initViews(View view) {
        firstTab = view.findViewById(R.id.tv_first);
        secondTab = view.findViewById(R.id.tv_second);
        thirdTab = view.findViewById(R.id.tv_third);
        historyRecycler = view.findViewById(R.id.rcycler_list);
        emptyView = view.findViewById(R.id.empty_view);
        // historyList is the same instance the adapter holds, so showHistory can refill it in
        // place and only needs notifyDataSetChanged.
        historyAdapter = new ConditionHistoryAdapter(getContext(), historyList, subject, vipId);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        historyRecycler.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(getContext(), 10.0F)));
        historyRecycler.setAdapter(historyAdapter);
        // This must come after the adapter is created, because selectSubject calls
        // historyAdapter.setSubject. It highlights math and starts the first load.
        selectSubject(getString(R.string.senior_math));
    }

    /**
     * 加载历史条件数据
     */
    private void loadHistory() {
        // The body is the JSON object {"vipId": ..., "subject": ...}, serialized with the
        // inherited gson and sent together with the stored token.
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        params.put("subject", this.subject);
        okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
        RetrofitClient.getInstance().getApiService().getLearningSituationHistory(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        showHistory(apiResponse);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the shared error handling runs first, then the list is
                        // replaced by the empty view. The old historyList contents are kept but
                        // hidden.
                        super.accept(throwable);
                        emptyView.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.GONE);
                    }
                });
    }

    private void showHistory(ApiResponse response) {
        Logger.debug(logTag, "msg = " + response.getMsg() + " data = " + response.getData());
        // Only code "999" counts as success here. Any other code shows the server message as a
        // toast and then the empty view.
        if ("999".equals(response.getCode())) {
            JsonArray array = response.getData().get("historyList").getAsJsonArray();
            // An empty historyList array is treated the same as no data: the empty view is shown
            // and the previous rows stay hidden behind it.
            if (array != null && array.size() != 0) {
                emptyView.setVisibility(View.GONE);
                historyRecycler.setVisibility(View.VISIBLE);
                // Clearing first makes a subject switch replace the rows instead of appending them
                // after the previous subject's results.
                historyList.clear();
                for (JsonElement e : array) {
                    historyList.add(gson.fromJson(e, ConditionHistoryData.class));
                }
                historyAdapter.notifyDataSetChanged();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
            }
        } else {
            ToastUtils.showToast(getContext(), response.getMsg());
            emptyView.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * 更改显示的历史纪录科目
     *
     * @param subject 指定科目
     */
    private void selectSubject(String subject) {
        // The subject is compared against the physics and chemistry strings. Any other value
        // highlights the first tab.
        this.subject = subject;
        // All three tabs are reset to the unselected look first, so exactly one is highlighted
        // after the branch below.
        firstTab.setBackground(null);
        secondTab.setBackground(null);
        thirdTab.setBackground(null);
        firstTab.setTextColor(getResources().getColor(R.color.color_737373));
        secondTab.setTextColor(getResources().getColor(R.color.color_737373));
        thirdTab.setTextColor(getResources().getColor(R.color.color_737373));
        if (subject.equals(getString(R.string.senior_physics))) {
            thirdTab.setBackgroundResource(R.drawable.shape_bg_association_student_selected);
            thirdTab.setTextColor(getResources().getColor(R.color.color_bottom_nav_selected));
        } else if (subject.equals(getString(R.string.senior_chemistry))) {
            secondTab.setBackgroundResource(R.drawable.shape_bg_association_student_selected);
            secondTab.setTextColor(getResources().getColor(R.color.color_bottom_nav_selected));
        } else {
            firstTab.setBackgroundResource(R.drawable.shape_bg_association_student_selected);
            firstTab.setTextColor(getResources().getColor(R.color.color_bottom_nav_selected));
        }
        // The adapter gets the new subject before the request goes out, so the rows built from the
        // next response use it.
        historyAdapter.setSubject(this.subject);
        loadHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_area_history_layout, container, false);
        initDefaults();
        initViews(root);
        setTabListeners();
        return root;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // Overwrites vipId. initDefaults replaces it only when this leaves it null or empty.
        vipId = args.getString("vipId");
    }
}

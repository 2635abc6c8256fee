/*
 * Lists the history of wrong-question records for one of three subject tabs. Each tab click
 * recolours the tabs and indicators, sets subject to that tab's string and calls loadHistory.
 * loadHistory clears the wrongQuestions list, which the adapter also holds, posts the subject and
 * vipId, and fills the list from the response. A counter, historyRequest, tags each request so
 * that only the newest reply or error updates the views. onCreate picks the starting tab from the
 * Intent's type field, defaulting to math, and triggers the first load by simulating a click on
 * that tab.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.WrongQuestionData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.WrongQuestionAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCuotiHistoryActivity extends BaseActivity {

    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;

    private View firstIndicator;
    private View secondIndicator;
    private View thirdIndicator;

    private RelativeLayout firstTabLayout;
    private RelativeLayout secondTabLayout;
    private RelativeLayout thirdTabLayout;

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private RelativeLayout loadingView;

    private WrongQuestionAdapter adapter;
    /**
     * This is the same list instance handed to WrongQuestionAdapter in initViews. loadHistory
     * changes it in place and notifies the adapter rather than replacing it.
     */
    private List<WrongQuestionData> wrongQuestions;
    private String subject;
    private Context context;
    /**
     * Incremented on each loadHistory call. A reply is applied only if its captured number still
     * matches, so switching tabs quickly discards the replies for earlier subjects.
     */
    private int historyRequest;

    private void loadHistory() {
        // Clearing and notifying before the request removes the previous subject's rows at once,
        // so they are never shown under the new tab.
        wrongQuestions.clear();
        adapter.notifyDataSetChanged();
        // Captured in a final local so the callbacks compare against the value at send time. For
        // example, clicking tab A and then tab B sends requests 1 and 2 and leaves historyRequest
        // at 2; when reply 1 arrives, 1 != 2 and it returns early.
        final int request = ++historyRequest;
        Map<String, Object> params = new HashMap<>();
        params.put("subject", subject);
        params.put("vipId", UserPrefs.getVipId());
        RetrofitClient.getInstance().getApiService().getWrongQuestionHistoryList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if (request != historyRequest) {
                            return;
                        }
                        // On a non-success status the server message is shown as a toast and the
                        // list stays empty, so the code below shows the empty view.
                        if ("success".equals(apiResponse.getStatus())) {
                            // On success the payload must contain a "wrongQuestionHistoryList"
                            // array; each element is parsed into a WrongQuestionData row.
                            for (JsonElement element : apiResponse.getData().get("wrongQuestionHistoryList").getAsJsonArray()) {
                                WrongQuestionData data = gson.fromJson(element, WrongQuestionData.class);
                                wrongQuestions.add(data);
                            }
                        } else {
                            ToastUtils.showToast(context, apiResponse.getMessage());
                        }

                        if (wrongQuestions.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            adapter.setSubject(subject);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // A failure of a superseded request is still passed to ErrorConsumer
                        // above, but it does not touch the views.
                        if (request != historyRequest) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                });
    }

    private void initViews() {
        firstTab = findViewById(R.id.first_tab);
        secondTab = findViewById(R.id.second_tab);
        thirdTab = findViewById(R.id.third_tab);

        firstIndicator = findViewById(R.id.first_indicator);
        secondIndicator = findViewById(R.id.second_indicator);
        thirdIndicator = findViewById(R.id.third_indicator);

        firstTabLayout = findViewById(R.id.first_tab_layout);
        secondTabLayout = findViewById(R.id.second_tab_layout);
        thirdTabLayout = findViewById(R.id.third_tab_layout);

        recyclerView = findViewById(R.id.cuoti_history_list);
        emptyView = findViewById(R.id.cuoti_history_empty);
        loadingView = findViewById(R.id.cuoti_history_loading);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        wrongQuestions = new ArrayList<>();
        adapter = new WrongQuestionAdapter(context, wrongQuestions);
        recyclerView.setAdapter(adapter);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.cuoti_history_back:
                finish();
                break;
            case R.id.first_tab_layout:
                // A tab reloads only when its indicator is INVISIBLE, meaning it is not the active
                // tab, so clicking the active tab does nothing. The first performClick in onCreate
                // loads data only if the layout starts this indicator invisible.
                if (firstIndicator.getVisibility() == View.INVISIBLE) {
                    firstTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    firstIndicator.setVisibility(View.VISIBLE);
                    secondTab.setTextColor(getResources().getColor(R.color.color333));
                    secondIndicator.setVisibility(View.INVISIBLE);
                    thirdTab.setTextColor(getResources().getColor(R.color.color333));
                    thirdIndicator.setVisibility(View.INVISIBLE);
                    // The subject sent to the server is the localized string resource, the same
                    // value onCreate compares against the Intent type.
                    subject = getString(R.string.math);
                    loadHistory();
                }
                break;
            case R.id.second_tab_layout:
                if (secondIndicator.getVisibility() == View.INVISIBLE) {
                    secondTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    secondIndicator.setVisibility(View.VISIBLE);
                    firstTab.setTextColor(getResources().getColor(R.color.color333));
                    firstIndicator.setVisibility(View.INVISIBLE);
                    thirdTab.setTextColor(getResources().getColor(R.color.color333));
                    thirdIndicator.setVisibility(View.INVISIBLE);
                    subject = getString(R.string.chinese);
                    loadHistory();
                }
                break;
            case R.id.third_tab_layout:
                if (thirdIndicator.getVisibility() == View.INVISIBLE) {
                    thirdTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    thirdIndicator.setVisibility(View.VISIBLE);
                    firstTab.setTextColor(getResources().getColor(R.color.color333));
                    firstIndicator.setVisibility(View.INVISIBLE);
                    secondTab.setTextColor(getResources().getColor(R.color.color333));
                    secondIndicator.setVisibility(View.INVISIBLE);
                    subject = getString(R.string.english);
                    loadHistory();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_cuoti_history);
        context = this;
        // initViews must run first, because it creates the list and adapter that the simulated tab
        // click below uses through loadHistory.
        initViews();
        // The Intent's type field carries the subject name; an empty or missing value means math.
        if (TextUtils.isEmpty(getIntent().getType())) {
            subject = getString(R.string.math);
        } else {
            subject = getIntent().getType();
        }

        // Any type that is not the chinese or english string selects the first tab, and that tab's
        // click then resets subject to the math string.
        if (getString(R.string.chinese).equals(subject)) {
            secondTabLayout.performClick();
        } else if (getString(R.string.english).equals(subject)) {
            thirdTabLayout.performClick();
        } else {
            firstTabLayout.performClick();
        }
    }
}

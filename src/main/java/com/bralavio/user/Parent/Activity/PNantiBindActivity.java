/*
 * Shows a parent's answered problem pictures for one subject, picked with three tabs, loading them
 * page by page from getAnsweredProblemList into a load-more list or an empty view. onCreate
 * resolves vipId, subject and type from the intent, then clicks the matching tab, and that click
 * starts the first load. Swipe refresh, load-more, tab clicks and the return from
 * TeacherDetailActivity all go through loadData, which posts a JSON page request and passes each
 * reply to handleResponse to fill problemList, advance page and switch load-more on or off. The
 * fields page, subject and disposable are shared by all of these paths, and teacherEntryLayout's
 * visibility also serves as the mode flag that handleResponse and doClick read.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ProblemItemData;
import com.bralavio.user.Parent.Data.TeacherItemData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.adapter.ProblemPictureAdapter;
import com.bralavio.user.adapter.TeacherAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PNantiBindActivity extends BaseActivity {

    private RelativeLayout firstTab, secondTab, thirdTab;
    private TextView firstTabText, secondTabText, thirdTabText;
    private View firstTabIndicator, secondTabIndicator, thirdTabIndicator;
    private RecyclerView recyclerView;
    private TeacherAdapter teacherAdapter;
    /**
     * subject is sent with every request and is overwritten by each tab click; vipId comes from
     * the intent or, when empty, from UserPrefs; maxCreateTime is set once in onCreate.
     */
    private String subject, vipId,maxCreateTime;
    private ViewGroup topLayout, emptyLayout, bottomLayout, teacherEntryLayout, listContainer;
    private List<TeacherItemData> teacherList = new ArrayList<>();
    /**
     * page is the next page to request: reset to 1 before each fresh load, and raised by
     * handleResponse only after a full page of 10. type is 0 when the intent carried no subject
     * and 1 otherwise, and nothing here changes it after onCreate.
     */
    private int page = 1, type;
    private PullLoadMoreRecyclerView pullLoadMoreList;
    private ProblemPictureAdapter problemAdapter;
    private List<ProblemItemData> problemList = new ArrayList<>();
    private RelativeLayout loadingLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommenToolBar toolBar;
    /**
     * Holds the request in flight so a newer load or onDestroy can cancel it.
     */
    private Disposable disposable;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pnianti);
        initViews();
        // Captured once and sent with every request from this screen, so first pages, refreshes
        // and later pages are all asked against the same cutoff time.
        maxCreateTime = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        boolean isMain = getIntent().getBooleanExtra("isMain", false);
        vipId = getIntent().getStringExtra("vipId");
        if (TextUtils.isEmpty(vipId)) {
            // An empty or absent vipId extra falls back to the stored user.
            vipId = UserPrefs.getVipId();
        }
        // An empty or missing subject extra means the Chinese subject with type 0; any given
        // subject keeps type 1.
        if (TextUtils.isEmpty(getIntent().getStringExtra("subject"))) {
            subject = getString(R.string.subject_chinese);
            type = 0;
        } else {
            subject = getIntent().getStringExtra("subject");
            type = 1;
        }
        // performClick runs the tab's click handler, which in doClick sets subject from the string
        // resource, resets page and starts the first load. This happens only if that tab's
        // indicator is still INVISIBLE. A subject matching neither math nor English selects the
        // first tab, so subject becomes the Chinese string while type stays 1.
        if (getString(R.string.subject_math).equals(subject)) {
            secondTab.performClick();
        } else if (getString(R.string.subject_english).equals(subject)) {
            thirdTab.performClick();
        } else {
            firstTab.performClick();
        }

    }

    private void initViews() {
        topLayout = findViewById(R.id.top_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        ViewGroup contentLayout = findViewById(R.id.content_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        teacherEntryLayout = findViewById(R.id.teacher_entry_layout);
        firstTab = findViewById(R.id.first_tab);
        secondTab = findViewById(R.id.second_tab);
        thirdTab = findViewById(R.id.third_tab);
        toolBar = findViewById(R.id.custom_toolbar);

        firstTabText = findViewById(R.id.item_text);
        secondTabText = findViewById(R.id.item_text1);
        thirdTabText = findViewById(R.id.item_text2);
        firstTabIndicator = findViewById(R.id.indicator);
        secondTabIndicator = findViewById(R.id.indicator1);
        thirdTabIndicator = findViewById(R.id.indicator2);
        ImageView teacherIcon = findViewById(R.id.teacher_icon);
        recyclerView = findViewById(R.id.recycler_view);
        listContainer = findViewById(R.id.layout_container);
        RoundImageView teacherImageView = findViewById(R.id.teacher_image);
        TextView teacherName = findViewById(R.id.name);
        pullLoadMoreList = findViewById(R.id.pull_more_list);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        TextView viewMoreTeacherTextView = findViewById(R.id.view_more_teacher);
//        問題圖片列表滑動
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1 and ends any pending load-more state
                // before replacing the list.
                page = 1;
                pullLoadMoreList.setPullLoadMoreCompleted();
                loadData(false);
            }
        });
//        老師解答
        teacherAdapter = new TeacherAdapter(this, teacherList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(teacherAdapter);
//        問題圖片列表滑動
        problemAdapter = new ProblemPictureAdapter(PNantiBindActivity.this, problemList);
        pullLoadMoreList.setLinearLayout();
        // Pull-to-refresh on this list is turned off, so refreshing goes through the surrounding
        // SwipeRefreshLayout; load-more stays under handleResponse's control.
        pullLoadMoreList.setPullRefreshEnable(false);
        pullLoadMoreList.setIsRefresh(false);
        pullLoadMoreList.setAdapter(problemAdapter);
        pullLoadMoreList.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the current page, which handleResponse has already advanced past the
                // last full page it received.
                loadData(true);
            }

            @Override
            public void onRefresh() {
                page = 1;
                loadData(false);
            }

        });

        toolBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Used in edit mode to swap the list container for the swipe-refresh area.
     */
    private void showSwipeRefresh() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
    }


    /**
     * Builds the page request from the shared fields and subscribes. On success it stops every
     * loading indicator before handleResponse runs, so a failed or rejected reply never leaves a
     * spinner showing; loadMore tells handleResponse whether to append or replace.
     */
    private void loadData(final boolean loadMore) {

        Map<String, Object> jsonMap = new HashMap<>();
        // The server page size is 10, which is the figure handleResponse compares against to
        // decide whether more pages exist.
        jsonMap.put("pageNo", page);
        jsonMap.put("pageSize", 10);
        jsonMap.put("maxCreateTime", maxCreateTime);
        jsonMap.put("vipId", vipId);
        jsonMap.put("subject", subject);
        jsonMap.put("type", type);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(jsonMap));
        Logger.log("PNantiBindActivity", "initData map = " + jsonMap.toString());
        // Cancelling the previous subscription means only the latest request updates the screen,
        // so a late reply for an earlier tab cannot be appended under a new subject.
        if (disposable != null) {
            disposable.dispose();
        }
        // Both callbacks change views, so they rely on the transformer to deliver results on the
        // main thread.
        disposable = RetrofitClient.getInstance().getApiService().getAnsweredProblemList(UserPrefs.getToken(), body).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse apiResponse) {
                loadingLayout.setVisibility(View.GONE);
                Logger.log("PNantiBindActivity", "initData code = " + apiResponse.getCode());
                swipeRefreshLayout.setRefreshing(false);
                pullLoadMoreList.setPullLoadMoreCompleted();
                handleResponse(apiResponse, loadMore);
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // ErrorConsumer handles the error first. page and the lists stay as they were, so
                // the next load repeats the same page.
                super.accept(throwable);
                loadingLayout.setVisibility(View.GONE);
                pullLoadMoreList.setPullLoadMoreCompleted();
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * Only a "999" code is applied. The "list" array is parsed into problemList, the load-more
     * state is chosen from its size, and the list or the empty view is shown.
     */
    private void handleResponse(ApiResponse apiResponse, boolean loadMore) {
        // "999" marks a successful response
        if (!"999".equals(apiResponse.getCode())) {
            // A rejected reply only shows the server message, so the list on screen stays as it
            // was.
            Toast.makeText(this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.log("PNantiBindActivity", "jsonObject = " + apiResponse.getData());

        // A fresh load replaces the list and a load-more appends to it.
        if (!loadMore) {
            problemList.clear();
        }
        teacherList.clear();
        JsonElement problemJsonElement = apiResponse.getData().get("list");
        int size;
        if (problemJsonElement != null) {
            if (problemJsonElement.isJsonArray()) {
                size = problemJsonElement.getAsJsonArray().size();
            }
        }
        // A GONE teacherEntryLayout means list mode, so the top bar is restored and the toolbar
        // hidden.
        if (teacherEntryLayout.getVisibility() == View.GONE) {
            topLayout.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.GONE);
        }
        if (problemJsonElement != null) {
            if (problemJsonElement.isJsonArray()) {
                JsonArray problemJsonArray = problemJsonElement.getAsJsonArray();
                size = problemJsonArray.size();
                // An empty page disables load-more. After a refresh the list was already cleared,
                // so the empty view is shown below.
                if (size == 0) {
                    problemAdapter.notifyDataSetChanged();
                    pullLoadMoreList.setPushRefreshEnable(false);
                } else {
                    // A full page implies there may be more. For example, 10 items on page 1 set
                    // page to 2 and enable load-more, while 7 items leave page at 1 and disable
                    // it.
                    if (size == 10) {
                        page++;
                        pullLoadMoreList.setPushRefreshEnable(true);
                    } else {
                        pullLoadMoreList.setPushRefreshEnable(false);
                    }
                    for (JsonElement element : problemJsonArray) {
                        ProblemItemData problemItemData = gson.fromJson(element, ProblemItemData.class);
                        // Elements that deserialise to null are skipped, so problemList can grow
                        // by fewer than size.
                        if (problemItemData != null) {
                            problemList.add(problemItemData);
                        }
                    }

                }
            }
        }
        // The visibility check uses the whole accumulated list, so a short or missing page during
        // load-more still keeps the earlier items visible.
        if (problemList.size() > 0) {
            pullLoadMoreList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            problemAdapter.notifyDataSetChanged();
        } else {
            pullLoadMoreList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * true shows the teacher-entry layout with toolbar, swipe area and bottom bar. false returns
     * to list mode and reloads with loadMore false, so problemList is replaced.
     */
    private void switchMode(boolean isEditMode) {
        if (isEditMode) {
            toolBar.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            teacherEntryLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Beyond the visibility set above, this also hides listContainer.
            showSwipeRefresh();
        } else {
            toolBar.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            teacherEntryLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadData(false);
        }
    }


    /**
     * Click handler receiving views by id; the tab cases are also driven from onCreate through
     * performClick.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.view_more_teacher:
                switchMode(true);
                break;
            case R.id.all_problems:
                startActivity(new Intent(this, PNantiListActivity.class));
                break;
            case R.id.first_tab:
                // The indicator acts as the selected flag, so clicking the tab that is already
                // selected does nothing and starts no reload.
                if (firstTabIndicator.getVisibility() == View.INVISIBLE) {
                    firstTabText.setTextColor(getResources().getColor(R.color.selectedTabColor));
                    firstTabIndicator.setVisibility(View.VISIBLE);
                    secondTabText.setTextColor(getResources().getColor(R.color.normalTabColor));
                    secondTabIndicator.setVisibility(View.INVISIBLE);
                    thirdTabText.setTextColor(getResources().getColor(R.color.normalTabColor));
                    thirdTabIndicator.setVisibility(View.INVISIBLE);
                    subject = getString(R.string.subject_chinese);
                    page = 1;
                    // loadData only starts an asynchronous request, so telling the adapter the
                    // subject right after it still happens before the reply is applied.
                    loadData(false);
                    teacherAdapter.setSubject(subject);
                }
                break;
            case R.id.second_tab:
                if (secondTabIndicator.getVisibility() == View.INVISIBLE) {
                    secondTabText.setTextColor(getResources().getColor(R.color.selectedTabColor));
                    secondTabIndicator.setVisibility(View.VISIBLE);
                    firstTabText.setTextColor(getResources().getColor(R.color.normalTabColor));
                    firstTabIndicator.setVisibility(View.INVISIBLE);
                    thirdTabText.setTextColor(getResources().getColor(R.color.normalTabColor));
                    thirdTabIndicator.setVisibility(View.INVISIBLE);
                    subject = getString(R.string.subject_math);
                    page = 1;
                    loadData(false);
                    teacherAdapter.setSubject(subject);
                }
                break;
            case R.id.third_tab:
                if (thirdTabIndicator.getVisibility() == View.INVISIBLE) {
                    thirdTabText.setTextColor(getResources().getColor(R.color.selectedTabColor));
                    thirdTabIndicator.setVisibility(View.VISIBLE);
                    firstTabText.setTextColor(getResources().getColor(R.color.normalTabColor));
                    firstTabIndicator.setVisibility(View.INVISIBLE);
                    secondTabText.setTextColor(getResources().getColor(R.color.normalTabColor));
                    secondTabIndicator.setVisibility(View.INVISIBLE);
                    subject = getString(R.string.subject_english);
                    page = 1;
                    loadData(false);
                    teacherAdapter.setSubject(subject);
                }
                break;

            case R.id.teacher_image:
                // The teacher detail screen opens only in list mode, with the current subject and
                // request code 0.
                if (teacherEntryLayout.getVisibility() == View.GONE) {
                    Intent intent = new Intent(this, TeacherDetailActivity.class);
                    intent.putExtra("subject", subject);
                    startActivityForResult(intent, 0);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        page = 1;
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops a pending reply from touching views after the activity is
        // destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}

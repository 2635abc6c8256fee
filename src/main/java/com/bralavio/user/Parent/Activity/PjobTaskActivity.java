/*
 * Parent screen for a child's homework: three subject tiles for today's task, a paged history list
 * and a service-validity banner. onCreate builds the views and starts loadTodayHomework. Both of
 * its callbacks go on to loadHistoryHomework, so today's tiles and a history page are fetched
 * together. Pull-to-refresh and scrolling to the end of the list rerun that same chain. pageNo is
 * the shared cursor: a refresh resets it to 1, and showHistoryList moves it forward only when a
 * page brings items. onResume fetches the child profile, which sets the banner and the adapter's
 * main flag; a tile needs that profile before it can open the upload detail screen.
 */
package com.bralavio.user.Parent.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.Parent.Data.PTaskData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.FullyLinearLayoutManager;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.SpaceItemDecoration;
import com.bralavio.user.adapter.SubjectTaskAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PjobTaskActivity extends BaseActivity {

    private ImageView subject1Icon, subject2Icon, subject3Icon;
    private TextView subject1Text, subject2Text, subject3Text;
    private ImageView subject1Badge, subject2Badge, subject3Badge;
    private LinearLayout todayTaskLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView taskList;
    private RelativeLayout validityLayout, renewLayout;
    private TextView validityText;
    private LinearLayout emptyLayout, extraTaskLayout;
    private Context context;
    private SubjectTaskAdapter taskAdapter;
    /**
     * Shared with taskAdapter. initViews replaces this initial list before the adapter is created,
     * and after that the list is only cleared or appended to.
     */
    private List<PTaskData.SujectTaskObject> taskItems = new ArrayList<>();
    private String logTag = "PjobTaskActivity";
    private PTaskData.TodayTask todayTask;
    /**
     * The next history page to request, starting at 1.
     */
    private int pageNo;
    private int pageSize;
    private LinearLayout listContainer;
    /**
     * Null until the first successful getMyChildInfo reply. The banner logic and the can-upload
     * tile clicks both read it.
     */
    private PSettingsChildInfo childInfo;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;

    /**
     * Localized subject names read from resources. bindTodayTask updates a tile only when a
     * subject string from the server equals one of these exactly.
     */
    private String mainSubjectName;
    private String secondSubjectName;
    private String thirdSubjectName;
    private String fourthSubjectName;
    private String fifthSubjectName;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjob_task);

        context = this;
        initViews();
        // Only today's task and history are loaded here. The child profile comes from onResume,
        // which runs after onCreate.
        loadTodayHomework();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen resumes, so the banner and the adapter's main flag are
        // recomputed every time.
        loadChildInfo();
    }

    @SuppressLint("WrongViewCast")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingGif = (GifView) findViewById(R.id.loadingGif);
        taskList = (RecyclerView) findViewById(R.id.taskList);
        subject1Icon = (ImageView) findViewById(R.id.subject1Icon);
        subject2Icon = (ImageView) findViewById(R.id.subject2Icon);
        subject3Icon = (ImageView) findViewById(R.id.subject3Icon);
        subject1Badge = (ImageView) findViewById(R.id.subject1Badge);
        subject2Badge = (ImageView) findViewById(R.id.subject2Badge);
        subject3Badge = (ImageView) findViewById(R.id.subject3Badge);
        validityText = (TextView) findViewById(R.id.validityText);
        todayTaskLayout = (LinearLayout) findViewById(R.id.todayTaskLayout);
        subject1Text = (TextView) findViewById(R.id.subject1Text);
        subject2Text = (TextView) findViewById(R.id.subject2Text);
        subject3Text = (TextView) findViewById(R.id.subject3Text);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        listContainer = (LinearLayout) findViewById(R.id.listContainer);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        extraTaskLayout = (LinearLayout) findViewById(R.id.extraTaskLayout);
        validityLayout = (RelativeLayout) findViewById(R.id.focusToRemindLayout);
        renewLayout = (RelativeLayout) findViewById(R.id.focusGoOrderLayout);

        // The scroll listener below casts this manager to LinearLayoutManager, so any replacement
        // must stay that type.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        taskList.setLayoutManager(linearLayoutManager);
        taskList.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(context, 5)));
        // A fresh list replaces the field's initial value before the adapter receives it, so the
        // adapter and this activity share this instance from here on.
        taskItems = new ArrayList<>();
        taskAdapter = new SubjectTaskAdapter(context, taskItems);
        taskList.setAdapter(taskAdapter);
        taskList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    Logger.debug("LoadMoreRecyclerView", "ChildCount: " + (layoutManager.getChildCount() + " lastvisiblePosition: " + lastVisibleItemPosition + " ItemCount: " + layoutManager.getItemCount()));
                    // Loads more when scrolling stops with the last item visible. For example,
                    // with 10 items, 6 children laid out and last visible position 9, the checks 9
                    // >= 9 and 10 >= 6 both pass. An empty list has no children and never triggers
                    // this.
                    if (layoutManager.getChildCount() > 0
                            && lastVisibleItemPosition >= layoutManager.getItemCount() - 1 && layoutManager.getItemCount() >= layoutManager.getChildCount()) {
                        // Reruns the whole chain, so today's tiles are fetched again along with
                        // history at the current pageNo.
                        loadTodayHomework();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        taskList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves touch handling to the RecyclerView itself.
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reruns the same today-then-history chain from the first page.
                pageNo = 1;
                loadTodayHomework();
            }
        });
        validityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        loadingGif.setImageResource(R.drawable.loading);

        // Set here so the first request from onCreate asks for page 1 with ten items per page.
        pageNo = 1;
        pageSize = 10;

        mainSubjectName=getString(R.string.subject_math);
        secondSubjectName=getString(R.string.subject_cn);
        thirdSubjectName=getString(R.string.subject_en);
        fourthSubjectName=getString(R.string.subject_english_language_art);
        fifthSubjectName=getString(R.string.subject_biology);

        // childInfo is still null when this runs from onCreate, so the call throws and the catch
        // hides both banners until loadChildInfo supplies a profile.
        try {
            updateValidity(childInfo.getZybEndDate());
        }catch(Exception e){
            validityLayout.setVisibility(View.GONE);
            renewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The end date arrives in seconds and is multiplied by 1000 before formatting. For a child
     * that is not the main one, the banner is left untouched; a zero end date hides only the
     * reminder.
     */
    private void updateValidity(long zybEndDate) throws Exception{
        if (!childInfo.getIsMain()) {
            return;
        }
        if(0==zybEndDate){
            validityLayout.setVisibility(View.GONE);
            return;
        }
        // The end date and the current time pass through the same format-then-parse round trip, so
        // both are compared at the precision of the formatted date.
        long day = DateUtils.parseDate(DateUtils.formatDate(Long.valueOf(zybEndDate) * 1000));
        long today = DateUtils.parseDate(DateUtils.formatDate(System.currentTimeMillis()));
        Logger.info(logTag, "day:" + day + ",today:" + today);
        // An unexpired date with a nonzero service flag leads to either the reminder or nothing.
        // An expired date, or a flag of 0, shows the goodbye text.
        if (today <= day && childInfo.getIsZybService() != 0) {
            // remind when the service ends within six days
            if ((day - today) <= 86400000 * 6) {
                // 86400000 is one day in milliseconds, so six days is 518,400,000, which is within
                // int range. For example, an end date three days ahead gives a gap of 259,200,000
                // and shows the reminder.
                validityLayout.setVisibility(View.VISIBLE);
                renewLayout.setVisibility(View.GONE);


                // The reminder text is filled with the child's name and the end date formatted
                // from the seconds value.
                validityText.setText(String.format(getString(R.string.focus_remind), childInfo.getChildName(), DateUtils.formatDate(Long.valueOf(Long.valueOf(zybEndDate) * 1000))));
            } else {
                validityLayout.setVisibility(View.GONE);
                renewLayout.setVisibility(View.GONE);
            }
        } else {
            // Each branch that sets the banner keeps renewLayout hidden.
            validityLayout.setVisibility(View.VISIBLE);
            renewLayout.setVisibility(View.GONE);
            validityText.setText(String.format(getString(R.string.focus_goodbye), childInfo.getChildName()));
        }
    }

    private void updateSubjectStatus(boolean isFinish, PTaskData.SubjectTaskList task, TextView textView, ImageView badge, ImageView icon) {
        // Status codes map to tile states. 2 and 4 both ask for a re-upload, and 4 also shows the
        // badge. 3 allows an upload, 7 means closed, and 1 or any unknown code shows waiting.
        int status = task.getStatus();
        switch (status) {
            case 2:
                badge.setVisibility(View.GONE);
                textView.setText(getString(R.string.need_reupload));
                icon.setImageResource(R.drawable.prj_subject_no_pass);
                break;
            case 3:
                badge.setVisibility(View.GONE);
                textView.setText(getString(R.string.can_upload));
                icon.setImageResource(R.drawable.prj_subject_pass);
                break;
            case 4:
                badge.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.need_reupload));
                icon.setImageResource(R.drawable.prj_subject_no_pass);
                break;
            case 7:
                badge.setVisibility(View.GONE);
                textView.setText(getString(R.string.task_closed));
                icon.setImageResource(R.drawable.prj_subject_task_closed);
                break;
            case 1:
            default:
                badge.setVisibility(View.GONE);
                textView.setText(getString(R.string.wait_complete));
                icon.setImageResource(R.drawable.prj_subject_unfinish);
                break;
        }
    }

    private void loadHistoryHomework() {
        // Requests one history page at the current pageNo and pageSize, limited by the current
        // time as maxCreateTime. On a rejection or error, the list is hidden only when nothing has
        // been shown yet, so pages already loaded stay on screen.
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("maxCreateTime", DateUtils.getCurrentTime());
        RetrofitClient.getInstance().getApiService().getHistoryHomeworkTasks(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
                                                                                                                                                                 public void accept(ApiResponse responseResult) throws Exception {
                                                                                                                                                                     // The loading overlay and the refresh spinner both
                                                                                                                                                                     // end on any reply.
                                                                                                                                                                     loadingLayout.setVisibility(View.GONE);
                                                                                                                                                                     refreshLayout.setRefreshing(false);
                                                                                                                                                                     Logger.info(logTag, "findHistoryHomeworkTask data=" + responseResult);
                                                                                                                                                                     if ("success".equals(responseResult.getResult())) {
                                                                                                                                                                         JsonElement list = responseResult.getData().get("list");
                                                                                                                                                                         showHistoryList(list);
                                                                                                                                                                     } else {
                                                                                                                                                                         if (taskItems.isEmpty()) {
                                                                                                                                                                             taskList.setVisibility(View.GONE);
                                                                                                                                                                         }
                                                                                                                                                                         ToastUtils.showToast(context, responseResult.getMessage());
                                                                                                                                                                     }
                                                                                                                                                                 }
                                                                                                                                                             },
                        new ErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (taskItems.isEmpty()) {
                                    taskList.setVisibility(View.GONE);
                                }
                                Logger.info(logTag, "findHistoryHomeworkTask throwable=" + throwable);
                                refreshLayout.setRefreshing(false);
                                loadingLayout.setVisibility(View.GONE);
                                // The views are reset before the base error handling runs.
                                super.accept(throwable);
                            }
                        });
    }

    private void loadTodayHomework() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId",  UserPrefs.getVipId());
        RetrofitClient.getInstance().getApiService().findTodayHomeworkTasks(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            public void accept(ApiResponse responseResult) throws Exception {
                Logger.info(logTag, "findTodayHomeworkTask data=" + responseResult);
                // History is requested before today's reply is handled, so the history call is
                // already made even if the binding below throws.
                loadHistoryHomework();
                if ("success".equals(responseResult.getResult())) {
                    JsonElement json = responseResult.getData() == null ? null : responseResult.getData().get("todayTask");
                    // Missing data or a missing or null "todayTask" leaves todayTask null.
                    todayTask = (json == null || json.isJsonNull()) ? null : BaseActivity.gson.fromJson(json.getAsJsonObject(), PTaskData.TodayTask.class);
                    bindTodayTask(todayTask);
                } else {
                    // A rejected reply hides today's tiles and shows the server message. History
                    // was already requested above.
                    todayTaskLayout.setVisibility(View.GONE);
                    ToastUtils.showToast(context, responseResult.getMessage());
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A network failure also hides the tiles and then falls through to the history
                // load.
                todayTaskLayout.setVisibility(View.GONE);
                Logger.info(logTag, "findTodayHomeworkTask throwable=" + throwable);
                loadHistoryHomework();
                super.accept(throwable);
            }
        });
    }

    private void showHistoryList(JsonElement ele) {
        // Page 1 replaces the list; later pages append to it.
        if (pageNo == 1) {
            taskItems.clear();
        }
        List<PTaskData.SujectTaskObject> list = new ArrayList<>();
        // A null element gives an empty page. Any element that is not an array makes
        // getAsJsonArray throw.
        if (ele != null) {
            for (JsonElement e : ele.getAsJsonArray()) {
                list.add(BaseActivity.gson.fromJson(e, PTaskData.SujectTaskObject.class));
            }
        }
        // For example, a page 1 with 10 items shows them and moves pageNo to 2. An empty page 2
        // then keeps those 10 items and leaves pageNo at 2, so the next scroll to the end asks for
        // page 2 again.
        if (list.size() > 0) {
            taskItems.addAll(list);
            emptyLayout.setVisibility(View.GONE);
            taskList.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
            taskAdapter.notifyDataSetChanged();
            pageNo++;
        } else if (taskItems.size() < 1) {
            taskList.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
        }
    }

    private void bindTodayTask(PTaskData.TodayTask task) {
        // Each subject entry updates at most one of the three tiles, matched by exact name. The
        // fourth and fifth subjects only reveal the extra-task area, and any other subject is
        // ignored. getSubjectTaskList must hold an array, or the loop throws.
        if (task == null) {
            todayTaskLayout.setVisibility(View.GONE);
        } else {
            todayTaskLayout.setVisibility(View.VISIBLE);
            JsonElement ele = task.getSubjectTaskList();
            PTaskData.SubjectTaskList subjectTask;
            for (JsonElement e : ele.getAsJsonArray()) {
                subjectTask = BaseActivity.gson.fromJson(e, PTaskData.SubjectTaskList.class);
                // A tile whose subject is absent from this reply keeps whatever state it showed
                // before.
                if (subjectTask.getSubject().equals(mainSubjectName)) {
                    updateSubjectStatus(task.isFinishFlag(), subjectTask, subject1Text, subject1Badge, subject1Icon);
                } else if (subjectTask.getSubject().equals(secondSubjectName)) {
                    updateSubjectStatus(task.isFinishFlag(), subjectTask, subject2Text, subject2Badge, subject2Icon);
                } else if (subjectTask.getSubject().equals(thirdSubjectName)) {
                    updateSubjectStatus(task.isFinishFlag(), subjectTask, subject3Text, subject3Badge, subject3Icon);
                } else if (subjectTask.getSubject().equals(fourthSubjectName)) {
                    extraTaskLayout.setVisibility(View.VISIBLE);
                }else if (subjectTask.getSubject().equals(fifthSubjectName)) {
                    extraTaskLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadChildInfo() {
        Map<String, Object> params = new HashMap<>();
        // Before the first profile arrives, the stored vip id is sent; after that, the profile's
        // own id is sent.
        if (childInfo == null) {
            params.put("vipId", UserPrefs.getVipId());
        } else {
            params.put("vipId", childInfo.getVipId());
        }
        RetrofitClient.getInstance().getApiService().getMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(params)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse responseResult) throws Exception {
                if ("success".equals(responseResult.getResult())) {
                    // The whole data object is mapped to the profile and replaces the previous
                    // one.
                    childInfo = BaseActivity.gson.fromJson(responseResult.getData(), PSettingsChildInfo.class);
                    if (null != childInfo) {
                        try{
                            // If updateValidity throws, setMain is skipped and both banners are
                            // hidden.
                            updateValidity(childInfo.getZybEndDate());
                            taskAdapter.setMain(childInfo.getIsMain());
                        }catch(Exception e){
                            validityLayout.setVisibility(View.GONE);
                            renewLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures go only to the base handler, and childInfo keeps its previous
                        // value.
                        super.accept(throwable);
                    }
                }
        );
    }

    public void doClick(View view) {
        // One intent serves all three tiles. Each case fills it the same way, with its own
        // subject.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.subject1Layout:
                // Any tile text other than the can-upload string opens the photo list for unpassed
                // work, with the subject passed as an extra. Only the can-upload state leads to
                // the detail screen.
                if (!subject1Text.getText().equals(getString(R.string.can_upload))) {
                    intent.setClass(context, PPhotoListActivity.class);
                    intent.setType(getString(R.string.find_unpass_h_order));
                    intent.putExtra("subject", getString(R.string.subject_math));
                } else {
                    // Without a profile, the tap only starts a fetch and opens nothing. A later
                    // tap, after the profile arrives, opens the detail screen.
                    if (childInfo == null) {
                        loadChildInfo();
                        break;
                    }
                    intent.setClass(context, PJobDetailActivity.class);
                    intent.putExtra("current_is_main", childInfo.getIsMain());
                    intent.putExtra("task_date", DateUtils.formatDate(null));
                    // On this branch the subject travels as the intent type, unlike the photo-list
                    // branch, which passes it as an extra.
                    intent.setType(getString(R.string.subject_math));
                }
                startActivity(intent);
                break;
            case R.id.subject2Layout:
                // Same flow as the first tile, for the second subject.
                if (!subject2Text.getText().equals(getString(R.string.can_upload))) {
                    intent.setClass(context, PPhotoListActivity.class);
                    intent.setType(getString(R.string.find_unpass_h_order));
                    intent.putExtra("subject", getString(R.string.subject_cn));
                } else {
                    if (childInfo == null) {
                        loadChildInfo();
                        break;
                    }
                    intent.setClass(context, PJobDetailActivity.class);
                    intent.putExtra("current_is_main", childInfo.getIsMain());
                    intent.putExtra("task_date", DateUtils.formatDate(null));
                    intent.setType(getString(R.string.subject_cn));
                }
                startActivity(intent);
                break;
            case R.id.subject3Layout:
                // Same flow as the first tile, for the third subject.
                if (!subject3Text.getText().equals(getString(R.string.can_upload))) {
                    intent.setClass(context, PPhotoListActivity.class);
                    intent.setType(getString(R.string.find_unpass_h_order));
                    intent.putExtra("subject", getString(R.string.subject_en));
                } else {
                    if (childInfo == null) {
                        loadChildInfo();
                        break;
                    }
                    intent.setClass(context, PJobDetailActivity.class);
                    intent.putExtra("current_is_main", childInfo.getIsMain());
                    intent.putExtra("task_date", DateUtils.formatDate(null));
                    intent.setType(getString(R.string.subject_en));
                }
                startActivity(intent);
                break;
        }
    }
}

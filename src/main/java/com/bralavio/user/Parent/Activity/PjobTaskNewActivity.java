/*
 * Shows a parent one child's homework: today's math, Chinese and English tasks as status tiles, a
 * list of past homework, and a hint about when the child's service ends or has ended. The child
 * comes from the launching Intent; when it is absent, each request uses the logged-in user's vipId
 * instead. onCreate binds views first, then starts the settings request and the today request.
 * Both the today request's success handler and its error handler start the history request, and
 * the loading dialog opened for today is dismissed in the history handlers.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.HisTaskData;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.Parent.Data.SubjectTaskData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.HisTaskAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 家长端，家庭作业（新）
 */
public class PjobTaskNewActivity extends BaseActivity {
    private TextView zybHintView;
    private ImageView mathIv, mathPhotoIv, chineseIv, chinesePhotoIv, elnglishIv, englishPhotoIv;
    private TextView mathStatusTv, chineseStatusTv, englishStatusTv;
    private RecyclerView hisRecyclerView;
    private RelativeLayout mathLayout, chineseLayout, englishLayout;
    /**
     * Container for the three subject tiles; hidden whenever today has no tasks or the request
     * fails.
     */
    private LinearLayout mTodayTask;

    private Context context;
    private HisTaskAdapter adapter;
    /**
     * Filled by loadChildSettings and read by showZybEndDate for the service flag and child name,
     * which is only called after this is set.
     */
    private PSettingsChildInfo settingsChildInfo;
    /**
     * Null when the Intent carries no child; each request then falls back to the vipId in
     * UserPrefs.
     */
    private PChildInfo mCurrentChild;

    private String TAG = "PjobTaskNewActivity";
    /**
     * History is fetched as a single page of up to pageSize items; pageNo is never changed in this
     * class.
     */
    private int pageNo = 1;//首页
    private int pageSize = 1000;
    /**
     * The same list instance is handed to HisTaskAdapter, so loadHistoryHomework changes it in
     * place and then notifies the adapter rather than replacing it.
     */
    private List<HisTaskData> mHisDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjob_task_new);
        context = this;
        readChildFromIntent();
        // Views and the adapter must exist before the requests start, because the request
        // callbacks write to them.
        initViews();
        loadChildSettings();
        loadTodayHomework();
    }

    private void readChildFromIntent() {
        Intent intent = getIntent();
        mCurrentChild = (PChildInfo) intent.getSerializableExtra("mCurrentChild");
    }

    /**
     * 上部分：今天的作业
     */
    private void loadTodayHomework() {
        // The dialog opened here is closed by loadHistoryHomework's handlers, which this request
        // starts from both its success and its error path.
        showLoading("");
        Map<String, Object> mapdata = new HashMap<>();
        if (mCurrentChild == null)
            mapdata.put("vipId", UserPrefs.getVipId());
        else
            mapdata.put("vipId", mCurrentChild.getVipId());
        RetrofitClient.getInstance().getApiService().findTodayHomeworkTasks(UserPrefs.getToken(), AppUtil.toJsonBody(mapdata))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.log(TAG, "findTodayHomeworkTask data=" + data);
                        // A non-success status or an empty task list hides the whole today
                        // section.
                        if ("success".equals(data.getStatus())) {
                            JsonArray subjectTaskList = data.getData().get("subjectTaskList").getAsJsonArray();
                            if (subjectTaskList != null && subjectTaskList.size() > 0) {
                                mTodayTask.setVisibility(View.VISIBLE);
                                for (JsonElement element : subjectTaskList) {
                                    final SubjectTaskData subjectTaskData = gson.fromJson(element, SubjectTaskData.class);
                                    // Subjects are matched against localized string resources;
                                    // anything that is neither math nor Chinese is bound to the
                                    // English tile, so a later such task overwrites an earlier one
                                    // there.
                                    if (getString(R.string.math).equals(subjectTaskData.getSubject())) {
                                        bindSubjectTask(subjectTaskData, mathIv, mathStatusTv, mathPhotoIv, mathLayout);
                                    } else if (getString(R.string.chinese).equals(subjectTaskData.getSubject())) {
                                        bindSubjectTask(subjectTaskData, chineseIv, chineseStatusTv, chinesePhotoIv, chineseLayout);
                                    } else {
                                        bindSubjectTask(subjectTaskData, elnglishIv, englishStatusTv, englishPhotoIv, englishLayout);
                                    }
                                }
                            } else {
                                mTodayTask.setVisibility(View.GONE);
                            }
                        } else {
                            mTodayTask.setVisibility(View.GONE);
                        }
                        // Chaining here makes the history request run after today's result instead
                        // of alongside it.
                        loadHistoryHomework();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.log(TAG, "findTodayHomeworkTask throwable=" + throwable);
                        // On failure the today section is hidden but the history list is still
                        // requested.
                        mTodayTask.setVisibility(View.GONE);
                        loadHistoryHomework();
                        super.accept(throwable);
                    }
                });
    }

    private void bindSubjectTask(final SubjectTaskData taskData, ImageView iconIv, TextView statusTv, ImageView photoIv, RelativeLayout rl) {
        // The photo button shows only for tasks flagged for supplementary photography.
        if (taskData.isSupplementaryPhotography()) {
            photoIv.setVisibility(View.VISIBLE);
        } else {
            photoIv.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; it opens the image screen with
        // the whole task.
        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PImageDetailActivity.class);
                intent.putExtra("data", taskData);
                startActivity(intent);
            }
        });
        // Statuses other than 1, 3, 4, 5 and 7 hit default and leave the tile's icon and text as
        // they were.
        switch (taskData.getStatus()) {
            case 1:
                iconIv.setImageResource(R.drawable.icon_home_njt);
                statusTv.setText(getString(R.string.njt));
                break;
            case 3:
                iconIv.setImageResource(R.drawable.icon_home_zt);
                statusTv.setText(getString(R.string.pending));
                break;
            case 4:
                iconIv.setImageResource(R.drawable.icon_home_zwc);
                statusTv.setText(getString(R.string.unfinished));
                break;
            case 5:
                iconIv.setImageResource(R.drawable.icon_home_wjj);
                statusTv.setText(getString(R.string.notice));
                break;
            case 7:
                iconIv.setImageResource(R.drawable.icon_home_tjb);
                statusTv.setText(getString(R.string.commited));
                break;
            default:
                break;
        }

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 状态1、3、7的作业不进入详情
                if (taskData.getStatus() != 1 && taskData.getStatus() != 3 && taskData.getStatus() != 7) {
                    // The detail screen takes a HisTaskData.SubjectTaskListBean, so the today task
                    // is copied into one with its homeworkId, subject and status, and
                    // supplementary photography set to false.
                    HisTaskData.SubjectTaskListBean listBean = new HisTaskData.SubjectTaskListBean();
                    listBean.setHomeworkId(taskData.getHomeworkId());
                    listBean.setSubject(taskData.getSubject());
                    listBean.setStatus(taskData.getStatus());
                    listBean.setSupplementaryPhotography(false);
                    Intent intent = new Intent(context, PHwDetailActivity.class);
                    intent.putExtra("data", listBean);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 获取设置信息，用户是否开通服务等
     */
    private void loadChildSettings() {
        Map<String, Object> mapdata = new HashMap<>();
        if (mCurrentChild == null)
            mapdata.put("vipId", UserPrefs.getVipId());
        else
            mapdata.put("vipId", mCurrentChild.getVipId());
        RetrofitClient.getInstance().getApiService().getMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(mapdata))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        // A non-success status or a null parse result leaves the hint view
                        // untouched; the error path only delegates to ErrorConsumer.
                        if ("success".equals(data.getStatus())) {
                            settingsChildInfo = gson.fromJson(data.getData(), PSettingsChildInfo.class);
                            if (settingsChildInfo != null) {
                                showZybEndDate(settingsChildInfo.getZybEndDate());
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    private void initViews() {
        zybHintView = findViewById(R.id.tv_sign_hint);
        mathIv = findViewById(R.id.iv_math);
        mathPhotoIv = findViewById(R.id.iv_math_photo);
        mathStatusTv = findViewById(R.id.tv_math_status);
        chineseIv = findViewById(R.id.iv_chinese);
        chinesePhotoIv = findViewById(R.id.iv_chinese_photo);
        chineseStatusTv = findViewById(R.id.tv_chinese_status);
        englishStatusTv = findViewById(R.id.tv_english_status);
        elnglishIv = findViewById(R.id.iv_english);
        englishPhotoIv = findViewById(R.id.iv_english_photo);
        hisRecyclerView = findViewById(R.id.rlv_homework);
        mTodayTask = findViewById(R.id.ll_today_task);

        mathLayout = findViewById(R.id.rl_math);
        chineseLayout = findViewById(R.id.rl_chinese);
        englishLayout = findViewById(R.id.rl_english);

        adapter = new HisTaskAdapter(context, mHisDatas);
        hisRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        hisRecyclerView.setAdapter(adapter);
    }

    private void showZybEndDate(long endDate) {
        // endDate arrives in seconds and is multiplied by 1000 to milliseconds; it and the current
        // time go through the same DateUtils format-and-parse round trip so both are compared in
        // the same form.
        long day = DateUtils.parseDate(DateUtils.formatDate(endDate * 1000));
        long today = DateUtils.parseDate(DateUtils.formatDate(System.currentTimeMillis()));
        Logger.log(TAG, "day:" + day + ",today:" + today);
        // An end day before today, or an isZybService of 0, shows the not-opened hint with the
        // child's name regardless of the date.
        if (today > day || settingsChildInfo.getIsZybService() == 0) {// 无服务、过期
            zybHintView.setVisibility(View.VISIBLE);
            zybHintView.setText(String.format(getString(R.string.pjob_zyb_not_hint), settingsChildInfo.getChildName()));
        } else {
            // 518400001 is 6 × 86,400,000 ms plus one, so a gap of up to and including six days
            // warns with the end date: day equal to today gives 0 and warns, while a seven-day gap
            // of 604,800,000 hides the hint.
            if (day - today < 518400001) {// 6天内
                zybHintView.setVisibility(View.VISIBLE);
                zybHintView.setText(String.format(getString(R.string.pjob_zyb_expire_hint), settingsChildInfo.getChildName(), DateUtils.formatDate(endDate * 1000)));
            } else {
                zybHintView.setVisibility(View.GONE);
            }
        }
    }

    /* 历史作业 */
    private void loadHistoryHomework() {
        // This also falls back to the logged-in vipId only when there is no mCurrentChild.
        Map<String, Object> mapdata = new HashMap<>();
        if (mCurrentChild == null)
            mapdata.put("vipId", UserPrefs.getVipId());
        else
            mapdata.put("vipId", mCurrentChild.getVipId());
        // With pageSize 1000 and pageNo 1, one request is expected to return the whole history.
        mapdata.put("pageNo", pageNo);
        mapdata.put("pageSize", pageSize);
        RetrofitClient.getInstance().getApiService().getHistoryHomeworkTasks(UserPrefs.getToken(), AppUtil.toJsonBody(mapdata))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.log(TAG, "findHistoryHomeworkTask data=" + data);
                        if ("success".equals(data.getStatus())) {
                            JsonArray list = data.getData().getAsJsonArray("list");
                            // Cleared before refilling so a reload replaces the list instead of
                            // appending; a success with a missing or empty list leaves the adapter
                            // showing nothing.
                            mHisDatas.clear();
                            if (list != null && list.size() > 0) {
                                for (JsonElement element : list) {
                                    HisTaskData taskData = gson.fromJson(element, HisTaskData.class);
                                    mHisDatas.add(taskData);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A server-side failure keeps the previous list and shows the server's
                            // message.
                            ToastUtils.showToast(context, data.getMessage()+"");
                        }
                        // Closes the dialog opened in loadTodayHomework.
                        dismissLoading();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.log(TAG, "findHistoryHomeworkTask throwable=" + throwable);
                        super.accept(throwable);
                        // Closes the dialog opened in loadTodayHomework even when the history
                        // request fails.
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.request_failed));
                    }
                });
    }
}

/*
 * Shows the teacher's correction feedback for one subject's homework on one date. onCreate binds
 * the views in initViews and then calls loadCorrectDetail, which posts vipId, the subject (taken
 * from the intent type) and task_date. On a "success" response carrying data, the JSON object is
 * mapped to FeedbackData.CorrectList and passed to showCorrectList. That method fills the homework
 * pictures, comments, wrong items, related knowledge points and unfinished items, and decides
 * which sections are visible. teacherId, saved from the response, is read later by the
 * teacher-comment click handler to open PTeacherCommentActivity. A failed request hides the
 * content and shows the empty layout.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CommentData;
import com.bralavio.user.Parent.Data.FeedbackData;
import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.CommentAdapter;
import com.bralavio.user.adapter.HomeworkPictureAdapter;
import com.bralavio.user.adapter.RelateKnowledgeAdapter;
import com.bralavio.user.adapter.WrongItemAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PJobDetailActivity extends BaseActivity {

    private String TAG = "PJobDetailActivity";
    private Context context;
    private CommenToolBar toolBar;
    private RecyclerView homeworkRecycler;
    private RecyclerView commentRecycler;
    private RecyclerView knowledgeRecycler;
    private RecyclerView wrongItemRecycler;
    private LinearLayout homeworkLayout;
    private HomeworkPictureAdapter homeworkAdapter;
    private CommentAdapter commentAdapter;
    private RelateKnowledgeAdapter knowledgeAdapter;
    private LinearLayout pendingLayout;
    private TextView correctStatusText;
    private ImageView statusIcon;
    private LinearLayout knowledgeLayout;
    private LinearLayout unfinishedLayout;
    private TextView unfinishedText;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private LinearLayout commentLayout;
    private TextView homeworkTimeText;
    private LinearLayout teacherCommentLayout;
    /**
     * Filled by showCorrectList; until it is non-empty, tapping the teacher-comment area does
     * nothing.
     */
    private String teacherId;
    private LinearLayout analysisLayout;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;
    private RelativeLayout wrongItemsLayout;

    /**
     * Each section is built by mapping the response's JsonElement lists with Gson and then
     * toggling that section's layout. When correctionStatus is 0 the method returns right after
     * the homework pictures, so the comment, wrong-item, knowledge and unfinished sections keep
     * whatever visibility they had.
     */
    private void showCorrectList(final FeedbackData.CorrectList correctList) {
        if (correctList == null) {
            Logger.warn(TAG, "correctList is null ");
            return;
        } else {
            Logger.warn(TAG, "correctList:" + correctList.toString());
        }
        teacherId = correctList.getCorrectTeacherId();
        if (TextUtils.isEmpty(correctList.getHomeworkTime())) {
            homeworkTimeText.setText("");
        } else {
            homeworkTimeText.setText("" + correctList.getHomeworkTime());
        }

        // 批改的一些列表数据
        List<ZuoyeMohuData> homeworks = new ArrayList<>();
        // Becomes false as soon as any homework item has status 0; it stays true for an empty
        // list. Example: statuses [1, 0, 1] set it to false at the second item, and it stays
        // false.
        boolean isCompleted = true;
        if (correctList.getHomeworkList() != null) {
            for (JsonElement json : correctList.getHomeworkList()) {
                ZuoyeMohuData zuoyeMohuData = BaseActivity.gson.fromJson(json, ZuoyeMohuData.class);
                if (isCompleted && zuoyeMohuData.getStatus() == 0) {
                    isCompleted = false;
                }
                homeworks.add(zuoyeMohuData);
            }
        }

        // 显示作业列表图片
        if (homeworks.size() < 1) {
            // With no pictures, both the section header layout and the recycler are hidden.
            homeworkLayout.setVisibility(View.GONE);
            homeworkRecycler.setVisibility(View.GONE);
        } else {
            homeworkLayout.setVisibility(View.VISIBLE);
            homeworkRecycler.setVisibility(View.VISIBLE);
            homeworkAdapter = new HomeworkPictureAdapter(context, homeworks);
            homeworkRecycler.setAdapter(homeworkAdapter);
        }

        // 未批改时显示暂无点评
        if (correctList.getCorrectionStatus() == 0) {
            teacherCommentLayout.setVisibility(View.GONE);
            knowledgeLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.pending);
            correctStatusText.setText(getString(R.string.feedback_pending));
            correctStatusText.setVisibility(View.VISIBLE);
            return;
        }

        // 批改的一些列表数据
        List<CommentData> commentDatas = new ArrayList<>();
        if (correctList.getHomeworkCommentList() != null) {
            for (JsonElement json : correctList.getHomeworkCommentList()) {
                CommentData data = BaseActivity.gson.fromJson(json, CommentData.class);
                commentDatas.add(data);
            }
        }
        if (commentDatas.size() < 1) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentAdapter = new CommentAdapter(context, commentDatas);
            commentRecycler.setAdapter(commentAdapter);
        }

        // 错题条目
        final List<FeedbackData.WrongItemList> wrongItemList = new ArrayList<>();
        // Each wrong item is mapped into a new list, and the adapter is rebuilt on every call.
        for (JsonElement json : correctList.getWrongItemList()) {
            FeedbackData.WrongItemList wrongItem = BaseActivity.gson.fromJson(json, FeedbackData.WrongItemList.class);
            wrongItemList.add(wrongItem);
        }
        if (wrongItemList.size() > 0) {
            wrongItemsLayout.setVisibility(View.VISIBLE);
            // The adapter also receives the recycler itself, not just the data.
            WrongItemAdapter adapter = new WrongItemAdapter(context, wrongItemList, wrongItemRecycler);
            wrongItemRecycler.setAdapter(adapter);
        } else {
            wrongItemsLayout.setVisibility(View.GONE);
        }

        // 相关考点
        final List<FeedbackData.RelateKnowledge> knowledges = new ArrayList<>();
        if (correctList.getRelateKnowledgeList() != null) {
            for (JsonElement json : correctList.getRelateKnowledgeList()) {
                FeedbackData.RelateKnowledge data = BaseActivity.gson.fromJson(json, FeedbackData.RelateKnowledge.class);
                knowledges.add(data);
            }
        }
        // The pending block is hidden in this branch only when every condition in the existing
        // note holds; otherwise it keeps its current visibility.
        if (knowledges.size() < 1) {
            knowledgeLayout.setVisibility(View.GONE);
            // With no knowledge, comments or wrong items, and no item still at status 0,
            // the pending block and status text are hidden. The icon is switched to the completed
            // image.
            if (commentDatas.size() < 1 && wrongItemList.size() < 1 && isCompleted) {
                pendingLayout.setVisibility(View.GONE);
                statusIcon.setImageResource(R.drawable.completed);
                correctStatusText.setText(getString(R.string.feedback_pending));
                correctStatusText.setVisibility(View.GONE);
            }
        } else {
            // When any knowledge point exists, the pending block is hidden whatever the other
            // sections contain, and the status icon is left as it is.
            pendingLayout.setVisibility(View.GONE);
            knowledgeLayout.setVisibility(View.VISIBLE);
            knowledgeAdapter = new RelateKnowledgeAdapter(context, knowledges);
            knowledgeRecycler.setAdapter(knowledgeAdapter);
        }
        // The analysis block depends only on knowledge points and wrong items; comments do not
        // affect it.
        if (knowledges.size() < 1 && wrongItemList.size() < 1) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
        }

        // 未完成的条
        if (correctList.getUnfinishedList() == null
                || correctList.getUnfinishedList().size() < 1) {
            Logger.warn(TAG, "UnfinishedListis empty");
            unfinishedLayout.setVisibility(View.GONE);
        } else {
            unfinishedLayout.setVisibility(View.VISIBLE);
            // Builds one numbered line per unfinished entry, reading each entry as a string.
            // Numbers below 10 are zero-padded, so index 3 gives "03." and index 12 gives "12.".
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (JsonElement element : correctList.getUnfinishedList()) {
                index++;
                // 一位数的序号补零
                if (index < 10) {
                    sb.append("0" + index + ".");
                } else {
                    sb.append(index + ".");
                }
                sb.append(element.getAsString());
                sb.append("\n");
            }
            if (TextUtils.isEmpty(sb.toString())) {
                unfinishedText.setText(R.string.unfinished_hint);
            } else {
                // Removes the trailing newline. Example: ["a", "b"] builds "01.a\n02.b\n" and
                // displays "01.a\n02.b".
                unfinishedText.setText(sb.toString().substring(
                        0, sb.toString().length() - 1)); // 去掉最后一个回车
            }
        }
    }

    /**
     * Sends the vipId from preferences, the subject stored as the intent type, and the date from
     * the "task_date" extra. Both callbacks run on the main thread via the shared transformer.
     */
    private void loadCorrectDetail() {
        Map<String, Object> data = new HashMap<>();
        data.put("vipId", UserPrefs.getVipId());
        data.put("subject", getIntent().getType());
        data.put("date", getIntent().getStringExtra("task_date"));
        RetrofitClient.getInstance().getApiService()
                .getCorrectDetail(UserPrefs.getToken(), AppUtil.toJsonBody(data))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                               @Override
                               public void accept(ApiResponse data) throws Exception {
                                   // Hidden first, so the loading view disappears on every
                                   // successful delivery, including a non-success status or
                                   // missing data.
                                   loadingLayout.setVisibility(View.GONE);
                                   Logger.log(TAG, "correctDetail:" + data.toString());
                                   // When the payload is missing, only the loading view changes;
                                   // the content and empty layouts keep their initial state.
                                   if (data != null && data.getData() != null) {
                                       if ("success".equals(data.getStatus())) {
                                           // 更新批改列表
                                           JsonObject obj = data.getData();
                                           if (obj != null) {
                                               contentLayout.setVisibility(View.VISIBLE);
                                               emptyLayout.setVisibility(View.GONE);
                                               FeedbackData.CorrectList correctlist =
                                                       BaseActivity.gson.fromJson(obj, FeedbackData.CorrectList.class);
                                               showCorrectList(correctlist);
                                           } else {
                                               contentLayout.setVisibility(View.GONE);
                                               emptyLayout.setVisibility(View.VISIBLE);
                                           }
                                       } else {
                                           // A non-success status only shows the server message;
                                           // the content and empty layouts are not switched.
                                           ToastUtils.showToast(context, data.getMsg());
                                       }
                                   }
                               }
                           },
                        new ErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On a failure the content is hidden and the empty layout is
                                // shown, together with a generic network-error toast.
                                super.accept(throwable);
                                loadingLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                ToastUtils.showToast(context, getString(R.string.network_err));
                            }
                        });
    }

    private void initViews() {
        boolean currentIsMain = getIntent().getBooleanExtra("current_is_main", true);
        homeworkRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        loadingLayout = (RelativeLayout) findViewById(R.id.pb_loading_layout);
        loadingGif = (GifView) findViewById(R.id.gif);
        commentRecycler = (RecyclerView) findViewById(R.id.comment_recycler);
        knowledgeRecycler = (RecyclerView) findViewById(R.id.recycler_knowledge);
        unfinishedText = (TextView) findViewById(R.id.text_unfinished_msg);
        toolBar = (CommenToolBar) findViewById(R.id.common_tool_bar);
        unfinishedLayout = (LinearLayout) findViewById(R.id.layout_unfinished);
        commentLayout = (LinearLayout) findViewById(R.id.layout_of_comment);
        pendingLayout = (LinearLayout) findViewById(R.id.layout_wait_correct);
        correctStatusText = (TextView) findViewById(R.id.correct_status);
        statusIcon = (ImageView) findViewById(R.id.tv_homework_status);
        knowledgeLayout = (LinearLayout) findViewById(R.id.layout_key_point);
        wrongItemRecycler = (RecyclerView) findViewById(R.id.recycler_wrong_topic);
        contentLayout = (LinearLayout) findViewById(R.id.layout_of_content);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        homeworkLayout = (LinearLayout) findViewById(R.id.layout_homework);
        wrongItemsLayout = (RelativeLayout) findViewById(R.id.layout_wrong_topic);
        teacherCommentLayout = (LinearLayout) findViewById(R.id.layout_teacher_comment);
        homeworkTimeText = (TextView) findViewById(R.id.tv_homework_time);
        analysisLayout = (LinearLayout) findViewById(R.id.layout_analysis);

        // Homework pictures and comments scroll horizontally.
        homeworkRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        commentRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // Vertical scrolling is switched off for the knowledge list, and nested scrolling is
        // switched off for the wrong-item list, so neither list scrolls on its own.
        knowledgeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        wrongItemRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        wrongItemRecycler.setNestedScrollingEnabled(false);
        // The title is the subject string from the intent type followed by the localized feedback
        // suffix.
        toolBar.setTitleText(getIntent().getType() + context.getString(R.string.feedback_feedback));
        loadingGif.setImageResource(R.drawable.guaguale);

        teacherCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored until showCorrectList has stored a teacher id.
                if (TextUtils.isEmpty(teacherId)) {
                    return;
                }
                Intent intent = new Intent(context, PTeacherCommentActivity.class);
                intent.putExtra("teacherId", teacherId);
                // Passes the same subject that this screen was opened with.
                intent.putExtra("subject", getIntent().getType());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_job_detail_activity);
        // Must be set before initViews, because the layout managers and the title lookup use
        // context.
        this.context = this;
        initViews();
        loadCorrectDetail();
    }
}

/*
 * Shows one day's homework record for the parent. onCreate reads the date from the launching
 * intent's type, initViews looks up the views, and loadTaskHistory posts the stored vip id and
 * that date to the homework-history-task endpoint. A successful response is parsed into a
 * SujectTaskObject and handed to bindTaskData, which fills the header, the teacher advice, the
 * numbered parental concerns and the five subject rows. Each row is set up by bindSubjectButtons,
 * which picks labels and colours from the subject's status and the task's library flag and wires
 * the row's tap target. The pending request is kept in historyDisposable so that onDestroy can
 * cancel it.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.bralavio.user.Parent.Data.PTaskData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.RoundImageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PHistoryJobActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; listeners use it to read strings and colours, load images
     * and start the next screens.
     */
    private Context context;
    private TextView dateText;
    private TextView subjectTwoStatus;

    private TextView teacherAdviceText;
    private TextView parentalConcernText;
    private TextView teacherNameText;
    private RoundImageView teacherAvatar;
    private String tag = PHistoryJobActivity.class.getSimpleName();
    private TextView subjectOneStatus;
    private TextView subjectThreeStatus;
    private TextView subjectFourStatus;
    private TextView subjectFiveStatus;

    private TextView subjectOneAction;
    private TextView subjectTwoAction;
    private TextView subjectThreeAction;
    private TextView subjectFourAction;
    private TextView subjectFiveAction;
    /**
     * Date sent with the history request and logged; it arrives as the launching intent's type
     * rather than as an extra, so callers must set it with setType.
     */
    private String taskDate;

    private LinearLayout teacherAdviceLayout;
    private LinearLayout parentalConcernLayout;
    private LinearLayout subjectTaskLayout;
    private LinearLayout feedbackLayout;

    private RelativeLayout loadingLayout;
    private GifView loadingGif;
    /**
     * Subscription of the history request, kept so that onDestroy can dispose it.
     */
    private Disposable historyDisposable;

    @Override
    protected void onDestroy() {
        // Disposing the request keeps its callbacks from writing into this activity's views after
        // it is destroyed; the field is null when loadTaskHistory has not run.
        if (historyDisposable != null) {
            historyDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_job);
        context = this;
        // The date travels in the intent's type field; a missing or empty value calls finish().
        taskDate = getIntent().getType();
        if (TextUtils.isEmpty(taskDate)) {
            finish();
        }
        Logger.log(tag, "time:" + taskDate);

        // Views are looked up before the request starts because the response callbacks write into
        // them.
        initViews();
        loadTaskHistory();
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        loadingGif = findViewById(R.id.gif_loading);
        dateText = findViewById(R.id.text_date);

        subjectOneAction = findViewById(R.id.btn_subject_1);
        subjectTwoAction = findViewById(R.id.btn_subject_2);
        subjectThreeAction = findViewById(R.id.btn_subject_3);
        subjectFourAction = findViewById(R.id.btn_subject_4);
        subjectFiveAction = findViewById(R.id.btn_subject_5);
        subjectOneStatus = findViewById(R.id.text_status_1);
        subjectTwoStatus = findViewById(R.id.text_status_2);
        subjectThreeStatus = findViewById(R.id.text_status_3);
        subjectFourStatus = findViewById(R.id.text_status_4);
        subjectFiveStatus = findViewById(R.id.text_status_5);

        teacherAdviceText = findViewById(R.id.text_advice_content);

        parentalConcernText = findViewById(R.id.text_parental_concern_content);

        teacherNameText = findViewById(R.id.text_teacher_name);
        teacherAvatar = findViewById(R.id.avatar_teacher);

        teacherAdviceLayout = findViewById(R.id.linear_advice);
        parentalConcernLayout = findViewById(R.id.linear_parental_concern);
        subjectTaskLayout = findViewById(R.id.linear_subject_task);
        feedbackLayout = findViewById(R.id.linear_feedback);

        // The loading GIF plays until one of the request callbacks hides loadingLayout.
        loadingGif.setImageResource(R.drawable.loading);
    }

    private void loadTaskHistory() {
        // The request body holds the stored vip id and the selected date and is converted to JSON
        // by AppUtil.toJsonBody; the token is passed as a separate argument.
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        map.put("date", taskDate);

        historyDisposable = RetrofitClient.getInstance().getApiService()
                .getHomeworkHistoryTask(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.log(tag, "homeworkHistoryTask:" + apiResponse.toString());
                        // The overlay is hidden before the status check, so a non-success response
                        // leaves the layout's defaults on screen with no message.
                        loadingLayout.setVisibility(View.GONE);
                        if ("success".equals(apiResponse.getStatus())) {
                            // gson is inherited from BaseActivity; the whole data element is
                            // mapped onto the task object in one step.
                            PTaskData.SujectTaskObject task = gson.fromJson(apiResponse.getData(), PTaskData.SujectTaskObject.class);
                            bindTaskData(task);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Hide the overlay first, then let ErrorConsumer's own handling run.
                        loadingLayout.setVisibility(View.GONE);
                        super.accept(throwable);
                    }
                });
    }

    private void bindTaskData(final PTaskData.SujectTaskObject task) {
        // The header reads the date, a slash, then the week value.
        dateText.setText(task.getDate() + "/" + task.getWeek());
        teacherAdviceText.setText(task.getTeacherAdvice());

        // The library flag decides whether the feedback entry is visible; the same flag also
        // switches the subject buttons to their correction labels and backgrounds.
        if (task.getLibaryFlag()) {
            feedbackLayout.setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.GONE);
        }

        // The listener is attached even while the layout is hidden; it opens the feedback screen
        // with this task's date and the current vip id.
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PHwFeedbackActivity.class);
                intent.putExtra("date", task.getDate());
                intent.putExtra("vipId", UserPrefs.getVipId());
                context.startActivity(intent);
            }
        });

        // The teacher's name and avatar are filled only when there is advice text; with no advice,
        // the whole advice block is hidden.
        if (TextUtils.isEmpty(task.getTeacherAdvice())) {
            teacherAdviceLayout.setVisibility(View.GONE);
        } else {
            teacherAdviceLayout.setVisibility(View.VISIBLE);
            teacherNameText.setText(task.getTeacherName());
            ImageLoader.loadImage(context, task.getTeacherImg(), teacherAvatar);
        }

        StringBuilder builder = new StringBuilder();
        int index = 0;
        // Builds one numbered line per concern. With the two entries "a" and "b" the builder holds
        // "01.a\n02.b\n"; the tenth and later entries get no padding, e.g. "10.".
        for (JsonElement s : task.getParentalConcern().getAsJsonArray()) {
            index += 1;
            // single-digit numbers get a leading zero
            if (index < 10) {
                builder.append("0" + index + ".");
            } else {
                builder.append(index + ".");
            }

            builder.append(s.getAsString());
            builder.append("\n");
        }
        // An empty array leaves the builder empty and hides the section. Otherwise the final
        // newline is cut off so the text ends on the last concern, e.g. "01.a\n02.b".
        if (!TextUtils.isEmpty(builder.toString())) {
            parentalConcernLayout.setVisibility(View.VISIBLE);
            String content = builder.toString().substring(0, builder.toString().length() - 1);
            parentalConcernText.setText(content);
        } else {
            parentalConcernLayout.setVisibility(View.GONE);
        }

        // Only the physics and chemistry branches set this flag, so the subject-task section is
        // shown only when one of those two subjects appears in the list.
        boolean subjectShown = false;
        // Each entry is parsed separately and routed to a fixed row by comparing its subject name
        // with the localized subject strings. A subject matching none of the five is ignored, and
        // a repeated subject rebinds the same row, so the later entry wins.
        for (JsonElement s : task.getSubjectTaskList().getAsJsonArray()) {
            PTaskData.SubjectTaskList subjectTask = gson.fromJson(s, PTaskData.SubjectTaskList.class);
            if (subjectTask.getSubject().equals(context.getString(R.string.subjects_chinese))) {
                bindSubjectButtons(task, subjectTask, subjectOneStatus, subjectOneAction);
            } else if (subjectTask.getSubject().equals(context.getString(R.string.subjects_mathematics))) {
                bindSubjectButtons(task, subjectTask, subjectTwoStatus, subjectTwoAction);
            } else if (subjectTask.getSubject().equals(context.getString(R.string.subjects_english))) {
                bindSubjectButtons(task, subjectTask, subjectThreeStatus, subjectThreeAction);
            } else if (subjectTask.getSubject().equals(context.getString(R.string.subjects_physics))) {
                bindSubjectButtons(task, subjectTask, subjectFourStatus, subjectFourAction);
                subjectShown = true;
            } else if (subjectTask.getSubject().equals(context.getString(R.string.subjects_chemistry))) {
                bindSubjectButtons(task, subjectTask, subjectFiveStatus, subjectFiveAction);
                subjectShown = true;
            }
        }

        if (subjectShown) {
            subjectTaskLayout.setVisibility(View.VISIBLE);
        } else {
            subjectTaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up one subject row. The tap handler decides on each tap from the captured subject
     * status and the task's library flag, and the switch below sets the status text and the
     * button's label, text colour and background.
     */
    private void bindSubjectButtons(final PTaskData.SujectTaskObject task, final PTaskData.SubjectTaskList subjectTask, TextView status, TextView action) {
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 3 with the library flag ("去批改") opens the correction list. Other taps do
                // nothing for status 1 or when the library flag is set, except status 4 ("作业详情").
                // Otherwise the detail screen opens with the subject passed as the intent type and
                // the date as "task_date".
                if (subjectTask.getStatus() == 3 && task.getLibaryFlag()) {
                    context.startActivity(new Intent(context, PCorrectListActivity.class));
                } else if (subjectTask.getStatus() == 1 || task.getLibaryFlag() && subjectTask.getStatus() != 4) {
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, PJobDetailActivity.class);
                    intent.putExtra("current_is_main", UserPrefs.isChildMain());
                    intent.setType(subjectTask.getSubject());
                    intent.putExtra("task_date", task.getDate());
                    context.startActivity(intent);
                }
            }
        });

        // Only statuses 1, 2, 3, 4 and 7 are styled; any other value leaves the row's texts and
        // background as they were, while the tap handler above stays attached.
        switch (subjectTask.getStatus()) {
            case 1:
                status.setText(context.getString(R.string.unassigned));
                action.setText(context.getString(R.string.upload_homework));
                action.setTextColor(context.getResources().getColor(R.color.gray));
                action.setBackgroundResource(R.drawable.shape_uncorrect_button);
                break;
            case 2:
                // A cost time of 0 uses its own zero-minute string; any other value is prefixed to
                // the minute unit, so 25 becomes "25" followed by that unit.
                if (subjectTask.getCostTime() == 0) {
                    status.setText(R.string.zero_minute);
                } else {
                    status.setText(subjectTask.getCostTime() + context.getString(R.string.minute));
                }
                action.setText(context.getString(R.string.homework_submitted));
                action.setTextColor(context.getResources().getColor(R.color.white));
                // With the library flag set, submitted work uses the error-button background
                // instead of the default one.
                if (task.getLibaryFlag()) {
                    action.setBackgroundResource(R.drawable.shape_error_button);
                } else {
                    action.setBackgroundResource(R.drawable.shape_default_button);
                }
                break;
            case 3:
                if (subjectTask.getCostTime() == 0) {
                    status.setText(R.string.zero_minute);
                } else {
                    status.setText(subjectTask.getCostTime() + context.getString(R.string.minute));
                }
                // With the library flag, status 3 shows the go-to-correct label, which matches the
                // tap handler that opens the correction list; without the flag it reads as
                // correction completed.
                if (task.getLibaryFlag()) {
                    action.setText(context.getString(R.string.goto_correct));
                } else {
                    action.setText(context.getString(R.string.correct_completed));
                }
                action.setTextColor(context.getResources().getColor(R.color.white));

                if (task.getLibaryFlag()) {
                    action.setBackgroundResource(R.drawable.shape_error_button);
                } else {
                    action.setBackgroundResource(R.drawable.shape_default_button);
                }

                break;
            case 4:
                status.setText(R.string.homework_accomplished);
                // With the library flag, status 4 shows the job-details label. Of the cases where
                // the flag is set, this is the only one in which a tap opens the detail screen.
                if (task.getLibaryFlag()) {
                    action.setText(context.getString(R.string.job_details));
                } else {
                    action.setText(context.getString(R.string.correct_completed));
                }
                action.setTextColor(context.getResources().getColor(R.color.white));
                if (task.getLibaryFlag()) {
                    action.setBackgroundResource(R.drawable.shape_error_button);
                } else {
                    action.setBackgroundResource(R.drawable.shape_default_button);
                }
                break;
            case 7:
                // A correction failure shows the same string as both status and button text and
                // uses the error background whatever the library flag is.
                status.setText(context.getString(R.string.correct_failure));
                action.setText(context.getString(R.string.correct_failure));
                action.setTextColor(context.getResources().getColor(R.color.white));
                action.setBackgroundResource(R.drawable.shape_error_button);
                break;
        }
    }
}

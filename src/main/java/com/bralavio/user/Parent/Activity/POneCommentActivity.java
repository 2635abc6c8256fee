/*
 * Loads an existing assessment, lets the user pick stars and labels and sends them back, for
 * either a course or a correcting teacher, chosen once in onCreate from the intent's type.
 * targetParams builds the part of both requests that names what is rated, and correctTeacher
 * selects which pair of API calls runs. The loaded reply sets judged, fills levelLabels with the
 * label groups per star level and draws the labels of the current level; star taps redraw them and
 * clear the picks in selectedLabels. Submitting sends the rating and selectedLabels and closes the
 * screen on success.
 */
package com.bralavio.user.Parent.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CourseAssessmentData;
import com.bralavio.user.Parent.Data.CourseAssessmentLableData;
import com.bralavio.user.Parent.Data.CourseAssessmentLableDetailData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RatingStarView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rates a course (extra "courseId", from the lesson feedback screens) or, when the intent's type
 * is "PFeedbackActivity", the teacher who corrected a homework (the teacher id comes under the
 * same "courseId" key, with "homeworkId"). Stars choose the labels shown for that level; the
 * toolbar's right word submits the stars and the chosen labels. A judged assessment is read-only.
 */
public class POneCommentActivity extends BaseActivity {

    private CommenToolBar toolBar;
    private RatingStarView ratingStar;
    private FlexboxLayout labelLayout;

    /**
     * Fixed in onCreate: true only for intent type "PFeedbackActivity"; it chooses both the
     * request keys and the API calls.
     */
    private boolean correctTeacher;
    private String courseId;
    private String homeworkId;
    /**
     * Becomes true once the loaded assessment has isJudge 1; from then on star taps, label taps
     * and submission are all refused.
     */
    private boolean judged;
    /**
     * Label groups of the loaded assessment, each holding its star level and its labels;
     * showLabels filters them by level.
     */
    private List<CourseAssessmentLableData> levelLabels = new ArrayList<>();
    /**
     * Names of the labels the user has tapped on at the current level, sent as "lableList";
     * emptied whenever the stars are tapped, since the labels of another level then replace the
     * shown ones.
     */
    private List<String> selectedLabels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_one_comment);
        toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        ratingStar = (RatingStarView) findViewById(R.id.comment_rating_star);
        labelLayout = (FlexboxLayout) findViewById(R.id.comment_labels);

        correctTeacher = "PFeedbackActivity".equals(getIntent().getType());
        courseId = getIntent().getStringExtra("courseId");
        homeworkId = getIntent().getStringExtra("homeworkId");
        toolBar.setTitleText(getString(correctTeacher ? R.string.title_assessment_teacher : R.string.screens_comment_course_title));
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (judged) {
                    Toast.makeText(POneCommentActivity.this, R.string.title_assessment_have_been_judged, Toast.LENGTH_SHORT).show();
                } else {
                    submitAssessment();
                }
            }
        });
        ratingStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!judged) {
                    selectedLabels.clear();
                    // Cast to int to compare with the groups' whole levels: a rating of 4.0 draws
                    // the labels of the level 4 groups.
                    showLabels((int) ratingStar.getRating());
                }
            }
        });
        ratingStar.setRating(5);
        loadAssessment();
    }

    /**
     * The request names the rated one: the correcting teacher with the homework, or the course.
     */
    private Map<String, Object> targetParams() {
        Map<String, Object> params = new HashMap<>();
        // Loading and submitting both start from this map, so the rated one is named the same way
        // in each request; submitAssessment adds its own keys to the new map it gets.
        if (correctTeacher) {
            params.put("teacherId", courseId);
            params.put("homeworkId", homeworkId);
        } else {
            params.put("courseId", courseId);
        }
        return params;
    }

    private void loadAssessment() {
        // Without an id no request is made, so judged stays false, levelLabels stays empty and no
        // labels appear under the five stars.
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        Observable<ApiResponse> request = correctTeacher
                ? RetrofitClient.getInstance().getApiService().getCorrectTeacherAssessment(UserPrefs.getToken(), AppUtil.toJsonBody(targetParams()))
                : RetrofitClient.getInstance().getApiService().getCourseAssessment(UserPrefs.getToken(), AppUtil.toJsonBody(targetParams()));
        request.compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.d("POneCommentActivity", "assessment: " + response);
                        // The reply's data is used whatever its status; with no data
                        // showAssessment leaves the screen as it is.
                        showAssessment(response.getData());
                    }
                }, new ErrorConsumer());
    }

    private void showAssessment(JsonObject data) {
        if (data == null) {
            return;
        }
        CourseAssessmentData assessment = gson.fromJson(data, CourseAssessmentData.class);
        judged = assessment.getIsJudge() == 1;
        levelLabels.clear();
        JsonElement labelList = assessment.getLabelList();
        if (labelList != null && labelList.isJsonArray()) {
            for (JsonElement element : labelList.getAsJsonArray()) {
                levelLabels.add(gson.fromJson(element, CourseAssessmentLableData.class));
            }
        }
        // An unjudged assessment starts at five stars; a judged one uses its stored level, parsed
        // as a float and cut to an int, so "4.0" gives 4 and an empty value keeps 5. Text that is
        // not a number throws here, and RxJava passes that to the ErrorConsumer.
        int level = 5;
        if (judged) {
            if (!TextUtils.isEmpty(assessment.getJudgeLever())) {
                level = (int) Float.parseFloat(assessment.getJudgeLever());
            }
            // Locking happens before the labels are drawn, so addLabelView sees judged and gives
            // the labels no click listener.
            ratingStar.setEnableSelectRating(false);
            toolBar.setRightTextVisibility(View.GONE);
        }
        ratingStar.setRating(level);
        showLabels(level);
    }

    /**
     * Shows the labels of the groups whose level equals the stars. On a judged assessment the
     * labels chosen then are highlighted and can't be changed.
     */
    private void showLabels(int level) {
        labelLayout.removeAllViews();
        for (CourseAssessmentLableData group : levelLabels) {
            // A group with no level is skipped, and its level is compared as an int, so "5.0"
            // matches 5; several groups at one level all add their labels.
            if (TextUtils.isEmpty(group.getLever()) || (int) Float.parseFloat(group.getLever()) != level) {
                continue;
            }
            JsonElement labels = group.getLabel();
            if (labels == null || !labels.isJsonArray()) {
                continue;
            }
            for (JsonElement element : labels.getAsJsonArray()) {
                CourseAssessmentLableDetailData detail = gson.fromJson(element, CourseAssessmentLableDetailData.class);
                addLabelView(detail);
            }
        }
    }

    private void addLabelView(CourseAssessmentLableDetailData detail) {
        final String labelName = detail.getLabelName();
        final TextView labelView = new TextView(this);
        labelView.setText(labelName);
        labelView.setTextSize(12);
        labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(DisplayUtils.dp2px(this, 16), 0, DisplayUtils.dp2px(this, 16), 0);
        labelView.setBackgroundResource(R.drawable.bg_teacher_comment_not_selected);
        // The initial look follows the label's active flag, 1 meaning selected; this marks the
        // view only and does not add the name to selectedLabels.
        markLabel(labelView, detail.getActive() == 1);
        if (!judged) {
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected state decides whether this tap adds or removes the name,
                    // keeping the view and selectedLabels in step for labels tapped here.
                    if (labelView.isSelected()) {
                        selectedLabels.remove(labelName);
                        markLabel(labelView, false);
                    } else {
                        selectedLabels.add(labelName);
                        markLabel(labelView, true);
                    }
                }
            });
        }
        // Each label is 31dp high and as wide as its text plus 16dp on either side; the margins
        // are then set on the params that addView created, giving 12dp to the left and 9dp above.
        labelLayout.addView(labelView, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(this, 31));
        ViewGroup.LayoutParams lp = labelView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(DisplayUtils.dp2px(this, 12), DisplayUtils.dp2px(this, 9), 0, 0);
        }
    }

    private void markLabel(TextView labelView, boolean selected) {
        labelView.setSelected(selected);
        labelView.setTextColor(Color.parseColor(selected ? "#FF6465" : "#7C819D"));
    }

    private void submitAssessment() {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        Map<String, Object> params = targetParams();
        // The rating goes as read from the star view, not cut to an int as for the labels; the
        // keys "lever" and "lableList" are sent as written.
        params.put("lever", ratingStar.getRating());
        params.put("lableList", selectedLabels);
        Observable<ApiResponse> request = correctTeacher
                ? RetrofitClient.getInstance().getApiService().assessCorrectTeacher(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                : RetrofitClient.getInstance().getApiService().updateCourseAssessment(UserPrefs.getToken(), AppUtil.toJsonBody(params));
        request.compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.d("POneCommentActivity", "submit: " + response);
                        // Success closes the screen; otherwise the server's message is shown and
                        // the user can send again with the same choices.
                        if ("success".equals(response.getStatus())) {
                            Toast.makeText(POneCommentActivity.this, R.string.op_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(POneCommentActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer());
    }
}

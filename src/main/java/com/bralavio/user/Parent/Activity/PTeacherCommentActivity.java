/*
 * Lets a parent view or submit a star rating with comment labels for the teacher and subject
 * passed in the Intent. initToolBar binds the views, onCreate reads teacherId and subject, and
 * loadComment fetches the existing assessment. handleAssessment then sets the judged flag, the
 * stored rating and the per-level label groups in levelLabels. showLabelsForLevel rebuilds the
 * label chips for one star level, and tapping a chip while unrated adds or removes its name in
 * selectedLabels, which commitComment sends with the rating when the toolbar's right text is
 * tapped. judged must be set before any chips are built, because addLabelViews reads it to decide
 * whether chips are clickable.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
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
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RatingStarView;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PTeacherCommentActivity extends BaseActivity {

    private CommenToolBar toolBar;
    private FlexboxLayout labelLayout;
    private RatingStarView ratingStar;

    /**
     * Parsed labels of the level now shown; cleared each time the level changes.
     */
    private List<CourseAssessmentLableDetailData> selectedDetails = new ArrayList<>();
    /**
     * One entry per star level from the server, each with its own label array; appended to when an
     * assessment response is handled.
     */
    private List<CourseAssessmentLableData> levelLabels = new ArrayList<>();
    /**
     * Names of the chips the user has tapped on; commitComment sends these, and they are reset
     * whenever the level changes.
     */
    private List<String> selectedLabels = new ArrayList<>();
    /**
     * True when the server reports this teacher as already rated; it hides the submit text, locks
     * the stars and leaves the chips without click handling.
     */
    private boolean judged;

    private String teacherId;
    private String subject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_teacher_comment);

        // Must run before loadComment, because the response handler uses the toolbar, stars and
        // label layout that it looks up.
        initToolBar();

        Intent intent = getIntent();
        if (null != intent) {
            teacherId = intent.getStringExtra("teacherId");
            subject = intent.getStringExtra("subject");
        }

        loadComment();
    }

    private void loadComment() {
        // With no teacher id, nothing is requested and the page gets no data.
        if (TextUtils.isEmpty(teacherId)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("teacherId", teacherId);
        params.put("subject", subject);
        String json = gson.toJson(params);
        LogUtils.debug("PTeacherCommentActivity", "initData map = " + params.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // Posts teacherId and subject as JSON with the stored token. handleAssessment deals with
        // the result on the main thread, and errors are passed to ErrorConsumer and logged.
        RetrofitClient.getInstance().getApiService().getOrgTeacherAssessment(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.debug("PTeacherCommentActivity", "accept: data = " + data);
                        handleAssessment(data);
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LogUtils.debug("PTeacherCommentActivity", "accept: throwable = " + throwable.getMessage());
                    }
                });
    }

    /**
     * 处理服务器返回的老师评价信息
     * @param data the response data
     */
    private void handleAssessment(ApiResponse data) {
        // A code of "000" ends handling here and leaves the page in its initial state.
        if ("000".equals(data.getCode())) {
            return;
        }

        JsonObject json = data.getData();
        if (null == json) return;

        CourseAssessmentData assessmentData = gson.fromJson(json, CourseAssessmentData.class);
        if (null == assessmentData) return;

        // An isJudge of 1 means already rated; any other value leaves the page editable.
        if (assessmentData.getIsJudge() == 1) {
            judged = true;
        } else {
            judged = false;
        }

        if (judged) {
            toolBar.setRightTextVisibility(View.GONE);
        } else {
            toolBar.setRightTextVisibility(View.VISIBLE);
        }

        // Level 0 is kept when judgeLever is empty, so the stars keep their default. If the
        // teacher is already rated, no chips appear unless the server sends a level "0".
        int defaultLevel = 0;
        String judgeLever = assessmentData.getJudgeLever();
        if (!TextUtils.isEmpty(judgeLever)) {
            defaultLevel = Integer.parseInt(judgeLever);
            ratingStar.setRating(defaultLevel);
        }

        // Each array element becomes one CourseAssessmentLableData in levelLabels; a missing or
        // non-array labelList leaves levelLabels empty, so no chips are shown.
        JsonElement lableList = assessmentData.getLabelList();
        if (null != lableList && lableList.isJsonArray()) { // 如果 lableList 是一个 JsonArray 类型
            JsonArray array = lableList.getAsJsonArray();
            for (JsonElement e : array) {
                CourseAssessmentLableData labelData = gson.fromJson(e, CourseAssessmentLableData.class);
                levelLabels.add(labelData);
            }

        }

        // A rated teacher sees the chips of the stored level, so judgeLever "4" shows the level-4
        // chips. Otherwise the 5-star chips are shown first, and each click on the stars shows the
        // chips for the new star count.
        if (judged) {
            showLabelsForLevel(defaultLevel);
            // 不能对评分进行选择
            ratingStar.setEnableSelectRating(false);
        } else {
            // 5星
            showLabelsForLevel(5);
            // 对评分进行监听，随评分的变化刷新评语的情况
            ratingStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is cast to int, so a rating of 3.5 would pick the level-3 chips.
                    int star = (int) ratingStar.getRating();
                    showLabelsForLevel(star);

                }
            });
        }
    }

    /**
     * 根据评分的等级显示对应的评语
     * @param level 等级（星星的数量）
     */
    private void showLabelsForLevel(int level) {
        // Clearing selectedLabels here means a level change drops every choice made under the
        // previous level.
        selectedDetails.clear();
        selectedLabels.clear();
        labelLayout.removeAllViews();
        for (CourseAssessmentLableData labelData : levelLabels) {
            // Each level string is parsed as an int and compared with the requested level; for a
            // match, its label array is parsed into selectedDetails and turned into chips.
            if (Integer.parseInt(labelData.getLever()) == level) {
                JsonElement labelArray = labelData.getLabel();
                if (null != labelArray && labelArray.isJsonArray()) {
                    JsonArray a = labelArray.getAsJsonArray();
                    for (JsonElement e : a) {
                        CourseAssessmentLableDetailData labelDetailData = gson.fromJson(e,CourseAssessmentLableDetailData.class);
                        selectedDetails.add(labelDetailData);
                    }
                    // addLabelViews clears the container first, so after the loop the chips on
                    // screen are the ones built at the last matching level.
                    addLabelViews(selectedDetails, labelLayout);
                }

            }

        }
    }

    /**
     * 初始化Toolbar
     */
    private void initToolBar() {
        // Looks up the label layout and the stars as well as the toolbar, so it must run after
        // setContentView and before any response arrives.
        toolBar = findViewById(R.id.toolbar);
        labelLayout = findViewById(R.id.labels);
        ratingStar = findViewById(R.id.rating_star);
        toolBar.setTitleText(getString(R.string.title_assessment_teacher));
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug("PTeacherCommentActivity", "onClick: " + ratingStar.getRating());
                // An already rated assessment gets a toast instead of a submit, alongside the
                // submit text being hidden in that case.
                if (judged) {
                    Toast.makeText(PTeacherCommentActivity.this, getString(R.string.title_assessment_have_been_judged), Toast.LENGTH_SHORT).show();
                } else {
                    commitComment();
                }
            }
        });
    }

    /**
     * Sends teacherId, the current float rating as lever, the tapped label names as lableList, and
     * subject. A response code of "999" closes the page; any other code only shows the server
     * message.
     */
    private void commitComment() {
        if (TextUtils.isEmpty(teacherId)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("teacherId", teacherId);
        params.put("lever", ratingStar.getRating());
        params.put("lableList", selectedLabels);
        params.put("subject", subject);
        String json = gson.toJson(params);
        LogUtils.debug("PTeacherCommentActivity", "commit map = " + params.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitClient.getInstance().getApiService().assessOrgTeacher(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.debug("PTeacherCommentActivity", "commit: data = " + data);
                        String code = data.getCode();
                        Toast.makeText(PTeacherCommentActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        if (!"999".equals(code)) return;
                        finish();

                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        LogUtils.debug("PTeacherCommentActivity", "commit: throwable = " + throwable.getMessage());
                    }
                });
    }

    /**
     * 添加评语的标签
     * @param labelData the label data
     * @param container the container
     */
    private void addLabelViews(List<CourseAssessmentLableDetailData> labelData, FlexboxLayout container) {
        // Rebuilds the container from scratch for the given list.
        container.removeAllViews();
        for (int i=0; i<labelData.size(); i++) {

            String labelName = labelData.get(i).getLabelName();
            final TextView labelView = new TextView(this);

            // Chips start unselected with grey text; the selected state and red text mark a chosen
            // chip.
            labelView.setBackground(getResources().getDrawable(R.drawable.bg_teacher_comment_not_selected));
            labelView.setTextColor(Color.parseColor("#7C819D"));
            labelView.setSelected(false); // Not Selected

            labelView.setText(labelName);
            labelView.setTextSize(12);
            labelView.setPadding(DisplayUtils.dp2px(this, 20), 0, DisplayUtils.dp2px(this,20), 0);
            labelView.setGravity(Gravity.CENTER);

            // Click handling is attached only when not rated, so the chips of a rated assessment
            // cannot be toggled.
            if (!judged) {
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles on the view's selected state: selecting turns the text red and
                        // adds the name, and deselecting removes one occurrence of the name and
                        // greys the text again.
                        if (!labelView.isSelected()) {
                            labelView.setTextColor(Color.parseColor("#FF6465"));
                            labelView.setSelected(true);
                            selectedLabels.add(labelName);
                        } else {
                            selectedLabels.remove(labelName);
                            labelView.setTextColor(Color.parseColor("#7C819D"));
                            labelView.setSelected(!labelView.isSelected());
                        }
                        LogUtils.debug("PTeacherCommentActivity", "onClick: commitLabelList = " + selectedLabels);
                    }
                });
            }

            // 判断是否为以前提交的评语（有默认选中）
            int active = labelData.get(i).getActive();
            // An active value of 1 marks a label chosen in an earlier submission, so it is drawn
            // selected in red; this sets only the view's look and selected state.
            if (active == 1) {
                labelView.setTextColor(Color.parseColor("#FF6465"));
                labelView.setSelected(true);
            }

            // Each chip wraps its text at a fixed height of 31 dp. Margins can be set only after
            // addView, once the container has given the chip FlexboxLayout.LayoutParams.
            container.addView(labelView, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(this, 31));
            ViewGroup.LayoutParams lp  = labelView.getLayoutParams();
            if (lp instanceof FlexboxLayout.LayoutParams) {
                FlexboxLayout.LayoutParams params = ((FlexboxLayout.LayoutParams) lp);
                // Leaves 12 dp to the left of and 9 dp above each chip.
                params.setMargins(DisplayUtils.dp2px(this, 12), DisplayUtils.dp2px(this, 9), 0,0);
            }

        }

    }
}

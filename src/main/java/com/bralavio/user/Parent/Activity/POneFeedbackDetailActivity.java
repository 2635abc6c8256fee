/*
 * Loads one lesson's feedback by course id and fills a fixed layout with it, hiding each section
 * the reply leaves empty. onCreate binds the two lists, targets and knowledge points, to adapters
 * that share this class's lists, reads the extras and starts loadDetail. A successful reply is
 * parsed into FeedbackDetailData and handed to showDetail, which refills the lists in place,
 * builds the ratio text and sets each section's visibility. The loading indicator shown before the
 * request is dismissed on the reply and on an error.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CurRatioData;
import com.bralavio.user.Parent.Data.FeedbackDetailData;
import com.bralavio.user.Parent.Data.ZhishidianData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.adapter.KnowledgePointAdapter2;
import com.bralavio.user.adapter.StringIndexAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback of one lesson ("courseId") given by a teacher other than a xueba one: the course and
 * the teacher, the lesson's targets, the class performance against the average, the mastery of
 * each knowledge point, discipline, activity and the teacher's remark. "type" "small_class"
 * names it as small-class feedback. The toolbar's right word opens the comment screen for the
 * same course.
 */
public class POneFeedbackDetailActivity extends BaseActivity {

    /**
     * Sent to the server to load the feedback and passed on unchanged to the comment screen.
     */
    private String courseId;
    private ImageView teacherImage;
    private TextView childView, courseView, courseTitleView, teacherView;
    private TextView ratioView, disciplineView, activeView, remarkView;
    private View targetSection, ratioSection, knowHowSection, remarkSection;
    /**
     * These two lists are the adapters' own data, so showDetail clears and refills them rather
     * than replacing them.
     */
    private List<String> targets = new ArrayList<>();
    private List<ZhishidianData> knowHows = new ArrayList<>();
    private StringIndexAdapter targetAdapter;
    private KnowledgePointAdapter2 knowHowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_one_feedback_detail);
        CommenToolBar toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        teacherImage = (ImageView) findViewById(R.id.feedback_teacher_img);
        childView = (TextView) findViewById(R.id.feedback_child);
        courseView = (TextView) findViewById(R.id.feedback_course);
        courseTitleView = (TextView) findViewById(R.id.feedback_course_title);
        teacherView = (TextView) findViewById(R.id.feedback_teacher);
        ratioView = (TextView) findViewById(R.id.feedback_ratio);
        disciplineView = (TextView) findViewById(R.id.feedback_discipline);
        activeView = (TextView) findViewById(R.id.feedback_active);
        remarkView = (TextView) findViewById(R.id.feedback_remark);
        targetSection = findViewById(R.id.feedback_target_section);
        ratioSection = findViewById(R.id.feedback_ratio_section);
        knowHowSection = findViewById(R.id.feedback_knowhow_section);
        remarkSection = findViewById(R.id.feedback_remark_section);

        RecyclerView targetList = (RecyclerView) findViewById(R.id.feedback_targets);
        targetList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        targetAdapter = new StringIndexAdapter(this, targets);
        targetList.setAdapter(targetAdapter);
        RecyclerView knowHowList = (RecyclerView) findViewById(R.id.feedback_knowhows);
        knowHowList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        knowHowAdapter = new KnowledgePointAdapter2(this, knowHows);
        knowHowList.setAdapter(knowHowAdapter);

        courseId = getIntent().getStringExtra("courseId");
        // Any other value, or no "type" extra, keeps the toolbar's existing title.
        if ("small_class".equals(getIntent().getStringExtra("type"))) {
            toolBar.setTitleText(getString(R.string.small_class_feedback));
        }
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent type is set, so the comment screen rates the course, not the teacher.
                Intent intent = new Intent(POneFeedbackDetailActivity.this, POneCommentActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }
        });
        loadDetail();
    }

    private void loadDetail() {
        // With no course id nothing is requested and no loading indicator is shown, so the screen
        // stays with its empty views.
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        // Paired with dismissLoading on both the reply and the error path.
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        RetrofitClient.getInstance().getApiService()
                .getLessonFeedbackDetails(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // Dismissed before anything else, so the indicator goes away whatever the
                        // reply holds.
                        dismissLoading();
                        Logger.d("POneFeedbackDetailActivity", "detail: " + response);
                        JsonObject data = response.getData();
                        if ("success".equals(response.getStatus()) && data != null) {
                            showDetail(gson.fromJson(data, FeedbackDetailData.class));
                        } else {
                            ToastUtils.showToast(POneFeedbackDetailActivity.this, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                    }
                });
    }

    private void showDetail(FeedbackDetailData detail) {
        ImageLoader.loadImage(this, detail.getTeacherImg(), teacherImage);
        childView.setText(detail.getChildName());
        // The course line fills the course_data format with the grade first and the course name
        // second.
        courseView.setText(String.format(getString(R.string.course_data), detail.getGrade(), detail.getCourseName()));
        courseTitleView.setText(detail.getCourseTitle());
        teacherView.setText(String.format(getString(R.string.one2one_teach), detail.getTeacherName()));

        targets.clear();
        JsonElement targetList = detail.getTargetList();
        if (targetList != null && targetList.isJsonArray()) {
            for (JsonElement element : targetList.getAsJsonArray()) {
                // Each target has to be a JSON primitive for getAsString; the strings are shown by
                // StringIndexAdapter in reply order.
                targets.add(element.getAsString());
            }
        }
        targetAdapter.notifyDataSetChanged();
        // The section is hidden when the reply has no targets, including when targetList is
        // missing or not an array.
        targetSection.setVisibility(targets.isEmpty() ? View.GONE : View.VISIBLE);

        // One line per performance item of this lesson, with the average beside it.
        StringBuilder ratios = new StringBuilder();
        JsonElement curRatioList = detail.getCurRatioList();
        if (curRatioList != null && curRatioList.isJsonArray()) {
            for (JsonElement element : curRatioList.getAsJsonArray()) {
                CurRatioData ratio = gson.fromJson(element, CurRatioData.class);
                // The newline goes before every item but the first, so two items give
                // "item1\nitem2" with no trailing break.
                if (ratios.length() > 0) {
                    ratios.append("\n");
                }
                // Each line fills the ratio format with the item's name, this lesson's value and
                // the average value, in that order.
                ratios.append(String.format(getString(R.string.screens_feedback_ratio_item),
                        ratio.getLevelName(), ratio.getVal(), ratio.getAvgVal()));
            }
        }
        ratioView.setText(ratios.toString());
        // An empty text means no items, so the whole ratio section is hidden.
        ratioSection.setVisibility(ratios.length() == 0 ? View.GONE : View.VISIBLE);

        knowHows.clear();
        JsonElement knowHowList = detail.getKnowHowMasterList();
        if (knowHowList != null && knowHowList.isJsonArray()) {
            for (JsonElement element : knowHowList.getAsJsonArray()) {
                // A JSON null element parses to null with Gson, which the check below also drops.
                ZhishidianData knowHow = gson.fromJson(element, ZhishidianData.class);
                // The row builds its text from the name, so a point without one is left out.
                if (knowHow != null && knowHow.getName() != null) {
                    knowHows.add(knowHow);
                }
            }
        }
        knowHowAdapter.notifyDataSetChanged();
        knowHowSection.setVisibility(knowHows.isEmpty() ? View.GONE : View.VISIBLE);

        // The discipline and activity lines are each hidden on their own when their value is
        // empty; otherwise the value goes into its own format string.
        showOptional(disciplineView, R.string.screens_feedback_discipline, detail.getClassDiscipline());
        showOptional(activeView, R.string.screens_feedback_active, detail.getStudyActive());
        remarkView.setText(detail.getTeacherRemark());
        // The remark text is set even when empty, and its whole section is hidden then.
        remarkSection.setVisibility(TextUtils.isEmpty(detail.getTeacherRemark()) ? View.GONE : View.VISIBLE);
    }

    private void showOptional(TextView view, int formatRes, String value) {
        // Empty covers both null and "", so a missing field hides the line just as a blank one
        // does.
        if (TextUtils.isEmpty(value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(String.format(getString(formatRes), value));
        }
    }
}

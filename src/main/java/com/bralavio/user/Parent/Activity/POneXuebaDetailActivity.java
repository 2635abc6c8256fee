/*
 * Shows one lesson feedback detail. onCreate binds the views, reads courseId and type from the
 * intent, attaches four adapters to their backing lists, then posts courseId to the
 * feedback-details API. The response is parsed into XuebaData, which fills the header, the radar
 * chart and the text sections in that order. Its course list becomes one tab per course, and the
 * first course is highlighted and rendered. Tapping another tab records selectedCourseName,
 * highlights that tab by name and refills the shared explain, error-how and error-image lists in
 * place, so the adapters created once in initRecyclers show the chosen course's data.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.XuebaData;
import com.bralavio.user.Parent.Data.XuebaSubjectData;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RadarChartHelper;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.View.RoundProgressBar;
import com.bralavio.user.View.ShadowDrawable;
import com.bralavio.user.View.TagStarHelper;
import com.bralavio.user.adapter.ImageAdapter;
import com.bralavio.user.adapter.IndexedStringAdapter;
import com.bralavio.user.adapter.NumberedTextAdapter2;
import com.bralavio.user.adapter.SpaceItemDecoration;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POneXuebaDetailActivity extends BaseActivity {
    private CommenToolBar toolBar;
    private ViewGroup teacherSayContainer;
    private TextView childNameView;
    private TextView feedbackIndexView;
    private TextView totalCourseView;
    private RoundProgressBar progressBar;
    private RoundImageView avatarView;
    private RadarChart radarChart;
    private TextView teacherSayView;
    private FlexboxLayout tagsLayout;
    private TextView otherHelpView;
    private TextView primaryContentView;
    private RecyclerView explainRecycler;

    private String courseId;
    private IndexedStringAdapter explainAdapter;
    private RecyclerView errorHowRecycler;
    private NumberedTextAdapter2 errorHowAdapter;
    /**
     * Backing lists handed to the adapters in initRecyclers. They are cleared and refilled in
     * place and the adapter is then notified; the fields are never reassigned.
     */
    private List<String> explainList = new ArrayList<>();
    private List<String> errorHowList = new ArrayList<>();
    private List<String> errorImgList = new ArrayList<>();
    private List<String> nextStudyList = new ArrayList<>();
    private RecyclerView errorImgRecycler;
    private ImageAdapter errorImgAdapter;
    private ViewGroup courseTabContainer;
    private ViewGroup helpContainer, explainContainer, knowledgeContainer, errorImgContainer, nextStudyContainer;
    private LinearLayout noErrorImgView;
    private String courseType;
    /**
     * Course entries parsed from the response's course list, in server order. refreshSubjectView
     * searches it by course name, and entry 0 is selected first. handleDetailResponse only appends
     * to it and never clears it.
     */
    private List<XuebaSubjectData> courseList = new ArrayList<>();
    /**
     * Name of the tab currently shown. A click on a tab with the same text is ignored, so the
     * sections are not rebuilt.
     */
    private String selectedCourseName;
    /**
     * Tabs built in course list order, one per entry. highlightTab walks all of them and matches
     * them by text.
     */
    private List<TextView> courseTabViews = new ArrayList<>();
    private RecyclerView nextStudyRecycler;
    private IndexedStringAdapter nextStudyAdapter;

    /**
     * Applies the fixed tab styling: a width of 86 + 5 = 91 dp passed through dp2px, a height that
     * wraps the text, 15sp text centred both ways and 8 dp top and bottom padding. It then sets
     * the label and returns the same view, so the caller can add it to courseTabViews in one
     * expression.
     */
    private TextView styleTabView(TextView tabView, String courseName) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DisplayUtils.dp2px(this, 86 + 5), ViewGroup.LayoutParams.WRAP_CONTENT);
        tabView.setLayoutParams(params);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tabView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tabView.setPadding(0, DisplayUtils.dp2px(this, 8), 0, DisplayUtils.dp2px(this, 8));
        tabView.setText(courseName);
        return tabView;
    }

    /**
     * Order matters here. bindViews must run before getIntentParams, because a small_class type
     * writes the toolbar title. The adapters must exist before loadDetail, whose callback notifies
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pone_xueba_detail_layout);
        bindViews();
        if (!getIntentParams()) {
            // Without an intent, no adapters are created and no request is sent.
            return;
        }
        initRecyclers();
        loadDetail();
    }

    /**
     * Creates each adapter over its field list, so later list changes followed by
     * notifyDataSetChanged appear without rebinding. Three lists run vertically; the error images
     * run horizontally with a 12 dp spacing decoration.
     */
    private void initRecyclers() {
        //the first is plaintext
        explainAdapter = new IndexedStringAdapter(this, explainList);
        explainRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        explainRecycler.setAdapter(explainAdapter);

        //the second is plaintext
        errorHowAdapter = new NumberedTextAdapter2(this, errorHowList);
        errorHowRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        errorHowRecycler.setAdapter(errorHowAdapter);

        //the third is pictures
        errorImgAdapter = new ImageAdapter(this, errorImgList);
        errorImgRecycler.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 12), 0, 0));
        errorImgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        errorImgRecycler.setAdapter(errorImgAdapter);

        //the fourth is nextStudyList
        nextStudyAdapter = new IndexedStringAdapter(this, nextStudyList);
        nextStudyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        nextStudyRecycler.setAdapter(nextStudyAdapter);
    }

    /**
     * Posts {"courseId": ...} as a UTF-8 JSON body together with the stored token. A null or empty
     * courseId sends nothing.
     */
    private void loadDetail() {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        Map<String, Object> req = new HashMap<>();
        req.put("courseId", courseId);
        String reqStr = gson.toJson(req);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                reqStr);
        // The result goes through ioToMainSchedulerTransformer before the callback touches views.
        // Success goes to handleDetailResponse; failures go to ErrorConsumer and are logged.
        RetrofitClient.getInstance().getApiService()
                .getSuperScholarLessonFeedbackDetails(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.info("POneXuebaDetailActivity", "accept: data = " + response);
                        handleDetailResponse(response);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The base consumer's handling runs first; this override only adds a log
                        // line with the error message.
                        super.accept(throwable);
                        Logger.info("POneXuebaDetailActivity", "accept: throwable = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Looks up every view once. It must run before getIntentParams and initRecyclers, which use
     * toolBar and the recyclers.
     */
    private void bindViews() {
        teacherSayContainer = (ViewGroup) findViewById(R.id.loading_view);
        noErrorImgView = (LinearLayout) findViewById(R.id.no_error_img_view);

        //container layouts && others
        radarChart = (RadarChart) findViewById(R.id.radar_chart);
        helpContainer = (ViewGroup) findViewById(R.id.parent_help_container);
        explainContainer = (ViewGroup) findViewById(R.id.explain_container);
        knowledgeContainer = (ViewGroup) findViewById(R.id.knowledge_container);
        errorImgContainer = (ViewGroup) findViewById(R.id.error_img_container);
        nextStudyContainer = (ViewGroup) findViewById(R.id.next_study_container);
        //other
        toolBar = (CommenToolBar) findViewById(R.id.toolbar);

        // The right toolbar action opens POneCommentActivity for the same course. courseId is read
        // at click time, so it sees the value set by getIntentParams.
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(POneXuebaDetailActivity.this, POneCommentActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }
        });

        avatarView = (RoundImageView) findViewById(R.id.avatar_iv);
        childNameView = (TextView) findViewById(R.id.child_name_tv);
        feedbackIndexView = (TextView) findViewById(R.id.feedback_index_tv);
        totalCourseView = (TextView) findViewById(R.id.total_course_tv);
        progressBar = (RoundProgressBar) findViewById(R.id.xueba_course_rp);

        teacherSayView = (TextView) findViewById(R.id.teacher_say_tv);

        tagsLayout = (FlexboxLayout) findViewById(R.id.parent_help_flex);
        otherHelpView = (TextView) findViewById(R.id.other_help_tv);

        primaryContentView = (TextView) findViewById(R.id.primary_content_tv);
        explainRecycler = (RecyclerView) findViewById(R.id.explain_plaintext_recycler);

        errorHowRecycler = (RecyclerView) findViewById(R.id.error_how_plaintext_recycler);
        errorImgRecycler = (RecyclerView) findViewById(R.id.error_img_recycler);

        courseTabContainer = (ViewGroup) findViewById(R.id.course_tab_container);

        nextStudyRecycler = (RecyclerView) findViewById(R.id.next_study_recycler);

        ShadowDrawable.applyShadow(courseTabContainer, Color.parseColor("#FFFFFF"),
                DisplayUtils.dp2px(this, 20), Color.parseColor("#26516CE3"), DisplayUtils.dp2px(this, 3),
                DisplayUtils.dp2px(this, 1), DisplayUtils.dp2px(this, 1));
    }

    // returns false when there is no intent to read from
    private boolean getIntentParams() {
        // Only the type "small_class" changes the toolbar title; any other or missing type keeps
        // the layout's title. courseId may still be null here, and loadDetail checks for that.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        courseId = intent.getStringExtra("courseId");
        courseType = intent.getStringExtra("type");
        if ("small_class".equals(courseType)) {
            toolBar.setTitleText(getString(R.string.small_class_feedback));
        }
        return true;
    }

    /**
     * Draws two overlaid series, this course and last course, against the axis names. If any of
     * the three fields is missing or not a JSON array, the chart is left untouched. Each score is
     * multiplied by 100 and divided by 5, so 3 becomes 60 and 5 becomes 100.
     */
    private void showRadarChart(XuebaData detailData) {
        JsonElement infoNameList, thisCourseInfoList, lastCourseInfoList;
        infoNameList = detailData.getInfoNameList();
        thisCourseInfoList = detailData.getThisCourseInfoList();
        lastCourseInfoList = detailData.getLastCourseInfoList();

        if (infoNameList == null || !infoNameList.isJsonArray()) {
            return;
        }

        if (thisCourseInfoList == null || !thisCourseInfoList.isJsonArray()) {
            return;
        }

        if (lastCourseInfoList == null || !lastCourseInfoList.isJsonArray()) {
            return;
        }

        JsonArray infoNameArray = infoNameList.getAsJsonArray();
        JsonArray thisCourseInfoArray = thisCourseInfoList.getAsJsonArray();
        JsonArray lastCourseInfoArray = lastCourseInfoList.getAsJsonArray();

        List<Float> thisCourseInfos = new ArrayList<>();
        for (JsonElement jsonElement : thisCourseInfoArray) {
            float val = jsonElement.getAsFloat();
            float result = val * 100 / 5;
            thisCourseInfos.add(result);
        }
        List<Float> lastCourseInfos = new ArrayList<>();
        for (JsonElement jsonElement : lastCourseInfoArray) {
            float val = jsonElement.getAsFloat();
            float result = val * 100 / 5;
            lastCourseInfos.add(result);
        }

        // A new helper wraps the same chart view on each call.
        RadarChartHelper radarChartHelper = new RadarChartHelper(radarChart);

        // numbers and colors are parallel lists: index 0 is this course drawn in #46c390, and
        // index 1 is last course drawn in #4675BB.
        List<List<Float>> numbers = new ArrayList<List<Float>>();
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#46c390"));
        colors.add(Color.parseColor("#4675BB"));
        numbers.add(thisCourseInfos);
        numbers.add(lastCourseInfos);
        ArrayList<String> infoNames = new ArrayList<>();
        for (JsonElement Element : infoNameArray) {
            infoNames.add(Element.getAsString());
        }
        radarChartHelper.configure(Color.parseColor("#7794BF"), 11,
                infoNames,
                numbers, colors);
        radarChartHelper.render();
        radarChartHelper.setGridColor(Color.parseColor("#7794BF"));
    }

    /**
     * Fills four sections from the detail: teacher remarks, parent-help tags, other help text and
     * the next-study list. Teacher remarks and next study hide their containers when their field
     * is missing, not an array, or empty. The help container hides only when both the tags and the
     * other-help text are empty. No path here sets a container back to VISIBLE.
     */
    private void showTextSections(XuebaData detailData) {
        JsonElement teacherSayList, parentHelpLabels, otherHelps, nextStudyJson;
        //teacher's words
        teacherSayList = detailData.getTeacherSayList();
        if (teacherSayList == null || !teacherSayList.isJsonArray()) {
            teacherSayContainer.setVisibility(View.GONE);
        } else {
            JsonArray teacherSayArray = teacherSayList.getAsJsonArray();
            int len = teacherSayArray.size();
            if (len == 0) {
                teacherSayContainer.setVisibility(View.GONE);
            } else {
                String teacherSay = "";
                // Numbers the entries from 1 and joins them with newlines, with none after the
                // last one: ["a", "b"] gives "1.a\n2.b".
                for (int i = 0; i < len; i++) {
                    if (i == len - 1) {
                        teacherSay = teacherSay + (i + 1) + "." + teacherSayArray.get(i).getAsString();
                    } else {
                        teacherSay = teacherSay + (i + 1) + "." + teacherSayArray.get(i).getAsString() + "\n";
                    }
                }
                teacherSayView.setText(teacherSay);
            }
        }

        //parent help labels
        parentHelpLabels = detailData.getParentHelpLabels();
        List<String> labelList = new ArrayList<>();
        if (parentHelpLabels != null && parentHelpLabels.isJsonArray()) {
            JsonArray labels = parentHelpLabels.getAsJsonArray();
            for (JsonElement label : labels) {
                labelList.add(label.getAsString());
            }
            // Tags go into the flexbox only when the field is an array. An empty array still
            // reaches the helper, with an empty list.
            TagStarHelper.addTagsTrailingMargin(labelList, tagsLayout, this);
        }

        otherHelps = detailData.getOtherHelps();
        String helpStr = "";
        if (otherHelps != null && otherHelps.isJsonArray()) {
            JsonArray helpArray =  otherHelps.getAsJsonArray();
            int len = helpArray.size();
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    helpStr = helpStr + (i + 1) + "." + helpArray.get(i).getAsString();
                } else {
                    helpStr = helpStr + (i + 1) + "." + helpArray.get(i).getAsString() + "\n";
                }
            }
            otherHelpView.setText(helpStr);
        }

        // helpStr stays empty both when otherHelps is absent and when it is an empty array. The
        // container therefore hides only if there are also no tags.
        if (TextUtils.isEmpty(helpStr) && labelList.size() == 0) {
            helpContainer.setVisibility(View.GONE);
        }

        //next study list
        nextStudyJson = detailData.getNextStudyList();
        if (nextStudyJson == null || !nextStudyJson.isJsonArray()) {
            nextStudyContainer.setVisibility(View.GONE);
        } else {
            JsonArray nextStudy = nextStudyJson.getAsJsonArray();
            if (nextStudy.size() == 0) {
                nextStudyContainer.setVisibility(View.GONE);
            } else {
                // Entries are appended without clearing the list first, then the adapter is told
                // the data changed.
                for (JsonElement next : nextStudy) {
                    nextStudyList.add(next.getAsString());
                }
                nextStudyAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Renders one course's sections using the first courseList entry whose name equals courseName,
     * which must not be null. An unknown name logs null and leaves the current views as they are.
     * Unlike showTextSections, most sections here are set to VISIBLE or GONE explicitly, so
     * switching tabs can restore sections a previous course hid.
     */
    private void refreshSubjectView(String courseName) {
        //find the course data matching courseName
        XuebaSubjectData subjectData = null;
        for (XuebaSubjectData courseData : courseList) {
            if (courseName.equals(courseData.getCourseName())) {
                subjectData = courseData;
                break;
            }
        }
        Logger.info("POneXuebaDetailActivity", "refreshSubjectView: subjectData = " + subjectData);
        if (subjectData == null) {
            return;
        }

        JsonElement primaryContents, explainContents, errorHowList, errorImgList;
        //first know the object's primaryContents
        primaryContents = subjectData.getPrimaryContents();
        //the content value
        String primaryContentStr = "";
        if (primaryContents != null && primaryContents.isJsonArray()) {
            JsonArray array = primaryContents.getAsJsonArray();
            int len = array.size();
            // Builds the same numbered "1.x\n2.y" text as the teacher remarks. If the field is
            // absent, the view keeps its previous text, but it is hidden below because the string
            // stays empty.
            for (int j = 0; j < len; j++) {
                String tips;
                if (j == len - 1) {
                    tips = primaryContentStr + (j + 1) + "." + array.get(j).getAsString();
                } else {
                    tips = primaryContentStr + (j + 1) + "." + array.get(j).getAsString() + "\n";
                }
                primaryContentStr = tips;
            }
            primaryContentView.setText(primaryContentStr);
        }
        //when primaryContents empty,show nothing
        if (TextUtils.isEmpty(primaryContentStr)) {
            primaryContentView.setVisibility(View.GONE);
        } else {
            primaryContentView.setVisibility(View.VISIBLE);
        }

        //the first is plaintext
        explainContents = subjectData.getExplainContents();
        if (explainContents != null && explainContents.isJsonArray()) {
            JsonArray array = explainContents.getAsJsonArray();
            // The list is cleared only inside this branch, so a course without an explainContents
            // array leaves explainList as it was.
            explainList.clear();
            for (JsonElement el : array) {
                explainList.add(el.getAsString());
            }
            explainAdapter.notifyDataSetChanged();
        }

        // The knowledge block follows explainList alone. The wider explain block hides only when
        // both the primary text and the explain list are empty.
        if (explainList == null || explainList.size() == 0) {
            knowledgeContainer.setVisibility(View.GONE);
        } else {
            knowledgeContainer.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(primaryContentStr) && (explainList == null || explainList.size() == 0)) {
            explainContainer.setVisibility(View.GONE);
        } else {
            explainContainer.setVisibility(View.VISIBLE);
        }

        //the second is plaintext
        errorHowList = subjectData.getErrorHowList();
        // The local JsonElement named errorHowList shadows the field, hence this.errorHowList for
        // the adapter's list.
        if (errorHowList != null && errorHowList.isJsonArray()) {
            JsonArray array = errorHowList.getAsJsonArray();
            this.errorHowList.clear();
            for (JsonElement el : array) {
                this.errorHowList.add(el.getAsString());
            }
            errorHowAdapter.notifyDataSetChanged();
        }

        //the third is pictures
        errorImgList = subjectData.getErrorImgList();
        // The image URLs are copied as strings into the adapter's list, replacing the previous
        // course's images only when the field is an array.
        if (errorImgList != null && errorImgList.isJsonArray()) {
            JsonArray array = errorImgList.getAsJsonArray();
            this.errorImgList.clear();
            for (JsonElement el : array) {
                this.errorImgList.add(el.getAsString());
            }
            errorImgAdapter.notifyDataSetChanged();
        }

        // With no images, the image strip is swapped for the no-image placeholder, and it is
        // swapped back when a later course has images.
        if (this.errorImgList == null || this.errorImgList.size() == 0) {
            errorImgContainer.setVisibility(View.GONE);
            noErrorImgView.setVisibility(View.VISIBLE);
        } else {
            errorImgContainer.setVisibility(View.VISIBLE);
            noErrorImgView.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the avatar from a fixed host prefixed to the image path returned by getImg. The
     * feedback index and the total are shown as two texts, for example "3" and "/12".
     * getCourseRate drives the round progress bar.
     */
    private void showHeader(XuebaData detailData) {
        ImageLoader.loadImage(this, "https://img.campus.example" + detailData.getImg(), avatarView);
        childNameView.setText(detailData.getChildName());
        feedbackIndexView.setText(detailData.getFeedbackIndex() + "");
        totalCourseView.setText("/" + detailData.getTotalCourse());
        progressBar.setProgress(detailData.getCourseRate());
    }

    /**
     * Parses the data object into XuebaData and renders the header, chart and text sections before
     * building the course tabs. A response whose code equals "000", a null data object or a null
     * parse result stops here with nothing drawn.
     */
    private void handleDetailResponse(ApiResponse response) {
        if ("000".equals(response.getCode())) {
            return;
        }

        JsonObject dataObj = response.getData();
        if (dataObj == null) {
            return;
        }
        XuebaData detailData = gson.fromJson(dataObj, XuebaData.class);
        if (detailData == null) {
            return;
        }
        showHeader(detailData);
        showRadarChart(detailData);
        showTextSections(detailData);
        JsonElement courseListJson = detailData.getCourseList();
        if (courseListJson != null && courseListJson.isJsonArray()) {
            JsonArray courseListArray = courseListJson.getAsJsonArray();
            for (JsonElement jsonElement : courseListArray) {
                // Each element is parsed separately into XuebaSubjectData and appended to
                // courseList in order.
                XuebaSubjectData subjectData = gson.fromJson(jsonElement, XuebaSubjectData.class);
                courseList.add(subjectData);
            }
            //need loop again for get subjectData.getCourseName() value
            for (XuebaSubjectData subjectData : courseList) {
                // Each tab's listener captures its own subjectData, so a tap renders that course
                // even though the selection is tracked by text.
                final TextView tab = new TextView(this);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is compared by tab text, which equals the course name set
                        // in styleTabView, so tapping the current tab does nothing.
                        if (tab.getText().toString().equals(selectedCourseName)) {
                            return;
                        }
                        selectedCourseName = tab.getText().toString();
                        highlightTab(subjectData.getCourseName());
                        refreshSubjectView(subjectData.getCourseName());
                    }
                });
                //styleTabView will return a tabView
                courseTabViews.add(styleTabView(tab, subjectData.getCourseName()));
            }
        }

        // With no courses, the tab strip and the explain block are hidden and nothing is selected;
        // the sections already rendered stay as they are.
        if (courseList.size() == 0) {
            courseTabContainer.setVisibility(View.GONE);
            explainContainer.setVisibility(View.GONE);
            return;
        }

        for (TextView tab : courseTabViews) {
            courseTabContainer.addView(tab);
        }
        // The first course in server order is selected and rendered initially.
        selectedCourseName = courseList.get(0).getCourseName();
        String provinceName = selectedCourseName;

        highlightTab(provinceName);
        refreshSubjectView(provinceName);
    }

    /**
     * Resets every tab to no background and the bg5 colour. Then each tab whose text equals the
     * given name gets the selected background and white text, so duplicate names would all be
     * highlighted.
     */
    private void highlightTab(String provinceName) {
        for (TextView tv : courseTabViews) {
            tv.setBackground(null);
            tv.setTextColor(getResources().getColor(R.color.color_backgroud_bg5));
            if (tv.getText().toString().equals(provinceName)) {
                tv.setBackgroundResource(R.drawable.xueba_course_selected_tab_bk);
                tv.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

}

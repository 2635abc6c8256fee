/*
 * Shows one month's learning report for a student. onCreate reads vipId, year and month from the
 * intent, binds the views and requests the report. A "success" response is parsed into reportData,
 * which fills the summary texts, sorts the subject entries into three beans for a weekly score
 * line chart and two bar charts, and then selects the Chinese tab. Each tab tap redraws the
 * learned units, module list and question-type list from that same parsed data. Sharing goes
 * through WeChat's SDK, either as a web link from the bottom popup or as a screenshot of the
 * scroll view after a confirm dialog.
 */
package com.bralavio.user.Parent.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.YueBaoData;
import com.bralavio.user.Parent.Data.YueBaoData.SubjectKnowledgeInfoListBean;
import com.bralavio.user.Parent.Data.YueBaoData.SubjectKnowledgeInfoListBean.ModuleList;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.LoadingDialog;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.NumberUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.MasteryAdapter;
import com.bralavio.user.adapter.StudyReportAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PYbDetailActivity extends BaseActivity {
    /**
     * Log tag for the Logger.debug calls in the line-chart value formatters, the point-selection
     * listener and fetchReport.
     */
    private String TAG = "PYbDetailActivity";
    private CommenToolBar toolbar;
    private Context context;
    private GifView loadingView;
    private TextView moreButton;
    private TextView shareButton;
    private String vipId, year, month;

    /**
     * 是否可以点击分享
     */
    private boolean canShare = true;

    /**
     * 分享的场景：1 分享给朋友，2 分享到朋友圈
     */
    private int shareScene;
    /**
     * Holds whichever dialog was built last: the integral dialog from handleReportResponse or the
     * share confirm dialog from showShareDialog. The share dialog's handlers, the delayed task in
     * createIntegralDialog and onDestroy all dismiss through this field, so they act on whichever
     * dialog it references at that moment.
     */
    private Dialog integralDialog;

    private View popupAnchor;   //弹窗的父布局
    private PopupWindow subjectPopup; //分享弹窗
    /**
     * The activity window's own attributes object, read once in initViews. The popup listeners set
     * its alpha to 0.6 and back to 1.0, then write it back with setAttributes to dim and restore
     * the screen.
     */
    private WindowManager.LayoutParams windowParams;
    private Gson ownGson;
    /**
     * Month text taken from the report. It is used as a prefix in the summary and learned-units
     * texts and as the month in the share dialog title.
     */
    private String lastMonth;
    private RelativeLayout screenshotLayout;
    private NestedScrollView scrollView;
    private TextView scoreText;
    private TextView proportionText;
    private TextView increasedText;
    private TextView addIntegralText;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;

    private TextView questionTotalText;

    //科目tab
    private TextView tabChinese;
    private TextView tabMath;
    private TextView tabEnglish;
    private LinearLayout learnedUnitsLayout;  //已学内容的layout
    private LinearLayout noLearnedUnitsLayout; //尚未学习已学内容的layout
    private TextView learnedUnitsText; //已学内容描述的
    private TextView lastMonthText; //上个月的描述
    private RelativeLayout loadingLayout;

    private RecyclerView moduleRecycler; //模块小章节列表
    private StudyReportAdapter moduleAdapter; //模块课列表适配器
    /**
     * Created in readIntentExtras, before initViews hands it to moduleAdapter. updateModuleList
     * clears and refills this same list instead of replacing it, so the adapter keeps seeing the
     * current modules.
     */
    private List<YueBaoData.SubjectKnowledgeInfoListBean.ModuleList> moduleList;

    private LineChart scoreChart;
    private BarChart questionChart;
    private BarChart knowledgeChart;
    private RecyclerView questionTypeList;
    private MasteryAdapter questionTypeAdapter;
    /**
     * Parsed report, null until a successful response arrives. Tab handlers, sharing and the
     * integral dialog all read from it.
     */
    private YueBaoData reportData;
    private LinearLayout scoreDetailLayout;
    private LinearLayout questionTypeLayout; //题型掌握度
    private LinearLayout lineChartLayout;
    private LinearLayout lineChartSection;

    // 语文、数学、英语的科目数据
    YueBaoData.SubjectKnowledgeInfoListBean chineseBean = null;
    YueBaoData.SubjectKnowledgeInfoListBean mathBean = null;
    YueBaoData.SubjectKnowledgeInfoListBean englishBean = null;

    // 选择的科目
    private String selectedSubject = "";


    /**
     * Handed to questionTypeAdapter in initViews and refilled in place by updateQuestionTypes for
     * the selected subject.
     */
    private List<YueBaoData.SubjectKnowledgeInfoListBean.QuestionTypeMasteryListBean> masteryList = new ArrayList<>();
    private TextView weeklyReportTitle;
    private TextView chineseScoreView;
    private TextView mathScoreView;
    private TextView englishScoreView;
    private LinearLayout questionChartLayout;
    private LinearLayout knowledgeChartLayout;
    private LoadingDialog loadingDialog;

    /**
     * Rounds the largest value up to a multiple of 3, for use as a bar chart's Y maximum. Counts
     * 5, 7 and 2 give a max of 7, k = 2, result 9. A max of 9 stays 9. A null or empty list, or
     * all zeros, gives 0.
     */
    private int calculateAxisMax(List<Integer> nums) {
        if (nums != null && nums.size() > 0) {
            // Sorting in descending order puts the maximum at index 0. This reorders the caller's
            // list in place.
            Collections.sort(nums, Collections.reverseOrder());
            int max = nums.get(0);
            int k, result;
            if (max % 3 == 0) {
                result = max;
            } else {
                k = max / 3;
                result = (k + 1) * 3;
            }
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Number of weeks in a subject's weekly list, with 0 for a missing bean or a null list. The
     * chart code can therefore loop over it and compare lengths without its own null checks.
     */
    private int weekCount(SubjectKnowledgeInfoListBean bean) {
        return bean != null && bean.getWeeklyReportList() != null ? bean.getWeeklyReportList().size() : 0;
    }

    /**
     * X-axis label for a week index. It checks Chinese, then maths, then English, and returns the
     * period of the first subject whose list reaches that index. With Chinese at 2 weeks and maths
     * at 4, index 3 comes from maths. Returns an empty string when no list reaches the index or
     * the index is negative.
     */
    private String weekPeriod(int index) {
        for (SubjectKnowledgeInfoListBean bean : new SubjectKnowledgeInfoListBean[]{chineseBean, mathBean, englishBean}) {
            if (index >= 0 && index < weekCount(bean)) {
                return bean.getWeeklyReportList().get(index).getPeriod();
            }
        }
        return "";
    }

    /**
     * Must run before initViews, which uses year and month for the toolbar title and the module
     * adapter and passes moduleList to that adapter.
     */
    private void readIntentExtras() {
        moduleList = new ArrayList<>();

        vipId = getIntent().getStringExtra("vipId");
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
    }

    /**
     * Relies on initViews having created subjectPopup and the tab views. The tab listeners pass
     * the same string resources that selectSubject and the update methods compare against.
     */
    private void bindClickListeners() {
        moreButton.setOnClickListener(v -> {
            // Shows the popup only when it is not already up, and dims the activity window to 0.6
            // alpha. The dismiss listener below restores full alpha however the popup closes.
            if (!subjectPopup.isShowing()) {
                subjectPopup.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);
            }
        });

        // 监听弹窗关闭事件
        subjectPopup.setOnDismissListener(() -> {
            windowParams.alpha = 1.0f;
            getWindow().setAttributes(windowParams);
        });
        // canShare is false while the share confirm dialog is open, so repeated taps do not open a
        // second one.
        shareButton.setOnClickListener(v -> {
            if (canShare) {
                showShareDialog();
            }
        });
        tabChinese.setOnClickListener(v -> {
            selectSubject(getString(R.string.subject_tab_chinese));
        });
        tabMath.setOnClickListener(v -> {
            selectSubject(getString(R.string.subject_tab_math));
        });
        tabEnglish.setOnClickListener(v -> {
            selectSubject(getString(R.string.subject_tab_english));
        });
    }

    /**
     * Looks up every view, then wires the two lists to their adapters and builds the share popup.
     * year and month must already be read, since the title and the module adapter use them.
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setImageResource(R.drawable.loading_gif_frame);

        moduleRecycler = findViewById(R.id.moduleRecycler);
        proportionText = findViewById(R.id.proportionText);
        scoreText = findViewById(R.id.scoreText);
        increasedText = findViewById(R.id.increasedText);
        TextView extraText = findViewById(R.id.yb_detail_extra_text);
        questionTotalText = findViewById(R.id.questionTotalText);
        tabChinese = findViewById(R.id.tabChinese);
        tabMath = findViewById(R.id.tabMath);
        tabEnglish = findViewById(R.id.tabEnglish);
        learnedUnitsLayout = findViewById(R.id.learnedUnitsLayout);
        noLearnedUnitsLayout = findViewById(R.id.noLearnedUnitsLayout);
        learnedUnitsText = findViewById(R.id.learnedUnitsText);
        lastMonthText = findViewById(R.id.lastMonthText);
        contentLayout = findViewById(R.id.contentLayout);
        screenshotLayout = findViewById(R.id.screenshotLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        shareButton = findViewById(R.id.shareButton);
        addIntegralText = findViewById(R.id.addIntegralText);
        scrollView = findViewById(R.id.scrollView);
        moreButton = findViewById(R.id.moreButton);
        toolbar = findViewById(com.bralavio.user.R.id.toolbar);
        // The toolbar title joins the intent's year and month strings as given, with no parsing or
        // padding.
        toolbar.setTitleText(year +"年"+month+"月");
        scoreChart = findViewById(R.id.scoreChart);
        questionChart = findViewById(R.id.questionChart);
        knowledgeChart = findViewById(R.id.knowledgeChart);
        questionTypeList = findViewById(R.id.questionTypeList);
        scoreDetailLayout = findViewById(R.id.scoreDetailLayout);
        questionTypeLayout = findViewById(R.id.questionTypeLayout);
        lineChartLayout = findViewById(R.id.lineChartLayout);
        lineChartSection = findViewById(R.id.lineChartSection);
        weeklyReportTitle = findViewById(R.id.weeklyReportTitle);
        chineseScoreView = findViewById(R.id.chineseScoreView);
        mathScoreView = findViewById(R.id.mathScoreView);
        englishScoreView = findViewById(R.id.englishScoreView);
        questionChartLayout = findViewById(R.id.questionChartLayout);
        knowledgeChartLayout = findViewById(R.id.knowledgeChartLayout);

        // 模块适配器
        moduleAdapter = new StudyReportAdapter(context, moduleList);
        // The module adapter gets exam type "1" and the report's year and month once here. Nothing
        // later changes them.
        moduleAdapter.setExamType("1");
        moduleAdapter.setExamPeriod(year, month);
        moduleRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        moduleRecycler.setAdapter(moduleAdapter);

        // 题型掌握度适配器
        questionTypeAdapter = new MasteryAdapter(context, masteryList);
        questionTypeList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        questionTypeList.setAdapter(questionTypeAdapter);

        // Keeps a reference to the window's attributes for the popup dimming in
        // bindClickListeners.
        windowParams = getWindow().getAttributes();
        //获取 activity 的根布局
        popupAnchor = findViewById(android.R.id.content).getRootView();
        // Needs popupAnchor set just above, since the popup is created with it and later shown
        // against it.
        initPopupWindow();
    }

    /**
     * True when the value has no fractional part. 3.0 % 3 is 0, so the result is true; 3.2 % 3 is
     * 0.2, so the result is false. For values between -1 and 1 the cast gives 0 and x % 0 is NaN,
     * so only exactly 0 passes, through the second test.
     */
    public static boolean isWholeNumber(double number) {
        // 将double类型转换为int类型，直接截断小数部分
        int truncatedInt = (int) number;
        // 将int类型转换回double类型，并与原double值进行比较
        return number % truncatedInt == 0 || number == 0;
    }

    /**
     * Only forwards to fetchReport. The results arrive asynchronously in its subscriber.
     */
    private void loadReport() {
        fetchReport();
    }

    /**
     * Runs only after a "success" status. setupLineChart must run before the two bar charts and
     * the tab click, because it is the only place that assigns chineseBean, mathBean and
     * englishBean. Those later steps hide their chart when a bean is missing.
     */
    private void handleReportResponse(ApiResponse response) {
        // A null data field, or data that Gson parses to null, shows the empty layout instead of
        // the content.
        if (response.getData() != null) {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            reportData = ownGson.fromJson(response.getData(), YueBaoData.class);
            if (reportData != null) {
                lastMonth = reportData.getLastMonth();

                // 学习成绩
                if (reportData.getLearningScore() > 0) {
                    // Positive scores go through NumberUtil.trimTrailingZeros as text. Zero or any
                    // negative score is shown as "0".
                    scoreText.setText(NumberUtil.trimTrailingZeros(reportData.getLearningScore() + ""));
                } else {
                    scoreText.setText("0");
                }

                //添加积分
                addIntegralText.setText("");
                // Any non-zero integral change, positive or negative, opens the integral dialog.
                // createIntegralDialog already shows it and schedules its own dismissal and the
                // recordView call.
                if (reportData.getAddIntegral() != 0) {  //有添加积分
                    integralDialog = createIntegralDialog();
                    integralDialog.show();
                }

                // 上个月的描述
                lastMonthText.setText(String.format(getString(R.string.report_last_month_format), lastMonth));

                //超越同学的占比
                int proportion = (int) ((reportData.getTranscendedStudentProportion() * 100));
                // The proportion is a fraction scaled to a percent and truncated, so 0.456 becomes
                // 45. Anything that truncates to 0 leaves the text empty.
                if (proportion > 0) {
                    String proportionStr = lastMonth + getString(R.string.report_proportion_prefix) + "<font color=\"#FF6465\">" + proportion + "%</font>" + getString(R.string.report_proportion_suffix);
                    proportionText.setText(Html.fromHtml(proportionStr));
                } else {
                    proportionText.setText(Html.fromHtml(""));
                }
                //学习成绩与上个月进步分数
                double increased = reportData.getIncreasedScore();

                // The sign of the increase picks the up or down wording, and Math.abs gives the
                // number shown. A value of -3.5 reads as the down text followed by 3.5 and the
                // unit string.
                if (increased == 0) {   // 和上个月学习分数持平
                    String increasedStr = lastMonth + getString(R.string.report_score_same);
                    increasedText.setText(increasedStr);
                } else {
                    String increasedStr = lastMonth + getString(R.string.report_score_compare);
                    if (increased > 0) { //比上个月学习分数多
                        increasedStr = increasedStr + getString(R.string.report_score_up) + Math.abs(increased) + getString(R.string.report_score_unit);
                    } else { //比上个月学习分数少
                        increasedStr = increasedStr + getString(R.string.report_score_down) + Math.abs(increased) + getString(R.string.report_score_unit);
                    }
                    increasedText.setText(increasedStr);
                }

                // 这个月问题总数
                if (reportData.getQuestionTotal() > 0) {
                    questionTotalText.setText(reportData.getQuestionTotal() + "");
                } else {
                    questionTotalText.setText("0");
                }


                // 设置折线图
                setupLineChart();
                //做题量
                setupQuestionChart();
                //知识点
                setupKnowledgeChart();
                //默认选中语文
                tabChinese.performClick();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the mastery list for one subject bean, or hides the list and its section when the bean
     * is null or has no entries. masteryList is cleared first in both cases.
     */
    private void updateQuestionTypes(SubjectKnowledgeInfoListBean subjectData) {
        masteryList.clear();
        if (subjectData != null && subjectData.getQuestionTypeMasteryList() != null && subjectData.getQuestionTypeMasteryList().size() > 0) {
            questionTypeList.setVisibility(View.VISIBLE);
            questionTypeLayout.setVisibility(View.VISIBLE);
            masteryList.addAll(subjectData.getQuestionTypeMasteryList());
            questionTypeAdapter.notifyDataSetChanged();
        } else {
            questionTypeList.setVisibility(View.GONE);
            questionTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts vipId, type 2 and the month as year-month to saveLearningGrowthReportNotifyResult with
     * the stored token. The response is ignored, and errors only get ErrorConsumer's own handling.
     * It is called from the delayed task in createIntegralDialog.
     */
    private void recordView() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        params.put("type", 2);
        params.put("month", year + "-" + month); //对应月
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ownGson.toJson(params));
        RetrofitClient.getInstance().getApiService().saveLearningGrowthReportNotifyResult(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Both popup items route here after setting shareScene, which shareToWeChat reads.
     */
    private void onShareClick() {
        // 微信分享
        shareToWeChat();
    }

    /**
     * Clears the highlight from all three tabs, then highlights one. Any string other than the
     * English or maths resource highlights Chinese. The subject is stored for the share dialog
     * text, and the learned units and question types are refreshed for it.
     */
    private void selectSubject(String subject) {
        this.selectedSubject = subject;
        tabChinese.setBackground(null);
        tabMath.setBackground(null);
        tabEnglish.setBackground(null);
        tabChinese.setTextColor(getResources().getColor(R.color.yb_tab_text_normal));
        tabMath.setTextColor(getResources().getColor(R.color.yb_tab_text_normal));
        tabEnglish.setTextColor(getResources().getColor(R.color.yb_tab_text_normal));

        if (subject.equals(getString(R.string.subject_tab_english))) { //英语
            tabEnglish.setBackgroundResource(R.drawable.report_tab_selected_bg);
            tabEnglish.setTextColor(getResources().getColor(R.color.white_text_on_fill));
        } else if (subject.equals(getString(R.string.subject_tab_math))) { //数学
            tabMath.setBackgroundResource(R.drawable.report_tab_selected_bg);
            tabMath.setTextColor(getResources().getColor(R.color.white_text_on_fill));
        } else { //语文
            tabChinese.setBackgroundResource(R.drawable.report_tab_selected_bg);
            tabChinese.setTextColor(getResources().getColor(R.color.white_text_on_fill));
        }

        // updateSubjectContent reads reportData. tabChinese.performClick in handleReportResponse
        // is the first call after the report is parsed.
        updateSubjectContent(subject);
        updateQuestionTypesBySubject(subject);
    }

    /**
     * Takes three lists in fixed order: Chinese, maths, English. The first call builds three data
     * sets at indexes 0, 1 and 2. Later calls swap values into those same indexes, so the order
     * must match in both paths.
     */
    private void setupLineChartData(ArrayList<Entry> values1, ArrayList<Entry> values2, ArrayList<Entry> values3) {
        if (scoreChart.getData() != null && scoreChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) scoreChart.getData().getDataSetByIndex(0)).setValues(values1);
            ((LineDataSet) scoreChart.getData().getDataSetByIndex(1)).setValues(values2);
            ((LineDataSet) scoreChart.getData().getDataSetByIndex(2)).setValues(values3);
            // Both notifications are needed: the data recomputes its bounds, and the chart then
            // recomputes its layout from it.
            scoreChart.getData().notifyDataChanged();
            scoreChart.notifyDataSetChanged();
        } else {
            LineDataSet set1, set2, set3;
            set1 = new LineDataSet(values1, "");
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//HORIZONTAL_BEZIER
            set1.setColor(getResources().getColor(R.color.theme_blue_text));//设置曲线颜色
            set1.setCircleColor(getResources().getColor(R.color.white_text_on_fill));

            set1.setValueTextColor(getResources().getColor(R.color.theme_blue_text));
            set1.setLineWidth(2f);//设置线宽
            set1.setCircleRadius(4f);//设置点的大小
            set1.setValueTextSize(9); //设置字体大小
            set1.setDrawFilled(false); //设置曲线上是否需要显示数值
            set1.setDrawCircleHole(false); //设置点是否为空心
            set1.setDrawValues(true);

            // Each point's X is its week index, so the formatter maps it back to the Chinese
            // weekly list. Only weeks flagged as no homework get a text label. Other points return
            // an empty string, so scores are not written on the line.
            set1.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                    int index = (int) entry.getX();
                    Logger.debug(TAG, "set1 entry=" + entry + ",value=" + value + ",index=" + index + ",data=" + String.valueOf(chineseBean.getWeeklyReportList().get(index)));
                    if (index < chineseBean.getWeeklyReportList().size() && chineseBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                        return "无作业";
                    } else {
                        return "";
                    }
                }
            });


            // Maths set, configured like the Chinese one but with its own colour resource. Its
            // formatter reads mathBean.
            set2 = new LineDataSet(values2, "");
            set2.setColor(getResources().getColor(R.color.yb_chart_line_math));//设置曲线颜色
            set2.setCircleColor(getResources().getColor(R.color.white_text_on_fill));
            set2.setValueTextColor(getResources().getColor(R.color.yb_chart_line_math));
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//HORIZONTAL_BEZIER
            set2.setLineWidth(2f);//设置线宽
            set2.setCircleRadius(4f);//设置点的大小
            set2.setValueTextSize(9); //设置字体大小
            set2.setDrawFilled(false); //设置曲线上是否需要显示数值
            set2.setDrawCircleHole(false); //设置点是否为空心
            set2.setDrawValues(true);

            set2.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    int index = (int) entry.getX();
                    Logger.debug(TAG, "set2 entry=" + entry + ",value=" + value + ",index=" + index + ",data=" + String.valueOf(mathBean.getWeeklyReportList().get(index)));
                    if (index < mathBean.getWeeklyReportList().size() && mathBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                        return "无作业";
                    } else {
                        return "";
                    }
                }
            });

            // English set, configured like the other two. Its formatter reads englishBean.
            set3 = new LineDataSet(values3, "");
            set3.setColor(getResources().getColor(R.color.yb_chart_line_english));//设置曲线颜色
            set3.setCircleColor(getResources().getColor(R.color.white_text_on_fill));
            set3.setValueTextColor(getResources().getColor(R.color.yb_chart_line_english));
            set3.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//HORIZONTAL_BEZIER
            set3.setLineWidth(2f);//设置线宽
            set3.setCircleRadius(4f);//设置点的大小
            set3.setValueTextSize(9); //设置字体大小
            set3.setDrawFilled(false); //设置曲线上是否需要显示数值
            set3.setDrawCircleHole(false); //设置点是否为空心
            set3.setDrawValues(true);

            set3.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    int index = (int) entry.getX();
                    Logger.debug(TAG, "set3 entry=" + entry + ",value=" + value + ",index=" + index + ",data=" + String.valueOf(englishBean.getWeeklyReportList().get(index)));
                    if (index < englishBean.getWeeklyReportList().size() && englishBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                        return "无作业";
                    } else {
                        return "";
                    }
                }
            });

            // The order here defines the indexes used by the update branch above.
            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            dataSets.add(set3);
            LineData data = new LineData(dataSets);
            scoreChart.setData(data);
            scoreChart.invalidate();
        }
    }

    /**
     * Builds the share popup once. It is created with the activity root view as content, then
     * given the inflated share layout, full width and a fixed height of 130 dp converted to
     * pixels. Each of the two items sets shareScene to 1 or 2, shares, then closes the popup.
     */
    private void initPopupWindow() {
        if (subjectPopup == null) {
            subjectPopup = new PopupWindow(popupAnchor, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 130), true);
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_yb_share, null);

        LinearLayout friendShareLayout = popupView.findViewById(R.id.friendShareLayout);
        LinearLayout momentsLayout = popupView.findViewById(R.id.momentsLayout);

        subjectPopup.setContentView(popupView);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // or the back key close the popup. Closing it also fires the dismiss listener that
        // restores the window alpha.
        subjectPopup.setBackgroundDrawable(new BitmapDrawable());
        subjectPopup.setOutsideTouchable(true);
        subjectPopup.setFocusable(true);

        friendShareLayout.setOnClickListener(v -> {
            shareScene = 1;
            onShareClick();
            if (subjectPopup != null && subjectPopup.isShowing()) {
                subjectPopup.dismiss();
            }
        });

        momentsLayout.setOnClickListener(v -> {
            shareScene = 2;
            onShareClick();
            if (subjectPopup != null && subjectPopup.isShowing()) {
                subjectPopup.dismiss();
            }
        });

    }

    /**
     * 发送到微信
     *
     */
    private void shareToWeChat() {
        // Needs a parsed report with a non-empty share link. Otherwise a toast is shown and
        // nothing is sent.
        if (reportData == null || TextUtils.isEmpty(reportData.getShareLink())) {  // 判空     H5的分享路径
            ToastUtils.showToast(context, getString(R.string.share_link_missing));
            // PStudyReportProActivity.shouldAddIntegral is cleared here and again after sending,
            // so it ends false whether or not a request goes out.
            PStudyReportProActivity.shouldAddIntegral = false;
            return;
        }

        // The message carries the report's share link as a web page, with the student name
        // formatted into the description.
        WXMediaMessage msg = new WXMediaMessage();//拼装分享消息
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = reportData.getShareLink();//分享路径
        msg.mediaObject = webpage;
        msg.description = String.format(getString(R.string.report_share_title_format), reportData.getStudentName()); // 分享消息的描述
        // The thumbnail comes from a drawable resource and is turned into bytes by
        // ImageLoader.bitmapToBytes.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.report_share_thumb);
        msg.thumbData = ImageLoader.bitmapToBytes(thumb);//设置分享图标

        SendMessageToWX.Req req = new SendMessageToWX.Req(); //拼装分享参数
        // shareScene 1 sends to a chat with a fixed title. shareScene 2 sends to the timeline,
        // using the same student-name text as the title. Any other value leaves req.scene and
        // msg.title as they were when built.
        switch (shareScene){
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession; //分享到对话窗口
                msg.title = getString(R.string.report_share_title);
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline; //分享到朋友圈
                msg.title = String.format(getString(R.string.report_share_title_format), reportData.getStudentName());
                break;
            default:
                break;
        }
        // The current time in milliseconds serves as the transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用于唯一标识一个请求（必须）
        req.message = msg;
        SSApplication.wxApi.sendReq(req);
        PStudyReportProActivity.shouldAddIntegral = false;

    }

    /**
     * Sorts each entry of the subject list into a bean by its subject string. Any subject that is
     * neither Chinese nor maths lands in englishBean. The branches after the sorting loop allow a
     * missing subject or a null weekly list.
     */
    private void setupLineChart(){
        // 添加科目类型数据
        if (reportData.getSubjectKnowledgeInfoList() != null && reportData.getSubjectKnowledgeInfoList().size() > 0) {
            // If two entries share a subject, the later one overwrites the earlier in the loop.
            if (reportData != null && reportData.getSubjectKnowledgeInfoList() != null) {
                for (int i = 0; i < reportData.getSubjectKnowledgeInfoList().size(); i++) {
                    SubjectKnowledgeInfoListBean subjectInfo = reportData.getSubjectKnowledgeInfoList().get(i);
                    if (getString(R.string.subject_tab_chinese).equals(subjectInfo.getSubject())) {
                        chineseBean = subjectInfo;
                    } else if (getString(R.string.subject_tab_math).equals(subjectInfo.getSubject())) {
                        mathBean = subjectInfo;
                    } else {
                        englishBean = subjectInfo;
                    }
                }
            }
            // Shows the weekly line chart when at least one subject has weeks. The loops below
            // iterate each subject's list that is present.
            if (weekCount(chineseBean) > 0 ||
                    weekCount(mathBean) > 0 ||
                    weekCount(englishBean) > 0  //如果3个周列表都为空 则不显示折线表
            ) {
                lineChartLayout.setVisibility(View.VISIBLE);
                scoreChart.setVisibility(View.VISIBLE);
                weeklyReportTitle.setVisibility(View.VISIBLE);
                lineChartSection.setVisibility(View.VISIBLE);

                scoreChart.removeAllViews();
                scoreChart.invalidate();

                scoreChart.setDrawGridBackground(false);  //是否显示表格颜色
                scoreChart.setDrawBorders(false); // 是否显示表格边框
                scoreChart.getDescription().setEnabled(false); //是否显示图表右下角的描述
                // Touch stays on while drag and scale are off, so a tap selects a point and fires
                // the listener below without moving the chart.
                scoreChart.setTouchEnabled(true); // 设置是否可以触摸
                scoreChart.setDragEnabled(false);// 是否可以拖拽
                scoreChart.setScaleEnabled(false);// 是否可以缩放 x和y轴

                scoreChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    /**
                     * 当值被选中的回调
                     * @param e 选中的点
                     * @param h 高亮信息
                     */
                    @Override
                    public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                        // The tapped point's X is the week index, shared by all three subjects.
                        // Each subject's score text shows that week's score, the no-homework text,
                        // or a blank when the subject is missing or has fewer weeks. With Chinese
                        // at 4 weeks and maths at 3, tapping index 3 fills Chinese and blanks
                        // maths.
                        int index = (int) e.getX(); //X轴索引
                        Logger.debug(TAG, "index=" + index);
                        // The chart is only set up when some bean has weeks. So when this runs a
                        // bean is set, and the detail layout is made visible.
                        if(chineseBean==null && mathBean == null && englishBean==null){
                            scoreDetailLayout.setVisibility(View.GONE);
                        }else{
                            scoreDetailLayout.setVisibility(View.VISIBLE);
                        }

                        if(chineseBean!=null) {
                            // 防止索引超出该科目周报数据的范围
                            if (chineseBean.getWeeklyReportList() != null && chineseBean.getWeeklyReportList().size()>0  && index<chineseBean.getWeeklyReportList().size()) {// 语文
                                if (chineseBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) { //用户无作业
                                    chineseScoreView.setText("无作业");
                                } else {
                                    chineseScoreView.setText(chineseBean.getWeeklyReportList().get(index).getScore() + "");
                                }
                            } else {
                                chineseScoreView.setText("");
                            }
                        }else{
                            chineseScoreView.setText("");
                        }

                        if(mathBean!=null) {
                            if (mathBean.getWeeklyReportList() != null && mathBean.getWeeklyReportList().size()>0 && index<mathBean.getWeeklyReportList().size()) {// 数学
                                if (mathBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) { //用户无作业
                                    mathScoreView.setText("无作业");
                                } else {
                                    mathScoreView.setText(mathBean.getWeeklyReportList().get(index).getScore() + "");
                                }
                            } else {
                                mathScoreView.setText("");
                            }
                        }else{
                            mathScoreView.setText("");
                        }

                        if(englishBean!=null) {
                            if (englishBean.getWeeklyReportList() != null && englishBean.getWeeklyReportList().size()>0 && index<englishBean.getWeeklyReportList().size()) {// 英语
                                if (englishBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) { //用户无作业
                                    englishScoreView.setText("无作业");
                                } else {
                                    englishScoreView.setText(englishBean.getWeeklyReportList().get(index).getScore() + "");
                                }
                            } else {
                                englishScoreView.setText("");
                            }
                        }else{
                            englishScoreView.setText("");
                        }

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });

                XAxis xAxis = scoreChart.getXAxis();
                xAxis.setEnabled(true); // 设置是否启用x轴
                xAxis.setDrawLabels(true);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置X轴的显示位置
                xAxis.setTextSize(11f);//设置X轴字体大小
                xAxis.setTextColor(Color.parseColor("#393939"));// 设置 x轴文本颜色
                xAxis.enableGridDashedLine(20f, 20f, 0f);
                xAxis.setDrawGridLines(true);
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setDrawAxisLine(false);
                xAxis.setYOffset(2f);
                // Granularity 1 keeps axis labels on whole week indexes. The formatter still
                // checks with isWholeNumber and blanks anything else.
                xAxis.setGranularity(1f);
                xAxis.setGranularityEnabled(true);
                xAxis.setAxisMinimum(0f); //设置X轴值最小值
                // The X range comes from the longest weekly list. With 4 weeks it runs from 0
                // to 3.2, and the extra 0.2 shifts the labels. The other subjects' points are
                // placed by the same week index.
                xAxis.setAxisMaximum(Math.max(weekCount(chineseBean), Math.max(weekCount(mathBean), weekCount(englishBean))) - 1 + 0.2f);//设置X轴值最大值，使标签产生偏移
                // X labels come from weekPeriod, so each label shows the period of the first
                // subject that has that week.
                xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) { //设置x轴label
                        if (isWholeNumber(value)) {
                            int index = (int) value;
                            return weekPeriod(index);
                        } else {
                            return "";
                        }
                    }
                });

                scoreChart.getAxisRight().setEnabled(false);//不显示y轴右边线上的值

                YAxis leftAxis = scoreChart.getAxisLeft();
                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                leftAxis.setDrawZeroLine(false);
                leftAxis.setTextSize(9f); // 设置字体大小
                leftAxis.setTextColor(Color.parseColor("#393939"));// 设置y轴文本颜色
                // The Y range is fixed at -2 to 108 whatever the scores are, so a score of 0 or
                // 100 sits inside the plot rather than on its edge.
                leftAxis.setAxisMinimum(-2f); //设置Y轴值最小值
                leftAxis.setAxisMaximum(100f + 8f);//设置Y轴值最大值
                leftAxis.setDrawAxisLine(false);
                leftAxis.setXOffset(0f);
                leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) { //设置y轴label
                        // Axis values are truncated to whole numbers before the score unit is
                        // appended.
                        int s = (int) value;
                        return s + "分";
                    }
                });

                scoreChart.getLegend().setEnabled(false);//关闭图例

                // One list per subject. An entry's X is the week index i and its Y is the score.
                // Its icon depends on whether that week is flagged as no homework.
                ArrayList<Entry> values1 = new ArrayList<>();
                ArrayList<Entry> values2 = new ArrayList<>();
                ArrayList<Entry> values3 = new ArrayList<>();
                Drawable drawable;

                //绘制语文节点表格
                for (int i = 0; i < weekCount(chineseBean); i++) {
                    if (chineseBean.getWeeklyReportList().get(i).isNoHomeworkOfMe()) {  //无作业时使用无作业图片
                        drawable = getResources().getDrawable(R.drawable.week_node_chinese_none);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.week_node_chinese);
                    }
                    values1.add(new Entry(i, (float) chineseBean.getWeeklyReportList().get(i).getScore(),drawable)); //折线图
                }
                //绘制数学节点表格
                for (int i = 0; i < weekCount(mathBean); i++) {
                    if (mathBean.getWeeklyReportList().get(i).isNoHomeworkOfMe()) {  //无作业时使用无作业图片
                        drawable = getResources().getDrawable(R.drawable.week_node_math_none);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.week_node_math);
                    }
                    values2.add(new Entry(i, (float) mathBean.getWeeklyReportList().get(i).getScore(),drawable)); //折线图
                }
                //绘制英语节点表格
                for (int i = 0; i < weekCount(englishBean); i++) {
                    if (englishBean.getWeeklyReportList().get(i).isNoHomeworkOfMe()) {  //无作业时使用无作业图片
                        drawable = getResources().getDrawable(R.drawable.week_node_english_none);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.week_node_english);
                    }
                    values3.add(new Entry(i, (float) englishBean.getWeeklyReportList().get(i).getScore(),drawable)); //折线图
                }
                // Data is set after the axes and listener are configured. setupLineChartData
                // replaces the values if the chart already has data sets.
                setupLineChartData(values1, values2, values3);
            } else {
                // No subject has any weeks, so the chart, its section and its title are hidden.
                scoreChart.setVisibility(View.GONE);
                lineChartLayout.setVisibility(View.GONE);
                weeklyReportTitle.setVisibility(View.GONE);
                lineChartSection.setVisibility(View.GONE);
            }
        } else {
            // The report has no subject list at all, giving the same hidden state.
            scoreChart.setVisibility(View.GONE);
            lineChartLayout.setVisibility(View.GONE);
            weeklyReportTitle.setVisibility(View.GONE);
            lineChartSection.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the bean for the mastery list. Any subject other than the Chinese or maths string maps
     * to englishBean, matching how setupLineChart sorted the beans.
     */
    private void updateQuestionTypesBySubject(String subject) {
        if (getString(R.string.subject_tab_chinese).equals(subject)) { //如果选择的是语文
            updateQuestionTypes(chineseBean);
        } else if (getString(R.string.subject_tab_math).equals(subject)) { //数学
            updateQuestionTypes(mathBean);
        } else { //英语
            updateQuestionTypes(englishBean);
        }
    }

    /**
     * Builds a confirm dialog whose title uses the current calendar year together with lastMonth,
     * plus the selected subject.
     */
    private void showShareDialog() {
        Calendar cal = Calendar.getInstance();   //返回当前日期
        int year = cal.get(Calendar.YEAR); //获取年
        String month = lastMonth;  //上个月
        String title = year + "年" + month + "月";
        // content is the dialog text. shareMessage is later passed to shareImage, which uses it
        // only as the transaction prefix.
        final String content = String.format(getString(R.string.report_share_confirm), title, selectedSubject);
        final String shareMessage = String.format(getString(R.string.report_share_message), title, selectedSubject);

        // The first handler closes the dialog and re-enables sharing. The second captures
        // scrollView and shares it as an image, and shareImage resets canShare.
        Dialog dialog = DialogUtils.showConfirmDialog(context, content, getString(R.string.dialog_cancel), getString(R.string.dialog_confirm), v -> {
            if (integralDialog != null && integralDialog.isShowing()) {
                integralDialog.dismiss();
            }
            canShare = true;
        }, v -> {  // 微信本地图片
            if (integralDialog != null && integralDialog.isShowing()) {
                integralDialog.dismiss();
            }
            //截图前先隐藏按钮
            screenshotLayout.setVisibility(View.INVISIBLE);
            // The bitmap is saved to a file and then shared. shareImage recycles it, so it must
            // not be used after that call. screenshotLayout is shown again only after sharing
            // returns.
            Bitmap screenshot = ImageLoader.captureView(scrollView);
            String stringBitmap = MediaFileUtils.saveReportImage(screenshot);
            shareImage(shareMessage, screenshot, stringBitmap);
            //显示按钮
            screenshotLayout.setVisibility(View.VISIBLE);
        });

        // The dialog is kept in integralDialog so both handlers can dismiss it. canShare turns
        // false only when DialogUtils returned a dialog, which blocks further share taps until a
        // handler resets it.
        integralDialog = dialog;
        if (dialog != null) {
            canShare = false;
            integralDialog.show();
        }
    }

    //更新知识点章节数据
    private void setupKnowledgeChart(){
        // Needs all three beans. A missing subject, or zero knowledge counts for all three
        // subjects, hides the chart. It runs after setupLineChart has filled the beans.
        if (chineseBean == null || mathBean == null || englishBean == null || (chineseBean.getKnowledgeNums() == 0 && mathBean.getKnowledgeNums() == 0 && englishBean.getKnowledgeNums() == 0)) {
            knowledgeChart.setVisibility(View.GONE);
            knowledgeChartLayout.setVisibility(View.GONE);
        } else {
            knowledgeChart.setVisibility(View.VISIBLE);
            knowledgeChartLayout.setVisibility(View.VISIBLE);
            knowledgeChart.setDrawGridBackground(false);
            knowledgeChart.setDrawBorders(false);
            knowledgeChart.getDescription().setEnabled(false);
            knowledgeChart.setDragEnabled(false);
            knowledgeChart.setTouchEnabled(false);//中间数据点，不可触摸


            // Counts go in chart order: Chinese, maths, English. calculateAxisMax sorts this list,
            // but the bars below read the beans directly, so the sort does not reorder them.
            List<Integer> numsList = new ArrayList<>();
            numsList.add(chineseBean.getKnowledgeNums());
            numsList.add(mathBean.getKnowledgeNums());
            numsList.add(englishBean.getKnowledgeNums());
            int y_max = calculateAxisMax(numsList);

            //设置X轴
            XAxis xAxis = knowledgeChart.getXAxis();
            xAxis.setEnabled(true); // 设置是否启用x轴
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置X轴的显示位置
            xAxis.setTextSize(11f);//设置X轴字体大小
            xAxis.setTextColor(Color.parseColor("#393939"));// 设置 x轴文本颜色
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(0f);
            xAxis.setDrawAxisLine(false);
            // Three labels for the three bars. The formatter maps the integer part of each X to a
            // subject name.
            xAxis.setLabelCount(3);
            xAxis.setYOffset(2f);

            // Bars sit at X 0.13, 1 and 2. Casting to int maps 0.13 to 0, so the first bar still
            // gets the Chinese label. Other indexes get no label.
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int index = (int) value;
                    switch (index) {
                        case 0:
                            return "语文";
                        case 1:
                            return "数学";
                        case 2:
                            return "英语";
                        default:
                            return "";
                    }

                }
            });

            // 设置Y轴属性
            YAxis leftAxis = knowledgeChart.getAxisLeft();
            leftAxis.enableGridDashedLine(10f, 10f, 0f);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setTextSize(9f); // 设置字体大小
            leftAxis.setTextColor(Color.parseColor("#393939"));// 设置y轴文本颜色
            leftAxis.setAxisMinimum(0f); //设置Y轴值最小值
            leftAxis.setAxisMaximum(y_max);//设置Y轴值最大值
            leftAxis.setLabelCount(3);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setXOffset(10f);
            // Y labels are blanked, so only the dashed grid and each bar's own value text show the
            // scale.
            leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) { //设置y轴label
                    return "";
                }
            });

            knowledgeChart.getAxisRight().setEnabled(false); // 不显示右边的坐标轴

            knowledgeChart.getLegend().setEnabled(false);//关闭图例


            List<BarEntry> yVals1 = new ArrayList<>();
            List<BarEntry> yVals2 = new ArrayList<>();
            List<BarEntry> yVals3 = new ArrayList<>();
            // One entry per data set, so each subject gets its own colour. The Chinese bar sits at
            // 0.13 instead of 0.
            yVals1.add(new BarEntry(0.13f, chineseBean.getKnowledgeNums()));
            yVals2.add(new BarEntry(1f, mathBean.getKnowledgeNums()));
            yVals3.add(new BarEntry(2f, englishBean.getKnowledgeNums()));

            BarDataSet set1, set2, set3;

            // If data sets exist, their values are replaced at indexes 0 to 2 in this order.
            // Otherwise the three sets are created below.
            if (knowledgeChart.getData() != null && knowledgeChart.getData().getDataSetCount() > 0) {
                ((BarDataSet) knowledgeChart.getData().getDataSetByIndex(0)).setValues(yVals1);
                ((BarDataSet) knowledgeChart.getData().getDataSetByIndex(1)).setValues(yVals2);
                ((BarDataSet) knowledgeChart.getData().getDataSetByIndex(2)).setValues(yVals3);
                knowledgeChart.getData().notifyDataChanged();
                knowledgeChart.notifyDataSetChanged();
            } else {
                // 创建数据集

                set1 = new BarDataSet(yVals1, "语文");
                set1.setAxisDependency(YAxis.AxisDependency.LEFT); // 依附左侧Y轴
                set1.setColor(Color.parseColor("#FF6465")); // 设置柱状图颜色
                set1.setValueTextColor(Color.parseColor("#393939"));

                set1.setValueTextSize(10f); // 设置显示字体大小
                set1.setLabel("语文"); // 设置图例标签名称
                set1.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return ((int) value) + ""; // 显示整数值
                    }
                });

                set2 = new BarDataSet(yVals2, "数学");
                set2.setAxisDependency(YAxis.AxisDependency.LEFT); // 依附左侧Y轴
                set2.setColor(Color.parseColor("#6085EA")); // 设置柱状图颜色
                set2.setValueTextColor(Color.parseColor("#393939"));
                set2.setValueTextSize(10f); // 设置显示字体大小
                set2.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return ((int) value) + ""; // 显示整数值
                    }
                });

                set3 = new BarDataSet(yVals3, "英语");
                set3.setAxisDependency(YAxis.AxisDependency.LEFT); // 依附左侧Y轴
                set3.setColor(Color.parseColor("#FDD763")); // 设置柱状图颜色
                set3.setValueTextColor(Color.parseColor("#393939"));
                set3.setValueTextSize(10f); // 设置显示字体大小
                set3.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return ((int) value) + ""; // 显示整数值
                    }
                });

                // The list order matches the indexes used by the update branch above.
                List dataSets = new ArrayList<>();
                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(set3);

                BarData data = new BarData(dataSets);
                // Width is in X units, so bars centred at 1 and 2 span 0.85 to 1.15 and 1.85 to
                // 2.15.
                data.setBarWidth(0.3f); // 设置柱形图宽度
                knowledgeChart.setData(data);
                knowledgeChart.invalidate();
            }
        }
    }

    /**
     * Same layout as the knowledge chart, but for question counts. A missing subject bean or zero
     * counts for all three subjects hide it.
     */
    private void setupQuestionChart(){
        if (chineseBean == null || mathBean == null || englishBean == null || (chineseBean.getQuestionNums() == 0 && mathBean.getQuestionNums() == 0 && englishBean.getQuestionNums() == 0)) {
            questionChart.setVisibility(View.GONE);
            questionChartLayout.setVisibility(View.GONE);
        } else {
            questionChartLayout.setVisibility(View.VISIBLE);
            questionChart.setVisibility(View.VISIBLE);
            questionChart.setDrawGridBackground(false);
            questionChart.setDrawBorders(false);
            questionChart.getDescription().setEnabled(false);
            questionChart.setDragEnabled(false);
            questionChart.setTouchEnabled(false);//中间数据点，不可触摸


            // Question counts go in chart order: Chinese, maths, English. Counts of 10, 4 and 0
            // give a max of 10, k = 3 and a Y maximum of 12.
            List<Integer> numsList = new ArrayList<>();
            // 语文 数学 英语
            numsList.add(chineseBean.getQuestionNums());
            numsList.add(mathBean.getQuestionNums());
            numsList.add(englishBean.getQuestionNums());

            int y_max = calculateAxisMax(numsList);

            //设置X轴
            XAxis xAxis = questionChart.getXAxis();
            xAxis.setEnabled(true); // 设置是否启用x轴
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置X轴的显示位置
            xAxis.setTextSize(11f);//设置X轴字体大小
            xAxis.setTextColor(Color.parseColor("#393939"));// 设置 x轴文本颜色
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(0f);
            xAxis.setDrawAxisLine(false);
            xAxis.setLabelCount(3);
            xAxis.setYOffset(2f);
            // The integer part of X picks the subject label, so the bar at 0.13 is labelled as
            // index 0.
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int index = (int) value;
                    switch (index) {
                        case 0:
                            return "语文";
                        case 1:
                            return "数学";
                        case 2:
                            return "英语";
                        default:
                            return "";
                    }
                }
            });

            // 设置Y轴属性
            YAxis leftAxis = questionChart.getAxisLeft();
            leftAxis.enableGridDashedLine(10f, 10f, 0f);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setTextSize(9f); // 设置字体大小
            leftAxis.setTextColor(Color.parseColor("#393939"));// 设置y轴文本颜色
            leftAxis.setAxisMinimum(0f); //设置Y轴值最小值
            leftAxis.setAxisMaxValue(y_max);
            leftAxis.setAxisMaximum(y_max);//设置Y轴值最大值
            leftAxis.setLabelCount(3);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setXOffset(10f);
            // Y labels are blank here too, as in the knowledge chart.
            leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) { //设置y轴label
                    return "";
                }
            });

            questionChart.getAxisRight().setEnabled(false); // 不显示右边的坐标轴

            questionChart.getLegend().setEnabled(false);//关闭图例


            List<BarEntry> yVals1 = new ArrayList<>();
            List<BarEntry> yVals2 = new ArrayList<>();
            List<BarEntry> yVals3 = new ArrayList<>();
            // As in the knowledge chart, the Chinese bar sits at 0.13 and is still labelled as
            // index 0.
            yVals1.add(new BarEntry(0.13f, chineseBean.getQuestionNums()));
            yVals2.add(new BarEntry(1f, mathBean.getQuestionNums()));
            yVals3.add(new BarEntry(2f, englishBean.getQuestionNums()));

            BarDataSet set1, set2, set3;

            // Same update-or-create split as the knowledge chart, keyed on data set indexes 0 to
            // 2.
            if (questionChart.getData() != null && questionChart.getData().getDataSetCount() > 0) {
                ((BarDataSet) questionChart.getData().getDataSetByIndex(0)).setValues(yVals1);
                ((BarDataSet) questionChart.getData().getDataSetByIndex(1)).setValues(yVals2);
                ((BarDataSet) questionChart.getData().getDataSetByIndex(2)).setValues(yVals3);

                questionChart.getData().notifyDataChanged();
                questionChart.notifyDataSetChanged();
            } else {
                // 创建数据集

                set1 = new BarDataSet(yVals1, "语文");
                set1.setAxisDependency(YAxis.AxisDependency.LEFT); // 依附左侧Y轴
                set1.setColor(Color.parseColor("#FF6465")); // 设置柱状图颜色
                set1.setValueTextColor(Color.parseColor("#393939"));
                set1.setValueTextSize(10f); // 设置显示字体大小
                set1.setLabel("语文"); // 设置图例标签名称
                set1.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return ((int) value) + ""; // 显示整数值
                    }
                });

                set2 = new BarDataSet(yVals2, "数学");
                set2.setAxisDependency(YAxis.AxisDependency.LEFT); // 依附左侧Y轴
                set2.setColor(Color.parseColor("#6085EA")); // 设置柱状图颜色
                set2.setValueTextColor(Color.parseColor("#393939"));
                set2.setValueTextSize(10f); // 设置显示字体大小
                set2.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return ((int) value) + ""; // 显示整数值
                    }
                });

                set3 = new BarDataSet(yVals3, "英语");
                set3.setAxisDependency(YAxis.AxisDependency.LEFT); // 依附左侧Y轴
                set3.setColor(Color.parseColor("#FDD763")); // 设置柱状图颜色
                set3.setValueTextColor(Color.parseColor("#393939"));
                set3.setValueTextSize(10f); // 设置显示字体大小
                set3.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return ((int) value) + ""; // 显示整数值
                    }
                });

                List dataSets = new ArrayList<>();
                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(set3);

                BarData data = new BarData(dataSets);
                data.setBarWidth(0.3f); // 设置柱形图宽度
                questionChart.setData(data);
                questionChart.invalidate();
            }
        }
    }

    /**
     * Re-scans the subject list rather than using the beans from setupLineChart, and here English
     * needs an exact string match, so an entry with any other subject is ignored. For the chosen
     * subject it shows the learned units and module list when units exist, otherwise the
     * not-learned layout. A subject matching none of the three strings changes nothing. It reads
     * reportData, which handleReportResponse sets.
     */
    private void updateSubjectContent(String subject) {
        // With a null or empty subject list, nothing in the learned-units area changes.
        if (reportData.getSubjectKnowledgeInfoList() != null && reportData.getSubjectKnowledgeInfoList().size() > 0) {
            SubjectKnowledgeInfoListBean chineseData = null;
            SubjectKnowledgeInfoListBean mathData = null;
            SubjectKnowledgeInfoListBean englishData = null;
            for (int i = 0; i < reportData.getSubjectKnowledgeInfoList().size(); i++) {
                SubjectKnowledgeInfoListBean subjectData = reportData.getSubjectKnowledgeInfoList().get(i);
                if (getString(R.string.subject_tab_chinese).equals(subjectData.getSubject())) {
                    chineseData = subjectData;
                } else if (getString(R.string.subject_tab_math).equals(subjectData.getSubject())) {
                    mathData = subjectData;
                } else if (getString(R.string.subject_tab_english).equals(subjectData.getSubject())) {
                    englishData = subjectData;
                }
            }

            // When a subject has no learned units, its module list is left untouched and only the
            // not-learned layout is shown.
            if (getString(R.string.subject_tab_chinese).equals(subject)) { //如果选择的是语文
                if (chineseData != null && chineseData.getLearnedUnitList() != null && chineseData.getLearnedUnitList().size() > 0) {
                    learnedUnitsLayout.setVisibility(View.VISIBLE);
                    noLearnedUnitsLayout.setVisibility(View.GONE);
                    updateLearnedUnitsText(chineseData);
                    updateModuleList(chineseData);
                } else {
                    learnedUnitsLayout.setVisibility(View.GONE);
                    noLearnedUnitsLayout.setVisibility(View.VISIBLE);
                }
            } else if (getString(R.string.subject_tab_math).equals(subject)) { //数学  如果有就更新
                if (mathData != null && mathData.getLearnedUnitList() != null && mathData.getLearnedUnitList().size() > 0) {
                    learnedUnitsLayout.setVisibility(View.VISIBLE);
                    noLearnedUnitsLayout.setVisibility(View.GONE);
                    updateLearnedUnitsText(mathData);
                    updateModuleList(mathData);
                } else {
                    learnedUnitsLayout.setVisibility(View.GONE);
                    noLearnedUnitsLayout.setVisibility(View.VISIBLE);
                }
            } else if (getString(R.string.subject_tab_english).equals(subject)) { //英语  如果有就更新
                if (englishData != null && englishData.getLearnedUnitList() != null && englishData.getLearnedUnitList().size() > 0) {
                    learnedUnitsLayout.setVisibility(View.VISIBLE);
                    noLearnedUnitsLayout.setVisibility(View.GONE);
                    updateLearnedUnitsText(englishData);
                    updateModuleList(englishData);
                } else {
                    learnedUnitsLayout.setVisibility(View.GONE);
                    noLearnedUnitsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null bean leaves the list untouched. Otherwise the shared list is cleared and refilled,
     * and the recycler is hidden when there are no modules.
     */
    private void updateModuleList(SubjectKnowledgeInfoListBean subjectData) {
        if (subjectData != null) {
            List<ModuleList> modules = subjectData.getModuleList();
            moduleList.clear();
            if (modules != null && modules.size() > 0) {
                moduleRecycler.setVisibility(View.VISIBLE);
                moduleList.addAll(modules);
                moduleAdapter.notifyDataSetChanged();
            } else {
                moduleRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds lastMonth plus the prefix, then the unit names joined by the separator, then the
     * suffix. Units A, B and C give prefix, A, separator, B, separator, C, suffix. A single unit
     * gives prefix, A, suffix. No units clears the text.
     */
    private void updateLearnedUnitsText(SubjectKnowledgeInfoListBean subjectData) {
        String unitText = lastMonth + getString(R.string.report_units_learned_prefix);

        if (subjectData != null && subjectData.getLearnedUnitList() != null && subjectData.getLearnedUnitList().size() > 0) {
            if (subjectData.getLearnedUnitList().size() > 1) { //科目学习内容大于1条
                for (int j = 0; j < subjectData.getLearnedUnitList().size(); j++) { //循环拼接
                    unitText = unitText + subjectData.getLearnedUnitList().get(j).getUnitName();
                    if (j == subjectData.getLearnedUnitList().size() - 1) {
                        unitText = unitText + getString(R.string.report_units_learned_suffix);
                    } else { //如果不是最后一个就拼接分隔符
                        unitText = unitText + getString(R.string.unit_list_separator);
                    }
                }
            } else {
                unitText = unitText + subjectData.getLearnedUnitList().get(0).getUnitName() + getString(R.string.report_units_learned_suffix);
            }
            learnedUnitsText.setText(unitText);
        } else {
            learnedUnitsText.setText("");
        }
    }

    /**
     * Posts vipId, year and month as a JSON body with the stored token. Only a "success" status
     * goes on to handleReportResponse. Any other status, or an error, shows the empty layout, and
     * a non-success status also shows the server's message as a toast.
     */
    public void fetchReport() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        params.put("year", year);
        params.put("month", month);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ownGson.toJson(params));
        RetrofitClient.getInstance().getApiService().getLearningGrowthMonthlyReport(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.debug(TAG, "learningGrowthReport data=" + apiResponse);
                        // Hidden before the status check, so the loading view goes away on every
                        // response.
                        loadingLayout.setVisibility(View.GONE);
                        if ("success".equals(apiResponse.getStatus())) {
                            handleReportResponse(apiResponse);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                            ToastUtils.showToast(context, apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs ErrorConsumer's own handling first, then shows the empty state.
                        super.accept(throwable);
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds, shows and returns a full-screen dialog showing the integral change. It dims the
     * activity window to 0.2 alpha and restores it on dismiss. After 2000 ms it dismisses whatever
     * integralDialog holds and calls recordView.
     */
    public Dialog createIntegralDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context, com.bralavio.user.R.style.MyDialogStyle).create();
        // The dialog is shown before its window is sized and its content set, so these changes
        // apply to the already created window.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_yb_integral, null);
        dialog.setContentView(contentView);
        TextView integralType = (TextView) contentView.findViewById(R.id.integralType);
        TextView integralValue = (TextView) contentView.findViewById(R.id.integralValue);

        integralType.setText(getString(R.string.integral_type_report));
        // Positive values use the added format and negative values the deducted one, both with the
        // absolute value, so -5 shows 5 in the deducted text. Zero never reaches here, since
        // handleReportResponse only calls this for non-zero values.
        if (reportData.getAddIntegral() > 0) {
            integralValue.setText(String.format(getString(R.string.integral_added_format), Math.abs(reportData.getAddIntegral())));
        } else {
            if (reportData.getAddIntegral() < 0) {
                integralValue.setText(String.format(getString(R.string.integral_deducted_format), Math.abs(reportData.getAddIntegral())));
            }
        }

        // Dims the activity window itself, separately from the dialog's own window.
        Window window = getWindow();
        WindowManager.LayoutParams windowMLayoutParams = window.getAttributes();
        windowMLayoutParams.alpha = 0.2f;
        window.setAttributes(windowMLayoutParams);

        dialog.setOnDismissListener(dialogInterface -> {
            Window activityWindow = getWindow();
            WindowManager.LayoutParams restoredParams = activityWindow.getAttributes();
            restoredParams.alpha = 1f;
            activityWindow.setAttributes(restoredParams);
        });

        // A Handler built without a looper posts to the looper of the thread that creates it.
        Handler handler = new Handler();  //延时自动隐藏窗口
        handler.postDelayed(() -> {
            // Dismisses by field, not by the local dialog. If the share dialog has replaced
            // integralDialog by then, that dialog is the one closed.
            if (integralDialog != null) {
                integralDialog.dismiss();
            }
            // recordView runs after the delay even when integralDialog is null.
            recordView();
        }, 2000);
        return dialog;
    }

    /**
     * Does nothing when no loading dialog has been created.
     */
    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the LoadingDialog on first use and reuses it after that. An empty or null message
     * falls back to the default loading string.
     */
    @Override
    public void showLoading(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.loading_default);
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show(msg);
    }

    // 将截图分享到微信对话窗口
    public void shareImage(String title, Bitmap bmp, String srcFilePath) {
        // Sends an image to a WeChat chat. A non-empty file path is sent by path; otherwise the
        // bitmap itself is sent.
        dismissLoading();
        WXImageObject imgObj;
        if (!TextUtils.isEmpty(srcFilePath)) {
            imgObj = new WXImageObject();
            imgObj.setImagePath(srcFilePath);
        } else {
            imgObj = new WXImageObject(bmp);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is scaled to 200 by 200 before bmp is recycled. A recycled bitmap can no
        // longer be read, so this order must stay.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        bmp.recycle();
        msg.thumbData = ImageLoader.bitmapToBytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // title is used only as the transaction prefix, placed before the current time in
        // milliseconds.
        req.transaction = title + Long.toString(System.currentTimeMillis());
        req.message = msg;
        // The scene is always chat, regardless of shareScene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        SSApplication.wxApi.sendReq(req);

        //分享完之后，重置状态
        canShare = true;
    }

    /**
     * The order matters. context and ownGson must be set before the helpers use them.
     * readIntentExtras creates moduleList and reads year and month before initViews builds the
     * adapter and toolbar title from them. initViews creates the popup before bindClickListeners
     * attaches listeners to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_yb_detail);
        context = this;
        ownGson = new Gson();
        readIntentExtras();
        initViews();
        bindClickListeners();
        // 获取月报数据
        loadReport();
    }

    /**
     * Dismisses the dialog in integralDialog and the popup if either is still showing when the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (integralDialog != null && integralDialog.isShowing()) {
            integralDialog.dismiss();
        }
        if (subjectPopup != null && subjectPopup.isShowing()) {
            subjectPopup.dismiss();
            subjectPopup = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}

/*
 * Shows a learning-growth report for one subject and date range. onCreate reads the intent extras,
 * binds the views and listeners, then performs a click on the tab that matches the incoming
 * subject; that click sets subject, cancels any running request and fetches the report. A
 * successful response is parsed into studyReportData, and every later step reads that object: the
 * score, pie chart, module, skill and question-type lists, knowledge tags and accuracy line chart,
 * plus an optional integral dialog that reports usage after two seconds. The share popup sends a
 * link card to WeChat, and the export dialog captures the scroll view and sends it to a WeChat
 * chat as an image. Handlers that read studyReportData depend on a report having loaded first.
 */
package com.bralavio.user.Parent.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PieCartEntity;
import com.bralavio.user.Parent.Data.StudyReportData;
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
import com.bralavio.user.View.PieChartView;
import com.bralavio.user.View.TagLayout;
import com.bralavio.user.View.ZbAccaryMarkerView;
import com.bralavio.user.adapter.ModuleAdapter;
import com.bralavio.user.adapter.QuestionTypeAdapter;
import com.bralavio.user.adapter.SkillAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学情报告详情
 */

public class PZbDetailActivity extends BaseActivity {
    /**
     * Eight-colour palette filled in readIntentExtras. updatePieChart gives slice i the colour at
     * i modulo the palette length, so slice 8 reuses the colour of slice 0.
     */
    private String[] subjectColors;
    private String TAG = "PZbDetailActivity";
    private Context context;
    /**
     * Created in onCreate before any request. It serialises the request maps to JSON and turns the
     * response data into StudyReportData.
     */
    public Gson gson;

    private RelativeLayout loadingView;//loading
    private GifView loadingGif;

    private PieChartView pieChart;
    private TextView subjectTitle;//标题
    private TextView scoreText;//成绩
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    private RecyclerView moduleRecycler;
    private ModuleAdapter moduleAdapter;
    /**
     * The adapter receives this list instance in initViews. showReport clears and refills this
     * same list, then calls notifyDataSetChanged, instead of replacing the reference.
     */
    private List<StudyReportData.ModuleList> moduleList = new ArrayList<>();

    private RecyclerView skillRecycler;
    private SkillAdapter skillAdapter;
    /**
     * Refilled by updateSkillList in the same clear-then-add way as moduleList.
     */
    private List<StudyReportData.SkillMasteryListBean> skillList = new ArrayList<>();

    private RecyclerView questionRecycler;
    private QuestionTypeAdapter questionAdapter;
    /**
     * Refilled by updateQuestionTypes in the same clear-then-add way as moduleList.
     */
    private List<StudyReportData.QuestionTypeMasteryListBean> questionTypeList = new ArrayList<>();

    private TextView tabButtonOne;//科目
    private TextView tabButtonTwo;//科目
    private TextView tabButtonThree;//科目
    private TextView jumpToModuleButton;//跳转到模块
    private TextView knowledgeNumText;//知识点掌握情况
    private TextView practiceButton;//提分训练
    private TextView knowledgeNameText;//中心文字
    private LinearLayout accuracyLayout;
    private LineChart accuracyChart;
    private TagLayout knowledgeTagLayout;
    private LinearLayout knowledgeLayout;
    private LinearLayout skillLayout;
    private LinearLayout questionTypeLayout;


    /**
     * Starts as the intent's subject, then the initial tab click overwrites it with that tab's
     * resource string. Every report, usage, practice and share step reads the current value.
     */
    private String subject = "";
    /**
     * Raw range text from the intent. initViews shows it in the toolbar title and splits it into a
     * year part and a date part; requestReport sends it after turning dashes into dots.
     */
    private String beginTime = "";
    private String endTime = "";
    private String vipId;

    /**
     * Null until the first successful response, then replaced on each successful reload.
     */
    private StudyReportData studyReportData;

    /**
     * The practice button acts only while this is true and at least 500 ms have passed since
     * lastClickTime.
     */
    private boolean practiceEnabled = true;
    private long lastClickTime = 0;
    /**
     * Cleared while the export confirmation is showing, so repeated taps on the export button open
     * no second dialog. Cancelling the dialog or finishing the image share sets it again.
     */
    private boolean exportEnabled = true;
    /**
     * Year-free parts of beginTime and endTime, derived in initViews and joined with a dash in the
     * export dialog title.
     */
    String beginDate = "";
    String endDate = "";
    /**
     * Shared between the integral dialog and the export confirmation, so it holds whichever was
     * created last. The delayed dismiss in showIntegralDialog and both export buttons all act
     * through this field.
     */
    private Dialog integralDialog;
    private NestedScrollView scrollView;

    private TextView emptyText;
    private CommenToolBar toolBar;

    private TextView shareButton;//分享按钮
    private PopupWindow sharePopup;
    private View popupParent;
    /**
     * Captured once in initViews. The share popup and its dismiss listener change its alpha to dim
     * the activity and then undim it.
     */
    private WindowManager.LayoutParams windowParams;
    private TextView exportButton;
    private RelativeLayout captureContainer;
    /**
     * Set to 1 (chat) or 2 (moments) by the popup items before shareToWeChat reads it to choose
     * the WeChat scene.
     */
    private int shareScene;
    private LoadingDialog loadingDialog;
    /**
     * Holds the in-flight report request so that reloadReport can cancel it before starting
     * another.
     */
    private Disposable reportDisposable;

    /**
     * Grades by lower bounds 95, 85 and 75. For example, 90 fails the first check and passes the
     * second, giving level_b. A score of 74.5, or any negative value, falls through to level_d.
     */
    private String getScoreLevel(double score) {
        if (score >= 95) {
            return getString(R.string.level_a);
        }
        if (score >= 85 && score < 95) {
            return getString(R.string.level_b);
        }
        if (score >= 75 && score < 85) {
            return getString(R.string.level_c);
        }
        return getString(R.string.level_d);
    }

    /**
     * Gathers the knowledge points of every module, in module order, into one list. It then opens
     * RecoQuestionWebActivity with that list, the student id, the subject and the raw range.
     */
    private void startPractice() {
        ArrayList<StudyReportData.KnowledgePointMasteryListBean> wrongQuestionList = new ArrayList<>();
        List<StudyReportData.ModuleList> moduleList = studyReportData.getModuleList();
        for (StudyReportData.ModuleList module : moduleList) {
            List<StudyReportData.KnowledgePointMasteryListBean> masteryList = module.getKnowledgePointMasteryList();
            for (StudyReportData.KnowledgePointMasteryListBean masteryBean : masteryList) {
                wrongQuestionList.add(masteryBean);
            }
        }
        Intent intent = new Intent(context, RecoQuestionWebActivity.class);
        intent.putExtra("vipId", vipId);
        intent.putExtra("subject", subject);
        intent.putExtra("list", wrongQuestionList);
        intent.putExtra("begintime", beginTime);
        intent.putExtra("endtime", endTime);
        startActivity(intent);
        // The flag is restored as soon as the activity is started, so only the 500 ms window in
        // the click handler spaces out later taps.
        practiceEnabled = true;
    }

    private void readIntentExtras() {
        subject = getIntent().getStringExtra("zyb_subject");
        // Palette consumed by updatePieChart. The slice-colour rule there depends on its length.
        subjectColors = new String[]{"#54B3EC", "#FDE466", "#FF6465", "#59DD7A", "#EE7D0F", "#0F92EE", "#778ADC", "#F7BA43"};
        vipId = getIntent().getStringExtra("vipId");
        beginTime = getIntent().getStringExtra("beginTime");
        endTime = getIntent().getStringExtra("endTime");
    }

    private void bindClickListeners() {
        // The popup is shown only when it is not already visible, so a second tap does not dim the
        // window again.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sharePopup.isShowing()) {
                    sharePopup.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                }
            }
        });

        // Restores full opacity however the popup closes: by an outside tap, the back key or the
        // share items.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1.0f;
                getWindow().setAttributes(windowParams);
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exportEnabled) {
                    showExportDialog();
                }
            }
        });
        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("STUDY_REPORT", "提分训练");
                // Debounce: with taps at 0 ms and 300 ms, the second fails the time test and is
                // dropped. A tap at 600 ms passes the time test but still needs practiceEnabled to
                // be true.
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis();
                    if (practiceEnabled) {
                        practiceEnabled = false;
                        startPractice();
                    }
                }
            }
        });
        //饼状图点击
        pieChart.setOnItemClickListener(new PieChartView.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int isPaintCenter) {
                // pos indexes knowledgePointProportionList directly. Slices with an empty name
                // change nothing. isPaintCenter 0 hides the centre label; 1 or any other value
                // shows it.
                if (!TextUtils.isEmpty(studyReportData.getKnowledgePointProportionList().get(pos).getKnowledgeName())) {

                    Logger.log("STUDY_REPORT", "收起转态=" + isPaintCenter + "饼状图选择位置=" + pos + ",名称=" + studyReportData.getKnowledgePointProportionList().get(pos).getKnowledgeName());
                    knowledgeNameText.setText(studyReportData.getKnowledgePointProportionList().get(pos).getKnowledgeName());
                    switch (isPaintCenter) {
                        case 0:
                            knowledgeNameText.setVisibility(View.GONE);
                            break;
                        case 1:
                            knowledgeNameText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            knowledgeNameText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        tabButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subject must be set before reloadReport, because requestReport builds its body
                // from the field. The other two tabs follow the same order.
                subject = getString(R.string.subject_math);
                reloadReport();
                updateTabSelection(subject);
            }
        });
        tabButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject = getString(R.string.subject_chn);
                reloadReport();
                updateTabSelection(subject);
            }
        });
        tabButtonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject = getString(R.string.subject_eng);
                reloadReport();
                updateTabSelection(subject);
            }
        });
        jumpToModuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the scroll until pending layout has run, so moduleRecycler's top
                // reflects the current content.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, moduleRecycler.getTop());
                    }
                });
            }
        });
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setImageResource(R.drawable.pic_learning_growth_loading);
        pieChart = (PieChartView) findViewById(R.id.chart);
        knowledgeNameText = findViewById(R.id.center_text);
        knowledgeNumText = findViewById(R.id.knowledge_num);//知识点掌握情况
        scoreText = findViewById(R.id.score);
        subjectTitle = findViewById(R.id.subject);
        contentLayout = findViewById(R.id.content_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        practiceButton = findViewById(R.id.practice_button);//提分训练
        moduleRecycler = findViewById(R.id.module_recycler);
        tabButtonOne = findViewById(R.id.tab_button1);
        tabButtonTwo = findViewById(R.id.tab_button2);
        tabButtonThree = findViewById(R.id.tab_button3);
        jumpToModuleButton = findViewById(R.id.jump_to_module_button);
        knowledgeLayout = findViewById(R.id.knowledge_layout);//知识点能力区域-隐藏布局
        knowledgeTagLayout = findViewById(R.id.knowledge_tag_layout);
        exportButton = findViewById(R.id.export_button);
        emptyText = findViewById(R.id.empty_text);//空数据
        scrollView = findViewById(R.id.scroller);//滚动布局
        captureContainer = findViewById(R.id.capture_container);//分享所在布局
        toolBar = findViewById(R.id.toolbar);//标题布局
        //初始化分享按钮
        shareButton = findViewById(R.id.share_button);
        skillRecycler = findViewById(R.id.skill_recycler);
        questionRecycler = findViewById(R.id.question_recycler);
        accuracyChart = findViewById(R.id.chart_accuracy);
        questionTypeLayout = findViewById(R.id.type_layout);
        accuracyLayout = findViewById(R.id.accuracy_layout);
        skillLayout = findViewById(R.id.skill_layout);
        // With nested scrolling off, the three lists move with the outer NestedScrollView instead
        // of taking the drag themselves.
        moduleRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        moduleRecycler.setNestedScrollingEnabled(false);//禁止嵌套滑动
        skillRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        skillRecycler.setNestedScrollingEnabled(false);//禁止嵌套滑动
        questionRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        questionRecycler.setNestedScrollingEnabled(false);//禁止嵌套滑动
        moduleAdapter = new ModuleAdapter(context, moduleList);
        skillAdapter = new SkillAdapter(context, skillList);
        questionAdapter = new QuestionTypeAdapter(context, questionTypeList);
        moduleAdapter.setCuotiType("1");
        skillRecycler.setAdapter((skillAdapter));
        questionRecycler.setAdapter(questionAdapter);
        // The year defaults to the current calendar year. For a beginTime of the form "A.B.C",
        // year becomes "A" and beginDate becomes "B.C". endYear stays empty when endTime has no
        // dot.
        String year = Calendar.getInstance().get(Calendar.YEAR) + "";
        String endYear = "";
        if (beginTime != null && beginTime.contains(".")) {
            year = beginTime.split("\\.")[0];
            Logger.log(TAG, "year mBeginTime=" + year);
            beginDate = beginTime.replaceAll(year + ".", "");
            Logger.log(TAG, "beginDate=" + beginDate);
        }

        if (endTime != null && endTime.contains(".")) {
            endYear = endTime.split("\\.")[0];
            endDate = endTime.replaceAll(endTime.split("\\.")[0] + ".", "");
            Logger.log(TAG, "endDate=" + endDate);
        }
        // The adapter receives the parsed range before it is attached just below.
        moduleAdapter.setDateRange(year, endYear, beginDate, endDate);
        moduleRecycler.setAdapter((moduleAdapter));

        toolBar.setTitleText(beginTime + "-" + endTime);

        // This attributes object is the same one the share popup listeners later change and write
        // back.
        windowParams = getWindow().getAttributes();
        popupParent = findViewById(android.R.id.content).getRootView();
        // The popup is built here because it needs popupParent, assigned on the line above.
        initSharePopup();
    }

    /**
     * Sends vipId, subject and the range as JSON, turning dashes in beginTime into dots (for
     * example, "A-B-C" becomes "A.B.C"); endTime is sent unchanged. Results arrive on the main
     * thread through the transformer. The loading view is hidden on every outcome. Status
     * "success" goes to showReport; any other status shows the empty layout and toasts the server
     * message.
     */
    private void requestReport() {
        Map map = new HashMap();
        map.put("vipId", vipId);
        map.put("subject", subject);
        if (!TextUtils.isEmpty(beginTime) && beginTime.contains("-")) {
            map.put("beginTime", beginTime.replace("-", "."));
        } else {
            map.put("beginTime", beginTime);
        }
        map.put("endTime", endTime);
        //convert map to json
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map));
        // Kept so that a later tab switch can cancel this request.
        reportDisposable = RetrofitClient.getInstance().getApiService()
                .getLearningGrowthReport(UserPrefs.getToken(), jsonBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) {
                        loadingView.setVisibility(View.GONE);
                        Logger.log("STUDY_REPORT", "learningGrowthReport data=" + data);
                        if ("success".equals(data.getStatus())) {
                            showReport(data);

                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                            ToastUtils.showToast(context, data.getMessage());
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                        // On a network or parse error the page shows the empty state instead of
                        // the old content.
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Cancelling first means a slower response for the previous subject cannot arrive later and
     * overwrite the view for the newly chosen one.
     */
    private void reloadReport() {
        if (reportDisposable != null && !reportDisposable.isDisposed()) {
            reportDisposable.dispose();
        }
        requestReport();
    }

    //展示报告
    private void showReport(ApiResponse response) {
        // A response with no data shows the empty layout, the same as a failed status.
        if (response.getData() != null) {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            studyReportData = gson.fromJson(response.getData(), StudyReportData.class);
            if (studyReportData != null) {
                // A negative score leaves the previous score text unchanged.
                if (studyReportData.getLearningScore() >= 0) {
                    scoreText.setText(NumberUtil.trimTrailingZeros("" + studyReportData.getLearningScore()));
                }
                emptyText.setText("");
                // Any nonzero change, positive or negative, opens the integral dialog.
                if (studyReportData.getAddIntegral() != 0) {
                    integralDialog = showIntegralDialog();
                    integralDialog.show();
                }
                if (!TextUtils.isEmpty(subject)) {
                    subjectTitle.setText(subject + getString(R.string.knowledge2));
                }
                List<StudyReportData.KnowledgePointProportionListBean> knowledgeProportionList = studyReportData.getKnowledgePointProportionList();
                knowledgeNumText.setText(studyReportData.getTotalKnowledgeNum() + "");
                updatePieChart(knowledgeProportionList);
                // An empty module list hides the recycler but leaves moduleList holding the
                // previous subject's rows.
                if (studyReportData != null && studyReportData.getModuleList().size() > 0) {
                    moduleRecycler.setVisibility(View.VISIBLE);
                    moduleList.clear();
                    moduleList.addAll(studyReportData.getModuleList());
                    moduleAdapter.notifyDataSetChanged();
                } else {
                    moduleRecycler.setVisibility(View.GONE);
                }
                // Builds HTML for the summary line. For total 10, well 4, weak 3 and not mastered
                // 3, it produces the level, then char1 10 char2, 4 char3 plus sjh, 3 char4 plus
                // sjh, then 3 char5. A count of zero skips its segment, and the segment before it
                // ends with jh_char instead of sjh. A total of zero gives only the level and
                // jh_char.
                StringBuilder content = new StringBuilder();
                content.append(subject + getString(R.string.learning_growth_score) +
                        "<font color=\"#FF6465\">"
                        + getScoreLevel(studyReportData.getLearningScore()) + "</font>");
                if (studyReportData != null && studyReportData.getTotalKnowledgeNum() > 0) {
                    content.append(getString(R.string.learning_char1) + "<font color=\"#FF6465\"><u>"
                            + studyReportData.getTotalKnowledgeNum()
                            + "</u></font>" + getString(R.string.learning_char2));
                    if (studyReportData.getMasterWellKnowledgeNum() > 0) {
                        content.append("<font color=\"#FF6465\"><u>" + studyReportData.getMasterWellKnowledgeNum()
                                + "</u></font>" + getString(R.string.learning_char3));
                        if (studyReportData.getMasterInfirmlyKnowledgeNum() > 0) {
                            content.append(getString(R.string.sjh));
                        } else {
                            content.append(getString(R.string.jh_char));
                        }
                    }
                    if (studyReportData.getMasterInfirmlyKnowledgeNum() > 0) {
                        content.append("<font color=\"#FF6465\"><u>" + studyReportData.getMasterInfirmlyKnowledgeNum()
                                + "</u></font>" + getString(R.string.learning_char4));
                        if (studyReportData.getNotMasteredKnowledgeNum() > 0) {
                            content.append(getString(R.string.sjh));
                        } else {
                            content.append(getString(R.string.jh_char));
                        }
                    }
                    if (studyReportData.getNotMasteredKnowledgeNum() > 0) {
                        content.append("<font color=\"#FF6465\"><u>" + studyReportData.getNotMasteredKnowledgeNum()
                                + "</u></font>" + getString(R.string.learning_char5));
                    }
                } else {
                    content.append(getString(R.string.jh_char));
                }
                // Html.fromHtml turns the font and underline tags into styled spans on the button.
                jumpToModuleButton.setText(Html.fromHtml(content.toString()));
                // Each section below shows or hides itself depending on whether its list is empty.
                updateKnowledgeTags( studyReportData.getOtherKnowledgePointProportionList());
                updateSkillList(studyReportData.getSkillMasteryList());
                drawAccuracyChart();
                updateQuestionTypes(studyReportData.getQuestionTypeMasteryList());
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }


    //上报 领取积分
    private void reportUsage() {
        // Reports, with type 1, that the integral notice was shown. Both the success and error
        // results are ignored apart from the shared error handling.
        Map map = new HashMap();
        map.put("vipId", vipId);
        map.put("type", 1);
        map.put("subject", subject);
        map.put("beginTime", beginTime);
        //convert map to json
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map));
        RetrofitClient.getInstance().getApiService()
                .saveLearningGrowthReportNotifyResult(UserPrefs.getToken(), jsonBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) {

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                    }
                });
    }


    private void share() {
        shareToWeChat();
    }

    /**
     * All three tabs are reset first, so exactly one ends up highlighted. A subject that is
     * neither English nor Chinese highlights the first tab. The centre label is hidden because the
     * pie chart is about to be redrawn.
     */
    private void updateTabSelection(String subject) {
        tabButtonOne.setBackground(null);
        tabButtonTwo.setBackground(null);
        tabButtonThree.setBackground(null);
        tabButtonOne.setTextColor(getResources().getColor(R.color.dark_text2));
        tabButtonTwo.setTextColor(getResources().getColor(R.color.dark_text2));
        tabButtonThree.setTextColor(getResources().getColor(R.color.dark_text2));
        knowledgeNameText.setVisibility(View.GONE);
        if (subject.equals(getString(R.string.subject_eng))) {
            tabButtonThree.setBackgroundResource(R.drawable.tab_select_bg);
            tabButtonThree.setTextColor(getResources().getColor(R.color.dark_text_w));
        } else if (subject.equals(getString(R.string.subject_chn))) {
            tabButtonTwo.setBackgroundResource(R.drawable.tab_select_bg);
            tabButtonTwo.setTextColor(getResources().getColor(R.color.dark_text_w));

        } else {
            tabButtonOne.setBackgroundResource(R.drawable.tab_select_bg);
            tabButtonOne.setTextColor(getResources().getColor(R.color.dark_text_w));
        }
    }


    /**
     * On the first call the chart has no data, so two styled sets are created, personal at index 0
     * and average at index 1. Later calls only swap the values of those two sets and notify the
     * chart, which keeps the styling from the first call.
     */
    private void updateAccuracyChart(ArrayList<Entry> avesEntries, ArrayList<Entry> classAvesEntries) {
        if (accuracyChart.getData() != null && accuracyChart.getData().getDataSetCount() > 0) {
            ((LineDataSet)
                    accuracyChart.getData().getDataSetByIndex(0)).setValues(avesEntries);
            ((LineDataSet)
                    accuracyChart.getData().getDataSetByIndex(1)).setValues(classAvesEntries);
            accuracyChart.getData().notifyDataChanged();
            accuracyChart.notifyDataSetChanged();
        } else {
            LineDataSet avesDataSet = new LineDataSet(avesEntries, "个人正确率");
            avesDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//设置折线为曲线
            avesDataSet.setColor(getResources().getColor(R.color.aves));
            avesDataSet.setCircleColor(getResources().getColor(R.color.aves));
            avesDataSet.setValueTextColor(getResources().getColor(R.color.aves));
            avesDataSet.setLineWidth(2);
            avesDataSet.setCircleRadius(2);
            avesDataSet.setValueTextSize(9f);
            avesDataSet.setDrawFilled(false);
            avesDataSet.setDrawCircleHole(false);
            avesDataSet.setDrawValues(true);
            // Point labels are blank except at entries whose accuracy item has no personal
            // homework, where the fixed text is shown. entry.getX() is the item index set in
            // drawAccuracyChart.
            avesDataSet.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                    int position = (int) entry.getX();
                    if (position < studyReportData.getAccuracyList().size()) {
                        if (studyReportData.getAccuracyList().get(position).isNoHomeworkOfMe()) {
                            return "无作业";
                        }
                    }
                    return "";
                }
            });

            LineDataSet classAvesDataSet = new LineDataSet(classAvesEntries, "平均正确率");
            classAvesDataSet.setColor(getResources().getColor(R.color.class_aves));
            classAvesDataSet.setCircleColor(getResources().getColor(R.color.class_aves));
            classAvesDataSet.setValueTextColor(getResources().getColor(R.color.class_aves));
            classAvesDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//设置折线为曲线
            classAvesDataSet.setLineWidth(2);
            classAvesDataSet.setCircleRadius(2);
            classAvesDataSet.setValueTextSize(9f);
            classAvesDataSet.setDrawFilled(false);
            classAvesDataSet.setDrawCircleHole(false);
            classAvesDataSet.setDrawValues(true);
            // Same rule as the personal set, but keyed on the no-homework flag for the whole
            // group.
            classAvesDataSet.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                    int position = (int) entry.getX();
                    if (position < studyReportData.getAccuracyList().size()) {
                        if (studyReportData.getAccuracyList().get(position).isNoHomeworkOfALL()) {
                            return "无作业";
                        }
                    }
                    return "";
                }
            });
            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>();
            dataSets.add(avesDataSet);
            dataSets.add(classAvesDataSet);
            LineData data = new LineData(dataSets);
            accuracyChart.setData(data);
            accuracyChart.invalidate();
        }
    }

    /**
     * The popup is created only once, at 130 dp high and focusable. Each call inflates a fresh
     * content view. The background drawable, together with outside-touchable, lets a tap outside
     * the popup close it.
     */
    private void initSharePopup() {
        if (sharePopup == null) {
            sharePopup = new PopupWindow(popupParent, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 130), true);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_share_item_plus, null);
        LinearLayout wechatLayout = view.findViewById(R.id.wechat_share);
        LinearLayout momentLayout = view.findViewById(R.id.moment_share);


        sharePopup.setContentView(view);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        //微信好友
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene is set before share() runs, because shareToWeChat reads it to choose
                // the target and title.
                shareScene = 1;
                share();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
        //微信朋友圈
        momentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScene = 2;
                share();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
    }

    /**
     * Sends the report link as a web-page card. With no link, it shows a failure toast and
     * returns. The thumbnail is chosen by subject, and the shared integral flag is cleared on both
     * the failure and the send path.
     */
    private void shareToWeChat() {
        String shareLink = studyReportData.getShareLink();
        if (TextUtils.isEmpty(shareLink)) {
            ToastUtils.showToast(context, getString(R.string.report_share_fail));
            PStudyReportProActivity.shouldAddIntegral = false;
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = shareLink;
        msg.mediaObject = wxWebpageObject;
        String childName = studyReportData.getChildName();
        String description = String.format(getString(R.string.share_description), childName);
        msg.description = description;
        byte[] thumb = null;
        // The English thumbnail is the fallback for any subject that is neither maths nor Chinese.
        if (getString(R.string.subject_math).equals(subject)) {
            thumb = ImageLoader.bitmapToBytes(BitmapFactory.decodeResource(getResources(), R.drawable.share_report_math));
        } else if (getString(R.string.subject_chn).equals(subject)) {
            thumb = ImageLoader.bitmapToBytes(BitmapFactory.decodeResource(getResources(), R.drawable.share_report_chn));
        } else {
            thumb = ImageLoader.bitmapToBytes(BitmapFactory.decodeResource(getResources(), R.drawable.share_report_eng));
        }
        msg.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Any other scene value leaves the request scene and message title unset.
        switch (shareScene) {
            case 1://发送会话
                req.scene = SendMessageToWX.Req.WXSceneSession;
                msg.title = getString(R.string.study_report);
                break;
            case 2://分享到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                // The moments title uses the current child from SSApplication, while the
                // description above uses the report's own child name.
                msg.title = String.format(getString(R.string.share_description), SSApplication.getCurrentChild().getChildName());
                break;
            default:
                break;
        }


        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        SSApplication.wxApi.sendReq(req);
        //设置标记
        PStudyReportProActivity.shouldAddIntegral = false;
    }


    /**
     * Draws when the accuracy list is non-empty and hides the whole section otherwise. Axes,
     * legend and marker are configured on every call, and then the entries are built: x is the
     * item index, and y is accuracy times 100.
     */
    private void drawAccuracyChart() {
        if (studyReportData.getAccuracyList() != null && studyReportData.getAccuracyList().size() > 0) {
            accuracyLayout.setVisibility(View.VISIBLE);
            accuracyChart.setVisibility(View.VISIBLE);
            accuracyChart.removeAllViews();
            accuracyChart.invalidate();
            accuracyChart.setDrawGridBackground(false);//表格颜色
            accuracyChart.setDrawBorders(false);//边框
            accuracyChart.getDescription().setEnabled(false);//描述
            accuracyChart.setTouchEnabled(true); //设置是否可以触摸

            XAxis xAxis = accuracyChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(10f);
            xAxis.setTextColor(Color.parseColor("#393939"));
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(0.0f);
            xAxis.setDrawAxisLine(false);
            xAxis.setYOffset(10f);
            ///设置x轴显示样式
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Labels are looked up by the axis value cast to int. Values outside the
                    // accuracy list get an empty label.
                    int index = (int) value;
                    if (index < 0 || index >= studyReportData.getAccuracyList().size()) {
                        return "";
                    }
                    return studyReportData.getAccuracyList().get(index).getDate();
                }
            });


            YAxis rightYAxis = accuracyChart.getAxisRight();
            rightYAxis.setEnabled(false);

            //y轴  左侧
            YAxis leftYAxis = accuracyChart.getAxisLeft(); //获取y轴
            leftYAxis.enableGridDashedLine(10f, 10f, 0f);
            leftYAxis.setDrawZeroLine(false);
            leftYAxis.setTextSize(9f);
            leftYAxis.setTextColor(Color.parseColor("#393939"));
            // The range runs from -2 to 108 so that points at 0% and 100%, and their labels, are
            // not clipped at the edges.
            leftYAxis.setAxisMinimum(-2f);
            leftYAxis.setAxisMaximum(108f);
            leftYAxis.setDrawAxisLine(false);
            leftYAxis.setXOffset(10f);
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int percentage = (int) value;
                    String text;
                    // Zero is labelled without a percent sign; for example, 0 shows "0" and 40
                    // shows "40%".
                    if (percentage == 0) {
                        text = percentage + "";
                    } else {
                        text = percentage + "%";
                    }
                    return text;
                }
            });

            Legend legend = accuracyChart.getLegend();
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            legend.setTextSize(10f);
            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setXEntrySpace(50f);
            legend.setFormToTextSpace(10f);
            legend.setTextColor(Color.parseColor("#7C819C"));
            legend.setWordWrapEnabled(true);
            legend.setFormSize(10f);

            ArrayList<Entry> avesEntries = new ArrayList<>();//个人正确率
            ArrayList<Entry> classAvesEntries = new ArrayList<>();//平均正确率
            for (int i = 0; i < studyReportData.getAccuracyList().size(); i++) {
                Drawable aveDrawable = null;
                Drawable classDrawable = null;
                // Each point's icon marks whether that item had no homework, separately for the
                // personal line and the average line.
                if (studyReportData.getAccuracyList().get(i).isNoHomeworkOfMe()) {
                    aveDrawable = getResources().getDrawable(R.drawable.blue_dash);
                } else {
                    aveDrawable = getResources().getDrawable(R.drawable.blue_circle);
                }
                if (studyReportData.getAccuracyList().get(i).isNoHomeworkOfALL()) {
                    classDrawable = getResources().getDrawable(R.drawable.orange_dash);
                } else {
                    classDrawable = getResources().getDrawable(R.drawable.orange_circle);
                }
                // Accuracy arrives as a fraction, so 0.85 becomes 85 on the percentage axis.
                avesEntries.add(new Entry(i, (float) (studyReportData.getAccuracyList().get(i).getMyAccuracy() * 100), aveDrawable));
                classAvesEntries.add(new Entry(i, (float) (studyReportData.getAccuracyList().get(i).getAverageAccuracy() * 100), classDrawable));
            }
            // The marker receives the whole accuracy list so it can match a highlighted entry back
            // to its item.
            ZbAccaryMarkerView mv = new ZbAccaryMarkerView(this, R.layout.custom_marker_view);
            mv.setData(studyReportData.getAccuracyList());
            mv.setChartView(accuracyChart); // For bounds control
            accuracyChart.setMarker(mv); // Set the marker to the chart

            updateAccuracyChart(avesEntries, classAvesEntries);
        } else {
            accuracyChart.setVisibility(View.GONE);
            accuracyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing first means a null or empty input leaves no rows from the previous subject behind
     * the hidden section.
     */
    private void updateQuestionTypes(List<StudyReportData.QuestionTypeMasteryListBean> data) {
        questionTypeList.clear();
        if (data != null && data.size() > 0) {
            questionTypeLayout.setVisibility(View.VISIBLE);
            questionRecycler.setVisibility(View.VISIBLE);
            questionTypeList.addAll(data);
            questionAdapter.notifyDataSetChanged();
        } else {
            questionTypeLayout.setVisibility(View.GONE);
            questionRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Null beans are skipped. Old tags are cleared only when new ones arrive, otherwise the
     * section is just hidden.
     */
    private void updateKnowledgeTags(List<StudyReportData.KnowledgePointProportionListBean> mOtherKnowledgePoints) {
        if (mOtherKnowledgePoints != null && mOtherKnowledgePoints.size() > 0) {
            knowledgeLayout.setVisibility(View.VISIBLE);
            knowledgeTagLayout.clearTags();
            for (StudyReportData.KnowledgePointProportionListBean bean : mOtherKnowledgePoints) {
                if (bean != null) {
                    knowledgeTagLayout.addTag(bean.getKnowledgeName());
                }
            }
        } else {
            knowledgeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 更新知识点掌握度饼状图
     */
    private void updatePieChart(List<StudyReportData.KnowledgePointProportionListBean> knowledgePROPORTION) {
        // Builds one slice per non-null bean, coloured cyclically from the palette. The chart is
        // shown with its centre title emptied.
        if (knowledgePROPORTION != null && knowledgePROPORTION.size() > 0) {
            pieChart.setVisibility(View.VISIBLE);
            knowledgeNameText.setVisibility(View.GONE);
            List<PieChartView.SliceData> datas = new ArrayList<>();
            StudyReportData.KnowledgePointProportionListBean lastBean = null;

            for (int i = 0; i < knowledgePROPORTION.size(); i++) {
                StudyReportData.KnowledgePointProportionListBean bean = knowledgePROPORTION.get(i);
                if (bean != null) {
                    PieCartEntity entity = new PieCartEntity();
                    entity.setDescription(bean.getKnowledgeName());
                    entity.setValue((float) bean.getProportion());
                    entity.setColor(subjectColors[i % subjectColors.length]);
                    datas.add(entity);
                    lastBean = bean;
                }
            }
            // The last slice touches the first one in the circle. When its palette index is 0, it
            // would repeat the first slice's colour, so it takes the second colour instead. For
            // example, with 9 slices, lastIndex is 8, 8 % 8 is 0, and the slice gets the second
            // palette colour. A single slice also takes the second colour. If every bean was null,
            // lastIndex is -1 and the check fails.
            int lastIndex = datas.size() - 1;
            if (lastIndex % subjectColors.length == 0) {
                PieCartEntity entity = new PieCartEntity();
                entity.setDescription(lastBean.getKnowledgeName());
                entity.setValue((float) lastBean.getProportion());
                entity.setColor(subjectColors[lastIndex % subjectColors.length + 1]);
                datas.set(lastIndex, entity);
            }
            pieChart.setData(datas);
            pieChart.setTitleText("");
            pieChart.setClick(false);
            pieChart.setAnimEnable(true);
            pieChart.setUnusedFlag(false);

        } else {
            pieChart.setVisibility(View.GONE);

        }
    }

    /**
     * The parameter shadows the field, so the field is reached through this.
     */
    private void updateSkillList(List<StudyReportData.SkillMasteryListBean> skillList) {
        this.skillList.clear();
        if (skillList != null && skillList.size() > 0) {
            skillLayout.setVisibility(View.VISIBLE);
            skillRecycler.setVisibility(View.VISIBLE);
            this.skillList.addAll(skillList);
            skillAdapter.notifyDataSetChanged();
        } else {
            skillLayout.setVisibility(View.GONE);
            skillRecycler.setVisibility(View.GONE);
        }
    }

    //显示导出报告的弹窗
    public void showExportDialog() {

        // Shows a confirm dialog titled with the year-free range and the subject. Cancel closes it
        // and re-enables export. Export closes it, captures the scroll view, saves the image and
        // shares it to a WeChat chat.
        String dateRange = beginDate + "-" + endDate;
        String shareTitle = String.format(getString(R.string.zbtitle), dateRange, subject);
        final String shareDescription = String.format(getString(R.string.report_share_title), dateRange, subject);
        integralDialog = DialogUtils.showConfirmDialog(context, shareTitle,
                getString(R.string.cancel), getString(R.string.export), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (integralDialog != null && integralDialog.isShowing()) {
                            integralDialog.dismiss();
                        }
                        exportEnabled = true;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (integralDialog != null && integralDialog.isShowing()) {
                            integralDialog.dismiss();
                        }
                        // The share area is hidden only for the capture, so it does not appear in
                        // the exported image, and is shown again afterwards.
                        captureContainer.setVisibility(View.INVISIBLE);
                        Bitmap bitmap = ImageLoader.captureView(scrollView);
                        String filePath = MediaFileUtils.saveReportImage(bitmap);
                        shareImageToWeChat(shareDescription, bitmap, filePath);
                        captureContainer.setVisibility(View.VISIBLE);
                    }
                });
        // Export is disabled only if a dialog was actually created and shown.
        if (integralDialog != null) {
            integralDialog.show();
            exportEnabled = false;
        }
    }

    /**
     * 展示积分
     */
    public Dialog showIntegralDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialogStyle).create();
        // The dialog is shown before its window attributes and content view are set, and the
        // full-screen size is applied to that window.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        LayoutInflater inf = LayoutInflater.from(context);
        View v = inf.inflate(R.layout.layout_integral_dialog, null);
        dialog.setContentView(v);
        TextView titleText = v.findViewById(R.id.title_text);
        TextView integralText = v.findViewById(R.id.integral_text);
        titleText.setText(getString(R.string.report_talk_title));
        if (studyReportData.getAddIntegral() > 0) {
            integralText.setText(String.format(getString(R.string.report_talk_integral_add), Math.abs(studyReportData.getAddIntegral())));
        } else if (studyReportData.getAddIntegral() < 0) {
            integralText.setText(String.format(getString(R.string.report_talk_integral_reduce), Math.abs(studyReportData.getAddIntegral())));
        }
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.alpha = 0.2f;// 设置本身透明度
        window.setAttributes(winParams);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.alpha = 1f;
                window.setAttributes(winParams);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (integralDialog != null) {
                    integralDialog.dismiss();
                }
                reportUsage();
            }
        }, 2000);
        return dialog;
    }

    @Override
    public void dismissLoading() {
        // Safe to call before showLoading, because a missing dialog is skipped.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading(String content) {
        // An empty or null text falls back to the default loading string. The dialog is created on
        // first use and reused afterwards.
        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.loading);
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show(content);
    }

    public void shareImageToWeChat(String description, Bitmap bitmap, String filePath) {
        dismissLoading();
        WXImageObject imageObject;
        // A saved file path is preferred. The bitmap itself is used only when saving returned an
        // empty path.
        if (!TextUtils.isEmpty(filePath)) {
            imageObject = new WXImageObject();
            imageObject.setImagePath(filePath);
        } else {
            imageObject = new WXImageObject(bitmap);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The 200x200 thumbnail must be made before the source bitmap is recycled, since a
        // recycled bitmap can no longer be read.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        msg.thumbData = ImageLoader.bitmapToBytes(scaledBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the description followed by the current time in milliseconds.
        req.transaction = description + String.valueOf(Long.toString(System.currentTimeMillis()));
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        SSApplication.wxApi.sendReq(req);
        exportEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_zb_detail_report);
        // context and gson must be set before initViews and the first request, which both use
        // them.
        context = this;
        gson = new Gson();
        // Intent extras are read before initViews, because the date parsing and the toolbar title
        // use beginTime and endTime.
        readIntentExtras();
        initViews();
        bindClickListeners();
        // Listeners are bound above, so performClick runs the chosen tab's handler, which sets
        // subject and starts the first request. A subject that matches neither Chinese nor
        // English, including null, loads maths.
        if (getString(R.string.subject_chn).equals(subject)) {
            tabButtonTwo.performClick();
        } else if (getString(R.string.subject_eng).equals(subject)) {
            tabButtonThree.performClick();
        } else {
            tabButtonOne.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed and released only when it is still showing at destroy time.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = null;
        }
    }

    @Override
    protected void onResume() {
        // Only delegates to the superclass, so the report is not refetched when the activity
        // returns to the foreground.
        super.onResume();
    }


}

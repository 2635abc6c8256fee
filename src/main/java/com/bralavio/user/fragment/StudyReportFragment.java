/*
 * Shows a child's study report for one subject (math, English, or the combined tab) and lets the
 * user share it. onCreateView runs setup in order: initData, initView, initListener, then
 * loadData. loadData posts the vipId and the current subject to the report endpoint. A successful
 * reply is parsed into reportData and spread over the pie chart, module list, summary text, tags,
 * skill list, accuracy line chart and question types. The tab buttons change the shared subject
 * field and reload. The share popup sends a link card, the screenshot dialog sends a captured
 * image, and both go through SSApplication.wxApi; training opens RecoQuestionActivity with every
 * module's knowledge points.
 */
package com.bralavio.user.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PStudyReportProActivity;
import com.bralavio.user.Parent.Activity.PZbHistoryListActivity;
import com.bralavio.user.Parent.Activity.RecoQuestionActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PieCartEntity;
import com.bralavio.user.Parent.Data.StudyReportData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.LoadingDialog;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.NumberUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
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

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One Fragment owns all the report widgets plus the mutable state they share: subject, reportData,
 * the adapter lists and several guard flags. Listeners and network callbacks read that state on
 * the main thread, so it must be valid before any of them run.
 */
public class StudyReportFragment extends Fragment {

    private PieChartView pieChartView;//饼状图 知识点占比
    private GifView gifView;//gif动画

    private TextView tvReportTitle;//科目名 学习成长报告
    private TextView tvScore;//成绩
    private TextView tvTotalKnowledge;//总知识点
    private TextView tvShare;//分享
    private View rootView;
    private Context context;
    private TextView tvTraining;//提分训练

    private TextView tvPieKnowledge;//饼状图选中的知识点
    private TextView tvIntroduction;//学习的概述

    //模块
    private RecyclerView moduleRecyclerView;
    /**
     * The module adapter is built on this list in initView. showReport refills it in place with
     * clear and addAll, never reassigning the field, and then notifies the adapter.
     */
    private List<StudyReportData.ModuleList> moduleList = new ArrayList<>();
    private ModuleAdapter moduleAdapter;

    //概述tab
    private TextView tvMath;//数学
    private TextView tvEnglish;//英语
    private TextView tvAllSubjects;//语数英
    private TextView tvSummary;//概述文字
    private LinearLayout layoutLearnedKnowledge;//已学知识点
    private TagLayout tagLayout;//已学知识点布局

    //能力tab
    private RecyclerView skillRecyclerView;
    private TextView tvRecentRecords;//历史报告
    private List<StudyReportData.SkillMasteryListBean> skillList = new ArrayList<>();
    private SkillAdapter skillAdapter;
    private LinearLayout layoutLineChart;//线型图区域
    private LineChart lineChart;
    private RelativeLayout platformLayout;//截图时隐藏的区域
    private TextView tvCoverage;//截图分享入口

    //题型展示区
    private RecyclerView questionTypeRecyclerView;
    private QuestionTypeAdapter questionTypeAdapter;
    private List<StudyReportData.QuestionTypeMasteryListBean> questionTypeList = new ArrayList<>();
    private LinearLayout layoutQuestionType;//题型数据

    private PopupWindow sharePopup;
    private WindowManager.LayoutParams windowParams;

    // 底部栏，截图时隐藏
    private RelativeLayout bottomLayout;
    private TextView tvHistoryReports;//历史报告
    private RelativeLayout loadingLayout;//加载中布局
    private NestedScrollView scrollView;

    /**
     * Filled in initData. showPieChart picks slice colours by index modulo this array's length, so
     * slice 8 reuses colour 0 when there are eight colours.
     */
    private String[] pieColors;
    /**
     * Set by the two popup handlers just before doShare. shareWebPage reads it to pick the chat
     * scene and the title.
     */
    private int shareType;//分享方式：1 微信好友，2 朋友圈

    /**
     * Current tab's subject text. It is sent with each report request, used as the stale-response
     * key, shown in the title and summary, and mirrored to PStudyReportProActivity.subject by
     * selectTab.
     */
    private String subject = "";
    /**
     * Parsed from the last successful response. The pie click, training, line-chart formatters,
     * score dialog and web share all read it, so none of them work before the first successful
     * load.
     */
    private StudyReportData reportData;


    public Gson gson;

    /**
     * Holds both the points dialog (from showReport) and the screenshot confirm dialog. Whichever
     * was created last is the one the delayed dismiss in createScoreDialog and the confirm
     * handlers act on.
     */
    private Dialog dialog;

    /**
     * Time of the last accepted training click, in epoch milliseconds. Taps within 500 ms of it
     * are ignored.
     */
    private long lastClickTime = 0;

    // 防止重复进入提分训练
    private boolean canTrain = true;
    /**
     * dismissLoading only acts when this is non-null. In the shown code nothing assigns it, so
     * that call does nothing.
     */
    private LoadingDialog loadingDialog;

    /**
     * Cleared once the screenshot dialog is shown. It is set again when that dialog is cancelled
     * or after shareImage sends, so taps on the entry while the dialog is up do not stack dialogs.
     */
    private boolean canShareScreenshot = true;

    private LinearLayout layoutHaveReport;//报告view
    private LinearLayout layoutNoReport;//空view

    private LinearLayout layoutSkill;//能力区域

    /**
     * Read from the fragment arguments in onCreateView. It goes into every report, view-record and
     * training request.
     */
    private String vipId;

    /**
     * Used by the framework to restore the fragment after its activity is recreated; vipId comes
     * back from the arguments set by the other constructor.
     */
    public StudyReportFragment() {
    }

    /**
     * vipId is kept in the arguments, so it survives recreation.
     */
    @SuppressLint("ValidFragment")
    public StudyReportFragment(PChildInfo pChildInfo, String vipId) {
        Bundle args = new Bundle();
        args.putString("vipId", vipId);
        setArguments(args);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Math is the first tab shown. loadData in onCreateView therefore requests the math report
        // before any tab is tapped.
        subject = getString(R.string.subject_math);//默认初始化
        // Eight slice colours, used cyclically by showPieChart.
        pieColors = new String[]{
                "#54B3EC",//蓝色
                "#FDE466",//黄色
                "#FF6465",
                "#59DD7A",
                "#EE7D0F",
                "#0F92EE",
                "#778ADC",
                "#F7BA43",
        };
    }


    private void initListener() {
        //分享
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a second tap from calling showAtLocation on a popup that is
                // already visible.
                if (!sharePopup.isShowing()) {
                    sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    // windowParams is the activity window's own attribute object taken in
                    // initView. Lowering its alpha to 0.6 and writing it back dims the page behind
                    // the popup; the dismiss listener restores 1.
                    windowParams.alpha = 0.6f;
                    getActivity().getWindow().setAttributes(windowParams);
                }
            }
        });
        // The popup can also close by an outside touch or the back key, not only by a share
        // button, so restoring full opacity here covers every way it closes.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getActivity().getWindow().setAttributes(windowParams);
            }
        });

        //历史报告
        tvHistoryReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both history entries open the same list screen with the same zoom transition.
                // The animation override must come right after startActivity to apply to that
                // launch.
                Intent intent = new Intent(context, PZbHistoryListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
        // A second history entry inside the skill area behaves exactly like tvHistoryReports.
        tvRecentRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PZbHistoryListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });


        //截图分享
        tvCoverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the confirm dialog from an earlier tap is pending, this flag is false and
                // the tap is ignored.
                if (canShareScreenshot) {
                    showScreenshotDialog();
                }
            }
        });


        //提分训练
        tvTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("STUDY_REPORT", "提分训练");
                // There are two guards. The 500 ms window drops rapid double taps, and canTrain
                // blocks re-entry while startTraining runs. For example, taps at t=1000 and t=1300
                // ms start training once; a tap at t=1600 passes the time check again.
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis();
                    if (canTrain) {
                        canTrain = false;
                        startTraining();
                    }
                }
            }
        });


        //饼状图点击
        pieChartView.setOnItemClickListener(new PieChartView.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int state) {
                // pos indexes the knowledge proportion list of the current reportData, the same
                // list the slices were built from. Slices whose knowledge name is empty change
                // nothing.
                if (!TextUtils.isEmpty(reportData.getKnowledgePointProportionList().get(pos).getKnowledgeName())) {
                    Logger.log("STUDY_REPORT", "收起转态=" + state + "饼状图选择位置=" + pos + ",名称=" + reportData.getKnowledgePointProportionList().get(pos).getKnowledgeName());
                    tvPieKnowledge.setText(reportData.getKnowledgePointProportionList().get(pos).getKnowledgeName());
                    // State 0 hides the selected name. State 1 and any other value show it.
                    switch (state) {
                        case 0:
                            tvPieKnowledge.setVisibility(View.GONE);
                            break;
                        case 1:
                            tvPieKnowledge.setVisibility(View.VISIBLE);
                            break;
                        default:
                            tvPieKnowledge.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        });


        //item0
        tvMath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab sets subject first, so the request built in loadData and the response
                // check both see the new value. selectTab then restyles the tabs and hides the pie
                // label.
                subject = getString(R.string.subject_math);
                loadData();
                selectTab(subject);
            }
        });
        //item1
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject = getString(R.string.subject_english);
                loadData();
                selectTab(subject);
            }
        });

        //item2
        tvAllSubjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject = getString(R.string.subject_beightchinese);
                loadData();
                selectTab(subject);
            }
        });


        //概述点击滚动到模块
        tvSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the scroll until after any pending layout, so
                // moduleRecyclerView.getTop() reflects its laid-out position inside the scroll
                // view.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, moduleRecyclerView.getTop());
                    }
                });
            }
        });

    }

    /**
     * 进入提分训练
     */
    private void startTraining() {
        // Flattens the knowledge points of every module, in module order, into one ArrayList so it
        // can travel as a single intent extra. It needs reportData from a successful load.
        ArrayList<StudyReportData.KnowledgePointMasteryListBean> knowledgeList = new ArrayList<>();
        Iterator<StudyReportData.ModuleList> iterator = reportData.getModuleList().iterator();
        while (iterator.hasNext()) {
            for (StudyReportData.KnowledgePointMasteryListBean bean : iterator.next().getKnowledgePointMasteryList()) {
                knowledgeList.add(bean);
            }
        }
        // The training screen gets the same vipId and subject as the report, plus the flattened
        // list under the key "list".
        Intent intent = new Intent(context, RecoQuestionActivity.class);
        intent.putExtra("vipId", vipId);
        intent.putExtra("subject", subject);
        intent.putExtra("list", knowledgeList);
        startActivity(intent);
        // The flag is reset right after startActivity returns. Only the 500 ms click window then
        // stops immediate repeats.
        canTrain = true;
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        // Every view is looked up from the inflated fragment layout. These fields must be assigned
        // before initListener attaches listeners and before any response reaches showReport.
        loadingLayout = (RelativeLayout) view.findViewById(R.id.RL_screen_shot_parent);
        gifView = (GifView) view.findViewById(R.id.gif1);
        gifView.setImageResource(R.drawable.ic_guide_loading);
        pieChartView = (PieChartView) view.findViewById(R.id.sc);
        tvPieKnowledge = (TextView) view.findViewById(R.id.tv_title);
        tvHistoryReports = (TextView) view.findViewById(R.id.tv_historical_reports);
        tvReportTitle = (TextView) view.findViewById(R.id.textView);
        tvScore = (TextView) view.findViewById(R.id.tv_score);
        tvTotalKnowledge = (TextView) view.findViewById(R.id.tv_all_knowledge_points);
        layoutHaveReport = (LinearLayout) view.findViewById(R.id.layout_have_report);
        layoutNoReport = (LinearLayout) view.findViewById(R.id.layout_no_report);
        tvTraining = (TextView) view.findViewById(R.id.tv_fztl);
        //模块信息展示
        moduleRecyclerView = (RecyclerView) view.findViewById(R.id.rv_item);
        //概述tab
        tvMath = (TextView) view.findViewById(R.id.tv_sx);
        tvEnglish = (TextView) view.findViewById(R.id.tv_yy);
        tvAllSubjects = (TextView) view.findViewById(R.id.tv_yshzh);
        tvSummary = (TextView) view.findViewById(R.id.nl_t2);
        //已学知识点
        layoutLearnedKnowledge = (LinearLayout) view.findViewById(R.id.layout_item3);
        tagLayout = (TagLayout) view.findViewById(R.id.tl);

        //能力层
        tvRecentRecords = (TextView) view.findViewById(R.id.nl_t1);
        platformLayout = (RelativeLayout) view.findViewById(R.id.rl_pt);
        tvCoverage = (TextView) view.findViewById(R.id.tv_coverage);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);


        tvIntroduction = (TextView) view.findViewById(R.id.tv_introduction_top);
        tvShare = (TextView) view.findViewById(R.id.tv_share);

        //题型展示区
        layoutQuestionType = (LinearLayout) view.findViewById(R.id.layout_type);//题型
        //线型
        layoutLineChart = (LinearLayout) view.findViewById(R.id.layout_linchare);
        //能力
        layoutSkill = (LinearLayout) view.findViewById(R.id.layout_nl);
        //能力
        skillRecyclerView = (RecyclerView) view.findViewById(R.id.skill_recyclerview);
        //题型
        questionTypeRecyclerView = (RecyclerView) view.findViewById(R.id.type_recyclerview);
        //线型图
        lineChart = (LineChart) view.findViewById(R.id.chart1);


        //学习模块
        moduleRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The three lists sit inside the NestedScrollView. Turning off their own nested scrolling
        // lets the outer view do all scrolling, so the lists lay out inline.
        moduleRecyclerView.setNestedScrollingEnabled(false);


        skillRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        skillRecyclerView.setNestedScrollingEnabled(false);

        questionTypeRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        questionTypeRecyclerView.setNestedScrollingEnabled(false);


        // Adapters are created once over the field lists. Later loads only refill those lists and
        // notify, so the adapters are never replaced.
        moduleAdapter = new ModuleAdapter(context, moduleList);
        moduleAdapter.setCuotiType("3");
        moduleRecyclerView.setAdapter(moduleAdapter);

        skillAdapter = new SkillAdapter(context, skillList);
        questionTypeAdapter = new QuestionTypeAdapter(context, questionTypeList);
        skillRecyclerView.setAdapter(skillAdapter);
        questionTypeRecyclerView.setAdapter(questionTypeAdapter);

        // This is the activity window's attribute object. The popup show and dismiss handlers
        // change its alpha and write it back.
        windowParams = getActivity().getWindow().getAttributes();
        rootView = view;
        // Must run after rootView is assigned, because the popup is first constructed with
        // rootView and is later shown relative to it.
        initPopupWindow(); // 初始化分享弹窗

    }


    /**
     * 获取报告数据
     */
    private void requestReport() {
        // The request body is the JSON of this map: vipId, subject, and empty beginTime and
        // endTime strings.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("vipId", vipId);
        paramsMap.put("subject", subject);
        // Both time bounds are sent as empty strings, leaving the period choice to the server.
        paramsMap.put("beginTime", "");
        paramsMap.put("endTime", "");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(paramsMap));
        // The subject at send time is captured. If the user switches tabs before a reply arrives,
        // both callbacks compare it with the current subject and drop the stale reply. For
        // example, if math is requested and the user then taps English, the late math reply
        // returns early, so it cannot overwrite the English view or hide its loading layout.
        final String requestSubject = subject;
        RetrofitClient.getInstance()
                .getApiService()
                .getLearningGrowthReport(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        // A stale reply returns before the loading layout is hidden. The newer
                        // request's callback is the one that clears it.
                        if (!requestSubject.equals(subject)) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        Logger.log("STUDY_REPORT", "learningGrowthReport data=" + apiResponse);
                        // Only the status string "success" counts as a report. Any other status
                        // shows the empty layout and toasts the server message.
                        if ("success".equals(apiResponse.getStatus())) {
                            showReport(apiResponse);
                        } else {
                            layoutNoReport.setVisibility(View.VISIBLE);
                            layoutHaveReport.setVisibility(View.GONE);
                            ToastUtils.showToast(context, apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        if (!requestSubject.equals(subject)) {
                            return;
                        }
                        layoutNoReport.setVisibility(View.VISIBLE);
                        layoutHaveReport.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }


    private void loadData() {
        requestReport();
    }


    /**
     * 展示数据
     */
    private void showReport(ApiResponse apiResponse) {
        // A success status with null data is treated like no report and shows the empty layout.
        if (apiResponse.getData() != null) {
            layoutNoReport.setVisibility(View.GONE);
            layoutHaveReport.setVisibility(View.VISIBLE);
            // The data payload is parsed with Gson into StudyReportData. A null result leaves the
            // report layout visible but not refilled.
            reportData = gson.fromJson(apiResponse.getData(), StudyReportData.class);
            if (reportData != null) {
                // A negative score leaves the previous text in tvScore. Otherwise the double is
                // turned into a string and passed through NumberUtil.trimTrailingZeros.
                if (reportData.getLearningScore() >= 0) {
                    tvScore.setText(NumberUtil.trimTrailingZeros(reportData.getLearningScore() + ""));
                }
                tvIntroduction.setText("");

                //学习中心积分加分显示
                if (reportData.getAddIntegral() != 0) {
                    // Any non-zero point change, positive or negative, shows the points dialog.
                    // That dialog dismisses itself after 2 s and then records the view.
                    dialog = createScoreDialog();
                    dialog.show();
                }


                //科目名称
                if (!TextUtils.isEmpty(subject)) {
                    // The title is the subject text followed by the report suffix string.
                    tvReportTitle.setText(subject + getString(R.string.study_report_data));
                }

                //饼状图显示
                List<StudyReportData.KnowledgePointProportionListBean> spBeans = reportData.getKnowledgePointProportionList();
                // The total count is shown as given, even when showPieChart hides the pie because
                // its list is null or empty.
                tvTotalKnowledge.setText(reportData.getTotalKnowledgeNum() + "");
                showPieChart(spBeans);


                //学习模块
                if (reportData != null && reportData.getModuleList().size() > 0) {
                    moduleRecyclerView.setVisibility(View.VISIBLE);
                    //数据
                    moduleList.clear();
                    moduleList.addAll(reportData.getModuleList());
                    moduleAdapter.notifyDataSetChanged();
                } else {
                    moduleRecyclerView.setVisibility(View.GONE);
                }


                //概述文字
                StringBuilder summary = new StringBuilder();
                // The summary is HTML: the level word from getLevelText is wrapped in a red font
                // tag. It is rendered with Html.fromHtml below.
                summary.append(subject + getString(R.string.subject_report_comment)
                        + "<font color=\"#FF6465\">" + getLevelText(reportData.getLearningScore()) + "</font>");
                // With no knowledge points only a comma string follows the level. Otherwise the
                // total and each non-zero mastery count are appended in red and underlined.
                if (reportData == null || reportData.getTotalKnowledgeNum() <= 0) {
                    summary.append(getString(R.string.subject_report_comment_comma));
                } else {
                    summary.append(getString(R.string.subject_report_comment_know) + "<font color=\"" + "#FF6465" + "\"><u>" + reportData.getTotalKnowledgeNum() + "</u></font>" + getString(R.string.subject_report_comment_know_know));
                    // Each non-zero count is followed by "and" if the next category is non-zero,
                    // else a comma. For example, total 10, well 4, infirm 0, not mastered 6 gives
                    // the total, then 4 well plus a comma (infirm is 0), then 6 not mastered.
                    if (reportData.getMasterWellKnowledgeNum() > 0) {
                        summary.append("<font color=\"" + "#FF6465" + "\"><u>" + reportData.getMasterWellKnowledgeNum() + "</u></font>" + getString(R.string.subject_report_comment_good_know));
                        // Only the infirm count decides the connector here. With infirm 0 but
                        // not-mastered 6, a comma joins the well and not-mastered parts.
                        if (reportData.getMasterInfirmlyKnowledgeNum() > 0) {
                            summary.append(getString(R.string.subject_report_comment_and));
                        } else {
                            summary.append(getString(R.string.subject_report_comment_comma));
                        }
                    }
                    // Same joining rule one step on: "and" when the not-mastered count follows,
                    // else a comma.
                    if (reportData.getMasterInfirmlyKnowledgeNum() > 0) {
                        summary.append("<font color=\"" + "#FF6465" + "\"><u>" + reportData.getMasterInfirmlyKnowledgeNum() + "</u></font>" + getString(R.string.subject_report_comment_common_know));
                        if (reportData.getNotMasteredKnowledgeNum() > 0) {
                            summary.append(getString(R.string.subject_report_comment_and));
                        } else {
                            summary.append(getString(R.string.subject_report_comment_comma));
                        }
                    }
                    // The last category takes no connector after it.
                    if (reportData.getNotMasteredKnowledgeNum() > 0) {
                        summary.append("<font color=\"" + "#FF6465" + "\"><u>" + reportData.getNotMasteredKnowledgeNum() + "</u></font>" + getString(R.string.subject_report_comment_bad_know));
                    }
                }
                // Html.fromHtml turns the font and underline tags into styled spans for the
                // TextView.
                tvSummary.setText(Html.fromHtml(summary.toString()));

                //已学知识点展示
                showLearnedKnowledge(reportData.getOtherKnowledgePointProportionList());

                //能力掌握
                showSkills(reportData.getSkillMasteryList());

                //正确率走势图
                showLineChart();


                //题型展示
                showQuestionTypes(reportData.getQuestionTypeMasteryList());

            }
        } else {
            layoutNoReport.setVisibility(View.VISIBLE);
            layoutHaveReport.setVisibility(View.GONE);
        }
    }


    /*
     *学习区域的达标情况
     */
    private String getLevelText(double learningScore) {
        // Score bands, lower bound inclusive: 95 and up, 85 to below 95, 75 to below 85,
        // everything else. For example, 85.0 gets the second band and 74.9 the last.
        if (learningScore >= 95) {
            return getString(R.string.excellent);
        } else if (learningScore >= 85 && learningScore < 95) {
            return getString(R.string.good);
        } else if (learningScore >= 75 && learningScore < 85) {
            return getString(R.string.will);
        } else {
            return getString(R.string.poor);
        }
    }


    /**
     * 上报报告查看记录
     */
    private void recordView() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("vipId", vipId);
        // The view record is sent with type 1 and the current time formatted by DateUtils as
        // beginTime. Both the result and any error are ignored.
        paramsMap.put("type", 1);
        paramsMap.put("subject", subject);
        // Called from the delayed task in createScoreDialog, so a view is recorded only when the
        // points dialog was shown.
        paramsMap.put("beginTime", DateUtils.formatDate(new Date()));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(paramsMap));
        RetrofitClient.getInstance()
                .getApiService()
                .saveLearningGrowthReportNotifyResult(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                    }
                }, new ErrorConsumer() {
                });
    }


    /**
     * 分享
     */
    private void doShare() {
        shareWebPage();
    }


    // 给每个tab切换选中底色
    private void selectTab(String subject) {//选中底色样式
        // Writes the chosen subject into a static field of PStudyReportProActivity, which makes it
        // visible outside this fragment.
        PStudyReportProActivity.subject = subject;
        tvMath.setBackground(null);
        tvEnglish.setBackground(null);
        tvAllSubjects.setBackground(null);
        tvMath.setTextColor(getResources().getColor(R.color.textAccent));
        tvEnglish.setTextColor(getResources().getColor(R.color.textAccent));
        tvAllSubjects.setTextColor(getResources().getColor(R.color.textAccent));
        // All three tabs are reset to the unselected look first, then exactly one is highlighted.
        // The pie label is hidden because its slice belongs to the previous report.
        tvPieKnowledge.setVisibility(View.GONE);
        // Any subject other than the combined or English strings falls through to highlighting
        // math.
        if (subject.equals(getString(R.string.subject_beightchinese))) {
            tvAllSubjects.setBackgroundResource(R.drawable.bg_tab_study_report);
            tvAllSubjects.setTextColor(getResources().getColor(R.color.white));
        } else if (subject.equals(getString(R.string.subject_english))) {
            tvEnglish.setBackgroundResource(R.drawable.bg_tab_study_report);
            tvEnglish.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvMath.setBackgroundResource(R.drawable.bg_tab_study_report);//选中底色
            tvMath.setTextColor(getResources().getColor(R.color.white));
        }
    }


    // 显示线形图
    private void setChartData(ArrayList<Entry> values1, ArrayList<Entry> values2) {
        // When the chart already holds data sets (from an earlier load), only their values are
        // replaced and both the data and the chart are notified. Index 0 is personal accuracy and
        // index 1 is the average, as added below.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) lineChart.getData().getDataSetByIndex(0)).setValues(values1);
            ((LineDataSet) lineChart.getData().getDataSetByIndex(1)).setValues(values2);
            // Both notifications are needed: the LineData recalculates its bounds, then the chart
            // recalculates its axes and redraws.
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            // 个人正确率折线
            LineDataSet set1;
            // The legend label and styling are fixed when the set is first created. On later loads
            // the reuse branch above keeps them and swaps only the values.
            set1 = new LineDataSet(values1, "个人正确率");
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setColor(getResources().getColor(R.color.color_linecalor));
            set1.setCircleColor(getResources().getColor(R.color.color_linecalor));
            set1.setValueTextColor(getResources().getColor(R.color.color_linecalor));
            set1.setLineWidth(2f);
            set1.setCircleRadius(2f);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(false);
            set1.setDrawCircleHole(false);
            set1.setDrawValues(true);
            // Point labels show only "无作业" on days with no homework and an empty string elsewhere,
            // so no numbers are drawn. Entry x is the index into the accuracy list, set in
            // showLineChart, and the bound check skips any x past the list's end.
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // The formatter reads reportData at draw time. After a reload it uses the new
                    // accuracy list even though the set objects are reused.
                    int pos = (int) entry.getX();
                    if (pos < reportData.getAccuracyList().size()) {
                        if (reportData.getAccuracyList().get(pos).isNoHomeworkOfMe()) {
                            return "无作业";
                        }
                    }
                    return "";
                }
            });
            // 平均正确率折线
            LineDataSet set2;
            set2 = new LineDataSet(values2, "平均正确率");
            set2.setColor(getResources().getColor(R.color.color_average));
            set2.setCircleColor(getResources().getColor(R.color.color_average));
            set2.setValueTextColor(getResources().getColor(R.color.color_average));
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set2.setLineWidth(2f);
            set2.setCircleRadius(2f);
            set2.setValueTextSize(9f);
            set2.setDrawFilled(false);
            set2.setDrawCircleHole(false);
            set2.setDrawValues(true);
            set2.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    int pos = (int) entry.getX();
                    if (pos < reportData.getAccuracyList().size()) {
                        if (reportData.getAccuracyList().get(pos).isNoHomeworkOfALL()) {
                            return "无作业";
                        }
                    }
                    return "";
                }
            });
            // Personal accuracy is added first and the average second. The reuse branch relies on
            // that order.
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            LineData data = new LineData(dataSets);
            lineChart.setData(data);
            lineChart.invalidate();
        }
    }


    private void initPopupWindow() {
        // Created once. The content view passed here is replaced by the inflated share layout a
        // few lines down; the height is fixed at 130 dp.
        if (sharePopup == null) {
            // The final true makes the popup focusable, so it takes key events such as back.
            sharePopup = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 130), true);
        }

        // A new share layout is inflated and wired on each call. The shown code calls this only
        // from initView.
        View inflate = LayoutInflater.from(context).inflate(R.layout.zb_dialog_bottom, null);

        LinearLayout layoutFiends = (LinearLayout) inflate.findViewById(R.id.layout_friends);
        LinearLayout layoutWeixin = (LinearLayout) inflate.findViewById(R.id.layout_weixin);

        sharePopup.setContentView(inflate);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);


        layoutFiends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareType 1 goes to a single chat with the fixed share title. 2 goes to the
                // timeline with a title built from the child's name.
                shareType = 1;
                doShare();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });

        layoutWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed after sending, which also triggers the dismiss listener
                // that restores window opacity.
                shareType = 2;
                doShare();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
    }


    private void shareWebPage() {

        //获取url；
        if (reportData == null || TextUtils.isEmpty(reportData.getShareLink())) {
            // Without a share link nothing is sent, and the activity's static shouldAddIntegral
            // flag is cleared instead of set.
            ToastUtils.showToast(context, getString(R.string.url_is_empty));
            // shouldAddIntegral is static state on PStudyReportProActivity. It is cleared here and
            // set to true only after a request has been handed to the chat API.
            PStudyReportProActivity.shouldAddIntegral = false;
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = reportData.getShareLink();
        msg.mediaObject = wxWebpageObject;
        // The description uses the name of SSApplication's current child. The timeline title below
        // uses the child name from reportData.
        msg.description = String.format(getString(R.string.look_my_xxx), SSApplication.getCurrentChild().getChildName());//子标题

        // The thumbnail depends on the subject: math and English each have a bitmap, and every
        // other subject, including the combined tab, uses a general one.
        if (getString(R.string.subject_math).equals(subject)) {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_share_shuxue);
            msg.thumbData = ImageLoader.bitmapToBytes(thumb);
        } else if (getString(R.string.subject_english).equals(subject)) {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_share_yingyu);
            msg.thumbData = ImageLoader.bitmapToBytes(thumb);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_share_all);
            msg.thumbData = ImageLoader.bitmapToBytes(thumb);
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Only values 1 and 2 set a scene and a title. Both popup handlers set one of them before
        // doShare.
        switch (shareType) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                msg.title = getString(R.string.share_report);
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                // For the timeline the title takes the formatted child-name string; for a chat it
                // is a fixed string.
                msg.title = String.format(getString(R.string.look_my_xxx), reportData.getChildName());
                break;
        }
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());//请求的唯一标识
        req.message = msg;
        //调用api接口发送数据到微信
        SSApplication.wxApi.sendReq(req);
        // Set after sendReq returns, so other code can tell that a share request was sent.
        PStudyReportProActivity.shouldAddIntegral = true;
    }


    /**
     * 展示正确率走势图
     */
    private void showLineChart() {
        // A null or empty accuracy list hides both the chart and its container.
        if (reportData.getAccuracyList() != null && reportData.getAccuracyList().size() > 0) {
            layoutLineChart.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.VISIBLE);
            // The chart is fully restyled on every load. Only the data sets are kept and updated
            // by setChartData.
            lineChart.removeAllViews();
            lineChart.invalidate();
            lineChart.setDrawGridBackground(false);
            lineChart.setDrawBorders(false);
            lineChart.getDescription().setEnabled(false);
            lineChart.setTouchEnabled(true);
            //x轴
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x坐标轴在底部
            xAxis.setTextSize(10f);
            xAxis.setTextColor(Color.parseColor("#393939"));
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(0f);
            xAxis.setDrawAxisLine(false);
            xAxis.setYOffset(10f);

            // x轴显示日期
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axisBase) {
                    // x values are list indexes, so index 0 shows the first date. This assumes the
                    // axis only asks for values within the list.
                    return reportData.getAccuracyList().get((int) value).getDate();
                }
            });
            lineChart.getAxisRight().setEnabled(false);
            //y轴
            YAxis axisLeft = lineChart.getAxisLeft();
            axisLeft.enableGridDashedLine(10f, 10f, 0f);
            axisLeft.setDrawZeroLine(false);
            axisLeft.setTextSize(9f);
            axisLeft.setTextColor(Color.parseColor("#393939"));
            // The y range runs from -2 to 108 rather than 0 to 100. The margin keeps points at 0%
            // and 100% and their labels from being clipped at the edges.
            axisLeft.setAxisMinimum(-2f);
            axisLeft.setAxisMaximum(108f);
            axisLeft.setDrawAxisLine(false);
            axisLeft.setXOffset(10f);

            // y轴显示百分比
            axisLeft.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axisBase) {
                    // Ticks are cut to int and printed as percentages, except 0, which shows as a
                    // plain "0". For example, 40.0 shows as "40%".
                    int i = (int) value;
                    if (i == 0) {
                        return "0";
                    } else {
                        return i + "%";
                    }
                }
            });
            //图例
            Legend legend = lineChart.getLegend();
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            legend.setTextSize(10f);
            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setXEntrySpace(50f);
            legend.setFormToTextSpace(10f);
            legend.setTextColor(Color.parseColor("#7C819C"));
            legend.setWordWrapEnabled(true);
            legend.setFormSize(10f);

            // values0 feeds the personal line and values1 the average line. setChartData maps them
            // to data sets 0 and 1.
            ArrayList<Entry> values0 = new ArrayList<>();
            ArrayList<Entry> values1 = new ArrayList<>();

            // Each list item i becomes one entry on each line with x = i. The icon marks whether
            // that day had homework: an error icon when not, a plain dot otherwise.
            for (int i = 0; i < reportData.getAccuracyList().size(); i++) {
                Drawable markBitmapMe;
                if (reportData.getAccuracyList().get(i).isNoHomeworkOfMe()) {
                    markBitmapMe = getResources().getDrawable(R.drawable.ic_error_icon_yellow);//无作业
                } else {
                    markBitmapMe = getResources().getDrawable(R.drawable.ic_yuankuang_huang);//点
                }

                Drawable markBitmapAll;
                if (reportData.getAccuracyList().get(i).isNoHomeworkOfALL()) {
                    markBitmapAll = getResources().getDrawable(R.drawable.ic_error_icon);//无作业
                } else {

                    markBitmapAll = getResources().getDrawable(R.drawable.ic_yuankuang);//点
                }

                // Accuracies are fractions scaled to percent. For example, 0.85 becomes 85 on the
                // 0–100 axis.
                values0.add(new Entry(i, (float) (reportData.getAccuracyList().get(i).getMyAccuracy() * 100), markBitmapMe));
                values1.add(new Entry(i, (float) (reportData.getAccuracyList().get(i).getAverageAccuracy() * 100), markBitmapAll));
            }
            // The marker view gets the same accuracy list and a reference to the chart before it
            // is installed.
            ZbAccaryMarkerView mv = new ZbAccaryMarkerView(getActivity(), R.layout.study_report__marker_view);
            // set the marker to the chart
            mv.setData(reportData.getAccuracyList());
            mv.setChartView(lineChart);
            lineChart.setMarker(mv);
            // Entries are passed last, after axes, legend and marker are configured.
            setChartData(values0, values1);
        } else {
            lineChart.setVisibility(View.GONE);
            layoutLineChart.setVisibility(View.GONE);
        }
    }


    // 已完成题型
    private void showQuestionTypes(List<StudyReportData.QuestionTypeMasteryListBean> questionTypeMasteryList) {
        // The shared list is cleared before the null check, so an empty reply leaves it empty and
        // hides the section.
        questionTypeList.clear();
        if (questionTypeMasteryList != null && questionTypeMasteryList.size() > 0) {
            layoutQuestionType.setVisibility(View.VISIBLE);
            questionTypeRecyclerView.setVisibility(View.VISIBLE);
            questionTypeList.addAll(questionTypeMasteryList);
            questionTypeAdapter.notifyDataSetChanged();
        } else {
            questionTypeRecyclerView.setVisibility(View.GONE);
            layoutQuestionType.setVisibility(View.GONE);
        }
    }

    //已学知识模板
    private void showLearnedKnowledge(List<StudyReportData.KnowledgePointProportionListBean> knowledgePointProportionList) {
        // Tags come from the other-knowledge proportion list, not the one the pie uses. Old tags
        // are cleared first and null entries are skipped.
        if (knowledgePointProportionList != null && knowledgePointProportionList.size() > 0) {
            layoutLearnedKnowledge.setVisibility(View.VISIBLE);
            // Without clearing, tags from the previous subject would stay after a tab switch.
            tagLayout.clearTags();
            for (StudyReportData.KnowledgePointProportionListBean bean : knowledgePointProportionList) {
                if (bean != null) {
                    tagLayout.addTag(bean.getKnowledgeName());
                }
            }
        } else {
            layoutLearnedKnowledge.setVisibility(View.GONE);
        }
    }


    //饼状图展示知识点占比
    private void showPieChart(List<StudyReportData.KnowledgePointProportionListBean> proportionList) {
        // The pie label starts hidden. It appears only when a slice click reports a state other
        // than 0.
        if (proportionList != null && proportionList.size() > 0) {
            pieChartView.setVisibility(View.VISIBLE);
            tvPieKnowledge.setVisibility(View.GONE);
            List<PieChartView.SliceData> pieItems = new ArrayList<>();
            for (int i = 0; i < proportionList.size(); i++) {
                StudyReportData.KnowledgePointProportionListBean bean = proportionList.get(i);
                if (bean != null) {
                    PieCartEntity entity = new PieCartEntity();
                    entity.setDescription(bean.getKnowledgeName());
                    entity.setValue((float) bean.getProportion());
                    // Colours cycle by the list index. A skipped null bean leaves its colour
                    // unused and does not shift later colours.
                    entity.setColor(pieColors[i % pieColors.length]);
                    pieItems.add(entity);
                }
            }
            // 末尾下标为颜色数的整数倍时改用下一个颜色
            int last = pieItems.size() - 1;
            // Triggers when the last slice's index is a multiple of eight. That slice would then
            // share colour 0 with the first slice, which it touches around the circle. For
            // example, with 9 items last is 8, 8 % 8 = 0, so it takes colour 1. With a single item
            // last is 0 and it also takes colour 1. An empty list gives last = -1, -1 % 8 = -1, so
            // nothing changes.
            if (last % pieColors.length == 0) {
                PieCartEntity entity = new PieCartEntity();
                entity.setDescription(proportionList.get(last).getKnowledgeName());
                entity.setValue((float) proportionList.get(last).getProportion());
                // The index is last % length + 1, which is always 1 here because this branch runs
                // only when last % length is 0.
                entity.setColor(pieColors[last % pieColors.length + 1]);
                pieItems.set(last, entity);
            }
            // setClick(false) and setAnimEnable(true) are applied before refresh(false) redraws
            // the new slices.
            pieChartView.setData(pieItems);
            pieChartView.setTitleText("");
            pieChartView.setClick(false);
            pieChartView.setAnimEnable(true);
            pieChartView.refresh(false);
        } else {
            pieChartView.setVisibility(View.GONE);
        }
    }


    //能力掌握
    private void showSkills(List<StudyReportData.SkillMasteryListBean> skillMasteryList) {
        // Same pattern as showQuestionTypes: clear first, refill and notify only when there is
        // data, otherwise hide the section.
        skillList.clear();
        if (skillMasteryList != null && skillMasteryList.size() > 0) {
            layoutSkill.setVisibility(View.VISIBLE);
            skillRecyclerView.setVisibility(View.VISIBLE);
            skillList.addAll(skillMasteryList);
            skillAdapter.notifyDataSetChanged();
        } else {
            skillRecyclerView.setVisibility(View.GONE);
            layoutSkill.setVisibility(View.GONE);
        }
    }


    /**
     * 关闭加载框
     */
    public void dismissLoading() {
        // Safe to call when no loading dialog exists; shareImage calls it before building the
        // message.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * 截图分享确认弹窗
     */
    public void showScreenshotDialog() {

        // The period text joins getDateOfWeek(1) and getDateOfWeek(7) with a dash. It appears in
        // both the dialog title and the image share key.
        String layoutTime = DateUtils.getDateOfWeek(1) + "-" + DateUtils.getDateOfWeek(7);
        String dialogTitle = String.format(getString(R.string.guide_know_to_check_the_report), layoutTime, subject);
        final String content = String.format(getString(R.string.report_pic), layoutTime, subject);

        // The first listener is the cancel action: it closes the dialog and re-allows screenshots.
        // The second captures and shares.
        dialog = DialogUtils.showConfirmDialog(context, dialogTitle, getString(R.string.study_report_know_co), getString(R.string.study_report_screen_shot),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Cancelling must reset the flag, or the screenshot entry would stay
                        // disabled.
                        canShareScreenshot = true;
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The bottom bar and the platform area are hidden before the capture so
                        // they are left out of the image. They are shown again right after
                        // sharing.
                        bottomLayout.setVisibility(View.INVISIBLE);
                        platformLayout.setVisibility(View.GONE);

                        // The capture, save and share all run synchronously on the click, so the
                        // hidden views are restored only after shareImage returns.
                        Bitmap bitmap = ImageLoader.captureView(scrollView);
                        String savedPath = MediaFileUtils.saveReportImage(bitmap);
                        // The content string is used as the prefix of the request's transaction id
                        // in shareImage.
                        shareImage(content, bitmap, savedPath);
                        // INVISIBLE on the bottom bar keeps its space during capture, while GONE
                        // on the platform area removes it from the layout.
                        bottomLayout.setVisibility(View.VISIBLE);
                        platformLayout.setVisibility(View.VISIBLE);
                    }
                }

        );

        // Screenshots are blocked only once a dialog was actually created and shown.
        if (dialog != null) {
            dialog.show();
            canShareScreenshot = false;
        }
    }


    /**
     * 积分变化弹窗
     */
    public Dialog createScoreDialog() {

        // The dialog uses the app's MyDialogStyle theme on the hosting activity.
        AlertDialog dia = new AlertDialog.Builder(getActivity(), com.bralavio.user.R.style.MyDialogStyle).create();

        // The dialog is shown before its window attributes and content view are set. The layout
        // params and the custom content are applied to a window that already exists.
        dia.show();
        // The width and height are set to MATCH_PARENT after show, so they apply to the dialog
        // window that already exists.
        WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dia.getWindow().setAttributes(lp);
        View contentview = LayoutInflater.from(context).inflate(R.layout.pstudy_report_score_dialog, null);
        dia.setContentView(contentview);
        TextView tv_title = contentview.findViewById(R.id.tv_score_title);
        TextView tv_score = contentview.findViewById(R.id.tv_score_content);

        tv_title.setText(getString(R.string.hk_xxjljf));

        // A positive change and a negative change use different strings. Math.abs means the number
        // is shown without a sign; for example, -5 shows as 5 with the decrease text.
        if (reportData.getAddIntegral() > 0) {
            // A change of exactly 0 sets no text, but showReport calls this only when the change
            // is non-zero.
            tv_score.setText(String.format(getString(R.string.hk_mryx), Math.abs(reportData.getAddIntegral())));
        } else if (reportData.getAddIntegral() < 0) {
            tv_score.setText(String.format(getString(R.string.hk_xxjl2), Math.abs(reportData.getAddIntegral())));

        }


        // This dims the activity window, not the dialog, to 0.2 alpha. The dismiss listener
        // restores 1.
        Window dialogWindow = getActivity().getWindow();
        WindowManager.LayoutParams activityParams = dialogWindow.getAttributes();
        activityParams.alpha = 0.2f;
        dialogWindow.setAttributes(activityParams);
        // Restoring opacity on dismiss covers both the timed close below and a user close.
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Window dialogWindow = getActivity().getWindow();
                WindowManager.LayoutParams activityParams = dialogWindow.getAttributes();
                activityParams.alpha = 1f;
                dialogWindow.setAttributes(activityParams);
            }
        });


        // The handler is bound to the calling thread's looper, the main thread here. After 2000 ms
        // it closes whatever dialog the field holds and records the view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This dismisses the field rather than the local dia; showReport stores the
                // returned dialog in that field right away.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // recordView runs after the 2 s delay even if the dialog was already closed.
                recordView();
            }
        }, 2000);
        return dia;
    }


    /**
     * 分享截图到微信
     *
     * @param bitmap
     */
    public void shareImage(String savedKey, final Bitmap bitmap, String savedPath) {
        // The image can come from the saved file or from memory.
        dismissLoading();
        WXImageObject imgObj;
        // The saved file path is preferred. When saving gave no path, the in-memory bitmap is
        // passed to the image object instead.
        if (!TextUtils.isEmpty(savedPath)) {
            imgObj = new WXImageObject();
            imgObj.setImagePath(savedPath);
        } else {
            imgObj = new WXImageObject(bitmap);
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The title combines the report title format with the current time formatted by DateUtils.
        msg.title = String.format(getString(R.string.study_report_title), DateUtils.formatTime(System.currentTimeMillis()));
        // 设置缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        // The 200×200 thumbnail is created before the full bitmap is recycled, because a recycled
        // bitmap cannot be scaled.
        bitmap.recycle();
        msg.thumbData = ImageLoader.bitmapToBytes(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // 请求的唯一标识
        req.transaction = savedKey + Long.toString(System.currentTimeMillis());
        // The transaction id is the period-and-subject text followed by the current milliseconds.
        req.message = msg;
        // 发送给微信好友
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Screenshots always go to a single chat. The flag is reset after sending so the entry
        // works again.
        SSApplication.wxApi.sendReq(req);
        canShareScreenshot = true;
    }


    // 创建fragment的方法
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The local rootView shadows the field; initView stores the same view into the field for
        // the popup.
        View rootView = inflater.inflate(R.layout.pfragment_study_report, container, false);
        // context, gson and vipId must be set before the init calls: initView builds adapters with
        // context, and loadData serialises with gson and sends vipId.
        context = getActivity();
        gson = new Gson();
        // Both constructors end with arguments set, but the no-argument one sets none itself. When
        // arguments are missing, this line throws.
        vipId = getArguments().getString("vipId");
        initData();
        // initView must run before initListener, because the listeners attach to views and to the
        // share popup created there.
        initView(rootView);
        initListener();
        //数据初始化
        loadData();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup still showing is dismissed when the fragment is destroyed, and the field is
        // cleared.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = null;
        }
    }
}

/*
 * Shows a student's monthly learning-growth report. onCreateView binds the views, wires the
 * listeners and sends the report request. A successful response is parsed into YueBaoData and
 * fills the summary texts, a weekly score line chart for three subjects and two per-subject bar
 * charts; the subject tabs then fill the unit, module and mastery lists. renderScoreCharts fills
 * the chineseBean, mathBean and englishBean fields that the bar charts, tabs and chart callbacks
 * read, so it runs before them. Sharing either sends the report's web link to WeChat from a bottom
 * popup, or sends a screenshot after a confirm dialog.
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
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PStudyReportProActivity;
import com.bralavio.user.Parent.Activity.PYbHistoryListActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.YueBaoData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.LoadingDialog;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.NumberUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.MasteryAdapter;
import com.bralavio.user.adapter.StudyReportAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.disposables.Disposable;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningGrowthReportFragment extends Fragment {

    /**
     * Bottom popup offering the two WeChat targets. It is created once in initSharePopup and used
     * by bindListeners, so initSharePopup has to run first or setting the dismiss listener
     * dereferences null.
     */
    private PopupWindow sharePopup;

    /**
     * View the popup is created with and shown against; initViews sets it to the inflated root
     * before initSharePopup reads it.
     */
    private View popupAnchorView;

    /**
     * The activity window's own attribute object, captured once in initViews. Changing its alpha
     * and passing it back to setAttributes dims the whole screen while the popup is open and
     * restores it when the popup closes.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Full-area loading overlay, hidden as soon as the report request returns a response of any
     * status or fails.
     */
    private RelativeLayout loadingLayout;

    private Context context;

    private GifView loadingGif;

    /**
     * Created on the first showLoading call and reused afterwards; dismissLoading does nothing
     * until it exists.
     */
    private LoadingDialog loadingDialog;

    /**
     * Tag for every log line this fragment writes.
     */
    private String logTag = "PYueBaoFragment";

    /**
     * Currently selected subject text, written by selectSubject and placed into the share confirm
     * dialog's title and content. The initial value holds only until the first tab click, which
     * handleReportResponse triggers after loading.
     */
    private String subjectName = "语文";

    /**
     * Parsed report. It stays null until a successful response with data arrives, and
     * shareToWeChat checks for that before building a link message.
     */
    private YueBaoData reportData;

    /**
     * 评价维度相关数据展示
     */
    private RecyclerView moduleRecycler;

    /**
     * 模块信息数据展示
     */
    private StudyReportAdapter moduleAdapter;

    /**
     * Handed to StudyReportAdapter in initViews and afterwards changed only in place by
     * updateModules (clear, then addAll) before the adapter is notified; the field itself is never
     * reassigned after initModuleList.
     */
    private List<YueBaoData.SubjectKnowledgeInfoListBean.ModuleList> moduleList;

    private Gson gson;

    private TextView chineseTab, mathTab, englishTab;

    private LinearLayout unitsLayout, noUnitsLayout;

    private LinearLayout contentLayout, emptyLayout;

    private TextView historyButton, shareButton, dateText, monthText, unitsText, tipText;

    private TextView shareEntry, historyLinkText;

    private TextView questionTotalText, learningScoreText, proportionText, increaseText;

    private LinearLayout detailLayout;

    private LinearLayout masteryContainer;

    private NestedScrollView reportScroll;

    private MasteryAdapter masteryAdapter;

    private RecyclerView masteryRecycler;

    private LineChart scoreChart;

    private LinearLayout scoreChartLayout, scoreLegendLayout;

    private TextView scoreTitle;

    private BarChart knowledgeChart, questionChart;

    private LinearLayout questionChartLayout, knowledgeChartLayout;

    private TextView chineseScoreText, mathScoreText, englishScoreText;

    /**
     * Handed to MasteryAdapter in initViews and afterwards changed only in place by
     * updateMasteryList; the field itself is never reassigned.
     */
    private List<YueBaoData.SubjectKnowledgeInfoListBean.QuestionTypeMasteryListBean> masteryList = new ArrayList<>();

    // 学科-语文
    YueBaoData.SubjectKnowledgeInfoListBean chineseBean = null;

    // 学科-数学
    YueBaoData.SubjectKnowledgeInfoListBean mathBean = null;

    // 学科-英语
    YueBaoData.SubjectKnowledgeInfoListBean englishBean = null;

    /**
     * Gate for the share button. It is cleared while the share confirm dialog is up and set again
     * by that dialog's first button or at the end of shareImage, so repeated taps do not open a
     * second dialog.
     */
    private boolean shareEnabled = true;

    /**
     * Holds either the share confirm dialog or the points dialog, whichever was assigned last. The
     * points dialog's delayed task and onDestroy both act on whatever it holds at that moment.
     */
    private Dialog shareDialog;

    private String studentId;

    /**
     * Month value taken from the report. It is concatenated as-is into the heading, the summary
     * sentences, the unit text and the share title.
     */
    private String lastMonth;

    /**
     * WeChat target picked in the popup: 1 for a chat session, 2 for the timeline. shareToWeChat
     * sets neither a scene nor a title for any other value.
     */
    private int shareScene;

    /**
     * Subscription of the report request, disposed in onDestroy so its callbacks do not run
     * against a destroyed view.
     */
    private Disposable reportDisposable;

    /**
     * 判断是否为整数值（用于x轴只在整数位置显示标签）
     */
    public static boolean isIntegerValue(double d) {
        // Tests d against its own truncation by remainder: 2.0 % 2 is 0, so true; 2.5 % 2 is 0.5,
        // so false. For 0 ≤ d < 1 the divisor is 0 and the remainder is NaN, so only the d == 0.0
        // clause makes 0 true, and 0.5 stays false.
        double truncated = (int) d;
        return d % truncated == 0.0 || d == 0.0;
    }

    /**
     * Number of weekly entries for a subject, counting a null bean or a null list as 0, so callers
     * can loop and compare without null checks of their own.
     */
    private int weekCount(YueBaoData.SubjectKnowledgeInfoListBean bean) {
        return bean != null && bean.getWeeklyReportList() != null ? bean.getWeeklyReportList().size() : 0;
    }

    /**
     * Returns the period of week index from the first subject, in Chinese, math, English order,
     * whose list reaches that index. With 3 Chinese and 4 math weeks, index 3 comes from math. A
     * negative index, or one that no list covers, gives an empty label.
     */
    private String weekPeriod(int index) {
        for (YueBaoData.SubjectKnowledgeInfoListBean bean : new YueBaoData.SubjectKnowledgeInfoListBean[]{chineseBean, mathBean, englishBean}) {
            if (index >= 0 && index < weekCount(bean)) {
                return bean.getWeeklyReportList().get(index).getPeriod();
            }
        }
        return "";
    }

    /**
     * Used by the framework to restore the fragment after its activity is recreated; the student id
     * comes back from the arguments set by the other constructor.
     */
    public LearningGrowthReportFragment() {
    }

    /**
     * @param studentId 学生id
     * @param info      孩子信息（未使用）
     */
    @SuppressLint("ValidFragment")
    public LearningGrowthReportFragment(String studentId, PChildInfo info) {
        // Only the student id is kept, in the arguments so it survives recreation; the child info
        // argument is not stored. The ValidFragment suppression silences the lint check on this
        // non-default constructor.
        Bundle args = new Bundle();
        // onCreateView reads the id back under this key, and requestReport and recordShare reuse
        // the same name as a request field.
        args.putString("vipId", studentId);
        setArguments(args);
    }

    /**
     * 初始化模块列表数据结构
     */
    private void initModuleList() {
        // Must run before initViews, which hands this list to the module adapter.
        moduleList = new ArrayList<>();
    }

    /**
     * Relies on initViews having assigned every view and created sharePopup. A null popup here
     * would throw at setOnDismissListener.
     */
    private void bindListeners() {
        shareEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown only when it is closed, so a second tap does not re-dim. It
                // sits at the bottom of the root view, and the activity window drops to 0.6 alpha
                // until the dismiss listener below sets it back to 1.
                if (!sharePopup.isShowing()) {
                    sharePopup.showAtLocation(popupAnchorView, Gravity.BOTTOM, 0, 0);
                    windowParams.alpha = 0.6f;
                    getActivity().getWindow().setAttributes(windowParams);
                }
            }
        });

        // Restores full window opacity whenever the popup closes, whether through a target, the
        // back key or a tap outside it.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getActivity().getWindow().setAttributes(windowParams);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both history controls open the same history list, sliding it in from the right
                // while the current screen holds.
                startActivity(new Intent(context, PYbHistoryListActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
            }
        });

        historyLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PYbHistoryListActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a share confirm dialog is pending.
                if (shareEnabled) {
                    showShareDialog();
                }
            }
        });

        chineseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tabs pass the same string resources that renderScoreCharts and updateUnits
                // compare with each subject name from the server. These texts must therefore equal
                // the server's subject names for a tab's content to load.
                selectSubject(getString(R.string.label24));
            }
        });

        mathTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(getString(R.string.label4));
            }
        });

        englishTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(getString(R.string.label23));
            }
        });
    }

    /**
     * Looks up every view, sets the header date, attaches both adapters to their lists and builds
     * the share popup. It assumes onCreateView has already set context and moduleList.
     */
    private void initViews(View root) {
        loadingLayout = root.findViewById(R.id.layout_loading);
        loadingGif = root.findViewById(R.id.iv_loading_wait);
        reportScroll = root.findViewById(R.id.scrollView);

        loadingGif.setImageResource(R.drawable.loading);

        moduleRecycler = root.findViewById(R.id.rl_base_answer_report_list);
        proportionText = root.findViewById(R.id.tv_proportionText);
        learningScoreText = root.findViewById(R.id.tv_learning_score);
        increaseText = root.findViewById(R.id.tv_increase);
        TextView spaceText = root.findViewById(R.id.tv_space);
        questionTotalText = root.findViewById(R.id.tv_question_total);
        chineseTab = root.findViewById(R.id.tv_subject1);
        mathTab = root.findViewById(R.id.tv_subject2);
        englishTab = root.findViewById(R.id.tv_subject3);
        unitsLayout = root.findViewById(R.id.layout_units);
        noUnitsLayout = root.findViewById(R.id.layout_no_units);
        unitsText = root.findViewById(R.id.tv_units_content1);
        monthText = root.findViewById(R.id.tv_month);
        contentLayout = root.findViewById(R.id.layout_content);
        emptyLayout = root.findViewById(R.id.layout_empty);
        historyLinkText = root.findViewById(R.id.tv_history_link);
        shareButton = root.findViewById(R.id.share_button);
        historyButton = root.findViewById(R.id.history_button);
        dateText = root.findViewById(R.id.tv_date);
        tipText = root.findViewById(R.id.tv_tips);
        shareEntry = root.findViewById(R.id.tv_share_entry);

        scoreChart = root.findViewById(R.id.line_chart_score);

        questionChart = root.findViewById(R.id.bar_chart_questions);

        knowledgeChart = root.findViewById(R.id.bar_chart_knowledge);
        masteryRecycler = root.findViewById(R.id.rl_mastery);
        detailLayout = root.findViewById(R.id.layout_detail);
        masteryContainer = root.findViewById(R.id.layout_mastery);

        scoreChartLayout = root.findViewById(R.id.layout_score_chart);
        scoreLegendLayout = root.findViewById(R.id.layout_score_legend);
        scoreTitle = root.findViewById(R.id.tv_score_title);
        chineseScoreText = root.findViewById(R.id.tv_score_chinese);
        mathScoreText = root.findViewById(R.id.tv_score_math);
        englishScoreText = root.findViewById(R.id.tv_score_english);

        questionChartLayout = root.findViewById(R.id.layout_question_chart);
        knowledgeChartLayout = root.findViewById(R.id.layout_knowledge_chart);

        String date = DateUtils.formatDate(null);
        dateText.setText(String.format(getString(R.string.right_label_12), date));

        // 模块信息（moduleList）
        moduleAdapter = new StudyReportAdapter(context, moduleList);
        moduleAdapter.setExamType("4");
        moduleRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        moduleRecycler.setAdapter(moduleAdapter);

        masteryAdapter = new MasteryAdapter(context, masteryList);
        masteryRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        masteryRecycler.setAdapter(masteryAdapter);

        // Both of these must be set before initSharePopup. The popup is created with the anchor
        // view, and the popup listeners dim and restore the window through windowParams.
        windowParams = getActivity().getWindow().getAttributes();
        popupAnchorView = root;

        initSharePopup();
    }

    /**
     * Runs setup in a fixed order. The module list exists before the adapter receives it, views
     * exist before listeners attach, and the request goes out last so its callback finds every
     * view ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.p_yue_bao_fragment, container,
                false);
        context = getActivity();
        gson = new Gson();
        // Requires arguments holding vipId, as the two-argument constructor sets them;
        // getArguments() returns null for a fragment that was given no arguments.
        studentId = getArguments().getString("vipId");

        // 初始化模块列表数据
        initModuleList();
        // 初始化视图
        initViews(root);
        // 绑定事件监听
        bindListeners();
        // 加载成绩月报信息
        loadReport();

        return root;
    }

    private void loadReport() {
        requestReport();
    }

    /**
     * Runs only for a response whose status was success. A missing data payload, or data that
     * parses to null, shows the empty layout instead of the content.
     */
    private void handleReportResponse(ApiResponse response) {
        if (response.getData() == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else { // 展示数据
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Gson maps the data payload onto YueBaoData. reportData is kept for the charts, the
            // tab handlers and sharing.
            reportData = gson.fromJson(response.getData(), YueBaoData.class);
            if (reportData != null) {
                lastMonth = reportData.getLastMonth();

                // A positive score goes through NumberUtil.trimTrailingZeros in its string form,
                // so 85.0 arrives there as "85.0". A zero or negative score shows "0".
                if (reportData.getLearningScore() > 0) {
                    learningScoreText.setText(NumberUtil.trimTrailingZeros(reportData.getLearningScore() + ""));
                } else {
                    learningScoreText.setText("0");
                }

                tipText.setText("");
                // 分享成功后是否加积分
                if (reportData.getAddIntegral() != 0) {
                    // The points dialog returned here is also stored in shareDialog, so its own
                    // two-second task and onDestroy can close it. It only opens when the points
                    // change is not zero.
                    shareDialog = showAddIntegralDialog();
                    shareDialog.show();
                }
                monthText.setText(String.format(getString(R.string.right_label_17), lastMonth));
                // The share is scaled to a percent and truncated: 0.876 becomes 87 and 0.004
                // becomes 0. Only a positive result shows the sentence; the figure is wrapped in a
                // colored font tag, which Html.fromHtml turns into styled text.
                int per = (int) (reportData.getTranscendedStudentProportion() * 100);
                if (per > 0) {
                    String proText = lastMonth + getString(R.string.right_label_18) + "<font color=\"#FF6465\">" + per + "%</font>" +
                            getString(R.string.right_label_19);
                    proportionText.setText(Html.fromHtml(proText));
                } else {
                    proportionText.setText(Html.fromHtml(""));
                }

                double increase = reportData.getIncreasedScore();
                // Zero uses its own sentence. Otherwise the sign picks right_label_24 or
                // right_label_23 and only the magnitude is printed, as a double, so -3.5 prints
                // "3.5" and 5 prints "5.0".
                if (increase == 0) {
                    increaseText.setText(lastMonth + getString(R.string.right_label_20));
                } else {
                    String increaseSentence = lastMonth + getString(R.string.right_label_21);
                    if (increase > 0) {
                        increaseSentence = increaseSentence + getString(R.string.right_label_24) + Math.abs(increase) + getString(R.string.right_label_25);
                    } else {
                        increaseSentence = increaseSentence + getString(R.string.right_label_23) + Math.abs(increase) + getString(R.string.right_label_25);
                    }

                    increaseText.setText(increaseSentence);
                }

                // A zero or negative total shows "0".
                if (reportData.getQuestionTotal() > 0) {
                    questionTotalText.setText(reportData.getQuestionTotal() + "");
                } else {
                    questionTotalText.setText("0");
                }

                // The chart steps run in this order because renderScoreCharts sets the subject
                // beans that both bar charts read. The tab click that follows runs selectSubject
                // for the first tab, which fills units, modules and mastery.
                renderScoreCharts();
                updateQuestionChart();
                updateKnowledgeChart();

                // 评级维度
                chineseTab.performClick();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the mastery rows first, so a subject without question-type data keeps no rows from
     * the previous subject. The list and its container are shown only when the subject has at
     * least one row, and the adapter is notified only in that case.
     */
    private void updateMasteryList(YueBaoData.SubjectKnowledgeInfoListBean bean) {
        masteryList.clear();
        if (bean != null && bean.getQuestionTypeMasteryList() != null && bean.getQuestionTypeMasteryList().size() > 0) {
            masteryRecycler.setVisibility(View.VISIBLE);
            masteryContainer.setVisibility(View.VISIBLE);
            masteryList.addAll(bean.getQuestionTypeMasteryList());
            masteryAdapter.notifyDataSetChanged();
        } else {
            masteryRecycler.setVisibility(View.GONE);
            masteryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the share result as JSON with vipId, type 2 and the current month. The response is
     * ignored and errors get only ErrorConsumer's default handling. Unlike the report request,
     * this subscription is not kept for disposal.
     */
    private void recordShare() {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", studentId);
        map.put("type", 2);
        map.put("month", DateUtils.getCurrentMonth());

        // 转换为RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map));

        RetrofitClient.getInstance()
                .getApiService()
                .saveLearningGrowthReportNotifyResult(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                    }
                });
    }

    /**
     * 分享报告
     */
    private void shareReport() {
        // Both popup targets reach this point after setting shareScene.
        shareToWeChat();
    }

    /**
     * Removes the highlight from all three tabs, then highlights one. The label23 text selects the
     * English tab, label4 the math tab, and any other text the Chinese tab. Units, modules and
     * mastery are then refreshed for the same text.
     */
    private void selectSubject(String subject) {
        subjectName = subject;
        chineseTab.setBackground(null);
        mathTab.setBackground(null);
        englishTab.setBackground(null);
        chineseTab.setTextColor(getResources().getColor(R.color.c44));
        mathTab.setTextColor(getResources().getColor(R.color.c44));
        englishTab.setTextColor(getResources().getColor(R.color.c44));

        if (subject.equals(getString(R.string.label23))) {
            englishTab.setBackgroundResource(R.drawable.change_btn6);
            englishTab.setTextColor(getResources().getColor(R.color.white));
        } else if (subject.equals(getString(R.string.label4))) {
            mathTab.setBackgroundResource(R.drawable.change_btn6);
            mathTab.setTextColor(getResources().getColor(R.color.white));
        } else {
            chineseTab.setBackgroundResource(R.drawable.change_btn6);
            chineseTab.setTextColor(getResources().getColor(R.color.white));
        }
        updateUnits(subject);
        updateMasteryForSubject(subject);
    }

    /**
     * The first call builds three line sets. Later calls keep the sets' styling and formatters and
     * only swap their entry lists, matched by index 0, 1 and 2 for Chinese, math and English, so
     * the dataSets order below has to stay that way.
     */
    private void updateScoreChart(ArrayList<Entry> entryList1, ArrayList<Entry> entryList2, ArrayList<Entry> entryList3) {
        if (scoreChart.getData() != null &&
                scoreChart.getData().getDataSetCount() > 0) {
            (
                    (LineDataSet) scoreChart.getData().getDataSetByIndex(0))
                    .setValues(entryList1);
            (
                    (LineDataSet) scoreChart.getData().getDataSetByIndex(1))
                    .setValues(entryList2);
            (
                    (LineDataSet) scoreChart.getData().getDataSetByIndex(2))
                    .setValues(entryList3);

            scoreChart.getData().notifyDataChanged();
            scoreChart.notifyDataSetChanged();
        } else {
            // The Chinese line is a smooth horizontal curve with solid white point circles. Its
            // value labels come from the formatter below, which produces text only for weeks
            // without homework.
            LineDataSet set1 = new LineDataSet(entryList1, "");
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setColor(getResources().getColor(R.color.c15));
            set1.setCircleColor(getResources().getColor(R.color.white));
            set1.setValueTextColor(getResources().getColor(R.color.c15));
            set1.setLineWidth(2f);
            set1.setCircleRadius(4f);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(false);
            set1.setDrawCircleHole(false);
            set1.setDrawValues(true);

            set1.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                    // The entry's x is its week index, so a point at x 2 checks week 2 of the
                    // Chinese list. A flagged week prints "无作业" above the point and every other
                    // week prints nothing, which leaves scores to the detail row shown on tap.
                    int index = (int) entry.getX();

                    LogUtils.Logger.log(logTag, "set1 entry=" + entry + ",value=" + value + ",index=" + index + ",data=" + chineseBean.getWeeklyReportList().get(index));

                    if (index < chineseBean.getWeeklyReportList().size()) {
                        if (chineseBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                            return "无作业";
                        } else {
                            return "";
                        }
                    } else {
                        return "";
                    }
                }
            });

            // The math and English lines repeat the Chinese setup with their own colors, and their
            // formatters read mathBean and englishBean in the same way.
            LineDataSet set2 = new LineDataSet(entryList2, "");
            set2.setColor(getResources().getColor(R.color.c11));
            set2.setCircleColor(getResources().getColor(R.color.white));
            set2.setValueTextColor(getResources().getColor(R.color.c11));
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set2.setLineWidth(2f);
            set2.setCircleRadius(4f);
            set2.setValueTextSize(9f);
            set2.setDrawFilled(false);
            set2.setDrawCircleHole(false);
            set2.setDrawValues(true);

            set2.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                    int index = (int) entry.getX();

                    LogUtils.Logger.log(logTag, "set2 entry=" + entry + ",value=" + value + ",index=" + index + ",data=" + mathBean.getWeeklyReportList().get(index));

                    if (index < mathBean.getWeeklyReportList().size()) {
                        if (mathBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                            return "无作业";
                        } else {
                            return "";
                        }
                    } else {
                        return "";
                    }
                }
            });

            LineDataSet set3 = new LineDataSet(entryList3, "");
            set3.setColor(getResources().getColor(R.color.c16));
            set3.setCircleColor(getResources().getColor(R.color.white));
            set3.setValueTextColor(getResources().getColor(R.color.c16));
            set3.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set3.setLineWidth(2f);
            set3.setCircleRadius(4f);
            set3.setValueTextSize(9f);
            set3.setDrawFilled(false);
            set3.setDrawCircleHole(false);
            set3.setDrawValues(true);

            set3.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                    int index = (int) entry.getX();

                    LogUtils.Logger.log(logTag, "set3 entry=" + entry + ",value=" + value + ",index=" + index + ",data=" + englishBean.getWeeklyReportList().get(index));

                    if (index < englishBean.getWeeklyReportList().size()) {
                        if (englishBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                            return "无作业";
                        } else {
                            return "";
                        }
                    } else {
                        return "";
                    }
                }
            });

            // The order of these sets fixes the indices that the refill branch above relies on.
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
     * Creates the popup once, full width and 130 dp high. Fresh content is inflated on every call
     * and both targets are wired; each target records its scene, shares the report and closes the
     * popup.
     */
    private void initSharePopup() {
        if (sharePopup == null) {
            sharePopup = new PopupWindow(popupAnchorView, WindowManager.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(context, 130),
                    true);
        }

        View view =
                LayoutInflater.from(context).inflate(R.layout.base_share_popup_view1, null);
        LinearLayout weChatView = view.findViewById(R.id.layout_we_chat);
        LinearLayout moniView = view.findViewById(R.id.layout_mo_ni);

        sharePopup.setContentView(view);
        // A background drawable together with outside touch lets a tap outside the popup close it.
        // Focus lets the popup take key events such as back.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);

        weChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene 1 is a WeChat chat and 2 the timeline. The scene must be set before
                // shareReport reads it.
                shareScene = 1;
                shareReport();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });

        moniView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScene = 2;
                shareReport();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
    }

    private void shareToWeChat() {
        if (reportData == null || TextUtils.isEmpty(reportData.getShareLink())) {
            ToastUtils.showToast(context, getString(R.string.label2));

            // With no report or an empty share link, only a toast appears and the static
            // shouldAddIntegral flag on PStudyReportProActivity is cleared. A sent request sets
            // the flag to true below.
            PStudyReportProActivity.shouldAddIntegral = false;
        } else {
            // The message is a web link to the report. It is described with the student's name and
            // carries the share_logo drawable, converted to bytes, as its thumbnail.
            WXMediaMessage msg = new WXMediaMessage();
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = reportData.getShareLink();
            msg.mediaObject = webpage;
            msg.description = String.format(getString(R.string.content_share_report), reportData.getStudentName());
            msg.thumbData = ImageLoader.bitmapToBytes(BitmapFactory.decodeResource(getResources(), R.drawable.share_logo));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Scene 1 goes to a chat with the mass_prefix1 title. Scene 2 goes to the timeline and
            // also uses the formatted description as its title.
            switch (shareScene) {
                case 1: {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    msg.title = getString(R.string.mass_prefix1);
                }
                break;
                case 2: {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    msg.title = String.format(getString(R.string.content_share_report), reportData.getStudentName());
                }
                break;
                default:
                    break;
            }
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Sent through the application-wide WeChat API object. The flag below is set right
            // after sendReq returns.
            SSApplication.wxApi.sendReq(req);
            // 记录分享加积分信息
            PStudyReportProActivity.shouldAddIntegral = true;
        }
    }

    /**
     * Called from handleReportResponse after reportData was parsed. It fills the three subject
     * beans and hides the whole score section when no subject has weekly data. Otherwise it
     * configures the line chart and hands one entry list per subject to updateScoreChart.
     */
    private void renderScoreCharts() {
        if (reportData.getSubjectKnowledgeInfoList() == null ||
                reportData.getSubjectKnowledgeInfoList().size() <= 0) {
            scoreChart.setVisibility(View.GONE);
            scoreChartLayout.setVisibility(View.GONE);
            scoreTitle.setVisibility(View.GONE);
            scoreLegendLayout.setVisibility(View.GONE);
        } else {
            if (reportData != null && reportData.getSubjectKnowledgeInfoList() != null) {
                for (int i = 0; i < reportData.getSubjectKnowledgeInfoList().size(); i++) {
                    YueBaoData.SubjectKnowledgeInfoListBean bean = reportData.
                            getSubjectKnowledgeInfoList().get(i);
                    // A subject matching the label24 text goes to chineseBean, label4 to mathBean,
                    // and any other name to englishBean. When names repeat, or extra subjects are
                    // present, the last one in list order wins that field.
                    if (getString(R.string.label24).equals(bean.getSubject())) {
                        chineseBean = bean;
                    } else if (getString(R.string.label4).equals(bean.getSubject())) {
                        mathBean = bean;
                    } else {
                        englishBean = bean;
                    }
                }
            }

            // When every subject has zero weeks, the section is hidden and the method returns
            // early, so updateScoreChart is not called.
            if (weekCount(chineseBean) <= 0 && weekCount(mathBean) <= 0 && weekCount(englishBean) <= 0) {
                scoreChart.setVisibility(View.GONE);
                scoreChartLayout.setVisibility(View.GONE);
                scoreTitle.setVisibility(View.GONE);
                scoreLegendLayout.setVisibility(View.GONE);
                return;
            } else {
                scoreChartLayout.setVisibility(View.VISIBLE);
                scoreChart.setVisibility(View.VISIBLE);
                scoreTitle.setVisibility(View.VISIBLE);
                scoreLegendLayout.setVisibility(View.VISIBLE);
            }

            scoreChart.removeAllViews();
            scoreChart.invalidate();

            // 背景色
            scoreChart.setDrawGridBackground(false);
            scoreChart.setDrawBorders(false);

            scoreChart.getDescription().setEnabled(false);

            // Touch stays on so points can be tapped for the detail row. Drag and scale are turned
            // off, so the chart neither scrolls nor zooms.
            scoreChart.setTouchEnabled(true);

            // 拖拽、缩放等功能
            scoreChart.setDragEnabled(false);
            scoreChart.setScaleEnabled(false);

            // Tapping a point fills one score text per subject for that week. A week with homework
            // shows its score, a flagged week shows "无作业", and a missing subject or a shorter list
            // leaves the text empty. With 4 Chinese and 3 math weeks, a tap at x 3 shows a Chinese
            // value and an empty math text.
            scoreChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
                    int index = (int) e.getX();
                    LogUtils.Logger.log(logTag, "index=" + index);

                    // The detail row appears once any subject bean exists, even when the tapped
                    // week has data for none of them.
                    if (chineseBean == null && mathBean == null && englishBean == null) {
                        detailLayout.setVisibility(View.GONE);
                    } else {
                        detailLayout.setVisibility(View.VISIBLE);
                    }

                    if (chineseBean != null) {
                        if (chineseBean.getWeeklyReportList() != null && chineseBean.getWeeklyReportList().size() > 0) {
                            if (index < chineseBean.getWeeklyReportList().size()) {
                                if (chineseBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                                    chineseScoreText.setText("无作业");
                                } else {
                                    chineseScoreText.setText("" + chineseBean.getWeeklyReportList().get(index).getScore());
                                }
                            } else {
                                chineseScoreText.setText("");
                            }
                        } else {
                            chineseScoreText.setText("");
                        }

                    } else {
                        chineseScoreText.setText("");
                    }

                    if (mathBean != null) {
                        if (mathBean.getWeeklyReportList() != null && mathBean.getWeeklyReportList().size() > 0) {
                            if (index < mathBean.getWeeklyReportList().size()) {
                                if (mathBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                                    mathScoreText.setText("无作业");
                                } else {
                                    mathScoreText.setText("" + mathBean.getWeeklyReportList().get(index).getScore());
                                }
                            } else {
                                mathScoreText.setText("");
                            }
                        } else {
                            mathScoreText.setText("");
                        }
                    } else {
                        mathScoreText.setText("");
                    }

                    if (englishBean != null) {
                        if (englishBean.getWeeklyReportList() != null && englishBean.getWeeklyReportList().size() > 0) {
                            if (index < englishBean.getWeeklyReportList().size()) {
                                if (englishBean.getWeeklyReportList().get(index).isNoHomeworkOfMe()) {
                                    englishScoreText.setText("无作业");
                                } else {
                                    englishScoreText.setText("" + englishBean.getWeeklyReportList().get(index).getScore());
                                }
                            } else {
                                englishScoreText.setText("");
                            }
                        } else {
                            englishScoreText.setText("");
                        }
                    } else {
                        englishScoreText.setText("");
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });

            XAxis xAxis = scoreChart.getXAxis();

            xAxis.setEnabled(true);

            xAxis.setDrawLabels(true);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            xAxis.setTextSize(11f);
            xAxis.setTextColor(Color.parseColor("#393939"));
            xAxis.enableGridDashedLine(20, 20, 0);
            xAxis.setDrawGridLines(true);

            xAxis.setAvoidFirstLastClipping(true);

            xAxis.setDrawAxisLine(false);

            xAxis.setYOffset(2f);
            // Granularity 1 keeps axis steps at whole weeks, and the minimum of 0 matches the x of
            // the first entry.
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setAxisMinimum(0 + 0f);
            // The x range follows the longest week list: for 4 weeks it runs from 0 to 3.2,
            // leaving a little room after the last point.
            xAxis.setAxisMaximum(Math.max(weekCount(chineseBean), Math.max(weekCount(mathBean), weekCount(englishBean))) - 1 + 0.2f);

            // 改变x轴显示内容
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Week labels come from the first list that has the week and appear only at
                    // whole-number positions. Fractional tick values get no label.
                    if (isIntegerValue(value)) {
                        return weekPeriod((int) value);
                    } else {
                        return "";
                    }
                }
            });

            scoreChart.getAxisRight().setEnabled(false);

            YAxis axisLeft = scoreChart.getAxisLeft();
            axisLeft.enableGridDashedLine(10, 10, 0);
            axisLeft.setDrawZeroLine(false);
            axisLeft.setTextSize(9f);
            axisLeft.setTextColor(Color.parseColor("#393939"));
            // y轴取值范围
            axisLeft.setAxisMinimum(-2f);
            axisLeft.setAxisMaximum(100 + 8f);
            axisLeft.setDrawAxisLine(false);
            axisLeft.setXOffset(0f);

            axisLeft.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Axis labels drop the fraction and append the 分 unit, so 37.5 becomes "37分".
                    return (int) value + "分";
                }
            });

            // 右下角文字标注
            scoreChart.getLegend().setEnabled(false);

            ArrayList<Entry> entryList1 = new ArrayList<>();
            ArrayList<Entry> entryList2 = new ArrayList<>();
            ArrayList<Entry> entryList3 = new ArrayList<>();

            // Each week becomes an entry with its index as x and its score as y, including weeks
            // without homework. The icon drawable depends on the subject and the no-homework flag:
            // x_axis and x_axis1 for Chinese, x_axis2 and x_axis3 for math, x_axis4 and x_axis5
            // for English.
            for (int i = 0; i < weekCount(chineseBean); i++) {
                Drawable drawable;
                if (chineseBean.getWeeklyReportList().get(i).isNoHomeworkOfMe()) {
                    drawable = getResources().getDrawable(R.drawable.x_axis1);
                } else {
                    drawable = getResources().getDrawable(R.drawable.x_axis);
                }
                entryList1.add(new Entry(i, (float) chineseBean.getWeeklyReportList().get(i).getScore(),
                        drawable));
            }

            for (int i = 0; i < weekCount(mathBean); i++) {
                Drawable drawable;
                if (mathBean.getWeeklyReportList().get(i).isNoHomeworkOfMe()) {
                    drawable = getResources().getDrawable(R.drawable.x_axis3);
                } else {
                    drawable = getResources().getDrawable(R.drawable.x_axis2);
                }
                entryList2.add(new Entry(i, (float) mathBean.getWeeklyReportList().get(i).getScore(),
                        drawable));
            }

            for (int i = 0; i < weekCount(englishBean); i++) {
                Drawable drawable;
                if (englishBean.getWeeklyReportList().get(i).isNoHomeworkOfMe()) {
                    drawable = getResources().getDrawable(R.drawable.x_axis5);
                } else {
                    drawable = getResources().getDrawable(R.drawable.x_axis4);
                }
                entryList3.add(new Entry(i, (float) englishBean.getWeeklyReportList().get(i).getScore(),
                        drawable));
            }

            // A subject with no weeks passes an empty list, so its line has no points.
            updateScoreChart(entryList1, entryList2, entryList3);
        }
    }

    /**
     * label24 picks chineseBean, label4 mathBean and any other text englishBean, matching the tab
     * that selectSubject highlights.
     */
    private void updateMasteryForSubject(String subject) {
        if (getString(R.string.label24).equals(subject)) {
            updateMasteryList(chineseBean);
        } else if (getString(R.string.label4).equals(subject)) {
            updateMasteryList(mathBean);
        } else {
            updateMasteryList(englishBean);
        }
    }

    /**
     * 分享图片到微信
     *
     * @param subTitle 请求标识前缀
     * @param bitmap   图片
     * @param imgPath  图片地址
     */
    public void shareImage(String subTitle, Bitmap bitmap, String imgPath) {
        // Closes the loading dialog opened by the share confirm step. The image message is then
        // built from the saved file when a path exists, and from the bitmap itself otherwise.
        dismissLoading();
        WXImageObject imgObj;

        if (!TextUtils.isEmpty(imgPath)) {
            imgObj = new WXImageObject();
            imgObj.setImagePath(imgPath);
        } else {//图片采用bitmap方式传
            imgObj = new WXImageObject(bitmap);
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The 200×200 thumbnail is made before the source bitmap is recycled, because a recycled
        // bitmap can no longer be read. The scaling ignores aspect ratio, so a 1080×4000 capture
        // is squeezed into a square.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        msg.thumbData = ImageLoader.bitmapToBytes(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the share content text followed by the current milliseconds. This
        // image share always targets a chat session, never the timeline.
        req.transaction = subTitle + Long.toString(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        SSApplication.wxApi.sendReq(req);
        // Re-enables the share button that showShareDialog disabled.
        shareEnabled = true;
    }

    /**
     * Does nothing until showLoading has created the dialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks for confirmation before sharing a screenshot. The month text joins the current calendar
     * year and lastMonth as year 年 month 月, and both the title and the content are formatted from
     * it and subjectName.
     */
    private void showShareDialog() {
        String month = Calendar.getInstance().get(
                Calendar.YEAR) + "年" + lastMonth + "月";
        String title = String.format(getString(R.string.study_growth_report_pre_title),
                month,
                subjectName);
        String contentText = String.format(getString(R.string.share_suspension_one), month,
                subjectName);
        // The first listener only closes the dialog and re-enables sharing. The second closes it,
        // shows loading, captures the scroll view with the share button hidden, saves the image
        // and shares it, all within the click.
        shareDialog = DialogUtils.showConfirmDialog(context, title,
                getString(R.string.right_label_16), getString(R.string.right_label_8),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        shareEnabled = true;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }

                        showLoading(getString(R.string.base_loading_message2));

                        // 隐藏按钮，截图后，按钮显示
                        shareButton.setVisibility(View.INVISIBLE);
                        // The capture is taken while the share button is invisible, so the picture
                        // leaves it out. shareImage uses the saved file path when there is one and
                        // falls back to the bitmap otherwise.
                        Bitmap bitmap = ImageLoader.captureView(reportScroll);
                        String imgPath = MediaFileUtils.saveReportImage(bitmap);
                        shareImage(contentText, bitmap, imgPath);
                        shareButton.setVisibility(View.VISIBLE);
                    }
                });
        // Sharing is disabled only when a dialog was actually created, so a null result leaves the
        // button usable.
        if (shareDialog != null) {
            shareEnabled = false;
            shareDialog.show();
        }
    }

    /**
     * Bar chart of knowledge-point counts per subject. It is hidden when a subject is missing or
     * all three counts are 0.
     */
    private void updateKnowledgeChart() {
        // && binds tighter than ||, so the three zero checks form one group. Counts 0, 0, 5 keep
        // the chart visible, while a missing subject hides it whatever the counts.
        if (chineseBean == null || mathBean == null || englishBean == null || chineseBean.getKnowledgeNums() == 0 &&
                mathBean.getKnowledgeNums() == 0 &&
                englishBean.getKnowledgeNums() == 0) {
            knowledgeChart.setVisibility(View.GONE);
            knowledgeChartLayout.setVisibility(View.GONE);
        } else {
            knowledgeChart.setVisibility(View.VISIBLE);
            knowledgeChartLayout.setVisibility(View.VISIBLE);

            // 背景色
            knowledgeChart.setDrawGridBackground(false);
            knowledgeChart.setDrawBorders(false);

            knowledgeChart.getDescription().setEnabled(false);
            knowledgeChart.setDragEnabled(false);
            knowledgeChart.setTouchEnabled(false);

            List<Integer> listMax = new ArrayList<>();
            listMax.add(chineseBean.getKnowledgeNums());
            listMax.add(mathBean.getKnowledgeNums());
            listMax.add(englishBean.getKnowledgeNums());
            // The axis top is the largest of the three counts rounded up to a multiple of 3, so
            // counts 4, 7 and 2 give 9.
            int max = computeAxisMax(listMax);

            XAxis xAxis = knowledgeChart.getXAxis();

            xAxis.setEnabled(true);
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(11f);
            xAxis.setTextColor(Color.parseColor("#393939"));
            xAxis.enableGridDashedLine(10, 10, 0);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(0f);
            xAxis.setDrawAxisLine(false);
            xAxis.setLabelCount(3);

            xAxis.setYOffset(2f);

            // 改变x轴显示内容
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The cast truncates, so any x from 0 up to 1 is labeled as the first subject,
                    // from 1 up to 2 the second, and from 2 up to 3 the third; other positions get
                    // no label.
                    int position = (int) value;
                    switch (position) {
                        case 0:
                            return "语文";
                        case 1:
                            return "数学";
                        case 2:
                            return "英语";
                    }
                    return "";
                }
            });

            knowledgeChart.getAxisRight().setEnabled(false);

            YAxis axisLeft = knowledgeChart.getAxisLeft();
            axisLeft.enableGridDashedLine(10, 10, 0);
            axisLeft.setDrawZeroLine(false);
            axisLeft.setTextSize(9f);
            axisLeft.setTextColor(Color.parseColor("#393939"));
            // y轴取值范围
            axisLeft.setAxisMinimum(0f);
            axisLeft.setAxisMaximum(max);
            axisLeft.setLabelCount(3);

            axisLeft.setLabelCount(3);
            axisLeft.setDrawAxisLine(false);
            axisLeft.setXOffset(10f);

            axisLeft.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The y-axis label text is blank, so only the dashed grid lines and the bar
                    // values show the counts.
                    return "";
                }
            });

            // 右下角文字标注
            knowledgeChart.getLegend().setEnabled(false);

            List<BarEntry> entryList1 = new ArrayList<>();
            List<BarEntry> entryList2 = new ArrayList<>();
            List<BarEntry> entryList3 = new ArrayList<>();

            // One bar per subject, each in its own data set so each gets its own color. The first
            // bar sits at x 0.13 and the others at 1 and 2, all 0.3 wide as set below.
            entryList1.add(new BarEntry(0.13f,
                    chineseBean.getKnowledgeNums()));
            entryList2.add(new BarEntry(1f,
                    mathBean.getKnowledgeNums()));
            entryList3.add(new BarEntry(2f,
                    englishBean.getKnowledgeNums()));

            BarDataSet dataSet1, dataSet2, dataSet3;

            // On a repeat call the three existing sets keep their colors and formatters and only
            // receive new entries, matched by index 0, 1 and 2.
            if (knowledgeChart.getData() != null &&
                    knowledgeChart.getData().getDataSetCount() > 0) {
                dataSet1 = (
                        (BarDataSet) knowledgeChart.getData().getDataSetByIndex(0));
                dataSet2 = (
                        (BarDataSet) knowledgeChart.getData().getDataSetByIndex(1));
                dataSet3 = (
                        (BarDataSet) knowledgeChart.getData().getDataSetByIndex(2));

                dataSet1.setValues(entryList1);
                dataSet2.setValues(entryList2);
                dataSet3.setValues(entryList3);

                knowledgeChart.getData().notifyDataChanged();
                knowledgeChart.notifyDataSetChanged();
            } else {
                dataSet1 = new BarDataSet(entryList1, "语文");
                dataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet1.setColor(Color.parseColor("#FF6465"));
                dataSet1.setValueTextColor(Color.parseColor("#393939"));
                dataSet1.setValueTextSize(10f);
                dataSet1.setLabel("语文");

                dataSet1.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                        // Bar values print as whole numbers, so 12.0 shows "12".
                        return "" + (int) value;
                    }
                });

                dataSet2 = new BarDataSet(entryList2, "数学");
                dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet2.setColor(Color.parseColor("#6085EA"));
                dataSet2.setValueTextColor(Color.parseColor("#393939"));
                dataSet2.setValueTextSize(10f);

                dataSet2.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                        return "" + (int) value;
                    }
                });

                dataSet3 = new BarDataSet(entryList3, "英语");
                dataSet3.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet3.setColor(Color.parseColor("#FDD763"));
                dataSet3.setValueTextColor(Color.parseColor("#393939"));
                dataSet3.setValueTextSize(10f);

                dataSet3.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                        return "" + (int) value;
                    }
                });

                List dataSets = new ArrayList<>();
                dataSets.add(dataSet1);
                dataSets.add(dataSet2);
                dataSets.add(dataSet3);

                BarData data = new BarData(dataSets);
                data.setBarWidth(0.3f);

                knowledgeChart.setData(data);
                knowledgeChart.invalidate();
            }
        }
    }

    /**
     * Bar chart of question counts per subject. It is built like the knowledge chart and is hidden
     * when a subject is missing or all three counts are 0.
     */
    private void updateQuestionChart() {
        if (chineseBean == null || mathBean == null || englishBean == null || chineseBean.getQuestionNums() == 0 &&
                mathBean.getQuestionNums() == 0 &&
                englishBean.getQuestionNums() == 0) {
            questionChart.setVisibility(View.GONE);
            questionChartLayout.setVisibility(View.GONE);
        } else {
            questionChartLayout.setVisibility(View.VISIBLE);
            questionChart.setVisibility(View.VISIBLE);

            // 背景色
            questionChart.setDrawGridBackground(false);
            questionChart.setDrawBorders(false);

            questionChart.getDescription().setEnabled(false);
            questionChart.setDragEnabled(false);
            questionChart.setTouchEnabled(false);

            List<Integer> listMax = new ArrayList<>();
            listMax.add(chineseBean.getQuestionNums());
            listMax.add(mathBean.getQuestionNums());
            listMax.add(englishBean.getQuestionNums());
            // Question counts of 10, 6 and 3 give an axis top of 12.
            int max = computeAxisMax(listMax);

            XAxis xAxis = questionChart.getXAxis();

            xAxis.setEnabled(true);
            xAxis.setDrawLabels(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(11f);
            xAxis.setTextColor(Color.parseColor("#393939"));
            xAxis.enableGridDashedLine(10, 10, 0);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(0f);
            xAxis.setDrawAxisLine(false);
            xAxis.setLabelCount(3);

            xAxis.setYOffset(2f);

            // 改变x轴显示内容
            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int position = (int) value;
                    switch (position) {
                        case 0:
                            return "语文";
                        case 1:
                            return "数学";
                        case 2:
                            return "英语";
                    }
                    return "";
                }
            });

            questionChart.getAxisRight().setEnabled(false);

            YAxis axisLeft = questionChart.getAxisLeft();
            axisLeft.enableGridDashedLine(10, 10, 0);
            axisLeft.setDrawZeroLine(false);
            axisLeft.setTextSize(9f);
            axisLeft.setTextColor(Color.parseColor("#393939"));
            // y轴取值范围
            axisLeft.setAxisMinimum(0f);
            axisLeft.setAxisMaxValue(max);
            axisLeft.setAxisMaximum(max);
            axisLeft.setLabelCount(3);

            axisLeft.setDrawAxisLine(false);
            axisLeft.setXOffset(10f);

            axisLeft.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return "";
                }
            });

            // 右下角文字标注
            questionChart.getLegend().setEnabled(false);

            List<BarEntry> entryList1 = new ArrayList<>();
            List<BarEntry> entryList2 = new ArrayList<>();
            List<BarEntry> entryList3 = new ArrayList<>();

            entryList1.add(new BarEntry(0.13f,
                    chineseBean.getQuestionNums()));
            entryList2.add(new BarEntry(1f,
                    mathBean.getQuestionNums()));
            entryList3.add(new BarEntry(2f,
                    englishBean.getQuestionNums()));

            BarDataSet dataSet1, dataSet2, dataSet3;

            if (questionChart.getData() != null &&
                    questionChart.getData().getDataSetCount() > 0) {
                dataSet1 = (
                        (BarDataSet) questionChart.getData().getDataSetByIndex(0));
                dataSet2 = (
                        (BarDataSet) questionChart.getData().getDataSetByIndex(1));
                dataSet3 = (
                        (BarDataSet) questionChart.getData().getDataSetByIndex(2));

                dataSet1.setValues(entryList1);
                dataSet2.setValues(entryList2);
                dataSet3.setValues(entryList3);

                questionChart.getData().notifyDataChanged();
                questionChart.notifyDataSetChanged();
            } else {
                dataSet1 = new BarDataSet(entryList1, "语文");
                dataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet1.setColor(Color.parseColor("#FF6465"));
                dataSet1.setValueTextColor(Color.parseColor("#393939"));
                dataSet1.setValueTextSize(10f);
                dataSet1.setLabel("语文");

                dataSet1.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                        return "" + (int) value;
                    }
                });

                dataSet2 = new BarDataSet(entryList2, "数学");
                dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet2.setColor(Color.parseColor("#6085EA"));
                dataSet2.setValueTextColor(Color.parseColor("#393939"));
                dataSet2.setValueTextSize(10f);

                dataSet2.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                        return "" + (int) value;
                    }
                });

                dataSet3 = new BarDataSet(entryList3, "英语");
                dataSet3.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet3.setColor(Color.parseColor("#FDD763"));
                dataSet3.setValueTextColor(Color.parseColor("#393939"));
                dataSet3.setValueTextSize(10f);

                dataSet3.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                        return "" + (int) value;
                    }
                });

                List dataSets = new ArrayList<>();
                dataSets.add(dataSet1);
                dataSets.add(dataSet2);
                dataSets.add(dataSet3);

                BarData data = new BarData(dataSets);
                data.setBarWidth(0.3f);

                questionChart.setData(data);
                questionChart.invalidate();
            }
        }
    }

    /**
     * Looks the subject beans up again from the report instead of reusing the fields, and matches
     * all three names explicitly. A text that matches none of them, or a report without subjects,
     * leaves the unit and module views as they were.
     */
    private void updateUnits(String subjectName) {
        if (reportData.getSubjectKnowledgeInfoList() != null && reportData.getSubjectKnowledgeInfoList().size() > 0) {
            YueBaoData.SubjectKnowledgeInfoListBean chineseInfo = null, mathInfo = null, englishInfo = null;

            for (YueBaoData.SubjectKnowledgeInfoListBean bean : reportData.getSubjectKnowledgeInfoList()) {
                if (getString(R.string.label24).equals(bean.getSubject())) {
                    chineseInfo = bean;
                } else if (getString(R.string.label4).equals(bean.getSubject())) {
                    mathInfo = bean;
                } else if (getString(R.string.label23).equals(bean.getSubject())) {
                    englishInfo = bean;
                }
            }

            if (getString(R.string.label24).equals(subjectName)) {// 语文
                // Without learned units, the no-units layout replaces the units layout and the
                // module list is left unchanged.
                if (chineseInfo == null || chineseInfo.getLearnedUnitList() == null || chineseInfo.getLearnedUnitList().size() <= 0) {
                    unitsLayout.setVisibility(View.GONE);
                    noUnitsLayout.setVisibility(View.VISIBLE);
                } else {
                    unitsLayout.setVisibility(View.VISIBLE);
                    noUnitsLayout.setVisibility(View.GONE);

                    updateUnitText(chineseInfo);
                    updateModules(chineseInfo);
                }


            } else if (getString(R.string.label4).equals(subjectName)) {// 数学
                if (mathInfo == null || mathInfo.getLearnedUnitList() == null || mathInfo.getLearnedUnitList().size() <= 0) {
                    unitsLayout.setVisibility(View.GONE);
                    noUnitsLayout.setVisibility(View.VISIBLE);
                } else {
                    unitsLayout.setVisibility(View.VISIBLE);
                    noUnitsLayout.setVisibility(View.GONE);

                    updateUnitText(mathInfo);
                    updateModules(mathInfo);
                }
            } else if (getString(R.string.label23).equals(subjectName)) {// 英语
                if (englishInfo == null || englishInfo.getLearnedUnitList() == null || englishInfo.getLearnedUnitList().size() <= 0) {
                    unitsLayout.setVisibility(View.GONE);
                    noUnitsLayout.setVisibility(View.VISIBLE);
                } else {
                    unitsLayout.setVisibility(View.VISIBLE);
                    noUnitsLayout.setVisibility(View.GONE);

                    updateUnitText(englishInfo);
                    updateModules(englishInfo);
                }

            }
        }
    }

    /**
     * Does nothing for a null bean. Otherwise it empties the module list, refills it when the
     * subject has modules, and hides the module list view when it has none.
     */
    private void updateModules(YueBaoData.SubjectKnowledgeInfoListBean bean) {
        if (bean != null) {
            List<YueBaoData.SubjectKnowledgeInfoListBean.ModuleList> mBean = bean.getModuleList();
            moduleList.clear();
            if (mBean != null && mBean.size() > 0) {
                moduleRecycler.setVisibility(View.VISIBLE);
                moduleList.addAll(mBean);
                moduleAdapter.notifyDataSetChanged();
            } else {
                moduleRecycler.setVisibility(View.GONE);
            }
        }
    }

    private void updateUnitText(YueBaoData.SubjectKnowledgeInfoListBean bean) {
        // The text starts with lastMonth and label1, then lists the unit names joined by label30
        // and closes with mass_content5. Units A and B give lastMonth + label1 + A + label30 + B +
        // mass_content5.
        String unitContent = lastMonth + getString(R.string.label1);
        if (bean != null && bean.getLearnedUnitList() != null && bean.getLearnedUnitList().size() > 0) {
            // A single unit takes the shorter branch but produces the same shape as the loop: its
            // name followed by mass_content5.
            if (bean.getLearnedUnitList().size() > 1) {
                for (int i = 0; i < bean.getLearnedUnitList().size(); i++) {
                    unitContent = unitContent + bean.getLearnedUnitList().get(i).getUnitName();
                    if (i == bean.getLearnedUnitList().size() - 1) {
                        unitContent = unitContent + getString(R.string.mass_content5);
                    } else {
                        unitContent = unitContent + getString(R.string.label30);
                    }
                }
            } else {
                unitContent = unitContent + bean.getLearnedUnitList().get(0).getUnitName() +
                        getString(R.string.mass_content5);
            }

            unitsText.setText(unitContent);
        } else {
            unitsText.setText("");
        }
    }

    /**
     * Returns the largest value rounded up to a multiple of 3: 9 stays 9, 7 becomes (7 / 3 + 1) *
     * 3 = 9, and 0 stays 0. Null or empty input gives 0. The list is sorted in place in descending
     * order, so the caller's list comes back reordered.
     */
    private int computeAxisMax(List<Integer> list) {
        if (list != null && list.size() > 0) {
            Collections.sort(list, Collections.reverseOrder());

            int max = list.get(0);
            if (max % 3 == 0) {
                return max;
            }

            return (max / 3 + 1) * 3;
        }

        return 0;
    }

    /**
     * 请求成绩月报信息
     */
    public void requestReport() {
        // Asks for the monthly report of the student from the arguments, sending year and month as
        // empty strings; the call carries the stored login token.
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", studentId);
        map.put("year", "");
        map.put("month", "");

        // 转换为RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map));

        reportDisposable = RetrofitClient.getInstance()
                .getApiService()
                .getLearningGrowthMonthlyReport(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        LogUtils.Logger.log(logTag, "learningGrowthReport data=" + response);

                        // The loading overlay is hidden before the status check, so it disappears
                        // for success and failure responses alike.
                        loadingLayout.setVisibility(View.GONE);
                        // Only the exact status "success" counts. Any other status shows the empty
                        // layout and toasts the server's message.
                        if ("success".equals(response.getStatus())) {
                            handleReportResponse(response);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);

                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // After ErrorConsumer's default handling, a failed request is logged and
                        // the screen is left on the empty layout with the overlay hidden.
                        super.accept(e);
                        LogUtils.Logger.log(logTag, "learningGrowthReportForMonth e=" + e.getMessage());

                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);

                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * An empty or null message falls back to base_loading_message2. The dialog is created once and
     * reused by later calls.
     */
    public void showLoading(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.base_loading_message2);
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show(msg);
    }

    /**
     * Builds and shows a full-screen points dialog over a dimmed activity. Two seconds later it
     * closes whatever shareDialog holds and records the share on the server. handleReportResponse
     * calls it only when the points change is not zero.
     */
    public Dialog showAddIntegralDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                com.bralavio.user.R.style.MyDialogStyle).create();
        // The dialog is shown before its size and content are set. An AlertDialog installs its own
        // layout when first shown, so a content view set before show() would be replaced.
        dialog.show();

        android.view.WindowManager.LayoutParams windowManager = dialog.getWindow()
                .getAttributes();
        windowManager.width = LinearLayout.LayoutParams.MATCH_PARENT;
        windowManager.height = LinearLayout.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(windowManager);
        View addIntegralView = LayoutInflater.from(context)
                .inflate(R.layout.p_dialog_add_integral_view, null);
        dialog.setContentView(addIntegralView);

        TextView tipTitle = addIntegralView
                .findViewById(R.id.tv_dialog_title);
        TextView tipContent = addIntegralView
                .findViewById(R.id.tv_dialog_content);

        tipTitle.setText(getString(R.string.share_dialog_title));

        // A gain uses s_integral_add_dialog_msg and a loss uses s_integral_add_dialog_msg2, both
        // with the absolute amount, so -5 shows 5. A zero change leaves the layout's own content
        // text.
        if (reportData.getAddIntegral() > 0) {
            tipContent.setText(String.format(getString(
                    R.string.s_integral_add_dialog_msg),
                    Math.abs(reportData.getAddIntegral())));
        } else if (reportData.getAddIntegral() < 0) {
            tipContent.setText(String.format(getString(
                    R.string.s_integral_add_dialog_msg2),
                    Math.abs(reportData.getAddIntegral())));
        }

        // The activity window is dimmed to 0.2 alpha, and the dismiss listener restores full
        // opacity through getActivity().
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.alpha = 0.2f; // 设置透明度为0.2
        window.setAttributes(wlp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.alpha = 1f; // 设置透明度为1.0，完全不透明
                window.setAttributes(wlp);
            }
        });
        // The Handler posts to the looper of the calling thread. When the task runs, shareDialog
        // holds this dialog, since handleReportResponse stores the returned dialog there, unless a
        // share confirm dialog has replaced it in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                // 记录分享加积分信息
                recordShare();
            }
        }, 2000);
        return dialog;
    }

    /**
     * Releases what can outlast the view: the report subscription, the popup and the dialog held
     * in shareDialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reportDisposable != null) {
            reportDisposable.dispose();
        }
        // The popup reference is cleared only when the popup was showing; a closed popup stays
        // assigned.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        // The points dialog closes with the fragment too, without its dismiss listener, which
        // needs the activity; its delayed task then finds it closed.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.setOnDismissListener(null);
            shareDialog.dismiss();
        }
    }
}

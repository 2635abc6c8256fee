/*
 * Shows a parent the homework feedback report for one child and one day, and lets them share a
 * link to it on WeChat. onCreate reads the push id, member id and date from the launching intent,
 * builds the views and adapters, wires the tabs and the share menu, then sends one report request.
 * On a "success" status, the JSON payload becomes reportData, and each subject's task and
 * correction records are sorted into three fixed slots. The first slot that holds a correction
 * record is opened by a simulated tap. Opening a slot refreshes the subject-specific lists from
 * that record, and the learning state, advice and voice sections from the report as a whole.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CommentData;
import com.bralavio.user.Parent.Data.HwDetailData;
import com.bralavio.user.Parent.Data.HwFeedbackData;
import com.bralavio.user.Parent.Data.PieCartEntity;
import com.bralavio.user.Parent.Data.VoiceData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.PieChartView;
import com.bralavio.user.adapter.CommentAdapter;
import com.bralavio.user.adapter.HwWrongBookAdapter;
import com.bralavio.user.adapter.KnowledgeAdapter;
import com.bralavio.user.adapter.LearningStateAdapter;
import com.bralavio.user.adapter.StringListAdapter;
import com.bralavio.user.adapter.VoiceAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业反馈的类
 */
public class PHwFeedbackActivity extends BaseActivity {

    /**
     * Log tag passed to Logger.debug in both report request callbacks.
     */
    private String tag = "PHwFeedbackActivity";
    private Context context;
    //基础数据
    private String pushId = "";
    /**
     * vipId falls back to the stored user id and date falls back to DateUtils.formatDate(null)
     * when the intent leaves them empty; both are also used in the share link.
     */
    private String vipId = "";
    private String date = "";
    //主界面
    private RelativeLayout loadingLayout;
    private ImageView backButton;
    private ImageView shareButton;
    //科目信息
    private TextView firstSubjectText;
    private TextView secondSubjectText;
    private TextView thirdSubjectText;
    private LinearLayout firstTabLayout;
    private LinearLayout secondTabLayout;
    private LinearLayout thirdTabLayout;
    private TextView firstTabText;
    private TextView secondTabText;
    private TextView thirdTabText;
    private View firstTabIndicator;
    private View secondTabIndicator;
    private View thirdTabIndicator;
    //批改情况
    private RecyclerView homeworkRecycler;
    private CommentAdapter homeworkAdapter;
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    /**
     * These lists are handed to their adapters in initViews; the fill methods only clear and
     * refill these same objects, then call notifyDataSetChanged.
     */
    private List<CommentData> homeworkList = new ArrayList<>();
    private List<CommentData> commentList = new ArrayList<>();
    private FrameLayout emptyLayout;
    private LinearLayout correctionLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    //错题知识分析
    private PieChartView pieChart;
    private RecyclerView knowledgeRecycler;
    private KnowledgeAdapter knowledgeAdapter;
    private List<HwDetailData.WrongQuestionKnowledgeListBean> knowledgeList = new ArrayList<>();
    /**
     * Slice colors are picked by entry index modulo the array length, so with eight colors the
     * ninth entry wraps back to the first color unless fillKnowledgeChart overrides it.
     */
    private String[] pieColors = {"#54B3EC", "#FDE466", "#FF6465", "#59DD7A", "#EE7D0F",
            "#0F92EE", "#778ADC", "#F7BA43"};
    //错题本
    private RecyclerView wrongItemRecycler;
    private HwWrongBookAdapter wrongItemAdapter;
    private List<HwDetailData.WrongItemListBean> wrongItemList = new ArrayList<>();
    //学习状态点评
    private RecyclerView learningStateRecycler;
    private LearningStateAdapter learningStateAdapter;
    private List<HwFeedbackData.LearningStateBean> learningStateList = new ArrayList<>();
    //教师寄语
    private RelativeLayout adviceLayout;
    private TextView adviceText;
    //语音入口
    private RecyclerView voiceRecycler;
    private VoiceAdapter voiceAdapter;
    private List<VoiceData> voiceList = new ArrayList<>();
    //未订正完成的题目
    private RecyclerView unfinishedRecycler;
    private StringListAdapter unfinishedAdapter;
    private List<String> unfinishedList = new ArrayList<>();
    //数据
    private HwFeedbackData reportData;
    /**
     * Task slots filled by bindSubjectTasks: first for the subject equal to str_chinese, second
     * for str_maths, third for any other subject; a slot stays null when no task has that subject.
     */
    private HwFeedbackData.SubjectTaskListBean firstSubjectTask;
    private HwFeedbackData.SubjectTaskListBean secondSubjectTask;
    private HwFeedbackData.SubjectTaskListBean thirdSubjectTask;
    /**
     * Correction slots filled by initCorrectTabs with the same subject rules; a null slot hides
     * its tab, and showCorrectDetail ignores it.
     */
    private HwFeedbackData.CorrectListBean firstCorrect;
    private HwFeedbackData.CorrectListBean secondCorrect;
    private HwFeedbackData.CorrectListBean thirdCorrect;
    //item集合
    private LinearLayout knowledgeLayout;
    private LinearLayout wrongItemLayout;
    private LinearLayout unfinishedLayout;
    private LinearLayout learningStateLayout;
    private LinearLayout commentLayout;
    private LinearLayout commentSection;
    private PopupWindow popupMenu;
    /**
     * The activity window's attributes, reused to dim the screen to alpha 0.6 while the share menu
     * is open and to restore 1 when it closes.
     */
    private WindowManager.LayoutParams windowParams;
    private View rootView;
    /**
     * 1 for a chat share, 2 for a timeline share; each menu item sets it just before shareToWeChat
     * reads it.
     */
    private int shareScene;
    /**
     * Handle for the single report request, disposed in onDestroy.
     */
    private Disposable reportDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_hw_feedback);
        context = this;
        // Order matters: parseIntentArgs fills pushId, vipId and date before requestReport sends
        // them. initViews, which also builds popupMenu, must run before bindClickListeners
        // attaches listeners to those views and to popupMenu.
        parseIntentArgs();
        initViews();
        bindClickListeners();
        requestReport();
    }

    //获取页面传递过来的数据
    private void parseIntentArgs() {
        pushId = getIntent().getStringExtra("pushId");
        vipId = getIntent().getStringExtra("vipId");
        // An empty or missing vipId falls back to the logged-in user's stored id.
        if (TextUtils.isEmpty(vipId)) {
            vipId = UserPrefs.getVipId();
        }
        date = getIntent().getStringExtra("date");
        if (TextUtils.isEmpty(date)) {
            date = DateUtils.formatDate(null);
        }
        // replaceAll takes a regex, so the dot is escaped. A value shaped yyyy.MM.dd HH:mm becomes
        // yyyy-MM-dd after this step and the next, which keeps only the text before the first
        // space.
        if (date.contains(".")) {
            date = date.replaceAll("\\.", "-");
        }
        if (date.contains(" ")) {
            int index = date.indexOf(" ");
            date = date.substring(0, index);
        }
        // reportPath has a field initializer, so it is already set when onCreate reaches here even
        // though it is declared further down. The link ends with vipId and the normalized date as
        // query parameters.
        shareUrl = "https://reports.example/" + reportPath + "vipId=" + vipId + "&date=" + date;
    }
    //绑定按钮
    private void bindClickListeners() {
        // Each tab opens its own slot's correction record; showCorrectDetail returns early on a
        // null slot, so a tap before the report loads does nothing.
        firstTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCorrectDetail(firstCorrect);
            }
        });
        secondTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCorrectDetail(secondCorrect);
            }
        });
        thirdTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCorrectDetail(thirdCorrect);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing guard keeps a second tap from re-showing the menu; the window is
                // dimmed only while the menu is open.
                if (!popupMenu.isShowing()) {
                    popupMenu.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                }
            }
        });
        // Restores full opacity on every dismiss, including the ones triggered by the share items
        // and by onDestroy.
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //初始化item
    private void initViews() {
        loadingLayout = findViewById(R.id.rl_layout_loading);
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        backButton = findViewById(R.id.back);
        shareButton = findViewById(R.id.share);
        firstSubjectText = findViewById(R.id.tv_first_subject);
        secondSubjectText = findViewById(R.id.tv_second_subject);
        thirdSubjectText = findViewById(R.id.tv_third_subject);
        firstTabLayout = findViewById(R.id.layout_first_tab);
        secondTabLayout = findViewById(R.id.layout_second_tab);
        thirdTabLayout = findViewById(R.id.layout_third_tab);
        firstTabText = findViewById(R.id.tv_first_tab);
        secondTabText = findViewById(R.id.tv_second_tab);
        thirdTabText = findViewById(R.id.tv_third_tab);
        firstTabIndicator = findViewById(R.id.view_first);
        secondTabIndicator = findViewById(R.id.view_second);
        thirdTabIndicator = findViewById(R.id.view_third);
        homeworkRecycler = findViewById(R.id.recycler_view1);
        commentRecycler = findViewById(R.id.recycler_view2);
        emptyLayout = findViewById(R.id.layout_empty);
        correctionLayout = findViewById(R.id.layout_correction);
        emptyImage = findViewById(R.id.empty_image);
        emptyText = findViewById(R.id.empty_text);
        pieChart = findViewById(R.id.pie_chart);
        knowledgeRecycler = findViewById(R.id.recycler_view3);
        wrongItemRecycler = findViewById(R.id.recycler_view4);
        learningStateRecycler = findViewById(R.id.recycler_view5);
        adviceLayout = findViewById(R.id.layout_advice);
        adviceText = findViewById(R.id.tv_advice_detail);
        voiceRecycler = findViewById(R.id.recycler_view6);
        unfinishedRecycler = findViewById(R.id.recycler_view7);
        knowledgeLayout = findViewById(R.id.layout_knowledge);
        wrongItemLayout = findViewById(R.id.layout_wrong);
        unfinishedLayout = findViewById(R.id.layout_finished);
        learningStateLayout = findViewById(R.id.layout_learning_state);
        commentLayout = findViewById(R.id.layout_comment);
        commentSection = findViewById(R.id.layout_comment_section);

        // Homework, comment and learning state lists scroll horizontally; the knowledge, wrong
        // item, unfinished and voice lists scroll vertically.
        homeworkAdapter = new CommentAdapter(context, homeworkList);
        homeworkRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        homeworkRecycler.setAdapter(homeworkAdapter);

        commentRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        commentAdapter = new CommentAdapter(context, commentList);
        commentRecycler.setAdapter(commentAdapter);

        knowledgeRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        knowledgeAdapter = new KnowledgeAdapter(context, knowledgeList);
        knowledgeRecycler.setAdapter(knowledgeAdapter);

        wrongItemRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        wrongItemAdapter = new HwWrongBookAdapter(context, wrongItemList);
        wrongItemRecycler.setAdapter(wrongItemAdapter);

        unfinishedRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        unfinishedAdapter = new StringListAdapter(context, unfinishedList);
        unfinishedRecycler.setAdapter(unfinishedAdapter);

        learningStateRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        learningStateAdapter = new LearningStateAdapter(context, learningStateList);
        learningStateRecycler.setAdapter(learningStateAdapter);

        voiceRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        voiceAdapter = new VoiceAdapter(context, voiceList);
        voiceRecycler.setAdapter(voiceAdapter);

        // Window attributes and the root view are captured before initPopupMenu, which builds the
        // popup on rootView and later shows it there.
        windowParams = getWindow().getAttributes();
        rootView = findViewById(android.R.id.content).getRootView();
        initPopupMenu();
    }

    //请求数据的接口
    private void requestReport() {
        // All three values go into a JSON body built by AppUtil.toJsonBody, sent together with the
        // stored token.
        Map<String, Object> params = new HashMap<>();
        params.put("pushId", pushId);
        params.put("vipId", vipId);
        params.put("date", date);
        reportDisposable = RetrofitClient.getInstance().getApiService().getHomeworkReport(
                UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.debug(tag, "homeworkReport data=" + apiResponse);
                        // The loading overlay is hidden on both success and failure, so the page
                        // never stays behind it once the request ends.
                        loadingLayout.setVisibility(View.GONE);
                        // Constant-first equals sends a null status to the toast branch instead of
                        // throwing. The empty-string prefix turns a null message into the text
                        // "null".
                        if ("success".equals(apiResponse.getStatus())) {
                            // The payload is parsed with the gson field into reportData, which
                            // every later fill method reads.
                            reportData = gson.fromJson(apiResponse.getData(), HwFeedbackData.class);
                            populateReport();
                        } else {
                            ToastUtils.showToast(context, "" + apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug(tag, "homeworkReport throwable=" + throwable);
                        // super.accept runs the shared ErrorConsumer handling before the overlay
                        // is hidden and the network failure toast appears.
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(context, getString(R.string.network_fail));
                    }
                });
    }

    /**
     * Task statuses are bound first; initCorrectTabs then selects a tab, and that selection fills
     * the rest of the page.
     */
    private void populateReport() {
        bindSubjectTasks();
        initCorrectTabs();
    }

    private void initCorrectTabs() {
        // Sorts each correction record into a slot by its subject text; when several records fall
        // into the third slot, the last one in the list wins.
        for (HwFeedbackData.CorrectListBean bean : reportData.getCorrectList()) {
            if (getString(R.string.str_chinese).equals(bean.getSubject())) {
                firstCorrect = bean;
            } else if (getString(R.string.str_maths).equals(bean.getSubject())) {
                secondCorrect = bean;
            } else {
                thirdCorrect = bean;
            }
        }
        if (firstCorrect != null) {
            firstTabLayout.setVisibility(View.VISIBLE);
        } else {
            firstTabLayout.setVisibility(View.GONE);
        }
        if (secondCorrect != null) {
            secondTabLayout.setVisibility(View.VISIBLE);
        } else {
            secondTabLayout.setVisibility(View.GONE);
        }
        if (thirdCorrect != null) {
            thirdTabLayout.setVisibility(View.VISIBLE);
        } else {
            thirdTabLayout.setVisibility(View.GONE);
        }
        // performClick runs the tab's own listener, so the first visible tab, checked in the order
        // first, second, third, is highlighted and filled. With no correction records, no tab is
        // selected and the sections keep their layout defaults.
        if (firstTabLayout.getVisibility() == View.VISIBLE) {
            firstTabLayout.performClick();
        } else if (secondTabLayout.getVisibility() == View.VISIBLE) {
            secondTabLayout.performClick();
        } else if (thirdTabLayout.getVisibility() == View.VISIBLE) {
            thirdTabLayout.performClick();
        }
    }

    private void bindSubjectTasks() {
        // Same subject-to-slot sorting as initCorrectTabs, but for task statuses; only the label
        // text changes here, never a visibility.
        for (HwFeedbackData.SubjectTaskListBean bean : reportData.getSubjectTaskList()) {
            if (getString(R.string.str_chinese).equals(bean.getSubject())) {
                firstSubjectTask = bean;
            } else if (getString(R.string.str_maths).equals(bean.getSubject())) {
                secondSubjectTask = bean;
            } else {
                thirdSubjectTask = bean;
            }
        }
        setSubjectStatus(firstSubjectTask, firstSubjectText);
        setSubjectStatus(secondSubjectTask, secondSubjectText);
        setSubjectStatus(thirdSubjectTask, thirdSubjectText);
    }

    //设置科目的任务
    private void setSubjectStatus(HwFeedbackData.SubjectTaskListBean bean, TextView textView) {
        if (bean == null) {
            return;
        }
        // Status codes 1, 2, 3 and 7 map to their status strings; any other code leaves the
        // label's existing text unchanged.
        switch (bean.getStatus()) {
            case 1:
                textView.setText(getString(R.string.str_wait_to_do));
                break;
            case 2:
                textView.setText(getString(R.string.str_re_doing));
                break;
            case 3:
                textView.setText(getString(R.string.str_done));
                break;
            case 7:
                textView.setText(getString(R.string.str_status_no_submission));
                break;
        }
    }

    private void showCorrectDetail(HwFeedbackData.CorrectListBean correctBeanData) {
        if (correctBeanData == null) {
            return;
        }
        // A JSON round trip turns the correction record into HwDetailData: fields with matching
        // JSON names carry over, and the rest stay at their defaults.
        HwDetailData detailData = gson.fromJson(gson.toJson(correctBeanData), HwDetailData.class);
        // Highlights the chosen tab in c_27adf3, shows its indicator and greys the other two. A
        // subject that is neither str_chinese nor str_maths highlights the third tab, matching how
        // initCorrectTabs sorted it.
        if (getString(R.string.str_chinese).equals(detailData.getSubject())) {
            firstTabText.setTextColor(getResources().getColor(R.color.c_27adf3));
            secondTabText.setTextColor(getResources().getColor(R.color.c_565f5f));
            thirdTabText.setTextColor(getResources().getColor(R.color.c_565f5f));
            firstTabIndicator.setVisibility(View.VISIBLE);
            secondTabIndicator.setVisibility(View.INVISIBLE);
            thirdTabIndicator.setVisibility(View.INVISIBLE);
        } else if (getString(R.string.str_maths).equals(detailData.getSubject())) {
            secondTabText.setTextColor(getResources().getColor(R.color.c_27adf3));
            firstTabText.setTextColor(getResources().getColor(R.color.c_565f5f));
            thirdTabText.setTextColor(getResources().getColor(R.color.c_565f5f));
            secondTabIndicator.setVisibility(View.VISIBLE);
            firstTabIndicator.setVisibility(View.INVISIBLE);
            thirdTabIndicator.setVisibility(View.INVISIBLE);
        } else {
            thirdTabText.setTextColor(getResources().getColor(R.color.c_27adf3));
            firstTabText.setTextColor(getResources().getColor(R.color.c_565f5f));
            secondTabText.setTextColor(getResources().getColor(R.color.c_565f5f));
            thirdTabIndicator.setVisibility(View.VISIBLE);
            firstTabIndicator.setVisibility(View.INVISIBLE);
            secondTabIndicator.setVisibility(View.INVISIBLE);
        }
        // Only fillHomeworkData depends on the chosen subject; the other three read report-wide
        // data, so they show the same content on every tab.
        fillHomeworkData(detailData);
        fillLearningState();
        fillTeacherAdvice();
        fillVoiceKeys();
    }


    /**
     * Rebuilds the subject-specific sections from one correction record. The homework picture list
     * is shown whenever it has entries, whatever the correction status. Status 0 or 7 swaps the
     * correction area for an empty-state image and message. Any other status shows the correction
     * area and refills the comments, pie chart, knowledge list, wrong items and unfinished items,
     * hiding each section whose list is empty.
     */
    private void fillHomeworkData(HwDetailData correctData) {
        homeworkList.clear();
        if (correctData.getHomeworkList() != null) {
            if (correctData.getHomeworkList().size() > 0) {
                for (HwDetailData.HomeworkListBean bean : correctData.getHomeworkList()) {
                    // Each homework entry becomes CommentData by a JSON round trip, and its
                    // picture url is stored in the comment-url field so it can be shown through
                    // the same CommentAdapter type as comments.
                    CommentData commentData = gson.fromJson(gson.toJson(bean), CommentData.class);
                    commentData.setHomeworkCommentUrl(bean.getHomeworkPictureUrl());
                    homeworkList.add(commentData);
                }
            }
        }
        if (homeworkList.size() > 0) {
            commentLayout.setVisibility(View.VISIBLE);
            homeworkAdapter.notifyDataSetChanged();
        } else {
            commentLayout.setVisibility(View.GONE);
        }
        // Status 0 shows the not-yet-corrected image and message, and 7 shows the no-submission
        // one. In both cases the lists handled in the last branch are left as they were.
        if (correctData.getCorrectionStatus() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            correctionLayout.setVisibility(View.GONE);
            emptyImage.setImageResource(R.mipmap.punch_in_unfinished);
            emptyText.setText(getString(R.string.toast_teacher_no_correct));
        } else if (correctData.getCorrectionStatus() == 7) {
            emptyLayout.setVisibility(View.VISIBLE);
            correctionLayout.setVisibility(View.GONE);
            emptyImage.setImageResource(R.mipmap.empty);
            emptyText.setText(getString(R.string.str_status_no_submission));
        } else {
            emptyLayout.setVisibility(View.GONE);
            correctionLayout.setVisibility(View.VISIBLE);

            commentList.clear();
            if (correctData.getHomeworkCommentList() != null) {
                for (HwDetailData.HomeworkCommentListBean bean : correctData.getHomeworkCommentList()) {
                    commentList.add(gson.fromJson(gson.toJson(bean), CommentData.class));
                }
            }
            if (commentList.size() > 0) {
                commentSection.setVisibility(View.VISIBLE);
                commentAdapter.notifyDataSetChanged();
            } else {
                commentSection.setVisibility(View.GONE);
            }

            // The chart gets the raw list, including null entries, which it skips; the knowledge
            // list below copies the same list for its adapter.
            fillKnowledgeChart(correctData.getWrongQuestionKnowledgeList());

            knowledgeList.clear();
            if (correctData.getWrongQuestionKnowledgeList() != null) {
                if (correctData.getWrongQuestionKnowledgeList().size() > 0) {
                    knowledgeList.addAll(correctData.getWrongQuestionKnowledgeList());
                }
            }
            if (knowledgeList.size() > 0) {
                knowledgeLayout.setVisibility(View.VISIBLE);
                knowledgeAdapter.notifyDataSetChanged();
            } else {
                knowledgeLayout.setVisibility(View.GONE);
            }

            wrongItemList.clear();
            if (correctData.getWrongItemList() != null) {
                wrongItemList.addAll(correctData.getWrongItemList());
            }
            if (wrongItemList.size() > 0) {
                wrongItemLayout.setVisibility(View.VISIBLE);
                wrongItemAdapter.notifyDataSetChanged();
            } else {
                wrongItemLayout.setVisibility(View.GONE);
            }

            unfinishedList.clear();
            if (correctData.getUnfinishedList() != null) {
                if (correctData.getUnfinishedList().size() > 0) {
                    unfinishedList.addAll(correctData.getUnfinishedList());
                }
            }
            if (unfinishedList.size() > 0) {
                unfinishedLayout.setVisibility(View.VISIBLE);
                unfinishedAdapter.notifyDataSetChanged();
            } else {
                unfinishedLayout.setVisibility(View.GONE);
            }
        }
    }

    //填充学习状态的程度
    private void fillLearningState() {
        // Reads report-wide learning state entries, so the result is the same whichever tab called
        // it; the section is hidden when there are none.
        learningStateList.clear();
        if (reportData.getLearningState() != null) {
            if (reportData.getLearningState().size() > 0) {
                learningStateList.addAll(reportData.getLearningState());
            }
        }
        if (learningStateList.size() > 0) {
            learningStateLayout.setVisibility(View.VISIBLE);
            learningStateAdapter.notifyDataSetChanged();
        } else {
            learningStateLayout.setVisibility(View.GONE);
        }
    }

    //填充错题知识饼图的数据
    private void fillKnowledgeChart(List<HwDetailData.WrongQuestionKnowledgeListBean> dataList) {
        if (dataList != null) {
            if (dataList.size() > 0) {
                pieChart.setVisibility(View.VISIBLE);
                List<PieChartView.SliceData> entityList = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    HwDetailData.WrongQuestionKnowledgeListBean bean = dataList.get(i);
                    // Null entries are skipped, but the color index i still counts them, so a
                    // skipped position also skips its color.
                    if (bean != null) {
                        PieCartEntity entity = new PieCartEntity();
                        entity.setDescription(bean.getKnowledgeName());
                        entity.setValue((float) bean.getWrongQuestionProportion());
                        entity.setColor(pieColors[i % pieColors.length]);
                        entityList.add(entity);
                    }
                }
                // len is the index of the last slice, or -1 when there are none, which fails the
                // check because -1 % 8 is -1. When len is a multiple of the color count, the last
                // slice is rebuilt from dataList at len with the next color. One entry gives len
                // 0, so the slice gets pieColors[1] instead of pieColors[0]. Nine entries give len
                // 8, so the ninth slice gets pieColors[1] instead of the pieColors[0] the first
                // slice uses.
                int len = entityList.size() - 1;
                if (len % pieColors.length == 0) {
                    PieCartEntity entity = new PieCartEntity();
                    entity.setDescription(dataList.get(len).getKnowledgeName());
                    entity.setValue((float) dataList.get(len).getWrongQuestionProportion());
                    entity.setColor(pieColors[len % pieColors.length + 1]);
                    entityList.set(len, entity);
                }
                pieChart.setData(entityList);
                pieChart.setTitleText("");
                pieChart.setClick(false);
                pieChart.setAnimEnable(false);
                pieChart.setUnusedFlag(false);
            } else {
                pieChart.setVisibility(View.GONE);
            }
        } else {
            pieChart.setVisibility(View.GONE);
        }
    }

    //填充老师的建议
    private void fillTeacherAdvice() {
        // Shown only when the report carries advice text; null and empty text both hide the
        // section.
        if (!TextUtils.isEmpty(reportData.getTeacherAdvice())) {
            adviceLayout.setVisibility(View.VISIBLE);
            adviceText.setText(reportData.getTeacherAdvice());
        } else {
            adviceLayout.setVisibility(View.GONE);
        }
    }

    private void fillVoiceKeys() {
        voiceList.clear();
        if (reportData.getVoiceKeyList() != null) {
            if (reportData.getVoiceKeyList().size() > 0) {
                // Only the voice key and the duration are copied into each VoiceData for the
                // adapter.
                for (HwFeedbackData.VoiceKeyListBean bean : reportData.getVoiceKeyList()) {
                    VoiceData voiceData = new VoiceData();
                    voiceData.setVoiceKey(bean.getVoiceKey());
                    voiceData.setDuration(bean.getDuration());
                    voiceList.add(voiceData);
                }
            }
        }
        if (voiceList.size() > 0) {
            // Unlike the other sections, the recycler itself is hidden here, not a wrapping
            // layout.
            voiceRecycler.setVisibility(View.VISIBLE);
            voiceAdapter.notifyDataSetChanged();
        } else {
            voiceRecycler.setVisibility(View.GONE);
        }
    }
    //分享功能
    private void initPopupMenu() {
        // The null check keeps an existing window, but the content view and both item listeners
        // are rebuilt on every call.
        if (popupMenu == null) {
            // The popup is full width, 130dp tall and focusable, with rootView as its content
            // until setContentView replaces it below.
            popupMenu = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(context, 130.0F), true);
        }
        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_share_menu, null);
        final LinearLayout sessionLayout = menuView.findViewById(R.id.share_to_session);
        final LinearLayout timelineLayout = menuView.findViewById(R.id.share_to_timeline);
        popupMenu.setContentView(menuView);
        // A background drawable is set together with outside-touchable so that touches outside the
        // menu dismiss it.
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        popupMenu.setOutsideTouchable(true);
        popupMenu.setFocusable(true);
        sessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene must be set before shareToWeChat runs, because that method reads it to
                // choose chat or timeline.
                shareScene = 1;
                shareToWeChat();
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
            }
        });
        timelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScene = 2;
                shareToWeChat();
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
            }
        });
    }
    /**
     * Built once in parseIntentArgs; an empty value makes shareToWeChat show the share-failed
     * toast instead of sending anything.
     */
    private String shareUrl = "";
    /**
     * Page path plus the start of the query string; it ends in "?" so parseIntentArgs can append
     * vipId and date directly.
     */
    private String reportPath = "report_sharing/index.html?";
    private void shareToWeChat() {
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtils.showToast(context, getString(R.string.str_share_failed));
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        // The description names the current child through the str_share_to_sns_content format. A
        // timeline share reuses that text as its title, while a chat share uses report_feedback.
        wxMediaMessage.description = String.format(getString(R.string.str_share_to_sns_content), SSApplication.getCurrentChild().getChildName());
        // The share_icon resource is decoded and converted to bytes for the message thumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
        byte[] thumbBmp = ImageLoader.bitmapToBytes(bitmap);
        wxMediaMessage.thumbData = thumbBmp;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        switch (shareScene) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxMediaMessage.title = getString(R.string.report_feedback);
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxMediaMessage.title = String.format(getString(R.string.str_share_to_sns_content), SSApplication.getCurrentChild().getChildName());
                break;
        }
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // The request is sent through the application-wide wxApi.
        SSApplication.wxApi.sendReq(req);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a request that is still running from hiding the overlay or filling views
        // after the activity is gone.
        if (reportDisposable != null && !reportDisposable.isDisposed()) {
            reportDisposable.dispose();
        }
        // A popup that is still showing is dismissed so its window does not outlive the activity.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }
}

/*
 * Shows a parent-facing homework feedback report for one student and one date, fetched from the
 * server and split into per-subject tabs. onCreate reads the intent extras, wires views, adapters
 * and listeners, then starts requestFeedbackDetail. Its success callback stores HwFeedbackData and
 * runs refreshContent, which lays out the subject header and then clicks the first visible subject
 * tab. Each tab click runs selectSubjectTab, which converts that subject's correction entry into
 * HwDetailData and refills the section lists in place before notifying their adapters. Page type 5
 * leaves out the status row, learning state, advice, voice and unfinished sections, and a bottom
 * popup sends a share link for the report through SSApplication.wxApi.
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
import com.bralavio.user.Utils.log.LogUtils;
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
 * All fetched data lives in fields, so the subject tab listeners and the share popup read whatever
 * the latest successful response left behind; nothing is requested again when a tab changes.
 */
public class PHWObjectFeedbackActivity extends BaseActivity {


    /**
     * Tag passed to LogUtils.debug for the request's success and error logs.
     */
    private String logTag = PHWObjectFeedbackActivity.class.getSimpleName();
    /**
     * Set to 1 or 2 by the two popup buttons just before shareReport reads it; 1 picks a chat
     * session, 2 the timeline.
     */
    private int shareType;

    private RecyclerView homeworkPictureList;
    /**
     * Filled by bindHomeworkDetail from the selected subject's homework list; it is cleared and
     * refilled in place rather than replaced, so the instance handed to homeworkPictureAdapter in
     * initViews stays the one being refilled.
     */
    private List<CommentData> homeworkPictures = new ArrayList<>();
    private CommentAdapter homeworkPictureAdapter;

    private RecyclerView teacherCommentList;
    /**
     * Teacher comments for the selected subject, refilled only when the correction status is
     * neither 0 nor 7.
     */
    private List<CommentData> teacherComments = new ArrayList<>();
    private CommentAdapter teacherCommentAdapter;

    /**
     * The window's attribute object, fetched once in initViews; the share button and the popup
     * dismiss listener change its alpha and write it back to dim and restore the screen.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Root of the activity's view tree, used as the popup's parent for showAtLocation.
     */
    private View rootView;
    private PopupWindow sharePopup;
    /**
     * Set to this in onCreate before initViews, because the adapters, layout managers and dp2px
     * calls all take it.
     */
    private Context context;

    /**
     * Its top margin and background depend on the page type and are set in layoutSubjectTasks.
     */
    private LinearLayout subjectTaskLayout;
    /**
     * Row of per-subject status texts, shown only on the normal page.
     */
    private LinearLayout subjectStatusLayout;
    private TextView firstSubjectStatus;
    private TextView secondSubjectStatus;
    private TextView thirdSubjectStatus;

    /**
     * Only the selected tab's indicator is VISIBLE; the other two are set INVISIBLE rather than
     * GONE, so they keep their space in the tab row.
     */
    private View mainTabIndicator;
    private View secondTabIndicator;
    private View thirdTabIndicator;
    /**
     * Tab for the subject matching R.string.math; the second tab matches R.string.language and the
     * third takes every other subject.
     */
    private LinearLayout mainSubjectTab;
    private LinearLayout secondSubjectTab;
    private LinearLayout thirdSubjectTab;
    private TextView mainSubjectTabText;
    private TextView secondSubjectTabText;
    private TextView thirdSubjectTabText;

    /**
     * Shown when the selected subject has data; emptyLayout takes its place when the subject has
     * no entry, the request fails or the response cannot be parsed.
     */
    private NestedScrollView scrollView;
    // empty layout
    private LinearLayout emptyLayout;

    // correction status

    private FrameLayout pendingStatusLayout;
    /**
     * Shown for every correction status other than 0 and 7, which show pendingStatusLayout
     * instead.
     */
    private LinearLayout finishedStatusLayout;
    /**
     * statusIcon and statusText are only set for the pending statuses 0 and 7.
     */
    private ImageView statusIcon;
    private TextView statusText;

    // wrong knowledge pie chart
    private PieChartView pieChart;

    /**
     * Table form of the same wrong knowledge list that feeds the pie chart.
     */
    private RecyclerView knowledgeList;
    private KnowledgeAdapter knowledgeAdapter;
    private List<HwDetailData.WrongQuestionKnowledgeListBean> wrongKnowledgeItems
            = new ArrayList<>();

    /**
     * Eight slice colors, picked by slice position modulo the array length; bindWrongKnowledgePie
     * also reads index 1 for the final slice when it would otherwise reuse slice 0's color.
     */
    private String pieColors[] = new String[]{"#54B3EC", "#FDE466", "#FF6465", "#59DD7A", "#EE7D0F"
            , "#0F92EE", "#778ADC", "#F7BA43"};


    /**
     * Wrong questions of the selected subject, filled only when corrections are finished.
     */
    private RecyclerView wrongItemList;
    private HwWrongBookAdapter wrongItemAdapter;
    private List<HwDetailData.WrongItemListBean> wrongItems =
            new ArrayList<>();

    /**
     * Learning state comes from the top-level feedback data rather than the subject entry, so it
     * is the same on every tab.
     */
    private RecyclerView learningStateList;
    private LearningStateAdapter learningStateAdapter;
    private List<HwFeedbackData.LearningStateBean> learningStates = new ArrayList<>();


    /**
     * Hidden when the advice string is null or empty.
     */
    private RelativeLayout teacherAdviceLayout;
    private TextView teacherAdviceText;

    // voice list
    private RecyclerView voiceList;
    /**
     * Built from the top-level voice keys, so it does not change with the tab.
     */
    private VoiceAdapter voiceAdapter;
    private List<VoiceData> voiceItems = new ArrayList<>();
    /**
     * Unfinished homework names for the selected subject, filled only on the normal page and only
     * when corrections are finished.
     */
    private RecyclerView unfinishedList;
    private List<String> unfinishedItems = new ArrayList<>();
    private StringListAdapter unfinishedAdapter;

    // loading
    private RelativeLayout loadingLayout;

    // label list
    private LinearLayout wrongKnowledgeLayout;
    private LinearLayout wrongItemLayout;
    private LinearLayout unfinishedLayout;
    private LinearLayout learningStateLayout;
    private LinearLayout homeworkPictureLayout;
    private LinearLayout teacherCommentLayout;

    // top bar
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView shareButton;

    /**
     * Correction entries per subject bucket, set by bindSubjectTabs; each tab listener passes its
     * own bucket to selectSubjectTab, where null leads to the empty page.
     */
    private HwFeedbackData.CorrectListBean correctMain;
    private HwFeedbackData.CorrectListBean correctSecond;
    private HwFeedbackData.CorrectListBean correctOther;
    /**
     * Task entries per subject bucket, set only on the normal page by layoutSubjectTasks to fill
     * the status row.
     */
    private HwFeedbackData.SubjectTaskListBean taskMain;
    private HwFeedbackData.SubjectTaskListBean taskSecond;
    private HwFeedbackData.SubjectTaskListBean taskOther;

    /**
     * Parsed response, null until a request succeeds; bindSubjectTabs, layoutSubjectTasks,
     * bindLearningState, bindTeacherAdvice and bindVoiceList read it directly, so they may only
     * run after a successful load.
     */
    private HwFeedbackData feedbackData;

    // request param
    private int pageType;
    /**
     * Taken from the intent, or from UserPrefs.getVipId when the extra is missing or empty; sent
     * with the request and placed in the share link.
     */
    private String vipId;
    /**
     * Normalized by readIntentExtras to a dash-separated date with any time part removed.
     */
    private String feedbackDate;
    private String studentName;
    //share
    private String shareUrl;
    /**
     * Relative page path appended to the share host; the query parameters are concatenated right
     * after its question mark.
     */
    private String sharePagePath = "report_sharing/index.html?";
    /**
     * Held so onDestroy can dispose the pending report request.
     */
    private Disposable reportDisposable;

    /**
     * Builds a web page share message carrying shareUrl and a bundled thumbnail and sends it
     * through SSApplication.wxApi; an empty shareUrl stops with a failure toast instead.
     */
    private void shareReport() {
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtils.showToast(context, getString(R.string.share_fail));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Concatenating with an empty string means String.format never receives null; a missing
        // student name is formatted as the text null.
        msg.description = String.format(getString(R.string.sharing_title_checking), "" + studentName);
        // The thumbnail is decoded from a bundled mipmap and turned into bytes by
        // ImageLoader.bitmapToBytes, because the message carries raw thumbnail data.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_year_report);
        byte[] thumbData = ImageLoader.bitmapToBytes(thumb);
        msg.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Type 1 targets a chat session with a fixed title; type 2 targets the timeline and uses
        // the same name-formatted text as the description for its title. Any other value leaves
        // scene and title at their defaults.
        switch (shareType) {
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                msg.title = getString(R.string.sharing_title_checking_session);
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                msg.title = String.format(getString(R.string.sharing_title_checking), "" + studentName);
                break;
            default:
                break;
        }
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        SSApplication.wxApi.sendReq(req);
    }

    /**
     * Sorts each correction entry into one of three buckets by comparing its subject with the
     * localized math and language strings; any other subject goes to the third bucket, so when two
     * unmatched subjects appear, the later one in the list wins. Tabs are shown only for filled
     * buckets, and the first visible one is clicked, which runs its listener and so
     * selectSubjectTab; this needs bindClickListeners to have run first.
     */
    private void bindSubjectTabs() {
        for (HwFeedbackData.CorrectListBean correctItem : feedbackData.getCorrectList()) {
            if (getString(R.string.math).equals(correctItem.getSubject())) {
                this.correctMain = correctItem;
            } else if (getString(R.string.language).equals(correctItem.getSubject())) {
                this.correctSecond = correctItem;
            } else {
                this.correctOther = correctItem;
            }
        }

        if (correctMain != null) {
            mainSubjectTab.setVisibility(View.VISIBLE);
        } else {
            mainSubjectTab.setVisibility(View.GONE);
        }

        if (correctSecond != null) {
            secondSubjectTab.setVisibility(View.VISIBLE);
        } else {
            secondSubjectTab.setVisibility(View.GONE);
        }

        if (correctOther != null) {
            thirdSubjectTab.setVisibility(View.VISIBLE);
        } else {
            thirdSubjectTab.setVisibility(View.GONE);
        }

        // Example: with only a language entry and one other subject present, the main tab is GONE,
        // so the second tab is clicked and the language entry is rendered.
        if (mainSubjectTab.getVisibility() == View.VISIBLE) {
            mainSubjectTab.performClick();
        } else if (secondSubjectTab.getVisibility() == View.VISIBLE) {
            secondSubjectTab.performClick();
        } else if (thirdSubjectTab.getVisibility() == View.VISIBLE) {
            thirdSubjectTab.performClick();
        }


    }

    /**
     * The subject string decides which tab is highlighted and correctItem decides the content, so
     * a tab whose bucket is null is still highlighted while the empty layout replaces the scroll
     * view.
     */
    private void selectSubjectTab(HwFeedbackData.CorrectListBean correctItem, String subject) {
        if (getString(R.string.math).equals(subject)) {
            mainSubjectTabText.setTextColor(getResources().getColor(R.color.main_color));
            secondSubjectTabText.setTextColor(getResources().getColor(R.color.split_line_color));
            thirdSubjectTabText.setTextColor(getResources().getColor(R.color.split_line_color));


            mainTabIndicator.setVisibility(View.VISIBLE);
            secondTabIndicator.setVisibility(View.INVISIBLE);
            thirdTabIndicator.setVisibility(View.INVISIBLE);

        } else if (getString(R.string.language).equals(subject)) {
            secondSubjectTabText.setTextColor(getResources().getColor(R.color.main_color));
            mainSubjectTabText.setTextColor(getResources().getColor(R.color.split_line_color));
            thirdSubjectTabText.setTextColor(getResources().getColor(R.color.split_line_color));

            secondTabIndicator.setVisibility(View.VISIBLE);
            mainTabIndicator.setVisibility(View.INVISIBLE);

            thirdTabIndicator.setVisibility(View.INVISIBLE);

        } else {
            thirdSubjectTabText.setTextColor(getResources().getColor(R.color.main_color));
            mainSubjectTabText.setTextColor(getResources().getColor(R.color.split_line_color));
            secondSubjectTabText.setTextColor(getResources().getColor(R.color.split_line_color));


            thirdTabIndicator.setVisibility(View.VISIBLE);
            mainTabIndicator.setVisibility(View.INVISIBLE);
            secondTabIndicator.setVisibility(View.INVISIBLE);
        }
        if (correctItem == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            // show empty page
            return;
        }
        //  show metadata

        HwDetailData hwDetailData = gson.fromJson(gson.toJson(correctItem), HwDetailData.class);

        if (hwDetailData == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

            return;
        }
        emptyLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // Sections built from the top-level feedback data are rebound on every tab click, but only
        // on the normal page.
        bindHomeworkDetail(hwDetailData);
        if (isNormalPage()) {
            bindLearningState();
            bindTeacherAdvice();
            bindVoiceList();
        }
    }

    /**
     * layoutSubjectTasks runs first so the header layout and status row are set before the tab
     * click renders subject content.
     */
    private void refreshContent() {
        layoutSubjectTasks();
        bindSubjectTabs();
    }

    /**
     * Fills the homework picture list, then either the pending status block or, for finished
     * corrections, the comment, pie, knowledge, wrong item and unfinished sections. Each list is
     * cleared before refilling, and its layout is hidden when the list ends up empty.
     */
    private void bindHomeworkDetail(HwDetailData hwDetailData) {
        homeworkPictures.clear();
        if (hwDetailData.getHomeworkList() != null && hwDetailData.getHomeworkList().size() > 0) {
            for (HwDetailData.HomeworkListBean homeworkItem : hwDetailData.getHomeworkList()) {
                // Each homework item becomes a CommentData by JSON round trip, then its picture
                // URL is copied into the comment URL field, so homework pictures and teacher
                // comments both use the CommentData shape.
                CommentData pictureItem = gson.fromJson(gson.toJson(homeworkItem), CommentData.class);
                pictureItem.setHomeworkCommentUrl(homeworkItem.getHomeworkPictureUrl());
                homeworkPictures.add(pictureItem);
            }
        }
        if (homeworkPictures.size() > 0) {
            homeworkPictureLayout.setVisibility(View.VISIBLE);
            homeworkPictureAdapter.notifyDataSetChanged();
        } else {
            homeworkPictureLayout.setVisibility(View.GONE);
        }


        // Statuses 0 and 7 both show the pending block and differ only in icon and text; every
        // other value takes the finished branch.
        if (hwDetailData.getCorrectionStatus() == 0) {
            pendingStatusLayout.setVisibility(View.VISIBLE);
            finishedStatusLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.mipmap.parent_icon_nodone);
            statusText.setText(getString(R.string.correct_status_0));
        } else if (hwDetailData.getCorrectionStatus() == 7) {
            pendingStatusLayout.setVisibility(View.VISIBLE);
            finishedStatusLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.mipmap.parent_icon_rush_out);
            statusText.setText(getString(R.string.correct_status_7));
        } else {
            pendingStatusLayout.setVisibility(View.GONE);
            finishedStatusLayout.setVisibility(View.VISIBLE);
            // 老师评论
            teacherComments.clear();
            if (hwDetailData.getHomeworkCommentList() != null) {
                for (HwDetailData.HomeworkCommentListBean commentListBean : hwDetailData.getHomeworkCommentList()) {
                    // Comment beans become CommentData through the same JSON round trip used for
                    // the homework items.
                    teacherComments.add(gson.fromJson(gson.toJson(commentListBean), CommentData.class));
                }
            }
            if (teacherComments.size() > 0) {
                teacherCommentLayout.setVisibility(View.VISIBLE);
                teacherCommentAdapter.notifyDataSetChanged();
            } else {
                teacherCommentLayout.setVisibility(View.GONE);
            }

            // 错题知识点分析，饼图
            bindWrongKnowledgePie(hwDetailData.getWrongQuestionKnowledgeList());
            // 表格
            wrongKnowledgeItems.clear();
            if (hwDetailData.getWrongQuestionKnowledgeList() != null && hwDetailData.getWrongQuestionKnowledgeList().size() > 0) {
                wrongKnowledgeItems.addAll(hwDetailData.getWrongQuestionKnowledgeList());
            }
            if (wrongKnowledgeItems.size() > 0) {
                wrongKnowledgeLayout.setVisibility(View.VISIBLE);
                knowledgeAdapter.notifyDataSetChanged();
            } else {
                wrongKnowledgeLayout.setVisibility(View.GONE);
            }
            //作业错题
            wrongItems.clear();
            if (hwDetailData.getWrongItemList() != null) {
                wrongItems.addAll(hwDetailData.getWrongItemList());
            }
            if (wrongItems.size() > 0) {
                wrongItemLayout.setVisibility(View.VISIBLE);
                wrongItemAdapter.notifyDataSetChanged();
            } else {
                wrongItemLayout.setVisibility(View.GONE);
            }

            // Unfinished items are refreshed only for finished corrections on the normal page; on
            // page type 5 this section is not touched.
            if (isNormalPage()) {
                // 未完成作业
                unfinishedItems.clear();
                if (hwDetailData.getUnfinishedList() != null && hwDetailData.getUnfinishedList().size() > 0) {
                    unfinishedItems.addAll(hwDetailData.getUnfinishedList());
                }
                if (unfinishedItems.size() > 0) {
                    unfinishedLayout.setVisibility(View.VISIBLE);
                    unfinishedAdapter.notifyDataSetChanged();
                } else {
                    unfinishedLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Copies the top-level learning state list into the adapter's list and hides the section when
     * the source is null or empty.
     */
    private void bindLearningState() {
        // 课堂状态情况
        learningStates.clear();
        if (feedbackData.getLearningState() != null && feedbackData.getLearningState().size() > 0) {
            learningStates.addAll(feedbackData.getLearningState());
        }
        if (learningStates.size() > 0) {
            learningStateLayout.setVisibility(View.VISIBLE);
            learningStateAdapter.notifyDataSetChanged();
        } else {
            learningStateLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Turns each non-null knowledge item into a slice whose value is its wrong question proportion
     * and whose color comes from pieColors by the item's position in the input list; a null item
     * is skipped but still uses up a color position. A null or empty input hides the chart.
     */
    private void bindWrongKnowledgePie(List<HwDetailData.WrongQuestionKnowledgeListBean> wrongQuestionKnowledgeList) {
        if (wrongQuestionKnowledgeList != null && wrongQuestionKnowledgeList.size() > 0) {
            pieChart.setVisibility(View.VISIBLE);
            List<PieChartView.SliceData> dataList = new ArrayList<>();
            HwDetailData.WrongQuestionKnowledgeListBean lastKnowledgeItem = null;
            for (int index = 0; index < wrongQuestionKnowledgeList.size(); index++) {
                HwDetailData.WrongQuestionKnowledgeListBean knowledgeItem = wrongQuestionKnowledgeList.get(index);
                if (knowledgeItem != null) {
                    PieCartEntity partData = new PieCartEntity();
                    partData.setDescription(knowledgeItem.getKnowledgeName());
                    partData.setValue((float) knowledgeItem.getWrongQuestionProportion());
                    partData.setColor(pieColors[index % pieColors.length]);
                    dataList.add(partData);
                    lastKnowledgeItem = knowledgeItem;
                }
            }
            // the last slice would share the first slice's color, so it takes the next one
            int lastIndex = dataList.size() - 1;
            if (lastIndex % pieColors.length == 0) {
                PieCartEntity partData = new PieCartEntity();
                // The replacement is a new entity rebuilt from the last non-null item, so only its
                // color differs from the slice it replaces.
                partData.setDescription(lastKnowledgeItem.getKnowledgeName());
                partData.setValue((float) lastKnowledgeItem.getWrongQuestionProportion());
                partData.setColor(pieColors[lastIndex % pieColors.length + 1]);
                dataList.set(lastIndex, partData);
            }

            // The chart is drawn static: empty title, clicks off and animation off.
            pieChart.setData(dataList);
            pieChart.setTitleText("");
            pieChart.setClick(false);
            pieChart.setAnimEnable(false);
            pieChart.setUnusedFlag(false);
        } else {
            pieChart.setVisibility(View.GONE);
        }
    }

    /**
     * Writes a status text for statuses 1, 2, 3 and 7; a null task or any other status leaves the
     * view's text as it was.
     */
    private void setSubjectStatusText(HwFeedbackData.SubjectTaskListBean subjectTaskItem, TextView statusText) {
        if (subjectTaskItem == null) {
            return;
        }
        switch (subjectTaskItem.getStatus()) {
            case 1:
                statusText.setText(getString(R.string.correction_status_1));
                break;
            case 2:
                statusText.setText(getString(R.string.correction_status_2));
                break;
            case 3:
                statusText.setText(getString(R.string.correction_status_3));
                break;
            case 7:
                statusText.setText(getString(R.string.correct_status_7));
                break;
            default:
                break;
        }
    }

    /**
     * Arranges the subject header by page type. The normal page pushes it down 200dp with a
     * background image, shows the status row and hides the back button; page type 5 uses a 20dp
     * margin, a white background, no status row and a visible back button.
     */
    private void layoutSubjectTasks() {
        if (isNormalPage()) {
            // Margins are converted from dp with DisplayUtils.dp2px and applied by setting the
            // params back on the view.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) subjectTaskLayout.getLayoutParams();
            params.setMargins(0, DisplayUtils.dp2px(context, 200.0F), 0, 0);
            subjectTaskLayout.setLayoutParams(params);
            subjectTaskLayout.setBackgroundResource(R.mipmap.parent_bg_hw_subject);
            subjectStatusLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);

            // Same bucketing rule as bindSubjectTabs: math, then language, then everything else,
            // with later entries overwriting earlier ones in the same bucket.
            for (HwFeedbackData.SubjectTaskListBean subject : feedbackData.getSubjectTaskList()) {
                if (getString(R.string.math).equals(subject.getSubject())) {
                    this.taskMain = subject;

                } else if (getString(R.string.language).equals(subject.getSubject())) {
                    this.taskSecond = subject;

                } else {
                    this.taskOther = subject;
                }
            }

            setSubjectStatusText(taskMain, firstSubjectStatus);
            setSubjectStatusText(taskSecond, secondSubjectStatus);
            setSubjectStatusText(taskOther, thirdSubjectStatus);

        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) subjectTaskLayout.getLayoutParams();
            params.setMargins(0, DisplayUtils.dp2px(context, 20.0F), 0, 0);
            subjectTaskLayout.setLayoutParams(params);
            subjectTaskLayout.setBackgroundColor(getResources().getColor(R.color.white));

            subjectStatusLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the teacher advice text, or hides its block when the text is null or empty.
     */
    private void bindTeacherAdvice() {
        if (!TextUtils.isEmpty(feedbackData.getTeacherAdvice())) {
            teacherAdviceLayout.setVisibility(View.VISIBLE);
            teacherAdviceText.setText(feedbackData.getTeacherAdvice());
        } else {
            teacherAdviceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Converts each top-level voice key entry into a VoiceData carrying its key and duration, then
     * shows the list only when at least one exists.
     */
    private void bindVoiceList() {
        voiceItems.clear();
        // 语音key
        if (feedbackData.getVoiceKeyList() != null && feedbackData.getVoiceKeyList().size() > 0) {
            for (HwFeedbackData.VoiceKeyListBean voice : feedbackData.getVoiceKeyList()) {
                VoiceData voiceData = new VoiceData();
                voiceData.setVoiceKey(voice.getVoiceKey());
                voiceData.setDuration(voice.getDuration());
                voiceItems.add(voiceData);
            }
        }
        if (voiceItems.size() > 0) {
            voiceList.setVisibility(View.VISIBLE);
            voiceAdapter.notifyDataSetChanged();
        } else {
            voiceList.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the date and vipId as a JSON body with the stored token, composed with
     * RetrofitClient.ioToMainSchedulerTransformer. Both callbacks hide the loading layout; a
     * successful response that parses to non-null data calls refreshContent, while a null parse
     * result, a non-success status or an error shows the empty layout.
     */
    private void requestFeedbackDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("date", feedbackDate);
        params.put("vipId", vipId);
        reportDisposable = RetrofitClient.getInstance().getApiService().getHomeworkReport(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                               @Override
                               public void accept(ApiResponse data) throws Exception {
                                   LogUtils.debug(logTag, "feedbackDetail data=" + data);
                                   loadingLayout.setVisibility(View.GONE);
                                   // Only the exact status string success counts; because equals
                                   // is called on the literal, a null status also takes the
                                   // failure branch and its message is shown in a toast.
                                   if ("success".equals(data.getStatus())) {
                                       feedbackData
                                               = gson.fromJson(data.getData(), HwFeedbackData.class);
                                       if (feedbackData != null) {
                                           refreshContent();
                                       } else {
                                           // A null parse result shows the empty layout without a
                                           // toast.
                                           emptyLayout.setVisibility(View.VISIBLE);
                                           scrollView.setVisibility(View.GONE);
                                       }
                                   } else {
                                       emptyLayout.setVisibility(View.VISIBLE);
                                       scrollView.setVisibility(View.GONE);
                                       ToastUtils.showToast(context, "" + data.getMessage());
                                   }
                               }
                           }, new ErrorConsumer() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   LogUtils.debug(logTag, "feedbackDetail throwable=" + throwable);
                                   // The base ErrorConsumer handles the throwable first, then the
                                   // page falls back to the empty layout with a server error
                                   // toast.
                                   super.accept(throwable);
                                   emptyLayout.setVisibility(View.VISIBLE);
                                   loadingLayout.setVisibility(View.GONE);
                                   scrollView.setVisibility(View.GONE);
                                   ToastUtils.showToast(context, getString(R.string.server_error));
                               }
                           }
                );
    }

    /**
     * Reads the page type (default 0, which counts as normal), vipId and date, falls back when
     * extras are missing or empty, and builds the share link from the normalized values.
     */
    private void readIntentExtras() {
        this.pageType = getIntent().getIntExtra("page_type", 0);

        vipId = getIntent().getStringExtra("vipId");
        if (TextUtils.isEmpty(vipId)) {
            vipId = UserPrefs.getVipId();
        }

        feedbackDate = getIntent().getStringExtra("date");
        if (TextUtils.isEmpty(feedbackDate)) {
            feedbackDate = DateUtils.formatDate(null);
        }
        // The dot is escaped because replaceAll takes a regular expression, where a bare dot would
        // match every character; yyyy.MM.dd becomes yyyy-MM-dd.
        if (feedbackDate.contains(".")) {
            feedbackDate = feedbackDate.replaceAll("\\.", "-");
        }
        // Everything from the first space on is dropped, so yyyy-MM-dd HH:mm becomes yyyy-MM-dd.
        if (feedbackDate.contains(" ")) {
            int index = feedbackDate.indexOf(" ");
            feedbackDate = feedbackDate.substring(0, index);
        }
        // May be null; shareReport formats it as text either way.
        studentName = getIntent().getStringExtra("studentName");
        // share
        shareUrl = "https://share.example/" + sharePagePath + "vipId=" + vipId + "&date=" + feedbackDate;
    }

    /**
     * Each subject tab passes its own bucket and the subject string that selectSubjectTab matches
     * for highlighting. It reads sharePopup, so it must run after initViews has created it.
     */
    private void bindClickListeners() {
        mainSubjectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubjectTab(correctMain, getString(R.string.math));
            }
        });
        secondSubjectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubjectTab(correctSecond, getString(R.string.language));
            }
        });
        thirdSubjectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // R.string.language_other matches neither the math nor the language string, so
                // selectSubjectTab takes its final branch and highlights the third tab.
                selectSubjectTab(correctOther, getString(R.string.language_other));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against showing the popup twice; once shown, the activity window is
                // dimmed to 0.6 alpha until the popup is dismissed.
                if (sharePopup.isShowing()) {
                    return;
                }
                sharePopup.showAtLocation(rootView
                        , Gravity.BOTTOM, 0, 0);
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);
            }
        });
        // Restores full opacity however the popup closes, whether by a share button or an outside
        // touch.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1.0f;
                getWindow().setAttributes(windowParams);
            }
        });
    }

    /**
     * Looks up every view, then gives each RecyclerView a linear layout manager and an adapter
     * over its field's list; the window attributes and root view are captured before
     * initSharePopup needs them.
     */
    private void initViews() {
        this.loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        this.backButton = (ImageView) findViewById(R.id.top_bar_back_button);
        this.closeButton = (ImageView) findViewById(R.id.top_bar_close_button);
        this.shareButton = (ImageView) findViewById(R.id.top_bar_share_button);

        this.firstSubjectStatus = (TextView) findViewById(R.id.hw_feedback_main_subject_status);
        this.secondSubjectStatus = (TextView) findViewById(R.id.hw_feedback_second_subject_status);
        this.thirdSubjectStatus = (TextView) findViewById(R.id.hw_feedback_third_subject_status);

        this.mainSubjectTab = (LinearLayout) findViewById(R.id.subject_correct_status_main_tab);
        this.secondSubjectTab = (LinearLayout) findViewById(R.id.subject_correct_status_second_tab);
        this.thirdSubjectTab = (LinearLayout) findViewById(R.id.subject_correct_status_third_tab);
        this.mainSubjectTabText = (TextView) findViewById(R.id.subject_correct_status_main_text);
        this.secondSubjectTabText = (TextView) findViewById(R.id.subject_correct_status_second_text);
        this.thirdSubjectTabText = (TextView) findViewById(R.id.subject_correct_status_third_text);

        this.mainTabIndicator = findViewById(R.id.correct_status_main_indicator);
        this.secondTabIndicator = findViewById(R.id.correct_status_second_indicator);
        this.thirdTabIndicator = findViewById(R.id.correct_status_third_indicator);
        this.scrollView = (NestedScrollView) findViewById(R.id.phw_feedback_obj_scroll_view);

        this.emptyLayout = (LinearLayout) findViewById(R.id.phw_feedback_obj_empty);

        this.homeworkPictureList = (RecyclerView) findViewById(R.id.hw_feedback_homeworks);
        this.teacherCommentList = (RecyclerView) findViewById(R.id.teacher_comment_list);

        this.pendingStatusLayout = (FrameLayout) findViewById(R.id.phw_feedback_obj_correct_pending_layout);
        this.finishedStatusLayout = (LinearLayout) findViewById(R.id.phw_feedback_obj_correct_finished_layout);

        this.statusIcon = (ImageView) findViewById(R.id.phw_feedback_obj_correct_status_icon);
        this.statusText = (TextView) findViewById(R.id.phw_feedback_obj_correct_status_text);

        this.pieChart = (PieChartView) findViewById(R.id.feedback_pie_chart);

        this.knowledgeList = (RecyclerView) findViewById(R.id.wrong_knowledge_list);
        this.wrongItemList = (RecyclerView) findViewById(R.id.wrong_item_list);
        this.learningStateList = (RecyclerView) findViewById(R.id.feedback_learning_state_list);


        this.teacherAdviceLayout = (RelativeLayout) findViewById(R.id.hw_feedback_teacher_advice_layout);
        this.teacherAdviceText = (TextView) findViewById(R.id.hw_feedback_teacher_advice_text);

        this.voiceList = (RecyclerView) findViewById(R.id.feedback_voice_list);
        this.unfinishedList = (RecyclerView) findViewById(R.id.feedback_unfinished_list);
        this.wrongKnowledgeLayout = (LinearLayout) findViewById(R.id.hw_feedback_wrong_knowledge_layout);
        this.wrongItemLayout = (LinearLayout) findViewById(R.id.hw_feedback_wrong_item_layout);
        this.unfinishedLayout = (LinearLayout) findViewById(R.id.hw_feedback_unfinished_layout);
        this.learningStateLayout = (LinearLayout) findViewById(R.id.hw_feedback_learning_state_layout);
        this.homeworkPictureLayout = (LinearLayout) findViewById(R.id.hw_feedback_homework_pic_layout);
        this.teacherCommentLayout = (LinearLayout) findViewById(R.id.hw_feedback_teacher_comment_layout);


        this.subjectTaskLayout = (LinearLayout) findViewById(R.id.hw_feedback_subject_layout);
        this.subjectStatusLayout = (LinearLayout) findViewById(R.id.hw_feedback_subject_status_layout);

        // 我的作品列表
        homeworkPictureAdapter = new CommentAdapter(context, homeworkPictures);
        homeworkPictureList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        homeworkPictureList.setAdapter(homeworkPictureAdapter);
        // 老师评论
        teacherCommentList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        teacherCommentAdapter = new CommentAdapter(context, teacherComments);
        teacherCommentList.setAdapter(teacherCommentAdapter);

        // 知识点分析
        knowledgeList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        knowledgeAdapter = new KnowledgeAdapter(context, wrongKnowledgeItems);
        knowledgeList.setAdapter(knowledgeAdapter);

        wrongItemList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        wrongItemAdapter = new HwWrongBookAdapter(context, wrongItems);
        wrongItemList.setAdapter(wrongItemAdapter);

        unfinishedList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        unfinishedAdapter = new StringListAdapter(context, unfinishedItems);
        unfinishedList.setAdapter(unfinishedAdapter);

        // 课堂状态情况
        learningStateList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        learningStateAdapter = new LearningStateAdapter(context, learningStates);
        learningStateList.setAdapter(learningStateAdapter);

        // 老师给孩子语音建议
        voiceList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        voiceAdapter = new VoiceAdapter(context, voiceItems);
        voiceList.setAdapter(voiceAdapter);

        // Both must be set before initSharePopup, which builds the popup on rootView, and before
        // the share button dims the window through windowParams.
        windowParams = getWindow().getAttributes();
        rootView = PHWObjectFeedbackActivity.this.findViewById(android.R.id.content).getRootView();
        initSharePopup();

    }

    /**
     * Only page type 5 counts as not normal; any other value, including the default 0, shows the
     * full report.
     */
    private boolean isNormalPage() {
        return pageType != 5;
    }

    // share popup
    private void initSharePopup() {
        // The popup is created once, full width, 130dp high and focusable, with rootView as its
        // first content, which setContentView below replaces; a repeat call keeps the popup and
        // only swaps its content view and button listeners.
        if (sharePopup == null) {
            sharePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(context, 130.0F), true);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.item_popup_share_to, null);
        LinearLayout shareToFriends = (LinearLayout) popupView.findViewById(R.id.share_to_friends_button);
        LinearLayout shareToMoments = (LinearLayout) popupView.findViewById(R.id.share_to_moments_button);

        sharePopup.setContentView(popupView);
        // A non-null background together with outside touchable lets a tap outside the popup
        // dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        //设置点击外部，窗口消失
        sharePopup.setOutsideTouchable(true);
        //设置焦点获取
        sharePopup.setFocusable(true);
        // Each button sets shareType before calling shareReport, then dismisses the popup, which
        // fires the dismiss listener that restores the window alpha.
        shareToFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareType = 1;
                shareReport();

                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });

        shareToMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareType = 2;

                shareReport();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phw_feedback_obj);
        context = this;
        readIntentExtras();
        initViews();
        bindClickListeners();
        requestFeedbackDetail();

    }


    @Override
    protected void onDestroy() {
        // Disposing the pending request keeps its callbacks from touching views after the activity
        // is destroyed.
        if (reportDisposable != null && !reportDisposable.isDisposed()) {
            reportDisposable.dispose();
        }
        super.onDestroy();

    }


}

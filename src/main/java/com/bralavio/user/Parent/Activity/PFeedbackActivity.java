/*
 * Shows a parent one day's feedback for a student: the teacher's advice and voice notes,
 * per-subject task rows, learning-state cards and the correction results for each subject.
 * onCreate resolves vipId, initViews binds the views and resolves the date, and loadFeedback posts
 * both to the feedback endpoint and passes the parsed FeedbackData to showFeedback. showFeedback
 * fills the summary sections, then routes the correction lists: a single list is rendered
 * directly, while two or more are sorted into five subject slots behind tabs. A tab tap goes
 * through doClick, which sets selectedCorrectList before selectSubject restyles the tabs and calls
 * showCorrectList. Voice playback is reset on stop and destroy, and the request subscription is
 * disposed on destroy.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CommentData;
import com.bralavio.user.Parent.Data.FeedbackData;
import com.bralavio.user.Parent.Data.PTaskData;
import com.bralavio.user.Parent.Data.VoiceData;
import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Student.Activity.ClassMatesCommentsActivity;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.adapter.CommentAdapter;
import com.bralavio.user.adapter.HomeworkPictureAdapter;
import com.bralavio.user.adapter.LearningStateAdapter2;
import com.bralavio.user.adapter.RelateKnowledgeAdapter;
import com.bralavio.user.adapter.VoiceAdapter;
import com.bralavio.user.adapter.WrongItemAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PFeedbackActivity extends BaseActivity {

    private CommenToolBar toolBar;
    /**
     * Status, time and badge views for the five subject rows; index 1 is English, 2 Chinese, 3
     * math, 4 physics and 5 the subject_later string, the same order showFeedback uses when it
     * dispatches to bindSubjectTask.
     */
    private TextView subjectStatus1, subjectStatus2, subjectStatus3, subjectStatus4, subjectStatus5, subjectTime1, subjectTime2, subjectTime3, subjectTime4, subjectTime5, subjectBadge1, subjectBadge2, subjectBadge3, subjectBadge4, subjectBadge5;
    /**
     * Subject tabs with the same 1 to 5 indexing; doClick maps each tab id to its matching
     * correctListSubject slot.
     */
    private TextView btnSubject1, btnSubject2, btnSubject3, btnSubject4, btnSubject5, statusText, unfinishedText;
    private TextView teacherAdvice, teacherName;
    private RoundImageView teacherAvatar;
    /**
     * Backing list owned by learningStateAdapterRef; showFeedback clears and refills it in place,
     * so the adapter only needs notifyDataSetChanged.
     */
    private List<FeedbackData.LearningState> learningStates = new ArrayList<>();
    /**
     * Correction list currently on screen; doClick or showFeedback's fallback sets it, and
     * showFeedback matches it by reference against the five slots to pick a tab.
     */
    private FeedbackData.CorrectList selectedCorrectList;
    /**
     * Filled only when the response has two or more correction lists; a slot left null hides its
     * tab.
     */
    private FeedbackData.CorrectList correctListSubject1, correctListSubject2, correctListSubject3, correctListSubject4, correctListSubject5;
    private RecyclerView homeworkRecycler, commentRecycler, relateKnowledgeRecycler, wrongItemRecycler, learningStateRecycler, voiceRecycler;
    private LinearLayout correctContainer, unfinishedLayout, homeworkLayout, commentLayout, teacherAdviceLayout, emptyCorrectLayout, learningStateLayout, relateKnowledgeLayout, relateKnowledgeTitleLayout, teacherEntryLayout, statusLayout, subjectVoiceLayout, subjectTaskLayout;
    private RelativeLayout correctLayout;
    private ImageView statusImage;
    private HomeworkPictureAdapter homeworkAdapter;
    private CommentAdapter commentAdapter;
    private RelateKnowledgeAdapter relateKnowledgeAdapter;
    private LearningStateAdapter2 learningStateAdapterRef;
    private VoiceAdapter voiceAdapter;
    private RelativeLayout loadingView;
    private GifView loadingGif;
    /**
     * Read from the response and passed to ClassMatesCommentsActivity by the toolbar's right-hand
     * action.
     */
    private boolean assessed;
    /**
     * correctTeacherId and homeworkId come from the shown correction list and are forwarded by the
     * teacher_entry click; date is sent with the request and forwarded as the intent type to the
     * comments screen.
     */
    private String correctTeacherId, selectedSubject, vipId, date, homeworkId;
    /**
     * Shared with voiceAdapter, which is built over this same instance in initViews, so it has to
     * be mutated in place rather than reassigned.
     */
    private List<VoiceData> voiceList;
    private Context context;


    /**
     * Set from the intent extra intent_mid_student; it decides whether the subject voice layout is
     * shown once subject tasks exist.
     */
    private boolean midStudent;
    /**
     * Held so onDestroy can cancel the feedback request.
     */
    private Disposable feedbackDisposable;

    /**
     * Renders one subject's correction result into the shared sections below the tabs. Status 7
     * and status 0 show a status panel and return early; otherwise homework pictures, related
     * knowledge, comments, wrong items and the unfinished list are each shown or hidden based on
     * whether their arrays are empty.
     */
    private void showCorrectList(FeedbackData.CorrectList correctList) {
        // Every section this method may turn on is turned off first, so switching tabs never
        // leaves a previous subject's sections visible; the branches below only need to turn on
        // what applies.
        hideSections();
        // A null list shows the empty-correction placeholder and also hides the tab row.
        if (correctList == null) {
            Logger.info("PFeedbackActivity", "correctList is null ");
            correctContainer.setVisibility(View.GONE);
            correctLayout.setVisibility(View.GONE);
            emptyCorrectLayout.setVisibility(View.VISIBLE);
            return;
        }

        correctContainer.setVisibility(View.VISIBLE);
        emptyCorrectLayout.setVisibility(View.GONE);
        Logger.info("PFeedbackActivity", "correctList:" + correctList.toString());

        // Suspended: only the status panel is shown, and the early return skips homework, teacher
        // entry and everything else, which stay hidden from hideSections.
        if (correctList.getCorrectionStatus() == 7) {//暂停
            wrongItemRecycler.setVisibility(View.GONE);
            relateKnowledgeLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.bg_subject_status_suspended);
            statusText.setText(getString(R.string.subject_task_status17));
            statusText.setVisibility(View.VISIBLE);
            return;
        } else {
            // The teacher entry appears only when the current child has getIsMain true and the
            // list carries a non-empty teacher id; in every other case it stays hidden.
            if (SSApplication.getCurrentChild() != null && SSApplication.getCurrentChild().getIsMain()) {
                if (TextUtils.isEmpty(correctList.getCorrectTeacherId())) {
                    teacherEntryLayout.setVisibility(View.GONE);
                } else {
                    teacherEntryLayout.setVisibility(View.VISIBLE);
                    correctTeacherId = correctList.getCorrectTeacherId();
                }
            } else {
                teacherEntryLayout.setVisibility(View.GONE);
            }

        }

        homeworkId = correctList.getHomeworkId();
        List<ZuoyeMohuData> homeworks = new ArrayList<>();
        // Stays true only if no homework item has status 0. For example, statuses [1, 0, 1] set it
        // to false, while an empty homework array leaves it true.
        boolean isUpload = true;
        JsonArray jsonArray = correctList.getHomeworkList();
        // The for-each loop needs getHomeworkList to return a non-null array.
        for (JsonElement jsonElement : jsonArray) {
            ZuoyeMohuData homework = gson.fromJson(jsonElement, ZuoyeMohuData.class);
            if (isUpload && homework.getStatus() == 0) {
                isUpload = false;
            }
            homeworks.add(homework);
        }

        if (homeworks.size() < 1) {
            homeworkLayout.setVisibility(View.GONE);
        } else {
            homeworkLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so switching tabs replaces the pictures
            // instead of appending to them.
            homeworkAdapter = new HomeworkPictureAdapter(context, homeworks);
            homeworkRecycler.setAdapter(homeworkAdapter);
        }


        // Still correcting: homework pictures bound above stay visible, but knowledge, comments
        // and wrong items are skipped by the early return.
        if (correctList.getCorrectionStatus() == 0) {//批改中
            wrongItemRecycler.setVisibility(View.GONE);
            relateKnowledgeLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.bg_subject_status_correcting);
            statusText.setText(getString(R.string.subject_task_status16));
            statusText.setVisibility(View.VISIBLE);
            return;
        }


        JsonArray relateKnowledgeJsonArray = correctList.getRelateKnowledgeList();
        List<FeedbackData.RelateKnowledge> relateKnowledges = new ArrayList<>();
        for (JsonElement jsonElement : relateKnowledgeJsonArray) {
            FeedbackData.RelateKnowledge relateKnowledge = gson.fromJson(jsonElement, FeedbackData.RelateKnowledge.class);
            relateKnowledges.add(relateKnowledge);
        }
        // With no related knowledge only the title is hidden; relateKnowledgeLayout stays as
        // hideSections left it unless wrong items turn it back on below.
        if (relateKnowledges.size() < 1) {
            relateKnowledgeTitleLayout.setVisibility(View.GONE);
        } else {
            relateKnowledgeLayout.setVisibility(View.VISIBLE);
            relateKnowledgeTitleLayout.setVisibility(View.VISIBLE);
            relateKnowledgeAdapter = new RelateKnowledgeAdapter(context, relateKnowledges);
            relateKnowledgeRecycler.setAdapter(relateKnowledgeAdapter);
        }


        JsonArray commentArray = correctList.getHomeworkCommentList();
        List<CommentData> commentDatas = new ArrayList<>();
        for (JsonElement jsonElement : commentArray) {
            CommentData commentData = gson.fromJson(jsonElement, CommentData.class);
            commentDatas.add(commentData);
        }

        // Only the section visibility depends on the count; the adapter below is replaced even for
        // an empty list, so a previous subject's comments are cleared.
        if (commentDatas.size() < 1) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
        }
        commentAdapter = new CommentAdapter(context, commentDatas);
        commentRecycler.setAdapter(commentAdapter);


        // With no wrong items the status panel is hidden in both branches; the first branch also
        // hides the knowledge layout and status text when there is no knowledge, no comment and at
        // least one homework item has status 0.
        if (correctList.getWrongItemList() == null || correctList.getWrongItemList().size() < 1) {
            wrongItemRecycler.setVisibility(View.GONE);
            if (relateKnowledges.size() < 1 && commentDatas.size() < 1 && !isUpload) {
                statusLayout.setVisibility(View.GONE);
                relateKnowledgeLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
            } else {
                statusLayout.setVisibility(View.GONE);
            }

        } else {
            statusLayout.setVisibility(View.GONE);
            List<FeedbackData.WrongItemList> wrongItemLists = new ArrayList<>();
            JsonArray wrongItemArray = correctList.getWrongItemList();
            for (JsonElement jsonElement : wrongItemArray) {
                FeedbackData.WrongItemList wrongItemList = gson.fromJson(jsonElement, FeedbackData.WrongItemList.class);
                wrongItemLists.add(wrongItemList);
            }
            if (wrongItemLists.size() > 0) {
                wrongItemRecycler.setVisibility(View.VISIBLE);
                // Wrong items show relateKnowledgeLayout even when the knowledge list is empty; in
                // that case its title stays hidden from the branch above.
                relateKnowledgeLayout.setVisibility(View.VISIBLE);
                WrongItemAdapter wrongItemAdapter = new WrongItemAdapter(context, wrongItemLists, wrongItemRecycler);
                wrongItemRecycler.setAdapter(wrongItemAdapter);
            } else {
                if (relateKnowledges.size() < 1) {
                    relateKnowledgeLayout.setVisibility(View.GONE);
                }
                wrongItemRecycler.setVisibility(View.GONE);
            }
        }

        // An empty or missing unfinished list ends the method here, since this is the last
        // section.
        if (correctList.getUnfinishedList() == null || correctList.getUnfinishedList().size() < 1) {
            Logger.debug("PFeedbackActivity", "list is empty");
            unfinishedLayout.setVisibility(View.GONE);
            return;
        }
        unfinishedLayout.setVisibility(View.VISIBLE);
        JsonArray unfinishedArray = correctList.getUnfinishedList();
        int unIndex = 0;
        StringBuilder stringBuilder = new StringBuilder();
        // two-digit numbering, entries separated by a blank line
        for (JsonElement jsonElement : unfinishedArray) {
            unIndex = unIndex + 1;
            // Index 1 gives "01.", 9 gives "09." and 10 gives "10.", so the prefix is at least two
            // digits.
            if (unIndex < 10) {
                stringBuilder.append("0" + unIndex + ".");
            } else {
                stringBuilder.append(unIndex + ".");
            }
            // Each entry is read with getAsString, so the unfinished list is expected to hold
            // plain string values.
            stringBuilder.append(jsonElement.getAsString());
            stringBuilder.append("\n");
            stringBuilder.append("\n");
        }

        // drop the trailing blank line
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            // For entries "a" and "b" the builder holds "01.a\n\n02.b\n\n"; cutting the last two
            // characters leaves "01.a\n\n02.b".
            unfinishedText.setText(stringBuilder.toString().substring(0, stringBuilder.toString().length() - 2));
        } else {
            unfinishedText.setText("");
        }

    }

    /**
     * Fills the screen from one response. The summary parts (advice, voices, subject tasks,
     * learning states) are bound first, and the correction lists are dispatched last because that
     * step may trigger a tab click that renders through showCorrectList.
     */
    private void showFeedback(FeedbackData data) {
        // No data is treated as no task for the day: the toolbar gets the no-task title and the
        // subject task rows are hidden.
        if (data == null) {
            toolBar.setTitleText(getString(R.string.f_no_task_today2));
            subjectTaskLayout.setVisibility(View.GONE);
            return;
        }
        assessed = data.isAssessed();
        // The summary arrives as its own JSON element and is parsed separately; if it parses to
        // null, the else branch shows the no-task title and hides the advice.
        FeedbackData.AbstractSituation abstractSituation = gson.fromJson(data.getAbstractSituation(), FeedbackData.AbstractSituation.class);
        if (abstractSituation != null) {
            if (TextUtils.isEmpty(abstractSituation.getTeacherAdvice())) {
                teacherAdviceLayout.setVisibility(View.GONE);
            } else {
                teacherAdviceLayout.setVisibility(View.VISIBLE);
                teacherName.setText(abstractSituation.getTeacherName());
                ImageLoader.loadImage(context, abstractSituation.getTeacherImg(), teacherAvatar);
                teacherAdvice.setText(abstractSituation.getTeacherAdvice());
            }
            // The voice list is replaced only when the new list is non-empty; an empty or missing
            // list keeps whatever the list already held.
            if (abstractSituation.getVoiceKeyList() != null && abstractSituation.getVoiceKeyList().size() > 0) {
                voiceList.clear();
                JsonArray voiceArray = abstractSituation.getVoiceKeyList();
                for (JsonElement jsonElement : voiceArray) {
                    VoiceData voiceData = gson.fromJson(jsonElement, VoiceData.class);
                    voiceList.add(voiceData);
                }
                voiceAdapter.notifyDataSetChanged();
            }


            // Subjects are matched against localized string resources, so each task's subject text
            // has to equal one of these strings exactly; tasks with any other subject are skipped.
            if (abstractSituation.GetSubjectTaskList() != null && abstractSituation.GetSubjectTaskList().size() > 0) {
                toolBar.setTitleText(getString(R.string.header_left_title2));
                subjectTaskLayout.setVisibility(View.VISIBLE);
                for (JsonElement jsonElement : abstractSituation.GetSubjectTaskList()) {
                    PTaskData.SubjectTaskList subjectTask = gson.fromJson(jsonElement, PTaskData.SubjectTaskList.class);
                    if (subjectTask.getSubject().equals(getString(R.string.subject_english))) {//英语
                        bindSubjectTask(subjectTask, subjectStatus1, subjectBadge1, subjectTime1);
                    } else if (subjectTask.getSubject().equals(getString(R.string.subject_chinese))) {//语文
                        bindSubjectTask(subjectTask, subjectStatus2, subjectBadge2, subjectTime2);
                    } else if (subjectTask.getSubject().equals(getString(R.string.subject_math))) {//数学
                        bindSubjectTask(subjectTask, subjectStatus3, subjectBadge3, subjectTime3);
                    } else if (subjectTask.getSubject().equals(getString(R.string.subject_physics))) {//物理
                        bindSubjectTask(subjectTask, subjectStatus4, subjectBadge4, subjectTime4);
                    } else if (subjectTask.getSubject().equals(getString(R.string.subject_later))) {
                        bindSubjectTask(subjectTask, subjectStatus5, subjectBadge5, subjectTime5);
                    }
                }
                if (midStudent) {
                    subjectVoiceLayout.setVisibility(View.VISIBLE);
                } else {
                    subjectVoiceLayout.setVisibility(View.GONE);
                }
            } else {
                toolBar.setTitleText(getString(R.string.f_no_task_today2));
                subjectTaskLayout.setVisibility(View.GONE);
            }

        } else {
            // Here subjectTaskLayout keeps whatever visibility it already had, unlike the no-task
            // branch above.
            toolBar.setTitleText(getString(R.string.f_no_task_today2));
            teacherAdviceLayout.setVisibility(View.GONE);
        }


        // Cleared before refilling so a repeated call does not duplicate the cards held by the
        // adapter.
        if (data.getLearningState() != null && data.getLearningState().size() > 0) {
            learningStates.clear();
            learningStateLayout.setVisibility(View.VISIBLE);
            for (JsonElement jsonElement : data.getLearningState()) {
                FeedbackData.LearningState learningState = gson.fromJson(jsonElement, FeedbackData.LearningState.class);
                learningStates.add(learningState);
            }
            learningStateAdapterRef.notifyDataSetChanged();
        } else {
            learningStateLayout.setVisibility(View.GONE);
        }

        // Dispatch by count: none shows the empty placeholder, exactly one hides the tab row and
        // renders directly, and two or more show the tabs. getCorrectList must be non-null here.
        if (data.getCorrectList().size() < 1) {
            correctContainer.setVisibility(View.GONE);
            emptyCorrectLayout.setVisibility(View.VISIBLE);
        } else if (data.getCorrectList().size() < 2) {
            correctLayout.setVisibility(View.GONE);
            selectedCorrectList = gson.fromJson(data.getCorrectList().get(0), FeedbackData.CorrectList.class);
            showCorrectList(selectedCorrectList);
        } else {
            correctLayout.setVisibility(View.VISIBLE);
            // Exactly two lists switch the tab row to the smaller card background; three or more
            // keep the layout's default.
            if (data.getCorrectList().size() == 2) {
                correctLayout.setBackgroundResource(R.drawable.bg_corrention_card_less);
            }
            for (JsonElement jsonElement : data.getCorrectList()) {
                // Each entry must be a JSON object with a string field named subject; a later
                // entry with the same subject overwrites the earlier slot, and an unmatched
                // subject fills no slot.
                String subjectStr = jsonElement.getAsJsonObject().get("subject").getAsString();
                if (subjectStr.equals(getString(R.string.subject_english))) {
                    correctListSubject1 = gson.fromJson(jsonElement, FeedbackData.CorrectList.class);
                } else if (subjectStr.equals(getString(R.string.subject_math))) {
                    correctListSubject3 = gson.fromJson(jsonElement, FeedbackData.CorrectList.class);
                } else if (subjectStr.equals(getString(R.string.subject_chinese))) {
                    correctListSubject2 = gson.fromJson(jsonElement, FeedbackData.CorrectList.class);
                } else if (subjectStr.equals(getString(R.string.subject_physics))) {
                    correctListSubject4 = gson.fromJson(jsonElement, FeedbackData.CorrectList.class);
                } else if (subjectStr.equals(getString(R.string.subject_later))) {
                    correctListSubject5 = gson.fromJson(jsonElement, FeedbackData.CorrectList.class);
                }
            }
            // Tabs without a list are hidden, leaving only the subjects that came back.
            if (correctListSubject1 == null) {
                btnSubject1.setVisibility(View.GONE);
            }
            if (correctListSubject3 == null) {
                btnSubject3.setVisibility(View.GONE);
            }
            if (correctListSubject2 == null) {
                btnSubject2.setVisibility(View.GONE);
            }
            if (correctListSubject4 == null) {
                btnSubject4.setVisibility(View.GONE);
            }
            if (correctListSubject5 == null) {
                btnSubject5.setVisibility(View.GONE);
            }
            // fall back to the first subject that has a correction list
            if (selectedCorrectList == null) {
                // The fallback order is English, Chinese, math, physics, then the fifth subject,
                // which differs from the order the slots were filled above.
                if (correctListSubject1 != null) {
                    selectedCorrectList = correctListSubject1;
                } else if (correctListSubject2 != null) {
                    selectedCorrectList = correctListSubject2;
                } else if (correctListSubject3 != null) {
                    selectedCorrectList = correctListSubject3;
                } else if (correctListSubject4 != null) {
                    selectedCorrectList = correctListSubject4;
                } else if (correctListSubject5 != null) {
                    selectedCorrectList = correctListSubject5;
                }
            }
            // Reference comparison picks the tab whose slot is the selected list, and performClick
            // runs that tab's click handling as if it were tapped. If no slot was filled,
            // selectedCorrectList and correctListSubject1 are both null, so the first branch
            // matches.
            if (selectedCorrectList == correctListSubject1) {
                btnSubject1.performClick();
            } else if (selectedCorrectList == correctListSubject2) {
                btnSubject2.performClick();
            } else if (selectedCorrectList == correctListSubject3) {
                btnSubject3.performClick();
            } else if (selectedCorrectList == correctListSubject4) {
                btnSubject4.performClick();
            } else if (selectedCorrectList == correctListSubject5) {
                btnSubject5.performClick();
            }
        }
    }

    /**
     * Posts vipId and date as a JSON body together with the stored token. The response is parsed
     * into FeedbackData and passed to showFeedback, and the loading overlay is hidden on success
     * and on failure.
     */
    private void loadFeedback() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", vipId);
        params.put("date", date);
        // The subscription is kept in feedbackDisposable so onDestroy can dispose it before the
        // callbacks reach views of a finished screen.
        feedbackDisposable = RetrofitClient.getInstance().getApiService().getFeedback(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse bean) throws Exception {
                        Logger.info("PFeedbackActivity", "getdata:" + bean.getData().toString());
                        loadingView.setVisibility(View.GONE);
                        FeedbackData data = gson.fromJson(bean.getData(), FeedbackData.class);
                        showFeedback(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the screen falls back to the no-task state and then hands the
                        // error to ErrorConsumer's own handling.
                        loadingView.setVisibility(View.GONE);
                        toolBar.setTitleText(getString(R.string.f_no_task_today2));
                        subjectTaskLayout.setVisibility(View.GONE);
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Binds the views and sets up the recyclers. It must run after setContentView, since it uses
     * findViewById, and after context is assigned, since the layout managers and adapters receive
     * it. It also resolves date and midStudent, which loadFeedback and showFeedback use later.
     */
    private void initViews() {
        toolBar = findViewById(R.id.toolbar);
        loadingView = findViewById(R.id.loading);
        loadingGif = findViewById(R.id.loading_gif);
        subjectStatus1 = findViewById(R.id.subject_status1);
        subjectStatus2 = findViewById(R.id.subject_status2);
        subjectStatus3 = findViewById(R.id.subject_status3);
        subjectStatus4 = findViewById(R.id.subject_status4);
        subjectStatus5 = findViewById(R.id.subject_status5);
        subjectTime1 = findViewById(R.id.subject_time1);
        subjectTime2 = findViewById(R.id.subject_time2);
        subjectTime3 = findViewById(R.id.subject_time3);
        subjectTime4 = findViewById(R.id.subject_time4);
        subjectTime5 = findViewById(R.id.subject_time5);

        subjectBadge1 = findViewById(R.id.subject_badge1);
        subjectBadge2 = findViewById(R.id.subject_badge2);
        subjectBadge3 = findViewById(R.id.subject_badge3);
        subjectBadge4 = findViewById(R.id.subject_badge4);
        subjectBadge5 = findViewById(R.id.subject_badge5);
        teacherAdvice = findViewById(R.id.teacher_advice);
        teacherName = findViewById(R.id.teacher_name);
        teacherAvatar = findViewById(R.id.teacher_img);
        btnSubject1 = findViewById(R.id.subject1);
        btnSubject2 = findViewById(R.id.subject2);
        btnSubject3 = findViewById(R.id.subject3);
        btnSubject4 = findViewById(R.id.subject4);
        btnSubject5 = findViewById(R.id.subject5);
        homeworkRecycler = findViewById(R.id.homework_recycler);
        commentRecycler = findViewById(R.id.comment_recycler);
        relateKnowledgeRecycler = findViewById(R.id.relate_knowledge_recycler);
        unfinishedText = findViewById(R.id.unfinished_text);
        statusImage = findViewById(R.id.status_image);
        statusText = findViewById(R.id.status_text);
        correctContainer = findViewById(R.id.correct_container);
        unfinishedLayout = findViewById(R.id.unfinished_layout);
        correctLayout = findViewById(R.id.correct_layout);
        homeworkLayout = findViewById(R.id.layout_homework);
        commentLayout = findViewById(R.id.layout_comment);
        teacherAdviceLayout = findViewById(R.id.layout_teacher_advice);
        emptyCorrectLayout = findViewById(R.id.layout_empty_correct);
        learningStateLayout = findViewById(R.id.layout_study_status);
        subjectVoiceLayout = findViewById(R.id.subject_voice_layout);
        subjectTaskLayout = findViewById(R.id.subject_task_layout);

        wrongItemRecycler = findViewById(R.id.wrong_item_recycler);
        relateKnowledgeTitleLayout = findViewById(R.id.relate_knowledges_layout);
        teacherEntryLayout = findViewById(R.id.teacher_entry);
        statusLayout = findViewById(R.id.status_layout);
        relateKnowledgeLayout = findViewById(R.id.relate_knowledge_layout);
        learningStateRecycler = findViewById(R.id.recycler_learning_status);
        wrongItemRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Homework pictures, comments and learning states scroll horizontally; wrong items,
        // related knowledge and voices scroll vertically.
        homeworkRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        commentRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        relateKnowledgeRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        learningStateRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        // The adapter keeps the learningStates list itself, which is why showFeedback refills that
        // list instead of building a new one.
        learningStateAdapterRef = new LearningStateAdapter2(context, learningStates);
        learningStateRecycler.setAdapter(learningStateAdapterRef);
        loadingGif.setImageResource(R.drawable.loading);


        voiceRecycler = findViewById(R.id.parent_voice_recycler);
        voiceList = new ArrayList<>();
        voiceAdapter = new VoiceAdapter(context, voiceList);
        // Voice notes are shown read-only on this screen.
        voiceAdapter.setEditable(false);
        voiceRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        voiceRecycler.setAdapter(voiceAdapter);

        // Opens the classmates' comments screen with assessed under the key PFeedbackActivity and
        // the date as the intent type; both are read at tap time, so they reflect the response and
        // the date resolved below.
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ClassMatesCommentsActivity.class);
                intent.putExtra("PFeedbackActivity", assessed);
                intent.setType(date);
                startActivity(intent);
            }
        });
        // The day to show comes in as the intent type; when it is empty,
        // DateUtils.formatDate(null) supplies the date instead. This runs before loadFeedback,
        // which sends date with the request.
        if (TextUtils.isEmpty(getIntent().getType())) {
            date = DateUtils.formatDate(null);
        } else {
            date = getIntent().getType();
        }

        midStudent = getIntent().getBooleanExtra("intent_mid_student", false);
    }

    /**
     * Hides every section showCorrectList may turn on. The tab row (correctLayout) and the toolbar
     * title are left alone, so tabs stay visible while the subject's content is redrawn.
     */
    private void hideSections() {
        correctContainer.setVisibility(View.GONE);
        emptyCorrectLayout.setVisibility(View.GONE);
        teacherEntryLayout.setVisibility(View.GONE);
        homeworkLayout.setVisibility(View.GONE);
        relateKnowledgeLayout.setVisibility(View.GONE);
        relateKnowledgeTitleLayout.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        wrongItemRecycler.setVisibility(View.GONE);
        unfinishedLayout.setVisibility(View.GONE);

    }

    /**
     * Clears all five tabs to the unselected style, highlights the one for the given subject and
     * renders selectedCorrectList. Callers must set selectedCorrectList first, because this method
     * renders that field rather than a list derived from the subject.
     */
    private void selectSubject(String subject) {

        selectedSubject = subject;
        btnSubject1.setBackground(null);
        btnSubject2.setBackground(null);
        btnSubject3.setBackground(null);
        btnSubject4.setBackground(null);
        btnSubject5.setBackground(null);
        btnSubject1.setTextColor(getResources().getColor(R.color.color333333));
        btnSubject2.setTextColor(getResources().getColor(R.color.color333333));
        btnSubject3.setTextColor(getResources().getColor(R.color.color333333));
        btnSubject4.setTextColor(getResources().getColor(R.color.color333333));
        btnSubject5.setTextColor(getResources().getColor(R.color.color333333));
        if (selectedSubject.equals(getString(R.string.subject_math))) {
            btnSubject3.setBackgroundResource(R.drawable.bg_selected_btn);
            btnSubject3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        } else if (selectedSubject.equals(getString(R.string.subject_chinese))) {
            btnSubject2.setBackgroundResource(R.drawable.bg_selected_btn);
            btnSubject2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        } else if (selectedSubject.equals(getString(R.string.subject_physics))) {
            btnSubject4.setBackgroundResource(R.drawable.bg_selected_btn);
            btnSubject4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        } else if (selectedSubject.equals(getString(R.string.subject_later))) {
            btnSubject5.setBackgroundResource(R.drawable.bg_selected_btn);
            btnSubject5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        } else {
            btnSubject1.setBackgroundResource(R.drawable.bg_selected_btn);
            btnSubject1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        }
        showCorrectList(selectedCorrectList);
    }

    /**
     * Fills one subject row from its task. An empty homework time shows the default time text. The
     * badge and status depend on the task status: 1 and any unlisted status share the same orange
     * badge, 2 and 3 differ only in badge text, and 7 shows the suspended text.
     */
    private void bindSubjectTask(PTaskData.SubjectTaskList subjectTask, TextView subjectStatus, TextView subjectBadge, TextView subjectTime) {
        if (TextUtils.isEmpty(subjectTask.getHomeworkTime())) {
            subjectTime.setText(R.string.subject_task_time1);
        } else {
            subjectTime.setText(subjectTask.getHomeworkTime() + "");
        }
        switch (subjectTask.getStatus()) {

            case 1:
                subjectStatus.setText(getString(R.string.subject_task_status1));
                subjectBadge.setText(getString(R.string.subject_task_tip1));
                subjectBadge.setTextColor(getResources().getColor(R.color.colorFFA423));
                subjectBadge.setBackgroundResource(R.drawable.bg_subject_task_badge);
                break;
            case 2:
                // A positive cost time is prefixed to the unit string, so a cost time of 25 shows
                // "25" followed by subject_task_status3; zero or less shows the plain status6
                // text.
                if (subjectTask.getCostTime() > 0) {
                    subjectStatus.setText(subjectTask.getCostTime() + getString(R.string.subject_task_status3));
                } else {
                    subjectStatus.setText(getString(R.string.subject_task_status6));
                }
                subjectBadge.setText(getString(R.string.subject_task_status13));
                subjectBadge.setTextColor(getResources().getColor(R.color.color333333));
                subjectBadge.setBackgroundResource(R.drawable.bg_subject_task_badge_2);
                break;
            case 3:
                if (subjectTask.getCostTime() > 0) {
                    subjectStatus.setText(subjectTask.getCostTime() + getString(R.string.subject_task_status3));
                } else {
                    subjectStatus.setText(getString(R.string.subject_task_status6));
                }
                subjectBadge.setText(getString(R.string.subject_task_status8));
                subjectBadge.setTextColor(getResources().getColor(R.color.color333333));
                subjectBadge.setBackgroundResource(R.drawable.bg_subject_task_badge_2);
                break;
            case 7:
                subjectStatus.setText(getString(R.string.subject_task_status6));
                subjectBadge.setText(getString(R.string.subject_task_status17));
                subjectBadge.setTextColor(getResources().getColor(R.color.color333333));
                subjectBadge.setBackgroundResource(R.drawable.bg_subject_task_badge_2);
                break;
            default:
                subjectStatus.setText(getString(R.string.subject_task_status1));
                subjectBadge.setText(getString(R.string.subject_task_tip1));
                subjectBadge.setTextColor(getResources().getColor(R.color.colorFFA423));
                subjectBadge.setBackgroundResource(R.drawable.bg_subject_task_badge);
                break;

        }
    }

    /**
     * Handles the subject tabs and the teacher entry. Each tab sets selectedCorrectList to its
     * slot before calling selectSubject, because selectSubject renders that field; a tab whose
     * slot is null renders the empty placeholder.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.subject1:
                selectedCorrectList = correctListSubject1;
                selectSubject(getString(R.string.subject_english));
                break;
            case R.id.subject2:
                selectedCorrectList = correctListSubject2;
                selectSubject(getString(R.string.subject_chinese));
                break;
            case R.id.subject3:
                selectedCorrectList = correctListSubject3;
                selectSubject(getString(R.string.subject_math));
                break;
            case R.id.subject4:
                selectedCorrectList = correctListSubject4;
                selectSubject(getString(R.string.subject_physics));
                break;
            case R.id.subject5:
                selectedCorrectList = correctListSubject5;
                selectSubject(getString(R.string.subject_later));
                break;
            case R.id.teacher_entry: {//才需要跳转单个老师评价页面
                // Nothing happens without a teacher id, which showCorrectList only sets for the
                // main child.
                if (TextUtils.isEmpty(correctTeacherId)) return;
                // The single-teacher comments screen receives the caller tag PFeedbackActivity as
                // the intent type, the teacher id as courseId and the shown list's homeworkId.
                Intent intent = new Intent(context, POneCommentActivity.class);
                intent.setType("PFeedbackActivity");
                intent.putExtra("courseId", correctTeacherId);
                intent.putExtra("homeworkId", homeworkId);
                startActivity(intent);
                break;
            }
            default:
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_feed_back);
        context = this;
        vipId = getIntent().getStringExtra("vipId");
        if (TextUtils.isEmpty(vipId)) {
            vipId = UserPrefs.getVipId();
        }
        initViews();
        loadFeedback();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending request keeps its callbacks from running against this screen after
        // it is destroyed.
        if (feedbackDisposable != null && !feedbackDisposable.isDisposed()) {
            feedbackDisposable.dispose();
        }
        // The voice adapter's playback is reset here as well as in onStop.
        voiceAdapter.resetPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        voiceAdapter.resetPlayback();
    }
}

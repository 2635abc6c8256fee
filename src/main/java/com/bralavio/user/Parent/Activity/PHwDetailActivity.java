/*
 * Shows the correction result for one subject's homework. The SubjectTaskListBean passed as the
 * "data" extra supplies the subject for the toolbar and the homework id, and loadCorrectionDetail
 * fetches the correction detail for that id. bindHwDetail fills the submitted-homework strip and
 * then, by correction status, either shows a correcting or failed placeholder or the result
 * section. The result section holds teacher comments, wrong items, a pie chart of wrong-question
 * knowledge points and the matching knowledge list. Each adapter is built once in initViews around
 * a field list, and bindHwDetail clears and refills those lists in place before notifying.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CommentData;
import com.bralavio.user.Parent.Data.HisTaskData;
import com.bralavio.user.Parent.Data.HwDetailData;
import com.bralavio.user.Parent.Data.PieCartEntity;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.PieChartView;
import com.bralavio.user.adapter.CommentAdapter;
import com.bralavio.user.adapter.HwWrongBookAdapter;
import com.bralavio.user.adapter.KnowledgeAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作業內容結果
 */
public class PHwDetailActivity extends BaseActivity {

    private Context context;
    private CommenToolBar toolbar;
    /**
     * Deserialized from the "data" extra; it must be set before initViews and
     * loadCorrectionDetail, which read its subject and homework id.
     */
    private HisTaskData.SubjectTaskListBean taskItem;

    private RecyclerView wrongKnowledgeRecyclerView;
    private PieChartView wrongKnowledgePie;
    private KnowledgeAdapter wrongKnowledgeAdapter;
    private RecyclerView wrongItemRecyclerView;
    private HwWrongBookAdapter wrongItemAdapter;

    private RecyclerView commentRecyclerView; //作業內容
    private CommentAdapter commentAdapter;

    private RecyclerView teacherCommentRecyclerView; //老師點評
    private CommentAdapter teacherCommentAdapter;

    private RelativeLayout loadingLayout;
    private GifView loadingGif;

    private FrameLayout correctingLayout;
    private LinearLayout resultLayout;
    private ImageView statusIcon;
    private TextView statusText;

    private LinearLayout wrongKnowledgeLayout;
    private LinearLayout wrongItemLayout;

    private String tag = PHwDetailActivity.class.getSimpleName();

    private List<CommentData> comments = new ArrayList<>();

    private List<CommentData> teacherComments = new ArrayList<>();
    private List<HwDetailData.WrongQuestionKnowledgeListBean> wrongKnowledgeList = new ArrayList<>();
    /**
     * Slice colours are picked by slice position modulo the array length, so with eight entries
     * the ninth slice comes back to the first colour.
     */
    private String[] pieColors = {"#54B3EC", "#FDE466", "#FF6465", "#59DD7A", "#EE7D0F", "#0F92EE", "#778ADC", "#F7BA43"};
    private List<HwDetailData.WrongItemListBean> wrongItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_detail);
        context = this;
        // Must run first, because initViews formats the toolbar title from taskItem's subject and
        // the request uses its homework id.
        readIntentData();

        initViews();
        initListeners();
        loadCorrectionDetail();
    }

    private void readIntentData() {
        taskItem = (HisTaskData.SubjectTaskListBean) getIntent().getSerializableExtra("data");
    }

    private void initListeners() {
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        commentRecyclerView = findViewById(R.id.recyclerview_comment);
        correctingLayout = findViewById(R.id.layout_correcting);
        resultLayout = findViewById(R.id.layout_result);
        statusIcon = findViewById(R.id.icon_status);
        statusText = findViewById(R.id.text_status);

        teacherCommentRecyclerView = findViewById(R.id.recyclerview_teacher_comment);
        wrongKnowledgePie = findViewById(R.id.pie_chat);
        loadingLayout = findViewById(R.id.detail_loading_layout);
        loadingGif = findViewById(R.id.detail_gif_loading);

        wrongKnowledgeRecyclerView = findViewById(R.id.recyclerview_wrong_knowledge);
        wrongItemRecyclerView = findViewById(R.id.recyclerview_wrong_item);

        wrongKnowledgeLayout = findViewById(R.id.wrong_knowledge_layout);

        // The subject is inserted into the x_homework format string with String.format.
        toolbar.setTitleText(String.format(getString(R.string.x_homework), taskItem.getSubject()));

        loadingGif.setImageResource(R.drawable.loading);

        // Each adapter wraps a list field created at declaration; bindHwDetail clears and refills
        // these same list objects and then notifies the adapters.
        commentAdapter = new CommentAdapter(context, comments);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        commentRecyclerView.setAdapter(commentAdapter);

        wrongItemLayout = findViewById(R.id.wrong_item_layout);

        teacherCommentRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        teacherCommentAdapter = new CommentAdapter(context, teacherComments);
        teacherCommentRecyclerView.setAdapter(teacherCommentAdapter);

        wrongKnowledgeRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        wrongKnowledgeAdapter = new KnowledgeAdapter(context, wrongKnowledgeList);
        wrongKnowledgeRecyclerView.setAdapter(wrongKnowledgeAdapter);

        wrongItemRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        wrongItemAdapter = new HwWrongBookAdapter(context, wrongItemList);
        wrongItemRecyclerView.setAdapter(wrongItemAdapter);
    }

    private void loadCorrectionDetail() {
        Map<String, Object> map = new HashMap<>();
        // The request carries only the homework id from taskItem; the token is passed as a
        // separate argument.
        map.put("homeworkId", taskItem.getHomeworkId());
        RetrofitClient.getInstance().getApiService().getCorrectDetail(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        Logger.log(tag, "correctDetail data=" + apiResponse);
                        // The overlay is hidden before branching, so both outcomes remove it; a
                        // non-success status shows the server's message as a toast.
                        loadingLayout.setVisibility(View.GONE);
                        if ("success".equals(apiResponse.getStatus())) {
                            final HwDetailData hwDetail = gson.fromJson(apiResponse.getData(), HwDetailData.class);
                            bindHwDetail(hwDetail);
                        } else {
                            ToastUtils.showToast(context, "" + apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.log(tag, "correctDetail throwable=" + throwable);
                        // After ErrorConsumer's own handling, the overlay is hidden and a generic
                        // server-error toast is shown.
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(context, getString(R.string.server_error));
                    }
                });
    }

    private void bindHwDetail(final HwDetailData hwDetail) {
        // The submitted-homework strip is rebuilt on every bind, whatever the correction status.
        // Each bean goes through a Gson round trip, so fields with matching names carry over to
        // CommentData, and the picture URL is then set as the comment URL.
        comments.clear();
        if (hwDetail.getHomeworkList() != null && hwDetail.getHomeworkList().size() > 0) {
            for (HwDetailData.HomeworkListBean h : hwDetail.getHomeworkList()) {
                CommentData c = gson.fromJson(gson.toJson(h), CommentData.class);
                c.setHomeworkCommentUrl(h.getHomeworkPictureUrl());
                comments.add(c);
            }
        }
        commentAdapter.notifyDataSetChanged();

        // Status 0 shows the correcting-state text and status 7 the failure text, in the same
        // placeholder layout with different icons; any other value shows the result section.
        if (hwDetail.getCorrectionStatus() == 0) {
            correctingLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.icon_corrected_enable);
            statusText.setText(getString(R.string.correcting_state));
        } else if (hwDetail.getCorrectionStatus() == 7) {
            correctingLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.icon_correcting_enable);
            statusText.setText(getString(R.string.correct_failure));
        } else {
            correctingLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // Teacher comments, wrong items and knowledge points are cleared and refilled only on
            // this branch, so a status 0 or 7 response leaves them untouched.
            teacherComments.clear();

            if (hwDetail.getHomeworkCommentList() != null) {
                for (HwDetailData.HomeworkCommentListBean c : hwDetail.getHomeworkCommentList()) {
                    teacherComments.add(gson.fromJson(gson.toJson(c), CommentData.class));
                }
            }
            teacherCommentAdapter.notifyDataSetChanged();

            wrongItemList.clear();
            // A null wrong-item list counts as empty and hides the wrong-item section.
            if (hwDetail.getWrongItemList() != null) {
                wrongItemList.addAll(hwDetail.getWrongItemList());
            }

            if (wrongItemList.size() > 0) {
                wrongItemLayout.setVisibility(View.VISIBLE);
                wrongItemAdapter.notifyDataSetChanged();
            } else {
                wrongItemLayout.setVisibility(View.GONE);
            }

            // The pie is bound from the raw list, which may be null; bindPieChart hides the chart
            // in that case.
            bindPieChart(hwDetail.getWrongQuestionKnowledgeList());

            wrongKnowledgeList.clear();
            // Uses the same data as the pie; the section is hidden when the list is null or empty.
            if (hwDetail.getWrongQuestionKnowledgeList() != null &&
                    hwDetail.getWrongQuestionKnowledgeList().size() > 0) {
                wrongKnowledgeList.addAll(hwDetail.getWrongQuestionKnowledgeList());
            }

            if (wrongKnowledgeList.size() > 0) {
                wrongKnowledgeLayout.setVisibility(View.VISIBLE);
                wrongKnowledgeAdapter.notifyDataSetChanged();
            } else {
                wrongKnowledgeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns each non-null knowledge entry into a slice labelled with the knowledge name and sized
     * by its wrong-question proportion cast to float; a null or empty list hides the chart
     * instead.
     */
    private void bindPieChart(List<HwDetailData.WrongQuestionKnowledgeListBean> data) {
        if (data != null && data.size() > 0) {
            wrongKnowledgePie.setVisibility(View.VISIBLE);
            List<PieChartView.SliceData> pieChartEntries = new ArrayList<>();
            HwDetailData.WrongQuestionKnowledgeListBean lastWrongQ = null;
            for (int index = 0; index < data.size(); index++) {
                HwDetailData.WrongQuestionKnowledgeListBean wrongQ = data.get(index);
                if (wrongQ != null) {
                    PieCartEntity connection = new PieCartEntity();
                    connection.setDescription(wrongQ.getKnowledgeName());
                    connection.setValue((float) wrongQ.getWrongQuestionProportion());
                    // The colour index follows the position in data, so with eight colours,
                    // positions 0 and 8 get the same colour.
                    connection.setColor(pieColors[index % pieColors.length]);
                    pieChartEntries.add(connection);
                    lastWrongQ = wrongQ;
                }
            }

            // keep the last slice from repeating the first slice's color
            int lastIndex = pieChartEntries.size() - 1;
            // Nine slices give lastIndex 8, and 8 % 8 == 0, so the last slice is rebuilt with the
            // colour at index 1; ten slices give lastIndex 9 and keep their colours. A single
            // slice also matches (0 % 8 == 0) and is drawn in the second colour. When every entry
            // was null, lastIndex is -1 and nothing is replaced.
            if ((lastIndex % pieColors.length) == 0) {
                // The replacement copies the last non-null entry's name and proportion, so only
                // its colour changes.
                PieCartEntity connection = new PieCartEntity();
                connection.setDescription(lastWrongQ.getKnowledgeName());
                connection.setValue((float) lastWrongQ.getWrongQuestionProportion());
                connection.setColor(pieColors[(lastIndex % pieColors.length) + 1]);
                pieChartEntries.set(lastIndex, connection);
            }

            // The slices are handed to the chart, which is configured with an empty title and with
            // clicks and animation turned off before refresh is called.
            wrongKnowledgePie.setData(pieChartEntries);
            wrongKnowledgePie.setTitleText("");
            wrongKnowledgePie.setClick(false);
            wrongKnowledgePie.setAnimEnable(false);
            wrongKnowledgePie.refresh(false);
        } else {
            wrongKnowledgePie.setVisibility(View.GONE);
        }
    }
}

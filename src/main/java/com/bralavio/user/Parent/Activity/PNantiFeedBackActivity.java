/*
 * Shows the detail of one problem picture, identified by the "problemId" intent extra: the picture
 * itself, then either a solved banner or any teacher feedback (a message, voice clips and file
 * images), plus lists of recommended and similar questions. onCreate reads the extras and calls
 * initViews, which builds every list and adapter. It then calls requestData, which posts the id
 * and passes the reply to showResult. The adapters hold references to the activity's own lists, so
 * showResult fills those same lists in place and then notifies the adapters. The picture URL from
 * the intent is shown first and is replaced by the path in the reply.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PProblemDetailData;
import com.bralavio.user.Parent.Data.ProblemItemData;
import com.bralavio.user.Parent.Data.VoiceData;
import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.HtmlTextLoader;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.HomeworkPictureAdapter;
import com.bralavio.user.adapter.VoiceAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PNantiFeedBackActivity extends BaseActivity {
    private Context context;
    private String problemId;
    private TextView teacherMessageView;
    private LinearLayout teacherFeedbackLayout;
    private List<VoiceData> voiceItems;
    private VoiceAdapter voiceAdapter;
    private RecyclerView voiceList;
    private RecyclerView fileList;
    private HomeworkPictureAdapter fileAdapter;
    private List<ZuoyeMohuData> fileItems;
    private ImageView statusImage;
    private TextView statusText;
    private LinearLayout solvedLayout;
    private RelativeLayout loadingLayout;
    private String imageUrl;
    private ShowImageUtil imagePreviewHelper;
    private LinearLayout bottomLayout;
    private LinearLayout recommendedLayout;
    private LinearLayout similarLayout;
    private RecyclerView recommendList;
    private RecommendAdapter recommendAdapter;
    private RecyclerView similarList;
    private SimilarQuestionAdapter similarAdapter;
    /**
     * Shared by reference with recommendAdapter, so it must be changed in place, never reassigned.
     */
    private List<PProblemDetailData.RecommendEdData> recommendedQuestions = new ArrayList<>();
    /**
     * Shared by reference with similarAdapter under the same rule as recommendedQuestions.
     */
    private List<PProblemDetailData.SimilarQuestions> similarQuestions = new ArrayList<>();
    /**
     * Set from the reply in showResult and compared there to pick the solved or unsolved layout.
     */
    private int resolutionStatus;
    private ImageView problemImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_nanti_feed_back);

        context = this;

        Intent mIntent = getIntent();
        // Without an intent, or below without a problemId, onCreate returns before initViews. No
        // view field is bound, no adapter is built and no request is sent.
        if (mIntent == null) return;

        problemId = mIntent.getStringExtra("problemId");
        imageUrl = mIntent.getStringExtra("image_url");

        LogUtils.Logger.log("PNantiFeedBackActivity", "onCreate: mProblemId = " + problemId);

        if (TextUtils.isEmpty(problemId)) return;

        // Created before initViews because the picture's click listener set up there uses it.
        imagePreviewHelper = new ShowImageUtil(context);

        initViews();
        // Must come after initViews, because both callbacks touch loadingLayout and showResult
        // fills the adapters' lists.
        requestData();

    }

    /**
     * Sends {"problemPictureId": problemId} as a UTF-8 JSON body together with the user's token.
     * The transformer keeps the network work off the main thread and delivers both callbacks on
     * it, where they can change views.
     */
    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("problemPictureId", problemId);
        // Uses the gson instance inherited from BaseActivity; this class declares none of its own.
        String json = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitClient.getInstance().getApiService()
                .getProblemPictureDetail(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        // The loading overlay is hidden before parsing, so it goes away even when
                        // showResult returns early.
                        loadingLayout.setVisibility(View.GONE);
                        LogUtils.Logger.log("PNantiFeedBackActivity", "accept: data = " + data);
                        showResult(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // The base error handling runs first, then the overlay is hidden so a
                        // failed request does not leave the screen loading.
                        super.accept(t);
                        loadingLayout.setVisibility(View.GONE);
                        LogUtils.Logger.log("PNantiFeedBackActivity", "accept: throwable = " + t.getMessage());

                    }
                });

    }

    private void initViews() {
        problemImage = findViewById(R.id.iv_problem_image);
        teacherMessageView = findViewById(R.id.textView20f);
        loadingLayout = findViewById(R.id.rl_loading);
        teacherFeedbackLayout = findViewById(R.id.layout_teacher_feedback);
        bottomLayout = findViewById(R.id.layout_feedback_bottom);
        LinearLayout feedbackContainer = findViewById(R.id.layout_feedback_container);
        recommendList = findViewById(R.id.recycle_tuijian_list);
        recommendList.setFocusable(false);
        similarList = findViewById(R.id.recycle_similar_questions);
        similarList.setFocusable(false);
        recommendedLayout = findViewById(R.id.layout_recommend_exercises);
        similarLayout = findViewById(R.id.layout_similar_questions);
        solvedLayout = findViewById(R.id.layout_solved);
        statusImage = findViewById(R.id.iv_top_icon1);
        statusText = findViewById(R.id.tv_status);
        fileList = findViewById(R.id.rv_p_nanti_files);
        fileList.setFocusable(false);
        voiceList = findViewById(R.id.rv_p_nanti_voice);
        voiceList.setFocusable(false);

        // The file images scroll sideways in one row, while the voice clips and question lists
        // stack vertically.
        fileList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        voiceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recommendList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        similarList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        recommendAdapter = new RecommendAdapter(context, recommendedQuestions);
        similarAdapter = new SimilarQuestionAdapter(context, similarQuestions);

        recommendList.setAdapter(recommendAdapter);
        similarList.setAdapter(similarAdapter);

        voiceItems = new ArrayList<>();
        voiceAdapter = new VoiceAdapter(context, voiceItems);
        voiceList.setAdapter(voiceAdapter);

        fileItems = new ArrayList<>();
        fileAdapter = new HomeworkPictureAdapter(context, fileItems);
        fileList.setAdapter(fileAdapter);

        // Makes the picture area as tall as the screen is wide, for example 1080 px on a screen
        // 1080 px wide.
        problemImage.getLayoutParams().height = DisplayUtils.getScreenWidth(context);
        problemImage.requestLayout();

        // Shows the intent's picture at once; showResult later loads the server's path into the
        // same view.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(this, imageUrl, problemImage);
        }

        problemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageUrl is read when the click happens, so once showResult has run the preview
                // opens the server's path rather than the intent value.
                if (!TextUtils.isEmpty(imageUrl)) {
                    imagePreviewHelper.showImage(imageUrl);
                }
            }
        });
    }

    private void showResult(ApiResponse result) {
        // A reply code of "000" leaves the screen unchanged, and so does a missing data object or
        // a failed parse. Only the overlay, already hidden by the caller, changes.
        if ("000".equals(result.getCode())) return;
        JsonObject data = result.getData();
        if (data == null) return;
        PProblemDetailData detailData = gson.fromJson(data, PProblemDetailData.class);
        if (detailData == null) return;
        imageUrl = detailData.getProblemPicturePath();
        ImageLoader.loadImage(this, imageUrl, problemImage);
        resolutionStatus = detailData.getResolutionStatus();
        // Solved case: shows the solved banner with the finished icon and hides the bottom
        // question section. The feedback views keep whatever state the layout gave them.
        if (resolutionStatus == ProblemItemData.ALAYING) {
            solvedLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            statusImage.setImageResource(R.mipmap.finished);
            statusText.setText(R.string.already_solved);
        } else {
            solvedLayout.setVisibility(View.GONE);
            // The whole feedback block is hidden only when the message is empty and both lists are
            // null or empty. Otherwise each of the three parts is shown or hidden on its own.
            if (TextUtils.isEmpty(detailData.getTeacherMessage()) &&
                    (detailData.getVoiceKeyList() == null || detailData.getVoiceKeyList().size() < 1) &&
                    (detailData.getFileKeys() == null || detailData.getFileKeys().size() < 1)) {
                teacherFeedbackLayout.setVisibility(View.GONE);
            } else {
                teacherFeedbackLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(detailData.getTeacherMessage())) {
                    teacherMessageView.setVisibility(View.GONE);
                } else {
                    teacherMessageView.setVisibility(View.VISIBLE);
                    teacherMessageView.setText(detailData.getTeacherMessage());
                }

                if (detailData.getVoiceKeyList() != null && detailData.getVoiceKeyList().size() >= 1) {
                    voiceList.setVisibility(View.VISIBLE);
                    // Cleared first so the list holds only this reply's clips, even if showResult
                    // runs again.
                    voiceItems.clear();
                    for (JsonElement element : detailData.getVoiceKeyList()) {
                        VoiceData voiceData = gson.fromJson(element, VoiceData.class);
                        voiceItems.add(voiceData);
                    }
                    voiceAdapter.notifyDataSetChanged();
                } else {
                    voiceList.setVisibility(View.GONE);
                }

                if (detailData.getFileKeys() != null && detailData.getFileKeys().size() >= 1) {
                    fileList.setVisibility(View.VISIBLE);
                    fileItems.clear();
                    for (JsonElement element : detailData.getFileKeys()) {
                        ZuoyeMohuData fileData = new ZuoyeMohuData();
                        // Only the "imagekey" string of each entry is kept. Each entry must be a
                        // JSON object holding that key, or the Gson accessors throw inside the
                        // subscriber.
                        fileData.setFileKey(element.getAsJsonObject().get("imagekey").getAsString());
                        fileItems.add(fileData);
                    }
                    fileAdapter.notifyDataSetChanged();
                } else {
                    fileList.setVisibility(View.GONE);
                }
            }

            // The two flags record whether each question section ended up hidden, so the bottom
            // container can be hidden when both are.
            boolean isRecomendHiden = true;
            if (detailData.getRecommendedQuestions() != null && detailData.getRecommendedQuestions().size() > 0) {
                recommendedLayout.setVisibility(View.VISIBLE);
                isRecomendHiden = false;
                // Appended without clearing, so the adapter's list grows by the number of items in
                // this reply.
                recommendedQuestions.addAll(detailData.getRecommendedQuestions());
                recommendAdapter.notifyDataSetChanged();
            } else {
                recommendedLayout.setVisibility(View.GONE);
            }

            boolean isSimilarHiden = true;
            if (detailData.getSimilarQuestions() != null && detailData.getSimilarQuestions().size() > 0) {
                similarLayout.setVisibility(View.VISIBLE);
                isSimilarHiden = false;
                // Appended the same way as the recommended questions, with no clear first.
                similarQuestions.addAll(detailData.getSimilarQuestions());
                similarAdapter.notifyDataSetChanged();
            } else {
                similarLayout.setVisibility(View.GONE);
            }
            // For example, 2 recommended and 0 similar questions gives false and true, so the
            // bottom section stays visible. It is hidden only when both lists came back null or
            // empty.
            if (isSimilarHiden && isRecomendHiden) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter is not created when onCreate returned early
        if (voiceAdapter != null) {
            // Resets voice playback whenever the screen stops being visible.
            voiceAdapter.resetPlayback();
        }
    }

    /**
     * Binds each recommended question through BaseAdapter2 using item_recommend_edu_layout. The
     * question, the options and the analysis are each hidden when empty; otherwise HtmlTextLoader
     * renders them as HTML, always with the value 320.
     */
    class RecommendAdapter extends BaseAdapter2<PProblemDetailData.RecommendEdData> {

        public RecommendAdapter(Context ctx, List<PProblemDetailData.RecommendEdData> datas) {
            super(ctx, R.layout.item_recommend_edu_layout, datas);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, PProblemDetailData.RecommendEdData itemData, int position) {

        }

        @Override
        public void bindItemData(BaseViewHolder holder, PProblemDetailData.RecommendEdData itemData, int position) {
            TextView questionView = (TextView) holder.getView(R.id.rcommonQuestiontv);
            TextView optionView = (TextView) holder.getView(R.id.rcommendOptiontv);
            TextView analysisView = (TextView) holder.getView(R.id.rcommendAnalysistv);
            if (TextUtils.isEmpty(itemData.getQuestion())) {
                questionView.setVisibility(View.GONE);
            } else {
                questionView.setVisibility(View.VISIBLE);
                HtmlTextLoader.setHtmlText(PNantiFeedBackActivity.this, questionView, itemData.getQuestion(), 320);
            }
            if (TextUtils.isEmpty(itemData.getOptionContent())) {
                optionView.setVisibility(View.GONE);
            } else {
                optionView.setVisibility(View.VISIBLE);
                HtmlTextLoader.setHtmlText(PNantiFeedBackActivity.this, optionView, itemData.getOptionContent(), 320);
            }
            if (TextUtils.isEmpty(itemData.getAnalysis())) {
                // For the analysis, the whole rcommendAnalysislayout container is hidden, not just
                // its text view.
                holder.setVisibility(R.id.rcommendAnalysislayout, View.GONE);
            } else {
                holder.setVisibility(R.id.rcommendAnalysislayout, View.VISIBLE);
                HtmlTextLoader.setHtmlText(PNantiFeedBackActivity.this, analysisView, itemData.getAnalysis(), 320);
            }
        }
    }

    /**
     * A plain RecyclerView adapter over the activity's similarQuestions list. Each row renders the
     * question as HTML and, below it, the analysis values in a wrapping flex list.
     */
    class SimilarQuestionAdapter extends RecyclerView.Adapter<SimilarQuestionAdapter.SimilarViewHolder> {
        private List<PProblemDetailData.SimilarQuestions> questions;

        public SimilarQuestionAdapter(Context context, List<PProblemDetailData.SimilarQuestions> items) {
            this.questions = items;
        }

        @Override
        public SimilarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_item_layout, parent, false);
            return new SimilarViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(SimilarViewHolder holder, int position) {
            PProblemDetailData.SimilarQuestions simQuestion = questions.get(position);
            HtmlTextLoader.setHtmlText(PNantiFeedBackActivity.this, holder.questionText, simQuestion.getQuestion(), 320);

            // Joins the value lists of every answer into one ordered list, skipping null or empty
            // ones. For example, answers with 2, 0 and 3 values give 5 cells.
            List<PProblemDetailData.Value> similarIntentList = new ArrayList<>();
            if (simQuestion.getAnalysisJsonList() != null && simQuestion.getAnalysisJsonList().size() > 0) {
                for (PProblemDetailData.Anwser answer : simQuestion.getAnalysisJsonList()) {
                    if (answer.getList() != null && answer.getList().size() > 0) {
                        similarIntentList.addAll(answer.getList());
                    }
                }
            }

            if (similarIntentList.size() > 0) {
                holder.analysisLayout.setVisibility(View.VISIBLE);
                // A new wrapping, row-direction flex layout and a new adapter are built on every
                // bind, so a recycled row never shows the previous question's values.
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
                layoutManager.setFlexWrap(FlexWrap.WRAP);
                layoutManager.setFlexDirection(FlexDirection.ROW);
                layoutManager.setAlignItems(AlignItems.STRETCH);
                layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                holder.analysisList.setLayoutManager(layoutManager);
                AnalysisAdapter analysisAdapter = new AnalysisAdapter(context, similarIntentList);
                holder.analysisList.setAdapter(analysisAdapter);
            } else {
                holder.analysisLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows rather than throwing.
            return questions == null ? 0 : questions.size();
        }

        class SimilarViewHolder extends RecyclerView.ViewHolder {
            private TextView questionText;
            private RecyclerView analysisList;
            private LinearLayout analysisLayout;

            public SimilarViewHolder(View itemView) {
                super(itemView);
                questionText = itemView.findViewById(R.id.tv_similar_question_text);
                analysisList = itemView.findViewById(R.id.rv_similar_analysis_list);
                analysisLayout = itemView.findViewById(R.id.ll_similar_analysis);

            }
        }

        /**
         * Shows one analysis value per cell: type 2 as an image sized from its style, and any
         * other type as text.
         */
        class AnalysisAdapter extends RecyclerView.Adapter<AnalysisAdapter.AnalysisViewHolder> {
            private List<PProblemDetailData.Value> values;

            public AnalysisAdapter(Context context, List<PProblemDetailData.Value> items) {
                this.values = items;
            }

            @Override
            public AnalysisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intent_layout, null);
                return new AnalysisViewHolder(inflate);
            }

            @Override
            public void onBindViewHolder(AnalysisViewHolder holder, int position) {
                PProblemDetailData.Value value = values.get(position);
                // Both views' visibility is set on every bind because holders are reused between
                // image cells and text cells.
                if (value.getType() == 2) {
                    holder.valueText.setVisibility(View.GONE);
                    holder.valueImage.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = holder.valueImage.getLayoutParams();
                    // The style must be a JSON object with an integer "width". That width is used
                    // as dp and capped at 280, so 300 becomes 280 dp and 200 stays 200 dp.
                    JsonObject styleObject = value.getStyle().getAsJsonObject();
                    int width = styleObject.get("width").getAsInt();
                    lp.width = DisplayUtils.dp2px(context, width >= 280 ? 280 : width);
                    holder.valueImage.setLayoutParams(lp);
                    // For image cells, getValue() is passed to the loader as the image source.
                    ImageLoader.load(context, value.getValue(), holder.valueImage);
                } else {
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.valueImage.setVisibility(View.GONE);
                    holder.valueText.setText(value.getValue());
                }
            }

            @Override
            public int getItemCount() {
                // A null list counts as zero cells.
                return values == null ? 0 : values.size();
            }

            class AnalysisViewHolder extends RecyclerView.ViewHolder {
                private ImageView valueImage;
                private EditText valueText;

                public AnalysisViewHolder(View itemView) {
                    super(itemView);
                    valueText = itemView.findViewById(R.id.et_item_text);
                    valueImage = itemView.findViewById(R.id.iv_item_image);
                }
            }
        }
    }
}

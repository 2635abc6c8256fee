/*
 * Shows recommended practice questions for the knowledge points in a study report by building one
 * HTML page and loading it into a WebView, and can export that page as a PDF to send as a WeChat
 * file message. onCreate reads the request parameters from the intent, binds views and listeners,
 * then makes the first request. Each successful response appends its questions to trainDataList
 * and rebuilds the whole page from that list. The two tabs render the same list, and the second
 * adds analysis and answers. The mastery list the server returns replaces the one sent, so the
 * next load-more asks for questions based on it. Export reads htmlBuilder, so it captures
 * whichever tab was rendered last.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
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
import com.bralavio.user.Parent.Data.FileKeyInfo;
import com.bralavio.user.Parent.Data.StudyReportData;
import com.bralavio.user.Parent.Data.TrainData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.PdfUtil;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoQuestionActivity extends BaseActivity {

    /**
     * Log tag for every Logger call in this activity.
     */
    private String tag = "OrganRecoQuestionActivity";
    private Context context;
    private ImageView ivBack;
    private TextView tvShare;
    private LinearLayout layoutLoadMore;
    private RelativeLayout layoutLoading;
    private NestedScrollView scrollContent;
    private WebView webView;
    private TextView tvLoadMore;
    private GifView gifLoading;
    /**
     * 0 means the initial load and each load-more click adds 1, while a tab switch resets it to 0;
     * it is never sent to the server and only decides whether an empty result shows the empty
     * layout.
     */
    private int page = 0;
    /**
     * Only ever appended to, so after two load-mores it holds the sections from all three
     * responses in arrival order.
     */
    private List<TrainData> trainDataList = new ArrayList<>();//训练和推荐的题目
    /**
     * Replaced by the intent extra in readIntentExtras, sent with every request, and then refilled
     * with the list the server returns.
     */
    private List<StudyReportData.KnowledgePointMasteryListBean> masteryList = new ArrayList<>();//知识点
    /**
     * Holds the markup of the last buildHtml call; createPdf reads it on a worker thread to
     * produce the PDF.
     */
    private StringBuilder htmlBuilder = new StringBuilder();
    private String vipId, subject;
    private String beginTime, endTime;
    private LinearLayout layoutTabSecond, layoutTabFirst, layoutEmpty;
    private TextView tvTabSecond, tvTabFirst, indicatorFirst, indicatorSecond;
    private ImageView ivShare;
    /**
     * Set by either share control before exporting and cleared in both result callbacks, so a
     * second tap during an export does nothing.
     */
    private boolean isExporting = false;//正在导出pdf
    /**
     * True while the second tab is selected; buildHtml then adds analysis and answer blocks, and
     * the load-more link stays hidden.
     */
    private boolean showAnalysis = false;//是否显示答案和解析
    /**
     * True only when the last successful response carried a non-empty mastery list; the first tab
     * uses it to decide whether to offer load-more again.
     */
    private boolean hasMastery = false;//可否加载更多推荐

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order because requestTrainData uses the extras, and the listeners
        // and response callbacks both need the views that initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reco_question);
        // Kept for toasts and for PdfUtil, which runs on a background thread.
        context = this;
        readIntentExtras();
        initViews();
        setListeners();
        requestTrainData();
    }

    private void setListeners() {
        layoutTabFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab that is already selected does nothing, so the page is not
                // rebuilt.
                if (!layoutTabFirst.isSelected()) {
                    layoutTabFirst.setSelected(true);
                    layoutTabSecond.setSelected(false);
                    tvTabFirst.setTextColor(getResources().getColor(R.color.theme_blue_text));
                    indicatorFirst.setVisibility(View.VISIBLE);
                    tvTabSecond.setTextColor(getResources().getColor(R.color.reco_tab_text_normal));
                    indicatorSecond.setVisibility(View.INVISIBLE);
                    // Switching back to the first tab renders the cached list again with no
                    // analysis and makes no new request.
                    page = 0;
                    showAnalysis = false;
                    //控制“加载更多”的显示
                    if (hasMastery) {
                        tvLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        tvLoadMore.setVisibility(View.GONE);
                    }
                    buildHtml(trainDataList);
                }
            }
        });
        // The second tab shows the same questions with analysis and answers and never offers
        // load-more.
        layoutTabSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!layoutTabSecond.isSelected()) {
                    layoutTabFirst.setSelected(false);
                    layoutTabSecond.setSelected(true);
                    tvTabFirst.setTextColor(getResources().getColor(R.color.reco_tab_text_normal));
                    indicatorFirst.setVisibility(View.INVISIBLE);
                    tvTabSecond.setTextColor(getResources().getColor(R.color.theme_blue_text));
                    indicatorSecond.setVisibility(View.VISIBLE);
                    page = 0;
                    showAnalysis = true;
                    //控制“加载更多”的显示
                    tvLoadMore.setVisibility(View.GONE);
                    buildHtml(trainDataList);
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The text and icon share controls run the same guarded export.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isExporting) {
                    isExporting = true;
                    createPdf();
                }
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isExporting) {
                    isExporting = true;
                    createPdf();
                }
            }
        });
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incremented before the request so that an empty response is treated as a
                // load-more (page 1 or more) and the questions already shown are kept.
                page++;
                requestTrainData();
                // The link is swapped for the progress row, and every response path hides that row
                // again.
                tvLoadMore.setVisibility(View.GONE);
                layoutLoadMore.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_train_back);
        ivShare = findViewById(R.id.iv_share_title);
        tvShare = findViewById(R.id.tv_share_title);
        webView = findViewById(R.id.wv_train_question);
        tvLoadMore = findViewById(R.id.tv_train_question_load_more);
        layoutLoadMore = findViewById(R.id.layout_train_question_load_more);
        tvTabFirst = findViewById(R.id.tv_recommend_tab_one);
        indicatorFirst = findViewById(R.id.indicator_tab_one);
        tvTabSecond = findViewById(R.id.tv_recommend_tab_two);
        indicatorSecond = findViewById(R.id.indicator_tab_two);
        layoutTabSecond = findViewById(R.id.layout_recommend_tab_two);
        layoutTabFirst = findViewById(R.id.layout_recommend_tab_one);
        layoutEmpty = findViewById(R.id.layout_recommend_empty);
        scrollContent = findViewById(R.id.scroll_recommend);
        layoutLoading = findViewById(R.id.layout_recommend_loading);
        gifLoading = findViewById(R.id.gif_recommend_loading);
        gifLoading.setImageResource(R.drawable.loading_gif_frame);
    }

    private void readIntentExtras() {
        vipId = getIntent().getStringExtra("vipId");
        // Unchecked cast of the serializable extra; the list object from the intent becomes the
        // one sent in requests.
        masteryList = (List<StudyReportData.KnowledgePointMasteryListBean>)
                getIntent().getSerializableExtra("list");
        subject = getIntent().getStringExtra("subject");
        beginTime = getIntent().getStringExtra("begintime");
        endTime = getIntent().getStringExtra("endtime");
    }

    /**
     * Posts the same JSON map on every call, and only masteryList changes between calls because
     * each response replaces it. The page counter is not part of the body, so what a load-more
     * returns depends on the mastery list alone. Gson serializes the map, and the user token goes
     * along with the call.
     */
    private void requestTrainData() {
        Map<String, Object> map = new HashMap<>();
        map.put("knowledgePointMasteryList", masteryList);
        map.put("subject", subject);
        map.put("vipId", vipId);
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                BaseActivity.gson.toJson(map));
        // The callbacks below change views, and they run after RetrofitClient's scheduler
        // transformer is applied.
        RetrofitClient.getInstance().getApiService()
                .getTrainRecommendQuestionList(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        Logger.log(tag, "trainRecommendQuestionList data=" + response.toString());
                        // The full-screen loading view is hidden on every outcome, including the
                        // error callback.
                        layoutLoading.setVisibility(View.GONE);
                        if ("success".equals(response.getStatus())) {
                            JsonArray knowList = response.getData().getAsJsonArray("knowledgeList");
                            // Reset before parsing, so a response with no questions leaves
                            // load-more unavailable on the first tab.
                            hasMastery = false;
                            // page starts at 0 and the first load-more makes it 1. So an empty
                            // result on the initial load switches to the empty layout, and the
                            // method returns before anything is rendered.
                            if (knowList == null || knowList.size() <= 0) {
                                ToastUtils.showToast(context, getString(R.string.recommend_question_empty));
                                layoutLoadMore.setVisibility(View.GONE);
                                tvLoadMore.setVisibility(View.GONE);
                                if (page < 1) {//当是刷新操作时无改变也显示为空布局
                                    layoutEmpty.setVisibility(View.VISIBLE);
                                    scrollContent.setVisibility(View.GONE);
                                    return;
                                }
                            } else {
                                // When the response has questions, load-more is shown only on the
                                // first tab; the mastery check below can hide it again.
                                layoutLoadMore.setVisibility(View.GONE);
                                tvLoadMore.setVisibility(showAnalysis ? View.GONE : View.VISIBLE);
                            }
                            // Reached for a non-empty result, or for an empty load-more result,
                            // which adds nothing and re-renders the questions already listed.
                            layoutEmpty.setVisibility(View.GONE);
                            scrollContent.setVisibility(View.VISIBLE);
                            // Appends, so each load-more adds its knowledge sections after the
                            // earlier ones.
                            for (JsonElement element : knowList) {
                                trainDataList.add(BaseActivity.gson.fromJson(element, TrainData.class));
                            }
                            // The page is rebuilt from the whole accumulated list, not just the
                            // new items.
                            buildHtml(trainDataList);
                            // These mastery points become the body of the next load-more request.
                            JsonArray jsonArray = response.getData().getAsJsonArray("knowledgePointMasteryList");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                layoutLoadMore.setVisibility(View.GONE);
                                tvLoadMore.setVisibility(showAnalysis ? View.GONE : View.VISIBLE);
                                hasMastery = true;
                                // Cleared and refilled so that the next request sends exactly the
                                // server's list and not a union with the old one.
                                masteryList.clear();
                                for (JsonElement element : jsonArray) {
                                    StudyReportData.KnowledgePointMasteryListBean bean =
                                            BaseActivity.gson.fromJson(element, StudyReportData.KnowledgePointMasteryListBean.class);
                                    masteryList.add(bean);
                                }
                            } else {
                                // With no mastery points there is nothing to request next, so
                                // load-more is hidden and hasMastery stays false for later tab
                                // switches.
                                layoutLoadMore.setVisibility(View.GONE);
                                tvLoadMore.setVisibility(View.GONE);
                                hasMastery = false;
                            }
                        } else {
                            // A non-success status keeps the current content visible and shows
                            // load-more again on the first tab so the user can retry; page keeps
                            // any increment from the click.
                            ToastUtils.showToast(context, response.getMessage());
                            layoutEmpty.setVisibility(View.GONE);
                            scrollContent.setVisibility(View.VISIBLE);
                            layoutLoadMore.setVisibility(View.GONE);
                            tvLoadMore.setVisibility(showAnalysis ? View.GONE : View.VISIBLE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.log(tag, "trainRecommendQuestionList throwable=" + throwable.getMessage());
                        // The network-failure path leaves the views in the same state as a
                        // non-success status.
                        ToastUtils.showToast(context, getString(R.string.request_failed_retry));
                        layoutLoading.setVisibility(View.GONE);
                        layoutEmpty.setVisibility(View.GONE);
                        scrollContent.setVisibility(View.VISIBLE);
                        layoutLoadMore.setVisibility(View.GONE);
                        tvLoadMore.setVisibility(showAnalysis ? View.GONE : View.VISIBLE);
                    }
                });

    }

    /**
     * Writes a complete HTML document each time: a fixed head whose CSS classes are used below,
     * then one section per TrainData. Each section holds a knowledge header and a list of
     * questions. Each question has a row of tags, its content, optional analysis and answer, and a
     * container for its child questions. Any exception is caught and logged, and then htmlBuilder
     * holds markup only up to the failing item.
     */
    private void buildHtml(List<TrainData> list) {
        try {
            // A new builder on each call keeps rebuilds from piling onto the previous page, and
            // the field is replaced because createPdf reads it.
            htmlBuilder = new StringBuilder();
            htmlBuilder.append("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "\t<head>\n" +
                    "\t\t<meta charset='utf-8'/>\n" +
                    "\t\t<meta name='viewport' content='width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no' />\n" +
                    "\t\t<title></title>\n" +
                    "\t\t<style type='text/css'>\n" +
                    "\t\t\t* {\n" +
                    "\t\t\t\tmargin: 0px;\n" +
                    "\t\t\t\tpadding: 0px;\n" +
                    "\t\t\t}\n" +
                    "\t\t\tbody {\n" +
                    "\t\t\t\tpadding: 5px 10px;\n" +
                    "\t\t\t}\n" +
                    "\t\t\timg {\n" +
                    "\t\t\t\tmax-width: 100%;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.section {\n" +
                    "\t\t\t\tmargin: 6px auto;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.knowledge {\n" +
                    "\t\t\t\tborder-radius: 4px;\n" +
                    "\t\t\t\tbackground: #F1F3FA;\n" +
                    "\t\t\t\tpadding: 20px 12px;\n" +
                    "\t\t\t\tfont-size: 14px;\n" +
                    "\t\t\t\tcolor: #8489A3;\n" +
                    "\t\t\t\tmargin: 6px auto;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.question-list,\n" +
                    "\t\t\t.question-items {\n" +
                    "\t\t\t\twidth: 100%;\n" +
                    "\t\t\t\tmargin: 10px auto;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.question-li,\n" +
                    "\t\t\t.question-item {\n" +
                    "\t\t\t\twidth: 100%;\n" +
                    "\t\t\t\tmargin: 6px auto;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.question-content {\n" +
                    "\t\t\t\tfont-size: 16px;\n" +
                    "\t\t\t\tword-break: break-all;\n" +
                    "\t\t\t\tcolor: #393939;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.question-tips {\n" +
                    "\t\t\t\tmargin: 6px auto;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.question-tip {\n" +
                    "\t\t\t\tdisplay: inline-block;\n" +
                    "\t\t\t\tborder: solid 1px #000000;\n" +
                    "\t\t\t\tpadding: 2px 6px;\n" +
                    "\t\t\t\tborder-radius: 4px;\n" +
                    "\t\t\t\tfont-size: 12px;\n" +
                    "\t\t\t\tfont-weight: bold;\n" +
                    "\t\t\t\tcolor: #000000;\n" +
                    "\t\t\t\tmargin: 6px 3px;\n" +
                    "\t\t\t}\n" +
                    "\t\t\t.text-gray {\n" +
                    "\t\t\t\tcolor: #8489A3 !important;\n" +
                    "\t\t\t\tpadding-left: 18px !important;\n" +
                    "\t\t\t\tfont-size: 14px;\n" +
                    "\t\t\t}\n" +
                    "\t\t</style>\n" +
                    "\t</head>\n" +
                    "\t<body>");
            for (int i = 0; i < list.size(); i++) {//节
                TrainData trainData = list.get(i);
                htmlBuilder.append("<div class=\"section\">");
                // The knowledge name is inserted as HTML without escaping, the same as the
                // question text below.
                String knowId = "<div class=\"knowledge\">" + trainData.getKnowledgeName() + "</div>";
                htmlBuilder.append(knowId);
                htmlBuilder.append("<div class=\"question-list\">");
                for (int j = 0; j < trainData.getQuestionList().size(); j++) {//题
                    TrainData.QuestionListBean questionBean = trainData.getQuestionList().get(j);
                    htmlBuilder.append("<div class=\"question-li\">");
                    htmlBuilder.append("<div class=\"question-tips\">");
                    // The option type tag appears only when it is non-empty.
                    if (!TextUtils.isEmpty(questionBean.getOptionType())) {
                        String type = "<div class=\"question-tip\">" + questionBean.getOptionType() + "</div>";
                        htmlBuilder.append(type);
                    }
                    // Difficulty 1, 2 and 3 get the basic, medium and hard tags, and any other
                    // value gets no difficulty tag.
                    if (questionBean.getDifficulty() == 1) {
                        htmlBuilder.append("<div class=\"question-tip\">基础</div>");
                    } else if (questionBean.getDifficulty() == 2) {
                        htmlBuilder.append("<div class=\"question-tip\">中等</div>");
                    } else if (questionBean.getDifficulty() == 3) {
                        htmlBuilder.append("<div class=\"question-tip\">难题</div>");
                    }
                    htmlBuilder.append("</div>");
                    // Question text is server HTML that may contain img tags, so it passes through
                    // replaceImageSrc and is inserted as markup.
                    if (!TextUtils.isEmpty(questionBean.getQuestion())) {
                        htmlBuilder.append("<div class=\"question-content\">");
                        String question = replaceImageSrc(questionBean.getQuestion());
                        htmlBuilder.append(question);
                        htmlBuilder.append("</div><br/>");
                    }
                    // A parent question shows its own analysis and answer only when it has no
                    // children; otherwise each child shows its own below.
                    if (showAnalysis && (questionBean.getChildList() == null || questionBean.getChildList().size() <= 0)) {
                        htmlBuilder.append("<div class=\"question-content text-gray\">解析：</div>");
                        htmlBuilder.append("<div class=\"question-content text-gray\">");
                        // An empty or null analysis or answer is shown as the placeholder "略。"
                        // instead of leaving a blank block.
                        String analysis = !TextUtils.isEmpty(questionBean.getAnalysis()) ?
                                replaceImageSrc(questionBean.getAnalysis()) : "略。";
                        htmlBuilder.append(analysis);
                        htmlBuilder.append("</div>");
                        htmlBuilder.append("<div class=\"question-content text-gray\">答案：</div>");
                        htmlBuilder.append("<div class=\"question-content text-gray\">");
                        String optionAnswer = !TextUtils.isEmpty(questionBean.getOptionAnswer()) ?
                                replaceImageSrc(questionBean.getOptionAnswer()) : "略。";
                        htmlBuilder.append(optionAnswer);
                        htmlBuilder.append("</div><br/><br/>");
                    }
                    // The children container is written even when there are no children, so every
                    // question has the same nesting.
                    htmlBuilder.append("<div class=\"question-items\">");
                    // The null check sits in the loop condition, so a null child list yields an
                    // empty container and no exception.
                    for (int k = 0; questionBean.getChildList() != null && k < questionBean.getChildList().size(); k++) {
                        TrainData.QuestionListBean.ChildListBean childBean = questionBean.getChildList().get(k);
                        htmlBuilder.append("<div class=\"question-item\">");
                        htmlBuilder.append("<div class=\"question-tips\">");
                        if (!TextUtils.isEmpty(childBean.getOptionType())) {
                            String type = "<div class=\"question-tip\">" + childBean.getOptionType() + "</div>";
                            htmlBuilder.append(type);
                        }
                        if (childBean.getDifficulty() == 1) {
                            htmlBuilder.append("<div class=\"question-tip\">基础</div>");
                        } else if (childBean.getDifficulty() == 2) {
                            htmlBuilder.append("<div class=\"question-tip\">中等</div>");
                        } else if (childBean.getDifficulty() == 3) {
                            htmlBuilder.append("<div class=\"question-tip\">难题</div>");
                        }
                        htmlBuilder.append("</div>");
                        if (!TextUtils.isEmpty(childBean.getQuestion())) {
                            htmlBuilder.append("<div class=\"question-content\">");
                            String childQuestion = replaceImageSrc(childBean.getQuestion());
                            htmlBuilder.append(childQuestion);
                            htmlBuilder.append("</div><br/>");
                        }
                        // Child questions show analysis on the second tab whenever it is selected,
                        // with no condition on further nesting.
                        if (showAnalysis) {
                            htmlBuilder.append("<div class=\"question-content text-gray\">解析：</div>");
                            htmlBuilder.append("<div class=\"question-content text-gray\">");
                            String analysis = !TextUtils.isEmpty(childBean.getAnalysis()) ?
                                    replaceImageSrc(childBean.getAnalysis()) : "略。";
                            htmlBuilder.append(analysis);
                            htmlBuilder.append("</div>");
                            htmlBuilder.append("<div class=\"question-content text-gray\">答案：</div>");
                            htmlBuilder.append("<div class=\"question-content text-gray\">");
                            String optionAnswer = !TextUtils.isEmpty(childBean.getOptionAnswer()) ?
                                    replaceImageSrc(childBean.getOptionAnswer()) : "略。";
                            htmlBuilder.append(optionAnswer);
                            htmlBuilder.append("</div><br/><br/>");
                        }
                        htmlBuilder.append("</div>");
                    }
                    // Closes question-items, then question-li.
                    htmlBuilder.append("</div>");
                    htmlBuilder.append("</div>");
                }
                // Closes question-list, then section.
                htmlBuilder.append("</div>");
                htmlBuilder.append("</div>");
            }
            htmlBuilder.append("</body></html>");
            Logger.log(tag, "h5 content=" + htmlBuilder);
            // A null base URL makes the WebView use about:blank as the document base.
            webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);
        } catch (Exception e) {
            Logger.log(tag, e.getMessage());
        }
    }

    /**
     * Removes the spaces around the equals sign after src, but only for the first pattern found in
     * the chain, which is applied to every occurrence. For "<img src = a.png><img src= b.png>" the
     * first branch gives "<img src=a.png><img src= b.png>" and the second tag keeps its space.
     * "src = " must be checked before "src =", because replacing "src =" in "src = a" would leave
     * "src= a".
     */
    private String replaceImageSrc(String text) {
        //去除src标签中的空格
        if (text.contains("src = ")) {
            text = text.replace("src = ", "src=");
        } else if (text.contains("src =")) {
            text = text.replace("src =", "src=");
        } else if (text.contains("src= ")) {
            text = text.replace("src= ", "src=");
        }
        Logger.log(tag, "replaceQuestion data=" + text);
        return text;
    }

    /**
     * Set on the export worker thread and read by shareToWeChat on the callback thread after a
     * successful export; it always points at the newest export.
     */
    File pdfFile;

    /**
     * Shows a loading dialog, then runs the export on a new plain Thread started inside the
     * Observable. The Observable emits exactly one value, the PdfUtil result, or one error, and
     * never completes. The callback shares the file only when the result is true, and both
     * callbacks dismiss the dialog and clear isExporting.
     */
    private void createPdf() {
        showLoading("");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // One timestamp is used as the millisecond file name and, once
                            // formatted, as the record's time.
                            Long time = System.currentTimeMillis();
                            FileKeyInfo fileKeyInfo = new FileKeyInfo();
                            fileKeyInfo.setType("print_pdf");
                            fileKeyInfo.setTime(DateUtils.formatTime(time));
                            fileKeyInfo.setUserInfo(UserPrefs.getVipId());
                            // Naming by milliseconds gives each export its own file in the print
                            // directory.
                            pdfFile = new File(StoragePaths.printDir, time + ".pdf");
                            // The parent directories and an empty file are created before PdfUtil
                            // writes to the path.
                            if (!MediaFileUtils.fileExists(pdfFile)) {
                                pdfFile.getParentFile().mkdirs();
                                pdfFile.createNewFile();
                            }
                            // Reads the page from the last buildHtml, so the PDF matches the tab
                            // rendered at that time.
                            boolean success = PdfUtil.generatePdf(context, pdfFile.getAbsolutePath(),
                                    htmlBuilder.toString());
                            Logger.log(tag, "file path:" + pdfFile.getAbsolutePath());
                            // The record is saved whether generation returned true or false; only
                            // an exception skips it.
                            fileKeyInfo.setLocalFileKey(pdfFile.getAbsolutePath());
                            fileKeyInfo.setFileKey("train_question");
                            fileKeyInfo.setDescribe(getString(R.string.recommend_question_title));
                            fileKeyInfo.setSubject(subject);
                            fileKeyInfo.save();
                            // A false result still reaches the callback, which then clears the
                            // flag without sharing.
                            emitter.onNext(success);
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                }).start();
            }
        }).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        dismissLoading();
                        if (success) {
                            shareToWeChat();
                        }
                        isExporting = false;
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        isExporting = false;
                        Logger.log(tag, "createTrainPdfForPage throwable=" + throwable.getMessage());
                    }
                });
    }

    /**
     * Uses the plain title, or the range title formatted with beginTime and endTime when beginTime
     * is non-empty, and adds ".pdf" so WeChat shows a file name with the extension. The file
     * message goes to the WeChat chat-session scene through the app-wide API object.
     */
    private void shareToWeChat() {
        String title = getString(R.string.recommend_question_title);
        if (!TextUtils.isEmpty(beginTime)) {
            title = String.format(getString(R.string.recommend_question_title_range), beginTime, endTime);
        }
        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = pdfFile.getAbsolutePath();
        WXMediaMessage wxMediaMessage = new WXMediaMessage(fileObject);
        wxMediaMessage.title = title + ".pdf";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        SSApplication.wxApi.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        // The WebView's children are removed, it is destroyed and its reference cleared before the
        // activity's own teardown.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows the wrong-book pictures for one wrong-question record. onCreate reads the record and sets
 * the title, then loadQuestions asks for the entries of that day and subject. showQuestions
 * filters those entries by homework id and turns each picture into HTML for the web view. The
 * question field set in onCreate is read by both later steps. A failed request or an empty result
 * shows the empty view instead of the page.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.Parent.Data.WrongQuestionData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * The wrong questions of one homework (extra "data", a WrongQuestionData from the wrong-question
 * history): the wrong-book entries of that homework's day are asked for, those of the homework
 * are kept, and each picture is shown in the web view with the numbers of its wrong questions.
 */
public class CheckQuestionWebActivity extends BaseActivity {

    /**
     * The picture paths in the wrong book are relative to the image host.
     */
    private static final String IMAGE_HOST = "https://img.app.example/";

    private WebView webView;
    private TextView emptyView;
    private WrongQuestionData question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_question_web);
        CommenToolBar toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.check_question_web);
        emptyView = (TextView) findViewById(R.id.check_question_empty);

        // Without the record there is nothing to ask for, so the screen closes at once. The return
        // keeps loadQuestions from running with a null question.
        question = (WrongQuestionData) getIntent().getSerializableExtra("data");
        if (question == null) {
            finish();
            return;
        }
        // A null subject would print as "null" in the title, so it is replaced by an empty string.
        String subject = TextUtils.isEmpty(question.getSubject()) ? "" : question.getSubject();
        toolBar.setTitleText(String.format(getString(R.string.screens_check_question_title), subject));
        loadQuestions();
    }

    private void loadQuestions() {
        // The loading indicator is dismissed first in both the success branch and the error
        // branch.
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("homeworkId", question.getHomeworkId());
        params.put("subject", question.getSubject());
        // The homework's day bounds the wrong-book entries asked for.
        params.put("beginDate", question.getHomeworkTime());
        params.put("endDate", question.getHomeworkTime());
        // Only the first page of up to 100 entries is fetched, so entries beyond the hundredth for
        // that day are not shown.
        params.put("pageNo", 1);
        params.put("pageSize", 100);
        RetrofitClient.getInstance().getApiService()
                .getWrongBookQuestionList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        Logger.d("CheckQuestionWebActivity", "questions: " + response);
                        JsonObject data = response.getData();
                        // A reply with no data, no list key, or a list that is not an array is
                        // treated as an empty list, which leads to the empty view.
                        JsonArray list = data != null && data.has("list") && data.get("list").isJsonArray()
                                ? data.get("list").getAsJsonArray() : new JsonArray();
                        showQuestions(list);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        // An error is handled like an empty reply, after the base consumer's own
                        // handling, so the user sees the empty view rather than a blank page.
                        showQuestions(new JsonArray());
                    }
                });
    }

    private void showQuestions(JsonArray list) {
        StringBuilder body = new StringBuilder();
        int pictures = 0;
        for (JsonElement element : list) {
            PCuotiData entry = gson.fromJson(element, PCuotiData.class);
            // The reply covers the whole day and subject, so entries from other homework on that
            // day are skipped. When the record has no homework id, every entry is kept.
            if (!TextUtils.isEmpty(question.getHomeworkId()) && !question.getHomeworkId().equals(entry.getHomeworkId())) {
                continue;
            }
            if (!TextUtils.isEmpty(entry.getKnowledgeAlias())) {
                body.append("<h4>").append(TextUtils.htmlEncode(entry.getKnowledgeAlias())).append("</h4>");
            }
            // An entry without pictures still adds its heading but counts nothing. If every entry
            // lacks pictures, the empty view is shown and the headings are dropped.
            if (entry.getPictureList() == null) {
                continue;
            }
            for (JsonElement pictureElement : entry.getPictureList()) {
                PCuotiData.PictureList picture = gson.fromJson(pictureElement, PCuotiData.PictureList.class);
                String numbers = questionNumbers(picture.getQuestionJson());
                if (!TextUtils.isEmpty(numbers)) {
                    // The numbers line, like every text value put into the page, is HTML-escaped,
                    // so characters such as < or & in the data cannot break the markup.
                    body.append("<p>").append(TextUtils.htmlEncode(
                            String.format(getString(R.string.screens_check_question_numbers), numbers))).append("</p>");
                }
                if (!TextUtils.isEmpty(picture.getPictureUrl())) {
                    body.append("<img style=\"width:100%\" src=\"").append(TextUtils.htmlEncode(picture.getPictureUrl())).append("\"/>");
                }
                // Counted even when the picture has no url, so the page still appears with only
                // headings and numbers in that case.
                pictures++;
            }
        }
        if (pictures == 0) {
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        String heading = question.getHomeworkTime() + "  " + (question.getWeekOfHomeworkTime() == null ? "" : question.getWeekOfHomeworkTime());
        String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>" + TextUtils.htmlEncode(heading) + "</h3>" + body + "</body></html>";
        // With the image host as base url, the relative picture paths in the src attributes
        // resolve against it; a/1.jpg loads from the host followed by a/1.jpg.
        webView.loadDataWithBaseURL(IMAGE_HOST, html, "text/html", "utf-8", null);
    }

    /**
     * The question numbers marked on one picture, e.g. {"questions":[1,3]} gives "1、3".
     */
    private String questionNumbers(JsonElement questionJson) {
        if (questionJson == null || !questionJson.isJsonObject()) {
            return "";
        }
        JsonElement questions = questionJson.getAsJsonObject().get("questions");
        if (questions == null || !questions.isJsonArray()) {
            return "";
        }
        StringBuilder numbers = new StringBuilder();
        for (JsonElement number : questions.getAsJsonArray()) {
            if (numbers.length() > 0) {
                numbers.append("、");
            }
            // getAsString turns number and string elements into text alike, so [2,"5a"] gives
            // "2、5a"; an element that is a JSON object throws instead.
            numbers.append(number.getAsString());
        }
        return numbers.toString();
    }
}

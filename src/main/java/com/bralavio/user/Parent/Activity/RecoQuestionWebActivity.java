/*
 * Shows a generated report as a PDF in two variants, one with answers and one without, chosen by
 * two tabs, and lets the user share it through the WeChat SDK. onCreate binds the views, reads the
 * intent extras and creates the request map, then simulates a tap on the no-answer tab. The tap
 * handler marks a tab selected and calls fetchReport, whose reply feeds loadPdf, which renders a
 * cached file or downloads it first. The fields pdfUrl, pdfPath and timestamp are written by
 * fetchReport and loadPdf and read later by shareToWeChat when the share area is tapped, so
 * sharing reflects whichever reply was handled last.
 */
package com.bralavio.user.Parent.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DownloadUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成报告
 */

public class RecoQuestionWebActivity extends BaseActivity {

    /**
     * Selection state of this tab decides which variant is shown: loadPdf reads it for the cache
     * file name and fetchReport reads the answer tab to drop stale replies.
     */
    private TextView noAnswerTab;//未找到答案
    private TextView noAnswerIndicator;
    private TextView answerTab;//找到答案
    private TextView answerIndicator;
    /**
     * Full download URL of the current report, or empty when the last reply carried no key;
     * shareIfReady refuses to share while it is empty.
     */
    private String pdfUrl;

    private PDFView pdfView;
    private String vipId;
    private String subject; // 科目
    private String beginTime;
    private String endTime;

    /**
     * Local path of the PDF last loaded from cache or download; shareToWeChat sends the file
     * itself when this points to a usable file, else falls back to a link.
     */
    private String pdfPath;
    private Context context;

    private String logTag = "RecoQuestionWebActivity";
    /**
     * Report timestamp from the last reply, formatted into share titles and descriptions.
     */
    private String timestamp;
    /**
     * Request body map reused by every fetchReport call and cleared first; it is created in
     * onCreate before the first simulated tab tap needs it.
     */
    private Map<String, Object> params;

    private LinearLayout pdfLayout;
    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;

    /**
     * Cache name is printingId plus 0 when the no-answer tab is selected, else 1; for printingId
     * "p7" on the no-answer tab this gives printDir/p70.pdf, so both variants of one report are
     * cached side by side.
     */
    private void loadPdf(final String url, final String printingId) {
        // 从缓存中加载
        String storePath = StoragePaths.printDir + "/" + printingId + (noAnswerTab.isSelected() ? 0 : 1) + ".pdf";
        final File file = new File(storePath);
        // A zero-length file counts as missing, so an empty file left by an earlier attempt leads
        // to a fresh download instead of a render.
        if (file.exists() && file.length() > 0) {
            loadingLayout.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            pdfView.setClickable(true);
            pdfPath = file.getAbsolutePath();
            Logger.info(logTag, "path" + file.getAbsolutePath());
            PDFView.Configurator configurator = pdfView.fromFile(file);
            configurator.defaultPage(0);
            // 加载异常，回调onError
            configurator.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Logger.info(logTag, "PDF locad error" + t.getMessage());
                    // 删除错误文件，重新下载
                    MediaFileUtils.deleteFile(file);
                    loadPdf(url, printingId);
                }
            });
            configurator.load();
        } else {  // 下载文件
            loadingLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            pdfView.setClickable(false);
            // The success and failure callbacks post their view changes with runOnUiThread so they
            // run on the main thread whatever thread the callback arrives on; progress is only
            // logged.
            DownloadUtil.download(url, storePath, new DownloadUtil.DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    Logger.info(logTag, "onDownloading: " + progress);
                }

                @Override
                public void onSuccess(final String path) {
                    // Recorded before the render is posted, so a share tapped right after the
                    // download can already send the file.
                    pdfPath = path;
                    Logger.debug(logTag, "onDownloadSuccess: " + path);
                    runOnUiThread(new Runnable() { // 切换到主线程操作
                        @Override
                        public void run() {
                            emptyLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            pdfView.setVisibility(View.VISIBLE);
                            pdfView.setClickable(true);
                            PDFView.Configurator configurator = pdfView.fromFile(new File(path));
                            configurator.defaultPage(0);
                            configurator.onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    loadingLayout.setVisibility(View.GONE);
                                    pdfView.setVisibility(View.GONE);
                                    pdfView.setClickable(false);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            configurator.load();
                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    runOnUiThread(new Runnable() { // 切换到主线程操作
                        @Override
                        public void run() {
                            // make it empty
                            loadingLayout.setVisibility(View.GONE);
                            pdfView.setVisibility(View.GONE);
                            pdfView.setClickable(false);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    Logger.info(logTag, "onDownloadFailed: " + error);
                }
            });
        }
    }

    /**
     * 读取请求的extras参数
     */
    private void readIntentExtras() {
        // Keys are case-sensitive ("begintime", "endtime"); an absent extra leaves the field null,
        // and that null goes into the request map as is.
        vipId = getIntent().getStringExtra("vipId");
        List list = (List) getIntent().getSerializableExtra("list");
        subject = getIntent().getStringExtra("subject");
        beginTime = getIntent().getStringExtra("begintime");
        endTime = getIntent().getStringExtra("endtime");
    }

    /**
     * Must run before any tab or layout field is used; onCreate calls it before the first tab tap.
     */
    @SuppressLint("JavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void bindViews() {
        noAnswerTab = (TextView) findViewById(R.id.tv_no_answer);
        noAnswerIndicator = (TextView) findViewById(R.id.tv_no_answer_indicator);

        answerTab = (TextView) findViewById(R.id.tv_answer);
        answerIndicator = (TextView) findViewById(R.id.tv_answer_indicator);
        pdfView = (PDFView) findViewById(R.id.pdf_viewer);
        pdfLayout = (LinearLayout) findViewById(R.id.ll_pdf);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingGif = (GifView) findViewById(R.id.loading_gif);
        loadingGif.setImageResource(R.drawable.report_loading);
    }

    /**
     * An empty pdfUrl means no report key has arrived yet or the last reply had none, so a toast
     * replaces the share and the loading indicator shown by doClick is hidden here.
     */
    private void shareIfReady() throws Exception {
        if (TextUtils.isEmpty(pdfUrl)) {
            ToastUtils.showToast(context, getString(R.string.report_generate_fail));
            dismissLoading();
        } else {
            shareToWeChat();
        }
    }


    /**
     * answer is 1 to request the report with answers and 0 without; the reply either shows the
     * empty state or builds pdfUrl and hands it to loadPdf.
     */
    private void fetchReport(final int answer, int needDownloadPdf) {
        params.clear();
        params.put("vipId", vipId);
        params.put("subject", subject);
        params.put("containAnswer", answer); // 是否包含答案（1:包含,0:不包含）
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        RetrofitClient.getInstance()
                .getApiService()
                .getTrainRecommendQuestionList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // Drops replies for a tab that is no longer selected: after tapping
                        // answers (1) then quickly no-answer (0), the late reply for 1 meets
                        // answerTab unselected, 1 != 0, and is ignored so it cannot overwrite the
                        // newer view.
                        if (answer != (answerTab.isSelected() ? 1 : 0)) {
                            return;
                        }
                        if ("success".equals(response.getStatus())) {
                            // Cleared on every successful response for the selected tab, so an
                            // empty key leaves nothing to share and an earlier tab's URL is never
                            // shared by mistake.
                            pdfUrl = "";
                            pdfPath = null;
                            String key = response.getData().get("pdfUrl").getAsString();
                            if (TextUtils.isEmpty(key)) {
                                loadingLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                pdfView.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                pdfView.setVisibility(View.GONE);
                                // The share area is shown only once a report key exists.
                                setPdfLayoutVisible(1);
                                // The server returns a relative key; the full URL is formed by
                                // prefixing a fixed host.
                                pdfUrl = "https://api.app-host.example/" + key;
                                String printingId = response.getData().get("printingId").getAsString();
                                timestamp = response.getData().get("timestamp").getAsString();
                                loadPdf(pdfUrl, printingId);
                            }
                        } else {
                            // A non-success status shows the server message and the empty state
                            // instead of the PDF.
                            ToastUtils.showToast(context, response.getMessage());
                            loadingLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            pdfView.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // The base consumer does its own error handling first; the lines after
                        // only switch the screen to the empty state.
                        super.accept(t);
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        pdfView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Logs each finished page and calls onWebPageFinished.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(logTag, "url:" + url);
            onWebPageFinished();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Logger.info(logTag, "onReceivedSslError");
        }

        // Returning true marks the URL as handled here; http and https return false so the WebView
        // loads them itself, one fixed URL is blocked with a toast, and any other scheme is handed
        // to the system through ACTION_VIEW.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.info("webtag", "拦截url:" + url);
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(RecoQuestionWebActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;//表示我已经处理过了
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // If no app can open the URL, or building the intent fails, the default handling
                // decides instead.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };
    WebChromeClient webViewChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        // The page alert becomes a native, non-cancelable dialog, and the result is confirmed at
        // once so the page's script continues without waiting for the button.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
            localBuilder.setMessage(message).setPositiveButton("确定", null);
            localBuilder.setCancelable(false);
            localBuilder.create().show();
            //result.confirm()表示处理结果为确定状态
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.info("webtag", "网页标题:" + title);
        }
    };

    private void onWebPageFinished() {
    }

    /**
     * 调用微信分享
     */
    private void shareToWeChat() {

        WXMediaMessage msg = new WXMediaMessage();
        // With no path recorded, file is null and the link branch below is taken.
        File file = pdfPath == null ? null : new File(pdfPath);
        // Sends the file itself only when it exists, is non-empty and is under the fixed byte
        // limit; any other case shares pdfUrl as a web link.
        if (file != null && file.exists() && file.length() > 0 && file.length() < 10485759) {
            Logger.info(logTag, "file exit");
            WXFileObject fileObject = new WXFileObject();
            fileObject.filePath = pdfPath;
            msg.mediaObject = fileObject;
            // The title uses the date range only when both ends are set; e.g. a missing endTime
            // switches to the title built from the report timestamp.
            if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                msg.title = String.format(getString(R.string.diy_report), beginTime, endTime) + ".pdf";
            } else {
                msg.title = String.format(getString(R.string.report_name_format), DateUtils.formatTimestamp(timestamp)) + ".pdf";
            }
        } else {
            // 链接分享
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = pdfUrl;
            msg.mediaObject = webpage;

            // webview share
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.wechat_web_share);
            msg.thumbData = ImageLoader.bitmapToBytes(thumb);
            msg.title =getString(R.string.diy_report_cap);
            msg.description = DateUtils.formatTimestamp(timestamp) + "\n" + subject;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each share request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the message to a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        SSApplication.wxApi.sendReq(req);
        // Pairs with showLoading in doClick, which the link or file share alike must close.
        dismissLoading();
    }

    /**
     * Dispatches taps by view id; each tab case runs only when that tab is not yet selected, so
     * tapping the current tab does not fetch again.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_pdf:
                try {
                    // Loading is shown before sharing; shareIfReady and shareToWeChat hide it on
                    // their paths, and the catch hides it if either throws.
                    showLoading("");
                    shareIfReady();
                } catch (Exception e) {
                    dismissLoading();
                    Logger.info(logTag, "getPdf error:" + e.getMessage());
                }
                break;
            case R.id.tab_answer: // 找到答案
                if (!answerTab.isSelected()) {
                    // Selection must be updated before fetchReport, since its stale-reply check
                    // and loadPdf's cache name both read the selected state.
                    answerTab.setSelected(true);
                    noAnswerTab.setSelected(false);
                    noAnswerTab.setTextColor(getResources().getColor(R.color.color_b5c6ff));
                    noAnswerIndicator.setVisibility(View.INVISIBLE);

                    answerTab.setTextColor(getResources().getColor(R.color.white));
                    answerIndicator.setVisibility(View.VISIBLE);
                    fetchReport(1, 1);
                }
                break;
            case R.id.tab_no_answer: // 未找到答案
                if (!noAnswerTab.isSelected()) {
                    noAnswerTab.setSelected(true);
                    answerTab.setSelected(false);
                    noAnswerTab.setTextColor(getResources().getColor(R.color.white));
                    noAnswerIndicator.setVisibility(View.VISIBLE);

                    answerTab.setTextColor(getResources().getColor(R.color.color_b5c6ff));
                    answerIndicator.setVisibility(View.INVISIBLE);
                    fetchReport(0, 1);
                }
                break;

        }
    }

    /**
     * Order matters: views are bound and extras read before params exists, and params must exist
     * before the simulated tap triggers fetchReport.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommand_questions_web);
        context = this;
        bindViews();
        readIntentExtras();
        params = new HashMap<>();
        // A simulated tap on the no-answer tab; doClick's tab_no_answer case selects that tab,
        // since neither tab starts selected, and fetches the report without answers.
        findViewById(R.id.tab_no_answer).performClick(); // get unAnswer
    }


    /**
     * 1 shows the share area and any other value hides it; the change is posted with runOnUiThread
     * so it can be called from any thread.
     */
    public void setPdfLayoutVisible(final int is_visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_visible == 1) {
                    pdfLayout.setVisibility(View.VISIBLE);
                } else {
                    pdfLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}

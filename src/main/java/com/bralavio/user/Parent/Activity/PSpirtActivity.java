/*
 * Shows a selectable exam paper as a PDF and shares it through WeChat. A subject tab (three of
 * them), a type tab (1 to 3) and a with/without-answer toggle together choose the paper. Clicks
 * cascade in a fixed order: choosing a subject restores that subject's last type, choosing a type
 * restores that combination's last answer mode, and the answer toggle requests the paper from the
 * API, then opens a cached file or downloads one. Nine SpirtSelectData fields hold the answer mode
 * of each subject/type pair. The subject tabs' view tags hold each subject's last type.
 */
package com.bralavio.user.Parent.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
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
import com.bralavio.user.Mode.Data.SpirtSelectData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DownloadUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 冲刺卷
 *
 */
public class PSpirtActivity extends BaseActivity {
    private String TAG = "PSpirtActivity";
    private Context context;
    private TextView tabType1;
    private TextView tabType2;
    private TextView tabType3;
    private LinearLayout errorLayout;
    private TextView panelType1;
    private TextView panelType2;
    private TextView panelType3;
    private TextView defaultSubjectTab;
    private TextView subjectTwoTab;
    private TextView subjectOneTab;
    private RelativeLayout loadingContainer;
    private GifView loadingGif;
    private TextView withoutAnswerTab;
    private TextView withAnswerTab;
    private PDFView pdfView;

    private LinearLayout loadingLayout;
    /**
     * One state object per subject/type pair; only its analysis flag is used here, recording
     * whether the with-answer view was last chosen for that pair so it can be reopened when the
     * pair is revisited.
     */
    private SpirtSelectData defaultTypeOneState = new SpirtSelectData();
    private SpirtSelectData defaultTypeTwoState = new SpirtSelectData();
    private SpirtSelectData defaultTypeThreeState = new SpirtSelectData();
    private SpirtSelectData subjectTwoTypeOneState = new SpirtSelectData();
    private SpirtSelectData subjectTwoTypeTwoState = new SpirtSelectData();
    private SpirtSelectData subjectTwoTypeThreeState = new SpirtSelectData();
    private SpirtSelectData subjectOneTypeOneState = new SpirtSelectData();
    private SpirtSelectData subjectOneTypeTwoState = new SpirtSelectData();
    private SpirtSelectData subjectOneTypeThreeState = new SpirtSelectData();
    /**
     * The current subject string; it is compared against the subject_one and subject_two
     * resources, and any other value is treated as the default subject.
     */
    private String subject;
    /**
     * Full remote PDF address of the current paper; set to "" while a request is answered, and
     * onShareClick refuses to share while it is empty.
     */
    private String pdfUrl;
    private Map<String, Object> requestParams;
    /**
     * Timestamp string from the last paper response, formatted into the share title or
     * description.
     */
    private String timestamp;
    /**
     * Local file of the displayed PDF; cleared before each request so sharing falls back to the
     * web link until a file is ready again.
     */
    private String pdfPath;
    /**
     * Subscription of the latest paper request, disposed in onDestroy.
     */
    private Disposable paperDisposable;


    /**
     * Routes page loads: http and https stay inside the WebView, other schemes go to an outside
     * app, and page completion triggers pushPaperScript.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(TAG, "url:" + url);
            pushPaperScript();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("webview", "拦截url:" + url);
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(PSpirtActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;
            }
            // Returning false lets the WebView load the page itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }

            // Otherwise allow the OS to handle it
            try {
                // Any other scheme is offered to whatever app handles it through an ACTION_VIEW
                // intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                return super.shouldOverrideUrlLoading(view, url);
            }

        }

    };
    //获得web页面的抬头
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Replaces the JavaScript alert with a native dialog that has a single button and
            // cannot be cancelled.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            // The alert is confirmed at once, so the script resumes without waiting for the user
            // to press the dialog button.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //获得web抬头
            Logger.info("webview", "网页标题:" + title);

        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, gives each subject tab a fresh SpirtSelectData tag for its last type,
        // then clicks the default subject tab to start the selection cascade.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pspirt_layout);
        context = this;
        tabType1 = findViewById(R.id.tab_type1_text);
        tabType2 = findViewById(R.id.tab_type2_text);
        tabType3 = findViewById(R.id.tab_type3_text);
        errorLayout = findViewById(R.id.error_layout);
        panelType1 = findViewById(R.id.panel_type1);
        panelType2 = findViewById(R.id.panel_type2);
        panelType3 = findViewById(R.id.panel_type3);
        defaultSubjectTab = findViewById(R.id.type0);
        subjectTwoTab = findViewById(R.id.type2);
        subjectOneTab = findViewById(R.id.type1);
        loadingContainer = findViewById(R.id.loading_container);
        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setImageResource(R.drawable.loading);
        withoutAnswerTab = findViewById(R.id.without_answer);
        withAnswerTab = findViewById(R.id.with_answer);

        // These tags must be set before the first click below, because restoreTypeSelection and
        // onTypeChanged cast and read them.
        defaultSubjectTab.setTag(new SpirtSelectData());
        subjectTwoTab.setTag(new SpirtSelectData());
        subjectOneTab.setTag(new SpirtSelectData());
        pdfView = findViewById(R.id.pdfView);
        loadingLayout = findViewById(R.id.share);

        subject = getString(R.string.subject_other);
        requestParams = new HashMap<>();
        // The default subject tab is not yet selected, so this click passes the guard in doClick
        // and goes through selectSubject, restoreTypeSelection, onTypeChanged and finally
        // fetchPrintPaper.
        findViewById(R.id.type0).performClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the pending paper request so its callbacks no longer reach views of a destroyed
        // activity.
        if (paperDisposable != null) {
            paperDisposable.dispose();
        }
        super.onDestroy();
    }


    /**
     * Stores the chosen type on the current subject's tab tag, then reopens the answer mode
     * remembered for that subject/type pair. Any value other than 2 or 3 is handled as type 1.
     */
    private void onTypeChanged(int type) {
        if (subject.equals(getString(R.string.subject_one))) {
            ((SpirtSelectData) subjectOneTab.getTag()).setType(type);
            switch (type) {
                default:
                case 1:
                    if (subjectOneTypeOneState.isAnalysis()) {
                        // The toggle is first deselected so the click below is not swallowed by
                        // the isSelected guard in doClick; this forces a new fetch even when that
                        // mode is already shown.
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
                case 2:
                    if (subjectOneTypeTwoState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
                case 3:
                    if (subjectOneTypeThreeState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
            }
        } else if (subject.equals(getString(R.string.subject_two))) {
            ((SpirtSelectData) subjectTwoTab.getTag()).setType(type);
            switch (type) {
                default:
                case 1:
                    if (subjectTwoTypeOneState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
                case 2:
                    if (subjectTwoTypeTwoState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
                case 3:
                    if (subjectTwoTypeThreeState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
            }
        } else {
            ((SpirtSelectData) defaultSubjectTab.getTag()).setType(type);
            switch (type) {
                default:
                case 1:
                    if (defaultTypeOneState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
                case 2:
                    if (defaultTypeTwoState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
                case 3:
                    if (defaultTypeThreeState.isAnalysis()) {
                        withAnswerTab.setSelected(false);
                        findViewById(R.id.with_answer).performClick();
                    } else {
                        withoutAnswerTab.setSelected(false);
                        findViewById(R.id.without_answer).performClick();

                    }
                    break;
            }
        }

    }

    /**
     * Clicks the type tab stored in the subject tab's tag.
     */
    private void restoreTypeSelection(TextView typeTab) {
        switch (((SpirtSelectData) typeTab.getTag()).getType()) {
            // A tag whose type is not 1, 2 or 3 (such as a freshly created one) falls through to
            // type 1.
            default:
            case 1:
                // Deselecting first makes sure doClick does not return early, so onTypeChanged
                // runs and the paper is reloaded for the new subject.
                tabType1.setSelected(false);
                findViewById(R.id.tab_type1).performClick();
                break;
            case 2:
                tabType2.setSelected(false);
                findViewById(R.id.tab_type2).performClick();
                break;
            case 3:
                tabType3.setSelected(false);
                findViewById(R.id.tab_type3).performClick();
                break;
        }
    }


    /**
     * Shows the PDF from a local cache file when one exists and is non-empty; otherwise it
     * downloads the file to that path and shows it afterwards, with the loading and error views
     * switched to match.
     */
    private void loadPdf(final String pdfUrl, final String savePath) {

        // The cache name appends 0 for without-answer or 1 for with-answer to savePath. For
        // example, savePath "277S" with answers selected gives printDir/277S1.pdf.
        String path = StoragePaths.printDir + "/" + savePath + (withoutAnswerTab.isSelected() ? 0 : 1) + ".pdf";
        final File file = new File(path);
        if (file.exists() && file.length() > 0) {
            //加载本地pdf
            loadingContainer.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            pdfView.setClickable(true);
            pdfPath = file.getAbsolutePath();
            Logger.info(TAG, "path" + file.getAbsolutePath());
            PDFView.Configurator cfg = pdfView.fromFile(file);
            cfg.defaultPage(0);
            // A cached file that fails to open is deleted and loadPdf is called again; with the
            // file gone, the second call takes the download branch.
            cfg.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Logger.info(TAG, "PDF locad error" + t.getMessage());
                    MediaFileUtils.deleteFile(file);
                    loadPdf(pdfUrl, savePath);
                }
            });
            cfg.load();

        } else {

            // Hides the viewer and shows the loading view while the download runs.
            loadingContainer.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            pdfView.setClickable(false);
            //下载指定目录
            DownloadUtil.download(pdfUrl, path, new DownloadUtil.DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    Logger.info(TAG, "onDownloading: " + progress);
                }

                @Override
                public void onSuccess(final String path) {
                    // The file path is recorded right away so shareToWeixin can send the file
                    // itself instead of the link.
                    pdfPath = path;
                    Logger.debug(TAG, "onDownloadSuccess: " + path);
                    //下载好了再加载本地pdf
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //展示pdf
                            errorLayout.setVisibility(View.GONE);
                            loadingContainer.setVisibility(View.GONE);
                            pdfView.setVisibility(View.VISIBLE);
                            pdfView.setClickable(true);
                            PDFView.Configurator cfg = pdfView.fromFile(new File(path));
                            cfg.defaultPage(0);
                            // A freshly downloaded file that fails to open is not retried; the
                            // error layout is shown instead.
                            cfg.onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {

                                    loadingContainer.setVisibility(View.GONE);
                                    pdfView.setVisibility(View.GONE);
                                    pdfView.setClickable(false);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            cfg.load();
                        }
                    });

                }

                @Override
                public void onFailure(String message) {
                    // On failure the error layout replaces both the loading view and the viewer.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingContainer.setVisibility(View.GONE);
                            pdfView.setVisibility(View.GONE);
                            pdfView.setClickable(false);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    Logger.info(TAG, "onDownloadFailed: " + message);
                }
            });

        }

    }


    /**
     * Builds a JavaScript call string carrying the current request parameters as JSON and writes
     * it to the log.
     */
    private void pushPaperScript() {
        String script = "javascript:initCustomizedSprintPaper(" + BaseActivity.gson.toJson(requestParams) + ")";
        Logger.info(TAG, "script:" + script);
    }

    /**
     * Records the chosen answer mode for the current subject/type pair, then requests that paper
     * from the API. On success the response path is turned into pdfUrl and handed to loadPdf; an
     * empty path, a non-success status or an error shows the error layout.
     */
    private void fetchPrintPaper(boolean withAnswer) {
        // The current type is read from the tag of the tab that matches the subject, the same tab
        // onTypeChanged wrote to.
        final SpirtSelectData selectData = (SpirtSelectData) (subject.equals(getString(R.string.subject_one)) ? subjectOneTab : subject.equals(getString(R.string.subject_two)) ? subjectTwoTab : defaultSubjectTab).getTag();
        //记录状态
        switch (selectData.getType()) {
            // As in onTypeChanged, an unknown type records into the type 1 state.
            default:
            case 1:
                if (subject.equals(getString(R.string.subject_one))) {
                    subjectOneTypeOneState.setAnalysis(withAnswer);
                } else if (subject.equals(getString(R.string.subject_two))) {
                    subjectTwoTypeOneState.setAnalysis(withAnswer);
                } else {
                    defaultTypeOneState.setAnalysis(withAnswer);
                }
                break;
            case 2:
                if (subject.equals(getString(R.string.subject_one))) {
                    subjectOneTypeTwoState.setAnalysis(withAnswer);
                } else if (subject.equals(getString(R.string.subject_two))) {
                    subjectTwoTypeTwoState.setAnalysis(withAnswer);
                } else {
                    defaultTypeTwoState.setAnalysis(withAnswer);
                }
                break;
            case 3:
                if (subject.equals(getString(R.string.subject_one))) {
                    subjectOneTypeThreeState.setAnalysis(withAnswer);
                } else if (subject.equals(getString(R.string.subject_two))) {
                    subjectTwoTypeThreeState.setAnalysis(withAnswer);
                } else {
                    defaultTypeThreeState.setAnalysis(withAnswer);
                }
                break;
        }
        // The parameter map is shared with pushPaperScript and is rebuilt from scratch for each
        // request.
        requestParams.clear();
        pdfPath = null;
        requestParams.put("type", selectData.getType());
        requestParams.put("vipId", UserPrefs.getVipId());
        requestParams.put("subject", subject);
        requestParams.put("containAnswer", withAnswer ? 1 : 0);
        // The token goes as a separate argument and the parameters as a JSON body; the transformer
        // delivers the response on the main thread, where the views are touched.
        paperDisposable = RetrofitClient.getInstance().getApiService().getCustomizedSprintPaper(UserPrefs.getToken(), AppUtil.toJsonBody(requestParams)).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse response) throws Exception {
                // Only the literal status "success" counts; any other status shows the server
                // message as a toast.
                if ("success".equals(response.getStatus())) {
                    // Cleared first so that an empty pdfUrl in the response leaves nothing to
                    // share.
                    pdfUrl = "";
                    String tempUrl = response.getData().get("pdfUrl").getAsString();
                    if (!TextUtils.isEmpty(tempUrl)) {
                        showErrorState(false);
                        setLoadingVisible(1);
                        // The returned relative path is joined to a fixed base address.
                        pdfUrl = "https://api.app.example/" + tempUrl;
                        String printingId = response.getData().get("printingId").getAsString();
                        timestamp = response.getData().get("timestamp").getAsString();
                        // The cache key joins type, printingId and subject. For example, type 2,
                        // printingId "77" and subject "S" give "277S".
                        loadPdf(pdfUrl, selectData.getType() + printingId + subject);
                    } else {
                        showErrorState(true);
                        loadingContainer.setVisibility(View.GONE);
                    }
                } else {
                    // On a non-success status the message is shown before the error layout.
                    ToastUtils.showToast(context, response.getMessage());
                    showErrorState(true);
                    loadingContainer.setVisibility(View.GONE);
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable t) throws Exception {
                // The base ErrorConsumer handles the throwable first; this override then shows the
                // error layout.
                super.accept(t);
                showErrorState(true);
                loadingContainer.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Resets all three subject tabs to the unselected look, then highlights the one matching the
     * given subject and restores its last type. That triggers a reload through
     * restoreTypeSelection.
     */
    private void selectSubject(String subject) {

        this.subject = subject;
        // Backgrounds, selection and colors are cleared on all tabs first, so exactly one tab ends
        // up selected.
        defaultSubjectTab.setBackground(null);
        subjectTwoTab.setBackground(null);
        subjectOneTab.setBackground(null);

        defaultSubjectTab.setSelected(false);
        subjectTwoTab.setSelected(false);
        subjectOneTab.setSelected(false);
        defaultSubjectTab.setTextColor(getResources().getColor(R.color.type_subject));
        subjectTwoTab.setTextColor(getResources().getColor(R.color.type_subject));
        subjectOneTab.setTextColor(getResources().getColor(R.color.type_subject));

        // The field was just set, so the same comparison used in onTypeChanged and fetchPrintPaper
        // chooses the tab here.
        if (this.subject.equals(getString(R.string.subject_one))) {
            subjectOneTab.setSelected(true);
            subjectOneTab.setBackgroundResource(R.drawable.oval_dialog);
            subjectOneTab.setTextColor(getResources().getColor(R.color.ff_white));
            restoreTypeSelection(subjectOneTab);
        } else if (this.subject.equals(getString(R.string.subject_two))) {
            subjectTwoTab.setSelected(true);
            subjectTwoTab.setBackgroundResource(R.drawable.oval_dialog);
            subjectTwoTab.setTextColor(getResources().getColor(R.color.ff_white));
            restoreTypeSelection(subjectTwoTab);

        } else {
            defaultSubjectTab.setSelected(true);
            defaultSubjectTab.setBackgroundResource(R.drawable.oval_dialog);
            defaultSubjectTab.setTextColor(getResources().getColor(R.color.ff_white));
            restoreTypeSelection(defaultSubjectTab);
        }

    }

    /**
     * true shows the error layout and hides the viewer and loading layout; false hides the error
     * layout and shows the viewer.
     */
    private void showErrorState(boolean show) {
        if (show) {
            setLoadingVisible(0);
            errorLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler keyed by view id for the back button, the type and subject tabs, share, and
     * the answer toggle.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.pspirt_back:
                finish();
                break;
            case R.id.tab_type1:
                // Each tab returns early if it is already selected, so repeated taps do not
                // refetch. Callers that want a reload deselect the tab before calling
                // performClick.
                if (tabType1.isSelected()) return;
                tabType1.setSelected(true);
                tabType2.setSelected(false);
                tabType3.setSelected(false);
                tabType1.setTextColor(getResources().getColor(R.color.type_subject));
                tabType2.setTextColor(getResources().getColor(R.color.gray_normal));
                tabType3.setTextColor(getResources().getColor(R.color.gray_normal));
                panelType1.setVisibility(View.VISIBLE);
                panelType2.setVisibility(View.INVISIBLE);
                panelType3.setVisibility(View.INVISIBLE);
                //加载
                onTypeChanged(1);
                break;
            case R.id.tab_type2:
                if (tabType2.isSelected()) return;
                tabType1.setSelected(false);
                tabType2.setSelected(true);
                tabType3.setSelected(false);
                tabType1.setTextColor(getResources().getColor(R.color.gray_normal));
                tabType2.setTextColor(getResources().getColor(R.color.type_subject));
                tabType3.setTextColor(getResources().getColor(R.color.gray_normal));
                panelType1.setVisibility(View.INVISIBLE);
                panelType2.setVisibility(View.VISIBLE);
                panelType3.setVisibility(View.INVISIBLE);
                //加载
                onTypeChanged(2);
                break;
            case R.id.tab_type3:
                if (tabType3.isSelected()) return;
                tabType1.setSelected(false);
                tabType2.setSelected(false);
                tabType3.setSelected(true);
                tabType1.setTextColor(getResources().getColor(R.color.gray_normal));
                tabType2.setTextColor(getResources().getColor(R.color.gray_normal));
                tabType3.setTextColor(getResources().getColor(R.color.type_subject));
                panelType1.setVisibility(View.INVISIBLE);
                panelType2.setVisibility(View.INVISIBLE);
                panelType3.setVisibility(View.VISIBLE);
                //加载
                onTypeChanged(3);
                break;
            case R.id.type0:
                // Selecting a subject continues into restoreTypeSelection, which reloads the paper
                // for that subject's remembered type.
                if (defaultSubjectTab.isSelected()) return;
                selectSubject(getString(R.string.subject_other));

                break;
            case R.id.type1:
                if (subjectOneTab.isSelected()) return;
                selectSubject(getString(R.string.subject_one));
                break;
            case R.id.type2:
                if (subjectTwoTab.isSelected()) return;
                selectSubject(getString(R.string.subject_two));

                break;

            case R.id.share:
                onShareClick();
                break;
            case R.id.without_answer:
                // Both toggles update their look and then fetch the paper again with the matching
                // containAnswer value.
                if (withoutAnswerTab.isSelected()) return;
                withoutAnswerTab.setSelected(true);
                withAnswerTab.setSelected(false);

                withoutAnswerTab.setTextColor(getResources().getColor(R.color.ff_white));
                withoutAnswerTab.setBackgroundResource(R.drawable.oval_answer);
                withAnswerTab.setTextColor(getResources().getColor(R.color.answer_unselected));
                withAnswerTab.setBackground(null);
                //重新加载无答案pdf
                fetchPrintPaper(false);
                break;
            case R.id.with_answer:
                if (withAnswerTab.isSelected()) return;
                withoutAnswerTab.setSelected(false);
                withAnswerTab.setSelected(true);
                withoutAnswerTab.setTextColor(getResources().getColor(R.color.answer_unselected));
                withAnswerTab.setBackgroundResource(R.drawable.oval_answer);
                withAnswerTab.setTextColor(getResources().getColor(R.color.ff_white));
                withoutAnswerTab.setBackground(null);
                //重新加载有答案pdf
                fetchPrintPaper(true);
                break;
        }
    }


    /**
     * Shares only after a paper address has been received; otherwise it shows a tip and hides the
     * loading view.
     */
    private void onShareClick() {
        if (TextUtils.isEmpty(pdfUrl)) {
            ToastUtils.showToast(context, getString(R.string.pspirt_tip4));
            dismissLoading();
            return;
        }
        shareToWeixin();
    }

    /**
     * Sends the downloaded PDF as a file to a WeChat chat when a usable local copy exists;
     * otherwise it sends the paper's web link with a fixed icon as the thumbnail.
     */
    private void shareToWeixin() {
        WXMediaMessage msg = new WXMediaMessage();
        //文件地址，需判断是否存在pdf

        File file = pdfPath == null ? null : new File(pdfPath);
        Logger.info(TAG, "mPdfPath:" + pdfPath);
        // The file is sent only if it exists, is non-empty and is smaller than 10485759 bytes;
        // anything else falls back to the link.
        if (file != null && file.exists() && file.length() > 0 && file.length() < 10485759) {
            WXFileObject fileObj = new WXFileObject();
            fileObj.filePath = pdfPath;
            msg.mediaObject = fileObj;
            msg.title = String
                    .format(getString(R.string.pspirt_tip10), DateUtils.formatTimestamp(timestamp)) + ".pdf";
        } else {

            // The link variant uses the remote pdfUrl, with the formatted timestamp and subject on
            // two lines as the description.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = pdfUrl;
            msg.mediaObject = webpage;

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icodownload);
            msg.thumbData = ImageLoader.bitmapToBytes(bmp);//缩略图
            msg.description = DateUtils.formatTimestamp(timestamp) + "\n" + subject;
            msg.title = getString(R.string.pspirt_spirt_mark);
        }

        SendMessageToWX.Req rep = new SendMessageToWX.Req();
        // The current time in milliseconds becomes the request's transaction string.
        rep.transaction = String.valueOf(System.currentTimeMillis());
        rep.message = msg;
        rep.scene = SendMessageToWX.Req.WXSceneSession;//分享到微信会话
        SSApplication.wxApi.sendReq(rep);

        dismissLoading();
    }

    /**
     * Shows loadingLayout when visible is 1 and hides it for any other value. It posts to the UI
     * thread so it can be called from any thread.
     */
    public void setLoadingVisible(final int visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible == 1) {
                    loadingLayout.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }

            }
        });

    }


}

/*
 * Lets a parent pick a subject and whether answers are included, asks the server for a matching
 * weekly synchronous-training PDF, then shows it and can share it to WeChat. `requestPdf` posts
 * the chosen subject, the VIP id and the answer flag. On success it hands the returned URL and
 * printing id to `downloadPdf`, which reuses a cached copy under `StoragePaths.printDir` or
 * downloads a fresh one before rendering it in the `PDFView`. One shared `selectItems` list and
 * one `ItemAdapter` serve both dropdowns; each item's `type` (1 subject, 2 answer option) decides
 * which handler a tap reaches. The fields `subject`, `containAnswer`, `pdfUrl`, `pdfPath` and
 * `timestamp` carry state between the request, download and share steps.
 */
package com.bralavio.user.Parent.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.SelectItemData;
import com.bralavio.user.Parent.Data.StudyReportData;
import com.bralavio.user.Parent.Data.TrainData;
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

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PSyncExerciseActivity extends BaseActivity {



    private String logTag = PSyncExerciseActivity.class.getSimpleName();

    private ImageView backButton;
    private ImageView toggleLeftIcon;
    private ImageView toggleRightIcon;
    private LinearLayout rightToggle;
    private LinearLayout leftToggle;
    /**
     * Shown whenever no PDF can be displayed (empty URL, failed request, failed download or render
     * error) and hidden once a download succeeds.
     */
    private LinearLayout loadingLayout;
    private LinearLayout dropdownLayout;
    private NestedScrollView scrollView;
    private PDFView pdfView;
    private LinearLayout resultLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView selectedText;
    private TextView startButton;
    private LinearLayout shareButton;
    /**
     * Progress layout, visible only while `DownloadUtil` is fetching a PDF that is not yet cached.
     */
    private RelativeLayout downloadingLayout;
    private GifView loadingGif;
    private Context context;
    private String subject;
    private ItemAdapter adapter;

    /**
     * Full download URL of the current PDF; `onShareClicked` treats an empty value as "nothing to
     * share yet".
     */
    private String pdfUrl;
    /**
     * Local file of the current PDF; `requestPdf` nulls it so sharing falls back to the web link
     * until the new file is ready.
     */
    private String pdfPath;
    /**
     * Server timestamp of the current PDF, formatted by `DateUtils` into the share title and
     * description.
     */
    private String timestamp;

    /**
     * Incremented by the start button and reset to 0 when a subject is chosen.
     */
    private int currentPage = 0;

    private List<TrainData> trainList = new ArrayList<>();
    /**
     * The same list instance is cleared and refilled by `showSubjectPanel` and `showAnswerPanel`,
     * and `ItemAdapter` holds it too.
     */
    private List<SelectItemData> selectItems;
    private List<StudyReportData.KnowledgePointMasteryListBean> knowledgePoints;

    /**
     * Built in `initParams` and refilled on every `requestPdf`, so it must exist before the first
     * request.
     */
    private Map<String, Object> requestParams;


    /**
     * Remembers the tapped subject and its row index so reopening the subject panel highlights it
     * again.
     */
    private SelectItemData selectedSubjectItem;
    /**
     * Set to null on subject change, so the answer panel then defaults to row 0, the "answer"
     * option.
     */
    private SelectItemData selectedAnswerItem;

    /**
     * Blocks repeated taps on share until `onShareClicked` or `sendToWeChat` resets it.
     */
    private boolean sharing = false;
    /**
     * True when the "answer" option is chosen; it picks the request flag and the cache file
     * suffix.
     */
    private boolean containAnswer=false;

    private boolean showNextButton=true;

    /**
     * Shows the PDF for `name`, using a cached file when one exists and is non-empty, otherwise
     * downloading it to the same path first.
     */
    private void downloadPdf(final String url, final String name) {
        String destFileDir = StoragePaths.printDir;


        // The answer flag is part of the file name, so both versions of one printing can be cached
        // side by side; e.g. name "p7" with answers gives "p71.pdf", without gives "p70.pdf".
        final String destPdfName = name + (containAnswer ? 1 : 0) + ".pdf";
        final File file = new File(destFileDir+"/"+destPdfName);
        // An existing zero-length file is treated as absent and is downloaded again.
        if (file.exists()&&file.length()>0){
            pdfPath=file.getAbsolutePath();
            downloadingLayout.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            pdfView.setClickable(true);
            Logger.info(logTag,"path"+file.getAbsolutePath());
            PDFView.Configurator c=pdfView.fromFile(file);
            c.defaultPage(0);
            // A cached file that fails to render is deleted, then `downloadPdf` runs again; with
            // the file gone it takes the download branch rather than looping on the same file.
            c.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Logger.info(logTag, "PDF locad error"+t.getMessage());
                    MediaFileUtils.deleteFile(file);
                    downloadPdf(url,name);
                }
            });
            c.load();


        }else{
            // Shows progress and hides the viewer until the download callback decides what to
            // display.
            downloadingLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            pdfView.setClickable(false);
            DownloadUtil.download(url, destFileDir+"/"+destPdfName, new DownloadUtil.DownloadCallback() {

                @Override
                public void onProgress(int progress) {
                    Logger.info(logTag,"onDownloading: " + progress);
                }

                @Override
                public void onSuccess(final String path) {
                    // Stored before the UI update so a share started right after success can
                    // already attach the file.
                    pdfPath = path;
                    Logger.debug(logTag,"onDownloadSuccess: " + path);
                    // The view changes and `PDFView` loading are posted with `runOnUiThread`, so
                    // they run on the main thread whatever thread calls this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            downloadingLayout.setVisibility(View.GONE);
                            pdfView.setVisibility(View.VISIBLE);
                            pdfView.setClickable(true);
                            PDFView.Configurator c=pdfView.fromFile(new File(path));
                            c.defaultPage(0);
                            // A freshly downloaded file that fails to render is not retried; the
                            // empty state is shown instead.
                            c.onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    downloadingLayout.setVisibility(View.GONE);
                                    pdfView.setVisibility(View.GONE);
                                    pdfView.setClickable(false);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            c.load();
                        }
                    });
                }


                @Override
                public void onFailure(String str) {
                    // Download failure swaps the viewer for the empty-state layout; only the
                    // reason string is logged.
                    downloadingLayout.setVisibility(View.GONE);
                    pdfView.setVisibility(View.GONE);
                    pdfView.setClickable(false);
                    loadingLayout.setVisibility(View.VISIBLE);
                    Logger.info(logTag,"onDownloadFailed: "+str);
                }
            });
        }




    }

    /**
     * Compares the chosen label with the localized "answer" string, so the flag follows the
     * displayed text; the "no answer" label yields false.
     */
    private boolean isShowAnswer(String selectedAnswer) {
        String answer = getString(R.string.answer);
        return answer.equals(selectedAnswer);
    }

    /**
     * Builds the answer dropdown rows, tagged type 2 so the adapter listener routes them to
     * `onAnswerOptionSelected`; index 0 is "answer" and index 1 is "no answer".
     */
    private List<SelectItemData> createAnswerOptions() {
        List<SelectItemData> result = new ArrayList<>();
        SelectItemData answer = new SelectItemData();
        answer.setType(2);
        answer.setObject(getString(R.string.answer));
        result.add(answer);
        SelectItemData noAnswer = new SelectItemData();
        noAnswer.setType(2);
        noAnswer.setObject(getString(R.string.no_answer));
        result.add(noAnswer);
        return result;
    }

    /**
     * Serializes `requestParams` to JSON as the argument of the page's
     * `initWeeklySynchronousTrain` function and logs the script; `onPageFinished` calls this.
     */
    private void initWeeklyTrain() {
        StringBuilder script = new StringBuilder();
        script.append("javascript:initWeeklySynchronousTrain(");
        script.append(gson.toJson(requestParams));
        script.append(")");
        Logger.info(logTag, "script:" + script);
    }

    /**
     * Builds the three subject rows, tagged type 1 so taps go to `onSubjectSelected`; their text
     * becomes the `subject` sent to the server.
     */
    private List<SelectItemData> createSubjectItems() {
        List<SelectItemData> result = new ArrayList<>();
        SelectItemData data = new SelectItemData();
        data.setType(1);
        data.setObject(getString(R.string.chinese));
        result.add(data);
        data = new SelectItemData();
        data.setType(1);
        data.setObject(getString(R.string.math));
        result.add(data);
        data = new SelectItemData();
        data.setType(1);
        data.setObject(getString(R.string.english));
        result.add(data);
        return result;
    }

    /**
     * Must run before `bindViews`, which hands `selectItems` to the adapter and shows `subject` in
     * the title.
     */
    private void initData() {
        UserPrefs.getVipId();
        knowledgePoints = new ArrayList<>();
        subject = getString(R.string.chinese);
        selectItems = new ArrayList<>();

    }

    /**
     * Needs `adapter` from `bindViews` to exist, which is why `onCreate` calls it after
     * `bindViews`.
     */
    private void bindListeners() {
        leftToggle.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // The arrow icon doubles as panel state: a right arrow on this toggle means its
                // panel is open, so tapping closes it; any other icon opens the panel.
                Drawable currentDrawable = toggleLeftIcon.getDrawable().getCurrent();
                Drawable.ConstantState currentConstantState = currentDrawable.getConstantState();
                Drawable upDrawable = ContextCompat.getDrawable(context, R.drawable.abc_ic_arrow_drop_right_black_24dp);
                Drawable.ConstantState upConstantState = upDrawable.getConstantState();
                // Compares `ConstantState` because two `Drawable`s from the same resource are
                // separate objects that share one constant state.
                if (upConstantState.equals(currentConstantState)) {
                    toggleLeftIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
                    dropdownLayout.setVisibility(View.GONE);
                } else {
                    showSubjectPanel();
                }

            }
        });
        rightToggle.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                Drawable currentDrawable = toggleRightIcon.getDrawable().getCurrent();
                Drawable.ConstantState currentConstantState = currentDrawable.getConstantState();
                Drawable upDrawable = ContextCompat.getDrawable(context, R.drawable.abc_ic_arrow_drop_right_black_24dp);
                Drawable.ConstantState upConstantState = upDrawable.getConstantState();
                if (upConstantState.equals(currentConstantState)) {
                    toggleRightIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
                    dropdownLayout.setVisibility(View.GONE);
                } else {
                    showAnswerPanel();
                }

            }
        });
        // The row's `type` picks the handler; items of any other type are ignored.
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                SelectItemData selectItemData = (SelectItemData) data;
                int type = selectItemData.getType();
                switch (type) {
                    case 1:
                        onSubjectSelected(position, selectItemData);
                        break;
                    case 2:
                        onAnswerOptionSelected(position, selectItemData);
                        break;
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the first tap goes through while a share is in progress.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sharing) {
                    sharing = true;
                    onShareClicked();
                }
            }
        });
        // Reveals the result area and hides itself after requesting the PDF.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request made here sends the answer option that is currently selected.
                currentPage=currentPage+1;
                requestPdf(containAnswer ? 1 : 0,1);
                startButton.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);

            }
        });

    }


    /**
     * Reads `selectItems` and `subject` from `initData`, so it must run after it.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        ImageView refreshButton = (ImageView) findViewById(R.id.iv_refresh);
        TextView subtitleView = (TextView) findViewById(R.id.sync_exercise_subtitle);
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        startButton = (TextView) findViewById(R.id.tv_start);
        resultLayout = (LinearLayout) findViewById(R.id.ll_result);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        titleView = (TextView) findViewById(R.id.tv_title);
        toggleLeftIcon = (ImageView) findViewById(R.id.iv_toggle_left_icon);
        toggleRightIcon = (ImageView) findViewById(R.id.iv_toggle_right_icon);
        selectedText = (TextView) findViewById(R.id.tv_selected_text);
        rightToggle = (LinearLayout) findViewById(R.id.ll_toggle_right);
        leftToggle = (LinearLayout) findViewById(R.id.ll_toggle_left);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        dropdownLayout = (LinearLayout) findViewById(R.id.ll_dropdown);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        shareButton = (LinearLayout) findViewById(R.id.ll_share);
        downloadingLayout=(RelativeLayout)findViewById(R.id.ll_downloading);

        loadingGif=(GifView) findViewById(R.id.gifView);

        loadingGif.setImageResource(R.drawable.load);


        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new ItemAdapter(context, selectItems);
        recyclerView.setAdapter(adapter);
        titleView.setText(subject);
        // Matches the answer panel's default of row 0 and the `containAnswer` false used for the
        // first request.
        selectedText.setText(getString(R.string.answer));
    }


    /**
     * Must run before `requestPdf`, which clears and fills `requestParams`.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initParams() {

        requestParams = new HashMap<>();
    }


    /**
     * Posts subject, VIP id and the `containAnswer` argument (1 or 0). The response either starts
     * a download through `downloadPdf` or shows the empty state with sharing hidden.
     */
    private void requestPdf(final int containAnswer,final int showNextBtn) {
        // Parameters are rebuilt each call, so nothing from an earlier subject or answer choice
        // remains.
        requestParams.clear();
        pdfPath = null;
        requestParams.put("subject", subject);
        requestParams.put("vipId", UserPrefs.getVipId());
        requestParams.put("containAnswer", containAnswer);

        // `ioToMainSchedulerTransformer` brings both consumers back to the main thread, so they
        // update views directly.
        RetrofitClient.getInstance().getApiService().getWeeklySynchronousTrainQuestionList(UserPrefs.getToken(), AppUtil.toJsonBody(requestParams))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        // Any status other than "success" shows the server message and the empty
                        // state.
                        if ("success".equals(apiResponse.getStatus()) ) {
                            // The local `pdfUrl` shadows the field, which is why the field is
                            // assigned through `PSyncExerciseActivity.this`.
                            String pdfUrl =apiResponse.getData().get("pdfUrl").getAsString() ;
                            if(!TextUtils.isEmpty(pdfUrl)) {
                                setShareVisible(1);
                                String printingId = apiResponse.getData().get("printingId").getAsString();
                                timestamp = apiResponse.getData().get("timestamp").getAsString();
                                // The relative path from the response is joined to a fixed base
                                // address to form the download and share link.
                                PSyncExerciseActivity.this.pdfUrl = "https://api.exercise.example/" + pdfUrl;
                                downloadPdf(PSyncExerciseActivity.this.pdfUrl, printingId);
                                loadingLayout.setVisibility(View.GONE);
                                pdfView.setVisibility(View.VISIBLE);
                            }else {
                                downloadingLayout.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                pdfView.setVisibility(View.GONE);
                                setShareVisible(0);

                            }

                        } else {
                            ToastUtils.showToast(context, apiResponse.getMessage());
                            downloadingLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            pdfView.setVisibility(View.GONE);
                            setShareVisible(0);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        setShareVisible(0);
                        downloadingLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        pdfView.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Closes the dropdown, stores the chosen option, updates the label and re-requests the PDF
     * with or without answers.
     */
    private void onAnswerOptionSelected(int position, SelectItemData data) {
        toggleLeftIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
        toggleRightIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
        dropdownLayout.setVisibility(View.GONE);
        selectedAnswerItem = data;
        selectedAnswerItem.setCurrentIndex(position);
        // E.g. tapping row 1 ("no answer") gives false, so the request sends 0 and the cache file
        // name ends in 0.
        containAnswer = isShowAnswer((String) data.getObject());
        selectedText.setText((String) data.getObject());
        // Without answers the view scrolls back up to the top of the PDF.
        if (!containAnswer){
            scrollView.scrollTo(0, pdfView.getTop());
        }
        if(showNextButton){
            startButton.setVisibility(View.VISIBLE);
        }else{
            startButton.setVisibility(View.GONE);
        }
        requestPdf(containAnswer ? 1 : 0,1);
    }

    /**
     * A new subject resets paging and lists and falls back to the "answer" label with
     * `containAnswer` false, then requests the no-answer PDF.
     */
    private void onSubjectSelected(int position, SelectItemData data) {
        toggleLeftIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
        toggleRightIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
        dropdownLayout.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, pdfView.getTop());
        selectedSubjectItem = data;
        selectedSubjectItem.setCurrentIndex(position);
        subject = (String) selectedSubjectItem.getObject();
        titleView.setText(subject);
        knowledgePoints.clear();
        currentPage=0;
        trainList.clear();
        // Clearing this makes the next `showAnswerPanel` select row 0 again.
        selectedAnswerItem=null;
        containAnswer=false;
        selectedText.setText(getString(R.string.answer));
        requestPdf(0,1);
    }

    /**
     * With no URL yet, shows a toast and releases the `sharing` guard, because `sendToWeChat`,
     * which would normally reset it, is skipped.
     */
    private void onShareClicked() {
        if (TextUtils.isEmpty(pdfUrl)) {
            ToastUtils.showToast(context,getString(R.string.toast_share_pdf_progress));
            dismissLoading();
            sharing=false;
        } else {
            sendToWeChat();
        }

    }

    /**
     * Sends the PDF to a WeChat chat session: as a file when a usable local copy exists, otherwise
     * as a web link with the app icon as thumbnail.
     */
    private void sendToWeChat() {
        WXMediaMessage wxMediaMessage = new WXMediaMessage();

        // the PDF may still be downloading, then the web page is shared instead
        File file = new File(pdfPath == null ? "" : pdfPath);
        Logger.info(logTag, "mPdfPath:" + pdfPath);
        // < 10MB
        if (file.exists() && file.length() > 0 && file.length() < 10485759L) {
            Logger.info(logTag, "file exit");
            WXFileObject fileObject = new WXFileObject();
            fileObject.filePath = file.getAbsolutePath();
            wxMediaMessage.mediaObject = fileObject;
            wxMediaMessage.title = String.format(getString(R.string.title_web_pdf), DateUtils.formatDate(timestamp)) + ".pdf";
        } else {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = pdfUrl;
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.title = getString(R.string.app_name);
            wxMediaMessage.thumbData = ImageLoader
                    .bitmapToBytes(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            wxMediaMessage.description = DateUtils.formatDate(timestamp) + "\n" + subject;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // `WXSceneSession` targets a single chat, not the moments feed or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        SSApplication.wxApi.sendReq(req);
        sharing = false;
        dismissLoading();
    }

    /**
     * Fills the shared dropdown with the answer options and marks the right toggle as open.
     */
    private void showAnswerPanel() {
        dropdownLayout.setVisibility(View.VISIBLE);
        toggleLeftIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
        toggleRightIcon.setImageResource(R.drawable.abc_ic_arrow_drop_right_black_24dp);
        selectItems.clear();
        selectItems.addAll(createAnswerOptions());
        adapter.setItems(selectItems);
        // With no earlier choice, row 0 ("answer") is selected so the highlight matches the label
        // set in `bindViews`.
        if (selectedAnswerItem == null) {
            selectedAnswerItem = selectItems.get(0);
            selectedAnswerItem.setCurrentIndex(0);
        }
        adapter.setSelectedIndex(selectedAnswerItem.getCurrentIndex());
    }

    /**
     * Fills the shared dropdown with the subjects and marks the left toggle as open; the first
     * time, the first subject is highlighted.
     */
    private void showSubjectPanel() {
        dropdownLayout.setVisibility(View.VISIBLE);
        toggleLeftIcon.setImageResource(R.drawable.abc_ic_arrow_drop_right_black_24dp);
        toggleRightIcon.setImageResource(R.drawable.abc_ic_arrow_drop_down_black_24dp);
        selectItems.clear();
        selectItems.addAll(createSubjectItems());
        adapter.setItems(selectItems);
        if (selectedSubjectItem == null) {
            selectedSubjectItem = selectItems.get(0);
            selectedSubjectItem.setCurrentIndex(0);
        }
        adapter.setSelectedIndex(selectedSubjectItem.getCurrentIndex());
    }

    /**
     * A value of 1 shows the share button and any other value hides it. The change is posted to
     * the UI thread, so callers on any thread can use it.
     */
    public void setShareVisible(int show){
        final  int visible=show;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(visible==1){
                    shareButton.setVisibility(View.VISIBLE);
                }else{
                    shareButton.setVisibility(View.GONE);
                }

            }
        });


    }

    /**
     * Setup order matters: data, then views and adapter, then request parameters, then listeners,
     * and finally the first request for the default subject without answers.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_sync_exercise);
        context = this;
        initData();
        bindViews();
        initParams();
        bindListeners();
        requestPdf(0,1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders the dropdown rows from the shared `selectItems` list, highlighting the row at
     * `selectedIndex`.
     */
    class ItemAdapter extends BaseAdapter2<SelectItemData> {

        /**
         * -1 matches no position, so no row is highlighted until `setSelectedIndex` is called.
         */
        private int selectedIndex = -1;

        public ItemAdapter(Context context, List<SelectItemData> items) {
            super(context, R.layout.recycler_item_select, items);
        }

        /**
         * The highlighted row gets the indigo color and every other row gets grey.
         */
        @Override
        public void bindItemData(BaseViewHolder holder, SelectItemData item, int position) {
            int subjectTvId = R.id.tv_item_option;
            holder.setText(subjectTvId, (String) item.getObject());
            if (selectedIndex == position) {
                holder.setTextColor(subjectTvId, PSyncExerciseActivity.this.context, R.color.colorIndigo600);
            } else {
                holder.setTextColor(subjectTvId, PSyncExerciseActivity.this.context, R.color.grey800);
            }
        }

        /**
         * A tap first moves the highlight, then passes the row's position and item to the
         * activity's listener, if one is set.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, final SelectItemData item, final int position) {
            holder.setViewClickListener(R.id.ll_selector, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });
        }

        private OnItemClickListener listener;

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Redraws every row, since both the old and the new highlighted row change color.
         */
        public void setSelectedIndex(int position) {
            this.selectedIndex = position;
            notifyDataSetChanged();
        }

        /**
         * The activity passes its own selectItems list, so after setItems the adapter and the
         * activity share one list instance.
         */
        public void setItems(List<SelectItemData> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Used without a type argument, so listeners receive `Object` and cast it themselves.
     */
    interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

    /**
     * Sends http and https links to the WebView, blocks one specific address with a toast, and
     * passes other schemes to an external app through `ACTION_VIEW`.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("webdebug", "拦截url:" + url);
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(PSyncExerciseActivity.this, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;
            }
            // Returning false lets the WebView load web links itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            // Any other scheme goes to an outside app; if starting it throws, the exception is
            // swallowed and the default handling decides.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                PSyncExerciseActivity.this.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        // Once a page has loaded, it builds the init script and calls the page's
        // `window.android.showSource` bridge with an empty argument.
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(logTag, "url:" + url);
            initWeeklyTrain();
            view.loadUrl("javascript:window.android.showSource('');");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.info(logTag, "onReceivedError:" + error.toString());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // the default handling cancels the load
            super.onReceivedSslError(view, handler, error);
            Logger.info(logTag, "onReceivedSslError:");

        }
    };

    /**
     * Shows page alerts as native dialogs and leaves progress updates unhandled.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            // The alert is confirmed at once, so the page script continues without waiting for the
            // dialog's button.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.info("webdebug", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }


    };

}

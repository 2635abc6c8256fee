/*
 * Shows a print job's question PDF or its question-with-answer PDF, keeps each one cached on disk,
 * lets the user cancel the print job, and shares the PDF to WeChat. onCreate reads the
 * PrintWebData extra, builds both download URLs and simulates a tap on the question tab. doClick
 * marks the chosen tab as selected and then calls loadPdf, which reads that selection to pick the
 * cache file and either renders a cached copy or downloads a new one. loadPdf records the rendered
 * file in pdfPath, and share() uses that field to choose between sending the file itself and
 * sending the selected tab's web link. Download callbacks compare the tab they started for with
 * the current tab and drop results that no longer match.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.PrintWebData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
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
import java.util.HashMap;
import java.util.Map;

public class PPrintNewDetailActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate and used for the confirm dialog and the toasts.
     */
    private Context context;

    /**
     * Full download URLs for the two PDFs, built once in onCreate by prefixing the server base to
     * the paths in printData; share() also falls back to these as web links.
     */
    private String questionUrl, answerUrl;
    /**
     * Print job passed in under the "print_pdf_data" extra; onCreate dereferences it immediately,
     * so callers must supply it.
     */
    private PrintWebData printData;

    /**
     * Tab labels, the hint text shown under the active tab, and the hint that replaces the tabs
     * for type 1 jobs.
     */
    private TextView questionTab, questionHintText, answerTab, answerHintText, typeOneHint;
    private LinearLayout otherTypeContainer, errorLayout;
    PDFView pdfView;

    private RelativeLayout loadingLayout;
    private GifView loadingView;

    /**
     * The cancel-confirmation dialog; each of its button handlers dismisses it and then sets this
     * field back to null.
     */
    private Dialog dialog;
    /**
     * Tag used for every log line this screen writes.
     */
    private String logTag = PPrintNewDetailActivity.class.getSimpleName();
    /**
     * Absolute path of the last PDF handed to the viewer, or null while the selected tab's PDF
     * is not yet cached or downloaded. share() sends the file only while this is set.
     */
    private String pdfPath;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_detail_new);
        context = this;
        pdfView = (PDFView) findViewById(R.id.pdfview);
        TextView shareTxt = (TextView) findViewById(R.id.share_txt);
        typeOneHint = (TextView) findViewById(R.id.type_one_hint);
        questionTab = (TextView) findViewById(R.id.question_tab);
        questionHintText = (TextView) findViewById(R.id.question_hint_txt);
        answerTab = (TextView) findViewById(R.id.answer_tab);
        answerHintText = (TextView) findViewById(R.id.answer_hint_txt);
        otherTypeContainer = (LinearLayout) findViewById(R.id.other_type_tab_container);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingView = (GifView) findViewById(R.id.loading_view);
        loadingView.setImageResource(R.mipmap.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);

        // Kept unclickable until a PDF is actually rendered; loadPdf toggles clickability together
        // with visibility.
        pdfView.setClickable(false);

        printData = (PrintWebData) getIntent().getSerializableExtra("print_pdf_data");
        questionUrl = "https://api.printapp.example/" + printData.getOriginQuestionPdfUrl();
        answerUrl = "https://api.printapp.example/" + printData.getOriginQuestionWithAnswerPdfUrl();

        // Type 1 jobs show a single hint in place of the question/answer tabs, but the question
        // PDF is still loaded below.
        if (printData.getType() == 1) {
            typeOneHint.setVisibility(View.VISIBLE);
            otherTypeContainer.setVisibility(View.GONE);
        } else {
            typeOneHint.setVisibility(View.GONE);
            otherTypeContainer.setVisibility(View.VISIBLE);
        }

        // Simulates a tap on the question tab so the first PDF loads through the same click
        // handling as a user tap; the tab is not yet selected, so the guard in doClick lets it
        // through.
        findViewById(R.id.question_tab_layout).performClick();
    }

    /**
     * Click handler for this screen's views, dispatched by view id.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.cancel_print:

                // The first listener dismisses the dialog and then cancels the print job, while
                // the second only dismisses it. Both set the field to null, so a later tap builds
                // a fresh dialog.
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.title_tip), getString(R.string.if_cancel_printing), getString(R.string.title_submit),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                cancelPrinting();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });

                // Shown here only if the helper has not already shown it.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }

                break;
            case R.id.share_pdf:
                share();
                break;
            case R.id.question_tab_layout:
                // Tapping the tab that is already selected does nothing, so the same PDF is not
                // reloaded. The selection flags are set before loadPdf because loadPdf reads
                // questionTab.isSelected() to choose the cache file name.
                if (!questionTab.isSelected()) {
                    questionTab.setSelected(true);
                    answerTab.setSelected(false);

                    questionTab.setTextColor(getResources().getColor(R.color.black));
                    questionHintText.setVisibility(View.VISIBLE);
                    answerTab.setTextColor(getResources().getColor(R.color.grey_color));
                    answerHintText.setVisibility(View.INVISIBLE);

                    // 加载对应的pdf
                    Logger.debug(logTag, "web:" + questionUrl);
                    loadPdf(questionUrl);
                }
                break;
            case R.id.answer_tab_layout:
                // Mirrors the question branch: answerTab is selected first, so loadPdf sees
                // questionTab unselected and uses cache suffix 2.
                if (!answerTab.isSelected()) {
                    answerTab.setSelected(true);
                    questionTab.setSelected(false);

                    questionTab.setTextColor(getResources().getColor(R.color.grey_color));
                    questionHintText.setVisibility(View.INVISIBLE);
                    answerTab.setTextColor(getResources().getColor(R.color.black));
                    answerHintText.setVisibility(View.VISIBLE);

                    // 加载对应的pdf
                    loadPdf(answerUrl);
                }
                break;
        }
    }

    /**
     * Asks the server to delete this print job by printingId. A "success" status closes the
     * screen, and any other status toasts the server's message. The loading overlay is dismissed
     * on both the response path and the error path.
     */
    private void cancelPrinting() {
        showLoading("");

        Map<String, Object> param = new HashMap<>();
        param.put("printingId", printData.getPrintingId());

        RetrofitClient.getInstance().getApiService()
                .deletePrinting(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        dismissLoading();

                        if ("success".equals(apiResponse.getStatus())) {
                            finish();
                        } else {
                            ToastUtils.showToast(context, apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The base ErrorConsumer handling runs first, and then the overlay is
                        // hidden.
                        super.accept(throwable);
                        dismissLoading();
                    }
                });
    }

    /**
     * Sends the current PDF to a WeChat chat. If pdfPath names an existing, non-empty file below
     * the size bound, the file itself is sent. Otherwise the selected tab's URL is sent as a web
     * page card, with a bundled icon as its thumbnail; this happens, for example, while a download
     * is still running or after one has failed.
     */
    private void share() {
        WXMediaMessage msg = new WXMediaMessage();

        // Before the first PDF has loaded there is no local file; fall back to sharing the link
        File mPdfFile = new File(pdfPath == null ? "" : pdfPath);
        Logger.debug(logTag, "mPdfPath:" + pdfPath);
        // The length test rejects empty files and files at or above the numeric bound; both fall
        // through to the link branch.
        if (mPdfFile.exists() && mPdfFile.length() > 0 && mPdfFile.length() < 10485759) {
            WXFileObject fileObject = new WXFileObject();
            fileObject.filePath = pdfPath;
            msg.mediaObject = fileObject;

            // Title choice: type 3 uses the whole-volume template with the create time. Other
            // types use the job's file name plus the create time, so file name "Math" and create
            // time "T" give "Math T.pdf". When the name is empty, the homework template is used
            // instead.
            if (printData.getType() == 3) {
                msg.title = String.format(getString(R.string.whole_vol_pdf_title), printData.getCreateTime()) + ".pdf";
            } else if (!TextUtils.isEmpty(printData.getFileName())) {
                msg.title = printData.getFileName() + " " + printData.getCreateTime() + ".pdf";
            } else {
                msg.title = String.format(getString(R.string.homework_pdf_title), printData.getCreateTime()) + ".pdf";
            }

        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();

            // Links to whichever tab is selected, so the link matches the PDF on screen.
            if (questionTab.isSelected()) {
                webpageObject.webpageUrl = questionUrl;
            } else {
                webpageObject.webpageUrl = answerUrl;
            }

            msg.mediaObject = webpageObject;
            // The description has two lines: the create time first, then the subject.
            msg.description = printData.getCreateTime() + "\n" + printData.getSubject();

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pdf_v1);
            msg.thumbData = ImageLoader.bitmapToBytes(bmp);

            if (printData.getType() == 3) {
                msg.title = getString(R.string.whole_vol_wx_title);
            } else {
                msg.title = getString(R.string.print_list_wx_title);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the message to a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        SSApplication.wxApi.sendReq(req);
    }

    /**
     * 加载pdf 优先本地，其次网络
     * @param url
     */
    private void loadPdf(String url) {
        // The cache name is the print directory, the printing id, then 1 for the question tab or 2
        // for the answer tab; printing id 57 gives "571.pdf" and "572.pdf". The name depends on
        // the tab selection that doClick sets just before this call.
        String pdfName = StoragePaths.printDir + "/" + printData.getPrintingId() + (questionTab.isSelected() ? 1 : 2) + ".pdf";
        // Captured so the async callbacks can tell whether the user switched tabs while the
        // download was running.
        final boolean questionSelected = questionTab.isSelected();
        final File pdfFile = new File(pdfName);
        // A zero-length file counts as missing and is downloaded again.
        if (pdfFile.exists() && pdfFile.length() > 0) {

            Logger.debug(logTag, "path" + pdfFile.getAbsolutePath());

            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);

            pdfView.setVisibility(View.VISIBLE);
            pdfView.setClickable(true);

            // 本地有pdf文件
            pdfPath = pdfFile.getAbsolutePath();
            PDFView.Configurator configurator = pdfView.fromFile(pdfFile);

            configurator.defaultPage(0);
            // If the cached file fails to render, it is deleted, the current tab's selection is
            // cleared and that tab is tapped again. The guard in doClick then passes, and loadPdf
            // finds no file and downloads a fresh copy.
            configurator.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Logger.debug(logTag, "PDF locad error:" + t.getMessage());
                    MediaFileUtils.deleteFile(pdfFile);

                    if (questionTab.isSelected()) {
                        questionTab.setSelected(false);
                        findViewById(R.id.question_tab_layout).performClick();
                    } else {
                        answerTab.setSelected(false);
                        findViewById(R.id.answer_tab_layout).performClick();
                    }
                }
            });

            configurator.load();
        }else {
            // Cleared so that share() sends the web link until this download succeeds.
            pdfPath = null;
            loadingLayout.setVisibility(View.VISIBLE);

            pdfView.setVisibility(View.GONE);
            pdfView.setClickable(false);

            // 本地找不到PDF文件
            DownloadUtil.download(url, pdfName, new DownloadUtil.DownloadCallback() {
                @Override
                public void onSuccess(final String path) {
                    Logger.info(logTag, "onDownloadSuccess: " + path);
                    // Download callbacks may arrive off the main thread, so all view updates are
                    // posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a tab the user has since left is dropped, so it cannot
                            // replace the PDF of the tab now shown.
                            if (questionTab.isSelected() != questionSelected) {
                                return;
                            }
                            pdfPath = path;
                            loadingLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);

                            pdfView.setVisibility(View.VISIBLE);
                            pdfView.setClickable(true);

                            PDFView.Configurator configurator = pdfView.fromFile(new File(path));

                            configurator.defaultPage(0);
                            // A freshly downloaded file that fails to render is deleted and the
                            // error layout is shown, with no retry. This differs from the
                            // cached-file path, which retries by downloading.
                            configurator.onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    Logger.debug(logTag, "PDF locad error:" + t.getMessage());
                                    MediaFileUtils.deleteFile(new File(path));

                                    pdfView.setVisibility(View.GONE);
                                    pdfView.setClickable(false);
                                    loadingLayout.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                            });

                            configurator.load();
                        }
                    });
                }

                @Override
                public void onFailure(final String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same stale-tab guard as in onSuccess.
                            if (questionTab.isSelected() != questionSelected) {
                                return;
                            }
                            loadingLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);

                            pdfView.setVisibility(View.GONE);
                            pdfView.setClickable(false);
                            Logger.debug(logTag, "onDownloadFailed: " + error);
                        }
                    });
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
    }

}

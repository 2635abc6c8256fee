/*
 * Shows a locally stored PDF, whose path arrives as the launching intent's type field, and lets
 * the user page through, delete or share it; when a print_from extra is present it instead acts as
 * a template preview. onCreate reads the extras, looks up the matching FileKeyInfo record by that
 * path, decides which buttons show and loads the PDF. The save button works on a background
 * thread: without print_from it shares the file through the WeChat SDK in shareFile, otherwise it
 * relaunches PPrintListActivity with the filters it received. shareFile reports an oversized file
 * by posting to messageHandler, which shows the dialog on the main thread. In template mode,
 * leaving by the back button or back key deletes both the database record and the file.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Data.FileKeyInfo;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.log.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;

import org.litepal.crud.DataSupport;

public class PPrintDetailActivity extends BaseActivity {
    private String TAG = "PPrintDetailActivity";
    private PDFView pdfView;
    private TextView pageCountView;
    private TextView footerView;
    private Dialog dialog;
    private TextView titleView;
    private ImageView deleteButton;
    private ImageView shareButton;
    /**
     * Newest database record whose localFileKey equals the PDF path; it can be null, and shareFile
     * then stamps the title with the current time instead.
     */
    private FileKeyInfo fileKeyInfo;
    private String title = "";
    private String startTime;
    private String endTime;
    private String printSubject;
    private String cuotiYear;
    /**
     * Defaults to 2 both here and when the extra is absent; it is passed on unchanged to
     * PPrintListActivity.
     */
    private int cuotiTimeType = 2;
    private String fileKey;
    /**
     * A non-empty value means template-preview mode: paging leaves the title alone, save
     * relaunches the list instead of sharing, and leaving removes the file.
     */
    private String printFrom;
    private Context context;
    private String lastPage;
    /**
     * Created on the main thread at the end of onCreate, so messages sent from the save button's
     * worker thread are handled on the UI thread.
     */
    private Handler messageHandler;

    /**
     * The title uses one of three labels, checked in order: the test_result title, then fileKey
     * "train_question", else the print label, each followed by the time and ".pdf".
     */
    private void shareFile() {

        WXFileObject file = new WXFileObject();
        file.filePath = getIntent().getType();
        WXMediaMessage msg = new WXMediaMessage(file);
        String time = "";
        if (fileKeyInfo == null) {
            time = DateUtils.formatTime(System.currentTimeMillis());

        } else {
            time = fileKeyInfo.getTime();

        }
        if (getString(R.string.test_result).equals(title)) {
            msg.title = getString(R.string.test_result) + " " + time + ".pdf";
        } else if ("train_question".equals(fileKey)) {
            msg.title = getString(R.string.plan_string) + " " + time + ".pdf";
        } else {
            msg.title = getString(R.string.print_string) + " " + time + ".pdf";
        }

        //检查文件大小
        File mFile = new File(getIntent().getType());
        Logger.info(TAG, "file length:" + mFile.length());
        //超过10M
        if (mFile.length() > (1024 * 1024 * 10 - 1)) {
            messageHandler.sendEmptyMessage(104);

        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds tags this request as its transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = 0;
            SSApplication.wxApi.sendReq(req);

        }


    }


    /**
     * Only save_button is handled. Its work runs on a new thread, which is why shareFile's size
     * warning has to go through messageHandler.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (TextUtils.isEmpty(printFrom)) {
                            shareFile();

                        } else {
                            // SSApplication is asked to destroy the list screen registered under
                            // that name before a new one starts with the same filter extras this
                            // screen received.
                            SSApplication.destroyActivity("PPrintListActivity");
                            Intent intent = new Intent(context, PPrintListActivity.class);
                            intent.putExtra("print_subject", printSubject);
                            intent.putExtra("start_time", startTime);
                            intent.putExtra("end_time", endTime);
                            intent.putExtra("cuoti_year", cuotiYear);
                            intent.putExtra("cuoti_time_time", cuotiTimeType);
                            intent.putExtra("lastPage", lastPage);
                            startActivity(intent);
                            finish();

                        }

                    }
                }.start();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pprint_design);
        context = this;
        titleView = findViewById(R.id.title_text);
        pdfView = findViewById(R.id.pdfview);
        footerView = findViewById(R.id.after_save_text);
        deleteButton = findViewById(R.id.delete_button);
        shareButton = findViewById(R.id.share_icon);
        try {
            printFrom = getIntent().getStringExtra("print_from");
        } catch (Exception e) {
            Logger.info(TAG, "from is empty");
        }
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        printSubject = getIntent().getStringExtra("print_subject");

        cuotiYear = getIntent().getStringExtra("cuoti_year");
        cuotiTimeType = getIntent().getIntExtra("cuoti_time_time", 2);
        fileKey = getIntent().getStringExtra("filekey");
        lastPage = getIntent().getStringExtra("lastPage");
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // A test-result title hides delete and share in either mode; otherwise print_from chooses
        // between the normal viewer and the template-chooser texts.
        if (getString(R.string.test_result).equals(title)) {
            deleteButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(printFrom)) {
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                footerView.setText(R.string.template_hint);
                titleView.setText(R.string.choose_template);
                deleteButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.GONE);
            }

        }

        Logger.debug(TAG, getIntent().getType());

        pageCountView = findViewById(R.id.print_name);

        // findLast picks the newest matching row, or yields null when the path has no record.
        fileKeyInfo = DataSupport.where("localFileKey = ?", getIntent().getType()).findLast(FileKeyInfo.class);
        findViewById(R.id.print_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only template previews are discarded on exit; a normal print keeps its file and
                // record.
                if (!TextUtils.isEmpty(printFrom)) {
                    DataSupport.deleteAll(FileKeyInfo.class, "localFileKey = ?", getIntent().getType());
                    MediaFileUtils.deleteFile(new File(getIntent().getType()));
                }

                finish();
            }
        });
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = DialogUtils.showConfirmDialog(PPrintDetailActivity.this, getString(R.string.del_hint), getString(R.string.del_print), getString(R.string.confirm_string), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both dialog buttons dismiss the dialog and clear the field, so the next
                        // delete click builds a fresh dialog.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;

                        }

                        // The record and the file are removed by the same path, and the screen
                        // closes because nothing is left to show.
                        DataSupport.deleteAll(FileKeyInfo.class, "localFileKey = ?", getIntent().getType());
                        MediaFileUtils.deleteFile(new File(getIntent().getType()));
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;

                        }
                    }
                });
                // The dialog is shown only if DialogUtils returned one that is not already
                // visible.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

        // The PDF opens at its first page, with annotations rendered.
        PDFView.Configurator configurator = pdfView.fromFile(new File(getIntent().getType()));

        configurator.defaultPage(0);
        configurator.onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
                // In template mode the title keeps the choose-template text while paging.
                if (TextUtils.isEmpty(printFrom)) {
                    if (page == 0) {
                        if (!TextUtils.isEmpty(title)) {
                            titleView.setText(title);
                        } else {
                            titleView.setText(getString(R.string.page_string));
                        }

                        pageCountView.setText("");
                    } else {
                        // page is zero-based, and the addition runs before string concatenation,
                        // so page 2 of 5 shows "3/" in the title and "5" in the count view.
                        titleView.setText(page + 1 + "/");
                        pageCountView.setText("" + pageCount);

                    }
                }


            }
        });
        configurator.onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int page) {

            }
        });
        configurator.onDraw(new OnDrawListener() {
            @Override
            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

            }
        });
        configurator.enableAnnotationRendering(true);
        configurator.load();

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 104 is the only code handled; shareFile posts it for files over the size limit.
                if (msg.what == 104) {
                    dialog = DialogUtils.showMessageDialog(context, getString(R.string.print_share_error_hint), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;

                            }
                        }
                    });
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }


                }
            }
        };

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same cleanup as the back button: template previews are deleted before finishing,
                // and the key event still goes on to super.onKeyDown afterwards.
                if (!TextUtils.isEmpty(printFrom)) {
                    DataSupport.deleteAll(FileKeyInfo.class, "localFileKey = ?", getIntent().getType());
                    MediaFileUtils.deleteFile(new File(getIntent().getType()));
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


}

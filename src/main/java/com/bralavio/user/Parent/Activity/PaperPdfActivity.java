/*
 * Displays one paper as a PDF loaded from a URL and lets the user share it through the WX message
 * API. onCreate reads the URL and title extras, sets the title and calls loadPdf. loadPdf
 * completes a relative URL with the paper host, clears any earlier file path and configures the
 * PDFView. When the download completes, its local path is stored; when loading fails, the viewer
 * is swapped for the error layout. doClick later shares either that stored file or the full URL,
 * so what gets shared depends on state set by loadPdf and its callbacks.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnDownloadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.log.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

public class PaperPdfActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout emptyLayout;
    private FrameLayout pdfContainer;
    private LinearLayout errorLayout;
    private PDFView pdfView;
    private String paperUrl;
    private String paperTitle;
    private String localFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_paper_pdf);

        // This must run first, because initViews writes paperTitle into the header and loadPdf
        // reads paperUrl.
        readIntentExtras();

        initViews();
        setListeners();

        loadPdf(paperUrl);
    }

    private void readIntentExtras(){
        Intent intent=getIntent();
        paperUrl = intent.getStringExtra("paper_url");
        paperTitle = intent.getStringExtra("title");
    }

    private void setListeners(){
        // Closes the screen, the same effect as the backBtn case in doClick.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaperPdfActivity.this.finish();
            }
        });
    }

    private void initViews() {
        backButton=(ImageView)findViewById(R.id.backBtn);
        titleView=(TextView)findViewById(R.id.titleView);
        pdfView=(PDFView)findViewById(R.id.pdfView);
        pdfContainer=(FrameLayout)findViewById(R.id.pdfContainer);
        emptyLayout=(LinearLayout)findViewById(R.id.nullLayout);
        errorLayout=(LinearLayout)findViewById(R.id.offlineLayout);

        titleView.setText(paperTitle);

        // The container starts shown and the empty layout hidden. Later load results only toggle
        // pdfView and errorLayout.
        pdfContainer.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void loadPdf(String url) {
        // With no URL nothing is configured or loaded, so the container stays visible but blank.
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(!url.contains("paperhost.example")){
            url="https://img.paperhost.example"+url;
            // Kept with the host so that a shared link is complete.
            paperUrl=url;
        }

        // This is reset before each load, so a share made before this download completes sends the
        // URL and not a file from an earlier load.
        localFilePath=null;

        // Clears any error state left by an earlier failed load before trying again.
        errorLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);

        pdfView.setClickable(true);

        PDFView.Configurator configurator = pdfView.fromUrl(url);
        configurator.defaultPage(0);
        configurator.onPageScroll(new OnPageScrollListener() {
            @Override
            public void onPageScrolled(int pageNb, float offset) {
            }
        });
        configurator.onDownloadComplete(new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete(File file) {
                // Clicks that onError may have turned off are enabled again, and the saved file's
                // path is kept for the share branch of doClick.
                pdfView.setClickable(true);
                localFilePath=file.getPath();
            }
        });// called when the document load successfully
        configurator.onError(new OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                // The viewer is hidden and made unclickable and the error layout is shown. Nothing
                // here retries the load.
                Logger.info("PaperPdfActivity","PDF locad error:"+t.getMessage());
                pdfView.setVisibility(View.GONE);

                pdfView.setClickable(false);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });// called if error load document
        configurator.enableAnnotationRendering(true);
        // Nothing is fetched or drawn until this call applies the configuration built above.
        configurator.load();
    }

    public void doClick(View view){
        switch (view.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.shareBtn:
                WXMediaMessage msg = new WXMediaMessage();

                // An empty path means no file has arrived for this load, so the full paper URL
                // is shared as a webpage instead.
                if(!TextUtils.isEmpty(localFilePath)){
                    WXFileObject file = new WXFileObject();
                    file.setFilePath(localFilePath);
                    msg.mediaObject=file;
                }else{
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = paperUrl;
                    msg.mediaObject = webpage;
                }


                // The title joins the paper title, the current time as DateUtils formats it, and a
                // ".pdf" suffix. A null title appears as the text "null".
                msg.title = paperTitle + " " + DateUtils.formatTime(System.currentTimeMillis()) + ".pdf";

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as this request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Sends the message to a chat session rather than to another share scene.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                SSApplication.wxApi.sendReq(req);
                break;
        }
    }
}

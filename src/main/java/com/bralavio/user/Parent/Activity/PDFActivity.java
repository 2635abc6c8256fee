/*
 * Displays a PDF loaded from a URL and can send it as a chat message. onCreate reads the subject
 * (used for the title), a list of PeiyouData items and a flag for the share button. With no items
 * it loads the URL in the Intent's type field; with one item it loads that item's book; with two
 * or more it shows three level tabs and selects level 3. Each tab click restyles all three tabs,
 * clears bookUrl and localBookPath, and loads the first item of its level. loadPdf records the URL
 * and, once the viewer has downloaded the file, its local path, which the share action prefers
 * over the URL.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDownloadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.PeiyouData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.View.RatingStarView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;

public class PDFActivity extends BaseActivity {

    private TextView titleView;
    private PDFView pdfView;

    private TextView level3Tab;
    private TextView level2Tab;
    private TextView level1Tab;

    private TextView level3Indicator;
    private TextView level2Indicator;
    private TextView level1Indicator;

    private LinearLayout tabsLayout;

    private RatingStarView level3Rating;
    private RatingStarView level2Rating;
    private RatingStarView level1Rating;

    private LinearLayout shareLayout;

    /**
     * URL last passed to loadPdf; the share action falls back to it when no local file is known.
     */
    private String bookUrl;
    /**
     * Set only by the download callback, so it stays null or empty until the current PDF has been
     * fetched.
     */
    private String localBookPath;

    private ArrayList<PeiyouData> viewData;
    private String subject;

    private void loadPdf(String bookUrl) {
        this.bookUrl = bookUrl;
        // Cleared on each load, so a share made before the new download finishes uses the new URL
        // rather than the previous file.
        localBookPath = null;
        PDFView.Configurator configurator = pdfView.fromUrl(bookUrl);
        configurator.defaultPage(0);
        configurator.onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
            }
        });
        // Fires once the viewer has saved the PDF; the saved path lets the share action send the
        // file itself.
        configurator.onDownloadComplete(new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete(File file) {
                localBookPath = file.getPath();
            }
        });
        configurator.enableAnnotationRendering(true);
        configurator.load();
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.pdf_back:
                finish();
                break;
            case R.id.lay_3:
                // Selection state lives in the tabs' selected flags, not in a field. Reselecting
                // the current tab returns early, so the PDF is not reloaded.
                if (level3Tab.isSelected()) {
                    return;
                }
                level3Tab.setSelected(true);
                level2Tab.setSelected(false);
                level1Tab.setSelected(false);
                level3Tab.setTextColor(getResources().getColor(R.color.colorPrimary));
                level2Tab.setTextColor(getResources().getColor(R.color.color666));
                level1Tab.setTextColor(getResources().getColor(R.color.color666));
                level3Indicator.setVisibility(View.VISIBLE);
                level2Indicator.setVisibility(View.INVISIBLE);
                level1Indicator.setVisibility(View.INVISIBLE);
                level3Rating.setStarColor(getResources().getColor(R.color.colorPrimary));
                level2Rating.setStarColor(getResources().getColor(R.color.color666));
                level1Rating.setStarColor(getResources().getColor(R.color.color666));
                // Cleared before the search. If no item matches this level, nothing new loads and
                // both values stay empty while the viewer keeps the previous document.
                bookUrl = "";
                localBookPath = "";
                // Only the first item with this level is used; later items with the same level are
                // ignored.
                for (PeiyouData data : viewData) {
                    if (data.getLevel() == PeiyouData.LEVEL_3) {
                        loadPdf(data.getBookPath());
                        break;
                    }
                }
                break;
            case R.id.lay_2:
                if (level2Tab.isSelected()) {
                    return;
                }
                level3Tab.setSelected(false);
                level2Tab.setSelected(true);
                level1Tab.setSelected(false);
                level3Tab.setTextColor(getResources().getColor(R.color.color666));
                level2Tab.setTextColor(getResources().getColor(R.color.colorPrimary));
                level1Tab.setTextColor(getResources().getColor(R.color.color666));
                level3Indicator.setVisibility(View.INVISIBLE);
                level2Indicator.setVisibility(View.VISIBLE);
                level1Indicator.setVisibility(View.INVISIBLE);
                level3Rating.setStarColor(getResources().getColor(R.color.color666));
                level2Rating.setStarColor(getResources().getColor(R.color.colorPrimary));
                level1Rating.setStarColor(getResources().getColor(R.color.color666));
                bookUrl = "";
                localBookPath = "";
                for (PeiyouData data : viewData) {
                    if (data.getLevel() == PeiyouData.LEVEL_2) {
                        loadPdf(data.getBookPath());
                        break;
                    }
                }
                break;
            case R.id.lay_1:
                if (level1Tab.isSelected()) {
                    return;
                }
                level3Tab.setSelected(false);
                level2Tab.setSelected(false);
                level1Tab.setSelected(true);
                level3Tab.setTextColor(getResources().getColor(R.color.color666));
                level2Tab.setTextColor(getResources().getColor(R.color.color666));
                level1Tab.setTextColor(getResources().getColor(R.color.colorPrimary));
                level3Indicator.setVisibility(View.INVISIBLE);
                level2Indicator.setVisibility(View.INVISIBLE);
                level1Indicator.setVisibility(View.VISIBLE);
                level3Rating.setStarColor(getResources().getColor(R.color.color666));
                level2Rating.setStarColor(getResources().getColor(R.color.color666));
                level1Rating.setStarColor(getResources().getColor(R.color.colorPrimary));
                bookUrl = "";
                localBookPath = "";
                for (PeiyouData data : viewData) {
                    if (data.getLevel() == PeiyouData.LEVEL_1) {
                        loadPdf(data.getBookPath());
                        break;
                    }
                }
                break;
            case R.id.share:
                WXMediaMessage msg = new WXMediaMessage();
                // A downloaded file is shared as a file object; otherwise the remote URL is shared
                // as a web page link.
                if (!TextUtils.isEmpty(localBookPath)) {
                    WXFileObject webpage = new WXFileObject();
                    webpage.setFilePath(localBookPath);
                    msg.mediaObject = webpage;
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = bookUrl;
                    msg.mediaObject = webpage;
                }
                // The title is the share_doc_text template filled with today's formatted date,
                // with ".pdf" appended.
                msg.title = String.format(getString(R.string.share_doc_text),
                        DateUtils.formatDate(System.currentTimeMillis())) + ".pdf";
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // WXSceneSession sends the message to a chat session.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                SSApplication.wxApi.sendReq(req);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_pdf);
        titleView = findViewById(R.id.pdf_title);
        pdfView = findViewById(R.id.book);

        level3Tab = findViewById(R.id.level_3_tab);
        level2Tab = findViewById(R.id.level_2_tab);
        level1Tab = findViewById(R.id.level_1_tab);

        level3Indicator = findViewById(R.id.level_3_indicator);
        level2Indicator = findViewById(R.id.level_2_indicator);
        level1Indicator = findViewById(R.id.level_1_indicator);

        tabsLayout = findViewById(R.id.level_tabs);

        level3Rating = findViewById(R.id.level_3_rating);
        level2Rating = findViewById(R.id.level_2_rating);
        level1Rating = findViewById(R.id.level_1_rating);
        level3Rating.setClickable(false);
        level2Rating.setClickable(false);
        level1Rating.setClickable(false);

        shareLayout = findViewById(R.id.share);

        subject = getIntent().getStringExtra("pdf_subject");
        viewData = getIntent().getParcelableArrayListExtra("pdf_view_data");

        // pdf_student defaults to 1, so the share button is shown unless the caller passes another
        // value.
        if (getIntent().getIntExtra("pdf_student", 1) == 1) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        // Known subjects get their matching files title, and any other non-empty subject is shown
        // as it is. An empty subject leaves the layout's own title in place.
        if (!TextUtils.isEmpty(subject)) {
            if (subject.equals(getString(R.string.math))) {
                titleView.setText(getString(R.string.math_files));
            } else if (subject.equals(getString(R.string.chinese))) {
                titleView.setText(getString(R.string.chinese_files));
            } else if (subject.equals(getString(R.string.english))) {
                titleView.setText(getString(R.string.english_files));
            } else {
                titleView.setText(subject);
            }
        }

        // Without level data the tabs are hidden, and the Intent's type field, if set, is taken as
        // the PDF URL.
        if (viewData == null || viewData.size() <= 0) {
            tabsLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getIntent().getType())) {
                loadPdf(getIntent().getType());
            }
        } else {
            // A single item is loaded directly with the tabs hidden, whatever its level.
            if (viewData.size() < 2) {
                loadPdf(viewData.get(0).getBookPath());
                tabsLayout.setVisibility(View.GONE);
            } else {
                tabsLayout.setVisibility(View.VISIBLE);
                // The simulated click runs doClick, which styles the tabs and loads the level 3
                // book, unless the layout already marks that tab selected.
                findViewById(R.id.lay_3).performClick();
            }
        }
    }
}

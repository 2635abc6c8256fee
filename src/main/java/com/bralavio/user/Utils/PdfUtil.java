/*
 * Renders content into android.graphics.pdf.PdfDocument pages and writes them to a file through
 * the shared write helper. printWebPage cuts the WebView's rendered content into page-tall strips
 * by scaling and shifting one canvas per page. generatePdf turns HTML into styled text, lays it
 * out with StaticLayout and packs whole lines onto each page. In both, the document is closed in
 * finally whether or not writing succeeded.
 */
package com.bralavio.user.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.webkit.WebView;

import com.bralavio.user.Utils.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes PDF files with android.graphics.pdf.PdfDocument on A4 pages (595 × 842 points): from a
 * WebView's content, or from HTML text laid out as plain styled text.
 */
public final class PdfUtil {
    private static final String TAG = "PdfUtil";
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 36;

    private PdfUtil() {
    }

    /**
     * Draws the WebView's whole content, scaled to the page width, page after page into outFile.
     * Must run on the main thread; the callback gets onSuccess(outFile) or onFailure(message).
     */
    public static void printWebPage(Context context, WebView webView, File outFile, PdfCallback callback) {
        PdfDocument document = new PdfDocument();
        try {
            // Clamping to 1 keeps an unmeasured WebView (width 0) from producing an infinite scale
            // and a slice height of 0, which would make the page count divide by zero.
            int viewWidth = Math.max(webView.getWidth(), 1);
            float density = context.getResources().getDisplayMetrics().density;
            // getContentHeight is in CSS pixels, so it is multiplied by density to get view
            // pixels; the view's own height is the lower bound.
            int contentHeight = Math.max((int) (webView.getContentHeight() * density), webView.getHeight());
            // Example: a view 1080 px wide gives scale 595/1080 ≈ 0.551, so each page shows a
            // slice 842/0.551 ≈ 1528 px tall. Content 4000 px high then needs ceil(4000/1528) = 3
            // pages.
            float scale = PAGE_WIDTH / (float) viewWidth;
            int sliceHeight = (int) (PAGE_HEIGHT / scale);
            int pages = Math.max(1, (contentHeight + sliceHeight - 1) / sliceHeight);
            for (int i = 0; i < pages; i++) {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create());
                Canvas canvas = page.getCanvas();
                canvas.drawColor(Color.WHITE);
                canvas.scale(scale, scale);
                // Shifting up by i slices puts the i-th strip at the top of the page; the rest of
                // the drawing falls outside the page.
                canvas.translate(0, -i * sliceHeight);
                webView.draw(canvas);
                document.finishPage(page);
            }
            write(document, outFile);
            if (callback != null) {
                callback.onSuccess(outFile);
            }
        } catch (Exception e) {
            Logger.e(TAG, "printWebPage: " + e);
            if (callback != null) {
                callback.onFailure(e.toString());
            }
        } finally {
            document.close();
        }
    }

    /**
     * Lays out the HTML (as styled text, images left out) over as many A4 pages as it needs and
     * writes them to outPath; true on success. May run on any thread.
     */
    public static boolean generatePdf(Context context, String outPath, String html) {
        PdfDocument document = new PdfDocument();
        try {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            // Null HTML becomes empty text, which still lays out as one line and therefore one
            // blank page.
            CharSequence text = Html.fromHtml(html == null ? "" : html);
            int width = PAGE_WIDTH - 2 * MARGIN;
            // Line spacing is 1.2 times the text size with no extra spacing. The text width is 595
            // − 2 × 36 = 523 pt, and the usable height below is 842 − 72 = 770 pt.
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
            int usable = PAGE_HEIGHT - 2 * MARGIN;
            int line = 0;
            int pageNo = 1;
            do {
                int top = layout.getLineTop(line);
                int last = line;
                // Adds lines while the span from this page's first line top to the candidate
                // line's bottom fits in the usable height.
                while (last < layout.getLineCount() && layout.getLineBottom(last) - top <= usable) {
                    last++;
                }
                // A single line taller than the page still gets a page of its own, so line always
                // advances and the loop ends.
                if (last == line) {
                    last = line + 1;
                }
                int bottom = layout.getLineBottom(last - 1);
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo++).create());
                Canvas canvas = page.getCanvas();
                // The translate places this page's first line at the top margin. The clip, in
                // layout coordinates, hides the earlier and later lines that layout.draw also
                // paints.
                canvas.translate(MARGIN, MARGIN - top);
                canvas.clipRect(0, top, width, bottom);
                layout.draw(canvas);
                document.finishPage(page);
                line = last;
            } while (line < layout.getLineCount());
            write(document, new File(outPath));
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "generatePdf: " + e);
            return false;
        } finally {
            document.close();
        }
    }

    /**
     * Creates the parent folder and closes the stream even when writeTo throws; the exception goes
     * on to the caller's catch.
     */
    private static void write(PdfDocument document, File file) throws Exception {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            document.writeTo(out);
        } finally {
            out.close();
        }
    }

    /** Result of printWebPage; both methods do nothing unless overridden. */
    public static class PdfCallback {
        public void onSuccess(File file) {
        }

        public void onFailure(String message) {
        }
    }
}

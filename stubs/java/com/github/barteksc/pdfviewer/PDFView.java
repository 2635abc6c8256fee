// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer, the fork with URL loading; not served, and the
// served fork needs pdfium native libraries):
// a View that opens a PDF from a file or from a URL (downloaded with HttpURLConnection into the
// cache folder first), reports load/page/error through the listeners, and shows one page at a time:
// rendered with android.graphics.pdf.PdfRenderer where the platform can, otherwise as a plain page
// with its number. A vertical swipe turns the page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDownloadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Configurator configurator;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private Bitmap pageBitmap;
    private int pageCount;
    private int currentPage;
    private boolean loaded;
    private float downY;
    private int loadId;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromUrl(String url) {
        return new Configurator(null, url);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isRecycled() {
        return !loaded;
    }

    public void recycle() {
        loadId++;
        loaded = false;
        pageCount = 0;
        currentPage = 0;
        closeRenderer();
        invalidate();
    }

    /** Shows the page (clamped to the document). */
    public void jumpTo(int page) {
        if (!loaded) {
            return;
        }
        int target = Math.max(0, Math.min(pageCount - 1, page));
        if (target == currentPage) {
            return;
        }
        currentPage = target;
        pageBitmap = null;
        Configurator c = configurator;
        if (c.pageScrollListener != null) {
            // Only reported when a jump changes the page, with the offset as the page index over
            // the last index (index 2 of 5 pages gives 2 / 4 = 0.5); the library also reports the
            // offset continuously while the document is scrolled.
            c.pageScrollListener.onPageScrolled(currentPage, pageCount > 1 ? (float) currentPage / (pageCount - 1) : 0f);
        }
        if (c.pageChangeListener != null) {
            c.pageChangeListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    private void closeRenderer() {
        pageBitmap = null;
        if (renderer != null) {
            try {
                renderer.close();
            } catch (Throwable ignored) {
            }
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeRenderer();
        super.onDetachedFromWindow();
    }

    private void fail(final Configurator c, final int id, final Throwable t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id != loadId) {
                    return;
                }
                loaded = false;
                if (c.errorListener != null) {
                    c.errorListener.onError(t);
                } else {
                    Log.e(TAG, "load pdf error", t);
                }
            }
        });
    }

    private void open(final Configurator c, final int id, File file) {
        closeRenderer();
        int pages;
        try {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException(String.valueOf(file));
            }
            pages = countPages(file);
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                pages = renderer.getPageCount();
            } catch (Throwable platformCannotRender) {
                // no platform renderer here: the pages are shown as plain numbered pages
                closeRenderer();
            }
        } catch (IOException e) {
            fail(c, id, e);
            return;
        }
        final int count = pages;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id != loadId) {
                    return;
                }
                configurator = c;
                pageCount = count;
                currentPage = Math.max(0, Math.min(count - 1, c.defaultPage));
                loaded = true;
                if (c.loadCompleteListener != null) {
                    c.loadCompleteListener.loadComplete(count);
                }
                if (c.pageChangeListener != null) {
                    c.pageChangeListener.onPageChanged(currentPage, count);
                }
                invalidate();
            }
        });
    }

    /** Checks the PDF header and counts the page objects (at least one page for a valid header). */
    private static int countPages(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("File is not a PDF: " + file.getName());
        }
        int pages = 0;
        // Unlike the library, which reads the document with pdfium, the page count is guessed from
        // the raw text as the larger of the /Type /Page matches and the biggest /Count value, so 3
        // page objects and /Count 4 give 4; open() replaces it with the PdfRenderer count when
        // that renderer opens.
        Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
        while (page.find()) {
            pages++;
        }
        Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(text);
        while (count.find()) {
            pages = Math.max(pages, Integer.parseInt(count.group(1)));
        }
        return Math.max(1, pages);
    }

    private static File cacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "pdf");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = context.getCacheDir();
        }
        String name = Integer.toHexString(url.hashCode()) + "_" + Integer.toHexString(url.length());
        return new File(dir, name + ".pdf");
    }

    private void download(final Configurator c, final int id, final String url) {
        final File target = cacheFile(getContext(), url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                File part = new File(target.getPath() + ".part");
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (target.exists() && !target.delete()) {
                        throw new IOException("cannot replace " + target);
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                } catch (Exception e) {
                    part.delete();
                    fail(c, id, e);
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == loadId && c.downloadCompleteListener != null) {
                            c.downloadCompleteListener.onDownloadComplete(target);
                        }
                    }
                });
                open(c, id, target);
            }
        }, "PDFView-download").start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loaded) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                // A swipe longer than an eighth of the view height turns one page, so on an 800 px
                // view a move of more than 100 px up goes to the next page, and a shorter touch is
                // a click; the library instead scrolls with the finger and zooms with a pinch.
                float threshold = getHeight() / 8f;
                if (dy < -threshold) {
                    jumpTo(currentPage + 1);
                } else if (dy > threshold) {
                    jumpTo(currentPage - 1);
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Without a platform renderer, every page gets a fixed 297:210 height-to-width ratio,
        // whereas the library uses each page's real size.
        float pageHeight = pageWidth * 297f / 210f;
        if (renderer != null) {
            try {
                PdfRenderer.Page page = renderer.openPage(currentPage);
                pageHeight = pageWidth * page.getHeight() / Math.max(1, page.getWidth());
                if (pageBitmap == null || pageBitmap.getWidth() != (int) pageWidth) {
                    pageBitmap = Bitmap.createBitmap((int) pageWidth, Math.max(1, (int) pageHeight), Bitmap.Config.ARGB_8888);
                    pageBitmap.eraseColor(Color.WHITE);
                    page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
                page.close();
            } catch (Throwable t) {
                pageBitmap = null;
            }
        }
        float top = getPaddingTop() + Math.max(0f, (getHeight() - getPaddingTop() - getPaddingBottom() - pageHeight) / 2f);
        RectF pageRect = new RectF(getPaddingLeft(), top, getPaddingLeft() + pageWidth, top + pageHeight);
        canvas.drawColor(Color.LTGRAY);
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, null, pageRect, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(pageRect, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16 * getResources().getDisplayMetrics().density);
            String label = "第 " + (currentPage + 1) + " / " + pageCount + " 页";
            Rect bounds = new Rect();
            paint.getTextBounds(label, 0, label.length(), bounds);
            canvas.drawText(label, pageRect.centerX(), pageRect.centerY() + bounds.height() / 2f, paint);
        }
        Configurator c = configurator;
        if (c != null && c.drawListener != null) {
            int save = canvas.save();
            canvas.translate(pageRect.left, pageRect.top);
            c.drawListener.onLayerDrawn(canvas, pageWidth, pageHeight, currentPage);
            canvas.restoreToCount(save);
        }
    }

    /** The options of one load; load() starts it. */
    public class Configurator {
        private final File file;
        private final String url;
        private int defaultPage;
        private boolean annotationRendering;
        private OnErrorListener errorListener;
        private OnLoadCompleteListener loadCompleteListener;
        private OnPageChangeListener pageChangeListener;
        private OnPageScrollListener pageScrollListener;
        private OnDrawListener drawListener;
        private OnDownloadCompleteListener downloadCompleteListener;

        private Configurator(File file, String url) {
            this.file = file;
            this.url = url;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * The flag is kept but never read, so annotations are never drawn in this stub; in the
         * library it turns on pdfium's annotation rendering.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.loadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.pageScrollListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.drawListener = listener;
            return this;
        }

        public Configurator onDownloadComplete(OnDownloadCompleteListener listener) {
            this.downloadCompleteListener = listener;
            return this;
        }

        public void load() {
            recycle();
            configurator = this;
            int id = loadId;
            if (url != null) {
                download(this, id, url);
            } else {
                open(this, id, file);
            }
        }
    }
}

/*
 * Renders HTML into a TextView twice: first at once with cached images and empty placeholders,
 * then again after a background thread has fetched the missing image sources. A process-wide
 * static CACHE, guarded by synchronizing on itself, is shared by the UI-thread ImageGetter and the
 * download threads. The view's tag holds the HTML last set on it, which tells a late second pass
 * whether it still applies.
 */
package com.bralavio.user.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bralavio.user.Utils.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows HTML (question text with <img> tags) in a TextView. The text appears at once; the images
 * are downloaded on a background thread and the text is then set again with them, each scaled
 * down to at most maxWidthDp wide. If the view has been given other HTML meanwhile (a recycled
 * list row), the late result is dropped.
 */
public final class HtmlTextLoader {
    private static final String TAG = "HtmlTextLoader";
    /**
     * Captures the quoted src value of each img tag, in single or double quotes and in any letter
     * case.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);
    /**
     * Keyed by the src text. Entries are only ever added, and a failed download stores nothing, so
     * it is tried again on a later call.
     */
    private static final Map<String, Bitmap> CACHE = new HashMap<>();

    private HtmlTextLoader() {
    }

    public static void setHtmlText(final Activity activity, final TextView target, final String html, int maxWidthDp) {
        if (target == null) {
            return;
        }
        final String text = html == null ? "" : html;
        final int maxWidthPx = DisplayUtils.dp2px(activity, maxWidthDp);
        // The tag is set before anything else so that a pass started by an earlier call sees the
        // new HTML and drops its result.
        target.setTag(text);
        target.setText(Html.fromHtml(text, getter(activity, maxWidthPx), null));
        final Matcher m = IMG_SRC.matcher(text);
        final java.util.List<String> missing = new java.util.ArrayList<>();
        // Each src not yet cached is listed; a src that occurs twice in the HTML is listed twice.
        synchronized (CACHE) {
            while (m.find()) {
                if (!CACHE.containsKey(m.group(1))) {
                    missing.add(m.group(1));
                }
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // One thread per call, which downloads the listed sources one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String src : missing) {
                    Bitmap bitmap = download(src);
                    if (bitmap != null) {
                        synchronized (CACHE) {
                            CACHE.put(src, bitmap);
                        }
                    }
                }
                // The second render happens even when some downloads failed; those images stay as
                // empty placeholders.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the view has received other HTML in the meantime, this pass is
                        // skipped; if it received the same HTML again, the pass still applies.
                        if (text.equals(target.getTag())) {
                            target.setText(Html.fromHtml(text, getter(activity, maxWidthPx), null));
                        }
                    }
                });
            }
        }, "HtmlTextLoader").start();
    }

    private static Html.ImageGetter getter(final Activity activity, final int maxWidthPx) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Bitmap bitmap;
                synchronized (CACHE) {
                    bitmap = CACHE.get(source);
                }
                if (bitmap == null) {
                    // Zero bounds make an image that is not cached take no space in the text.
                    Drawable empty = new ColorDrawable(0);
                    empty.setBounds(0, 0, 0, 0);
                    return empty;
                }
                Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                float density = activity.getResources().getDisplayMetrics().density;
                // Bitmap pixels are scaled by density and then capped at maxWidthPx, keeping the
                // aspect ratio. A 400x300 bitmap at density 2 becomes 800x600, and with maxWidthPx
                // 600 it ends as 600x450.
                int w = (int) (bitmap.getWidth() * density);
                int h = (int) (bitmap.getHeight() * density);
                if (w > maxWidthPx && w > 0) {
                    h = h * maxWidthPx / w;
                    w = maxWidthPx;
                }
                drawable.setBounds(0, 0, w, h);
                return drawable;
            }
        };
    }

    /**
     * Returns the decoded bitmap, or null when the connection, the read or the decoding fails;
     * BitmapFactory returns null for data it cannot decode.
     */
    private static Bitmap download(String src) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(src).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "image " + src + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

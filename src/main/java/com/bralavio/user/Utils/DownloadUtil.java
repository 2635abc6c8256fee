/*
 * Streams an HTTP response body to disk on a new thread and reports progress, success or failure
 * through a callback. The worker thread does the network and file work, while progress, fail and
 * the success post hand every callback call to MAIN. As a result, callback methods run on the main
 * thread in the order they were posted. Each call to download starts its own thread.
 */
package com.bralavio.user.Utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a local file on a background thread. The body goes to savePath + ".tmp" and
 * is renamed to savePath once complete, so a broken download never leaves a partial file under
 * the final name. Callbacks arrive on the main thread; progress only when the percentage changes.
 */
public final class DownloadUtil {
    /**
     * One handler on the main looper, shared by all downloads; posting through it is what moves
     * callback calls off the worker thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DownloadUtil() {
    }

    /**
     * Returns at once; results arrive later through callback, which may be null because every post
     * checks for it.
     */
    public static void download(final String url, final String savePath, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                File target = new File(savePath);
                File temp = new File(savePath + ".tmp");
                try {
                    // The result of mkdirs is not checked, so a directory that cannot be created
                    // surfaces when the FileOutputStream opens and is reported by the catch.
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // getResponseCode sends the request; a status outside 200..299 ends with
                    // onFailure, for example "HTTP 404", and the finally block still disconnects.
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(callback, "HTTP " + code);
                        return;
                    }
                    // This is -1 when the server sends no length; then the loop reports no
                    // progress and only the final 100 is posted.
                    long total = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The product is computed in long, so large files do not overflow:
                            // 3000000 of 12000000 bytes gives 25. Posting only on a change means
                            // one post per whole percent rather than one per 8 KB buffer.
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                progress(callback, percent);
                            }
                        }
                    }
                    // The stream is closed and nulled before the rename, so the file is complete
                    // on disk and the finally block does not close it again.
                    out.flush();
                    out.close();
                    out = null;
                    // Any earlier file under the final name is removed before renameTo moves the
                    // temp file into place.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!temp.renameTo(target)) {
                        fail(callback, "cannot write " + savePath);
                        return;
                    }
                    // Covers the case of an unknown length, where no percentage was posted, so the
                    // caller still sees 100 before success.
                    if (lastPercent != 100) {
                        progress(callback, 100);
                    }
                    // Posted after the last progress post, so onSuccess reaches the main thread
                    // after the final onProgress.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(savePath);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, such as a bad URL, a timeout or a write error, removes the
                    // partial temp file. It reports the exception's message, or its toString when
                    // the message is null.
                    temp.delete();
                    fail(callback, e.getMessage() == null ? e.toString() : e.getMessage());
                } finally {
                    // Errors while closing are ignored because the outcome has already been
                    // posted.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception ignore) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "download").start();
    }

    private static void progress(final DownloadCallback callback, final int percent) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(percent);
                }
            }
        });
    }

    private static void fail(final DownloadCallback callback, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    /**
     * Every method of this interface is invoked on the main thread.
     */
    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailure(String error);
    }
}

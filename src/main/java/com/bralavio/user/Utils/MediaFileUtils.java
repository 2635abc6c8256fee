/*
 * Static helpers for files, audio and a text field. The file helpers create missing parent folders
 * and signal failure by returning false or null rather than throwing. saveBitmap is the shared
 * writer behind the report and temporary image savers. The static player field is the single
 * MediaPlayer shared by playAssetAudio and stopPlayback, both synchronized, and starting new audio
 * stops and releases the previous player first. addCardNumberFormatter attaches a TextWatcher that
 * rewrites the field's text into groups of four digits.
 */
package com.bralavio.user.Utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bralavio.user.Utils.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * File helpers (delete, exists, save a bitmap, write a downloaded body), the ringtone player for
 * calls, and the bank-card number formatter.
 */
public final class MediaFileUtils {
    private static final String TAG = "MediaFileUtils";
    private static MediaPlayer player;

    private MediaFileUtils() {
    }

    /** Deletes the file, or the folder with its contents; null or absent does nothing. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted depth-first because File.delete fails on a non-empty folder.
        // listFiles returns null on an I/O error, and then only the folder itself is tried.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // The boolean result is ignored, so a file that cannot be removed stays without notice.
        file.delete();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /** Writes the body to localPath (folders are created); true when all of it was written. */
    public static boolean downloadToFile(ResponseBody body, String localPath) {
        if (body == null || localPath == null) {
            return false;
        }
        File file = new File(localPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks so the whole body is never held in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "downloadToFile " + localPath + ": " + e);
            // Removes the partly written file so no truncated download is left at localPath.
            file.delete();
            return false;
        } finally {
            // Both streams are closed whether or not the copy succeeded; errors from close are
            // swallowed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Saves a report screenshot as JPEG under StoragePaths.rootDir/report/; its path, or null. */
    public static String saveReportImage(Bitmap bitmap) {
        // The current time in milliseconds makes the name differ between calls, giving
        // report_<millis>.jpg.
        File file = saveBitmap(bitmap, new File(StoragePaths.rootDir + "report/",
                "report_" + System.currentTimeMillis() + ".jpg"), Bitmap.CompressFormat.JPEG);
        return file == null ? null : file.getAbsolutePath();
    }

    /** Saves the bitmap as a temporary PNG (for an upload); the file, or null. */
    public static File saveTemporaryPicture(Bitmap bitmap) {
        return saveBitmap(bitmap, new File(StoragePaths.rootDir + "temp/",
                "temp_" + System.currentTimeMillis() + ".png"), Bitmap.CompressFormat.PNG);
    }

    private static File saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 matters for JPEG only; PNG is lossless and ignores it. A false return
            // from compress gives null.
            if (!bitmap.compress(format, 90, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (Exception e) {
            Logger.e(TAG, "saveBitmap " + file + ": " + e);
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /** Plays an audio file from the assets, optionally looping; stops what was playing before. */
    public static synchronized void playAssetAudio(Context context, String assetName, boolean loop) {
        // Stopping first keeps at most one player alive. The field is assigned only after start
        // succeeds, so a failure leaves player null.
        stopPlayback();
        AssetFileDescriptor fd = null;
        try {
            fd = context.getAssets().openFd(assetName);
            MediaPlayer mp = new MediaPlayer();
            // openFd needs the asset stored uncompressed; a compressed asset makes it throw, which
            // is logged below. Playback reads the asset by offset and length from the package's
            // file descriptor.
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mp.setLooping(loop);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            Logger.e(TAG, "playAssetAudio " + assetName + ": " + e);
        } finally {
            // Closing the descriptor here is allowed once setDataSource has returned.
            closeQuietly(fd);
        }
    }

    /** Stops and releases the player started by playAssetAudio, if any. */
    public static synchronized void stopPlayback() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in some player states; ignoring it lets
                // release still run.
                player.stop();
            } catch (Exception ignore) {
            }
            player.release();
            player = null;
        }
    }

    /** Keeps the field's digits grouped in fours with spaces, e.g. "6222 0212 3456 789", as typed. */
    public static void addCardNumberFormatter(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Set around the replace below so the listener ignores the afterTextChanged call its
            // own edit triggers, instead of reformatting again.
            private boolean selfChange;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selfChange) {
                    return;
                }
                // Trace: "62225" keeps the digits 62225, and a space goes before index 4, giving
                // "6222 5". Text that is already formatted compares equal and is left alone.
                String digits = s.toString().replaceAll("\\D", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        sb.append(' ');
                    }
                    sb.append(digits.charAt(i));
                }
                String formatted = sb.toString();
                if (!formatted.equals(s.toString())) {
                    selfChange = true;
                    s.replace(0, s.length(), formatted);
                    selfChange = false;
                    // The caret is moved to the end after each rewrite, including edits made in
                    // the middle of the number.
                    editText.setSelection(s.length());
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }
}

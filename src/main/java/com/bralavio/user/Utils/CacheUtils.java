/*
 * Measures and empties the app's cache folders by walking them recursively. getFormattedCacheSize
 * sums file lengths through getFolderSize and turns the byte count into text with formatSize;
 * clearCache removes everything below the internal and external cache folders but keeps the
 * folders themselves.
 */
package com.bralavio.user.Utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache folders.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    /** Total size of the folder (or file) as text such as "0K", "1.2MB". */
    public static String getFormattedCacheSize(File dir) throws Exception {
        return formatSize(getFolderSize(dir));
    }

    /** Deletes the contents of the internal and external cache folders. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * A null or missing path counts as 0 bytes, and a directory whose listing fails (listFiles
     * returns null) adds nothing.
     */
    private static long getFolderSize(File file) throws Exception {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        // Subfolders are emptied first because File.delete only removes empty directories.
        for (File f : list) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /**
     * Picks the largest unit whose value is at least 1, rounds half-up to two decimals and strips
     * trailing zeros: 1,258,291 bytes is 1228.8 KB, then 1.1999… MB, rounded to "1.2MB". Anything
     * under 1024 bytes is "0K".
     */
    private static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "GB";
    }
}

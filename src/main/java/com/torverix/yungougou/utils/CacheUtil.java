package com.torverix.yungougou.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CacheUtil {

    public interface ShowClearResultListener {
        void Clear(boolean isFinish);
    }

    /**
     * The cache size as text, e.g. "0.0M", "1.5M" or "1.2G".
     */
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        double mb = size / 1024.0 / 1024.0;
        if (mb >= 1024) {
            return String.format(Locale.US, "%.1fG", mb / 1024.0);
        }
        return String.format(Locale.US, "%.1fM", mb);
    }

    /**
     * Deletes what the cache folders hold, then tells listener whether all of it went.
     */
    public static void clearAllCache(Context context, ShowClearResultListener listener) {
        boolean done = deleteContents(context.getCacheDir()) & deleteContents(context.getExternalCacheDir());
        if (listener != null) {
            listener.Clear(done);
        }
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static boolean deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Glide clears its disk cache on another thread at the same time: a folder it
                // wrote into meanwhile is emptied once more
                ok &= delete(child) || delete(child);
            }
        }
        return ok;
    }

    /** Deletes a file or folder; one that another thread removed first counts as deleted. */
    private static boolean delete(File file) {
        return deleteContents(file) & (file.delete() || !file.exists());
    }
}

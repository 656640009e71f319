/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external one. Both operations walk the tree recursively, and sizes are summed in bytes
 * before being formatted.
 */
package app.qrscan;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存（内部和外部缓存目录）的大小和清除
 */
public class CacheManager {

    public static String getTotalSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can still return null; getFolderSize treats null as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearAll(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes children depth-first, so each folder is already empty when its own delete runs; the
     * folder passed in is kept.
     */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    /**
     * Below 1024 bytes the raw count is shown; otherwise the size gets two decimals in the largest
     * unit that stays under 1024: 500 gives "500B", 1536 gives "1.50KB", 3221225472 gives
     * "3.00GB".
     */
    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}

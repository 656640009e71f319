/*
 * Downloads files through the system DownloadManager and, when a download succeeds, opens the
 * saved file with whatever app handles its MIME type. Each start command carries a url in "apkUrl"
 * and an optional name in "downloadName". onStartCommand stores them, deletes any earlier file
 * with the same name, and enqueues a request. The request's id is recorded in two maps, one for
 * the file name and one for the MIME type. The completion receiver registered in onCreate looks
 * the id up, either launches a view intent or shows a failure toast, drops the entry, and stops
 * the service once no tracked download remains.
 */
package com.valnoto.fangshangov.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * @description 下载服务
 */

@SuppressLint("InlinedApi")
public class DownloadService extends Service {

    /**
     * This is assigned only in startDownload, and the receiver queries through it, so the receiver
     * relies on this instance having started a download.
     */
    private DownloadManager downloadManager;
    private long downloadId;
    /**
     * Maps a DownloadManager id to the name the file was saved under. An entry means the download
     * is still tracked, and an empty map is the condition for stopping the service.
     */
    private HashMap<Long, String> downloadNames = new HashMap<Long, String>();
    private HashMap<Long, String> mimeTypes = new HashMap<Long, String>();
    /**
     * Only the most recent url is remembered. Repeating that same url shows a toast instead of
     * enqueuing again, while any other url always starts a new download.
     */
    private String downloadUrl = "";
    private String mimeType;

    /**
     * Holds the name from the latest start intent. getFileName fills it from the url when it is
     * empty, and later calls in the same request reuse the derived value.
     */
    private String downloadName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }


    /**
     * 下载监听广播
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the id extra is missing, the result is 0, which matches no tracked entry, so only
            // the stop check at the end has an effect.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(reference));
            // The status starts as failed so that an id the query no longer finds counts as a
            // failure. If rows exist, the loop keeps the status of the last one.
            int status = DownloadManager.STATUS_FAILED;
            while (cursor.moveToNext()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
            // Ids that are not in the map are ignored by both branches.
            if (downloadNames.containsKey(reference) && status == DownloadManager.STATUS_SUCCESSFUL) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The file location is rebuilt from the name stored when the download was
                // enqueued.
                File file = new File(Environment.getExternalStorageDirectory() + "/download/" + downloadNames.get(reference));
                Uri uriForFile;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uriForFile = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", file);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uriForFile = Uri.fromFile(file);
                }
                install.setDataAndType(uriForFile, mimeTypes.get(reference));
                startActivity(install);
                downloadNames.remove(reference);
            } else if (downloadNames.containsKey(reference) && status != DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                downloadNames.remove(reference);
            }
            // 还有未完成的下载时继续运行
            if (downloadNames.isEmpty()) {
                stopSelf();
            }
        }
    };


    /**
     * 删除已存在的同名文件
     */
    private void deleteOldFile() {
        try {
            // The folder and decoded name here are the same ones startDownload gives to
            // setDestinationInExternalPublicDir, so a leftover file is removed before
            // DownloadManager writes the new one. Any failure is silently ignored.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getFileName());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    private String getFileName() {
        try {
            // Without a supplied name, the text after the last "/" is used and then URL-decoded.
            // For example, ".../files/app%20v2.apk" gives "app%20v2.apk", which decodes to "app
            // v2.apk". A url ending in "/" yields an empty name, and a decoding error returns a
            // fixed fallback name.
            downloadName = TextUtils.isEmpty(downloadName) ? downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length()) : downloadName;
            return URLDecoder.decode(downloadName, "UTF-8");
        } catch (Exception e) {
            return "未知";
        }
    }


    /**
     * 开始下载
     */
    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The extension is the text after the last dot, so "app v2.apk" gives "apk". With no dot,
        // lastIndexOf returns -1 and the whole name is used as the extension.
        String extension = getFileName().substring(getFileName().lastIndexOf(".") + 1);
        if (extension.contains("\"")) {
            extension = extension.replace("\"", "");
        }
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }

        // 设置 MIME 类型
        request.setTitle(getFileName());
        request.setMimeType(mimeType);

        //下载
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName());
        // The returned id is the value the completion broadcast carries, so both maps are keyed by
        // it right after enqueuing.
        downloadId = downloadManager.enqueue(request);
        downloadNames.put(downloadId, getFileName());
        mimeTypes.put(downloadId, mimeType);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because the service is START_STICKY, the system can restart it with a null intent, and
        // in that case it simply stops.
        if (intent == null) {
            stopSelf();
        } else {
            String url = intent.getStringExtra("apkUrl");
            // The name is read before the url checks, so the "already downloading" toast uses the
            // name from this intent.
            downloadName = intent.getStringExtra("downloadName");
            if (url == null || "".equals(url)) {
                stopSelf();
            } else if (url.equals(downloadUrl)) {
                Toast.makeText(this, getFileName() + "正在下载中", Toast.LENGTH_SHORT).show();
            } else {
                downloadUrl = url;
                deleteOldFile();
                startDownload();
            }
        }
        return START_STICKY;
    }

}

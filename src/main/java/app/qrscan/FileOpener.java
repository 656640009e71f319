/*
 * Offers three ways to pass a file or link on: the system's ACTION_VIEW for a URL, DownloadService
 * for a download, and a FileProvider content URI for a local file.
 */
package app.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valnoto.fangshangov.activity.DownloadService;

import java.io.File;

public class FileOpener {

    /**
     * 交给浏览器打开（下载）
     */
    public void openOrBrowse(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * 交给下载服务下载
     */
    public void download(Activity activity, String url) {
        Intent intent = new Intent(activity, DownloadService.class);
        // This is the same "apkUrl" extra that ActivityTask uses, here carrying any file URL.
        intent.putExtra("apkUrl", url);
        activity.startService(intent);
    }

    /**
     * 打开本地文件，文件不存在时提示
     */
    public void openLocalOrWarn(Activity activity, String path) {
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String extension = path.substring(path.lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        // The authority must match a provider declared in the manifest that covers the file's
        // folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Lets the app that opens the file read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}

/*
 * Fetches the latest package's version name and APK URL and compares the name with the installed
 * one. It then either reports the outcome or offers a download. execute starts the request, and
 * the callback drives every later step. The type fixed at construction decides only whether toasts
 * appear.
 */
package app.qrscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valnoto.fangshangov.activity.DownloadService;

/**
 * The update check. Type 1 (at start) stays silent when there is nothing new or the request
 * fails; type 0 (asked for by a page) says so in a toast. A newer version is offered in a dialog
 * whose confirm hands the APK's URL to DownloadService.
 */
public class ActivityTask {
    private Activity activity;
    /**
     * 0 shows a toast for every outcome; any other value keeps them silent, but the update dialog
     * still appears.
     */
    private int type;

    /**
     * The answer of ApiUrls.appPackageUrl, filled by Gson.
     */
    static class AppPackage {
        /**
         * These names must match the JSON keys, because Gson maps them by name.
         */
        String versionName;
        String apkUrl;
    }

    public ActivityTask(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void execute() {
        new HttpUtils().send(HttpRequest.HttpMethod.GET, ApiUrls.appPackageUrl, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A parse error or an empty body leaves this null, and a missing field leaves it
                // empty; every one of these cases counts as a failed check.
                AppPackage appPackage = null;
                try {
                    appPackage = new Gson().fromJson(responseInfo.result, AppPackage.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (appPackage == null || TextUtils.isEmpty(appPackage.versionName)
                        || TextUtils.isEmpty(appPackage.apkUrl)) {
                    toast("检查更新失败");
                } else if (appPackage.versionName.equals(AppUtils.getAppVersionName(activity))) {
                    toast("当前已是最新版本");
                } else {
                    showUpdateDialog(appPackage);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                toast("检查更新失败");
            }
        });
    }

    private void toast(String text) {
        if (type == 0) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdateDialog(final AppPackage appPackage) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + appPackage.versionName + "，是否下载更新？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the same "apkUrl" extra key that FileOpener.download uses and
                        // that DownloadServiceTest feeds to the service.
                        Intent intent = new Intent(activity, DownloadService.class);
                        intent.putExtra("apkUrl", appPackage.apkUrl);
                        activity.startService(intent);
                    }
                })
                .show();
    }
}

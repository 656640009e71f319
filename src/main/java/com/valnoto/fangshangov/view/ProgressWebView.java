/*
 * Adds a thin horizontal progress bar across the top of the page and installs its own
 * WebChromeClient. That client drives the bar and forwards the page's file-picker requests to the
 * hosting activity's Handler as message 1 carrying an OpenFileChooserModel. Any later
 * setWebChromeClient call replaces this client, and both behaviours go with it.
 */
package com.valnoto.fangshangov.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.valnoto.fangshangov.activity.MainActivity;
import com.valnoto.fangshangov.activity.MyWebViewActivity;
import com.valnoto.fangshangov.model.OpenFileChooserModel;

/**
 * 顶部带加载进度条的WebView
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3dp converted to pixels and truncated: density 2.75 gives 8.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView is an AbsoluteLayout, so these params pin the bar at 0,0 with full width.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * 把选择文件的请求交给所在Activity的Handler（消息1），没有可交的Activity时返回false
     */
    private boolean sendToActivity(OpenFileChooserModel model) {
        Handler handler = null;
        Context context = getContext();
        // getContext must return the activity itself; inside a wrapping context no handler is
        // found.
        if (context instanceof MainActivity) {
            handler = ((MainActivity) context).getHandler();
        } else if (context instanceof MyWebViewActivity) {
            handler = ((MyWebViewActivity) context).getHandler();
        }
        if (handler == null) {
            return false;
        }
        handler.obtainMessage(1, model).sendToTarget();
        return true;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any other value shows the bar with that value on its default
            // 0–100 scale.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

        // Android 5.0及以上
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            // Only the first accept type is passed on, or an empty string when there is none.
            String acceptType = (acceptTypes != null && acceptTypes.length > 0) ? acceptTypes[0] : "";
            // Returning false lets the WebView fall back to its default handling.
            return sendToActivity(new OpenFileChooserModel(null, filePathCallback, acceptType, fileChooserParams.isCaptureEnabled()));
        }

        // Android 4.1 - 4.4
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // A non-empty capture string counts as capture enabled; the result of sendToActivity
            // is ignored here.
            sendToActivity(new OpenFileChooserModel(uploadMsg, null, acceptType, !TextUtils.isEmpty(capture)));
        }
    }
}

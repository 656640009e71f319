/*
 * Shows one web page, whose address comes from the launching intent's "common_web_url" extra, in a
 * window without a title bar. The WebView's settings are all set in onCreate before the page is
 * loaded, so they apply to the very first load.
 */
package com.valnoto.fangshangov.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnoto.fangshangov.R;

public class CommonWebActivity extends Activity {
    private WebView webView;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        webView = findViewById(R.id.webview_content);
        // When the extra is missing, the "" default is replaced by null, and that null is what
        // loadUrl receives.
        url = getIntent().getStringExtra("common_web_url");
        WebSettings webSettings = webView.getSettings();
        // Together with overview mode below, a wide viewport zooms the page out to fit the screen
        // width.
        webSettings.setUseWideViewPort(true);
        // This guard means the gesture setting is only applied on API level 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setBlockNetworkLoads(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
    }
}

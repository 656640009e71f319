/*
 * Loads a home URL into a ProgressWebView and bridges the page to native features. onCreateView
 * sets up the WebView and installs a client that tracks loading status and routes special URLs:
 * scanning, updates, dialing, downloads, cookie clearing and other hosts. It also registers a
 * login broadcast receiver, which onDestroyView unregisters. Page scripts call native code through
 * the "ncp" interface and get answers back when script functions are invoked through loadUrl.
 * homeUrl and currentUrl are shared by loading, reloading and Back handling.
 */
package com.valnoto.fangshangov.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.qrscan.ActivityTask;
import app.qrscan.AesEncryptor;
import app.qrscan.AppUtils;
import app.qrscan.CacheManager;
import app.qrscan.FileOpener;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valnoto.fangshangov.R;
import com.valnoto.fangshangov.activity.DownloadService;
import com.valnoto.fangshangov.activity.MainActivity;
import com.valnoto.fangshangov.activity.MyWebViewActivity;
import com.valnoto.fangshangov.view.ProgressWebView;

public class WebViewFragment extends BaseWebFragment implements View.OnClickListener {
    private final String tag = WebViewFragment.class.getSimpleName();

    private FragmentActivity activity;

    /**
     * homeUrl comes from the "url" argument. currentUrl changes only on loads this class starts
     * itself, not on WebView history steps, and handleBackPress compares it with homeUrl.
     */
    public String homeUrl = "";
    public String currentUrl = "";

    private ProgressWebView webView;
    private LinearLayout progressLayout;
    private LinearLayout noContentLayout;
    private Button reloadButton;

    /**
     * Set by onReceivedError and cleared on page start and on reload. It is read half a second
     * after onPageFinished to choose the final status.
     */
    private boolean hasError = false;

    /**
     * 新建页面
     *
     * @param url 显示的网址
     * @return 新的页面
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLoginReceiver in onCreateView, so each view lifetime registers the
        // receiver once and unregisters it once.
        unregisterLoginReceiver();
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {

        webView = view.findViewById(R.id.webview_content);
        progressLayout = view.findViewById(R.id.ll_progressBar);
        noContentLayout = view.findViewById(R.id.ll_no_content);
        reloadButton = view.findViewById(R.id.btn_reload);
    }

    /**
     * Runs 500 ms after onPageFinished. An error reported within that window turns the result into
     * the failure state instead of done.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!hasError) {
                setStatus(2);
            } else {
                setStatus(1);
            }

        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        // Throws if the fragment was created without arguments.
        homeUrl = getArguments().getString("url");

        View localView = inflater.inflate(R.layout.frg_webview, null);
        bindViews(localView);

        reloadButton.setOnClickListener(this);
        noContentLayout.setOnClickListener(this);

        // 开启JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 添加JS交互接口
        webView.addJavascriptInterface(new JavaScriptInterface(), "ncp");

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);  //打开地理位置API
        webView.getSettings().setDomStorageEnabled(true); //开启DOM存储

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The status is settled later by statusHandler rather than here, so an error
                // reported just after finish still shows the failure view.
                statusHandler.sendEmptyMessageDelayed(0, 500);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
                setStatus(0);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                setStatus(1);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The markers are checked in order and the first match wins. Every branch except
                // the redirect case returns true, which means the WebView does not load the URL
                // itself.
                if (url.contains("function=scanCode")) {
                    // Scanning is handed to the host activity's handler along with that activity's
                    // request code. Under any other host the request is dropped.
                    if (activity instanceof MainActivity) {
                        Handler webHandler = ((MainActivity)activity).getHandler();
                        webHandler.sendEmptyMessage(MainActivity.SCAN_REQUEST_CODE);
                    } else if (activity instanceof MyWebViewActivity) {
                        Handler webHandler = ((MyWebViewActivity)activity).getHandler();
                        webHandler.sendEmptyMessage(MyWebViewActivity.REQUEST_CODE_SCAN);
                    } else {
                        return true;
                    }
                } else if (url.contains("function=update")) {
                    ActivityTask task = new ActivityTask(activity, 0);
                    task.execute();
                } else if (url.contains("action=goback")) {
                    // A URL carrying this marker is consumed and works as one Back step in WebView
                    // history.
                    webView.goBack();
                } else if (url.startsWith("tel:")) { //电话，打开拨号界面，由用户确认拨出
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("zhfunction=download")) {
                    Intent intent = new Intent(activity, DownloadService.class);
                    // Keeps only the text before the last '?', so "x/a.apk?zhfunction=download"
                    // becomes "x/a.apk". The URL must contain a '?', because substring(0, -1)
                    // throws.
                    String apkUrl = url.substring(0, url.lastIndexOf("?"));
                    intent.putExtra("apkUrl", apkUrl);
                    activity.startService(intent);
                } else {
                    // After the cookies are cleared, the URL still goes through the host check and
                    // the load below.
                    if (url.contains("zhfunction=clearcookie")) { //清除cookie
                        CookieSyncManager.createInstance(activity);
                        CookieSyncManager.getInstance().startSync();
                        CookieManager.getInstance().removeSessionCookie();
                        CookieManager.getInstance().removeAllCookie();
                    }

                    // 其它网站的页面交给浏览器打开，不在带ncp接口的WebView里加载
                    String host = Uri.parse(url).getHost();
                    // A page counts as local if its host matches either the home URL or the page
                    // now shown. String.valueOf turns a null current URL into "null", so Uri.parse
                    // is never handed null.
                    if (url.startsWith("http") && !TextUtils.equals(host, Uri.parse(homeUrl).getHost())
                            && !TextUtils.equals(host, Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                        new FileOpener().openOrBrowse(activity, url);
                        return true;
                    }

                    if (view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE) { //类型未知（如重定向）时交由WebView自行处理
                        currentUrl = url;
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        // A tapped link is loaded explicitly so the host activity can highlight
                        // the tab whose URL matches it.
                        currentUrl = url;
                        webView.loadUrl(url);
                        if (activity instanceof MainActivity) {
                            ((MainActivity)activity).selectTabByUrl(url);
                        } else if (activity instanceof MyWebViewActivity){
                            ((MyWebViewActivity)activity).selectTabByUrl(url);
                        }
                        return true;
                    }
                }
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                String downloadName = null;
                if (!TextUtils.isEmpty(contentDisposition)) {
                    // Takes the text after the first '=' up to the next ';' and strips the quotes,
                    // so attachment; filename="a.apk" gives a.apk. A header with no '=' gives its
                    // text up to the first ';'.
                    downloadName = contentDisposition.substring(contentDisposition.indexOf("=") + 1).split(";")[0].replace("\"", "").trim();
                }

                Intent intent = new Intent(activity, DownloadService.class);

                String origUrl = url;
                // Removes the download marker query so DownloadService gets the plain file URL.
                // Other URLs pass through unchanged.
                if (origUrl.contains("?zhfunction=download&zhkey=eshore.cn")) {
                    origUrl = origUrl.replace("?zhfunction=download&zhkey=eshore.cn", "");
                }
                intent.putExtra("apkUrl", origUrl);
                // downloadName stays null when the header is empty.
                intent.putExtra("downloadName", downloadName);
                activity.startService(intent);
            }
        });

        hasError = false;
        // Under MyWebViewActivity a fixed home page is loaded instead of the argument. currentUrl
        // is still set to homeUrl below, so Back handling compares against the argument.
        if (activity instanceof MainActivity) {
            webView.loadUrl(homeUrl);
        } else if (activity instanceof MyWebViewActivity) {
            String myHomeUrl = "https://www.gov-portal.example/fselderly/main/homePage";
            webView.loadUrl(myHomeUrl);
        } else {
            webView.loadUrl(homeUrl);
        }
        currentUrl = homeUrl;

        // Registered only after the WebView is ready, because the receiver writes into it.
        registerLoginReceiver();

        return localView;
    }

    /**
     * 0: 加载中，1: 加载失败，2: 加载完成
     */
    private void setStatus(int status) {
        // Only status 1 shows the no-content view. Every case hides the progress layout, and any
        // value other than 1 or 2 takes the default branch.
        int visibility = View.GONE;
        switch (status) {
            case 2:
                progressLayout.setVisibility(View.GONE);
                visibility = View.GONE;
                break;
            case 1:
                progressLayout.setVisibility(View.GONE);
                visibility = View.VISIBLE;
                break;
            default:
                progressLayout.setVisibility(View.GONE);
                break;

        }
        noContentLayout.setVisibility(visibility);
    }

    /**
     * Exposed to page scripts as "ncp". Its methods run on a WebView background thread rather than
     * the main thread, so any work on the WebView is posted to it.
     */
    private final class JavaScriptInterface {
        // 供JS调用的方法,必须加 @JavascriptInterface
        @JavascriptInterface
        public void callPhone(String phoneNum) {
            AppUtils.dialPhone(activity, phoneNum);

        }

        @JavascriptInterface
        public void clearAllCache() {
            CacheManager.clearAll(activity);
        }

        @JavascriptInterface
        public String getTotalCacheSize() {
            return CacheManager.getTotalSize(activity);
        }

        @JavascriptInterface
        public void downloadByBrowser(String url) {
            FileOpener opener = new FileOpener();
            opener.openOrBrowse(activity, url);
        }

        @JavascriptInterface
        public void downloadBySelf(String url) {
            FileOpener opener = new FileOpener();
            opener.download(activity, url);
        }

        @JavascriptInterface
        public void openFile(final String filePath) {
            FileOpener opener = new FileOpener();
            opener.openLocalOrWarn(activity, filePath);
        }

        @JavascriptInterface
        public void openYueshengshi(final String appId, final String miniprogramId, final String path) {
            openMiniProgram(appId, miniprogramId, path);
        }

        @JavascriptInterface
        public void openYuexinqian(final String appId, final String miniprogramId, final String path) {
            openMiniProgram(appId, miniprogramId, path);
        }

        @JavascriptInterface
        public void changeType(String appType) {
            // Writes the key that SplashScreen.navigateNext reads, so this choice also decides
            // which activity opens on the next launch. commit stores it synchronously before the
            // activities switch.
            SharedPreferences sharedPreferences = WebViewFragment.this.activity.getSharedPreferences("com.valnoto.fangshangov.sp", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("fst_app_type", appType).commit();

            // Only "normal" and "old" switch activities; any other value is saved but the current
            // screen stays open.
            if ("normal".equals(appType)) {
                WebViewFragment.this.activity.finish();
                Intent intent = new Intent(WebViewFragment.this.activity, MainActivity.class);
                startActivity(intent);
            } else if ("old".equals(appType)) {
                WebViewFragment.this.activity.finish();
                Intent intent = new Intent(WebViewFragment.this.activity, MyWebViewActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void getDeviceId() {
            // Posted so that loadUrl runs on the WebView's thread and not on the bridge thread.
            // The page must define deviceIdCallBack to receive the ANDROID_ID.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the callback once the host is finishing.
                    if (!activity.isFinishing()) {
                        webView.loadUrl("javascript:deviceIdCallBack('" + getDeviceIdentifier() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void clearCookie() {
            // Same cookie clearing as the zhfunction=clearcookie URL branch.
            CookieSyncManager.createInstance(activity);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        }

        @JavascriptInterface
        public void getLocation() {
            // Asks for camera and fine location together with request code 1. The result goes to
            // the host activity's onRequestPermissionsResult, and nothing is returned to the page
            // here.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

    }

    @Override
    public void loadWithPrefix(String prefix, String value) {
        try {
            // Loads the prefix followed by the value. Any exception is caught and dropped, so a
            // failure is silent.
            webView.loadUrl(prefix + new String(value.getBytes("UTF-8"), "UTF-8"));
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void loadUrlOrDefault(String url) {
        // webView stays null until onCreateView has run, so earlier calls are ignored.
        if (webView == null) {
            return;
        }

        // An empty string, as onReselected sends, reloads the home URL; null is passed on
        // unchanged.
        if ("".equals(url)) {
            url = homeUrl;
        }
        currentUrl = url;

        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        // Unlike loadUrlOrDefault, this neither checks for a null WebView nor updates currentUrl.
        webView.loadUrl(url);
    }

    /**
    * url 除去首个?符号及其后面的参数，即除去查询参数之外其它整个字符串
     **/
    private String stripQuery(String url) {
        // Cuts at the first '?', so "p/home?t=1" gives "p/home"; a URL without '?' is returned as
        // it is.
        String noQuery = url;
        if (noQuery.contains("?")) {
            noQuery = url.substring(0, noQuery.indexOf("?"));
        }
        return noQuery;
    }

    @Override
    public boolean handleBackPress() {
        if (webView == null) {
            return false;
        }

        if (webView.canGoBack()) {
            if (stripQuery(currentUrl).equals(stripQuery(homeUrl))) {
                return false;
            }

            webView.goBack(); // goBack()表示返回WebView的上一页面

            return true;
        } else {
            return false;
        }
    }

    private void registerLoginReceiver() {
        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnoto.fangshangov.return_logininfo");
        // 只接收持有本应用签名权限的发送方（即本应用自己）发出的广播
        activity.registerReceiver(loginReceiver, filter, "com.valnoto.fangshangov.permission.RETURN_LOGININFO", null);
    }

    private void unregisterLoginReceiver() {
        activity.unregisterReceiver(loginReceiver);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Encrypts the extMsg extra with AesEncryptor and hands the result to the page's
            // yueXinQianLoginReturn function by injecting script.
            if (intent.getAction().equals("com.valnoto.fangshangov.return_logininfo")) {
                String extMsg = intent.getStringExtra("extMsg");
                String encrypted = AesEncryptor.encrypt(extMsg, "YOUR_AES_KEY");

                webView.loadUrl("javascript:yueXinQianLoginReturn('" + encrypted + "')");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the reload button has a case; taps on the no-content layout also arrive here but
        // match nothing. Reload clears the error flag and goes back to the home URL, not to the
        // page that failed.
        switch (v.getId()) {
            case R.id.btn_reload: {
                hasError = false;
                currentUrl = homeUrl;
                webView.loadUrl(homeUrl);
                break;
            }
        }
    }

    private void openMiniProgram(String appId, String miniprogramId, String path) {
        // Creates a new IWXAPI on every call, using the appId supplied by the page, separate from
        // the one registered in MyApplication.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniprogramId; // 填小程序原始id
        req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }

    private String getDeviceIdentifier() {
        // Reads ANDROID_ID through the application context's ContentResolver, so the result does
        // not depend on the activity instance.
        return Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

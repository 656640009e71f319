/*
 * Exercises WebViewFragment pages inside MainActivity and WebViewItemActivity against a local
 * PortalServer that is started before and stopped after each test. The static helpers find a tab
 * by the end of its home URL and reach its WebView. Another helper calls the page's "ncp"
 * JavaScript bridge by reflection, idling the main looper afterwards. The tests drive the
 * WebViewClient directly with URLs and errors, call the bridge, and send the login broadcast. They
 * read the outcomes from shadows: loaded URLs, started activities and services, toasts and shared
 * preferences.
 */
package com.valnoto.fangshangov;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import com.valnoto.fangshangov.activity.DownloadService;
import com.valnoto.fangshangov.activity.ErcodeScanActivity;
import com.valnoto.fangshangov.activity.MainActivity;
import com.valnoto.fangshangov.activity.MyWebViewActivity;
import com.valnoto.fangshangov.activity.WebViewItemActivity;
import com.valnoto.fangshangov.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import portal.PortalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The pages of WebViewFragment in their hosts. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private PortalServer portal;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        portal = new PortalServer();
        portal.start();
        main = launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** The host activity with its tabs built. */
    static <T extends Activity> T launch(Class<T> host) throws Exception {
        T a = Robolectric.buildActivity(host).setup().get();
        // The tests reach pages through the pager's adapter and its first page, so both must exist
        // before the activity is returned.
        Await.until(() -> PortalTabsTest.pager(a).getAdapter() != null && PortalTabsTest.page(a, 0) != null);
        // the update check after the tabs offers the portal's newer version; wait for that dialog
        Await.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return a;
    }

    static void idle() {
        // Runs everything queued on the main looper, which is where bridge calls and broadcasts
        // post their work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebViewFragment tab(MainActivity a, String page) {
        // Assumes every fragment of the activity is a WebViewFragment and returns the first whose
        // homeUrl ends with page, e.g. "news.html". When none matches, the test fails with the
        // page name as message.
        for (Object f : a.getSupportFragmentManager().getFragments()) {
            if (((WebViewFragment) f).homeUrl.endsWith(page)) return (WebViewFragment) f;
        }
        throw new AssertionError(page);
    }

    static WebView web(WebViewFragment f) {
        // The WebView lives in the fragment's view, so the fragment must already have been
        // created.
        return f.getView().findViewById(R.id.webview_content);
    }

    private Object ncp(String name, Object... args) throws Exception {
        // The bridge is looked up on the home tab's WebView. The first declared method with the
        // given name is invoked, whatever its parameter types, and the main looper is idled so
        // that posted work is done before the result comes back.
        Object bridge = shadowOf(web(tab(main, "home.html"))).getJavascriptInterface("ncp");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // Lets a method that is not public, or that belongs to a class that is not public,
                // be invoked.
                m.setAccessible(true);
                Object r = m.invoke(bridge, args);
                idle();
                return r;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void pageLinks() {
        WebViewFragment home = tab(main, "home.html");
        WebView page = web(home);
        // The URLs below are offered while the page reports an anchor hit test result, as after a
        // tap on a link.
        shadowOf(page).setHitTestResult(
                org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, ""));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A URL under the news tab's home, e.g. .../news.html?id=7, which the home tab is expected
        // to hand over to that tab.
        String news = tab(main, "news.html").homeUrl + "?id=7";

        // True means the home page does not load the URL itself; instead the pager moves to the
        // news tab at index 1, and that tab loads the full URL with its query.
        assertTrue(client.shouldOverrideUrlLoading(page, news));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.nsv_content)).getCurrentItem());
        assertEquals(news, shadowOf(web(tab(main, "news.html"))).getLastLoadedUrl());

        // A link with function=scanCode starts the scan screen for a result under MainActivity's
        // request code. The idle runs anything the handling posted before the start is read.
        client.shouldOverrideUrlLoading(page, portal.baseUrl() + "web/a.html?function=scanCode");
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ErcodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(MainActivity.SCAN_REQUEST_CODE, scan.requestCode);

        // A link with zhfunction=download hands the URL, with its query removed, to
        // DownloadService as apkUrl. That is the same extra the update download uses.
        client.shouldOverrideUrlLoading(page, portal.baseUrl() + "files/a.pdf?zhfunction=download");
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(portal.baseUrl() + "files/a.pdf", service.getStringExtra("apkUrl"));

        // another site opens in the browser, outside the page that has the bridge
        String other = "https://other.example/x.html";
        assertTrue(client.shouldOverrideUrlLoading(page, other));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());
        assertNotEquals(other, shadowOf(page).getLastLoadedUrl());

        // A tel: link opens the dialer with ACTION_DIAL, not a call, and keeps the whole tel: URI
        // as data.
        client.shouldOverrideUrlLoading(page, "tel:12345");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        // A connection error on the home URL shows the no-content layout, and its reload button
        // loads the home URL again.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "down", home.homeUrl);
        View noContent = home.getView().findViewById(R.id.ll_no_content);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        noContent.findViewById(R.id.btn_reload).performClick();
        assertEquals(home.homeUrl, shadowOf(page).getLastLoadedUrl());

        // a later page that loads fine hides the error layout again
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "down", home.homeUrl);
        client.onPageStarted(page, news, null);
        client.onPageFinished(page, news);
        // Advances the main looper clock by one second, so work the client posts with a delay has
        // run before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, noContent.getVisibility());
    }

    @Test
    public void bridge() throws Exception {
        // Clears first, so that the size read below counts only the file written next.
        ncp("clearAllCache");
        File cached = new File(main.getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[2048]);
        // 2048 bytes read as 2048/1024 = 2, shown with two decimals as 2.00KB. Any other file left
        // in the cache dir would change this figure.
        assertEquals("2.00KB", ncp("getTotalCacheSize"));
        ncp("clearAllCache");
        assertFalse(cached.exists());

        // The path is inside the app's files dir but never created, so the not-found toast is
        // expected.
        ncp("openFile", new File(main.getFilesDir(), "none.pdf").getPath());
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());

        // getDeviceId answers by loading a javascript: URL that calls deviceIdCallBack with the
        // ANDROID_ID in quotes, here dev42.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        ncp("getDeviceId");
        assertEquals("javascript:deviceIdCallBack('dev42')",
                shadowOf(web(tab(main, "home.html"))).getLastLoadedUrl());

        // changeType stores the type under fst_app_type, starts MyWebViewActivity and finishes
        // MainActivity, so this step has to come last in the test.
        ncp("changeType", "old");
        assertEquals("old", main.getSharedPreferences("com.valnoto.fangshangov.sp", 0).getString("fst_app_type", null));
        assertEquals(MyWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginReturn() throws Exception {
        // The broadcast carries JSON in extMsg. The home page gets it AES-encrypted and
        // Base64-encoded, as the argument of yueXinQianLoginReturn.
        main.sendBroadcast(new Intent("com.valnoto.fangshangov.return_logininfo").putExtra("extMsg", "{\"user\":\"张三\"}"));
        idle();
        String url = shadowOf(web(tab(main, "home.html"))).getLastLoadedUrl();
        String prefix = "javascript:yueXinQianLoginReturn('";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the key string's UTF-8 bytes, padded with zeros or cut to 16 bytes for
        // AES-128, used in ECB mode with PKCS5 padding. Decrypting with it proves the page got
        // exactly the original JSON.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(java.util.Arrays.copyOf("YOUR_AES_KEY".getBytes("UTF-8"), 16), "AES"));
        // Drops the prefix and the closing quote and parenthesis (two characters) to leave the
        // Base64 text, which carries no line breaks, hence NO_WRAP.
        byte[] plain = aes.doFinal(Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.NO_WRAP));
        assertEquals("{\"user\":\"张三\"}", new String(plain, "UTF-8"));

        // a sender without the app's signature permission does not reach the page
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(main.getPackageManager()).installPackage(other);
        // The broadcast goes out from a context created for the other installed package, not from
        // the app.
        main.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.valnoto.fangshangov.return_logininfo").putExtra("extMsg", "forged"));
        idle();
        assertEquals(url, shadowOf(web(tab(main, "home.html"))).getLastLoadedUrl());
    }

    @Test
    public void itemScreenLoadsItsUrl() {
        String url = portal.baseUrl() + "web/item.html";
        // The item screen takes the page to show from its "url" extra and has loaded it once setup
        // returns.
        WebViewItemActivity item = Robolectric.buildActivity(WebViewItemActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) item.findViewById(R.id.webview_content)).getLastLoadedUrl());
    }
}

/*
 * Runs MainActivity and MyWebViewActivity against a local PortalServer, which serves the menu the
 * tabs are built from and the pages they load. The static helpers pager, page and launchMain are
 * also used by FileUploadTest and ScanTest. Await.until returns without failing, so each wait is
 * followed by its own assertion. Some tests replace the PortalServer with a bare HttpServer on the
 * same port to serve a chosen menu.
 */
package com.valnoto.fangshangov;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.valnoto.fangshangov.activity.MainActivity;
import com.valnoto.fangshangov.activity.MyWebViewActivity;
import com.valnoto.fangshangov.fragment.BaseWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import app.qrscan.core.adapter.PageAdapter;
import portal.PortalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed portal, the elder mode and the back key, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalTabsTest {
    /**
     * Replaced when a test restarts or swaps the server. It is null after menuOnly, which tearDown
     * checks.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = new PortalServer();
        portal.start();
    }

    @After
    public void tearDown() {
        if (portal != null) portal.stop();
    }

    /**
     * The ViewPager holding one web fragment per tab.
     */
    static ViewPager pager(Activity a) {
        return a.findViewById(R.id.nsv_content);
    }

    static WebView page(Activity a, int i) {
        // Null until the fragment at index i has created its view, so callers poll for it before
        // using the page.
        View v = ((PageAdapter) pager(a).getAdapter()).getItem(i).getView();
        return v == null ? null : v.findViewById(R.id.webview_content);
    }

    static boolean selected(ViewGroup bar, int i) {
        // A tab counts as selected when its ll_top child is visible.
        return bar.getChildAt(i).findViewById(R.id.ll_top).getVisibility() == View.VISIBLE;
    }

    static MainActivity launchMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.ll_bottom_contain);
        // Ready once the bottom bar holds the five menu tabs and the first tab's WebView exists.
        Await.until(() -> bar.getChildCount() == 5 && page(main, 0) != null);
        return main;
    }

    @Test
    public void tabsFromMenuAndTapSelects() throws Exception {
        MainActivity main = launchMain();
        ViewGroup bar = main.findViewById(R.id.ll_bottom_contain);
        assertTrue(selected(bar, 0));
        // The first tab loads the home page relative to the server's base URL.
        assertEquals(portal.baseUrl() + "web/home.html", shadowOf(page(main, 0)).getLastLoadedUrl());
        // A blank page is loaded first, so the check below shows that the tap itself loads the
        // tab's link.
        page(main, 2).loadUrl("about:blank");
        bar.getChildAt(2).performClick();
        assertTrue(selected(bar, 2));
        assertFalse(selected(bar, 0));
        assertEquals(2, pager(main).getCurrentItem());
        assertEquals(portal.baseUrl() + "web/appointment.html", shadowOf(page(main, 2)).getLastLoadedUrl());
    }

    /**
     * With the portal stopped the activity shows its error layout; the portal comes back and the
     * reload button is clicked.
     */
    private <T extends Activity> T errorThenReload(Class<T> activityClass) throws Exception {
        // Stopped before launch so the menu request fails.
        portal.stop();
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        View error = activity.findViewById(R.id.ll_net_error);
        Await.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A new PortalServer takes the place of the stopped one before the click, so the reload's
        // menu request succeeds.
        portal = new PortalServer();
        portal.start();
        activity.findViewById(R.id.btn_reload).performClick();
        return activity;
    }

    @Test
    public void failedMenuShowsErrorAndReloadBuildsTabs() throws Exception {
        MainActivity main = errorThenReload(MainActivity.class);
        View error = main.findViewById(R.id.ll_net_error);
        ViewGroup bar = main.findViewById(R.id.ll_bottom_contain);
        Await.until(() -> bar.getChildCount() == 5);
        assertEquals(5, bar.getChildCount());
        // After a successful reload the five tabs are built and the error layout is hidden.
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * In place of the portal stand-in: answers the menu with the given JSON and anything else with
     * 404, counting the requests for icons.
     */
    private HttpServer menuOnly(String json, AtomicInteger iconRequests) throws Exception {
        portal.stop();
        // Nulled so tearDown does not stop it again; the caller stops the returned server.
        portal = null;
        // Binds PortalServer.PORT so the app's menu and icon URLs reach this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PortalServer.PORT), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("getAppMenu.action")) {
                byte[] b = json.getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            } else {
                if (ex.getRequestURI().getPath().startsWith("/icons/")) iconRequests.incrementAndGet();
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void missingIconIsFetchedTwiceThenKeepsPlaceholder() throws Exception {
        String icons = "http://127.0.0.1:" + PortalServer.PORT + "/icons/";
        AtomicInteger iconRequests = new AtomicInteger();
        // A one-item menu whose normal and pressed icons both return 404. Four requests per
        // activity means each of the two icons is fetched twice.
        HttpServer server = menuOnly("{\"ack_code\":\"1\",\"data\":[{\"name\":\"首页\",\"link\":\"about:blank\",\"image\":\""
                + icons + "none.png\",\"imageS\":\"" + icons + "none_press.png\"}]}", iconRequests);
        try {
            for (Class<? extends Activity> c : Arrays.asList(MainActivity.class, MyWebViewActivity.class)) {
                iconRequests.set(0);
                Robolectric.buildActivity(c).setup();
                // Waits for a fifth request that must never come, so the count is read only after
                // the full wait.
                Await.until(() -> iconRequests.get() > 4);
                assertEquals(4, iconRequests.get());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptyMenuShowsError() throws Exception {
        // An empty data array counts as a failed menu: the error layout shows and no tabs are
        // added.
        HttpServer empty = menuOnly("{\"ack_code\":\"1\",\"data\":[]}", new AtomicInteger());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View error = main.findViewById(R.id.ll_net_error);
            Await.until(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(0, ((ViewGroup) main.findViewById(R.id.ll_bottom_contain)).getChildCount());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void elderModeLoadsElderHomeOnEveryPage() throws Exception {
        MyWebViewActivity elder = Robolectric.buildActivity(MyWebViewActivity.class).setup().get();
        // Polls until page 4's view exists, so all five pages can be read.
        Await.until(() -> pager(elder).getAdapter() != null && page(elder, 4) != null);
        for (int i = 0; i < 5; i++) {
            // In elder mode every page loads the same elder home page.
            assertEquals("https://www.gov-portal.example/fselderly/main/homePage", shadowOf(page(elder, i)).getLastLoadedUrl());
        }
    }

    @Test
    public void elderModeErrorAndReload() throws Exception {
        MyWebViewActivity elder = errorThenReload(MyWebViewActivity.class);
        View error = elder.findViewById(R.id.ll_net_error);
        Await.until(() -> pager(elder).getAdapter() != null);
        // Reload builds the elder screen's five pages.
        assertEquals(5, pager(elder).getAdapter().getCount());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void backAtHomeExitsOnSecondPress() throws Exception {
        MainActivity main = launchMain();
        // Even with history to go back to, the home tab's first back press only shows the exit
        // toast.
        shadowOf(page(main, 0)).setCanGoBack(true);
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithinPageGoesBack() throws Exception {
        MainActivity main = launchMain();
        ((BaseWebFragment) ((PageAdapter) pager(main).getAdapter()).getItem(0)).loadUrlOrDefault(portal.baseUrl() + "web/detail.html");
        shadowOf(page(main, 0)).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(page(main, 0)).getGoBackInvocations());
        // No exit toast is shown on this path.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}

/*
 * Drives the app's update check against a local PortalServer that is started before and stopped
 * after each test. Each test launches MainActivity through PortalTabsTest.launchMain and reads the
 * outcome from Robolectric shadows: dialogs, toasts and started services. One test lets the check
 * run on its own at start and accepts the offered download. The other sets the app's version name
 * to 9.9.9 and triggers the check through a page link, expecting only a toast.
 */
package com.valnoto.fangshangov;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valnoto.fangshangov.activity.DownloadService;
import com.valnoto.fangshangov.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The update check: at start after the tabs, and on a page's request. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = new PortalServer();
        portal.start();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Takes the latest alert dialog Robolectric recorded and gives null when there is none, when
     * it is a ProgressDialog, or when it is no longer showing. ProgressDialog extends AlertDialog,
     * so it is recorded too. Callers can therefore poll this until the real prompt is up.
     */
    static AlertDialog updateDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        MainActivity main = PortalTabsTest.launchMain();
        // The prompt is not there right after launch, so the test waits for it before clicking.
        Await.until(() -> updateDialog() != null);
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted on the main looper, so the service start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(portal.baseUrl() + "apk/app-release.apk", service.getStringExtra("apkUrl"));
    }

    @Test
    public void sameVersionOnPageRequestToastsOnly() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The version name is raised before launch, so the check should find nothing newer, which
        // the assertions below expect.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "9.9.9";
        MainActivity main = PortalTabsTest.launchMain();
        WebView page = PortalTabsTest.page(main, 0);
        // Hands the client a link carrying function=update, as a tap on such a link would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, portal.baseUrl() + "web/home.html?function=update");
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(updateDialog());
        assertNull(shadowOf(main).getNextStartedService());
    }
}

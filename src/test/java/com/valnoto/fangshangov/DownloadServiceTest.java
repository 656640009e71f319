/*
 * Drives DownloadService under Robolectric. Each test starts it with an "apkUrl" extra and
 * inspects the request queued with the shadow DownloadManager. It then fakes completion by setting
 * that request's status and broadcasting ACTION_DOWNLOAD_COMPLETE. The tests check the queued URI,
 * title and destination, the toast for a repeated URL, the viewer opened with the right type, the
 * self-stop after the last download and the failure toast. Download ids are assumed to start at 0
 * in enqueue order.
 */
package com.valnoto.fangshangov;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.valnoto.fangshangov.activity.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** DownloadService with the system's download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = app.getSystemService(DownloadManager.class);

    /** FileProvider caches its roots in a static; each test has its own storage folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        clearFileProviderRoots();
    }

    static void clearFileProviderRoots() throws Exception {
        // Reaches FileProvider's private static cache by reflection; without clearing it, a root
        // resolved in one test's storage folders would be reused in the next test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private ServiceController<DownloadService> start(ServiceController<DownloadService> c, String url) {
        // A null controller creates a new service; passing one back delivers a second start to the
        // same instance.
        if (c == null) c = Robolectric.buildService(DownloadService.class).create();
        // Every start uses flags 0 and start id 1.
        c.withIntent(new Intent(app, DownloadService.class).putExtra("apkUrl", url)).startCommand(0, 1);
        return c;
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(downloads).getRequest(id));
    }

    private void complete(long id, int status) {
        request(id).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper lets the service's receiver, which runs on that looper, handle
        // the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsThenOpensTheFile() throws Exception {
        String url = "http://127.0.0.1:1/files/%E6%8C%87%E5%8D%97.pdf";
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "指南.pdf");
        old.getParentFile().mkdirs();
        // A file already holding the target name must be gone once the download is queued.
        assertTrue(old.createNewFile());
        ServiceController<DownloadService> service = start(null, url);
        assertFalse(old.exists());
        ShadowDownloadManager.ShadowRequest req = request(0);
        assertEquals(url, req.getUri().toString());
        // The percent-encoded last path segment is expected back decoded, both as the title and as
        // the destination name.
        assertEquals("指南.pdf", req.getTitle());
        assertEquals("指南.pdf", req.getDestination().getLastPathSegment());

        start(service, url);
        // A second start for the same URL is answered with a toast naming the file.
        assertEquals("指南.pdf正在下载中", ShadowToast.getTextOfLatestToast());

        complete(0, DownloadManager.STATUS_SUCCESSFUL);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("指南.pdf", view.getData().getLastPathSegment());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void secondDownloadIsHandledAfterTheFirstCompletes() {
        ServiceController<DownloadService> service = start(null, "http://127.0.0.1:1/files/a.pdf");
        start(service, "http://127.0.0.1:1/files/b.apk");
        complete(0, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("application/pdf", shadowOf(app).getNextStartedActivity().getType());
        // After the first completion one download is still pending, so the service keeps running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        complete(1, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void failedDownloadToasts() {
        start(null, "http://127.0.0.1:1/files/a.apk");
        complete(0, DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download opens no viewer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

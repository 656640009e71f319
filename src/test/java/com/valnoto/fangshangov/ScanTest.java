/*
 * Runs the whole scan path in Robolectric. MainActivity's handler starts ErcodeScanActivity for a
 * result, and frames are pushed in through the shadowed camera's preview callback. The scanner's
 * result intent is then fed back into MainActivity, which loads it in the current tab.
 * startScanner opens the preview before any feed call, and feed reaches the camera through
 * CameraManager's singleton.
 */
package com.valnoto.fangshangov;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnoto.fangshangov.activity.ErcodeScanActivity;
import com.valnoto.fangshangov.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.qrscan.ApiUrls;
import app.qrscan.CameraManager;
import app.qrscan.core.adapter.PageAdapter;
import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A QR code in a preview frame reaches the current tab as the scan URL. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Frames are NV21: W*H luminance bytes plus half as many chroma bytes, so W*H*3/2 is 115200
     * here.
     */
    private static final int W = 320, H = 240; // Robolectric's preview size

    @Test
    public void scannedCodeLoadsScanUrlInCurrentTab() throws Exception {
        PortalServer portal = new PortalServer();
        portal.start();
        try {
            MainActivity main = PortalTabsTest.launchMain();
            ViewPager pager = main.findViewById(R.id.nsv_content);

            // The handler message with this code starts the scanner for a result under the same
            // request code.
            main.getHandler().sendEmptyMessage(MainActivity.SCAN_REQUEST_CODE);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ErcodeScanActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(MainActivity.SCAN_REQUEST_CODE, started.requestCode);

            // no code: still scanning
            ErcodeScanActivity scan = startScanner(started.intent);
            byte[] blank = new byte[W * H * 3 / 2];
            // A flat grey frame holds no code, so Await.until runs out and the scanner must still
            // be open.
            Arrays.fill(blank, (byte) 200);
            feed(blank);
            Await.until(scan::isFinishing);
            assertFalse(scan.isFinishing());

            // a QR code with two parameters
            feed(qrFrame("a=1&b=2"));
            Await.until(scan::isFinishing);
            assertTrue(scan.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
            Intent result = shadowOf(scan).getResultIntent();
            assertEquals(ApiUrls.scanUrl, result.getStringExtra("url"));
            assertEquals("post", result.getStringExtra("method"));
            // a=1&b=2 is sent form-encoded as the qrcode field, with = as %3D and & as %26, to be
            // posted to the scan URL.
            assertEquals("qrcode=a%3D1%26b%3D2", result.getStringExtra("data"));

            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
            shadowOf(Looper.getMainLooper()).idle();
            PageAdapter adapter = (PageAdapter) pager.getAdapter();
            WebView page = adapter.getItem(pager.getCurrentItem()).getView().findViewById(R.id.webview_content);
            // MainActivity loads the scan URL with the data appended in the current tab.
            assertEquals(ApiUrls.scanUrl + "qrcode=a%3D1%26b%3D2", shadowOf(page).getLastLoadedUrl());
        } finally {
            portal.stop();
        }
    }

    private static ErcodeScanActivity startScanner(Intent intent) {
        // Gives every MediaPlayer data source empty media info, which Robolectric's
        // ShadowMediaPlayer needs before it accepts one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ErcodeScanActivity scan = Robolectric.buildActivity(ErcodeScanActivity.class, intent).setup().get();
        SurfaceView surface = scan.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder never calls surfaceCreated itself, so the activity's
        // callbacks are fired by hand.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    private static void feed(byte[] frame) {
        // Reads CameraManager's private camera field and hands the frame to the preview callback
        // set on that camera.
        Camera cam = ReflectionHelpers.getField(CameraManager.get(), "camera");
        ShadowCamera sc = Shadow.extract(cam);
        sc.invokePreviewCallback(frame);
    }

    // A 100x100 code on white, centred at (110,70) of the decoded crop (left 40, top 58, 240x123)
    private static byte[] qrFrame(String text) throws Exception {
        // Only the luminance plane is drawn, and the chroma half stays 255. Dark modules become 0
        // at rows 78 to 177 and columns 100 to 199. Less the crop's left 40 and top 58, that is
        // columns 60 to 159 and rows 20 to 119.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100);
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, (byte) 255);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                if (m.get(x, y)) f[(78 + y) * W + 100 + x] = 0;
            }
        }
        return f;
    }
}

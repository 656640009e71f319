/*
 * Owns the single camera used for scanning, held in a static that init creates and get returns.
 * Calls run in the order openDriver, startPreview, repeated requestPreviewFrame, stopPreview,
 * closeDriver; the camera and previewing flags turn repeated or out-of-order calls into no-ops. It
 * also fixes the framing square in screen pixels and maps it onto preview frames.
 */
package app.qrscan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager cameraManager;

    private final CameraConfigManager configManager;
    private final CameraPreviewCallback previewCallback;
    private Camera camera;
    private Rect framingRect;
    private boolean initialized;
    private boolean previewing;

    private CameraManager(Context context) {
        this.configManager = new CameraConfigManager(context);
        this.previewCallback = new CameraPreviewCallback(configManager, false);
    }

    public static void init(Context context) {
        // Later calls keep the first instance and its context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        // Returns null until init has run.
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setPreviewDisplay(holder);
            // The screen and preview size are read once, from the first camera opened.
            if (!initialized) {
                initialized = true;
                configManager.initFromCameraParameters(camera);
            }
            // Applied on every open, reusing the size chosen the first time.
            configManager.setDesiredCameraParameters(camera);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Cleared so that a later open needs startPreview again.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // The callback loses its target along with the preview.
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    // The next preview frame goes to handler as message, with the preview width and height in
    // arg1 and arg2 and the frame bytes in obj.
    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored when no preview is running, so no frame and no message arrive.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    // A centred square of three quarters of the screen's shorter side, in screen pixels; null
    // before the camera is first opened.
    public Rect getFramingRect() {
        Point screen = configManager.getScreenResolution();
        if (screen == null) {
            return null;
        }
        if (framingRect == null) {
            // On a 1920x1080 screen: size 810, left 555, top 135, giving (555,135)-(1365,945). The
            // rectangle is computed once and cached for the manager's life.
            int size = Math.min(screen.x, screen.y) * 3 / 4;
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    // The framing rectangle scaled from screen to preview coordinates
    public YuvLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Needs the camera to have been opened once, or rect is null.
        Rect rect = getFramingRect();
        Point screen = configManager.getScreenResolution();
        // Each edge scales by preview over screen: with the rect above and a 1280x720 preview this
        // gives left 370, top 90, right 910, bottom 630, a 540x540 crop. Right and bottom are
        // clamped to the frame.
        int left = rect.left * width / screen.x;
        int top = rect.top * height / screen.y;
        int right = Math.min(rect.right * width / screen.x, width);
        int bottom = Math.min(rect.bottom * height / screen.y, height);
        return new YuvLuminanceSource(data, width, height, left, top, right - left, bottom - top);
    }
}

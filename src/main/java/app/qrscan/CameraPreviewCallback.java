/*
 * Camera preview callback that forwards a frame to a registered Handler as a message carrying the
 * preview width, height and raw frame bytes. setHandler must be called each time a frame is
 * wanted, because the handler is cleared after one delivery. When keepCallback is false, the
 * callback also unregisters itself from the camera on the first frame.
 */
package app.qrscan;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

final class CameraPreviewCallback implements Camera.PreviewCallback {
    private static final String TAG = CameraPreviewCallback.class.getSimpleName();
    private Handler previewHandler;
    private int previewMessage;
    private final CameraConfigManager cameraConfiguration;
    private final boolean keepCallback;

    CameraPreviewCallback(CameraConfigManager cameraConfiguration, boolean keepCallback) {
        this.cameraConfiguration = cameraConfiguration;
        this.keepCallback = keepCallback;
    }

    void setHandler(Handler handler, int message) {
        this.previewHandler = handler;
        this.previewMessage = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the configuration manager on every frame, so the message's arg1
        // and arg2 carry the configured preview size.
        Point previewSize = this.cameraConfiguration.getPreviewSize();
        if (!this.keepCallback) {
            camera.setPreviewCallback(null);
        }

        Handler handler = this.previewHandler;
        // Frames that arrive while no handler is set are dropped.
        if (handler != null) {
            handler.obtainMessage(this.previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
            // Only one frame is delivered per registered handler
            this.previewHandler = null;
        }

    }
}

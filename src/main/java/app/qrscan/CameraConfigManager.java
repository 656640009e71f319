/*
 * Holds the screen size and the preview size chosen to fit it. CameraManager calls
 * initFromCameraParameters once, on the first camera opened, and then setDesiredCameraParameters
 * on every opened camera to apply the choice. Both getters return null until the first call.
 */
package app.qrscan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

final class CameraConfigManager {
    private final Context context;
    private Point screenResolution;
    private Point previewSize;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    // Reads the screen size and picks the supported preview size whose aspect is closest to it
    void initFromCameraParameters(Camera camera) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenResolution = new Point();
        display.getSize(screenResolution);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size current = parameters.getPreviewSize();
        // This current size stays chosen when the camera lists no supported sizes.
        previewSize = new Point(current.width, current.height);

        // Preview sizes are landscape, so the aspects are compared as long side over short side.
        double screenAspect = aspect(screenResolution.x, screenResolution.y);
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            double bestDiff = Double.MAX_VALUE;
            // On a 1080x1920 screen with sizes listed as 640x480, 1280x720, 1920x1080: 1280x720
            // beats 640x480 on aspect, then 1920x1080 replaces it on the tie because its long side
            // 1920 matches exactly.
            for (Camera.Size size : sizes) {
                double diff = Math.abs(aspect(size.width, size.height) - screenAspect);
                // Among equal aspects, the size whose long side is nearest the screen's is kept.
                if (diff < bestDiff || (diff == bestDiff
                        && Math.abs(Math.max(size.width, size.height) - screenLong)
                        < Math.abs(Math.max(previewSize.x, previewSize.y) - screenLong))) {
                    bestDiff = diff;
                    previewSize = new Point(size.width, size.height);
                }
            }
        }
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Needs previewSize from initFromCameraParameters first.
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        camera.setParameters(parameters);
    }

    Point getPreviewSize() {
        return previewSize;
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    /**
     * Long side over short side, so 1280x720 and 720x1280 both give about 1.78.
     */
    private static double aspect(int width, int height) {
        return (double) Math.max(width, height) / Math.min(width, height);
    }
}

/*
 * Runs the scan loop between the main thread and a private decode thread. The constructor starts
 * the preview and asks for one frame. The decode thread tries to read a code from that frame and
 * posts the outcome back, and a failure asks for the next frame. A success hands the result and a
 * thumbnail to the activity and ends the loop, since no further frame is requested. CameraManager
 * must be initialised with the camera open before construction.
 */
package app.qrscan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valnoto.fangshangov.activity.ErcodeScanActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final ErcodeScanActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    public CaptureHandler(ErcodeScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Result messages are handled on the main thread.
        super(activity.getMainLooper());
        this.activity = activity;
        // The reader is used only on the decode thread, one frame at a time.
        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // When no formats are given, only QR codes are looked for.
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Frames are decoded on the decode thread; the outcome comes back to this handler.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what != DECODE) {
                    return;
                }
                YuvLuminanceSource source = CameraManager.get().buildLuminanceSource(
                        (byte[]) message.obj, message.arg1, message.arg2);
                Result result = null;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    // reset runs after every attempt, hit or miss, so no state carries into the
                    // next frame.
                    reader.reset();
                }
                if (result != null) {
                    // The source travels with the result so that the thumbnail is rendered on the
                    // main thread.
                    CaptureHandler.this.obtainMessage(DECODE_SUCCEEDED, Pair.create(result, source)).sendToTarget();
                } else {
                    CaptureHandler.this.sendEmptyMessage(DECODE_FAILED);
                }
            }
        };

        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                Pair<Result, YuvLuminanceSource> decoded = (Pair<Result, YuvLuminanceSource>) message.obj;
                activity.handleDecode(decoded.first, decoded.second.renderThumbnail());
                break;
            case DECODE_FAILED:
                // Asking for the next frame here is what keeps the loop going.
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                activity.refreshViewfinder();
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        // quit followed by join waits for the decode thread to end. The removes after it then drop
        // any outcome that thread already posted, so the activity gets no late result.
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}

package app.qrscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    // Re-encodes as JPEG, lowering quality in steps of 10 until the data is at most 1024 KB or quality reaches 10
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;

        while(true) {
            bitmap.compress(format, quality, stream);
            // Integer division means anything up to 1,049,599 bytes passes, since 1,049,599 / 1024
            // is 1024.
            if (stream.toByteArray().length / 1024 <= 1024 || quality <= 10) {
                break;
            }

            // Without the reset, the next encode is appended to the previous attempt and the size
            // check counts both.
            stream.reset();
            quality -= 10;
            format = Bitmap.CompressFormat.JPEG;
        }

        return BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, null);
    }
}

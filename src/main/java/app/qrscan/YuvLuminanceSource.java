/*
 * ZXing luminance source over a camera frame whose first dataWidth × dataHeight bytes are the Y
 * (luminance) plane, exposing a crop rectangle of it to the decoder. The constructor checks that
 * the crop fits. getRow and getMatrix copy luminance bytes out of that rectangle row by row.
 * renderThumbnail and getThumbnailPixels build half-resolution greyscale ARGB pixels from the same
 * rectangle.
 */
package app.qrscan;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class YuvLuminanceSource extends LuminanceSource {
    private final byte[] data;
    private final int dataHeight;
    private final int dataWidth;
    private final int left;
    private final int top;

    public YuvLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        // Only the right and bottom edges are checked, so left and top must be non-negative. For
        // example, in a 640-wide frame, left 100 with width 540 fits exactly.
        if (left + width <= dataWidth && top + height <= dataHeight) {
            this.data = data;
            this.dataWidth = dataWidth;
            this.dataHeight = dataHeight;
            this.left = left;
            this.top = top;
        } else {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
    }

    // Half-size greyscale bitmap of the cropped luminance
    public Bitmap renderThumbnail() {
        int thumbWidth = this.getWidth() / 2;
        int thumbHeight = this.getHeight() / 2;
        int[] pixels = new int[thumbWidth * thumbHeight];
        byte[] yuv = this.data;
        // Offset of the crop's top-left byte in the row-major Y plane.
        int inputOffset = this.top * this.dataWidth + this.left;

        for(int y = 0; y < thumbHeight; ++y) {
            int outputOffset = y * thumbWidth;

            for(int x = 0; x < thumbWidth; ++x) {
                // Takes every second byte of the row and replicates the unsigned luminance into R,
                // G and B: multiplying by 65793 (0x010101) copies the byte into all three
                // channels, and -16777216 (0xFF000000) makes the pixel opaque. For example,
                // luminance 0x80 gives 0xFF808080.
                pixels[outputOffset + x] = -16777216 | (yuv[(x << 1) + inputOffset] & 255) * 65793;
            }

            // Skips two source rows per output row, matching the horizontal step of two.
            inputOffset += this.dataWidth << 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, thumbWidth, 0, 0, thumbWidth, thumbHeight);
        return bitmap;
    }

    /**
     * Same sampling as renderThumbnail, but returns the pixel array instead of wrapping it in a
     * Bitmap.
     */
    public int[] getThumbnailPixels() {
        int thumbWidth = this.getWidth() / 2;
        int thumbHeight = this.getHeight() / 2;
        int[] pixels = new int[thumbWidth * thumbHeight];
        byte[] yuv = this.data;
        int inputOffset = this.top * this.dataWidth + this.left;

        for(int y = 0; y < thumbHeight; ++y) {
            int outputOffset = y * thumbWidth;

            for(int x = 0; x < thumbWidth; ++x) {
                pixels[outputOffset + x] = -16777216 | (yuv[(x << 1) + inputOffset] & 255) * 65793;
            }

            inputOffset += this.dataWidth << 1;
        }

        return pixels;
    }

    @Override
    public byte[] getMatrix() {
        int width = this.getWidth();
        int height = this.getHeight();
        if (width == this.dataWidth && height == this.dataHeight) {
            // When the crop covers the whole frame, the backing array itself is returned, so
            // changes to it affect this source.
            return this.data;
        } else {
            int area = width * height;
            byte[] matrix = new byte[area];
            int inputOffset = this.top * this.dataWidth + this.left;
            // With a full-width crop the rows are contiguous, so a single copy of width × height
            // bytes from the top crop row is enough.
            if (width == this.dataWidth) {
                System.arraycopy(this.data, inputOffset, matrix, 0, area);
                return matrix;
            } else {
                byte[] yuv = this.data;

                for(int y = 0; y < height; ++y) {
                    // Otherwise each crop row is copied separately, and the source offset advances
                    // by one full frame row.
                    System.arraycopy(yuv, inputOffset, matrix, y * width, width);
                    inputOffset += this.dataWidth;
                }

                return matrix;
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y >= 0 && y < this.getHeight()) {
            int width = this.getWidth();
            // A caller's buffer is reused when it is large enough; otherwise a new one is
            // allocated. Only the first width bytes are written.
            if (row == null || row.length < width) {
                row = new byte[width];
            }

            // For example, y 2, top 10, dataWidth 640 and left 5 give an offset of 12 × 640 + 5 =
            // 7685.
            int offset = (y + this.top) * this.dataWidth + this.left;
            System.arraycopy(this.data, offset, row, 0, width);
            return row;
        } else {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }
}

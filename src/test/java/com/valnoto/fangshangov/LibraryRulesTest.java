/*
 * Unit checks for three app.qrscan helpers under Robolectric's native graphics, so Bitmap
 * compression and decoding really run. Each test builds its input in memory: a numbered luminance
 * frame for YuvLuminanceSource, a seeded noise bitmap for BitmapCompressor, and Page fragments in
 * a plain FragmentActivity for FragmentStack.
 */
package com.valnoto.fangshangov;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valnoto.fangshangov.fragment.BaseWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import app.qrscan.BitmapCompressor;
import app.qrscan.FragmentStack;
import app.qrscan.YuvLuminanceSource;

import static org.junit.Assert.*;

/** Rules of the scanner's luminance crop, the upload compressor and the web screen's fragment stack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryRulesTest {
    @Test
    public void luminanceSourceCropsRowsAndRejectsCropOutsideFrame() {
        byte[] frame = new byte[12]; // 4 x 3
        for (int i = 0; i < 12; i++) frame[i] = (byte) i;
        // Crops 2x2 from left 1, top 1 of the 4x3 frame, whose bytes equal their index. Rows 1 and
        // 2 at columns 1 and 2 give 5, 6, 9, 10, and crop row 1 is 9, 10. A crop from left 3 with
        // width 2 ends at column 5, past the width of 4, and must throw.
        YuvLuminanceSource crop = new YuvLuminanceSource(frame, 4, 3, 1, 1, 2, 2);
        assertArrayEquals(new byte[]{5, 6, 9, 10}, crop.getMatrix());
        assertArrayEquals(new byte[]{9, 10}, crop.getRow(1, null));
        assertThrows(IllegalArgumentException.class, () -> new YuvLuminanceSource(frame, 4, 3, 3, 0, 2, 1));
    }

    @Test
    public void compressorLowersJpegQualityUntilAtMost1024KB() {
        int[] noise = new int[1000 * 1000];
        // A fixed seed and opaque random pixels make a picture that compresses poorly and gives
        // the same size decisions on every run.
        Random random = new Random(6);
        for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt();
        Bitmap photo = Bitmap.createBitmap(noise, 1000, 1000, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Mirrors the compressor's rule. Quality drops by 10 before each try, so the tries run
        // 100, 90, 80 and so on until the JPEG is at most 1024 whole kilobytes. The assertion
        // below needs at least one step down and a stop above 10.
        int quality = 110;
        do {
            jpeg.reset();
            photo.compress(Bitmap.CompressFormat.JPEG, quality -= 10, jpeg);
        } while (jpeg.size() / 1024 > 1024);
        assertTrue("the photo must need a lower quality", quality < 100 && quality > 10);
        Bitmap expected = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // The compressor's bitmap must match this loop's last JPEG, decoded again, pixel for
        // pixel.
        assertTrue(expected.sameAs(BitmapCompressor.compressBitmap(photo)));
    }

    /**
     * Minimal fragment that only counts reselections; its load and back methods do nothing.
     */
    public static class Page extends BaseWebFragment {
        int reselected;
        @Override public void onReselected() { reselected++; }
        @Override public void loadWithPrefix(String prefix, String value) { }
        @Override public void loadUrlOrDefault(String url) { }
        @Override public void loadUrl(String url) { }
        @Override public boolean handleBackPress() { return false; }
    }

    @Test
    public void fragmentStackAddsReselectsTopAndMovesToTop() {
        FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
        FragmentStack stack = new FragmentStack();
        Page a = new Page(), b = new Page();
        stack.addFragment(fm, android.R.id.content, a, "a");
        stack.addFragment(fm, android.R.id.content, b, "b");
        fm.executePendingTransactions();
        assertTrue(a.isHidden() && !b.isHidden());
        // Adding again under the top fragment's tag reselects it instead of adding it.
        stack.addFragment(fm, android.R.id.content, b, "b");
        assertEquals(1, b.reselected);
        // A new fragment under an existing tag brings the earlier a to the top and shows it. The
        // new instance is never added, so the manager still holds two fragments.
        stack.addFragment(fm, android.R.id.content, new Page(), "a");
        fm.executePendingTransactions();
        assertEquals(Arrays.asList(b, a), stack.fragments);
        assertTrue(!a.isHidden() && b.isHidden());
        assertEquals(2, fm.getFragments().size());
    }
}

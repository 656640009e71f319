/*
 * Stand-in for the xUtils 2 BitmapUtils: loads an image from a URL into an ImageView, with no
 * cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.IOException;
import java.net.URL;

public class BitmapUtils {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here; xUtils 2 uses it to place its disk cache.
     */
    public BitmapUtils(Context context) {
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    public void clearCache() {
    }

    /**
     * Shows the loading drawable at once, fetches and decodes on a background thread, and posts
     * the result to the main thread.
     */
    public void display(final ImageView container, final String uri, final BitmapDisplayConfig config,
                        final BitmapLoadCallBack<ImageView> callBack) {
        // A null config or callBack throws here; xUtils 2 substitutes its default config and a
        // DefaultBitmapLoadCallBack.
        container.setImageDrawable(config.getLoadingDrawable());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, config);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callBack.onLoadCompleted(container, uri, bitmap);
                        } else {
                            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String uri, BitmapDisplayConfig config) {
        byte[] data;
        try {
            data = HttpUtils.readAll(new URL(uri).openStream());
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        BitmapSize maxSize = config.getBitmapMaxSize();
        if (maxSize != null) {
            while (options.outWidth / sampleSize > maxSize.getWidth()
                    || options.outHeight / sampleSize > maxSize.getHeight()) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config.getBitmapConfig();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

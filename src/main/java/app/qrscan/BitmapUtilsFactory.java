/*
 * Returns a new xUtils BitmapUtils for the context on every call, so callers share no instance.
 */
package app.qrscan;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapUtilsFactory {

    public static BitmapUtils create(Context context) {
        return new BitmapUtils(context);
    }
}

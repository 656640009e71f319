/*
 * A lazily created singleton that reports whether a permission is granted to the app. The check
 * runs against MyApplication's instance, so callers need no context, and it returns true only for
 * PERMISSION_GRANTED.
 */
package app.qrscan;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.valnoto.fangshangov.activity.MyApplication;

public class PermissionChecker {
    private static PermissionChecker instance;

    public static PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}

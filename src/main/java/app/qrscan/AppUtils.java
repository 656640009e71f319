/*
 * Small Android helpers: one reads the installed package's version name, and one opens the dialer
 * with a number filled in.
 */
package app.qrscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class AppUtils {
    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty version name becomes the empty string; a missing package is printed
            // and also yields the empty string.
            if (!TextUtils.isEmpty(versionName) && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void dialPhone(Activity activity, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }
}

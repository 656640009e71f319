// Stand-in for the analytics service, which is not rebuilt: it only logs the page events.
package app.qrscan;

import android.content.Context;
import android.util.Log;

/**
 * Every method writes one debug line under TAG to logcat and does nothing else; the Context
 * arguments are accepted but never read.
 */
public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onPageStart(Context context, String pageName) {
        // The page name follows after a space, e.g. "onPageStart Home".
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }
}

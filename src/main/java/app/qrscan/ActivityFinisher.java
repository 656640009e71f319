/*
 * A Runnable that finishes the given activity by posting finish() to that activity's UI thread, so
 * it can be run from any thread, such as a timer.
 */
package app.qrscan;

import android.app.Activity;

public final class ActivityFinisher implements Runnable {
    private final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}

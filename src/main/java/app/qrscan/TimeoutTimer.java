/*
 * Inactivity timeout for an activity: a single-thread daemon scheduler runs an ActivityFinisher
 * for the activity 300 seconds after the most recent restartTimer call. The constructor starts the
 * first countdown. Each restartTimer cancels the pending task and schedules a new one. stop
 * cancels the task and shuts the scheduler down, after which a further restartTimer would throw
 * RejectedExecutionException.
 */
package app.qrscan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class TimeoutTimer {
    private final Activity activity;
    /**
     * Daemon threads do not keep the JVM alive, and with a single thread, scheduled tasks never
     * run concurrently.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new TimeoutTimer.DaemonThreadFactory());
    private ScheduledFuture<?> timerFuture = null;

    public TimeoutTimer(Activity activity) {
        this.activity = activity;
        this.restartTimer();
    }

    private void cancelTimer() {
        ScheduledFuture<?> future = this.timerFuture;
        if (future != null) {
            // Passing true interrupts the finisher if it is already running; the field is then
            // cleared, so a second cancel finds nothing to do.
            future.cancel(true);
            this.timerFuture = null;
        }

    }

    // Runs the activity's timeout task after 300 seconds unless restarted or stopped first
    public void restartTimer() {
        this.cancelTimer();
        this.timerFuture = this.executor.schedule(new ActivityFinisher(this.activity), 300L, TimeUnit.SECONDS);
    }

    public void stop() {
        this.cancelTimer();
        this.executor.shutdown();
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        private DaemonThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }
}

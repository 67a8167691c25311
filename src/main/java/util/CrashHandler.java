package util;

import android.app.Activity;
import android.util.Log;

/**
 * Set as the default handler while a call screen runs: an uncaught exception on any thread is
 * logged, the screen is finished, and the exception goes on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Uncaught exception on " + thread.getName(), throwable);
        activity.runOnUiThread(activity::finish);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}

/*
 * Runs the NorvedexSmsTask headless JavaScript task with empty arguments and a 90-second timeout.
 * NorvedexForwardingService and NorvedexSmsModule launch it through start.
 */
package ir.norvedex.seller.sms;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Headless JS host that runs the `NorvedexSmsTask` task in the background.
 */
public class NorvedexSmsTaskService extends HeadlessJsTaskService {

    private static final String TAG = "NorvedexSms";
    private static final long TASK_TIMEOUT_MS = 90_000L;

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // The last argument allows the task to run while the app is in the foreground.
        return new HeadlessJsTaskConfig(
                "NorvedexSmsTask", Arguments.createMap(), TASK_TIMEOUT_MS, true);
    }

    /**
     * Safely kicks off the background task. Failures to start are only logged;
     * the work is picked up on a later drain.
     */
    static void start(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            // On newer Android a plain startService from the background can throw, which ends up
            // in the catch below.
            appContext.startService(new Intent(appContext, NorvedexSmsTaskService.class));
            // The shared headless wake lock is taken once the start is accepted, so the CPU can
            // stay awake until the service takes over, and a refused start holds none.
            HeadlessJsTaskService.acquireWakeLockNow(appContext);
        } catch (Exception error) {
            Log.w(TAG, "Could not start forwarding task; will retry on next drain", error);
        }
    }
}

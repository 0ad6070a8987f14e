/*
 * Records the latest uncaught exception from any thread in a private SharedPreferences file. The
 * record can be read back with last and removed with clear. install must run first: it puts a
 * default handler in front of whichever handler was already set, so the earlier crash handling
 * still runs after the record is written.
 */
package ir.norvedex.seller.sms;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Captures the most recent uncaught crash to SharedPreferences so the app can
 * surface it on the next launch. The previous handler is preserved, so the
 * stock crash handling still happens.
 */
final class CrashRecorder {

    private static final String PREFS = "norvedex_crash";
    private static final String KEY = "last";

    /**
     * Guarded by the class lock in install and set before the handler is swapped. A second call
     * therefore returns early instead of wrapping its own handler and chaining to itself.
     */
    private static boolean installed = false;

    private CrashRecorder() {}

    /** Installs the recorder once per process. Safe to call repeatedly. */
    static synchronized void install(Context context) {
        if (installed) {
            return;
        }
        installed = true;

        // The application context is kept because the handler lives for the whole process, longer
        // than the context passed in.
        final Context appContext = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                StringWriter buffer = new StringWriter();
                throwable.printStackTrace(new PrintWriter(buffer));
                String trace = "thread=" + thread.getName() + "\n" + buffer;
                // The stored value is the epoch-millisecond time, a newline, then the thread line
                // and the trace, cut to 6000 characters. For example, a 9000-character trace keeps
                // characters 0 to 5999.
                if (trace.length() > 6000) {
                    trace = trace.substring(0, 6000);
                }
                // commit writes synchronously, so the record is on disk before the previous
                // handler runs and may end the process.
                appContext
                        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .edit()
                        .putString(KEY, System.currentTimeMillis() + "\n" + trace)
                        .commit();
            } catch (Throwable ignored) {
                // Never crash inside the crash handler.
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * Null when nothing has been recorded or after clear.
     */
    static String last(Context context) {
        return context
                .getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY, null);
    }

    static void clear(Context context) {
        context
                .getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY)
                .apply();
    }
}

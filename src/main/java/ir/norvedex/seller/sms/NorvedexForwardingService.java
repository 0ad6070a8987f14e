/*
 * A foreground service that keeps a minimal, ongoing notification while forwarding is enabled and
 * persistent. During that time it repeatedly starts NorvedexSmsTaskService: every 15 minutes from a
 * main-thread Handler, and whenever the default network becomes available.
 * NorvedexSmsModule.configure calls start or stop, and onStartCommand rechecks the SmsStore settings
 * so that an outdated start stops itself. The static running flag, which isRunning reports, makes
 * sure the tick and the network callback are set up only once across repeated start commands.
 * onDestroy clears the flag and both triggers.
 */
package ir.norvedex.seller.sms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

/**
 * Optional, user-activated foreground service that keeps forwarding alive.
 *
 * While running it starts the forwarding task on a periodic tick and whenever
 * the default network becomes available.
 */
public class NorvedexForwardingService extends Service {

    private static final String TAG = "NorvedexSms";
    private static final String CHANNEL_ID = "norvedex_forwarding";
    private static final int NOTIFICATION_ID = 7101;
    /**
     * 15 * 60 * 1000 = 900000 ms between ticks.
     */
    private static final long TICK_MS = 15 * 60 * 1000L;

    /**
     * Volatile because it is written from the service lifecycle and read from other threads
     * through isRunning.
     */
    private static volatile boolean running = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The tick reschedules itself after each start, so it repeats until onDestroy removes it. The
     * first run comes one TICK_MS after the service starts.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            NorvedexSmsTaskService.start(NorvedexForwardingService.this);
            handler.postDelayed(this, TICK_MS);
        }
    };

    static boolean isRunning() {
        return running;
    }

    /**
     * startForegroundService obliges the service to call startForeground soon after.
     * onStartCommand does that before anything else.
     */
    static void start(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(appContext, NorvedexForwardingService.class);
            ContextCompat.startForegroundService(appContext, intent);
        } catch (Exception error) {
            // Background foreground-service starts can be refused.
            Log.w(TAG, "Could not start forwarding service", error);
        }
    }

    static void stop(Context context) {
        Context appContext = context.getApplicationContext();
        appContext.stopService(new Intent(appContext, NorvedexForwardingService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ensureChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // From API 34 startForeground needs an explicit foreground service type. This service
            // passes the special-use type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                        NOTIFICATION_ID,
                        buildNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(NOTIFICATION_ID, buildNotification());
            }
        } catch (Exception error) {
            // If promotion is refused, the service stops instead of running without a foreground
            // notification.
            Log.w(TAG, "startForeground refused", error);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Settings are read again on every start command, including sticky restarts, so a start
        // issued before forwarding was turned off ends right away. That comes after
        // startForeground, as a foreground start that stops without it crashes the app.
        if (!SmsStore.isEnabled(this) || !SmsStore.isPersistent(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Repeated start commands reach this point too. The flag keeps a single network callback
        // and a single pending tick.
        if (!running) {
            running = true;
            registerNetworkCallback();
            handler.postDelayed(tick, TICK_MS);
        }

        // Sticky, so a service that gets killed is recreated and passes through the same settings
        // check again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Removes the pending tick so no more task starts are scheduled after destruction.
        handler.removeCallbacks(tick);
        if (networkCallback != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    // Unregistering a callback that is no longer registered throws, and that
                    // exception is swallowed here.
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Exception ignored) {
                    // Already unregistered.
                }
            }
            networkCallback = null;
        }
        super.onDestroy();
    }

    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // A default-network callback also reports the current default network right after
        // registration, so a task start follows soon after the service comes up.
        networkCallback =
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        NorvedexSmsTaskService.start(NorvedexForwardingService.this);
                    }
                };

        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception error) {
            Log.w(TAG, "Network callback unavailable", error);
            // Left null so onDestroy skips unregistering.
            networkCallback = null;
        }
    }

    private void ensureChannel() {
        // Notification channels exist only from Android O, and earlier versions use the builder's
        // priority instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Skipped when the channel already exists, so the existing channel settings are left as
        // they are.
        if (notificationManager == null
                || notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }

        NotificationChannel channel =
                new NotificationChannel(
                        CHANNEL_ID,
                        "وضعیت ارسال پیامک",
                        NotificationManager.IMPORTANCE_MIN);
        channel.setDescription("نشان می‌دهد حجره پیامک‌های بانکی را دریافت می‌کند");
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
    }

    private Notification buildNotification() {
        Intent openIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = null;

        // getLaunchIntentForPackage can return null, in which case the notification has no tap
        // action.
        if (openIntent != null) {
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            // FLAG_UPDATE_CURRENT refreshes the stored intent for request code 0.
            pendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            openIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The icon is looked up by name at run time. A result of 0 means it was not found, and the
        // app's launcher icon is used instead.
        int iconResId = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
        if (iconResId == 0) {
            iconResId = getApplicationInfo().icon;
        }

        // Minimum priority and an ongoing, quiet notification are the pre-O counterparts of the
        // channel's minimum importance.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(iconResId)
                .setContentTitle("حجره فعال است")
                .setContentText("پیامک‌های بانکی برای تأیید خودکار سفارش ارسال می‌شوند")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
    }
}

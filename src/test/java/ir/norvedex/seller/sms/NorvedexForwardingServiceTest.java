package ir.norvedex.seller.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NorvedexForwardingServiceTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void serviceKeepsAQuietNotificationAndStartsTheTaskOnTickAndNetwork() throws Exception {
        // A repeated start keeps one tick and one network callback.
        host.call("configure true true ir.norvedex.seller");
        host.call("configure true true ir.norvedex.seller");

        Notification notification = shadowOf(
                host.services.get(NorvedexForwardingService.class).get()).getLastForegroundNotification();
        assertEquals("norvedex_forwarding", notification.getChannelId());
        assertEquals(0x7f0801a9, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(
                NotificationManager.IMPORTANCE_MIN,
                host.app.getSystemService(NotificationManager.class)
                        .getNotificationChannel("norvedex_forwarding").getImportance());

        idle(Duration.ofMinutes(14));
        assertEquals(0, host.tasksRun());
        idle(Duration.ofMinutes(1));
        assertEquals(1, host.tasksRun());
        idle(Duration.ofMinutes(15));
        assertEquals(2, host.tasksRun());

        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        host.settle();
        assertEquals(3, host.tasksRun());
    }

    @Test
    public void serviceStopsItselfWhenOffAndStopsItsTriggersWhenDestroyed() throws Exception {
        // A start left over from before forwarding was turned off still takes the foreground, as
        // Android ends an app whose foreground start stops without it.
        NorvedexForwardingService.start(host.app);
        ServiceController<NorvedexForwardingService> leftOver = Robolectric.buildService(
                NorvedexForwardingService.class, shadowOf(host.app).getNextStartedService())
                .create().startCommand(0, 1);
        assertEquals(7101, shadowOf(leftOver.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(leftOver.get()).isStoppedBySelf());
        leftOver.destroy();
        assertFalse(NorvedexForwardingService.isRunning());

        host.call("configure true true ir.norvedex.seller");
        host.call("configure false true ir.norvedex.seller");
        assertFalse(NorvedexForwardingService.isRunning());
        assertTrue(shadowOf(host.app.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().isEmpty());
        idle(Duration.ofMinutes(30));
        assertEquals(0, host.tasksRun());
    }

    @Test
    public void taskServiceTakesTheWakeLockThenRunsTheHeadlessTask() {
        // A start that Android refuses, as it does in the background, holds no wake lock.
        NorvedexSmsTaskService.start(new ContextWrapper(host.app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service);
            }
        });
        assertNull(ShadowPowerManager.getLatestWakeLock());

        NorvedexSmsTaskService.start(host.app);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        host.settle();
        assertEquals(
                "Running headless task NorvedexSmsTask with timeout 90000 ms",
                ShadowLog.getLogsForTag("ReactNativeJS").get(0).msg);
        assertFalse(wakeLock.isHeld());
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        host.settle();
    }
}

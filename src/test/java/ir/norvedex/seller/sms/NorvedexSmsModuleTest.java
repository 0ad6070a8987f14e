package ir.norvedex.seller.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NorvedexSmsModuleTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void packageRegistersOneNorvedexSmsModuleAndNoViewManagers() {
        ReactApplicationContext context = new ReactApplicationContext(host.app);
        List<NativeModule> modules = new NorvedexSmsPackage().createNativeModules(context);

        assertEquals(1, modules.size());
        assertEquals("NorvedexSms", modules.get(0).getName());
        assertTrue(new NorvedexSmsPackage().createViewManagers(context).isEmpty());
    }

    @Test
    public void configureStoresSettingsAndStartsTheServiceOnlyWhenBothFlagsAreOn() throws Exception {
        host.call("configure true true ir.norvedex.seller");
        assertEquals(status(true, true, true, 0, false), host.call("getStatus").toString());

        host.call("configure true false ir.norvedex.seller");
        assertEquals(status(true, false, false, 0, false), host.call("getStatus").toString());
        assertTrue(host.services.isEmpty());

        host.call("configure false true ir.norvedex.seller");
        assertEquals(status(false, true, false, 0, false), host.call("getStatus").toString());
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void statusCountsTheInboxAndReadsTheBatteryExemption() throws Exception {
        host.call("configure true false ir.norvedex.seller");
        host.sms(null, "98700", "Deposit 1");
        host.call("acceptSenderCandidate 98700");
        host.sms(null, "98700", "Deposit 2");
        shadowOf(host.app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(host.app.getPackageName(), true);

        assertEquals(status(true, false, false, 2, true), host.call("getStatus").toString());
    }

    @Test
    public void batteryPromptFallsBackToTheGeneralScreenThenRejects() throws Exception {
        assertEquals("true", host.call("requestIgnoreBatteryOptimizations").toString());
        Intent prompt = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, prompt.getAction());
        assertEquals("package:ir.norvedex.seller", prompt.getDataString());
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // From here an activity must resolve for the intent, and none does yet.
        shadowOf(host.app).checkActivities(true);
        assertEquals(
                "rejected BATTERY_SETTINGS_UNAVAILABLE",
                host.call("requestIgnoreBatteryOptimizations").toString());

        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.BatterySettings";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), settings);
        assertEquals("true", host.call("requestIgnoreBatteryOptimizations").toString());
        assertEquals(
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void sendSmsSendsOnePartOrSeveralAndRejectsAnEmptyBody() throws Exception {
        SmsManager smsManager = host.app.getSystemService(SmsManager.class);

        assertEquals("true", host.call("sendSms +989120000000 Order 1021 confirmed").toString());
        assertEquals("Order 1021 confirmed", shadowOf(smsManager).getLastSentTextMessageParams().getText());
        assertEquals(
                "+989120000000",
                shadowOf(smsManager).getLastSentTextMessageParams().getDestinationAddress());

        // Persian text goes as UCS-2, 70 characters a part.
        String body = "سفارش شماره ۱۰۲۱ شما تأیید شد و به زودی ارسال می‌شود. "
                + "از خرید شما سپاسگزاریم، با ما همراه باشید";
        assertEquals("true", host.call("sendSms +989120000000 " + body).toString());
        List<String> parts = shadowOf(smsManager).getLastSentMultipartTextMessageParams().getParts();
        assertEquals(2, parts.size());
        assertEquals(body, String.join("", parts));

        Host.Result empty = new Host.Result();
        host.module.sendSms("+989120000000", "", empty);
        assertEquals("rejected SMS_SEND_FAILED", empty.toString());
    }

    @Test
    public void crashRecorderKeepsTheLastUncaughtCrashCutTo6000Characters() throws Exception {
        // Each test is a new process for the app, but Robolectric keeps the class's static state.
        Field installed = CrashRecorder.class.getDeclaredField("installed");
        installed.setAccessible(true);
        installed.set(null, false);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            Host host = new Host();
            assertEquals("null", host.call("getLastCrash").toString());

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                    new Thread("worker"), new IllegalStateException("x".repeat(9000)));
            String[] record = ((String) host.call("getLastCrash").value).split("\n", 2);
            Long.parseLong(record[0]);
            assertTrue(record[1].startsWith("thread=worker\njava.lang.IllegalStateException: xxx"));
            assertEquals(6000, record[1].length());

            host.call("clearLastCrash");
            assertNull(host.call("getLastCrash").value);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void digestsAreLowercaseHexAndRejectBadInput() throws Exception {
        assertEquals(
                "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                host.call("sha256Hex abc").toString());
        assertEquals(
                "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                host.call("hmacSha256Hex key The quick brown fox jumps over the lazy dog").toString());

        Host.Result hash = new Host.Result();
        host.module.sha256Hex(null, hash);
        assertEquals("rejected HASH_FAILED", hash.toString());
        // An empty secret is no key.
        Host.Result hmac = new Host.Result();
        host.module.hmacSha256Hex("", "message", hmac);
        assertEquals("rejected HMAC_FAILED", hmac.toString());
    }

    private static String status(
            boolean enabled, boolean persistent, boolean running, int inbox, boolean exempt) {
        return "{\"enabled\":" + enabled + ",\"persistent\":" + persistent
                + ",\"serviceRunning\":" + running + ",\"inboxCount\":" + inbox
                + ",\"ignoringBatteryOptimizations\":" + exempt + "}";
    }
}

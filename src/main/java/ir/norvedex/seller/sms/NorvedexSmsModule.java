/*
 * Bridge methods that let the JavaScript side drive SMS forwarding. They store settings, read or
 * acknowledge the pending inbox and sender candidates through SmsStore, start or stop
 * NorvedexForwardingService, and start NorvedexSmsTaskService when accepting a candidate adds work. They
 * also control a time-limited OTP watch, send SMS through SmsManager, compute SHA-256 and HMAC hex
 * digests, and expose the crash report that CrashRecorder keeps. Every method answers through its
 * Promise, turning stored JSON records into bridge maps and arrays. Only the battery, SMS and
 * hashing methods reject with an error code.
 */
package ir.norvedex.seller.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge exposed to React Native as the `NorvedexSms` native module.
 */
public class NorvedexSmsModule extends ReactContextBaseJavaModule {

    public NorvedexSmsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Installed when the module is created. Re-creating the module adds no second handler,
        // because install acts once per process.
        CrashRecorder.install(reactContext);
    }

    @Override
    public String getName() {
        return "NorvedexSms";
    }

    /**
     * Stores the forwarding settings and starts the foreground service when
     * forwarding is enabled and persistent, otherwise stops it.
     */
    @ReactMethod
    public void configure(boolean enabled, boolean persistent, String packageName, Promise promise) {
        ReactApplicationContext context = getReactApplicationContext();
        // Settings are stored before the service is started because onStartCommand reads them back
        // and stops itself unless both flags are true.
        SmsStore.configure(context, enabled, persistent, packageName);

        if (enabled && persistent) {
            NorvedexForwardingService.start(context);
        } else {
            NorvedexForwardingService.stop(context);
        }

        promise.resolve(true);
    }

    /** Returns the pending inbox as [{id, from, text, receivedAt, sim?}]. */
    @ReactMethod
    public void readInbox(Promise promise) {
        JSONArray inbox = SmsStore.readInbox(getReactApplicationContext());
        WritableArray result = Arguments.createArray();

        for (int i = 0; i < inbox.length(); i++) {
            // optJSONObject yields null for entries that are not objects, and those are skipped.
            JSONObject item = inbox.optJSONObject(i);
            if (item == null) {
                continue;
            }

            WritableMap map = Arguments.createMap();
            map.putString("id", item.optString("id"));
            map.putString("from", item.optString("from"));
            map.putString("text", item.optString("text"));
            // A missing or unparseable receivedAt falls back to the current time. Bridge maps have
            // no long type, so the value goes out as a double, which is exact for epoch
            // milliseconds.
            map.putDouble("receivedAt", item.optLong("receivedAt", System.currentTimeMillis()));
            // sim is copied only when the stored record has it, so JavaScript sees it as optional.
            if (item.has("sim")) {
                map.putString("sim", item.optString("sim"));
            }
            result.pushMap(map);
        }

        promise.resolve(result);
    }

    /** Acknowledges the given inbox ids. */
    @ReactMethod
    public void ackInbox(ReadableArray ids, Promise promise) {
        // The set removes duplicate ids before they are passed to SmsStore.ack.
        Set<String> toAck = new HashSet<>();
        for (int i = 0; i < ids.size(); i++) {
            toAck.add(ids.getString(i));
        }

        SmsStore.ack(getReactApplicationContext(), toAck);
        promise.resolve(true);
    }

    /** Returns the recorded sender candidates as [{sender, count, lastAt}]. */
    @ReactMethod
    public void getSenderCandidates(Promise promise) {
        JSONArray candidates = SmsStore.listCandidates(getReactApplicationContext());
        WritableArray result = Arguments.createArray();

        for (int i = 0; i < candidates.length(); i++) {
            JSONObject item = candidates.optJSONObject(i);
            if (item == null) {
                continue;
            }

            WritableMap map = Arguments.createMap();
            map.putString("sender", item.optString("sender"));
            // Missing count or lastAt fields come out as 0.
            map.putInt("count", item.optInt("count"));
            map.putDouble("lastAt", item.optLong("lastAt"));
            result.pushMap(map);
        }

        promise.resolve(result);
    }

    /** Accepts a candidate sender and starts the forwarding task if anything was merged. */
    @ReactMethod
    public void acceptSenderCandidate(String sender, Promise promise) {
        ReactApplicationContext context = getReactApplicationContext();
        int merged = SmsStore.acceptCandidate(context, sender);

        // The task is started only when at least one message was merged. The merged count is also
        // what the promise resolves to.
        if (merged > 0) {
            NorvedexSmsTaskService.start(context);
        }

        promise.resolve(merged);
    }

    /** Removes a sender from the candidate list. */
    @ReactMethod
    public void dismissSenderCandidate(String sender, Promise promise) {
        SmsStore.dismissCandidate(getReactApplicationContext(), sender);
        promise.resolve(true);
    }

    /** Clears all sender candidates. */
    @ReactMethod
    public void clearSenderCandidates(Promise promise) {
        SmsStore.clearCandidates(getReactApplicationContext());
        promise.resolve(true);
    }

    /** Read-only status snapshot. */
    @ReactMethod
    public void getStatus(Promise promise) {
        ReactApplicationContext context = getReactApplicationContext();

        WritableMap out = Arguments.createMap();
        out.putBoolean("enabled", SmsStore.isEnabled(context));
        out.putBoolean("persistent", SmsStore.isPersistent(context));
        out.putBoolean("serviceRunning", NorvedexForwardingService.isRunning());
        // The count comes from reading the whole inbox on every call.
        out.putInt("inboxCount", SmsStore.readInbox(context).length());
        out.putBoolean("ignoringBatteryOptimizations", isIgnoringBatteryOptimizations(context));

        promise.resolve(out);
    }

    /** Opens the OS prompt asking the user to exempt the app from battery limits. */
    @ReactMethod
    public void requestIgnoreBatteryOptimizations(Promise promise) {
        Context context = getReactApplicationContext();

        try {
            // The direct prompt needs the package URI. Starting an activity from a non-activity
            // context needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            promise.resolve(true);
            return;
        } catch (Exception ignored) {
            // Fall back to the general battery optimization settings screen.
        }

        try {
            // Opens the general list screen instead of the per-app prompt. The promise rejects
            // only when both screens fail to open.
            Intent fallback = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallback);
            promise.resolve(true);
        } catch (Exception error) {
            promise.reject("BATTERY_SETTINGS_UNAVAILABLE", error);
        }
    }

    /** Sends an SMS straight from the device's SIM, split into parts if needed. */
    @ReactMethod
    public void sendSms(String to, String body, Promise promise) {
        try {
            // From Android 12 SmsManager is taken from the system service; older versions use
            // getDefault.
            SmsManager smsManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? getReactApplicationContext().getSystemService(SmsManager.class)
                    : SmsManager.getDefault();

            // divideMessage splits the body according to the encoding's per-message limit. A
            // single part goes through sendTextMessage with the original body.
            ArrayList<String> parts = smsManager.divideMessage(body);

            if (parts.size() > 1) {
                // No sent or delivery intents are passed, so resolving true only means the send
                // was handed to the system, not that it was delivered.
                smsManager.sendMultipartTextMessage(to, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(to, null, body, null, null);
            }

            promise.resolve(true);
        } catch (Exception error) {
            promise.reject("SMS_SEND_FAILED", error);
        }
    }

    /** Starts watching for an OTP SMS for the given number of seconds. */
    @ReactMethod
    public void startOtpWatch(double windowSeconds, Promise promise) {
        // The window becomes an absolute deadline, multiplied before the cast so fractions
        // survive. For example, 1.5 becomes now + 1500 ms.
        long expiresAt = System.currentTimeMillis() + (long) (windowSeconds * 1000.0);
        SmsStore.watchOtp(getReactApplicationContext(), expiresAt);
        promise.resolve(true);
    }

    /** Stops any pending OTP watch. */
    @ReactMethod
    public void stopOtpWatch(Promise promise) {
        SmsStore.stopOtp(getReactApplicationContext());
        promise.resolve(true);
    }

    /** Returns the captured OTP code, if any. */
    @ReactMethod
    public void takeOtp(Promise promise) {
        promise.resolve(SmsStore.takeOtp(getReactApplicationContext()));
    }

    /** Last uncaught crash captured on-device, or null. */
    @ReactMethod
    public void getLastCrash(Promise promise) {
        promise.resolve(CrashRecorder.last(getReactApplicationContext()));
    }

    /** Clears the stored crash report. */
    @ReactMethod
    public void clearLastCrash(Promise promise) {
        CrashRecorder.clear(getReactApplicationContext());
        promise.resolve(true);
    }

    /** Lowercase-hex HMAC-SHA256 of `message` keyed by `secret`. */
    @ReactMethod
    public void hmacSha256Hex(String secret, String message, Promise promise) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the UTF-8 bytes of secret, and the message is encoded the same way.
            SecretKeySpec key =
                    new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            mac.init(key);

            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            // A 32-byte digest becomes 64 hex characters.
            promise.resolve(toHex(digest));
        } catch (Exception error) {
            promise.reject("HMAC_FAILED", error);
        }
    }

    /** Lowercase-hex SHA-256 of `input`. */
    @ReactMethod
    public void sha256Hex(String input, Promise promise) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] out = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            promise.resolve(toHex(out));
        } catch (Exception error) {
            promise.reject("HASH_FAILED", error);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, so (byte) -1 gives ff and 10 gives 0a,
            // always two digits.
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }

    private static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return powerManager != null
                && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}

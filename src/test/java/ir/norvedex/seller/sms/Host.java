/*
 * Does the host's part, with Robolectric as the Android host, for the example and the tests: takes
 * the NorvedexSms module from NorvedexSmsPackage as React Native does and calls its bridge methods,
 * runs and ends the services that the code starts and stops, and delivers SMS as the phone does.
 */
package ir.norvedex.seller.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.gsm.SmsMessage;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

final class Host {

    final Application app = RuntimeEnvironment.getApplication();
    final NorvedexSmsModule module = (NorvedexSmsModule) new NorvedexSmsPackage()
            .createNativeModules(new ReactApplicationContext(app)).get(0);
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    Host() {
        // The phone's SMS service, which SmsManager asks for the subscription to send from; the
        // Robolectric device has none. Sending itself is recorded by Robolectric's SmsManager.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
    }

    /** A promise that keeps what the bridge method answered. */
    static final class Result implements Promise {
        Object value;
        String code;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code != null ? "rejected " + code : String.valueOf(JSONObject.wrap(value));
        }
    }

    /**
     * Calls a bridge method as JavaScript would, from a line of its name and arguments; the last
     * argument takes the rest of the line. Then lets Android run what the call started.
     */
    Result call(String line) throws Exception {
        String name = line.split(" ", 2)[0];
        for (Method method : NorvedexSmsModule.class.getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String[] words = line.split(" ", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length - 1; i++) {
                String word = words[i + 1];
                if (types[i] == boolean.class) {
                    args[i] = Boolean.parseBoolean(word);
                } else if (types[i] == double.class) {
                    args[i] = Double.parseDouble(word);
                } else if (types[i] == String.class) {
                    args[i] = word;
                } else {
                    JSONArray ids = new JSONArray(word);
                    WritableArray array = new WritableArray();
                    for (int j = 0; j < ids.length(); j++) {
                        array.add(ids.getString(j));
                    }
                    args[i] = array;
                }
            }
            Result result = new Result();
            args[types.length - 1] = result;
            method.invoke(module, args);
            settle();
            return result;
        }
        throw new IllegalArgumentException("No bridge method " + name);
    }

    /** Delivers one message, in parts, as the SMS_RECEIVED broadcast of a real 3gpp PDU each. */
    void sms(Integer sim, String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            byte[] tpdu = SmsMessage.getDeliverPdu(
                    null, from, parts[i], System.currentTimeMillis()).encodedMessage;
            byte[] pdu = new byte[tpdu.length + 1];
            // The leading 0 says there is no service centre address.
            System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
            pdus[i] = pdu;
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus)
                .putExtra("format", "3gpp");
        if (sim != null) {
            intent.putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, sim.intValue());
        }
        app.sendBroadcast(intent);
        settle();
    }

    /** Runs what is due on the main thread, then starts and ends services as Android would. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            end(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = type(intent);
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                end(intent);
            }
        }
    }

    /** How many times the headless task ran. */
    int tasksRun() {
        return ShadowLog.getLogsForTag("ReactNativeJS").size();
    }

    /** Ends every running service, as the end of the process would. */
    void close() {
        services.values().forEach(ServiceController::destroy);
        services.clear();
    }

    private void end(Intent intent) {
        ServiceController<? extends Service> controller = services.remove(type(intent));
        if (controller != null) {
            controller.destroy();
        }
    }

    private static Class<? extends Service> type(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException error) {
            throw new IllegalStateException(error);
        }
    }
}

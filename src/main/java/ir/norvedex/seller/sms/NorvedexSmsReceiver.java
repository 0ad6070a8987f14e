/*
 * Receives the SMS_RECEIVED broadcast. The parts of one multi-part message, which share an
 * originating address, are joined in order into one text, and each message goes to SmsStore with
 * the broadcast's subscription index as sim when the broadcast has one. When a message joins the
 * pending inbox, NorvedexSmsTaskService is started to forward it.
 */
package ir.norvedex.seller.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands incoming SMS to SmsStore.
 */
public class NorvedexSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null) {
            return;
        }

        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        Map<String, Long> times = new LinkedHashMap<>();
        for (SmsMessage part : parts) {
            if (part == null) {
                continue;
            }
            String from = part.getOriginatingAddress();
            texts.computeIfAbsent(from, key -> new StringBuilder()).append(part.getMessageBody());
            times.putIfAbsent(from, part.getTimestampMillis());
        }

        String sim = intent.hasExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX)
                ? String.valueOf(intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, -1))
                : null;

        boolean toInbox = false;
        for (Map.Entry<String, StringBuilder> text : texts.entrySet()) {
            toInbox |= SmsStore.receive(
                    context, text.getKey(), text.getValue().toString(), times.get(text.getKey()), sim);
        }
        if (toInbox) {
            NorvedexSmsTaskService.start(context);
        }
    }
}

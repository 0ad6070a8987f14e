/*
 * Keeps the forwarding settings, the pending inbox, the sender candidates with the messages held for
 * them, the accepted senders and the OTP watch in a private SharedPreferences file. Inbox and held
 * messages are JSON records {id, from, text, receivedAt, sim?}, candidates are {sender, count,
 * lastAt}. Every method holds the class lock and writes with commit, so NorvedexSmsReceiver and the
 * bridge methods change the records one at a time and neither loses the other's changes.
 */
package ir.norvedex.seller.sms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage behind the NorvedexSms bridge and the SMS receiver.
 */
final class SmsStore {

    private static final String PREFS = "norvedex_sms";
    private static final String ENABLED = "enabled";
    private static final String PERSISTENT = "persistent";
    private static final String PACKAGE_NAME = "packageName";
    private static final String INBOX = "inbox";
    private static final String HELD = "held";
    private static final String CANDIDATES = "candidates";
    private static final String SENDERS = "senders";
    private static final String OTP_UNTIL = "otpUntil";
    private static final String OTP = "otp";

    /** The first run of 4 to 8 digits that is not part of a longer run. */
    private static final Pattern OTP_CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private SmsStore() {}

    static synchronized void configure(
            Context context, boolean enabled, boolean persistent, String packageName) {
        prefs(context)
                .edit()
                .putBoolean(ENABLED, enabled)
                .putBoolean(PERSISTENT, persistent)
                .putString(PACKAGE_NAME, packageName)
                .commit();
    }

    static synchronized boolean isEnabled(Context context) {
        return prefs(context).getBoolean(ENABLED, false);
    }

    static synchronized boolean isPersistent(Context context) {
        return prefs(context).getBoolean(PERSISTENT, false);
    }

    static synchronized JSONArray readInbox(Context context) {
        return array(prefs(context), INBOX);
    }

    /** Removes the inbox records with the given ids. */
    static synchronized void ack(Context context, Set<String> ids) {
        SharedPreferences prefs = prefs(context);
        JSONArray kept = without(array(prefs, INBOX), "id", ids, new JSONArray());
        prefs.edit().putString(INBOX, kept.toString()).commit();
    }

    static synchronized JSONArray listCandidates(Context context) {
        return array(prefs(context), CANDIDATES);
    }

    /**
     * Trusts the sender from now on, moves the messages held for it into the inbox and drops its
     * candidate. Returns how many messages moved, 0 for an unknown sender.
     */
    static synchronized int acceptCandidate(Context context, String sender) {
        SharedPreferences prefs = prefs(context);
        Set<String> senders = new HashSet<>(prefs.getStringSet(SENDERS, Collections.emptySet()));
        senders.add(sender);

        JSONArray moved = new JSONArray();
        SharedPreferences.Editor editor = dropCandidate(prefs, sender, moved);
        JSONArray inbox = array(prefs, INBOX);
        for (int i = 0; i < moved.length(); i++) {
            inbox.put(moved.opt(i));
        }

        editor.putStringSet(SENDERS, senders).putString(INBOX, inbox.toString()).commit();
        return moved.length();
    }

    /** Drops one candidate together with the messages held for it. */
    static synchronized void dismissCandidate(Context context, String sender) {
        dropCandidate(prefs(context), sender, new JSONArray()).commit();
    }

    static synchronized void clearCandidates(Context context) {
        prefs(context).edit().remove(HELD).remove(CANDIDATES).commit();
    }

    /** Opens an OTP watch until expiresAt, dropping a code from an earlier watch. */
    static synchronized void watchOtp(Context context, long expiresAt) {
        prefs(context).edit().putLong(OTP_UNTIL, expiresAt).remove(OTP).commit();
    }

    static synchronized void stopOtp(Context context) {
        prefs(context).edit().remove(OTP_UNTIL).remove(OTP).commit();
    }

    /** The captured code, once; null when there is none. */
    static synchronized String takeOtp(Context context) {
        SharedPreferences prefs = prefs(context);
        String code = prefs.getString(OTP, null);
        prefs.edit().remove(OTP).commit();
        return code;
    }

    /**
     * Stores one incoming message. During an open OTP watch its code is captured and the watch
     * closes, whether forwarding is on or off. With forwarding on, a message from an accepted sender
     * joins the inbox and any other is held under its sender's candidate. Returns true when the
     * message joined the inbox.
     */
    static synchronized boolean receive(
            Context context, String from, String text, long receivedAt, String sim) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (System.currentTimeMillis() < prefs.getLong(OTP_UNTIL, 0)) {
            Matcher code = OTP_CODE.matcher(text);
            if (code.find()) {
                editor.putString(OTP, code.group()).remove(OTP_UNTIL);
            }
        }

        boolean toInbox = false;
        if (prefs.getBoolean(ENABLED, false)) {
            try {
                JSONObject message = new JSONObject()
                        .put("id", UUID.randomUUID().toString())
                        .put("from", from)
                        .put("text", text)
                        .put("receivedAt", receivedAt);
                if (sim != null) {
                    message.put("sim", sim);
                }

                toInbox = prefs.getStringSet(SENDERS, Collections.emptySet()).contains(from);
                if (toInbox) {
                    editor.putString(INBOX, array(prefs, INBOX).put(message).toString());
                } else {
                    JSONArray found = new JSONArray();
                    JSONArray candidates = without(
                            array(prefs, CANDIDATES), "sender", Collections.singleton(from), found);
                    JSONObject candidate = found.length() > 0
                            ? found.getJSONObject(0)
                            : new JSONObject().put("sender", from);
                    candidate.put("count", candidate.optInt("count") + 1).put("lastAt", receivedAt);
                    editor.putString(CANDIDATES, candidates.put(candidate).toString())
                            .putString(HELD, array(prefs, HELD).put(message).toString());
                }
            } catch (JSONException error) {
                // put refuses only null names and non-finite numbers, which these records never have.
                throw new IllegalStateException(error);
            }
        }

        editor.commit();
        return toInbox;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONArray array(SharedPreferences prefs, String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException error) {
            // Only this class writes the records, so an unreadable one is treated as empty.
            return new JSONArray();
        }
    }

    /** Drops the sender's candidate and held messages; the messages are added to removed. */
    private static SharedPreferences.Editor dropCandidate(
            SharedPreferences prefs, String sender, JSONArray removed) {
        Set<String> key = Collections.singleton(sender);
        return prefs.edit()
                .putString(HELD, without(array(prefs, HELD), "from", key, removed).toString())
                .putString(CANDIDATES,
                        without(array(prefs, CANDIDATES), "sender", key, new JSONArray()).toString());
    }

    /** Returns the records whose field is none of values; the others are added to removed. */
    private static JSONArray without(
            JSONArray records, String field, Collection<String> values, JSONArray removed) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            (values.contains(record.optString(field)) ? removed : kept).put(record);
        }
        return kept;
    }
}

package ir.norvedex.seller.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NorvedexSmsReceiverTest {

    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        host.call("configure true false ir.norvedex.seller");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void unknownSendersAreHeldUntilAcceptedThenTheirMessagesAreForwarded() throws Exception {
        host.sms(null, "98700", "Deposit 1");
        host.sms(null, "98700", "Deposit 2");
        host.sms(null, "9830004", "New offer");
        List<Map<String, Object>> candidates = list(host.call("getSenderCandidates"));
        assertEquals(2, candidates.size());
        assertEquals("98700", candidates.get(0).get("sender"));
        assertEquals(2, candidates.get(0).get("count"));
        assertTrue((Double) candidates.get(0).get("lastAt") > 0);
        assertEquals("[]", host.call("readInbox").toString());
        assertEquals(0, host.tasksRun());

        assertEquals("2", host.call("acceptSenderCandidate 98700").toString());
        assertEquals(1, host.tasksRun());
        assertEquals(1, list(host.call("getSenderCandidates")).size());
        host.sms(null, "98700", "Deposit 3");
        assertEquals(2, host.tasksRun());
        List<Map<String, Object>> inbox = list(host.call("readInbox"));
        assertEquals("Deposit 1", inbox.get(0).get("text"));
        assertEquals("Deposit 3", inbox.get(2).get("text"));

        assertEquals("0", host.call("acceptSenderCandidate 12345").toString());
        assertEquals(2, host.tasksRun());
    }

    @Test
    public void inboxRecordsJoinPartsAndAckRemovesOnlyTheGivenIds() throws Exception {
        host.sms(null, "98700", "hello");
        host.call("acceptSenderCandidate 98700");
        host.sms(1, "98700", "واریز ۲۵۰٬۰۰۰ ریال");
        host.sms(null, "98700", "Deposit 120000 IRR, ", "ref 884211");

        List<Map<String, Object>> inbox = list(host.call("readInbox"));
        assertEquals(3, inbox.size());
        assertEquals("98700", inbox.get(1).get("from"));
        assertEquals("واریز ۲۵۰٬۰۰۰ ریال", inbox.get(1).get("text"));
        assertEquals("1", inbox.get(1).get("sim"));
        assertTrue((Double) inbox.get(1).get("receivedAt") > 0);
        assertEquals("Deposit 120000 IRR, ref 884211", inbox.get(2).get("text"));
        assertFalse(inbox.get(2).containsKey("sim"));

        host.call("ackInbox [\"" + inbox.get(0).get("id") + "\",\"" + inbox.get(2).get("id") + "\"]");
        List<Map<String, Object>> left = list(host.call("readInbox"));
        assertEquals(1, left.size());
        assertEquals(inbox.get(1).get("id"), left.get(0).get("id"));
    }

    @Test
    public void dismissAndClearDropCandidatesWithTheirMessages() throws Exception {
        host.sms(null, "98700", "a");
        host.sms(null, "98701", "b");
        host.sms(null, "98702", "c");

        host.call("dismissSenderCandidate 98700");
        assertEquals(2, list(host.call("getSenderCandidates")).size());
        assertEquals("0", host.call("acceptSenderCandidate 98700").toString());

        host.call("clearSenderCandidates");
        assertEquals("[]", host.call("getSenderCandidates").toString());
        assertEquals("0", host.call("acceptSenderCandidate 98701").toString());
    }

    @Test
    public void otpWatchCapturesOneCodeBeforeItsDeadlineEvenWithForwardingOff() throws Exception {
        host.call("configure false false ir.norvedex.seller");
        host.call("startOtpWatch 60");
        host.sms(null, "98700", "Ref 123456789, code 4821, valid 120 s");
        assertEquals("4821", host.call("takeOtp").toString());
        assertEquals("null", host.call("takeOtp").toString());
        // The watch closed with the capture, and with forwarding off nothing else was stored.
        host.sms(null, "98700", "code 5555");
        assertEquals("null", host.call("takeOtp").toString());
        assertEquals("[]", host.call("getSenderCandidates").toString());
        assertEquals("[]", host.call("readInbox").toString());

        host.call("startOtpWatch 60");
        host.sms(null, "98700", "code 6666");
        host.call("stopOtpWatch");
        assertEquals("null", host.call("takeOtp").toString());

        host.call("startOtpWatch 0");
        host.sms(null, "98700", "code 7777");
        assertEquals("null", host.call("takeOtp").toString());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Host.Result result) {
        return (List<Map<String, Object>>) result.value;
    }
}

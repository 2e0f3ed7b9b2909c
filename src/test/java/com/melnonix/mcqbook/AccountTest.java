/*
 * Robolectric tests of the account, feedback and payment screens. Each test registers the test's
 * device with StandInServer through launchRegistered, opens the screen from the dashboard drawer,
 * types into fields and clicks by visible text, then checks the Snackbar text from lastAlert and
 * the screen's state. The payment test swaps the static StandInServer.billing for a paid answer
 * and puts the old one back in a finally block, since the field outlives the test.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.activity.FeedbackActivity;
import com.melnonix.mcqbook.activity.MyAccountActivity;
import com.melnonix.mcqbook.activity.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mcqservice.StandInServer;

/** Jobs 15, 16 and 17: my account, feedback and payment. */
public class AccountTest extends AppTestBase {

    /**
     * Formatted once from the local clock in the form the account screen is expected to show.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void myAccountShowsTheStoredAccount() throws Exception {
        MyAccountActivity account = openFromDrawer(launchRegistered("11"), R.id.nav_account, MyAccountActivity.class);
        List<String> lines = texts(account.findViewById(R.id.tvUserName).getRootView());
        // containsAll ignores order and extra texts; on failure the message lists every text
        // found.
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList(
                "Nadia Rahman", "nadia@example.org", "01711000000", "Trial", TODAY)));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndShowsTheNewHistory() throws Exception {
        DashboardActivity dashboard = launchRegistered("11");
        FeedbackActivity feedback = openFromDrawer(dashboard, R.id.nav_feedback, FeedbackActivity.class);
        LinearLayout history = feedback.findViewById(R.id.llFeedbackHistory);
        assertEquals(0, history.getChildCount());

        // Whitespace only counts as empty: the alert comes and, as the later count of 2 shows,
        // nothing enters the history.
        type(feedback, R.id.etFeedback, "   ");
        click(feedback.getWindow().getDecorView(), "Submit");
        assertEquals("Your feedback is empty", lastAlert(feedback));

        type(feedback, R.id.etFeedback, "Please add more chemistry questions");
        click(feedback.getWindow().getDecorView(), "Submit");
        assertEquals("Thank you for your feedback", lastAlert(feedback));
        assertEquals("", ((TextView) feedback.findViewById(R.id.etFeedback)).getText().toString());
        type(feedback, R.id.etFeedback, "The <b>timer</b> helps");
        click(feedback.getWindow().getDecorView(), "Submit");
        assertEquals(2, history.getChildCount());
        // The newest entry is first and shown without its markup, ending in two CRLF pairs.
        assertTrue(texts(history).get(0).endsWith("The timer helps\r\n\r\n"));

        // the history comes back from the server on the next visit, newest first
        FeedbackActivity later = openFromDrawer(dashboard, R.id.nav_feedback, FeedbackActivity.class);
        // A fresh screen reloads the history from the server; index 1 is the older entry.
        List<String> entries = texts(later.findViewById(R.id.llFeedbackHistory));
        assertEquals(2, entries.size());
        assertTrue(entries.get(1).endsWith("Please add more chemistry questions\r\n\r\n"));
    }

    @Test
    public void paymentShowsTheUnpaidAnswerAndAPaidOneUpdatesTheAccount() throws Exception {
        PaymentActivity payment = openFromDrawer(launchRegistered("11"), R.id.nav_payment, PaymentActivity.class);
        // The spaces and newline are trimmed: the alert names TX-1001.
        type(payment, R.id.etTransactionNumber, " TX-1001\n");
        click(payment.getWindow().getDecorView(), "Submit");
        assertEquals("No payment was received for token TX-1001", lastAlert(payment));
        // An unpaid answer leaves the user type at "0" and the screen open.
        assertEquals("0", payment.getUserType());
        assertFalse(payment.isFinishing());

        StandInServer.Billing unpaid = StandInServer.billing;
        // Answers type 0 with the account, now of type 2, in params; the screen takes the new type
        // and expiry from there.
        StandInServer.billing = new StandInServer.Billing() {     // test code only: a paid answer
            public JSONObject pay(JSONObject account, String token) throws Exception {
                account.put("type", 2).put("date_start", "2026-12-17").put("date_expire", "2027-12-17");
                return new JSONObject().put("type", 0).put("header", "Payment").put("text", "Payment received")
                        .put("params", account);
            }
        };
        // The finally restores the shared static even when the click fails, so later tests get the
        // unpaid answer again.
        try {
            click(payment.getWindow().getDecorView(), "Submit");
        } finally {
            StandInServer.billing = unpaid;
        }
        assertEquals("Payment received", lastAlert(payment));
        assertEquals("2", payment.getUserType());
        assertEquals("2027-12-17", payment.getUserExpireDate());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));    // the message goes, the screen closes
        assertTrue(payment.isFinishing());
    }
}

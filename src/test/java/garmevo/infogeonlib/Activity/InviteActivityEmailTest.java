/*
 * Tests the email step of InviteActivityEmail: the next button follows whether the typed email
 * looks valid; a known email is sent to reset_password/validate_email_id/upload and opens
 * InviteActivityEmailOtp with a four-digit OTP, the uid and the email; an unknown one shows the
 * server's refusal as a toast and opens nothing. enter types into the field and returns the
 * button's enabled state right after the text change.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.widget.EditText;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityEmailTest {

    private InviteActivityEmail activity;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        activity = Robolectric.buildActivity(InviteActivityEmail.class).setup().get();
    }

    private boolean enter(String email) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        return activity.findViewById(R.id.next).isEnabled();
    }

    @Test
    public void knownEmailOpensOtpScreen() throws Exception {
        assertTrue(enter(Backend.USER));
        activity.findViewById(R.id.next).performClick();
        // The next screen opens only after the reply, so the test waits until a start is recorded;
        // peek leaves it queued for getNextStartedActivity below.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteActivityEmailOtp.class.getName(), next.getComponent().getClassName());
        // Only the shape of the OTP is checked: exactly four digits.
        assertTrue(next.getStringExtra("OTP").matches("\\d{4}"));
        assertEquals("7", next.getStringExtra("uid"));
        assertEquals(Backend.USER, next.getStringExtra("email"));
        JSONArray received = Backend.received("reset_password/validate_email_id/upload");
        assertEquals(1, received.length());
        // The email is sent as the data field of the request body.
        assertEquals(Backend.USER, received.getJSONObject(0).getJSONObject("body").getString("data"));
    }

    @Test
    public void nextFollowsEmailValidityAndUnknownEmailIsRefused() throws Exception {
        // An address without a dot after the at sign keeps the button disabled, one with it
        // enables it, and clearing the field disables it again.
        assertFalse(enter("nobody@example"));
        assertTrue(enter("nobody@example.com"));
        assertFalse(enter(""));
        assertTrue(enter("nobody@example.com"));
        activity.findViewById(R.id.next).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The toast joins a title and the message with a newline.
        assertEquals("Not Exists\nEmail id doesn't exists.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Exactly one request: the unknown email was still sent, and the refusal came from the
        // server's reply.
        assertEquals(1, Backend.received("reset_password/validate_email_id/upload").length());
    }
}

/*
 * Drives LoginActivity's form and its server calls against the test backend. submit fills the
 * email, password and privacy checkbox and clicks login; nextActivity waits for a recorded
 * activity start and takes it. The tests cover a normal sign-in and the session it writes to the
 * infogeon preferences, field checks that send nothing, a wrong password, a first login routed to
 * the profile picture screen, the partner path switched on through the isAmazon field, and the
 * policy dialog with the reset link.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String email, String password, boolean agreed) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbPrivacyPolicy)).setChecked(agreed);
        activity.findViewById(R.id.get_login).performClick();
    }

    private Intent nextActivity() throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // peek in the wait leaves the intent queued and get removes it, so a second call waits for
        // another start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInSavesTheSessionAndOpensHome() throws Exception {
        submit(Backend.USER, Backend.PASSWORD, true);
        Intent next = nextActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = activity.getSharedPreferences("infogeon", 0);
        assertEquals("7", preferences.getString("uid", ""));
        assertTrue(preferences.getString("Cookie", "").startsWith("SESS"));
        assertEquals("fb-token-user-7", preferences.getString("firebase_token", ""));
        assertTrue(preferences.getBoolean("is_company_admin", false));
        assertEquals(Backend.PASSWORD, preferences.getString("password", ""));
    }

    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // getError is null when no error is set, which lets assertRejected expect null for a field
        // that passed.
        return error == null ? null : error.toString();
    }

    /**
     * Both field errors are cleared before submitting, so only the errors of this attempt are
     * compared.
     */
    private void assertRejected(String email, String password, boolean agreed, String emailError, String passwordError) {
        ((EditText) activity.findViewById(R.id.email)).setError(null);
        ((EditText) activity.findViewById(R.id.password)).setError(null);
        submit(email, password, agreed);
        assertEquals(emailError, error(R.id.email));
        assertEquals(passwordError, error(R.id.password));
    }

    private void waitForLoginEnabled() throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.get_login).isEnabled();
            }
        });
    }

    private void assertNoSession() {
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals("", activity.getSharedPreferences("infogeon", 0).getString("uid", ""));
    }

    @Test
    public void invalidInputShowsErrorsAndSendsNothing() throws Exception {
        // A whitespace-only email counts as empty, and both fields report their errors at once.
        assertRejected("  ", "", true, "Please enter a email address", "Please enter your Password");
        assertRejected("", Backend.PASSWORD, true, "Please enter a email address", null);
        assertRejected("a@b.", Backend.PASSWORD, true, "Please enter valid email address", null);
        assertRejected("a@b.c", " ", true, null, "Please enter your Password");
        // Valid fields with the box unticked give no field errors, only the privacy toast checked
        // next.
        assertRejected(Backend.USER, Backend.PASSWORD, false, null, null);
        assertEquals("Please agree to the Privacy Policy and Terms of Use.", ShadowToast.getTextOfLatestToast());
        // The button stays enabled after each rejection, so the form can be sent again.
        assertTrue(activity.findViewById(R.id.get_login).isEnabled());
        // None of the five rejected attempts reached user/login.
        assertEquals(0, Backend.received("user/login").length());
        assertNoSession();
    }

    @Test
    public void wrongPasswordShowsInvalidAndReenablesLogin() throws Exception {
        submit(Backend.USER, "wrong-password", true);
        // The button is enabled again once the failed attempt has ended, so the wait marks its
        // end.
        waitForLoginEnabled();
        assertEquals("Error\nInvalid email or password.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.received("user/login").length());
        assertNoSession();
    }

    @Test
    public void firstLoginWithoutPictureOpensProfilePictureUpdate() throws Exception {
        submit("newbie@example.com", "welcome123", true);
        assertEquals(ProfilePictureUpdate.class.getName(), nextActivity().getComponent().getClassName());
        SharedPreferences preferences = activity.getSharedPreferences("infogeon", 0);
        assertEquals("8", preferences.getString("uid", ""));
        assertTrue(preferences.getBoolean("is_group_admin", false));
        // The default true makes this fail unless false was actually stored.
        assertFalse(preferences.getBoolean("is_company_admin", true));
    }

    @Test
    public void partnerLoginSendsReversedMd5ThenUsernameOnly() throws Exception {
        // isAmazon is a private field; setting it to "yes" makes the activity take the partner
        // login path.
        Field isAmazon = LoginActivity.class.getDeclaredField("isAmazon");
        isAmazon.setAccessible(true);
        isAmazon.set(activity, "yes");
        submit(Backend.USER, "wrong-password", true);
        waitForLoginEnabled();
        assertNoSession();
        // A failed partner attempt never reaches user/partner_login.
        assertEquals(0, Backend.received("user/partner_login").length());

        submit(Backend.USER, Backend.PASSWORD, true);
        assertEquals(HomePageActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The expected password is the MD5 of the UTF-8 bytes as two-digit lowercase hex, then the
        // whole string reversed.
        byte[] digest = MessageDigest.getInstance("MD5").digest(Backend.PASSWORD.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        JSONArray auth = Backend.received("api/auth-api");
        // Two auth-api calls, the failed attempt and this one; the second carries the reversed
        // hash.
        assertEquals(2, auth.length());
        assertEquals(hex.reverse().toString(), auth.getJSONObject(1).getJSONObject("body").getString("password"));
        JSONObject partnerBody = Backend.received("user/partner_login").getJSONObject(0).getJSONObject("body");
        // The partner login body holds one key, the username, and no password.
        assertEquals(1, partnerBody.length());
        assertEquals(Backend.USER, partnerBody.getString("username"));
        // The partner path makes no call to user/login.
        assertEquals(0, Backend.received("user/login").length());
        assertEquals("7", activity.getSharedPreferences("infogeon", 0).getString("uid", ""));
    }

    @Test
    public void policyTextOpensDismissableDialogAndResetLinkOpensForgotPassword() {
        activity.findViewById(R.id.cbText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dismissTv).performClick();
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.reset_password).performClick();
        assertEquals(ForgotPassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

package garmevo.infogeonlib.Activity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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
}

/*
 * Signs a user in from an email and password form and, on success, saves the session and routes to
 * the next screen. A button tap (or the Go key on the password field) hides the keyboard, checks
 * connectivity and the form, then starts one of two background tasks chosen by a build resource
 * flag. In the flagged mode, a partner check with a hashed password runs first and chains into the
 * main login task only when it passes. The main task parses the session and roles from the
 * response, stores them in shared preferences, and its completion step opens the profile-picture
 * or home screen. The form fields are copied into instance fields by the validator, and the tasks
 * read them from there.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shown while a login task runs and hidden again on every failure path and in onResume.
     */
    CircleProgressBar progressBar;
    int progress = 0;
    /**
     * HTTP status text from the partner check, written on the worker thread and read in that
     * task's onPostExecute; the main task uses its own local instead.
     */
    private String status;
    /**
     * Trimmed form values copied in by isInputValid; both background tasks read these fields, so
     * validation must run before a task is started.
     */
    private String userName="";
    private String passWord="";
    private TextView resetPassword, btnLogin;
    private SharedPreferences sharedPreferences;
    /**
     * Login URL suffixes and the mode flag, all read from string resources in onCreate; isAmazon
     * selects the two-step flow only when it is exactly "yes", matched case-sensitively.
     */
    private String compnay_login_url = "", amazon_login_url = "",isAmazon;
    SharedPreferences.Editor editSharedPreferences;
    Tracker tracker,appTracker ;
    private EditText txtEmail;
    private EditText txtPwd;
    /**
     * User picture value from the last successful login response, written on the worker thread and
     * tested against the text null when choosing the next screen.
     */
    private String picture="";
    CheckBox cbPrivacyPolicy;
    CustomFontTextView cbText;
    private Handler handler;


    /**
     * Returns the MD5 digest of s as lowercase hex with the whole string reversed, or an empty
     * string if MD5 is unavailable; the bytes come from the platform default charset.
     */
    private static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes ff rather
                // than a sign-extended int.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single digits so each byte is two characters; for example 0x0A gives a,
                // padded to 0a.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            // The hex digest is sent reversed
            StringBuffer sb = new StringBuffer(hexString.toString());

            // Reverses characters, not bytes, so the digit pairs flip too: 0a1b becomes b1a0.
            hexString = sb.reverse();
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // appTracker and tracker are fetched with the same tracker name; the partner task reports
        // through appTracker and everything else through tracker.
        appTracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        setContentView(R.layout.activity_login);
        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        txtEmail = findViewById(R.id.email);
        txtPwd = findViewById(R.id.password);
        resetPassword = findViewById(R.id.reset_password);
        compnay_login_url = getResources().getString(R.string.login_url);
        amazon_login_url = getResources().getString(R.string.reset_login_url);
        isAmazon = getResources().getString(R.string.isAmazon);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        btnLogin = findViewById(R.id.get_login);
        cbText = findViewById(R.id.cbText);
        cbPrivacyPolicy = findViewById(R.id.cbPrivacyPolicy);

        btnLogin.setOnClickListener(this);


        // Pressing the keyboard Go action on the password field runs the same path as tapping the
        // login button.
        txtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_GO) {

                    btnLogin.performClick();
                    return true;
                }
                return false;
            }
        });


        String newreportLastpulltime = sharedPreferences.getString("last_report_pulled_time", "0");


        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });

        SpannableString ss = new SpannableString("I have read and agree to the Globex Privacy Policy and Terms of Use.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        // Characters 29 to 50 are exactly the phrase ending in Privacy Policy; the span itself
        // does nothing on click, and the dialog comes from the click listener on the whole text
        // view.
        ss.setSpan(clickableSpan, 29, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cbText.setText(ss);
        // Opens the privacy policy layout in an untitled dialog with a transparent window
        // background; it closes on its dismiss text or by cancel.
        cbText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.privacy_policy_dialog);
                final CustomFontTextView dismissButton = dialog.findViewById(R.id.dismissTv);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(true);
                dialog.show();
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a spinner left visible when the user returns to this screen.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Only the login button id is handled; other views that use this listener are ignored.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.get_login) {

            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Both checks guard the keyboard hide, since there may be no focused view.
            if (imm != null && getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (InfogeonUtil.isOnline(LoginActivity.this)) {
                if (isInputValid()) {

                    // Disabling the button blocks a second concurrent login; failure paths
                    // re-enable it, and success finishes the activity.
                    btnLogin.setEnabled(false);
                    // Yes runs the partner check first, which starts LoginBackground itself on
                    // success; any other value goes straight to LoginBackground.
                    if(isAmazon.equals("yes")){
                        new LoginBackgroundAmazon().execute();
                    }else {
                        new LoginBackground().execute();
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                InfogeonUtil.showCustomToast(LoginActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");

            }

        }
    }

    /**
     * Touches that reach the activity unhandled hide the keyboard; returning true marks the event
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        return true;

    }

    /**
     * Reads the user object from a login response; param uid or picture returns that field as
     * text, roles returns true when any role value equals Company Admin ignoring case, and any
     * other param returns empty.
     */
    public String getUserId(String stringJsonResponse, String param) {

        String status = "";

        try {
            // Creating JSONTokener
            JSONTokener jsonParser = new JSONTokener(stringJsonResponse);

            // Getting the value out of JSONTokener
            Object json = jsonParser.nextValue();

            if (json instanceof JSONObject) {
                // A response that is not a JSON object, or one lacking user, leaves the result
                // empty; a missing key throws and is reported below.
                JSONObject dataJsonObj1 = ((JSONObject) json).getJSONObject("user");

                if (param.equalsIgnoreCase("uid")) {

                    status = dataJsonObj1.getString(param);
                } else if (param.equalsIgnoreCase("picture")) {

                    status = dataJsonObj1.getString(param);

                } else if (param.equalsIgnoreCase("roles")) {

                    // Roles must be a JSON object whose values are role names; a roles array makes
                    // getJSONObject throw, so the result stays empty.
                    JSONObject json_role = dataJsonObj1.getJSONObject(param);
                    Iterator<? extends String> keys = json_role.keys();
                    while (keys.hasNext()) {
                        String value = json_role.getString(keys.next());
                        if (value.equalsIgnoreCase("Company Admin")) {
                            status = "true";
                        }

                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors are sent as non-fatal analytics exceptions and the method still returns,
            // so callers treat a failure the same as not found.
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return status;
    }

    /**
     * Same walk as the roles branch of getUserId, but always over the object named by param and
     * matching Group Admin; returns true or empty.
     */
    public String isUserGroupAdmin(String stringJsonResponse, String param) {

        String status = "";

        try {
            // Creating JSONTokener
            JSONTokener jsonParser = new JSONTokener(stringJsonResponse);

            // Getting the value out of JSONTokener
            Object json = jsonParser.nextValue();

            if (json instanceof JSONObject) {
                JSONObject dataJsonObj1 = ((JSONObject) json).getJSONObject("user");


                JSONObject json_role = dataJsonObj1.getJSONObject(param);
                Iterator<? extends String> keys = json_role.keys();
                while (keys.hasNext()) {
                    String value = json_role.getString(keys.next());
                    if (value.equalsIgnoreCase("Group Admin")) {
                        status = "true";
                    }

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return status;
    }

    /**
     * Reads and trims both fields into the instance fields, flags the first failing check on the
     * form, and returns whether login may proceed.
     */
    private Boolean isInputValid() {

        Boolean isValid = true;
        userName = txtEmail.getText().toString().trim();
        passWord = txtPwd.getText().toString().trim();


        // Both empty is the only case where both fields get an error; otherwise checks run in
        // order and stop at the first failure.
        if (userName.isEmpty() && passWord.isEmpty()) {
            txtEmail.setError("Please enter a email address");
            txtPwd.setError("Please enter your Password");
            txtEmail.requestFocus();
            isValid = false;
        } else {

            if (userName.isEmpty()) {
                isValid = false;
                txtEmail.setError("Please enter a email address");
                txtEmail.requestFocus();
            } else if (userName.length() <= 4) {
                isValid = false;
                txtEmail.setError("Please enter valid email address");
                txtEmail.requestFocus();
            } else if (passWord.isEmpty()) {
                isValid = false;
                txtPwd.setError("Please enter your Password");
                txtPwd.requestFocus();
            } else if (!cbPrivacyPolicy.isChecked()) {
                isValid = false;
                Toast.makeText(this, "Please agree to the Privacy Policy and Terms of Use.", Toast.LENGTH_SHORT).show();

            }

        }


        return isValid;
    }


    /**
     * First step of the two-step mode: verifies the user with a partner endpoint using the
     * reversed MD5 of the password and returns the raw body or an error message.
     */
    private class LoginBackgroundAmazon extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            try {
                String passMd5 = md5(passWord);
                response = WebServiceUtil.callWebserviceLoginUser(userName, passMd5,"https://auth.partner.example/api/auth-api");
                // responseMessageCode is read straight after the call, so it reflects this request
                // before any later call replaces it.
                status = WebServiceUtil.responseMessageCode;

                if (status.equalsIgnoreCase("200")) {
                    return response;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // On an exception the message is returned in place of a body; onPostExecute
                // decides by status, not by this text.
                response = ex.getMessage();

                appTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getApplicationContext(), null)
                                        .getDescription(Thread.currentThread().getName(), ex))
                        .setFatal(false)
                        .build());
            }

            return response;
        }


        /**
         * Proceeds only when the HTTP status is 200 and the body field status is 1; the spinner
         * stays visible and the button disabled while LoginBackground runs.
         */
        @Override
        protected void onPostExecute(final String response) {
            try {
                if ((status.equalsIgnoreCase("200"))) {
                    JSONObject jRes = new JSONObject(response);
                    String res = jRes.getString("status");
                    String msg = jRes.getString("message");
                    if (res.equals("1")) {
                        new LoginBackground().execute();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setEnabled(true);
                        InfogeonUtil.showCustomToast(LoginActivity.this, msg, "Error");
                    }


                } else {
                    // Hide the progress bar
                    progressBar.setVisibility(View.GONE);
                    btnLogin.setEnabled(true);
                    InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");

                }
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }


        }
    }


    /**
     * Main login: calls the service, stores session, token and role flags, and returns the HTTP
     * status, or empty if post-login setup fails.
     */
    private class LoginBackground extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String response = "", token = "";
            String url = "https://apps.service.example/infocapture/" + compnay_login_url;
            String amazon_url = "https://apps.service.example/infocapture/" + amazon_login_url;
            // In partner mode only the username is sent, to the reset_login_url resource path,
            // since the password was already checked; otherwise username and the plain password go
            // to login_url.
            if(isAmazon.equals("yes")) {
                response = WebServiceUtil.callWebserviceAmazonLoginUser(userName, amazon_url);
            }else {
                response = WebServiceUtil.callWebserviceLoginUser(userName, passWord, url);
            }
            // Captured right away because the Firebase calls below overwrite responseMessageCode;
            // this local shadows the activity field.
            String status = WebServiceUtil.responseMessageCode;

            if (status.equalsIgnoreCase("200")) {

                String session_name = JSONUtil.parseJSONResponse(response, "session_name");
                String session_id = JSONUtil.parseJSONResponse(response, "sessid");
                // for push messages and firebase
                token = JSONUtil.parseJSONResponse(response, "token");
                // Builds the cookie as name=id, for example SESS1 and abc give SESS1=abc; it is
                // stored under Cookie and sent on the calls below.
                String sessid = session_name + "=" + session_id;
                String uid = getUserId(response, "uid");
                picture = getUserId(response, "picture");

                String is_admin_of_company = getUserId(response, "roles");
                String is_group_admin = isUserGroupAdmin(response, "roles");

                Boolean isCompanyAdmin = !is_admin_of_company.isEmpty();
                Boolean isGroupAdmin = !is_group_admin.isEmpty();

                // The admin flags are committed before the try block, so they stay saved even if
                // the rest of setup fails.
                editSharedPreferences.putBoolean("is_company_admin", isCompanyAdmin).commit();
                editSharedPreferences.putBoolean("is_group_admin", isGroupAdmin).commit();

                try {

                    // Parsing fails for a non-numeric uid, such as the empty text getUserId
                    // returns on error, sending the flow to the catch and failing the login.
                    int user_id = Integer.parseInt(uid);

                    String registration_id = sharedPreferences.getString("registration_id", "");
                    // The push registration call is made only when a registration id is already
                    // saved, and its reply is not checked.
                    if (!registration_id.isEmpty()) {
                        String firebasePush = WebServiceUtil.callWebServicesTopushNotification(sessid, token, "https://apps.service.example/infocapture/", registration_id);
                    }
                    String firebase_response = WebServiceUtil.callWebServicesToGetFirebaseToken(sessid, token, "https://apps.service.example/infocapture/get_firebase_token/", uid);
                    String firebase_status = WebServiceUtil.responseMessageCode;
                    if (firebase_status.equalsIgnoreCase("200")) {
                        JSONArray firebase_array = new JSONArray(firebase_response);
                        // Takes the first array element as the token; an empty array throws and
                        // fails the login through the catch.
                        String firebase_token = firebase_array.getString(0);
                        editSharedPreferences.putString("firebase_token", firebase_token);
                    }



                    editSharedPreferences.putString("token", token);
                    editSharedPreferences.putString("uid", uid);
                    editSharedPreferences.putString("Cookie", sessid);
                    editSharedPreferences.putBoolean("already_login", true);
                    editSharedPreferences.putString("username", userName);
                    editSharedPreferences.putString("password", passWord);
                    // One commit saves the token, uid, cookie, login flag and credentials
                    // together; the Firebase token is written only if that call returned 200.
                    editSharedPreferences.commit();

                } catch (Exception ex) {

                    ex.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), ex))
                            .setFatal(false)
                            .build());
                    // Empty status makes onPostExecute show the network error even though the
                    // server accepted the login.
                    status = "";
                }

            }
            return status;

        }


        /**
         * Runs on the main thread; 200 leaves for the next screen, 401 or 203 means bad
         * credentials, and any other value, including empty, is a network error.
         */
        @Override
        protected void onPostExecute(String status) {
            progressBar.setVisibility(View.GONE);

            if (status.equalsIgnoreCase("200")) {

                boolean isCompanyAdmin = sharedPreferences.getBoolean("is_company_admin", false);
                Boolean isGroupAdmin = sharedPreferences.getBoolean("is_group_admin", false);
                // Chooses and starts the next screen on a new thread, then finishes this activity
                // so Back does not return to the form.
                Thread th = new Thread(new Runnable() {
                    public void run() {

                        try {
                            String isGarmevoApp = getResources().getString(R.string.isGarmevoApp);
                            // is_first_time defaults to true and is not changed here, so a user
                            // without a saved flag counts as first-time.
                            boolean is_first_time = sharedPreferences.getBoolean("is_first_time",true);

                            // A JSON null picture comes back as the text null, so a first-time
                            // user with no picture is sent to set one.
                            if(is_first_time && picture.equalsIgnoreCase("null")){
                                Intent intent = new Intent(LoginActivity.this, ProfilePictureUpdate.class);
                                startActivity(intent);
                                finish();
                            }else {
                                Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            tracker.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getApplicationContext(), null)
                                                    .getDescription(Thread.currentThread().getName(), e))
                                    .setFatal(false)
                                    .build());

                        }
                    }
                });
                th.start();
            } else if (status.equalsIgnoreCase("401") || status.equalsIgnoreCase("203")) {

                // Only the failure branches re-enable the button; the spinner was already hidden
                // at the top of this method.
                btnLogin.setEnabled(true);
                 InfogeonUtil.showCustomToast(LoginActivity.this, "Invalid email or password.", "Error");

            } else {
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");

            }
        }
    }
}

/*
 * Collects an email address and enables the Next button only while the text passes
 * InfogeonUtil.isEmailValid. Next, or the keyboard's Go action, checks connectivity and runs
 * getEmailOtp. That task POSTs the address as JSON and reads email_exists, uid and, for an
 * existing address, the OTP from the reply into activity fields. onPostExecute then opens
 * InviteActivityEmailOtp with those values, or shows a toast when the address is not found or the
 * status is not 200.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Invite flow: checks an email address and requests an OTP for it
 */
public class InviteActivityEmail extends AppCompatActivity {
    CustomFontEditTextView email;
    TextView next;
    String emailString;
    /**
     * Written by getEmailOtp on its background thread and read in onPostExecute on the main
     * thread, after the task has finished; the same goes for otpRecieved and uid.
     */
    String email_exists;
    String otpRecieved;
    String uid;
    CircleProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_email);
        // calling toolbar
        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("");
        // SetSupportActionbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        email = findViewById(R.id.email);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);

        // The watcher reads next, which is assigned further down in onCreate. It only runs on text
        // changes made after onCreate returns.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Next becomes enabled and takes testColor for a valid, non-empty address.
                // Otherwise it is disabled and greyed with pGray, so a click can only follow valid
                // input.
                if (InfogeonUtil.isEmailValid(s.toString()) && s.toString().length() != 0) {
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.testColor));
                } else {
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.pGray));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // The Go key reuses the button's click handler. Returning false leaves the
                // editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    next.performClick();
                }
                return false;
            }
        });
        // Posts the soft keyboard request 200 ms later on the email view's message queue instead
        // of making it during onCreate.
        openKeyBoard();


        next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailString = null;

                // An empty field is not flagged here; the watcher already keeps Next disabled
                // while the text is empty.
                if (!InfogeonUtil.isEmailValid(email.getText().toString()) && email.getText().toString().length() != 0) {
                    email.setError("Please enter valid email address");


                } else if (!email.getText().toString().trim().equals(emailString)
                        && emailString != null) {
                    InfogeonUtil.showCustomToast(InviteActivityEmail.this,
                            "Email entered is incorrect", "Wrong Email");


                } else {

                    // When the device is offline, only a toast is shown and no request is made.
                    if (!InfogeonUtil.isOnline(InviteActivityEmail.this)) {
                        InfogeonUtil.showCustomToast(InviteActivityEmail.this,
                                "Please turn on your Wi-Fi or Mobile Data for continue.",
                                "No internet");

                    } else {

                        // Sends the raw field text, untrimmed; the task saves it in emailString so
                        // it can be forwarded to the OTP screen.
                        new getEmailOtp().execute(email.getText().toString());
                    }

                }

            }
        });


        getIntent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void openKeyBoard() {
        try {
            Runnable tasks = new Runnable() {
                public void run() {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(email, 0);
                }
            };

            email.postDelayed(tasks, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts the address and leaves its results in the activity's fields. rCode starts empty, so if
     * the request throws before a status is read, onPostExecute takes the non-200 branch and shows
     * the network error toast.
     */
    private class getEmailOtp extends AsyncTask<String, Integer, String> {
        String rCode = "";
        String responseString = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.service.example/reset_password/validate_email_id/upload");
            // Defaults to "0" so the returned result is never null, even when the request or
            // parsing fails.
            email_exists = "0";

            try {

                emailString = args[0];

                JSONObject requestObject = new JSONObject();


                requestObject.put("data", emailString);

                StringEntity entity = new StringEntity(requestObject.toString());
                entity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                httppost.setEntity(entity);
                HttpResponse httpResponse = httpclient.execute(httppost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                responseString = EntityUtils.toString(httpResponse.getEntity());
                // The body is trimmed before the fields are read from it, and the status code is
                // saved as a string for the comparison in onPostExecute.
                responseString = responseString.trim();
                rCode = String.valueOf(statusCode);

                email_exists = JSONUtil.parseJSONResponse(responseString, "email_exists");
                uid = JSONUtil.parseJSONResponse(responseString, "uid");

                // The OTP is read only when the address exists; otherwise otpRecieved keeps any
                // earlier value.
                if (email_exists.equals("1")) {

                    otpRecieved = JSONUtil.parseJSONResponse(responseString, "OTP");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return email_exists;
        }

        @Override
        protected void onPostExecute(String result) {

            progressBar.setVisibility(View.GONE);

            // Both the HTTP status and the result decide the outcome. For example, status 200 with
            // "1" opens the OTP screen, 200 with "0" shows "Email id doesn't exists.", and 500
            // shows the network error. A 200 reply with any other result value shows nothing.
            if (rCode.equalsIgnoreCase("200")) {
                if (result.equals("1")) {

                    Intent intent = new Intent(InviteActivityEmail.this, InviteActivityEmailOtp.class);
                    intent.putExtra("OTP", otpRecieved);
                    intent.putExtra("uid", uid);
                    intent.putExtra("email",emailString);
                    startActivity(intent);

                } else if (result.equals("0")) {

                    InfogeonUtil.showCustomToast(InviteActivityEmail.this, "Email id doesn't exists.", "Not Exists");
                }

            } else {
                InfogeonUtil.showCustomToast(InviteActivityEmail.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }

    }

}

/*
 * Plays a SCORM package that has been unzipped on the device, inside a WebView, by loading a
 * bundled viewer page with the package path and user details as query parameters. The page reports
 * SCORM state as JSON through the "AndroidFunction" bridge, and the activity stores that JSON in
 * the local database as a score row and a pending JSON row. On each stop, the activity enqueues a
 * background push and saves time-spent metrics as another pending row. The static ids pendingId,
 * pid and scoreInsetId start at 0 in onCreate, so the first save of each kind inserts a row and
 * later saves update it. getScormStartPath must run before setHtmlWebiew, because it fills path.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScormOfflineActivity extends Activity {

    /**
     * guid is built in onCreate as a random 32-character salt followed by docid, mid and userId;
     * startTime is the launch time in whole seconds since the epoch, kept as a string.
     */
    String docid, mid, mdid, cmid, year, month, week, filetype,
            file_fid, guid, html_s3_url, fileid,startTime,toatleTime;

    private static String cookie, token;
    /**
     * Each of these row ids is 0 until its first insert; because they are static, every instance
     * of this activity shares them.
     */
    private static long pendingId;
    private static long pid;
    private static long scoreInsetId;
    private static String mainUrl;
    private static int preSetTimeOut;
    private static int pendingTime;
    private static Double latitude;
    private static Double longitude;
    String baseUrl;
    int position = 0;
    String path = "";
    WebView web;
    SharedPreferences sharedPreferences;
    String userId, updated,device_info = "";
    Activity activity;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    android.app.AlertDialog alertDialog;
    TextView title1;
    RelativeLayout relativeTop;
    StopWatch sw;
    ImageView imag1;

    AlertDialog adDocEnd;
    private String taken = "", isSandisk = "";
    Intent intent;
    HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
    Handler h = new Handler();
    /**
     * True only until the first onResume, which must not reload the page that onCreate has just
     * loaded.
     */
    private boolean isLoad = true;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm_player);
        // Reset here so a new launch inserts fresh rows instead of updating rows left by an
        // earlier session.
        pendingId = 0;
        pid = 0;
        scoreInsetId = 0;

        // The stopwatch runs from creation, is paused in onPause and resumed in onResume, and its
        // total is posted as time_spent.
        sw = new StopWatch();
        sw.start();
        web = findViewById(R.id.scrom_play);

        activity = ScormOfflineActivity.this;

        intent = getIntent();
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(ScormOfflineActivity.this);
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(ScormOfflineActivity.this);
            cookie = cookieToken.get("Cookie");
            token = cookieToken.get("token");

            userId = sharedPreferences.getString("uid", "0");
            cmid = sharedPreferences.getString("cmid", "0");
            startTime = String.valueOf(System.currentTimeMillis() / 1000L);

            device_info = InfogeonUtil.getDeviceInfo(ScormOfflineActivity.this);

            relativeTop = findViewById(R.id.relativeTop);
            relativeTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            mid = intent.getStringExtra("mid");
            fileid = intent.getStringExtra("fileid");
            docid = intent.getStringExtra("docid");
            mdid = intent.getStringExtra("mdid");
            position = intent.getIntExtra("position", 0);
            html_s3_url = intent.getStringExtra("html_s3_url");
            // For example, docid "7", mid "3" and uid "12" give the salt followed by "7312".
            guid = getSaltString() + docid + mid + userId;
            filetype = "scorm";
            file_fid = docid;

            new File(getExternalFilesDir("Garmevo"), "/HTML5");
            // getExternalFilesDir returns a File, so the concatenation yields its absolute path
            // with a trailing slash, ready for the segments appended by getScormStartPath.
            String mainFolder = getExternalFilesDir("Bsharp/HTML5/" + fileid + "_unZipped/") + "/";

            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setUseWideViewPort(true);
            web.setInitialScale(1);
            web.getSettings().setAllowFileAccess(true);
            web.getSettings().setDomStorageEnabled(true);
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setPluginState(WebSettings.PluginState.ON);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setPluginState(WebSettings.PluginState.ON);
            web.getSettings().setAllowFileAccessFromFileURLs(true);
            web.getSettings().setAllowUniversalAccessFromFileURLs(false);
            web.getSettings().setAllowContentAccess(true);

            // If html_s3_url is null, path stays "" and setHtmlWebiew loads nothing.
            getScormStartPath(mainFolder, html_s3_url);

            MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
            // The viewer page calls AndroidFunction.showToast with the SCORM state string.
            web.addJavascriptInterface(mjsi, "AndroidFunction");

            // Returning false keeps every navigation inside this WebView instead of handing links
            // to another app.
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            setHtmlWebiew();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getScormStartPath(String folder, String html_url) {
        try {
            html_url = html_url.replaceAll("\\s+", "");
            html_url = html_url.replaceAll("\\(", "");
            html_url = html_url.replaceAll("\\)", "");
            String[] main = html_url.split("/");
            path = "file:///" + folder;
            for (int i = 0; i < main.length; i++) {
                // Index 0, the first segment of the remote URL, is skipped, so the on-device
                // folder replaces it.
                if (i > 0) {
                    path = path + main[i];
                    if ((i + 1) < main.length) {
                        path = path + "/";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the stopwatch keeps time spent in the background out of the posted time_spent.
        sw.pause();
        if (web!=null){
            web.stopLoading();
        }
    }

    @Override
    public void onBackPressed() {
        // The WebView steps back through its own history only while it has focus and has history;
        // otherwise it is destroyed and the activity closes.
        if (web.isFocused() && web.canGoBack()) {
            web.goBack();
        } else {
            if (web != null) {
                web.stopLoading();
                web.destroy();
            }
            super.onBackPressed();
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
        try {
            if (web != null) {
                // On later resumes the viewer restarts with the same guid and startTime, so its
                // reports still map to the same session rows.
                if (!isLoad) {
                    String bUrl = "file:///android_asset/scorm/viewer_scorm.html?file=" + path + "&uid=" + userId + "&mid=" + mid +
                            "&docid=" + docid + "&cmid=" + cmid + "&guid=" + guid +
                            "&device_info=" + device_info + "&started=" + startTime;
                    web.loadUrl(bUrl);
                }
            }
            isLoad = false;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The work is queued for the service named ConnectionPushDataToSever; an
            // IllegalStateException from enqueueing is ignored so that stopping carries on.
            ConnectionPushDataToSever.enqueueWork(ScormOfflineActivity.this, new Intent(this, ConnectionPushDataToSever.class));
        } catch (IllegalStateException ex) {

        }
        if (web!=null){
            web.stopLoading();
        }
        // Runs on every stop; because pid is reused, repeated stops overwrite one pending metrics
        // row instead of adding new ones.
        uploadDocumentMetricsDataToServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web != null) {
            web.removeAllViews();
            web.destroy();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (web != null) {
                web.stopLoading();
            }

            // onBackPressed steps back in WebView history first, and closes the player only
            // when there is none.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Timeout setting
    private void setTimeout(int setKey) {
        int timeout;
        switch (setKey) {
            case 0:
                timeout = 15000;
                break;
            case 1:
                timeout = 30000;
                break;
            case 2:
                timeout = 60000;
                break;
            case 3:
                timeout = 120000;
                break;
            case 4:
                timeout = 600000;
                break;
            case 5:
                timeout = 1800000;
                break;
            default:
                timeout = -1;
                break;
        }
        try {
            preSetTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Settings.SettingNotFoundException e) {
            // Device does not support this
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public class MyJavaScriptInterface {
        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Removes every backslash, then drops the first and last characters, which turns a
            // quoted, escaped JSON string into plain JSON. For example, "\"{\\\"a\\\":1}\""
            // becomes {"a":1}. Input shorter than two characters makes substring throw before the
            // try block.
            String trim = toast.replaceAll("\\\\", "");
            String tvalue = trim.substring(1, (trim.length() - 1));
            try {
                JSONObject jobj = new JSONObject(tvalue);
                // getString throws if any of these three keys is missing; the catch below then
                // drops the whole report, so nothing is saved.
                String completion_status = jobj.getString("completion_status");
                String success_status = jobj.getString("success_status");
                String score_raw = jobj.getString("score_raw");

                // Sums the weighting of interactions whose result is exactly "correct". For
                // example, correct answers weighted "1" and "2" plus a wrong one weighted "3" give
                // 3.0. A weighting that is not a number aborts the report.
                float totalQuestionWeightage = 0.0f;

                if (jobj.has("interactions")) {
                    JSONArray resulta = jobj.getJSONArray("interactions");
                    for (int i = 0; i < resulta.length(); i++) {
                        String result = resulta.getJSONObject(i).getString("result");
                        if (result.equals("correct")) {
                            String wej = resulta.getJSONObject(i).getString("weighting");
                            totalQuestionWeightage = totalQuestionWeightage + Float.parseFloat(wej);
                        }
                    }
                }

                // The first report inserts a score row and keeps its id; later reports update that
                // same row with the new weightage, raw score and statuses.
                if (scoreInsetId == 0) {
                    ArrayList<HTMLScoreInfoDataBean> idb = new ArrayList<HTMLScoreInfoDataBean>();
                    HTMLScoreInfoDataBean hdb = new HTMLScoreInfoDataBean();
                    hdb.setDocid(docid);
                    hdb.setMid(mid);
                    hdb.setScore(String.valueOf(totalQuestionWeightage));
                    hdb.setTaken_date(startTime);
                    hdb.setDocType("2");
                    hdb.setDocStatus("0");
                    hdb.setHtmlPercent(score_raw);
                    hdb.setDocScoreData("");
                    hdb.setCompletion_status(completion_status);
                    hdb.setSuccess_status(success_status);

                    idb.add(hdb);

                    scoreInsetId = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(idb);
                } else {
                    infogeonDatabaseHandler.updateScormTrainingPoints(String.valueOf(scoreInsetId),
                            String.valueOf(totalQuestionWeightage), score_raw,
                            completion_status, success_status);
                }

                // The cleaned JSON is kept whole as a pending row keyed by docid, and each later
                // report overwrites that row.
                if (pendingId == 0) {
                    pendingId = infogeonDatabaseHandler.insertContentPendingJson(docid, "4", tvalue);
                } else {
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pendingId), tvalue);
                }

                // Either status is enough to mark the document completed, and this runs again on
                // every later report that still qualifies.
                if (completion_status.equalsIgnoreCase("completed") || success_status.equalsIgnoreCase("passed")) {
                    updateDocumentCompletedStatus();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadDocumentMetricsDataToServer() {
        try {
            String endTime = String.valueOf(System.currentTimeMillis() / 1000L);
            // dateUinix holds the same seconds value as endTime and is turned back into
            // milliseconds for the Calendar.
            String dateUinix = String.valueOf(System.currentTimeMillis() / 1000L);

            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(Long.parseLong(dateUinix) * 1000L);
            // Two-digit month, for example "03" for March.
            String monthNumber = (String) DateFormat.format("MM", calendar.getTime());

            year = String.valueOf(calendar.get(Calendar.YEAR));
            // WEEK_OF_MONTH depends on the locale's first day of the week.
            week = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));

            // Wall-clock seconds only decide whether anything is saved. For example, a start and
            // end in the same second give 0 and no row. The value posted as time_spent comes from
            // the stopwatch instead.
            int timeSpent = Integer.valueOf(endTime) - Integer.valueOf(startTime);
            long stopTime = sw.getTimeDifference();

            if (timeSpent > 0) {

                JSONObject postData = new JSONObject();
                postData.put("device_key", guid);
                postData.put("entity_type", filetype);
                postData.put("entity_id", file_fid);
                postData.put("mid", mid);
                postData.put("capture_date", InfogeonUtil.getUnixTime());
                postData.put("user_attempts", "1");
                postData.put("time_spent", stopTime);
                postData.put("start_time", startTime);
                postData.put("end_time", endTime);
                postData.put("year", year);
                postData.put("month", monthNumber);
                postData.put("week", week);
                postData.put("device_type", "0");
                postData.put("device_info", InfogeonUtil.getDeviceInfo(this));
                // The first stop inserts the metrics row, keyed by mid, and later stops update it
                // in place.
                if (pid == 0) {
                    pid = infogeonDatabaseHandler.insertContentPendingJson(mid, "2", postData.toString());
                } else {
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), postData.toString());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Picks 32 characters from a 62-character alphabet. nextFloat is in [0, 1), so index stays
     * between 0 and 61. The fixed string below is returned only if building the salt throws.
     */
    protected String getSaltString() {//32
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
        StringBuilder salt = new StringBuilder();
        try {
            Random rnd = new Random();
            while (salt.length() < 32) {
                int index = (int) (rnd.nextFloat() * SALTCHARS.length());
                salt.append(SALTCHARS.charAt(index));
            }
            String saltStr = salt.toString();
            return saltStr;
        } catch (Exception e) {
        }
        return "1234567890abcdefghijklmnopqrstuvwxyz";
    }

    /**
     * Loads the viewer page only when getScormStartPath has produced a path.
     */
    private void setHtmlWebiew() {

        try {
            if (!path.equals("")) {
                additionalHttpHeaders.put("Cookie", cookie);
                additionalHttpHeaders.put("token", token);
                // The query values are concatenated without URL encoding. This URL is built the
                // same way in onResume, so a change to one must be made in both.
                String bUrl = "file:///android_asset/scorm/viewer_scorm.html?file=" + path + "&uid=" + userId + "&mid=" + mid +
                        "&docid=" + docid + "&cmid=" + cmid + "&guid=" + guid +
                        "&device_info=" + device_info + "&started=" + startTime;
                web.loadUrl(bUrl);
            }
        } catch (Exception e) {
        }

    }
    /**
     * Marks the module document completed both in the database and in the shared in-memory list.
     * position comes from the launching intent and must be a valid index into modulesDocList.
     * Because this is called from showToast, a failure here is caught there after the score rows
     * have already been saved.
     */
    private void updateDocumentCompletedStatus() {
        infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
        ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
    }
}

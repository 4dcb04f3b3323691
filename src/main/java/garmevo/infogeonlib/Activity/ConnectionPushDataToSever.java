/*
 * Pushes data queued on the device to the backend in a JobIntentService job: submitted form
 * reports with their photo, voice and video files, account, address, profile and delete records,
 * learning content results, leads and lead actions, and chat messages. onHandleWork loads the
 * stored session and credentials and sends nothing unless the device is online and a uid is
 * stored. It then builds the S3 client, and getUserData checks the session, logging in again on
 * 401 or 403 before setAllPendingData sends each queue. Reports are uploaded on separate threads,
 * where the static subMaps and the per-instance runSids keep two threads from posting the same
 * submission at once; the other queues are posted one after another on the job thread. The static
 * cookie and token go with every request, and database rows are updated from each reply, so
 * anything the server does not accept stays pending for the next run.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConnectionPushDataToSever extends JobIntentService {
    /**
     * Status value handed to the database handler to select work still waiting to be sent.
     * retrieveWebfromReportDataJSON and getPulseCheckQuestion read rows with it, and the report
     * thread checks it again through hasWebfromReportDataJSON right before posting a report.
     */
    private static final String IS_UPLOADED = "0";
    /**
     * Static, so the session pair is shared by every thread and every instance of the service in
     * the process. onHandleWork loads it from storage, LoginBackground overwrites it after a
     * relogin, and every POST in the class sends it as the Cookie and X-CSRF-Token headers, so a
     * relogin on one path changes the headers of all later requests.
     */
    private static String cookie, token;
    /**
     * Read from the infogeon preferences under username and password. Only getUserData and
     * LoginBackground use them, and an empty value for either one means no relogin is tried after
     * a 401 or 403.
     */
    private String userEmail, userPassword;
    /**
     * Static so that every upload thread, and later service instances, see which submission ids
     * are being uploaded. Concurrent, so that a thread takes an id in one step.
     */
    public static ConcurrentHashMap<Integer, Integer> subMaps = new ConcurrentHashMap<>();
    /**
     * Submission ids that this service's run has taken, so that the run posts each report once,
     * even one whose answer leaves it pending.
     */
    private final ConcurrentHashMap<Integer, Integer> runSids = new ConcurrentHashMap<>();
    /**
     * Built by credentialsProvider and setAmazonS3Client at the start of each online run, before
     * any upload can start. The report thread calls putObject on it synchronously, so media
     * uploads block that thread, not the job thread.
     */
    AmazonS3 s3;
    /**
     * Filled while the pulse-check payloads are built and read in the AsyncTask callbacks to mark
     * the sent rows. Both lists are replaced with empty ones at the start of each online run and
     * only grow after that, so a callback marks every guid gathered so far in the run.
     */
    List<String> pulseCheckQuestionGuid;
    List<String> pulseCheckAnswerRespondedGuid;
    /**
     * JobIntentService needs the same job id for every enqueue of the same service class;
     * enqueueWork below always passes this value.
     */
    private static final int JOB_ID = 2;
    /**
     * Login path read from the login_url string resource in onHandleWork and appended to the base
     * path by LoginBackground.
     */
    private String compnay_login_url = "";
    // Firebase references
    FirebaseStorage storage;
    /**
     * The infogeon preferences file. It supplies username, password, uid, cmid and
     * registration_id, and LoginBackground writes token, Cookie and already_login back through
     * editSharedPreferences.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Created only when the run is online with a uid, and every upload method is reached only on
     * that path, so they can use it without a null check.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;


    /**
     * Entry point for callers. JobIntentService queues the intent and later calls onHandleWork on
     * a background thread, so the blocking HTTP calls made from there do not run on the main
     * thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ConnectionPushDataToSever.class, JOB_ID, work);
    }

    android.content.SharedPreferences.Editor editSharedPreferences;
    Tracker tracker;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Any exception while reading preferences or the tracker is swallowed here and the method
        // carries on. tracker is only used later, when an upload method reports an exception to
        // Google Analytics.
        try {
            Log.v("SRV", "Internet Connection: Called");
            sharedPreferences = getSharedPreferences(
                    "infogeon", MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            userEmail = sharedPreferences.getString("username", "");
            userPassword = sharedPreferences.getString("password", "");
            GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
            tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        } catch (Exception ex) {

        }
        // wifi ends true only when InfogeonUtil.isOnline reports a connection and a uid is stored.
        // For example, online with uid "" gives false, and the run just logs and returns without
        // sending anything.
        boolean wifi = false;
        String uid = sharedPreferences.getString("uid", "");
        compnay_login_url = getResources()
                .getString(R.string.login_url);

        try {
            storage = FirebaseStorage.getInstance();
            // A VmPolicy built without any detect calls replaces the process's current VM policy,
            // so no VM policy checks apply from here on.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .build());
        } catch (Exception e) {
        }
        if (InfogeonUtil.isOnline(this)) {
            if (uid.equals("")) {
                wifi = false;
            } else {
                wifi = true;
            }
        } else {
            wifi = false;
        }
        if (wifi) {
            // The stored session pair is loaded first; getUserData then finds out whether the
            // server still accepts it.
            HashMap<String, String> detailMap = InfogeonUtil.getCookieToken(this);
            cookie = detailMap.get("Cookie");
            token = detailMap.get("token");
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            pulseCheckQuestionGuid = new ArrayList<>();
            pulseCheckAnswerRespondedGuid = new ArrayList<>();
            // Initialize Amazon Cognito credentials provider
            credentialsProvider();
            getUserData();
        } else {
            Log.v("SR", "Internet Connection: From Wifi Not Present");
        }
    }

    /**
     * The lock only covers starting the thread. The uploads themselves run unlocked, and subMaps
     * with the report's stored status is what stops duplicate work.
     */
    private void setReportDataSynchronise(final List<WebformReportDataJSON> jsonReportList) {
        synchronized (this) {
            // An empty list starts no thread. A non-empty one gets a new thread of its own, so
            // several report threads can run at once, each walking the list it was given.
            if (jsonReportList.size() > 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = 0; i < jsonReportList.size(); i++) {
                            try {
                                // Only the photo, voice and video fields of the submission are
                                // read here, before the id is taken, so the database is read even
                                // for a report that this thread then skips.
                                List<PeriodicDoneReportDetailsBean> reportDetailsData = getReportDetailsData(jsonReportList.get(i).getSid());

                                // Takes the submission id in one step, so no other upload thread
                                // takes it too. This list may be older than another thread's, so
                                // the report is posted only while it is still pending and not yet
                                // taken in this run; otherwise the id is given back at once.
                                int sid = jsonReportList.get(i).getSid();
                                if (subMaps.putIfAbsent(sid, sid) == null) {
                                    if (runSids.putIfAbsent(sid, sid) == null && infogeonDatabaseHandler.hasWebfromReportDataJSON(String.valueOf(sid), IS_UPLOADED)) {
                                        uploadReportJSONToServer(jsonReportList.get(i).getFullJson(),
                                                String.valueOf(jsonReportList.get(i).getNid()),
                                                reportDetailsData,
                                                jsonReportList.get(i).getSid(),
                                                jsonReportList.get(i).getLatitude(),
                                                jsonReportList.get(i).getLongitude());
                                    } else {
                                        // Only the subMaps entry is given back. runSids keeps the
                                        // id for as long as this service object lives, so a list
                                        // read later in the same run skips the report even when
                                        // its earlier upload failed.
                                        subMaps.remove(sid);
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one report is printed and the loop goes on with the
                                // next entry.
                                e.printStackTrace();
                            }
                        }
                    }

                }).start();
            }
        }
    }

    /**
     * Reports go to a background thread first, then the other queues are sent one after another on
     * the calling thread while that thread runs. Account, address, profile and delete uploads each
     * sit in their own try, so an exception in one queue does not stop the next; the content, chat
     * and lead steps catch their own exceptions.
     */
    private void setAllPendingData() {
        try {
            List<WebformReportDataJSON> jsonReportList = getJSONReportList();
            if (jsonReportList.size() > 0)
                setReportDataSynchronise(jsonReportList);
            try {
                List<AccountPendingBean> pendingAccountData =
                        infogeonDatabaseHandler.getAllPendingAccount();
                for (AccountPendingBean pendingBean : pendingAccountData) {
                    // Account rows whose upload status is "2" are skipped. uploadAccountData sets
                    // that status when the server answers "2", so such a row is not sent again.
                    if (!pendingBean.getUpload_status().equals("2")) {
                        uploadAccountData(pendingBean.getJson(), pendingBean.getId());
                    }
                }
            } catch (Exception e) {
            }

            try {
                List<AccountPendingBean> pendingAccountAddressData =
                        infogeonDatabaseHandler.getAllPendingAccountAddress();
                for (AccountPendingBean pendingBean : pendingAccountAddressData) {
                    // Address rows are keyed by their numeric id and profile rows by guid. Each
                    // row is posted separately, and its reply is handled before the next row is
                    // sent.
                    uploadAddressData(pendingBean.getJson(), pendingBean.getId());
                }
            } catch (Exception e) {
            }

            try {
                List<AccountPendingBean> pendingAccountProfileData =
                        infogeonDatabaseHandler.getAllPendingAccountProfile();
                for (AccountPendingBean pendingBean : pendingAccountProfileData) {
                    uploadAccountProfileData(pendingBean.getJson(), pendingBean.getGuid());
                }
            } catch (Exception e) {
            }


            try {
                List<AccountPendingBean> pendingDeleteData =
                        infogeonDatabaseHandler.getAllPendingAccountDelete();
                for (AccountPendingBean pendingBean : pendingDeleteData) {
                    // The delete row's id is passed as a string, the form uploadDeletedData hands
                    // on to the database handler.
                    uploadDeletedData(pendingBean.getJson(), String.valueOf(pendingBean.getId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Content results of types 0 to 4, chat messages and leads follow in this fixed order.
            // Each step reads its own rows, so a failed step leaves its rows pending for the next
            // run without affecting the later steps.
            getPendingModuleFeedbackJson();
            getPendingModulePointsJson();
            getPendingDocumentMetricsJson();
            getPendingModuleQuizJson();
            getPendingModuleScormJson();
            pendingChatListUploaded();
            getPendingLeadDataJson();
            getPendingLeadActionDataJson();
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps only fields whose type is photo, voice or video, compared ignoring case, and copies
     * their id, value and type. For photo and video the value is used as a local file path; for
     * voice it is a file base name under the voice directory. A submission with no media gives an
     * empty list, and the report is then posted with its stored values unchanged.
     */
    private List<PeriodicDoneReportDetailsBean> getReportDetailsData(int webformId) {
        List<PeriodicDoneReportDetailsBean> reportList = new ArrayList<>();
        List<WebformReportDataBean> webformReportDataBeans = infogeonDatabaseHandler.getSubmittedReportDetails(String.valueOf(webformId), "");
        for (WebformReportDataBean submittedReportDataBean : webformReportDataBeans) {
            if (submittedReportDataBean.getFieldType().equalsIgnoreCase("photo") ||
                    submittedReportDataBean.getFieldType().equalsIgnoreCase("voice") ||
                    submittedReportDataBean.getFieldType().equalsIgnoreCase("video")) {
                PeriodicDoneReportDetailsBean periodicDoneReportDetailsBean = new PeriodicDoneReportDetailsBean();
                periodicDoneReportDetailsBean.setFieldId(submittedReportDataBean.getFieldId());
                periodicDoneReportDetailsBean.setFieldValue(submittedReportDataBean.getFieldValue());
                periodicDoneReportDetailsBean.setFieldType(submittedReportDataBean.getFieldType());
                reportList.add(periodicDoneReportDetailsBean);
            }
        }
        return reportList;
    }

    /**
     * Builds {"data":[{guid, created_time, answer}, ...]} from the stored pulse-check responses
     * and records each guid for uploadAnswersToServer. Returns null when there are no rows or when
     * building fails, so a caller has to check for null before posting.
     */
    private JSONObject uploadPulseCheckRespond() {
        JSONObject jsonObject = null;
        try {
            List<RespondQuestionBean> respondQuestionBeanList = infogeonDatabaseHandler.getPulseCheckUploadRespondDataToUploadToServer("");
            if (respondQuestionBeanList.size() > 0) {
                jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (RespondQuestionBean respondQuestionBean : respondQuestionBeanList) {
                    JSONObject jsonObject2 = new JSONObject();
                    pulseCheckAnswerRespondedGuid.add(respondQuestionBean.getGuid());
                    jsonObject2.put("guid", respondQuestionBean.getGuid());
                    jsonObject2.put("created_time", respondQuestionBean.getSubmittedTime());
                    jsonObject2.put("answer", respondQuestionBean.getAnsweredValue());
                    jsonArray.put(jsonObject2);
                }
                jsonObject.put("data", jsonArray);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Retrive Analytics
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(),
                                            ex))
                    .setFatal(false)
                    .build());
        }
        return jsonObject;
    }

    /**
     * Builds {"data":[...]} with guid, assigned_group, question, question_type and created_time
     * for each question still marked with IS_UPLOADED, recording each guid for
     * uploadQuestionToServer. Returns null when there are none. Because the result is assigned
     * before entries are added, an exception part way through returns that object, possibly
     * without its data key, instead of null.
     */
    private JSONObject uploadPulseCheckQuestion() {
        JSONObject pulseCheckQuestion = null;
        try {
            List<PulseCheckCreatedQuestionBean> pulseCheckCreatedQuestionBeanList = infogeonDatabaseHandler.getPulseCheckQuestion(IS_UPLOADED);
            if (pulseCheckCreatedQuestionBeanList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                pulseCheckQuestion = jsonObject;
                JSONArray jsonArray = new JSONArray();
                for (PulseCheckCreatedQuestionBean pulseCheckCreatedQuestionBean : pulseCheckCreatedQuestionBeanList) {
                    JSONObject jsonObject2 = new JSONObject();
                    pulseCheckQuestionGuid.add(pulseCheckCreatedQuestionBean.getGuid());
                    jsonObject2.put("guid", pulseCheckCreatedQuestionBean.getGuid());
                    jsonObject2.put("assigned_group", pulseCheckCreatedQuestionBean.getAssignedGroup());
                    jsonObject2.put("question", pulseCheckCreatedQuestionBean.getQuestionTitle());
                    jsonObject2.put("question_type", pulseCheckCreatedQuestionBean.getQuestionType());
                    jsonObject2.put("created_time", pulseCheckCreatedQuestionBean.getCreatedDate());
                    jsonArray.put(jsonObject2);
                }
                jsonObject.put("data", jsonArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Retrive Analytics
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(),
                                            ex))
                    .setFatal(false)
                    .build());
        }
        return pulseCheckQuestion;
    }

    /**
     * The POST runs in doInBackground; result_code becomes TRUE only for HTTP 200, and the reply
     * body is read but not inspected. onPostExecute then marks every guid collected in
     * pulseCheckQuestionGuid, so a non-200 reply or an exception leaves all of them for a later
     * run.
     */
    private void uploadQuestionToServer(final JSONObject jsonObject) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result_code = "";
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String web_srvice_path = "https://apps.company.example/infocapture/pulse_check/add_questions";
                    HttpPost httpPost = new HttpPost(web_srvice_path);
                    StringEntity stringEntity = new StringEntity(jsonObject.toString());
                    stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                            "application/json"));
                    httpPost.setEntity(stringEntity);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    // Reading the entity into a string consumes it, which lets the client release
                    // the connection.
                    String response_string = EntityUtils.toString(response.getEntity()).trim();
                    String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
                    if (responseCode.equalsIgnoreCase("200")) {
                        result_code = "TRUE";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Retrive Analytics
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(ConnectionPushDataToSever.this.getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(),
                                                    ex))
                            .setFatal(false)
                            .build());
                }
                return result_code;
            }

            @Override
            protected void onPostExecute(String result_code) {
                if (!result_code.isEmpty()) {
                    for (String guid : pulseCheckQuestionGuid) {
                        infogeonDatabaseHandler.updatePulseCheckQuestionData(guid);
                    }
                }

            }
        }.execute(null, null, null);
    }

    /**
     * Same request pattern as uploadQuestionToServer, sent to the answers endpoint. On HTTP 200
     * the callback wraps each collected guid in a RespondQuestionBean with only its guid set and
     * passes the whole list to the handler in one call.
     */
    private void uploadAnswersToServer(final JSONObject jsonObject) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result_code = "";
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String web_srvice_path = "https://apps.company.example/infocapture/pulse_check/store_answers";
                    HttpPost httpPost = new HttpPost(web_srvice_path);
                    StringEntity stringEntity = new StringEntity(jsonObject.toString());
                    stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                            "application/json"));
                    httpPost.setEntity(stringEntity);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    String response_string = EntityUtils.toString(response.getEntity()).trim();
                    String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
                    if (responseCode.equalsIgnoreCase("200")) {
                        result_code = "TRUE";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Retrive Analytics
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(ConnectionPushDataToSever.this.getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(),
                                                    ex))
                            .setFatal(false)
                            .build());
                }
                return result_code;
            }

            @Override
            protected void onPostExecute(String result_code) {
                if (!result_code.isEmpty()) {
                    try {
                        List<RespondQuestionBean> respondQuestionBeanList = new ArrayList<>();
                        for (String guid : pulseCheckAnswerRespondedGuid) {
                            RespondQuestionBean respondQuestionBean = new RespondQuestionBean();
                            respondQuestionBean.setGuid(guid);
                            respondQuestionBeanList.add(respondQuestionBean);
                        }
                        infogeonDatabaseHandler.updatePulseCheckUploadRespondDataStatus(respondQuestionBeanList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Retrive Analytics
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(ConnectionPushDataToSever.this.getApplicationContext(), null)
                                                .getDescription(Thread.currentThread().getName(),
                                                        ex))
                                .setFatal(false)
                                .build());
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Reads every report still marked with IS_UPLOADED. Called at the start of setAllPendingData
     * and again after each posted report, so reports saved while the run lasts are picked up too.
     */
    private List<WebformReportDataJSON> getJSONReportList() {

        List<WebformReportDataJSON> jsonReportList =
                infogeonDatabaseHandler.retrieveWebfromReportDataJSON(IS_UPLOADED);
        return jsonReportList;
    }

    private void uploadReportJSONToServer(final String json, String nId,
                                          List<PeriodicDoneReportDetailsBean> fileReportList,
                                          final int webformId, final String latitude,
                                          final String longitude) {
        try {
            // setReportDataSynchronise has taken the submission id in subMaps. It is removed in the
            // final block below whatever happens in between, so a failed report is taken again by
            // the next run.
            // Stays false only if every media field either uploaded and got a fid or was skipped
            // because its local file is missing. A skipped field is left unchanged in dataObj.
            boolean isFailed = false;
            // cmid becomes part of each S3 key and uid part of each file name; an empty value
            // still gives a key, just without that part.
            String cmid = sharedPreferences.getString("cmid", "");
            String uid = sharedPreferences.getString("uid", "");
            // Maps a field id to the file name recorded after an earlier S3 put for this
            // submission and nid. A field found here is not uploaded again; only its fid is
            // requested.
            HashMap<Integer, String> uploadedInfo = infogeonDatabaseHandler.getUploadedFileInfo(String.valueOf(webformId), nId);
            // The stored JSON must be an object whose data object holds another data object with
            // field values keyed by field id. A missing key throws JSONException, the catch below
            // reports it, and the report stays pending.
            JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
            JSONObject jsonR = jsonObject.getJSONObject("data");
            JSONObject dataObj = jsonR.getJSONObject("data");
            for (PeriodicDoneReportDetailsBean reportBean : fileReportList) {

                // The three branches follow one pattern and differ in extension and in how the
                // local file is found: video uses .mp4, photo .png and voice .mp3.
                if (reportBean.getFieldType().equalsIgnoreCase("video")) {
                    String fieldValue = reportBean.getFieldValue();
                    if (uploadedInfo.get(reportBean.getFieldId()) == null) {
                        String name = nId + "_" + reportBean.getFieldId();
                        // The name joins uid, the current Unix time and nid_fieldId. For uid 7,
                        // time 1000, nid 12 and field 5 this gives report-7-1000-12_5.mp4; the
                        // time part gives a retry after a failed put a new name.
                        String fileName = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + name + ".mp4";
                        String path = reportBean.getFieldValue();
                        File file = new File(path);
                        // A missing local file is skipped without failing the report
                        if (file.exists()) {
                            //Upload the file to the AWS and get the file name and upload it to last part
                            //Store file data to database for further upload
                            String uploadedFileName = "";
                            // The S3 key is a fixed prefix, then the cmid, then checkin-files,
                            // then the file name, so with cmid 3 the file lands in the
                            // 3/checkin-files/ folder under that prefix.
                            String subPath = "apps.company.example/" + cmid + "/checkin-files/";
                            String pathComplete = subPath + fileName;

                            try {
                                File objIn = new File(fieldValue);
                                //Upload a file to the bucket, this is synchronous. It must not be run in the UI thread
                                PutObjectRequest por = new PutObjectRequest(
                                        "example-bucket",  //this is the bucket name on S3
                                        pathComplete,
                                        objIn);
                                // putObject blocks until S3 answers, and the client may retry a
                                // failed request up to three times first. Any exception it throws
                                // is caught and leaves uploadedFileName empty, which fails the
                                // report.
                                s3.putObject(por);
                                uploadedFileName = "success";
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                uploadedFileName = "";
                            }
                            if (!uploadedFileName.equals("")) {
                                // The file name is stored as soon as S3 accepts the object, before
                                // the fid call. If that call fails, the next pass only asks for the
                                // fid of the stored name instead of uploading again.
                                infogeonDatabaseHandler.insertWebformUploadedFileData(nId, String.valueOf(webformId),
                                        String.valueOf(reportBean.getFieldId()), fileName);
                                // Registers the S3 file name with the backend using the shared
                                // session pair, and the reply is parsed for fid. An empty fid or
                                // "0" counts as a failure, and the report is not posted.
                                String fileResponse = WebServiceUtil.callFilePathUploadWebservice(fileName,
                                        "mp4", cookie, token);
                                String fid = JSONUtil.parseJSONResponse(fileResponse, "fid");
                                if (!fid.isEmpty() && !fid.equals("0")) {
                                    JSONArray fileData = new JSONArray();
                                    fileData.put(fid);
                                    // The field's stored value is replaced by a one-element array
                                    // holding the fid, so for field 5 and fid 345 dataObj holds
                                    // "5": ["345"].
                                    dataObj.put(String.valueOf(reportBean.getFieldId()), fileData);
                                } else {
                                    isFailed = true;
                                }

                            } else {
                                isFailed = true;
                            }

                        }
                    } else {
                        // The file reached S3 on an earlier pass, so only the fid of the stored
                        // name is requested. No local file is read on this path, so it works even
                        // if the local copy is gone.
                        String fileResponse = WebServiceUtil.callFilePathUploadWebservice(uploadedInfo.get(reportBean.getFieldId()),
                                "mp4", cookie, token);
                        String fid = JSONUtil.parseJSONResponse(fileResponse, "fid");
                        if (!fid.isEmpty() && !fid.equals("0")) {
                            JSONArray fileData = new JSONArray();
                            fileData.put(fid);
                            dataObj.put(String.valueOf(reportBean.getFieldId()), fileData);
                        } else {
                            isFailed = true;
                        }
                    }
                } else if (reportBean.getFieldType().equalsIgnoreCase("photo")) {
                    String fieldValue = reportBean.getFieldValue();
                    if (uploadedInfo.get(reportBean.getFieldId()) == null) {
                        String name = nId + "_" + reportBean.getFieldId();
                        String fileName = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + name + ".png";
                        String path = reportBean.getFieldValue();
                        File file = new File(path);
                        // A missing local file is skipped without failing the report
                        if (file.exists()) {

                            //Upload the file to the AWS and get the file name and upload it to last part
                            //Store file data to database for further upload
                            String uploadedFileName = "";
                            // InfogeonUtil.saveToInternalStorage is called with the local path
                            // before the put; the file at that same path is what gets uploaded.
                            InfogeonUtil.saveToInternalStorage(path);
                            String subPath = "apps.company.example/" + cmid + "/checkin-files/";
                            String pathComplete = subPath + fileName;


                            try {
                                File objIn = new File(fieldValue);
                                //Upload a file to the bucket, this is synchronous. It must not be run in the UI thread
                                PutObjectRequest por = new PutObjectRequest(
                                        "example-bucket",  //this is the bucket name on S3
                                        pathComplete,
                                        objIn);
                                s3.putObject(por);
                                uploadedFileName = "success";

                            } catch (Exception ex) {
                                uploadedFileName = "";
                                ex.printStackTrace();
                            }
                            if (!uploadedFileName.equals("")) {
                                infogeonDatabaseHandler.insertWebformUploadedFileData(nId, String.valueOf(webformId),
                                        String.valueOf(reportBean.getFieldId()), fileName);
                                String fileResponse = WebServiceUtil.callFilePathUploadWebservice(fileName,
                                        "png", cookie, token);
                                String fid = JSONUtil.parseJSONResponse(fileResponse, "fid");
                                if (!fid.isEmpty() && !fid.equals("0")) {
                                    JSONArray fileData = new JSONArray();
                                    fileData.put(fid);
                                    dataObj.put(String.valueOf(reportBean.getFieldId()), fileData);
                                } else {
                                    isFailed = true;
                                }

                            } else {
                                isFailed = true;
                            }

                        }
                    } else {
                        String fileResponse = WebServiceUtil.callFilePathUploadWebservice(uploadedInfo.get(reportBean.getFieldId()),
                                "png", cookie, token);
                        String fid = JSONUtil.parseJSONResponse(fileResponse, "fid");
                        if (!fid.isEmpty() && !fid.equals("0")) {
                            JSONArray fileData = new JSONArray();
                            fileData.put(fid);
                            dataObj.put(String.valueOf(reportBean.getFieldId()), fileData);
                        } else {
                            isFailed = true;
                        }
                    }
                } else if (reportBean.getFieldType().equalsIgnoreCase("voice")) {
                    // For voice the field value is a base name, and the file is looked up as
                    // <voice dir>/<nid>/<value>.mp3 under the app's external files directory.
                    // There is no existence check here; the outcome of the S3 put alone decides
                    // this branch.
                    String fileName;
                    if (uploadedInfo.get(reportBean.getFieldId()) == null) {
                        String fieldValue = reportBean.getFieldValue();
                        String folderName = getExternalFilesDir(InfogeonUtil.VOICE_DIRECTORY_NAME) + File.separator + nId + File.separator;
                        String fPath = folderName + fieldValue + ".mp3";
                        File file = new File(fPath);

                        String name = nId + "_" + reportBean.getFieldId();
                        fileName = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + name + ".mp3";
                        //Upload the file to the AWS and get the file name and upload it to last part
                        //Store file data to database for further upload
                        String uploadedFileName = "";
                        String subPath = "apps.company.example/" + cmid + "/checkin-files/";
                        String pathComplete = subPath + fileName;

                        try {
                            //Upload a file to the bucket, this is synchronous. It must not be run in the UI thread
                            PutObjectRequest por = new PutObjectRequest(
                                    "example-bucket",  //this is the bucket name on S3
                                    pathComplete,
                                    file
                            );
                            s3.putObject(por);
                            uploadedFileName = "success";

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            uploadedFileName = "";
                        }
                        if (!uploadedFileName.equals("")) {
                            infogeonDatabaseHandler.insertWebformUploadedFileData(nId, String.valueOf(webformId),
                                    String.valueOf(reportBean.getFieldId()), fileName);
                            String fileResponse = WebServiceUtil.callFilePathUploadWebservice(fileName,
                                    "mp3", cookie, token);
                            String fid = JSONUtil.parseJSONResponse(fileResponse, "fid");
                            if (!fid.isEmpty() && !fid.equals("0")) {
                                JSONArray fileData = new JSONArray();
                                fileData.put(fid);
                                dataObj.put(String.valueOf(reportBean.getFieldId()), fileData);
                            } else {
                                isFailed = true;
                            }

                        } else {
                            isFailed = true;
                        }
                    } else {
                        String fileResponse = WebServiceUtil.callFilePathUploadWebservice(uploadedInfo.get(reportBean.getFieldId()),
                                "mp3", cookie, token);
                        String fid = JSONUtil.parseJSONResponse(fileResponse, "fid");
                        if (!fid.isEmpty() && !fid.equals("0")) {
                            JSONArray fileData = new JSONArray();
                            fileData.put(fid);
                            dataObj.put(String.valueOf(reportBean.getFieldId()), fileData);
                        } else {
                            isFailed = true;
                        }
                    }
                }
            }
            // Any failed media field stops the post. The fids already placed in dataObj are
            // dropped with it, but the stored file names remain, so the next pass only asks for
            // their fids.
            if (!isFailed) {
                // Body sent: {"data":{"location":{longitude, latitude}, "data": dataObj, "nid",
                // "guid", "due_date", "cust_guid", "code_data", and points_data when present}}.
                // guid, due_date and cust_guid must be in the stored data object; if one is
                // missing getString throws and nothing is posted.
                JSONObject jsonHeader = new JSONObject();
                jsonHeader.put("longitude", longitude);
                jsonHeader.put("latitude", latitude);
                JSONObject jsonDataForm = new JSONObject();
                jsonDataForm.put("location", jsonHeader);
                jsonDataForm.put("data", dataObj);
                jsonDataForm.put("nid", nId);
                jsonDataForm.put("guid", jsonR.getString("guid"));
                jsonDataForm.put("due_date", jsonR.getString("due_date"));
                jsonDataForm.put("cust_guid", jsonR.getString("cust_guid"));

                if (jsonR.has("code_data")) {
                    JSONArray jsonQrCode = jsonR.getJSONArray("code_data");
                    jsonDataForm.put("code_data", jsonQrCode);
                }

                if (jsonR.has("points_data")) {
                    JSONArray jsonQrCode = jsonR.getJSONArray("points_data");
                    jsonDataForm.put("points_data", jsonQrCode);
                }
                if (jsonR.has("code_data")) {
                    JSONArray jsonQrCode = jsonR.getJSONArray("code_data");
                    jsonDataForm.put("code_data", jsonQrCode);
                } else {
                    // When the stored report has no code_data, the field is still sent, with the
                    // value 0.
                    jsonDataForm.put("code_data", 0);
                }


                JSONObject jsonR1 = new JSONObject();
                jsonR1.put("data", jsonDataForm);


                HttpClient httpClient = new DefaultHttpClient();
                String web_srvice_path = "https://apps.company.example/infocapture/infoform_upload/retrieve";
                HttpPost httpPost = new HttpPost(web_srvice_path);
                String jsonData = jsonR1.toString();
                StringEntity stringEntity = new StringEntity(jsonData);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
                httpPost.setEntity(stringEntity);
                httpPost.setHeader("X-CSRF-Token", token);
                httpPost.setHeader("Cookie", cookie);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String response_string = EntityUtils.toString(httpResponse.getEntity()).trim();
                String responseCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                // Defaults used when the reply is not JSON or lacks status or sid. With FALSE and
                // 0 none of the branches below match, and only the server sid 0 is stored.
                String duplicateStatus = "FALSE", sId = "0", data = "";
                try {
                    JSONObject jObject = new JSONObject(response_string);
                    duplicateStatus = jObject.getString("status");
                    sId = jObject.getString("sid");
                    try {
                        data = jObject.getString("data");
                    } catch (Exception e) {
                    }
                } catch (Exception e) {

                }
                // Reply table: status true with any sid other than -1 stores flag 1; status false
                // with sid -1 stores -1 together with the reply's data text; status false with sid
                // -2 stores -2. For example {"status":"true","sid":"88"} stores flag 1 and then
                // server sid 88. Any other pair leaves the flag unchanged.
                if (duplicateStatus.equalsIgnoreCase("true") && !sId.equals("-1")) {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(webformId), "1", "");
                } else if (duplicateStatus.equalsIgnoreCase("false") && sId.equals("-1")) {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(webformId), "-1", data);
                } else if (duplicateStatus.equalsIgnoreCase("false") && sId.equals("-2")) {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(webformId), "-2", "");
                }
                infogeonDatabaseHandler.updateWebfromReportDataServerSid(String.valueOf(webformId), sId);
                // The outbox broadcast goes out after every completed post, whatever the server
                // answered.
                outboxNotificationAction(1);
                // After a post, the pending list is read again and a fresh upload thread is
                // started. This submission is no longer pending once its answer is stored, so
                // neither that thread nor one with an older list posts it again.
                List<WebformReportDataJSON> jsonReportList = getJSONReportList();
                if (jsonReportList.size() > 0)
                    setReportDataSynchronise(jsonReportList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Retrive Analytics
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(),
                                            ex))
                    .setFatal(false)
                    .build());
        }
        try {
            subMaps.remove(webformId);
        } catch (Exception e) {
        }
    }

    /**
     * result_code stays FALSE unless the server answers 200 with a result field. Result 1 deletes
     * the pending row and sets the account's upload status to 0; result 2 sets the pending row's
     * status to 2 and the account's to 1. Any other value that is not FALSE changes nothing but
     * still sends the outbox broadcast.
     */
    private void uploadAccountData(String jsonData, int id) {
        String result_code = "FALSE";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/add_accounts/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonData);
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject jsonObject = new JSONObject(response_string);
                result_code = jsonObject.getString("result");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The check ignores case, so a result of "false" from the server is handled like a
            // failed request.
            if (!result_code.equalsIgnoreCase("FALSE")) {
                if (result_code.equals("1")) {
                    infogeonDatabaseHandler.deletePendingAccountData(String.valueOf(id));
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "0");

                } else if (result_code.equals("2")) {
                    //Duplicate data
                    infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");

                }
                outboxNotificationAction(1);
            }
        } catch (Exception ex) {
        }
    }

    private void uploadAddressData(String jsonData, int id) {
        // FALSE stays when the request fails or the reply is not 200, and the address row then
        // stays pending.
        String result_code = "FALSE";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/add_accounts/address";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonData);
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject jsonObject = new JSONObject(response_string);
                result_code = jsonObject.getString("result");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (!result_code.equalsIgnoreCase("FALSE")) {
                // Address replies: "-1" is a duplicate, so the pending address row is deleted and
                // not sent again; "0" changes nothing, and any other value is taken as the server's
                // address id. In that last case the pending row is deleted and the id is stored on
                // the account.
                if (result_code.equals("-1")) {
                    //Duplicate data
                    infogeonDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));
                    // The account's upload status is set to 1 here, the same value
                    // uploadAccountData uses for its duplicate case.
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                } else if (!result_code.equals("0")) {
                    infogeonDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));
                    infogeonDatabaseHandler.updateAccountAddressId(String.valueOf(id), result_code);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only result 1 deletes the pending profile row, found by guid; any other reply or a failed
     * request leaves it to be sent again next run.
     */
    private void uploadAccountProfileData(String jsonData, String guid) {
        String result_code = "FALSE";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/accounts_field_data/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonData);
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject jsonObject = new JSONObject(response_string);
                result_code = jsonObject.getString("result");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (!result_code.equalsIgnoreCase("FALSE")) {
                if (result_code.equals("1")) {
                    infogeonDatabaseHandler.deletePendingAccountProfileData(guid);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same pattern for pending deletions: only result 1 removes the pending row for this id.
     */
    private void uploadDeletedData(String jsonData, String id) {
        String result_code = "FALSE";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/account_delete/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonData);
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject jsonObject = new JSONObject(response_string);
                result_code = jsonObject.getString("result");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (!result_code.equalsIgnoreCase("FALSE")) {
                if (result_code.equals("1")) {
                    infogeonDatabaseHandler.deletePendingAccountDeleteData(id);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Decodes the image through the file's descriptor with a 32 KB temporary buffer. Returns null
     * when the file cannot be opened or decoding fails, and the stream is closed in the finally
     * block either way.
     */
    public Bitmap convertBitmap(String path) {
        Bitmap bitmap = null;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false; // Disable Dithering mode
        bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
        // memory, the Bitmap can be cleared
        bfOptions.inInputShareable = true; // Which kind of reference will be
        // used to recover the Bitmap data
        // after being clear, when it will
        // be used in the future
        bfOptions.inTempStorage = new byte[32 * 1024];
        File file = new File(path);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (fs != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
                        bfOptions);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Calls the user profile service and then reads the status code it left in the static
     * WebServiceUtil.responseMessageCode. 200 starts setAllPendingData; 401 or 403 with both
     * stored email and password tries LoginBackground; any other outcome ends the run without
     * sending anything.
     */
    private void getUserData() {
        try {
            WebServiceUtil
                    .callWebServicesUserProfile(cookie, token);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                setAllPendingData();
            } else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                if (!userEmail.isEmpty()) {
                    if (!userPassword.isEmpty()) {
                        LoginBackground();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the stored email and password to the login path and, on 200, builds the cookie as
     * session_name=sessid, so session_name SESS1 and sessid abc give SESS1=abc. The new pair
     * replaces the static cookie and token and is saved with already_login, the push registration
     * id is sent again if one is stored, and the pending queues are then sent.
     */
    private void LoginBackground() {
        try {
            String web_srvice_path = "https://apps.company.example/infocapture/"
                    + compnay_login_url;
            String response_string = WebServiceUtil
                    .callWebserviceLoginUser(userEmail, userPassword, web_srvice_path);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                String session_name = JSONUtil.parseJSONResponse(
                        response_string, "session_name");
                String seesionId = JSONUtil.parseJSONResponse(
                        response_string, "sessid");
                String innerToken = JSONUtil.parseJSONResponse(
                        response_string, "token");
                cookie = session_name + "=" + seesionId;
                token = innerToken;
                // An empty or non-numeric uid makes parseInt throw before anything is saved; the
                // catch prints it and the run ends without uploading.
                Integer uId = Integer.parseInt(getUserId(response_string, "uid"));
                editSharedPreferences.putString("token", innerToken);
                editSharedPreferences.putString("Cookie", cookie);
                editSharedPreferences.putBoolean("already_login", true);
                // commit writes synchronously, so the new pair is stored before the push
                // registration and the uploads that follow.
                editSharedPreferences.commit();
                String devToken = sharedPreferences.getString("registration_id", "");
                if (!devToken.isEmpty()) {
                    WebServiceUtil
                            .callWebServicesTopushNotification(cookie, innerToken,
                                    "https://apps.company.example/infocapture/", devToken);
                }
                setAllPendingData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects an object holding a user object. For index uid it returns user.uid as a string; for
     * roles it returns true when any role value equals Company Admin ignoring case, and the empty
     * string otherwise. For {"user":{"roles":{"3":"company admin"}}} and roles it returns true.
     * Any other index, a non-object input or a JSONException gives the empty string.
     */
    public String getUserId(String jsonString, String index) {
        String _return = "";
        String role = "";
        try {
            Object json = new JSONTokener(jsonString)
                    .nextValue();
            if (json instanceof JSONObject) {
                JSONObject root = ((JSONObject) json)
                        .getJSONObject("user");
                if (index
                        .equalsIgnoreCase("uid")) {
                    _return = root.getString(index);
                } else if (index
                        .equalsIgnoreCase("roles")) {
                    JSONObject categoryObject = root
                            .getJSONObject(index);
                    Iterator<?> keys = categoryObject.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        role = categoryObject
                                .getString(key);
                        if (role
                                .equalsIgnoreCase("Company Admin")) {
                            _return = "true";
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _return;
    }

    /**
     * Reads content rows of type 0, parses each row's JSON as an object and sends them all in one
     * {"data":[...]} request. A single row that does not parse throws, and the whole batch is
     * skipped for this run.
     */
    private void getPendingModuleFeedbackJson() {
        try {
            ArrayList<ContentPendingJsonBean> moduleFeedbackJsonData = infogeonDatabaseHandler.getAllContentJsonByType("0", "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < moduleFeedbackJsonData.size(); i++) {
                JSONObject jsonObject = new JSONObject(moduleFeedbackJsonData.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (moduleFeedbackJsonData.size() > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", jsonArray);
                uploadModuleRatingJson(dataObj, moduleFeedbackJsonData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Success needs both HTTP 200 and a status of exactly true in the reply; then every row of the
     * batch is marked through updateContentJsonStatus by its sid and the outbox broadcast is sent.
     * A body that is not JSON throws and leaves all rows pending.
     */
    private void uploadModuleRatingJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean>
            moduleFeedbackJsonData) {
        String result_code = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/module_feedback/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                result_code = "TRUE";
            }
            if (!result_code.isEmpty()) {
                JSONObject jObject = new JSONObject(response_string);
                if (jObject.getString("status").equals("true")) {
                    for (int i = 0; i < moduleFeedbackJsonData.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(moduleFeedbackJsonData.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same batching for content rows of type 1, sent to the module points endpoint.
     */
    private void getPendingModulePointsJson() {
        try {
            ArrayList<ContentPendingJsonBean> modulePointsJsonData = infogeonDatabaseHandler.getAllContentJsonByType("1", "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < modulePointsJsonData.size(); i++) {
                JSONObject jsonObject = new JSONObject(modulePointsJsonData.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (modulePointsJsonData.size() > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", jsonArray);
                uploadModulePointsJson(dataObj, modulePointsJsonData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same success rule as uploadModuleRatingJson: HTTP 200 and status true mark the whole batch
     * and send the outbox broadcast.
     */
    private void uploadModulePointsJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean>
            modulePointsJsonData) {
        String result_code = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/module_points/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                result_code = "TRUE";
            }
            if (!result_code.isEmpty()) {
                JSONObject jObject = new JSONObject(response_string);
                if (jObject.getString("status").equals("true")) {
                    for (int i = 0; i < modulePointsJsonData.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(modulePointsJsonData.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same batching for content rows of type 2.
     */
    private void getPendingDocumentMetricsJson() {
        try {
            ArrayList<ContentPendingJsonBean> documentMetricsJsonData = infogeonDatabaseHandler.getAllContentJsonByType("2", "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < documentMetricsJsonData.size(); i++) {
                JSONObject jsonObject = new JSONObject(documentMetricsJsonData.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (documentMetricsJsonData.size() > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", jsonArray);
                uploadDocumentMetricsJson(dataObj, documentMetricsJsonData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the batch on HTTP 200 with status true, like the other content uploads, but sends no
     * outbox broadcast.
     */
    private void uploadDocumentMetricsJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean>
            documentMetricsJsonData) {
        String result_code = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/document_metrics/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                result_code = "TRUE";
            }
            if (!result_code.isEmpty()) {
                JSONObject jObject = new JSONObject(response_string);
                if (jObject.getString("status").equals("true")) {
                    for (int i = 0; i < documentMetricsJsonData.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(documentMetricsJsonData.get(i).getSid());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same batching for content rows of type 3; the reply may also list duplicates, which are
     * handled after the batch is marked.
     */
    private void getPendingModuleQuizJson() {
        try {
            ArrayList<ContentPendingJsonBean> moduleQuizJsonData = infogeonDatabaseHandler.getAllContentJsonByType("3", "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < moduleQuizJsonData.size(); i++) {
                JSONObject jsonObject = new JSONObject(moduleQuizJsonData.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (moduleQuizJsonData.size() > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", jsonArray);
                uploadModuleQuizJson(dataObj, moduleQuizJsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadModuleQuizJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean>
            moduleQuizJsonData) {
        String result_code = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/module_quiz/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                result_code = "TRUE";
            }
            if (!result_code.isEmpty()) {
                JSONObject jObject = new JSONObject(response_string);
                if (jObject.getString("status").equals("true")) {
                    for (int i = 0; i < moduleQuizJsonData.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(moduleQuizJsonData.get(i).getSid());
                    }
                    // Runs after the whole batch is marked, so the duplicates found in the reply
                    // get their failure status on top of that.
                    updateQuizFailedStatus(jObject, moduleQuizJsonData);
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each entry of the reply's dup_quiz array against the rows by comparing its string
     * form with the row's stored JSON text, so a match needs identical text, including key order
     * and spacing. Each matched row gets a failure status, and its header mid, quiz_id and
     * taken_time go into the training duplicate update. A reply without dup_quiz throws
     * JSONException, which is caught, and no row is flagged.
     */
    private void updateQuizFailedStatus(JSONObject jObject, ArrayList<ContentPendingJsonBean>
            moduleQuizJsonData) {
        try {
            JSONArray duplicateQuizArray = jObject.getJSONArray("dup_quiz");
            List<HTMLScoreInfoDataBean> quizTrainingInfoDataBeans = new ArrayList<>();
            for (int i = 0; i < duplicateQuizArray.length(); i++) {
                String id = duplicateQuizArray.getJSONObject(i).toString();
                for (int j = 0; j < moduleQuizJsonData.size(); j++) {
                    if (moduleQuizJsonData.get(j).getJson().equals(id)) {
                        infogeonDatabaseHandler.updateContentJsonFailureStatus(moduleQuizJsonData.get(j).getSid());
                        JSONObject parent = new JSONObject(id);
                        HTMLScoreInfoDataBean quizTrainingInfoDataBean = new HTMLScoreInfoDataBean();
                        quizTrainingInfoDataBean.setMid(parent.getJSONObject("header").getString("mid"));
                        quizTrainingInfoDataBean.setDocid(parent.getJSONObject("header").getString("quiz_id"));
                        quizTrainingInfoDataBean.setTaken_date(parent.getJSONObject("header").getString("taken_time"));
                        quizTrainingInfoDataBeans.add(quizTrainingInfoDataBean);
                    }
                }
                // The bean list is not cleared between dup_quiz entries, so each call passes every
                // match found so far.
                if (quizTrainingInfoDataBeans.size() > 0) {
                    infogeonDatabaseHandler.updateQuizHTMLTrainingDuplicateStatus(quizTrainingInfoDataBeans);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a Cognito caching credentials provider for the identity pool in the AP_SOUTHEAST_1
     * region and hands it to setAmazonS3Client; the S3 client there is set to the same region.
     */
    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.AP_SOUTHEAST_1 // Region
        );
        setAmazonS3Client(credentialsProvider);
    }

    /**
     * Create a AmazonS3Client constructor and pass the credentialsProvider.
     *
     * @param credentialsProvider
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Failed S3 requests are retried up to three times, connection and socket timeouts are
        // both 501000 milliseconds, and requests use HTTPS.
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setMaxErrorRetry(3);
        configuration.setConnectionTimeout(501000);
        configuration.setSocketTimeout(501000);
        configuration.setProtocol(Protocol.HTTPS);
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider, configuration);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        // Accelerate mode sends requests to the S3 Transfer Acceleration endpoint, which only
        // works for a bucket that has acceleration enabled.
        s3.setS3ClientOptions(S3ClientOptions.builder()
                .setAccelerateModeEnabled(true)
                .build());
    }

    /**
     * A row with a non-empty photo URL is uploaded to Firebase Storage first; a null or empty one
     * goes straight to the database write with an empty photo URL. Both callees catch their own
     * exceptions, so one failing row does not stop the loop.
     */
    private void pendingChatListUploaded() {
        try {
            ArrayList<ModuleChatDataBean> moduleChatDataBeans = infogeonDatabaseHandler.getAllPendingUploadChatList();
            for (int i = 0; i < moduleChatDataBeans.size(); i++) {
                if (moduleChatDataBeans.get(i).getPhotoURL() != null) {
                    if (!moduleChatDataBeans.get(i).getPhotoURL().isEmpty()) {
                        offlinePhotoChatUpload(moduleChatDataBeans.get(i));
                    } else {
                        offlineWithoutPhotoChatUpload(moduleChatDataBeans.get(i), "");
                    }
                } else {
                    //Load Without Photo
                    offlineWithoutPhotoChatUpload(moduleChatDataBeans.get(i), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isReply 1 writes to channels/<firebaseId>/replies with the original messageId; anything else
     * writes to channels/<firebaseId>/messages without one. push() makes the key on the device, so
     * the local row is updated with that key and the broadcast is sent straight away, without
     * waiting for the write to reach the server.
     */
    private void offlineWithoutPhotoChatUpload(ModuleChatDataBean model, String photoUrl) {
        try {
            DatabaseReference mFirebaseDatabaseProvider = FirebaseDatabase
                    .getInstance().getReference();
            if (model.getIsReply().equals("1")) {
                DatabaseReference mMessagesDatabaseReference = mFirebaseDatabaseProvider
                        .child("channels").child(model.getFirebaseId())
                        .child("replies");
                ModuleChatDataBean chat_model = new ModuleChatDataBean();
                chat_model.setTimestamp(InfogeonUtil.getUnixTime());
                chat_model.setText(model.getText());
                chat_model.setSenderName(model.getSenderName());
                chat_model.setSenderId(model.getSenderId());
                chat_model.setMessageId(model.getMessageId());
                // An empty photoUrl leaves photoURL unset on the new object rather than writing an
                // empty string.
                if (!photoUrl.isEmpty()) {
                    chat_model.setPhotoURL(photoUrl);
                }
                String key = mMessagesDatabaseReference.getRef().push().getKey();
                mMessagesDatabaseReference.child(key).setValue(
                        chat_model);
                infogeonDatabaseHandler.updateModuleChatData(model.getKeyId(), key, photoUrl);
                moduleChatUploadNotificationAction(model.getKeyId(), key);
            } else {
                DatabaseReference mMessagesDatabaseReference = mFirebaseDatabaseProvider
                        .child("channels").child(model.getFirebaseId())
                        .child("messages");

                ModuleChatDataBean chat_model = new ModuleChatDataBean();
                chat_model.setTimestamp(InfogeonUtil.getUnixTime());
                chat_model.setText(model.getText());
                chat_model.setSenderName(model.getSenderName());
                chat_model.setSenderId(model.getSenderId());
                if (!photoUrl.isEmpty()) {
                    chat_model.setPhotoURL(photoUrl);
                }
                String key_last = mMessagesDatabaseReference.push().getKey();
                mMessagesDatabaseReference.child(key_last).setValue(
                        chat_model);
                // Only top-level messages move the static lastAccessKey of ModuleChatRoomActivity;
                // replies leave it as it was.
                ModuleChatRoomActivity.lastAccessKey = key_last;
                infogeonDatabaseHandler.updateModuleChatData(model.getKeyId(), key_last, photoUrl);
                moduleChatUploadNotificationAction(model.getKeyId(), key_last);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row's photoURL is used both as the storage path and as the file name under the app's
     * external Garmevo/ChatImages directory. The upload is posted to the main looper, so this
     * method returns before it finishes; on success the stored object's reference string becomes
     * the photo URL for the database write, and on failure the row just stays pending.
     */
    private void offlinePhotoChatUpload(final ModuleChatDataBean model) {
        try {
            StorageReference storageRef = storage.getReference();
            storageRef = storageRef.child(model.getPhotoURL());

            File directory = new File(this.getExternalFilesDir("Garmevo"), "/ChatImages");
            final Uri file = Uri.fromFile(new File(directory, model.getPhotoURL()));
            final StorageReference finalStorageRef = storageRef;

            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Task listeners added without an executor run on the main thread, so the
                    // database write in onSuccess runs there too.
                    finalStorageRef.putFile(file)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // The reference's string form is what gets stored as the
                                    // message's photo URL.
                                    String downloadUrl = taskSnapshot.getMetadata().getReference().toString();
                                    offlineWithoutPhotoChatUpload(model, downloadUrl);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    exception.printStackTrace();
                                }
                            });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All pending leads go out in one {"data":[...]} request; a row that does not parse as a JSON
     * object throws and skips the batch for this run.
     */
    private void getPendingLeadDataJson() {
        try {
            List<AccountPendingBean> leadPendingData = infogeonDatabaseHandler.getAllPendingLeads();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < leadPendingData.size(); i++) {
                JSONObject jsonObject = new JSONObject(leadPendingData.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (leadPendingData.size() > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", jsonArray);
                uploadLeadDataJson(dataObj, leadPendingData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On HTTP 200 with status true, the single cid and mid from the reply are applied to every
     * lead in the batch, each lead's pending row is deleted by guid, and the outbox broadcast is
     * sent.
     */
    private void uploadLeadDataJson(JSONObject jObject, List<AccountPendingBean> leadPendingData) {
        String result_code = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/lead_info/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jObject.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                result_code = response_string;
            }
            if (!result_code.isEmpty()) {
                JSONObject jObjectResponse = new JSONObject(result_code);
                if (jObjectResponse.getString("status").equals("true")) {
                    String cid = jObjectResponse.getString("cid");
                    String mid = jObjectResponse.getString("mid");
                    for (int i = 0; i < leadPendingData.size(); i++) {
                        infogeonDatabaseHandler.deletePendingAccountDataByGuid(leadPendingData.get(i).getGuid());
                        infogeonDatabaseHandler.updateLeadUploadStatus(cid, mid, leadPendingData.get(i).getGuid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same batching for pending lead actions.
     */
    private void getPendingLeadActionDataJson() {
        try {
            List<AccountPendingBean> leadActionPendingData = infogeonDatabaseHandler.getAllPendingActionLeads();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < leadActionPendingData.size(); i++) {
                JSONObject jsonObject = new JSONObject(leadActionPendingData.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (leadActionPendingData.size() > 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", jsonArray);
                uploadLeadActionDataJson(dataObj, leadActionPendingData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This endpoint signals success with an output key instead of status; on true every row in the
     * batch is deleted by id, and no broadcast is sent.
     */
    private void uploadLeadActionDataJson(JSONObject jObject, List<AccountPendingBean> leadActionPendingData) {
        try {
            String result_code = "";
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/infocapture/leads_action_data/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jObject.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                result_code = response_string;
            }
            if (!result_code.isEmpty()) {
                JSONObject jObjectResponse = new JSONObject(result_code);
                if (jObjectResponse.getString("output").equals("true")) {
                    for (int i = 0; i < leadActionPendingData.size(); i++) {
                        infogeonDatabaseHandler.deletePendingLeadActionDataById(String.valueOf(leadActionPendingData.get(i).getId()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each type 4 row in its own request. The row's JSON goes under data as a string, not
     * parsed, so the body is {"data":"{...}"} with the inner text escaped, and a one-row copy of
     * the list is passed so that only that row is marked.
     */
    private void getPendingModuleScormJson() {
        try {
            ArrayList<ContentPendingJsonBean> moduleScormJsonData = infogeonDatabaseHandler.getAllContentJsonByType("4", "");
            for (int i = 0; i < moduleScormJsonData.size(); i++) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("data", moduleScormJsonData.get(i).getJson());
                uploadModuleScormJson(dataObj, new ArrayList<ContentPendingJsonBean>(moduleScormJsonData.subList(i, i + 1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadModuleScormJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean>
            moduleScormJsonData) {
        String result_code = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String web_srvice_path = "https://apps.company.example/trainings/store_sco_data/upload";
            HttpPost httpPost = new HttpPost(web_srvice_path);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity()).trim();
            String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
            if (responseCode.equalsIgnoreCase("200")) {
                result_code = "TRUE";
            }
            if (!result_code.isEmpty()) {
                JSONObject jObject = new JSONObject(response_string);
                // Success here is a status of exactly Success, not true as in the other content
                // uploads.
                if (jObject.getString("status").equals("Success")) {
                    for (int i = 0; i < moduleScormJsonData.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(moduleScormJsonData.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the chat action carrying the local key id as oldKey and the new Firebase key as
     * newKey.
     */
    public void moduleChatUploadNotificationAction(String oldKey, String newKey) {
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("oldKey", oldKey);
        intent.putExtra("newKey", newKey);
        sendBroadcast(intent);
    }

    /**
     * Every caller in this class passes 1; the value goes out as the Success extra of the outbox
     * broadcast.
     */
    public void outboxNotificationAction(int success) {
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_OUTBOX_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", success);
        sendBroadcast(intent);
    }

}

/*
 * Uploads data the app has queued in its local database while offline, and listens for instant
 * alerts to show them as notifications. Each enqueued run reads the stored session and
 * credentials, checks the session by fetching the user profile, and logs in again with the stored
 * email and password when the server answers 401 or 403. Once a session is valid,
 * setAllPendingData sends reports (media first to S3), account changes, training content, chat
 * messages and leads, mostly on the worker thread, while reports run on their own threads. A
 * separate pass on the main looper attaches Firebase listeners that store new alerts and post a
 * notification with the unread count. The static cookie and token, the static subMaps sid claims
 * and the static alert queries are shared by every instance in the process.
 */
package garmevo.infogeonlib.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Work arrives through start(), which enqueues it under JOB_ID, and all of it is done in
 * onHandleWork on the JobIntentService worker thread. Report threads, AsyncTasks and main-looper
 * posts that it starts can still be running after onHandleWork returns.
 */
public class JobIntentConnectionService extends JobIntentService {

    /**
     * Each online run loads these from InfogeonUtil.getCookieToken, and LoginBackground replaces
     * them after a fresh login. Every POST in this class sends them as the Cookie and X-CSRF-Token
     * headers. Because they are static, the threads of every instance see the latest pair.
     */
    private static String cookie, token;
    /**
     * The "infogeon" private preferences. They supply username, password, uid, cmid and
     * registration_id, and LoginBackground writes the new session into them.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Only LoginBackground uses this editor, to store the new token and cookie after a re-login.
     */
    SharedPreferences.Editor editSharedPreferences;
    /**
     * uploadPulseCheckQuestion adds guids here while it builds its JSON. uploadQuestionToServer
     * then marks every collected guid as uploaded when its POST answers 200. The list is emptied
     * at the start of each online run.
     */
    List<String> pulseCheckQuestionGuid;
    /**
     * uploadPulseCheckRespond fills this list with answer guids, and uploadAnswersToServer marks
     * them uploaded on success. The list is reset at the start of each online run.
     */
    List<String> pulseCheckAnswerRespondedGuid;
    /**
     * Created fresh for each online run in onHandleWork, and shared by the report threads, the
     * AsyncTask callbacks and the alert listener.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * The email and password come from preferences and are used only by LoginBackground, which
     * skips the login when either is empty. compnay_login_url holds the login_url string resource,
     * which is appended to the base path to form the login address.
     */
    private String userEmail, userPassword, compnay_login_url = "";

    /**
     * Sids of reports whose upload is in progress; key and value are both the sid. The map is
     * static, so every instance of the service in the process shares it, and concurrent, so that a
     * thread takes a sid in one step.
     */
    public static ConcurrentHashMap<Integer, Integer> subMaps = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Sids that this service's run has taken, so that the run posts each report once, even one
     * whose answer leaves it pending.
     */
    private final ConcurrentHashMap<Integer, Integer> runSids = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Status value passed when reading pending reports and pulse-check questions to send.
     */
    private static final String IS_UPLOADED = "0";
    /**
     * The application's Google Analytics tracker. Caught exceptions in the report and pulse-check
     * code are sent through it as non-fatal exception hits.
     */
    Tracker tracker;
    /**
     * Set by start(), or by a run that finds it unset; sendNotification builds its intent and
     * notification with it.
     */
    static Context ctx;
    /**
     * The alert queries that the last run listens on, and that run's listener; the next run
     * removes them before it adds its own.
     */
    static ArrayList<Query> alertQueries = new ArrayList<Query>();
    static ChildEventListener alertListener;
    /**
     * currentFirebaseId holds the alert id of the path (InstantAlerts/<id>/<uid>) that the event
     * instantAlertListener is handling arrived on; instantAlertListener sets it and
     * sendNotification reads it.
     */
    static String currentFirebaseId = "", currentFormName = "";
    /**
     * Every notification is posted under this id. A notification posted with an id that is already
     * showing replaces it. getAllInstantNotifications raises the value by one for each unmuted
     * alert id on every run, and the value is static, so it keeps growing for the life of the
     * process.
     */
    static int NOTIFICATION_ID = 22;
    /**
     * Every instant-alert notification uses this single channel id. sendNotification names the
     * channel after the title of the alert being shown.
     */
    static String NOTIFICATION_CHANNEL_ID = "22";
    /**
     * JobIntentService needs every piece of work for this class to be enqueued with the same job
     * id.
     */
    static final int JOB_ID = 1000;

    /**
     * Built by setAmazonS3Client. onHandleWork calls credentialsProvider before getUserData, so
     * the client exists before any report thread calls putObject.
     */
    AmazonS3 s3;
    /**
     * Firebase Storage instance from onHandleWork. offlinePhotoChatUpload uses it to upload chat
     * images before their message is written.
     */
    FirebaseStorage storage;

    /**
     * Keeps the caller's context for sendNotification and enqueues an intent with no extras.
     * onHandleWork reads everything it needs from preferences, so the intent carries no data.
     */
    public static void start(Context context) {
        ctx = context;
        Intent myIntent = new Intent(context, JobIntentConnectionService.class);
        enqueueWork(context, myIntent);
    }

    /**
     * Passes this class and JOB_ID to JobIntentService.enqueueWork, which runs onHandleWork once
     * for each enqueued intent.
     */
    private static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobIntentConnectionService.class, JOB_ID, work);
    }

    /**
     * Preferences, the tracker and the Firebase setup are each wrapped in a try that swallows
     * exceptions. Online work needs a network connection and a non-empty stored uid. Its steps run
     * in order: session refresh, S3 client, session check with uploads, and alert listeners.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The cast assumes the Application object is a GoogleAnalyticsApplication, because the
        // tracker comes from it.
        try {
            Log.v("SRV", "Internet Connection: Called");
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();

            userEmail = sharedPreferences.getString("username", "");
            userPassword = sharedPreferences.getString("password", "");
            GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
            tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
            // A run that JobScheduler starts again after a restart has no context from start().
            if (ctx == null) {
                ctx = getApplicationContext();
            }
        } catch (Exception ex) {

        }
        // An empty uid means no user is logged in, and the run then does nothing online.
        String uid = sharedPreferences.getString("uid", "");
        // The login path fragment that LoginBackground appends to the base address.
        compnay_login_url = getResources().getString(R.string.login_url);
        try {
            storage = FirebaseStorage.getInstance();
            // Installs a VM policy built with no detections or penalties, replacing whatever VM
            // policy the process had. offlinePhotoChatUpload later builds a file Uri with
            // Uri.fromFile.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception ex) {

        }

        // Both conditions are needed: every upload and the alert listener path use the stored
        // session and uid.
        if (InfogeonUtil.isOnline(this) && !uid.equals("")) {
            // These are the stored values from the last login. getUserData may find them expired
            // and LoginBackground then replaces them.
            HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(JobIntentConnectionService.this);
            cookie = cookieToken.get("Cookie");
            token = cookieToken.get("token");
            // A new handler per run. The report threads and the main-looper alert code started
            // below keep a reference to this field.
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(JobIntentConnectionService.this);
            // Both guid lists start empty each run, so success callbacks mark only guids gathered
            // in this run.
            pulseCheckQuestionGuid = new ArrayList<>();
            pulseCheckAnswerRespondedGuid= new ArrayList<>();

            //Amazon S3 client setup
            credentialsProvider();
            // A blocking network call on the worker thread. It returns only after the session
            // check and, on success, after the synchronous uploads in setAllPendingData.
            getUserData();

            //Background Activity For Instant Notifications Check. If Data is Present, Notification will show
           getAllInstantNotifications();

        } else {
            // When offline or logged out, nothing is uploaded and no alert listeners are attached
            // in this run.
            Log.v("SR", "Internet Connection: From Wifi Not Present");
        }


    }

    /**
     * Starts one background thread that walks the given list in order and uploads each report it
     * can claim. The synchronized block covers only the size check and thread start, not the
     * uploads themselves. Example: for pending sids 5 and 7, the thread claims 5 and uploads it.
     * uploadReportJSONToServer then re-reads the pending list [7] and starts a second thread.
     * Whichever thread claims 7 first in subMaps and runSids posts it, and the other skips it.
     */
    private void setReportDataSynchronise(final List<WebformReportDataJSON> jsonReportList) {
        // Locks on the service instance. Two callers on different threads start their threads one
        // after the other.
        synchronized (this) {
            if (jsonReportList.size() > 0) {
                // A new thread per call, not a pool. Each successful report upload can start one
                // more thread through uploadReportJSONToServer.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < jsonReportList.size(); i++) {
                            try {
                                // The media field list is read before the claim, so a report
                                // skipped because another thread holds it still costs one database
                                // read.
                                List<PeriodicDoneReportDetailsBean> reportUploadDataList = getReportDetailsData(jsonReportList.get(i).getSid());
                                // The sid is taken in one step, so no other thread uploads the report
                                // too. This list may be older than another thread's, so the report
                                // is posted only while it is still pending and not yet taken in this
                                // run; otherwise the sid is given back at once.
                                int sid = jsonReportList.get(i).getSid();
                                if (subMaps.putIfAbsent(sid, sid) == null) {
                                    // runSids is claimed before the pending check. A report found
                                    // no longer pending is therefore also marked taken for the
                                    // rest of this run, and the sid goes back to subMaps at once.
                                    if (runSids.putIfAbsent(sid, sid) == null && infogeonDatabaseHandler.hasWebfromReportDataJSON(String.valueOf(sid), IS_UPLOADED)) {
                                        uploadReportJSONToServer(jsonReportList.get(i).getFullJson(), String.valueOf(jsonReportList.get(i).getNid()),
                                                reportUploadDataList, jsonReportList.get(i).getSid(), jsonReportList.get(i).getLatitude(), jsonReportList.get(i).getLongitude());
                                    } else {
                                        subMaps.remove(sid);
                                    }
                                }
                            } catch (Exception ex) {
                                // One report's exception is printed and the loop moves on to the
                                // next report. uploadReportJSONToServer catches its own failures
                                // and releases the sid itself.
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                // The thread is not joined. setAllPendingData goes straight on to accounts and
                // content while reports upload alongside.
                thread.start();
            }
        }
    }

    /**
     * Runs each upload group in a fixed order. Reports go first on their own thread. Accounts,
     * addresses, profiles and deletions each have their own try, so a failure in one group does
     * not stop the next. The content, chat and lead uploads then run synchronously. getUserData
     * calls it after a 200 session check, and LoginBackground calls it after a successful
     * re-login.
     */
    private void setAllPendingData() {
        try {
            // Holds only rows with the status IS_UPLOADED.
            List<WebformReportDataJSON> jsonReportList = getJSONReportList();
            if (jsonReportList.size() > 0) {
                //Report Upload
                setReportDataSynchronise(jsonReportList);
            }


            // Each account row is posted on its own. A failed post leaves the row for a later run,
            // and an exception stops the rest of this group.
            try {
                /*New Account to upload*/
                List<AccountPendingBean> pendingAccountList = infogeonDatabaseHandler.getAllPendingAccount();
                for (AccountPendingBean pendingAccountBean : pendingAccountList) {
                    // Status "2" is what uploadAccountData stores when the server answers "2".
                    // Those rows are skipped here so they are never posted again.
                    if (!pendingAccountBean.getUpload_status().equals("2")) {
                        uploadAccountData(pendingAccountBean.getJson(), pendingAccountBean.getId());
                    }
                }
            } catch (Exception ex) {

            }

            try {
                /*account to upload address*/
                List<AccountPendingBean> pendingAccountListAddress = infogeonDatabaseHandler.getAllPendingAccountAddress();
                for (AccountPendingBean pendingAccountBeanAddress : pendingAccountListAddress) {
                    // Every pending address row is sent with its own id. uploadAddressData decides
                    // from the server result whether the row is deleted.
                    uploadAddressData(pendingAccountBeanAddress.getJson(), pendingAccountBeanAddress.getId());
                }
            } catch (Exception ex) {

            }

            try {
                /*account to upload profile*/
                List<AccountPendingBean> pendingAccountListProfile = infogeonDatabaseHandler.getAllPendingAccountProfile();
                for (AccountPendingBean pendingAccountBeanProfile : pendingAccountListProfile) {
                    // Profile rows are identified by guid rather than id, and a successful upload
                    // deletes them by that guid.
                    uploadAccountProfileData(pendingAccountBeanProfile.getJson(), pendingAccountBeanProfile.getGuid());
                }
            } catch (Exception ex) {

            }

            try {
                /*account to upload delete*/
                List<AccountPendingBean> pendingAccountListDelete = infogeonDatabaseHandler.getAllPendingAccountDelete();
                for (AccountPendingBean pendingAccountBeanDelete : pendingAccountListDelete) {
                    // The numeric id is passed as text because uploadDeletedData deletes the
                    // pending row with it.
                    uploadDeletedData(pendingAccountBeanDelete.getJson(), String.valueOf(pendingAccountBeanDelete.getId()));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //JSON Feedback
            getPendingModuleFeedbackJson();

            //JSON Points
            getPendingModulePointsJson();

            //JSON Document Metric
            getPendingDocumentMetricsJson();

            //JSON Module Quiz
            getPendingModuleQuizJson();

            //JSON Module SCORM
            getPendingModuleScormJson();

            //Pending chat messages
            pendingChatListUploaded();

            //Lead Data
            getPendingLeadDataJson();

            //Lead Action Data
            getPendingLeadActionDataJson();
        } catch (Exception e) {

        }
    }

    /**
     * Get PeriodicReport Details Data  according to sid
     *
     * @return the photo, voice and video fields of the report
     */
    private List<PeriodicDoneReportDetailsBean> getReportDetailsData(int sid) {
        // Reads every stored field of the submitted report with this sid and keeps only the photo,
        // voice and video fields, compared without case. Example: a report with a text field, a
        // PHOTO field and a voice field yields two beans, in the order the database returns them.
        List<WebformReportDataBean> reportCompletedResultList = infogeonDatabaseHandler.getSubmittedReportDetails(String.valueOf(sid), "");
        List<PeriodicDoneReportDetailsBean> periodicDoneReportDetailsBeanList = new ArrayList<>();

        for (WebformReportDataBean webformReportDataBean : reportCompletedResultList) {
            // Each kept bean copies the field id, type and value. For photo and video the value is
            // the local file path, and for voice it is the base file name.
            if (webformReportDataBean.getFieldType().equalsIgnoreCase("photo") || webformReportDataBean.getFieldType().equalsIgnoreCase("voice") || webformReportDataBean.getFieldType().equalsIgnoreCase("video")) {
                PeriodicDoneReportDetailsBean periodicDoneReportDetailsBean = new PeriodicDoneReportDetailsBean();
                periodicDoneReportDetailsBean.setFieldId(webformReportDataBean.getFieldId());
                periodicDoneReportDetailsBean.setFieldValue(webformReportDataBean.getFieldValue());
                periodicDoneReportDetailsBean.setFieldType(webformReportDataBean.getFieldType());
                periodicDoneReportDetailsBeanList.add(periodicDoneReportDetailsBean);
            }
        }

        // An empty list means the report has no media. uploadReportJSONToServer then posts the
        // field data unchanged.
        return periodicDoneReportDetailsBeanList;
    }

    /**
     * Builds {"data":[{"guid","created_time","answer"},...]} from stored pulse-check answers and
     * records each guid for uploadAnswersToServer. It returns null when there are no answers or an
     * exception occurs before the object is created.
     */
    private JSONObject uploadPulseCheckRespond() {
        List<RespondQuestionBean> list = null;
        JSONObject json = null;
        try {
            list = infogeonDatabaseHandler.getPulseCheckUploadRespondDataToUploadToServer("");
            if (list.size() > 0) {
                json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (RespondQuestionBean respondQuestionBean : list) {
                    JSONObject tempObject = new JSONObject();
                    // The guid is recorded before its object is built, so it is marked uploaded on
                    // success even if building this entry fails.
                    pulseCheckAnswerRespondedGuid.add(respondQuestionBean.getGuid());

                    tempObject.put("guid", respondQuestionBean.getGuid());
                    tempObject.put("created_time", respondQuestionBean.getSubmittedTime());
                    tempObject.put("answer", respondQuestionBean.getAnsweredValue());

                    jsonArray.put(tempObject);
                }
                // The array is attached only after every entry is added.
                json.put("data", jsonArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
        // null tells a caller that there is nothing to send.
        return json;
    }

    /**
     * Same layout as uploadPulseCheckRespond, but for questions still at status IS_UPLOADED. Each
     * entry carries guid, assigned_group, question, question_type and created_time, and the guids
     * are recorded in pulseCheckQuestionGuid.
     */
    private JSONObject uploadPulseCheckQuestion() {
        List<PulseCheckCreatedQuestionBean> list;
        JSONObject json = null;
        try {
            // Uses the same "0" status as the report query.
            list = infogeonDatabaseHandler.getPulseCheckQuestion(IS_UPLOADED);
            if (list.size() > 0) {
                json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (PulseCheckCreatedQuestionBean questionData : list) {
                    JSONObject tempObject = new JSONObject();
                    pulseCheckQuestionGuid.add(questionData.getGuid());
                    tempObject.put("guid", questionData.getGuid());
                    tempObject.put("assigned_group", questionData.getAssignedGroup());
                    tempObject.put("question", questionData.getQuestionTitle());
                    tempObject.put("question_type", questionData.getQuestionType());
                    tempObject.put("created_time", questionData.getCreatedDate());
                    jsonArray.put(tempObject);
                }
                // With no questions the method returns null before this point.
                json.put("data", jsonArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
        }
        return json;
    }

    /**
     * Posts the question JSON from an AsyncTask and marks the recorded guids uploaded on the main
     * thread in onPostExecute. Any status other than 200, or any exception, returns "" and leaves
     * every question pending for a later run.
     */
    private void uploadQuestionToServer(final JSONObject json) {

        AsyncTask<Void, Void, String> asynGetTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpResponse response1 = null;
                    HttpClient MyClient = new DefaultHttpClient();
                    HttpPost myConnection = new HttpPost("https://apps.company.example/infocapture/pulse_check/add_questions");
                    // A null json throws here inside the try. The exception is reported to
                    // Analytics, and no question is marked.
                    StringEntity entity = new StringEntity(json.toString());
                    entity.setContentType(new BasicHeader("Content-Type",
                            "application/json"));
                    myConnection.setEntity(entity);
                    myConnection.setHeader("X-CSRF-Token", token);
                    myConnection.setHeader("Cookie", cookie);

                    response1 = MyClient.execute(myConnection);

                    // The body is read, which consumes the entity, but the outcome depends only on
                    // the status code.
                    String responseBody = EntityUtils.toString(response1.getEntity());
                    int statusCode = response1.getStatusLine().getStatusCode();
                    String responseCode = String.valueOf(statusCode);
                    // "TRUE" is just a non-empty marker. onPostExecute tests for emptiness, not
                    // for this value.
                    if (responseCode.equalsIgnoreCase("200")) {
                        return "TRUE";
                    } else {
                        return "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
                }
                return "";
            }

            @Override
            protected void onPostExecute(String resp) {
                // Marks every guid recorded this run, including ones collected by earlier question
                // builds in the same run.
                if (!resp.isEmpty()) {
                    for (String guid : pulseCheckQuestionGuid) {
                        infogeonDatabaseHandler.updatePulseCheckQuestionData(guid);
                    }
                }

            }
        };
        // AsyncTask.execute queues the task on the shared serial executor, so it can wait behind
        // other tasks in the app.
        asynGetTask.execute(null, null, null);
    }

    /**
     * Mirrors uploadQuestionToServer for answers. The POST runs in the background, and only a 200
     * marks the recorded answer guids uploaded.
     */
    private void uploadAnswersToServer(final JSONObject json) {

        AsyncTask<Void, Void, String> asynGetTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpResponse response1 = null;
                    HttpClient MyClient = new DefaultHttpClient();
                    HttpPost myConnection = new HttpPost("https://apps.company.example/infocapture/pulse_check/store_answers");
                    StringEntity entity = new StringEntity(json.toString());
                    entity.setContentType(new BasicHeader("Content-Type",
                            "application/json"));
                    myConnection.setEntity(entity);
                    myConnection.setHeader("X-CSRF-Token", token);
                    myConnection.setHeader("Cookie", cookie);

                    response1 = MyClient.execute(myConnection);

                    String responseBody = EntityUtils.toString(response1.getEntity());
                    int statusCode = response1.getStatusLine().getStatusCode();
                    String responseCode = String.valueOf(statusCode);
                    if (responseCode.equalsIgnoreCase("200")) {
                        return "TRUE";
                    } else {
                        return "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
                }
                return "";
            }

            @Override
            protected void onPostExecute(String resp) {
                if (!resp.isEmpty()) {
                    try {
                        // Beans carrying only a guid are enough for the status update, which
                        // receives them all in one call.
                        List<RespondQuestionBean> responseQuestionBeanList = new ArrayList<RespondQuestionBean>();
                        for (String guid : pulseCheckAnswerRespondedGuid) {
                            RespondQuestionBean obj = new RespondQuestionBean();
                            obj.setGuid(guid);
                            responseQuestionBeanList.add(obj);
                        }
                        // A failure in this update is reported as a non-fatal exception, and the
                        // answers stay pending.
                        infogeonDatabaseHandler.updatePulseCheckUploadRespondDataStatus(responseQuestionBeanList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), ex)).setFatal(false).build());
                    }
                }
            }
        };
        asynGetTask.execute(null, null, null);
    }


    /**
     * Report List from database to upload
     *
     * @return the reports not uploaded yet
     */

    private List<WebformReportDataJSON> getJSONReportList() {
        // Re-read at each call, so a report whose answer was stored no longer appears. This is
        // what stops the follow-up thread from repeating it.
        List<WebformReportDataJSON> jsonReportList = infogeonDatabaseHandler.retrieveWebfromReportDataJSON(IS_UPLOADED);
        return jsonReportList;
    }

    /**
     * Upload Report with its photo, voice and video files uploaded on the AmazonS3 server
     */
    private void uploadReportJSONToServer(final String full_json, final String nid, List<PeriodicDoneReportDetailsBean> reportUploadDataList, final int sid, String latitude, String longitude) {

        // Uploads each photo, voice and video file of one report to S3. It then replaces that
        // field's value in the inner "data" object with a one-element array holding the server
        // fid, and posts the report. The sid, taken in subMaps by setReportDataSynchronise, stays
        // there for the whole call, so other threads skip this report while it is in progress.
        boolean isFailed = false;
        try {
            // uid appears in each uploaded file name. cmid is a segment of the S3 object key.
            String uid = sharedPreferences.getString("uid", "");
            String cmid = sharedPreferences.getString("cmid", "");

            // Maps a field id to the file name already stored for this report. A field found here
            // skips S3 and is only registered again to get a fid. Example: if an earlier attempt
            // uploaded field 3's photo but got no fid, the map holds 3 → its file name, and this
            // attempt only calls callFilePathUploadWebservice.
            HashMap<Integer, String> uploadedFidList = infogeonDatabaseHandler.getUploadedFileInfo(String.valueOf(sid), nid);
            //Generate JSONObject for Combine File
            JSONTokener jsonToken = new JSONTokener(full_json);
            // The cast assumes the stored text is a JSON object. Anything else throws, the catch
            // at the end reports it, and the report stays pending.
            JSONObject fullJSONObject = (JSONObject) jsonToken.nextValue();

            // The stored layout is {"data":{...,"data":{fieldId: value,...}}}. fieldData is the
            // inner object whose media values are replaced in place with fid arrays.
            JSONObject permanentData = fullJSONObject.getJSONObject("data");
            JSONObject fieldData = permanentData.getJSONObject("data");
            // isFailed marks a failed file; the loop still goes on with the other files
            for (PeriodicDoneReportDetailsBean bean : reportUploadDataList) {
                // Video, photo and voice differ in the file extension and in how the local file is
                // found. A field of any other type is left untouched.
                if (bean.getFieldType().equalsIgnoreCase("video")) {
                    String videoPath = bean.getFieldValue();
                    // A null entry means this field's file has not reached S3 in an earlier
                    // attempt.
                    if (uploadedFidList.get(bean.getFieldId()) == null) {
                        //Video Upload to S3 Server
                        String uploadPath;
                        // Example: nid 12, field 3, uid 45 and Unix time T give
                        // "report-45-T-12_3.mp4". The time keeps repeated uploads of one field
                        // from sharing a name.
                        String filename = nid + "_" + String.valueOf(bean.getFieldId());
                        filename = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + filename + ".mp4";
                        File uplodeFile = new File("");
                        // With a null value the path stays empty, and exists() below is false for
                        // it.
                        if (bean.getFieldValue() != null) {
                            videoPath = bean.getFieldValue();
                            uplodeFile = new File(videoPath);
                        }

                        if (!uplodeFile.exists()) {
                            // A missing file skips the field without setting isFailed. The report
                            // can then be posted with the field's local path left in place.
                            continue;
                        }

                        // The object key joins a fixed prefix, the company id and the generated
                        // file name.
                        String filePath1 = "apps.company.example/" + cmid + "/checkin-files/" + filename;
                        uploadPath = "";


                        try {
                            File ufile = new File(videoPath);
                            PutObjectRequest por = new PutObjectRequest("YOUR_S3_BUCKET", filePath1, ufile);
                            // Blocks this report thread until the upload ends. The client
                            // configuration allows up to three retries.
                            s3.putObject(por);
                            uploadPath = "success";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // uploadPath stays empty only when putObject threw.
                        if (!uploadPath.equals("")) {
                            //Insert File Name on database to not to upload Again
                            infogeonDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(bean.getFieldId()), filename);
                            String fid = "";
                            fid = WebServiceUtil.callFilePathUploadWebservice(filename, "mp4", cookie, token);
                            // The registration call returns JSON. Its "fid" is the server file id,
                            // and an empty value or "0" counts as no id.
                            fid = JSONUtil.parseJSONResponse(fid, "fid");

                            if (!fid.isEmpty() && !fid.equals("0")) {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(fid);
                                // Example: field 3 holding "/sdcard/v.mp4" becomes ["981"] when
                                // the fid is 981.
                                fieldData.put(String.valueOf(bean.getFieldId()), jsonArray);
                            } else {
                                isFailed = true;
                            }
                        } else {
                            isFailed = true;
                        }

                    } else {
                        String fid = "";
                        // Registers the file name stored by an earlier attempt to get a fid, with
                        // no S3 upload.
                        String fidResp = WebServiceUtil.callFilePathUploadWebservice(uploadedFidList.get(bean.getFieldId()), "mp4", cookie, token);
                        fid = JSONUtil.parseJSONResponse(fidResp, "fid");
                        if (!fid.isEmpty() && !fid.equals("0")) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(fid);
                            fieldData.put(String.valueOf(bean.getFieldId()), jsonArray);
                        } else {
                            isFailed = true;
                        }
                    }
                } else if (bean.getFieldType().equalsIgnoreCase("photo")) {

                    //File upload Amazon S3
                    String photoFilePath = "";
                    String filename;
                    photoFilePath = bean.getFieldValue();
                    // Photo handling matches video but registers the name with "png". Unlike
                    // video, it has no null check on the field value before building the File.
                    if (uploadedFidList.get(bean.getFieldId()) == null) {
                        filename = nid + "_" + String.valueOf(bean.getFieldId());
                        // Example: nid 12, field 4, uid 45 and time T give "report-45-T-12_4.png".
                        filename = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + filename + ".png";

                        String photoPath = bean.getFieldValue();
                        File f1 = new File(photoPath);

                        // A photo that no longer exists is skipped without failing the report, as
                        // with video.
                        if (!f1.exists()) {
                            continue;
                        }

                        InfogeonUtil.saveToInternalStorage(photoFilePath);
                        String filePath1 = "apps.company.example/" + cmid + "/checkin-files/" + filename;

                        String uploadPath = "";
                        try {
                            File ufile = new File(photoFilePath);
                            PutObjectRequest por = new PutObjectRequest("YOUR_S3_BUCKET", filePath1, ufile);
                            s3.putObject(por);
                            uploadPath = "success";
                        } catch (Exception ex) {
                            uploadPath = "";
                            ex.printStackTrace();
                        }

                        if (!uploadPath.equals("")) {
                            //Insert File Name on database to not to upload Again
                            infogeonDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(bean.getFieldId()), filename);
                            //Register the uploaded file name and get its fid
                            String fid = "";
                            // "png" tells the registration call the file type, just as "mp4" does
                            // for video.
                            String fidResp = WebServiceUtil.callFilePathUploadWebservice(filename, "png", cookie, token);
                            fid = JSONUtil.parseJSONResponse(fidResp, "fid");
                            if (!fid.isEmpty() && !fid.equals("0")) {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(fid);
                                fieldData.put(String.valueOf(bean.getFieldId()), jsonArray);
                            } else {
                                isFailed = true;
                            }
                        } else {
                            isFailed = true;
                        }
                    } else {
                        //Its already Uploaded so no need to upload again but need fids
                        String fid = "";
                        String fidResp = WebServiceUtil.callFilePathUploadWebservice(uploadedFidList.get(bean.getFieldId()), "png", cookie, token);
                        fid = JSONUtil.parseJSONResponse(fidResp, "fid");
                        if (!fid.isEmpty() && !fid.equals("0")) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(fid);
                            fieldData.put(String.valueOf(bean.getFieldId()), jsonArray);
                        } else {
                            isFailed = true;
                        }
                    }
                } else if (bean.getFieldType().equalsIgnoreCase("voice")) {
                    // For voice the field value is a base name, and the file lives under the app's
                    // external voice directory, in a folder named after nid.
                    if (uploadedFidList.get(bean.getFieldId()) == null) {
                        String voicePath;
                        voicePath = bean.getFieldValue();
                        // Example: value "rec1" and nid 12 give <external voice dir>/12/rec1.mp3.
                        // Unlike photo and video there is no existence check, so a missing file
                        // reaches putObject.
                        String filePath = getExternalFilesDir(InfogeonUtil.VOICE_DIRECTORY_NAME) + File.separator + nid
                                + File.separator + voicePath + ".mp3";
                        File fi = new File(filePath);
                        String filename = nid + "_" + String.valueOf(bean.getFieldId());
                        filename = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + filename + ".mp3";
                        String voiceAWSPath = "apps.company.example/" + cmid + "/checkin-files/" + filename;
                        String message = "";
                        try {
                            // Any putObject exception leaves message empty, so the field is marked
                            // failed below.
                            PutObjectRequest por = new PutObjectRequest("YOUR_S3_BUCKET", voiceAWSPath, fi);
                            s3.putObject(por);
                            message = "success";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (!message.equals("")) {
                            //Insert File Name on database to not to upload Again
                            infogeonDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(bean.getFieldId()), filename);
                            String fid = "";
                            fid = WebServiceUtil.callFilePathUploadWebservice(filename, "mp3", cookie, token);
                            fid = JSONUtil.parseJSONResponse(fid, "fid");
                            if (!fid.isEmpty() && !fid.equals("0")) {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(fid);
                                fieldData.put(String.valueOf(bean.getFieldId()), jsonArray);
                            } else {
                                isFailed = true;
                            }
                        } else {
                            isFailed = true;
                        }
                    } else {
                        String fid = "";
                        String fidResp = WebServiceUtil.callFilePathUploadWebservice(uploadedFidList.get(bean.getFieldId()), "mp3", cookie, token);
                        fid = JSONUtil.parseJSONResponse(fidResp, "fid");
                        if (!fid.isEmpty() && !fid.equals("0")) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(fid);
                            fieldData.put(String.valueOf(bean.getFieldId()), jsonArray);
                        } else {
                            isFailed = true;
                        }
                    }
                }
            }


            // A single failed field stops the post. The report stays pending and is retried in a
            // later run, because runSids bars it for the rest of this run.
            if (!isFailed) {
                JSONObject object = null;

                //set fids and its other data to the full json
                object = new JSONObject();
                    // The posted body is {"data":{location, data, nid, guid, due_date, cust_guid,
                    // optional code_data and points_data}}. Latitude and longitude come from the
                    // report row, not the stored JSON.
                    JSONObject location = new JSONObject();
                    location.put("longitude", longitude);
                    location.put("latitude", latitude);
                    object.put("location", location);
                    object.put("data", fieldData);
                    object.put("nid", nid);
                    // getString throws when guid, due_date or cust_guid is missing. The report
                    // then stays pending, and the exception is reported.
                    object.put("guid", permanentData.getString("guid"));
                    object.put("due_date", permanentData.getString("due_date"));
                    object.put("cust_guid", permanentData.getString("cust_guid"));
                    if(permanentData.has("code_data")){
                        object.put("code_data",permanentData.getJSONArray("code_data"));
                    }

                // code_data and points_data are copied only when present, and they must be JSON
                // arrays.
                if(permanentData.has("points_data")){
                    object.put("points_data",permanentData.getJSONArray("points_data"));
                }
                // Wraps the body once more, so the server receives {"data":{...}}.
                JSONObject dataObject = new JSONObject();
                dataObject.put("data", object);

                //Upload JSon
                String url = "https://apps.company.example/infocapture/infoform_upload/retrieve";

                HttpClient client = new DefaultHttpClient();

                HttpResponse response;
                HttpPost postRequest = new HttpPost(url);
                StringEntity input = new StringEntity(dataObject.toString());

                input.setContentType(new BasicHeader("Content-Type",
                        "application/json"));

                postRequest.setEntity(input);

                postRequest.setHeader("X-CSRF-Token", token);
                postRequest.setHeader("Cookie", cookie);

                // A blocking POST on the report thread. Network errors jump to the catch below and
                // leave the report pending.
                response = client.execute(postRequest);
                String responseBody = EntityUtils.toString(response.getEntity());
                // If the body cannot be parsed, or lacks "sid", sid_res stays "0". If it lacks
                // "status", status keeps "FALSE". A missing "data" leaves message empty.
                String status = "FALSE", message = "", sid_res = "0";
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    status = jsonObject.getString("status");
                    sid_res = jsonObject.getString("sid");
                    try {
                        message = jsonObject.getString("data");
                    } catch (Exception ex) {
                        message = "";
                    }
                } catch (Exception ex) {
                    sid_res = "0";
                }


                // Example: {"status":"true","sid":"734"} stores status "1" and server sid 734. Any
                // answer whose status is true counts as uploaded unless its sid is "-1".
                if (status.equalsIgnoreCase("true") && !sid_res.equals("-1")) {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "1", "");
                } else if (status.equalsIgnoreCase("false") && sid_res.equals("-1")) {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "-1", message);
                } else if (status.equalsIgnoreCase("false") && sid_res.equals("-2")) {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "-2", "");
                }

                // The server sid is stored after every parsed or unparsed answer, "0" and negative
                // values included.
                infogeonDatabaseHandler.updateWebfromReportDataServerSid(String.valueOf(sid), sid_res);
                //Refresh outbox count
                outboxNotificationAction(1);

                // The report is no longer pending once its answer is stored above, so neither the
                // thread started here nor one with an older list posts it again. The new thread
                // runs alongside the one that called this method.
                List<WebformReportDataJSON> jsonReportList = getJSONReportList();
                if (jsonReportList.size() > 0) {
                    //Report Upload
                    setReportDataSynchronise(jsonReportList);
                }
            }
        } catch (final Exception e) {
            // Any exception here leaves the report pending and is sent to Analytics as non-fatal.
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e)).setFatal(false).build());
        }

        try {
            // The sid is given back on every path, posted, skipped or failed, so another
            // instance's run can claim it. runSids keeps it barred for the rest of this run.
            subMaps.remove(sid);
        } catch (Exception ex) {

        }

    }

    /**
     * New Account to upload on server
     */

    private void uploadAccountData(String json, int id) {
        // Result "1" deletes the pending row and sets the account's upload status to "0". Result
        // "2" keeps the row with status "2", which setAllPendingData then skips, and sets the
        // account to "1". A non-200 answer or an exception keeps "FALSE", changes nothing and
        // leaves the row for the next run.
        String url = "https://apps.company.example/infocapture/add_accounts/upload";
        String response = "FALSE";
        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);

            StringEntity entity = new StringEntity(json);
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));

            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);

            // The "result" field is read only from a 200 answer. A body without it throws, and
            // response stays "FALSE".
            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject json1 = new JSONObject(responseBody);
                response = json1.getString("result");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Any result other than "FALSE", including one that is neither "1" nor "2", still
            // triggers the outbox broadcast.
            if (!response.equalsIgnoreCase("FALSE")) {
                if (response.equals("1")) {
                    //Successful Upload
                    //Delete saved JSON from database to not to upload again
                    infogeonDatabaseHandler.deletePendingAccountData(String.valueOf(id));
                    // The pending row is deleted first, then the account row is updated with the
                    // same id.
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "0");
                } else if (response.equals("2")) {
                    // The row is kept but marked "2", so later runs skip it, and the account is
                    // set to "1".
                    infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                }
                // Tells any registered receiver that the outbox count may have changed.
                outboxNotificationAction(1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Account Address to upload on Server
     */
    private void uploadAddressData(String json, int id) {
        // Result "-1" deletes the pending address row, so the duplicate is not sent again, and
        // sets the account to "1". Result "0" changes nothing, so the row is sent again. Any
        // other result is taken as the server's address id: the pending row is deleted and the
        // id stored. No outbox broadcast is sent.
        String url = "https://apps.company.example/infocapture/add_accounts/address";
        // "FALSE" stays when the request fails or the status is not 200, and then nothing is
        // deleted.
        String response = "FALSE";
        try {
            HttpClient MyClient = new DefaultHttpClient();

            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json);
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));

            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);

            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject json1 = new JSONObject(responseBody);
                response = json1.getString("result");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Example: result "88" deletes the pending address row and stores 88 as the account's
            // address id. Result "0" keeps the row.
            if (!response.equalsIgnoreCase("FALSE")) {
                if (response.equals("-1")) {
                    infogeonDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                } else {
                    if (!response.equals("0")) {
                        //Successful Upload
                        //Delete saved JSON from database to not to upload again
                        infogeonDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));

                        infogeonDatabaseHandler.updateAccountAddressId(String.valueOf(id), response);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Account Profile Data to upload on Server
     */

    private void uploadAccountProfileData(String json, String guid) {
        // Only result "1" deletes the pending profile row, found by guid. Any other result keeps
        // it for the next run, and no broadcast is sent.
        String url = "https://apps.company.example/infocapture/accounts_field_data/upload";
        String response = "FALSE";
        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);

            StringEntity entity = new StringEntity(json);
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));

            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);

            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject json1 = new JSONObject(responseBody);
                response = json1.getString("result");
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (!response.equalsIgnoreCase("FALSE")) {
                // A 200 answer without "result" throws in the request block and leaves response at
                // "FALSE".
                if (response.equals("1")) {
                    //Successful Upload
                    //Delete saved JSON from database to not to upload again
                    infogeonDatabaseHandler.deletePendingAccountProfileData(guid);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Account Delete data to perform on server
     */
    private void uploadDeletedData(String json, String id) {
        // Only result "1" deletes the pending delete request. Anything else keeps it to be sent
        // again, and no broadcast is sent.
        String url = "https://apps.company.example/infocapture/account_delete/upload";
        String response = "FALSE";
        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);

            StringEntity entity = new StringEntity(json);

            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));

            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);

            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                JSONObject json1 = new JSONObject(responseBody);
                response = json1.getString("result");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (!response.equalsIgnoreCase("FALSE")) {
                // The same id string passed in identifies the row to remove.
                if (response.equals("1")) {
                    //Successful Upload
                    //Delete saved JSON from database to not to upload again
                    infogeonDatabaseHandler.deletePendingAccountDeleteData(id);
                }
            }
        } catch (Exception e) {

        }


    }


    /**
     * Decodes the file at the given path through its file descriptor. It returns null when the
     * file cannot be opened, or when the file cannot be decoded as an image.
     */
    public Bitmap convertBitmap(String file_Path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Gives the decoder a 32 KB scratch buffer, instead of letting it allocate its own.
        options.inTempStorage = new byte[32 * 1024];
        File file = new File(file_Path);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        // Decoding is tried only when the stream opened, and the finally block closes the stream
        // on every path.
        if (fs != null)
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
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

        // null for a missing file, a read error or undecodable data.
        return bitmap;
    }

    /**
     * Uses the profile call as a session check. WebServiceUtil leaves the HTTP status in its
     * static responseMessageCode. A 200 starts the uploads, a 401 or 403 tries a background login,
     * and any other code ends the run without uploading.
     */
    private void getUserData() {
        try {
            WebServiceUtil.callWebServicesUserProfile(cookie, token);
            // Reads a static field that the call above has just set, so other threads using
            // WebServiceUtil at the same time could change it between these two lines.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                setAllPendingData();

            } else if ((WebServiceUtil.responseMessageCode.equalsIgnoreCase("401"))
                    || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                // Without stored credentials an expired session cannot be renewed here, and
                // nothing is uploaded.
                if (!(userEmail.isEmpty()) && !(userPassword.isEmpty())) {
                    LoginBackground();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs in with the stored email and password. On a 200 it stores and adopts the new session,
     * registers for push if an id is stored, and then runs the uploads. Any other code or any
     * exception ends the run with no upload.
     */
    private void LoginBackground() {
        try {
            // The login address is the fixed base path followed by the login_url resource.
            String login_URL = "https://apps.company.example/infocapture/" + compnay_login_url;
            String response = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, login_URL);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                // session_name, sessid and token are read from the top level of the login answer.
                // uid comes from its nested "user" object.
                String session_name = JSONUtil.parseJSONResponse(response, "session_name");
                String sessid = JSONUtil.parseJSONResponse(response, "sessid");
                String token_login = JSONUtil.parseJSONResponse(response, "token");
                // Example: session_name "S" and sessid "I" give the cookie "S=I".
                String cookie_login = session_name + "=" + sessid;
                String uid = getUserId(response, "uid");
                // aborts the login when the uid is not numeric
                Integer.parseInt(uid);
                // Writes happen only after the uid check, so a failed login leaves the old session
                // in preferences.
                editSharedPreferences.putString("token", token_login);
                editSharedPreferences.putString("Cookie", cookie_login);
                editSharedPreferences.putBoolean("already_login", true);
                // commit writes synchronously, so the new session is on disk before any upload
                // uses it.
                editSharedPreferences.commit();


                String registrationID = sharedPreferences.getString("registration_id", "");
                // A push registration id is stored only by unshown code; without one the push
                // registration step is skipped.
                if (!registrationID.isEmpty()) {
                    WebServiceUtil.callWebServicesTopushNotification(cookie_login, token_login, "https://apps.company.example/infocapture/", registrationID);
                }
                // The static fields are updated, so every upload below and every running report
                // thread sends the new session.
                cookie = cookie_login;
                token = token_login;
                // Runs the same uploads a 200 session check would start.
                setAllPendingData();

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses {"user":{...}}. For "uid" it returns the uid as text, and a numeric uid 57 comes back
     * as "57". For "roles" it returns "true" when any role value equals "Company Admin" without
     * case, and "" otherwise. It also returns "" for input that is not an object, and for JSON
     * errors.
     */
    public String getUserId(String json, String paramId) {
        String uid = "";
        Object json2 = null;
        try {
            // The first parse only checks the value's type. The object is parsed again below for
            // use.
            json2 = new JSONTokener(json).nextValue();
            if (json2 instanceof JSONObject) {
                JSONObject myJsonObj = (JSONObject) new JSONTokener(json).nextValue();
                JSONObject dataObject = myJsonObj.getJSONObject("user");
                // A missing "user" or uid key throws a JSONException, which is caught, and "" is
                // returned.
                if (paramId.equalsIgnoreCase("uid")) {
                    uid = dataObject.getString(paramId);
                } else if (paramId.equalsIgnoreCase("roles")) {
                    JSONObject rolesObject = dataObject.getJSONObject(paramId);
                    Iterator<String> keys = rolesObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String values = rolesObject.getString(key);
                        if (values.equalsIgnoreCase("Company Admin")) {
                            uid = "true";
                            break;
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "" is the result for any other paramId as well.
        return uid;
    }
    
    /**
     * Module Feedback Data upload on server
     */

    private void getPendingModuleFeedbackJson() {
        // Collects every pending content row of one type into one {"data":[...]} batch. If any
        // stored row fails to parse, the whole batch is skipped for this run.
        try {
            // Type "0" selects module feedback rows. The other content methods use "1" to "4".
            String contentType = "0";
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeen = infogeonDatabaseHandler
                    .getAllContentJsonByType(contentType, "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                String json1 = contentPendingJsonBeen.get(i).getJson();
                // Each stored string is parsed, so the server receives objects rather than quoted
                // strings.
                jsonArray.put(new JSONObject(json1));
            }
            // Nothing is sent when there are no rows.
            if (!(contentPendingJsonBeen.size() == 0)) {
                final JSONObject json = new JSONObject();
                json.put("data", jsonArray);
                uploadModuleRatingJson(json, contentPendingJsonBeen);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts the batch synchronously. Only a 200 answer whose body has status "true" marks every
     * row of the batch sent and triggers the outbox broadcast. Otherwise all rows stay pending,
     * because the whole batch succeeds or fails together.
     */
    private void uploadModuleRatingJson(final JSONObject json, final ArrayList<ContentPendingJsonBean> contentPendingJsonBeen) {

        String url = "https://apps.company.example/infocapture/module_feedback/upload";
        String response = "";
        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            String responseCode = String.valueOf(statusCode);
            // response is only a marker that the status code was 200. The body itself is parsed
            // below.
            if (responseCode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json1 = new JSONObject(responseBody);
                // org.json's getString turns a boolean true into "true", so either form of the
                // value counts.
                if (json1.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                        //update for feedback
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeen.get(i).getSid());
                    }
                    // The broadcast is sent once per batch, not once per row.
                    outboxNotificationAction(1);
                }
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Module Points Data upload on server
     */

    private void getPendingModulePointsJson() {
        try {
            // Type "1" selects module points rows. The batch and success rules match feedback.
            String contentType = "1";
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeen = infogeonDatabaseHandler
                    .getAllContentJsonByType(contentType, "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                String json1 = contentPendingJsonBeen.get(i).getJson();
                jsonArray.put(new JSONObject(json1));
            }
            if (!(contentPendingJsonBeen.size() == 0)) {
                final JSONObject json = new JSONObject();
                json.put("data", jsonArray);
                uploadModulePointsJson(json, contentPendingJsonBeen);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as uploadModuleRatingJson, against the points endpoint.
     */
    private void uploadModulePointsJson(final JSONObject json, final ArrayList<ContentPendingJsonBean> contentPendingJsonBeen) {

        String url = "https://apps.company.example/infocapture/module_points/upload";
        String response = "";

        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json1 = new JSONObject(responseBody);
                // A 200 answer whose status is not "true" leaves every points row pending.
                if (json1.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                        //update for points
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeen.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Document metric JSON upload on server
     */

    private void getPendingDocumentMetricsJson() {
        try {
            // Type "2" selects document metric rows.
            String contentType = "2";
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeen = infogeonDatabaseHandler
                    .getAllContentJsonByType(contentType, "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                String json1 = contentPendingJsonBeen.get(i).getJson();
                jsonArray.put(new JSONObject(json1));
            }
            if (!(contentPendingJsonBeen.size() == 0)) {
                final JSONObject json = new JSONObject();
                json.put("data", jsonArray);
                uploadDocumentMetricsJson(json, contentPendingJsonBeen);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as the other batch uploads, except that success sends no outbox broadcast.
     */
    private void uploadDocumentMetricsJson(final JSONObject json, final ArrayList<ContentPendingJsonBean> contentPendingJsonBeen) {

        String url = "https://apps.company.example/infocapture/document_metrics/upload";
        String response = "";

        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json1 = new JSONObject(responseBody);
                // Only the row statuses change on success.
                if (json1.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                        //update for document metrics
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeen.get(i).getSid());
                    }
                }
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Module Quiz Data Upload on server
     */

    private void getPendingModuleQuizJson() {
        try {
            // Type "3" selects module quiz rows.
            String contentType = "3";
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeen = infogeonDatabaseHandler
                    .getAllContentJsonByType(contentType, "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                String json1 = contentPendingJsonBeen.get(i).getJson();
                jsonArray.put(new JSONObject(json1));
            }
            if (!(contentPendingJsonBeen.size() == 0)) {
                final JSONObject json = new JSONObject();
                json.put("data", jsonArray);
                uploadModuleQuizJson(json, contentPendingJsonBeen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other batch uploads. After marking the rows, it also flags the quizzes the server
     * reported as duplicates, before the outbox broadcast.
     */
    private void uploadModuleQuizJson(final JSONObject json, final ArrayList<ContentPendingJsonBean> contentPendingJsonBeen) {

        String url = "https://apps.company.example/infocapture/module_quiz/upload";
        String response = "";
        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json1 = new JSONObject(responseBody);
                if (json1.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                        //update for quiz
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeen.get(i).getSid());
                    }
                    // Runs after every row is marked sent, so a duplicate quiz row receives both
                    // updates, the failure status last.
                    updateQuizFailedStatus(json1, contentPendingJsonBeen);
                    outboxNotificationAction(1);
                }
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * For each entry in the answer's "dup_quiz" array, finds pending rows whose stored JSON text
     * equals the entry's serialized form, and gives them failure status. It also records mid,
     * quiz_id and taken_time from the entry's "header" for the duplicate update.
     */
    private void updateQuizFailedStatus(JSONObject json, ArrayList<ContentPendingJsonBean> contentPendingJsonBeen) {

        try {
            // An answer without "dup_quiz" throws here, and nothing more happens.
            JSONArray jsonArray = json.getJSONArray("dup_quiz");
            List<HTMLScoreInfoDataBean> htmlScoreInfoDataBeenList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String tmpJson = jsonArray.getJSONObject(i).toString();
                for (int j = 0; j < contentPendingJsonBeen.size(); j++) {
                    String itemJson = contentPendingJsonBeen.get(j).getJson();
                    // The match is an exact string comparison, so key order and formatting must be
                    // identical for a row to match.
                    if (itemJson.equals(tmpJson)) {
                        infogeonDatabaseHandler.updateContentJsonFailureStatus(contentPendingJsonBeen.get(j).getSid());

                        JSONObject tempJsonObject = new JSONObject(tmpJson);
                        HTMLScoreInfoDataBean htmlScoreInfoDataBeen = new HTMLScoreInfoDataBean();
                        // A matching entry without "header", "mid", "quiz_id" or "taken_time"
                        // throws and ends the scan.
                        htmlScoreInfoDataBeen.setMid(tempJsonObject.getJSONObject("header").getString("mid"));
                        htmlScoreInfoDataBeen.setDocid(tempJsonObject.getJSONObject("header").getString("quiz_id"));
                        htmlScoreInfoDataBeen.setTaken_date(tempJsonObject.getJSONObject("header").getString("taken_time"));
                        htmlScoreInfoDataBeenList.add(htmlScoreInfoDataBeen);
                    }
                }
                // The call sits inside the outer loop, and the list keeps growing. Example: two
                // duplicate entries that each match one row give one call with one bean, then one
                // with both.
                if (htmlScoreInfoDataBeenList.size() > 0) {
                    infogeonDatabaseHandler.updateQuizHTMLTrainingDuplicateStatus(htmlScoreInfoDataBeenList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets S3 credentials from a Cognito identity pool in the AP_SOUTHEAST_1 region, and hands the
     * provider on to build the client.
     */
    public void credentialsProvider() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.AP_SOUTHEAST_1 // Region
        );
        setAmazonS3Client(credentialsProvider);
    }

    /**
     * Builds the S3 client used by the report uploads. It uses HTTPS, up to three retries,
     * connection and socket timeouts of 501,000 ms (501 seconds) each, region AP_SOUTHEAST_1 and
     * transfer acceleration.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        ClientConfiguration clientConfiguration = new ClientConfiguration();

        // The SDK retries a failed request up to three more times before it throws.
        clientConfiguration.setMaxErrorRetry(3);
        // Large video files may take long on slow links, and each timeout is 501 seconds.
        clientConfiguration.setConnectionTimeout(501 * 1000);
        clientConfiguration.setSocketTimeout(501 * 1000);
        clientConfiguration.setProtocol(Protocol.HTTPS);
        s3 = new AmazonS3Client(credentialsProvider, clientConfiguration);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        // Acceleration sends requests to the bucket's accelerate endpoint, so it has to be enabled
        // on that bucket.
        S3ClientOptions options = S3ClientOptions.builder().setAccelerateModeEnabled(true).build();

        s3.setS3ClientOptions(options);
    }

    /**
     * Sends every pending chat row. Rows with a photo name upload the image to Firebase Storage
     * first, and the message is written only once that upload succeeds. Other rows are written at
     * once with no photo.
     */
    private void pendingChatListUploaded() {
        try {
            ArrayList<ModuleChatDataBean> moduleChatDataBeanList = infogeonDatabaseHandler.getAllPendingUploadChatList();
            for (int i = 0; i < moduleChatDataBeanList.size(); i++) {
                // Both a null and an empty photo name mean a text-only message.
                if (moduleChatDataBeanList.get(i).getPhotoURL() != null && !moduleChatDataBeanList.get(i).getPhotoURL().isEmpty()) {
                    offlinePhotoChatUpload(moduleChatDataBeanList.get(i));
                } else {
                    offlineWithoutPhotoChatUpload(moduleChatDataBeanList.get(i), "");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one chat row under channels/<firebase id>/replies when it is a reply ("1"), and under
     * channels/<firebase id>/messages otherwise. The local row gets the new key and photo
     * reference right after the write starts, without waiting for it to finish.
     */
    private void offlineWithoutPhotoChatUpload(ModuleChatDataBean moduleChatDataBean, String downloadUrlString) {
        try {
            DatabaseReference mFirebaseRefs = FirebaseDatabase.getInstance().getReference();
            // Replies also carry the message id of the message they answer.
            if (moduleChatDataBean.getIsReply().equals("1")) {
                DatabaseReference databaseReferenceReplies = mFirebaseRefs.child("channels")
                        .child(moduleChatDataBean.getFirebaseId()).child("replies");

                ModuleChatDataBean sendObjectBean = new ModuleChatDataBean();
                // The timestamp is the upload time, not the time the message was written offline.
                sendObjectBean.setTimestamp(InfogeonUtil.getUnixTime());
                sendObjectBean.setText(moduleChatDataBean.getText());
                sendObjectBean.setSenderName(moduleChatDataBean.getSenderName());
                sendObjectBean.setSenderId(moduleChatDataBean.getSenderId());
                sendObjectBean.setMessageId(moduleChatDataBean.getMessageId());
                if (!downloadUrlString.isEmpty()) {
                    sendObjectBean.setPhotoURL(downloadUrlString);
                }


                // push() makes the key on the device, so it is known before the write reaches the
                // server.
                DatabaseReference ref1 = databaseReferenceReplies.getRef().push();
                String keys = ref1.getKey();
                databaseReferenceReplies.child(keys).setValue(sendObjectBean);
                // Stores the new key and photo reference against the local key, so the row is no
                // longer pending.
                infogeonDatabaseHandler.updateModuleChatData(moduleChatDataBean.getKeyId(), keys, downloadUrlString);
                // Broadcasts the old local key and the new Firebase key.
                moduleChatUploadNotificationAction(moduleChatDataBean.getKeyId(), keys);
            } else {
                DatabaseReference databaseReference = mFirebaseRefs.child("channels")
                        .child(moduleChatDataBean.getFirebaseId()).child("messages");

                ModuleChatDataBean chat = new ModuleChatDataBean();
                chat.setTimestamp(InfogeonUtil.getUnixTime());
                chat.setText(moduleChatDataBean.getText());
                chat.setSenderName(moduleChatDataBean.getSenderName());
                chat.setSenderId(moduleChatDataBean.getSenderId());
                if (!downloadUrlString.isEmpty()) {
                    chat.setPhotoURL(downloadUrlString);
                }

                DatabaseReference ref = databaseReference.push();
                String key = ref.getKey();
                databaseReference.child(key).setValue(chat);
                // Only top-level messages update the chat room's last access key. Replies leave it
                // as it is.
                ModuleChatRoomActivity.lastAccessKey = key;
                infogeonDatabaseHandler.updateModuleChatData(moduleChatDataBean.getKeyId(), key, downloadUrlString);
                moduleChatUploadNotificationAction(moduleChatDataBean.getKeyId(), key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * getPhotoURL() is both the file name under <external files>/Garmevo/ChatImages and the object
     * path in Firebase Storage. The upload starts on the main looper, so it can still be running
     * after onHandleWork returns. On failure the row is not updated.
     */
    private void offlinePhotoChatUpload(final ModuleChatDataBean moduleChatDataBean) {
        try {
            // The photo name is used as both the Storage path and the local file name.
            final StorageReference storageRef = storage.getReference().child(moduleChatDataBean.getPhotoURL());
            File mediaStorageDir = new File(getExternalFilesDir("Garmevo"), "/ChatImages");
            File intentPhotoFile = new File(mediaStorageDir, moduleChatDataBean.getPhotoURL());
            final Uri filePath = Uri.fromFile(intentPhotoFile);
            // The upload task and its listeners are created on the main thread.
            Handler h = new Handler(getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    storageRef.putFile(filePath)
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    //if image is uploaded successfully
                                    //you will get an image url
                                    String downloadUrl = taskSnapshot.getMetadata().getReference().toString();
                                    //Send the chat message with the image reference
                                    offlineWithoutPhotoChatUpload(moduleChatDataBean, downloadUrl);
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

    /*Lead information Data*/

    private void getPendingLeadDataJson() {
        // Sends every pending lead in one {"data":[...]} request. If any stored JSON fails to
        // parse, nothing is sent this run.
        try {
            List<AccountPendingBean> leads_data = infogeonDatabaseHandler.getAllPendingLeads();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < leads_data.size(); i++) {
                String json1 = leads_data.get(i).getJson();
                jsonArray.put(new JSONObject(json1));
            }
            // Nothing is posted when there are no pending leads.
            if (!(leads_data.size() == 0)) {
                final JSONObject json = new JSONObject();
                json.put("data", jsonArray);
                uploadLeadDataJson(json, leads_data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the lead batch. A 200 answer with status "true" supplies one cid and one mid, and they
     * are applied to every lead in the batch. Any other answer keeps all leads pending.
     */
    private void uploadLeadDataJson(final JSONObject json, final List<AccountPendingBean> leads_data) {

        String url = "https://apps.company.example/infocapture/lead_info/upload", status = "FALSE";
        String response = "";
        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            // The body is trimmed before being stored as response, so a body of only whitespace
            // counts as empty and is not parsed.
            String responseBody = EntityUtils.toString(httpResponse.getEntity()).trim();
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                response = responseBody;
            }

            if (!response.isEmpty()) {
                JSONObject json1 = new JSONObject(responseBody);
                status = json1.getString("status");

                if (status.equals("true")) {
                    // A success answer without "cid" or "mid" throws, and no lead is updated.
                    String cid = json1.getString("cid");
                    String mid = json1.getString("mid");
                    for (int i = 0; i < leads_data.size(); i++) {
                        // Each lead's pending row is deleted by guid, then the lead is stored with
                        // the server's cid and mid.
                        infogeonDatabaseHandler.deletePendingAccountDataByGuid(leads_data.get(i).getGuid());
                        infogeonDatabaseHandler.updateLeadUploadStatus(cid, mid, leads_data.get(i).getGuid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*Lead action information Data*/

    private void getPendingLeadActionDataJson() {
        try {
            List<AccountPendingBean> leads_action_data = infogeonDatabaseHandler.getAllPendingActionLeads();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < leads_action_data.size(); i++) {
                String json1 = leads_action_data.get(i).getJson();
                jsonArray.put(new JSONObject(json1));
            }
            if (!(leads_action_data.size() == 0)) {
                final JSONObject json = new JSONObject();
                json.put("data", jsonArray);
                uploadLeadActionDataJson(json, leads_action_data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts every pending lead action together. Only an "output" of "true" in a 200 answer deletes
     * the rows, by id. Nothing else changes, and no broadcast is sent.
     */
    private void uploadLeadActionDataJson(final JSONObject json, final List<AccountPendingBean> leads_action_data) {

        try {
            String url = "https://apps.company.example/infocapture/leads_action_data/upload";
            String response = "";

            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            // Trimmed as for leads, so a blank body is treated as no answer.
            String responseBody = EntityUtils.toString(httpResponse.getEntity()).trim();
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                response = responseBody;
            }

            if (!response.isEmpty()) {

                JSONObject json1 = new JSONObject(responseBody);
                // A body without "output" throws, and the rows stay pending.
                String output = json1.getString("output");

                if (output.equals("true")) {
                    for (int i = 0; i < leads_action_data.size(); i++) {
                        infogeonDatabaseHandler.deletePendingLeadActionDataById(String.valueOf(leads_action_data.get(i).getId()));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Module SCORM JSON upload on server
     */

    private void getPendingModuleScormJson() {
        // Unlike the other content types, SCORM rows are sent one request per row, so one failure
        // leaves only that row pending.
        try {
            String contentType = "4";
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeen = infogeonDatabaseHandler
                    .getAllContentJsonByType(contentType, "");
            for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                String json1 = contentPendingJsonBeen.get(i).getJson();
                final JSONObject json = new JSONObject();
                // The stored JSON goes in as a string, so the body is {"data":"<escaped JSON>"}
                // rather than a nested object.
                json.put("data", json1);
                // subList(i, i + 1) wrapped in a new list passes just this row, so only it is
                // marked on success.
                uploadModuleScormJson(json, new ArrayList<ContentPendingJsonBean>(contentPendingJsonBeen.subList(i, i + 1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a single SCORM row. Success needs a 200 answer with status "Success" exactly, in this
     * case; it then marks the row sent and broadcasts.
     */
    private void uploadModuleScormJson(final JSONObject json, final ArrayList<ContentPendingJsonBean> contentPendingJsonBeen) {

        String url = "https://apps.company.example/trainings/store_sco_data/upload";
        String response = "";
        try {
            HttpClient MyClient = new DefaultHttpClient();
            HttpPost myConnection = new HttpPost(url);
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            myConnection.setEntity(entity);
            myConnection.setHeader("X-CSRF-Token", token);
            myConnection.setHeader("Cookie", cookie);
            HttpResponse httpResponse = null;
            httpResponse = MyClient.execute(myConnection);
            String responseBody = EntityUtils.toString(httpResponse
                    .getEntity());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String responseCode = String.valueOf(statusCode);
            if (responseCode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json1 = new JSONObject(responseBody);
                // A "true" status, as used by the other content endpoints, does not count as
                // success here.
                if (json1.getString("status").equals("Success")) {
                    for (int i = 0; i < contentPendingJsonBeen.size(); i++) {
                        //update for SCORM
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeen.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*Notification for chat*/
    public void moduleChatUploadNotificationAction(String oldKey, String newKey) {
        // The intent has no target component, so any receiver registered for this action and the
        // default category gets both keys. It can then replace the local key with the Firebase
        // key.
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("oldKey", oldKey);
        intent.putExtra("newKey", newKey);
        sendBroadcast(intent);
    }


    //    Notifications action for outbox
    public void outboxNotificationAction(int status) {
        // The outbox broadcast is sent with no target component; every call in this class passes 1
        // as the "Success" value.
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_OUTBOX_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", status);
        sendBroadcast(intent);
    }

    /*------------------------- Instant Notification code --------------------------*/


    private void getAllInstantNotifications() {
        // Runs on the main looper, so the database reads below also run there. For each alert id,
        // a listener is added on InstantAlerts/<id>/<uid>, ordered by key and starting at the
        // last stored entry's chat id. This happens only when the alert is not muted and at least
        // one entry is stored. The last run's listeners are removed first.
        Handler h = new Handler(getMainLooper());
        // Firebase listeners must be added and removed on one thread, and the main looper is used
        // for that.
        h.post(new Runnable() {
            public void run() {
                // Removes the listener stored by the previous run from each query it was added to,
                // so alerts are not handled twice.
                for (int i = 0; i < alertQueries.size(); i++) {
                    alertQueries.get(i).removeEventListener(alertListener);
                }
                alertQueries.clear();
                // alertListener is static, while instantAlertListener belongs to this instance.
                // Storing it lets a later instance remove exactly this object.
                alertListener = instantAlertListener;
                ArrayList<String> firebaseIds = infogeonDatabaseHandler.getAllInstantAlertFirebaseIds();
                for (int i = 0; i < firebaseIds.size(); i++) {
                    // The uid path segment keeps each user's alerts separate.
                    String uid = sharedPreferences.getString("uid", "");
                    String firebaseId = firebaseIds.get(i);
                    // The listener sets currentFirebaseId again from each event's path, so the
                    // value set here lasts only until the next event.
                    currentFirebaseId = firebaseId;
                    DatabaseReference mFirebaseRefsTemp = FirebaseDatabase.getInstance().getReference().child("InstantAlerts").child(firebaseId).child(uid);
                    ArrayList<InstantAlertBean> instantAlertBeanArrayList = infogeonDatabaseHandler.getAllInstantAlerts(firebaseId);

                    //get only if its not muted
                    if (instantAlertBeanArrayList.get(0).getMuteStatus().equals("0")) {
                        ArrayList<InstantAlertDataBean> instantAlertDataBeanArrayList = infogeonDatabaseHandler.getAllInstantAlertData(firebaseId, "");
                        int counts = instantAlertDataBeanArrayList.size();
                        // An alert with no stored entries gets no listener, because there is no
                        // key to start from.
                        if (instantAlertDataBeanArrayList.size() > 0) {
                            // startAt is inclusive, so the last stored entry arrives again.
                            // onChildAdded ignores it because its chat id is already stored.
                            String lastChatId = instantAlertDataBeanArrayList.get(counts - 1).getChatId();
                            Query alertQuery = mFirebaseRefsTemp.orderByKey().startAt(lastChatId);
                            alertQuery.addChildEventListener(instantAlertListener);
                            alertQueries.add(alertQuery);
                        }
                        // Example: a run with two unmuted alerts raises the id from 22 to 24.
                        // Notifications after that run use a new id and do not replace earlier
                        // ones.
                        NOTIFICATION_ID++;
                    }
                }
            }
        });
    }

    /**
     * Stores each new child of type "exceptions" as an unread alert and posts a notification with
     * the unread count. The same listener object serves every alert id and files each event under
     * the alert id of the path it arrived on.
     */
    ChildEventListener instantAlertListener = new ChildEventListener() {
        // Called once for each existing child at or after the start key, and again for each new
        // child.
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            try {
                // The path is InstantAlerts/<id>/<uid>/<key>: the parent is the uid node, and its
                // parent is the alert id node.
                currentFirebaseId = dataSnapshot.getRef().getParent().getParent().getKey();
                String id = dataSnapshot.getKey();
                // The cast assumes each child is a map. A scalar child throws, and the event is
                // ignored.
                Map snapValue = (Map) dataSnapshot.getValue();
                String message = (String) snapValue.get("message");
                String time = "0";
                long t = 0;
                Object tempTime = snapValue.get("time");
                // Time and uid may be stored as numbers or as text, and both forms are saved as
                // text. A value of any other type leaves that field unset.
                if (tempTime instanceof Long) {
                    t = (Long) tempTime;
                } else if (tempTime instanceof String) {
                    time = (String) tempTime;
                }
                String type = (String) snapValue.get("type");
                String uid = "0";
                long u = 0;
                Object tempUid = snapValue.get("uid");
                if (tempUid instanceof Long) {
                    u = (Long) tempUid;
                } else if (tempUid instanceof String) {
                    uid = (String) tempUid;
                }


                // An existing row with this alert id and chat id means the entry is already
                // stored, as happens for the start key.
                ArrayList<InstantAlertDataBean> instantAlertDataBeanArrayList = infogeonDatabaseHandler.getAllInstantAlertData(currentFirebaseId, id);
                // Only new entries are stored and can trigger a notification.
                if (instantAlertDataBeanArrayList.size() == 0) {
                    ArrayList<InstantAlertDataBean> instantAlertDataBeanArrayList1 = new ArrayList<>();
                    InstantAlertDataBean instantAlertDataBean = new InstantAlertDataBean();
                    instantAlertDataBean.setFirebaseId(currentFirebaseId);
                    instantAlertDataBean.setChatId(id);
                    instantAlertDataBean.setMessage(message);
                    if (tempTime instanceof Long) {
                        instantAlertDataBean.setTime(String.valueOf(t));
                    } else if (tempTime instanceof String) {
                        instantAlertDataBean.setTime(time);
                    }

                    instantAlertDataBean.setType(type);

                    if (tempUid instanceof Long) {
                        instantAlertDataBean.setUid(String.valueOf(u));
                    } else if (tempUid instanceof String) {
                        instantAlertDataBean.setUid(uid);
                    }
                    instantAlertDataBean.setViewedTime("0");
                    // Only "exceptions" entries are stored. Other types insert an empty list, but
                    // the unread check below still runs.
                    if (type.equals("exceptions")) {
                        instantAlertDataBeanArrayList1.add(instantAlertDataBean);
                    }

                    // viewedTime "0" marks the entry unread for the count below.
                    infogeonDatabaseHandler.insertAllInstantAlertData(instantAlertDataBeanArrayList1);
                    // The count includes earlier unread entries, not only this one.
                    int unread = infogeonDatabaseHandler.getUnreadAlertCount(currentFirebaseId);
                    //Send notification to user
                    if (unread > 0) {
                        ArrayList<InstantAlertBean> instantAlertBeanArrayList = infogeonDatabaseHandler.getAllInstantAlerts(currentFirebaseId);
                        // Example: 3 unread in an alert titled "Sales" shows "3 notifications from
                        // Sales", with the channel named "Sales".
                        sendNotification(unread + " notifications from " + instantAlertBeanArrayList.get(0).getTitle(), instantAlertBeanArrayList.get(0).getTitle());
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Changes, removals, moves and cancellations are ignored, so the local store keeps only
        // additions.
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Posts a high-importance notification whose tap opens the launcher activity, with the current
     * alert id as an extra.
     */
    void sendNotification(String msg, String title) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        try {
            // The activity class name comes from the filename_launcher string resource, so the
            // library does not depend on the app's activity class.
            intent = new Intent(ctx, Class.forName(ctx.getString(R.string.filename_launcher)));
            intent.putExtra("currentFirebaseId", currentFirebaseId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. Every shown notification then opens with the latest alert id.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The sound is set on the builder, which takes effect below API 26. From API 26 the
        // channel controls sound.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle("Instant Alert")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setSound(alarmSound);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        // A channel is required from API 26, and all alerts share the one id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 0, 0, 100});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // A notification with the same id replaces the one already shown, so within a run each
        // newer alert replaces the previous one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}

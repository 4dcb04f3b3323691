/*
 * Tests the offline upload services ConnectionPushDataToSever and JobIntentConnectionService by
 * seeding local SQLite tables directly, running a service's onHandleWork on the test thread and
 * then checking the backend's recorded requests, the rows afterwards and the outbox broadcast.
 * setUp signs in and stores a fresh cmid for each test, so files under the S3 folder of one test
 * are not seen by another. value reads the first column of the first row or null, which is how the
 * tests see that a pending row was removed. Some report uploads end after onHandleWork returns, so
 * tests wait on row states and settle the backend before asserting.
 */
package garmevo.infogeonlib.Activity;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineUploadTest {

    /**
     * Action of the broadcast a run sends to the outbox; outboxSent looks for it with Success set
     * to 1.
     */
    private static final String OUTBOX = "garmevo.infogeon.intent.action.DATA_PROCESS_OUTBOX_RESPONSE";
    private Application app;
    private SharedPreferences preferences;
    private SQLiteDatabase db;
    private String cmid;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        preferences = Backend.signIn(app);
        // nanoTime makes the cmid, and so the S3 folder built from it, different in every test.
        cmid = "tC" + System.nanoTime();
        preferences.edit().putString("cmid", cmid).commit();
        db = new InfogeonDatabaseHandler(app).getWritableDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Lets work still running from the last service run end, so its requests and writes do not
        // land in the next test's reset backend.
        Backend.settle();
    }

    private void sql(String sql, Object... args) {
        db.execSQL(sql, args);
    }

    private String value(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        // moveToFirst is false when there are no rows, giving null; only the first column of the
        // first row is read.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private void push() {
        // onHandleWork is called directly on a newly created service, so the work runs without
        // going through the JobScheduler.
        Robolectric.buildService(ConnectionPushDataToSever.class).create().get().onHandleWork(new Intent());
    }

    private void connect() {
        Robolectric.buildService(JobIntentConnectionService.class).create().get().onHandleWork(new Intent());
    }

    private void report(int sid, int nid, String guid, String data) {
        // Latitude and longitude are fixed; guid, due_date, cust_guid and the answers sit under
        // data in fullJson, and that data object is what a post sends.
        sql("INSERT INTO webform_report (sid, nid, fullJson, latitude, longitude) VALUES (?, ?, ?, '18.5', '73.8')", sid, nid,
                "{\"data\":{\"guid\":\"" + guid + "\",\"due_date\":\"0\",\"cust_guid\":\"c-" + guid + "\",\"data\":" + data + "}}");
    }

    // Pending reports sid from..to, each with its own guid "many-<sid>".
    private void reports(int from, int to) {
        for (int sid = from; sid <= to; sid++) {
            // Every one of these uses form nid 61 and answers field 4 with "n" followed by the
            // sid.
            report(sid, 61, "many-" + sid, "{\"4\":\"n" + sid + "\"}");
        }
    }

    // How many times the report with this guid was posted.
    private static int posts(String guid) throws Exception {
        JSONArray posts = Backend.received("infoform_upload/retrieve");
        int count = 0;
        for (int i = 0; i < posts.length(); i++) {
            // Compares body.data.guid of each recorded post; the refused report has an empty guid,
            // so posts("") counts it.
            count += posts.getJSONObject(i).getJSONObject("body").getJSONObject("data").getString("guid").equals(guid) ? 1 : 0;
        }
        return count;
    }

    // Once the run's threads have ended: each of those reports was posted once and kept the server sid of that answer;
    // the report at sid refused (no guid, which the server refuses) was posted once too and is still pending.
    private void assertPostedOnce(int refused, int from, int to) throws Exception {
        Backend.settle();
        // The report without a guid was posted exactly once even though the server refused it.
        assertEquals(1, posts(""));
        // Its status stays 0, so the refused report is still pending.
        assertEquals("0", value("SELECT status FROM webform_report WHERE sid=?", String.valueOf(refused)));
        for (int sid = from; sid <= to; sid++) {
            assertEquals("many-" + sid, 1, posts("many-" + sid));
            assertEquals("1", value("SELECT duplicate_status FROM webform_report WHERE sid=?", String.valueOf(sid)));
            // server_sid must be all digits, so neither the "-1" nor the "-2" reply is accepted
            // here.
            assertTrue(value("SELECT server_sid FROM webform_report WHERE sid=?", String.valueOf(sid)).matches("\\d+"));
        }
    }

    private void field(int sid, int fieldId, String type, String value) {
        sql("INSERT INTO report_field (sid, fieldId, fieldType, fieldValue) VALUES (?, ?, ?, ?)", sid, fieldId, type, value);
    }

    private File file(String name) throws Exception {
        // The file gets real content in the cache dir, so an upload has bytes to read.
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("bytes of " + name).getBytes("UTF-8"));
        out.close();
        return file;
    }

    private File s3Folder() {
        // The folder under java.io.tmpdir where S3 objects for this cmid end up; tests count the
        // files in it.
        return new File(System.getProperty("java.io.tmpdir"), "s3/example-bucket/apps.company.example/" + cmid + "/checkin-files");
    }

    private void waitForValue(final String expected, final String sql, final String... args) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(value(sql, args));
            }
        });
    }

    private boolean outboxSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only a broadcast with Success equal to 1 counts; a missing extra reads as 0.
            if (OUTBOX.equals(intent.getAction()) && intent.getIntExtra("Success", 0) == 1) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> firebase(String path) {
        // A one-element array lets the anonymous listener hand the value back to this method.
        final Object[] value = new Object[1];
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String key : path.split("/")) {
            reference = reference.child(key);
        }
        // The single value event is delivered on the main looper, so idling it below fills
        // value[0] before it is returned.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return (Map<String, Object>) value[0];
    }

    /** ConnectionPushDataToSever: enqueueWork queues job 2; its run uploads a pending account and feedback, updates the rows, tells the outbox. */
    @Test
    public void pushDataToServerUploadsPendingAccountAndFeedback() throws Exception {
        ConnectionPushDataToSever.enqueueWork(app, new Intent());
        // enqueueWork schedules this service as job id 2.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2);
        assertEquals(ConnectionPushDataToSever.class.getName(), job.getService().getClassName());
        sql("INSERT INTO pending_account (id, guid, json) VALUES (1, 'acc-1', '{\"guid\":\"acc-1\",\"name\":\"Acme\"}')");
        // An upload_status of 1 on the account marks it as not yet uploaded; after the push it
        // reads 0.
        sql("INSERT INTO account (id, upload_status) VALUES (1, '1')");
        sql("INSERT INTO content_pending (ref_id, type, json) VALUES ('5', '0', '{\"mid\":\"5\",\"rating\":\"4\"}')");

        push();

        assertEquals("Acme", Backend.received("add_accounts/upload").getJSONObject(0).getJSONObject("body").getString("name"));
        assertEquals("4", Backend.received("module_feedback/upload").getJSONObject(0).getJSONObject("body")
                .getJSONArray("data").getJSONObject(0).getString("rating"));
        // A successful upload removes the pending_account row, so no id is left.
        assertNull(value("SELECT id FROM pending_account"));
        assertEquals("0", value("SELECT upload_status FROM account WHERE id=1"));
        // The feedback row is kept, with its status set to 1.
        assertEquals("1", value("SELECT status FROM content_pending"));
        assertTrue(outboxSent());
    }

    /** JobIntentConnectionService: start queues job 1000; its run posts each pending report once, a refused one too, stores the server sid, tells the outbox. */
    @Test
    public void jobIntentServiceStartUploadsPendingReport() throws Exception {
        JobIntentConnectionService.start(app);
        // start schedules this service as job id 1000.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000);
        assertEquals(JobIntentConnectionService.class.getName(), job.getService().getClassName());
        report(1, 62, "rep-1", "{\"4\":\"All clear\"}");
        field(1, 4, "text", "All clear");
        // Sid 2 has an empty guid, which the server refuses.
        report(2, 61, "", "{\"4\":\"no guid\"}");
        reports(3, 6);

        connect();

        // Five reports end with status 1, sid 1 and sids 3 to 6, while the refused sid 2 stays at
        // 0.
        waitForValue("5", "SELECT COUNT(*) FROM webform_report WHERE status='1'");
        assertPostedOnce(2, 3, 6);
        JSONObject posted = Backend.received("infoform_upload/retrieve").getJSONObject(0).getJSONObject("body").getJSONObject("data");
        assertEquals("rep-1", posted.getString("guid"));
        assertEquals("All clear", posted.getJSONObject("data").getString("4"));
        // Sid 1 was posted first and its server sid 1001 was stored.
        assertEquals("1001", value("SELECT server_sid FROM webform_report WHERE sid=1"));
        assertTrue(outboxSent());
    }

    /** A stale session without a stored username uploads nothing (the one login is signIn's); with it, each service logs in, stores and uses the new session. */
    @Test
    public void staleSessionLogsInAgainOnlyWithStoredCredentials() throws Exception {
        // A stale cookie and token make a new login necessary; the blank username leaves the first
        // run nothing to log in with.
        preferences.edit().putString("Cookie", "SESSold=stale").putString("token", "stale").putString("username", "")
                .putString("registration_id", "device-1").commit();
        sql("INSERT INTO pending_account_profile (guid, json) VALUES ('prof-1', '{\"guid\":\"prof-1\",\"phone\":\"555\"}')");

        push();

        // The one login is signIn's from setUp: the push made none and uploaded no profile, which
        // stays pending.
        assertEquals(1, Backend.received("user/login").length());
        assertEquals(0, Backend.received("accounts_field_data/upload").length());
        assertEquals("prof-1", value("SELECT guid FROM pending_account_profile"));

        // With the username stored, the next run logs in, saves the new session and uploads the
        // profile.
        preferences.edit().putString("username", Backend.USER).commit();
        push();

        JSONArray logins = Backend.received("user/login");
        assertEquals(2, logins.length());
        JSONObject login = logins.getJSONObject(1).getJSONObject("body");
        assertEquals(Backend.USER, login.getString("username"));
        String cookie = preferences.getString("Cookie", "");
        assertTrue(cookie.startsWith("SESS"));
        // Cookie and token are both replaced, and already_login is set.
        assertNotEquals("SESSold=stale", cookie);
        assertNotEquals("stale", preferences.getString("token", "stale"));
        assertTrue(preferences.getBoolean("already_login", false));
        // The stored registration_id is sent to push_notifications after the new login.
        assertEquals("device-1", Backend.received("push_notifications").getJSONObject(0).getJSONObject("body").getString("token"));
        JSONArray uploads = Backend.received("accounts_field_data/upload");
        assertEquals(1, uploads.length());
        // 200 is the recorded reply status of the profile upload.
        assertEquals(200, uploads.getJSONObject(0).getInt("status"));
        assertNull(value("SELECT guid FROM pending_account_profile"));

        // The session is made stale again, so JobIntentConnectionService has to log in on its own,
        // the third login.
        preferences.edit().putString("Cookie", "SESSold=stale").putString("token", "stale").commit();
        sql("INSERT INTO pending_account_profile (guid, json) VALUES ('prof-2', '{\"guid\":\"prof-2\"}')");
        connect();

        assertEquals(3, Backend.received("user/login").length());
        assertEquals(200, Backend.received("accounts_field_data/upload").getJSONObject(1).getInt("status"));
        assertNull(value("SELECT guid FROM pending_account_profile"));
    }

    /** Report replies: new sid, "-1" duplicate guid with message, "-2" unknown form, each report posted once, a refused one too; a photo goes to S3 and its fid into the report, a missing one is skipped. */
    @Test
    public void reportsStoreServerSidDuplicateStatesAndPhotoFids() throws Exception {
        File photo = file("photo-1.png");
        // A path that is never created, for a photo field whose file is missing.
        String missing = new File(app.getCacheDir(), "gone.png").getPath();
        report(1, 61, "g-1", "{\"4\":\"ok\",\"5\":\"" + photo.getPath() + "\",\"6\":\"" + missing + "\"}");
        field(1, 4, "text", "ok");
        field(1, 5, "photo", photo.getPath());
        field(1, 6, "photo", missing);
        // Sid 2 repeats guid g-1, sid 3 uses nid 99 for which the server has no form, and sid 4
        // has no guid.
        report(2, 61, "g-1", "{\"4\":\"again\"}");
        report(3, 99, "g-3", "{\"4\":\"no form\"}");
        report(4, 61, "", "{\"4\":\"no guid\"}");
        reports(5, 8);

        push();

        // Seven reports end uploaded with a server sid: 1, 2, 3 and 5 to 8; sid 4 is the refused
        // one.
        waitForValue("7", "SELECT COUNT(*) FROM webform_report WHERE status='1' AND server_sid IS NOT NULL");
        assertPostedOnce(4, 5, 8);
        assertEquals("1001", value("SELECT server_sid FROM webform_report WHERE sid=1"));
        assertEquals("1", value("SELECT duplicate_status FROM webform_report WHERE sid=1"));
        // A repeated guid is answered with -1 in both server_sid and duplicate_status, and the
        // server's message is stored.
        assertEquals("-1", value("SELECT server_sid FROM webform_report WHERE sid=2"));
        assertEquals("-1", value("SELECT duplicate_status FROM webform_report WHERE sid=2"));
        assertEquals("Report g-1 was already received as submission 1001.",
                value("SELECT duplicate_message FROM webform_report WHERE sid=2"));
        // An unknown form gives -2 in both columns.
        assertEquals("-2", value("SELECT server_sid FROM webform_report WHERE sid=3"));
        assertEquals("-2", value("SELECT duplicate_status FROM webform_report WHERE sid=3"));

        String[] stored = s3Folder().list();
        assertEquals(1, stored.length);
        // Only the existing photo is stored; its name ends in 61_5, which matches nid 61 and photo
        // field 5 of the report.
        assertTrue(stored[0], stored[0].matches("report-7-\\d+-61_5\\.png"));
        JSONArray fidCalls = Backend.received("file_path/upload");
        assertEquals(1, fidCalls.length());
        // file_path/upload is called once with that same file name, and the fid it returns
        // replaces the path among the answers.
        assertEquals(stored[0], fidCalls.getJSONObject(0).getJSONObject("body").getString("fileName"));
        JSONObject data = Backend.received("infoform_upload/retrieve").getJSONObject(0).getJSONObject("body")
                .getJSONObject("data").getJSONObject("data");
        // Field 5 is posted as an array holding fid 501, while the missing photo in field 6 keeps
        // its path.
        assertEquals("501", data.getJSONArray("5").getString(0));
        assertEquals(missing, data.getString("6"));
    }

    /** A photo that S3 refuses holds the report back (nothing posted, nothing recorded); the next run uploads it. */
    @Test
    public void reportWhosePhotoFailsOnS3StaysPendingUntilNextRun() throws Exception {
        // A plain file is created where the cmid directory would be, so the checkin-files folder
        // cannot be made and the photo upload fails.
        File blocker = s3Folder().getParentFile();
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        File photo = file("photo-2.png");
        report(1, 61, "g-2", "{\"5\":\"" + photo.getPath() + "\"}");
        field(1, 5, "photo", photo.getPath());

        push();
        // Settling first makes sure the failed run has ended before checking that nothing was
        // posted.
        Backend.settle();

        assertEquals("0", value("SELECT status FROM webform_report WHERE sid=1"));
        // No report_file row records the failed photo.
        assertNull(value("SELECT file_name FROM report_file"));
        assertEquals(0, Backend.received("infoform_upload/retrieve").length());

        // With the blocker gone, the next push uploads the same pending report and its photo.
        assertTrue(blocker.delete());
        push();

        waitForValue("1", "SELECT status FROM webform_report WHERE sid=1");
        assertEquals(1, s3Folder().list().length);
        assertEquals("1001", value("SELECT server_sid FROM webform_report WHERE sid=1"));
    }

    /** A report whose upload throws is given back, so the next run in the same process posts it. */
    @Test
    public void reportWhoseUploadThrowsIsPostedByTheNextRun() throws Exception {
        // An empty data object with no guid makes this report's upload throw.
        sql("INSERT INTO webform_report (sid, nid, fullJson) VALUES (1, 61, '{\"data\":{}}')");
        connect();
        Backend.settle();
        assertEquals(0, Backend.received("infoform_upload/retrieve").length());

        // The report is replaced by a valid one with the same sid 1, which is posted only if the
        // first run gave the report back.
        sql("DELETE FROM webform_report");
        report(1, 61, "g-6", "{\"4\":\"ok\"}");
        connect();

        waitForValue("1", "SELECT status FROM webform_report WHERE sid=1");
        assertEquals(1, posts("g-6"));
    }

    /** Account results "1"/"2" (and rows marked "2" skipped), address new id/"-1" (row dropped)/"0", delete "1". */
    @Test
    public void accountUploadsFollowTheServerResults() throws Exception {
        // Each account row starts with the marker "x", so a row the run left alone is easy to tell
        // apart.
        for (int id : new int[]{1, 2, 3, 11, 12, 13}) {
            sql("INSERT INTO account (id, upload_status) VALUES (?, 'x')", id);
        }
        sql("INSERT INTO pending_account (id, guid, json) VALUES (1, 'acc-1', '{\"guid\":\"acc-1\"}')");
        // Ids 1 and 2 share guid acc-1, and id 3 is already marked "2" and skipped, so only two
        // add_accounts calls are made.
        sql("INSERT INTO pending_account (id, guid, json) VALUES (2, 'acc-1', '{\"guid\":\"acc-1\"}')");
        sql("INSERT INTO pending_account (id, guid, json, upload_status) VALUES (3, 'acc-3', '{\"guid\":\"acc-3\"}', '2')");
        sql("INSERT INTO pending_account_address (id, guid, json) VALUES (11, 'ad-1', '{\"guid\":\"ad-1\"}')");
        sql("INSERT INTO pending_account_address (id, guid, json) VALUES (12, 'ad-1', '{\"guid\":\"ad-1\"}')");
        sql("INSERT INTO pending_account_address (id, guid, json) VALUES (13, 'ad-3', '{}')");
        sql("INSERT INTO pending_account_delete (id, guid, json) VALUES (21, 'del-1', '{\"guid\":\"del-1\"}')");

        push();

        assertEquals(2, Backend.received("add_accounts/upload").length());
        assertNull(value("SELECT id FROM pending_account WHERE id=1"));
        assertEquals("0", value("SELECT upload_status FROM account WHERE id=1"));
        // The second acc-1 gets result "2": its pending row stays with status "2" and the account
        // is marked "1".
        assertEquals("2", value("SELECT upload_status FROM pending_account WHERE id=2"));
        assertEquals("1", value("SELECT upload_status FROM account WHERE id=2"));
        assertEquals("x", value("SELECT upload_status FROM account WHERE id=3"));
        assertNull(value("SELECT id FROM pending_account_address WHERE id=11"));
        // Address 11 gets the new id 301, stored as the account's address_id, and its pending row
        // is dropped.
        assertEquals("301", value("SELECT address_id FROM account WHERE id=11"));
        // Address 12 repeats guid ad-1 and gets "-1": the pending row is dropped, the account
        // marked "1" and no address id stored.
        assertNull(value("SELECT id FROM pending_account_address WHERE id=12"));
        assertEquals("1", value("SELECT upload_status FROM account WHERE id=12"));
        assertNull(value("SELECT address_id FROM account WHERE id=12"));
        // Address 13 has no guid and gets "0": its pending row stays and the account gets no
        // address id.
        assertEquals("13", value("SELECT id FROM pending_account_address WHERE id=13"));
        assertNull(value("SELECT address_id FROM account WHERE id=13"));
        // A delete answered "1" removes the pending_account_delete row.
        assertNull(value("SELECT id FROM pending_account_delete"));
        assertEquals("del-1", Backend.received("account_delete/upload").getJSONObject(0).getJSONObject("body").getString("guid"));
    }

    /** Content types 1..4 marked uploaded, a refused SCORM row stays pending in each service, a quiz received before gets failure and duplicate states. */
    @Test
    public void contentUploadsMarkRowsAndQuizDuplicates() throws Exception {
        // Shared start of each type 3 quiz row; the score and closing brace are appended per row.
        String quiz = "{\"header\":{\"mid\":\"5\",\"quiz_id\":\"9\",\"taken_time\":\"1700000000\"},\"score\":\"";
        sql("INSERT INTO content_pending (sid, type, json) VALUES (1, '1', '{\"mid\":\"5\",\"points\":\"10\"}')");
        sql("INSERT INTO content_pending (sid, type, json) VALUES (2, '2', '{\"mdid\":\"8\",\"time_spent\":\"30\"}')");
        sql("INSERT INTO content_pending (sid, type, json) VALUES (3, '3', ?)", quiz + "80\"}");
        sql("INSERT INTO content_pending (sid, type, json) VALUES (4, '4', '{\"cmi.score.raw\":\"90\"}')");
        // A type 4 row with empty json, which is refused and stays pending.
        sql("INSERT INTO content_pending (sid, type, json) VALUES (5, '4', '')");
        // A stored score with mid 5, quiz 9 and the quiz rows' taken time; its duplicate_status is
        // checked after each push.
        sql("INSERT INTO training_score (mid, docid, taken_date, score) VALUES ('5', '9', '1700000000', '80')");

        push();

        // Rows 1 to 4, one of each type, end uploaded, and row 5 does not.
        assertEquals("1,2,3,4", value("SELECT group_concat(sid) FROM (SELECT sid FROM content_pending WHERE status='1' ORDER BY sid)"));
        // The SCORM row's json is sent as text in body.data.
        assertEquals("{\"cmi.score.raw\":\"90\"}", Backend.received("trainings/store_sco_data/upload").getJSONObject(0)
                .getJSONObject("body").getString("data"));
        assertEquals("0", value("SELECT failure_status FROM content_pending WHERE sid=3"));
        assertEquals("0", value("SELECT duplicate_status FROM training_score"));
        assertTrue(outboxSent());

        // A second attempt at the same quiz, scored 95: it is marked uploaded with failure_status
        // 1, and the stored score's duplicate_status becomes 1.
        sql("INSERT INTO content_pending (sid, type, json) VALUES (6, '3', ?)", quiz + "95\"}");
        push();

        assertEquals("1", value("SELECT status FROM content_pending WHERE sid=6"));
        assertEquals("1", value("SELECT failure_status FROM content_pending WHERE sid=6"));
        assertEquals("1", value("SELECT duplicate_status FROM training_score"));
        // The refused type 4 row stays at 0 on each run.
        assertEquals("0", value("SELECT status FROM content_pending WHERE sid=5"));

        sql("INSERT INTO content_pending (sid, type, json) VALUES (7, '4', '{\"cmi.score.raw\":\"60\"}')");
        // JobIntentConnectionService uploads the new type 4 row 7 and also leaves row 5 pending.
        connect();

        assertEquals("1", value("SELECT status FROM content_pending WHERE sid=7"));
        assertEquals("0", value("SELECT status FROM content_pending WHERE sid=5"));
    }

    /** Pending chat rows reach channels/<id>/messages under new push keys; the photo goes through Storage first and its reference is stored. */
    @Test
    public void pendingChatMessagesGoToFirebaseAndPhotosThroughStorageFirst() throws Exception {
        String photoName = "chat-" + System.nanoTime() + ".jpg";
        // A pending chat photo is looked up by name in Garmevo/ChatImages under the external files
        // dir; an empty file is enough.
        File chatImages = new File(app.getExternalFilesDir("Garmevo"), "ChatImages");
        chatImages.mkdirs();
        new FileOutputStream(new File(chatImages, photoName)).close();
        // Status "1" marks a chat row as pending; the run sets it to "0".
        sql("INSERT INTO chat (keyId, firebaseId, text, senderName, senderId, isLike, isReply, status) "
                + "VALUES ('local-1', 'fb-9', 'hello', 'User', '7', '0', '0', '1')");
        sql("INSERT INTO chat (keyId, firebaseId, text, senderName, senderId, photoURL, isLike, isReply, status) "
                + "VALUES ('local-2', 'fb-9', 'look', 'User', '7', ?, '0', '0', '1')", photoName);

        push();

        // Uploading is done once no chat row is still pending.
        waitForValue("0", "SELECT COUNT(*) FROM chat WHERE status='1'");
        String textKey = value("SELECT keyId FROM chat WHERE text='hello' AND status='0'");
        String photoKey = value("SELECT keyId FROM chat WHERE text='look' AND status='0'");
        // The expected Storage reference, stored back in the chat row and sent in the message.
        String reference = "gs://firebase-storage/" + photoName;
        assertEquals(reference, value("SELECT photoURL FROM chat WHERE keyId=?", photoKey));
        Map<String, Object> messages = firebase("channels/fb-9/messages");
        assertEquals(2, messages.size());
        assertEquals("hello", ((Map<?, ?>) messages.get(textKey)).get("text"));
        assertEquals(reference, ((Map<?, ?>) messages.get(photoKey)).get("photoURL"));
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + photoName).exists());
        // The local keyId has been replaced by the new Firebase push key.
        assertFalse(textKey.startsWith("local"));
    }

    /** A pending lead gets the server cid/mid and leaves the queue; pending lead actions are deleted after "true". */
    @Test
    public void leadsStoreServerIdsAndLeadActionsAreDeleted() throws Exception {
        // The lead row whose ids the upload fills in; pending_lead holds the json that is sent.
        sql("INSERT INTO lead (lead_guid, leadName, upload_status) VALUES ('lead-new-1', 'Cara', '1')");
        sql("INSERT INTO pending_lead (guid, json) VALUES ('lead-new-1', '{\"guid\":\"lead-new-1\",\"name\":\"Cara\"}')");
        sql("INSERT INTO pending_lead_action (guid, json) VALUES ('act-1', '{\"guid\":\"act-1\",\"action\":\"call\"}')");

        push();

        assertEquals("Cara", Backend.received("lead_info/upload").getJSONObject(0).getJSONObject("body")
                .getJSONArray("data").getJSONObject(0).getString("name"));
        assertNull(value("SELECT id FROM pending_lead"));
        // The server's ids are stored as leadId 83 and leadMid 93, and upload_status is reset to
        // "0".
        assertEquals("83", value("SELECT leadId FROM lead WHERE lead_guid='lead-new-1'"));
        assertEquals("93", value("SELECT leadMid FROM lead WHERE lead_guid='lead-new-1'"));
        assertEquals("0", value("SELECT upload_status FROM lead WHERE lead_guid='lead-new-1'"));
        assertEquals("call", Backend.received("leads_action_data/upload").getJSONObject(0).getJSONObject("body")
                .getJSONArray("data").getJSONObject(0).getString("action"));
        // Lead actions answered "true" are deleted from pending_lead_action.
        assertNull(value("SELECT id FROM pending_lead_action"));
    }
}

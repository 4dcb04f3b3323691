/*
 * Robolectric tests for ScormOfflineActivity, opened by open() with extras for module 21, document
 * 31, file 41, module document 51 and list position 1. Each test drives the player through its
 * "AndroidFunction" JavaScript interface: report() calls it directly, and course() runs the
 * bundled viewer page's script in Rhino against it. The tests then check the training_score and
 * module_document tables and the pending JSON queue through InfogeonDatabaseHandler. setUp must
 * run before every test, because it stores uid 7, inserts module document 51 and resets the shared
 * static document list.
 */
package garmevo.infogeonlib.Activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScormOfflineActivityTest {

    private Context context;
    private InfogeonDatabaseHandler db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // uid 7 ends up in the viewer URL's uid parameter and in the metrics device_key checked
        // later.
        context.getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putString("uid", "7").commit();
        db = new InfogeonDatabaseHandler(context);
        ModuleDocumentsDataBean document = new ModuleDocumentsDataBean();
        document.setMdid("51");
        // docCompleted() reads this row, so without it that query would return no row.
        db.insertModulesDocumentsBulkData(Arrays.asList(document));
        // modulesDocList is static and survives between tests, so it is cleared and given exactly
        // two beans: index 1 matches the position extra, and index 0 is checked to stay untouched.
        ModuleDocumentsDetailsActivity.modulesDocList.clear();
        ModuleDocumentsDetailsActivity.modulesDocList.add(new ModuleDocumentsDataBean());
        ModuleDocumentsDetailsActivity.modulesDocList.add(new ModuleDocumentsDataBean());
    }

    private ActivityController<ScormOfflineActivity> open() {
        Intent intent = new Intent(context, ScormOfflineActivity.class).putExtra("mid", "21").putExtra("fileid", "41")
                .putExtra("docid", "31").putExtra("mdid", "51").putExtra("position", 1)
                .putExtra("html_s3_url", "41/Course (v2)/index_lms.html");
        // setup() takes the activity through create, start and resume, so the WebView has already
        // loaded its URL when a test reads it.
        return Robolectric.buildActivity(ScormOfflineActivity.class, intent).setup();
    }

    private static WebView web(ScormOfflineActivity activity) {
        // The view id is spelled as in the layout resource.
        return (WebView) activity.findViewById(R.id.scrom_play);
    }

    // The viewer page's call: AndroidFunction.showToast(JSON.stringify(JSON.stringify(data))).
    private static void report(ScormOfflineActivity activity, JSONObject data) {
        ScormOfflineActivity.MyJavaScriptInterface bridge =
                (ScormOfflineActivity.MyJavaScriptInterface) shadowOf(web(activity)).getJavascriptInterface("AndroidFunction");
        // The page stringifies twice, so the bridge receives a JSON string literal; wrapping in
        // quotes and escaping each quote rebuilds it, e.g. {"a":"b"} becomes "{\"a\":\"b\"}".
        // Backslashes are not escaped, so data values must not contain them.
        bridge.showToast("\"" + data.toString().replace("\"", "\\\"") + "\"");
    }

    // Runs the viewer page, read through the app's AssetManager, on the URL the player loaded, then a course's calls;
    // storage stands for the page's localStorage.
    private static Object course(ScormOfflineActivity activity, Map<String, String> storage, String calls) throws Exception {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole asset
        // as one token.
        String page = new Scanner(activity.getAssets().open("scorm/viewer_scorm.html"), "UTF-8").useDelimiter("\\A").next();
        String url = shadowOf(web(activity)).getLastLoadedUrl();
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret the script instead of generating classes for it.
            js.setOptimizationLevel(-1);
            Scriptable scope = js.initStandardObjects();
            // Everything from '?' onward becomes location.search, so the script sees the same
            // file, uid, mid and docid parameters the activity built.
            ScriptableObject.putProperty(scope, "search", url.substring(url.indexOf('?')));
            // javaToJS wraps the Java map itself, so what one course() run stores is visible to a
            // later run given the same map.
            ScriptableObject.putProperty(scope, "storage", org.mozilla.javascript.Context.javaToJS(storage, scope));
            ScriptableObject.putProperty(scope, "AndroidFunction", org.mozilla.javascript.Context.javaToJS(
                    shadowOf(web(activity)).getJavascriptInterface("AndroidFunction"), scope));
            // window is the global scope; getItem returns null for a missing key and both
            // accessors convert values to JS strings, as browser localStorage does.
            js.evaluateString(scope, "var window = this, location = {search: String(search)}, localStorage = {"
                    + "getItem: function (k) { var v = storage.get(k); return v == null ? null : String(v); },"
                    + "setItem: function (k, v) { storage.put(k, String(v)); }};", "page", 1, null);
            // Only the text between the first "<script>" (8 characters skipped) and the first
            // "</script>" is run, so the viewer's logic must sit in that first inline script.
            js.evaluateString(scope, page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>")), "viewer", 1, null);
            // The result is the value of the last expression in calls, such as the trailing status
            // in resumedCourseKeepsItsResult.
            return js.evaluateString(scope, calls, "course", 1, null);
        } finally {
            // Exiting in finally releases the thread's Rhino context even when the page script
            // throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * Arguments come in result/weighting pairs; ids step by two (q0, q2, …), and an odd count
     * throws on the missing weighting.
     */
    private static JSONObject data(String completion, String success, String scoreRaw, String... resultsAndWeightings) throws Exception {
        JSONArray interactions = new JSONArray();
        for (int i = 0; i < resultsAndWeightings.length; i += 2) {
            interactions.put(new JSONObject().put("id", "q" + i).put("result", resultsAndWeightings[i])
                    .put("weighting", resultsAndWeightings[i + 1]));
        }
        return new JSONObject().put("completion_status", completion).put("success_status", success)
                .put("score_raw", scoreRaw).put("interactions", interactions);
    }

    /**
     * Each row reads "score|htmlPercent|completion|success|mid|docid", in insertion order.
     */
    private List<String> scores() {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT score, htmlPercent, completion_status, success_status, mid, docid FROM training_score ORDER BY id", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|"
                    + cursor.getString(3) + "|" + cursor.getString(4) + "|" + cursor.getString(5));
        }
        cursor.close();
        return rows;
    }

    private String docCompleted() {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT doc_completed FROM module_document WHERE mdid='51'", null);
        // moveToFirst is unchecked, so this relies on the row inserted in setUp.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    // Viewer URL for the unzipped package; first report inserts score and type-4 JSON, the next updates both and completes the document.
    @Test
    public void reportsStoreThenUpdateTheScoreAndCompleteTheDocument() throws Exception {
        ScormOfflineActivity activity = open().get();
        String folder = context.getExternalFilesDir("Bsharp/HTML5/41_unZipped/") + "/";
        String url = shadowOf(web(activity)).getLastLoadedUrl();
        // "41/Course (v2)/index_lms.html" is expected as "Coursev2/index_lms.html" under the
        // 41_unZipped folder, with the space and parentheses stripped.
        assertTrue(url, url.startsWith("file:///android_asset/scorm/viewer_scorm.html?file=file:///" + folder
                + "Coursev2/index_lms.html&uid=7&mid=21&docid=31&"));

        JSONObject first = data("incomplete", "unknown", "40", "correct", "1", "correct", "2.5", "wrong", "4");
        report(activity, first);
        // The score counts only correct interactions' weightings, 1 + 2.5 = 3.5, leaving out the
        // wrong 4, while score_raw 40 goes to htmlPercent.
        assertEquals(Arrays.asList("3.5|40|incomplete|unknown|21|31"), scores());
        List<ContentPendingJsonBean> pending = db.getAllContentJsonByType("4", "");
        assertEquals(1, pending.size());
        assertEquals(first.toString(), pending.get(0).getJson());
        assertEquals("0", docCompleted());
        // "incomplete" leaves both the table row and the in-memory bean at 0.
        assertEquals(0, ModuleDocumentsDetailsActivity.modulesDocList.get(1).getDoc_completed());

        JSONObject second = data("completed", "unknown", "80", "correct", "1", "correct", "2.5", "correct", "4");
        report(activity, second);
        // The same row is updated, not duplicated: all three now correct gives 1 + 2.5 + 4 = 7.5.
        assertEquals(Arrays.asList("7.5|80|completed|unknown|21|31"), scores());
        pending = db.getAllContentJsonByType("4", "");
        assertEquals(1, pending.size());
        assertEquals(second.toString(), pending.get(0).getJson());
        assertEquals("1", docCompleted());
        // Only the bean at the position extra changes, which the next assertion checks on index 0.
        assertEquals(1, ModuleDocumentsDetailsActivity.modulesDocList.get(1).getDoc_completed());
        assertEquals(0, ModuleDocumentsDetailsActivity.modulesDocList.get(0).getDoc_completed());
    }

    // Stop queues the upload and stores the type-2 metrics; a later opening inserts its own score row; "passed" alone completes.
    @Test
    public void stopStoresMetricsAndNextOpeningInsertsANewScore() throws Exception {
        ActivityController<ScormOfflineActivity> controller = open();
        report(controller.get(), data("incomplete", "unknown", "10", "correct", "2"));
        // Sleeping over a second makes time_spent at least 1 and end_time later than start_time.
        Thread.sleep(1100);
        // Stopping, not destroying, is what stores the type-2 metrics and schedules the upload
        // job.
        controller.pause().stop();

        List<ContentPendingJsonBean> metrics = db.getAllContentJsonByType("2", "21");
        assertEquals(1, metrics.size());
        JSONObject json = new JSONObject(metrics.get(0).getJson());
        assertEquals("scorm", json.getString("entity_type"));
        assertEquals("31", json.getString("entity_id"));
        assertEquals("21", json.getString("mid"));
        // A 32-character alphanumeric key followed by docid 31, mid 21 and uid 7 joined together.
        assertTrue(json.getString("device_key").matches("[A-Za-z0-9]{32}31217"));
        assertTrue(json.getLong("time_spent") >= 1);
        assertTrue(json.getLong("end_time") > json.getLong("start_time"));
        boolean queued = false;
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            // queued becomes true if any pending job targets ConnectionPushDataToSever.
            queued |= job.getService().getClassName().equals(ConnectionPushDataToSever.class.getName());
        }
        assertTrue(queued);
        controller.destroy();

        // A new activity instance starts a new attempt, so its report inserts a second row instead
        // of updating the first.
        ScormOfflineActivity again = open().get();
        report(again, data("incomplete", "passed", "90", "correct", "3"));
        // The second row scores 3.0 from its single correct weighting of 3.
        assertEquals(Arrays.asList("2.0|10|incomplete|unknown|21|31", "3.0|90|incomplete|passed|21|31"), scores());
        assertEquals(2, db.getAllContentJsonByType("4", "31").size());
        // success "passed" completes the document even though completion is still "incomplete".
        assertEquals("1", docCompleted());
        assertEquals(1, ModuleDocumentsDetailsActivity.modulesDocList.get(1).getDoc_completed());
    }

    // A resume reloads the viewer for the same attempt: the course reads its result back and its next commit keeps it.
    @Test
    public void resumedCourseKeepsItsResult() throws Exception {
        ActivityController<ScormOfflineActivity> controller = open();
        Map<String, String> storage = new HashMap<String, String>();
        course(controller.get(), storage, "API.LMSInitialize(''); API.LMSSetValue('cmi.core.score.raw', '70');"
                + "API.LMSSetValue('cmi.core.lesson_status', 'passed'); API.LMSCommit('');");
        // No interactions were set, so the score is 0.0, and lesson_status "passed" is stored as
        // completion "completed" with success "passed".
        assertEquals(Arrays.asList("0.0|70|completed|passed|21|31"), scores());

        controller.pause().resume();
        // The same storage map stands for localStorage surviving the reload, so LMSGetValue
        // returns the status saved by the first run.
        assertEquals("completed", course(controller.get(), storage,
                "API.LMSInitialize(''); var status = API.LMSGetValue('cmi.core.lesson_status'); API.LMSCommit(''); status"));
        // Still one unchanged row: the resumed commit neither resets the result nor inserts a new
        // attempt.
        assertEquals(Arrays.asList("0.0|70|completed|passed|21|31"), scores());
    }

    // The back key steps back through the package's pages; on the viewer page it closes the player.
    @Test
    public void backKeyStepsBackThroughThePackagePagesFirst() {
        ScormOfflineActivity activity = open().get();
        WebView web = web(activity);
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // History now holds the viewer page followed by a package page, so the WebView can go
        // back.
        shadowOf(web).pushEntryToHistory(web.getUrl().replace("viewer_scorm.html", "page2.html"));
        // The page has focus, as after a tap on a device; Robolectric's WebView does not take it through requestFocus.
        ReflectionHelpers.callInstanceMethod(View.class, web, "handleFocusGainInternal",
                ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // The first press only calls goBack once and leaves the activity running.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After that goBack, the next press finishes the activity instead.
        assertTrue(activity.isFinishing());
    }

    // A rotation reaches the running player, which keeps its attempt, instead of starting a new one.
    @Test
    public void rotationKeepsThePlayer() {
        ActivityController<ScormOfflineActivity> controller = open();
        ScormOfflineActivity activity = controller.get();
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric recreates the activity on a configuration change unless the activity handles
        // that change itself, so assertSame shows the running player instance is kept.
        controller.configurationChange();
        assertSame(activity, controller.get());
    }
}

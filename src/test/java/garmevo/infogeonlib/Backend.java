package garmevo.infogeonlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.google.firebase.database.FirebaseDatabase;

import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceClient;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server's state, a signed-in session, and waiting for background work.
 */
public class Backend {

    public static final String USER = "user@example.com";
    public static final String PASSWORD = "secret123";

    /**
     * Restores the server's store and forgets what it received; empties the Firebase tree and
     * JobIntentService's cache of job schedulers, which would still hold an earlier test's.
     */
    public static void reset() throws Exception {
        new WebServiceClient().CallWebservice(WebServiceClient.RequestMethod.POST, "https://apps.server.example/__reset", null, null);
        FirebaseDatabase.reset();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** What the server received at an endpoint such as "add_accounts/upload", oldest first. */
    public static JSONArray received(String endpoint) throws Exception {
        WebServiceClient client = new WebServiceClient();
        client.CallWebservice(WebServiceClient.RequestMethod.GET, "https://apps.server.example/__received", null, null);
        JSONArray list = new JSONObject(client.getResponse()).optJSONArray(endpoint);
        return list == null ? new JSONArray() : list;
    }

    /** Logs in as the app does and keeps the session in the "infogeon" preferences. */
    public static SharedPreferences signIn(Context context) {
        String response = WebServiceUtil.callWebserviceLoginUser(USER, PASSWORD, "https://apps.service.example/infocapture/user/login");
        SharedPreferences preferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        preferences.edit()
                .putString("Cookie", JSONUtil.parseJSONResponse(response, "session_name") + "=" + JSONUtil.parseJSONResponse(response, "sessid"))
                .putString("token", JSONUtil.parseJSONResponse(response, "token"))
                .putString("uid", "7").putString("username", USER).putString("password", PASSWORD).commit();
        return preferences;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Waits until no other thread runs the app's screens or services, twice in a row, so threads they start end inside their test. */
    public static void settle() throws Exception {
        final int[] quiet = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                boolean busy = false;
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    for (StackTraceElement frame : thread.getValue()) {
                        busy |= thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("garmevo.infogeonlib.Activity.");
                    }
                }
                quiet[0] = busy ? 0 : quiet[0] + 1;
                return quiet[0] >= 2;
            }
        });
    }
}

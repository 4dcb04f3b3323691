/*
 * Downloads the leaderboard for one group, whose id comes from the intent's "gid" extra, when the
 * device is online. It stores the raw response text under that id in the local database and then
 * broadcasts the same id. The prefs, database handler, cookie, token and gid are all set in
 * onHandleWork before the fetch method reads them.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.HashMap;

public class DownloadLeaderBoardService extends JobIntentService {
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    private static String cookie;
    private static String token;
    private static final String TAG = "DownloadService";
    /**
     * Job id for this service class, distinct from the 5 used by DownloadLeadService.
     */
    private static final int JOB_ID = 8;
    /**
     * Set from the intent on each run; it stays null when the "gid" extra is absent, and null is
     * then passed to the web call and the broadcast.
     */
    String gid;


    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, DownloadLeaderBoardService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

            HashMap<String, String> hmCookies = InfogeonUtil.getCookieToken(this);
            cookie = hmCookies.get("Cookie");
            token = hmCookies.get("token");
            gid = intent.getStringExtra("gid");

            // When offline nothing is fetched and no broadcast is sent.
            if (InfogeonUtil.isOnline(this)) {
                getAllLeaderBoardData();
            }
        } catch (Exception e) {
        }
        this.stopSelf();
    }


    // Downloads the leaderboard of the current group
    public void getAllLeaderBoardData() {
        // There is no try/catch here, so an exception from the call or the insert reaches
        // onHandleWork's catch and skips the broadcast below.
        String strContent = WebServiceUtil.callWebServiceLeaderboardData(cookie,
                token, gid);
        // A body of 50 characters or fewer is treated as empty and is not stored, but the
        // broadcast below is still sent.
        if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && strContent.length() > 50) {
            // The response is stored as-is, keyed by gid; nothing is parsed here.
            infogeonDatabaseHandler.insertLeaderboardData(gid, strContent);
        }
        leaderboardDownloadComplete();
    }


    public void leaderboardDownloadComplete() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra(
                "Success", 1);
        broadcastIntent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the group id so receivers can tell which group's leaderboard was refreshed.
        broadcastIntent.putExtra("gid", gid);
        sendBroadcast(broadcastIntent);
    }


}

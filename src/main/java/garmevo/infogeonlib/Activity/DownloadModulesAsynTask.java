/*
 * Fetches the module list on an AsyncTask background thread, using the stored
 * "last_modules_pulled_time" as the since-marker. It parses and bulk-inserts the modules, then
 * queues DownloadContentService with a "firebase" extra set to true. The preferences, editor and
 * database handler fields are assigned before the task starts, and the background code reads them
 * from there.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

import org.json.JSONArray;

public class DownloadModulesAsynTask {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    /**
     * Returns at once; all network and database work happens in the task's doInBackground.
     */
    public void getAllModulessData(final Context context, final String cookie, final String token) {
        sharedPreferences = context.getSharedPreferences(
                "infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String strResponse = "";
                try {
                    String strModulesPulledFlag = sharedPreferences.getString("last_modules_pulled_time", "0");
                    String strJsonResponse = WebServiceUtil.callWebServiceModuleList(cookie,
                            token, strModulesPulledFlag);
                    // Only an HTTP 200 with a body longer than 50 characters is processed;
                    // responseMessageCode is the static value left by the call just above.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && strJsonResponse.length() > 50) {
                        strResponse = strJsonResponse;
                        // validates the response as a JSON array
                        new JSONArray(strResponse);
                        // If the response is not a JSON array, the line above throws first and
                        // parsing never runs.
                        List<ModulesDataBean> beanList =
                                JSONUtil.parseJSONModulesList(strResponse);
                        if (beanList.size() > 0) {
                            long status = infogeonDatabaseHandler.insertModulesBulkData(beanList);
                            // The pulled time advances only when the insert status is positive.
                            if (!strResponse.equals("") && status > 0) {
                                editSharedPreferences.putString("last_modules_pulled_time", InfogeonUtil.getUnixTime()).commit();
                            }
                            // The content service is queued whenever the parsed list is non-empty,
                            // even if the insert status was not positive.
                            Intent modulesIntent = new Intent(context, DownloadContentService.class);
                            modulesIntent.putExtra("firebase", true);
                            DownloadContentService.enqueueWork(context, modulesIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return strResponse;
            }
        };
        // Starts the task; doInBackground runs away from the calling thread.
        task.execute((Void[]) null);
    }
}

/*
 * Downloads the module document list on an AsyncTask background thread, stores it, and advances
 * "last_documents_pulled_time". On that same thread it then fetches document metrics. When the
 * task ends, the optional progress widgets are set to 50%. The cookie and token are copied into
 * fields because getAllModulesDocumentMetricsData takes no parameters and reads them from there.
 * For the same reason, the preference and database fields must be assigned before that method
 * runs.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

import org.json.JSONArray;

public class DownloadModulesDocumentsAsycTask {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Filled by getAllModulesDocumentsData; they stay null if the metrics method is called without
     * it having run first.
     */
    private String cookie_val, token_val;

    /**
     * If progressBar is non-null, both text views must also be non-null, because only progressBar
     * is checked before they are used.
     */
    public void getAllModulesDocumentsData(final Context context, final String cookie, final String token,
                                           final ProgressBar progressBar, final TextView progresTextView,
                                           final TextView progressBottomText) {
        sharedPreferences = context.getSharedPreferences(
                "infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);

        cookie_val = cookie;
        token_val = token;
        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String strResponse = "";
                try {
                    String strDocumentsPulledFlag = sharedPreferences.getString("last_documents_pulled_time", "0");
                    String strJsonResponse = WebServiceUtil.callWebServiceModuleDocumentsList(cookie,
                            token, strDocumentsPulledFlag);
                    // Documents are processed only for an HTTP 200 and a body longer than 50
                    // characters.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && strJsonResponse.length() > 50) {
                        strResponse = strJsonResponse;
                        // validates the response as a JSON array
                        new JSONArray(strResponse);
                        List<ModuleDocumentsDataBean> beanList =
                                JSONUtil.parseJSONModuleDocumentsList(strResponse);
                        if (beanList.size() > 0) {
                            long status = infogeonDatabaseHandler.insertModulesDocumentsBulkData(beanList);
                            if (!strResponse.equals("") && status > 0) {
                                editSharedPreferences.putString("last_documents_pulled_time", InfogeonUtil.getUnixTime()).commit();
                            }
                            // Metrics are fetched on the same background thread, and only when the
                            // document list was non-empty, so an empty document response skips
                            // metrics for this run.
                            getAllModulesDocumentMetricsData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return strResponse;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressBar != null) {
                    progressBar.setSecondaryProgress(50);
                    progresTextView.setText("50%");
                    progressBottomText.setText("Are we there yet? Yup.Half way there.");
                }
            }
        };
        task.execute((Void[]) null);
    }


    /**
     * Downloads metrics for documents changed since "last_modules_doc_metrics_pulled_time" and
     * inserts them. It keeps its own pulled time apart from the document list's time.
     */
    public void getAllModulesDocumentMetricsData() {
        try {
            String strDocumentMetricsFlag = sharedPreferences.getString("last_modules_doc_metrics_pulled_time", "0");

            String strDocumentsMetricsData = WebServiceUtil.callWebServiceModulesDocMetricsData(cookie_val, token_val,strDocumentMetricsFlag);
            // The length threshold here is 10 characters, lower than the 50 used for the document
            // list.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && strDocumentsMetricsData.length() > 10) {
                List<ModuleDocumentsDataBean> beanList =
                        JSONUtil.parseJSONModulesDocMetricsList(strDocumentsMetricsData);
                if (beanList.size() > 0) {
                    long docsMetricsStatus = infogeonDatabaseHandler.insertModulesDocumentsMetricsData(beanList);
                    if (!strDocumentsMetricsData.equals("") && docsMetricsStatus > 0) {
                        // The metrics time moves forward only when the metrics insert reports a
                        // positive status.
                        editSharedPreferences.putString("last_modules_doc_metrics_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

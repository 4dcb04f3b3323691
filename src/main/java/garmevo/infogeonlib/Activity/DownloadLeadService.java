/*
 * Runs as a background job that, when the device is online, pulls five lead feeds from the web
 * services in a fixed order: config, lead records, attribute fields, attribute values, then
 * actions. Each feed is parsed into beans and bulk-inserted into the local database. onHandleWork
 * must first fill the shared preferences, editor, database handler, cookie and token, because
 * every fetch method reads them. Each feed keeps its own pulled-time key in the "infogeon"
 * preferences and sends it as the since-marker on the next call. A completion broadcast is sent at
 * the end of the fourth feed, so it goes out before the actions feed runs.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Each fetch method has its own try/catch, so a failure in one feed does not stop the feeds after
 * it.
 */
public class DownloadLeadService extends JobIntentService {
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Static, so these are shared by every instance; onHandleWork writes them from the stored
     * cookie map before any web call reads them.
     */
    private static String cookie;
    private static String token;
    private static final String TAG = "DownloadService";
    /**
     * JobIntentService ties this id to this service class; it differs from the 8 used by
     * DownloadLeaderBoardService.
     */
    private static final int JOB_ID = 5;


    /**
     * Queues the intent for onHandleWork, which runs on the job's background thread; the intent's
     * extras are not read.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, DownloadLeadService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d(TAG, "Lead Service Started!");
        try {
            // These must be set before any fetch method runs, because each one reads the
            // pulled-time keys and writes through this editor.
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

            // The map is read by the keys "Cookie" and "token"; a missing entry leaves that field
            // null for every web call in this run.
            HashMap<String, String> hmCookies = InfogeonUtil.getCookieToken(this);
            cookie = hmCookies.get("Cookie");
            token = hmCookies.get("token");

            // When offline nothing is fetched and, because the broadcast is sent from
            // getAllLeadAttributeFieldsData, no completion broadcast is sent either.
            if (InfogeonUtil.isOnline(this)) {
                // downloading all lead data
                getAllLeadConfigFields();
                // Lead records are fetched right after config, and attribute fields are fetched
                // after the records.
                getAllLeadDataItems();
                getAllLeadAttributeFields();
                // This call also sends the completion broadcast, so listeners are notified before
                // getAllLeadActionItems below has run.
                getAllLeadAttributeFieldsData();
                getAllLeadActionItems();
            }
        } catch (Exception e) {
        }
        Log.d(TAG, "Lead Service Stopping!");
        // Stops the service once all feeds have been attempted, whether or not they succeeded.
        this.stopSelf();
    }




    /**
     * Downloads lead config rows changed since the stored pulled time, maps each JSON object to a
     * LeadConfigBean and inserts them as one batch.
     */
    public void getAllLeadConfigFields() {
        try {
            // The "0" default is what a first run sends, before any successful insert has stored a
            // time.
            String lead_config_pulled_time = sharedPreferences.getString("lead_config_pulled_time", "0");

            String strInputStream_Content = WebServiceUtil.callWebServiceLeadConfigData(cookie,
                    token, lead_config_pulled_time);

            // responseMessageCode is a static field filled by the preceding web call, so it must
            // be read straight after that call. A body of 50 characters or fewer, such as an empty
            // "[]", is treated as having no rows.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && strInputStream_Content.length() > 50) {
                JSONArray jsonArray = new JSONArray(strInputStream_Content);
                ArrayList<LeadConfigBean> leadConfigBeans = new ArrayList<>();
                // getInt and getString throw JSONException when a key is missing, so one bad
                // element aborts the whole batch into the catch below and leaves the pulled time
                // unchanged.
                for (int i = 0; i < jsonArray.length(); i++) {
                    LeadConfigBean leadConfigBean = new LeadConfigBean();
                    leadConfigBean.setLead_configid(jsonArray.getJSONObject(i).getInt("lead_configid"));
                    leadConfigBean.setLead_config_type(jsonArray.getJSONObject(i).getInt("lead_config_type"));
                    leadConfigBean.setLead_default_type(jsonArray.getJSONObject(i).getInt("lead_default_type"));
                    leadConfigBean.setLead_config_weight(jsonArray.getJSONObject(i).getInt("lead_config_weight"));
                    leadConfigBean.setLead_config_name(jsonArray.getJSONObject(i).getString("lead_config_name"));
                    leadConfigBean.setLead_config_desc(jsonArray.getJSONObject(i).getString("lead_config_desc"));
                    leadConfigBean.setLead_config_created_on(jsonArray.getJSONObject(i).getString("lead_config_created_on"));
                    leadConfigBean.setLead_config_updated_on(jsonArray.getJSONObject(i).getString("lead_config_updated_on"));
                    leadConfigBean.setLead_config_status(jsonArray.getJSONObject(i).getInt("lead_config_status"));
                    leadConfigBeans.add(leadConfigBean);
                }
                if (leadConfigBeans.size() > 0) {
                    long status = infogeonDatabaseHandler.insertLeadConfigData(leadConfigBeans);
                    if (status > 0) {
                        // The time is advanced only after an insert reports a positive status, so
                        // a failed insert makes the next run ask again from the old time; commit
                        // writes synchronously.
                        editSharedPreferences.putString("lead_config_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception w) {
            w.printStackTrace();
        }
    }



    /**
     * Flattens lead attribute definitions into one row per field, or one row per option value for
     * option fields, and stores them in one batch.
     */
    public void getAllLeadAttributeFields() {
        try {
            // This key has a "last_" prefix, unlike the other lead feeds' keys.
            String leads_field_pulled_time = sharedPreferences.getString("last_leads_field_pulled_time", "0");

            String strInputStream_Content = WebServiceUtil.callWebServiceLeadsAttributeFieldList(cookie,
                    token, leads_field_pulled_time);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && strInputStream_Content.length() > 50) {
                JSONArray jsonArray = new JSONArray(strInputStream_Content);

                List<AccounProfileFieldBean> accounProfileFieldBeanList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // For an option field, each element of "values" becomes its own row carrying
                    // the field's id, name, status and weight. For example, a field with three
                    // options yields three rows that differ only in op_id and op_value.
                    if (jsonArray.getJSONObject(i).getString("is_options").equals("1")) {
                        JSONArray jsonSubFieldArray = jsonArray.getJSONObject(i).getJSONArray("values");
                        for (int j = 0; j < jsonSubFieldArray.length(); j++) {
                            AccounProfileFieldBean accounProfileFieldBean = new AccounProfileFieldBean();
                            accounProfileFieldBean.setProfile_field_id(jsonArray.getJSONObject(i).getString("id"));
                            accounProfileFieldBean.setProfile_field_name(jsonArray.getJSONObject(i).getString("att_name"));
                            accounProfileFieldBean.setProfile_field_option(jsonArray.getJSONObject(i).getString("is_options"));
                            accounProfileFieldBean.setProfile_status(jsonArray.getJSONObject(i).getString("status"));
                            accounProfileFieldBean.setProfile_field_weight(jsonArray.getJSONObject(i).getString("weight"));
                            accounProfileFieldBean.setProfile_value_id(jsonSubFieldArray.getJSONObject(j).getString("op_id"));
                            accounProfileFieldBean.setProfile_value(jsonSubFieldArray.getJSONObject(j).getString("op_value"));
                            accounProfileFieldBeanList.add(accounProfileFieldBean);
                        }
                    } else {
                        AccounProfileFieldBean accounProfileFieldBean = new AccounProfileFieldBean();
                        accounProfileFieldBean.setProfile_field_id(jsonArray.getJSONObject(i).getString("id"));
                        accounProfileFieldBean.setProfile_field_name(jsonArray.getJSONObject(i).getString("att_name"));
                        accounProfileFieldBean.setProfile_field_option(jsonArray.getJSONObject(i).getString("is_options"));
                        accounProfileFieldBean.setProfile_status(jsonArray.getJSONObject(i).getString("status"));
                        accounProfileFieldBean.setProfile_field_weight(jsonArray.getJSONObject(i).getString("weight"));
                        // Value id "0" and an empty value mark a field that has no options.
                        accounProfileFieldBean.setProfile_value_id("0");
                        accounProfileFieldBean.setProfile_value("");
                        accounProfileFieldBeanList.add(accounProfileFieldBean);
                    }
                }
                if (accounProfileFieldBeanList.size() > 0) {
                    long status = infogeonDatabaseHandler.insertLeadAttributeFieldData(accounProfileFieldBeanList);
                    if (!strInputStream_Content.equals("") && status > 0) {
                        editSharedPreferences.putString("last_leads_field_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads stored attribute values per lead entity and inserts them. It then broadcasts
     * completion whatever happened.
     */
    public void getAllLeadAttributeFieldsData() {
        try {
            String lead_field_data_pulled_time = sharedPreferences.getString("lead_attribute_date_pulled_time", "0");

            String strInputStream_Content = WebServiceUtil.callWebServiceLeadsAttributeFieldDataList(cookie,
                    token, lead_field_data_pulled_time);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && strInputStream_Content.length() > 50) {
                JSONArray jsonArray = new JSONArray(strInputStream_Content);
                List<AccountProfileFieldDataBean> accountProfileFieldDataBeanList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    AccountProfileFieldDataBean accountProfileFieldDataBean = new AccountProfileFieldDataBean();
                    // eaid and eaoid are stored as the field id and field value id, and entity_id
                    // is stored as the account id.
                    accountProfileFieldDataBean.setField_id(jsonArray.getJSONObject(i).getString("eaid"));
                    accountProfileFieldDataBean.setField_value_id(jsonArray.getJSONObject(i).getString("eaoid"));
                    accountProfileFieldDataBean.setAccount_id(jsonArray.getJSONObject(i).getString("entity_id"));
                    accountProfileFieldDataBean.setField_guid(jsonArray.getJSONObject(i).getString("lead_m_guid"));
                    accountProfileFieldDataBean.setField_value(jsonArray.getJSONObject(i).getString("attribute_value"));
                    accountProfileFieldDataBean.setField_status(jsonArray.getJSONObject(i).getString("status"));
                    accountProfileFieldDataBeanList.add(accountProfileFieldDataBean);
                }

                if (accountProfileFieldDataBeanList.size() > 0) {
                    long status = infogeonDatabaseHandler.insertLeadAttributeFieldUserData(accountProfileFieldDataBeanList);
                    if (!strInputStream_Content.equals("") && status > 0) {
                        editSharedPreferences.putString("lead_attribute_date_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try/catch, so the broadcast goes out even when the request, parsing or
        // insert failed.
        leadDownloadComplete();
    }

    /**
     * Downloads full lead records changed since the stored time and inserts them as LeadsBean
     * rows.
     */
    public void getAllLeadDataItems() {
        try {
            String leadItemsPulledTime = sharedPreferences.getString("lead_data_pulled_time", "0");
            String strLeadContent = WebServiceUtil.callWebServiceLeadFullData(cookie, token, leadItemsPulledTime);
            // Same gate as the other feeds: an HTTP 200 and a body longer than 50 characters,
            // checked in two steps here.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                if (strLeadContent.length() > 50) {
                    JSONArray jsonArray = new JSONArray(strLeadContent);
                    ArrayList<LeadsBean> leadsBeanList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LeadsBean leadsBean = new LeadsBean();
                        // The integer fields (id, mid, assigned type, stage, product, program,
                        // source, status) use getInt, which throws if the JSON value cannot be
                        // read as a number, so the whole batch is skipped.
                        leadsBean.setLeadId(jsonArray.getJSONObject(i).getInt("lead_cid"));
                        leadsBean.setLeadName(jsonArray.getJSONObject(i).getString("lead_c_name"));
                        leadsBean.setLeadEmail(jsonArray.getJSONObject(i).getString("lead_c_email_id"));
                        leadsBean.setLeadMobile(jsonArray.getJSONObject(i).getString("lead_c_mobile"));
                        leadsBean.setLeadCity(jsonArray.getJSONObject(i).getString("lead_c_city"));
                        leadsBean.setLeadPincode(jsonArray.getJSONObject(i).getString("lead_c_pin"));
                        leadsBean.setLeadLat(jsonArray.getJSONObject(i).getString("lead_c_lat"));
                        leadsBean.setLeadLng(jsonArray.getJSONObject(i).getString("lead_c_lng"));
                        leadsBean.setLeadMid(jsonArray.getJSONObject(i).getInt("lead_mid"));
                        leadsBean.setLead_notes(jsonArray.getJSONObject(i).getString("lead_c_notes"));
                        leadsBean.setLead_created(jsonArray.getJSONObject(i).getString("lead_c_created_on"));
                        leadsBean.setLead_updated(jsonArray.getJSONObject(i).getString("lead_c_updated_on"));
                        leadsBean.setLead_assign_type(jsonArray.getJSONObject(i).getInt("lead_c_assigned_type"));
                        leadsBean.setLead_account(jsonArray.getJSONObject(i).getString("lead_c_assigned_account"));
                        leadsBean.setLeadCreatedBy(jsonArray.getJSONObject(i).getString("lead_c_created_by"));
                        leadsBean.setLeadDealStage(jsonArray.getJSONObject(i).getInt("lead_c_stage"));
                        leadsBean.setLeadProduct(jsonArray.getJSONObject(i).getInt("lead_c_product"));
                        leadsBean.setLeadProgram(jsonArray.getJSONObject(i).getInt("lead_c_program"));
                        leadsBean.setLeadSource(jsonArray.getJSONObject(i).getInt("lead_c_source"));
                        leadsBean.setLead_status(jsonArray.getJSONObject(i).getInt("lead_c_status"));
                        leadsBean.setLead_guid(jsonArray.getJSONObject(i).getString("lead_m_guid"));
                        leadsBean.setLeadEdc(jsonArray.getJSONObject(i).getString("lead_c_closure"));
                        leadsBean.setLeadManager(jsonArray.getJSONObject(i).getString("created_by"));
                        leadsBean.setLeadClosed(jsonArray.getJSONObject(i).getString("lead_c_closed"));
                        leadsBeanList.add(leadsBean);
                    }
                    if (leadsBeanList.size() > 0) {
                        // The pulled time moves forward only on a positive insert status.
                        long status = infogeonDatabaseHandler.insertLead(leadsBeanList);
                        if (status > 0) {
                            editSharedPreferences.putString("lead_data_pulled_time", InfogeonUtil.getUnixTime()).commit();
                        }
                    }
                }
            }
        } catch (Exception w) {
            w.printStackTrace();
        }
    }


    /**
     * Downloads the lead action history and inserts it as LeadActionBean rows.
     */
    public void getAllLeadActionItems() {
        try {
            // Although the key is named as a time, here it works as a flag: only the value "0"
            // lets the request run, and any stored time blocks it on later runs.
            String leadActionsFlag = sharedPreferences.getString("lead_action_pulled_time", "0");

            // lead actions are only fetched until the first successful download
            if (leadActionsFlag.equals("0")) {
                // This line runs only when the flag is "0", so "0" is always the value sent.
                String strLeadActionContent = WebServiceUtil.callWebServiceLeadActionsData(cookie, token, leadActionsFlag);
                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                    if (strLeadActionContent.length() > 50) {
                        JSONArray jsonArray = new JSONArray(strLeadActionContent);
                        ArrayList<LeadActionBean> leadActionBeanList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LeadActionBean leadActionBean = new LeadActionBean();
                            leadActionBean.setLead_action_name(jsonArray.getJSONObject(i).getString("lead_act_name"));
                            leadActionBean.setLead_action_desc(jsonArray.getJSONObject(i).getString("lead_act_text"));
                            leadActionBean.setLead_action_type(jsonArray.getJSONObject(i).getInt("lead_act_type"));
                            leadActionBean.setLead_action_value(jsonArray.getJSONObject(i).getString("lead_act_setvalue"));
                            leadActionBean.setLead_action_guid(jsonArray.getJSONObject(i).getString("lead_guid"));
                            leadActionBean.setLead_action_created(jsonArray.getJSONObject(i).getString("lead_act_created"));
                            leadActionBeanList.add(leadActionBean);
                        }
                        if (leadActionBeanList.size() > 0) {
                            long status = infogeonDatabaseHandler.insertLeadActionData(leadActionBeanList);
                            if (status > 0) {
                                // Storing a non-"0" time here stops every later run from fetching
                                // actions again.
                                editSharedPreferences.putString("lead_action_pulled_time", InfogeonUtil.getUnixTime()).commit();
                            }
                        }
                    }
                }
            }
        } catch (Exception w) {
            w.printStackTrace();
        }
    }


    /**
     * Tells listeners that lead data is ready. Receivers match on this action and the default
     * category; the "Success" extra is always 1, even when a feed failed.
     */
    public void leadDownloadComplete() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra(
                "Success", 1);
        broadcastIntent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_LEADS_RESPONSE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }





}

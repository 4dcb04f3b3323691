/*
 * Keeps the app's offline data in one SQLite file behind table-specific methods that are thin
 * wrappers over shared helpers. saveAll writes a bean list in one transaction through save, which
 * updates the row whose key columns match the bean's values or else inserts. values maps a bean's
 * non-static, non-null fields to columns of the same names, and read maps each row back onto a new
 * bean by column name, so fields and columns must share names. pairs, count and exec handle
 * map-shaped reads, single numbers and plain statements, printing and swallowing any exception.
 */
package garmevo.infogeonlib.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.DocumentSummaryBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database. Bean rows are stored in columns named after the bean's fields; the
 * pending tables keep a status ("0" = still to upload) that the upload methods change.
 */
public class InfogeonDatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "infogeon.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * drops every table below and recreates it empty.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each statement must begin with "CREATE TABLE <name> " because onUpgrade drops the third
     * space-separated word. The DEFAULT '0' columns take effect on insert whenever the bean's
     * field is null, since values leaves null fields out.
     */
    private static final String[] TABLES = {
            "CREATE TABLE channel (chid TEXT PRIMARY KEY)",
            "CREATE TABLE module (mid TEXT PRIMARY KEY, chid TEXT, firebaseId TEXT)",
            "CREATE TABLE module_rating (mid TEXT PRIMARY KEY, chid TEXT, firebaseId TEXT)",
            "CREATE TABLE module_document (mdid TEXT PRIMARY KEY, file_name TEXT, doc_completed TEXT DEFAULT '0')",
            "CREATE TABLE document_metrics (mdid TEXT PRIMARY KEY, file_name TEXT, doc_completed TEXT)",
            "CREATE TABLE training_score (id INTEGER PRIMARY KEY, mid TEXT, docid TEXT, taken_date TEXT, score TEXT, "
                    + "docType TEXT, docStatus TEXT, htmlPercent TEXT, docScoreData TEXT, completion_status TEXT, "
                    + "success_status TEXT, duplicate_status TEXT DEFAULT '0')",
            "CREATE TABLE quiz_header (quiz_id TEXT PRIMARY KEY, mid TEXT, title TEXT)",
            "CREATE TABLE quiz_question (question_id TEXT PRIMARY KEY, quiz_id TEXT, question TEXT, ques_image TEXT)",
            "CREATE TABLE quiz_option (option_id TEXT PRIMARY KEY, question_id TEXT, option TEXT, is_correct TEXT)",
            "CREATE TABLE document_summary (id TEXT PRIMARY KEY, cmid TEXT, mid TEXT, doc_type TEXT, entity_type TEXT, "
                    + "entity_id TEXT, total_count TEXT, total_time TEXT, total_likes TEXT, created_on TEXT, "
                    + "updated_on TEXT, status TEXT)",
            "CREATE TABLE reward (rwdid TEXT PRIMARY KEY, cmid TEXT, from_user TEXT, to_user TEXT, title TEXT, "
                    + "description TEXT, reward_checked TEXT, currency_option TEXT, amount TEXT, created_on TEXT, "
                    + "updated_on TEXT, created_by TEXT, status TEXT, from_name TEXT)",
            "CREATE TABLE pin (chid TEXT, pin_type TEXT, form_guid TEXT)",
            "CREATE TABLE content_pending (sid INTEGER PRIMARY KEY, ref_id TEXT, type TEXT, json TEXT, "
                    + "status TEXT DEFAULT '0', failure_status TEXT DEFAULT '0')",
            "CREATE TABLE account (id INTEGER PRIMARY KEY, upload_status TEXT, address_id TEXT)",
            "CREATE TABLE pending_account (id INTEGER PRIMARY KEY, guid TEXT, json TEXT, upload_status TEXT DEFAULT '0')",
            "CREATE TABLE pending_account_address (id INTEGER PRIMARY KEY, guid TEXT, json TEXT, upload_status TEXT DEFAULT '0')",
            "CREATE TABLE pending_account_profile (id INTEGER PRIMARY KEY, guid TEXT, json TEXT, upload_status TEXT DEFAULT '0')",
            "CREATE TABLE pending_account_delete (id INTEGER PRIMARY KEY, guid TEXT, json TEXT, upload_status TEXT DEFAULT '0')",
            "CREATE TABLE pending_lead (id INTEGER PRIMARY KEY, guid TEXT, json TEXT, upload_status TEXT DEFAULT '0')",
            "CREATE TABLE pending_lead_action (id INTEGER PRIMARY KEY, guid TEXT, json TEXT, upload_status TEXT DEFAULT '0')",
            "CREATE TABLE lead (lead_guid TEXT PRIMARY KEY, leadId TEXT, leadName TEXT, leadEmail TEXT, leadMobile TEXT, "
                    + "leadCity TEXT, leadPincode TEXT, leadLat TEXT, leadLng TEXT, leadMid TEXT, lead_notes TEXT, "
                    + "lead_created TEXT, lead_updated TEXT, lead_assign_type TEXT, lead_account TEXT, leadCreatedBy TEXT, "
                    + "leadDealStage TEXT, leadProduct TEXT, leadProgram TEXT, leadSource TEXT, lead_status TEXT, "
                    + "leadEdc TEXT, leadManager TEXT, leadClosed TEXT, upload_status TEXT DEFAULT '0')",
            "CREATE TABLE lead_config (lead_configid TEXT PRIMARY KEY, lead_config_type TEXT, lead_default_type TEXT, "
                    + "lead_config_weight TEXT, lead_config_name TEXT, lead_config_desc TEXT, lead_config_created_on TEXT, "
                    + "lead_config_updated_on TEXT, lead_config_status TEXT)",
            "CREATE TABLE lead_field (profile_field_id TEXT, profile_field_name TEXT, profile_field_option TEXT, "
                    + "profile_status TEXT, profile_field_weight TEXT, profile_value_id TEXT, profile_value TEXT)",
            "CREATE TABLE lead_field_data (field_id TEXT, field_value_id TEXT, account_id TEXT, field_guid TEXT, "
                    + "field_value TEXT, field_status TEXT)",
            "CREATE TABLE lead_action (lead_action_name TEXT, lead_action_desc TEXT, lead_action_type TEXT, "
                    + "lead_action_value TEXT, lead_action_guid TEXT, lead_action_created TEXT)",
            "CREATE TABLE leaderboard (gid TEXT PRIMARY KEY, json TEXT)",
            "CREATE TABLE webform_report (sid INTEGER PRIMARY KEY, nid TEXT, fullJson TEXT, latitude TEXT, longitude TEXT, "
                    + "status TEXT DEFAULT '0', duplicate_status TEXT DEFAULT '0', duplicate_message TEXT, server_sid TEXT)",
            "CREATE TABLE report_field (sid TEXT, fieldId TEXT, fieldType TEXT, fieldValue TEXT)",
            "CREATE TABLE report_file (nid TEXT, sid TEXT, fieldId TEXT, file_name TEXT)",
            "CREATE TABLE pulse_question (guid TEXT PRIMARY KEY, assignedGroup TEXT, questionTitle TEXT, questionType TEXT, "
                    + "createdDate TEXT, status TEXT DEFAULT '0')",
            "CREATE TABLE pulse_answer (guid TEXT PRIMARY KEY, submittedTime TEXT, answeredValue TEXT, status TEXT DEFAULT '0')",
            "CREATE TABLE chat (keyId TEXT PRIMARY KEY, firebaseId TEXT, messageId TEXT, text TEXT, senderName TEXT, "
                    + "senderId TEXT, photoURL TEXT, timestamp TEXT, isLike TEXT, isReply TEXT, status TEXT)",
            "CREATE TABLE chat_key (firebaseId TEXT PRIMARY KEY, keyId TEXT, timestamp TEXT)",
            "CREATE TABLE instant_alert (alertId TEXT PRIMARY KEY, aid TEXT, nid TEXT, discussion_token TEXT, "
                    + "exception_time TEXT, status TEXT, title TEXT, muteStatus TEXT DEFAULT '0')",
            "CREATE TABLE alert_entry (firebaseId TEXT, chatId TEXT, message TEXT, time TEXT, type TEXT, uid TEXT, "
                    + "viewedTime TEXT DEFAULT '0')"
    };

    public InfogeonDatabaseHandler(Context context) {
        // No file is opened here; SQLiteOpenHelper creates or opens it, running onCreate or
        // onUpgrade, on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is new; no table has a foreign key, so the order of TABLES
     * does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // For "CREATE TABLE chat_key (firebaseId ...", split(" ")[2] gives "chat_key"; IF
            // EXISTS keeps the drop from failing on a table missing from the old schema.
            db.execSQL("DROP TABLE IF EXISTS " + table.split(" ")[2]);
        }
        // Recreates every table, empty, once all have been dropped.
        onCreate(db);
    }

    /*------------------------- Channels, modules, documents --------------------------*/

    public long insertContentsBulkData(List<ContentListDataBean> list) {
        // Upsert keyed on chid; returns the row id of the last bean, or 0 for an empty list or a
        // rolled-back write.
        return saveAll("channel", list, "chid");
    }

    public long insertContentsData(List<ContentListDataBean> list) {
        return saveAll("channel", list, "chid");
    }

    public ArrayList<ContentListDataBean> getAllChannelList(String chid, String search) {
        // Passing "" for chid drops the id filter; search is wrapped as %search%, so "" matches
        // every non-null chid and "ab" matches any chid containing ab (SQLite LIKE ignores ASCII
        // case).
        return read(ContentListDataBean.class, "SELECT * FROM channel WHERE (?='' OR chid=?) AND chid LIKE ? ORDER BY rowid",
                chid, chid, "%" + search + "%");
    }

    /** Channel id to the number of modules stored for it. */
    public LinkedHashMap<String, String> getChannelsModulesCount() {
        // pairs keys the map by the first column and stores the last, so each chid maps to its
        // COUNT(*) as a string, e.g. "7"; channels with no modules are absent.
        return pairs("SELECT chid, COUNT(*) FROM module GROUP BY chid");
    }

    public long insertModulesBulkData(List<ModulesDataBean> list) {
        return saveAll("module", list, "mid");
    }

    public long insertModulesData(List<ModulesDataBean> list) {
        return saveAll("module", list, "mid");
    }

    public ArrayList<ModulesDataBean> getAllFirebaseModulesList() {
        // NULL != '' is not true in SQL, so modules whose firebaseId is NULL are left out along
        // with those set to "".
        return read(ModulesDataBean.class, "SELECT * FROM module WHERE firebaseId != '' ORDER BY rowid");
    }

    /** Ids of the modules that belong to the given channels. */
    public ArrayList<String> getAllActvieModulesList(String mid, ArrayList<String> channelIds) {
        // Builds one ? per channel: channelIds [a, b] with mid "" gives "IN (?,?)" and args ["",
        // "", a, b], so "" for mid returns every module of those channels.
        String marks = "";
        ArrayList<String> args = new ArrayList<String>();
        args.add(mid);
        args.add(mid);
        for (String chid : channelIds) {
            marks += marks.isEmpty() ? "?" : ",?";
            args.add(chid);
        }
        // The single selected column is both key and value in pairs, so keySet yields the mids; an
        // empty channelIds gives "IN ()", which SQLite accepts as matching no rows.
        return new ArrayList<String>(pairs("SELECT mid FROM module WHERE (?='' OR mid=?) AND chid IN (" + marks + ")",
                args.toArray(new String[args.size()])).keySet());
    }

    public long insertModuleRating(List<ModulesDataBean> list) {
        return saveAll("module_rating", list, "mid");
    }

    public long insertModulesDocumentsBulkData(List<ModuleDocumentsDataBean> list) {
        return saveAll("module_document", list, "mdid");
    }

    /** Updates the documents already stored (by mdid, as in storedFileNames) and adds the others. */
    public long insertModulesDocumentsData(List<ModuleDocumentsDataBean> list, HashMap<String, String> storedFileNames) {
        return saveAll("module_document", list, "mdid");
    }

    /** Document id to its file name. */
    public HashMap<String, String> getAllModulesDocumentsFileNameList() {
        return pairs("SELECT mdid, file_name FROM module_document");
    }

    public void updateModulesDocumentsCompleted(String mdid, String completed) {
        // An unknown mdid updates no row and raises no error.
        exec("UPDATE module_document SET doc_completed=? WHERE mdid=?", completed, mdid);
    }

    public long insertModulesDocumentsMetricsData(List<ModuleDocumentsDataBean> list) {
        // Same key as module_document, but document_metrics has no default on doc_completed, so a
        // null field there stays NULL.
        return saveAll("document_metrics", list, "mdid");
    }

    /*------------------------- Quizzes, scores, summary, rewards, pins --------------------------*/

    public long insertQuizHeaderData(List<QuizHeaderListBean> list) {
        // Quiz tables are upserted on their own id columns; questions and options keep their
        // parent id (quiz_id, question_id) as a plain column.
        return saveAll("quiz_header", list, "quiz_id");
    }

    public long insertQuizQuestionData(List<QuizQuestionListBean> list) {
        return saveAll("quiz_question", list, "question_id");
    }

    public long insertQuizOptionsData(List<QuizOptionListBean> list) {
        return saveAll("quiz_option", list, "option_id");
    }

    /** Adds or updates quiz scores by module, quiz and taken date; returns the last row id. */
    public long insertHTMLTrainingPoints(List<HTMLScoreInfoDataBean> list) {
        // The key is mid, docid and taken_date together: a second bean with the same three values
        // updates the first row, a different taken_date adds a row. id is INTEGER PRIMARY KEY and
        // so the rowid, making the returned id the one updateScormTrainingPoints expects.
        return saveAll("training_score", list, "mid", "docid", "taken_date");
    }

    /** Adds or updates HTML and SCORM scores by module, document and taken date; returns the last row id. */
    public long insertHTMLTrainingPointsWithPercent(List<HTMLScoreInfoDataBean> list) {
        return saveAll("training_score", list, "mid", "docid", "taken_date");
    }

    public void updateScormTrainingPoints(String id, String score, String percent, String completionStatus,
                                          String successStatus) {
        // Matches by the id column, which is the row id returned when the score was stored.
        exec("UPDATE training_score SET score=?, htmlPercent=?, completion_status=?, success_status=? WHERE id=?",
                score, percent, completionStatus, successStatus, id);
    }

    public void updateQuizHTMLTrainingDuplicateStatus(List<HTMLScoreInfoDataBean> list) {
        // Each bean is its own UPDATE outside a transaction, so a failure on one still leaves
        // earlier beans marked; a bean with no matching row changes nothing.
        for (HTMLScoreInfoDataBean score : list) {
            exec("UPDATE training_score SET duplicate_status='1' WHERE mid=? AND docid=? AND taken_date=?",
                    score.getMid(), score.getDocid(), score.getTaken_date());
        }
    }

    public long insertDocumentSummaryData(List<DocumentSummaryBean> list) {
        return saveAll("document_summary", list, "id");
    }

    public long insertRewardsData(List<RewardsDataBean> list) {
        return saveAll("reward", list, "rwdid");
    }

    public ArrayList<MyPinsDataBean> getAllPinData(String pinType) {
        // Passing "" for pinType returns every pin, in insertion order.
        return read(MyPinsDataBean.class, "SELECT * FROM pin WHERE (?='' OR pin_type=?) ORDER BY rowid", pinType, pinType);
    }

    public void deleteMyPinsData(String chid, String pinType) {
        // pin has no primary key, so this removes every row with that chid and type, including any
        // copies.
        exec("DELETE FROM pin WHERE chid=? AND pin_type=?", chid, pinType);
    }

    public void deleteMyPinsAccountFormData(String chid, String pinType, String formGuid) {
        // Narrower than deleteMyPinsData: only rows whose form_guid also matches are removed.
        exec("DELETE FROM pin WHERE chid=? AND pin_type=? AND form_guid=?", chid, pinType, formGuid);
    }

    /*------------------------- Pending content JSON (types 0 to 4) --------------------------*/

    public long insertContentPendingJson(String refId, String type, String json) {
        // save with no keys always inserts; status and failure_status take their '0' defaults, and
        // sid, being INTEGER PRIMARY KEY, equals the returned row id that updateContentPendingJson
        // and the status updates take.
        return save(getWritableDatabase(), "content_pending", cv("ref_id", refId, "type", type, "json", json));
    }

    public void updateContentPendingJson(String sid, String json) {
        exec("UPDATE content_pending SET json=? WHERE sid=?", json, sid);
    }

    /** Rows of the type still to upload, optionally of one content id only. */
    public ArrayList<ContentPendingJsonBean> getAllContentJsonByType(String type, String refId) {
        // Passing "" for refId returns every pending row of the type; ordering by sid gives
        // insertion order.
        return read(ContentPendingJsonBean.class,
                "SELECT * FROM content_pending WHERE type=? AND status='0' AND (?='' OR ref_id=?) ORDER BY sid",
                type, refId, refId);
    }

    public void updateContentJsonStatus(String sid) {
        // Setting status '1' removes the row from getAllContentJsonByType, which reads only status
        // '0'.
        exec("UPDATE content_pending SET status='1' WHERE sid=?", sid);
    }

    public void updateContentJsonFailureStatus(String sid) {
        // Leaves status at '0', so a failed row is still returned by getAllContentJsonByType.
        exec("UPDATE content_pending SET failure_status='1' WHERE sid=?", sid);
    }

    /*------------------------- Accounts --------------------------*/

    public ArrayList<AccountPendingBean> getAllPendingAccount() {
        return read(AccountPendingBean.class, "SELECT * FROM pending_account ORDER BY id");
    }

    public ArrayList<AccountPendingBean> getAllPendingAccountAddress() {
        return read(AccountPendingBean.class, "SELECT * FROM pending_account_address ORDER BY id");
    }

    public ArrayList<AccountPendingBean> getAllPendingAccountProfile() {
        return read(AccountPendingBean.class, "SELECT * FROM pending_account_profile ORDER BY id");
    }

    public ArrayList<AccountPendingBean> getAllPendingAccountDelete() {
        return read(AccountPendingBean.class, "SELECT * FROM pending_account_delete ORDER BY id");
    }

    public void deletePendingAccountData(String id) {
        exec("DELETE FROM pending_account WHERE id=?", id);
    }

    /** Removes the pending account or lead row with this guid. */
    public void deletePendingAccountDataByGuid(String guid) {
        // Both deletes always run; a guid present in neither table changes nothing.
        exec("DELETE FROM pending_account WHERE guid=?", guid);
        exec("DELETE FROM pending_lead WHERE guid=?", guid);
    }

    public void deletePendingAccountAddressData(String id) {
        exec("DELETE FROM pending_account_address WHERE id=?", id);
    }

    public void deletePendingAccountProfileData(String guid) {
        exec("DELETE FROM pending_account_profile WHERE guid=?", guid);
    }

    public void deletePendingAccountDeleteData(String id) {
        exec("DELETE FROM pending_account_delete WHERE id=?", id);
    }

    public void updatePendingAccountUploadStatus(String id, String status) {
        exec("UPDATE pending_account SET upload_status=? WHERE id=?", status, id);
    }

    public void updateAccountUploadStatus(String id, String status) {
        exec("UPDATE account SET upload_status=? WHERE id=?", status, id);
    }

    public void updateAccountAddressId(String id, String addressId) {
        exec("UPDATE account SET address_id=? WHERE id=?", addressId, id);
    }

    /*------------------------- Leads --------------------------*/

    public long insertLead(List<LeadsBean> list) {
        // Upsert keyed on lead_guid; upload_status is '0' on insert unless the bean sets it.
        return saveAll("lead", list, "lead_guid");
    }

    public long insertLeadConfigData(List<LeadConfigBean> list) {
        return saveAll("lead_config", list, "lead_configid");
    }

    public long insertLeadAttributeFieldData(List<AccounProfileFieldBean> list) {
        // lead_field has no primary key; save's lookup on profile_field_id plus profile_value_id
        // keeps one row per field option.
        return saveAll("lead_field", list, "profile_field_id", "profile_value_id");
    }

    public long insertLeadAttributeFieldUserData(List<AccountProfileFieldDataBean> list) {
        // One row per guid, field and value id; a new value id for the same field adds a row
        // instead of replacing one.
        return saveAll("lead_field_data", list, "field_guid", "field_id", "field_value_id");
    }

    public long insertLeadActionData(List<LeadActionBean> list) {
        // Keyed on guid plus created time, so a second action on the same guid with a new time
        // adds a row.
        return saveAll("lead_action", list, "lead_action_guid", "lead_action_created");
    }

    public ArrayList<AccountPendingBean> getAllPendingLeads() {
        return read(AccountPendingBean.class, "SELECT * FROM pending_lead ORDER BY id");
    }

    public ArrayList<AccountPendingBean> getAllPendingActionLeads() {
        return read(AccountPendingBean.class, "SELECT * FROM pending_lead_action ORDER BY id");
    }

    /** Stores the server's lead and module ids on the uploaded lead. */
    public void updateLeadUploadStatus(String cid, String mid, String guid) {
        // cid goes to leadId and mid to leadMid; upload_status is set to '0', the column's
        // default.
        exec("UPDATE lead SET leadId=?, leadMid=?, upload_status='0' WHERE lead_guid=?", cid, mid, guid);
    }

    public void deletePendingLeadActionDataById(String id) {
        exec("DELETE FROM pending_lead_action WHERE id=?", id);
    }

    public long insertLeaderboardData(String gid, String json) {
        // Upsert keyed on gid: a second call for the same gid replaces the stored json.
        return save(getWritableDatabase(), "leaderboard", cv("gid", gid, "json", json), "gid");
    }

    /*------------------------- Reports and pulse check --------------------------*/

    public ArrayList<WebformReportDataJSON> retrieveWebfromReportDataJSON(String status) {
        // status is compared as text: "0" for rows not yet answered, "1" after
        // updateWebfromReportDataJSONDuplicate.
        return read(WebformReportDataJSON.class, "SELECT * FROM webform_report WHERE status=? ORDER BY sid", status);
    }

    public boolean hasWebfromReportDataJSON(String sid, String status) {
        // True when at least one row has both this sid and this status.
        return count("SELECT COUNT(*) FROM webform_report WHERE sid=? AND status=?", sid, status) > 0;
    }

    public ArrayList<WebformReportDataBean> getSubmittedReportDetails(String sid, String fieldType) {
        // Passing "" for fieldType returns every field of the report.
        return read(WebformReportDataBean.class,
                "SELECT * FROM report_field WHERE sid=? AND (?='' OR fieldType=?) ORDER BY rowid", sid, fieldType, fieldType);
    }

    /** Marks the report answered, with the server's duplicate status and message. */
    public void updateWebfromReportDataJSONDuplicate(String sid, String duplicateStatus, String message) {
        // Setting status '1' takes the report out of retrieveWebfromReportDataJSON("0").
        exec("UPDATE webform_report SET status='1', duplicate_status=?, duplicate_message=? WHERE sid=?",
                duplicateStatus, message, sid);
    }

    public void updateWebfromReportDataServerSid(String sid, String serverSid) {
        exec("UPDATE webform_report SET server_sid=? WHERE sid=?", serverSid, sid);
    }

    public long insertWebformUploadedFileData(String nid, String sid, String fieldId, String fileName) {
        // Keyed on sid and fieldId, not nid: storing a second file for the same field replaces the
        // recorded file_name.
        return save(getWritableDatabase(), "report_file",
                cv("nid", nid, "sid", sid, "fieldId", fieldId, "file_name", fileName), "sid", "fieldId");
    }

    /** Field id to the name of the file already put on S3 for that field. */
    public HashMap<Integer, String> getUploadedFileInfo(String sid, String nid) {
        HashMap<Integer, String> files = new HashMap<Integer, String>();
        // fieldId must hold an integer: "12" becomes key 12, while a non-numeric value makes
        // Integer.valueOf throw NumberFormatException out of this method.
        for (Map.Entry<String, String> file : pairs("SELECT fieldId, file_name FROM report_file WHERE sid=? AND nid=?",
                sid, nid).entrySet()) {
            files.put(Integer.valueOf(file.getKey()), file.getValue());
        }
        return files;
    }

    public ArrayList<PulseCheckCreatedQuestionBean> getPulseCheckQuestion(String status) {
        // '0' is the column default and '1' is set by updatePulseCheckQuestionData.
        return read(PulseCheckCreatedQuestionBean.class, "SELECT * FROM pulse_question WHERE status=? ORDER BY rowid", status);
    }

    public void updatePulseCheckQuestionData(String guid) {
        exec("UPDATE pulse_question SET status='1' WHERE guid=?", guid);
    }

    public ArrayList<RespondQuestionBean> getPulseCheckUploadRespondDataToUploadToServer(String guid) {
        // Only status '0' answers; "" for guid returns all of them.
        return read(RespondQuestionBean.class,
                "SELECT * FROM pulse_answer WHERE status='0' AND (?='' OR guid=?) ORDER BY rowid", guid, guid);
    }

    public void updatePulseCheckUploadRespondDataStatus(List<RespondQuestionBean> list) {
        for (RespondQuestionBean answer : list) {
            // One UPDATE per answer by guid, the table's key, outside a transaction.
            exec("UPDATE pulse_answer SET status='1' WHERE guid=?", answer.getGuid());
        }
    }

    /*------------------------- Chat --------------------------*/

    /** Adds or updates messages by key; true when new rows went in. */
    public boolean insertModuleChatData(List<ModuleChatDataBean> list) {
        // Compares row counts before and after: 10 rows and 3 beans, one with a new keyId, gives
        // 11 > 10, true; only known keys gives false, as does a rolled-back saveAll.
        int before = count("SELECT COUNT(*) FROM chat");
        saveAll("chat", list, "keyId");
        return count("SELECT COUNT(*) FROM chat") > before;
    }

    /** Type 0 messages, 1 replies, 2 likes of a channel, uploaded ones only, in ascending key order. */
    public ArrayList<ModuleChatDataBean> getAllChatListByFirebaseId(String firebaseId, int type) {
        // type 1 binds isReply '1' and isLike '0', type 2 the reverse, and any other value both
        // '0'. IS NOT '1' also keeps rows whose status is NULL, which != '1' would drop.
        return read(ModuleChatDataBean.class, "SELECT * FROM chat WHERE firebaseId=? AND isReply=? AND isLike=? "
                        + "AND status IS NOT '1' ORDER BY keyId",
                firebaseId, type == 1 ? "1" : "0", type == 2 ? "1" : "0");
    }

    /** Messages written on the device (status "1") that are still to be sent. */
    public ArrayList<ModuleChatDataBean> getAllPendingUploadChatList() {
        // status '1' marks messages written locally; updateModuleChatData sets it back to '0'.
        return read(ModuleChatDataBean.class, "SELECT * FROM chat WHERE status='1' ORDER BY rowid");
    }

    /** Gives a sent message its Firebase key and photo reference and marks it sent. */
    public void updateModuleChatData(String oldKey, String newKey, String photoUrl) {
        // Replaces the primary key itself; if newKey already belongs to another row the UPDATE
        // violates the key, exec prints the error and the message stays pending.
        exec("UPDATE chat SET keyId=?, photoURL=?, status='0' WHERE keyId=?", newKey, photoUrl, oldKey);
    }

    /** Removes a deleted message together with its replies and likes. */
    public void deleteModuleChatData(String firebaseId, String messageId) {
        // Deleting message m1 removes the row keyed m1 and every row whose messageId is m1, within
        // that firebaseId only.
        exec("DELETE FROM chat WHERE firebaseId=? AND (keyId=? OR messageId=?)", firebaseId, messageId, messageId);
    }

    /** Records a channel's last delete key and/or timestamp; empty values leave the stored ones. */
    public long insertModuleChatKeyTimestampData(String firebaseId, String keyId, String timestamp) {
        ContentValues values = cv("firebaseId", firebaseId);
        // keyId and timestamp must be non-null; an empty one is left out, so an update keeps the
        // stored value and an insert stores NULL.
        if (!keyId.isEmpty()) {
            values.put("keyId", keyId);
        }
        if (!timestamp.isEmpty()) {
            values.put("timestamp", timestamp);
        }
        return save(getWritableDatabase(), "chat_key", values, "firebaseId");
    }

    public String getModuleChatDeleteKeyByFirebaseID(String firebaseId) {
        // Gives null when the channel has no row or its keyId is NULL; pairs maps firebaseId to
        // the last column, keyId.
        return pairs("SELECT firebaseId, keyId FROM chat_key WHERE firebaseId=?", firebaseId).get(firebaseId);
    }

    /*------------------------- Instant alerts --------------------------*/

    /** Adds or updates alerts by alert id, keeping their mute status. */
    public long insertAllInstantAlerts(List<InstantAlertBean> list) {
        // Mute status survives because save updates only the bean's non-null fields; a bean with
        // muteStatus set overwrites it, and a new alert without one starts at '0'.
        return saveAll("instant_alert", list, "alertId");
    }

    /** All alerts for "", else the alerts with that Firebase id (discussion token) or alert id. */
    public ArrayList<InstantAlertBean> getAllInstantAlerts(String id) {
        // The id is matched against both discussion_token and alertId, so one value can return
        // rows from either column.
        return read(InstantAlertBean.class,
                "SELECT * FROM instant_alert WHERE (?='' OR discussion_token=? OR alertId=?) ORDER BY rowid", id, id, id);
    }

    /** The Firebase ids (discussion tokens) of the stored alerts. */
    public ArrayList<String> getAllInstantAlertFirebaseIds() {
        // With one column, pairs uses it as both key and value; keySet drops repeated tokens and
        // keeps first-seen order, and != '' excludes NULL tokens too.
        return new ArrayList<String>(pairs("SELECT discussion_token FROM instant_alert "
                + "WHERE discussion_token != '' ORDER BY rowid").keySet());
    }

    public void toggleMuteStatus(String alertId, String muteStatus) {
        exec("UPDATE instant_alert SET muteStatus=? WHERE alertId=?", muteStatus, alertId);
    }

    public long insertAllInstantAlertData(List<InstantAlertDataBean> list) {
        // Keyed on firebaseId and chatId; viewedTime is '0' on insert and keeps its stored value
        // on update unless the bean sets it.
        return saveAll("alert_entry", list, "firebaseId", "chatId");
    }

    /** Entries of an alert in key order, or only the entry chatId when it is not "". */
    public ArrayList<InstantAlertDataBean> getAllInstantAlertData(String firebaseId, String chatId) {
        // chatId is TEXT, so ordering is by string: "10" sorts before "9".
        return read(InstantAlertDataBean.class,
                "SELECT * FROM alert_entry WHERE firebaseId=? AND (?='' OR chatId=?) ORDER BY chatId", firebaseId, chatId, chatId);
    }

    public int getUnreadAlertCount(String firebaseId) {
        return count("SELECT COUNT(*) FROM alert_entry WHERE firebaseId=? AND viewedTime='0'", firebaseId);
    }

    public int getResponseCount(String firebaseId) {
        return count("SELECT COUNT(*) FROM alert_entry WHERE firebaseId=?", firebaseId);
    }

    /*------------------------- Helpers --------------------------*/

    /** Adds or updates the beans by their keys in one transaction; returns the last row id, 0 on failure. */
    private long saveAll(String table, List<?> beans, String... keys) {
        SQLiteDatabase db = getWritableDatabase();
        long id = 0;
        // All beans share one transaction: if the third of three beans throws, none are kept and 0
        // is returned; an empty list commits nothing and returns 0.
        db.beginTransaction();
        try {
            for (Object bean : beans) {
                // id ends as the row id of the last bean; a failed insert yields -1 without
                // throwing, as SQLiteDatabase.insert reports errors that way, so the other rows
                // still commit.
                id = save(db, table, values(bean), keys);
            }
            // Without this call endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            id = 0;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /** Updates the row whose key columns match, else inserts one; returns its row id. */
    private long save(SQLiteDatabase db, String table, ContentValues values, String... keys) {
        if (keys.length > 0) {
            String where = "";
            String[] args = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                where += (i == 0 ? "" : " AND ") + keys[i] + "=?";
                // A key absent from values gives String.valueOf(null), the text "null"; a NULL
                // column never equals it, so such a bean is always inserted as a new row.
                args[i] = String.valueOf(values.get(keys[i]));
            }
            // Only the first matching row is updated; a table without a unique constraint may hold
            // more than one match, and the rest stay as they were.
            Cursor cursor = db.query(table, new String[]{"rowid"}, where, args, null, null, null);
            long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            cursor.close();
            if (id != -1) {
                // update changes only the columns present in values, so fields that were null keep
                // their stored data; it throws on error, which saveAll catches.
                db.update(table, values, "rowid=?", new String[]{String.valueOf(id)});
                return id;
            }
        }
        // "rowid" as nullColumnHack lets an empty ContentValues still insert a row holding only a
        // new rowid.
        return db.insert(table, "rowid", values);
    }

    /** The bean's non-null fields as columns of the same names. */
    private static ContentValues values(Object bean) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        // getDeclaredFields covers only the bean's own class, not inherited fields.
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                // Static fields such as constants are skipped so they never become columns.
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(bean);
            // Null fields are omitted so an insert uses the column default and an update leaves
            // the column alone.
            if (value != null) {
                // Every value goes in as text via String.valueOf; int 5 becomes "5".
                values.put(field.getName(), String.valueOf(value));
            }
        }
        return values;
    }

    private static ContentValues cv(String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column and value: cv("gid", "g1", "json", "{}") gives two columns;
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return values;
    }

    /** Rows as beans: each column goes to the bean field of the same name. */
    private <T> ArrayList<T> read(Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            // Any exception ends reading and returns the beans built so far.
            Cursor cursor = getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Each bean type needs a public no-argument constructor, else getConstructor
                // throws and the list comes back empty.
                T bean = type.getConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field;
                    try {
                        // Columns with no same-named field declared on the bean's own class are
                        // skipped.
                        field = type.getDeclaredField(cursor.getColumnName(i));
                    } catch (NoSuchFieldException e) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (cursor.isNull(i)) {
                        // A NULL column leaves the field at its initial value.
                        continue;
                    } else if (field.getType() == int.class) {
                        // int fields take getInt and every other field a String, so a field of
                        // another type throws and stops the read.
                        field.setInt(bean, cursor.getInt(i));
                    } else {
                        field.set(bean, cursor.getString(i));
                    }
                }
                list.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** First column to last column of each row, in row order. */
    private LinkedHashMap<String, String> pairs(String sql, String... args) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Key is the first column and value the last; a repeated key keeps its first
                // position but takes the later row's value.
                map.put(cursor.getString(0), cursor.getString(cursor.getColumnCount() - 1));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private int count(String sql, String... args) {
        try {
            // longForQuery reads the first column of the first row; a query error gives 0.
            return (int) DatabaseUtils.longForQuery(getReadableDatabase(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void exec(String sql, String... args) {
        try {
            // Errors are printed and swallowed, so callers cannot tell whether the statement ran;
            // args bind to the ? marks in order.
            getWritableDatabase().execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

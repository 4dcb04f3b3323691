/*
 * Synchronizes server and Firebase data into the local database in a background job. onHandleWork
 * loads the cookie and token, the "infogeon" preferences and a database handler into fields, reads
 * from the intent extras which feeds to pull, and then calls the download methods one after
 * another, so those methods depend on the fields being set first. Most web feeds follow one
 * pattern: send the stored last-pulled time, check the status code and body length, parse with
 * JSONUtil, insert through InfogeonDatabaseHandler, and store a new pull time only after a
 * positive insert status. Results reach receivers through broadcasts, while chat data arrives
 * later through one-shot Firebase reads whose callbacks write to the database.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.DocumentSummaryBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work is queued through enqueueWork, and each queued intent is handled by one onHandleWork call,
 * which resets the job's fields at its start.
 */
public class DownloadContentService extends JobIntentService {

    private static final String TAG = "DownloadService";
    /**
     * JobIntentService requires every enqueueWork call for the same service class to use the same
     * job ID, so this value must stay fixed.
     */
    private static final int JOB_ID = 4;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    private SharedPreferences sharedPreferences;
    /**
     * These are static, so every download method sends the cookie and token loaded by the latest
     * job; both are reassigned at the start of each onHandleWork.
     */
    private static String cookie, token;
    SharedPreferences.Editor editSharedPreferences;
    Context dContext;
    /**
     * There is one flag per optional feed, read from the intent extras; a missing extra counts as
     * false, so that feed is skipped.
     */
    private boolean channel_flag, module_flag, docs_flag, quiz_flag, html5_flag, quiz_score_flag, firebase_flag, doc_metrics_flag;

    /**
     * Callers put the feed extras on the intent before calling; this helper only routes the intent
     * to the shared queue under JOB_ID.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, DownloadContentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent workIntent) {
        Log.d(TAG, "Service Content Started!");
        try {
            dContext = this;
            // Callers that read the pull times or "chat_profile" must use the same "infogeon" file.
            sharedPreferences = this.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            // A single editor is shared by all download methods, and each method commits its own
            // put straight away.
            editSharedPreferences = sharedPreferences.edit();
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            // The map is read by the keys "Cookie" and "token"; a missing key leaves the matching
            // field null, and that null is still passed to every web service call.
            HashMap<String, String> hashMap = InfogeonUtil.getCookieToken(this);
            cookie = hashMap.get("Cookie");
            token = hashMap.get("token");
            // The extra keys are case-sensitive and mixed ("Quiz", "HTML" and "QuizScore" beside
            // lower-case keys), so callers must use exactly these strings.
            channel_flag = workIntent.getBooleanExtra("channel", false);
            module_flag = workIntent.getBooleanExtra("module", false);
            docs_flag = workIntent.getBooleanExtra("module_docs", false);
            quiz_flag = workIntent.getBooleanExtra("Quiz", false);
            html5_flag = workIntent.getBooleanExtra("HTML", false);
            quiz_score_flag = workIntent.getBooleanExtra("QuizScore", false);
            firebase_flag = workIntent.getBooleanExtra("firebase", false);
            doc_metrics_flag = workIntent.getBooleanExtra("doc_metrics", false);

            // When offline, nothing is fetched and no broadcast is sent; the job only logs and
            // ends.
            if (InfogeonUtil.isOnline(this)) {
                // All downloads run here, on the job's own worker thread, so the job ends, and the
                // next queued job starts, only when the downloads have ended.
                // Rewards, document summary, chat profile and ratings run on every call. The
                // other feeds run only when their intent extra is true.
                getRewardsData();
                if(firebase_flag){
                    // This call only registers one-shot listeners and returns at once; their
                    // callbacks, and the database writes they start, can finish after this job has
                    // ended.
                    getAllFirebaseChatList();
                }
                if(channel_flag){
                    getAllChannlesData();
                }
                // getAllModulesDocumentsData also ends by pulling the metrics, so with both
                // "doc_metrics" and "module_docs" set the metrics feed is requested twice; the
                // second request sends whatever pull time the first one stored.
                if(doc_metrics_flag){
                    getAllModulesDocumentMetricsData();
                }
                if(docs_flag){
                    getAllModulesDocumentsData();
                    // When both "module_docs" and "Quiz" are true, the three quiz feeds run twice
                    // in this job, the second time with the pull times stored by the first run.
                    getAllQuizHeaderData();
                    getAllQuizQuestionData();
                    getAllQuizOptionsData();
                }
                if(module_flag){
                    getAllModulesData();
                }
                if(quiz_flag){
                    getAllQuizHeaderData();
                    getAllQuizQuestionData();
                    getAllQuizOptionsData();
                }
                getDocumentSummary();
                getChatProfileUserData();
                getAllModulesRatingsData();
                // The three score feeds all run with the "HTML" extra; "QuizScore" alone runs
                // the quiz scores.
                if(html5_flag) {
                    getAllModulesHTMLScoreData();
                    getAllModulesQuizScoreData();
                    getAllModulesScormScoreData();
                } else if(quiz_score_flag) {
                    getAllModulesQuizScoreData();
                }
            }
        }catch (Exception e){}


        Log.d(TAG, "Service Content Stopping!");
        stopSelf();
    }
    /**
     * Keeps the channel table in step with the server. A stored time of "0" (never pulled) selects
     * the bulk insert; any other value selects the incremental insert of changes since that time.
     * A non-200 code, a body of 50 characters or fewer, an empty parsed list or a zero insert
     * status each broadcast 0; only a positive status broadcasts 1. An exception sends no
     * broadcast at all.
     */
    public void getAllChannlesData() {
        try {
            String timestamp = sharedPreferences.getString("last_contents_pulled_time", "0");
            String contentsListServiceResponse = WebServiceUtil.callWebServiceContentList(cookie, token, timestamp);
            // responseMessageCode is a static field on WebServiceUtil, checked here right after
            // the call that answered this feed.
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && contentsListServiceResponse.length()>50) {
                List<ContentListDataBean> contentsListServiceResponseList = JSONUtil.parseJSONContentList(contentsListServiceResponse);
                if(contentsListServiceResponseList.size()>0) {
                    long insertStatus;
                    if (timestamp.equals("0")) {
                        insertStatus = infogeonDatabaseHandler.insertContentsBulkData(contentsListServiceResponseList);
                    } else {
                        insertStatus = infogeonDatabaseHandler.insertContentsData(contentsListServiceResponseList);
                    }
                    if (!contentsListServiceResponse.equals("") && insertStatus > 0) {
                        // For example, a first run sends "0", bulk-inserts, and on a positive
                        // status stores the current Unix time from InfogeonUtil; the next run
                        // sends that time and takes the incremental path. A zero status keeps the
                        // old time, so the same range is requested again on the next run.
                        editSharedPreferences.putString("last_contents_pulled_time", InfogeonUtil.getUnixTime()).commit();
                        channelNotificationAction(1);
                    } else {
                        channelNotificationAction(0);
                    }
                }else{
                    channelNotificationAction(0);
                }
            } else {
                channelNotificationAction(0);
            }
        } catch (Exception e) {e.printStackTrace();
        }
    }
    /**
     * Follows the channel pattern with its own "last_modules_pulled_time" key. A successful module
     * insert also sends a channel success broadcast, and moduleNotificationAction(1) prunes stale
     * pins before it broadcasts. A non-200 code, a short body, an empty list or a zero status
     * broadcasts module 0 and sends no channel result.
     */
    public void getAllModulesData() {
        try {
            String timestamp = sharedPreferences.getString("last_modules_pulled_time", "0");
            String modulesListServiceResponse = WebServiceUtil.callWebServiceModuleList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesListServiceResponse.length()>50) {
                List<ModulesDataBean> modulesResponseList = JSONUtil.parseJSONModulesList(modulesListServiceResponse);
                if(modulesResponseList.size()>0){
                    long insertStatus;
                    if (timestamp.equals("0")) {
                        insertStatus = infogeonDatabaseHandler.insertModulesBulkData(modulesResponseList);
                    } else {
                        insertStatus = infogeonDatabaseHandler.insertModulesData(modulesResponseList);
                    }
                    if (!modulesListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_modules_pulled_time", InfogeonUtil.getUnixTime()).commit();
                        channelNotificationAction(1);
                        moduleNotificationAction(1);
                    } else {
                        moduleNotificationAction(0);
                    }
                }else{
                    moduleNotificationAction(0);
                }
            } else {
                moduleNotificationAction(0);
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * For each module the database returns with a usable Firebase id, this sets up one-shot reads
     * of the module's replies, deletes and likes, then of its messages under
     * channels/<id>/messages. With no stored messages, the last 50 keys are read; otherwise
     * reading resumes at the key of the last stored message. All reads are asynchronous, so the
     * method returns before any data arrives.
     */
    private void getAllFirebaseChatList() {
        try {
            final ArrayList<ModulesDataBean> modulesList = infogeonDatabaseHandler.getAllFirebaseModulesList();
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            final DatabaseReference reference = firebaseDatabase.getReference().child("channels");

            for(int iVal=0;iVal<modulesList.size();iVal++){
                // Ids that are empty or the literal text "null" are skipped, so those modules get
                // no listeners.
                if(!modulesList.get(iVal).getFirebaseId().isEmpty()&&!modulesList.get(iVal).getFirebaseId().equals("null")) {
                    // Messages are looked up with 0; the reply and like listeners below pass 1 and
                    // 2.
                    ArrayList<ModuleChatDataBean>chatList = infogeonDatabaseHandler.getAllChatListByFirebaseId(modulesList.get(iVal).getFirebaseId(),0);
                    final String firebaseId = modulesList.get(iVal).getFirebaseId();
                    final DatabaseReference reference1 = reference.child(modulesList.get(iVal).getFirebaseId()).child("messages");
                    setReplyFirebaseListener(modulesList.get(iVal).getFirebaseId(),reference);
                    setDeleteFirebaseListener(modulesList.get(iVal).getFirebaseId(),reference);
                    setLikesFirebaseListener(modulesList.get(iVal).getFirebaseId(),reference);

                    if(chatList.size()==0){
                        // Before the first full read of a channel, an entry with an empty key and
                        // "0" is written through the same call the delete listener uses to record
                        // delete keys.
                        infogeonDatabaseHandler.insertModuleChatKeyTimestampData(firebaseId,"","0");
                        // orderByKey with limitToLast(50) returns the 50 greatest keys, so older
                        // messages are not fetched on this path.
                        reference1.orderByKey().limitToLast(50).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot dataSnapshot) {
                                // Firebase delivers listener callbacks on the main thread, so the
                                // bean building and the database insert move to a new thread to
                                // keep that work off it.
                                Thread thread = new Thread(new Runnable() { @Override public void run() {
                                    List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();
                                    for (DataSnapshot keyId : dataSnapshot.getChildren()){
                                        // The snapshot fields fill the bean, and then the
                                        // local-only fields are set. "0" for like, reply and
                                        // status marks the entry as a plain message, and the key
                                        // and Firebase id come from the snapshot and the loop, not
                                        // from the stored value.
                                        ModuleChatDataBean moduleChatDataBean = keyId.getValue(ModuleChatDataBean.class);
                                        moduleChatDataBean.setIsLike("0");
                                        moduleChatDataBean.setIsReply("0");
                                        moduleChatDataBean.setStatus("0");
                                        moduleChatDataBean.setKeyId(keyId.getKey());
                                        moduleChatDataBean.setFirebaseId(firebaseId);
                                        chatDataBeanList.add(moduleChatDataBean);
                                    }
                                    // An empty snapshot inserts nothing.
                                    if(chatDataBeanList.size()>0)
                                        infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                                }});
                                thread.start();
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {}
                        });
                    }else{
                        // The key of the last entry in the stored list is the resume point.
                        String keyID = chatList.get(chatList.size()-1).getKeyId();
                        // startAt is inclusive, so the result also contains the message with
                        // keyID, which is already stored; when there are no newer messages, that
                        // one message is all that comes back.
                        reference1.orderByKey().startAt(keyID).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot dataSnapshot) {
                                Thread thread = new Thread(new Runnable() { @Override public void run() {
                                    List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();
                                    for (DataSnapshot keyId : dataSnapshot.getChildren()){
                                        ModuleChatDataBean moduleChatDataBean = keyId.getValue(ModuleChatDataBean.class);
                                        moduleChatDataBean.setIsLike("0");
                                        moduleChatDataBean.setIsReply("0");
                                        moduleChatDataBean.setStatus("0");
                                        moduleChatDataBean.setKeyId(keyId.getKey());
                                        moduleChatDataBean.setFirebaseId(firebaseId);

                                        chatDataBeanList.add(moduleChatDataBean);
                                    }
                                    if(chatDataBeanList.size()>0)
                                        if(infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList))
                                            moduleChatCountNotificationAction(1);
                                }});
                                thread.start();
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {}
                        });
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Applies server-side deletions to the local chat table. The resume key comes from
     * getModuleChatDeleteKeyByFirebaseID. With no key, every child of channels/<id>/deletes is
     * read; otherwise reading starts at that key. Each delete node's key is recorded before the
     * message named by its messageId is deleted locally. Unlike the other listeners, this work
     * runs directly in the callback, not on a new thread.
     */
    private void setDeleteFirebaseListener(final String firebaseId, DatabaseReference databaseReference){
        final String keyID = infogeonDatabaseHandler.getModuleChatDeleteKeyByFirebaseID(firebaseId);
        final DatabaseReference reference1 = databaseReference.child(firebaseId).child("deletes");
        if(keyID==null || keyID.isEmpty()) {
            reference1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot deletekeyId : dataSnapshot.getChildren()) {
                        ModuleChatDataBean moduleChatDataBean = deletekeyId.getValue(ModuleChatDataBean.class);
                        infogeonDatabaseHandler.insertModuleChatKeyTimestampData(firebaseId,deletekeyId.getKey(),"");
                        infogeonDatabaseHandler.deleteModuleChatData(firebaseId,moduleChatDataBean.getMessageId());
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }else{
            // startAt is inclusive, so the last recorded delete is read again and its local delete
            // runs once more.
            reference1.orderByKey().startAt(keyID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot deletekeyId : dataSnapshot.getChildren()) {
                        ModuleChatDataBean moduleChatDataBean = deletekeyId.getValue(ModuleChatDataBean.class);
                        infogeonDatabaseHandler.insertModuleChatKeyTimestampData(firebaseId,deletekeyId.getKey(),"");
                        infogeonDatabaseHandler.deleteModuleChatData(firebaseId,moduleChatDataBean.getMessageId());
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
    }
    /**
     * Uses the same two-path read as the messages, on channels/<id>/replies. With no stored
     * replies (type 1), every child is read without a limit; otherwise reading restarts at the
     * last stored reply key. Each child is saved with isReply "1" and isLike "0", and neither path
     * sends a broadcast.
     */
    private void setReplyFirebaseListener(final String firebaseId, DatabaseReference databaseReference){
        final DatabaseReference reference1 = databaseReference.child(firebaseId).child("replies");
        ArrayList<ModuleChatDataBean>replyChatList = infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseId,1);

        if(replyChatList.size()==0){
            reference1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    Thread thread = new Thread(new Runnable() { @Override public void run() {
                        List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();
                        for (DataSnapshot keyId : dataSnapshot.getChildren()){
                            ModuleChatDataBean replyChatDataBean = keyId.getValue(ModuleChatDataBean.class);
                            replyChatDataBean.setIsLike("0");
                            replyChatDataBean.setIsReply("1");
                            replyChatDataBean.setStatus("0");
                            replyChatDataBean.setKeyId(keyId.getKey());
                            replyChatDataBean.setFirebaseId(firebaseId);
                            chatDataBeanList.add(replyChatDataBean);
                        }
                        if(chatDataBeanList.size()>0)
                            infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                    }});
                    thread.start();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }else{
            String keyID = replyChatList.get(replyChatList.size()-1).getKeyId();
            reference1.orderByKey().startAt(keyID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    Thread thread = new Thread(new Runnable() { @Override public void run() {
                        List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();
                        for (DataSnapshot keyId : dataSnapshot.getChildren()){
                            ModuleChatDataBean replyChatDataBean = keyId.getValue(ModuleChatDataBean.class);
                            replyChatDataBean.setIsLike("0");
                            replyChatDataBean.setIsReply("1");
                            replyChatDataBean.setStatus("0");
                            replyChatDataBean.setKeyId(keyId.getKey());
                            replyChatDataBean.setFirebaseId(firebaseId);
                            chatDataBeanList.add(replyChatDataBean);
                        }
                        if(chatDataBeanList.size()>0)
                            infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                    }});
                    thread.start();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
    }
    /**
     * Works like the reply listener, but on channels/<id>/likes with stored type 2, and each child
     * is saved with isLike "1" and isReply "0". The list is named replyChatList here but holds the
     * entries fetched with type 2.
     */
    private void setLikesFirebaseListener(final String firebaseId, DatabaseReference databaseReference){
        final DatabaseReference reference1 = databaseReference.child(firebaseId).child("likes");
        ArrayList<ModuleChatDataBean>replyChatList = infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseId,2);
        if(replyChatList.size()==0){
            reference1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    Thread thread = new Thread(new Runnable() { @Override public void run() {
                        List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();
                        for (DataSnapshot keyId : dataSnapshot.getChildren()){
                            ModuleChatDataBean replyChatDataBean = keyId.getValue(ModuleChatDataBean.class);
                            replyChatDataBean.setIsLike("1");
                            replyChatDataBean.setIsReply("0");
                            replyChatDataBean.setStatus("0");
                            replyChatDataBean.setKeyId(keyId.getKey());
                            replyChatDataBean.setFirebaseId(firebaseId);
                            chatDataBeanList.add(replyChatDataBean);
                        }
                        if(chatDataBeanList.size()>0)
                            infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                    }});
                    thread.start();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }else{
            String keyID = replyChatList.get(replyChatList.size()-1).getKeyId();
            reference1.orderByKey().startAt(keyID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    Thread thread = new Thread(new Runnable() { @Override public void run() {
                        List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();
                        for (DataSnapshot keyId : dataSnapshot.getChildren()){
                            ModuleChatDataBean replyChatDataBean = keyId.getValue(ModuleChatDataBean.class);
                            replyChatDataBean.setIsLike("1");
                            replyChatDataBean.setIsReply("0");
                            replyChatDataBean.setStatus("0");
                            replyChatDataBean.setKeyId(keyId.getKey());
                            replyChatDataBean.setFirebaseId(firebaseId);
                            chatDataBeanList.add(replyChatDataBean);
                        }
                        if(chatDataBeanList.size()>0)
                            infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                    }});
                    thread.start();
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
    }
    /**
     * Pulls module documents under the usual pull-time rule, with a body over 50 characters. The
     * file names already in the database are read first and passed only to the incremental insert;
     * the first pull ("0") uses the bulk insert instead. No broadcast is sent, and the document
     * metrics are pulled at the end whatever the outcome.
     */
    public void getAllModulesDocumentsData() {
        try {
            String timestamp = sharedPreferences.getString("last_documents_pulled_time", "0");
            String modulesDocumentsListServiceResponse = WebServiceUtil.callWebServiceModuleDocumentsList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesDocumentsListServiceResponse.length()>50) {
                List<ModuleDocumentsDataBean> modulesDocumentsResponseList = JSONUtil.parseJSONModuleDocumentsList(modulesDocumentsListServiceResponse);
                if(modulesDocumentsResponseList.size()>0){
                    long insertStatus = 0;
                    HashMap<String,String>dbDocuments = infogeonDatabaseHandler.getAllModulesDocumentsFileNameList();
                    if (timestamp.equals("0")) {
                        insertStatus = infogeonDatabaseHandler.insertModulesDocumentsBulkData(modulesDocumentsResponseList);
                    } else {
                        insertStatus = infogeonDatabaseHandler.insertModulesDocumentsData(modulesDocumentsResponseList,dbDocuments);
                    }
                    if (!modulesDocumentsListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_documents_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
            // This sits outside the status check, so it runs even after a failed or empty
            // documents response.
            getAllModulesDocumentMetricsData();
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Ratings use a lower floor: any body over 10 characters is parsed. There is no bulk path, so
     * the first pull with "0" also goes through insertModuleRating, and no broadcast is sent.
     */
    public void getAllModulesRatingsData() {
        try {
            String timestamp = sharedPreferences.getString("last_modules_rating_pulled_time", "0");
            String modulesRatingsServiceResponse = WebServiceUtil.callWebServiceModulesRatingList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") &&  modulesRatingsServiceResponse.length()>10) {
                List<ModulesDataBean> moduleRatingsResponseList = JSONUtil.parseJSONModulesRatingList(modulesRatingsServiceResponse);
                if(moduleRatingsResponseList.size()>0){
                    long insertStatus;
                    insertStatus = infogeonDatabaseHandler.insertModuleRating(moduleRatingsResponseList);
                    if (!modulesRatingsServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_modules_rating_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace(); }
    }
    /**
     * HTML scores are stored with insertHTMLTrainingPointsWithPercent under their own pull time.
     * The training broadcast goes out whenever the parsed list is non-empty, even when the insert
     * status is zero and the pull time stays unchanged.
     */
    public void getAllModulesHTMLScoreData() {
        try {
            String timestamp = sharedPreferences.getString("last_modules_html_score_pulled_time", "0");
            String modulesHTMLScoreListServiceResponse = WebServiceUtil.callWebServiceModulesHTMLScoreList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesHTMLScoreListServiceResponse.length()>10) {
                List<HTMLScoreInfoDataBean> modulesHTMLScoreListServiceMessage = JSONUtil.parseJSONModulesHTMLScoreList(modulesHTMLScoreListServiceResponse);
                if(modulesHTMLScoreListServiceMessage.size()>0){
                    long insertStatus;
                    insertStatus = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(modulesHTMLScoreListServiceMessage);
                    if (!modulesHTMLScoreListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_modules_html_score_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                    trainingNotificationAction();
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Quiz headers follow the usual pull-time rule with a 50-character floor, use one insert path
     * for first and later pulls, and send no broadcast.
     */
    public void getAllQuizHeaderData() {
        try {
            String timestamp = sharedPreferences.getString("last_quiz_header_pulled_time", "0");
            String modulesQuizHeaderListServiceResponse = WebServiceUtil.callWebServiceQuizHeaderList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesQuizHeaderListServiceResponse.length()>50) {
                List<QuizHeaderListBean> modulesQuizHeaderListServiceMessage = JSONUtil.parseJSONQuizHeaderList(modulesQuizHeaderListServiceResponse);
                if(modulesQuizHeaderListServiceMessage.size()>0){
                    long insertStatus = infogeonDatabaseHandler.insertQuizHeaderData(modulesQuizHeaderListServiceMessage);
                    if (!modulesQuizHeaderListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_quiz_header_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace(); }
    }
    /**
     * Quiz questions follow the header pattern, and then the image names they reference are handed
     * to DownloadImageService. The image step runs for any non-empty parsed list, even when the
     * insert status is zero.
     */
    public void getAllQuizQuestionData() {
        try {
            String timestamp = sharedPreferences.getString("last_quiz_questions_pulled_time", "0");
            String modulesQuizQuestionListServiceResponse = WebServiceUtil.callWebServiceQuizQuestionsList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesQuizQuestionListServiceResponse.length()>50) {
                List<QuizQuestionListBean> modulesQuizQuestionListServiceMessage = JSONUtil.parseJSONQuizQuestionList(modulesQuizQuestionListServiceResponse);
                if(modulesQuizQuestionListServiceMessage.size()>0){
                    long insertStatus = infogeonDatabaseHandler.insertQuizQuestionData(modulesQuizQuestionListServiceMessage);
                    if (!modulesQuizQuestionListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_quiz_questions_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                    // Collects each non-empty image name once, keeping the first occurrence. For
                    // example, the images "a.png", "", "a.png" and "b.png" give ["a.png",
                    // "b.png"].
                    ArrayList<String> quizImageList = new ArrayList<>();
                    for(int i=0;i<modulesQuizQuestionListServiceMessage.size();i++){
                        if(!modulesQuizQuestionListServiceMessage.get(i).getQues_image().equals("")&&!quizImageList.contains(modulesQuizQuestionListServiceMessage.get(i).getQues_image())){
                            quizImageList.add(modulesQuizQuestionListServiceMessage.get(i).getQues_image());
                        }
                    }
                    // No image job is queued when no question has an image.
                    if (quizImageList.size() > 0) {
                        Intent quizImageIntent = new Intent(this, DownloadImageService.class);
                        quizImageIntent.putStringArrayListExtra("quizImages", quizImageList);
                        DownloadImageService.enqueueWork(this, quizImageIntent);
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Quiz options follow the same rule as the headers and are stored under
     * "last_quiz_answers_pulled_time".
     */
    public void getAllQuizOptionsData() {
        try {
            String timestamp = sharedPreferences.getString("last_quiz_answers_pulled_time", "0");
            String modulesQuizOptionsListServiceResponse = WebServiceUtil.callWebServiceQuizOptionsList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesQuizOptionsListServiceResponse.length()>50) {
                List<QuizOptionListBean> modulesQuizOptionsListServiceMessage = JSONUtil.parseJSONQuizOptionList(modulesQuizOptionsListServiceResponse);
                if(modulesQuizOptionsListServiceMessage.size()>0){
                    long insertStatus = infogeonDatabaseHandler.insertQuizOptionsData(modulesQuizOptionsListServiceMessage);
                    if (!modulesQuizOptionsListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_quiz_answers_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Broadcasts the channel result, 1 or 0, as the "Success" extra. The intent carries
     * CATEGORY_DEFAULT, so a receiver's intent filter must list that category as well as the
     * action to match.
     */
    public void channelNotificationAction(int successCount) {
        Intent channelBroadcastInent = new Intent();
        channelBroadcastInent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_CHANNEL_RESPONSE");
        channelBroadcastInent.addCategory(Intent.CATEGORY_DEFAULT);
        channelBroadcastInent.putExtra("Success", successCount);
        sendBroadcast(channelBroadcastInent);
    }
    /**
     * On success, stale pins are pruned before the broadcast, so receivers that read pins after it
     * see the pruned set.
     */
    public void moduleNotificationAction(int successCount) {
        if(successCount == 1){getOfflineMyPinsData();}
        Intent moduleBroadcastInent = new Intent();
        moduleBroadcastInent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_RESPONSE");
        moduleBroadcastInent.addCategory(Intent.CATEGORY_DEFAULT);
        moduleBroadcastInent.putExtra("Success", successCount);
        sendBroadcast(moduleBroadcastInent);
    }
    /**
     * This runs on a worker thread started from a Firebase callback, possibly after the job has
     * ended; the one call in this class passes 1.
     */
    public void moduleChatCountNotificationAction(int successCount) {
        Intent moduleBroadcastInent = new Intent();
        moduleBroadcastInent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_CHAT_COUNT_RESPONSE");
        moduleBroadcastInent.addCategory(Intent.CATEGORY_DEFAULT);
        moduleBroadcastInent.putExtra("Success", successCount);
        sendBroadcast(moduleBroadcastInent);
    }
    /**
     * Removes pins that no longer point at anything present. Channel ids found in the
     * channel-module count map are gathered as active channels and used to load the active module
     * list. Type "0" pins stay while their channel is in the count map, type "1" pins while their
     * chid is in the active module list, and types "2" and "3" always stay; all others are
     * deleted. Errors are swallowed without a log.
     */
    private void getOfflineMyPinsData(){
        try {
            List<MyPinsDataBean> myPinsDataList = infogeonDatabaseHandler.getAllPinData("");
            ArrayList<ContentListDataBean>contentList = infogeonDatabaseHandler.getAllChannelList("","");
            LinkedHashMap<String,String> channelModules = infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<String> activeModuleList = new ArrayList<>();
            for(int j=0;j<contentList.size();j++){
                // A channel counts only when the count map holds a non-null entry for its chid;
                // channels missing from the map are left out of the module query.
                if(channelModules.get(contentList.get(j).getChid())!=null) {
                    activeModuleList.add(contentList.get(j).getChid());
                }
            }
            ArrayList<String> actvieModulesList = infogeonDatabaseHandler.getAllActvieModulesList("",activeModuleList);

            for(int i =0; i<myPinsDataList.size();i++){
                if((myPinsDataList.get(i).getPin_type().equals("0")&& channelModules.get(myPinsDataList.get(i).getChid())!=null)||(myPinsDataList.get(i).getPin_type().equals("1")&& actvieModulesList.contains(myPinsDataList.get (i ).getChid()))||myPinsDataList.get(i).getPin_type().equals("2")||myPinsDataList.get(i).getPin_type().equals("3")) {
                    // pin still points at an active channel or module, keep it
                } else {
                    // A form_guid of "0" deletes by chid and type only; any other value goes to
                    // the account-form delete with the guid as well. For example, a type "1" pin
                    // with chid "7" that is missing from the active list and has form_guid "0"
                    // leads to deleteMyPinsData("7", "1").
                    if(myPinsDataList.get(i).getForm_guid().equals("0")) {
                        infogeonDatabaseHandler.deleteMyPinsData(myPinsDataList.get(i).getChid(), myPinsDataList.get(i).getPin_type());
                    }else{
                        infogeonDatabaseHandler.deleteMyPinsAccountFormData(myPinsDataList.get(i).getChid(), myPinsDataList.get(i).getPin_type(),myPinsDataList.get(i).getForm_guid());
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Quiz scores use insertHTMLTrainingPoints under "last_modules_quiz_score_pulled_time", while
     * the HTML and SCORM scores use insertHTMLTrainingPointsWithPercent. A body over 10 characters
     * is parsed, and no broadcast follows.
     */
    public void getAllModulesQuizScoreData() {
        try {
            String timestamp = sharedPreferences.getString("last_modules_quiz_score_pulled_time", "0");
            String modulesQuizScoreListServiceResponse = WebServiceUtil.callWebServiceModulesQuizScoreList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesQuizScoreListServiceResponse.length()>10) {
                List<HTMLScoreInfoDataBean> modulesQuizScoreListServiceMessage = JSONUtil.parseJSONModulesQuizScoreList(modulesQuizScoreListServiceResponse);
                if(modulesQuizScoreListServiceMessage.size()>0){
                    long insertStatus;
                    insertStatus = infogeonDatabaseHandler.insertHTMLTrainingPoints(modulesQuizScoreListServiceMessage);
                    if (!modulesQuizScoreListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_modules_quiz_score_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace(); }
    }

    /**
     * Document metrics use a 10-character floor and one insert path, and send no broadcast. This
     * can run both from onHandleWork and from getAllModulesDocumentsData, and both read the same
     * pull time.
     */
    public void getAllModulesDocumentMetricsData() {
        try {
            String timestamp = sharedPreferences.getString("last_modules_doc_metrics_pulled_time", "0");
            String modulesDocMetricsListServiceResponse = WebServiceUtil.callWebServiceModulesDocMetricsData(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesDocMetricsListServiceResponse.length()>10) {
                List<ModuleDocumentsDataBean> metricsListServiceMessage = JSONUtil.parseJSONModulesDocMetricsList(modulesDocMetricsListServiceResponse);
                if(metricsListServiceMessage.size()>0){
                    long insertStatus = infogeonDatabaseHandler.insertModulesDocumentsMetricsData(metricsListServiceMessage);
                    if (!modulesDocMetricsListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_modules_doc_metrics_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Requests the document summary with the fixed "0" that other feeds send on their first pull,
     * so the "field_points_pulled_time" value read here plays no part, and no pull time is
     * written. A 200 response is parsed as a JSON array of objects whose twelve fields must all be
     * strings.
     */
    private void getDocumentSummary() {
        try {
            String timestamp = sharedPreferences.getString("field_points_pulled_time", "0");
            String resp = WebServiceUtil.callWebServiceDocumentSummary(cookie, token, "0");
            String resp_code = WebServiceUtil.responseMessageCode;
            ArrayList<DocumentSummaryBean> rArray = new ArrayList<>();
            if (resp_code.equals("200")) {
                // A non-array body, a missing key (JSONObject.get throws) or a non-string value
                // aborts the whole parse, so nothing from that response is inserted; rows reach
                // the database only after every object has parsed.
                JSONArray jarray = new JSONArray(resp);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject m = (JSONObject) jarray.get(i);
                    String id = (String) m.get("id");
                    String cmid = (String) m.get("cmid");
                    String mid = (String) m.get("mid");
                    String doc_type = (String) m.get("doc_type");
                    String entity_type = (String) m.get("entity_type");
                    String entity_id = (String) m.get("entity_id");
                    String total_count = (String) m.get("total_count");
                    String total_time = (String) m.get("total_time");
                    String total_likes = (String) m.get("total_likes");
                    String created_on = (String) m.get("created_on");
                    String updated_on = (String) m.get("updated_on");
                    String status = (String) m.get("status");

                    DocumentSummaryBean mModel = new DocumentSummaryBean();
                    mModel.setId(id);
                    mModel.setCmid(cmid);
                    mModel.setMid(mid);
                    mModel.setDoc_type(doc_type);
                    mModel.setEntity_type(entity_type);
                    mModel.setEntity_id(entity_id);
                    mModel.setTotal_count(total_count);
                    mModel.setTotal_time(total_time);
                    mModel.setTotal_likes(total_likes);
                    mModel.setCreated_on(created_on);
                    mModel.setUpdated_on(updated_on);
                    mModel.setStatus(status);
                    rArray.add(mModel);
                }
                // An empty array leaves the table untouched.
                if(rArray.size()>0) {
                    infogeonDatabaseHandler.insertDocumentSummaryData(rArray);
                }
            }
        }catch (Exception e){ e.printStackTrace(); }
    }
    /**
     * When the code is 200 and the body is longer than 50 characters, the raw response text is
     * kept as-is under "chat_profile", replacing the previous value; otherwise the old profile
     * stays.
     */
    private void getChatProfileUserData(){
        try {
            String resp = WebServiceUtil.callWebServicesChatUserProfile(cookie, token);
            String resp_code = WebServiceUtil.responseMessageCode;
            if (resp_code.equalsIgnoreCase("200") && resp.length()>50) {
                editSharedPreferences.putString("chat_profile", resp);
                editSharedPreferences.commit();
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Unlike the other broadcasts, this one has no "Success" extra; it only signals that scores
     * were processed.
     */
    public void trainingNotificationAction() {
        Intent trainingBroadcastInent = new Intent();
        trainingBroadcastInent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_TRAINING_RESPONSE");
        trainingBroadcastInent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(trainingBroadcastInent);
    }
    /**
     * Rewards send the "field_points_pulled_time" value as their time; this method reads that key
     * but does not write it. Each object in a 200 response must hold fourteen string fields, and
     * "from_name" is stored as from_name. The reward list broadcast, with Success 1, goes out only
     * when at least one reward parsed, and the insert result is not checked.
     */
    private void getRewardsData() {
        try {
            String timestamp = sharedPreferences.getString("field_points_pulled_time", "0");
            String rResp = WebServiceUtil.callWebServiceRewards(cookie, token, timestamp);
            String rResp_code = WebServiceUtil.responseMessageCode;
            ArrayList<RewardsDataBean> rArray = new ArrayList<>();
            if (rResp_code.equals("200")) {
                // As with the summary, one bad object aborts the loop before anything is inserted
                // or broadcast.
                JSONArray jarray = new JSONArray(rResp);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject m = (JSONObject) jarray.get(i);
                    String rwdid = (String) m.get("rwdid");
                    String cmid = (String) m.get("cmid");
                    String from_user = (String) m.get("from_user");
                    String to_user = (String) m.get("to_user");
                    String title = (String) m.get("title");
                    String description = (String) m.get("description");
                    String reward_checked = (String) m.get("reward_checked");
                    String currency_option = (String) m.get("currency_option");
                    String amount = (String) m.get("amount");
                    String created_on = (String) m.get("created_on");
                    String updated_on = (String) m.get("updated_on");
                    String created_by = (String) m.get("created_by");
                    String status = (String) m.get("status");
                    String f_name = (String) m.get("from_name");
                    RewardsDataBean mModel = new RewardsDataBean();
                    mModel.setRwdid(rwdid);
                    mModel.setCmid(cmid);
                    mModel.setFrom_user(from_user);
                    mModel.setTo_user(to_user);
                    mModel.setTitle(title);
                    mModel.setDescription(description);
                    mModel.setReward_checked(reward_checked);
                    mModel.setCurrency_option(currency_option);
                    mModel.setAmount(amount);
                    mModel.setCreated_on(created_on);
                    mModel.setUpdated_on(updated_on);
                    mModel.setCreated_by(created_by);
                    mModel.setStatus(status);
                    mModel.setFrom_name(f_name);
                    rArray.add(mModel);
                }
                if(rArray.size()>0) {
                    infogeonDatabaseHandler.insertRewardsData(rArray);
                    Intent resultBroadcastInent = new Intent();
                    resultBroadcastInent.putExtra("Success", 1);
                    resultBroadcastInent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_REWARD_LIST");
                    resultBroadcastInent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(resultBroadcastInent);
                }
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * SCORM scores mirror the HTML score method, with the same insert call and the same training
     * broadcast on a non-empty list, but they use their own "last_modules_scorm_score_pulled_time"
     * key.
     */
    public void getAllModulesScormScoreData() {
        try {
            String timestamp = sharedPreferences.getString("last_modules_scorm_score_pulled_time", "0");
            String modulesHTMLScoreListServiceResponse = WebServiceUtil.callWebServiceModulesScormScoreList(cookie, token, timestamp);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && modulesHTMLScoreListServiceResponse.length()>10) {
                List<HTMLScoreInfoDataBean> modulesHTMLScoreListServiceMessage = JSONUtil.parseJSONModulesScormScoreList(modulesHTMLScoreListServiceResponse);
                if(modulesHTMLScoreListServiceMessage.size()>0){
                    long insertStatus;
                    insertStatus = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(modulesHTMLScoreListServiceMessage);
                    if (!modulesHTMLScoreListServiceResponse.equals("") && insertStatus > 0) {
                        editSharedPreferences.putString("last_modules_scorm_score_pulled_time", InfogeonUtil.getUnixTime()).commit();
                    }
                    trainingNotificationAction();
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
}

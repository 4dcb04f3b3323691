/*
 * Turns server reply bodies into lists of beans. Each list parser builds a JSONArray from the
 * body, walks it by index, copies the named keys into a new bean per element and appends it. Any
 * exception, whether on the whole body or on one element, is logged and ends the walk, and the
 * list built so far is returned. Several parsers just delegate to another, so their replies must
 * share that parser's shape.
 */
package garmevo.infogeonlib.Util;

import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses server replies. List parsers read a JSON array of objects keyed by the bean's field
 * names; a missing key leaves "" (or 0). A body that is not an array gives an empty list.
 */
public class JSONUtil {

    /**
     * The value of key in a JSON object reply, as text; "" when absent or not parsable.
     */
    public static String parseJSONResponse(String json, String key) {
        // Starting at "" makes the empty result cover a parse failure and also a reply that is an
        // array or a bare value.
        String value = "";
        try {
            // nextValue reads only the first value, so a body like {"status":"ok"} yields a
            // JSONObject while [1] or "text" does not.
            Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {
                // optString turns non-string values into text, so key "nid" in {"nid":42} gives
                // "42".
                value = ((JSONObject) object).optString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static ArrayList<ContentListDataBean> parseJSONContentList(String json) {
        ArrayList<ContentListDataBean> list = new ArrayList<>();
        try {
            // Throws for a body that is not an array, such as {"error":"x"}, which lands in the
            // catch and returns the empty list.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object, so elements before it are
                // kept and those after it are dropped.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ContentListDataBean bean = new ContentListDataBean();
                // optString without a default gives "" when the key is missing.
                bean.setChid(jsonObject.optString("chid"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<ModulesDataBean> parseJSONModulesList(String json) {
        ArrayList<ModulesDataBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModulesDataBean bean = new ModulesDataBean();
                // Only these three keys are read, and any other keys in each element are ignored.
                bean.setMid(jsonObject.optString("mid"));
                bean.setChid(jsonObject.optString("chid"));
                bean.setFirebaseId(jsonObject.optString("firebaseId"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<ModulesDataBean> parseJSONModulesRatingList(String json) {
        // Ratings arrive in the module-list shape, so this reuses that parser unchanged, and any
        // edit there changes both results.
        return parseJSONModulesList(json);
    }

    public static ArrayList<ModuleDocumentsDataBean> parseJSONModuleDocumentsList(String json) {
        ArrayList<ModuleDocumentsDataBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModuleDocumentsDataBean bean = new ModuleDocumentsDataBean();
                bean.setMdid(jsonObject.optString("mdid"));
                bean.setFile_name(jsonObject.optString("file_name"));
                // optInt gives 0 when the key is missing or not numeric, and it also accepts
                // numeric strings such as "1".
                bean.setDoc_completed(jsonObject.optInt("doc_completed"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<ModuleDocumentsDataBean> parseJSONModulesDocMetricsList(String json) {
        // Metrics replies share the document-list shape, so the same three keys are read.
        return parseJSONModuleDocumentsList(json);
    }

    public static ArrayList<HTMLScoreInfoDataBean> parseJSONModulesHTMLScoreList(String json) {
        ArrayList<HTMLScoreInfoDataBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HTMLScoreInfoDataBean bean = new HTMLScoreInfoDataBean();
                // All ten fields are copied as text, including score and percent, so "80" and
                // "80.5" both pass through unparsed.
                bean.setMid(jsonObject.optString("mid"));
                bean.setDocid(jsonObject.optString("docid"));
                bean.setTaken_date(jsonObject.optString("taken_date"));
                bean.setScore(jsonObject.optString("score"));
                bean.setDocType(jsonObject.optString("docType"));
                bean.setDocStatus(jsonObject.optString("docStatus"));
                bean.setHtmlPercent(jsonObject.optString("htmlPercent"));
                bean.setDocScoreData(jsonObject.optString("docScoreData"));
                bean.setCompletion_status(jsonObject.optString("completion_status"));
                bean.setSuccess_status(jsonObject.optString("success_status"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<HTMLScoreInfoDataBean> parseJSONModulesQuizScoreList(String json) {
        // Quiz scores come in the same ten-key shape as HTML scores, so one parser serves both.
        return parseJSONModulesHTMLScoreList(json);
    }

    public static ArrayList<HTMLScoreInfoDataBean> parseJSONModulesScormScoreList(String json) {
        // SCORM scores use that same shape too, so any key added to the HTML parser applies here
        // as well.
        return parseJSONModulesHTMLScoreList(json);
    }

    public static ArrayList<QuizHeaderListBean> parseJSONQuizHeaderList(String json) {
        ArrayList<QuizHeaderListBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                QuizHeaderListBean bean = new QuizHeaderListBean();
                // Each header links to its module through mid, and questions refer back to it by
                // quiz_id.
                bean.setQuiz_id(jsonObject.optString("quiz_id"));
                bean.setMid(jsonObject.optString("mid"));
                bean.setTitle(jsonObject.optString("title"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<QuizQuestionListBean> parseJSONQuizQuestionList(String json) {
        ArrayList<QuizQuestionListBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                QuizQuestionListBean bean = new QuizQuestionListBean();
                // question_id is what option rows point back to, and quiz_id ties the question to
                // its header.
                bean.setQuestion_id(jsonObject.optString("question_id"));
                bean.setQuiz_id(jsonObject.optString("quiz_id"));
                bean.setQuestion(jsonObject.optString("question"));
                bean.setQues_image(jsonObject.optString("ques_image"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<QuizOptionListBean> parseJSONQuizOptionList(String json) {
        ArrayList<QuizOptionListBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                QuizOptionListBean bean = new QuizOptionListBean();
                bean.setOption_id(jsonObject.optString("option_id"));
                bean.setQuestion_id(jsonObject.optString("question_id"));
                bean.setOption(jsonObject.optString("option"));
                // is_correct stays text exactly as sent, with no conversion to a boolean.
                bean.setIs_correct(jsonObject.optString("is_correct"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}

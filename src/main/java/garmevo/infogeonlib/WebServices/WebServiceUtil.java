/*
 * Wraps each endpoint of one remote HTTP service in a static method that returns the response body
 * as text. Each method builds its URL, usually a fixed base, an endpoint name and one id argument
 * joined by "/". Most methods also build a header list that sends the session as Cookie and the
 * token as X-CSRF-Token, and some put form fields in a second list. Each then creates its own
 * WebServiceClient, makes one call, and reads back the body and status code. Exceptions from the
 * call are printed and swallowed, and the status code is left in the shared static
 * responseMessageCode for the caller to read right after the call.
 */
package garmevo.infogeonlib.WebServices;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import garmevo.infogeonlib.WebServices.WebServiceClient.RequestMethod;

/**
 * All members are static, so callers use them through the class name and no instance state is kept
 * between calls.
 */
public class WebServiceUtil {

	/**
	 * Holds the decimal text of the status code from the most recent call made by any method here,
	 * for example 200 becomes "200". Each method overwrites it, so a caller must read it before
	 * starting another call. It stays null until the first method finishes.
	 */
	public static String responseMessageCode;

	/**
	 * Posts username and password as form fields to the caller-supplied url. Headers are passed as
	 * null, so no Cookie or X-CSRF-Token is sent. Returns the response body and records the status
	 * code in responseMessageCode.
	 */
	public static String callWebserviceLoginUser(String user, String pass,
			String url) {
		// Field order is username first, then password; the list goes to the client as the request
		// body.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));

		// A fresh client is created for every call; no client object is shared between the methods
		// of this class.
		WebServiceClient client = new WebServiceClient();

		// Any exception from the call is printed and not rethrown, so the lines below still run
		// and read whatever response and code the client holds afterwards.
		try {
			client.CallWebservice(RequestMethod.POST, url, null,
					nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The returned message is discarded here and in most methods below; only
		// callWebServicesGetWebForm keeps it.
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		// String concatenation turns the int into its decimal text, so a code of 401 is stored as
		// "401".
		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Same flow as the login above but posts only the username field, with no password and no
	 * headers, to the caller-supplied url.
	 */
	public static String callWebserviceAmazonLoginUser(String user,
			String url) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", user));

		WebServiceClient client = new WebServiceClient();

		try {
			client.CallWebservice(RequestMethod.POST, url, null,
					nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Sends a GET with the session headers and no body to the fixed user_profile endpoint; it
	 * takes no id, so the URL never varies.
	 */
	public static String callWebServicesUserProfile(String session,
			String token) {

		// Every session-based method builds this same two-entry list: the session string goes out
		// verbatim as the Cookie header and the token as X-CSRF-Token.
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
				String url = "https://apps.server.example/infocapture/" + "user_profile";
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		WebServiceClient client = new WebServiceClient();

		try {
			// The last argument is null because a GET here carries no form fields.
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Appends listUrl after report_list. For example, "5" gives ".../report_list/5". The value is
	 * inserted unencoded, so any "/" in it adds further path segments.
	 */
	public static String callWebServiceReportList(String session,
			String token,String listUrl) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "report_list"+"/"+listUrl;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Requests form_rules with a fixed final segment "0" rather than a caller-supplied id.
	 */
	public static String callWebServiceFormRules(String session, String token) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
	String	url = "https://apps.server.example/infocapture/" + "form_rules" + "/" + "0";
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Appends nid through string concatenation, so 42 gives ".../pull_question/42" and a null
	 * Integer gives the segment "null".
	 */
	public static String callWebServicePulseCheckQuestion(String session,
			String token, Integer nid) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

		String url = "https://apps.server.example/infocapture/" + "pull_question" + "/" + nid;
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Same pattern as the question request, but for pull_answers/nid; for example, nid 42 gives
	 * ".../pull_answers/42".
	 */
	public static String callWebServicePulseCheckResponse(String session,
			String token, Integer nid) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

		String url = "https://apps.server.example/infocapture/" + "pull_answers" + "/" + nid;
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Fetches node/nid with the session headers, for example nid 7 gives ".../node/7". This is the
	 * only method here that logs the client's message and status code.
	 */
	public static String callWebServicesGetWebForm(String session, String token,
			Integer nid) {
		

		String url = "https://apps.server.example/infocapture/" + "node" + "/" + nid;

		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message is kept only so it can be written to the verbose log on the next line.
		String message = client.getMessage();
		Log.v("Message Code :", message);
		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();
		// The status code is logged under the same tag as the message, as decimal text.
		Log.v("Message Code :", returnResponseCode + "");
		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Uploads through file_upload/checkin_image_file. It sends three form fields: the file content
	 * string as "file", the name as "fileName" and the extension as "file_ext", plus the session
	 * headers.
	 */
	public static String callFileUploadWebservice(String fileName, String fileCode,
			String fileType, String session, String token) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "file_upload"+"/"+"checkin_image_file";
		// The fields are added in the order file, fileName, file_ext; the server receives them
		// under exactly these keys.
		nameValuePairs.add(new BasicNameValuePair("file", fileCode));
		nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
		nameValuePairs.add(new BasicNameValuePair("file_ext", fileType));

		WebServiceClient client = new WebServiceClient();
		try {

			// Uses RequestMethod.POST_FILE, whereas the profile-picture upload below sends similar
			// fields with plain POST.
			client.CallWebservice(RequestMethod.POST_FILE, url,headers,nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;

	}

	/**
	 * Posts the file content and extension to file_upload/upload_profile_picture. Unlike the
	 * check-in upload above, it sends no fileName field.
	 */
	public static String callProfileImageUploadWebservice(String fileCode,
			String fileType, String session, String token) {
	
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "file_upload"+"/"+"upload_profile_picture";
		nameValuePairs.add(new BasicNameValuePair("file", fileCode));
		nameValuePairs.add(new BasicNameValuePair("file_ext", fileType));

		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.POST, url,headers,nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;

	}

	
	/**
	 * Requests pull_accounts/channelId; for example, channel "3" gives ".../pull_accounts/3".
	 */
	public static String callWebServiceAccountList(String session, String token,
			String channelId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_accounts"+"/"+channelId;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_accounts_field/accountId; accountId is appended unencoded.
	 */
	public static String callWebServiceAccountProfileFieldList(
			String session, String token, String accountId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_accounts_field"+"/"+accountId;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_accounts_fields_data/accountId. The result is the data counterpart of the
	 * field list fetched by the method above.
	 */
	public static String callWebServiceAccountProfileFieldUserDataList(
			String session, String token, String accountId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_accounts_fields_data"+"/"+accountId;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests taxonomy_fetch/categoryId with the session headers.
	 */
	public static String callWebServiceTaxonomyTerms(String session,
			String token, String categoryId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "taxonomy_fetch"+"/"+categoryId;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	public static String callWebServicesTopushNotification(String session,
			String token,String baseURl,String tokenKey) {

		// Only this method and callWebServicesToGetFirebaseToken take their base URL from the
		// caller instead of the fixed server prefix.
		String url = baseURl + "push_notifications";

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		nameValuePairs.add(new BasicNameValuePair("token", tokenKey));
		nameValuePairs.add(new BasicNameValuePair("type", "android"));
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.POST, url,
					headers, nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The response is read without calling getMessage first, unlike most other methods here.
		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Sends an HTTP DELETE to push_notifications/tokenID with the session headers and no body.
	 * This is the only use of RequestMethod.DELETE in the class.
	 */
	public static String callWebServiceDeletePushToken(String session, String token,String tokenID){
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "push_notifications"+"/"+tokenID;
 
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.DELETE, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();
		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;		
		return responseData;
	}

	/**
	 * Looks up a code attribute by name via pull_code_attribute. The header argument is a URL path
	 * value, not an HTTP header; the HTTP headers are only the session pair.
	 */
	public static String callWebServiceCodeSearchHeader(String session,
			String token, String header) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		// header is encoded as the last segment, so a space or "/" in it stays inside that segment.
		String url = "https://apps.server.example/infocapture/" + "pull_code_attribute" + "/"
				+ Uri.encode(header);

		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));

		WebServiceClient client = new WebServiceClient();

		try {
			client.CallWebservice(RequestMethod.GET, url, headers,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Looks up values via pull_code_attribute_value. The value argument is URL-encoded before it
	 * is appended, as in the attribute lookup above.
	 */
	public static String callWebServiceCodeSearchValues(String session,
			String token, String value) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		// value is encoded as the last segment, so a space or "/" in it stays inside that segment.
		String url = "https://apps.server.example/infocapture/" + "pull_code_attribute_value" + "/"
				+ Uri.encode(value);

		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));

		WebServiceClient client = new WebServiceClient();

		try {
			client.CallWebservice(RequestMethod.GET, url, headers,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Requests form_points for one form with the session headers and no body.
	 */
	public static String callWebServiceFormFieldPoints(String session,
			String token, String formId) {
		
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		// A formId of "10" gives ".../form_points/10".
		String url = "https://apps.server.example/infocapture/" + "form_points"+"/"+formId;
	
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_channels/channelId, following the same GET pattern as the account list.
	 */
	public static String callWebServiceContentList(String session,
			String token,String channelId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_channels"+"/"+channelId;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_modules/channelId; for example, channel "2" gives ".../pull_modules/2".
	 */
	public static String callWebServiceModuleList(String session,
			String token,String channelId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_modules"+"/"+channelId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_documents/moduleId, listing items for a single module id.
	 */
	public static String callWebServiceModuleDocumentsList(String session,
			String token,String moduleId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_documents"+"/"+moduleId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests module_rating/moduleId with the session headers.
	 */
	public static String callWebServiceModulesRatingList(String session,
			String token,String moduleId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "module_rating"+"/"+moduleId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests training_score/moduleId; the same id shape as the SCORM score request below.
	 */
	public static String callWebServiceModulesHTMLScoreList(String session,
			String token,String moduleId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "training_score"+"/"+moduleId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests scorm_score/moduleId with the session headers.
	 */
	public static String callWebServiceModulesScormScoreList(String session,
			String token,String moduleId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "scorm_score"+"/"+moduleId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Builds a two-level path from both ids, so moduleId "3" and certificateId "7" give
	 * ".../module_certificate/3/7". Neither id is encoded.
	 */
	public static String callWebServiceDownloadCertificate(String session,
			String token,String moduleId,String certificateId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "module_certificate"+"/"+moduleId + "/"+certificateId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests quiz_settings_list/moduleId; the quiz requests below take quiz or question ids
	 * instead.
	 */
	public static String callWebServiceQuizHeaderList(String session,
			String token,String moduleId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "quiz_settings_list"+"/"+moduleId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests quiz_questions_list/quizId with the session headers.
	 */
	public static String callWebServiceQuizQuestionsList(String session,
			String token,String quizId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "quiz_questions_list"+"/"+quizId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests quiz_options_list/questionId, one level below the question list.
	 */
	public static String callWebServiceQuizOptionsList(String session,
			String token,String questionId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "quiz_options_list"+"/"+questionId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests quiz_score/quizId with the session headers.
	 */
	public static String callWebServiceModulesQuizScoreList(String session,
			String token,String quizId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "quiz_score"+"/"+quizId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Posts only a file name and extension to file_path/upload. No file content field is sent,
	 * unlike the two file_upload methods.
	 */
	public static String callFilePathUploadWebservice(String fileName,
			String fileType, String session, String token) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "file_path"+"/"+"upload";
		nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
		nameValuePairs.add(new BasicNameValuePair("file_ext", fileType));

		WebServiceClient client = new WebServiceClient();
		try {

			client.CallWebservice(RequestMethod.POST, url,headers,nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;

	}
	
	/**
	 * Sends a GET with no body to baseurl followed by key. The token argument is sent as the
	 * X-CSRF-Token header value, next to session as the Cookie.
	 */
	public static String callWebServicesToGetFirebaseToken(String session,
			String token,String baseurl,String key) {

		// Key is appended directly with no separator, so any "/" between the two parts must
		// already be in baseurl or key.
		String url = baseurl + key;
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		
		WebServiceClient client = new WebServiceClient();
		try {
			// Like the push-token registration, this reads the response without calling
			// getMessage.
			client.CallWebservice(RequestMethod.GET, url,
					headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Fetches the chat_profile endpoint. The URL is built inline in the call and takes no id.
	 */
	public static String callWebServicesChatUserProfile(String session,
			String token) {

		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		WebServiceClient client = new WebServiceClient();

		try {
			client.CallWebservice(RequestMethod.GET, "https://apps.server.example/infocapture/" + "chat_profile", headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Posts the Path argument as the single form field "file_path" to html_session/retrieve, with
	 * the session headers.
	 */
	public static String callWebServicesHTMLSession(String session,
			String token,String Path) {

		String url = "https://apps.server.example/infocapture/" + "html_session/retrieve";

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		nameValuePairs.add(new BasicNameValuePair("file_path", Path));
		
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.POST, url,
					headers, nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests doc_metrics/docId with the session headers.
	 */
	public static String callWebServiceModulesDocMetricsData(String session,
			String token,String docId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "doc_metrics"+"/"+docId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Despite its name, this requests module_certificate_templates/moduleId; callers get whatever
	 * that endpoint returns.
	 */
	public static String callWebServiceLeaderboardData(String session,
			String token,String moduleId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "module_certificate_templates"+"/"+moduleId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests lead_data/lead_id; the lead requests below share this id argument.
	 */
	public static String callWebServiceLeadFullData(String session,
			String token,String lead_id) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "lead_data"+"/"+lead_id;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests lead_config/lead_id with the session headers.
	 */
	public static String callWebServiceLeadConfigData(String session,
			String token,String lead_id) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "lead_config"+"/"+lead_id;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_leads_field/lead_id, the lead counterpart of the account field list.
	 */
	public static String callWebServiceLeadsAttributeFieldList(
			String session, String token, String lead_id) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_leads_field"+"/"+lead_id;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_leads_fields_data/lead_id, the lead counterpart of the account field data
	 * list.
	 */
	public static String callWebServiceLeadsAttributeFieldDataList(
			String session, String token, String lead_id) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_leads_fields_data"+"/"+lead_id;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_leads_actions/lead_id with the session headers.
	 */
	public static String callWebServiceLeadActionsData(String session,
			String token,String lead_id) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_leads_actions"+"/"+lead_id;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Builds exactly the same request as callWebserviceAmazonLoginUser: only a username field
	 * posted to the caller's url, with null headers.
	 */
	public static String callAmazonLoginUser(String user,
			String url) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", user));

		WebServiceClient client = new WebServiceClient();

		try {
			client.CallWebservice(RequestMethod.POST, url, null,
					nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Sends the int code as a path segment via String.valueOf. For example, 57 gives
	 * ".../apk_version/57" and a negative value keeps its minus sign.
	 */
	public static String callWebServicesToCheckAppUpdaes(String session,
			String token,int code) {

		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "apk_version"+"/"+String.valueOf(code);
		WebServiceClient client = new WebServiceClient();

		try {
			client.CallWebservice(RequestMethod.GET, url,
					headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests instant_alert_manager with a fixed final segment "0"; no id is taken from the
	 * caller.
	 */
	public static String callWebServiceInstantAlerts(String session, String token) {

		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "instant_alert_manager/" + "0";
		WebServiceClient client = new WebServiceClient();

		try {
			client.CallWebservice(RequestMethod.GET, url,
					headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
	
	/**
	 * Requests pull_doc_summary/docId with the session headers.
	 */
	public static String callWebServiceDocumentSummary(String session,
			String token,String docId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		
		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_doc_summary"+"/"+docId;
		WebServiceClient client = new WebServiceClient();
		try {	
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Requests pull_rewards/docId; the parameter is named docId but is used only as the final path
	 * segment.
	 */
	public static String callWebServiceRewards(String session,
			String token,String docId) {
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		String url = "https://apps.server.example/infocapture/" + "pull_rewards"+"/"+docId;
		WebServiceClient client = new WebServiceClient();
		try {
			client.CallWebservice(RequestMethod.GET, url, headers, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}

	/**
	 * Posts the Path argument as the form field "file_path" to the fixed file_s3/cloud_path
	 * endpoint. The form and header lists are built the same way as in callWebServicesHTMLSession.
	 */
	public static String callGetImageUrl(String session, String token,
										   String Path){
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

		headers.add(new BasicNameValuePair("Cookie", session));
		headers.add(new BasicNameValuePair("X-CSRF-Token", token));
		nameValuePairs.add(new BasicNameValuePair("file_path", Path));

		WebServiceClient client = new WebServiceClient();
		try {
			// The target URL is written inline here rather than held in a local variable, so the
			// endpoint can be changed only in this call.
			client.CallWebservice(RequestMethod.POST, "https://apps.server.example/infocapture/"+"file_s3"+"/"+"cloud_path",
					headers, nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getMessage();

		String responseData = client.getResponse();
		int returnResponseCode = client.getResponseCode();

		responseMessageCode = "" + returnResponseCode;

		return responseData;
	}
}

/*
 * Checks under Robolectric that several WebServiceUtil calls reach the test server and leave the
 * HTTP status, as a string, in the static responseMessageCode. The test signs in through Backend
 * to get a session cookie and token. It then calls the profile, content list, push token, file
 * upload and login services in turn. Each status is asserted right after its call because the next
 * call replaces it. Requests the server recorded are read back through Backend.received.
 */
package garmevo.infogeonlib.WebServices;

import android.content.SharedPreferences;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.Util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilTest {

    // Representative calls send their request and return the body with the status in responseMessageCode.
    @Test
    public void callsReturnTheBodyAndKeepTheStatus() throws Exception {
        // The reset comes first so the recorded requests hold only this test's calls; the counts
        // of 2 below depend on that.
        Backend.reset();
        SharedPreferences session = Backend.signIn(RuntimeEnvironment.getApplication());
        String cookie = session.getString("Cookie", "");
        String token = session.getString("token", "");

        String profile = WebServiceUtil.callWebServicesUserProfile(cookie, token);
        assertEquals("200", WebServiceUtil.responseMessageCode);
        assertEquals(Backend.USER, JSONUtil.parseJSONResponse(profile, "mail"));
        // The same cookie with a bad token must give 401, so the status is not simply left at 200
        // from the call before.
        WebServiceUtil.callWebServicesUserProfile(cookie, "wrong-token");
        assertEquals("401", WebServiceUtil.responseMessageCode);

        JSONArray channels = new JSONArray(WebServiceUtil.callWebServiceContentList(cookie, token, "0"));
        assertEquals("200", WebServiceUtil.responseMessageCode);
        assertEquals(2, channels.length());
        assertEquals("Field sales", channels.getJSONObject(0).getString("title"));

        WebServiceUtil.callWebServicesTopushNotification(cookie, token, "https://apps.server.example/infocapture/", "push-1");
        assertEquals("200", WebServiceUtil.responseMessageCode);
        WebServiceUtil.callWebServiceDeletePushToken(cookie, token, "push-1");
        assertEquals("200", WebServiceUtil.responseMessageCode);
        // Registering and then deleting push-1 records two entries, oldest first: index 0 holds
        // the register body, index 1 the DELETE.
        JSONArray push = Backend.received("push_notifications");
        assertEquals(2, push.length());
        JSONObject registered = push.getJSONObject(0).getJSONObject("body");
        assertEquals("push-1", registered.getString("token"));
        assertEquals("android", registered.getString("type"));
        assertEquals("DELETE", push.getJSONObject(1).getString("method"));
        assertEquals(200, push.getJSONObject(1).getInt("status"));

        String fid = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice("photo-1.jpg", "jpg", cookie, token), "fid");
        assertEquals("200", WebServiceUtil.responseMessageCode);
        // An empty or "0" fid counts as a failed upload here.
        assertFalse(fid.isEmpty() || fid.equals("0"));
        assertEquals("jpg", Backend.received("file_path/upload").getJSONObject(0).getJSONObject("body").getString("file_ext"));

        // An unknown host must not report 200; the exact code is not checked.
        WebServiceUtil.callWebserviceLoginUser(Backend.USER, Backend.PASSWORD, "https://unknown.example/infocapture/user/login");
        assertNotEquals("200", WebServiceUtil.responseMessageCode);
    }
}

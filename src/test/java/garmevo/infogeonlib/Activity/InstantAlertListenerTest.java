/*
 * Checks that JobIntentConnectionService listens in Firebase under InstantAlerts/<token>/7 and
 * turns new children into stored, unread alert entries with a notification. post writes a child
 * through the Firebase client and idles the main looper so the listeners run before the
 * assertions. storeAlert seeds alerts; for a seen alert it also stores an entry whose chat id is
 * the key of a child already written, which must be neither stored again nor notified. rows sums
 * the stored responses over the four alerts and measures what the listener accepted.
 */
package garmevo.infogeonlib.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstantAlertListenerTest {

    private static DatabaseReference alertRef(String firebaseId) {
        // Every child this test writes goes under InstantAlerts/<firebaseId>/7.
        return FirebaseDatabase.getInstance().getReference().child("InstantAlerts").child(firebaseId).child("7");
    }

    private static String post(String firebaseId, String message, Object time, String type) {
        HashMap<String, Object> child = new HashMap<String, Object>();
        child.put("message", message);
        child.put("time", time);
        child.put("type", type);
        child.put("uid", "9");
        // push creates a new unique key; it is returned so the caller can look the stored entry up
        // by that key.
        DatabaseReference ref = alertRef(firebaseId).push();
        ref.setValue(child);
        // Idling the main looper lets the write and any listener callbacks run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return ref.getKey();
    }

    // Stores an alert and, when seen, one viewed entry whose chat id is the key of a child already in Firebase.
    private static void storeAlert(InfogeonDatabaseHandler db, String alertId, String title, String muteStatus, boolean seen) {
        // The discussion token is also the Firebase id, so alert 71 is listened for at alert-71.
        String firebaseId = "alert-" + alertId;
        InstantAlertBean alert = new InstantAlertBean();
        alert.setAlertId(alertId);
        alert.setDiscussion_token(firebaseId);
        alert.setTitle(title);
        alert.setMuteStatus(muteStatus);
        db.insertAllInstantAlerts(Arrays.asList(alert));
        // An unseen alert gets no entry, so alert 74 starts with zero responses.
        if (!seen) {
            return;
        }
        InstantAlertDataBean entry = new InstantAlertDataBean();
        entry.setFirebaseId(firebaseId);
        // The chat id is the key of a real child, so when listening starts that child arrives
        // again and must be matched to this stored entry.
        entry.setChatId(post(firebaseId, "Seen before", "1700000300", "exceptions"));
        entry.setType("exceptions");
        entry.setViewedTime("1700000350");
        db.insertAllInstantAlertData(Arrays.asList(entry));
    }

    private static int rows(InfogeonDatabaseHandler db) {
        // After seeding, alerts 71, 72 and 73 have one entry each and 74 has none, so this starts
        // at 3.
        return db.getResponseCount("alert-71") + db.getResponseCount("alert-72") + db.getResponseCount("alert-73") + db.getResponseCount("alert-74");
    }

    // The one notification shown: its text, and the alert id its intent opens.
    private static void assertNotified(ShadowNotificationManager notifications, String text, String firebaseId) {
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // String.valueOf turns the text extra into a String, so the comparison also works when it
        // is a styled CharSequence.
        assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The saved intent behind the notification carries currentFirebaseId, so a tap opens the
        // alert the child arrived on.
        assertEquals(firebaseId, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("currentFirebaseId"));
    }

    // New "exceptions" children, with a time as text or number, are stored unread, under the alert whose path they
    // arrive on, with a notification; stored, other-type and muted-alert children are not.
    @Test
    public void newExceptionIsStoredUnreadAndNotified() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.reset();
        Backend.signIn(context);
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(context);
        storeAlert(db, "73", "Cash gap", "0", true);
        storeAlert(db, "72", "Late visit", "1", true);
        storeAlert(db, "71", "Stock out", "0", true);
        storeAlert(db, "74", "Quiet", "0", false);

        // start schedules the job; onHandleWork is then called directly so the listeners attach
        // inside the test.
        JobIntentConnectionService.start(context);
        Robolectric.buildService(JobIntentConnectionService.class).create().get().onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Attaching adds nothing: the three existing children are already stored, nothing is
        // unread and nothing is notified.
        assertEquals(3, rows(db));
        assertEquals(0, db.getUnreadAlertCount("alert-71"));
        assertEquals(0, notifications.size());

        // The time is posted here as a Long and below as a String; both come back stored as the
        // same text form, for example "1700000400".
        String key = post("alert-71", "Stock below 5", 1700000400L, "exceptions");
        List<InstantAlertDataBean> stored = db.getAllInstantAlertData("alert-71", key);
        assertEquals(1, stored.size());
        assertEquals("Stock below 5", stored.get(0).getMessage());
        assertEquals("1700000400", stored.get(0).getTime());
        assertEquals("9", stored.get(0).getUid());
        assertEquals(1, db.getUnreadAlertCount("alert-71"));
        // The text combines the unread count and the alert title: one unread entry on "Stock out".
        assertNotified(notifications, "1 notifications from Stock out", "alert-71");

        key = post("alert-73", "Till short", "1700000450", "exceptions");
        assertEquals("Till short", db.getAllInstantAlertData("alert-73", key).get(0).getMessage());
        assertEquals(1, db.getUnreadAlertCount("alert-73"));
        // The shadow still holds one notification after two alerts, so the second took the first
        // one's place.
        assertNotified(notifications, "1 notifications from Cash gap", "alert-73");

        // A chat-type child and a child on muted alert 72 are both ignored, so only the two
        // exceptions above count: 3 + 2 = 5.
        post("alert-71", "Chat line", "1700000500", "chat");
        post("alert-72", "Muted alert", "1700000600", "exceptions");
        assertEquals(5, rows(db));
        // Still 1: neither ignored child touched alert 71's unread count.
        assertEquals(1, db.getUnreadAlertCount("alert-71"));

        // A later run listens in place of the last one: an alert muted since then gets nothing more, the others go on.
        db.toggleMuteStatus("71", "1");
        // A new run with 71 now muted: its child leaves the count at 5, while alert-73 still takes
        // its child, 5 + 1 = 6.
        Robolectric.buildService(JobIntentConnectionService.class).create().get().onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        post("alert-71", "After mute", "1700000700", "exceptions");
        assertEquals(5, rows(db));
        post("alert-73", "Till short again", "1700000800", "exceptions");
        assertEquals(6, rows(db));
    }
}

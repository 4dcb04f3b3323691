/*
 * Drives InstantAlertsActivity under Robolectric against the test backend and the local database.
 * Each test starts from a reset backend and a signed-in user; storeAlerts seeds three alerts and
 * four alert_entry rows, which feed the list's response counts, unread badges and mute icons.
 * pullToRefresh calls the swipe layout's listener the way a gesture would, then waits for the
 * spinner to stop, which both the success and the refused path must do. Rows are read through the
 * RecyclerView's layout manager.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstantAlertsActivityTest {

    private InfogeonDatabaseHandler db;
    private InstantAlertsActivity activity;

    @Before
    public void setUp() throws Exception {
        // signIn stores the session the activity uses when refreshing;
        // refusedRefreshStopsTheSpinner overwrites its token afterwards.
        Backend.reset();
        Backend.signIn(RuntimeEnvironment.getApplication());
        db = new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Each test opens its own handler in setUp, so it is closed here to match.
        db.close();
    }

    private void open() {
        activity = Robolectric.buildActivity(InstantAlertsActivity.class).setup().get();
        // Idling runs any main-thread work queued while the activity was created before the tests
        // read its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Pulls to refresh as a user does, and waits for the spinner to stop.
    private void pullToRefresh() throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // reaches it and the refresh can be triggered without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as a gesture would, so the wait below ends only when the
        // activity turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    private InstantAlertBean alert(String id, String title, String mute) {
        InstantAlertBean bean = new InstantAlertBean();
        bean.setAlertId(id);
        bean.setAid("1");
        bean.setNid("61");
        bean.setDiscussion_token("alert-" + id);
        bean.setException_time("1700000300");
        bean.setStatus("1");
        bean.setTitle(title);
        bean.setMuteStatus(mute);
        return bean;
    }

    /**
     * Writes straight into alert_entry so counts can be seeded without Firebase; a viewedTime of 0
     * counts as unviewed, as the badge of 2 for alert 71 shows.
     */
    private void entry(String alertId, String chatId, String viewedTime) {
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.execSQL("INSERT INTO alert_entry (firebaseId, chatId, message, viewedTime) VALUES (?, ?, ?, ?)",
                new Object[]{"alert-" + alertId, chatId, "message " + chatId, viewedTime});
    }

    private void storeAlerts() {
        db.insertAllInstantAlerts(Arrays.asList(alert("71", "Stock out", "0"), alert("72", "Late visit", "1"), alert("73", "Quiet", "0")));
        // Alert 71 gets three entries, two unviewed; alert 72 one viewed entry; alert 73 none.
        entry("71", "c1", "0");
        entry("71", "c2", "0");
        entry("71", "c3", "1700000500");
        entry("72", "c4", "1700000600");
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lvExp);
        // findViewByPosition returns null for a position that is not laid out, so only rows on
        // screen can be read.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int icon(View row) {
        // Icons are compared by the resource id the Robolectric shadow records for the drawable.
        return shadowOf(((ImageView) row.findViewById(R.id.ivNotification)).getDrawable()).getCreatedFromResId();
    }

    private String muteStatus(String alertId) {
        return db.getAllInstantAlerts(alertId).get(0).getMuteStatus();
    }

    @Test
    public void emptyStateThenPullToRefreshStoresAndListsAlerts() throws Exception {
        open();
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        assertEquals("You are yet to receive alerts.", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lvExp).getVisibility());

        pullToRefresh();
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        // On an empty database the refresh sends "0" as the first argument of its
        // instant_alert_manager call.
        assertEquals("0", Backend.received("instant_alert_manager").getJSONObject(0).getJSONArray("args").getString(0));
        // Called with "" this returns every stored alert, as the size check of 2 shows.
        List<InstantAlertBean> stored = db.getAllInstantAlerts("");
        assertEquals(2, stored.size());
        assertEquals("alert-72", stored.get(1).getDiscussion_token());
        assertEquals("Late visit", stored.get(1).getTitle());
        assertEquals("1700000900", stored.get(1).getException_time());
        // Idling again runs main-thread work queued by the refresh before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lvExp).getVisibility());
        assertEquals("Stock out", text(row(0), R.id.name));
        assertEquals("no submissions for today", text(row(1), R.id.responseCount));
    }

    // A refused refresh stops the spinner too, and stores nothing.
    @Test
    public void refusedRefreshStopsTheSpinner() throws Exception {
        // The expired token is written before the activity opens, so the refresh runs with it and
        // is refused.
        RuntimeEnvironment.getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        open();
        pullToRefresh();
        assertEquals(0, db.getAllInstantAlerts("").size());
        // A refused refresh shows no toast, not even "Updated".
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedAlertsShowResponseCountUnreadBadgeAndMuteIcon() {
        storeAlerts();
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals("Stock out", text(row(0), R.id.name));
        // Three entries give the plural form; row 1's single entry gives the singular, and an
        // alert with none shows the no-submissions text.
        assertEquals("3 responses for today", text(row(0), R.id.responseCount));
        assertEquals("2", text(row(0), R.id.notifCount));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.notifCount).getVisibility());
        assertEquals(R.drawable.ic_notification, icon(row(0)));
        assertEquals("1 response for today", text(row(1), R.id.responseCount));
        // With no unviewed entry the badge is hidden rather than showing 0.
        assertEquals(View.GONE, row(1).findViewById(R.id.notifCount).getVisibility());
        // Alert 72 is stored muted ("1"), so its row shows the mute icon.
        assertEquals(R.drawable.ic_mute, icon(row(1)));
        assertEquals("no submissions for today", text(row(2), R.id.responseCount));
    }

    @Test
    public void rowOpensDetailsAndMuteIconTogglesStoredStatus() {
        storeAlerts();
        open();
        row(1).findViewById(R.id.llParent).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstantAlertDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("72", details.getStringExtra("alertid"));
        assertEquals("alert-72", details.getStringExtra("discussion_token"));
        assertEquals("Late visit", details.getStringExtra("title"));
        assertEquals("1", details.getStringExtra("mutestatus"));
        assertEquals("1700000300", details.getStringExtra("exception_time"));

        // Each icon tap flips both the stored status and the icon: 72 goes from 1 to 0, then 71
        // from 0 to 1 and back.
        row(1).findViewById(R.id.ivNotification).performClick();
        assertEquals("0", muteStatus("72"));
        assertEquals(R.drawable.ic_notification, icon(row(1)));
        row(0).findViewById(R.id.ivNotification).performClick();
        assertEquals("1", muteStatus("71"));
        assertEquals(R.drawable.ic_mute, icon(row(0)));
        row(0).findViewById(R.id.ivNotification).performClick();
        assertEquals("0", muteStatus("71"));
        // The icon taps start no activity; only the row tap did, and its intent was already taken
        // above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

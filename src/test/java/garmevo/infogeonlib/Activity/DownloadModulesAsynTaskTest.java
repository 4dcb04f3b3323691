/*
 * Runs the module download once against the test backend and checks its three effects: module rows
 * stored in the module table, the modules pull time advanced in preferences, and exactly one
 * DownloadContentService intent queued whose only extra is the firebase flag. The QueuedWork
 * shadow captures queued intents, so its list is emptied first, and the cookie and token that
 * Backend.signIn stored are passed to the download as its credentials.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.QueuedWork;
import garmevo.infogeonlib.Stored;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedWork.class)
public class DownloadModulesAsynTaskTest {

    // The modules are stored, the pull time is set and the content service is queued for the Firebase chats.
    @Test
    public void modulesAreStoredAndChatDownloadQueued() throws Exception {
        // Backend and the QueuedWork intent list are reached statically, so both are cleared
        // first; otherwise requests or intents from an earlier test would be counted here.
        Backend.reset();
        QueuedWork.INTENTS.clear();
        final SharedPreferences preferences = Backend.signIn(RuntimeEnvironment.getApplication());
        new DownloadModulesAsynTask().getAllModulessData(RuntimeEnvironment.getApplication(),
                preferences.getString("Cookie", ""), preferences.getString("token", ""));
        // The assertions run only after a DownloadContentService intent has been queued, which the
        // test takes as the end of the download.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !QueuedWork.of(DownloadContentService.class).isEmpty();
            }
        });
        assertEquals(Arrays.asList("11|1|-Mchat11", "12|1|", "21|2|-Mchat21"), Stored.rows("SELECT mid, chid, firebaseId FROM module ORDER BY mid"));
        // String comparison is lexicographic, so it orders these times numerically only while both
        // have the same number of digits.
        assertTrue(preferences.getString("last_modules_pulled_time", "0").compareTo("1700001000") > 0);
        List<Intent> queued = QueuedWork.of(DownloadContentService.class);
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getBooleanExtra("firebase", false));
        // A single extra in total means the firebase flag is the only value the intent carries.
        assertEquals(1, queued.get(0).getExtras().size());
    }
}

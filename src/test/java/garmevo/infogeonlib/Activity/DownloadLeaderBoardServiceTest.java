/*
 * Robolectric tests that run DownloadLeaderBoardService for one group id and check the stored
 * leaderboard row and the broadcast that follows. A known group stores the reply JSON under its
 * gid, an unknown one stores nothing, and both broadcasts carry the gid.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.Stored;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadLeaderBoardServiceTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn(RuntimeEnvironment.getApplication());
    }

    private void run(String gid) {
        // The group id goes in as a string extra named "gid".
        Robolectric.buildService(DownloadLeaderBoardService.class).create().get().onHandleWork(new Intent().putExtra("gid", gid));
    }

    // The group's leaderboard is stored as received and the broadcast names the group.
    @Test
    public void leaderboardIsStoredAndBroadcastWithGid() throws Exception {
        run("3");
        // The json column holds the whole array, which is parsed back here, and only the first
        // entry and the length are checked.
        JSONArray board = new JSONArray(Stored.rows("SELECT json FROM leaderboard WHERE gid='3'").get(0));
        assertEquals("7|120", board.getJSONObject(0).getString("uid") + "|" + board.getJSONObject(0).getString("points"));
        assertEquals(2, board.length());
        Intent sent = Stored.sent("DATA_PROCESS_LEADERBBOARD_RESPONSE").get(0);
        // Joins the gid with the Success extra, which reads as 0 if it is missing.
        assertEquals("3|1", sent.getStringExtra("gid") + "|" + sent.getIntExtra("Success", 0));
    }

    // A short reply (unknown group, 404) stores nothing but the broadcast still goes out with the gid.
    @Test
    public void unknownGroupStoresNothingButStillBroadcasts() throws Exception {
        run("99");
        assertTrue(Stored.rows("SELECT * FROM leaderboard").isEmpty());
        // No row is stored, yet the broadcast still carries the requested gid.
        assertEquals("99", Stored.sent("DATA_PROCESS_LEADERBBOARD_RESPONSE").get(0).getStringExtra("gid"));
    }
}

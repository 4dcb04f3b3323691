/*
 * Robolectric tests that run one pass of DownloadLeadService per run() call against a reset,
 * signed-in backend. Each then reads back the lead tables, the pull-time preferences and the leads
 * broadcast. The second test drops and recreates a table to show how a failed store shapes later
 * requests.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.Stored;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadLeadServiceTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        preferences = Backend.signIn(RuntimeEnvironment.getApplication());
    }

    private void run() {
        // onHandleWork is called directly with an empty intent, so the pass finishes before run
        // returns.
        Robolectric.buildService(DownloadLeadService.class).create().get().onHandleWork(new Intent());
    }

    // Config, leads, attribute fields (one row per option, one row for a field without options), values and actions; then the completion broadcast.
    @Test
    public void leadRunStoresEveryFeedAndBroadcasts() throws Exception {
        run();
        assertEquals(Arrays.asList("1|New", "2|Web"), Stored.rows("SELECT lead_configid, lead_config_name FROM lead_config ORDER BY rowid"));
        assertEquals(Arrays.asList("lead-guid-81|81|Asha Rao", "lead-guid-82|82|Ben Ortiz"),
                Stored.rows("SELECT lead_guid, leadId, leadName FROM lead ORDER BY rowid"));
        // Field 701 becomes one row per option, each with its own id and text. Field 702 has no
        // options and becomes one row with value id 0 and an empty value.
        assertEquals(Arrays.asList("701|Budget|7011|Small", "701|Budget|7012|Medium", "701|Budget|7013|Large", "702|Remarks|0|"),
                Stored.rows("SELECT profile_field_id, profile_field_name, profile_value_id, profile_value FROM lead_field ORDER BY rowid"));
        assertEquals(Arrays.asList("81|Medium", "82|Call after 5pm"), Stored.rows("SELECT account_id, field_value FROM lead_field_data ORDER BY rowid"));
        assertEquals(Arrays.asList("Call|lead-guid-81", "Visit|lead-guid-82"),
                Stored.rows("SELECT lead_action_name, lead_action_guid FROM lead_action ORDER BY rowid"));
        assertEquals(Arrays.asList(1), Stored.success("DATA_PROCESS_LEADS_RESPONSE"));
    }

    // Actions are pulled (from time 0) until one pull stores rows, and never after; the other feeds ask for what changed.
    @Test
    public void actionsArePulledOnlyUntilTheFirstStoredPull() throws Exception {
        // With the table dropped, the first pass cannot store actions, so lead_action_pulled_time
        // stays unset.
        Stored.exec("DROP TABLE lead_action");
        run();
        assertEquals("none", preferences.getString("lead_action_pulled_time", "none"));
        Stored.exec("CREATE TABLE lead_action (lead_action_name TEXT, lead_action_desc TEXT, lead_action_type TEXT, "
                + "lead_action_value TEXT, lead_action_guid TEXT, lead_action_created TEXT)");
        run();
        assertEquals(2, Stored.count("lead_action"));
        run();
        // Three runs give only two action requests, because the third run skips actions once the
        // second has stored rows.
        assertEquals(2, Backend.received("pull_leads_actions").length());
        // The second request still sends "0", since the first stored nothing.
        assertEquals("[\"0\"]", Backend.received("pull_leads_actions").getJSONObject(1).getJSONArray("args").toString());
        // In contrast, the third field request sends the stored field pull time.
        assertEquals("[\"" + preferences.getString("last_leads_field_pulled_time", "") + "\"]",
                Backend.received("pull_leads_field").getJSONObject(2).getJSONArray("args").toString());
        assertEquals(2, Stored.count("lead_action"));
        // All three runs report success even though the first could not store actions, so this
        // broadcast does not reflect the action table.
        assertEquals(Arrays.asList(1, 1, 1), Stored.success("DATA_PROCESS_LEADS_RESPONSE"));
    }
}

/*
 * Robolectric tests that run DownloadContentService against the Backend helper, which records
 * every request it receives. After each pass they check the local database, the shared
 * preferences, the broadcasts and the queued image work. Each test starts with a reset backend,
 * cleared queued intents and a signed-in preferences object. run() then drives one pass
 * synchronously and waits for the Firebase side before the assertions read results. Later run()
 * calls in the same test see the rows and pull times that earlier calls left behind.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.QueuedWork;
import garmevo.infogeonlib.Stored;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Installs QueuedWork as a Robolectric shadow, and the tests read enqueued intents back through
 * QueuedWork.of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedWork.class)
public class DownloadContentServiceTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // INTENTS is static, so without this clear an earlier test's intents would remain and
        // QueuedWork.of(...).get(0) could return a stale one.
        QueuedWork.INTENTS.clear();
        // Kept so the assertions can read what the service writes, such as pull times and the chat
        // profile.
        preferences = Backend.signIn(RuntimeEnvironment.getApplication());
    }

    /** Runs the service with the given extras set; the run ends with its downloads, the nth rating pull among them; then waits for Firebase's answers. */
    private void run(int ratingPulls, Callable<Boolean> done, String... flags) throws Exception {
        Intent intent = new Intent();
        for (String flag : flags) {
            // Each flag becomes a boolean extra set to true, and any flag not given is simply
            // absent from the intent.
            intent.putExtra(flag, true);
        }
        // onHandleWork is called directly on the created service, so the whole pass runs on the
        // test thread before the next line.
        Robolectric.buildService(DownloadContentService.class).create().get().onHandleWork(intent);
        // received returns every module_rating request made so far in this test, so ratingPulls is
        // cumulative: a test that calls run three times passes 1, 2 and 3.
        assertEquals(ratingPulls, Backend.received("module_rating").length());
        // Waits until done returns true, and always() makes this return at once.
        Backend.waitFor(done);
        Backend.settle();
    }

    private static Callable<Boolean> always() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        };
    }

    /**
     * Writes one chat entry under a new push key of list and returns that key. An empty messageId
     * makes the entry refer to itself, as plain messages do, while a reply, like or delete passes
     * the key of the message it targets.
     */
    private static String push(DatabaseReference list, String messageId, String text) {
        DatabaseReference child = list.push();
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("messageId", messageId.isEmpty() ? child.getKey() : messageId);
        value.put("text", text);
        value.put("senderName", "newbie");
        value.put("senderId", "8");
        value.put("timestamp", "1700000000");
        child.setValue(value);
        return child.getKey();
    }

    // Channels, modules, documents, metrics, quizzes (images queued and downloaded), scores, summary, rewards, ratings, chat profile.
    @Test
    public void contentRunStoresEveryFeedAndBroadcasts() throws Exception {
        // Only these five flags are set, and together they lead to exactly one module_rating
        // request.
        run(1, always(), "channel", "module", "module_docs", "HTML", "Quiz");
        assertEquals(2, Stored.count("channel"));
        assertEquals(3, Stored.count("module"));
        assertEquals(3, Stored.count("module_document"));
        assertEquals(2, Stored.count("document_metrics"));
        assertEquals(Arrays.asList("301|Intro quiz"), Stored.rows("SELECT quiz_id, title FROM quiz_header"));
        assertEquals(Arrays.asList("401|301", "402|301"), Stored.rows("SELECT question_id, quiz_id FROM quiz_question ORDER BY question_id"));
        assertEquals(Arrays.asList("501|401|Blue|1"), Stored.rows("SELECT * FROM quiz_option WHERE option_id='501'"));
        assertEquals(4, Stored.count("quiz_option"));
        // Three score rows in insertion order, with mid 21 and docid 201 appearing twice with
        // scores 80 and 90, so score rows are added and not replaced per document.
        assertEquals(Arrays.asList("21|201|80", "11|301|2", "21|201|90"), Stored.rows("SELECT mid, docid, score FROM training_score ORDER BY rowid"));
        assertEquals(2, Stored.count("document_summary"));
        assertEquals(Arrays.asList("651|Top seller|newbie"), Stored.rows("SELECT rwdid, title, from_name FROM reward"));
        assertEquals(2, Stored.count("module_rating"));
        assertTrue(preferences.getString("chat_profile", "").contains("fb-user-7"));
        // compareTo compares text, which matches numeric order only while both values have the
        // same number of digits.
        assertTrue(preferences.getString("last_contents_pulled_time", "0").compareTo("1700001000") > 0);
        // The success value of each channel broadcast in order, and this single run sends two.
        assertEquals(Arrays.asList(1, 1), Stored.success("DATA_PROCESS_CHANNEL_RESPONSE"));
        assertEquals(Arrays.asList(1), Stored.success("DATA_PROCESS_MODULE_RESPONSE"));
        assertEquals(Arrays.asList(1), Stored.success("DATA_PROCESS_REWARD_LIST"));
        // Only the number of training broadcasts is checked, not their success values.
        assertEquals(2, Stored.sent("DATA_PROCESS_TRAINING_RESPONSE").size());

        Intent images = QueuedWork.of(DownloadImageService.class).get(0);
        // The quiz image URLs reach DownloadImageService through queued work, in question order.
        assertEquals(Arrays.asList("https://apps.server.example/files/quiz/q401.png", "https://apps.server.example/files/quiz/q402.png"),
                images.getStringArrayListExtra("quizImages"));
        DownloadImageService imageService = Robolectric.buildService(DownloadImageService.class).create().get();
        imageService.onHandleWork(images);
        // A length above zero shows that each image file was written with content.
        assertTrue(new File(imageService.getExternalFilesDir("QuizImages"), "q401.png").length() > 0);
        assertTrue(new File(imageService.getExternalFilesDir("QuizImages"), "q402.png").length() > 0);
    }

    // The pull time advances only on stored rows; a later run asks for what changed since it, and a short reply is ignored without pruning pins.
    @Test
    public void pullTimeAdvancesOnlyOnStoredRowsAndShortRepliesAreIgnored() throws Exception {
        // With the channel table gone the store fails, so success is 0 and the pull time is never
        // written, as the "none" default shows.
        Stored.exec("DROP TABLE channel");
        run(1, always(), "channel");
        assertEquals(Arrays.asList(0), Stored.success("DATA_PROCESS_CHANNEL_RESPONSE"));
        assertEquals("none", preferences.getString("last_contents_pulled_time", "none"));

        Stored.exec("CREATE TABLE channel (chid TEXT PRIMARY KEY)");
        // This run adds two more channel entries, both reporting success, after the earlier 0.
        run(2, always(), "channel", "module");
        assertEquals(Arrays.asList(0, 1, 1), Stored.success("DATA_PROCESS_CHANNEL_RESPONSE"));

        // Both pull times are set by hand so the third run's requests can be checked for that
        // exact value.
        preferences.edit().putString("last_contents_pulled_time", "1700001000").putString("last_modules_pulled_time", "1700001000").commit();
        Stored.exec("INSERT INTO pin (chid, pin_type, form_guid) VALUES ('99', '1', '0')");
        run(3, always(), "channel", "module");
        JSONArray channelPulls = Backend.received("pull_channels");
        // These are the args of the three channel requests. The first two send "0" because no pull
        // time was stored before them, and the third sends the value set by hand.
        assertEquals(Arrays.asList("0", "0", "1700001000"), Arrays.asList(channelPulls.getJSONObject(0).getJSONArray("args").getString(0),
                channelPulls.getJSONObject(1).getJSONArray("args").getString(0), channelPulls.getJSONObject(2).getJSONArray("args").getString(0)));
        assertEquals("1700001000", Backend.received("pull_modules").getJSONObject(1).getJSONArray("args").getString(0));
        // The trailing 0s and the unchanged pull times below show that the third run's short
        // replies were not stored.
        assertEquals(Arrays.asList(0, 1, 1, 0), Stored.success("DATA_PROCESS_CHANNEL_RESPONSE"));
        assertEquals(Arrays.asList(1, 0), Stored.success("DATA_PROCESS_MODULE_RESPONSE"));
        assertEquals("1700001000", preferences.getString("last_contents_pulled_time", ""));
        assertEquals("1700001000", preferences.getString("last_modules_pulled_time", ""));
        // The pin of channel 99 survives, so a module pull that stored nothing does not prune
        // pins.
        assertEquals(Arrays.asList("99|1|0"), Stored.rows("SELECT * FROM pin"));
    }

    // A successful module pull keeps pins of channels with modules, of active modules and of types 2 and 3, and deletes the rest.
    @Test
    public void modulePullPrunesStalePins() throws Exception {
        // Each entry is chid|pin_type|form_guid.
        String[] pins = {"1|0|0", "9|0|0", "11|1|0", "99|1|0", "99|1|g7", "11|1|g7", "5|2|0", "6|3|g8"};
        for (String pin : pins) {
            String[] values = pin.split("\\|");
            // The cast makes the three split values bind as the statement's three parameters.
            Stored.exec("INSERT INTO pin (chid, pin_type, form_guid) VALUES (?, ?, ?)", (Object[]) values);
        }
        run(1, always(), "channel", "module");
        // Traced against the rule above: 9|0|0 and both channel-99 pins are deleted, while channel
        // 1's pin, both pins of 11 and the type 2 and 3 pins stay, in insertion order.
        assertEquals(Arrays.asList("1|0|0", "11|1|0", "11|1|g7", "5|2|0", "6|3|g8"), Stored.rows("SELECT * FROM pin ORDER BY rowid"));
    }

    // Firebase messages, replies and likes of each chat module go to the chat table; a later run adds new ones, applies deletes and sends the chat count.
    @Test
    public void firebaseRunStoresChatAndCountsNewMessages() throws Exception {
        // Module 12's firebaseId is the text 'null', and a message is pushed under that key too,
        // to check that it never reaches the chat table.
        Stored.exec("INSERT INTO module (mid, chid, firebaseId) VALUES ('11', '1', '-Mchat11'), ('12', '1', 'null')");
        DatabaseReference channels = FirebaseDatabase.getInstance().getReference().child("channels");
        DatabaseReference messages = channels.child("-Mchat11").child("messages");
        final String first = push(messages, "", "Hello");
        String second = push(messages, "", "Prices are up");
        push(channels.child("null").child("messages"), "", "not a chat");
        String reply = push(channels.child("-Mchat11").child("replies"), second, "Since when?");
        String like = push(channels.child("-Mchat11").child("likes"), second, "");
        // Waits until four chat rows exist: two messages, one reply and one like.
        run(1, new Callable<Boolean>() {
            public Boolean call() {
                return Stored.count("chat") == 4;
            }
        }, "firebase");
        // Shows the isLike and isReply flags per row, and the like's empty text appears as an
        // empty column between separators.
        assertEquals(Arrays.asList(first + "|Hello|0|0", second + "|Prices are up|0|0", reply + "|Since when?|0|1", like + "||1|0"),
                Stored.rows("SELECT keyId, text, isLike, isReply FROM chat ORDER BY keyId"));
        // The first run sends no chat-count broadcast.
        assertTrue(Stored.sent("DATA_PROCESS_CHAT_COUNT_RESPONSE").isEmpty());

        final String third = push(messages, "", "Since Monday");
        // The delete entry names the first message by its key.
        push(channels.child("-Mchat11").child("deletes"), first, "");
        run(2, new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the deleted message is gone, the new one is present and a chat-count
                // broadcast has been sent.
                return Stored.rows("SELECT keyId FROM chat WHERE keyId IN (?, ?)", first, third).equals(Arrays.asList(third))
                        && !Stored.sent("DATA_PROCESS_CHAT_COUNT_RESPONSE").isEmpty();
            }
        }, "firebase");
        // Ordering by keyId follows creation order, because Firebase push keys sort
        // chronologically.
        assertEquals(Arrays.asList(second, reply, like, third), Stored.rows("SELECT keyId FROM chat ORDER BY keyId"));
        assertEquals(Arrays.asList(1), Stored.success("DATA_PROCESS_CHAT_COUNT_RESPONSE"));
    }
}

/*
 * Runs the module documents download with a horizontal progress bar and two text views, then
 * checks the stored document rows, the stored document metrics, both progress texts and two pull
 * times in preferences. The bar's secondary progress reaching 50 is the signal that the run has
 * got far enough to assert on.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.Backend;
import garmevo.infogeonlib.Stored;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadModulesDocumentsAsycTaskTest {

    // Documents and their metrics are stored, then the progress bar shows half way with its two texts.
    @Test
    public void documentsAndMetricsAreStoredAndProgressShowsHalfWay() throws Exception {
        Backend.reset();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = Backend.signIn(context);
        // The horizontal style gives a bar that shows numeric progress; the default ProgressBar
        // style is an indeterminate spinner.
        final ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        TextView percent = new TextView(context);
        TextView bottom = new TextView(context);
        new DownloadModulesDocumentsAsycTask().getAllModulesDocumentsData(context, preferences.getString("Cookie", ""),
                preferences.getString("token", ""), bar, percent, bottom);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getSecondaryProgress() == 50;
            }
        });
        assertEquals(Arrays.asList("101|catalogue.pdf", "102|", "201|safety.zip"), Stored.rows("SELECT mdid, file_name FROM module_document ORDER BY mdid"));
        // Only two of the three documents have a metrics row; mdid 102 has none, and 201 is stored
        // as not completed.
        assertEquals(Arrays.asList("101|1", "201|0"), Stored.rows("SELECT mdid, doc_completed FROM document_metrics ORDER BY mdid"));
        // Both texts are joined with a bar, so one assertion checks the percent label and the
        // bottom message together.
        assertEquals("50%|Are we there yet? Yup.Half way there.", percent.getText() + "|" + bottom.getText());
        assertTrue(preferences.getString("last_documents_pulled_time", "0").compareTo("1700001000") > 0);
        assertTrue(preferences.getString("last_modules_doc_metrics_pulled_time", "0").compareTo("1700001000") > 0);
    }
}

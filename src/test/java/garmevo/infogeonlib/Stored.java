package garmevo.infogeonlib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: what the app stored in its database and the broadcasts it sent.
 */
public class Stored {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Each row of the query as its columns joined by "|", in row order. */
    public static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = new InfogeonDatabaseHandler(context()).getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            String row = "";
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row += (i == 0 ? "" : "|") + cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    public static int count(String table) {
        return rows("SELECT * FROM " + table).size();
    }

    public static void exec(String sql, Object... args) {
        new InfogeonDatabaseHandler(context()).getWritableDatabase().execSQL(sql, args);
    }

    /** The broadcasts sent with garmevo.infogeon.intent.action.<action>, oldest first. */
    public static List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            if (("garmevo.infogeon.intent.action." + action).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The Success extras of those broadcasts. */
    public static List<Integer> success(String action) {
        List<Integer> found = new ArrayList<Integer>();
        for (Intent intent : sent(action)) {
            found.add(intent.getIntExtra("Success", -1));
        }
        return found;
    }
}

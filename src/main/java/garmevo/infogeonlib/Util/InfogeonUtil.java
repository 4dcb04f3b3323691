/*
 * Stateless helpers for the rest of the app: connectivity, user messages, the stored login
 * session, time, photo preparation before upload, input checks and device details. Only the
 * compiled email pattern is kept between calls.
 */
package garmevo.infogeonlib.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

public class InfogeonUtil {

    public static final String VOICE_DIRECTORY_NAME = "Voice";

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline instead of
        // throwing.
        return netInfo != null && netInfo.isConnected();
    }

    public static void showCustomToast(Context context, String message, String title) {
        // The title comes first and the message goes on a new line, shown for the long duration.
        Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
    }

    /**
     * The session saved at login: "Cookie" (session_name=sessid) and "token" (X-CSRF-Token).
     */
    public static HashMap<String, String> getCookieToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // A missing key reads as an empty string, so callers get both entries either way.
        hashMap.put("Cookie", sharedPreferences.getString("Cookie", ""));
        hashMap.put("token", sharedPreferences.getString("token", ""));
        return hashMap;
    }

    /**
     * The current time in whole Unix seconds, as text.
     */
    public static String getUnixTime() {
        // Integer division drops the milliseconds, so 1700000123456 ms gives "1700000123".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * Rewrites the photo at path as a compressed JPEG in place before it is uploaded; a file that
     * is not an image is left as it is.
     */
    public static String saveToInternalStorage(String path) {
        try {
            // decodeFile returns null for a file it cannot decode as an image, and that skips the
            // rewrite.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // The bitmap is fully decoded before this stream opens, because opening the same
                // path for output truncates the file.
                FileOutputStream out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            }
        } catch (Exception e) {
            // Failures are only logged and the same path is still returned, so the caller cannot
            // tell whether recompression happened.
            e.printStackTrace();
        }
        return path;
    }

    public static boolean isEmailValid(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}

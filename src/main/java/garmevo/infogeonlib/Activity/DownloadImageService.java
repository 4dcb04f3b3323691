/*
 * Downloads a list of image URLs in the background: enqueueWork hands the intent to
 * JobIntentService under one job id, and onHandleWork later fetches each URL with its own Apache
 * HttpClient. Only an HTTP 200 body is written, to a file in the app's external files folder;
 * other statuses and exceptions skip that URL and the loop moves on.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Job that downloads each image named in the "quizImages" extra into the app's QuizImages
 * folder, under the last segment of its address.
 */
public class DownloadImageService extends JobIntentService {

    /**
     * JobIntentService requires the same job id on every enqueue for one service class.
     */
    private static final int JOB_ID = 6;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, DownloadImageService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ArrayList<String> quizImages = intent.getStringArrayListExtra("quizImages");
        File folder = getExternalFilesDir("QuizImages");
        for (String imageUrl : quizImages) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpclient.execute(new HttpGet(imageUrl));
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // URLs that share a last path segment write the same file, so the later
                    // download wins.
                    FileOutputStream out = new FileOutputStream(new File(folder, Uri.parse(imageUrl).getLastPathSegment()));
                    out.write(EntityUtils.toByteArray(httpResponse.getEntity()));
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}

/*
 * Builds analytics trackers on first request and caches one per TrackerName for the life of the
 * application object.
 */
package garmevo.infogeonlib.Util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application class: hands each screen and service its analytics tracker.
 */
public class GoogleAnalyticsApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Only getTracker touches this map, and that method is synchronized, so concurrent first calls
     * still build a single tracker per name.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            // The enum constant's name, "APP_TRACKER", is what gets passed to newTracker as its
            // tracking id argument.
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }
}

// Stand-in for the Google Analytics Tracker: keeps every hit it is sent in the public list hits.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker() {
    }

    public void send(Map<String, String> params) {
        hits.add(new HashMap<String, String>(params));
    }
}

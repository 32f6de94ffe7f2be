/* Stand-in for Google Analytics' Tracker (Play services, not served here): hits are kept in
 * memory, tagged with the tracking id, and never sent anywhere. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        synchronized (this) {
            hits.add(hit);
        }
        analytics.record(hit);
    }

    /** Test hook: the hits this tracker has sent, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }

    /** Test hook: the tracking id from the tracker's XML or the one given, or null. */
    public String getTrackingId() {
        return trackingId;
    }

    /** Test hook. */
    public boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }
}

/*
 * Keeps one lazily created Google Analytics tracker per TrackerName and sends event hits through
 * them. init must store a context before the first getTracker call, because tracker creation reads
 * it from the static field. The send overload without a tracker argument looks up the APP_TRACKER
 * entry in the map and does not create it.
 */
package com.obrevik.imp.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrevik.imp.R;

import java.util.HashMap;

public class AnalyticsManager {
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static Context context;

    public static void init(Context ctx) {
        AnalyticsManager.context = ctx;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Synchronized so that concurrent first calls cannot build two trackers for one name.
     * APP_TRACKER and GLOBAL_TRACKER come from XML resource configurations, and ECOMMERCE_TRACKER
     * comes from PROPERTY_ID. Each tracker gets advertising id collection enabled before it is
     * cached.
     */
    synchronized public static Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            }
            else if(trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            else {
                t = analytics.newTracker(PROPERTY_ID);
            }
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return 		mTrackers.get(trackerId);
    }

    public static void send(String category, String action, String label, int value) {
        // Reads the map directly rather than calling getTracker. Until getTracker(APP_TRACKER) has
        // run, the tracker is null and the event is not sent.
        send(mTrackers.get(TrackerName.APP_TRACKER), category, action, label, value);
    }

    public static void send(Tracker t, String category, String action, String label, int value) {
        // Build and send an Event.
        HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder();
        hb.setCategory(category).setAction(action);
        // A null label and a value of 0 are left off the hit, so 0 cannot be sent as an explicit
        // value. A null tracker means nothing is sent.
        if (label != null)
            hb.setLabel(label);
        if (value != 0)
            hb.setValue(value);
        if (t != null)
            t.send(hb.build());
    }
}

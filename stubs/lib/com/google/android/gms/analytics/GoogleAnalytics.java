/* Stand-in for Google Analytics (Play services, not served here): makes trackers and records,
 * in memory, every hit of its trackers plus a screen hit for each activity start and stop. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application; a new Application object (as in tests) gets a fresh one. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /** A tracker configured by an XML resource; its tracking id is the string "ga_trackingId". */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("Bad tracker configuration", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad tracker configuration", e);
        } finally {
            parser.close();
        }
        return new Tracker(this, trackingId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void reportActivityStart(Activity activity) {
        recordScreen(activity, "start");
    }

    public void reportActivityStop(Activity activity) {
        recordScreen(activity, "end");
    }

    /** Test hook: every hit recorded through this instance and its trackers, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }

    synchronized void record(Map<String, String> hit) {
        hits.add(hit);
    }

    /** A screen hit named after the activity class; "&sc" tells a start from a stop. */
    private void recordScreen(Activity activity, String sessionControl) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        hit.put("&cd", activity.getClass().getName());
        hit.put("&sc", sessionControl);
        record(hit);
    }
}

/*
 * Drives the main screen's navigation drawer under Robolectric: rows reads the drawer titles from
 * its adapter, and tap clicks a row by its title, lets pending work run and returns the next
 * started intent. The tests check where each row leads. Nearby needs a device location and then
 * reaches the events around it. Logout clears the stored credentials and puts Login back in place
 * of Logout. Tab rows return an intent that the test hands back to the activity controller, so the
 * main screen switches its own pager page rather than opening a new screen.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.ui.activities.FindActivity;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.navigation.NavDrawerItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The drawer (J2), nearby (J14), logout (J39), location (J40) and analytics (J41).
 */
public class DrawerTest extends AppTest {

    /**
     * Collects every row's title in adapter order, so an index in the returned list is also that
     * row's click position; an item that is not a NavDrawerItem fails the cast.
     */
    private static List<String> rows(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Finds the row by title rather than by a fixed position, because the rows differ with the
     * login state (Login or Logout). If the title is absent, the assertion fails with the title as
     * its message instead of clicking position -1. The result is whatever nextStarted gives after
     * settle, and it can be null, as it is for Nearby without a location.
     */
    private static Intent tap(MainActivity main, String title) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int position = rows(main).indexOf(title);
        assertTrue(title, position >= 0);
        drawer.performItemClick(null, position, position);
        // a row may call the server before it opens its screen
        settle();
        return nextStarted();
    }

    @Test
    public void everyRowGoesWhereTheMenuSendsIt() throws Exception {
        MainActivity main = startMain();
        // The test waits for the Offers row before reading the list. Logout must be absent because
        // this test never logs in.
        idleUntil(() -> rows(main).contains("Offers"));
        assertFalse(rows(main).contains("Logout"));

        Intent programs = tap(main, "Programs");
        assertEquals("com.obrevik.intent.action.MAIN", programs.getAction());
        // The Programs intent carries the MAIN action and goes back into the same activity through
        // newIntent, which must leave the pager on the Programs page.
        controller.newIntent(programs);
        assertEquals("Programs", main.viewPager.getAdapter().getPageTitle(main.viewPager.getCurrentItem()));
        controller.newIntent(tap(main, "Basket"));
        assertEquals("Basket", main.viewPager.getAdapter().getPageTitle(main.viewPager.getCurrentItem()));
        // Each tab row is checked the same way: once its intent is delivered through newIntent,
        // the current pager page must carry the row's own title.
        for (String tab : new String[]{"Featured", "Actual", "Last minute", "Top list", "Offers", "Favorites", "Find"}) {
            controller.newIntent(tap(main, tab));
            assertEquals(tab, main.viewPager.getAdapter().getPageTitle(main.viewPager.getCurrentItem()));
        }

        // Rows for other screens are checked only by the action or data of the intent they start;
        // those intents are never followed.
        assertEquals("com.obrevik.intent.action.LOGIN", tap(main, "Login").getAction());
        assertEquals("com.obrevik.intent.action.MYPROFILE", tap(main, "My profile").getAction());
        assertEquals("com.obrevik.intent.action.INFORMATION", tap(main, "Information").getAction());
        assertEquals("com.obrevik.intent.action.WEBVIEW", tap(main, "About us").getAction());
        Intent videos = tap(main, "Videos");
        assertEquals(Intent.ACTION_VIEW, videos.getAction());
        assertEquals(main.getString(R.string.youtube_link), videos.getDataString());
        assertEquals(main.getString(R.string.shop_link), tap(main, "Shop").getDataString());

        // nearby without a location asks to turn it on
        assertNull(tap(main, "Nearby"));
        // The message is compared with the string resource rather than with literal text, so the
        // check holds in any locale.
        assertEquals(main.getString(R.string.dialog_enable_location),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the screen's hits reach analytics
        boolean screenHit = false;
        // Each analytics hit is a key/value map. A screen hit is recognised by its "&cd" value
        // equalling MainActivity's class name, and one such hit anywhere in the list is enough.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(main).getHits()) {
            screenHit |= MainActivity.class.getName().equals(hit.get("&cd"));
        }
        assertTrue(screenHit);
    }

    /** The device's geocoder, which knows one city; it is asked over the network, so never on the main thread. */
    @Implements(Geocoder.class)
    public static class SzegedGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The test fails if the app asks for the city from the main thread.
            assertFalse(Looper.getMainLooper().isCurrentThread());
            Address szeged = new Address(Locale.getDefault());
            szeged.setLocality("Szeged");
            // The single address is wrapped in an ArrayList, so the caller gets a modifiable list
            // rather than the fixed singleton.
            return new ArrayList<>(Collections.singletonList(szeged));
        }
    }

    @Test
    @Config(shadows = SzegedGeocoder.class)
    public void nearbyFollowsTheDevicesLocationToTheEventsAroundIt() throws Exception {
        MainActivity main = startMain();
        android.location.LocationManager device = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix stamped with the current wall-clock and elapsed-realtime times is fed to the
        // shadowed system location service. The shadow geocoder answers Szeged for any
        // coordinates, so the city check below depends only on a fix arriving.
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(46.25);
        here.setLongitude(20.15);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(device).simulateLocation(here);
        // The app's own LocationManager, not Android's, must report the city. That needs the fix
        // to reach the app and the geocoder to answer off the main thread.
        idleUntil(() -> "Szeged".equals(LocationManager.getCurrentCity()));

        // With a city known, Nearby opens FindActivity instead of the enable-location dialog, and
        // the first event in its list must be the Szeged venue.
        FindActivity found = (FindActivity) follow(tap(main, "Nearby"));
        assertFalse(found.isFinishing());
        assertNotNull(found.eventList);
        EventModel nearest = found.eventList.get(0);
        assertEquals("Open-Air Stage Szeged", nearest.VenueName);
    }

    @Test
    public void logoutClearsTheLoginAndTheDrawerOffersLoginAgain() throws Exception {
        // Logging in before startMain means the drawer is built with Logout instead of Login.
        logIn();
        MainActivity main = startMain();
        assertTrue(rows(main).contains("Logout"));
        assertFalse(rows(main).contains("Login"));

        // Logout shows a toast, clears the token and password, and returns an intent for the main
        // screen; once it is delivered, the drawer must offer Login again.
        Intent back = tap(main, "Logout");
        assertEquals("You have logged out.", ShadowToast.getTextOfLatestToast());
        assertNull(ApiManager.getToken());
        assertNull(ApiManager.getPassword());
        controller.newIntent(back);
        assertTrue(rows(main).contains("Login"));
    }
}

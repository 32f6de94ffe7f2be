/*
 * Robolectric tests that drive MainActivity through its tab pager, navigation drawer, Back dialog
 * and the list fragments of several tabs. The checks cover tab titles, row texts and the intents
 * that tapped rows start. The private helpers read page titles from the pager adapter and wait
 * until a tab's list holds more than its header views. They render rows through the adapter,
 * scroll or drag a list with synthetic touch events, and tap rows to capture the next started
 * intent. Paged tabs are checked by scrolling until no further page arrives and then counting
 * distinct row texts, so a repeated row fails the test.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.fragments.CurrentFragment;
import com.obrevik.imp.ui.fragments.FeaturedFragment;
import com.obrevik.imp.ui.fragments.LastMinuteFragment;
import com.obrevik.imp.ui.fragments.ProgramsFragment;
import com.obrevik.imp.ui.fragments.PromotionFragment;
import com.obrevik.imp.ui.fragments.ToplistFragment;
import com.obrevik.imp.ui.view.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen: its tabs (J1), Back (J3) and the lists of its tabs (J6-J11).
 */
public class MainScreenTest extends AppTest {

    /**
     * Collects page titles in pager order. Their toString is the bracketed, comma-separated form
     * that the first test compares whole.
     */
    private static List<String> tabs(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.viewPager.getAdapter().getCount(); i++) {
            titles.add(main.viewPager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** The list of a tab once it holds rows. */
    private static ListView list(android.app.Fragment tab, int id) throws Exception {
        // The id differs per tab (android.R.id.list or R.id.find_list), so callers pass it.
        ListView list = (ListView) tab.getView().findViewById(id);
        // The adapter can still be null before the fragment sets it, hence that check first;
        // comparing against the header count keeps a list that holds only header views from
        // passing as loaded.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    /** The texts of a row, as the list shows it. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the texts do not depend on
        // what is on screen; positions are those of the ListView's adapter, headers included.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvListItemTitle)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tvListItemSubtitle)).getText();
    }

    /** Swipes down to the last row, as often as that brings another page. */
    private static void scrollToTheEnd(ListView list) throws Exception {
        int count;
        // The outer loop repeats while a pass made the adapter grow; the inner loop scrolls one
        // list height at a time until the last row is visible. Example: 10 rows grow to 19 after
        // the first pass, so a second pass runs, and it stops once the count stays at 19.
        do {
            count = list.getAdapter().getCount();
            while (list.getLastVisiblePosition() < count - 1) {
                list.scrollListBy(list.getHeight());
                settle();
            }
            settle();
        } while (list.getAdapter().getCount() > count);
    }

    /** A finger drags the list up by its height. */
    private static void drag(ListView list) {
        // x is mid-width and y one pixel above the bottom edge, so the down event lands inside the
        // view.
        float x = list.getWidth() / 2f, y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart each raise the finger by a tenth of y; with a height of 500, y is
        // 499 and each step is 49.9 px, reaching 0 before the up at 110 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /**
     * A pull to refresh of a paged tab, and a drag of the list before the answer; then the list
     * holds its first page with each row once, and the spinner has stopped.
     */
    private static void refreshShowsTheFirstPageOnce(android.app.Fragment tab, ListView list) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.getView().findViewById(R.id.fragment_findlist_swipe_refresh_layout);
        // The drag comes before settle, so it happens while the refresh answer is still pending,
        // which is the case under test.
        pullToRefresh(refresh);
        drag(list);
        settle();
        assertFalse(refresh.isRefreshing());
        // The first page of these tabs holds 10 rows, so any row kept from before the refresh
        // would show up as a duplicate or a higher count.
        assertEquals(10, eachRowOnce(list));
    }

    /** The number of rows; fails if a row stands twice. */
    private static int eachRowOnce(ListView list) {
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // HashSet.add returns false for a text already seen, so the assertion fails with that
            // row's text as its message; the returned size then equals the adapter count.
            assertTrue(row(list, i), rows.add(row(list, i)));
        }
        return rows.size();
    }

    private static Intent tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Clicks with a freshly rendered row and the adapter's own item id, then returns whatever
        // activity intent the click started.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return nextStarted();
    }

    @Test
    public void startShowsTheEnabledTabsThePromotionTabOnceThereArePromotionsAndStoresTheTickets() throws Exception {
        logIn();
        MainActivity main = startMain();
        // Promotions arrive asynchronously; only once they exist does the pager reach nine pages
        // with Offers first.
        idleUntil(IMPApplication::hasPromotion);
        idleUntil(() -> main.viewPager.getAdapter().getCount() == 9);
        assertEquals("[Offers, Featured, Actual, Last minute, Programs, Top list, Favorites, Find, Basket]",
                tabs(main).toString());
        assertEquals(0, main.viewPager.getCurrentItem());
        // the user's tickets are kept for offline use
        File stored = main.getFileStreamPath("demo@obrevik.example");
        // The ticket copy is written in the background, so the file's existence is awaited before
        // it is read back.
        idleUntil(stored::exists);
        assertTrue(Utils.readFromInternalStorage(main, "demo@obrevik.example").contains("\"Programs\""));
    }

    @Test
    public void theLastTabIsRestoredButNotOnTheFirstStart() throws Exception {
        MainActivity first = startMain();
        first.viewPager.setCurrentItem(3);
        // The first activity is fully destroyed before a new one starts, so the restored tab
        // cannot come from the old instance's view state.
        controller.pause().stop().destroy();
        MainActivity again = startMain();
        assertEquals(3, again.viewPager.getCurrentItem());
    }

    @Test
    public void tabsOfDisabledFeaturesAndTheirDrawerRowsAreLeftOut() throws Exception {
        // The private flag is set by reflection on the application before startMain, because the
        // activity builds its tabs and drawer rows from it at start.
        Field featured = IMPApplication.class.getDeclaredField("featuredAllowed");
        featured.setAccessible(true);
        featured.set(org.robolectric.RuntimeEnvironment.getApplication(), false);
        MainActivity main = startMain();
        assertFalse(tabs(main).contains("Featured"));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Every drawer item is cast to NavDrawerItem, so an item of another type would throw
        // rather than pass.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            assertFalse("Featured".equals(
                    ((com.obrevik.imp.ui.navigation.NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle()));
        }
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the app?", shadowOf(dialog).getMessage().toString());
        // The dialog alone must not finish the activity; only its positive button does, which may
        // take a turn of the looper.
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
    }

    @Test
    public void featuredShowsTheSliderAndTheNewsOpensTheirTargetsAndRefreshDoesNotRepeatThem() throws Exception {
        MainActivity main = startMain();
        FeaturedFragment featured = fragment(main, FeaturedFragment.class);
        ListView list = list(featured, android.R.id.list);
        // Four items: the slider at position 0 and three news rows after it.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        View slider = list.getAdapter().getView(0, null, list);
        idleUntil(() -> ((TextView) slider.findViewById(R.id.tvSliderTitle)).getText().length() > 0);

        // the slider turns on its own: a program slide or a venue slide is showing
        String shown = ((TextView) slider.findViewById(R.id.tvSliderTitle)).getText().toString();
        slider.performClick();
        Intent target = nextStarted();
        // Which slide shows depends on timing, so the expected target follows the title read just
        // before the click.
        if (shown.equals("Opera House")) {
            assertEquals("com.obrevik.intent.action.VENUE", target.getAction());
            assertEquals("Opera House", target.getStringExtra("venueId"));
        } else {
            assertEquals("com.obrevik.intent.action.PROGRAM", target.getAction());
            assertEquals("101", target.getStringExtra("programId"));
        }
        // slider ad hits reach analytics
        assertFalse(com.obrevik.imp.managers.AnalyticsManager
                .getTracker(com.obrevik.imp.managers.AnalyticsManager.TrackerName.APP_TRACKER).getHits().isEmpty());

        // the rows come in the order their calls answer
        List<String> targets = new ArrayList<>();
        // Each target is the action plus the data path, the search extra or the program id; the
        // rows come in no fixed order, so the list is sorted before the comparison.
        for (int position = 1; position <= 3; position++) {
            Intent row = tap(list, position);
            targets.add(row.getAction() + " " + (row.getData() != null ? row.getData().getPath()
                    : row.hasExtra("search") ? row.getStringExtra("search") : row.getStringExtra("programId")));
        }
        java.util.Collections.sort(targets);
        assertEquals("[android.intent.action.VIEW /page/season, com.obrevik.intent.action.PROGRAM 104, "
                + "com.obrevik.intent.action.SEARCH opera]", targets.toString());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) featured.getView()
                .findViewById(R.id.fragment_featured_swipe_refresh_layout);
        pullToRefresh(refresh);
        drag(list);
        // both news calls answer again; the rows are not repeated
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void theActualTabListsTheComingEventsPageByPageAndOpensAProgram() throws Exception {
        MainActivity main = startMain();
        CurrentFragment actual = fragment(main, CurrentFragment.class);
        ListView list = list(actual, R.id.find_list);
        assertTrue(row(list, 0).startsWith("The Three Little Pigs | "));
        Intent program = tap(list, 0);
        assertEquals("com.obrevik.intent.action.PROGRAM", program.getAction());
        assertEquals("106", program.getStringExtra("programId"));

        refreshShowsTheFirstPageOnce(actual, list);
        scrollToTheEnd(list);
        // 19 rows after the first page of 10, each distinct.
        assertEquals(19, eachRowOnce(list));
    }

    @Test
    public void lastMinuteListsTodaysLastMinuteEventsPageByPageEachOnce() throws Exception {
        MainActivity main = startMain();
        LastMinuteFragment lastMinute = fragment(main, LastMinuteFragment.class);
        ListView list = list(lastMinute, R.id.find_list);
        settle();
        assertEquals(10, list.getAdapter().getCount());
        // a keyboard's End key shows the last row first, Home the first again
        list.onKeyDown(KeyEvent.KEYCODE_MOVE_END, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_END));
        settle();
        assertTrue(list.getLastVisiblePosition() >= 9);
        list.onKeyDown(KeyEvent.KEYCODE_MOVE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_HOME));
        assertTrue(row(list, 0).startsWith("The Three Little Pigs | "));
        assertEquals("106", tap(list, 0).getStringExtra("programId"));

        scrollToTheEnd(list);
        // 12 distinct rows in all; after a refresh and another scroll to the end the count must be
        // 12 again, so a refresh does not stack pages on top of old rows.
        assertEquals(12, eachRowOnce(list));
        refreshShowsTheFirstPageOnce(lastMinute, list);
        scrollToTheEnd(list);
        assertEquals(12, eachRowOnce(list));
    }

    @Test
    public void programsListsEachProgramOnceWithItsVenuePageByPage() throws Exception {
        MainActivity main = startMain();
        ProgramsFragment programs = fragment(main, ProgramsFragment.class);
        ListView list = list(programs, R.id.find_list);
        // A row reads title, then venue, separated by " | ".
        assertEquals("The Three Little Pigs | Open-Air Stage Szeged", row(list, 0));
        assertEquals("106", tap(list, 0).getStringExtra("programId"));

        scrollToTheEnd(list);
        assertEquals(11, eachRowOnce(list));
        refreshShowsTheFirstPageOnce(programs, list);
    }

    @Test
    public void theToplistShowsTheRanksAndRefreshesFromTheServer() throws Exception {
        MainActivity main = startMain();
        ToplistFragment toplist = fragment(main, ToplistFragment.class);
        ListView list = list(toplist, android.R.id.list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) first.findViewById(R.id.tvToplistNumber)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlToplistCounter).getVisibility());
        assertNotNull(tap(list, 0).getStringExtra("programId"));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) toplist.getView()
                .findViewById(R.id.fragment_toplist_swipe_refresh_layout);
        pullToRefresh(refresh);
        // a forced reload goes to the server, the cache is passed by
        assertTrue(refresh.isRefreshing());
        idleUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void promotionsShowHtmlInPlaceAndOpenProgramsVenuesAndPeople() throws Exception {
        MainActivity main = startMain();
        PromotionFragment promotion = fragment(main, PromotionFragment.class);
        ListView list = list(promotion, android.R.id.list);
        // Four rows: an HTML promotion first, then a program, a venue and a person.
        assertEquals(4, list.getAdapter().getCount());
        View html = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, html.findViewById(R.id.wv_promotion).getVisibility());
        // The HTML row shows its web view in place, with the view R.id.all hidden.
        assertEquals(View.GONE, html.findViewById(R.id.all).getVisibility());

        assertEquals("105", tap(list, 1).getStringExtra("programId"));
        Intent venue = tap(list, 2);
        assertEquals("com.obrevik.intent.action.VENUE", venue.getAction());
        assertEquals("Opera House", venue.getStringExtra("venueId"));
        // The venue intent also carries the ticket issuer as an int; 0 is only the default when
        // the extra is missing.
        assertEquals(7, venue.getIntExtra("ticket_issuer", 0));
        Intent actor = tap(list, 3);
        assertEquals("com.obrevik.intent.action.ACTOR", actor.getAction());
        assertEquals("201", actor.getStringExtra("actorId"));
    }
}

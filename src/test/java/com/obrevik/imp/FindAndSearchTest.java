/*
 * Exercises Find and Search. The find test works through the Find tab's city and venue spinners
 * and its date field, checking the button's result count after each filter. It then follows the
 * search to FindActivity and checks its list and map. The search test opens SearchActivity from
 * the toolbar and types into its field to check the query length at which results appear, the
 * switch to a full group list and back, and that a query typed just before the activity stops
 * shows after it restarts. choose selects a spinner item by its text and fires the selection
 * listener itself.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obrevik.imp.ui.activities.FindActivity;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.SearchActivity;
import com.obrevik.imp.ui.fragments.FindFragment;
import com.obrevik.imp.ui.fragments.FindListFragment;
import com.obrevik.imp.ui.fragments.SearchFragment;
import com.obrevik.imp.ui.fragments.SearchResultFragment;
import com.obrevik.imp.ui.fragments.SimpleSearchResultFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Find with its filters (J13) and search as you type (J15).
 */
public class FindAndSearchTest extends AppTest {

    /**
     * Waits for an adapter with more than one entry, then selects the entry whose text matches.
     * The listener is called directly as well as setSelection, so the fragment reacts at once. If
     * no entry matches, it throws an AssertionError naming the item.
     */
    private static void choose(Spinner spinner, String item) throws Exception {
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void findCountsWithTheFiltersAndShowsTheResultsAsAListAndAMap() throws Exception {
        MainActivity main = startMain();
        FindFragment find = fragment(main, FindFragment.class);
        Button findButton = (Button) find.getView().findViewById(R.id.btnFind);
        settle();
        // With no filters, the button counts 11 results.
        assertEquals("Find (11)", findButton.getText().toString());
        // a city with a fixed place stands once, above the others
        Spinner cities = (Spinner) find.getView().findViewById(R.id.spnCity);
        // Three entries, with Budapest at position 1, directly after the first entry.
        assertEquals(3, cities.getAdapter().getCount());
        assertEquals("Budapest", cities.getAdapter().getItem(1));

        // a cancelled date picker opens again at the next tap
        for (int tab = 0; tab < main.viewPager.getAdapter().getCount(); tab++) {
            // The Find page is made current before the date field takes focus.
            if ("Find".equals(main.viewPager.getAdapter().getPageTitle(tab).toString())) {
                main.viewPager.setCurrentItem(tab);
            }
        }
        settle();
        EditText from = (EditText) find.getView().findViewById(R.id.etFromDate);
        from.requestFocus();
        // Focusing the field opens a picker dialog. After it is cancelled, a second focus must
        // open a new dialog rather than leave the cancelled one as the latest.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.cancel();
        settle();
        from.requestFocus();
        assertNotSame(picker, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().cancel();

        Spinner venues = (Spinner) find.getView().findViewById(R.id.spnVenue);
        // The venue adapter is kept so its identity can be compared after the city changes.
        Object allVenues = venues.getAdapter();
        choose((Spinner) find.getView().findViewById(R.id.spnCity), "Budapest");
        // the city's venues are loaded anew, and every count has answered
        settle();
        // A different adapter object shows the venue list was replaced for the chosen city.
        assertTrue(venues.getAdapter() != allVenues);
        assertEquals("Find (4)", findButton.getText().toString());
        choose(venues, "Opera House");
        // Choosing the venue narrows the count from 4 to 2.
        idleUntil(() -> findButton.getText().toString().equals("Find (2)"));

        findButton.performClick();
        // The two results open in FindActivity as programs.
        FindActivity results = (FindActivity) follow(started());
        assertEquals(2, results.eventList.size());
        assertTrue(results.isProgram);
        ListView list = (ListView) fragment(results, FindListFragment.class).getView().findViewById(R.id.find_list);
        // Tapping the first row opens the program screen.
        list.performItemClick(null, 0, 0);
        assertEquals("com.obrevik.intent.action.PROGRAM", nextStarted().getAction());

        // the map shows the venue; its info window opens it
        MapFragment map = fragment(results, MapFragment.class);
        // The map and its markers arrive asynchronously, so the test waits until a marker exists.
        idleUntil(() -> map.getMap() != null && !map.getMap().getMarkers().isEmpty());
        Marker opera = map.getMap().getMarkers().get(0);
        assertEquals("Opera House", opera.getTitle());
        map.getMap().performInfoWindowClick(opera);
        Intent venue = nextStarted();
        assertEquals("com.obrevik.intent.action.VENUE", venue.getAction());
        // The venue extra carries the venue's name, which matches the marker title.
        assertEquals("Opera House", venue.getStringExtra("venueId"));
    }

    @Test
    public void searchStartsFromThreeCharactersAndShowsAllOfAGroup() throws Exception {
        MainActivity main = startMain();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The toolbar's search action starts SearchActivity, which follow brings up.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity search = (SearchActivity) follow(nextStarted());
        assertNotNull(fragment(search, SearchFragment.class));
        Toolbar bar = (Toolbar) search.findViewById(R.id.toolbar);
        // The search field is read only once its menu item exists.
        idleUntil(() -> bar.getMenu().findItem(R.id.action_search_bar) != null);
        SearchView field = (SearchView) bar.getMenu().findItem(R.id.action_search_bar).getActionView();

        // two characters: no search
        field.setQuery("bu", false);
        // Advancing the main looper by a second lets any delayed search run; with two characters
        // the content must still be SearchFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(search.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchFragment);

        // Three characters are enough to start a search, which replaces the content with the
        // result fragment.
        field.setQuery("bud", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SearchResultFragment results = fragment(search, SearchResultFragment.class);
        ExpandableListView groups = (ExpandableListView) results.getView().findViewById(R.id.expandable_result);
        idleUntil(() -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());

        // a hit opens its screen
        results.onChildClick(groups, null, 0, 0, 0);
        assertEquals("com.obrevik.intent.action.PROGRAM", nextStarted().getAction());

        // the row after the first three shows the whole group
        int group = -1;
        // Looks for a group with four children, three hits plus the row that opens the whole
        // group; if several groups qualify, the last one is used.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getChildrenCount(g) == 4) {
                group = g;
            }
        }
        assertTrue(group >= 0);
        // Child index 3 is the fourth row, the one that opens the full list.
        results.onChildClick(groups, null, group, 3, 3);
        SimpleSearchResultFragment all = fragment(search, SimpleSearchResultFragment.class);
        ListView rows = (ListView) all.getView().findViewById(android.R.id.list);
        assertTrue(rows.getAdapter().getCount() > 3);
        // Back returns to the grouped results instead of finishing the activity.
        search.onBackPressed();
        idleUntil(() -> search.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchResultFragment);
        assertFalse(search.isFinishing());

        // the answer to a search typed just before the app went to the background shows on return
        field.setQuery("swan", false);
        // The activity is paused, saves its state and stops right after the query is typed. The
        // second of idling plus settle then lets the search answer while it is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        controller.start().resume();
        // After the restart a new SearchResultFragment instance must be showing, so the answer
        // that came in while stopped was applied on return.
        assertTrue(fragment(search, SearchResultFragment.class) != results);
    }
}

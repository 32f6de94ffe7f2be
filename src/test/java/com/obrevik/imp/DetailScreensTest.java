/*
 * Tests of the program, venue and person detail screens. Each screen is opened the way the app
 * opens it, its expandable detail list is awaited, and taps on rows and buttons are checked
 * through the intents they start and the dialogs they show. The rating helpers open a screen's
 * ratings from its star and tap the add-rating button, then wait either for an alert message or
 * for the rating dialog. Several tests log in first, because liking, watching and rating are
 * checked for a logged-in user, and some tests change model objects in place so that rows are
 * drawn in a chosen state.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.person.PersonProgramModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.rating.AddRatingModel;
import com.obrevik.imp.datamodels.rating.AddRatingParamModel;
import com.obrevik.imp.datamodels.rating.ClientRatingParamModel;
import com.obrevik.imp.datamodels.rating.CommentsModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.fragments.ProgramsFragment;
import com.obrevik.imp.ui.fragments.PromotionFragment;
import com.obrevik.imp.ui.fragments.RatingsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The program, venue and person screens (J17-J19), their ratings (J20) and short links (J5).
 */
public class DetailScreensTest extends AppTest {

    /** The detail list of a program, venue or person screen, once loaded. */
    static ExpandableListView detailList(Activity screen) throws Exception {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.explistDetailView);
        // A set adapter marks that the screen's data has arrived.
        idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /** The message of the last dialog shown, or null. */
    static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null dialog message into the text "null" instead of throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The Magic Flute, from its row of the Programs tab. */
    private static Activity programScreen() throws Exception {
        MainActivity main = startMain();
        ListView rows = (ListView) fragment(main, ProgramsFragment.class).getView().findViewById(R.id.find_list);
        // Waits for a non-empty adapter, then scans the rows until the program named The Magic
        // Flute is found.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        int row = 0;
        while (!((EventModel) rows.getAdapter().getItem(row)).ProgramName.equals("The Magic Flute")) {
            row++;
        }
        // A click with a null view is enough to reach the list's listener; the intent it starts is
        // then followed into the program screen.
        rows.performItemClick(null, row, 0);
        return follow(nextStarted());
    }

    @Test
    public void theProgramScreenLikesWatchesAndOpensItsPeopleVenueAndEvents() throws Exception {
        Activity program = programScreen();
        ExpandableListView list = detailList(program);
        assertEquals("The Magic Flute", text(program, R.id.tvItemTitle));
        assertEquals("Events", list.getExpandableListAdapter().getGroup(0));

        program.findViewById(R.id.llLike).performClick();
        // Without a login, liking shows the login alert instead of counting.
        assertEquals(text(R.string.alert_login), shownMessage());

        logIn("demo@obrevik.example", "demo1234");
        // The counts before the taps; once the server answers, each tap should have raised its
        // count by exactly one.
        int likes = Integer.parseInt(text(program, R.id.tvLike)), watched = Integer.parseInt(text(program, R.id.tvWatched));
        program.findViewById(R.id.llLike).performClick();
        program.findViewById(R.id.llWatched).performClick();
        idleUntil(() -> text(program, R.id.tvLike).equals(String.valueOf(likes + 1))
                && text(program, R.id.tvWatched).equals(String.valueOf(watched + 1)));

        // Group 1 holds the people: its first child opens person 201, and the address bar opens
        // the venue by its name.
        tapChild(list, 1, 0);
        assertEquals("201", nextStarted().getStringExtra("actorId"));
        program.findViewById(R.id.address_bar).performClick();
        assertEquals("Opera House", nextStarted().getStringExtra("venueId"));
        // Group 0 holds the events: tapping one starts the seat map action with "audit".
        tapChild(list, 0, 0);
        Intent buy = nextStarted();
        assertEquals(UIManager.AUDITORIUM_ACTIVITY, buy.getAction());
        assertEquals("audit", buy.getStringExtra("1"));
    }

    @Test
    public void thePersonScreenListsThePersonsProgramsAndOpensOne() throws Exception {
        ExpandableListView programList = detailList(programScreen());
        tapChild(programList, 1, 0);
        Activity person = follow(nextStarted());
        ExpandableListView list = detailList(person);
        assertEquals("Kovács Anna", text(person, R.id.tvItemTitle));
        tapChild(list, 0, 0);
        Intent program = nextStarted();
        assertEquals(UIManager.PROGRAM_ACTIVITY, program.getAction());
        assertEquals("101", program.getStringExtra("programId"));
    }

    /** The visibility of a view in the child row that the list draws over a recycled one. */
    private static int shownIn(ExpandableListView list, int group, int child, View recycled, int id) {
        // Passes recycled as convertView, as a list does when it reuses a row.
        return list.getExpandableListAdapter().getChildView(group, child, false, recycled, list).findViewById(id).getVisibility();
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnSoldOutLabelAndComment() throws Exception {
        Activity program = programScreen();
        ExpandableListView list = detailList(program);
        // a sold-out event's row, drawn again for a person
        ((ProgramEventModel) list.getExpandableListAdapter().getChild(0, 0)).TicketAvailable = false;
        View soldOut = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.tvSoldOut).getVisibility());
        assertEquals(View.GONE, shownIn(list, 1, 0, soldOut, R.id.tvSoldOut));

        tapChild(list, 1, 0);
        Intent personIntent = nextStarted();
        program.findViewById(R.id.address_bar).performClick();
        ExpandableListView events = detailList(follow(nextStarted()));
        int group = 0;
        // Finds the group titled with the map_events string, whatever its position.
        while (!text(R.string.map_events).equals(events.getExpandableListAdapter().getGroup(group))) {
            group++;
        }
        // a sold-out event's row, drawn again for an event with tickets
        ((EventModel) events.getExpandableListAdapter().getChild(group, 0)).TicketAvailable = "N";
        soldOut = events.getExpandableListAdapter().getChildView(group, 0, false, null, events);
        assertEquals(View.GONE, shownIn(events, group, 1, soldOut, R.id.tvSoldOut));

        // a program without a comment, drawn again for one with a comment
        ExpandableListView programs = detailList(follow(personIntent));
        PersonProgramModel role = (PersonProgramModel) programs.getExpandableListAdapter().getChild(0, 0);
        String comment = role.ConnectionComment;
        // The comment is emptied only while the first row is drawn and is then restored, so
        // drawing over that view must show the subtitle again.
        role.ConnectionComment = "";
        View noComment = programs.getExpandableListAdapter().getChildView(0, 0, false, null, programs);
        role.ConnectionComment = comment;
        assertEquals(View.VISIBLE, shownIn(programs, 0, 0, noComment, R.id.tvListItemSubtitle));
    }

    @Test
    public void theOffersVenueKeepsOnlyTheConfiguredVenuesEventsAndItsRatingsRateTheVenue() throws Exception {
        MainActivity main = startMain();
        ListView offers = fragment(main, PromotionFragment.class).getListView();
        // The wait is for exactly four offers; the one at position 2 opens the venue of ticket
        // issuer 7.
        idleUntil(() -> offers.getAdapter() != null && offers.getAdapter().getCount() == 4);
        offers.performItemClick(null, 2, 2);
        Intent intent = nextStarted();
        assertEquals(7, intent.getIntExtra("ticket_issuer", 0));
        Activity venue = follow(intent);
        ExpandableListView list = detailList(venue);
        assertEquals("Opera House", text(venue, R.id.tvItemTitle));
        // issuer 7 also sells the Erkel Studio's events; appconfig.xml keeps the Opera House's,
        // led by its configured first event
        assertEquals("1005", ((EventModel) list.getExpandableListAdapter().getChild(1, 0)).NetEvent_Id);
        int events = 0;
        // Children from index 1 on must all belong to the same venue; events counts them and must
        // end up positive.
        for (int c = 1; c < list.getExpandableListAdapter().getChildrenCount(1); c++, events++) {
            assertEquals("Opera House", ((EventModel) list.getExpandableListAdapter().getChild(1, c)).VenueName);
        }
        assertEquals(venue.getString(R.string.map_events), list.getExpandableListAdapter().getGroup(1));
        assertTrue(events > 0);

        // A new user has no rating yet, so the dialog opens, and the list grows from one rating to
        // two.
        logInAsNewUser();
        venue.findViewById(R.id.llstar).performClick();
        RatingsFragment ratings = fragment(venue, RatingsFragment.class);
        ListView rows = (ListView) ratings.getView().findViewById(R.id.lv_ratings);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        AlertDialog dialog = (AlertDialog) rate(ratings.getView(), null);
        ((RatingBar) dialog.findViewById(R.id.rbRatingBar)).setRating(3);
        ((TextView) dialog.findViewById(R.id.etRatingComment)).setText("Lovely hall");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows.getAdapter().getCount() == 2);
        // A new user has only this rating, so it is the first one, stored with type "Venue_Id",
        // item 1 and score 3.
        CommentsModel mine = myRatings().Comments.get(0);
        assertEquals("Venue_Id", mine.ItemType);
        assertEquals(1, mine.Item_Id);
        assertEquals(3, mine.RatingScore, 0);
    }

    private static GetClientRatingsModel myRatings() throws Exception {
        Result<GetClientRatingsModel> mine = new Result<>();
        ApiManager.getObreVikApiNetwork().get_client_ratings_by_client(new ClientRatingParamModel(ApiManager.getToken()), mine);
        return mine.await();
    }

    /** The ratings of a program or venue, opened from its screen's star. */
    private static View ratingsOf(String action, String key, String id) throws Exception {
        // Opens the screen straight from its action and id extra and waits for its detail list
        // before tapping the star.
        Activity screen = follow(UIManager.getIntentForSingleTopActivity(action).putExtra(key, id));
        detailList(screen);
        screen.findViewById(R.id.llstar).performClick();
        View ratings = fragment(screen, RatingsFragment.class).getView();
        ListView rows = (ListView) ratings.findViewById(R.id.lv_ratings);
        idleUntil(() -> rows.getAdapter() != null);
        return ratings;
    }

    /** The rating dialog among the dialogs shown since the first {@code from}, or null. */
    private static Dialog ratingDialog(int from) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only dialogs shown from index from onward are checked, so a rating dialog from an
        // earlier step is never returned.
        for (Dialog dialog : dialogs.subList(from, dialogs.size())) {
            if (dialog.findViewById(R.id.rbRatingBar) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps "my rating"; waits for the message, or else for the rating dialog, and returns the dialog. */
    private static Dialog rate(View ratings, String message) throws Exception {
        // Counting the shown dialogs before the tap lets ratingDialog skip the older ones; when a
        // message is expected, the wait ends on that alert and the result is null unless a rating
        // dialog also appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        ratings.findViewById(R.id.add_comment_button).performClick();
        idleUntil(() -> message == null ? ratingDialog(shown) != null : message.equals(shownMessage()));
        return ratingDialog(shown);
    }

    @Test
    public void theRatingDialogLetsAUserAddOnlyWhatTheirRatingLacks() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        // a score and a comment: nothing more to add
        assertNull(rate(ratingsOf(UIManager.PROGRAM_ACTIVITY, "programId", "101"), text(R.string.E1002)));
        // a score only: the bar stays at it
        RatingBar bar = (RatingBar) rate(ratingsOf(UIManager.VENUE_ACTIVITY, "venueId", "Opera House"), text(R.string.E1000))
                .findViewById(R.id.rbRatingBar);
        // A user with a score only gets a read-only bar held at the existing score of 4.
        assertTrue(bar.isIndicator());
        assertEquals(4, bar.getRating(), 0);
        // a comment only: the comment stays
        Result<AddRatingModel> commented = new Result<>();
        // Adds a comment with score 0 to program 102, so the user has a comment but no score
        // there.
        ApiManager.getObreVikApi().add_client_rating(new AddRatingParamModel(ApiManager.getToken(), "NetProgram_Id", 102, 0, "Graceful", "DemoFan", 0), commented);
        commented.await();
        Dialog dialog = rate(ratingsOf(UIManager.PROGRAM_ACTIVITY, "programId", "102"), text(R.string.E1001));
        // The comment box has no key listener and cannot be edited, while the bar stays editable.
        assertNull(((EditText) dialog.findViewById(R.id.etRatingComment)).getKeyListener());
        assertFalse(((RatingBar) dialog.findViewById(R.id.rbRatingBar)).isIndicator());
    }

    @Test
    public void aUserBannedFromCommentingCannotOpenTheRatingDialog() throws Exception {
        logIn("critic@obrevik.example", "critic1234");
        View ratings = ratingsOf(UIManager.PROGRAM_ACTIVITY, "programId", "102");
        // The button loses its click listener once the ban is known; a click after that opens no
        // dialog within one second.
        idleUntil(() -> !ratings.findViewById(R.id.add_comment_button).hasOnClickListeners());
        int shown = ShadowDialog.getShownDialogs().size();
        ratings.findViewById(R.id.add_comment_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aShortLinkOpensItsScreen() throws Exception {
        // Following the short link's VIEW intent starts the target screen, whose intent carries
        // programId 101.
        follow(new Intent(Intent.ACTION_VIEW, Uri.parse("https://obrevik.example/s/x7Kp2")));
        Intent program = started();
        assertEquals("101", program.getStringExtra("programId"));
        Activity screen = follow(program);
        detailList(screen);
        assertEquals("The Magic Flute", text(screen, R.id.tvItemTitle));

        // a venue's link: the venue with its events, found by its id
        follow(new Intent(Intent.ACTION_VIEW, Uri.parse("https://obrevik.example/s/q3Vn8")));
        Activity venue = follow(started());
        ExpandableListView list = detailList(venue);
        assertEquals("Opera House", text(venue, R.id.tvItemTitle));
        // The venue link leads to the same venue, with its events in group 1.
        assertEquals(venue.getString(R.string.map_events), list.getExpandableListAdapter().getGroup(1));
        assertEquals("Opera House", ((EventModel) list.getExpandableListAdapter().getChild(1, 0)).VenueName);
    }
}

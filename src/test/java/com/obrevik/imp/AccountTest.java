/*
 * Drives the account screens as a user would under Robolectric: login and its failures,
 * registration, the forgotten password, the profile menu and each screen it opens, language,
 * ratings, watched items, the favourites game, notifications, information, about and logout. Each
 * test opens screens through drawer rows, menu rows and clicks. It then waits with idleUntil for
 * the API's answers and checks the toast, dialog, started intent or the state the server now
 * holds. The helpers find rows by their shown text. Held calls let some tests leave a screen
 * before its answer arrives.
 */
package com.obrevik.imp;

import static com.obrevik.imp.DetailScreensTest.shownMessage;
import static com.obrevik.imp.DetailScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.GetFavoriteParamModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.activities.WatchedAndFavoritesActivity;
import com.obrevik.imp.ui.fragments.AboutFragment;
import com.obrevik.imp.ui.fragments.ChangeLanguageFragment;
import com.obrevik.imp.ui.fragments.ChangePasswordFragment;
import com.obrevik.imp.ui.fragments.EditInformationFragment;
import com.obrevik.imp.ui.fragments.ForgottenPasswordFragment;
import com.obrevik.imp.ui.fragments.GameFragment;
import com.obrevik.imp.ui.fragments.InformationFragment;
import com.obrevik.imp.ui.fragments.LoginFragment;
import com.obrevik.imp.ui.fragments.MyProfileFragment;
import com.obrevik.imp.ui.fragments.MyRatingFragment;
import com.obrevik.imp.ui.fragments.NotificationsFragment;
import com.obrevik.imp.ui.fragments.RegisterFragment;
import com.obrevik.imp.ui.fragments.WatchedFragment;
import com.obrevik.imp.ui.fragments.WebViewFragment;
import com.obrevik.imp.ui.navigation.NavDrawerItem;
import com.obrevik.imp.ui.view.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The account screens (J26-J39): login, registration, the profile menu and what it opens,
 * information, about and logout.
 */
public class AccountTest extends AppTest {

    /**
     * Sets the field's text directly, as typing would leave it, with no key events.
     */
    private static void type(View screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /**
     * Taps the drawer row whose title equals the string in the current language, and fails the
     * test when no row has it.
     */
    private static void drawer(Activity activity, int title) {
        ListView rows = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((NavDrawerItem) rows.getAdapter().getItem(i)).getTitle().equals(text(title))) {
                // The row view is passed as null, so this only works while the drawer's click
                // handling uses the position alone.
                rows.performItemClick(null, i, i);
                return;
            }
        }
        fail("no drawer row " + text(title));
    }

    /**
     * Follows the login screen's intent and returns the login fragment's view; tests reach the
     * activity through the view's context.
     */
    private static View loginScreen() throws Exception {
        return fragment(follow(UIManager.getIntentForActivity(UIManager.LOGIN_ACTIVITY)), LoginFragment.class).getView();
    }

    /** The profile menu, opened from the drawer of the main screen. */
    private static Activity profile() throws Exception {
        // The drawer row only starts an intent, and the profile screen is then opened from that
        // intent.
        drawer(startMain(), R.string.menu_my_profile);
        return follow(nextStarted());
    }

    /** Taps the profile menu row with this text. */
    private static void menu(Activity profile, int item) throws Exception {
        // Menu items are plain strings, so each adapter item is compared with the text itself.
        ListView rows = (ListView) fragment(profile, MyProfileFragment.class).getView().findViewById(R.id.lv_myprofile);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).equals(text(item))) {
                // Unlike the drawer, a real row view is made and passed. The main looper is then
                // idled so a fragment change or dialog caused by the click is in place before the
                // caller checks.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu row " + text(item));
    }

    @Test
    public void loginFromTheDrawerKeepsTheUserAndTheirNicknameAndAWrongPasswordIsShown() throws Exception {
        drawer(startMain(), R.string.login);
        Activity screen = follow(nextStarted());
        View login = fragment(screen, LoginFragment.class).getView();
        type(login, R.id.etEmail, "demo@obrevik.example");
        type(login, R.id.etPassword, "demo");
        login.findViewById(R.id.btnSignin).performClick();
        // A wrong password is reported in a dialog and leaves no token.
        idleUntil(() -> "Wrong e-mail address or password.".equals(shownMessage()));
        assertNull(ApiManager.getToken());

        // Only the password is typed again; the e-mail from the first try stays in its field.
        type(login, R.id.etPassword, "demo1234");
        login.findViewById(R.id.btnSignin).performClick();
        // A successful login finishes the login screen.
        idleUntil(screen::isFinishing);
        // Android ends the finished screen before the tickets' answer, which is still kept for offline use
        controller.pause().stop().destroy();
        // The nickname comes from a later answer, so the test waits for it instead of checking at
        // once.
        idleUntil(() -> "DemoFan".equals(ApiManager.getNickName()));
        settle();
        // Passing the message as the failure text means an unexpected dialog is reported by what
        // it said.
        assertFalse(shownMessage(), ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(ApiManager.isUserIn());
        assertEquals("demo@obrevik.example", ApiManager.getUserName());
        Result<ClientTicketModel> tickets = new Result<>();
        ApiManager.getObreVikApi().get_client_tickets(new ClientTicketParamModel(ApiManager.getToken()), tickets);
        // The tickets fetched at login are stored as their Gson JSON plus a newline, in internal
        // storage under the user's e-mail. The test fetches them again and compares the whole
        // text.
        assertEquals(new Gson().toJson(tickets.await()) + "\n", Utils.readFromInternalStorage(screen, "demo@obrevik.example"));
    }

    @Test
    public void loginEndsWhenItsPushIdCannotBeAdded() throws Exception {
        // Holds the call that adds the push target, so the test can break the API connection
        // before it goes on.
        List<Runnable> added = hold("add_client_push_target");
        View login = loginScreen();
        Activity screen = (Activity) login.getContext();
        type(login, R.id.etEmail, "demo@obrevik.example");
        type(login, R.id.etPassword, "demo1234");
        login.findViewById(R.id.btnSignin).performClick();
        // the push id is made and the push targets are asked for; then the server stops answering
        idleUntil(() -> !added.isEmpty());
        // The held step is let go only after the API port is set to 1, so the push target cannot
        // be added.
        ApiManager.getApiConfiguration().setApiPort(1);
        added.get(0).run();
        // The login screen closes and the push error is shown as a toast.
        idleUntil(screen::isFinishing);
        assertEquals(text(R.string.gcm_general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationNeedsTheSamePasswordTwice() throws Exception {
        View login = loginScreen();
        type(login, R.id.etEmail, "new@obrevik.example");
        // The e-mail typed on the login screen is carried over into the registration form.
        login.findViewById(R.id.tvRegister).performClick();
        Activity screen = (Activity) login.getContext();
        View register = fragment(screen, RegisterFragment.class).getView();
        assertEquals("new@obrevik.example", ((TextView) register.findViewById(R.id.etEmail)).getText().toString());
        type(register, R.id.etPassword, "new12345");
        type(register, R.id.etPasswordConfirm, "new12354");
        register.findViewById(R.id.btnSignin).performClick();
        // A mismatch is caught locally: a toast, and the password field is cleared.
        assertEquals(text(R.string.register_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) register.findViewById(R.id.etPassword)).getText().toString());

        type(register, R.id.etPassword, "new12345");
        type(register, R.id.etPasswordConfirm, "new12345");
        register.findViewById(R.id.btnSignin).performClick();
        // Success leads to the main screen, and the new account can log in straight away.
        assertEquals(UIManager.MAIN_ACTIVITY, started().getAction());
        assertEquals(text(R.string.register_success), ShadowToast.getTextOfLatestToast());
        logIn("new@obrevik.example", "new12345");
    }

    @Test
    public void aForgottenPasswordIsAskedFor() throws Exception {
        View login = loginScreen();
        login.findViewById(R.id.tvForgottenPassword).performClick();
        View forgotten = fragment((Activity) login.getContext(), ForgottenPasswordFragment.class).getView();
        type(forgotten, R.id.etEmail, "demo@obrevik.example");
        forgotten.findViewById(R.id.btnNewPassword).performClick();
        idleUntil(() -> text(R.string.alert_email).equals(shownMessage()));
    }

    @Test
    public void theProfileMenuAsksForLoginExceptForTheLanguageAndOpensEachItem() throws Exception {
        Activity profile = profile();
        // While logged out, the change-data row only shows the login alert.
        menu(profile, R.string.menu_change_data);
        assertEquals(text(R.string.alert_login), shownMessage());
        // Language opens without a login.
        menu(profile, R.string.menu_language);
        fragment(profile, ChangeLanguageFragment.class);
        profile.onBackPressed();

        logIn("demo@obrevik.example", "demo1234");
        // These three rows open fragments inside the profile screen; each is popped with back
        // before the next row is tapped.
        int[] items = {R.string.menu_change_data, R.string.menu_change_password, R.string.menu_ratings};
        Class<?>[] screens = {EditInformationFragment.class, ChangePasswordFragment.class, MyRatingFragment.class};
        for (int i = 0; i < items.length; i++) {
            menu(profile, items[i]);
            fragment(profile, screens[i].asSubclass(Fragment.class));
            profile.onBackPressed();
        }
        // The remaining rows start other activities, and each is checked by its intent action.
        menu(profile, R.string.menu_watched_favorites);
        assertEquals(UIManager.WATCHED_AND_FAVORITES_ACTIVITY, nextStarted().getAction());
        menu(profile, R.string.menu_tickets);
        assertEquals(UIManager.TICKETS_ACTIVITY, nextStarted().getAction());
        menu(profile, R.string.menu_notifications);
        assertEquals(UIManager.NOTIFICATIONS_ACTIVITY, nextStarted().getAction());
    }

    /**
     * Asks the network API for the profile the server now holds, using the current token, and
     * waits for the answer.
     */
    private static ClientProfileModel serverProfile() throws Exception {
        Result<ClientProfileModel> profile = new Result<>();
        ApiManager.getObreVikApiNetwork().get_client_profile(new ClientProfileParamModel(ApiManager.getToken()), profile);
        return profile.await();
    }

    @Test
    public void personalDataAreLoadedCheckedAndSaved() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        Activity profile = profile();
        menu(profile, R.string.menu_change_data);
        View edit = fragment(profile, EditInformationFragment.class).getView();
        TextView firstName = (TextView) edit.findViewById(R.id.etFirstName);
        // The form fills in after its answer arrives; the birth date is shown as year-month-day.
        idleUntil(() -> firstName.getText().toString().equals("Demo"));
        assertEquals("1990-05-17", ((TextView) edit.findViewById(R.id.etBirthDate)).getText().toString());
        type(edit, R.id.etPhone, "12345");
        edit.findViewById(R.id.btnChange).performClick();
        // A five-digit phone number is rejected locally with a toast, and nothing is sent.
        assertEquals(text(R.string.toast_invalid_phone), ShadowToast.getTextOfLatestToast());

        type(edit, R.id.etPhone, "+36 1 234 5678");
        type(edit, R.id.etNickName, "Fan");
        edit.findViewById(R.id.btnChange).performClick();
        // Saving pops the form and updates the stored nickname.
        idleUntil(() -> profile.getFragmentManager().getBackStackEntryCount() == 0 && "Fan".equals(ApiManager.getNickName()));
        assertEquals("+36 1 234 5678", serverProfile().phone);

        // a new user has no birth date: the rest loads, the empty date is saved as none, and a saved address is kept
        logInAsNewUser();
        // Two passes: the first finds the city empty and saves one, and the second must show the
        // city just saved.
        for (String city : new String[]{"", "Szeged"}) {
            menu(profile, R.string.menu_change_data);
            View form = fragment(profile, EditInformationFragment.class).getView();
            idleUntil(() -> ((TextView) form.findViewById(R.id.etNickName)).getText().toString().equals("new"));
            settle();
            // The missing birth date must not bring up an error dialog.
            assertFalse(shownMessage(), ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(city, ((TextView) form.findViewById(R.id.etCity)).getText().toString());
            type(form, R.id.etCity, "Szeged");
            form.findViewById(R.id.btnChange).performClick();
            idleUntil(() -> profile.getFragmentManager().getBackStackEntryCount() == 0);
        }
        assertEquals("Szeged", serverProfile().city);
        assertNull(serverProfile().birthdate);
    }

    @Test
    public void theNewPasswordIsAskedTwiceAndKept() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        Activity profile = profile();
        menu(profile, R.string.menu_change_password);
        View change = fragment(profile, ChangePasswordFragment.class).getView();
        type(change, R.id.etOldPassword, "demo1234");
        type(change, R.id.etNewPassword, "secret99");
        type(change, R.id.etNewPasswordConfirm, "secret98");
        change.findViewById(R.id.btnNewPassword).performClick();
        // The new password and its confirmation differ, so a toast is shown and nothing is sent.
        assertEquals(text(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast());

        type(change, R.id.etNewPassword, "secret99");
        type(change, R.id.etNewPasswordConfirm, "secret99");
        change.findViewById(R.id.btnNewPassword).performClick();
        // The stored password changes only after the server accepts it, and the form is then
        // popped.
        idleUntil(() -> "secret99".equals(ApiManager.getPassword()) && profile.getFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(text(R.string.success_password_change), ShadowToast.getTextOfLatestToast());
        // Logging in again with the new password shows that the server kept it.
        logIn("demo@obrevik.example", "secret99");
    }

    @Test
    public void aChosenLanguageSwitchesTheAppsStrings() throws Exception {
        Activity profile = profile();
        menu(profile, R.string.menu_language);
        ListView languages = (ListView) fragment(profile, ChangeLanguageFragment.class).getView().findViewById(R.id.lv_language_list);
        // The list loads from the server, and four languages are expected.
        idleUntil(() -> languages.getAdapter() != null && languages.getAdapter().getCount() == 4);
        // The second language is picked; the string checked below is in that language.
        languages.performItemClick(null, 1, 1);
        try {
            assertEquals("Nyelv", text(R.string.menu_language));
            assertTrue(profile.isFinishing());
            Intent main = nextStarted();
            assertEquals(UIManager.MAIN_ACTIVITY, main.getAction());
            // The main screen is reordered to the front rather than started again.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags());
        } finally {
            // Resetting in finally keeps a failed assertion from leaving later tests in the other
            // language.
            IMPApplication.changeLanguage("en");
        }
    }

    @Test
    public void myRatingsOpenTheRatedProgramOrVenue() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        Activity profile = profile();
        menu(profile, R.string.menu_ratings);
        ExpandableListView ratings = (ExpandableListView) fragment(profile, MyRatingFragment.class).getView().findViewById(R.id.expandable_ratings);
        idleUntil(() -> ratings.getExpandableListAdapter() != null);
        // Two groups: in the first a child opens a program by id, in the second a venue.
        assertEquals(2, ratings.getExpandableListAdapter().getGroupCount());
        tapChild(ratings, 0, 0);
        assertEquals("101", nextStarted().getStringExtra("programId"));
        tapChild(ratings, 1, 0);
        assertEquals("Opera House", nextStarted().getStringExtra("venueId"));
    }

    private static void assertNoMessage() {
        // The dialog's message is the failure text, so a stray dialog is reported by what it
        // showed.
        assertFalse(shownMessage(), ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Back on the profile menu's screen before the held answer comes: no message follows. */
    private static void back(Activity profile, Runnable held) throws Exception {
        profile.onBackPressed();
        // Waits until the fragment is popped, so it is gone before the held answer is let through.
        idleUntil(() -> profile.getFragmentManager().getBackStackEntryCount() == 0);
        answer(held);
        assertNoMessage();
    }

    @Test
    public void accountScreensLeftBeforeTheirAnswerCameShowNothing() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        // The held answers come back in this order, and each is released only after its screen has
        // been left.
        List<Runnable> held = hold("get_client_ratings_by_client", "get_language_list", "edit_client_profile");
        Activity profile = profile();
        menu(profile, R.string.menu_ratings);
        fragment(profile, MyRatingFragment.class);
        back(profile, held.get(0));
        menu(profile, R.string.menu_language);
        fragment(profile, ChangeLanguageFragment.class);
        back(profile, held.get(1));
        menu(profile, R.string.menu_change_data);
        View edit = fragment(profile, EditInformationFragment.class).getView();
        // The form must be loaded before the click, so the save sends the edit that is being held.
        idleUntil(() -> ((TextView) edit.findViewById(R.id.etFirstName)).getText().toString().equals("Demo"));
        edit.findViewById(R.id.btnChange).performClick();
        back(profile, held.get(2));

        // This login is held at its token request, and the screen is destroyed before the answer
        // arrives.
        List<Runnable> token = hold("get_token");
        View login = loginScreen();
        type(login, R.id.etEmail, "demo@obrevik.example");
        type(login, R.id.etPassword, "demo1234");
        login.findViewById(R.id.btnSignin).performClick();
        controller.pause().stop().destroy();
        answer(token.get(0));
        assertNoMessage();
        // left while the push registration is checked: the user is logged in
        List<Runnable> push = hold("get_client_push_targets");
        login = loginScreen();
        type(login, R.id.etEmail, "demo@obrevik.example");
        type(login, R.id.etPassword, "demo1234");
        login.findViewById(R.id.btnSignin).performClick();
        // The second token request goes on at once, so this login gets as far as the push check.
        token.get(1).run();
        idleUntil(() -> !push.isEmpty());
        controller.pause().stop().destroy();
        answer(push.get(0));
        assertNoMessage();
        // Even though the push answer arrived after the screen was gone, the user is still logged
        // in.
        assertEquals("demo@obrevik.example", ApiManager.getUserName());

        List<Runnable> registration = hold("register_client");
        login = loginScreen();
        type(login, R.id.etEmail, "new@obrevik.example");
        login.findViewById(R.id.tvRegister).performClick();
        Activity screen = (Activity) login.getContext();
        View register = fragment(screen, RegisterFragment.class).getView();
        type(register, R.id.etPassword, "new12345");
        type(register, R.id.etPasswordConfirm, "new12345");
        register.findViewById(R.id.btnSignin).performClick();
        // Registration left before its answer arrived shows no message either.
        back(screen, registration.get(0));
    }

    /** The watched and favorites screen, from the profile menu. */
    private static WatchedAndFavoritesActivity favorites() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        menu(profile(), R.string.menu_watched_favorites);
        return (WatchedAndFavoritesActivity) follow(nextStarted());
    }

    @Test
    public void watchedItemsOpenAndAreRemoved() throws Exception {
        ExpandableListView watched = (ExpandableListView) fragment(favorites(), WatchedFragment.class).getView().findViewById(R.id.expandable_favorites);
        // Three groups are expected; in the third, the first child opens a venue.
        idleUntil(() -> watched.getExpandableListAdapter() != null && watched.getExpandableListAdapter().getGroupCount() == 3);
        tapChild(watched, 2, 0);
        assertEquals("Comedy Theatre", nextStarted().getStringExtra("venueId"));
        // The child view is made by the adapter itself, so its remove button can be clicked
        // without a row on screen.
        View swanLake = watched.getExpandableListAdapter().getChildView(0, 0, false, null, watched);
        assertEquals("Swan Lake", ((TextView) swanLake.findViewById(R.id.tvListItemTitle)).getText().toString());
        swanLake.findViewById(R.id.ivRemove).performClick();
        // Removing the first group's only item drops that group, so the persons group moves to the
        // front.
        idleUntil(() -> watched.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(text(R.string.map_persons), watched.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void theFavoritesGameAddsTheChosenCard() throws Exception {
        WatchedAndFavoritesActivity screen = favorites();
        ViewPager tabs = (ViewPager) screen.findViewById(R.id.viewPagerFind);
        // The game is the third tab.
        assertEquals(text(R.string.sliding_tab_game), tabs.getAdapter().getPageTitle(2));
        tabs.setCurrentItem(2);
        // a card tapped before the first pair has come does nothing
        screen.findViewById(R.id.ll_first_card).performClick();
        View game = fragment(screen, GameFragment.class).getView();
        TextView first = (TextView) game.findViewById(R.id.tv_first_card_name);
        // The pair comes from the server, so the test waits for the first card's name.
        idleUntil(() -> first.getText().length() > 0);
        assertEquals("Which program do you like more?", ((TextView) game.findViewById(R.id.tv_instruciton)).getText().toString());
        assertEquals("Swan Lake", first.getText().toString());
        game.findViewById(R.id.ll_first_card).performClick();
        // Choosing a card loads a new pair.
        idleUntil(() -> !first.getText().toString().equals("Swan Lake"));
        Result<FavoriteContainerModel> favorites = new Result<>();
        ApiManager.getObreVikApiNetwork().get_favorites(new GetFavoriteParamModel(1, ApiManager.getToken()), favorites);
        // The chosen program is now the second favourite in the list.
        assertEquals(102, favorites.await().NetProgram_Ids.get(1).Id);
    }

    @Test
    public void notificationsListTheirProgramsAndEvents() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        menu(profile(), R.string.menu_notifications);
        Activity screen = follow(nextStarted());
        ExpandableListView list = (ExpandableListView) fragment(screen, NotificationsFragment.class).getView().findViewById(R.id.expandable);
        idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The first group holds two notifications.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        tapChild(list, 1, 0);
        Intent program = nextStarted();
        assertEquals(UIManager.PROGRAM_ACTIVITY, program.getAction());
        assertEquals("102", program.getStringExtra("programId"));
        tapChild(list, 0, 0);
        Intent tickets = started();
        assertEquals(UIManager.AUDITORIUM_ACTIVITY, tickets.getAction());
        // The auditorium intent carries its identifier under the key "1".
        assertEquals("audit", tickets.getStringExtra("1"));
    }

    @Test
    public void informationOpensItsPagesTheStoreAndTheMail() throws Exception {
        drawer(startMain(), R.string.menu_information);
        Activity screen = follow(nextStarted());
        ExpandableListView list = (ExpandableListView) fragment(screen, InformationFragment.class).getView().findViewById(R.id.expandable);
        // Each entry is group, child and the string of the URL the web page must load.
        int[][] pages = {{0, 0, R.string.info_url_contact}, {1, 0, R.string.info_url_customer}, {1, 1, R.string.info_url_tnc}};
        for (int[] page : pages) {
            tapChild(list, page[0], page[1]);
            WebView web = (WebView) fragment(screen, WebViewFragment.class).getView();
            assertEquals(text(page[2]), shadowOf(web).getLastLoadedUrl());
            screen.onBackPressed();
            // Waits until the web page is popped, so the next tap opens a fresh one.
            idleUntil(() -> screen.getFragmentManager().getBackStackEntryCount() == 0);
        }
        // The second child opens the store page; the third wraps a send intent in a chooser.
        tapChild(list, 0, 1);
        assertEquals("market://details?id=com.obrevik.demo", nextStarted().getData().toString());
        tapChild(list, 0, 2);
        assertEquals(Intent.ACTION_SEND, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aboutShowsItsPages() throws Exception {
        drawer(startMain(), R.string.menu_about);
        Activity screen = follow(nextStarted());
        ListView pages = fragment(screen, AboutFragment.class).getListView();
        // Three pages, and the first one's web view loads its promotion page.
        assertEquals(3, pages.getAdapter().getCount());
        WebView first = (WebView) pages.getAdapter().getView(0, null, pages).findViewById(R.id.wv_promotion);
        assertEquals("http://www.tickets.example/articles/486/about/?frame=0", shadowOf(first).getLastLoadedUrl());
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
        // Logout is done from the drawer and clears both the token and the password.
        drawer(startMain(), R.string.logout);
        assertNull(ApiManager.getToken());
        assertNull(ApiManager.getPassword());
        assertEquals(text(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        Activity main = follow(nextStarted());
        ListView rows = (ListView) main.findViewById(R.id.left_drawer);
        // The rebuilt drawer offers login again as its first row.
        assertEquals(text(R.string.login), ((NavDrawerItem) rows.getAdapter().getItem(0)).getTitle());
    }
}

/*
 * Checks the favorites and basket tabs of the main screen. Favorites need a login: when logged in,
 * the list groups the user's items and removing one drops a group; when logged out, only the login
 * request shows. The basket tests fill a basket by calling the API directly in addTickets and
 * store the returned basket id in BasketManager before startMain, so the tab loads that basket.
 * They then check its rows, total, countdown, refresh, removals, row recycling and what shows once
 * a payment has started.
 */
package com.obrevik.imp;

import static com.obrevik.imp.DetailScreensTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.purchase.BasketArrayModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.ticket.TicketArray;
import com.obrevik.imp.datamodels.transaction.ReturnUrl;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.fragments.BasketFragment;
import com.obrevik.imp.ui.fragments.FavoritesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * The favorites tab (J12) and the basket tab (J16).
 */
public class FavoritesAndBasketTest extends AppTest {

    /**
     * Reads the text of the TextView with this id inside a row or screen; an id naming another
     * kind of view fails the cast.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void favoritesListTheUsersItemsAndRemoveOne() throws Exception {
        logIn();
        MainActivity main = startMain();
        FavoritesFragment favorites = fragment(main, FavoritesFragment.class);
        assertEquals(View.VISIBLE, favorites.getView().findViewById(R.id.ll_fav).getVisibility());
        ExpandableListView list = (ExpandableListView) favorites.getView().findViewById(R.id.expandable_favorites);
        // The adapter is set asynchronously, so the test waits for it to exist and hold three
        // groups before any assertion.
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("PROGRAMS", text(adapter.getGroupView(0, true, null, list), R.id.tvGroupTitle));
        // The child view is built with no view to recycle, so this is a fresh row whose remove
        // button is clicked later.
        View flute = adapter.getChildView(0, 0, false, null, list);
        assertEquals("The Magic Flute", text(flute, R.id.tvListItemTitle));

        // opening one
        tapChild(list, 0, 0);
        // Tapping the row opens the program and passes its id as the string extra "programId".
        assertEquals("101", nextStarted().getStringExtra("programId"));

        // After the removal, the group count drops to two and PEOPLE becomes the first group, so
        // the removed item's group has disappeared.
        flute.findViewById(R.id.ivRemove).performClick();
        idleUntil(() -> adapter.getGroupCount() == 2);
        assertEquals("PEOPLE", text(adapter.getGroupView(0, true, null, list), R.id.tvGroupTitle));
    }

    @Test
    public void favoritesAskForLoginWhenLoggedOut() throws Exception {
        MainActivity main = startMain();
        FavoritesFragment favorites = fragment(main, FavoritesFragment.class);
        assertEquals(View.VISIBLE, favorites.getView().findViewById(R.id.ll_login_request).getVisibility());
        assertEquals(View.GONE, favorites.getView().findViewById(R.id.ll_fav).getVisibility());
    }

    /** Two standing tickets of today's chamber evening, in the basket the app keeps. */
    private static String addTickets() throws Exception {
        // One ticket line with quantity 2 at price 2000, in sector 212 and price category 2121.
        TicketArray standing = new TicketArray();
        standing.sector_id = 212;
        standing.pricecat_id = 2121;
        standing.price = 2000;
        standing.quantity = 2;
        Result<TicketToBasketModel> added = new Result<>();
        // The basket is filled through the API rather than the UI; Result collects the callback's
        // answer, which await yields.
        ApiManager.getObreVikApi().add_ticket_to_basket(new TicketToBasketParamModel(null, 2, 103, 1005,
                Collections.singletonList(standing)), added);
        // The new basket id goes into BasketManager so the basket tab loads this basket, and the
        // same id is returned for starting a payment.
        BasketManager.setBasketId(added.await().basket_id);
        return added.value.basket_id;
    }

    @Test
    public void theBasketShowsItsTicketsTheTimeLeftAndEmptiesWhenTheyAreRemoved() throws Exception {
        addTickets();
        MainActivity main = startMain();
        BasketFragment basket = fragment(main, BasketFragment.class);
        View view = basket.getView();
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.lvBasket);
        // One group is expected, the single event the tickets belong to.
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View event = adapter.getGroupView(0, true, null, list);
        assertEquals("Chamber Evening", text(event, R.id.tvBasketGroupTitle));
        // Quantity 2 appears as two child rows, one per ticket.
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Balcony Standing", text(adapter.getChildView(0, 0, false, null, list), R.id.tvBasketChildSector));
        // two tickets of 2000 and their fees
        assertEquals("4600Ft", text(view, R.id.tvPrice).replaceAll("\\s", ""));
        // The countdown reads mm:ss and must show 14 or 15 minutes, which allows for time passing
        // since the tickets were added.
        idleUntil(() -> text(view, R.id.tvCountDowner).matches("1[45]:\\d\\d"));
        assertEquals(View.GONE, view.findViewById(R.id.empty).getVisibility());

        // a pull to refresh finds no payment for the basket: its tickets stay, with no message
        pullToRefresh((SwipeRefreshLayout) view.findViewById(R.id.fragment_basket_swipe_refresh_layout));
        settle();
        // shownMessage supplies the failure message if a dialog is showing.
        assertFalse(shownMessage(), ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        // Removing one child row leaves one ticket. The group's remove button, on the event row
        // built earlier, then empties the basket, the empty view appears and no group remains.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.ivBasketChildRemove).performClick();
        idleUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        event.findViewById(R.id.ivBasketGroupRemove).performClick();
        idleUntil(() -> view.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertTrue(list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void aTicketRowRecycledForAStandingTicketShowsNoSeat() throws Exception {
        addTickets();
        // Adds one seated ticket of another program to the same basket, so the basket holds a
        // standing event and a seated one.
        Result<TicketToBasketModel> seated = new Result<>();
        ApiManager.getObreVikApi().add_ticket_to_basket(new TicketToBasketParamModel(BasketManager.getBasketId(), 1, 101, 1002,
                Collections.singletonList(BuyingTest.tickets(111, 1111, 1))), seated);
        BasketManager.setBasketId(seated.await().basket_id);
        ExpandableListView list = (ExpandableListView) fragment(startMain(), BasketFragment.class).getView().findViewById(R.id.lvBasket);
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group order is not fixed by the test, so the seated event is found by its name and
        // the standing one is the other index.
        int flute = ((BasketArrayModel) adapter.getGroup(0)).name.equals("The Magic Flute") ? 0 : 1;
        View row = adapter.getChildView(flute, 0, false, null, list);
        assertEquals("Row 1, seat 1", text(row, R.id.tvBasketChildRowSeat));
        // The seated row is passed back as the recycled view for the standing ticket, so the
        // adapter must blank the row and seat text rather than keep "Row 1, seat 1".
        adapter.getChildView(1 - flute, 0, false, row, list);
        assertEquals("", text(row, R.id.tvBasketChildRowSeat));
    }

    @Test
    public void aBasketWhosePaymentIsUnderwayShowsThatInsteadOfItsTickets() throws Exception {
        logIn();
        String basketId = addTickets();
        // The profile fetched with the login token is sent as the buyer when the transaction
        // starts.
        Result<ClientProfileModel> buyer = new Result<>();
        ApiManager.getObreVikApi().get_client_data(new ClientProfileParamModel(ApiManager.getToken()), buyer);
        Result<StartTransactionModel> payment = new Result<>();
        ApiManager.getObreVikApi().start_transaction(new StartTransactionParamModel(basketId, "1", false, "PDF",
                buyer.await(), new ReturnUrl()), payment);
        payment.await();
        // The local flag is set as well as the payment started on the API, since BasketManager
        // holds the flag the tab reads.
        BasketManager.setIsTransactionInProgress(true);

        View view = fragment(startMain(), BasketFragment.class).getView();
        // While a payment is underway, the tab shows the notice, hides the ticket list and leaves
        // the flag set.
        idleUntil(() -> view.findViewById(R.id.tv_transaction_in_progress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.lvBasket).getVisibility());
        assertTrue(BasketManager.isTransactionInProgress());
    }
}

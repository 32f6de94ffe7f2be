/*
 * Drives ticket buying under Robolectric. An event is opened the way the detail screens' buy
 * buttons open it, its seat map is drawn through a fake GL context, and taps on the map or on the
 * arrival-order price rows put tickets into the basket, which is then read back through the API.
 * buy() picks the seat map or the arrival-order list from the event's ArrivalOrder value.
 * seatMap() sets the mapView and renderer fields that tap(), frame() and shown() use, so a map
 * test must call it before any of them. Several tests hold API answers back and release them
 * later, to check what the screens do before and after the data arrives.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.program.ProgramParamModel;
import com.obrevik.imp.datamodels.purchase.BasketArrayModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.datamodels.ticket.BasketTicket;
import com.obrevik.imp.datamodels.ticket.TicketArray;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.fragments.ArrivalTicketsFragment;
import com.obrevik.imp.ui.fragments.AuditoriumFragment;
import com.obrevik.imp.ui.view.Utils;
import com.obrevik.imp.ui.view.audit.display.IMP_GLSurfaceView;
import com.obrevik.imp.ui.view.audit.display.IMP_Renderer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Buying (J21, J22): the seat map and the arrival-order prices, from the detail screens' buy
 * buttons on.
 */
public class BuyingTest extends AppTest {

    /**
     * Called directly to place tickets beforehand and to read the basket back afterwards.
     */
    private final IObreVikApi api = ApiManager.getObreVikApi();
    /**
     * Its gl handle is passed to the renderer; the tests read the triangle count and the colour
     * drawn at a point from it.
     */
    private final FakeGl gl = new FakeGl();
    /**
     * Both fields stay null until seatMap sets them from the map screen.
     */
    private IMP_GLSurfaceView mapView;
    private IMP_Renderer renderer;

    /** A program's event opened as ProgramFragment's buy button opens it. */
    private Activity buy(int programId, int eventId) throws Exception {
        // Loads the program and looks for the event with the given id; if no event matches, the
        // loop ends and an AssertionError is thrown.
        Result<ProgramModel> program = new Result<>();
        api.get_program(new ProgramParamModel(programId, null), program);
        for (ProgramEventModel event : program.await().Events) {
            if (event.NetEvent_Id == eventId) {
                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
                // The program and event are put into ObjectTransferManager under these keys before
                // the intent is followed, so the screen finds them when it is created.
                ObjectTransferManager.putObject("programData", program.value);
                ObjectTransferManager.putObject("programGetEvent", event);
                // Extra "1" selects the screen: ArrivalOrder "0" gives the seat map ("audit"), any
                // other value the arrival-order list.
                intent.putExtra("1", event.ArrivalOrder.equals("0") ? "audit" : "arrival");
                return follow(intent);
            }
        }
        throw new AssertionError("no event " + eventId);
    }

    /** The seat map as the GL thread would draw it on an 800 x 800 surface, once its text is loaded. */
    private AuditoriumFragment seatMap(Activity screen) throws Exception {
        AuditoriumFragment map = fragment(screen, AuditoriumFragment.class);
        // The surface view is the first child of the frame with id lvArrivalTickets.
        mapView = (IMP_GLSurfaceView) ((FrameLayout) map.getView().findViewById(R.id.lvArrivalTickets)).getChildAt(0);
        // The renderer is a private field of the view, so it is read by reflection.
        Field field = IMP_GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        renderer = (IMP_Renderer) field.get(mapView);
        // The test calls the renderer's callbacks in the order a GL thread would: created first,
        // then sized to 800 x 800.
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 800, 800);
        // Frames are drawn until one leaves a positive triangle count, which happens only once the
        // map's data has arrived.
        idleUntil(() -> frame() > 0);
        return map;
    }

    private int frame() {
        // Draws one frame and returns the fake GL's triangle count after it.
        renderer.onDrawFrame(gl.gl);
        return gl.triangleCount();
    }

    /** A finger down and up at a screen point; the next frame picks what lies there. */
    private void tap(float x, float y) {
        // A down at 0 ms and an up at 10 ms on the same point make a short tap; what lies there is
        // picked during the next frame, hence the call to frame().
        mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /** The colour shown at a screen point (the map of 800 x 700 lies 50 px below the top). */
    private int[] shown(float x, float y) {
        // A frame is drawn first so the colour reflects the latest state; 50 is taken from y, so
        // screen point (400, 250) is read at map point (400, 200).
        frame();
        return gl.colourAt(x, y - 50);
    }

    private List<BasketTicket> basket() throws Exception {
        // Reads the basket under its current id and merges the tickets of every group into one
        // list, so the size is a ticket count.
        Result<GetBasketModel> basket = new Result<>();
        api.get_basket(new GetBasketParamModel(BasketManager.getBasketId(), true, null, null), basket);
        List<BasketTicket> tickets = new ArrayList<>();
        for (BasketArrayModel group : basket.await().basket_array.values()) {
            tickets.addAll(group.tickets.values());
        }
        return tickets;
    }

    private static String title(Dialog picker) {
        return ((TextView) picker.findViewById(R.id.tv_dialog_name)).getText().toString();
    }

    private static void assertOpensTheBasketTab(Intent intent) {
        // The basket opens as the MAIN action, with the basket tab's string id in the "fragment"
        // extra.
        assertEquals("com.obrevik.intent.action.MAIN", intent.getAction());
        assertEquals(R.string.sliding_tab_basket, intent.getIntExtra("fragment", 0));
    }

    @Test
    public void theSeatMapSellsAnArrivalSectorThroughThePickerAndASeatIntoTheBasketAndOut() throws Exception {
        // The Magic Flute in three days, Main Hall: its sector map, Stalls above the Standing Gallery
        AuditoriumFragment map = seatMap(buy(101, 1002));
        // Screen point (400, 250) lies in the upper sector, drawn in that sector's RGBA colour.
        assertArrayEquals(new int[]{0x4c, 0xa3, 0, 255}, shown(400, 250));

        // A tap in the lower sector opens the count picker, titled with the sector's name and its
        // price of 2500.
        tap(400, 600);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Standing Gallery - 2500", ((TextView) picker.findViewById(R.id.tv_dialog_name)).getText().toString());
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(2);
        picker.findViewById(R.id.btn_dialog_buy).performClick();
        // Choosing 2 and buying adds two tickets; the wait ends once a basket id exists, which the
        // first add sets.
        idleUntil(() -> BasketManager.getBasketId() != null);
        assertOpensTheBasketTab(nextStarted());
        assertEquals(2, basket().size());

        // Stalls is sold by seat: its seats replace it, free ones in the sector's colour
        tap(400, 250);
        // The two sectors alone draw 4 triangles, so a count above 4 shows that the seats are
        // drawn.
        idleUntil(() -> frame() > 4);
        assertArrayEquals(new int[]{200, 40, 60, 255}, shown(50, 100));
        // Tapping a free seat asks before adding; the positive button adds it, and the seat turns
        // orange.
        tap(50, 100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Put row 1, seat 1 (6500 Ft) into the basket?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView sum = (TextView) map.getView().findViewById(R.id.tvPrice);
        // The total shows 6500 Ft although the basket also holds the two 2500 standing tickets, so
        // it sums only the seats of this map.
        idleUntil(() -> sum.getText().toString().equals("6500 Ft"));
        assertArrayEquals(new int[]{0xff, 0x7f, 0, 255}, shown(50, 100));
        // 2 standing tickets plus the seat give 3.
        assertEquals(3, basket().size());

        // Tapping the same seat again offers to remove it; removal brings the seat sum back to 0
        // Ft and the seat back to its free colour.
        tap(50, 100);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Take row 1, seat 1 (6500 Ft) out of the basket?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> sum.getText().toString().equals("0 Ft"));
        assertArrayEquals(new int[]{200, 40, 60, 255}, shown(50, 100));
        assertEquals(2, basket().size());

        // The buy button leads to the basket tab as well.
        map.getView().findViewById(R.id.btBuyTickets).performClick();
        assertOpensTheBasketTab(nextStarted());
    }

    @Test
    public void theSeatMapSumsTheEventsSeatsInTheBasketAndTakesOneOutFromThere() throws Exception {
        // Two tickets of sector 111 at price category 1111 are added through the API before the
        // map opens, and the returned basket id is given to BasketManager.
        Result<TicketToBasketModel> first = new Result<>();
        api.add_ticket_to_basket(new TicketToBasketParamModel(null, 1, 101, 1002, Arrays.asList(tickets(111, 1111, 2))), first);
        BasketManager.setBasketId(first.await().basket_id);
        AuditoriumFragment map = seatMap(buy(101, 1002));
        TextView sum = (TextView) map.getView().findViewById(R.id.tvPrice);
        // 2 seats at 6500 Ft make 13000 Ft.
        idleUntil(() -> sum.getText().toString().equals("13000 Ft"));

        // the best seats went to the basket: row 1, seats 1 and 2, shown orange and not free
        tap(400, 250);
        idleUntil(() -> frame() > 4);
        // Seat 2 lies at x 150, to the right of seat 1 at x 50, in the same row at y 100.
        assertArrayEquals(new int[]{0xff, 0x7f, 0, 255}, shown(150, 100));
        // a free seat's question cancelled first
        tap(250, 100);
        // The negative button must leave the basket as it was; idling the looper lets the cancel
        // finish before the next tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(150, 100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Take row 1, seat 2 (6500 Ft) out of the basket?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 13000 Ft minus one 6500 Ft seat leaves 6500 Ft, and one ticket stays in the basket.
        idleUntil(() -> sum.getText().toString().equals("6500 Ft"));
        assertEquals(1, basket().size());
        // the free seats and the whole map are loaded again: the two sectors
        idleUntil(() -> frame() == 4);
    }

    @Test
    public void theSeatMapMarksTheBasketsSeatsAlsoWhenTheBasketComesAfterTheMap() throws Exception {
        // The basket is created first, then its get_basket answer is held back so that the map is
        // drawn before the basket is known.
        Result<TicketToBasketModel> first = new Result<>();
        api.add_ticket_to_basket(new TicketToBasketParamModel(null, 4, 105, 1010, Arrays.asList(tickets(411, 4111, 2))), first);
        BasketManager.setBasketId(first.await().basket_id);
        List<Runnable> basket = hold("get_basket");
        // Cathedral Square's seat map in ten days, shown before the basket answers
        AuditoriumFragment map = seatMap(buy(105, 1010));
        // Releasing the held answer makes the map mark the basket's seats after it has already
        // been drawn.
        basket.get(0).run();
        TextView sum = (TextView) map.getView().findViewById(R.id.tvPrice);
        // Two tickets summing to 14000 Ft means 7000 Ft each.
        idleUntil(() -> sum.getText().toString().equals("14000 Ft"));
        // A frame is drawn so the colours reflect the basket; colourAt takes map coordinates here,
        // so (50, 50) is screen point (50, 100).
        frame();
        // row 1, seat 1 of the Chairs
        assertArrayEquals(new int[]{0xff, 0x7f, 0, 255}, gl.colourAt(50, 50));
    }

    @Test
    public void aSectorTappedBeforeThePricesCameOrWithoutAPriceAddsNothing() throws Exception {
        // The prices answer is released later, while add-to-basket requests are only collected, so
        // an empty list shows that none was sent.
        List<Runnable> prices = hold("get_sector_prices");
        List<Runnable> added = hold("add_ticket_to_basket");
        // the Great Hall in three days: Back Standing at 2200, Gallery Standing not on sale
        AuditoriumFragment map = seatMap(buy(104, 1008));
        // Before the prices arrive the picker shows 0 as the price, and its buy button sends
        // nothing.
        tap(400, 600);
        assertEquals("Back Standing - 0", title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_buy).performClick();

        // After the held prices answer is released, the private sectorPricesModel field, read by
        // reflection, is set once the answer is handled.
        prices.get(0).run();
        Field field = AuditoriumFragment.class.getDeclaredField("sectorPricesModel");
        field.setAccessible(true);
        idleUntil(() -> field.get(map) != null);
        tap(400, 600);
        assertEquals("Back Standing - 2200", title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        // The upper standing sector has no price, so even with a count of 2 its buy button sends
        // nothing.
        tap(400, 500);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Gallery Standing - 0", title(picker));
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(2);
        picker.findViewById(R.id.btn_dialog_buy).performClick();
        assertTrue(added.isEmpty());
    }

    @Test
    public void theSeatMapAndTheArrivalPricesLeftBeforeTheirAnswersShowNothing() throws Exception {
        // The free-tickets answer of the seat map and the prices answers are held until their
        // screens have been destroyed.
        List<Runnable> free = hold("get_audit_free_tickets");
        List<Runnable> prices = hold("get_sector_prices");
        buy(101, 1002);
        // The screen that was just opened is paused, stopped and destroyed before its answer
        // comes.
        controller.pause().stop().destroy();
        answer(free.get(0));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // the arrival-order prices of the Chamber Evening in ten days
        buy(103, 1006);
        controller.pause().stop().destroy();
        // Index 1, because the seat map opened first also asked for sector prices, and that
        // request is held at index 0.
        answer(prices.get(1));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Builds one request line: a quantity of tickets of one sector at one price category.
     */
    static TicketArray tickets(int sector, int price, int quantity) {
        TicketArray tickets = new TicketArray();
        tickets.sector_id = sector;
        tickets.pricecat_id = price;
        tickets.quantity = quantity;
        return tickets;
    }

    @Test
    public void theArrivalOrderCountersStopAtTheTicketsLeftAndAddToTheBasket() throws Exception {
        // Chamber Evening in ten days at the Erkel Studio, all but two of its 38 tickets taken
        Result<TicketToBasketModel> others = new Result<>();
        // 18 + 18 = 36 tickets are taken without storing the returned basket id, so they stay out
        // of the app's basket and leave 2 of the 38.
        api.add_ticket_to_basket(new TicketToBasketParamModel(null, 2, 103, 1006,
                Arrays.asList(tickets(211, 2111, 18), tickets(212, 2121, 18))), others);
        others.await();
        // the venue's events, and the buy button as VenueFragment has it
        MainActivity main = startMain();
        Result<SearchModel> venue = new Result<>();
        api.search(new SearchParamModel("Erkel Studio"), venue);
        // From the venue's search results, only the event with id 1006 is passed to
        // startTicketChooser.
        for (EventModel event : venue.await().event.items) {
            if (event.NetEvent_Id.equals("1006")) {
                Utils.startTicketChooser(event, UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM"), main);
            }
        }
        ArrivalTicketsFragment prices = fragment(follow(nextStarted()), ArrivalTicketsFragment.class);
        ListView rows = (ListView) prices.getView().findViewById(R.id.lvArrivalTickets);
        idleUntil(() -> rows.getAdapter() != null);
        // populateItems lays out the rows so that getChildAt returns them; row 2 is the balcony
        // standing price.
        shadowOf(rows).populateItems();
        View standing = rows.getChildAt(2);
        assertEquals("Standing (Balcony Standing)", ((TextView) standing.findViewById(R.id.tvArrivalName)).getText().toString());
        TextView counter = (TextView) standing.findViewById(R.id.tvArrivalCounter);
        TextView sum = (TextView) prices.getView().findViewById(R.id.tvPrice);
        // Three plus taps with two tickets left: the third is refused with a toast, leaving the
        // counter at 2 and the sum at 2 x 2000 = 4000 Ft.
        for (int i = 0; i < 3; i++) {
            standing.findViewById(R.id.ivArrivalPlus).performClick();
        }
        assertEquals("No more tickets are left.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", counter.getText().toString());
        assertEquals("4000 Ft", sum.getText().toString());
        standing.findViewById(R.id.ivArrivalMinus).performClick();
        assertEquals("2000 Ft", sum.getText().toString());
        // the row recycled for another price shows that price's count, and its own again
        rows.getAdapter().getView(0, standing, rows);
        assertEquals("0", counter.getText().toString());
        rows.getAdapter().getView(2, standing, rows);
        assertEquals("1", counter.getText().toString());

        // Buying the single ticket creates the app's basket, which then holds only that balcony
        // standing ticket.
        prices.getView().findViewById(R.id.btBuyTickets).performClick();
        idleUntil(() -> BasketManager.getBasketId() != null);
        assertOpensTheBasketTab(nextStarted());
        List<BasketTicket> bought = basket();
        assertEquals(1, bought.size());
        assertEquals("Balcony Standing", bought.get(0).sectorname);
    }
}

/*
 * Robolectric tests of the logged-in user's tickets screen, opened by a single-top intent, with a
 * future list and a past list in separate fragments. The helpers find a fragment's ticket list,
 * read program names from its Programs items, and switch the device offline by clearing the active
 * network and broadcasting the change. The tests check the split between coming and past events,
 * the offline fallback to a stored copy, a row click made while a refresh is pending, and the
 * codes screen. That screen's rendered bitmap is decoded with ZXing to check the format and
 * content of each ticket's code.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obrevik.imp.datamodels.ticket.Programs;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.fragments.MyFutureTicketsFragment;
import com.obrevik.imp.ui.fragments.MyPastTicketFragment;
import com.obrevik.imp.ui.fragments.QrBarcodeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My tickets (J24) and their codes (J25), for the demo user.
 */
public class MyTicketsTest extends AppTest {

    /**
     * Built once per test instance and followed again whenever a test needs a fresh tickets
     * screen.
     */
    private final Intent tickets = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.TICKETS");

    @Before
    public void demoUser() throws Exception {
        // Runs before each test, so every screen here opens with a logged-in user unless a test
        // logs in as someone else.
        logIn();
    }

    /**
     * Waits only for an adapter, not for rows; package-private so PaymentTest can reuse it.
     */
    static ListView list(Activity screen, Class<? extends Fragment> type) throws Exception {
        ListView list = (ListView) fragment(screen, type).getView().findViewById(R.id.list_ticket);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast to Programs, so another item type would throw.
            names.add(((Programs) list.getAdapter().getItem(i)).ProgramInfo.ProgramName);
        }
        return names;
    }

    private static void assertComingAndPast(Activity screen) throws Exception {
        List<String> coming = names(list(screen, MyFutureTicketsFragment.class));
        List<String> past = names(list(screen, MyPastTicketFragment.class));
        assertTrue(coming.contains("Swan Lake") && coming.contains("The Imaginary Invalid"));
        assertTrue(past.contains("The Magic Flute"));
        // No program may appear in the wrong list.
        assertFalse(coming.contains("The Magic Flute") || past.contains("Swan Lake"));
    }

    private static void offline() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity manager report no connection; the broadcast
        // tells receivers, and idling the main looper lets them run before the next step.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myTicketsShowTheComingAndThePastEventsAlsoOfflineFromTheStoredCopy() throws Exception {
        assertComingAndPast(follow(tickets));

        offline();
        // The same assertions offline, so the lists must come from the copy stored while online.
        assertComingAndPast(follow(tickets));
    }

    @Test
    public void offlineWithNoStoredCopyBothListsSayThereAreNoTickets() throws Exception {
        // A new user has no stored copy, so offline both lists must show the no-tickets text and
        // get no adapter at all.
        logInAsNewUser();
        offline();
        Activity screen = follow(tickets);
        for (Class<? extends Fragment> type : Arrays.asList(MyFutureTicketsFragment.class, MyPastTicketFragment.class)) {
            View list = fragment(screen, type).getView();
            assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_tickets).getVisibility());
            assertNull(((ListView) list.findViewById(R.id.list_ticket)).getAdapter());
        }
    }

    @Test
    public void aRowShownWhileAPullToRefreshWaitsForItsAnswerStillOpensItsTickets() throws Exception {
        Activity screen = follow(tickets);
        for (Class<? extends Fragment> type : Arrays.asList(MyFutureTicketsFragment.class, MyPastTicketFragment.class)) {
            ListView list = list(screen, type);
            Object first = list.getAdapter().getItem(0);
            pullToRefresh((SwipeRefreshLayout) fragment(screen, type).getView().findViewById(R.id.fragment_favorites_swipe_refresh_layout));
            // The row is rendered while the refresh is pending, then clicked with a null view,
            // which the click handler must accept.
            list.getAdapter().getView(0, null, list);
            list.performItemClick(null, 0, 0);
            assertEquals(UIManager.QR_ACTIVITY, nextStarted().getAction());
            // assertSame checks identity: the handed-over ticket must be the very object the list
            // held before the refresh began.
            assertSame(first, ObjectTransferManager.getTypedObject("ticket"));
        }
    }

    /** The code the image shows, read back as a scanner would. */
    private static com.google.zxing.Result scan(View codes) throws Exception {
        // Pixels are copied row by row into an int array of width times height, the layout
        // RGBLuminanceSource expects; MultiFormatReader tries every format it supports and throws
        // if it finds no code.
        Bitmap image = ((BitmapDrawable) ((ImageView) codes.findViewById(R.id.ivCode)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    private static String text(View codes, int id) {
        return ((TextView) codes.findViewById(id)).getText().toString();
    }

    @Test
    public void aProgramsTicketsShowTheirCodesAsPdf417QrOrBarcode() throws Exception {
        ListView coming = list(follow(tickets), MyFutureTicketsFragment.class);
        // The row is found by program name, since the list order is not assumed.
        coming.performItemClick(null, names(coming).indexOf("Swan Lake"), 0);
        View codes = fragment(follow(nextStarted()), QrBarcodeFragment.class).getView();
        // "1/2" means the first of this program's two tickets; PDF417 is the format shown before
        // any button is pressed.
        assertEquals("1/2", text(codes, R.id.tvPosition));
        assertEquals("Stalls", text(codes, R.id.tvSector));
        assertEquals("1 1", text(codes, R.id.tvRow) + " " + text(codes, R.id.tvSeat));
        assertEquals(BarcodeFormat.PDF_417, scan(codes).getBarcodeFormat());
        assertEquals("100300000001", scan(codes).getText());

        // Each button redraws the same ticket in another format, so only the format changes and
        // the text stays the same.
        codes.findViewById(R.id.btn_qr).performClick();
        assertEquals(BarcodeFormat.QR_CODE, scan(codes).getBarcodeFormat());
        codes.findViewById(R.id.btn_barcode).performClick();
        assertEquals(BarcodeFormat.CODE_128, scan(codes).getBarcodeFormat());
        assertEquals("100300000001", scan(codes).getText());

        // a swipe to the left shows the next ticket
        View swipe = codes.findViewById(R.id.llQrCode);
        // The finger moves 200 px to the left and 10 px down within 10 ms, which the view treats
        // as a swipe to the next ticket.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 110, 0));
        assertEquals("2/2", text(codes, R.id.tvPosition));
        assertEquals("1 2", text(codes, R.id.tvRow) + " " + text(codes, R.id.tvSeat));
        assertEquals("100300000002", scan(codes).getText());
    }
}

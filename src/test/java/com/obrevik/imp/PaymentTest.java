/*
 * Drives a payment from the basket to the notification that reports its result. summary() logs in,
 * puts two tickets in a basket through the API, opens the basket tab and presses its buy button to
 * reach the payment summary. pay() continues from there: it presses pay, fetches the page the web
 * view loaded, and hands the return URL found in it to the web view client. It then runs the
 * TransactionService that was started and waits for a notification. The outcome depends on the
 * test server's gateway, which is reset after each test; with none set, the payment ends failed.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.fragments.BasketFragment;
import com.obrevik.imp.ui.fragments.MyFutureTicketsFragment;
import com.obrevik.imp.ui.fragments.PaymentSumFragment;
import com.obrevik.imp.ui.fragments.WebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payment (J23) from the basket tab's "next": the summary, the payment page, the return to the
 * app and TransactionService's answer.
 */
public class PaymentTest extends AppTest {

    private final IObreVikApi api = ApiManager.getObreVikApi();
    private static final String PAID = "Payment successful. Your tickets are at demo@obrevik.example.";
    /**
     * Set by summary(), so a test can find the basket fragment of the same activity after paying.
     */
    private MainActivity main;

    @After
    public void unpaidAgain() {
        // Runs after each test, so a gateway installed by one test does not carry into the next.
        server.setGateway(null);
    }

    /**
     * Logged in, with two Stalls tickets in the basket: from the basket tab's "next" to the
     * payment summary.
     */
    private View summary() throws Exception {
        logIn();
        Result<TicketToBasketModel> added = new Result<>();
        // Two tickets from BuyingTest's helper go straight to the server; the returned basket id
        // is then handed to BasketManager, so the app's basket is that server-side basket.
        api.add_ticket_to_basket(new TicketToBasketParamModel(null, 1, 101, 1002, Arrays.asList(BuyingTest.tickets(111, 1111, 2))), added);
        BasketManager.setBasketId(added.await().basket_id);

        Intent basketTab = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
        // The extra holds the basket tab title's string resource id, which selects that tab.
        basketTab.putExtra("fragment", R.string.sliding_tab_basket);
        main = (MainActivity) follow(basketTab);
        View basket = fragment(main, BasketFragment.class).getView();
        // The total is loaded asynchronously; buying before it shows would start from an empty
        // basket.
        idleUntil(() -> ((TextView) basket.findViewById(R.id.tvPrice)).getText().toString().equals("13 600 Ft"));
        basket.findViewById(R.id.btBuyTickets).performClick();
        View summary = fragment(follow(nextStarted()), PaymentSumFragment.class).getView();
        assertEquals("demo@obrevik.example", ((TextView) summary.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("13 600 Ft", ((TextView) summary.findViewById(R.id.tv_pay_sum)).getText().toString());
        return summary;
    }

    /**
     * From the summary through the payment page and back to the app, until TransactionService
     * tells how the payment ended.
     */
    private Notification pay() throws Exception {
        View summary = summary();
        // The summary view's context is the activity that hosts it, and the web view fragment
        // lives there.
        Activity payment = (Activity) summary.getContext();
        summary.findViewById(R.id.btn_pay).performClick();
        WebView page = (WebView) fragment(payment, WebViewFragment.class).getView().findViewById(R.id.webview);

        // the web view's part: it requests the page, which sends it on to the app's return URL
        String html;
        // The page is fetched over java.net from the last URL the web view loaded; a Scanner
        // delimited by \A reads the whole stream as one token.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Takes the text after "url=" up to the next quote, as in a refresh meta tag; group(1) is
        // the app's return URL.
        Matcher back = Pattern.compile("url=([^\"]+)\"").matcher(html);
        back.find();
        // Calling onPageStarted with that URL stands for the web view arriving there; the client
        // must react by marking the transaction in progress.
        shadowOf(page).getWebViewClient().onPageStarted(page, back.group(1), null);
        assertTrue(BasketManager.isTransactionInProgress());

        Application app = RuntimeEnvironment.getApplication();
        // The service is built from the intent of the next started service and given one start
        // command.
        Robolectric.buildService(TransactionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Advancing the main looper's clock by 16 s lets delayed work in the service run before
        // the notification is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void thePaymentPageOpensAlsoWhenItsAnswerComesWhileTheAppIsInTheBackground() throws Exception {
        View summary = summary();
        summary.findViewById(R.id.btn_pay).performClick();
        controller.pause().stop().saveInstanceState(new Bundle());
        fragment((Activity) summary.getContext(), WebViewFragment.class);
        controller.destroy();
    }

    @Test
    public void anUnpaidPaymentEndsInTheFailedNotificationAndTheBasketReloads() throws Exception {
        Notification notification = pay();
        assertEquals("The payment failed.", shadowOf(notification).getContentText().toString());
        TextView empty = (TextView) fragment(main, BasketFragment.class).getView().findViewById(R.id.empty);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Once the result is known, the in-progress flag must be cleared and the basket reloaded
        // empty.
        assertFalse(BasketManager.isTransactionInProgress());
    }

    @Test
    public void aPaidPaymentEndsInThePaidNotificationThatShowsTheNewTickets() throws Exception {
        // This gateway accepts every transaction, whatever its basket, amount or email.
        server.setGateway((transaction, basket, amount, email) -> true);
        Notification notification = pay();
        assertEquals(PAID, shadowOf(notification).getContentText().toString());
        // The notification's content intent must open the tickets screen, whose coming list now
        // includes the newly bought program.
        Activity tickets = follow(shadowOf(notification.contentIntent).getSavedIntent());
        List<String> coming = MyTicketsTest.names(MyTicketsTest.list(tickets, MyFutureTicketsFragment.class));
        assertTrue(coming.contains("The Magic Flute"));
    }
}

package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.ticket.Programs;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.fragments.MyFutureTicketsFragment;
import com.obrevik.imp.ui.fragments.MyPastTicketFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * My tickets (J24), for the demo user.
 */
public class MyTicketsTest extends AppTest {

    private final Intent tickets = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.TICKETS");

    @Before
    public void demoUser() throws Exception {
        login();
    }

    static void login() throws Exception {
        Result<ClientTokenModel> login = new Result<>();
        ApiManager.getObreVikApi().get_token(new ClientTokenParamModel("demo@obrevik.example", "demo1234"), login);
        ApiManager.setUserName("demo@obrevik.example");
        ApiManager.setPassword("demo1234");
        ApiManager.setToken(login.await().token);
    }

    static ListView list(Activity screen, Class<? extends Fragment> type) throws Exception {
        ListView list = (ListView) fragment(screen, type).getView().findViewById(R.id.list_ticket);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Programs) list.getAdapter().getItem(i)).ProgramInfo.ProgramName);
        }
        return names;
    }

    private static void assertComingAndPast(Activity screen) throws Exception {
        List<String> coming = names(list(screen, MyFutureTicketsFragment.class));
        List<String> past = names(list(screen, MyPastTicketFragment.class));
        assertTrue(coming.contains("Swan Lake") && coming.contains("The Imaginary Invalid"));
        assertTrue(past.contains("The Magic Flute"));
        assertFalse(coming.contains("The Magic Flute") || past.contains("Swan Lake"));
    }

    @Test
    public void myTicketsShowTheComingAndThePastEventsAlsoOfflineFromTheStoredCopy() throws Exception {
        assertComingAndPast(follow(tickets));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertComingAndPast(follow(tickets));
    }
}

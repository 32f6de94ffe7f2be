/*
 * Robolectric tests of the application object and of the shared UI and API managers. They check
 * the settings read at start-up, language switching, how error codes become alert dialogs, how
 * progress dialogs replace one another, the restart after an uncaught exception, and the offline
 * short-circuit of API calls. Each test works on the application returned by app() and reads its
 * results through Robolectric shadows, so dialogs, started intents and process kills can be
 * asserted without a device. The calls go through static methods of IMPApplication, UIManager and
 * ApiManager, so each assertion reads state that earlier calls in the same test left behind.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.language.LanguagesModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class ApplicationTest extends AppTest {

    /**
     * Robolectric's application for the running test, used here for resources, system services and
     * the shadow that records started activities.
     */
    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void startsWithTheSettingsOfItsAssets() {
        assertTrue(app() instanceof IMPApplication);
        // A null init exception means start-up finished without failing, so the flags and numbers
        // asserted below were actually read.
        assertNull(IMPApplication.getInitException());
        assertTrue(IMPApplication.isRatingAllowed() && IMPApplication.isFindAllowed()
                && IMPApplication.isFeaturedAllowed() && IMPApplication.isToplistAllowed()
                && IMPApplication.isMainEventAllowed() && IMPApplication.isActualAllowed()
                && IMPApplication.isLastMinuteAllowed());
        assertEquals(3, IMPApplication.getMaxSearchItem());
        assertEquals(7, IMPApplication.getDaysForActual());
        // keyed by id and extra_id, or by id and venue name when extra_id is empty
        assertArrayEquals(new String[]{"7", "Opera House", "1005"},
                IMPApplication.getSpecialTicketIssuerIdMap().get("7_Opera House"));
        // Exactly one special issuer entry is expected, so any extra key in the map fails here.
        assertEquals(1, IMPApplication.getSpecialTicketIssuerIdMap().size());
        // No test step has touched the shadow connectivity manager yet, so a network is reported
        // and the check passes.
        assertTrue(ApiManager.checkNetwork());
    }

    @Test
    public void changeLanguageSwitchesTheStringsOnlyForTheAppsLanguages() {
        // Hungarian is one of the app's languages, so both the resource strings and UIManager's
        // language follow it.
        IMPApplication.changeLanguage("hu");
        assertEquals("Figyelem", app().getString(R.string.alert));
        assertEquals("hu", UIManager.getLanguage());

        // German is not among the app's languages: UIManager records "de", but the configuration
        // locale stays at "hu", as the next assertion shows.
        IMPApplication.changeLanguage("de");
        assertEquals("de", UIManager.getLanguage());
        assertEquals(new Locale("hu"), app().getResources().getConfiguration().locale);

        IMPApplication.changeLanguage("pl");
        assertEquals("Uwaga", app().getString(R.string.alert));
        IMPApplication.changeLanguage("en");
        assertEquals("Attention", app().getString(R.string.alert));
    }

    @Test
    public void aFailedCallShowsItsMessageWithTheServersText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Code 5580 has its own text, and the server's message from the list is appended after a
        // colon, which gives "The server cannot handle this request" + ": " + "no such seat".
        UIManager.showErrorMessage(activity, 5580, Arrays.asList("no such seat"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The server cannot handle this request: no such seat",
                shadowOf(dialog).getMessage().toString());

        // a code without its own text falls back to E9999
        UIManager.showErrorMessage(activity, 4711, Arrays.asList("odd"));
        assertEquals("An error occurred: odd",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void networkErrorsShowTheNetworkDialogOnceAndHandledCodesNothing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each of these codes is handled without any dialog, so no AlertDialog exists when the
        // loop ends.
        for (int code : new int[]{5001, 5002, 5536, 5571, 5572, 5651}) {
            UIManager.showErrorMessage(activity, code, Arrays.asList("x"));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Code 2 needs no server text and shows the dialog titled "No network".
        UIManager.showErrorMessage(activity, 2, Collections.emptyList());
        AlertDialog network = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network", shadowOf(network).getTitle().toString());
        assertTrue(network.isShowing());

        // After the first network dialog is dismissed, the latest dialog seen after code 20 is not
        // showing, so the network dialog is not put on screen a second time.
        network.dismiss();
        UIManager.showErrorMessage(activity, 20, Collections.emptyList());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aProgressDialogOfAnotherElementTakesThePlaceOfTheFirst() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UIManager.showProgressBar(activity, "first", "Loading", true);
        // progressDialog is a static field of UIManager, read directly to keep a handle on the
        // first dialog.
        ProgressDialog first = UIManager.progressDialog;
        // A call for a different element dismisses the first dialog and stores a new, showing one
        // in the same field.
        UIManager.showProgressBar(activity, "second", "Loading", true);
        assertFalse(first.isShowing());
        assertTrue(UIManager.progressDialog.isShowing());
    }

    @Test
    public void aCrashStartsTheAppAgainInANewProcess() throws Exception {
        // The exception is thrown on its own thread so it reaches the uncaught-exception handler
        // rather than failing the test thread; join returns only after that handler has run.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crash.start();
        crash.join();
        // Both the restart of MainActivity and the kill of this process are recorded by shadows,
        // not carried out.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutNetworkACallFailsWithCode2BeforeAnyRequest() {
        // Clearing the active network, broadcasting the change and idling the main looper so that
        // receivers run makes checkNetwork report false.
        shadowOf((ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ApiManager.checkNetwork());

        Result<LanguagesModel> result = new Result<>();
        ApiManager.getObreVikApi().get_language_list(new EventParamModel(), result);
        // answered at once, on this thread: no task was started
        assertEquals(Integer.valueOf(2), result.errorCode);
    }
}

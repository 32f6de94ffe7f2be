/*
 * Tests the admission API and the login-server API that ApiManager builds when it is started with
 * only the ADMISSION and LOGIN APIs, against the server AppTest starts. Before each test,
 * initForAReader clears ApiManager's static instance, calls init again and keeps the port AppTest
 * chose. Each test then reads admission answers from the same server state, so a barcode's entry
 * recorded by one call changes what the next call answers. stem switches the shared ApiType for
 * the rest of a test. check and Result.await block until the callback runs and turn an error code
 * into a test failure.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrevik.imp.communication.common.ApiType;
import com.obrevik.imp.communication.common.IAdmissionApi;
import com.obrevik.imp.datamodels.admission.barcode.BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultModel;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultType;
import com.obrevik.imp.datamodels.admission.barcode.Direction;
import com.obrevik.imp.datamodels.admission.event.EventContainerModel;
import com.obrevik.imp.datamodels.admission.event.EventModel;
import com.obrevik.imp.datamodels.admission.event.EventParamModel;
import com.obrevik.imp.datamodels.admission.ticket.TicketParamModel;
import com.obrevik.imp.datamodels.admission.user.LoginParamModel;
import com.obrevik.imp.datamodels.admission.user.LoginResponse;
import com.obrevik.imp.datamodels.admission.user.loginserver.LoginServerParamModel;
import com.obrevik.imp.datamodels.admission.user.loginserver.ServerSettingsResult;
import com.obrevik.imp.datamodels.admission.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.admission.venue.VenueParamModel;
import com.obrevik.imp.managers.ApiManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

/**
 * The calls offered to another program, an entry-control reader: the admission API (J43) and the
 * login server (J44), as ApiManager sets them up for it.
 */
public class AdmissionTest extends AppTest {

    /**
     * Taken from the manager built in initForAReader, so it always belongs to the reader setup and
     * not to the app's default one.
     */
    private IAdmissionApi admission;

    @Before
    public void initForAReader() throws Exception {
        // Read before the reset and written back after init, so the new manager's calls go to
        // AppTest's port and not to whatever init configures.
        int port = ApiManager.getApiConfiguration().getApiPort();
        // Clearing the static instance lets init run a second time in the same process, since the
        // managers refuse a second init.
        Field instance = ApiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApiManager.init(RuntimeEnvironment.getApplication(), EnumSet.of(ApiManager.Api.ADMISSION, ApiManager.Api.LOGIN));
        ApiManager.getApiConfiguration().setApiPort(port);
        admission = ApiManager.getAdmissionApi();
    }

    /**
     * Changes the ApiType on the shared configuration for every later call in the same test, until
     * resetManagers in AppTest clears the manager.
     */
    private static void stem(ApiType type) {
        ApiManager.getApiConfiguration().setApiType(type);
    }

    /**
     * The location "AS1" and the 1 are fixed; the varargs become the event list, so check("x", IN,
     * 1003, 1004) sends [1003, 1004]; a refused barcode comes back as a result type, not as an
     * error code.
     */
    private CheckBarcodeResultModel check(String barcode, Direction direction, Integer... events) throws Exception {
        Result<CheckBarcodeResultModel> result = new Result<>();
        admission.check_barcode(new BarcodeParamModel("AS1", barcode, direction, 1, Arrays.asList(events)), result);
        return result.await();
    }

    @Test
    public void loginOpensASessionForTheGateUserOnly() throws Exception {
        Result<LoginResponse> gate = new Result<>();
        admission.login(new LoginParamModel("gate", "gate1234"), gate);
        // A login result of 1 marks success and carries a non-empty session id; the wrong password
        // below answers 0 instead of failing the call.
        assertEquals(1, gate.await().getLoginResult());
        assertTrue(gate.value.getSessionId().length() > 0);

        Result<LoginResponse> wrong = new Result<>();
        admission.login(new LoginParamModel("gate", "nope"), wrong);
        assertEquals(0, wrong.await().getLoginResult());
    }

    @Test
    public void theEventListComesInBothStems() throws Exception {
        // STEM5 asks for UTC times on a device in any zone
        TimeZone zone = TimeZone.getDefault();
        // GMT+12 puts the local date well away from UTC, and the finally block restores the
        // default so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
        try {
            Result<EventContainerModel> byDate = new Result<>();
            // The window runs 2 × 86,400,000 ms, that is 48 hours, from now.
            admission.get_event_list(new EventParamModel(new Date(), new Date(System.currentTimeMillis() + 2 * 86400000L)), byDate);
            EventModel first = byDate.await().getEvents().get(0);
            Result<EventContainerModel> thatHour = new Result<>();
            long start = first.getStartDate().getTime();
            // A window of start ± 3,600,000 ms, one hour each way, must still hold that event,
            // which only works if the times sent match the times received.
            admission.get_event_list(new EventParamModel(new Date(start - 3600000L), new Date(start + 3600000L)), thatHour);
            List<Integer> ids = new ArrayList<>();
            for (EventModel event : thatHour.await().getEvents()) {
                ids.add(event.getId());
            }
            assertTrue(ids.contains(first.getId()));
        } finally {
            TimeZone.setDefault(zone);
        }

        // In STEM4 the list is asked for by location and venue instead of by dates.
        stem(ApiType.STEM4);
        Result<EventContainerModel> byVenue = new Result<>();
        admission.get_event_list(new EventParamModel("AS1", 1), byVenue);
        List<String> names = new ArrayList<>();
        for (EventModel event : byVenue.await().getEvents()) {
            names.add(event.getProgramName());
        }
        assertTrue(names.contains("The Magic Flute") && names.contains("Swan Lake"));
    }

    @Test
    public void aTicketEntersOnceUntilItLeavesAndOtherCodesAreRefused() throws Exception {
        // The first entry with two event ids is OK and reports direction IN.
        CheckBarcodeResultModel first = check("100300000001", Direction.IN, 1003, 1004);
        assertEquals(CheckBarcodeResultType.OK, first.getResultType());
        assertEquals(Direction.IN, first.getDirection());
        // A second IN without an OUT between them answers REENTER.
        assertEquals(CheckBarcodeResultType.REENTER, check("100300000001", Direction.IN, 1003).getResultType());
        CheckBarcodeResultModel out = check("100300000001", Direction.OUT, 1003);
        assertEquals(Direction.OUT, out.getDirection());
        // After the OUT the same ticket may enter again.
        assertEquals(CheckBarcodeResultType.OK, check("100300000001", Direction.IN, 1003).getResultType());
        assertEquals(CheckBarcodeResultType.TICKET_NOT_FOUND, check("999", Direction.IN, 1003).getResultType());
        // a ticket of another event is not found for this one
        assertEquals(CheckBarcodeResultType.TICKET_NOT_FOUND, check("100100000001", Direction.IN, 1003).getResultType());

        // STEM4: the event ids go as one comma-joined list
        stem(ApiType.STEM4);
        // The entry recorded here with two ids still counts when only 1001 is checked on the next
        // line, which answers REENTER.
        assertEquals(CheckBarcodeResultType.OK, check("100100000001", Direction.IN, 1003, 1001).getResultType());
        assertEquals(CheckBarcodeResultType.REENTER, check("100100000001", Direction.IN, 1001).getResultType());
        // In STEM4 a barcode checked against events it does not belong to answers EVENT_NOT_FOUND,
        // where the earlier stem answered TICKET_NOT_FOUND.
        assertEquals(CheckBarcodeResultType.EVENT_NOT_FOUND, check("100300000002", Direction.IN, 1001).getResultType());
        Result<CheckBarcodeResultModel> theatresNight = new Result<>();
        // The same barcode passes through check_barcode_tn when 1003 is its event.
        admission.check_barcode_tn(new BarcodeParamModel("AS1", "100300000002", Direction.IN, 1, Arrays.asList(1003)), theatresNight);
        assertEquals(CheckBarcodeResultType.OK, theatresNight.await().getResultType());
    }

    @Test
    public void theOfflineListHoldsTheBarcodesOfTheVenuesEvents() throws Exception {
        Result<String> list = new Result<>();
        admission.get_tickets(new TicketParamModel(1, new ArrayList<>(Arrays.asList(1003))), list);
        // trim drops leading and trailing whitespace before the split, so "\n a b\n" yields ["a",
        // "b"] with no empty first element, whatever mix of spaces and newlines separates the
        // codes.
        List<String> lines = Arrays.asList(list.await().trim().split("\\s+"));
        assertTrue(lines.contains("100300000001") && lines.contains("100300000002"));
    }

    @Test
    public void theVenueListComesOnStem4() throws Exception {
        stem(ApiType.STEM4);
        Result<VenueContainerModel> venues = new Result<>();
        admission.get_venue_list(new VenueParamModel("AS1"), venues);
        assertEquals("Opera House", venues.await().getVenues().get(0).getName());
        // The same answer lists four venues, with "Opera House" first.
        assertEquals(4, venues.value.getVenues().size());
    }

    @Test
    public void theLoginServerGivesTheServerSettingsAndTheNewestVersion() throws Exception {
        Result<ServerSettingsResult> gate = new Result<>();
        ApiManager.getLoginServerApi().login(new LoginServerParamModel("gate", "gate1234"), gate);
        // For "gate" the login server answers the STEM5 server type, venue 1 and the two displayed
        // programs in order.
        assertEquals(ApiType.STEM5, gate.await().getServerType());
        assertEquals(1, gate.value.getVenueId());
        assertEquals(Arrays.asList("The Magic Flute", "Swan Lake"), gate.value.getAsDisplayedProgramsList());

        Result<ServerSettingsResult> gate2 = new Result<>();
        ApiManager.getLoginServerApi().login(new LoginServerParamModel("gate2", "gate5678"), gate2);
        // A user with more than one endpoint gets LS_MULTIPLE_ENDPOINTS and the endpoint list,
        // here two entries.
        assertEquals(ServerSettingsResult.LS_MULTIPLE_ENDPOINTS, gate2.await().getResultCode());
        assertEquals(2, gate2.value.getEndpoints().size());
        assertEquals(Arrays.asList("The Imaginary Invalid", "Jezioro łabędzie"), gate2.value.getAsDisplayedProgramsList());

        Result<ServerSettingsResult> wrong = new Result<>();
        ApiManager.getLoginServerApi().login(new LoginServerParamModel("gate", "nope"), wrong);
        // awaitCode does not throw on an error, so the refused login's code 5590 can be compared.
        assertEquals(Integer.valueOf(5590), wrong.awaitCode());

        Result<Object> version = new Result<>();
        ApiManager.getLoginServerApi().check_new_version(version);
        // check_new_version answers Boolean.TRUE through onSuccess.
        assertEquals(Boolean.TRUE, version.await());
    }
}

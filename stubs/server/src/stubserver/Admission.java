/*
 * Answers the gate side of this stub server from the shared Store: xml() parses the request and
 * picks a handler by its root element, and each handler builds its reply as an XML string. Both
 * barcode checks go through check(). check() records each accepted pass in s.moves, so a second
 * entry without an exit in between reports a re-entry. offlineBarcodes(), serverLogin() and
 * checkVersion() read the same Store, and the two JSON calls look up gate users the same way the
 * XML login does.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The gate (admission) side: the XML calls (Login, ASGetEvents, ASCheckBarcode, get_venue_list)
 * answered with the bare XML document each STEM4/STEM5 result class reads, the offline barcode
 * list, and the login server's JSON calls (login, check_new_version).
 */
class Admission {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Store s;
    private final String base;

    Admission(Store s, String base) {
        this.s = s;
        this.base = base;
    }

    /** The answer to an XML call; the request's root element tells which one it is. */
    String xml(String function, String request) {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
            root = d.getDocumentElement();
        } catch (Exception e) {
            throw new ApiError(5580, "the request is not XML");
        }
        switch (root.getTagName()) {
            case "dto_as_login_req": return login(text(root, "username"), text(root, "password"));
            case "ASGetEvents": return stem4Events(num(root, "VenueExtID"));
            case "stem5EventParamModel": return stem5Events(root);
            case "ASCheckBarcode":
            case "ACLITCheckBarcodeTheatresNight": return stem4Check(root);
            case "dto_as_checkbarcode_req": return stem5Check(root);
            case "ASGetVenues": return venues(text(root, "AServer"));
            default: throw new ApiError(5580, "unknown request " + root.getTagName() + " for " + function);
        }
    }

    private static String text(Element root, String tag) {
        NodeList l = root.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    private static int num(Element root, String tag) {
        String t = text(root, tag);
        try {
            return t == null || t.isEmpty() ? 0 : Integer.parseInt(t);
        } catch (NumberFormatException e) {
            throw new ApiError(5580, "not a number: " + tag);
        }
    }

    private static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Simple XML's default date format, in UTC so that any reader gets the same instant. */
    private static String xmlDate(LocalDateTime d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(Date.from(d.atZone(ZoneId.systemDefault()).toInstant()));
    }

    private static void el(StringBuilder b, String tag, Object value) {
        b.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
    }

    private static String doc(String root, StringBuilder body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + body + "</" + root + ">\n";
    }

    private String issuerName(int issuer) {
        for (Store.Venue v : s.venues) if (v.ticketissuer == issuer) return v.name;
        return "Ticket issuer " + issuer;
    }

    private Store.AdmUser admUser(String name, String password) {
        for (Store.AdmUser u : s.admission.users) if (u.username.equals(name) && u.password.equals(password)) return u;
        return null;
    }

    // ---- XML calls

    String login(String name, String password) {
        Store.AdmUser u = admUser(name, password);
        StringBuilder b = new StringBuilder();
        if (u == null) {
            el(b, "allrecordcount", 0);
            el(b, "loginresult", 0);
            el(b, "_result_", 0);
            el(b, "_resultcode_", 1);
            el(b, "_responseversion_", 1);
            el(b, "_responseflags_", 0);
            return doc("tloginres", b);
        }
        el(b, "allrecordcount", 1);
        el(b, "ticketissuerid", u.ticketissuer);
        el(b, "loginresult", 1);
        el(b, "sessionid", new BigInteger(128, RANDOM).toString(16));
        el(b, "fullname", u.fullname);
        el(b, "userguid", "user-" + u.userid);
        el(b, "userid", u.userid);
        el(b, "databaseguid", "db-" + s.admission.aserver);
        el(b, "ownerid", u.ticketissuer);
        el(b, "ownername", issuerName(u.ticketissuer));
        el(b, "usergroupid", 2);
        el(b, "usergroupname", "Gate staff");
        el(b, "currencyid", s.shop.iso);
        el(b, "currencyname", s.shop.currency);
        el(b, "version", 1);
        el(b, "loginticketissuers_list_length", 1);
        b.append("<loginticketissuers_list><loginticketissueritem>");
        el(b, "ticketissuerguid", "issuer-" + u.ticketissuer);
        el(b, "ticketissuername", issuerName(u.ticketissuer));
        el(b, "databaseguid", "db-" + s.admission.aserver);
        el(b, "databasename", s.admission.aserver);
        el(b, "version", 1);
        b.append("</loginticketissueritem></loginticketissuers_list>");
        el(b, "_responseflags_", 0);
        el(b, "_result_", 1);
        el(b, "_resultcode_", 0);
        el(b, "_responseversion_", 1);
        return doc("tloginres", b);
    }

    /** STEM4: the venue's events from today on. */
    String stem4Events(int venue) {
        StringBuilder b = new StringBuilder();
        for (Store.Event e : s.upcoming()) {
            if (s.venueOf(e).id != venue) continue;
            b.append("<Event>");
            el(b, "EventDate", xmlDate(e.date));
            el(b, "EventExtID", e.id);
            el(b, "ProgramName", s.program(e.program).name);
            b.append("</Event>");
        }
        return doc("ASGetEventsResponse", b);
    }

    /** STEM5: the events between eventdatefrom and eventdateto (UTC, as the 'Z' says), paged. */
    String stem5Events(Element root) {
        Instant from = instant(text(root, "eventdatefrom")), to = instant(text(root, "eventdateto"));
        int first = Math.max(1, num(root, "firstrownumber")), rows = num(root, "rowcount");
        List<Store.Event> found = new ArrayList<>();
        for (Store.Event e : s.events) {
            Instant at = e.date.atZone(ZoneId.systemDefault()).toInstant();
            if ((from != null && at.isBefore(from)) || (to != null && at.isAfter(to))) continue;
            found.add(e);
        }
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (int i = first - 1; i < found.size() && (rows <= 0 || n < rows); i++, n++) {
            Store.Event e = found.get(i);
            items.append("<dto_as_getevents_res_item>");
            el(items, "version", 1);
            el(items, "event_id", e.id);
            el(items, "programname", s.program(e.program).name);
            el(items, "starteventdate", xmlDate(e.date));
            el(items, "endeventdate", xmlDate(e.date.plusHours(3)));
            el(items, "eventguid", "event-" + e.id);
            el(items, "venuename", s.venueOf(e).name);
            items.append("</dto_as_getevents_res_item>");
        }
        StringBuilder b = new StringBuilder();
        el(b, "version", 1);
        el(b, "allrecordcount", found.size());
        el(b, "dto_as_getevents_list_length", n);
        b.append("<dto_as_getevents_list>").append(items).append("</dto_as_getevents_list>");
        el(b, "_result_", n);
        el(b, "_resultcode_", 0);
        el(b, "_responseversion_", 1);
        el(b, "_responseflags_", 0);
        return doc("dto_as_getevents_res", b);
    }

    private static Instant instant(String t) {
        if (t == null || t.isEmpty()) return null;
        try {
            return LocalDateTime.parse(t.replaceAll("(\\.\\d+)?Z$", ""), DateTimeFormatter.ISO_LOCAL_DATE_TIME).toInstant(ZoneOffset.UTC);
        } catch (Exception e) {
            throw new ApiError(5580, "bad date: " + t);
        }
    }

    String venues(String aserver) {
        StringBuilder b = new StringBuilder();
        if (aserver == null || aserver.isEmpty() || aserver.equals(s.admission.aserver)) {
            for (Store.Venue v : s.venues) {
                b.append("<Venue>");
                el(b, "VenueExtID", v.id);
                el(b, "VenueName", v.name);
                b.append("</Venue>");
            }
        }
        return doc("ASGetVenuesResponse", b);
    }

    // ---- barcode checks

    enum Outcome { OK, REENTER, NOT_FOUND, OTHER_EVENT, OTHER_VENUE, OUT_OF_DATE }

    /**
     * One pass through a gate: an unknown code is not found, a code of an event not in the list
     * is not valid here, a past event's code is out of date; entering twice without leaving in
     * between is a re-entry (and changes nothing), everything else is recorded.
     */
    private Outcome check(Store.Ticket t, Set<Integer> events, int venue, boolean in, Store.Move[] before) {
        if (venue > 0 && s.venue(venue) == null) return Outcome.OTHER_VENUE;
        if (t == null) return Outcome.NOT_FOUND;
        Store.Event e = s.event(t.event);
        if (!events.contains(e.id) || (venue > 0 && s.venueOf(e).id != venue)) return Outcome.OTHER_EVENT;
        if (e.date.toLocalDate().isBefore(LocalDate.now())) return Outcome.OUT_OF_DATE;
        Store.Move m = s.moves.get(t.barcode);
        before[0] = m;
        if (in && m != null && m.in) return Outcome.REENTER;
        Store.Move now = new Store.Move();
        now.in = in;
        now.time = LocalDateTime.now();
        s.moves.put(t.barcode, now);
        return Outcome.OK;
    }

    private static Set<Integer> ids(String list) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String x : (list == null ? "" : list).split(",")) {
            if (x.trim().matches("\\d+")) ids.add(Integer.parseInt(x.trim()));
        }
        return ids;
    }

    /** STEM4 (ASCheckBarcode and ACLITCheckBarcodeTheatresNight): Direction 0 in, 1 out. */
    String stem4Check(Element root) {
        String code = text(root, "BarCode");
        boolean in = num(root, "Direction") == 0;
        Store.Ticket t = s.ticketByBarcode(code == null ? "" : code);
        Store.Move[] before = {null};
        Outcome o = check(t, ids(text(root, "EventExtID")), num(root, "VenueExtID"), in, before);
        int result;
        String text;
        switch (o) {
            case OK: result = 0; text = in ? "Welcome" : "Goodbye"; break;
            case REENTER: result = 6; text = "Already inside"; break;
            case OTHER_EVENT: result = 20; text = "Not valid for this event"; break;
            case OTHER_VENUE: result = 21; text = "Unknown venue"; break;
            case OUT_OF_DATE: result = 9; text = "The event is over"; break;
            default: result = 10; text = "Ticket not found"; break;
        }
        StringBuilder b = new StringBuilder();
        el(b, "Result", result);
        el(b, "ResultText", text);
        el(b, "WavFileName", result == 0 ? "ok.wav" : "error.wav");
        el(b, "Color", result == 0 ? 0x00AA00 : 0xCC0000);
        if (t != null) {
            Store.Event e = s.event(t.event);
            Store.Sector sec = s.sector(t.sector);
            el(b, "ProgramName", s.program(e.program).name);
            el(b, "EventDate", xmlDate(e.date));
            el(b, "SectorName", sec.name);
            el(b, "Price", sec.prices.get(0).price);
            el(b, "RatePrice", sec.price(t.price).price);
            el(b, "Rebat_Id", t.price);
            el(b, "Rebat_Str", 0);
            el(b, "TicketCnt", 1);
            if (before[0] != null) el(b, "LastMoveTime", xmlDate(before[0].time));
        }
        return doc("ASCheckBarcodeResponse", b);
    }

    /**
     * STEM5: movedirection 1 in, 2 out; status 0 OK, 2 re-entry, 3 not found (for this event), 6 out
     * of date. The app reads 4 as disabled, which no ticket here is.
     */
    String stem5Check(Element root) {
        String code = text(root, "barcode");
        int direction = num(root, "movedirection");
        Set<Integer> events = new LinkedHashSet<>();
        NodeList items = root.getElementsByTagName("eventidlist");
        if (items.getLength() > 0) {
            NodeList kids = items.item(0).getChildNodes();
            for (int i = 0; i < kids.getLength(); i++) {
                if (kids.item(i) instanceof Element) events.addAll(ids(kids.item(i).getTextContent()));
            }
        }
        Store.Ticket t = s.ticketByBarcode(code == null ? "" : code);
        Outcome o = check(t, events, 0, direction == 1, new Store.Move[1]);
        int status = o == Outcome.OK ? 0 : o == Outcome.REENTER ? 2 : o == Outcome.NOT_FOUND || o == Outcome.OTHER_EVENT ? 3 : 6;
        Store.Event e = t == null ? null : s.event(t.event);
        Store.Sector sec = t == null ? null : s.sector(t.sector);
        Store.User owner = t == null ? null : s.userByEmail(t.email);
        LocalDateTime now = LocalDateTime.now();
        StringBuilder b = new StringBuilder();
        el(b, "id", t == null ? 0 : s.tickets.indexOf(t) + 1);
        el(b, "barcode", code);
        el(b, "status_id", t == null ? 0 : 1);
        el(b, "status", status);
        el(b, "price", sec == null ? 0 : sec.prices.get(0).price);
        el(b, "rateprice", sec == null ? 0 : sec.price(t.price).price);
        el(b, "disabled", false);
        el(b, "discount", sec != null && t.price != sec.prices.get(0).id);
        el(b, "itemtype_id", t == null ? 0 : 1);
        el(b, "_resultcode_", 0);
        el(b, "_responseversion_", 1);
        el(b, "_responseflags_", 0);
        el(b, "venue_id", e == null ? 0 : s.venueOf(e).id);
        el(b, "event_id", e == null ? 0 : e.id);
        el(b, "starteventdate", xmlDate(e == null ? now : e.date));
        el(b, "endeventdate", xmlDate(e == null ? now : e.date.plusHours(3)));
        el(b, "movedirection", direction);
        el(b, "version", 1);
        el(b, "_result_", status);
        el(b, "movetime", xmlDate(now));
        if (t != null) {
            el(b, "sectorname", sec.name);
            el(b, "programname", s.program(e.program).name);
            el(b, "venuename", s.venueOf(e).name);
            if (owner != null) {
                el(b, "firstname", owner.profile.firstname);
                el(b, "lastname", owner.profile.lastname);
                el(b, "country", owner.profile.country);
                el(b, "city", owner.profile.city);
                el(b, "zip", owner.profile.zip);
                el(b, "address", owner.profile.street);
            }
        }
        return doc("dto_as_checkbarcode_res", b);
    }

    /** MACLSzrtCreateOfflineBarcodeList: "venue\r\nevent\r\n..." gives the barcodes of those events at that venue (all its events when none are named). */
    String offlineBarcodes(String request) {
        List<String> lines = new ArrayList<>(Arrays.asList((request == null ? "" : request).trim().split("\\s+")));
        if (lines.isEmpty() || !lines.get(0).matches("\\d+")) throw new ApiError(5580, "venue id missing");
        int venue = Integer.parseInt(lines.remove(0));
        Set<Integer> events = ids(String.join(",", lines));
        StringBuilder b = new StringBuilder();
        for (Store.Ticket t : s.tickets) {
            Store.Event e = s.event(t.event);
            if (s.venueOf(e).id == venue && (events.isEmpty() || events.contains(e.id))) b.append(t.barcode).append("\r\n");
        }
        return b.toString();
    }

    // ---- login server (JSON)

    JsonObject serverLogin(Req r) {
        Store.AdmUser u = admUser(r.str("username"), r.str("password"));
        if (u == null) throw new ApiError(5590, "wrong user name or password");
        JsonObject m = new JsonObject();
        m.addProperty("serverAddress", "127.0.0.1");
        m.addProperty("serverName", s.admission.aserver);
        m.addProperty("serverPort", base.substring(base.lastIndexOf(':') + 1));
        m.addProperty("serverType", u.stem);
        m.addProperty("venueId", u.venue);
        JsonArray endpoints = new JsonArray();
        for (String name : u.endpoints) {
            JsonObject x = new JsonObject();
            x.addProperty("endpoint", base + "/api");
            x.addProperty("endpointDisplayName", name);
            endpoints.add(x);
        }
        m.add("endpoints", endpoints);
        m.addProperty("resultCode", u.endpoints.size() > 1 ? 10 : 0);
        m.addProperty("asUserId", String.valueOf(u.userid));
        m.addProperty("asDisplayedPrograms", String.join("|", u.programs));
        return m;
    }

    JsonObject checkVersion(Req r) {
        String newest = s.admission.newestVersion;
        JsonObject m = new JsonObject();
        m.addProperty("newest", compare(r.str("version"), newest) >= 0);
        m.addProperty("version", newest);
        return m;
    }

    /** Dotted versions compared part by part as numbers ("1.10" is after "1.9"). */
    private static int compare(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p - q;
        }
        return 0;
    }
}

package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel.PushPlatformModel;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's world: the data read from stubs/server/data (days stored as offsets from
 * today and made into dates at load) and the state that builds up while it runs (tokens,
 * baskets, transactions, issued tickets, gate moves). A fresh Store is the reset state.
 */
class Store {

    // ---- data, as the JSON files hold it

    static class City { int id; String name; double lat, lng; int fixed; }

    static class Venue {
        int id, ticketissuer, fixed;
        String name, city, country, zip, address, phone, email, description;
        double lat, lng;
        List<String> images = new ArrayList<>();
    }

    static class Price { int id; String name; int price; }

    static class Sector {
        int id, capacity, x, y, w, h, rows, seats;
        String name;
        boolean arrival;
        int[] color = {128, 128, 128};
        List<Price> prices = new ArrayList<>();
        transient Audit audit;

        int size() { return arrival ? capacity : rows * seats; }
        int seatId(int row, int no) { return id * 100 + (row - 1) * seats + no; }
        int row(int seatId) { return (seatId - id * 100 - 1) / seats + 1; }
        int seatNo(int seatId) { return (seatId - id * 100 - 1) % seats + 1; }
        boolean hasSeat(int seatId) { return !arrival && seatId > id * 100 && seatId <= id * 100 + rows * seats; }
        Price price(int id) {
            for (Price p : prices) if (p.id == id) return p;
            return null;
        }
    }

    static class Audit { int id, venue; String name, view; List<Sector> sectors = new ArrayList<>(); }

    static class Sub { String id, name; }

    static class Category { String id, name; List<Sub> subs = new ArrayList<>(); }

    static class Person { int id; String first, last, birth, info; List<String> images = new ArrayList<>(); }

    static class Cast { int person, order; String role, type; }

    static class Program {
        int id;
        String name, category, subcategory, summary, description;
        boolean foreign;
        List<String> images = new ArrayList<>();
        List<Cast> cast = new ArrayList<>();
    }

    static class Event {
        int id, program, audit, day;
        String time;
        boolean arrival, last_minute;
        transient LocalDateTime date;
    }

    static class News {
        int id, program, from, to;
        String section, type, search, venue, link, image;
        Map<String, Map<String, String>> translations = new LinkedHashMap<>();
    }

    static class PromoItem { int id; String type, item, ticketissuer, html, title, subtitle; }

    static class Promotion { int id; String name, displayName, icon; List<PromoItem> items = new ArrayList<>(); }

    static class Language { String code, name, display; }

    static class Shortlink { String code, type; int id; }

    static class Method { String id, name, description; int merchant, price; }

    static class Shop {
        String currency, iso;
        int serviceCharge, basketMinutes, tokenMinutes;
        List<Method> paymentMethods = new ArrayList<>(), deliveryMethods = new ArrayList<>();
    }

    static class Watch { String type, notification; int id; }

    static class Notification {
        int id, type, day, program;
        String time, message;
        List<Integer> events = new ArrayList<>();
        transient LocalDateTime date;
    }

    static class User {
        int id;
        String email, password;
        boolean banned;
        ClientProfileModel profile = new ClientProfileModel();
        Map<String, List<Integer>> favorites = new HashMap<>();
        List<Watch> watched = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
        List<PushPlatformModel> push = new ArrayList<>();
        transient int gameTurn;

        List<Integer> favorites(String type) {
            List<Integer> list = favorites.get(type);
            if (list == null) favorites.put(type, list = new ArrayList<>());
            return list;
        }
    }

    static class Rating {
        int id, user, item, score, day;
        String type, comment, signature;
        transient LocalDateTime date;
    }

    /** An issued ticket: from tickets.json or bought through the payment page. */
    static class Ticket {
        int user, event, sector, seat, price, transaction, day;
        String barcode, email;
        boolean voucher;
        transient LocalDateTime bought;
    }

    static class AdmUser {
        String username, password, fullname, stem;
        int userid, ticketissuer, venue;
        List<String> programs = new ArrayList<>(), endpoints = new ArrayList<>();
    }

    static class Admission { String aserver, newestVersion; List<AdmUser> users = new ArrayList<>(); }

    // ---- state

    static class Token { String token; int user; long expires; }

    static class Item { int id, event, sector, seat, price; }

    static class Basket {
        String id;
        long expires;
        boolean closed;
        List<Item> items = new ArrayList<>();
        Txn txn;
    }

    static class Txn {
        int id, amount, status; // 1 in progress, 2 failed, 3 paid
        String basket, email, payment, delivery, returnSuccess, returnFail;
        LocalDateTime date;
    }

    /** The last move of a barcode through a gate. */
    static class Move { boolean in; LocalDateTime time; }

    List<City> cities;
    List<Venue> venues;
    List<Audit> audits;
    List<Category> categories;
    List<Person> people;
    List<Program> programs;
    List<Event> events;
    List<News> news;
    Promotion promotion;
    List<Language> languages;
    List<Shortlink> shortlinks;
    Shop shop;
    List<User> users;
    List<Rating> ratings;
    List<Ticket> tickets;
    Admission admission;

    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Basket> baskets = new LinkedHashMap<>();
    final Map<Integer, Txn> txns = new LinkedHashMap<>();
    final Map<String, Move> moves = new HashMap<>();
    int nextId = 100000, nextTxn = 10001, nextBarcode = 50000001;
    /** The day of loading: the data's day offsets count from it. */
    LocalDate day0;

    static Store load(Path dir) throws IOException {
        Store s = new Store();
        s.cities = read(dir, "cities.json", new TypeToken<List<City>>() {}.getType());
        s.venues = read(dir, "venues.json", new TypeToken<List<Venue>>() {}.getType());
        s.audits = read(dir, "auditoriums.json", new TypeToken<List<Audit>>() {}.getType());
        s.categories = read(dir, "categories.json", new TypeToken<List<Category>>() {}.getType());
        s.people = read(dir, "people.json", new TypeToken<List<Person>>() {}.getType());
        s.programs = read(dir, "programs.json", new TypeToken<List<Program>>() {}.getType());
        s.events = read(dir, "events.json", new TypeToken<List<Event>>() {}.getType());
        s.news = read(dir, "news.json", new TypeToken<List<News>>() {}.getType());
        s.promotion = read(dir, "promotion.json", Promotion.class);
        s.languages = read(dir, "languages.json", new TypeToken<List<Language>>() {}.getType());
        s.shortlinks = read(dir, "shortlinks.json", new TypeToken<List<Shortlink>>() {}.getType());
        s.shop = read(dir, "shop.json", Shop.class);
        s.users = read(dir, "users.json", new TypeToken<List<User>>() {}.getType());
        s.ratings = read(dir, "ratings.json", new TypeToken<List<Rating>>() {}.getType());
        s.tickets = read(dir, "tickets.json", new TypeToken<List<Ticket>>() {}.getType());
        s.admission = read(dir, "admission.json", Admission.class);

        LocalDate today = s.day0 = LocalDate.now();
        for (Audit a : s.audits) for (Sector sec : a.sectors) sec.audit = a;
        for (Event e : s.events) e.date = today.plusDays(e.day).atTime(LocalTime.parse(e.time));
        s.events.sort((a, b) -> a.date.equals(b.date) ? a.id - b.id : a.date.compareTo(b.date));
        for (User u : s.users) {
            u.profile.email = u.email;
            u.profile.client_id = u.id;
            for (Notification n : u.notifications) n.date = today.plusDays(n.day).atTime(LocalTime.parse(n.time));
        }
        for (Rating r : s.ratings) {
            r.date = today.plusDays(r.day).atTime(12, 0);
            User u = s.user(r.user);
            if (r.signature == null) r.signature = u.profile.nickname;
        }
        for (Ticket t : s.tickets) {
            t.bought = today.plusDays(t.day).atTime(10, 0);
            t.email = s.user(t.user).email;
        }
        return s;
    }

    private static <T> T read(Path dir, String name, Type type) throws IOException {
        try (Reader in = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        }
    }

    // ---- look-ups (null when absent)

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    Venue venue(int id) {
        for (Venue v : venues) if (v.id == id) return v;
        return null;
    }

    Audit audit(int id) {
        for (Audit a : audits) if (a.id == id) return a;
        return null;
    }

    Sector sector(int id) {
        for (Audit a : audits) for (Sector s : a.sectors) if (s.id == id) return s;
        return null;
    }

    Program program(int id) {
        for (Program p : programs) if (p.id == id) return p;
        return null;
    }

    Person person(int id) {
        for (Person p : people) if (p.id == id) return p;
        return null;
    }

    Event event(int id) {
        for (Event e : events) if (e.id == id) return e;
        return null;
    }

    Venue venueOf(Event e) { return venue(audit(e.audit).venue); }

    /** Events from today 00:00 on: what the catalogue shows. */
    List<Event> upcoming() {
        LocalDateTime from = LocalDate.now().atStartOfDay();
        List<Event> list = new ArrayList<>();
        for (Event e : events) if (!e.date.isBefore(from)) list.add(e);
        return list;
    }

    // ---- seats and tickets

    /**
     * Closes the baskets whose reservation ran out and frees their seats. A payment in progress
     * gets the reservation time once more, then it fails.
     */
    void sweep() {
        long now = System.currentTimeMillis();
        for (Basket b : baskets.values()) {
            boolean paying = b.txn != null && b.txn.status == 1;
            if (!b.closed && (paying ? b.expires + shop.basketMinutes * 60000L : b.expires) <= now) {
                if (paying) b.txn.status = 2;
                b.closed = true;
                b.items.clear();
            }
        }
    }

    boolean seatTaken(int event, int seat) {
        for (Basket b : baskets.values()) for (Item i : b.items) if (i.event == event && i.seat == seat) return true;
        for (Ticket t : tickets) if (t.event == event && t.seat == seat) return true;
        return false;
    }

    int used(int event, int sector) {
        int n = 0;
        for (Basket b : baskets.values()) for (Item i : b.items) if (i.event == event && i.sector == sector) n++;
        for (Ticket t : tickets) if (t.event == event && t.sector == sector) n++;
        return n;
    }

    int free(Event e, Sector s) { return Math.max(0, s.size() - used(e.id, s.id)); }

    int free(Event e) {
        int n = 0;
        for (Sector s : audit(e.audit).sectors) n += free(e, s);
        return n;
    }

    /** Ticket sales close at the end of the event's day. */
    boolean onSale(Event e) {
        return !e.date.toLocalDate().isBefore(LocalDate.now()) && free(e) > 0;
    }

    Ticket ticketByBarcode(String code) {
        for (Ticket t : tickets) if (t.barcode.equals(code)) return t;
        return null;
    }

    String newBarcode(int event) { return String.format("%04d%08d", event % 10000, nextBarcode++); }
}

/*
 * Holds what the JSON handlers share: the Store, the base URL and a set of helpers. user()
 * resolves a request's token and removes an expired or unknown one from s.tokens before failing.
 * The favorite and watch counts scan every user, and the average rating scans all ratings.
 * eventModel() fills the app's EventModel from the event's program, audit and venue, and marks it
 * on sale by asking the Store about that event and the program's other upcoming events.
 */
package stubserver;

import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.media.ImageModelMain;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;

import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** What the JSON functions share: the store, the server's base URL, users and model builders. */
class Api {
    final Store s;
    final String base;

    Api(Store s, String base) {
        this.s = s;
        this.base = base;
    }

    // ---- users

    /** The token's user; 5001 without a token, 5002 for one the server does not (or no longer) know. */
    Store.User user(Req r) {
        String token = r.str("token");
        if (token == null || token.trim().isEmpty()) throw new ApiError(5001, "token missing");
        Store.Token t = s.tokens.get(token.trim());
        if (t == null || t.expires <= System.currentTimeMillis()) {
            s.tokens.remove(token.trim());
            throw new ApiError(5002, "token expired");
        }
        return s.user(t.user);
    }

    /** The token's user, or null when no token is sent. */
    Store.User userOrNull(Req r) {
        String token = r.str("token");
        return token == null || token.trim().isEmpty() ? null : user(r);
    }

    boolean isFavorite(Store.User u, String type, int id) {
        return u != null && u.favorites(type).contains(id);
    }

    boolean isWatched(Store.User u, String type, int id) {
        if (u == null) return false;
        for (Store.Watch w : u.watched) if (w.type.equals(type) && w.id == id) return true;
        return false;
    }

    int favoriteCount(String type, int id) {
        int n = 0;
        for (Store.User u : s.users) if (u.favorites(type).contains(id)) n++;
        return n;
    }

    int watchedCount(String type, int id) {
        int n = 0;
        for (Store.User u : s.users) if (isWatched(u, type, id)) n++;
        return n;
    }

    // ---- formatting

    static String date(LocalDateTime d) { return d == null ? "" : d.format(Req.DATE); }

    static long ts(LocalDateTime d) { return d.atZone(ZoneId.systemDefault()).toEpochSecond(); }

    String money(int amount) {
        return String.format(Locale.US, "%,d", amount).replace(',', ' ') + " " + s.shop.currency;
    }

    static String slug(String text) {
        String plain = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    String img(String name) { return base + "/img/" + name + ".png"; }

    String page(String name) { return base + "/page/" + name; }

    String firstImage(List<String> images) { return images.isEmpty() ? "" : img(images.get(0)); }

    ImageModel imageModel(String name) {
        ImageModel m = new ImageModel();
        m.Image_Id = name;
        m.ImagePath = "/img/" + name + ".png";
        m.ImageURLThumb = m.ImageURLMedium = m.ImageURLOriginal = m.ImageURLBig = img(name);
        return m;
    }

    ImageModelMain imageMain(String name, String itemType, int itemId) {
        ImageModelMain m = new ImageModelMain();
        m.Id = m.Image_Id = name;
        m.OriginalName = name + ".png";
        m.PathType = "url";
        m.ImagePath = "/img/" + name + ".png";
        m.Width = "640";
        m.Height = "360";
        m.ItemType = itemType;
        m.Item_Id = String.valueOf(itemId);
        m.Title = name;
        m.url = m.ThumbURL = img(name);
        return m;
    }

    CurrencyInfo currency() {
        CurrencyInfo c = new CurrencyInfo();
        c.Currency = s.shop.currency;
        c.ISOName = s.shop.iso;
        c.CurrencyPosAfter = true;
        c.ThousandSeperator = " ";
        c.DecimalSeperatot = ",";
        c.DecimalPlaces = 0;
        return c;
    }

    String average(String type, int id) {
        int n = 0, sum = 0;
        for (Store.Rating r : s.ratings) {
            if (r.type.equals(type) && r.item == id && r.score > 0) {
                n++;
                sum += r.score;
            }
        }
        return n == 0 ? "" : String.format(Locale.US, "%.1f", (float) sum / n);
    }

    List<Store.Event> upcomingOf(Store.Program p) {
        List<Store.Event> list = new ArrayList<>();
        for (Store.Event e : s.upcoming()) if (e.program == p.id) list.add(e);
        return list;
    }

    /** The app's EventModel of an event, as the lists, search and top list show it. */
    EventModel eventModel(Store.Event e, Store.User u) {
        Store.Program p = s.program(e.program);
        Store.Audit a = s.audit(e.audit);
        Store.Venue v = s.venue(a.venue);
        int free = s.free(e);
        EventModel m = new EventModel();
        m.Event_Id = m.NetEvent_Id = String.valueOf(e.id);
        m.NetProgram_Id = m.Program_Id = String.valueOf(p.id);
        m.Audit_Id = m.NetAudit_Id = String.valueOf(a.id);
        m.AuditName = m.AuditNameExt = a.name;
        m.NetworkAvailable = "Y";
        m.Venue_Id = String.valueOf(v.id);
        m.Name = m.NameDisplay = m.ProgramName = p.name;
        m.NameURL = slug(p.name);
        m.ProgramGUID = "program-" + p.id;
        m.ProgramType_Id = p.category;
        m.ProgramSubtype_Id = p.subcategory;
        m.EventStatus_Id = "1";
        m.ArrivalOrder = e.arrival ? "1" : "0";
        m.FavoriteCount = favoriteCount("program", p.id);
        m.IsFavorite = isFavorite(u, "program", p.id);
        m.WatchedCount = watchedCount("program", p.id);
        m.IsWatched = isWatched(u, "program", p.id);
        m.EventDate = m.EventDateFrom = date(e.date);
        m.EventDateTo = date(e.date.plusHours(3));
        m.EventDateShort1 = e.date.format(DateTimeFormatter.ofPattern("MM.dd."));
        m.EventDateShort2 = e.date.format(DateTimeFormatter.ofPattern("HH:mm"));
        m.EventDateTS = ts(e.date);
        m.EventDateFormat = "yyyy-MM-dd HH:mm:ss";
        m.EventDateAttr = e.last_minute ? "lastminute" : "";
        m.ShortDescription = p.summary;
        m.VenueName = v.name;
        m.VenueNameExt = v.name + ", " + a.name;
        m.VenueNameURL = slug(v.name);
        m.City = v.city;
        m.Lat = (float) v.lat;
        m.Lng = (float) v.lng;
        m.Image_Id = p.images.isEmpty() ? "" : p.images.get(0);
        m.Image = m.ThumbURL = firstImage(p.images);
        m.ImagePath = p.images.isEmpty() ? "" : "/img/" + p.images.get(0) + ".png";
        m.TicketAvailable = s.onSale(e) ? "Y" : "N";
        List<Store.Event> programEvents = upcomingOf(p);
        boolean programOnSale = false;
        for (Store.Event x : programEvents) programOnSale |= s.onSale(x);
        m.TicketAvailableProgram = programOnSale ? "Y" : "N";
        m.EnabledAuditViewMethods = a.view;
        m.NetAvailTextBefore = m.NetAvailTextAfter = "";
        m.ForForeigners = p.foreign ? "Y" : "N";
        m.LastAvailableTickets = String.valueOf(free);
        m.Rating = average("NetProgram_Id", p.id);
        m.LMRateInfo = e.last_minute ? "Last minute" : "";
        m.ProgramEventCount = String.valueOf(programEvents.size());
        m.MultipleCount = programEvents.size();
        m.Step = "";
        m.SystemType = "1";
        return m;
    }
}

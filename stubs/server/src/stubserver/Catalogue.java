/*
 * Answers the stub server's catalogue calls: event lists, toplist, nearby events, program, venue
 * and person pages, categories, cities, venue lists, news, promotion, languages, short links and
 * search. Each call reads its parameters from a Req, walks the Store's collections and fills fresh
 * data-model objects from them. Counts, scores and orders are rebuilt on every call rather than
 * kept between calls. Shared builders such as eventModel, programEvent, prices, personModel,
 * venueContent and distance are reused across calls, so a change to one shows up in every call
 * that uses it. An unknown program, venue, person or short link becomes an ApiError with code
 * 5520.
 */
package stubserver;

import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryModel;
import com.obrevik.imp.datamodels.category.SubCategoryModel;
import com.obrevik.imp.datamodels.city.CityContainerModel;
import com.obrevik.imp.datamodels.city.CityModel;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.event.ToplistContainerModel;
import com.obrevik.imp.datamodels.language.LanguageModel;
import com.obrevik.imp.datamodels.language.LanguagesModel;
import com.obrevik.imp.datamodels.media.ImageWithSizeModel;
import com.obrevik.imp.datamodels.news.NewsContainerModel;
import com.obrevik.imp.datamodels.news.NewsModel;
import com.obrevik.imp.datamodels.news.TranslationModel;
import com.obrevik.imp.datamodels.person.ActorModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.person.PersonProgramModel;
import com.obrevik.imp.datamodels.program.AuditoriumAddressModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.promotion.PromotionContent;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.datamodels.purchase.PricesModel;
import com.obrevik.imp.datamodels.search.SearchActorDataModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchProgramEventDataModel;
import com.obrevik.imp.datamodels.search.SearchVenueDataModel;
import com.obrevik.imp.datamodels.shortlink.ShortlinkDataModel;
import com.obrevik.imp.datamodels.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.venue.VenueContentModel;
import com.obrevik.imp.datamodels.venue.VenueDetailModel;
import com.obrevik.imp.datamodels.venue.VenueModel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Events, programs, venues, people, categories, cities, news, promotion, search. */
class Catalogue extends Api {

    /**
     * The base handed to Api later replaces the {base} placeholder in news links and promotion
     * HTML.
     */
    Catalogue(Store s, String base) { super(s, base); }

    // ---- event lists

    EventContainerModel eventList(Req r, boolean countOnly) {
        // countOnly still runs every filter and sets count and pages, but it leaves Events empty.
        Store.User u = userOrNull(r);
        // An empty filter list means no filter, so a request with no parameters returns every
        // event from s.upcoming().
        List<String> categories = r.list("categories"), subcategories = r.list("subcategories");
        List<String> cities = r.list("cities"), venues = r.list("venues");
        LocalDateTime from = r.date("from_date", false), to = r.date("to_date", true);
        boolean lastMinute = r.bool("last_minute"), foreign = r.bool("foreign"), group = r.bool("group_by_program");

        List<Store.Event> found = new ArrayList<>();
        // With group_by_program, add returns false for a program already seen, so only the first
        // event of each program in s.upcoming() order survives.
        Set<Integer> programsSeen = new LinkedHashSet<>();
        for (Store.Event e : s.upcoming()) {
            Store.Program p = s.program(e.program);
            Store.Venue v = s.venueOf(e);
            if (!categories.isEmpty() && !categories.contains(p.category)) continue;
            if (!subcategories.isEmpty() && !subcategories.contains(p.subcategory)) continue;
            // Cities match ignoring case. Venues match by name ignoring case or by exact id text.
            // Categories and subcategories must match exactly.
            if (!cities.isEmpty() && !containsIgnoreCase(cities, v.city)) continue;
            if (!venues.isEmpty() && !containsIgnoreCase(venues, v.name) && !venues.contains(String.valueOf(v.id))) continue;
            // Both date bounds are inclusive: an event exactly at from_date or to_date passes,
            // because only isBefore and isAfter exclude it.
            if (from != null && e.date.isBefore(from)) continue;
            if (to != null && e.date.isAfter(to)) continue;
            if (lastMinute && !e.last_minute) continue;
            if (foreign && !p.foreign) continue;
            if (group && !programsSeen.add(p.id)) continue;
            found.add(e);
        }
        EventContainerModel c = new EventContainerModel();
        // count and EventCount hold the total that matched, not the size of the shown page.
        c.count = c.EventCount = found.size();
        c.Events = new ArrayList<>();
        c.Nearbys = new ArrayList<>();
        // A per_page of 0 or absent turns paging off, and a page below 1 is raised to 1.
        int perPage = r.num("per_page", 0), page = Math.max(1, r.num("page", 1));
        List<Store.Event> shown = found;
        if (perPage > 0) {
            // Ceiling division: 25 events with per_page 10 give 3 pages. Page 3 shows subList(20,
            // 25), and page 5 clamps both ends to 25, giving an empty page instead of an
            // exception.
            c.pages = (found.size() + perPage - 1) / perPage;
            shown = found.subList(Math.min((page - 1) * perPage, found.size()), Math.min(page * perPage, found.size()));
        } else {
            // Without paging there is one page when anything matched and zero otherwise.
            c.pages = found.isEmpty() ? 0 : 1;
        }
        if (!countOnly) {
            for (Store.Event e : shown) {
                EventModel m = eventModel(e, u);
                // sortOrder is 1-based within the shown page, so page 2 starts again at 1.
                m.sortOrder = c.Events.size() + 1;
                c.Events.add(m);
            }
        }
        return c;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String x : list) if (x.equalsIgnoreCase(value)) return true;
        return false;
    }

    /** One entry per program (its next event), ranked by tickets sold, favorites and watchers. */
    ToplistContainerModel toplist() {
        // Score per program id is 2 per sold ticket plus favorites plus watchers. For example, 3
        // tickets, 1 favorite and 2 watchers give 9.
        final HashMap<Integer, Integer> score = new HashMap<>();
        List<Store.Event> next = new ArrayList<>();
        for (Store.Program p : s.programs) {
            List<Store.Event> ev = upcomingOf(p);
            // Programs without upcoming events get no score and no entry, so score.get in the
            // comparator always finds a key.
            if (ev.isEmpty()) continue;
            int sold = 0;
            // Every ticket in s.tickets counts, including tickets for the program's past events.
            for (Store.Ticket t : s.tickets) if (s.event(t.event).program == p.id) sold++;
            score.put(p.id, 2 * sold + favoriteCount("program", p.id) + watchedCount("program", p.id));
            // The first event in upcomingOf's list stands for the program.
            next.add(ev.get(0));
        }
        // Negating the score puts the highest score first, and equal scores go to the earlier
        // event date.
        next.sort(Comparator.comparing((Store.Event e) -> -score.get(e.program)).thenComparing(e -> e.date));
        ToplistContainerModel c = new ToplistContainerModel();
        c.Items = new ArrayList<>();
        for (Store.Event e : next) {
            EventModel m = eventModel(e, null);
            m.sortOrder = c.Items.size() + 1;
            c.Items.add(m);
        }
        c.count = c.Items.size();
        c.pages = 1;
        return c;
    }

    /** Events at venues within 50 km of lat/lng, nearest first; time_limit day, week or month. */
    EventContainerModel nearby(Req r) {
        // Venues farther than 50000 metres are dropped.
        double lat = r.dbl("lat"), lng = r.dbl("lng");
        String limit = r.str("time_limit");
        LocalDateTime until = null;
        LocalDate today = LocalDate.now();
        // until is an exclusive midnight limit: day keeps events before tomorrow, week before
        // seven days from today, month before 31 days from today. Any other value, or none, sets
        // no time limit.
        if ("day".equals(limit)) until = today.plusDays(1).atStartOfDay();
        else if ("week".equals(limit)) until = today.plusDays(7).atStartOfDay();
        else if ("month".equals(limit)) until = today.plusDays(31).atStartOfDay();
        Store.User u = userOrNull(r);
        List<EventModel> list = new ArrayList<>();
        for (Store.Event e : s.upcoming()) {
            Store.Venue v = s.venueOf(e);
            int d = distance(lat, lng, v.lat, v.lng);
            // An event exactly at until is dropped, since only dates before it pass.
            if (d > 50000 || (until != null && !e.date.isBefore(until))) continue;
            EventModel m = eventModel(e, u);
            m.Distance = d;
            list.add(m);
        }
        // Nearest first, and events at equal distance are ordered by EventDateTS.
        list.sort(Comparator.comparingInt((EventModel m) -> m.Distance).thenComparingLong(m -> m.EventDateTS));
        for (int i = 0; i < list.size(); i++) list.get(i).sortOrder = i + 1;
        EventContainerModel c = new EventContainerModel();
        c.Events = list;
        // Nearbys is a second list holding the same model objects, so it can be reordered without
        // touching Events.
        c.Nearbys = new ArrayList<>(list);
        c.count = c.EventCount = list.size();
        c.pages = list.isEmpty() ? 0 : 1;
        return c;
    }

    /** Metres between two points (haversine). */
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine on a sphere of radius 6371000 metres, rounded to whole metres. Two points one
        // degree of latitude apart on the same meridian give about 111195.
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    // ---- program, venue, person

    ProgramModel program(Req r) {
        Store.User u = userOrNull(r);
        // A missing netprogram_id reads as 0.
        Store.Program p = s.program(r.num("netprogram_id", 0));
        if (p == null) throw new ApiError(5520, "no such program");
        List<Store.Event> events = upcomingOf(p);
        // With no upcoming events, the program's last event in s.events order supplies venue and
        // prices. It is null when the program has no events at all, and then the venue block below
        // is skipped.
        Store.Event first = events.isEmpty() ? lastEventOf(p) : events.get(0);
        Store.Event priced = s.event(r.num("netevent_id", 0));
        // netevent_id chooses which event's prices are shown, but only for an event of this same
        // program; otherwise the first event is used.
        if (priced == null || priced.program != p.id) priced = first;
        ProgramModel m = new ProgramModel();
        m.NetProgram_Id = p.id;
        // Category and subcategory ids are stored as text and parsed here, so a non-numeric id
        // throws NumberFormatException.
        m.ProgramType_Id = Integer.parseInt(p.category);
        m.ProgramSubtype_Id = Integer.parseInt(p.subcategory);
        m.FavoriteCount = favoriteCount("program", p.id);
        m.WatchedCount = watchedCount("program", p.id);
        m.IsFavorite = isFavorite(u, "program", p.id);
        // IsOnWishlist always mirrors IsWatched.
        m.IsWatched = m.IsOnWishlist = isWatched(u, "program", p.id);
        m.Name = p.name;
        m.NameURL = slug(p.name);
        m.Description = p.description;
        m.ShortDescription = p.summary;
        m.Images = new ArrayList<>();
        for (String name : p.images) m.Images.add(imageModel(name));
        m.Videos = new ArrayList<>();
        m.Actors = new ArrayList<>();
        m.Creators = new ArrayList<>();
        for (Store.Cast c : p.cast) {
            Store.Person x = s.person(c.person);
            ActorModel a = new ActorModel();
            a.Actor_Id = x.id;
            a.FirstName = x.first;
            a.LastName = x.last;
            a.NameURL = slug(x.first + " " + x.last);
            // Role actor gives type 1 and a place in Actors. Any other role gives type 2 and a
            // place in Creators.
            a.ActorType_Id = c.role.equals("actor") ? 1 : 2;
            a.ActorType = c.type;
            a.SortOrder = c.order;
            a.Image_Id = x.id;
            // ImagePath is built from the person's first image name and is an empty string without
            // images.
            a.ImagePath = x.images.isEmpty() ? "" : "/img/" + x.images.get(0) + ".png";
            a.ThumbURL = firstImage(x.images);
            a.FavoriteCount = favoriteCount("actor", x.id);
            a.IsFavorite = isFavorite(u, "actor", x.id);
            a.IsWatched = isWatched(u, "actor", x.id);
            (c.role.equals("actor") ? m.Actors : m.Creators).add(a);
        }
        m.Events = new ArrayList<>();
        // Events lists upcoming events only, even when first is a past event.
        for (Store.Event e : events) m.Events.add(programEvent(e));
        m.Prices = new ArrayList<>();
        // These empty-string defaults stand when there is no event to take a venue from.
        m.VenueName = m.AuditName = m.VenueNameURL = "";
        if (first != null) {
            Store.Audit a = s.audit(first.audit);
            Store.Venue v = s.venue(a.venue);
            m.Venue_Id = v.id;
            m.NetAudit_Id = a.id;
            m.AuditName = a.name;
            m.VenueName = v.name;
            m.VenueNameURL = slug(v.name);
            m.AuditAddress = new AuditoriumAddressModel();
            m.AuditAddress.Country = v.country;
            m.AuditAddress.ZipCode = v.zip;
            m.AuditAddress.City = v.city;
            m.AuditAddress.Street = v.address;
            // Every sector's prices are listed, since availableOnly is false; compact_prices drops
            // repeated amounts.
            m.Prices = new ArrayList<>(prices(priced, false, r.bool("compact_prices")));
            // For example, prices 150, 90 and 150 give MinPrice 90 and MaxPrice 150.
            int[] range = priceRange(m.Prices);
            m.MinPriceNum = range[0];
            m.MinPrice = money(range[0]);
            m.MaxPrice = money(range[1]);
        }
        return m;
    }

    /**
     * Returns the last match in s.events iteration order, which need not be the latest date.
     */
    private Store.Event lastEventOf(Store.Program p) {
        Store.Event last = null;
        for (Store.Event e : s.events) if (e.program == p.id) last = e;
        return last;
    }

    ProgramEventModel programEvent(Store.Event e) {
        ProgramEventModel m = new ProgramEventModel();
        // Event_Id and NetEvent_Id carry the same id.
        m.Event_Id = m.NetEvent_Id = e.id;
        m.EventDate = date(e.date);
        // A fixed pattern text sent as is, not computed from what date() produced.
        m.EventDateFormat = "yyyy-MM-dd HH:mm:ss";
        // Two short forms of the event time: month.day. with trailing dot, and 24-hour
        // hours:minutes.
        m.EventDateShort1 = e.date.format(DateTimeFormatter.ofPattern("MM.dd."));
        m.EventDateShort2 = e.date.format(DateTimeFormatter.ofPattern("HH:mm"));
        m.EventStatus_Id = 1;
        m.NetAvailTextBefore = m.NetAvailTextAfter = "";
        m.NetworkAvailable = true;
        m.LastAvailableTickets = s.free(e);
        m.TicketAvailable = s.onSale(e);
        m.NetAudit_Id = String.valueOf(e.audit);
        // The arrival flag is sent as the text 1 or 0.
        m.ArrivalOrder = e.arrival ? "1" : "0";
        m.EnabledAuditViewMethods = s.audit(e.audit).view;
        return m;
    }

    /** The price list of an event's auditorium (shared with get_sector_prices). */
    List<PricesModel> prices(Store.Event e, boolean availableOnly, boolean compact) {
        // Builds one PricesModel per price of each sector of the event's auditorium, in sector
        // order and then price order.
        List<PricesModel> list = new ArrayList<>();
        Set<Integer> amounts = new LinkedHashSet<>();
        for (Store.Sector sec : s.audit(e.audit).sectors) {
            // With availableOnly, a sector with no free seats for this event is skipped whole.
            if (availableOnly && s.free(e, sec) == 0) continue;
            for (Store.Price p : sec.prices) {
                // compact keeps only the first price of each amount across all sectors. Sectors A
                // (100, 150) and B (100, 200) give A 100, A 150, B 200.
                if (compact && !amounts.add(p.price)) continue;
                PricesModel m = new PricesModel();
                // The displayed name is the price name followed by the sector name in parentheses.
                m.Name = p.name + " (" + sec.name + ")";
                m.Price = p.price;
                m.PriceCat_Id = p.id;
                m.PriceString = money(p.price);
                m.Sector_Id = sec.id;
                list.add(m);
            }
        }
        return list;
    }

    /** By ServerName (any case), its URL name, or a numeric Venue_Id. */
    Store.Venue findVenue(String key) {
        // A null key gives null. Otherwise the trimmed key is compared, and the first venue in
        // s.venues order that matches wins.
        if (key == null) return null;
        for (Store.Venue v : s.venues) {
            if (v.name.equalsIgnoreCase(key.trim()) || slug(v.name).equals(key.trim()) || String.valueOf(v.id).equals(key.trim())) return v;
        }
        return null;
    }

    VenueDetailModel venue(Req r) {
        Store.User u = userOrNull(r);
        // Because findVenue is used, venue_name may be a name, a URL name or a numeric id.
        Store.Venue v = findVenue(r.str("venue_name"));
        if (v == null) throw new ApiError(5520, "no such venue");
        VenueDetailModel m = new VenueDetailModel();
        m.images = new ArrayList<>();
        m.originalImages = new ArrayList<>();
        for (String name : v.images) {
            // images and originalImages receive the same img() text for each name.
            m.images.add(img(name));
            m.originalImages.add(img(name));
        }
        m.imageLarge = firstImage(v.images);
        m.Venue_Id = String.valueOf(v.id);
        m.ServerName = v.name;
        m.description = v.description;
        m.Zip = v.zip;
        m.Address = v.address;
        m.City = v.city;
        m.Country = v.country;
        m.Phone = v.phone;
        m.Email = v.email;
        m.Website = page("venue-" + v.id);
        m.Owner = String.valueOf(v.ticketissuer);
        m.Creator = "";
        m.Custom = m.Flags = "";
        m.SystemType = "1";
        // LastMod is midnight today, not a stored modification time.
        m.LastMod = date(LocalDate.now().atStartOfDay());
        m.Lat = (float) v.lat;
        m.Lng = (float) v.lng;
        m.map = "LatLng(" + v.lat + "," + v.lng + ")";
        m.IsFavorite = isFavorite(u, "venue", v.id);
        m.IsWatched = isWatched(u, "venue", v.id);
        m.FavoriteCount = favoriteCount("venue", v.id);
        m.WatchedCount = watchedCount("venue", v.id);
        return m;
    }

    PersonModel person(Req r) {
        // A missing person_id reads as 0.
        Store.Person x = s.person(r.num("person_id", 0));
        if (x == null) throw new ApiError(5520, "no such person");
        return personModel(x, userOrNull(r));
    }

    PersonModel personModel(Store.Person x, Store.User u) {
        PersonModel m = new PersonModel();
        m.Actor_Id = String.valueOf(x.id);
        m.FirstName = x.first;
        m.LastName = x.last;
        m.name_url = slug(x.first + " " + x.last);
        m.url = page("person-" + x.id);
        // default_image is built from the first image and is null without images.
        m.default_image = x.images.isEmpty() ? null : imageMain(x.images.get(0), "Actor_Id", x.id);
        m.images = new ArrayList<>();
        for (String name : x.images) m.images.add(imageModel(name));
        m.Birth = x.birth == null ? "" : x.birth;
        m.info = x.info;
        // Tags are stripped with a regex, and then the text is cut to 80 characters plus "...". A
        // 100-character text gives 83 characters, while 80 or fewer stay unchanged.
        String text = x.info.replaceAll("<[^>]*>", "");
        m.info_limited = text.length() > 80 ? text.substring(0, 80) + "..." : text;
        m.Flags = m.Creator = m.Owner = "";
        m.SystemType = "1";
        m.LastMod = date(LocalDate.now().atStartOfDay());
        m.actual_programs = new ArrayList<>();
        m.past_programs = new ArrayList<>();
        // Each cast entry naming this person adds one entry, so two roles in one program list that
        // program twice.
        for (Store.Program p : s.programs) {
            for (Store.Cast c : p.cast) {
                if (c.person != x.id) continue;
                // An entry goes to past_programs when its program has no upcoming events, and to
                // actual_programs otherwise.
                PersonProgramModel pp = new PersonProgramModel();
                pp.NetProgram_Id = p.id;
                pp.Name = p.name;
                pp.ConnType = c.role;
                pp.ConnectionComment = c.type;
                (upcomingOf(p).isEmpty() ? m.past_programs : m.actual_programs).add(pp);
            }
        }
        m.FavoriteCount = favoriteCount("actor", x.id);
        m.WatchedCount = watchedCount("actor", x.id);
        m.IsFavorite = isFavorite(u, "actor", x.id);
        m.IsWatched = isWatched(u, "actor", x.id);
        return m;
    }

    /** The lowest and the highest price, both 0 without prices. */
    static int[] priceRange(List<PricesModel> prices) {
        // Starting at Integer.MAX_VALUE lets the first price set min. An empty list gives {0, 0}
        // through the isEmpty check below.
        int min = Integer.MAX_VALUE, max = 0;
        for (PricesModel p : prices) {
            min = Math.min(min, p.Price);
            max = Math.max(max, p.Price);
        }
        return new int[]{prices.isEmpty() ? 0 : min, max};
    }

    // ---- categories, cities, venues

    CategoryContainerModel categories(Req r) {
        // hide_empty drops subcategories without upcoming events, and then categories whose kept
        // subcategories count none.
        boolean hideEmpty = r.bool("hide_empty");
        CategoryContainerModel c = new CategoryContainerModel();
        int order = 0;
        for (Store.Category cat : s.categories) {
            CategoryModel m = new CategoryModel();
            m.id = cat.id;
            m.name = cat.name;
            m.name_url = slug(cat.name);
            // The order numbers are taken before the hide checks, so a hidden entry leaves a gap.
            // Categories 1, 2, 3 with the second hidden keep orders 1 and 3.
            m.sortOrder = ++order;
            m.sub_categories = new LinkedHashMap<>();
            int subOrder = 0;
            for (Store.Sub sub : cat.subs) {
                SubCategoryModel sm = new SubCategoryModel();
                sm.id = sub.id;
                sm.name = sub.name;
                sm.name_url = slug(sub.name);
                sm.sortOrder = ++subOrder;
                sm.parent_id = cat.id;
                sm.SystemType = 1;
                // Counts upcoming events whose program's subcategory id equals this one as text.
                // Events whose subcategory is not listed under any category are counted nowhere.
                for (Store.Event e : s.upcoming()) if (sub.id.equals(s.program(e.program).subcategory)) sm.cnt++;
                if (hideEmpty && sm.cnt == 0) continue;
                m.sub_categories.put(sub.id, sm);
                // The category count is the sum of its kept subcategories, not a separate count of
                // events.
                m.cnt += sm.cnt;
            }
            if (hideEmpty && m.cnt == 0) continue;
            c.put(cat.id, m);
        }
        return c;
    }

    CityContainerModel cities(Req r) {
        // Absent type and subtype filters are null and skip their checks.
        String type = r.str("programType_id"), subtype = r.str("programSubType_id");
        CityContainerModel c = new CityContainerModel();
        int order = 0;
        for (Store.City city : s.cities) {
            CityModel m = new CityModel();
            m.id = city.id;
            m.name = city.name;
            m.name_url = slug(city.name);
            m.sortOrder = ++order;
            m.sortOrderFixed = city.fixed;
            m.fixed = city.fixed != 0;
            m.lat = String.valueOf(city.lat);
            m.lng = String.valueOf(city.lng);
            for (Store.Event e : s.upcoming()) {
                Store.Program p = s.program(e.program);
                // The venue city must equal the city name exactly, case included, unlike
                // eventList's case-insensitive match.
                if (!s.venueOf(e).city.equals(city.name)) continue;
                if (type != null && !type.equals(p.category)) continue;
                if (subtype != null && !subtype.equals(p.subcategory)) continue;
                m.cnt++;
            }
            // A city without events is dropped only when a type or subtype filter was given; with
            // no filter every city is returned, even with cnt 0.
            if ((type != null || subtype != null) && m.cnt == 0) continue;
            c.put(String.valueOf(city.id), m);
        }
        return c;
    }

    VenueContainerModel venueList(Req r) {
        Store.User u = userOrNull(r);
        String city = r.str("city");
        List<Store.Venue> list = new ArrayList<>();
        // A missing or blank city keeps every venue. Otherwise the trimmed city is compared
        // ignoring case.
        for (Store.Venue v : s.venues) if (city == null || city.trim().isEmpty() || v.city.equalsIgnoreCase(city.trim())) list.add(v);
        // Sorts by lower-cased name under Locale.ROOT. Without order_by_name, s.venues order
        // stays.
        if (r.bool("order_by_name")) list.sort(Comparator.comparing(v -> v.name.toLowerCase(Locale.ROOT)));
        // A LinkedHashMap keeps insertion order, so the map order matches sortOrder.
        HashMap<String, VenueModel> map = new LinkedHashMap<>();
        for (Store.Venue v : list) {
            VenueModel m = new VenueModel();
            m.id = v.id;
            m.name = v.name;
            m.name_url = slug(v.name);
            m.city = v.city;
            m.country = v.country;
            m.zip = v.zip;
            m.address = v.address;
            m.lat = (float) v.lat;
            m.lng = (float) v.lng;
            m.fixed = v.fixed != 0;
            m.sortOrderFixed = v.fixed;
            // put comes last in the loop, so map.size() + 1 is this venue's 1-based position.
            m.sortOrder = map.size() + 1;
            m.SystemType = 1;
            m.images = new ArrayList<>();
            m.originalImages = new ArrayList<>();
            for (String name : v.images) {
                m.images.add(img(name));
                m.originalImages.add(img(name));
            }
            m.imageLarge = firstImage(v.images);
            // Venues are compared by identity, so venueOf must return the same Store object.
            for (Store.Event e : s.upcoming()) if (s.venueOf(e) == v) m.cnt++;
            m.IsFavorite = isFavorite(u, "venue", v.id);
            m.IsWatched = isWatched(u, "venue", v.id);
            m.FavoriteCount = favoriteCount("venue", v.id);
            m.WatchedCount = watchedCount("venue", v.id);
            map.put(String.valueOf(v.id), m);
        }
        VenueContainerModel c = new VenueContainerModel();
        c.put("venue_list", map);
        return c;
    }

    // ---- news, promotion, languages, short links

    /** The news of one section (slider, capital, normal) that are shown today. */
    NewsContainerModel news(Req r, String section) {
        // img_width and img_height are optional, and 0 means not requested.
        int width = r.num("img_width", 0), height = r.num("img_height", 0);
        LocalDate today = LocalDate.now(), day0 = s.day0;
        NewsContainerModel c = new NewsContainerModel();
        int position = 0;
        for (Store.News n : s.news) {
            if (!n.section.equals(section)) continue;
            // from and to are day offsets from s.day0, with both ends inclusive. from 0 and to 2
            // show the item on day0 and the two days after it.
            if (today.isBefore(day0.plusDays(n.from)) || today.isAfter(day0.plusDays(n.to))) continue;
            NewsModel m = new NewsModel();
            m.News_Id = n.id;
            m.NetProgram_Id = n.program;
            m.type = n.type;
            m.search = n.search == null ? "" : n.search;
            m.venue = n.venue == null ? "" : n.venue;
            m.Link = n.link == null ? "" : n.link.replace("{base}", base);
            m.Date_From = date(day0.plusDays(n.from).atStartOfDay());
            // Date_To is the last second of the final day.
            m.Date_To = date(day0.plusDays(n.to).atTime(23, 59, 59));
            m.Image = img(n.image);
            m.Image_Small = img(n.image) + "/w320";
            m.Image_Retina = img(n.image) + "/w1280";
            m.ProgramPageChance = "0";
            m.Visible = m.Approved = 1;
            // slider gives list 1 and capital gives 2; any other section gives 3.
            m.List = section.equals("slider") ? 1 : section.equals("capital") ? 2 : 3;
            // Position counts only the news items shown today, from 1.
            m.Position = ++position;
            // Program type ids are filled only when the item links a program, meaning an id above
            // 0.
            if (n.program > 0) {
                Store.Program p = s.program(n.program);
                m.ProgramType_Id = Integer.parseInt(p.category);
                m.ProgramSubtype_Id = Integer.parseInt(p.subcategory);
            }
            m.translations = new LinkedHashMap<>();
            // Translation ids are n.id * 10 plus a running number, so news 7 with two languages
            // gives 71 and 72.
            int tid = n.id * 10;
            for (String lang : n.translations.keySet()) {
                TranslationModel t = new TranslationModel();
                t.News_Translations_Id = ++tid;
                t.Lang = lang;
                t.Title = n.translations.get(lang).get("title");
                t.Subtitle = n.translations.get(lang).get("subtitle");
                t.Content = n.translations.get(lang).get("content");
                m.translations.put(lang, t);
            }
            m.images = new LinkedHashMap<>();
            m.images.put("normal", size(640, 360, m.Image));
            m.images.put("small", size(320, 180, m.Image_Small));
            m.images.put("retina", size(1280, 720, m.Image_Retina));
            // Without a height the 16:9 height is computed in integers: width 500 gives 500 * 9 /
            // 16 = 281.
            if (width > 0) m.images.put("requested", size(width, height > 0 ? height : width * 9 / 16, img(n.image) + "/w" + width));
            c.put(String.valueOf(n.id), m);
        }
        return c;
    }

    private static ImageWithSizeModel size(int w, int h, String src) {
        ImageWithSizeModel m = new ImageWithSizeModel();
        m.width = w;
        m.height = h;
        m.src = src;
        return m;
    }

    /** The promotion; items of a venue come nearest first when the device sends a location. */
    PromotionModel promotion(Req r) {
        // lat and lng both 0 count as no location, and the order below is not changed.
        final double lat = r.dbl("lat"), lng = r.dbl("lng");
        Store.Promotion p = s.promotion;
        PromotionModel m = new PromotionModel();
        m.Id = p.id;
        m.Name = p.name;
        m.DisplayName = p.displayName;
        m.Icon = img(p.icon);
        m.Items = new ArrayList<>();
        for (Store.PromoItem it : p.items) {
            PromotionContent c = new PromotionContent(null);
            c.PB_Id = String.valueOf(it.id);
            c.ItemType = it.type;
            c.Item_Id = it.item == null ? "" : it.item;
            // Absent issuer, item and subtitle become "0", "" and "" so the fields are never null.
            c.TicketIssuer_Id = it.ticketissuer == null ? "0" : it.ticketissuer;
            c.Subtitle = it.subtitle == null ? "" : it.subtitle;
            c.Title = it.title;
            c.Image = "";
            if (it.type.equals("html")) {
                c.HtmlContent = it.html.replace("{base}", base);
                // A missing item title falls back to the promotion's display name for html, or to
                // the referenced item's name for the other types.
                if (c.Title == null) c.Title = p.displayName;
            } else if (it.type.equals("program")) {
                // Program and actor items hold numeric ids that are parsed here. Venue items go
                // through findVenue, so they may be names, URL names or ids.
                Store.Program x = s.program(Integer.parseInt(it.item));
                if (c.Title == null) c.Title = x.name;
                c.Image = firstImage(x.images);
            } else if (it.type.equals("venue")) {
                Store.Venue x = findVenue(it.item);
                if (c.Title == null) c.Title = x.name;
                c.Image = firstImage(x.images);
            } else if (it.type.equals("actor")) {
                Store.Person x = s.person(Integer.parseInt(it.item));
                if (c.Title == null) c.Title = x.first + " " + x.last;
                c.Image = firstImage(x.images);
            }
            m.Items.add(c);
        }
        if (lat != 0 || lng != 0) {
            // List.sort is stable, and every non-venue item scores Integer.MAX_VALUE. Those items
            // therefore keep their order after all venues, which come nearest first.
            m.Items.sort(Comparator.comparingInt(c -> {
                Store.Venue v = c.ItemType.equals("venue") ? findVenue(c.Item_Id) : null;
                return v == null ? Integer.MAX_VALUE : distance(lat, lng, v.lat, v.lng);
            }));
        }
        return m;
    }

    LanguagesModel languages() {
        LanguagesModel m = new LanguagesModel();
        m.Languages = new ArrayList<>();
        for (Store.Language l : s.languages) {
            LanguageModel x = new LanguageModel();
            x.LanguageCode = l.code;
            x.LanguageName = l.name;
            x.LanguageDisplayName = l.display;
            m.Languages.add(x);
        }
        return m;
    }

    ShortlinkDataModel shortlink(Req r) {
        String code = r.str("shortlink");
        for (Store.Shortlink l : s.shortlinks) {
            // The code is trimmed, and a missing code is compared as an empty string.
            if (!l.code.equals(code == null ? "" : code.trim())) continue;
            ShortlinkDataModel m = new ShortlinkDataModel();
            m.ItemType = l.type;
            m.Item_Id = l.id;
            // Type NetProgram_Id gives a program page and Venue_Id a venue page. Any other type
            // gives a person page.
            m.OriginalURL = page((l.type.equals("NetProgram_Id") ? "program-" : l.type.equals("Venue_Id") ? "venue-" : "person-") + l.id);
            return m;
        }
        throw new ApiError(5520, "unknown short link");
    }

    // ---- search

    /**
     * q (any case, substring) across programs, events, people and venues, and a venue's id finds
     * its programs and events, as get_venue takes it; type picks one group
     * (the others stay empty); ticketissuer_id above 0 keeps that issuer's venues and their events.
     */
    SearchModel search(Req r) {
        Store.User u = userOrNull(r);
        // A missing q becomes "", and every non-null text contains "", so an empty query matches
        // everything the issuer filter keeps.
        String q = r.str("q") == null ? "" : r.str("q").trim().toLowerCase(Locale.ROOT);
        String type = r.str("type") == null ? "all" : r.str("type");
        // A perpage of -1 means no page limit.
        int perPage = r.num("perpage", -1), issuer = r.num("ticketissuer_id", 0);

        List<EventModel> programs = new ArrayList<>(), events = new ArrayList<>();
        List<PersonModel> people = new ArrayList<>();
        List<VenueContentModel> venues = new ArrayList<>();
        Set<Integer> programIds = new LinkedHashSet<>();
        for (Store.Event e : s.upcoming()) {
            Store.Program p = s.program(e.program);
            Store.Venue v = s.venueOf(e);
            // The issuer filter runs before any text matching.
            if (issuer > 0 && v.ticketissuer != issuer) continue;
            boolean programHit = hit(q, p.name, p.summary);
            // An event matches on its program's name or summary, its venue's name or city, or q
            // equal to the venue id.
            if (programHit || hit(q, v.name, v.city) || q.equals(String.valueOf(v.id))) {
                events.add(eventModel(e, u));
                // programs gets only the first matching event of each program, built as a separate
                // model so the two lists never share objects.
                if (programIds.add(p.id)) programs.add(eventModel(e, u));
            }
        }
        for (Store.Person x : s.people) {
            // Both name orders are tried, so "smith jo" and "jo smith" both find a person named Jo
            // Smith.
            if (!hit(q, x.first + " " + x.last, x.last + " " + x.first)) continue;
            // With an issuer, a person is kept only if cast in an upcoming event at that issuer's
            // venues.
            if (issuer > 0 && !performsFor(x, issuer)) continue;
            people.add(personModel(x, u));
        }
        for (Store.Venue v : s.venues) {
            if (issuer > 0 && v.ticketissuer != issuer) continue;
            // Venues match by name or city only; here a venue id in q does not match.
            if (hit(q, v.name, v.city)) venues.add(venueContent(v, u));
        }
        SearchModel m = new SearchModel();
        m.program = new SearchProgramEventDataModel();
        m.event = new SearchProgramEventDataModel();
        m.person = new SearchActorDataModel();
        m.venue = new SearchVenueDataModel();
        boolean all = type.equals("all");
        // A group is filled only when type is all or names that group. Other groups get empty
        // lists and itemcount 0, so an unknown type returns every group empty.
        m.program.items = page(all || type.equals("program") ? programs : new ArrayList<EventModel>(), perPage);
        m.program.itemcount = all || type.equals("program") ? programs.size() : 0;
        // itemcount and pagecount describe the total, even though items holds only the first page.
        m.program.pagecount = pages(m.program.itemcount, perPage);
        m.event.items = page(all || type.equals("event") ? events : new ArrayList<EventModel>(), perPage);
        m.event.itemcount = all || type.equals("event") ? events.size() : 0;
        m.event.pagecount = pages(m.event.itemcount, perPage);
        m.person.items = page(all || type.equals("person") ? people : new ArrayList<PersonModel>(), perPage);
        m.person.itemcount = all || type.equals("person") ? people.size() : 0;
        m.person.pagecount = pages(m.person.itemcount, perPage);
        m.venue.items = page(all || type.equals("venue") ? venues : new ArrayList<VenueContentModel>(), perPage);
        m.venue.itemcount = all || type.equals("venue") ? venues.size() : 0;
        m.venue.pagecount = pages(m.venue.itemcount, perPage);
        return m;
    }

    private static boolean hit(String q, String... texts) {
        // Null texts are skipped, and q must already be lower-cased.
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private boolean performsFor(Store.Person x, int issuer) {
        for (Store.Event e : s.upcoming()) {
            if (s.venueOf(e).ticketissuer != issuer) continue;
            // Returns at the first upcoming event at the issuer's venues whose program casts this
            // person.
            for (Store.Cast c : s.program(e.program).cast) if (c.person == x.id) return true;
        }
        return false;
    }

    private static <T> List<T> page(List<T> list, int perPage) {
        // Only the first page is ever returned. 25 items with perPage 10 give a copy of the first
        // 10; otherwise the same list object comes back.
        return perPage > 0 && list.size() > perPage ? new ArrayList<>(list.subList(0, perPage)) : list;
    }

    private static int pages(int count, int perPage) {
        // Ceiling division: 25 items at 10 per page give 3 pages, no limit gives 1, and no items
        // give 0.
        return count == 0 ? 0 : perPage > 0 ? (count + perPage - 1) / perPage : 1;
    }

    VenueContentModel venueContent(Store.Venue v, Store.User u) {
        VenueContentModel m = new VenueContentModel();
        m.Venue_Id = String.valueOf(v.id);
        m.ServerName = v.name;
        m.name_url = slug(v.name);
        m.url = page("venue-" + v.id);
        m.Country = v.country;
        m.City = v.city;
        m.Zip = v.zip;
        m.Address = v.address;
        // CoordX holds the latitude and CoordY the longitude.
        m.CoordX = String.valueOf(v.lat);
        m.CoordY = String.valueOf(v.lng);
        // Website and url are the same page text.
        m.Website = page("venue-" + v.id);
        m.Email = v.email;
        m.Phone = v.phone;
        m.Owner = v.ticketissuer;
        m.Custom = m.Flags = "";
        m.SystemType = "1";
        m.LastMod = date(LocalDate.now().atStartOfDay());
        m.images = new ArrayList<>();
        for (String name : v.images) m.images.add(imageMain(name, "Venue_Id", v.id));
        // default_image is the first of the images list itself, and null when the venue has none.
        m.default_image = m.images.isEmpty() ? null : m.images.get(0);
        // sortOrder is the venue id, not a position in any list.
        m.sortOrder = v.id;
        m.IsFavorite = isFavorite(u, "venue", v.id);
        m.IsWatched = isWatched(u, "venue", v.id);
        m.FavoriteCount = favoriteCount("venue", v.id);
        return m;
    }
}

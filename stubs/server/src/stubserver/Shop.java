package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrevik.imp.datamodels.audit.FreeTicketsModel;
import com.obrevik.imp.datamodels.audit.SeatModel;
import com.obrevik.imp.datamodels.purchase.AuditModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.BasketArrayModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemModel;
import com.obrevik.imp.datamodels.purchase.DeliveryMethodsModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.PaymentMethods;
import com.obrevik.imp.datamodels.purchase.SectorModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.ticket.BasketTicket;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ProgramInfo;
import com.obrevik.imp.datamodels.ticket.Programs;
import com.obrevik.imp.datamodels.ticket.Tickets;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Seat maps, prices, baskets, transactions and the payment page, issued tickets. */
class Shop extends Api {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Catalogue catalogue;

    Shop(Store s, String base, Catalogue catalogue) {
        super(s, base);
        this.catalogue = catalogue;
    }

    private Store.Event event(Req r) {
        Store.Event e = s.event(r.num("netevent_id", 0));
        if (e == null) throw new ApiError(5520, "no such event");
        return e;
    }

    // ---- prices and the seat map

    SectorPricesModel sectorPrices(Req r) {
        SectorPricesModel m = new SectorPricesModel();
        m.Prices = catalogue.prices(event(r), r.bool("available_only"), r.bool("compact_prices"));
        int[] range = Catalogue.priceRange(m.Prices);
        m.MinPriceNum = range[0];
        m.MinPrice = money(range[0]);
        m.Maxprice = money(range[1]);
        return m;
    }

    String mapUrl(Store.Audit a, String what) { return base + "/map/" + a.id + "/" + what + ".txt"; }

    /** The map texts' URLs and each sector's free tickets for the event. */
    AuditModel audit(Req r) {
        Store.Event e = s.event(r.num("netevent_id", 0));
        Store.Audit a = e != null ? s.audit(e.audit) : s.audit(r.num("netaudit_id", 0));
        if (a == null) throw new ApiError(5520, "no such auditorium");
        AuditModel m = new AuditModel();
        m.SeatMapURL = mapUrl(a, "all");
        m.SectorMapURL = mapUrl(a, "sectors");
        m.Sectors = new ArrayList<>();
        for (Store.Sector sec : a.sectors) {
            SectorModel x = new SectorModel();
            x.Sector_Id = sec.id;
            x.SectorName = sec.name;
            x.ArrivalOrder = sec.arrival;
            x.AvailableTicket = e == null ? 0 : s.free(e, sec);
            x.SeatMapURL = mapUrl(a, "sector/" + sec.id);
            m.Sectors.add(x);
        }
        return m;
    }

    /**
     * A map text (lines r:/s:, each shape as triangles): "all" (sold-by-seat sectors as their
     * seats, the others as areas), "sectors" (every sector as an area), "sector/<id>" (its seats).
     * Null when there is no such map.
     */
    String mapText(int auditId, String what) {
        Store.Audit a = s.audit(auditId);
        if (a == null) return null;
        StringBuilder out = new StringBuilder();
        for (Store.Sector sec : a.sectors) {
            boolean seats = !sec.arrival && (what.equals("all") || what.equals("sector/" + sec.id));
            if (seats) {
                for (int row = 1; row <= sec.rows; row++) {
                    for (int no = 1; no <= sec.seats; no++) {
                        int x = sec.x + (no - 1) * 100 + 10, y = sec.y + (row - 1) * 100 + 10;
                        out.append("s:").append(sec.seatId(row, no)).append(";R").append(row).append(" S").append(no)
                                .append(rect(x, y, x + 80, y + 80)).append('\n');
                    }
                }
            } else if (what.equals("sectors") || what.equals("all") || what.equals("sector/" + sec.id)) {
                int w = sec.arrival ? sec.w : sec.seats * 100, h = sec.arrival ? sec.h : sec.rows * 100;
                out.append("r:").append(sec.id).append(';').append(sec.name).append(rect(sec.x, sec.y, sec.x + w, sec.y + h)).append('\n');
            }
        }
        return out.length() == 0 ? null : out.toString();
    }

    /** A rectangle as two triangles: ";x;y" six times. */
    private static String rect(int x0, int y0, int x1, int y1) {
        int[] v = {x0, y0, x1, y0, x1, y1, x0, y0, x1, y1, x0, y1};
        StringBuilder b = new StringBuilder();
        for (int c : v) b.append(';').append(c);
        return b.toString();
    }

    FreeTicketsModel freeTickets(Req r) {
        Store.Event e = event(r);
        int only = r.num("sector_id", 0);
        FreeTicketsModel m = new FreeTicketsModel();
        m.CurrencyInfo = currency();
        m.Tickets = new ArrayList<>();
        for (Store.Sector sec : s.audit(e.audit).sectors) {
            if (sec.arrival || (only > 0 && sec.id != only)) continue;
            for (int row = 1; row <= sec.rows; row++) {
                for (int no = 1; no <= sec.seats; no++) {
                    int seat = sec.seatId(row, no);
                    if (s.seatTaken(e.id, seat)) continue;
                    SeatModel x = new SeatModel();
                    x.Ticket_Id = x.Seat_Id = seat;
                    x.Sector_Id = sec.id;
                    x.Row_Id = sec.id * 10 + row;
                    x.RowNameText = String.valueOf(row);
                    x.NameText = String.valueOf(no);
                    x.Price = sec.prices.get(0).price;
                    x.AbsPosX = sec.x + (no - 1) * 100 + 10;
                    x.AbsPosY = sec.y + (row - 1) * 100 + 10;
                    x.Status_Id = 1;
                    x.ColorR = sec.color[0];
                    x.ColorG = sec.color[1];
                    x.ColorB = sec.color[2];
                    m.Tickets.add(x);
                }
            }
        }
        return m;
    }

    // ---- baskets

    /** The basket to add to: the given one while it lives, else a new one (changed[0] when one was given). */
    private Store.Basket basketToFill(Req r, boolean[] changed) {
        String id = r.str("basket_id");
        Store.Basket b = id == null || id.trim().isEmpty() ? null : s.baskets.get(id.trim());
        if (b != null && b.txn != null && b.txn.status == 1) throw new ApiError(5575, "a payment of this basket is in progress");
        if (b == null || b.closed) {
            changed[0] = id != null && !id.trim().isEmpty();
            b = new Store.Basket();
            b.id = new BigInteger(96, RANDOM).toString(36);
            b.expires = System.currentTimeMillis() + s.shop.basketMinutes * 60000L;
            s.baskets.put(b.id, b);
        }
        return b;
    }

    /** The named basket: 5571 without basket_id, 5572 for "", 5651 for an unknown one. */
    private Store.Basket basket(Req r) {
        if (!r.has("basket_id")) throw new ApiError(5571, "basket_id missing");
        String id = r.str("basket_id").trim();
        if (id.isEmpty()) throw new ApiError(5572, "the basket is empty");
        Store.Basket b = s.baskets.get(id);
        if (b == null) throw new ApiError(5651, "no such basket");
        return b;
    }

    private Store.Basket liveBasket(Req r) {
        Store.Basket b = basket(r);
        if (b.closed) throw new ApiError(5572, b.txn != null ? "the basket's payment has ended" : "the basket has expired");
        if (b.items.isEmpty()) throw new ApiError(5572, "the basket is empty");
        return b;
    }

    private Store.Item item(Store.Event e, Store.Sector sec, int seat, int price) {
        Store.Item i = new Store.Item();
        i.id = s.nextId++;
        i.event = e.id;
        i.sector = sec.id;
        i.seat = seat;
        i.price = price;
        return i;
    }

    /** Quantities per price; sold-by-seat sectors get the best free seats. All or nothing. */
    TicketToBasketModel addTickets(Req r) {
        Store.Event e = event(r);
        if (!s.onSale(e)) throw new ApiError(5574, "no tickets are on sale for this event");
        Store.Audit a = s.audit(e.audit);
        List<Store.Item> items = new ArrayList<>();
        if (r.o.get("ticket_array") != null && r.o.get("ticket_array").isJsonArray()) {
            for (JsonElement el : r.o.getAsJsonArray("ticket_array")) {
                Req t = new Req(el.isJsonObject() ? el.getAsJsonObject() : new JsonObject());
                int quantity = t.num("quantity", 0);
                if (quantity == 0) continue;
                Store.Sector sec = s.sector(t.num("sector_id", 0));
                if (sec == null || sec.audit != a) throw new ApiError(5580, "no such sector at this event");
                Store.Price price = sec.price(t.num("pricecat_id", 0));
                if (price == null || quantity < 0) throw new ApiError(5580, "no such price in sector " + sec.id);
                int taken = 0;
                for (Store.Item i : items) if (i.sector == sec.id) taken++;
                if (s.free(e, sec) - taken < quantity) throw new ApiError(5574, "not enough free tickets in " + sec.name);
                for (int row = 1; row <= sec.rows && quantity > 0; row++) {
                    for (int no = 1; no <= sec.seats && quantity > 0; no++) {
                        int seat = sec.seatId(row, no);
                        boolean inRequest = false;
                        for (Store.Item i : items) inRequest |= i.seat == seat;
                        if (sec.arrival || inRequest || s.seatTaken(e.id, seat)) continue;
                        items.add(item(e, sec, seat, price.id));
                        quantity--;
                    }
                }
                for (; quantity > 0; quantity--) items.add(item(e, sec, 0, price.id));
            }
        }
        if (items.isEmpty()) throw new ApiError(5580, "no tickets requested");
        boolean[] changed = {false};
        Store.Basket b = basketToFill(r, changed);
        b.items.addAll(items);
        TicketToBasketModel m = new TicketToBasketModel();
        m.all_successful = true;
        m.basket_id = b.id;
        m.basket_id_changed = changed[0];
        return m;
    }

    /** One seat in (action add) or out (remove) of the basket. */
    AuditTicketInBasketModel seatInBasket(Req r) {
        Store.Event e = event(r);
        int seat = r.num("seat_id", 0) > 0 ? r.num("seat_id", 0) : r.num("ticket_id", 0);
        Store.Sector sec = null;
        for (Store.Sector x : s.audit(e.audit).sectors) if (x.hasSeat(seat)) sec = x;
        if (sec == null) throw new ApiError(5580, "no such seat at this event");
        AuditTicketInBasketModel m = new AuditTicketInBasketModel();
        if ("remove".equals(r.str("action"))) {
            Store.Basket b = liveBasket(r);
            if (b.txn != null && b.txn.status == 1) throw new ApiError(5575, "a payment of this basket is in progress");
            boolean removed = b.items.removeIf(i -> i.event == e.id && i.seat == seat);
            if (!removed) throw new ApiError(5580, "this seat is not in the basket");
            m.basket_id = b.id;
            m.status_id = 0;
        } else if ("add".equals(r.str("action"))) {
            if (!s.onSale(e)) throw new ApiError(5574, "no tickets are on sale for this event");
            if (s.seatTaken(e.id, seat)) throw new ApiError(5573, "this seat is not free");
            boolean[] changed = {false};
            Store.Basket b = basketToFill(r, changed);
            b.items.add(item(e, sec, seat, sec.prices.get(0).id));
            m.basket_id = b.id;
            m.basket_id_changed = changed[0];
            m.status_id = 1;
        } else {
            throw new ApiError(5580, "action must be add or remove");
        }
        m.successful = true;
        return m;
    }

    /** Tickets grouped by the event's NetProgram_Id and keyed by item id; an expired basket answers 5572. */
    GetBasketModel getBasket(Req r) {
        Store.Basket b = liveBasket(r);
        String paymentId = r.str("payment_option"), deliveryId = r.str("delivery_option");
        Store.Method payment = method(s.shop.paymentMethods, paymentId), delivery = method(s.shop.deliveryMethods, deliveryId);
        GetBasketModel m = new GetBasketModel();
        m.basket_id = b.id;
        m.basket_time = (int) Math.max(0, (b.expires - System.currentTimeMillis()) / 1000);
        m.allow_mixed_basket = true;
        m.in_processing = b.txn != null && b.txn.status == 1;
        m.basket_array = new LinkedHashMap<>();
        int total = 0, min = Integer.MAX_VALUE;
        for (Store.Item i : b.items) {
            Store.Event e = s.event(i.event);
            Store.Program p = s.program(e.program);
            Store.Venue v = s.venueOf(e);
            BasketArrayModel group = m.basket_array.get(p.id);
            if (group == null) {
                group = new BasketArrayModel();
                group.basketItemId = p.id;
                group.name = p.name;
                group.safe_name = slug(p.name);
                group.image_url = firstImage(p.images);
                group.location = v.name + ", " + v.city;
                group.url = page("program-" + p.id);
                group.venue_url = page("venue-" + v.id);
                group.tickets = new LinkedHashMap<>();
                m.basket_array.put(p.id, group);
            }
            BasketTicket t = basketTicket(i);
            group.tickets.put(i.id, t);
            total += t.price_total_num;
            min = Math.min(min, (int) ts(e.date));
        }
        total += delivery.price;
        m.price_total_sum_num = total;
        m.price_total_sum = money(total);
        m.product_count = b.items.size();
        m.productid = "";
        m.min_event_date = min;
        m.payment_method_id = payment.id;
        m.payment_methods = new LinkedHashMap<>();
        for (Store.Method x : s.shop.paymentMethods) {
            PaymentMethods pm = new PaymentMethods();
            pm.id = x.id;
            pm.name = x.name;
            pm.description = x.description;
            pm.merchant_id = x.merchant;
            pm.enabled = true;
            pm.icon = img("pay-" + x.id);
            pm.paypath = base + "/pay";
            m.payment_methods.put(x.id, pm);
        }
        m.payment_methods_imgurl = base + "/img";
        m.delivery_methods = new LinkedHashMap<>();
        for (Store.Method x : s.shop.deliveryMethods) {
            DeliveryMethodsModel dm = new DeliveryMethodsModel();
            dm.id = x.id;
            dm.name = x.name;
            dm.description = x.description;
            dm.price = x.price;
            m.delivery_methods.put(x.id, dm);
        }
        m.init_delivery_id = delivery.id;
        m.init_delivery_name = delivery.name;
        m.init_delivery_price = money(delivery.price);
        m.is_homogene = m.basket_array.size() == 1;
        return m;
    }

    /** The method with this id; the first one when none is given; 5580 for an unknown one. */
    private static Store.Method method(List<Store.Method> list, String id) {
        if (id == null || id.trim().isEmpty()) return list.get(0);
        for (Store.Method x : list) if (x.id.equals(id.trim())) return x;
        throw new ApiError(5580, "unknown method: " + id);
    }

    private BasketTicket basketTicket(Store.Item i) {
        Store.Event e = s.event(i.event);
        Store.Program p = s.program(e.program);
        Store.Audit a = s.audit(e.audit);
        Store.Venue v = s.venue(a.venue);
        Store.Sector sec = s.sector(i.sector);
        Store.Price price = sec.price(i.price);
        int charge = s.shop.serviceCharge;
        BasketTicket t = new BasketTicket();
        t.basketItemId = i.id;
        t.netevent_id = e.id;
        t.venue_id = String.valueOf(v.id);
        t.ownerid = String.valueOf(v.ticketissuer);
        t.date = t.eventdate = date(e.date);
        t.eventdatets = (int) ts(e.date);
        t.sector_id = String.valueOf(sec.id);
        t.sectorname = sec.name;
        t.productid = String.valueOf(i.id);
        t.itemtypeid = "1";
        t.productvat = "27";
        t.auditid = String.valueOf(a.id);
        t.auditname = t.eventauditname = a.name;
        t.serverprogramname = t.title = p.name;
        t.venuename = t.eventvenuename = v.name;
        t.seat_id = i.seat;
        t.rowid = i.seat == 0 ? "0" : String.valueOf(sec.id * 10 + sec.row(i.seat));
        t.rowname = i.seat == 0 ? "0" : String.valueOf(sec.row(i.seat));
        t.seatname = i.seat == 0 ? "0" : String.valueOf(sec.seatNo(i.seat));
        t.rate_id = price.id;
        t.itemstext = t.productname = price.name;
        t.price_num = t.original_price_num = price.price;
        t.price = money(price.price);
        t.service_charge_num = charge;
        t.service_charge = money(charge);
        t.price_total_num = price.price + charge;
        t.price_total = money(t.price_total_num);
        t.netticketprintenabled = t.pdfprintenabled = t.canmailout = "1";
        t.direction = "0";
        t.onlycashondelivery = "0";
        return t;
    }

    DeleteBasketItemModel deleteItems(Req r) {
        Store.Basket b = liveBasket(r);
        if (b.txn != null && b.txn.status == 1) throw new ApiError(5575, "a payment of this basket is in progress");
        List<Integer> ids = new ArrayList<>();
        if (r.o.get("basket_item_id") != null && r.o.get("basket_item_id").isJsonArray()) {
            for (JsonElement el : r.o.getAsJsonArray("basket_item_id")) ids.add((int) el.getAsDouble());
        }
        DeleteBasketItemModel m = new DeleteBasketItemModel();
        m.success = b.items.removeIf(i -> ids.contains(i.id));
        m.reload = true;
        m.basket_id = b.id;
        return m;
    }

    // ---- payment

    StartTransactionModel startTransaction(Req r) {
        Store.Basket b = liveBasket(r);
        if (b.txn != null && b.txn.status == 1) throw new ApiError(5575, "a payment of this basket is in progress");
        JsonObject buyer = r.obj("buyer_data");
        String email = buyer.has("email") && !buyer.get("email").isJsonNull() ? buyer.get("email").getAsString().trim() : "";
        if (email.isEmpty()) throw new ApiError(5580, "the buyer's e-mail address is missing");
        Req basketReq = new Req(r.o.deepCopy());
        GetBasketModel basket = getBasket(basketReq);
        Store.Txn t = new Store.Txn();
        t.id = s.nextTxn++;
        t.basket = b.id;
        t.status = 1;
        t.amount = basket.price_total_sum_num;
        t.email = email;
        t.payment = basket.payment_method_id;
        t.delivery = basket.init_delivery_id;
        t.date = LocalDateTime.now();
        JsonObject ret = r.obj("return_url");
        t.returnSuccess = ret.has("success") ? ret.get("success").getAsString() : "";
        t.returnFail = ret.has("fail") ? ret.get("fail").getAsString() : "";
        s.txns.put(t.id, t);
        b.txn = t;
        StartTransactionModel m = new StartTransactionModel();
        m.redirect_url = base + "/pay/" + t.id;
        m.post_array = "";
        return m;
    }

    /** A basket with no payment started: an answer without a Status. */
    TransactionInProgressModel transaction(Req r) {
        Store.Basket b = basket(r);
        TransactionInProgressModel m = new TransactionInProgressModel();
        if (b.txn == null) return m;
        m.Transaction_Id = String.valueOf(b.txn.id);
        m.Status = String.valueOf(b.txn.status);
        m.RedirectURL = base + "/pay/" + b.txn.id;
        m.Flags = "";
        return m;
    }

    /**
     * The payment page (GET): the first request asks the gateway; paid, the basket's tickets are
     * issued to the buyer; not paid, the transaction fails and the seats are freed. Null for an
     * unknown transaction.
     */
    String payPage(int id, PaymentGateway gateway) {
        Store.Txn t = s.txns.get(id);
        if (t == null) return null;
        Store.Basket b = s.baskets.get(t.basket);
        if (t.status == 1) {
            if (gateway.pay(t.id, b.id, t.amount, t.email)) {
                Store.User owner = s.userByEmail(t.email);
                for (Store.Item i : b.items) {
                    Store.Ticket k = new Store.Ticket();
                    k.user = owner == null ? 0 : owner.id;
                    k.email = t.email;
                    k.event = i.event;
                    k.sector = i.sector;
                    k.seat = i.seat;
                    k.price = i.price;
                    k.transaction = t.id;
                    k.bought = LocalDateTime.now();
                    k.barcode = s.newBarcode(i.event);
                    s.tickets.add(k);
                }
                t.status = 3;
            } else {
                t.status = 2;
            }
            b.items.clear();
            b.closed = true;
        }
        boolean paid = t.status == 3;
        String target = !paid && t.returnFail != null && !t.returnFail.isEmpty() ? t.returnFail : t.returnSuccess;
        String href = target == null ? "" : target.replace("&", "&amp;").replace("\"", "&quot;");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Payment</title>"
                + (href.isEmpty() ? "" : "<meta http-equiv=\"refresh\" content=\"3;url=" + href + "\">")
                + "</head><body><h1>" + (paid ? "Payment successful" : "Payment not completed") + "</h1>"
                + "<p>Transaction " + t.id + ", " + money(t.amount) + ".</p>"
                + (href.isEmpty() ? "" : "<p><a href=\"" + href + "\">Back to the app</a></p>") + "</body></html>\n";
    }

    // ---- issued tickets

    /** The user's tickets, flat and grouped by event; 5536 when there are none. */
    ClientTicketModel clientTickets(Req r) {
        Store.User u = user(r);
        LocalDateTime from = r.date("from_date", false), to = r.date("to_date", true);
        List<Store.Ticket> mine = new ArrayList<>();
        for (Store.Ticket t : s.tickets) {
            Store.Event e = s.event(t.event);
            if (!t.email.equalsIgnoreCase(u.email)) continue;
            if ((from != null && e.date.isBefore(from)) || (to != null && e.date.isAfter(to))) continue;
            mine.add(t);
        }
        if (mine.isEmpty()) throw new ApiError(5536, "no tickets");
        mine.sort((a, b) -> s.event(a.event).date.equals(s.event(b.event).date) ? a.barcode.compareTo(b.barcode)
                : s.event(a.event).date.compareTo(s.event(b.event).date));
        ClientTicketModel m = new ClientTicketModel();
        m.CurrencyInfo = currency();
        m.Tickets = new ArrayList<>();
        m.Programs = new ArrayList<>();
        Map<Integer, Programs> groups = new LinkedHashMap<>();
        for (Store.Ticket k : mine) {
            Tickets t = ticket(k);
            m.Tickets.add(t);
            if (r.bool("no_grouping")) continue;
            Programs g = groups.get(k.event);
            if (g == null) {
                g = new Programs();
                g.ProgramInfo = new ProgramInfo();
                g.ProgramInfo.NetProgram_Id = t.Program_Id;
                g.ProgramInfo.ProgramName = t.ProgramName;
                g.ProgramInfo.Venue_Id = t.Venue_Id;
                g.ProgramInfo.VenueName = t.VenueName;
                g.ProgramInfo.Audit_Id = t.Audit_Id;
                g.ProgramInfo.AuditName = t.AuditName;
                g.ProgramInfo.Image = t.Image;
                g.Tickets = new ArrayList<>();
                groups.put(k.event, g);
                m.Programs.add(g);
            }
            g.Tickets.add(t);
        }
        return m;
    }

    private Tickets ticket(Store.Ticket k) {
        Store.Event e = s.event(k.event);
        Store.Program p = s.program(e.program);
        Store.Audit a = s.audit(e.audit);
        Store.Venue v = s.venue(a.venue);
        Store.Sector sec = s.sector(k.sector);
        Store.Price price = sec.price(k.price);
        Tickets t = new Tickets();
        t.Transaction_Id = k.transaction;
        t.TransactionDate = date(k.bought);
        t.Product_Id = s.tickets.indexOf(k) + 1;
        t.TicketFileUrl = base + "/ticket/" + k.barcode;
        t.ProgramName = t.ItemName = p.name;
        t.Program_Id = p.id;
        t.Event_Id = e.id;
        t.EventDate = date(e.date);
        t.Venue_Id = v.id;
        t.VenueName = v.name;
        t.Audit_Id = a.id;
        t.AuditName = a.name;
        t.SectorName = sec.name;
        t.Sector_Id = sec.id;
        t.RowName = k.seat == 0 ? "0" : String.valueOf(sec.row(k.seat));
        t.Row_Id = k.seat == 0 ? 0 : sec.id * 10 + sec.row(k.seat);
        t.SeatName = k.seat == 0 ? "0" : String.valueOf(sec.seatNo(k.seat));
        t.Seat_Id = k.seat;
        t.Price = t.CalcPrice = price.price;
        t.SysChargeValue = s.shop.serviceCharge;
        t.PriceTotal = price.price + s.shop.serviceCharge;
        t.IsETicket = !k.voucher;
        t.Image = firstImage(p.images);
        t.BarCode = k.barcode;
        return t;
    }

    /** The plain-text ticket behind TicketFileUrl; null for an unknown barcode. */
    String ticketText(String barcode) {
        Store.Ticket k = s.ticketByBarcode(barcode);
        if (k == null) return null;
        Tickets t = ticket(k);
        return t.ProgramName + "\n" + t.EventDate + "\n" + t.VenueName + ", " + t.AuditName + "\n" + t.SectorName
                + (k.seat == 0 ? "" : ", row " + t.RowName + ", seat " + t.SeatName) + "\n" + money((int) t.PriceTotal)
                + "\n" + t.BarCode + "\n";
    }
}

package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the ticketing API server, NOT the real one: a small working replacement for
 * development and tests, written from what the app sends and reads (notes/protocol.md). It
 * serves the JSON API and the admission XML API at http://127.0.0.1:port/api (form posts), and
 * the URLs it hands out itself: images (/img, PNGs in a colour of their name), seat-map texts
 * (/map), the payment page (/pay), ticket texts (/ticket) and plain pages (/page).
 * <p>
 * Data come from stubs/server/data (relative to the working directory) and state lives in
 * memory. Payment goes through a {@link PaymentGateway}; the server's own one never pays.
 * Test hooks: {@link #reset()}, {@link #setGateway}, {@link #expireToken}, {@link #expireAllTokens},
 * {@link #expireBasket}.
 */
public class StubServer {
    static final Path DATA = Paths.get("stubs", "server", "data");
    private static final Pattern IMAGE = Pattern.compile("/img/([^/]+?)(?:\\.png)?(?:/w(\\d+))*/?");
    private static final Pattern MAP = Pattern.compile("/map/(\\d+)/(all|sectors|sector/\\d+)\\.txt");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Gson envelopeGson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private Store store;
    private Catalogue catalogue;
    private Accounts accounts;
    private Shop shop;
    private Admission admission;
    private PaymentGateway gateway = new UnpaidGateway();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        load();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Loads the data and serves on 127.0.0.1:port (0 = any free port, see {@link #getPort()}). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Back to the freshly loaded data and empty state (the gateway set by a test stays). */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load() throws IOException {
        store = Store.load(DATA);
        catalogue = new Catalogue(store, base);
        accounts = new Accounts(store, base);
        shop = new Shop(store, base, catalogue);
        admission = new Admission(store, base);
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return base; }

    /** The gateway the payment page asks; null puts back the server's own {@link UnpaidGateway}. */
    public synchronized void setGateway(PaymentGateway gateway) {
        this.gateway = gateway == null ? new UnpaidGateway() : gateway;
    }

    /** The token's next use answers 5002. */
    public synchronized void expireToken(String token) {
        Store.Token t = store.tokens.get(token);
        if (t != null) t.expires = 0;
    }

    public synchronized void expireAllTokens() {
        for (Store.Token t : store.tokens.values()) t.expires = 0;
    }

    /** The basket's reservation runs out now (a payment of it in progress has its extra time still). */
    public synchronized void expireBasket(String basketId) {
        Store.Basket b = store.baskets.get(basketId);
        if (b != null) b.expires = Math.min(b.expires, System.currentTimeMillis());
    }

    /** Serves on the port of src/main/assets/network.xml until killed. */
    public static void main(String[] args) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/assets/network.xml"));
        int port = Integer.parseInt(d.getElementsByTagName("port").item(0).getTextContent().trim());
        StubServer server = start(port);
        System.out.println("Stub ticketing API server (not the real one) at " + server.base + "/api");
        new CountDownLatch(1).await();
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/api") || path.equals("/api/")) {
                api(ex);
            } else if ((m = IMAGE.matcher(path)).matches()) {
                send(ex, 200, "image/png", png(m.group(1), m.group(2)));
            } else if ((m = MAP.matcher(path)).matches()) {
                String text;
                synchronized (this) {
                    text = shop.mapText(Integer.parseInt(m.group(1)), m.group(2));
                }
                send(ex, text == null ? 404 : 200, "text/plain; charset=utf-8", bytes(text == null ? "no such map\n" : text));
            } else if (path.matches("/pay/\\d+") && ex.getRequestMethod().equals("GET")) {
                String html;
                synchronized (this) {
                    store.sweep();
                    html = shop.payPage(Integer.parseInt(path.substring(5)), gateway);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", bytes(html == null ? "no such transaction\n" : html));
            } else if (path.startsWith("/ticket/")) {
                String text;
                synchronized (this) {
                    text = shop.ticketText(path.substring(8));
                }
                send(ex, text == null ? 404 : 200, "text/plain; charset=utf-8", bytes(text == null ? "no such ticket\n" : text));
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6).replaceAll("[^A-Za-z0-9-]", "");
                send(ex, 200, "text/html; charset=utf-8", bytes("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><h1>" + name + "</h1><p>A page of the stub ticketing server.</p></body></html>\n"));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", bytes("not found\n"));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", bytes("server error: " + e + "\n"));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        if (p.containsKey("object_name")) {
            if (!"MACLSzrtCreateOfflineBarcodeList".equals(p.get("object_name"))) {
                send(ex, 400, "text/plain; charset=utf-8", bytes("unknown object_name\n"));
                return;
            }
            String text;
            synchronized (this) {
                text = admission.offlineBarcodes(p.get("request_string"));
            }
            send(ex, 200, "text/plain; charset=utf-8", bytes(text));
            return;
        }
        String fn = p.get("_function_name");
        if ("xml".equals(p.get("_format"))) {
            String xml;
            try {
                synchronized (this) {
                    xml = admission.xml(fn, p.get("_request") == null ? "" : p.get("_request"));
                }
            } catch (ApiError e) {
                send(ex, 400, "text/plain; charset=utf-8", bytes(e.code + " " + e.getMessage() + "\n"));
                return;
            }
            send(ex, 200, "text/xml; charset=utf-8", bytes(xml));
            return;
        }
        JsonObject envelope = new JsonObject();
        try {
            JsonObject request = new JsonObject();
            if (p.get("_request") != null) {
                JsonElement parsed;
                try {
                    parsed = JsonParser.parseString(p.get("_request"));
                } catch (Exception e) {
                    throw new ApiError(5580, "_request is not JSON");
                }
                if (!parsed.isJsonObject()) throw new ApiError(5580, "_request is not a JSON object");
                request = parsed.getAsJsonObject();
            }
            Object payload;
            synchronized (this) {
                store.sweep();
                payload = call(fn == null ? "" : fn, new Req(request));
            }
            envelope.add("error", JsonNull.INSTANCE);
            envelope.addProperty("error_code", 0);
            envelope.add("payload", gson.toJsonTree(payload));
        } catch (ApiError e) {
            envelope.addProperty("error", e.getMessage());
            envelope.addProperty("error_code", e.code);
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(envelopeGson.toJson(envelope)));
    }

    /** Every JSON function the app (and the admission program's login server client) calls. */
    private Object call(String fn, Req r) {
        switch (fn) {
            case "register_client": return accounts.register(r);
            case "get_token": return accounts.token(r);
            case "forgotten_password": return accounts.forgottenPassword(r);
            case "get_client_profile":
            case "get_client_data": return accounts.profile(r);
            case "edit_client_profile": return accounts.editProfile(r);

            case "get_event_list": return catalogue.eventList(r, false);
            case "get_event_list_count": return catalogue.eventList(r, true);
            case "get_toplist": return catalogue.toplist();
            case "get_nearby": return catalogue.nearby(r);
            case "get_program": return catalogue.program(r);
            case "get_venue": return catalogue.venue(r);
            case "get_person": return catalogue.person(r);
            case "get_categories": return catalogue.categories(r);
            case "get_city_list": return catalogue.cities(r);
            case "get_venue_list": return catalogue.venueList(r);
            case "get_capital_news": return catalogue.news(r, "capital");
            case "get_slider_news": return catalogue.news(r, "slider");
            case "get_normal_news": return catalogue.news(r, "normal");
            case "get_promotion": return catalogue.promotion(r);
            case "search": return catalogue.search(r);
            case "get_language_list": return catalogue.languages();
            case "get_shortlink_data": return catalogue.shortlink(r);

            case "get_favorites": return accounts.favorites(r);
            case "add_favorite": return accounts.addFavorite(r);
            case "delete_favorite": return accounts.deleteFavorite(r);
            case "get_watched_items": return accounts.watched(r);
            case "add_watched_item": return accounts.addWatched(r);
            case "delete_watched_item": return accounts.deleteWatched(r);
            case "get_favorites_game": return accounts.game(r);
            case "get_client_ratings": return accounts.ratings(r);
            case "add_client_rating": return accounts.addRating(r);
            case "get_client_ratings_by_client": return accounts.ratingsByClient(r);
            case "is_client_commenting_banned": return accounts.banned(r);
            case "get_client_notifications": return accounts.notifications(r);
            case "get_client_push_targets": return accounts.pushTargets(r);
            case "add_client_push_target": return accounts.addPushTarget(r);

            case "get_sector_prices": return shop.sectorPrices(r);
            case "get_audit_opengl": return shop.audit(r);
            case "get_audit_free_tickets": return shop.freeTickets(r);
            case "add_ticket_to_basket": return shop.addTickets(r);
            case "audit_ticket_in_basket": return shop.seatInBasket(r);
            case "get_basket": return shop.getBasket(r);
            case "delete_basket_item": return shop.deleteItems(r);
            case "start_transaction": return shop.startTransaction(r);
            case "get_transaction_in_progress": return shop.transaction(r);
            case "get_client_tickets": return shop.clientTickets(r);

            case "login": return admission.serverLogin(r);
            case "check_new_version": return admission.checkVersion(r);
            default: throw new ApiError(5580, "unknown function: " + fn);
        }
    }

    /** The form fields of the body (POST) and of the query string. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static byte[] bytes(String text) { return text.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid PNG in a colour made from the name, width from the /w suffix (16:9). */
    private static byte[] png(String name, String width) throws IOException {
        int w = width == null ? 320 : Math.max(16, Math.min(1600, Integer.parseInt(width)));
        BufferedImage image = new BufferedImage(w, Math.max(9, w * 9 / 16), BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

/*
 * Serves every route from in-memory lists and maps behind one lock, so all data starts from the
 * constructor's seed on each start and is gone after stop, and the two Google routes answer only
 * from the seven places seeded there rather than from real addresses.
 */
package com.ixlerex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the app's backend (salon, check-in, guest/profile, config and content APIs) and for
 * the Google geocoding and place-autocomplete endpoints, for tests and the start command. It
 * answers every URL that com.ixlerex.service.UrlFactory builds, on a loopback port, computing each
 * answer from the in-memory data below and the request. Point the app at it with
 * UrlFactory.setBaseUrl(baseUrl()) and UrlFactory.setGoogleApiUrl(baseUrl()).
 */
public class StubServer {

    private static final double SEARCH_RADIUS_MILES = 50;
    private static final String OK = "000";
    private static final Gson GSON = new Gson();

    private HttpServer server;
    private ExecutorService executor;
    private final List<JsonObject> salons = new ArrayList<>();
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final Map<String, String> userNames = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final List<Object[]> places = new ArrayList<>();
    private JsonArray forceUpdates = new JsonArray();
    private int nextId = 1;

    public StubServer() {
        salon(1001, "Larimer Square", "1430 Larimer St", "Denver", "CO", "80202", "303-555-0101", 39.7478, -104.9995, 10, false, true);
        salon(1002, "Capitol Hill", "1200 E Colfax Ave", "Denver", "CO", "80218", "303-555-0102", 39.7402, -104.9730, 25, false, true);
        salon(1003, "Aurora Town Center", "14200 E Alameda Ave", "Aurora", "CO", "80012", "303-555-0103", 39.7106, -104.8140, 5, true, true);
        salon(1004, "Pearl Street", "1900 Pearl St", "Boulder", "CO", "80302", "303-555-0104", 40.0197, -105.2720, 40, true, true);
        salon(1005, "Belmar Plaza", "7200 W Alameda Ave", "Lakewood", "CO", "80226", "303-555-0105", 39.7106, -105.0790, 0, false, false);
        place("Denver, CO, USA", 39.7392, -104.9903);
        place("Denver International Airport, Denver, CO, USA", 39.8561, -104.6737);
        place("Aurora, CO, USA", 39.7294, -104.8319);
        place("Boulder, CO, USA", 40.0150, -105.2705);
        place("Lakewood, CO, USA", 39.7047, -105.0814);
        place("80202, Denver, CO, USA", 39.7527, -104.9992);
        place("Chicago, IL, USA", 41.8781, -87.6298);
        JsonObject profile = new JsonObject();
        profile.addProperty("FirstName", "Jane");
        profile.addProperty("LastName", "Doe");
        profile.addProperty("Gender", "F");
        profile.addProperty("EmailAddress", "jane.doe@example.com");
        profile.addProperty("EmailAddressType", "H");
        profile.addProperty("PostalCode", "80202");
        profile.addProperty("CountryCode", "US");
        profile.addProperty("Birthday", "1990-05-14T12:00:00");
        profile.addProperty("LoyaltyInd", "N");
        profile.add("Preferences", GSON.toJsonTree(new Object[]{pref("PREF_SALON", "1001"), pref("CI_SERV_1", "signature cut")}));
        JsonObject phone = new JsonObject();
        phone.addProperty("PhoneNumber", "3035550199");
        phone.addProperty("PhoneType", "M");
        phone.addProperty("PrimaryType", true);
        JsonArray contacts = new JsonArray();
        contacts.add(phone);
        profile.add("ContactDetails", contacts);
        profile.add("PrimaryContactDetails", phone.deepCopy());
        JsonArray subscriptions = new JsonArray();
        for (String name : new String[]{"Reminders", "eReceipt", "Loyalty", "Birthday", "Email", "Email Newsletter"}) {
            JsonObject s = new JsonObject();
            s.addProperty("ChannelCode", "EM");
            s.addProperty("SubscriptionName", name);
            s.addProperty("OptInInd", "Y");
            subscriptions.add(s);
        }
        profile.add("Subscriptions", subscriptions);
        String id = addProfile(profile);
        userNames.put("jane.doe@example.com", id);
        passwords.put(id, sha1("Passw0rd!"));
        JsonObject android = new JsonObject();
        android.addProperty("operatingSystem", "android");
        android.addProperty("version", "1.0");
        android.addProperty("message", "A new version is available.");
        android.addProperty("forceUpdate", false);
        forceUpdates.add(android);
    }

    // ---- API ----

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes the given session token answer ResponseCode "403" from now on. */
    public synchronized void expireToken(String token) {
        expiredTokens.add(token);
    }

    public synchronized void expireAllTokens() {
        expiredTokens.addAll(tokens.keySet());
    }

    /** Replaces the force-update list: entries with operatingSystem, version, message, forceUpdate. */
    public synchronized void setForceUpdateList(String jsonArray) {
        forceUpdates = JsonParser.parseString(jsonArray).getAsJsonArray();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + s.baseUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        String[] seg = path.split("/");
        Object reply;
        try {
            synchronized (this) {
                reply = route(seg, path, q, body);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
            return;
        }
        if (reply instanceof byte[]) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, ((byte[]) reply).length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write((byte[]) reply);
            }
        } else if (reply == null) {
            send(ex, 404, "text/plain", "Not found: " + path);
        } else if (reply instanceof String) {
            send(ex, 200, ((String) reply).startsWith("<") ? "text/html" : "application/json", (String) reply);
        } else {
            send(ex, 200, "application/json", GSON.toJson((JsonElement) reply));
        }
    }

    private Object route(String[] seg, String path, Map<String, String> q, String body) {
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "salons/search": return salonSearch(q);
            case "salons/nearest": return nearest(q);
            case "brand/salon": return brand(str(in, "salonId"));
            case "checkins": return checkIn(q);
            case "checkins/open": return openTickets(q);
            case "config/forceupdate": return wrap("dataList", forceUpdates);
            case "config/nonparticipating": return nonParticipating();
            case "promotions": return promotions();
            case "feedback": return "<html><body><h1>Feedback</h1><p>Salon near " + q.get("lat") + ", " + q.get("lng") + "</p></body></html>";
            case "feedback/token": return feedbackToken(in);
            case "guest/signin": return signIn(in);
            case "guest/search": return guestSearch(in);
            case "guest/add": return guestAdd(in);
            case "guest/authentication": return authenticationCreate(in);
            case "guest/details": return guestDetails(in);
            case "guest/update": return guestUpdate(in);
            case "guest/preferences": return preferences(in);
            case "guest/preferences/update": return preferencesUpdate(in);
            case "guest/subscriptions/update": return subscriptionsUpdate(in);
            case "guest/password/forgot": return forgotPassword(in);
            case "guest/password/update": return updatePassword(in);
            case "maps/api/geocode/json": return geocode(q.get("address"));
            case "maps/api/place/autocomplete/json": return autocomplete(q.get("input"));
            default:
        }
        if (seg.length >= 2 && seg[0].equals("salons")) {
            JsonObject salon = salonById(seg[1]);
            if (seg.length == 2) return salon == null ? closedSalon() : detail(salon, null, q.get("deviceId"));
            if (seg.length == 3 && seg[2].equals("services")) return salon == null ? new JsonArray() : salon.get("services");
            if (seg.length == 3 && seg[2].equals("hours")) return salon == null ? closedSalon() : hours(salon);
        }
        if (seg.length == 3 && seg[0].equals("checkins") && seg[2].equals("cancel")) return cancel(seg[1], q.get("deviceId"));
        if (seg.length == 2 && seg[0].equals("promotions") && seg[1].endsWith(".png")) return image(seg[1].startsWith("1") ? 0xD84315 : 0x1565C0);
        return null;
    }

    // ---- salons ----

    private void salon(int id, String title, String address, String city, String state, String zip, String phone,
                       double lat, double lng, int baseWait, boolean franchise, boolean open) {
        JsonObject s = new JsonObject();
        s.addProperty("storeID", id);
        s.addProperty("title", title);
        s.addProperty("name", title);
        s.addProperty("address", address);
        s.addProperty("city", city);
        s.addProperty("state", state);
        s.addProperty("zip", zip);
        s.addProperty("subtitle", address + ", " + city + ", " + state + " " + zip);
        s.addProperty("phonenumber", phone);
        s.addProperty("latitude", lat);
        s.addProperty("longitude", lng);
        s.addProperty("storeLat", lat);
        s.addProperty("storeLon", lng);
        s.addProperty("isOpen", open);
        s.addProperty("arrival_time", "wait_time");
        s.addProperty("baseWait", baseWait);
        s.addProperty("franchise", franchise);
        JsonArray hours = new JsonArray();
        hours.add(dayHours("Mon-Fri", "09:00 AM", "08:00 PM"));
        hours.add(dayHours("Sat", "09:00 AM", "06:00 PM"));
        hours.add(dayHours("Sun", "10:00 AM", "05:00 PM"));
        s.add("store_hours", hours);
        JsonArray services = new JsonArray();
        services.add(category("Haircuts", new int[]{1, 2, 3}, new String[]{"Haircut", "Kids Haircut", "Beard Trim"}));
        services.add(category("Color", new int[]{4, 5}, new String[]{"Color", "Highlights"}));
        s.add("services", services);
        JsonArray stylists = new JsonArray();
        stylists.add(stylist(id * 10 + 1, "Alex", "1,2,3"));
        stylists.add(stylist(id * 10 + 2, "Sam", "1,4,5"));
        s.add("stylists", stylists);
        salons.add(s);
    }

    private static JsonObject dayHours(String days, String open, String close) {
        JsonObject h = new JsonObject();
        h.addProperty("open", open);
        h.addProperty("close", close);
        JsonObject d = new JsonObject();
        d.addProperty("days", days);
        d.add("hours", h);
        return d;
    }

    private static JsonObject category(String name, int[] ids, String[] names) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", ids[i]);
            s.addProperty("service", names[i]);
            list.add(s);
        }
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.add("services", list);
        return c;
    }

    private static JsonObject stylist(int id, String name, String allowed) {
        JsonObject s = new JsonObject();
        s.addProperty("employeeID", id);
        s.addProperty("name", name);
        s.addProperty("allowedServices", allowed);
        return s;
    }

    private JsonObject salonById(String id) {
        for (JsonObject s : salons) {
            if (s.get("storeID").getAsString().equals(id)) return s;
        }
        return null;
    }

    private static JsonObject closedSalon() {
        JsonObject s = new JsonObject();
        s.addProperty("storeID", 0);
        return s;
    }

    private int ticketsAt(JsonObject salon, String deviceId) {
        int n = 0;
        for (JsonObject t : tickets) {
            if (t.get("storeID").getAsInt() == salon.get("storeID").getAsInt()
                    && (deviceId == null || deviceId.equals(t.get("deviceId").getAsString()))) n++;
        }
        return n;
    }

    private int waitTime(JsonObject salon) {
        return salon.get("baseWait").getAsInt() + 15 * ticketsAt(salon, null);
    }

    /** The salon as the app reads it, with distance in miles from the point and live wait data. */
    private JsonObject detail(JsonObject salon, double[] from, String deviceId) {
        JsonObject d = new JsonObject();
        for (Map.Entry<String, JsonElement> e : salon.entrySet()) {
            if (!e.getKey().equals("baseWait") && !e.getKey().equals("franchise") && !e.getKey().equals("services")) d.add(e.getKey(), e.getValue());
        }
        boolean open = salon.get("isOpen").getAsBoolean();
        int mine = deviceId == null ? 0 : ticketsAt(salon, deviceId);
        d.addProperty("pinname", mine > 0 ? "openticket.png" : open ? "wait.png" : "offline.png");
        if (open) d.addProperty("waitTime", waitTime(salon));
        d.addProperty("available", open ? 2 : 0);
        if (mine > 0) d.addProperty("openTickets", mine);
        if (from != null) d.addProperty("distance", distance(from, salon));
        d.addProperty("nearbyLocationCount", salons.size() - 1);
        return d;
    }

    private JsonObject hours(JsonObject salon) {
        JsonObject h = new JsonObject();
        h.add("storeID", salon.get("storeID"));
        h.add("store_hours", salon.get("store_hours"));
        return h;
    }

    private static double distance(double[] from, JsonObject salon) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(salon.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(salon.get("longitude").getAsDouble() - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<JsonObject> near(Map<String, String> q, double radius) {
        final double[] from = {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))};
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : salons) {
            if (distance(from, s) <= radius) found.add(detail(s, from, q.get("deviceId")));
        }
        found.sort(Comparator.comparingDouble(s -> s.get("distance").getAsDouble()));
        return found;
    }

    private JsonObject salonSearch(Map<String, String> q) {
        JsonArray stores = new JsonArray(), withTickets = new JsonArray();
        for (JsonObject s : near(q, SEARCH_RADIUS_MILES)) {
            (s.has("openTickets") ? withTickets : stores).add(s);
        }
        JsonObject r = wrap("stores", stores);
        r.add("storesWithTickets", withTickets);
        return r;
    }

    private JsonArray nearest(Map<String, String> q) {
        JsonArray r = new JsonArray();
        int max = Integer.parseInt(q.getOrDefault("max", "1000"));
        for (JsonObject s : near(q, Double.parseDouble(q.getOrDefault("radius", "200")))) {
            if (r.size() < max) r.add(s);
        }
        return r;
    }

    private JsonObject brand(String salonId) {
        JsonObject salon = salonById(salonId), b = new JsonObject();
        b.addProperty("franchiseIndicator", salon != null && salon.get("franchise").getAsBoolean());
        b.addProperty("countryCode", "US");
        return wrap("salon", b);
    }

    private JsonObject nonParticipating() {
        JsonObject r = new JsonObject();
        r.addProperty("message", "Success");
        r.addProperty("npSalonList", "1005");
        return r;
    }

    private JsonObject promotions() {
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("identifier", "promo-" + i);
            p.addProperty("image", baseUrl() + "promotions/" + i + ".png");
            p.add("salonIds", GSON.toJsonTree(i == 1 ? new String[]{"1001", "1002"} : new String[]{"1003"}));
            p.addProperty("messageTitle", i == 1 ? "Spring haircut special" : "Color week");
            p.addProperty("messageThumbnailImage", baseUrl() + "promotions/" + i + "-thumb.png");
            p.addProperty("messageDetailsUrl", baseUrl() + "feedback?promo=" + i);
            list.add(p);
        }
        return wrap("promotions", list);
    }

    private JsonObject feedbackToken(JsonObject in) {
        if (str(in, "clientId") == null || str(in, "clientSecret") == null) return null;
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", UUID.randomUUID().toString());
        r.addProperty("expiresIn", 3600);
        return r;
    }

    /** A plain solid-colour banner image. */
    private static byte[] image(int rgb) {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- check-in ----

    private String checkIn(Map<String, String> q) {
        JsonObject salon = salonById(q.get("salonId"));
        if (salon == null || !salon.get("isOpen").getAsBoolean()) return "\"SALON_CLOSED\"";
        JsonArray names = new JsonArray();
        for (String id : q.getOrDefault("services", "").split(",")) {
            for (JsonElement c : salon.getAsJsonArray("services")) {
                for (JsonElement s : c.getAsJsonObject().getAsJsonArray("services")) {
                    if (s.getAsJsonObject().get("id").getAsString().equals(id)) names.add(s.getAsJsonObject().get("service"));
                }
            }
        }
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, waitTime(salon));
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId++);
        t.addProperty("customerName", q.get("firstName") + " " + q.get("lastName"));
        t.add("services", names);
        t.add("storeAddress", salon.get("subtitle"));
        t.add("storeID", salon.get("storeID"));
        t.add("storeName", salon.get("title"));
        t.add("storePhone", salon.get("phonenumber"));
        t.addProperty("stylistName", "Next Available");
        t.addProperty("time", new SimpleDateFormat("hh:mm a", Locale.US).format(time.getTime()));
        t.addProperty("deviceId", q.get("deviceId"));
        tickets.add(t);
        return "\"SUCCESS\"";
    }

    private String cancel(String ticketId, String deviceId) {
        for (Iterator<JsonObject> it = tickets.iterator(); it.hasNext(); ) {
            JsonObject t = it.next();
            if (t.get("id").getAsString().equals(ticketId) && t.get("deviceId").getAsString().equals(deviceId)) {
                it.remove();
                return "\"SUCCESS\"";
            }
        }
        return null;
    }

    private JsonArray openTickets(Map<String, String> q) {
        JsonArray r = new JsonArray();
        String salonId = q.getOrDefault("salonId", "0");
        for (JsonObject t : tickets) {
            if (t.get("deviceId").getAsString().equals(q.get("deviceId"))
                    && (salonId.equals("0") || t.get("storeID").getAsString().equals(salonId))) r.add(t);
        }
        return r;
    }

    // ---- guest / profile API ----

    private String addProfile(JsonObject profile) {
        String id = String.valueOf(50000 + nextId++);
        profile.addProperty("ProfileID", id);
        profile.addProperty("IndividualId", String.valueOf(90000 + nextId++));
        if (!profile.has("Preferences")) profile.add("Preferences", new JsonArray());
        if (!profile.has("Subscriptions")) profile.add("Subscriptions", new JsonArray());
        profiles.put(id, profile);
        return id;
    }

    private String newToken(String profileId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, profileId);
        return token;
    }

    private static JsonObject reply(String code, String message, String token) {
        JsonObject r = new JsonObject();
        r.addProperty("ResponseCode", code);
        r.addProperty("ResponseMessage", message);
        r.addProperty("Token", token);
        return r;
    }

    private boolean validToken(String token) {
        return token != null && tokens.containsKey(token) && !expiredTokens.contains(token);
    }

    /** The profile the request names, or the one its token belongs to. */
    private JsonObject profileOf(JsonObject in) {
        String id = str(in, "ProfileID");
        if (id == null || id.isEmpty() || id.equals("0")) id = tokens.get(str(in, "Token"));
        return id == null ? null : profiles.get(id);
    }

    private static JsonObject expired() {
        return reply("403", "Token expired", null);
    }

    private JsonObject signIn(JsonObject in) {
        String id = userNames.get(lower(str(in, "UserName")));
        if (id == null) return reply("002", "Profile not found", null);
        if (passwords.get(id) == null) return reply("005", "No password for this profile", null);
        if (!passwords.get(id).equalsIgnoreCase(str(in, "Password"))) return reply("006", "Invalid user name or password", null);
        JsonObject r = reply(OK, "Success", newToken(id));
        r.addProperty("ProfileID", id);
        return r;
    }

    private JsonObject guestSearch(JsonObject in) {
        JsonArray found = new JsonArray();
        String email = lower(str(in, "EmailAddress"));
        for (JsonObject p : profiles.values()) {
            if (email != null && email.equals(lower(str(p, "EmailAddress")))) found.add(p);
        }
        return wrapBody(reply(OK, "Success", newToken(null)), found);
    }

    private JsonObject guestAdd(JsonObject in) {
        JsonObject guest = in.getAsJsonObject("Guest").deepCopy();
        String email = lower(str(guest, "EmailAddress"));
        for (JsonObject p : profiles.values()) {
            if (email != null && email.equals(lower(str(p, "EmailAddress")))) return reply("012", "Email address already exists", null);
        }
        String id = addProfile(guest);
        return wrapBody(reply(OK, "Success", newToken(id)), guest);
    }

    private JsonObject authenticationCreate(JsonObject in) {
        if (!validToken(str(in, "Token"))) return expired();
        JsonObject p = profileOf(in);
        if (p == null) return reply("002", "Profile not found", null);
        String id = str(p, "ProfileID"), userName = lower(str(in, "UserName"));
        if (userNames.containsKey(userName) && !userNames.get(userName).equals(id)) return reply("003", "User name is not unique", null);
        userNames.put(userName, id);
        passwords.put(id, str(in, "Password"));
        tokens.put(str(in, "Token"), id);
        return reply(OK, "Success", str(in, "Token"));
    }

    private JsonObject guestDetails(JsonObject in) {
        if (!validToken(str(in, "Token"))) return expired();
        JsonObject p = profileOf(in);
        if (p == null) return reply("002", "Profile not found", str(in, "Token"));
        return wrapBody(reply(OK, "Success", str(in, "Token")), p);
    }

    private JsonObject guestUpdate(JsonObject in) {
        if (!validToken(str(in, "Token"))) return expired();
        JsonObject guest = in.getAsJsonObject("Guest"), p = profiles.get(str(guest, "ProfileID"));
        if (p == null) p = profileOf(in);
        if (p == null) return reply("002", "Profile not found", str(in, "Token"));
        for (Map.Entry<String, JsonElement> e : guest.entrySet()) {
            if (!e.getKey().equals("ProfileID") && !e.getKey().equals("IndividualId")) p.add(e.getKey(), e.getValue());
        }
        return wrapBody(reply(OK, "Success", str(in, "Token")), p);
    }

    private JsonObject preferences(JsonObject in) {
        if (!validToken(str(in, "Token"))) return expired();
        JsonObject p = profileOf(in);
        if (p == null) return reply("002", "Profile not found", str(in, "Token"));
        JsonObject r = reply(OK, "Success", str(in, "Token"));
        r.add("Preferences", p.get("Preferences"));
        r.add("Subscriptions", p.get("Subscriptions"));
        return r;
    }

    private JsonObject preferencesUpdate(JsonObject in) {
        if (!validToken(str(in, "Token"))) return expired();
        JsonObject p = profileOf(in);
        if (p == null) return reply("002", "Profile not found", str(in, "Token"));
        merge(p.getAsJsonArray("Preferences"), in.getAsJsonArray("Preferences"), "PreferenceCode");
        return reply(OK, "Success", str(in, "Token"));
    }

    private JsonObject subscriptionsUpdate(JsonObject in) {
        if (!validToken(str(in, "Token"))) return expired();
        JsonObject p = profileOf(in);
        if (p == null) return reply("002", "Profile not found", str(in, "Token"));
        merge(p.getAsJsonArray("Subscriptions"), in.getAsJsonArray("Subscriptions"), "SubscriptionName");
        return reply(OK, "Success", str(in, "Token"));
    }

    /** Replaces entries of the same key value and appends new ones. */
    private static void merge(JsonArray stored, JsonArray sent, String key) {
        if (sent == null) return;
        for (JsonElement e : sent) {
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (str(stored.get(i).getAsJsonObject(), key).equals(str(e.getAsJsonObject(), key))) stored.remove(i);
            }
            stored.add(e);
        }
    }

    private JsonObject forgotPassword(JsonObject in) {
        return userNames.containsKey(lower(str(in, "UserName"))) ? reply(OK, "Success", null) : reply("002", "Profile not found", null);
    }

    private JsonObject updatePassword(JsonObject in) {
        if (!validToken(str(in, "Token"))) return expired();
        JsonObject p = profileOf(in);
        if (p == null) return reply("002", "Profile not found", str(in, "Token"));
        String id = str(p, "ProfileID");
        if (!String.valueOf(passwords.get(id)).equalsIgnoreCase(str(in, "OldPassword"))) return reply("007", "Old password is incorrect", str(in, "Token"));
        passwords.put(id, str(in, "NewPassword"));
        return reply(OK, "Success", str(in, "Token"));
    }

    // ---- Google geocoding and autocomplete ----

    private void place(String name, double lat, double lng) {
        places.add(new Object[]{name, lat, lng});
    }

    /**
     * Unlike Google's Geocoding API, which resolves any address, can return several results and
     * refuses requests without an API key, this returns at most the first seeded place whose name
     * contains the query or whose city the query contains, with only formatted_address and
     * geometry.location; for example "Denver International Airport" contains "denver", so the
     * first place, "Denver, CO, USA", is returned instead of the airport.
     */
    private JsonObject geocode(String address) {
        JsonArray results = new JsonArray();
        String q = lower(address == null ? "" : address.trim());
        for (Object[] p : places) {
            String name = lower((String) p[0]), city = name.split(",")[0];
            if (!q.isEmpty() && (name.contains(q) || q.contains(city)) && results.size() == 0) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", (Double) p[1]);
                location.addProperty("lng", (Double) p[2]);
                JsonObject r = new JsonObject();
                r.addProperty("formatted_address", (String) p[0]);
                r.add("geometry", wrap("location", location));
                results.add(r);
            }
        }
        JsonObject r = wrap("results", results);
        r.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return r;
    }

    /**
     * Unlike Google's Place Autocomplete, which searches real places, needs an API key and returns
     * fields such as place_id, this matches only seeded names that start with the input or have a
     * word starting with it, each with just a description; "den" gives "Denver, CO, USA", "Denver
     * International Airport, Denver, CO, USA" and "80202, Denver, CO, USA".
     */
    private JsonObject autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        String q = lower(input == null ? "" : input.trim());
        for (Object[] p : places) {
            String name = lower((String) p[0]);
            if (!q.isEmpty() && (name.startsWith(q) || name.contains(" " + q)) && predictions.size() < 5) {
                JsonObject d = new JsonObject();
                d.addProperty("description", (String) p[0]);
                predictions.add(d);
            }
        }
        JsonObject r = wrap("predictions", predictions);
        r.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return r;
    }

    // ---- helpers ----

    private static JsonObject pref(String code, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("PreferenceCode", code);
        p.addProperty("PreferenceValue", value);
        return p;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject wrapBody(JsonObject r, JsonElement body) {
        JsonArray array = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (body.isJsonObject()) array.add(body);
        r.add("Body", array);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.US);
    }

    /** Lower-case hex SHA-1 of the UTF-8 bytes, as the app's ValidationUtil.encryptPassword. */
    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8").trim();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

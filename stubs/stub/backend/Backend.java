// Stand-in for the passenger app's own server (not available here): the endpoints of the app's
// ServerAPI that the app calls, with in-memory state, plus the Google Directions request of the
// Google Maps services client, and a small control for runs and tests to play the driver side
// (accept a ride, move its status, move the driver), each change yielding the data message the
// real server would push to the ride's FCM token.
//
// Start by itself: java stub.backend.Backend [host] [port]   (defaults 127.0.0.1 4567; data file
// from -Dbackend.data, default stubs/stub/backend/data.json). It answers over HTTPS with the
// self-signed certificate of the app's host names in backend.p12 (password "backend"), which runs
// and tests trust by -Djavax.net.ssl.trustStore.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    static final String[] STATUSES = {"notRequested", "pending", "accepted", "onTheWay", "arrivedAtPickup",
            "passengerOnBoard", "arrivedAtDestination", "completed", "cancelled", "timedout", "terminatedByDriver"};
    static final int STATUS_OK = 0, INVALID_PHONE = 2, WRONG_CODE = 3, INVALID_REQUEST = 11;
    static final double SPEED_KMH = 30;
    static final int REDEMPTION_THRESHOLD = 100;

    static final class Account {
        long id;
        String phone, name, email, optionalEmail, token, fcmToken;
        Boolean isMale;
        boolean agreedTerms;
        double balance;
        int points;
        final List<JsonObject> favorites = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();
        final List<String> usedPromos = new ArrayList<>();
        JsonObject activePromo;
    }

    static final class Ride {
        long id;
        String bookingKey, pickupAddress, destAddress, time, notes, rideType, status = "pending", reason;
        double pickupLat, pickupLng;
        Double destLat, destLng, rating;
        int carTypeId, price, discount;
        Account passenger, agent;
        JsonObject driver;
        double driverLat, driverLng;
        boolean reordered;
        /** The cancellation fee charged; above zero only for a ride cancelled after the driver set off. */
        double feeCharged;
        long createdOn = System.currentTimeMillis();
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> verifiedPhones = new ArrayList<>();
    private final Map<Long, Ride> rides = new LinkedHashMap<>();
    private int minimumVersion, latestVersion;
    /** How long price answers take, as on a slow network (control/delay). */
    private volatile long priceDelay;
    private long nextId = 1;
    private HttpServer server;

    public Backend(JsonObject data) {
        this.data = data;
        minimumVersion = data.get("minimumVersion").getAsInt();
        latestVersion = data.get("latestVersion").getAsInt();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 4567);
        log("listening on port " + backend.port());
    }

    /** Starts a stand-in on the given host and port (0 for a free one), with the data file's content. */
    public static Backend start(String host, int port) throws IOException {
        String path = System.getProperty("backend.data", "stubs/stub/backend/data.json");
        Backend backend = new Backend(JsonParser.parseString(Files.readString(Paths.get(path))).getAsJsonObject());
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        backend.server = server;
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        backend.server.start();
        return backend;
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = "backend".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get("stubs/stub/backend/backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    static void log(String message) { System.out.println("[backend] " + message); }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Request {
        String method, path, body, authorization, host;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        JsonObject json;
    }

    private static final class Reply extends RuntimeException {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath();
        r.host = exchange.getRequestHeaders().getFirst("Host");
        r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parsePairs(exchange.getRequestURI().getRawQuery(), r.query);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parsePairs(r.body, r.form);
        else if (r.body.startsWith("{")) r.json = JsonParser.parseString(r.body).getAsJsonObject();
        Reply reply;
        try {
            if (r.path.endsWith("/v1/price")) Thread.sleep(priceDelay);
            synchronized (this) {
                reply = json(route(r));
            }
        } catch (Reply early) {
            reply = early;
        } catch (InterruptedException e) {
            reply = error(503);
        } catch (RuntimeException e) {
            log("error on " + r.path + ": " + e);
            reply = error(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parsePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** An HTTP error answer with an empty JSON body. */
    private static Reply error(int code) {
        return new Reply(code, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static JsonObject ok() { return status(STATUS_OK); }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private Account auth(Request r) {
        Account account = r.authorization == null ? null : accountsByToken.get(r.authorization);
        if (account == null) throw error(401);
        return account;
    }

    private static String str(Request r, String key) {
        if (r.json != null) {
            JsonElement e = r.json.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
        return r.form.get(key);
    }

    private static double num(Request r, String key) { return Double.parseDouble(str(r, key)); }

    // ---------------------------------------------------------------- routes

    private JsonElement route(Request r) {
        String p = r.path;
        Matcher m;
        switch (p) {
            case "/api/public/passenger/v1/verification/submit_phone": return submitPhone(r);
            case "/api/public/passenger/v1/verification/request_code": return requestCode(r);
            case "/api/public/passenger/v1/verification/verify_code": return verifyCode(r);
            case "/api/passenger/v1/login": return login(r);
            case "/api/passenger/v1/register": return register(r);
            case "/api/passenger/v1/verification/update_phone": return updatePhone(r);
            case "/api/passenger/v1/profile/get": return profile(auth(r));
            case "/api/passenger/v1/update_profile": return updateProfile(r);
            case "/api/passenger/v1/payment_history": return paymentHistory(r);
            case "/api/passenger/v1/balance": return balance(auth(r));
            case "/api/passenger/v1/points/redeem": return redeemPoints(auth(r));
            case "/api/passenger/v1/price": return price(r);
            case "/api/passenger/v1/time": auth(r); return withField(ok(), "time", String.valueOf(System.currentTimeMillis()));
            case "/api/passenger/v1/request_ride": return requestRide(r, "twoPointRide");
            case "/api/passenger/v1/request_open_ride": return requestRide(r, "openRide");
            case "/api/passenger/v1/cancel": return cancel(r);
            case "/api/passenger/v1/previous_rides": return rideList(auth(r), "previous");
            case "/api/passenger/v1/ongoing_rides": return rideList(auth(r), "ongoing");
            case "/api/passenger/v1/rides/call_center_timed_out": return rideList(auth(r), "timedout");
            case "/api/passenger/v1/rides/call_center_terminated": return rideList(auth(r), "terminatedByDriver");
            case "/api/passenger/v1/rides/reorder": return reorder(r);
            case "/api/passenger/v1/rate_driver": return rate(r);
            case "/api/passenger/v2/available_drivers": return availableDrivers(r);
            case "/api/passenger/v1/terms/check": return withField(ok(), "agree", auth(r).agreedTerms);
            case "/api/passenger/v1/terms/agree": auth(r).agreedTerms = true; return ok();
            case "/api/passenger/v1/update_fcm_token": return updateFcmToken(r);
            case "/api/passenger/v1/favorites/add": return addFavorite(r);
            case "/api/passenger/v1/favorites/list": return withField(ok(), "list", toArray(auth(r).favorites));
            case "/api/passenger/v1/favorites/delete": return deleteFavorite(r);
            case "/api/passenger/v1/car_types/get": auth(r); return withField(ok(), "carTypes", carTypes(r));
            case "/api/passenger/v1/config/get": return withField(ok(), "isCallCenter", isCallCenter(auth(r)));
            case "/api/passenger/v1/map/search": auth(r); return withField(ok(), "promo", places(r, str(r, "term")));
            case "/api/passenger/v1/map/in_area": auth(r); return withField(ok(), "promo", places(r, null));
            case "/api/passenger/v1/map/geocode": auth(r); return withField(ok(), "address", geocode(num(r, "lat"), num(r, "lng")));
            case "/api/passenger/v1/notifications/all": return notifications(r);
            case "/api/passenger/v1/call_center/get_passenger_info": return passengerInfo(r);
            case "/api/passenger/v1/call_center/register_passenger": return registerByCallCenter(r);
            case "/api/passenger/v1//open_ride/destination": return openRideDestination(r);
            case "/api/public/passenger/v1/version/permissive": return versionCheck(Integer.parseInt(r.query.get("version_code")));
            case "/api/passenger/v1/promo/get_active": return withField(ok(), "promo", orNull(auth(r).activePromo));
            case "/api/passenger/v1/promo/deactivate": auth(r).activePromo = null; return ok();
            case "/api/passenger/v1/promo/redeem": return redeemPromo(r);
            case "/api/passenger/v1/get_ramadan_details": auth(r); return ramadan();
            case "/maps/api/directions/json": return directions(r);
            case "/control/code": return withField(ok(), "code", codes.get(r.query.get("phone")));
            case "/control/fcm": return withField(ok(), "fcmToken", accountsByPhone.get(r.query.get("phone")).fcmToken);
            case "/control/accept": return accept(ride(r.query.get("ride")), Integer.parseInt(r.query.getOrDefault("driver", "0")));
            case "/control/status": return changeStatus(ride(r.query.get("ride")), r.query.get("status"));
            case "/control/move": return move(ride(r.query.get("ride")), Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lng")));
            case "/control/version": return setVersions(r);
            case "/control/ride": return record(ride(r.query.get("ride")));
            case "/control/delay": priceDelay = Long.parseLong(r.query.get("price")); return ok();
            case "/control/broadcast": return push(null, "20", "title", r.query.get("title"), "body", r.query.get("body"));
            default:
        }
        if ((m = Pattern.compile("/api/passenger/v1/status/(\\d+)").matcher(p)).matches()) return rideStatus(auth(r), Long.parseLong(m.group(1)));
        if ((m = Pattern.compile("/api/passenger/v1/cancellation_fees/(\\d+)").matcher(p)).matches()) return fees(auth(r), Long.parseLong(m.group(1)));
        if ((m = Pattern.compile("/api/public/passenger/v1/track/(.+)").matcher(p)).matches()) return track(m.group(1));
        if ((m = Pattern.compile("/images/car_(\\d+)\\.png").matcher(p)).matches()) throw carImage(Integer.parseInt(m.group(1)));
        throw error(404);
    }

    private static JsonObject withField(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static JsonElement orNull(JsonElement e) { return e == null ? JsonNull.INSTANCE : e; }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    // ---------------------------------------------------------------- sign-in and account

    private static boolean validPhone(String phone) { return phone != null && phone.matches("\\+?\\d{8,15}"); }

    private String newCode(String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        log("verification code for " + phone + " is " + code);
        return code;
    }

    private String newToken() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

    private JsonElement submitPhone(Request r) {
        String phone = str(r, "phone");
        if (!validPhone(phone)) return status(INVALID_PHONE);
        newCode(phone);
        return withField(ok(), "hasAccount", accountsByPhone.containsKey(phone));
    }

    private JsonElement requestCode(Request r) {
        String phone = str(r, "phone");
        if (!validPhone(phone)) return status(INVALID_PHONE);
        newCode(phone);
        return ok();
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private JsonElement verifyCode(Request r) {
        String phone = str(r, "phone");
        if (!validPhone(phone)) return status(INVALID_PHONE);
        if (!codeMatches(phone, str(r, "verificationCode"))) return status(WRONG_CODE);
        codes.remove(phone);
        verifiedPhones.add(phone);
        Account account = accountsByPhone.get(phone);
        return account == null ? ok() : withField(ok(), "token", account.token);
    }

    private JsonObject passengerData(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("name", a.name);
        o.addProperty("email", a.email);
        o.addProperty("optionalEmail", a.optionalEmail);
        o.addProperty("phone", a.phone);
        o.addProperty("is_male", a.isMale);
        o.addProperty("is_verified", true);
        return o;
    }

    private JsonElement login(Request r) {
        Account a = auth(r);
        a.fcmToken = str(r, "fcm_token");
        return withField(ok(), "passenger_data", passengerData(a));
    }

    private Account newAccount(String phone, String name, String email, String optionalEmail, Boolean isMale) {
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.name = name;
        a.email = email;
        a.optionalEmail = optionalEmail;
        a.isMale = isMale;
        a.token = newToken();
        accountsByPhone.put(phone, a);
        accountsByToken.put(a.token, a);
        notify(a, "Welcome", "Welcome aboard, " + name + "!");
        return a;
    }

    private JsonElement register(Request r) {
        String phone = str(r, "phone");
        if (accountsByPhone.containsKey(phone)) return status(1);
        if (!verifiedPhones.contains(phone)) return status(INVALID_REQUEST);
        Account a = newAccount(phone, str(r, "full_name"), str(r, "email"), str(r, "optionalEmail"), Boolean.valueOf(str(r, "is_male")));
        a.fcmToken = str(r, "fcm_token");
        return withField(ok(), "access_token", a.token);
    }

    private JsonElement updatePhone(Request r) {
        Account a = auth(r);
        String phone = str(r, "phone");
        if (!validPhone(phone)) return status(INVALID_PHONE);
        if (!codeMatches(phone, str(r, "verificationCode"))) return status(WRONG_CODE);
        codes.remove(phone);
        accountsByPhone.remove(a.phone);
        a.phone = phone;
        accountsByPhone.put(phone, a);
        return withField(ok(), "token", a.token);
    }

    private long completedRides(Account a) {
        return rides.values().stream().filter(x -> x.passenger == a && x.status.equals("completed")).count();
    }

    private JsonElement profile(Account a) {
        JsonObject group = new JsonObject();
        boolean gold = completedRides(a) >= 5;
        group.addProperty("name", gold ? "Gold" : "Standard");
        group.addProperty("color", gold ? "#FFB300" : "#1565C0");
        JsonObject dto = new JsonObject();
        dto.add("profileGroup", group);
        return withField(ok(), "dto", dto);
    }

    private JsonElement updateProfile(Request r) {
        Account a = auth(r);
        if (r.json.has("name") && !r.json.get("name").isJsonNull()) a.name = str(r, "name");
        a.optionalEmail = str(r, "optionalEmail");
        if (r.json.has("is_male") && !r.json.get("is_male").isJsonNull()) a.isMale = r.json.get("is_male").getAsBoolean();
        return ok();
    }

    private void notify(Account a, String title, String body) {
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId++);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("createdOn", System.currentTimeMillis());
        a.notifications.add(0, n);
    }

    private JsonElement notifications(Request r) {
        Account a = auth(r);
        int page = r.json.has("pageNo") ? r.json.get("pageNo").getAsInt() : 0;
        int size = r.json.has("pageSize") ? r.json.get("pageSize").getAsInt() : 20;
        List<JsonObject> all = a.notifications;
        return withField(ok(), "notifications", toArray(all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size))));
    }

    // ---------------------------------------------------------------- balance and payments

    private String currency() { return data.getAsJsonObject("currency").get("name").getAsString(); }

    private JsonElement paymentHistory(Request r) {
        Account a = auth(r);
        int page = Integer.parseInt(r.query.getOrDefault("page_no", "0"));
        JsonArray list = new JsonArray();
        List<Ride> paid = new ArrayList<>();
        rides.values().stream().filter(x -> x.passenger == a && (x.status.equals("completed") || x.feeCharged > 0)).forEach(paid::add);
        paid.sort(Comparator.comparingLong((Ride x) -> x.createdOn).reversed());
        for (Ride x : paid.subList(Math.min(paid.size(), page * 20), Math.min(paid.size(), page * 20 + 20))) {
            JsonObject o = new JsonObject();
            o.addProperty("ride_id", x.id);
            o.addProperty("booking_key", x.bookingKey);
            o.addProperty("amount", x.status.equals("completed") ? -x.price : -x.feeCharged);
            o.addProperty("currency", currency());
            o.addProperty("time", x.createdOn);
            o.addProperty("note", x.status.equals("completed") ? "PassengerRequested" : "PassengerCancelled");
            list.add(o);
        }
        return withField(ok(), "payment_list", list);
    }

    private JsonElement balance(Account a) {
        JsonObject o = ok();
        o.addProperty("balance", a.balance);
        o.addProperty("currency", currency());
        o.addProperty("points", a.points);
        o.addProperty("redemption_threshold", REDEMPTION_THRESHOLD);
        return o;
    }

    private JsonElement redeemPoints(Account a) {
        if (a.points < REDEMPTION_THRESHOLD) return status(1);
        a.balance += a.points / 10.0;
        a.points = 0;
        JsonObject o = ok();
        o.addProperty("balance", a.balance);
        o.addProperty("points", a.points);
        return o;
    }

    // ---------------------------------------------------------------- price and rides

    private JsonObject carType(int id) {
        for (JsonElement e : data.getAsJsonArray("carTypes")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw error(400);
    }

    private static String base64Url(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement price(Request r) {
        Account a = auth(r);
        JsonObject type = carType(Integer.parseInt(str(r, "car_type_id")));
        int actual = (int) Math.round(type.get("baseFare").getAsDouble() + num(r, "ride_distance") * type.get("perKm").getAsDouble()
                + num(r, "ride_duration") * type.get("perMinute").getAsDouble());
        int promo = 0;
        if (a.activePromo != null) {
            promo = a.activePromo.get("isPercentage").getAsBoolean()
                    ? (int) Math.round(actual * a.activePromo.get("percentage").getAsDouble() / 100)
                    : (int) Math.min(actual, a.activePromo.get("amount").getAsDouble());
        }
        JsonObject priceData = new JsonObject();
        priceData.addProperty("actualRidePrice", actual);
        priceData.addProperty("payablePrice", actual - promo);
        priceData.addProperty("totalDiscount", promo);
        priceData.addProperty("promoDiscount", promo);
        priceData.addProperty("balanceDiscount", 0);
        priceData.addProperty("callCenterCost", 0);
        for (String k : new String[]{"pickup_lat", "pickup_lng", "dest_lat", "dest_lng"}) {
            priceData.addProperty(k.replace("_l", "L"), num(r, k));
        }
        priceData.addProperty("createdOn", System.currentTimeMillis());
        priceData.addProperty("currencyId", data.getAsJsonObject("currency").get("id").getAsInt());
        priceData.addProperty("currencyName", currency());
        JsonObject claims = new JsonObject();
        claims.addProperty("priceData", priceData.toString());
        String token = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
        return withField(ok(), "priceToken", token);
    }

    private JsonObject priceData(String priceToken) {
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(priceToken.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return JsonParser.parseString(claims.get("priceData").getAsString()).getAsJsonObject();
    }

    private JsonElement requestRide(Request r, String rideType) {
        Account caller = auth(r);
        Ride x = newRide();
        x.passenger = caller;
        String cc = str(r, "cc_token");
        x.agent = cc == null || cc.isEmpty() || cc.equals(caller.token) ? null : accountsByToken.get(cc);
        x.pickupLat = num(r, "pickup_lat");
        x.pickupLng = num(r, "pickup_lng");
        x.pickupAddress = str(r, "pickup_address");
        x.rideType = rideType;
        if (rideType.equals("twoPointRide")) {
            x.destLat = num(r, "dest_lat");
            x.destLng = num(r, "dest_lng");
            x.destAddress = str(r, "dest_address");
            JsonObject priceData = priceData(str(r, "price_token"));
            x.price = priceData.get("payablePrice").getAsInt();
            x.discount = priceData.get("totalDiscount").getAsInt();
            if (caller.activePromo != null) {
                caller.usedPromos.add(caller.activePromo.get("code").getAsString());
                caller.activePromo = null;
            }
        }
        x.carTypeId = Integer.parseInt(str(r, "car_type_id"));
        x.time = str(r, "time");
        x.notes = str(r, "notes");
        String fcm = str(r, "fcm_token");
        if (fcm != null) caller.fcmToken = fcm;
        rides.put(x.id, x);
        JsonObject o = ok();
        o.addProperty("request_id", x.id);
        o.addProperty("booking_key", x.bookingKey);
        return o;
    }

    /** A new ride with its id and booking key; stored once its fields are set. */
    private Ride newRide() {
        Ride x = new Ride();
        x.id = nextId++;
        x.bookingKey = String.format(Locale.US, "LG%06d", x.id);
        return x;
    }

    private Ride ride(String id) {
        Ride x = rides.get(Long.parseLong(id));
        if (x == null) throw error(404);
        return x;
    }

    private Ride ownRide(Account a, long id) {
        Ride x = ride(String.valueOf(id));
        if (x.passenger != a && x.agent != a) throw error(400);
        return x;
    }

    private static int order(String status) { return List.of(STATUSES).indexOf(status); }

    /** Cancelling is free until the driver is on the way; then it costs the car's fee. */
    private double cancellationFee(String status) {
        return order(status) >= order("onTheWay") && order(status) <= order("arrivedAtPickup") ? data.get("cancellationFee").getAsDouble() : 0;
    }

    private JsonElement fees(Account a, long id) {
        return withField(ok(), "fees", cancellationFee(ownRide(a, id).status));
    }

    private JsonElement cancel(Request r) {
        Account a = auth(r);
        Ride x = ownRide(a, Long.parseLong(str(r, "request_id")));
        if (order(x.status) >= order("passengerOnBoard")) return status(INVALID_REQUEST);
        x.feeCharged = cancellationFee(x.status);
        a.balance -= x.feeCharged;
        x.status = "cancelled";
        x.reason = str(r, "reason");
        return ok();
    }

    /** What the passenger's side has set on a ride: its status, the cancellation or review reason and the rating. */
    private JsonElement record(Ride x) {
        return withField(withField(withField(ok(), "rideStatus", x.status), "reason", x.reason), "rating", x.rating);
    }

    private JsonElement rideStatus(Account a, long id) {
        Ride x = ownRide(a, id);
        JsonObject o = withField(ok(), "rideStatus", x.status);
        o.add("driverDto", x.driver == null ? JsonNull.INSTANCE : driverDto(x));
        return o;
    }

    private JsonObject driverDto(Ride x) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"name", "image", "phone", "plate", "vehicle"}) d.add(k, x.driver.get(k));
        d.addProperty("lat", x.driverLat);
        d.addProperty("lng", x.driverLng);
        return d;
    }

    private JsonObject rideWithDriver(Ride x) {
        JsonObject o = new JsonObject();
        o.addProperty("pickup_lat", x.pickupLat);
        o.addProperty("pickup_lng", x.pickupLng);
        o.addProperty("pickup_address", x.pickupAddress);
        o.addProperty("dest_lat", x.destLat);
        o.addProperty("dest_lng", x.destLng);
        o.addProperty("dest_address", x.destAddress);
        o.addProperty("car_type", carType(x.carTypeId).get("nameEn").getAsString());
        o.addProperty("car_type_id", x.carTypeId);
        o.addProperty("notes", x.notes == null ? "" : x.notes);
        o.addProperty("price", x.price);
        o.addProperty("time", x.createdOn);
        o.addProperty("passenger_id", x.passenger.id);
        o.addProperty("passenger_name", x.passenger.name);
        o.addProperty("passenger_phone", x.passenger.phone);
        o.addProperty("ride_status", x.status);
        o.addProperty("ride_id", x.id);
        o.addProperty("ride_type", x.rideType);
        o.addProperty("booking_key", x.bookingKey);
        if (x.driver != null) {
            o.add("driver_name", x.driver.get("name"));
            o.add("driver_phone", x.driver.get("phone"));
            o.add("driver_image", x.driver.get("image"));
            o.add("vehicle", x.driver.get("vehicle"));
            o.add("plate", x.driver.get("plate"));
        }
        o.addProperty("currency", currency());
        o.addProperty("cancelled_after_otw", x.feeCharged > 0);
        o.addProperty("is_reordered", x.reordered);
        o.addProperty("rating", x.rating);
        return o;
    }

    private JsonElement rideList(Account a, String which) {
        JsonArray list = new JsonArray();
        for (Ride x : rides.values()) {
            boolean ongoing = order(x.status) >= order("pending") && order(x.status) <= order("arrivedAtDestination");
            boolean include;
            switch (which) {
                case "previous": include = x.passenger == a; break;
                case "ongoing": include = (x.passenger == a || x.agent == a) && ongoing; break;
                default: include = x.agent == a && x.status.equals(which);
            }
            if (include) list.add(rideWithDriver(x));
        }
        return withField(ok(), "previous_rides", list);
    }

    private JsonElement reorder(Request r) {
        Account a = auth(r);
        Ride old = ownRide(a, r.json.get("rideId").getAsLong());
        Ride x = newRide();
        x.passenger = old.passenger;
        x.agent = old.agent;
        x.pickupLat = old.pickupLat;
        x.pickupLng = old.pickupLng;
        x.pickupAddress = old.pickupAddress;
        x.destLat = old.destLat;
        x.destLng = old.destLng;
        x.destAddress = old.destAddress;
        x.rideType = old.rideType;
        x.carTypeId = old.carTypeId;
        x.notes = old.notes;
        x.time = "now";
        String token = str(r, "priceToken");
        x.price = token == null ? old.price : priceData(token).get("payablePrice").getAsInt();
        old.reordered = true;
        rides.put(x.id, x);
        return ok();
    }

    private JsonElement rate(Request r) {
        Ride x = ownRide(auth(r), r.json.get("ride_id").getAsLong());
        x.rating = r.json.get("rating").getAsDouble();
        x.reason = str(r, "review");
        return ok();
    }

    private JsonElement updateFcmToken(Request r) {
        Account a = auth(r);
        String cc = str(r, "cc_token");
        Account target = cc == null || cc.isEmpty() ? a : accountsByToken.getOrDefault(cc, a);
        target.fcmToken = str(r, "fcm_token");
        return ok();
    }

    private JsonElement openRideDestination(Request r) {
        Ride x = ownRide(auth(r), r.json.get("ride_id").getAsLong());
        if (!x.rideType.equals("openRide")) return status(INVALID_REQUEST);
        x.destLat = r.json.get("lat").getAsDouble();
        x.destLng = r.json.get("lng").getAsDouble();
        x.destAddress = str(r, "address");
        return ok();
    }

    private JsonElement track(String bookingKey) {
        Ride x = rides.values().stream().filter(y -> y.bookingKey.equals(bookingKey)).findFirst()
                .orElseThrow(() -> error(400));
        JsonObject ride = new JsonObject();
        ride.addProperty("ride", x.id);
        ride.addProperty("pickupLat", x.pickupLat);
        ride.addProperty("pickupLng", x.pickupLng);
        ride.addProperty("pickupAddress", x.pickupAddress);
        ride.addProperty("destLat", x.destLat);
        ride.addProperty("destLng", x.destLng);
        ride.addProperty("destAddress", x.destAddress);
        ride.addProperty("carType", carType(x.carTypeId).get("code").getAsString());
        ride.addProperty("notes", x.notes == null ? "" : x.notes);
        ride.addProperty("price", x.price);
        ride.addProperty("time", x.createdOn);
        ride.addProperty("passengerId", x.passenger.id);
        ride.addProperty("status", x.status);
        ride.addProperty("rideType", x.rideType);
        ride.addProperty("discount", (double) x.discount);
        JsonObject o = ok();
        o.add("ride", ride);
        o.add("driver", x.driver == null ? JsonNull.INSTANCE : driverDto(x));
        return o;
    }

    // ---------------------------------------------------------------- map data

    /** Distance in km between two points (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private JsonElement availableDrivers(Request r) {
        auth(r);
        double lat = num(r, "lat"), lng = num(r, "lng");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            double dLat = d.get("lat").getAsDouble(), dLng = d.get("lng").getAsDouble();
            boolean busy = rides.values().stream().anyMatch(x -> x.driver == d && order(x.status) < order("completed"));
            if (!busy && km(lat, lng, dLat, dLng) <= 5) {
                JsonObject p = new JsonObject();
                p.addProperty("lat", dLat);
                p.addProperty("lng", dLng);
                list.add(p);
            }
        }
        return withField(ok(), "drivers_locations", list);
    }

    private JsonArray carTypes(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("carTypes")) {
            JsonObject t = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[]{"id", "code", "nameEn", "nameAr"}) o.add(k, t.get(k));
            o.addProperty("imageUrl", "/images/car_" + t.get("id").getAsInt() + ".png");
            list.add(o);
        }
        return list;
    }

    private Reply carImage(int id) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        float hue = (id * 0.27f) % 1f;
        for (int y = 8; y < 40; y++) for (int x = 4; x < 44; x++) image.setRGB(x, y, Color.HSBtoRGB(hue, 0.7f, 0.8f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, out.toByteArray(), "image/png");
    }

    private JsonArray places(Request r, String term) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double lat = p.get("lat").getAsDouble(), lng = p.get("lng").getAsDouble();
            String latStart = str(r, "latStart");
            boolean inArea = latStart == null || (lat >= Math.min(num(r, "latStart"), num(r, "latEnd")) && lat <= Math.max(num(r, "latStart"), num(r, "latEnd"))
                    && lng >= Math.min(num(r, "lngStart"), num(r, "lngEnd")) && lng <= Math.max(num(r, "lngStart"), num(r, "lngEnd")));
            String text = (p.get("name").getAsString() + " " + p.get("address").getAsString()).toLowerCase(Locale.ROOT);
            if (term == null ? inArea : text.contains(term.toLowerCase(Locale.ROOT))) list.add(p);
        }
        return list;
    }

    /** The nearest listed place within 300 m, else the coordinates. */
    private String geocode(double lat, double lng) {
        JsonObject best = null;
        double bestKm = 0.3;
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double d = km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d <= bestKm) {
                best = p;
                bestKm = d;
            }
        }
        return best != null ? best.get("address").getAsString() : String.format(Locale.US, "%.5f, %.5f", lat, lng);
    }

    private JsonElement addFavorite(Request r) {
        Account a = auth(r);
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId++);
        f.addProperty("lat", num(r, "lat"));
        f.addProperty("lng", num(r, "lng"));
        f.addProperty("fullAddress", geocode(num(r, "lat"), num(r, "lng")));
        f.addProperty("name", str(r, "name"));
        a.favorites.add(f);
        return withField(ok(), "fullAddress", f.get("fullAddress").getAsString());
    }

    private JsonElement deleteFavorite(Request r) {
        Account a = auth(r);
        double lat = num(r, "lat"), lng = num(r, "lng");
        a.favorites.removeIf(f -> f.get("lat").getAsDouble() == lat && f.get("lng").getAsDouble() == lng);
        return ok();
    }

    /** Google Directions: a straight line from origin to destination, timed at a set speed. */
    private JsonElement directions(Request r) {
        // Origin and destination are read only as "lat,lng"; a place name or place_id, which the
        // Directions API accepts, fails to parse and the request ends in a 500, and no key
        // parameter is checked, where the API answers REQUEST_DENIED without a valid one.
        String[] o = r.query.get("origin").split(","), d = r.query.get("destination").split(",");
        LatLng from = new LatLng(Double.parseDouble(o[0]), Double.parseDouble(o[1]));
        LatLng to = new LatLng(Double.parseDouble(d[0]), Double.parseDouble(d[1]));
        double km = km(from.lat, from.lng, to.lat, to.lng);
        // For example, 6 km gives 6000 m and 720 s at 30 km/h, with none of the road or traffic
        // timing the API applies.
        long meters = Math.round(km * 1000), seconds = Math.round(km / SPEED_KMH * 3600);
        String line = PolylineEncoding.encode(List.of(from, to));
        JsonObject step = new JsonObject(), leg = new JsonObject(), route = new JsonObject(), result = new JsonObject();
        JsonObject distance = withField(withField(new JsonObject(), "value", meters), "text", String.format(Locale.US, "%.1f km", km));
        // seconds / 60 rounds down, so a 50-second drive reads "0 mins" and a 90-second one "1
        // mins", while the API writes a single minute as "1 min".
        JsonObject duration = withField(withField(new JsonObject(), "value", seconds), "text", (seconds / 60) + " mins");
        JsonObject polyline = withField(new JsonObject(), "points", line);
        JsonObject start = withField(withField(new JsonObject(), "lat", from.lat), "lng", from.lng);
        JsonObject end = withField(withField(new JsonObject(), "lat", to.lat), "lng", to.lng);
        // Each leg has exactly one step, where the API gives one step per manoeuvre along the
        // road.
        for (JsonObject part : new JsonObject[]{step, leg}) {
            part.add("distance", distance);
            part.add("duration", duration);
            part.add("start_location", start);
            part.add("end_location", end);
        }
        step.add("polyline", polyline);
        step.addProperty("travel_mode", "DRIVING");
        step.addProperty("html_instructions", "Drive to the destination");
        JsonArray steps = new JsonArray();
        steps.add(step);
        leg.add("steps", steps);
        // The addresses come from the data file's places or fall back to raw coordinates, not from
        // the API's reverse geocoding.
        leg.addProperty("start_address", geocode(from.lat, from.lng));
        leg.addProperty("end_address", geocode(to.lat, to.lng));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        // Always empty, where the API names the main roads taken.
        route.addProperty("summary", "");
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", withField(withField(new JsonObject(), "lat", Math.max(from.lat, to.lat)), "lng", Math.max(from.lng, to.lng)));
        bounds.add("southwest", withField(withField(new JsonObject(), "lat", Math.min(from.lat, to.lat)), "lng", Math.min(from.lng, to.lng)));
        route.add("bounds", bounds);
        JsonArray routes = new JsonArray();
        routes.add(route);
        result.add("routes", routes);
        // Always empty, while the API gives one entry for the origin, each waypoint and the
        // destination.
        result.add("geocoded_waypoints", new JsonArray());
        // The status is OK for any pair of points, with no ZERO_RESULTS or NOT_FOUND as the API
        // can return.
        result.addProperty("status", "OK");
        return result;
    }

    // ---------------------------------------------------------------- call center, promo, version

    private boolean isCallCenter(Account a) {
        for (JsonElement e : data.getAsJsonArray("callCenterPhones")) if (e.getAsString().equals(a.phone)) return true;
        return false;
    }

    private Account agent(Request r) {
        Account a = auth(r);
        if (!isCallCenter(a)) throw error(401);
        return a;
    }

    private JsonElement passengerInfo(Request r) {
        agent(r);
        Account p = accountsByPhone.get(str(r, "phone"));
        if (p == null) return withField(ok(), "data", JsonNull.INSTANCE);
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.addProperty("optionalEmail", p.optionalEmail);
        o.addProperty("phone", p.phone);
        o.addProperty("isMale", p.isMale != null && p.isMale);
        o.addProperty("token", p.token);
        return withField(ok(), "data", o);
    }

    private JsonElement registerByCallCenter(Request r) {
        agent(r);
        String phone = str(r, "phone");
        if (!validPhone(phone)) return status(INVALID_PHONE);
        if (accountsByPhone.containsKey(phone)) return status(1);
        Account p = newAccount(phone, str(r, "name"), phone, str(r, "optionalEmail"), r.json.get("isMale").getAsBoolean());
        return withField(ok(), "token", p.token);
    }

    private JsonElement redeemPromo(Request r) {
        Account a = auth(r);
        String code = str(r, "promo_code");
        for (JsonElement e : data.getAsJsonArray("promoCodes")) {
            JsonObject promo = e.getAsJsonObject();
            if (!promo.get("code").getAsString().equalsIgnoreCase(code)) continue;
            if (promo.get("expiresOn").getAsLong() < System.currentTimeMillis()) return status(1);
            long uses = accountsByToken.values().stream().filter(x -> x.usedPromos.contains(promo.get("code").getAsString())).count();
            if (uses >= promo.get("maxUsers").getAsInt()) return status(2);
            if (a.usedPromos.contains(promo.get("code").getAsString())) return status(4);
            if (promo.has("minCompletedRides") && completedRides(a) < promo.get("minCompletedRides").getAsInt()) return status(5);
            JsonObject active = new JsonObject();
            active.addProperty("id", promo.get("id").getAsLong());
            active.add("code", promo.get("code"));
            active.add("isPercentage", promo.get("isPercentage"));
            active.add("percentage", promo.get("percentage"));
            active.add("amount", promo.get("amount"));
            active.addProperty("currencyName", currency());
            a.activePromo = active;
            return withField(ok(), "amount", promo.get("amount").getAsDouble());
        }
        return status(3);
    }

    /** 0: up to date; 1: outdated but usable; 2: outdated and blocked. */
    private JsonElement versionCheck(int versionCode) {
        return status(versionCode < minimumVersion ? 2 : versionCode < latestVersion ? 1 : 0);
    }

    private JsonElement setVersions(Request r) {
        minimumVersion = Integer.parseInt(r.query.getOrDefault("minimum", String.valueOf(minimumVersion)));
        latestVersion = Integer.parseInt(r.query.getOrDefault("latest", String.valueOf(latestVersion)));
        return ok();
    }

    private JsonElement ramadan() {
        JsonObject o = ok();
        o.addProperty("isRamadan", false);
        o.addProperty("currentTime", System.currentTimeMillis());
        return o;
    }

    // ---------------------------------------------------------------- the driver side (control)

    /** The data message the server pushes: {"to": fcm token, "data": {status, key, value, ...}}. */
    private JsonElement push(Account to, String type, String... keyValues) {
        JsonObject message = new JsonObject(), d = new JsonObject();
        d.addProperty("status", type);
        for (int i = 0; i < keyValues.length; i += 2) if (keyValues[i + 1] != null) d.addProperty(keyValues[i], keyValues[i + 1]);
        message.addProperty("to", to == null ? "/topics/passengers" : to.fcmToken);
        message.add("data", d);
        return message;
    }

    private JsonElement accept(Ride x, int driverIndex) {
        x.driver = data.getAsJsonArray("drivers").get(driverIndex).getAsJsonObject();
        x.driverLat = x.driver.get("lat").getAsDouble();
        x.driverLng = x.driver.get("lng").getAsDouble();
        x.status = "accepted";
        notify(x.passenger, "Driver accepted", x.driver.get("name").getAsString() + " accepted ride " + x.bookingKey);
        return push(x.passenger, "1", "name", x.driver.get("name").getAsString(), "phone", x.driver.get("phone").getAsString(),
                "vehicle", x.driver.get("vehicle").getAsString(), "plate", x.driver.get("plate").getAsString(),
                "lat", String.valueOf(x.driverLat), "lng", String.valueOf(x.driverLng),
                "image", x.driver.get("image").getAsString(), "request_id", String.valueOf(x.id));
    }

    private JsonElement changeStatus(Ride x, String status) {
        String id = String.valueOf(x.id);
        switch (status) {
            case "driverCancelled":
                x.status = "pending";
                x.driver = null;
                return push(x.passenger, "4", "request_id", id);
            case "adminCancelled":
                x.status = "cancelled";
                return push(x.passenger, "2", "request_id", id, "title", "Ride cancelled", "body", "Ride " + x.bookingKey + " was cancelled");
            case "timedout":
                x.status = "timedout";
                return push(x.agent != null ? x.agent : x.passenger, "7", "passenger_name", x.passenger.name);
            default:
        }
        if (order(status) < 0) throw error(400);
        x.status = status;
        if (status.equals("completed")) {
            x.passenger.points += Math.max(1, x.price / 10);
            notify(x.passenger, "Ride completed", "Ride " + x.bookingKey + " completed");
        }
        return push(x.passenger, "3", "request_id", id, "ride_status", status,
                "driver_lat", String.valueOf(x.driverLat), "driver_lng", String.valueOf(x.driverLng),
                "discounted_price", String.valueOf(x.price), "discount", String.valueOf((double) x.discount));
    }

    private JsonElement move(Ride x, double lat, double lng) {
        x.driverLat = lat;
        x.driverLng = lng;
        return push(x.passenger, "5", "driver_lat", String.valueOf(lat), "driver_lng", String.valueOf(lng),
                "ride_id", String.valueOf(x.id), "price", String.valueOf(x.price), "discount", String.valueOf(x.discount));
    }
}

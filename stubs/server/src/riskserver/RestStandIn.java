/*
 * Stand-in for the app's REST server, which no machine here has (see /work/shared/REST.md): one
 * program on the JDK alone (com.sun.net.httpserver) bound to 127.0.0.1, holding users, incidents,
 * votes, purchases and feedback in memory and answering every call from that state. The app reaches
 * it through the system property riskahead.server (AppController keeps each URL's path).
 *
 * Every API call is a POST with form fields; every answer is JSON with a boolean "error" (and
 * "error_msg" when it is true), HTTP 200. /api/v1/auth/ calls need uid + token (the accesskey).
 * Mails (activation, password reset) are printed to System.out and kept in mails(); their links
 * are served here:
 *   GET /stub/activate?email=E&token=T            activates the account (status "1")
 *   GET /stub/resetpw?email=E&token=T[&password=P] sets P, or a generated password that is printed
 * Fields of the calls REST.md leaves to the request classes: users/exists/ takes email, username,
 * or a social id under key / socialid / id (exists 1 when any is known); users/login/ takes email
 * (or username; either may hold the e-mail or the username) and password; users/sendactivation/
 * and users/sendpwreset/ take email.
 * Points of a user: 10 per reported incident plus up votes minus down votes on them; rank 1 = most.
 * Radius of incidents/get/boundandtime/ is in kilometres; its time is "yyyy-MM-dd HH:mm:ss" (or
 * empty: any time).
 *
 * Places service of the app's PlaceProvider (GET or POST; list in places.txt beside this file):
 *   /place/autocomplete/json?input=TEXT  -> {"error":false,"status":"OK"|"ZERO_RESULTS",
 *       "predictions":[{"description":"Berlin, Germany","id":"1","reference":"berlin-germany"}]}
 *       (every place whose description contains TEXT, case-insensitive)
 *   /place/details/json?reference=REF    -> {"error":false,"status":"OK","result":{"name":"Berlin",
 *       "formatted_address":"Berlin, Germany","reference":REF,"geometry":{"location":{"lat":..,"lng":..}}}}
 *       (unknown REF: {"error":true,"error_msg":..,"status":"NOT_FOUND"})
 *
 * Run alone: java riskserver.RestStandIn [port]  (prints "RestStandIn listening on <baseUrl>").
 */
package riskserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class RestStandIn {

    /** Form fields of an incident besides its position (ReportSubmitRequest), in IncidentItem's order. */
    static final String[] INCIDENT_FIELDS = {"fid_incident", "fid_subincident", "etc_incident", "fid_time",
            "fid_subtime", "happened_from_datetime", "happened_to_datetime", "fid_suspect", "fid_subsuspect",
            "etc_suspect", "fid_weapon", "fid_subweapon", "etc_weapon", "fid_suspectcount", "etc_suspectcount",
            "fid_victim", "fid_victimorigin", "etc_victimorigin", "fid_suspecttransportation",
            "etc_suspecttransportation", "fid_victimbelonging", "etc_victimbelonging",
            "fid_suspectcharacteristics", "etc_suspectcharacteristics", "fid_others", "etc_others"};
    /** Fields IncidentItem reads without a has() check: an incident lacking one is refused. */
    static final String[] REQUIRED_FIELDS = {"fid_incident", "fid_subincident", "fid_time", "fid_subtime"};

    static final class User {
        int id;
        String username, name = "", surname = "", email, passwordHash, salt, status = "0";
        String createdAt, updatedAt, lastloginAt = "", accesskey, providerType = "local", socialKey;
        String activationToken, resetToken;
        final List<String> subs = new ArrayList<>();
    }

    static final class Incident {
        int id, userId, status = 1;
        double latitude, longitude;
        String createdAt, updatedAt;
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    /** An answer {"error":true,"error_msg":message}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Incident> incidents = new LinkedHashMap<>();
    /** incident id -> (user id -> vote type 1 up / 2 down) */
    private final Map<Integer, Map<Integer, Integer>> votes = new HashMap<>();
    private final List<Map<String, Object>> purchases = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final List<String[]> places = new ArrayList<>();
    private String lastLink;
    private int nextUserId = 1, nextIncidentId = 1;
    private int minSupported = 0, minRecommended = 0;
    private boolean maintenance;
    private String maintenanceMsg = "";

    private RestStandIn(int port) throws IOException {
        loadPlaces();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "RestStandIn");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        addRoutes();
    }

    /** Starts the stand-in on 127.0.0.1 at the port (0 = a free one). */
    public static RestStandIn start(int port) throws IOException {
        RestStandIn s = new RestStandIn(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Minimum supported and recommended versionCode (default 0: every version is both). */
    public synchronized void setVersions(int supported, int recommended) {
        minSupported = supported;
        minRecommended = recommended;
    }

    public synchronized void setMaintenance(boolean on, String message) {
        maintenance = on;
        maintenanceMsg = message == null ? "" : message;
    }

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** The link of the last mail sent; an HTTP GET to it activates / resets. */
    public synchronized String lastLink() {
        return lastLink;
    }

    public static void main(String[] args) throws Exception {
        RestStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("RestStandIn listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routes

    private void addRoutes() {
        String pub = "/api/v1/public/", auth = "/api/v1/auth/";
        routes.put(pub + "validations/maintenance/", p -> ok("maintenancemode", maintenance, "maintenancemsg", maintenanceMsg));
        routes.put(pub + "validations/version/", p -> {
            int version = intParam(p, "version");
            return ok("supported", version >= minSupported, "recommended", version >= minRecommended);
        });
        routes.put(pub + "users/exists/", this::exists);
        routes.put(pub + "users/register/", this::register);
        routes.put(pub + "users/login/", this::login);
        routes.put(pub + "users/sendactivation/", p -> {
            User u = byEmail(need(p, "email"));
            if (!"0".equals(u.status)) throw new Fail("Account is already activated");
            sendActivation(u);
            return ok();
        });
        routes.put(pub + "users/sendpwreset/", p -> {
            User u = byEmail(need(p, "email"));
            u.resetToken = token();
            mail(u, "Reset your password", "Follow this link to reset your password (add &password=NEW to choose it):",
                    "/stub/resetpw?email=" + enc(u.email) + "&token=" + u.resetToken);
            return ok();
        });
        routes.put(pub + "socialmedias/login/", this::socialLogin);
        routes.put(auth + "users/update/", this::updateUser);
        routes.put(auth + "users/statistics/", p -> {
            authorise(p);
            User u = users.get(intParam(p, "userstatsid"));
            if (u == null) throw new Fail("User not found");
            return ok("numberOfPosts", posts(u.id), "subs", subs(u), "username", u.username,
                    "msg", map("points", points(u.id), "rank", rank(u.id), "created_at", u.createdAt));
        });
        routes.put(auth + "users/top10/", p -> {
            authorise(p);
            List<Object> top = new ArrayList<>();
            for (User u : ranking()) {
                if (top.size() == 10) break;
                top.add(map("id", u.id, "rank", rank(u.id), "username", u.username, "points", points(u.id),
                        "numberOfPosts", posts(u.id), "created_at", u.createdAt));
            }
            return ok("msg", top);
        });
        routes.put(auth + "users/feedback/", p -> {
            User u = authorise(p);
            feedback.add(map("fid_user", u.id, "feedback", need(p, "feedback"),
                    "systemprop", p.getOrDefault("systemprop", ""), "created_at", now()));
            return ok();
        });
        routes.put(auth + "users/votes/add/", p -> {
            User u = authorise(p);
            Incident i = incident(p);
            int type = intParam(p, "votetype");
            if (type != 1 && type != 2) throw new Fail("Unknown vote type");
            if (i.userId == u.id) throw new Fail("You cannot vote on your own incident");
            votes.computeIfAbsent(i.id, k -> new HashMap<>()).put(u.id, type);
            return ok("points", points(i, u));
        });
        routes.put(auth + "users/votes/delete/", p -> {
            User u = authorise(p);
            Incident i = incident(p);
            votes.getOrDefault(i.id, new HashMap<>()).remove(u.id);
            return ok("points", points(i, u));
        });
        routes.put(auth + "incidents/add/withposition/", this::addIncident);
        routes.put(auth + "incidents/get/activefrombound/", p -> {
            authorise(p);
            List<Object> found = new ArrayList<>();
            for (Incident i : inBound(p)) found.add(incidentJson(i));
            return ok("msg", found);
        });
        routes.put(auth + "incidents/get/activefromboundreduced/", p -> {
            authorise(p);
            List<Object> found = new ArrayList<>();
            for (Incident i : inBound(p)) found.add(map("latitude", i.latitude, "longitude", i.longitude));
            if (found.isEmpty()) throw new Fail("Could not retrieve incidents from bound");
            return ok("msg", found);
        });
        routes.put(auth + "incidents/get/incidentid/", p -> {
            User u = authorise(p);
            Incident i = incident(p);
            Map<String, Object> msg = incidentJson(i);
            Integer type = votes.getOrDefault(i.id, new HashMap<>()).get(u.id);
            msg.put("hasvoted", type == null ? (Object) false : map("fid_votetype", type));
            return ok("msg", msg);
        });
        routes.put(auth + "incidents/get/userid/", p -> {
            authorise(p);
            int owner = intParam(p, "userincidentid");
            List<Object> found = new ArrayList<>();
            for (Incident i : incidents.values()) {
                if (i.userId == owner) found.add(0, incidentJson(i));
            }
            return ok("msg", found);
        });
        routes.put(auth + "incidents/deactivate/", p -> {
            User u = authorise(p);
            Incident i = incident(p);
            if (i.userId != u.id) throw new Fail("Only the reporter can deactivate an incident");
            i.status = 0;
            i.updatedAt = now();
            return ok();
        });
        routes.put(auth + "incidents/get/boundandtime/", p -> {
            authorise(p);
            double lat = doubleParam(p, "latitude"), lng = doubleParam(p, "longitude");
            double radiusKm = doubleParam(p, "radius");
            String time = p.getOrDefault("time", "");
            List<Object> found = new ArrayList<>();
            for (Incident i : incidents.values()) {
                if (i.status == 1 && distanceKm(lat, lng, i.latitude, i.longitude) <= radiusKm
                        && i.createdAt.compareTo(time) > 0) found.add(incidentJson(i));
            }
            if (found.isEmpty()) throw new Fail("No incidents found in given area and from time");
            return ok("msg", found);
        });
        routes.put(auth + "subscriptions/purchase/", p -> {
            User u = authorise(p);
            String product = need(p, "productid");
            Map<String, Object> purchase = map("id", purchases.size() + 1, "fid_user", u.id, "productId", product,
                    "type", need(p, "type"), "pricemicros", need(p, "pricemicros"),
                    "currencycode", need(p, "currencycode"), "created_at", now());
            purchases.add(purchase);
            if (!u.subs.contains(product)) u.subs.add(product);
            u.updatedAt = now();
            return ok("msg", purchase, "user", userJson(u, true));
        });
        routes.put(auth + "subscriptions/get/", p -> {
            User u = authorise(p);
            String sub = need(p, "subid");
            for (Map<String, Object> purchase : purchases) {
                if (purchase.get("fid_user").equals(u.id)
                        && (sub.equals(purchase.get("productId")) || sub.equals(String.valueOf(purchase.get("id")))))
                    return ok("msg", purchase);
            }
            throw new Fail("Subscription not found");
        });
        routes.put(auth + "users/get/", p -> {
            User u = authorise(p);
            User other = users.get(intParam(p, "userid"));
            if (other == null) throw new Fail("User not found");
            return ok("user", userJson(other, other == u));
        });
        routes.put("/helper/rest/", p -> {
            if (!"getincidentcount".equals(p.get("tag"))) throw new Fail("Unknown request tag");
            return ok("total", incidents.size());
        });
        routes.put("/place/autocomplete/json", p -> {
            String input = p.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
            List<Object> predictions = new ArrayList<>();
            for (int n = 0; n < places.size() && !input.isEmpty(); n++) {
                String[] place = places.get(n);
                if (place[0].toLowerCase(Locale.ROOT).contains(input))
                    predictions.add(map("description", place[0], "id", String.valueOf(n + 1), "reference", reference(place)));
            }
            return ok("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
        });
        routes.put("/place/details/json", p -> {
            String ref = need(p, "reference");
            for (String[] place : places) {
                if (reference(place).equals(ref))
                    return ok("status", "OK", "result", map("name", place[0].split(",")[0], "formatted_address", place[0],
                            "reference", ref, "geometry", map("location",
                                    map("lat", Double.parseDouble(place[1]), "lng", Double.parseDouble(place[2])))));
            }
            Map<String, Object> notFound = fail("Unknown place reference");
            notFound.put("status", "NOT_FOUND");
            return notFound;
        });
    }

    /** email, username, or a social id under key / socialid / id: exists 1 when any is known. */
    private Object exists(Map<String, String> p) {
        String email = p.get("email"), username = p.get("username"), social = firstOf(p, "key", "socialid", "id");
        if (empty(email) && empty(username) && empty(social)) throw new Fail("Required field email or key is missing");
        for (User u : users.values()) {
            if ((!empty(email) && email.trim().equalsIgnoreCase(u.email))
                    || (!empty(username) && username.trim().equalsIgnoreCase(u.username))
                    || (!empty(social) && social.equals(u.socialKey))) return ok("exists", 1);
        }
        return ok("exists", 0);
    }

    private Object register(Map<String, String> p) {
        String username = need(p, "username").trim(), email = need(p, "email").trim(), password = need(p, "password");
        if (!email.contains("@")) throw new Fail("Invalid e-mail address");
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) throw new Fail("User already exists with " + email);
            if (username.equalsIgnoreCase(u.username)) throw new Fail("Username " + username + " is already taken");
        }
        User u = newUser(username, email);
        setPassword(u, password);
        sendActivation(u);
        return ok("user", userJson(u, false));
    }

    /** email (or username) + password; the e-mail field may hold either the e-mail or the username. */
    private Object login(Map<String, String> p) {
        String login = firstOf(p, "email", "username"), password = need(p, "password");
        if (empty(login)) throw new Fail("Required field email is missing");
        for (User u : users.values()) {
            if ((login.trim().equalsIgnoreCase(u.email) || login.trim().equalsIgnoreCase(u.username))
                    && u.passwordHash != null && u.passwordHash.equals(hash(u.salt, password))) {
                u.lastloginAt = now();
                return ok("user", userJson(u, true));
            }
        }
        throw new Fail("Login credentials are wrong. Please try again!");
    }

    private Object socialLogin(Map<String, String> p) {
        String key = need(p, "key"), provider = need(p, "providertype");
        User found = null;
        for (User u : users.values()) {
            if (key.equals(u.socialKey) && provider.equals(u.providerType)) found = u;
        }
        if (found == null) {
            found = newUser(need(p, "username"), p.getOrDefault("email", ""));
            found.socialKey = key;
            found.providerType = provider;
            found.status = "1";
        }
        found.lastloginAt = now();
        Map<String, Object> user = userJson(found, true);
        user.put("providerType", found.providerType);
        return ok("user", user);
    }

    private Object updateUser(Map<String, String> p) {
        User u = authorise(p);
        String username = need(p, "username").trim(), email = need(p, "email").trim();
        for (User other : users.values()) {
            if (other == u) continue;
            if (email.equalsIgnoreCase(other.email)) throw new Fail("E-mail " + email + " is already taken");
            if (username.equalsIgnoreCase(other.username)) throw new Fail("Username " + username + " is already taken");
        }
        u.username = username;
        u.email = email;
        u.name = p.getOrDefault("name", "");
        u.surname = p.getOrDefault("surname", "");
        u.updatedAt = now();
        return ok("user", userJson(u, true));
    }

    private Object addIncident(Map<String, String> p) {
        User u = authorise(p);
        Incident i = new Incident();
        i.latitude = doubleParam(p, "latitude");
        i.longitude = doubleParam(p, "longitude");
        if (Math.abs(i.latitude) > 90 || Math.abs(i.longitude) > 180) throw new Fail("Position out of range");
        for (String field : REQUIRED_FIELDS) need(p, field);
        for (String field : INCIDENT_FIELDS) {
            if (!p.containsKey(field)) continue;
            if (field.startsWith("fid_")) intParam(p, field);
            i.fields.put(field, field.startsWith("happened_") ? dateTime(p.get(field)) : p.get(field));
        }
        for (String field : new String[] {"happened_from_datetime", "happened_to_datetime"}) {
            i.fields.putIfAbsent(field, dateTime(""));
        }
        i.id = nextIncidentId++;
        i.userId = u.id;
        i.createdAt = i.updatedAt = now();
        incidents.put(i.id, i);
        return ok("msg", incidentJson(i));
    }

    // ---------------------------------------------------------------- state helpers

    private User newUser(String username, String email) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.email = email;
        u.createdAt = u.updatedAt = now();
        u.accesskey = token();
        users.put(u.id, u);
        return u;
    }

    private void setPassword(User u, String password) {
        u.salt = token();
        u.passwordHash = hash(u.salt, password);
    }

    private void sendActivation(User u) {
        u.activationToken = token();
        mail(u, "Activate your account", "Follow this link to activate your account:",
                "/stub/activate?email=" + enc(u.email) + "&token=" + u.activationToken);
    }

    private void mail(User u, String subject, String text, String path) {
        lastLink = baseUrl() + path;
        String mail = "To: " + u.email + "\nSubject: " + subject + "\n\nHello " + u.username + ",\n" + text + "\n" + lastLink + "\n";
        mails.add(mail);
        System.out.println("RestStandIn mail:\n" + mail);
    }

    /** The user of uid + token (its accesskey), activated. */
    private User authorise(Map<String, String> p) {
        String uid = p.get("uid"), token = p.get("token");
        if (empty(uid) || empty(token)) throw new Fail("Missing uid or token");
        User u = null;
        try {
            u = users.get(Integer.parseInt(uid.trim()));
        } catch (NumberFormatException e) {
            // falls through to the refusal below
        }
        if (u == null || !token.equals(u.accesskey)) throw new Fail("Access denied: invalid uid or token");
        if ("0".equals(u.status)) throw new Fail("Account is not activated");
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email.trim().equalsIgnoreCase(u.email)) return u;
        }
        throw new Fail("No account with e-mail " + email);
    }

    private Incident incident(Map<String, String> p) {
        Incident i = incidents.get(intParam(p, "incidentid"));
        if (i == null) throw new Fail("Incident not found");
        return i;
    }

    private List<Incident> inBound(Map<String, String> p) {
        double nelat = doubleParam(p, "nelat"), nelng = doubleParam(p, "nelng");
        double swlat = doubleParam(p, "swlat"), swlng = doubleParam(p, "swlng");
        List<Incident> found = new ArrayList<>();
        for (Incident i : incidents.values()) {
            boolean lngIn = swlng <= nelng ? i.longitude >= swlng && i.longitude <= nelng
                    : i.longitude >= swlng || i.longitude <= nelng; // box across the 180th meridian
            if (i.status == 1 && i.latitude >= swlat && i.latitude <= nelat && lngIn) found.add(i);
        }
        return found;
    }

    private int votesOf(int incidentId, int type) {
        int n = 0;
        for (int t : votes.getOrDefault(incidentId, new HashMap<>()).values()) if (t == type) n++;
        return n;
    }

    private Map<String, Object> points(Incident i, User voter) {
        Integer type = votes.getOrDefault(i.id, new HashMap<>()).get(voter.id);
        return map("upvoted", votesOf(i.id, 1), "downvoted", votesOf(i.id, 2),
                "hasvoted", type == null ? (Object) false : map("fid_votetype", type));
    }

    private int posts(int userId) {
        int n = 0;
        for (Incident i : incidents.values()) if (i.userId == userId) n++;
        return n;
    }

    private int points(int userId) {
        int points = 0;
        for (Incident i : incidents.values()) {
            if (i.userId == userId) points += 10 + votesOf(i.id, 1) - votesOf(i.id, 2);
        }
        return points;
    }

    /** Activated users, most points first (then oldest account). */
    private List<User> ranking() {
        List<User> ranked = new ArrayList<>();
        for (User u : users.values()) if (!"0".equals(u.status)) ranked.add(u);
        ranked.sort(Comparator.comparingInt((User u) -> -points(u.id)).thenComparingInt(u -> u.id));
        return ranked;
    }

    private int rank(int userId) {
        int mine = points(userId), rank = 1;
        for (User u : ranking()) if (points(u.id) > mine) rank++;
        return rank;
    }

    private Map<String, Object> userJson(User u, boolean withKey) {
        Map<String, Object> m = map("id", u.id, "username", u.username, "name", u.name, "surname", u.surname,
                "email", u.email, "status", u.status, "created_at", u.createdAt, "updated_at", u.updatedAt,
                "lastlogin_at", u.lastloginAt);
        if (withKey) m.put("accesskey", u.accesskey);
        m.put("subs", subs(u));
        return m;
    }

    private List<Object> subs(User u) {
        List<Object> subs = new ArrayList<>();
        for (String s : u.subs) subs.add(map("productId", s));
        return subs;
    }

    private Map<String, Object> incidentJson(Incident i) {
        User reporter = users.get(i.userId);
        Map<String, Object> m = map("id", i.id, "latitude", i.latitude, "longitude", i.longitude,
                "created_at", i.createdAt, "updated_at", i.updatedAt, "upvoted", votesOf(i.id, 1),
                "downvoted", votesOf(i.id, 2), "username", reporter.username, "fid_user", i.userId, "status", i.status);
        for (Map.Entry<String, String> e : i.fields.entrySet()) {
            m.put(e.getKey(), e.getKey().startsWith("fid_") ? (Object) Integer.valueOf(e.getValue().trim()) : e.getValue());
        }
        return m;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- mail links

    private String link(String path, Map<String, String> q) {
        User u;
        try {
            u = byEmail(q.getOrDefault("email", ""));
        } catch (Fail e) {
            return e.getMessage();
        }
        String token = q.get("token");
        if (path.equals("/stub/activate")) {
            if (token == null || !token.equals(u.activationToken)) return "This activation link is not valid (any more).";
            u.status = "1";
            u.activationToken = null;
            u.updatedAt = now();
            return "Account " + u.email + " is activated. You can log in now.";
        }
        if (token == null || !token.equals(u.resetToken)) return "This password reset link is not valid (any more).";
        String password = q.get("password");
        if (empty(password)) password = token().substring(0, 10);
        setPassword(u, password);
        u.resetToken = null;
        u.updatedAt = now();
        String text = "The password of " + u.email + " is now: " + password;
        System.out.println("RestStandIn: " + text);
        return text;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (path.equals("/stub/activate") || path.equals("/stub/resetpw")) {
                String text;
                synchronized (this) {
                    text = link(path, params);
                }
                send(ex, 200, "text/plain; charset=UTF-8", text + "\n");
                return;
            }
            Function<Map<String, String>, Object> route = routes.get(path);
            if (route == null) {
                send(ex, 404, "application/json; charset=UTF-8", json(fail("Unknown path " + path)));
                return;
            }
            Object answer;
            synchronized (this) {
                try {
                    answer = route.apply(params);
                } catch (Fail e) {
                    answer = fail(e.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", json(answer));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=UTF-8", json(fail("Server error: " + e)));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- small helpers

    private void loadPlaces() throws IOException {
        InputStream in = RestStandIn.class.getResourceAsStream("places.txt");
        if (in == null) throw new IOException("places.txt is not on the class path beside RestStandIn");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.isBlank() && !line.startsWith("#")) places.add(line.trim().split("\\|"));
            }
        }
    }

    private static String reference(String[] place) {
        return place[0].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("error", false);
        m.putAll(map(keysAndValues));
        return m;
    }

    private static Map<String, Object> fail(String message) {
        return map("error", true, "error_msg", message);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < keysAndValues.length; n += 2) m.put((String) keysAndValues[n], keysAndValues[n + 1]);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String firstOf(Map<String, String> p, String... keys) {
        for (String key : keys) if (!empty(p.get(key))) return p.get(key);
        return null;
    }

    /** Like a DATETIME column: an unset date or time part of "date time" is stored as zeros. */
    private static String dateTime(String value) {
        String[] parts = (value + " ").split(" ", -1);
        String date = parts[0].isEmpty() ? "0000-00-00" : parts[0];
        String time = parts[1].isEmpty() ? "00:00:00" : parts[1].length() == 5 ? parts[1] + ":00" : parts[1];
        return date + " " + time;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (empty(value)) throw new Fail("Required field " + key + " is missing");
        return value;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(need(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("Field " + key + " is not a whole number");
        }
    }

    private static double doubleParam(Map<String, String> p, String key) {
        try {
            double d = Double.parseDouble(need(p, key).trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new Fail("Field " + key + " is not a number");
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                quote(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection) {
            String sep = "[";
            for (Object item : (Collection<?>) o) {
                b.append(sep);
                write(b, item);
                sep = ",";
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            quote(b, o.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}

// Stand-in for the app's REST backend, which can't be had here: serves every customerapp call (and device-id) on 127.0.0.1 over in-memory data seeded from stubs/server/seed.json.
package com.ixtador.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    public static final String CA = "/rest/SageRest/v1/public/customerapp";
    public static final String DEVICE_ID = "/rest/SageRest/v1/public/device-id";
    static final String JSON = "application/vnd.customer-app.v1+json";
    static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** menuFirstDate format (Menu.isExpired parses it with "MM/dd/yy", which also reads four-digit years). */
    public static final DateTimeFormatter FIRST_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final String PASSWORD_RULE = "Passwords need at least 8 characters with a letter, a digit and a symbol";
    static final Map<Integer, byte[]> PNGS = new ConcurrentHashMap<>();

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Store store;
    final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    HttpServer http;
    ExecutorService pool;
    volatile PushServer push;

    // ---- data (public fields named as the app's JSON fields) ----
    public static class School {
        public long id;
        public String label, name, displayName, state, city, address, zip, logoPath, shortName, nameLabel, nutritionProgram;
        public boolean isCollege, hasOnlineOrdering, hasClassroomOrdering, hasOdin, hasPerformanceSpotlight;
        public List<JsonObject> contacts = new ArrayList<>();
    }

    public static class Menu {
        public long id, schoolId;
        public boolean showPrices;
        public String name, menuFirstDate;
        public int cycleLength = 1;
        public long lastUpdate, lastUpdateCheck;
        Integer firstWeekOffset; // seed only: weeks after the current school week's Monday
    }

    public static class IdRef {
        public long id;
        IdRef(long id) { this.id = id; }
    }

    /** week 99 = daily offering (served every weekday of the cycle); day 1 = Monday .. 5 = Friday. */
    public static class MenuItem {
        public long id, menuId, recipeId;
        public int day, week, meal, station, card, dot;
        public String name, desc;
        public double price;
        public float rating = -1;
        public boolean popular, featured;
        public long insertTime;
        public List<IdRef> allergens;
        public String occurrence;
    }

    public static class Account {
        public long id, partyId, schoolId = -1, preferredMenuId = -1;
        public String username, password, accountType, firstName, lastName, email, dateOfBirth, profileImagePath, deviceId;
        public boolean emailVerified, allowedAccess = true, isManager, verificationPending;
        public List<Long> students = new ArrayList<>();   // parent: linked student account ids
        public List<Long> favorites = new ArrayList<>();  // menu item ids (one per recipe)
        public List<Integer> allergens = new ArrayList<>(); // allergen tag ids of the allergen profile
    }

    public static class Rec { public long id, parentId, studentId, menuItemId; }

    public static class AccessRequest {
        public long id;
        public String requesterParentUsername, requestedStudentUsername;
    }

    static class Session {
        Account account;
        String accessToken, refreshToken;
        LocalDateTime accessExpiry, refreshExpiry;
    }

    public static class Store {
        public List<JsonObject> allergens = new ArrayList<>();
        public List<School> schools = new ArrayList<>();
        public List<Menu> menus = new ArrayList<>();
        public Map<String, JsonObject> recipes = new HashMap<>();
        public List<MenuItem> items = new ArrayList<>();
        public List<JsonObject> conceptDefinitions = new ArrayList<>(), variableStationDefinitions = new ArrayList<>();
        public List<Account> accounts = new ArrayList<>();
        public List<Rec> recommendations = new ArrayList<>();
        public List<AccessRequest> accessRequests = new ArrayList<>();
        public List<JsonObject> mksAccounts = new ArrayList<>();
        public Map<String, List<JsonObject>> transactions = new HashMap<>();
        public List<JsonObject> news = new ArrayList<>(), events = new ArrayList<>();
        public List<JsonObject> feedback = new ArrayList<>(); // menu item feedback, customer feedback
        public Map<String, Integer> ratings = new HashMap<>(); // "accountId:recipeId" -> 1..5
        public Map<String, byte[]> images = new HashMap<>();   // uploaded pictures by URL path
        long nextId = 1000;

        public Account account(String username) {
            for (Account a : accounts) if (username != null && a.username.equalsIgnoreCase(username.trim())) return a;
            return null;
        }
        /** By account id or party id (the two never overlap). */
        public Account accountById(long id) {
            for (Account a : accounts) if (a.id == id || a.partyId == id) return a;
            return null;
        }
        public School school(long id) { for (School s : schools) if (s.id == id) return s; return null; }
        public Menu menu(long id) { for (Menu m : menus) if (m.id == id) return m; return null; }
        public MenuItem item(long id) { for (MenuItem i : items) if (i.id == id) return i; return null; }
    }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final boolean access;
        Fail(String reason) { this(reason, 100, true); }
        Fail(String reason, int code, boolean access) { super(reason); this.code = code; this.access = access; }
    }

    StubServer(Store store) { this.store = store; }

    // ---- public API ----
    public static StubServer start(int port) {
        StubServer s = new StubServer(loadSeed());
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-rest"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }
    /** Stops the HTTP server and the push server attached to it, if any. */
    public void stop() {
        PushServer p = push;
        if (p != null) p.stop();
        http.stop(0);
        pool.shutdownNow();
    }
    public Store store() { return store; }
    public PushServer pushServer() { return push; }
    void setPushServer(PushServer p) { push = p; }

    /** A valid access token for the account, as if it had signed in. */
    public String tokenFor(String username) {
        synchronized (store) {
            Account a = store.account(username);
            if (a == null) throw new IllegalArgumentException("No account " + username);
            return newSession(a).accessToken;
        }
    }

    /** Makes every access token of the account expired (its refresh tokens stay valid). */
    public void expireAccessTokens(String username) {
        synchronized (store) {
            for (Session s : byAccess.values())
                if (s.account.username.equalsIgnoreCase(username)) s.accessExpiry = LocalDateTime.now().minusSeconds(1);
        }
    }

    /** Username of the signed-in account that holds this access token, or null. */
    public String usernameForToken(String token) {
        synchronized (store) {
            Session s = token == null ? null : byAccess.get(token);
            return s == null || s.accessExpiry.isBefore(LocalDateTime.now()) || !store.accounts.contains(s.account) ? null : s.account.username;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : (port == 0 ? 0 : port + 1);
        StubServer s = start(port);
        PushServer p = PushServer.start(s, pushPort);
        System.out.println("REST stand-in: " + s.getBaseUrl() + CA);
        System.out.println("Device id:     " + s.getBaseUrl() + DEVICE_ID);
        System.out.println("Push stand-in: 127.0.0.1:" + p.getPort());
        System.out.println("Accounts: parent, student, emma, liam, other (password Password1!)");
        Thread.currentThread().join();
    }

    // ---- seed ----
    static Store loadSeed() {
        try (Reader r = new InputStreamReader(openSeed(), UTF_8)) {
            Store st = new Gson().fromJson(r, Store.class);
            LocalDate today = LocalDate.now();
            LocalDate monday = today.with(DayOfWeek.MONDAY).plusWeeks(today.getDayOfWeek().getValue() >= 6 ? 1 : 0);
            long now = System.currentTimeMillis();
            for (Menu m : st.menus) {
                if (m.menuFirstDate == null) m.menuFirstDate = monday.plusWeeks(m.firstWeekOffset == null ? 0 : m.firstWeekOffset).format(FIRST_DATE);
                m.firstWeekOffset = null;
                m.lastUpdate = now;
                m.lastUpdateCheck = now;
            }
            for (MenuItem it : st.items) {
                JsonObject r0 = st.recipes.get(String.valueOf(it.recipeId));
                it.insertTime = now;
                if (r0 == null) continue;
                if (it.name == null) it.name = str(r0, "name");
                if (it.desc == null) it.desc = str(r0, "desc");
                if (it.price == 0 && r0.has("price")) it.price = r0.get("price").getAsDouble();
                if (it.dot == 0 && r0.has("dot")) it.dot = r0.get("dot").getAsInt();
                it.popular |= r0.has("popular") && r0.get("popular").getAsBoolean();
                it.featured |= r0.has("featured") && r0.get("featured").getAsBoolean();
                if (it.allergens == null) {
                    it.allergens = new ArrayList<>();
                    if (r0.has("allergens")) for (JsonElement e : r0.getAsJsonArray("allergens")) it.allergens.add(new IdRef(e.getAsLong()));
                }
            }
            for (JsonObject e : st.events) {
                if (!e.has("monthOffset")) continue;
                YearMonth ym = YearMonth.now().plusMonths(e.remove("monthOffset").getAsInt());
                e.addProperty("date", ym.atDay(Math.min(e.remove("day").getAsInt(), ym.lengthOfMonth())).toString());
            }
            return st;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** -Dstubserver.seed=FILE, else stubs/server/seed.json from the working dir or a parent of it, else /seed.json on the class path. */
    static InputStream openSeed() throws IOException {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) return Files.newInputStream(Paths.get(prop));
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(f)) return Files.newInputStream(f);
        }
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("stubs/server/seed.json not found (set -Dstubserver.seed)");
        return in;
    }

    // ---- HTTP ----
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] in = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (path.startsWith(CA + "/")) {
                JsonObject out;
                synchronized (store) {
                    try {
                        out = route(method, path, query(ex.getRequestURI().getRawQuery()), in, auth);
                    } catch (Fail f) {
                        out = failJson(f);
                    } catch (RuntimeException e) {
                        out = failJson(new Fail("Bad request: " + e.getMessage()));
                    }
                }
                send(ex, 200, JSON, gson.toJson(out).getBytes(UTF_8));
            } else if (path.equals(DEVICE_ID) && method.equals("POST")) {
                int status = 201;
                JsonObject out = new JsonObject();
                synchronized (store) {
                    try {
                        Account a = need(auth);
                        String id = str(body(in), "deviceId");
                        if (id == null || id.trim().isEmpty()) throw new Fail("deviceId is required");
                        a.deviceId = id.trim();
                        out.addProperty("deviceId", a.deviceId);
                    } catch (Fail f) {
                        status = f.access ? 400 : 401;
                        out = failJson(f);
                    } catch (RuntimeException e) {
                        status = 400;
                        out = failJson(new Fail("Bad request: " + e.getMessage()));
                    }
                }
                send(ex, status, "application/vnd.push-server.v1+json", gson.toJson(out).getBytes(UTF_8));
            } else if (method.equals("GET") && (path.startsWith("/intranet/") || path.startsWith("/images/") || path.matches("(?i).*\\.(png|jpe?g|gif)"))) {
                byte[] img;
                synchronized (store) { img = store.images.get(path); }
                boolean png = img == null || (img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G');
                send(ex, 200, png ? "image/png" : "image/jpeg", img != null ? img : png(path));
            } else {
                send(ex, 404, JSON, "{\"error\":true,\"reason\":\"Not found\"}".getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static byte[] png(String path) {
        int rgb = 0x404040 + (path.hashCode() & 0x7f7f7f);
        return PNGS.computeIfAbsent(rgb, c -> {
            BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) im.setRGB(x, y, c);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try { ImageIO.write(im, "png", bo); } catch (IOException e) { throw new UncheckedIOException(e); }
            return bo.toByteArray();
        });
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            String k = dec(i < 0 ? p : p.substring(0, i)), v = i < 0 ? "" : dec(p.substring(i + 1));
            if (!v.isEmpty() && !v.equals("null")) m.put(k, v); // the app writes absent values as "null"
        }
        return m;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static JsonObject body(byte[] in) {
        JsonElement e = in.length == 0 ? null : JsonParser.parseString(new String(in, UTF_8));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String k, long def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    static long lq(Map<String, String> q, String k) {
        String v = q.get(k);
        if (v == null) throw new Fail("Missing parameter " + k);
        return Long.parseLong(v.trim());
    }

    static String text(JsonObject o, String k, String what) {
        String v = str(o, k);
        if (v == null || v.trim().isEmpty()) throw new Fail(what + " is required");
        return v.trim();
    }

    JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("accessGranted", true);
        o.addProperty("errorCode", -1);
        return o;
    }

    static JsonObject failJson(Fail f) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("reason", f.getMessage());
        o.addProperty("accessGranted", f.access);
        o.addProperty("authSuccess", false);
        o.addProperty("errorCode", f.code);
        return o;
    }

    // ---- sessions ----
    Session newSession(Account a) {
        Session s = new Session();
        s.account = a;
        s.accessToken = UUID.randomUUID().toString().replace("-", "");
        s.refreshToken = UUID.randomUUID().toString().replace("-", "");
        s.accessExpiry = LocalDateTime.now().plusHours(1);
        s.refreshExpiry = LocalDateTime.now().plusDays(30);
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    Account need(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) throw new Fail("Missing access token", 4, false);
        String name = usernameForToken(auth.substring(7).trim());
        if (name == null) throw new Fail("Access token expired or invalid", 0, false);
        return store.account(name);
    }

    // ---- routing ----
    JsonObject route(String method, String path, Map<String, String> q, byte[] in, String auth) {
        String[] seg = path.substring(CA.length()).split("/");
        String name = seg.length > 1 ? seg[1] : "", arg = seg.length > 2 ? seg[2] : null;
        JsonObject b = body(in);
        switch (method + " " + name) {
            case "POST login": return login(b, auth);
            case "POST register": return auth != null && auth.startsWith("Bearer ") ? createChild(need(auth), b) : register(b);
            case "GET validateUsername": {
                JsonObject o = ok();
                o.addProperty("usernameValid", arg != null && !arg.trim().isEmpty() && store.account(arg) == null);
                return o;
            }
            case "POST validatePassword": checkPassword(str(b, "password")); return ok();
            case "GET forgotPassword": {
                for (Account a : store.accounts) if (a.email != null && a.email.equalsIgnoreCase(arg)) {
                    JsonObject o = ok();
                    o.addProperty("reason", "A password reset link was sent to " + a.email);
                    return o;
                }
                throw new Fail("No account uses that e-mail address");
            }
            case "GET findschool": return findSchool(q, auth);
            case "GET dataPull": {
                Account a = need(auth);
                return with(userData(a), "school", schoolOf(a));
            }
            case "GET getmenus": {
                need(auth);
                long unit = lq(q, "unitId");
                if (store.school(unit) == null) throw new Fail("Unknown school " + unit);
                List<Menu> menus = new ArrayList<>();
                for (Menu m : store.menus) if (m.schoolId == unit) menus.add(m);
                return with(ok(), "menus", menus);
            }
            case "POST getmenuitems": return menuItems(need(auth), b);
            case "GET checkMenuLastUpdate": {
                need(auth);
                Menu m = menu(lq(q, "menuId"));
                JsonObject o = ok();
                o.addProperty("newLastUpdate", m.lastUpdate);
                o.addProperty("menuUpdated", q.containsKey("lastUpdate") ? lq(q, "lastUpdate") < m.lastUpdate : true);
                return o;
            }
            case "GET dailyOfferings": {
                need(auth);
                Menu m = menu(lq(q, "menuId"));
                List<MenuItem> l = new ArrayList<>();
                for (MenuItem it : store.items) if (it.menuId == m.id && it.week == 99) l.add(it);
                return with(ok(), "dailyOfferings", l);
            }
            case "GET getingredientsnutrition": return nutrition(need(auth), q);
            case "POST favoritesOccurrences": {
                Account a = need(auth);
                Set<Long> recipes = new LinkedHashSet<>();
                if (b.has("favorites") && b.get("favorites").isJsonArray()) {
                    for (JsonElement e : b.getAsJsonArray("favorites")) recipes.add(lng(e.getAsJsonObject(), "recipeId", 0));
                } else {
                    for (long id : a.favorites) if (store.item(id) != null) recipes.add(store.item(id).recipeId);
                }
                return with(ok(), "occurrences", occurrences(menu(lng(b, "menuId", -1)), recipes));
            }
            case "POST featuredItemOccurrences": {
                need(auth);
                Menu m = menu(lng(b, "menuId", -1));
                List<JsonObject> out = new ArrayList<>();
                for (MenuItem it : store.items) if (it.menuId == m.id && it.featured) for (LocalDate d : dates(m, it)) {
                    JsonObject c = gson.toJsonTree(it).getAsJsonObject();
                    c.addProperty("occurrence", d.toString());
                    out.add(c);
                }
                out.sort(Comparator.comparing((JsonObject c) -> c.get("occurrence").getAsString()).thenComparing(c -> c.get("id").getAsLong()));
                return with(ok(), "featuredItems", out);
            }
            case "GET recommendedItemOccurrences": {
                Account a = need(auth);
                Set<Long> recipes = new LinkedHashSet<>();
                for (Rec r : store.recommendations) {
                    MenuItem it = store.item(r.menuItemId);
                    if (it != null && (r.studentId == a.id || r.parentId == a.id)) recipes.add(it.recipeId);
                }
                return with(ok(), "occurrences", occurrences(menu(lq(q, "menuId")), recipes));
            }
            case "GET getRecommendedItems": {
                JsonObject o = ok();
                o.add("recommendedItems", recs(need(auth)));
                return o;
            }
            case "POST menuitemfavorite": {
                Account a = need(auth);
                MenuItem it = item(lng(b, "menuItemId", -1));
                String action = str(b, "action");
                if ("add".equals(action)) {
                    if (favoriteOf(a, it.recipeId) == null) a.favorites.add(it.id);
                } else if ("remove".equals(action)) {
                    a.favorites.removeIf(id -> store.item(id) == null || store.item(id).recipeId == it.recipeId);
                } else throw new Fail("Unknown action " + action);
                return ok();
            }
            case "POST recommenditem": return recommend(need(auth), b);
            case "POST menuitemrating": {
                Account a = need(auth);
                MenuItem it = item(lng(b, "menuItemId", -1));
                int r = (int) lng(b, "rating", 0);
                if (r < 1 || r > 5) throw new Fail("A rating is 1 to 5 stars");
                store.ratings.put(a.id + ":" + it.recipeId, r);
                double sum = 0;
                int n = 0;
                for (Map.Entry<String, Integer> e : store.ratings.entrySet())
                    if (e.getKey().endsWith(":" + it.recipeId)) { sum += e.getValue(); n++; }
                for (MenuItem x : store.items) if (x.recipeId == it.recipeId) x.rating = (float) (sum / n);
                return ok();
            }
            case "POST menuItemFeedback": {
                Account a = need(auth);
                item(lng(b, "menuItemId", -1));
                long r = lng(b, "rating", 0);
                if (r < 0 || r > 5) throw new Fail("A rating is 1 to 5 stars");
                if (b.has("attachedPhoto") && !b.get("attachedPhoto").isJsonNull()) decode(str(b, "attachedPhoto"));
                JsonObject o = ok();
                o.addProperty("id", saveFeedback("menuItemFeedback", a, b));
                return o;
            }
            case "POST customerFeedback": {
                Account a = need(auth);
                text(b, "message", "A message");
                saveFeedback("customerFeedback", a, b);
                return ok();
            }
            case "POST menuPlan": {
                // One item per meal and day of the menu's cycle, leaving out items with the student's filtered allergens.
                Account t = target(need(auth), b.get("partyId"));
                Menu m = menu(lng(b, "mbId", -1));
                List<MenuItem> plan = new ArrayList<>();
                for (MenuItem it : store.items)
                    if (it.menuId == m.id && it.week <= m.cycleLength && it.allergens.stream().noneMatch(x -> t.allergens.contains((int) x.id))
                            && plan.stream().noneMatch(p -> p.week == it.week && p.day == it.day && p.meal == it.meal)) plan.add(it);
                return with(ok(), "items", plan);
            }
            case "POST allergenProfile": {
                Account t = target(need(auth), b.get("studentId"));
                JsonObject o = ok();
                o.add("allergenProfile", profile(t));
                return o;
            }
            case "POST allergenProfileAllergen": {
                Account t = target(need(auth), b.get("studentId"));
                List<Integer> tags = new ArrayList<>();
                if (b.has("allergens") && b.get("allergens").isJsonArray())
                    for (JsonElement e : b.getAsJsonArray("allergens")) if (!tags.contains(e.getAsInt())) tags.add(e.getAsInt());
                t.allergens = tags;
                JsonObject o = ok();
                o.add("allergenProfile", profile(t));
                return o;
            }
            case "POST disassociateStudent": {
                Account a = need(auth);
                Account s = linkedStudent(a, lng(b, "studentId", -1));
                a.students.remove(s.id);
                return ok();
            }
            case "POST requestexistingstudent": return accessRequest(need(auth), b);
            case "POST resendEmailVerification": {
                Account a = need(auth);
                if (!a.emailVerified) a.verificationPending = true; // the stand-in treats the mailed link as followed
                JsonObject o = ok();
                o.addProperty("reason", "A verification e-mail was sent to " + a.email);
                return o;
            }
            case "GET verifyEmail": {
                Account a = need(auth);
                if (a.verificationPending) { a.emailVerified = true; a.verificationPending = false; }
                JsonObject o = ok();
                o.addProperty("verified", a.emailVerified);
                return o;
            }
            case "POST studentaccess": {
                Account s = linkedStudent(need(auth), lng(b, "studentId", -1));
                if (!b.has("allowedAccess")) throw new Fail("allowedAccess is required");
                s.allowedAccess = b.get("allowedAccess").getAsBoolean();
                push(s.username, "StudentAccess", String.valueOf(s.allowedAccess));
                return ok();
            }
            case "POST studentschool": {
                Account t = target(need(auth), b.get("studentId"));
                School sc = store.school(lng(b, "schoolId", -1));
                if (sc == null) throw new Fail("Unknown school");
                t.schoolId = sc.id;
                t.preferredMenuId = -1;
                JsonObject o = ok();
                o.addProperty("userId", t.id);
                o.addProperty("schoolId", sc.id);
                return o;
            }
            case "POST updateEmail": {
                Account t = target(need(auth), b.get("studentId"));
                String e = str(b, "newEmail");
                if (e == null || !e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Enter a valid e-mail address");
                if (t.username.equalsIgnoreCase(t.email)) { // the address is the username: the new one signs in
                    Account taken = store.account(e);
                    if (taken != null && taken != t) throw new Fail("The username " + e.trim() + " is already taken");
                    t.username = e.trim();
                }
                t.email = e.trim();
                t.emailVerified = false;
                t.verificationPending = false;
                JsonObject o = ok();
                o.addProperty("emailVerified", false);
                return o;
            }
            case "POST updateName": {
                Account t = target(need(auth), b.get("studentId"));
                t.firstName = text(b, "firstName", "A first name");
                t.lastName = text(b, "lastName", "A last name");
                JsonObject o = ok();
                o.addProperty("firstName", t.firstName);
                o.addProperty("lastName", t.lastName);
                return o;
            }
            case "POST updatePassword": {
                Account a = need(auth), t = target(a, b.get("studentId"));
                String old = str(b, "oldPassword"), nw = str(b, "newPassword");
                if (!t.password.equals(old) && !(t != a && (old == null || a.password.equals(old)))) throw new Fail("The current password is not correct");
                if (nw == null || !nw.equals(str(b, "newPasswordConf"))) throw new Fail("The new passwords do not match");
                checkPassword(nw);
                t.password = nw;
                return ok();
            }
            case "POST userProfilePicture": {
                Account t = target(need(auth), b.get("studentId"));
                byte[] img = decode(text(b, "image", "An image"));
                boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
                t.profileImagePath = "profile-images/" + t.id + "-" + (store.nextId++) + (png ? ".png" : ".jpg");
                store.images.put("/intranet/" + t.profileImagePath, img);
                return picture(t);
            }
            case "GET userProfilePicture": {
                Account t = target(need(auth), arg == null ? null : gson.toJsonTree(Long.parseLong(arg)));
                if (t.profileImagePath == null) throw new Fail("No profile picture yet");
                return picture(t);
            }
            case "GET student":
            case "PUT student":
            case "DELETE student": {
                Account a = need(auth);
                String u = arg;
                if (u == null && in.length > 0) {
                    JsonElement e = JsonParser.parseString(new String(in, UTF_8));
                    u = e.isJsonArray() && e.getAsJsonArray().size() > 0 ? e.getAsJsonArray().get(0).getAsString() : str(b, "username");
                }
                Account s = store.account(u);
                if (s == null || !"student".equals(s.accountType)) throw new Fail("No student account " + u);
                if (s != a && !a.students.contains(s.id)) throw new Fail("That student is not linked to your account");
                if (method.equals("DELETE")) {
                    deleteAccount(s);
                    return ok();
                }
                if (method.equals("PUT")) {
                    if (str(b, "firstName") != null && !str(b, "firstName").trim().isEmpty()) s.firstName = str(b, "firstName").trim();
                    if (str(b, "lastName") != null && !str(b, "lastName").trim().isEmpty()) s.lastName = str(b, "lastName").trim();
                }
                JsonObject o = ok();
                o.add("student", studentJson(s));
                return o;
            }
            case "GET onlineOrderingLogin": {
                need(auth);
                School sc = store.school(lq(q, "unitId"));
                if (sc == null || !sc.hasOnlineOrdering) throw new Fail("Online ordering is not available at this school");
                JsonObject o = ok();
                o.addProperty("session", "OO-" + UUID.randomUUID().toString().replace("-", ""));
                return o;
            }
            case "GET odin": return odin(need(auth), arg, q);
            case "GET getNews": {
                int page = Math.max(1, q.containsKey("page") ? (int) lq(q, "page") : 1), per = 5;
                List<JsonObject> l = store.news.subList(Math.min((page - 1) * per, store.news.size()), Math.min(page * per, store.news.size()));
                return with(ok(), "news", l);
            }
            case "GET getUnitCalendarEvents": {
                need(auth);
                long unit = lq(q, "unitId");
                if (store.school(unit) == null) throw new Fail("Unknown school " + unit);
                YearMonth ym = YearMonth.from(q.containsKey("currentDate") ? LocalDate.parse(q.get("currentDate").trim()) : LocalDate.now());
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject e : store.events)
                    if (e.get("unitId").getAsLong() == unit && YearMonth.from(LocalDate.parse(str(e, "date"))).equals(ym)) l.add(e);
                l.sort(Comparator.comparing(e -> str(e, "date")));
                return with(ok(), "events", l);
            }
            default: throw new Fail("Unknown call " + method + " " + path);
        }
    }

    JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, gson.toJsonTree(value));
        return o;
    }

    Menu menu(long id) {
        Menu m = store.menu(id);
        if (m == null) throw new Fail("Unknown menu " + id);
        return m;
    }

    MenuItem item(long id) {
        MenuItem it = store.item(id);
        if (it == null) throw new Fail("Unknown menu item " + id);
        return it;
    }

    static byte[] decode(String base64) {
        try { return Base64.getMimeDecoder().decode(base64); } catch (IllegalArgumentException e) { throw new Fail("The image is not valid base64"); }
    }

    void push(String username, String subject, String message) {
        PushServer p = push;
        if (p != null) p.push(username, subject, message);
    }

    static void checkPassword(String pw) {
        if (pw == null || pw.length() < 8 || !pw.matches(".*[0-9].*") || !pw.matches(".*[A-Za-z].*") || !pw.matches(".*[^A-Za-z0-9].*"))
            throw new Fail(PASSWORD_RULE);
    }

    // ---- accounts ----
    JsonObject login(JsonObject b, String auth) {
        String grant = str(b, "grant");
        Account a;
        if ("password".equals(grant)) {
            if (auth == null || !auth.startsWith("Basic ")) throw new Fail("Missing user name and password", 8, false);
            String up = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), UTF_8);
            int i = up.indexOf(':');
            a = i < 0 ? null : store.account(up.substring(0, i));
            if (a == null || !a.password.equals(up.substring(i + 1))) throw new Fail("Invalid username or password", 8, false);
        } else if ("refresh".equals(grant)) {
            Session s = byRefresh.get(str(b, "refreshToken"));
            if (s == null || !store.accounts.contains(s.account)) throw new Fail("Invalid refresh token", 3, false);
            if (s.refreshExpiry.isBefore(LocalDateTime.now())) throw new Fail("Refresh token expired", 1, false);
            byRefresh.remove(s.refreshToken);
            byAccess.remove(s.accessToken);
            a = s.account;
        } else {
            throw grant == null ? new Fail("Missing grant", 6, false) : new Fail("Invalid grant " + grant, 7, false);
        }
        Session s = newSession(a);
        JsonObject o = userData(a), c = new JsonObject();
        o.addProperty("authSuccess", true);
        c.addProperty("accessToken", s.accessToken);
        c.addProperty("refreshToken", s.refreshToken);
        c.addProperty("accessTokenExpiry", s.accessExpiry.format(EXPIRY));
        c.addProperty("refreshTokenExpiry", s.refreshExpiry.format(EXPIRY));
        c.addProperty("partyId", a.partyId);
        o.add("credentials", c);
        o.addProperty("accountType", a.accountType);
        o.addProperty("isManager", a.isManager);
        o.addProperty("deviceId", a.deviceId);
        o.add("school", gson.toJsonTree(store.school(a.schoolId)));
        return o;
    }

    JsonObject register(JsonObject b) {
        String type = str(b, "accountType");
        if (type == null || type.isEmpty()) throw new Fail("The account type is required");
        if (!"parent".equals(type) && !"student".equals(type)) type = "other"; // faculty/staff and others sign in as "other"
        Account a = newAccount(b, type);
        Account p = "student".equals(type) && lng(b, "parentPartyId", 0) > 0 ? store.accountById(lng(b, "parentPartyId", 0)) : null;
        if (p != null && "parent".equals(p.accountType)) p.students.add(a.id);
        JsonObject o = ok();
        o.addProperty("id", a.id);
        return o;
    }

    JsonObject createChild(Account parent, JsonObject b) {
        if (!"parent".equals(parent.accountType)) throw new Fail("Only a parent account can add a student");
        Account a = newAccount(b, "student");
        parent.students.add(a.id);
        JsonObject o = ok();
        o.addProperty("id", a.id);
        o.addProperty("partyId", a.partyId);
        return o;
    }

    Account newAccount(JsonObject b, String type) {
        String u = text(b, "username", "A username");
        if (store.account(u) != null) throw new Fail("The username " + u + " is already taken");
        checkPassword(str(b, "password"));
        Account a = new Account();
        a.id = store.nextId++;
        a.partyId = store.nextId++;
        a.username = u;
        a.password = str(b, "password");
        a.accountType = type;
        a.firstName = text(b, "firstName", "A first name");
        a.lastName = text(b, "lastName", "A last name");
        a.email = str(b, "emailAddress");
        a.dateOfBirth = str(b, "dateOfBirth");
        School sc = store.school(lng(b, "schoolId", -1));
        a.schoolId = sc == null ? -1 : sc.id;
        store.accounts.add(a);
        return a;
    }

    void deleteAccount(Account s) {
        store.accounts.remove(s);
        for (Account p : store.accounts) p.students.remove(s.id);
        store.recommendations.removeIf(r -> r.studentId == s.id || r.parentId == s.id);
        store.accessRequests.removeIf(r -> r.requestedStudentUsername.equalsIgnoreCase(s.username) || r.requesterParentUsername.equalsIgnoreCase(s.username));
        byAccess.values().removeIf(x -> x.account == s);
        byRefresh.values().removeIf(x -> x.account == s);
    }

    /** The signed-in account itself (no/own id), or one of its linked students. */
    Account target(Account a, JsonElement studentId) {
        long sid = studentId == null || studentId.isJsonNull() ? -1 : studentId.getAsLong();
        return sid <= 0 || sid == a.id || sid == a.partyId ? a : linkedStudent(a, sid);
    }

    Account linkedStudent(Account parent, long sid) {
        if (!"parent".equals(parent.accountType)) throw new Fail("Only a parent account can do this");
        Account s = store.accountById(sid);
        if (s == null || !parent.students.contains(s.id)) throw new Fail("That student is not linked to your account");
        return s;
    }

    School schoolOf(Account a) {
        School s = store.school(a.schoolId);
        for (int i = 0; s == null && i < a.students.size(); i++) {
            Account st = store.accountById(a.students.get(i));
            if (st != null) s = store.school(st.schoolId);
        }
        if (s == null) throw new Fail("No school has been chosen for this account");
        return s;
    }

    JsonObject userData(Account a) {
        JsonObject o = ok();
        o.addProperty("userName", a.firstName + " " + a.lastName);
        o.addProperty("userUsername", a.username);
        o.addProperty("userProfileImagePath", a.profileImagePath);
        o.addProperty("emailVerified", a.emailVerified);
        o.addProperty("userEmail", a.email);
        o.addProperty("partyId", a.partyId);
        o.add("allergenProfile", profile(a));
        JsonArray st = new JsonArray();
        for (long id : a.students) if (store.accountById(id) != null) st.add(studentJson(store.accountById(id)));
        o.add("students", st);
        o.add("favorites", favorites(a));
        o.add("recommendedItems", recs(a));
        List<AccessRequest> reqs = new ArrayList<>();
        for (AccessRequest r : store.accessRequests) {
            Account s = store.account(r.requestedStudentUsername);
            if (r.requestedStudentUsername.equalsIgnoreCase(a.username) || r.requesterParentUsername.equalsIgnoreCase(a.username)
                    || s != null && a.students.contains(s.id)) reqs.add(r);
        }
        o.add("associationRequests", gson.toJsonTree(reqs));
        o.addProperty("allowedAccess", a.allowedAccess);
        return o;
    }

    JsonObject studentJson(Account s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("firstName", s.firstName);
        o.addProperty("lastName", s.lastName);
        o.addProperty("username", s.username);
        o.addProperty("partyId", s.partyId);
        o.addProperty("allowedAccess", s.allowedAccess);
        o.addProperty("schoolId", s.schoolId);
        o.addProperty("preferredMenuId", s.preferredMenuId);
        o.addProperty("userProfileImagePath", s.profileImagePath);
        o.add("allergenProfile", profile(s));
        if (store.school(s.schoolId) != null) o.add("school", gson.toJsonTree(store.school(s.schoolId)));
        o.add("favorites", favorites(s));
        o.add("recommendedItems", recs(s));
        return o;
    }

    JsonObject profile(Account a) {
        JsonObject p = new JsonObject();
        JsonArray l = new JsonArray();
        p.addProperty("id", a.id);
        p.addProperty("partyId", a.partyId);
        for (int tag : a.allergens) {
            JsonObject x = new JsonObject();
            x.addProperty("id", a.id * 1_000_000L + tag);
            x.addProperty("allergenProfileId", a.id);
            x.addProperty("allergenTagId", tag);
            l.add(x);
        }
        p.add("allergens", l);
        return p;
    }

    JsonObject picture(Account t) {
        JsonObject p = new JsonObject(), o = ok();
        p.addProperty("id", t.id);
        p.addProperty("personId", t.partyId);
        p.addProperty("profileImagePath", t.profileImagePath);
        o.add("userProfileImage", p);
        return o;
    }

    MenuItem favoriteOf(Account a, long recipeId) {
        for (long id : a.favorites) if (store.item(id) != null && store.item(id).recipeId == recipeId) return store.item(id);
        return null;
    }

    JsonArray favorites(Account a) {
        JsonArray l = new JsonArray();
        for (long id : a.favorites) {
            MenuItem it = store.item(id);
            if (it == null) continue;
            JsonObject f = new JsonObject();
            f.addProperty("id", it.id * 1000 + a.id);
            f.addProperty("recipeId", it.recipeId);
            f.addProperty("studentId", a.id);
            f.add("menuItem", gson.toJsonTree(it));
            l.add(f);
        }
        return l;
    }

    /** Recommendations made to (student) or by (parent) the account. */
    JsonArray recs(Account a) {
        JsonArray l = new JsonArray();
        for (Rec r : store.recommendations) {
            MenuItem it = store.item(r.menuItemId);
            Account p = store.accountById(r.parentId);
            if (it == null || (r.studentId != a.id && r.parentId != a.id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.add("menuItem", gson.toJsonTree(it));
            o.addProperty("parentName", p == null ? null : p.firstName + " " + p.lastName);
            o.addProperty("parentId", r.parentId);
            o.addProperty("studentId", r.studentId);
            o.addProperty("recipeId", it.recipeId);
            l.add(o);
        }
        return l;
    }

    JsonObject recommend(Account a, JsonObject b) {
        Account s = linkedStudent(a, lng(b, "studentId", -1));
        MenuItem it = item(lng(b, "menuItemId", -1));
        String action = str(b, "action");
        boolean has = store.recommendations.stream().anyMatch(r -> r.parentId == a.id && r.studentId == s.id && store.item(r.menuItemId) != null && store.item(r.menuItemId).recipeId == it.recipeId);
        if ("add".equals(action)) {
            if (!has) {
                Rec r = new Rec();
                r.id = store.nextId++;
                r.parentId = a.id;
                r.studentId = s.id;
                r.menuItemId = it.id;
                store.recommendations.add(r);
            }
            push(s.username, "RecommendedItem", (a.firstName + " " + a.lastName).replace(",", "") + "," + it.recipeId);
        } else if ("remove".equals(action)) {
            store.recommendations.removeIf(r -> r.parentId == a.id && r.studentId == s.id && (store.item(r.menuItemId) == null || store.item(r.menuItemId).recipeId == it.recipeId));
        } else throw new Fail("Unknown action " + action);
        return ok();
    }

    JsonObject accessRequest(Account a, JsonObject b) {
        String action = str(b, "action");
        if ("request".equals(action)) {
            if (!"parent".equals(a.accountType)) throw new Fail("Only a parent account can request access to a student");
            Account s = store.account(str(b, "requestedStudentUsername"));
            if (s == null || !"student".equals(s.accountType)) throw new Fail("No student account has that username");
            if (a.students.contains(s.id)) throw new Fail("That student is already linked to your account");
            for (AccessRequest r : store.accessRequests)
                if (r.requesterParentUsername.equalsIgnoreCase(a.username) && r.requestedStudentUsername.equalsIgnoreCase(s.username))
                    throw new Fail("A request for this student is already waiting for an answer");
            AccessRequest r = new AccessRequest();
            r.id = store.nextId++;
            r.requesterParentUsername = a.username;
            r.requestedStudentUsername = s.username;
            store.accessRequests.add(r);
            push(s.username, "RequestExistingStudent", a.username + "," + s.username);
            for (Account p : store.accounts)
                if (p.students.contains(s.id)) push(p.username, "RequestExistingStudent", a.username + "," + s.username);
            return ok();
        }
        if (!"grant".equals(action) && !"deny".equals(action)) throw new Fail("Unknown action " + action);
        long id = lng(b, "id", -1);
        // the student answers for itself, or a parent linked to the student answers for it
        Account st = a;
        if (!"student".equals(a.accountType)) {
            st = store.account(str(b, "requestedStudentUsername"));
            if (st == null || !a.students.contains(st.id)) throw new Fail("No such access request");
        }
        String requester = str(b, "requesterParentUsername");
        AccessRequest req = null;
        for (AccessRequest r : store.accessRequests) if (r.requestedStudentUsername.equalsIgnoreCase(st.username)) {
            if (r.id == id || r.requesterParentUsername.equalsIgnoreCase(String.valueOf(requester))) req = r;
        }
        if (req == null) throw new Fail("No such access request");
        store.accessRequests.remove(req);
        PushServer ps = push;
        if (ps != null) ps.withdraw("RequestExistingStudent", req.requesterParentUsername + "," + req.requestedStudentUsername);
        a = st;
        Account p = store.account(req.requesterParentUsername);
        if (p != null && "grant".equals(action)) {
            if (!p.students.contains(a.id)) p.students.add(a.id);
            push(p.username, "GrantExistingStudent", a.username);
        } else if (p != null) {
            push(p.username, "DenyExistingStudent", a.firstName + " " + a.lastName);
        }
        return ok();
    }

    long saveFeedback(String kind, Account a, JsonObject b) {
        JsonObject f = b.deepCopy();
        long id = store.nextId++;
        f.addProperty("kind", kind);
        f.addProperty("id", id);
        f.addProperty("accountId", a.id);
        store.feedback.add(f);
        return id;
    }

    // ---- menus ----
    JsonObject findSchool(Map<String, String> q, String auth) {
        String zip = q.get("zip"), name = q.get("name");
        List<School> out = new ArrayList<>();
        if (zip != null) {
            for (School s : store.schools) if (zip.trim().equals(s.zip)) out.add(s);
        } else if (name != null) {
            need(auth);
            String n = name.trim().toLowerCase();
            for (School s : store.schools)
                if ((s.name + "|" + s.displayName + "|" + s.shortName).toLowerCase().contains(n)) out.add(s);
        } else throw new Fail("Enter a zip code or a school name");
        return with(ok(), "schools", out);
    }

    JsonObject menuItems(Account a, JsonObject b) {
        Menu m = menu(lng(b, "id", -1));
        int w = (int) lng(b, "week", 1);
        List<MenuItem> items = new ArrayList<>(), daily = new ArrayList<>();
        for (MenuItem it : store.items) if (it.menuId == m.id) {
            if (it.week == w) items.add(it);
            if (it.week == 99) daily.add(it);
        }
        List<JsonObject> concepts = new ArrayList<>(), stations = new ArrayList<>();
        for (JsonObject c : store.conceptDefinitions) if (c.get("menuId").getAsLong() == m.id && c.get("week").getAsInt() == w) concepts.add(c);
        for (JsonObject v : store.variableStationDefinitions) if (v.get("menuId").getAsLong() == m.id && v.get("week").getAsInt() == w) stations.add(v);
        JsonObject o = with(ok(), "items", items);
        with(o, "dailyOfferings", daily);
        with(o, "conceptDefinitions", concepts);
        return with(o, "variableStationDefinitions", stations);
    }

    JsonObject nutrition(Account a, Map<String, String> q) {
        MenuItem it = item(lq(q, "menuItemId"));
        JsonObject r = store.recipes.get(String.valueOf(it.recipeId));
        if (r == null || !r.has("nutritionInfo")) throw new Fail("No nutrition information for " + it.name);
        JsonArray ings = new JsonArray();
        if (r.has("ingredients")) for (JsonElement e : r.getAsJsonArray("ingredients")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            JsonArray al = new JsonArray();
            if (i.has("allergens")) for (JsonElement x : i.getAsJsonArray("allergens")) al.add(gson.toJsonTree(new IdRef(x.getAsLong())));
            i.add("allergens", al);
            ings.add(i);
        }
        JsonObject o = ok();
        o.add("nutritionInfo", r.get("nutritionInfo"));
        o.add("ingredients", ings);
        return o;
    }

    /** Dates an item is served: menuFirstDate + (week-1) weeks + (day-1) days; week 99 items every weekday of the cycle. */
    public static List<LocalDate> dates(Menu m, MenuItem it) {
        LocalDate first = LocalDate.parse(m.menuFirstDate, FIRST_DATE);
        List<LocalDate> out = new ArrayList<>();
        for (int w = 1; w <= m.cycleLength; w++)
            for (int d = 1; d <= 7; d++)
                if (it.week == 99 ? d <= 5 : (it.week == w && it.day == d)) out.add(first.plusDays((w - 1) * 7L + d - 1));
        return out;
    }

    Map<String, List<JsonObject>> occurrences(Menu m, Set<Long> recipes) {
        Map<String, List<JsonObject>> out = new TreeMap<>();
        for (MenuItem it : store.items) if (it.menuId == m.id && recipes.contains(it.recipeId)) for (LocalDate d : dates(m, it)) {
            List<JsonObject> l = out.computeIfAbsent(d.toString(), k -> new ArrayList<>());
            if (l.stream().noneMatch(x -> x.get("recipeId").getAsLong() == it.recipeId)) {
                JsonObject x = new JsonObject();
                x.addProperty("recipeId", it.recipeId);
                l.add(x);
            }
        }
        return out;
    }

    // ---- MKS (odin) ----
    JsonObject odin(Account a, String call, Map<String, String> q) {
        String schoolId = q.get("schoolId"), num = q.get("studentIdNum"), last = q.get("studentLastName");
        School sc = schoolId == null ? null : store.school(Long.parseLong(schoolId.trim()));
        if (sc == null || !sc.hasOdin) throw new Fail("This school has no MKS accounts");
        JsonObject acct = null;
        for (JsonObject m : store.mksAccounts)
            if (str(m, "schoolId").equals(schoolId.trim()) && str(m, "studentIdNum").equals(num) && str(m, "studentLastName").equalsIgnoreCase(last == null ? "" : last.trim())) acct = m;
        if (acct == null) throw new Fail("No MKS account matches that student ID and last name");
        JsonObject o = ok();
        o.addProperty("schoolId", str(acct, "schoolId"));
        o.addProperty("studentIdNum", num);
        if ("getBalance".equals(call)) {
            o.addProperty("studentName", str(acct, "studentName"));
            o.addProperty("accountBalance", str(acct, "balance"));
            return o;
        }
        if (!"getTransactions".equals(call)) throw new Fail("Unknown call odin/" + call);
        LocalDate from = day(q.get("fromDate")), to = day(q.get("toDate"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : store.transactions.getOrDefault(num, new ArrayList<>())) {
            LocalDate d = day(str(t, "date"));
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) l.add(t);
        }
        l.sort(Comparator.comparing((JsonObject t) -> day(str(t, "date"))).reversed());
        int page = q.containsKey("pageNum") ? (int) lq(q, "pageNum") : 0, per = 10;
        o.add("transactions", gson.toJsonTree(l.subList(Math.min(Math.max(page, 0) * per, l.size()), Math.min((Math.max(page, 0) + 1) * per, l.size()))));
        o.addProperty("pageCount", (l.size() + per - 1) / per);
        return o;
    }

    /** yyyy-MM-dd or MM/dd/yyyy; null stays null. */
    static LocalDate day(String s) {
        if (s == null) return null;
        return s.contains("/") ? LocalDate.parse(s.trim(), FIRST_DATE) : LocalDate.parse(s.trim());
    }
}

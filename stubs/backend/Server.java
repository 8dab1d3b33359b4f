// Replacement for the servers the app and the offer-wall library call (see the class comment below).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers the app and the offer-wall library call: backend.example
 * (AccountApi, MakeMoneyApi) and offers-service.example (OffersApi, ApiService) over TLS,
 * ipinfo.io/json, api.ipify.org (TLS) and the web pages under legal.example, offerwall.example and
 * offers-provider.example. A JVM hosts file (stubs/backend/hosts) points those names at
 * 127.0.0.1. Offers, rewards, FAQ, self apps and the wall offers come from data.json beside this
 * file; accounts, history, reward requests, installs, reports and tokens are kept in memory.
 * The state is held in the system properties, so every class loader of one JVM (each Robolectric
 * sandbox has its own copy of this class) reads and changes the same accounts.
 */
@SuppressWarnings("unchecked")
public class Server {
    static final String CT = "application/json; charset=UTF-8";
    static final String PASS = "changeit";
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Starts the server once per JVM; a port already bound means a server runs there already. */
    public static void start() {
        if (state().putIfAbsent("started", Boolean.TRUE) != null) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", Server::handle);
            http.setExecutor(Executors.newCachedThreadPool(Server::daemon));
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", Server::handle);
            https.setExecutor(Executors.newCachedThreadPool(Server::daemon));
            https.start();
            log("listening on 127.0.0.1:" + http.getAddress().getPort() + " and TLS :" + https.getAddress().getPort());
        } catch (BindException e) {
            log("cannot bind (" + e.getMessage() + "): using the server already there");
        } catch (Exception e) {
            throw new IllegalStateException("backend failed to start", e);
        }
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    }

    /**
     * The key store for backend.example, offers-service.example and api.ipify.org, made with keytool
     * on first use; it is also the clients' trust store.
     */
    static SSLContext tls() throws Exception {
        File file = new File(System.getProperty("javax.net.ssl.trustStore", "target/backend-tls.p12")).getAbsoluteFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "api.ipify.org",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.ipify.org",
                    "-ext", "SAN=dns:api.ipify.org,dns:backend.example,dns:offers-service.example",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASS, "-keypass", PASS).inheritIO().start().waitFor();
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        return ctx;
    }

    static Map<String, Object> state() {
        Properties props = System.getProperties();
        if (props.get("backend.state") == null) {
            props.putIfAbsent("backend.state", new ConcurrentHashMap<String, Object>());
        }
        Map<String, Object> st = (Map<String, Object>) props.get("backend.state");
        if (!st.containsKey("data")) {
            synchronized (st) {
                if (!st.containsKey("data")) {
                    Map<String, Object> data = loadData();
                    Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
                    for (Map<String, Object> a : list(data.get("accounts"))) {
                        newAccount(accounts, (String) a.get("email"), (String) a.get("name"), (String) a.get("invite_code"), null).putAll(a);
                    }
                    st.put("accounts", accounts);
                    st.put("rules", new ConcurrentHashMap<String, Object>());
                    st.put("reports", Collections.synchronizedList(new ArrayList<Object>()));
                    st.put("tokens", new ConcurrentHashMap<String, Object>());
                    st.put("logs", Collections.synchronizedList(new ArrayList<Object>()));
                    st.put("data", data);
                }
            }
        }
        return st;
    }

    /** data.json from stubs/backend (the run starts in the project's directory). */
    static Map<String, Object> loadData() {
        File f = new File("stubs/backend/data.json");
        try (InputStream in = new FileInputStream(f)) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f.getAbsolutePath(), e);
        }
    }

    static Map<String, Object> data() {
        return (Map<String, Object>) state().get("data");
    }

    static <T> Map<String, T> map(String key) {
        return (Map<String, T>) state().get(key);
    }

    static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    /** The logs uploads received: each with its password and the name and size of each file in its zip. */
    public static List<Map<String, Object>> logs() {
        return (List<Map<String, Object>>) state().get("logs");
    }

    /** The account with this e-mail, or null. */
    public static Map<String, Object> account(String email) {
        return email == null ? null : Server.<Map<String, Object>>map("accounts").get(email);
    }

    static Map<String, Object> newAccount(Map<String, Map<String, Object>> accounts, String email, String name, String inviteCode,
                                          String referrer) {
        Map<String, Object> a = new ConcurrentHashMap<>();
        a.put("email", email);
        a.put("name", name == null ? "" : name);
        a.put("invite_code", inviteCode);
        a.put("points", 0L);
        a.put("banned", Boolean.FALSE);
        if (referrer != null) {
            a.put("referrer", referrer);
        }
        a.put("history", Collections.synchronizedList(new ArrayList<Object>()));
        a.put("requests", Collections.synchronizedList(new ArrayList<Object>()));
        a.put("messages", Collections.synchronizedSet(new HashSet<Object>()));
        accounts.put(email, a);
        return a;
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    /** A reply with an HTTP status other than 200, carrying success=false and the message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            out.put((String) kv[i], kv[i + 1]);
        }
        return out;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        int code = 200;
        Object reply;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            if (host.equals("api.ipify.org")) {
                // api.ipify.org answers here with a JSON object holding "ip" for any path and
                // query, while the real service answers its root with the bare address as plain
                // text unless format=json is asked for. The address given is the caller's as seen
                // on this loopback-bound socket, so it is a loopback address rather than a public
                // one.
                reply = m("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.startsWith("/moneymaker/live/")) {
                reply = app(ex, path.substring(17), in);
            } else if (path.startsWith("/api/live/")) {
                reply = library(ex, path.substring(10), in);
            } else if (host.equals("ipinfo.io") && path.equals("/json")) {
                // Only "ip" and "country" are given, while the real ipinfo.io/json also reports
                // fields such as city, region, loc, org and timezone. The country is a fixed value
                // from data.json rather than one looked up from the address, and the address is
                // the caller's loopback address.
                reply = m("ip", ex.getRemoteAddress().getAddress().getHostAddress(), "country", data().get("country"));
            } else {
                reply = page(ex, host, path);
            }
        } catch (com.google.gson.JsonParseException e) {
            code = 400;
            reply = m("success", false, "message", "Bad request");
        } catch (Fail f) {
            code = f.code;
            reply = m("success", false, "message", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = m("success", false, "message", "Server error: " + e);
            e.printStackTrace();
        }
        boolean html = reply instanceof String;
        byte[] out = (html ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", html ? "text/html; charset=UTF-8" : CT);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
        log(ex.getRequestMethod() + " " + host + path + " -> " + code);
    }

    static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** Reads an Auth value made as HttpUtils.buildAuthHeader does: Base64, reversed with each char shifted by 4, Base64. */
    static String[] creds(String auth) {
        if (auth == null) {
            return null;
        }
        String s = auth.startsWith("Basic ") ? auth.substring(6) : auth;
        try {
            String t = new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            for (int i = t.length() - 1; i >= 0; i--) {
                sb.append((char) (t.charAt(i) - 4));
            }
            String plain = new String(Base64.getDecoder().decode(sb.toString()), StandardCharsets.UTF_8);
            int c = plain.indexOf(':');
            return c > 0 ? new String[]{plain.substring(0, c), plain.substring(c + 1)} : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> checked(Map<String, Object> acc) {
        if (acc == null) {
            throw new Fail(401, "Your session is not valid. Please sign in again.");
        }
        if (Boolean.TRUE.equals(acc.get("banned"))) {
            throw new Fail(423, "This account is blocked.");
        }
        return acc;
    }

    /** The account named by an Auth of "email:invite code". */
    static Map<String, Object> authorized(HttpExchange ex) {
        String[] c = creds(ex.getRequestHeaders().getFirst("Auth"));
        Map<String, Object> acc = c == null ? null : account(c[0]);
        return checked(acc != null && acc.get("invite_code").equals(c[1]) ? acc : null);
    }

    static Map<String, Object> body(byte[] in) {
        Map<String, Object> b = in.length == 0 ? null : GSON.fromJson(new String(in, StandardCharsets.UTF_8), Map.class);
        return b == null ? new LinkedHashMap<String, Object>() : b;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0L;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static Map<String, Object> find(Object items, Object id) {
        for (Map<String, Object> item : list(items)) {
            if (str(item.get("id")).equals(str(id))) {
                return item;
            }
        }
        return null;
    }

    static Object app(HttpExchange ex, String op, byte[] in) {
        Map<String, Object> d = data();
        switch (op) {
            case "v1/faq":
                return m("success", true, "questions", d.get("faq"));
            case "v1/register":
                return register(ex, body(in));
            case "v1/offers/submit":
                return submit(ex, body(in));
            default:
                break;
        }
        Map<String, Object> acc = authorized(ex);
        switch (op) {
            case "v1/account":
                return m("success", true, "account", m("points", acc.get("points"), "rank", rank(acc)),
                        "ad_settings", d.get("ad_settings"), "offers", openOffers(acc), "rewards", d.get("rewards"),
                        "top_offer", d.get("top_offer"), "update_packagename", d.get("update_packagename"),
                        "last_version_code", d.get("last_version_code"),
                        "unsupported_version_codes", d.get("unsupported_version_codes"),
                        "welnodex_offer_type", d.get("welnodex_offer_type"));
            case "v1/register/gcm":
                acc.put("gcm_reg_id", str(body(in).get("gcm_reg_id")));
                return m("success", true);
            case "v1/history":
                return m("success", true, "entries", newestFirst(acc.get("history")));
            case "v1/rewards/requests":
                return m("success", true, "requests", newestFirst(acc.get("requests")));
            case "v1/referrals":
                int referrals = 0;
                for (Map<String, Object> a : Server.<Map<String, Object>>map("accounts").values()) {
                    referrals += acc.get("invite_code").equals(a.get("referrer")) ? 1 : 0;
                }
                return m("success", true, "referrals", referrals, "can_referrer", !acc.containsKey("referrer"));
            case "v1/selfapps/list":
                return m("success", true, "apps", d.get("self_apps"));
            default:
                throw new Fail(404, "Not found");
        }
    }

    static List<Object> newestFirst(Object items) {
        List<Object> out;
        synchronized (items) {
            out = new ArrayList<Object>((List<?>) items);
        }
        Collections.reverse(out);
        return out;
    }

    static int rank(Map<String, Object> acc) {
        int rank = 1;
        for (Map<String, Object> a : Server.<Map<String, Object>>map("accounts").values()) {
            rank += num(a.get("points")) > num(acc.get("points")) ? 1 : 0;
        }
        return rank;
    }

    static List<Map<String, Object>> openOffers(Map<String, Object> acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : list(data().get("offers"))) {
            if (!limitReached(acc, o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** An offer with max_times may be done that often, within per_days days when it has them. */
    static boolean limitReached(Map<String, Object> acc, Map<String, Object> offer) {
        long max = num(offer.get("max_times"));
        long days = num(offer.get("per_days"));
        LocalDateTime since = LocalDateTime.now(ZoneOffset.UTC).minusDays(days);
        int done = 0;
        for (Map<String, Object> e : list(newestFirst(acc.get("history")))) {
            if (str(e.get("id")).equals(str(offer.get("id"))) && offer.get("event_type").equals(e.get("event_type"))
                    && (days == 0 || LocalDateTime.parse((String) e.get("submitted_at"), DATE).isAfter(since))) {
                done++;
            }
        }
        return max > 0 && done >= max;
    }

    static Object register(HttpExchange ex, Map<String, Object> req) {
        String[] c = creds(ex.getRequestHeaders().getFirst("Auth"));
        if (c == null) {
            throw new Fail(401, "Missing credentials");
        }
        String email = c[0].trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "Please enter a valid e-mail address");
        }
        String referrer = str(req.get("invite_code")).trim();
        Map<String, Map<String, Object>> accounts = map("accounts");
        synchronized (accounts) {
            if (accounts.containsKey(email)) {
                throw new Fail(409, "This e-mail address is already registered");
            }
            if (!referrer.isEmpty() && byInviteCode(referrer) == null) {
                throw new Fail(400, "Invite code not found");
            }
            String code;
            do {
                code = Long.toString(100000000L + new Random().nextInt(900000000), 36).toUpperCase();
            } while (byInviteCode(code) != null);
            newAccount(accounts, email, str(req.get("name")), code, referrer.isEmpty() ? null : referrer);
            return m("success", true, "email", email, "invite_code", code);
        }
    }

    static Map<String, Object> byInviteCode(String code) {
        for (Map<String, Object> a : Server.<Map<String, Object>>map("accounts").values()) {
            if (a.get("invite_code").equals(code)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Auth is "email:md5WithLength(lines)" where the lines are e-mail, message id, offer id,
     * points, Datetime, content type and user agent, as OffersFragment signs its submit.
     */
    static Object submit(HttpExchange ex, Map<String, Object> req) {
        String[] c = creds(ex.getRequestHeaders().getFirst("Auth"));
        Map<String, Object> acc = checked(c == null ? null : account(c[0]));
        String messageId = str(req.get("id"));
        String lines = String.join("\n", c[0], messageId, str(num(req.get("offer_id"))), str(num(req.get("points"))),
                header(ex, "Datetime"), CT, "android");
        if (!c[1].equals(md5(lines) + lines.length())) {
            throw new Fail(401, "Invalid signature");
        }
        synchronized (acc) {
            Object points = acc.get("points");
            if (!((Set<Object>) acc.get("messages")).add(messageId)) {
                return m("success", false, "message", "This offer was already submitted", "points", points);
            }
            String more = str(req.get("more")).trim();
            Map<String, Object> offer = find(data().get("offers"), num(req.get("offer_id")));
            if (offer != null) {
                if (limitReached(acc, offer)) {
                    return m("success", false, "message", "You have already completed this offer", "points", points);
                }
                if ("referral".equals(offer.get("event_type"))) {
                    Map<String, Object> referrer = byInviteCode(more);
                    if (acc.containsKey("referrer") || referrer == null || referrer == acc) {
                        return m("success", false, "message", acc.containsKey("referrer")
                                ? "You have already entered an invite code" : "Invite code not found", "points", points);
                    }
                    acc.put("referrer", more);
                }
                long earned = num(offer.get("points"));
                credit(acc, earned, m("id", offer.get("id"), "event_type", offer.get("event_type"), "title", offer.get("title"),
                        "points", earned));
                return m("success", true, "message", "You earned " + earned + " points", "points", acc.get("points"));
            }
            Map<String, Object> reward = find(data().get("rewards"), num(req.get("offer_id")));
            if (reward == null) {
                throw new Fail(404, "This offer is no longer available");
            }
            long cost = num(reward.get("points"));
            if (more.isEmpty()) {
                return m("success", false, "message", "Please enter your payment details", "points", points);
            }
            if (num(points) < cost) {
                return m("success", false, "message", "You do not have enough points for this reward", "points", points);
            }
            Map<String, Object> request = new LinkedHashMap<>(reward);
            request.put("requested_at", LocalDateTime.now(ZoneOffset.UTC).format(DATE));
            request.put("payment_details", more);
            request.put("status", 0);
            ((List<Object>) acc.get("requests")).add(request);
            credit(acc, -cost, m("id", reward.get("id"), "title", reward.get("title"), "amount", reward.get("amount"),
                    "amount_type", reward.get("amount_type"), "points", -cost));
            return m("success", true, "message", "Your reward request was sent", "points", acc.get("points"));
        }
    }

    /** Adds points to the account and writes its balance-history entry. */
    static void credit(Map<String, Object> acc, long points, Map<String, Object> entry) {
        synchronized (acc) {
            acc.put("points", num(acc.get("points")) + points);
            entry.put("submitted_at", LocalDateTime.now(ZoneOffset.UTC).format(DATE));
            ((List<Object>) acc.get("history")).add(entry);
        }
    }

    /** The offer-wall library's calls; its user is the User-Id header (the app's user id). */
    static Object library(HttpExchange ex, String op, byte[] in) {
        Map<String, Object> wall = (Map<String, Object>) data().get("wall");
        String user = header(ex, "User-Id").isEmpty() ? header(ex, "Android-Id") : header(ex, "User-Id");
        Map<String, Map<String, Object>> rules = (Map<String, Map<String, Object>>) Server.<Object>map("rules")
                .computeIfAbsent(user, k -> new ConcurrentHashMap<String, Map<String, Object>>());
        if (op.equals("v1/logs/upload")) {
            Map<String, Object> upload = logs(header(ex, "Content-Type"), in);
            if (!upload.containsKey("files")) {
                throw new Fail(400, "No logs were sent");
            }
            Map<String, Long> files = (Map<String, Long>) upload.get("files");
            if (files.isEmpty()) {
                throw new Fail(400, "The logs hold no files");
            }
            ((List<Object>) state().get("logs")).add(upload);
            return m("success", true, "message", "Logs uploaded, thank you (" + String.join(", ", files.keySet()) + ")");
        }
        if (creds(ex.getRequestHeaders().getFirst("Auth")) == null) {
            throw new Fail(401, "Unauthorized");
        }
        Map<String, Object> req = body(in);
        switch (op) {
            case "v1/offers/get":
                List<Map<String, Object>> offers = new ArrayList<>();
                Map<String, Object> byCountry = (Map<String, Object>) wall.get("offers");
                for (String country : new String[]{"*", header(ex, "Country-Iso-Code").toUpperCase()}) {
                    for (Map<String, Object> o : list(byCountry.get(country))) {
                        if (!rules.containsKey(str(o.get("id")))) {
                            offers.add(o);
                        }
                    }
                }
                return m("success", true, "offers", offers, "offers_status", statuses(rules),
                        "pending_apps_interval_minutes", wall.get("pending_apps_interval_minutes"),
                        "interstitial_enabled", wall.get("interstitial_enabled"),
                        "detect_country_by_ip", wall.get("detect_country_by_ip"));
            case "v1/offers/status":
                return m("success", true, "offers_status", statuses(rules));
            case "v1/offers/submit/installed":
                Map<String, Object> offer = wallOffer(wall, req.get("order_id"));
                if (offer == null) {
                    throw new Fail(404, "Offer not found");
                }
                long installed = num(req.get("install_timestamp"));
                Map<String, Object> rule = rules.computeIfAbsent(str(offer.get("id")), id -> m(
                        "id", id, "packagename", offer.get("packagename"), "title", offer.get("title"),
                        "description", offer.get("description"), "hours_to_keep", offer.get("hours_to_keep"),
                        "minutes_to_use_values", offer.get("minutes_to_use_values"), "usage_type", offer.get("usage_type"),
                        "status", 0L, "days_used", 0L, "install_timestamp", installed > 100000000000L ? installed / 1000 : installed,
                        "expiration_timestamp", num(offer.get("expiration_timestamp"))));
                return m("success", true, "pending_app", rule);
            case "v1/offers/submit/completed":
                List<Object> results = new ArrayList<>();
                for (Map<String, Object> sent : list(req.get("pending_apps"))) {
                    Map<String, Object> stored = rules.get(str(sent.get("id")));
                    if (stored != null) {
                        complete(ex, wall, stored, sent);
                        results.add(stored);
                    }
                }
                return m("success", true, "pending_app_results", results);
            case "v1/offers/report":
                if (str(req.get("issue_type")).isEmpty()) {
                    throw new Fail(400, "Please choose what is wrong with the offer");
                }
                req.put("user", user);
                ((List<Object>) state().get("reports")).add(req);
                return m("success", true, "message", "Thank you, your report was sent");
            case "v1/gcm/register":
                Server.<Object>map("tokens").put(header(ex, "Android-Id") + "/" + user, str(req.get("gcm_token")));
                return m("success", true);
            default:
                throw new Fail(404, "Not found");
        }
    }

    /** The rules as the status answer gives them: a pending usage offer's description has %s where the usage status goes. */
    static List<Object> statuses(Map<String, Map<String, Object>> rules) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rule : rules.values()) {
            Map<String, Object> status = new LinkedHashMap<>(rule);
            if (!"no_usage".equals(rule.get("usage_type")) && num(rule.get("status")) == 0) {
                status.put("description", rule.get("description") + "<br/>Usage: %s");
            }
            out.add(status);
        }
        return out;
    }

    /** The multipart logs upload: its password, and the name and size of each file in its "logs" zip. */
    static Map<String, Object> logs(String contentType, byte[] in) {
        Map<String, Object> upload = new LinkedHashMap<>();
        String body = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + contentType.replaceAll(".*boundary=", ""))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || !part.contains("name=\"")) {
                continue;
            }
            String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            byte[] data = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.equals("password")) {
                upload.put("password", new String(data, StandardCharsets.UTF_8));
            } else if (name.equals("logs")) {
                Map<String, Long> files = new LinkedHashMap<>();
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                    for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                        files.put(e.getName(), (long) zip.readAllBytes().length);
                    }
                } catch (IOException e) {
                    throw new Fail(400, "The logs are not a zip file");
                }
                upload.put("files", files);
            }
        }
        return upload;
    }

    static Map<String, Object> wallOffer(Map<String, Object> wall, Object id) {
        for (Object offers : ((Map<String, Object>) wall.get("offers")).values()) {
            Map<String, Object> o = find(offers, id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /**
     * Takes the status the device found (1 done, 2 failed); a pending rule past its expiry fails.
     * A rule done for the first time credits the app account named by the User-Id.
     */
    static void complete(HttpExchange ex, Map<String, Object> wall, Map<String, Object> stored, Map<String, Object> sent) {
        synchronized (stored) {
            long status = num(sent.get("status"));
            long expires = num(stored.get("expiration_timestamp"));
            if (status == 0 && expires > 0 && Instant.now().getEpochSecond() >= expires) {
                status = 2;
            }
            boolean done = status == 1 && num(stored.get("status")) != 1;
            stored.put("status", status);
            stored.put("days_used", num(sent.get("days_used")));
            String[] c = creds(header(ex, "User-Id"));
            Map<String, Object> acc = c == null ? null : byInviteCode(c[1]);
            Map<String, Object> offer = wallOffer(wall, stored.get("id"));
            if (done && acc != null && offer != null && str(acc.get("email")).startsWith(c[0] + "@")) {
                credit(acc, num(offer.get("points")), m("event_type", "welnodex", "title", offer.get("title"),
                        "points", num(offer.get("points"))));
            }
        }
    }

    /**
     * Web pages. The bonus page credits its offer once per id when the Auth is the one the bonus
     * offer builds: the e-mail and the lines e-mail, id, offer id, points, content type, user agent.
     */
    static String page(HttpExchange ex, String host, String path) {
        Map<String, String> q = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        String title = path.contains("terms") ? "Terms of Service" : path.contains("privacy") ? "Privacy Policy"
                : path.contains("faq") ? "Frequently asked questions" : path.contains("bonus") ? "Bonus" : host;
        String text = "This page is served by the local replacement of " + host + ".";
        String[] c = creds(ex.getRequestHeaders().getFirst("Auth"));
        Map<String, Object> offer = find(data().get("offers"), q.get("offerid"));
        if (c != null && offer != null && q.containsKey("id")) {
            Map<String, Object> acc = checked(account(c[0]));
            String lines = String.join("\n", c[0], q.get("id"), str(offer.get("id")), str(offer.get("points")), CT, "android");
            synchronized (acc) {
                if (!lines.equals(c[1])) {
                    text = "This bonus link is not valid.";
                } else if (!((Set<Object>) acc.get("messages")).add(q.get("id")) || limitReached(acc, offer)) {
                    text = "You have already collected this bonus.";
                } else {
                    credit(acc, num(offer.get("points")), m("id", offer.get("id"), "event_type", offer.get("event_type"),
                            "title", offer.get("title"), "points", num(offer.get("points"))));
                    text = "You collected " + num(offer.get("points")) + " bonus points.";
                }
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }
}

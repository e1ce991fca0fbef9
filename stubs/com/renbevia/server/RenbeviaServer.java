/*
 * Stand-in for the app's own server, which cannot be had here. It runs in-process on 127.0.0.1 and
 * keeps, in memory: accounts (email or facebook), the sign-in tokens it issues, each user's trips,
 * push registrations and uploaded log lines. It serves only the endpoints the client calls
 * (rest-api/auth/*, users, trips, push, log/multiline) plus a small HTML page for any other GET path.
 */
package com.renbevia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenbeviaServer {

    public static final String BASE_URL_PROPERTY = "renbevia.base_url";

    /** An account as the server keeps it. */
    public static class Account {
        public long id;
        public String fullName;
        public String email;
        public String username;
        public String facebookId;
        public String imageUrl;
        public long recentlyViewedTripId;
        String password;
    }

    /** A trip; the field names are those of the JSON the client reads. */
    public static class Trip {
        public long id;
        public String name;
        public boolean canceled;
        public boolean active;
        public String logoUrl;
        public String createdOn;
        public String selectedOn;
        public String dateStart;
        public String dateEnd;
        public long hostId;
        public boolean isPro;
        public boolean isGuest;
        public String openInviteCode;
        public boolean isOpenInvite;
        public long verificationKey;
        public String tripConfigurationId;
        public String brandLogoUrl;
        public String brandStyleSheetUrl;
    }

    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<Long, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Map<Long, List<Trip>> mTrips = new HashMap<>();
    private final Map<String, String[]> mPush = new LinkedHashMap<>(); // device token -> {user id, endpointArn}
    private final Map<Long, List<String>> mLogLines = new LinkedHashMap<>();
    private final List<String> mResetRequests = new ArrayList<>();
    private final Map<String, String> mPageTripTokens = new HashMap<>(); // page path -> X-TRIP-TOKEN it was last asked with
    private long mNextAccountId = 1;
    private long mNextTripId = 1;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;

    private RenbeviaServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "renbevia-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public static RenbeviaServer start() {
        try {
            RenbeviaServer server = new RenbeviaServer();
            server.mServer.start();
            System.setProperty(BASE_URL_PROPERTY, server.mBaseUrl);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("server could not start", e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        if (mBaseUrl.equals(System.getProperty(BASE_URL_PROPERTY))) {
            System.clearProperty(BASE_URL_PROPERTY);
        }
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public static void main(String[] args) throws InterruptedException {
        RenbeviaServer server = start();
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // region test-facing helpers

    public synchronized Account createAccount(String fullName, String email, String password) {
        if (accountByLogin(email) != null) {
            throw new IllegalArgumentException("email taken: " + email);
        }
        return newAccount(fullName, email, email, password, null);
    }

    /** Signs the account in as the login endpoint would and returns the new token. */
    public synchronized String signIn(String email) {
        return issueToken(requireAccount(email));
    }

    public synchronized long addTrip(String userEmail, String name, boolean canceled) {
        Trip trip = newTrip(requireAccount(userEmail), name);
        trip.canceled = canceled;
        trip.active = !canceled;
        return trip.id;
    }

    public synchronized List<Trip> trips(String email) {
        return new ArrayList<>(mTrips.getOrDefault(requireAccount(email).id, new ArrayList<>()));
    }

    /** Device token -> endpointArn, for every user. */
    public synchronized Map<String, String> pushRegistrations() {
        Map<String, String> result = new LinkedHashMap<>();
        mPush.forEach((deviceToken, entry) -> result.put(deviceToken, entry[1]));
        return result;
    }

    public synchronized List<String> logLines(String email) {
        return new ArrayList<>(mLogLines.getOrDefault(requireAccount(email).id, new ArrayList<>()));
    }

    public synchronized List<String> resetRequests() {
        return new ArrayList<>(mResetRequests);
    }

    /** The X-TRIP-TOKEN header of the last request for a page path (as "contact"), or null. */
    public synchronized String pageTripToken(String path) {
        return mPageTripTokens.get(path);
    }

    public synchronized boolean isKnownToken(String token) {
        return token != null && mTokens.containsKey(token);
    }

    public synchronized void revokeToken(String token) {
        mTokens.remove(token);
    }

    // endregion

    /** Ends a request with a status; an error status gets a small body (see sendError). */
    private static final class Status extends RuntimeException {
        final int mCode;

        Status(int code) {
            super(null, null, false, false);
            mCode = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = exchange.getRequestMethod();
            String token = exchange.getRequestHeaders().getFirst("X-AUTH");
            if (path.startsWith("rest-api/")) {
                Object answer = api(method + " " + path.substring("rest-api/".length()), token, exchange);
                send(exchange, 200, answer == null ? null : "application/json; charset=utf-8",
                        answer == null ? null : mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method)) {
                page(exchange, path, token);
            } else {
                throw new Status(405);
            }
        } catch (Status status) {
            sendError(exchange, status.mCode);
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException
                | UnsupportedOperationException | ClassCastException e) {
            sendError(exchange, 400);
        } finally {
            exchange.close();
        }
    }

    /** The JSON answer of a rest-api route ("METHOD path"), or null for an empty 200. */
    private Object api(String route, String token, HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            if (route.startsWith("POST auth/")) {
                return auth(route.substring("POST auth/".length()), json(body));
            }
            Account account = accountForToken(token);
            // The app signs out before it unregisters, so the device token alone names a registration.
            if (account == null && !route.equals("POST push/unregister")) {
                throw new Status(401);
            }
            switch (route) {
                case "GET trips":
                    return Map.of("trips", mTrips.getOrDefault(account.id, new ArrayList<>()));
                case "POST trips":
                    return Map.of("tripId", newTrip(account, "New Trip").id);
                case "POST push/register": {
                    String deviceToken = required(json(body), "deviceToken");
                    String[] entry = mPush.get(deviceToken);
                    if (entry == null || !entry[0].equals(String.valueOf(account.id))) {
                        entry = new String[] {String.valueOf(account.id),
                                "arn:renbevia:push:" + account.id + ":" + randomHex(8)};
                        mPush.put(deviceToken, entry);
                    }
                    return Map.of("endpointArn", entry[1]);
                }
                case "POST push/unregister":
                    mPush.remove(required(json(body), "deviceToken"));
                    return null;
                case "POST log/multiline": {
                    String content = multipartPart(exchange.getRequestHeaders().getFirst("Content-Type"), body, "logfile");
                    if (content == null) {
                        throw new Status(400);
                    }
                    if (!content.isEmpty()) {
                        mLogLines.computeIfAbsent(account.id, id -> new ArrayList<>())
                                .addAll(List.of(content.split("\r?\n")));
                    }
                    return null;
                }
                default:
                    if (!route.matches("GET users/\\d+")) {
                        throw new Status(404);
                    }
                    if (Long.parseLong(route.substring("GET users/".length())) != account.id) {
                        throw new Status(403);
                    }
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("id", account.id);
                    user.put("fullName", account.fullName);
                    user.put("username", account.username);
                    user.put("imageUrl", account.imageUrl);
                    user.put("isGuest", false);
                    user.put("isRegistered", true);
                    user.put("isEmailConfirmed", false);
                    user.put("hasLead", false);
                    user.put("recentlyViewedTripId", account.recentlyViewedTripId);
                    user.put("hasMentioned", false);
                    user.put("disableActivityEmails", false);
                    return Map.of("user", user);
            }
        }
    }

    /** The LoginUser answer of a sign-in route; null for reset-password. */
    private Object auth(String action, JsonObject body) {
        Account account;
        switch (action) {
            case "login": {
                String username = required(body, "username");
                String password = required(body, "password");
                account = accountByLogin(username);
                // Not 401: the app takes any 401 from its server for an expired session.
                if (account == null || !password.equals(account.password)) {
                    throw new Status(400);
                }
                break;
            }
            case "facebook": {
                String facebookId = facebookIdentity(required(body, "accessToken"));
                account = mAccounts.values().stream().filter(a -> facebookId.equals(a.facebookId)).findFirst().orElse(null);
                if (account == null) {
                    account = newAccount("Facebook User", "fb" + facebookId + "@facebook.invalid",
                            "fb" + facebookId, null, facebookId);
                    account.imageUrl = mBaseUrl + "images/fb" + facebookId + ".png";
                }
                break;
            }
            case "register": {
                String fullName = required(body, "fullName");
                String email = required(body, "email");
                String password = required(body, "password");
                if (accountByLogin(email) != null) {
                    throw new Status(409);
                }
                account = newAccount(fullName, email, email, password, null);
                break;
            }
            case "reset-password": {
                String email = required(body, "email");
                account = accountByLogin(email);
                if (account == null || !email.equalsIgnoreCase(account.email)) {
                    throw new Status(404);
                }
                mResetRequests.add(account.email);
                return null;
            }
            default:
                throw new Status(404);
        }
        Map<String, Object> loginUser = new LinkedHashMap<>();
        loginUser.put("token", issueToken(account));
        loginUser.put("userId", account.id);
        loginUser.put("fullName", account.fullName);
        loginUser.put("photoUrl", account.imageUrl);
        loginUser.put("facebookId", account.facebookId);
        return loginUser;
    }

    private void page(HttpExchange exchange, String path, String token) throws IOException {
        synchronized (this) {
            mPageTripTokens.put(path, exchange.getRequestHeaders().getFirst("X-TRIP-TOKEN"));
        }
        if (token != null && !isKnownToken(token)) {
            throw new Status(401);
        }
        boolean image = path.toLowerCase().endsWith(".png");
        byte[] content = image ? PNG : ("<html><body><h1>" + escapeHtml(path.isEmpty() ? "/" : path)
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + sha256Hex(content).substring(0, 32) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        for (String candidate : ifNoneMatch == null ? new String[0] : ifNoneMatch.split(",")) {
            if (candidate.trim().replaceFirst("^W/", "").equals(etag)) {
                throw new Status(304);
            }
        }
        send(exchange, 200, image ? "image/png" : "text/html; charset=utf-8", content);
    }

    // region state (callers hold the server's lock)

    private Account newAccount(String fullName, String email, String username, String password, String facebookId) {
        Account account = new Account();
        account.id = mNextAccountId++;
        account.fullName = fullName;
        account.email = email;
        account.username = username;
        account.password = password;
        account.facebookId = facebookId;
        mAccounts.put(account.id, account);
        return account;
    }

    private Trip newTrip(Account account, String name) {
        Trip trip = new Trip();
        trip.id = mNextTripId++;
        trip.name = name;
        trip.active = true;
        trip.createdOn = DATE_FORMAT.format(Instant.now());
        trip.selectedOn = trip.createdOn;
        trip.hostId = account.id;
        trip.openInviteCode = randomHex(4);
        trip.verificationKey = mRandom.nextInt(Integer.MAX_VALUE);
        mTrips.computeIfAbsent(account.id, id -> new ArrayList<>()).add(trip);
        account.recentlyViewedTripId = trip.id;
        return trip;
    }

    private String issueToken(Account account) {
        String token = randomHex(24);
        mTokens.put(token, account.id);
        return token;
    }

    private Account accountForToken(String token) {
        Long id = token == null ? null : mTokens.get(token);
        return id == null ? null : mAccounts.get(id);
    }

    private Account accountByLogin(String login) {
        for (Account account : mAccounts.values()) {
            if (login.equalsIgnoreCase(account.email) || login.equalsIgnoreCase(account.username)) {
                return account;
            }
        }
        return null;
    }

    private Account requireAccount(String email) {
        Account account = accountByLogin(email);
        if (account == null) {
            throw new IllegalArgumentException("no account: " + email);
        }
        return account;
    }

    // endregion

    /** The facebook identity an access token stands for: a number derived from its person part. */
    static String facebookIdentity(String accessToken) {
        String person = accessToken.replaceFirst("\\.[^.]*$", "");
        return Long.toString(Long.parseLong(sha256Hex(person.getBytes(StandardCharsets.UTF_8)).substring(0, 14), 16));
    }

    /** The content of the named part of a multipart/form-data body, or null. */
    static String multipartPart(String contentType, byte[] body, String name) {
        Matcher boundary = Pattern.compile("(?i)^multipart/form-data;.*boundary=\"?([^\";]+)")
                .matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return null;
        }
        Matcher part = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"?" + Pattern.quote(name)
                + "\"?(?=[;\\s])[^\r\n]*(?:\r\n[^\r\n]+)*\r\n\r\n((?s:.*?))\r\n--" + Pattern.quote(boundary.group(1)))
                .matcher(new String(body, StandardCharsets.ISO_8859_1));
        return part.find() ? new String(part.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject json = text.isBlank() ? null : mGson.fromJson(text, JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    /** The named string of a request body; 400 when it is missing or blank. */
    private static String required(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().isBlank()) {
            throw new Status(400);
        }
        return value.getAsString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = body == null || body.length == 0 || status == 304;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * An error with a small body, as a site sends: for an empty one the JDK's HttpURLConnection
     * gives Volley no status, where a device's gives the status. A 304 stays without a body.
     */
    private static void sendError(HttpExchange exchange, int status) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8));
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        mRandom.nextBytes(data);
        return HexFormat.of().formatHex(data);
    }

    private static String sha256Hex(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

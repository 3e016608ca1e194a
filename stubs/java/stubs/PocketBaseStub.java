/*
 * Stand-in for the PocketBase server the app uses for live TV presence and its catalogue
 * collections (PocketBaseRepository), for tests and local runs only. It serves, on 127.0.0.1:
 * auth-with-password on the app_client collection (clients of stubs/data/livetv.json), the
 * collections packages, channels, channel_sources, audio_sources and premium_channels (the
 * catalogue of the same data file, in PocketBase's field names), and channel_viewers, the viewer
 * heartbeats, which can be created, updated (touched) and deleted. It does the work for real:
 * list filters (=, !=, >, >=, <, <=, ~, !~ joined by && and || with parentheses), sort (-field for
 * descending), page/perPage, and the realtime API: GET /api/realtime is an SSE stream that first
 * sends PB_CONNECT with the client id; after POST /api/realtime subscribes it to a collection,
 * every create/update/delete of a viewer record is sent as an event whose data carries the action,
 * the record and "liveCount", the number of that channel's viewers seen within the last
 * staleAfterMs. Collection requests need the token auth-with-password returned.
 *
 * Point the app at it with the settings pocketbase_url = start(), pocketbase_auth_email and
 * pocketbase_auth_password = a client of the data file (and no pocketbase_pins: the stub is http).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PocketBaseStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "data", "livetv.json");
    static final String AUTH_COLLECTION = "app_client";
    static final String VIEWERS = "channel_viewers";
    static final String[] CATALOG = {"packages", "channels", "channel_sources", "audio_sources", "premium_channels"};
    static final int DEFAULT_PER_PAGE = 30;
    static final int MAX_PER_PAGE = 1000;

    private static final Pattern RECORDS = Pattern.compile("^/api/collections/([A-Za-z0-9_]+)/records(?:/([A-Za-z0-9_]+))?/?$");
    private static final Pattern AUTH = Pattern.compile("^/api/collections/([A-Za-z0-9_]+)/auth-with-password/?$");
    private static final DateTimeFormatter PB_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS'Z'");
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String SHUTDOWN = "\u0000shutdown";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, String> collectionIds = new HashMap<>();
    private final List<JsonObject> clients = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Subscriber> subscribers = new ConcurrentHashMap<>();
    private final long staleAfterMs;
    private HttpServer server;
    private ExecutorService executor;

    /** Serves stubs/data/livetv.json; viewers count as live for 60 s after their last heartbeat. */
    public PocketBaseStub() throws IOException {
        this(DEFAULT_DATA, 60_000L);
    }

    public PocketBaseStub(Path dataFile, long staleAfterMs) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        this.staleAfterMs = staleAfterMs;
        for (String name : CATALOG) {
            List<JsonObject> records = new ArrayList<>();
            JsonArray rows = root.getAsJsonArray(name);
            if (rows != null) {
                for (JsonElement e : rows) {
                    JsonObject r = toRecord(name, e.getAsJsonObject());
                    if (r != null) records.add(r);
                }
            }
            collections.put(name, records);
        }
        collections.put(VIEWERS, new ArrayList<>());
        for (String name : collections.keySet()) collectionIds.put(name, "pbc_" + Integer.toHexString(name.hashCode()));
        root.getAsJsonArray("clients").forEach(e -> clients.add(e.getAsJsonObject()));
    }

    /** The catalogue rows in PocketBase's shape: relations by name, "active", PocketBase dates. */
    private JsonObject toRecord(String collection, JsonObject row) {
        if (row.has("is_deleted") && row.get("is_deleted").getAsBoolean()) return null;
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            switch (e.getKey()) {
                case "package_id": r.add("package", e.getValue()); break;
                case "channel_id": r.add("channel", e.getValue()); break;
                case "is_active": r.add("active", e.getValue()); break;
                case "is_deleted": case "updated_at": case "m3u8_url": case "category": break;
                default: r.add(e.getKey(), e.getValue());
            }
        }
        String updated = row.has("updated_at")
                ? pbDate(OffsetDateTime.parse(row.get("updated_at").getAsString()).toInstant())
                : pbDate(Instant.now());
        r.addProperty("collectionId", "pbc_" + Integer.toHexString(collection.hashCode()));
        r.addProperty("collectionName", collection);
        r.addProperty("created", updated);
        r.addProperty("updated", updated);
        return r;
    }

    /** Starts on 127.0.0.1 on a free port and returns the base URL (no trailing slash). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            // Realtime streams hold their thread for as long as the client listens.
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "pocketbase-stub");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
        }
        return origin();
    }

    public synchronized void stop() {
        if (server != null) {
            subscribers.values().forEach(s -> s.queue.offer(SHUTDOWN));
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private String origin() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Viewers of [channelId] whose last heartbeat is at most staleAfterMs old. */
    public synchronized int liveCount(String channelId) {
        String since = pbDate(Instant.now().minusMillis(staleAfterMs));
        int n = 0;
        for (JsonObject v : collections.get(VIEWERS)) {
            if (channelId.equals(text(v, "channel")) && text(v, "updated").compareTo(since) >= 0) n++;
        }
        return n;
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        boolean streaming = false;
        try {
            // A base URL given with a trailing slash doubles the first one.
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "/");
            String method = ex.getRequestMethod();
            Matcher m;
            if (path.equals("/api/health")) {
                send(ex, 200, message(200, "API is healthy."));
            } else if (path.equals("/api/realtime") && method.equals("GET")) {
                streaming = true;
                stream(ex);
            } else if (path.equals("/api/realtime") && method.equals("POST")) {
                subscribe(ex);
            } else if ((m = AUTH.matcher(path)).matches() && method.equals("POST")) {
                authWithPassword(ex, m.group(1));
            } else if ((m = RECORDS.matcher(path)).matches()) {
                if (!authorized(ex)) {
                    send(ex, 401, message(401, "The request requires valid record authorization token."));
                } else {
                    records(ex, method, m.group(1), m.group(2));
                }
            } else {
                send(ex, 404, message(404, "The requested resource wasn't found."));
            }
        } catch (BadRequest e) {
            send(ex, 400, message(400, e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, message(500, "Something went wrong while processing your request: " + e));
        } finally {
            if (!streaming) ex.close();
        }
    }

    private void authWithPassword(HttpExchange ex, String collection) throws IOException {
        JsonObject body = readJson(ex);
        String identity = text(body, "identity");
        String password = text(body, "password");
        if (AUTH_COLLECTION.equals(collection)) {
            for (JsonObject c : clients) {
                if (identity.equalsIgnoreCase(text(c, "email")) && password.equals(text(c, "password"))) {
                    String token = randomString(40);
                    tokens.add(token);
                    JsonObject record = new JsonObject();
                    record.addProperty("id", text(c, "id"));
                    record.addProperty("collectionName", AUTH_COLLECTION);
                    record.addProperty("email", text(c, "email"));
                    JsonObject out = new JsonObject();
                    out.addProperty("token", token);
                    out.add("record", record);
                    send(ex, 200, out);
                    return;
                }
            }
        }
        send(ex, 400, message(400, "Failed to authenticate."));
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return false;
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        return tokens.contains(token);
    }

    private void records(HttpExchange ex, String method, String collection, String id) throws IOException {
        List<JsonObject> records = collections.get(collection);
        if (records == null) {
            send(ex, 404, message(404, "Missing collection context."));
            return;
        }
        boolean writable = VIEWERS.equals(collection);
        switch (method) {
            case "GET":
                if (id == null) list(ex, collection);
                else {
                    JsonObject r = find(collection, id);
                    if (r == null) send(ex, 404, message(404, "The requested resource wasn't found."));
                    else send(ex, 200, r);
                }
                return;
            case "POST":
                if (id != null) break;
                if (!writable) {
                    send(ex, 403, message(403, "Only superusers can perform this action."));
                    return;
                }
                send(ex, 200, createViewer(readJson(ex)));
                return;
            case "PATCH":
                if (id == null) break;
                if (!writable) {
                    send(ex, 403, message(403, "Only superusers can perform this action."));
                    return;
                }
                JsonObject updated = updateViewer(id, readJson(ex));
                if (updated == null) send(ex, 404, message(404, "The requested resource wasn't found."));
                else send(ex, 200, updated);
                return;
            case "DELETE":
                if (id == null) break;
                if (!writable) {
                    send(ex, 403, message(403, "Only superusers can perform this action."));
                    return;
                }
                if (deleteViewer(id)) {
                    ex.sendResponseHeaders(204, -1);
                } else {
                    send(ex, 404, message(404, "The requested resource wasn't found."));
                }
                return;
            default:
                break;
        }
        send(ex, 405, message(405, "Method not allowed."));
    }

    private void list(HttpExchange ex, String collection) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int page = positive(q, "page", 1);
        int perPage = Math.min(positive(q, "perPage", DEFAULT_PER_PAGE), MAX_PER_PAGE);
        List<JsonObject> matched = new ArrayList<>();
        synchronized (this) {
            Predicate<JsonObject> filter = q.containsKey("filter") && !q.get("filter").isBlank()
                    ? new FilterParser(q.get("filter")).parse() : r -> true;
            for (JsonObject r : collections.get(collection)) if (filter.test(r)) matched.add(r.deepCopy());
        }
        if (q.containsKey("sort") && !q.get("sort").isBlank()) matched.sort(sortOrder(q.get("sort")));
        int total = matched.size();
        int totalPages = (total + perPage - 1) / perPage;
        int from = Math.min((page - 1) * perPage, total);
        int to = Math.min(from + perPage, total);
        JsonArray items = new JsonArray();
        matched.subList(from, to).forEach(items::add);
        JsonObject out = new JsonObject();
        out.addProperty("page", page);
        out.addProperty("perPage", perPage);
        out.addProperty("totalItems", total);
        out.addProperty("totalPages", totalPages);
        out.add("items", items);
        send(ex, 200, out);
    }

    private synchronized JsonObject find(String collection, String id) {
        for (JsonObject r : collections.get(collection)) if (id.equals(text(r, "id"))) return r.deepCopy();
        return null;
    }

    // ── viewer heartbeats ───────────────────────────────────────────────────

    private JsonObject createViewer(JsonObject body) {
        String channel = text(body, "channel");
        if (channel.isBlank()) throw new BadRequest("Failed to create record. channel: Cannot be blank.");
        JsonObject r;
        synchronized (this) {
            String now = pbDate(Instant.now());
            r = new JsonObject();
            r.addProperty("id", randomString(15));
            r.addProperty("collectionId", collectionIds.get(VIEWERS));
            r.addProperty("collectionName", VIEWERS);
            r.addProperty("channel", channel);
            r.addProperty("session_id", text(body, "session_id"));
            r.addProperty("last_seen", now);
            r.addProperty("created", now);
            r.addProperty("updated", now);
            collections.get(VIEWERS).add(r);
        }
        broadcast("create", r);
        return r.deepCopy();
    }

    /** Merges the body's fields into the record and marks it seen now. */
    private JsonObject updateViewer(String id, JsonObject body) {
        JsonObject r = null;
        synchronized (this) {
            for (JsonObject v : collections.get(VIEWERS)) if (id.equals(text(v, "id"))) r = v;
            if (r == null) return null;
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!Set.of("id", "collectionId", "collectionName", "created", "updated").contains(e.getKey())) {
                    r.add(e.getKey(), e.getValue());
                }
            }
            String now = pbDate(Instant.now());
            r.addProperty("last_seen", now);
            r.addProperty("updated", now);
        }
        broadcast("update", r);
        return r.deepCopy();
    }

    private boolean deleteViewer(String id) {
        JsonObject removed = null;
        synchronized (this) {
            List<JsonObject> viewers = collections.get(VIEWERS);
            for (int i = 0; i < viewers.size(); i++) {
                if (id.equals(text(viewers.get(i), "id"))) {
                    removed = viewers.remove(i);
                    break;
                }
            }
        }
        if (removed == null) return false;
        broadcast("delete", removed);
        return true;
    }

    // ── realtime ────────────────────────────────────────────────────────────

    private static final class Subscriber {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        final Set<String> topics = ConcurrentHashMap.newKeySet();
    }

    private void stream(HttpExchange ex) throws IOException {
        String clientId = randomString(40);
        Subscriber sub = new Subscriber();
        subscribers.put(clientId, sub);
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            JsonObject hello = new JsonObject();
            hello.addProperty("clientId", clientId);
            write(out, "id:" + clientId + "\nevent:PB_CONNECT\ndata:" + gson.toJson(hello) + "\n\n");
            while (true) {
                String event = sub.queue.poll(25, TimeUnit.SECONDS);
                if (SHUTDOWN.equals(event)) break;
                // A comment line every 25 s finds closed connections; SSE clients ignore it.
                write(out, event != null ? event : ":\n\n");
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        } finally {
            subscribers.remove(clientId);
            ex.close();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void subscribe(HttpExchange ex) throws IOException {
        JsonObject body = readJson(ex);
        Subscriber sub = subscribers.get(text(body, "clientId"));
        if (sub == null) {
            send(ex, 404, message(404, "Missing or invalid client id."));
            return;
        }
        sub.topics.clear();
        JsonElement topics = body.get("subscriptions");
        if (topics != null && topics.isJsonArray()) topics.getAsJsonArray().forEach(t -> sub.topics.add(t.getAsString()));
        ex.sendResponseHeaders(204, -1);
    }

    /** Sends the change to clients subscribed to the collection ("name" or "name/*") or the record ("name/id"). */
    private void broadcast(String action, JsonObject record) {
        String channel = text(record, "channel");
        JsonObject data = new JsonObject();
        data.addProperty("action", action);
        data.add("record", record.deepCopy());
        data.addProperty("liveCount", liveCount(channel));
        String json = gson.toJson(data);
        String id = text(record, "id");
        for (Subscriber sub : subscribers.values()) {
            for (String topic : new String[] {VIEWERS, VIEWERS + "/*", VIEWERS + "/" + id}) {
                if (sub.topics.contains(topic)) {
                    sub.queue.offer("event:" + topic + "\ndata:" + json + "\n\n");
                    break;
                }
            }
        }
    }

    // ── filter and sort ─────────────────────────────────────────────────────

    /** PocketBase filter syntax: a = 'x' && (b > 1 || c ~ 'y'); values: strings, numbers, true/false/null, @now. */
    private final class FilterParser {
        private final String s;
        private int pos;

        FilterParser(String s) {
            // @now stands for the current time, as a PocketBase date.
            this.s = s.replace("@now", "'" + pbDate(Instant.now()) + "'");
        }

        Predicate<JsonObject> parse() {
            Predicate<JsonObject> p = or();
            skipSpace();
            if (pos != s.length()) throw new BadRequest("Invalid filter parameters.");
            return p;
        }

        private Predicate<JsonObject> or() {
            Predicate<JsonObject> p = and();
            while (take("||")) p = p.or(and());
            return p;
        }

        private Predicate<JsonObject> and() {
            Predicate<JsonObject> p = unary();
            while (take("&&")) p = p.and(unary());
            return p;
        }

        private Predicate<JsonObject> unary() {
            if (take("(")) {
                Predicate<JsonObject> p = or();
                if (!take(")")) throw new BadRequest("Invalid filter parameters.");
                return p;
            }
            String field = identifier();
            String op = operator();
            JsonElement value = value();
            return r -> test(r.get(field), op, value);
        }

        private String identifier() {
            skipSpace();
            int start = pos;
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_' || s.charAt(pos) == '.')) pos++;
            if (start == pos) throw new BadRequest("Invalid filter parameters.");
            return s.substring(start, pos);
        }

        private String operator() {
            skipSpace();
            for (String op : new String[] {"!=", ">=", "<=", "!~", "=", ">", "<", "~"}) {
                if (s.startsWith(op, pos)) {
                    pos += op.length();
                    return op;
                }
            }
            throw new BadRequest("Invalid filter parameters.");
        }

        private JsonElement value() {
            skipSpace();
            if (pos >= s.length()) throw new BadRequest("Invalid filter parameters.");
            char c = s.charAt(pos);
            if (c == '\'' || c == '"') {
                StringBuilder b = new StringBuilder();
                pos++;
                while (pos < s.length() && s.charAt(pos) != c) {
                    if (s.charAt(pos) == '\\' && pos + 1 < s.length()) pos++;
                    b.append(s.charAt(pos++));
                }
                if (pos >= s.length()) throw new BadRequest("Invalid filter parameters.");
                pos++;
                return new JsonPrimitive(b.toString());
            }
            String word = identifier();
            switch (word) {
                case "true": return new JsonPrimitive(true);
                case "false": return new JsonPrimitive(false);
                case "null": return JsonNull.INSTANCE;
                default:
                    try {
                        return new JsonPrimitive(Double.parseDouble(word));
                    } catch (NumberFormatException e) {
                        throw new BadRequest("Invalid filter parameters.");
                    }
            }
        }

        private boolean take(String token) {
            skipSpace();
            if (s.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }
    }

    private static boolean test(JsonElement stored, String op, JsonElement value) {
        boolean storedNull = stored == null || stored.isJsonNull() || (stored.isJsonPrimitive() && stored.getAsString().isEmpty());
        if (value.isJsonNull()) {
            if (op.equals("=")) return storedNull;
            if (op.equals("!=")) return !storedNull;
            return false;
        }
        String a = stored == null || stored.isJsonNull() ? "" : stored.getAsString();
        String b = value.getAsString();
        switch (op) {
            case "~": return a.toLowerCase().contains(b.toLowerCase());
            case "!~": return !a.toLowerCase().contains(b.toLowerCase());
            default: break;
        }
        int cmp;
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (p.isNumber() && stored != null && stored.isJsonPrimitive() && stored.getAsJsonPrimitive().isNumber()) {
            cmp = Double.compare(stored.getAsDouble(), p.getAsDouble());
        } else if (p.isBoolean()) {
            cmp = Boolean.compare(stored != null && stored.isJsonPrimitive() && stored.getAsBoolean(), p.getAsBoolean());
        } else {
            cmp = a.compareTo(b);
        }
        switch (op) {
            case "=": return cmp == 0;
            case "!=": return cmp != 0;
            case ">": return cmp > 0;
            case ">=": return cmp >= 0;
            case "<": return cmp < 0;
            case "<=": return cmp <= 0;
            default: return false;
        }
    }

    private static Comparator<JsonObject> sortOrder(String sort) {
        Comparator<JsonObject> result = null;
        for (String term : sort.split(",")) {
            String t = term.trim();
            boolean desc = t.startsWith("-");
            String field = t.replaceFirst("^[-+]", "");
            Comparator<JsonObject> c = (x, y) -> {
                JsonElement a = x.get(field);
                JsonElement b = y.get(field);
                if (a != null && b != null && a.isJsonPrimitive() && b.isJsonPrimitive()
                        && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
                    return Double.compare(a.getAsDouble(), b.getAsDouble());
                }
                return asText(a).compareTo(asText(b));
            };
            if (desc) c = c.reversed();
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private static String pbDate(Instant instant) {
        return PB_DATE.format(instant.atOffset(ZoneOffset.UTC));
    }

    private String randomString(int length) {
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) b.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        return b.toString();
    }

    private static String asText(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String text(JsonObject o, String field) {
        return o == null ? "" : asText(o.get(field));
    }

    private static int positive(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        if (v == null || v.isBlank()) return fallback;
        try {
            return Math.max(1, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject readJson(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (body.isBlank()) return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonObject()) throw new BadRequest("Failed to load the submitted data due to invalid formatting.");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new BadRequest("Failed to load the submitted data due to invalid formatting.");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.put(name, value);
        }
        return out;
    }

    private static JsonObject message(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", text);
        o.add("data", new JsonObject());
        return o;
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    /** Runs the stand-in until the process is stopped: `java stubs.PocketBaseStub [livetv.json]`. */
    public static void main(String[] args) throws Exception {
        PocketBaseStub stub = new PocketBaseStub(args.length > 0 ? Paths.get(args[0]) : DEFAULT_DATA, 60_000L);
        System.out.println("PocketBase stand-in: " + stub.start());
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the Supabase REST (PostgREST) server the live TV catalogue is read from
 * (SupabaseCatalogService: /rest/v1/{packages,channels,channel_sources,audio_sources,app_config}),
 * for tests and local runs only. It serves the tables of stubs/data/livetv.json on 127.0.0.1 and
 * does the work for real: column filters (eq, neq, gt, gte, lt, lte, like, ilike, is, in, and
 * not.<op>), select of columns and embedded child tables (e.g. select=*,channel_sources(*)),
 * order with asc/desc and nulls first/last, limit/offset or a Range header, and the
 * Content-Range header with the exact row count when asked (Prefer: count=exact). Requests need
 * an apikey header with a key of the data file; an Authorization Bearer, when sent, must carry
 * one too. put()/delete() change rows as the real backend would (bumping updated_at and
 * app_config's data_version), so delta syncs can be tested. Stream URLs of the data start with
 * {streams}, which becomes the base URL given to streams() (a SourceSiteStub's, whose generated HLS
 * streams they name) as rows are served.
 *
 * Point the app at it with the settings catalog_source = supabase, supabase_url = start() and
 * supabase_key = one of the data file's api_keys.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SupabaseStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "data", "livetv.json");
    static final String[] TABLES = {"packages", "channels", "channel_sources", "audio_sources", "app_config"};
    /** Server-side cap on rows per response, as PostgREST's db-max-rows. */
    static final int MAX_ROWS = 1000;

    private static final Pattern RANGE = Pattern.compile("^\\s*(\\d+)\\s*-\\s*(\\d*)\\s*$");
    private static final Pattern EMBED = Pattern.compile("^(\\w+)\\((.*)\\)$");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Set<String> apiKeys = new HashSet<>();
    private HttpServer server;
    private volatile String streams = "{streams}";

    /** Serves stubs/data/livetv.json (relative to the working directory). */
    public SupabaseStub() throws IOException {
        this(DEFAULT_DATA);
    }

    public SupabaseStub(Path dataFile) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (String table : TABLES) {
            List<JsonObject> rows = new ArrayList<>();
            JsonArray array = root.getAsJsonArray(table);
            if (array != null) array.forEach(e -> rows.add(e.getAsJsonObject()));
            tables.put(table, rows);
        }
        root.getAsJsonArray("api_keys").forEach(e -> apiKeys.add(e.getAsString()));
    }

    /** Starts on 127.0.0.1 on a free port and returns the project URL (no trailing slash). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "supabase-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return origin();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Base URL {streams} in the data stands for, e.g. a started SourceSiteStub's. */
    public SupabaseStub streams(String baseUrl) {
        streams = baseUrl;
        return this;
    }

    private String origin() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ── Changes, as the backend's admin would make them ─────────────────────

    /**
     * Inserts or replaces the row with [row]'s id in [table]; updated_at becomes now and the
     * data_version of app_config goes up by one.
     */
    public synchronized void put(String table, JsonObject row) {
        List<JsonObject> rows = rowsOf(table);
        JsonObject copy = row.deepCopy();
        copy.addProperty("updated_at", now());
        String id = text(copy, "id");
        rows.removeIf(r -> text(r, "id").equals(id));
        rows.add(copy);
        bumpVersion();
    }

    /** Marks the row deleted (is_deleted = true), as the soft deletes the delta sync reads. */
    public synchronized boolean delete(String table, String id) {
        for (JsonObject r : rowsOf(table)) {
            if (text(r, "id").equals(id)) {
                r.addProperty("is_deleted", true);
                r.addProperty("updated_at", now());
                bumpVersion();
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> rowsOf(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) throw new IllegalArgumentException("no table " + table);
        return rows;
    }

    private void bumpVersion() {
        for (JsonObject config : tables.get("app_config")) {
            config.addProperty("data_version", config.get("data_version").getAsLong() + 1);
            config.addProperty("updated_at", now());
        }
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).format(TIMESTAMP);
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            // A base URL given with a trailing slash doubles the first one.
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "/");
            String method = ex.getRequestMethod();
            if (!path.startsWith("/rest/v1/")) {
                sendError(ex, 404, "PGRST125", "Invalid path specified in request URL");
            } else if (!authorized(ex)) {
                sendError(ex, 401, "401", "Invalid API key");
            } else if (!"GET".equals(method) && !"HEAD".equals(method)) {
                sendError(ex, 405, "PGRST117", "Unsupported HTTP method: " + method);
            } else {
                String table = path.substring("/rest/v1/".length()).replaceAll("/+$", "");
                List<JsonObject> rows;
                synchronized (this) {
                    rows = tables.containsKey(table) ? new ArrayList<>(tables.get(table)) : null;
                }
                if (rows == null) {
                    sendError(ex, 404, "42P01", "relation \"public." + table + "\" does not exist");
                } else {
                    read(ex, table, rows);
                }
            }
        } catch (BadRequest e) {
            sendError(ex, 400, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 500, "XX000", "Internal error: " + e);
        } finally {
            ex.close();
        }
    }

    private boolean authorized(HttpExchange ex) {
        String key = ex.getRequestHeaders().getFirst("apikey");
        if (key == null || !apiKeys.contains(key)) return false;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return true;
        // A Bearer token passes only when it equals one of the data file's keys; Supabase also
        // accepts any validly signed user JWT there.
        return auth.startsWith("Bearer ") && apiKeys.contains(auth.substring(7).trim());
    }

    private void read(HttpExchange ex, String table, List<JsonObject> rows) throws IOException {
        List<String[]> params = query(ex.getRequestURI().getRawQuery());
        String select = "*";
        String order = null;
        Integer limit = null;
        int offset = 0;
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        for (String[] p : params) {
            switch (p[0]) {
                case "select": select = p[1]; break;
                case "order": order = p[1]; break;
                case "limit": limit = nonNegative(p); break;
                case "offset": offset = nonNegative(p); break;
                // Every other parameter is taken as a column filter, so PostgREST's or= and and=
                // groupings, filters on embedded tables such as channel_sources.is_deleted, and
                // operators such as cs, cd or fts are not understood and end in a 400.
                default: filters.add(filter(table, rows, p[0], p[1]));
            }
        }
        // A Range header ("0-999") pages like limit/offset; query parameters win when both are sent.
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && limit == null && offset == 0) {
            Matcher m = RANGE.matcher(range);
            if (m.matches()) {
                offset = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) limit = Math.max(0, Integer.parseInt(m.group(2)) - offset + 1);
            }
        }

        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject r : rows) {
            if (filters.stream().allMatch(f -> f.test(r))) matched.add(r);
        }
        if (order != null) matched.sort(comparator(table, rows, order));

        int total = matched.size();
        int from = Math.min(offset, total);
        int count = Math.min(limit == null ? MAX_ROWS : Math.min(limit, MAX_ROWS), total - from);
        List<JsonObject> page = matched.subList(from, from + count);

        JsonArray body = new JsonArray();
        for (JsonObject r : page) body.add(project(table, r, select));

        String prefer = ex.getRequestHeaders().getFirst("Prefer");
        boolean exact = prefer != null && prefer.contains("count=exact");
        String span = count == 0 ? "*" : from + "-" + (from + count - 1);
        ex.getResponseHeaders().set("Content-Range", span + "/" + (exact ? String.valueOf(total) : "*"));
        int status = exact && count > 0 && count < total ? 206 : 200;
        byte[] bytes = gson.toJson(body).replace("{streams}", streams).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int nonNegative(String[] p) {
        try {
            int n = Integer.parseInt(p[1].trim());
            if (n >= 0) return n;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new BadRequest("PGRST103", "\"" + p[1] + "\" is not a valid " + p[0]);
    }

    // ── select, with embedded child tables ──────────────────────────────────

    private JsonObject project(String table, JsonObject row, String select) {
        JsonObject out = new JsonObject();
        for (String item : splitTopLevel(select)) {
            String it = item.trim();
            if (it.isEmpty()) continue;
            Matcher embed = EMBED.matcher(it);
            if (it.equals("*")) {
                row.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            } else if (embed.matches()) {
                String child = embed.group(1);
                List<JsonObject> childRows;
                synchronized (this) {
                    childRows = tables.containsKey(child) ? new ArrayList<>(tables.get(child)) : null;
                }
                if (childRows == null) {
                    throw new BadRequest("PGRST200", "Could not find a relationship between '" + table + "' and '" + child + "'");
                }
                // Children point at the parent through "<parent without s>_id", e.g. channel_id.
                String fk = table.replaceAll("s$", "") + "_id";
                String id = text(row, "id");
                JsonArray nested = new JsonArray();
                for (JsonObject c : childRows) {
                    if (id.equals(text(c, fk))) nested.add(project(child, c, embed.group(2)));
                }
                out.add(child, nested);
            } else {
                // Only alias:column is read here. PostgREST's casts (column::text) and JSON paths
                // (column->key) are taken as unknown columns and rejected.
                String column = it.contains(":") ? it.substring(it.indexOf(':') + 1) : it;
                String alias = it.contains(":") ? it.substring(0, it.indexOf(':')) : it;
                checkColumn(table, List.of(row), column);
                out.add(alias, row.has(column) ? row.get(column) : JsonNull.INSTANCE);
            }
        }
        return out;
    }

    private static List<String> splitTopLevel(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    // ── filters ─────────────────────────────────────────────────────────────

    private Predicate<JsonObject> filter(String table, List<JsonObject> rows, String column, String expr) {
        checkColumn(table, rows, column);
        boolean negate = false;
        if (expr.startsWith("not.")) {
            negate = true;
            expr = expr.substring(4);
        }
        int dot = expr.indexOf('.');
        if (dot < 0) throw new BadRequest("PGRST100", "failed to parse filter (" + expr + ")");
        String op = expr.substring(0, dot);
        String value = expr.substring(dot + 1);
        Predicate<JsonObject> p;
        switch (op) {
            // eq.null matches rows whose column is null, because compare treats a null stored
            // value as equal to the literal null. In PostgreSQL that comparison yields null, so
            // those rows are left out.
            case "eq": p = r -> compare(r.get(column), value) == 0; break;
            case "neq": p = r -> !isNull(r.get(column)) && compare(r.get(column), value) != 0; break;
            case "gt": p = r -> !isNull(r.get(column)) && compare(r.get(column), value) > 0; break;
            case "gte": p = r -> !isNull(r.get(column)) && compare(r.get(column), value) >= 0; break;
            case "lt": p = r -> !isNull(r.get(column)) && compare(r.get(column), value) < 0; break;
            case "lte": p = r -> !isNull(r.get(column)) && compare(r.get(column), value) <= 0; break;
            case "like": p = likePredicate(column, value, false); break;
            case "ilike": p = likePredicate(column, value, true); break;
            case "is": p = isPredicate(column, value); break;
            case "in": {
                Set<String> values = new HashSet<>(inList(value));
                p = r -> !isNull(r.get(column)) && values.contains(asText(r.get(column)));
                break;
            }
            default: throw new BadRequest("PGRST100", "unknown operator \"" + op + "\"");
        }
        // Negating the whole predicate lets null values through. For example, not.eq.x keeps a row
        // whose column is null, while PostgreSQL's NOT on a null comparison stays null and drops
        // that row.
        return negate ? p.negate() : p;
    }

    private static Predicate<JsonObject> likePredicate(String column, String pattern, boolean ignoreCase) {
        // PostgREST accepts * for % in URLs.
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%' || c == '*') regex.append(".*");
            else if (c == '_') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        Pattern compiled = Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.DOTALL : Pattern.DOTALL);
        return r -> !isNull(r.get(column)) && compiled.matcher(asText(r.get(column))).matches();
    }

    private static Predicate<JsonObject> isPredicate(String column, String value) {
        switch (value.toLowerCase(Locale.ROOT)) {
            case "null": return r -> isNull(r.get(column));
            case "true": return r -> !isNull(r.get(column)) && r.get(column).getAsBoolean();
            case "false": return r -> !isNull(r.get(column)) && !r.get(column).getAsBoolean();
            default: throw new BadRequest("PGRST100", "failed to parse filter (is." + value + ")");
        }
    }

    /** Parses in.(a,"b,c","d\"e") into its values. */
    static List<String> inList(String value) {
        if (!value.startsWith("(") || !value.endsWith(")")) {
            throw new BadRequest("PGRST100", "failed to parse filter (in." + value + ")");
        }
        String body = value.substring(1, value.length() - 1);
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < body.length()) cur.append(body.charAt(++i));
                else if (c == '"') quoted = false;
                else cur.append(c);
            } else if (c == '"') {
                quoted = true;
                wasQuoted = true;
            } else if (c == ',') {
                out.add(wasQuoted ? cur.toString() : cur.toString().trim());
                cur.setLength(0);
                wasQuoted = false;
            } else {
                cur.append(c);
            }
        }
        if (!body.isEmpty()) out.add(wasQuoted ? cur.toString() : cur.toString().trim());
        return out;
    }

    // ── order ───────────────────────────────────────────────────────────────

    private Comparator<JsonObject> comparator(String table, List<JsonObject> rows, String order) {
        Comparator<JsonObject> result = null;
        for (String term : order.split(",")) {
            String[] parts = term.trim().split("\\.");
            String column = parts[0];
            checkColumn(table, rows, column);
            boolean desc = false;
            Boolean nullsFirst = null;
            for (int i = 1; i < parts.length; i++) {
                switch (parts[i]) {
                    case "asc": desc = false; break;
                    case "desc": desc = true; break;
                    case "nullsfirst": nullsFirst = true; break;
                    case "nullslast": nullsFirst = false; break;
                    default: throw new BadRequest("PGRST100", "failed to parse order (" + term + ")");
                }
            }
            // As in PostgreSQL: nulls sort as larger than any value unless told otherwise.
            boolean nullsAtStart = nullsFirst != null ? nullsFirst : desc;
            boolean descending = desc;
            Comparator<JsonObject> c = (a, b) -> {
                JsonElement x = a.get(column);
                JsonElement y = b.get(column);
                if (isNull(x) || isNull(y)) {
                    if (isNull(x) && isNull(y)) return 0;
                    return isNull(x) == nullsAtStart ? -1 : 1;
                }
                int cmp = compare(x, asText(y));
                return descending ? -cmp : cmp;
            };
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    // ── values ──────────────────────────────────────────────────────────────

    private static void checkColumn(String table, List<JsonObject> rows, String column) {
        // On an empty table, any column name is accepted, since there is no row to check it
        // against. PostgREST checks names against the schema and rejects unknown columns even when
        // no rows exist.
        if (rows.isEmpty()) return;
        for (JsonObject r : rows) if (r.has(column)) return;
        throw new BadRequest("42703", "column " + table + "." + column + " does not exist");
    }

    /** Compares a stored value with a literal from the URL: numbers as numbers, the rest as text. */
    private static int compare(JsonElement stored, String literal) {
        if (isNull(stored)) return "null".equals(literal) ? 0 : 1;
        JsonPrimitive p = stored.getAsJsonPrimitive();
        if (p.isNumber()) {
            try {
                return Double.compare(p.getAsDouble(), Double.parseDouble(literal));
            } catch (NumberFormatException e) {
                throw new BadRequest("22P02", "invalid input syntax for type numeric: \"" + literal + "\"");
            }
        }
        if (p.isBoolean()) return Boolean.compare(p.getAsBoolean(), Boolean.parseBoolean(literal));
        String text = p.getAsString();
        if (looksLikeTimestamp(text) && looksLikeTimestamp(literal)) {
            return parseTimestamp(text).compareTo(parseTimestamp(literal));
        }
        return text.compareTo(literal);
    }

    private static boolean looksLikeTimestamp(String s) {
        return s.length() >= 19 && s.charAt(4) == '-' && s.charAt(10) == 'T';
    }

    private static OffsetDateTime parseTimestamp(String s) {
        return OffsetDateTime.parse(s.replace(' ', '+'));
    }

    private static boolean isNull(JsonElement e) {
        return e == null || e.isJsonNull();
    }

    private static String asText(JsonElement e) {
        return isNull(e) ? "" : e.getAsString();
    }

    private static String text(JsonObject o, String field) {
        return asText(o.get(field));
    }

    /** Decoded name/value pairs in order; "+" stays a plus, as PostgREST reads it. */
    private static List<String[]> query(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.add(new String[] {decode(name), decode(value)});
        }
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.add("details", JsonNull.INSTANCE);
        body.add("hint", JsonNull.INSTANCE);
        body.addProperty("message", message);
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class BadRequest extends RuntimeException {
        final String code;

        BadRequest(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Runs the stand-in until the process is stopped: `java stubs.SupabaseStub [livetv.json]`. */
    public static void main(String[] args) throws Exception {
        SupabaseStub stub = new SupabaseStub(args.length > 0 ? Paths.get(args[0]) : DEFAULT_DATA);
        stub.streams(new SourceSiteStub().start());
        System.out.println("Supabase stand-in: " + stub.start());
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the user's own IPTV servers (the Xtream, M3U and Stalker/MAC playlists the app loads
 * through UserPlaylistLoader), for tests and local runs only. One server on 127.0.0.1 serves, from
 * stubs/data/iptv.json (invented accounts and channels):
 *  - Xtream Codes: /player_api.php checks username and password (a wrong pair gets
 *    {"user_info":{"auth":0}}, as real panels answer), gives user_info/server_info, and the actions
 *    get_live_categories and get_live_streams (optionally by category_id), limited to the categories
 *    the account may see; streams under /live/{user}/{password}/{id}.{m3u8|ts}, checked the same way.
 *  - M3U: /get.php?username=&password=&type=m3u|m3u_plus&output=ts|m3u8 (401 for a wrong login).
 *  - Stalker portal at /portal.php, /server/load.php, /stalker_portal/server/load.php and
 *    /c/server/load.php: handshake hands a token to a known MAC (sent as the "mac" cookie) and none
 *    to an unknown one; every other call needs "Authorization: Bearer <token>" for that MAC
 *    (else 401). get_profile reports a blocked MAC, account_info/get_main_info the end date,
 *    itv get_genres, get_all_channels, get_ordered_list (14 a page, by genre) and create_link;
 *    streams under /play/live.php.
 * Streams are silent AAC in MPEG-TS, made by SourceSiteStub.segment: the .m3u8 is a live HLS
 * playlist (no end, a window of three segments of 172 frames, about 4 s, sliding with the clock since
 * start) whose segments /hls/{id}/{n}.ts carry timestamps that go on from segment to segment; the
 * Xtream .ts and the Stalker /play/live.php are one plain MPEG-TS file of a minute. Logos are small
 * generated PNGs.
 *
 * Point the app at it by entering start() as the server / portal URL, or m3uUrl(user, password)
 * as the M3U URL.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads one JSON data file into lists of categories and channels and into maps of accounts and
 * MACs, then answers HTTP requests on the loopback address, and every request goes through handle,
 * which sends it by path to the Xtream, M3U, stream, logo or portal handler and closes the
 * exchange afterwards. The handlers check the caller first: an Xtream username and password
 * through account, or for the portal the MAC cookie together with a bearer token. They then list
 * only what visibleCategories and visibleChannels allow, where an owner's "categories" array
 * limits what it sees and a missing array means it sees everything. Tokens from handshake and play
 * tokens from create_link go into concurrent maps, because later requests read them from the
 * four-thread pool, while the data from the file is only read after the constructor. start must
 * come before m3uUrl, portalUrl or anything else that builds a URL, since origin throws until a
 * server is bound.
 */
public final class IptvStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "data", "iptv.json");
    /** Channels a page in get_ordered_list, as Stalker portals page them. */
    static final int STALKER_PAGE_SIZE = 14;
    static final int SEGMENT_SECONDS = 4;
    /** AAC frames a segment: the nearest whole number to SEGMENT_SECONDS, so EXTINF gives their exact length. */
    static final int SEGMENT_FRAMES = SourceSiteStub.frames(SEGMENT_SECONDS);
    /** Length of the plain MPEG-TS stream. */
    static final int STREAM_SECONDS = 60;
    /** A minute of the silent stream as one MPEG-TS file, as a panel's .ts output plays; made once, served on every request. */
    private static final byte[] PLAIN_STREAM = SourceSiteStub.segment(0, SourceSiteStub.frames(STREAM_SECONDS));

    private static final Pattern LIVE = Pattern.compile("^/live/([^/]+)/([^/]+)/(\\d+)\\.(m3u8|ts)$");
    private static final Pattern HLS_SEGMENT = Pattern.compile("^/hls/(\\d+)/(\\d+)\\.ts$");
    private static final Pattern LOGO = Pattern.compile("^(?:/logo|/stalker_portal/misc/logos/320)/(\\d+)\\.png$");
    private static final Set<String> PORTAL_PATHS = Set.of(
            "/portal.php", "/server/load.php", "/stalker_portal/server/load.php", "/c/server/load.php");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject serverInfo;
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> channels = new ArrayList<>();
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> macs = new LinkedHashMap<>();
    /** Stalker token → the MAC it was handed to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** create_link play token → the MAC it was made for. */
    private final Map<String, String> playTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The live HLS streams' segment 0 starts here. */
    private final long startedAt = System.currentTimeMillis();
    private HttpServer server;

    /** Serves stubs/data/iptv.json (relative to the working directory). */
    public IptvStub() throws IOException {
        this(DEFAULT_DATA);
    }

    public IptvStub(Path dataFile) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        serverInfo = root.getAsJsonObject("server");
        root.getAsJsonArray("categories").forEach(e -> categories.add(e.getAsJsonObject()));
        root.getAsJsonArray("channels").forEach(e -> channels.add(e.getAsJsonObject()));
        root.getAsJsonArray("xtream_accounts").forEach(e -> {
            JsonObject a = e.getAsJsonObject();
            accounts.put(a.get("username").getAsString(), a);
        });
        root.getAsJsonArray("stalker_macs").forEach(e -> {
            JsonObject m = e.getAsJsonObject();
            macs.put(normalizeMac(m.get("mac").getAsString()), m);
        });
    }

    /** Starts on 127.0.0.1 on a free port and returns the server URL (no trailing slash). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "iptv-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return origin();
    }

    /** The M3U URL of an Xtream account, as panels hand it out. */
    public String m3uUrl(String username, String password) {
        return origin() + "/get.php?username=" + enc(username) + "&password=" + enc(password) + "&type=m3u_plus&output=ts";
    }

    /** The Stalker portal URL, as set-top boxes are given it. */
    public String portalUrl() {
        return origin() + "/c/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private String origin() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "http://host:port/" + "/player_api.php" gives a double slash; panels accept it.
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (!"GET".equals(ex.getRequestMethod()) && !"POST".equals(ex.getRequestMethod())) {
                sendText(ex, 405, "text/plain", "Method not allowed");
            } else if (path.equals("/player_api.php")) {
                playerApi(ex, q);
            } else if (path.equals("/get.php")) {
                m3u(ex, q);
            } else if ((m = LIVE.matcher(path)).matches()) {
                xtreamStream(ex, m.group(1), m.group(2), Integer.parseInt(m.group(3)), m.group(4));
            } else if ((m = HLS_SEGMENT.matcher(path)).matches()) {
                sendBytes(ex, "video/mp2t", SourceSiteStub.segment(Integer.parseInt(m.group(2)), SEGMENT_FRAMES));
            } else if ((m = LOGO.matcher(path)).matches()) {
                int h = ("logo" + m.group(1)).hashCode();
                sendBytes(ex, "image/png", MovieApiStub.png(8, 8, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff));
            } else if (PORTAL_PATHS.contains(path)) {
                portal(ex, q);
            } else if (path.equals("/c/") || path.equals("/c")) {
                sendText(ex, 200, "text/html", "<html><head><title>" + serverInfo.get("name").getAsString() + "</title></head><body></body></html>");
            } else if (path.equals("/play/live.php")) {
                stalkerStream(ex, q);
            } else {
                sendText(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ── Xtream ──────────────────────────────────────────────────────────────

    /** The account whose username and password both match, or null. */
    private JsonObject account(Map<String, String> q) {
        String user = q.get("username");
        String pass = q.get("password");
        if (user == null || pass == null) return null;
        JsonObject a = accounts.get(user);
        return a != null && a.get("password").getAsString().equals(pass) ? a : null;
    }

    private void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject account = account(q);
        if (account == null) {
            JsonObject body = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("auth", 0);
            body.add("user_info", info);
            sendJson(ex, body);
            return;
        }
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "" -> sendJson(ex, login(account));
            case "get_live_categories" -> {
                JsonArray out = new JsonArray();
                for (JsonObject c : visibleCategories(account)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("category_id", c.get("id").getAsString());
                    o.addProperty("category_name", c.get("name").getAsString());
                    o.addProperty("parent_id", 0);
                    out.add(o);
                }
                sendJson(ex, out);
            }
            case "get_live_streams" -> {
                String category = q.get("category_id");
                JsonArray out = new JsonArray();
                int num = 0;
                for (JsonObject ch : visibleChannels(account)) {
                    num++;
                    if (category != null && !category.isEmpty() && !category.equals(ch.get("category_id").getAsString())) continue;
                    int id = ch.get("id").getAsInt();
                    JsonObject o = new JsonObject();
                    o.addProperty("num", num);
                    o.addProperty("name", ch.get("name").getAsString());
                    o.addProperty("stream_type", "live");
                    o.addProperty("stream_id", id);
                    o.addProperty("stream_icon", origin() + "/logo/" + id + ".png");
                    o.addProperty("epg_channel_id", ch.get("epg_id").getAsString());
                    o.addProperty("added", "1704067200");
                    o.addProperty("category_id", ch.get("category_id").getAsString());
                    o.addProperty("custom_sid", "");
                    o.addProperty("tv_archive", 0);
                    o.addProperty("direct_source", "");
                    o.addProperty("tv_archive_duration", 0);
                    out.add(o);
                }
                sendJson(ex, out);
            }
            // Accounts here carry live TV only.
            case "get_vod_categories", "get_vod_streams", "get_series_categories", "get_series" -> sendJson(ex, new JsonArray());
            default -> sendJson(ex, new JsonArray());
        }
    }

    private JsonObject login(JsonObject account) {
        JsonObject info = new JsonObject();
        info.addProperty("username", account.get("username").getAsString());
        info.addProperty("password", account.get("password").getAsString());
        info.addProperty("message", "");
        info.addProperty("auth", 1);
        info.addProperty("status", account.get("status").getAsString());
        info.addProperty("exp_date", account.get("exp_date").getAsString());
        info.addProperty("is_trial", "0");
        info.addProperty("active_cons", "0");
        info.addProperty("created_at", "1704067200");
        info.addProperty("max_connections", account.get("max_connections").getAsString());
        info.add("allowed_output_formats", account.get("allowed_output_formats").deepCopy());

        String origin = origin();
        JsonObject srv = new JsonObject();
        srv.addProperty("url", "127.0.0.1");
        srv.addProperty("port", String.valueOf(server.getAddress().getPort()));
        srv.addProperty("https_port", "");
        srv.addProperty("server_protocol", "http");
        srv.addProperty("rtmp_port", "");
        srv.addProperty("timezone", serverInfo.get("timezone").getAsString());
        long now = System.currentTimeMillis() / 1000L;
        srv.addProperty("timestamp_now", now);
        srv.addProperty("time_now", java.time.LocalDateTime.ofEpochSecond(now, 0, java.time.ZoneOffset.UTC)
                .toString().replace('T', ' '));
        srv.addProperty("process", true);

        JsonObject body = new JsonObject();
        body.add("user_info", info);
        body.add("server_info", srv);
        body.addProperty("base_url", origin);
        return body;
    }

    private void m3u(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject account = account(q);
        if (account == null) {
            sendText(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        if (!"Active".equals(account.get("status").getAsString())) {
            sendText(ex, 403, "text/plain", "Account " + account.get("status").getAsString());
            return;
        }
        boolean plus = !"m3u".equals(q.getOrDefault("type", "m3u_plus"));
        String output = q.getOrDefault("output", "ts");
        if (output.equals("hls")) output = "m3u8";
        List<String> allowed = new ArrayList<>();
        account.getAsJsonArray("allowed_output_formats").forEach(e -> allowed.add(e.getAsString()));
        if (!allowed.contains(output)) output = allowed.get(0);

        Map<String, String> names = categoryNames();
        String user = account.get("username").getAsString();
        String pass = account.get("password").getAsString();
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (JsonObject ch : visibleChannels(account)) {
            int id = ch.get("id").getAsInt();
            String name = ch.get("name").getAsString();
            if (plus) {
                sb.append("#EXTINF:-1 tvg-id=\"").append(ch.get("epg_id").getAsString())
                        .append("\" tvg-name=\"").append(name)
                        .append("\" tvg-logo=\"").append(origin()).append("/logo/").append(id).append(".png")
                        .append("\" group-title=\"").append(names.getOrDefault(ch.get("category_id").getAsString(), ""))
                        .append("\",").append(name).append('\n');
            } else {
                sb.append("#EXTINF:-1,").append(name).append('\n');
            }
            sb.append(origin()).append("/live/").append(enc(user)).append('/').append(enc(pass)).append('/')
                    .append(id).append('.').append(output).append('\n');
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"playlist.m3u\"");
        sendText(ex, 200, "audio/x-mpegurl", sb.toString());
    }

    private void xtreamStream(HttpExchange ex, String user, String pass, int id, String ext) throws IOException {
        JsonObject account = account(Map.of("username", decode(user), "password", decode(pass)));
        if (account == null || !"Active".equals(account.get("status").getAsString())) {
            sendText(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        if (visibleChannels(account).stream().noneMatch(ch -> ch.get("id").getAsInt() == id)) {
            sendText(ex, 404, "text/plain", "Not found");
            return;
        }
        Set<String> allowed = new HashSet<>();
        account.getAsJsonArray("allowed_output_formats").forEach(e -> allowed.add(e.getAsString()));
        if (!allowed.contains(ext)) {
            sendText(ex, 403, "text/plain", "Output format not allowed");
            return;
        }
        if (ext.equals("m3u8")) sendText(ex, 200, "application/vnd.apple.mpegurl", hlsPlaylist(id));
        else sendBytes(ex, "video/mp2t", PLAIN_STREAM);
    }

    // ── Stalker portal ─────────────────────────────────────────────────────

    private void portal(HttpExchange ex, Map<String, String> q) throws IOException {
        String mac = normalizeMac(cookie(ex, "mac"));
        String type = q.getOrDefault("type", "");
        String action = q.getOrDefault("action", "");
        if (type.equals("stb") && action.equals("handshake")) {
            JsonObject js = new JsonObject();
            // Only a MAC the portal knows is handed a token.
            if (mac != null && macs.containsKey(mac)) {
                String token = hex(16);
                tokens.put(token, mac);
                js.addProperty("token", token);
                js.addProperty("random", hex(20));
            } else {
                js.addProperty("token", "");
            }
            sendJson(ex, wrap(js));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (mac == null || !mac.equals(tokens.get(token))) {
            sendText(ex, 401, "text/plain", "Authorization failed.");
            return;
        }
        JsonObject box = macs.get(mac);
        boolean blocked = "blocked".equals(box.get("status").getAsString());
        switch (type + "/" + action) {
            case "stb/get_profile" -> {
                JsonObject js = new JsonObject();
                js.addProperty("id", String.valueOf(new ArrayList<>(macs.keySet()).indexOf(mac) + 1));
                js.addProperty("name", "STB " + mac);
                js.addProperty("mac", mac);
                js.addProperty("stb_type", q.getOrDefault("stb_type", "MAG250"));
                js.addProperty("status", blocked ? 1 : 0);
                js.addProperty("blocked", blocked ? "1" : "0");
                js.addProperty("expire_billing_date", box.get("end_date").getAsString());
                js.addProperty("tariff_plan_id", "1");
                sendJson(ex, wrap(js));
            }
            case "account_info/get_main_info" -> {
                JsonObject js = new JsonObject();
                js.addProperty("mac", mac);
                // Portals put the end date in "phone"; newer ones also in "end_date".
                js.addProperty("phone", box.get("end_date").getAsString());
                js.addProperty("end_date", box.get("end_date").getAsString());
                sendJson(ex, wrap(js));
            }
            case "itv/get_genres" -> {
                JsonArray genres = new JsonArray();
                JsonObject all = new JsonObject();
                all.addProperty("id", "*");
                all.addProperty("title", "All");
                all.addProperty("alias", "*");
                genres.add(all);
                if (!blocked) {
                    for (JsonObject c : visibleCategories(box)) {
                        JsonObject g = new JsonObject();
                        g.addProperty("id", c.get("id").getAsString());
                        g.addProperty("title", c.get("name").getAsString());
                        g.addProperty("alias", c.get("name").getAsString().toLowerCase(Locale.ROOT));
                        genres.add(g);
                    }
                }
                sendJson(ex, wrap(genres));
            }
            case "itv/get_all_channels" -> {
                List<JsonObject> list = blocked ? List.of() : visibleChannels(box);
                sendJson(ex, wrap(page(list, mac, 1, list.size(), Math.max(1, list.size()))));
            }
            case "itv/get_ordered_list" -> {
                String genre = q.getOrDefault("genre", "*");
                List<JsonObject> list = new ArrayList<>();
                if (!blocked) {
                    for (JsonObject ch : visibleChannels(box)) {
                        if (genre.equals("*") || genre.isEmpty() || genre.equals(ch.get("category_id").getAsString())) list.add(ch);
                    }
                }
                if ("name".equals(q.get("sortby"))) list.sort(Comparator.comparing(ch -> ch.get("name").getAsString()));
                int p = Math.max(1, parseInt(q.get("p"), 1));
                sendJson(ex, wrap(page(list, mac, p, list.size(), STALKER_PAGE_SIZE)));
            }
            case "itv/create_link" -> {
                Matcher m = Pattern.compile("stream=(\\d+)").matcher(q.getOrDefault("cmd", ""));
                if (blocked || !m.find()) {
                    sendJson(ex, wrap(new JsonArray()));
                    return;
                }
                String playToken = hex(12);
                playTokens.put(playToken, mac);
                JsonObject js = new JsonObject();
                js.addProperty("id", m.group(1));
                js.addProperty("cmd", "ffmpeg " + streamUrl(mac, Integer.parseInt(m.group(1))) + "&play_token=" + playToken);
                js.addProperty("streamer_id", 0);
                js.addProperty("load", 0);
                js.addProperty("error", "");
                sendJson(ex, wrap(js));
            }
            default -> sendJson(ex, wrap(new JsonArray()));
        }
    }

    /** One page of channels in a portal's list shape. */
    private JsonObject page(List<JsonObject> list, String mac, int p, int total, int pageSize) {
        JsonArray data = new JsonArray();
        for (int i = (p - 1) * pageSize; i < Math.min(total, p * pageSize); i++) {
            JsonObject ch = list.get(i);
            int id = ch.get("id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(id));
            o.addProperty("name", ch.get("name").getAsString());
            o.addProperty("number", String.valueOf(i + 1));
            o.addProperty("cmd", "ffmpeg " + streamUrl(mac, id));
            o.addProperty("tv_genre_id", ch.get("category_id").getAsString());
            o.addProperty("logo", id + ".png");
            o.addProperty("xmltv_id", ch.get("epg_id").getAsString());
            data.add(o);
        }
        JsonObject js = new JsonObject();
        js.addProperty("total_items", total);
        js.addProperty("max_page_items", pageSize);
        js.addProperty("selected_item", 0);
        js.addProperty("cur_page", p);
        js.add("data", data);
        return js;
    }

    private String streamUrl(String mac, int id) {
        return origin() + "/play/live.php?mac=" + enc(mac) + "&stream=" + id + "&extension=ts";
    }

    private void stalkerStream(HttpExchange ex, Map<String, String> q) throws IOException {
        String mac = normalizeMac(q.get("mac"));
        JsonObject box = mac == null ? null : macs.get(mac);
        String playToken = q.get("play_token");
        if (box == null || "blocked".equals(box.get("status").getAsString())
                || (playToken != null && !mac.equals(playTokens.get(playToken)))) {
            sendText(ex, 403, "text/plain", "Forbidden");
            return;
        }
        int id = parseInt(q.get("stream"), -1);
        if (visibleChannels(box).stream().noneMatch(ch -> ch.get("id").getAsInt() == id)) {
            sendText(ex, 404, "text/plain", "Not found");
            return;
        }
        sendBytes(ex, "video/mp2t", PLAIN_STREAM);
    }

    // ── Data ────────────────────────────────────────────────────────────────

    /** Categories of the owner (account or MAC): its "categories" list when it has one, else all. */
    private List<JsonObject> visibleCategories(JsonObject owner) {
        Set<String> allowed = allowedCategories(owner);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : categories) {
            if (allowed == null || allowed.contains(c.get("id").getAsString())) out.add(c);
        }
        return out;
    }

    /** Channels of the owner; channels without a category are seen only by owners with no list. */
    private List<JsonObject> visibleChannels(JsonObject owner) {
        Set<String> allowed = allowedCategories(owner);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ch : channels) {
            if (allowed == null || allowed.contains(ch.get("category_id").getAsString())) out.add(ch);
        }
        return out;
    }

    private static Set<String> allowedCategories(JsonObject owner) {
        JsonElement list = owner.get("categories");
        if (list == null || !list.isJsonArray()) return null;
        Set<String> out = new HashSet<>();
        list.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private Map<String, String> categoryNames() {
        Map<String, String> out = new LinkedHashMap<>();
        for (JsonObject c : categories) out.put(c.get("id").getAsString(), c.get("name").getAsString());
        return out;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static JsonObject wrap(JsonElement js) {
        JsonObject o = new JsonObject();
        o.add("js", js);
        return o;
    }

    /** "00-1a-79-12-34-56" or "001A79123456" → "00:1A:79:12:34:56"; null when it is no MAC. */
    static String normalizeMac(String raw) {
        if (raw == null) return null;
        String hex = raw.trim().replace(":", "").replace("-", "").toUpperCase(Locale.ROOT);
        if (!hex.matches("[0-9A-F]{12}")) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) return decode(part.substring(eq + 1).trim());
            }
        }
        return null;
    }

    /** A short live HLS playlist of three segments, the window moving on one segment every segment's length. */
    private String hlsPlaylist(int id) {
        double seconds = SourceSiteStub.seconds(SEGMENT_FRAMES);
        long seq = (long) ((System.currentTimeMillis() - startedAt) / 1000.0 / seconds);
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append((int) Math.ceil(seconds)).append("\n#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
        for (long s = seq; s < seq + 3; s++) {
            sb.append("#EXTINF:").append(String.format(Locale.ROOT, "%.3f", seconds)).append(",\n/hls/").append(id).append('/').append(s).append(".ts\n");
        }
        return sb.toString();
    }


    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.putIfAbsent(k, v);
        }
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange ex, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendText(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        IptvStub stub = new IptvStub(args.length > 0 ? Paths.get(args[0]) : DEFAULT_DATA);
        String base = stub.start();
        System.out.println("IPTV stand-in: " + base + "  (Xtream demo/demo123, M3U " + stub.m3uUrl("demo", "demo123")
                + ", portal " + stub.portalUrl() + " MAC 00:1A:79:12:34:56)");
        Thread.currentThread().join();
    }
}

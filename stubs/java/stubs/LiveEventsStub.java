/*
 * Stand-in for the live events site (live_events_base_url) the live TV screen lists matches from
 * (LiveScoreFetcher) and resolves their streams through (extractLinks), for tests and local runs
 * only. It serves the matches of stubs/data/live-events.json on 127.0.0.1 in the markup
 * StreamParser reads, and does the work for real: each match's start and end are set from the
 * moment the stub starts, so its status (upcoming, live, finished) follows the clock; a match
 * page embeds one player page a server; a player page answers only when sent with its match page
 * as referer (as such sites check) and carries the HLS address; the playlists are live (the
 * media sequence moves with the clock) over null-packet TS segments.
 *
 * Point the app at it with the settings live_events_enabled = true and live_events_base_url =
 * start().
 */
package stubs;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LiveEventsStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "data", "live-events.json");
    static final int SEGMENT_SECONDS = 6;
    static final int PLAYLIST_SEGMENTS = 5;

    private static final Pattern MATCH = Pattern.compile("^/match/([A-Za-z0-9_-]+)/?$");
    private static final Pattern PLAYER = Pattern.compile("^/player/([A-Za-z0-9_-]+)/(\\d+)/?$");
    private static final Pattern PLAYLIST = Pattern.compile("^/hls/([A-Za-z0-9_-]+)/(\\d+)\\.m3u8$");
    private static final Pattern SEGMENT = Pattern.compile("^/hls/([A-Za-z0-9_-]+)/(\\d+)/seg(\\d+)\\.ts$");
    private static final Pattern LOGO = Pattern.compile("^/logos/[A-Za-z0-9_-]+\\.svg$");

    private final List<JsonObject> events = new ArrayList<>();
    private final Instant base;
    private HttpServer server;

    /** Serves stubs/data/live-events.json with times counted from now. */
    public LiveEventsStub() throws IOException {
        this(DEFAULT_DATA, Instant.now());
    }

    /** [base] is the moment the data file's start offsets count from. */
    public LiveEventsStub(Path dataFile, Instant base) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        root.getAsJsonArray("events").forEach(e -> events.add(e.getAsJsonObject()));
        this.base = base.truncatedTo(ChronoUnit.SECONDS);
    }

    /** Starts on 127.0.0.1 on a free port and returns the site's origin (no trailing slash). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "live-events-stub");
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

    private String origin() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "/");
            Matcher m;
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed");
            } else if (path.equals("/")) {
                send(ex, 200, "text/html; charset=utf-8", homePage());
            } else if ((m = MATCH.matcher(path)).matches() && find(m.group(1)) != null) {
                send(ex, 200, "text/html; charset=utf-8", matchPage(find(m.group(1))));
            } else if ((m = PLAYER.matcher(path)).matches() && server(m.group(1), m.group(2)) != null) {
                String referer = ex.getRequestHeaders().getFirst("Referer");
                if (referer == null || !referer.startsWith(origin() + "/match/" + m.group(1))) {
                    send(ex, 403, "text/plain", "embedding not allowed");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", playerPage(m.group(1), m.group(2)));
                }
            } else if ((m = PLAYLIST.matcher(path)).matches() && server(m.group(1), m.group(2)) != null) {
                JsonObject event = find(m.group(1));
                if (!"live".equals(status(event))) send(ex, 404, "text/plain", "not live");
                else send(ex, 200, "application/vnd.apple.mpegurl", playlist(m.group(1), m.group(2)));
            } else if ((m = SEGMENT.matcher(path)).matches() && server(m.group(1), m.group(2)) != null) {
                // Every segment number gives the same 64 null TS packets, even outside the current
                // playlist window or after the match has finished, so a player gets no audio or
                // video at all, unlike a real live stream.
                sendBytes(ex, 200, "video/mp2t", nullPackets(64));
            } else if (LOGO.matcher(path).matches()) {
                // Any name that fits the pattern gives the same green circle, whether or not a
                // team has that slug, so logos never differ between teams as they would on a real
                // site.
                send(ex, 200, "image/svg+xml",
                        "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\"><circle cx=\"32\" cy=\"32\" r=\"30\" fill=\"#2a6\"/></svg>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "internal error: " + e);
        } finally {
            ex.close();
        }
    }

    // ── pages ───────────────────────────────────────────────────────────────

    private String homePage() {
        StringBuilder b = new StringBuilder("<!doctype html><html><head><title>Live</title></head><body><main>\n");
        for (JsonObject e : events) {
            String id = text(e, "id");
            b.append("<article class=\"event-card\"")
                    .append(" data-status=\"").append(status(e)).append('"')
                    .append(" data-start=\"").append(start(e)).append('"')
                    .append(" data-end=\"").append(end(e)).append('"')
                    .append(" data-pinned=\"").append(number(e, "pinned")).append('"')
                    .append(" data-featured=\"").append(number(e, "featured")).append('"')
                    .append(" data-featured-order=\"").append(number(e, "featured_order")).append('"')
                    .append(" data-priority-live=\"").append(number(e, "priority_live")).append('"')
                    .append(" data-href=\"/match/").append(id).append("\">\n")
                    .append("  <span class=\"league-name\">").append(escape(text(e, "league"))).append("</span>\n");
            for (String side : new String[] {"home", "away"}) {
                String team = text(e, side);
                b.append("  <div class=\"team ").append(side).append("\" data-name=\"").append(escape(team)).append("\">")
                        .append("<img src=\"").append(origin()).append("/logos/").append(slug(team)).append(".svg\"></div>\n");
            }
            b.append("</article>\n");
        }
        return b.append("</main></body></html>\n").toString();
    }

    private String matchPage(JsonObject e) {
        StringBuilder b = new StringBuilder("<!doctype html><html><body><h1>")
                .append(escape(text(e, "home"))).append(" vs ").append(escape(text(e, "away"))).append("</h1>\n");
        int servers = number(e, "servers");
        for (int n = 1; n <= servers; n++) {
            b.append("<iframe src=\"/player/").append(text(e, "id")).append('/').append(n).append("\" allowfullscreen></iframe>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    private String playerPage(String id, String n) {
        return "<!doctype html><html><body><div id=\"player\"></div><script>\n"
                + "var setup = {file: \"" + origin() + "/hls/" + id + "/" + n + ".m3u8\", autostart: true};\n"
                + "</script></body></html>\n";
    }

    /** A live window of PLAYLIST_SEGMENTS segments whose sequence follows the clock. */
    private String playlist(String id, String n) {
        long sequence = (Instant.now().getEpochSecond() - base.getEpochSecond()) / SEGMENT_SECONDS;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n")
                .append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n')
                .append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        for (long s = sequence; s < sequence + PLAYLIST_SEGMENTS; s++) {
            b.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n")
                    .append("/hls/").append(id).append('/').append(n).append("/seg").append(s).append(".ts\n");
        }
        return b.toString();
    }

    private static byte[] nullPackets(int count) {
        byte[] out = new byte[188 * count];
        for (int i = 0; i < count; i++) {
            int o = i * 188;
            out[o] = 0x47;
            out[o + 1] = 0x1F;
            out[o + 2] = (byte) 0xFF;
            out[o + 3] = 0x10;
            for (int k = 4; k < 188; k++) out[o + k] = (byte) 0xFF;
        }
        return out;
    }

    // ── data ────────────────────────────────────────────────────────────────

    private JsonObject find(String id) {
        for (JsonObject e : events) if (text(e, "id").equals(id)) return e;
        return null;
    }

    private JsonObject server(String id, String n) {
        JsonObject e = find(id);
        if (e == null) return null;
        int index = Integer.parseInt(n);
        return index >= 1 && index <= number(e, "servers") ? e : null;
    }

    private Instant start(JsonObject e) {
        return base.plus(number(e, "start_offset_min"), ChronoUnit.MINUTES);
    }

    private Instant end(JsonObject e) {
        return start(e).plus(number(e, "duration_min"), ChronoUnit.MINUTES);
    }

    private String status(JsonObject e) {
        Instant now = Instant.now();
        if (now.isBefore(start(e))) return "upcoming";
        return now.isAfter(end(e)) ? "finished" : "live";
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String slug(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in until the process is stopped: `java stubs.LiveEventsStub [live-events.json]`. */
    public static void main(String[] args) throws Exception {
        LiveEventsStub stub = new LiveEventsStub(args.length > 0 ? Paths.get(args[0]) : DEFAULT_DATA, Instant.now());
        System.out.println("live events stand-in: " + stub.start());
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the OpenSubtitles REST server (rest.opensubtitles.org) that OpenSubtitlesRepository
 * and SubtitleManager call, plus a plain media file for downloads; for tests and local runs only.
 * It serves stubs/data/subtitles.json on 127.0.0.1 and does the work for real:
 *   GET /search/{key-value}/...   keys: imdbid, tmdbid, query, season, episode, sublanguageid
 *       (as the app builds it: /search/imdbid-9901001 or /search/episode-5/imdbid-9901001/season-2).
 *       Entries are filtered by title id (or words of the title), episode and language
 *       (sublanguageid "ara,eng", ISO 639-1 codes or "all"), most downloaded first, as a JSON array
 *       with the fields of the real search (SubFileName, IDSubtitleFile, LanguageName, ISO639,
 *       SubDownloadLink, SubDownloadsCnt, SubFromTrusted, ...). Searches need a User-Agent or
 *       X-User-Agent header (403 without), like the real server.
 *   GET /download/src-api/file/{IDSubtitleFile}.gz   the subtitle as a gzip'd SRT built from its cues.
 *   GET|HEAD /media/{name}.mp4   a generated file of the size in the data file (or 256 KiB), with
 *       Content-Length, Accept-Ranges and single byte ranges (206, 416).
 *
 * Point the app at it with the setting opensubtitles_base_url = start(); mediaUrl(name) gives a
 * link a download can fetch.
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

import java.io.ByteArrayOutputStream;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class SubtitlesStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "data", "subtitles.json");
    static final int DEFAULT_MEDIA_BYTES = 256 * 1024;

    private static final Pattern DOWNLOAD = Pattern.compile("^/download/src-api/file/(\\d+)\\.gz$");
    private static final Pattern MEDIA = Pattern.compile("^/media/([A-Za-z0-9_-]+)\\.mp4$");
    private static final Pattern RANGE = Pattern.compile("^bytes=(\\d*)-(\\d*)$");
    private static final Set<String> SEARCH_KEYS =
            Set.of("imdbid", "tmdbid", "query", "season", "episode", "sublanguageid");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Language by OpenSubtitles id ("ara"): [id, ISO 639-1, name]. */
    private final Map<String, String[]> languages = new LinkedHashMap<>();
    private final List<JsonObject> subtitles = new ArrayList<>();
    private final Map<String, Integer> mediaSizes = new LinkedHashMap<>();
    private HttpServer server;

    /** Serves stubs/data/subtitles.json (relative to the working directory). */
    public SubtitlesStub() throws IOException {
        this(DEFAULT_DATA);
    }

    public SubtitlesStub(Path dataFile) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : root.getAsJsonArray("languages")) {
            JsonObject l = e.getAsJsonObject();
            String id = l.get("id").getAsString();
            languages.put(id, new String[] {id, l.get("iso639").getAsString(), l.get("name").getAsString()});
        }
        root.getAsJsonArray("subtitles").forEach(e -> subtitles.add(e.getAsJsonObject()));
        if (root.has("media")) {
            for (JsonElement e : root.getAsJsonArray("media")) {
                JsonObject m = e.getAsJsonObject();
                mediaSizes.put(m.get("name").getAsString(), m.get("bytes").getAsInt());
            }
        }
    }

    /** Starts on 127.0.0.1 on a free port and returns the base URL (no trailing slash). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "subtitles-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return origin();
    }

    /** URL of the generated media file [name] (e.g. "sample"). */
    public String mediaUrl(String name) {
        return origin() + "/media/" + name + ".mp4";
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
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Matcher m;
            if ((m = MEDIA.matcher(path)).matches() && ("GET".equals(method) || "HEAD".equals(method))) {
                serveMedia(ex, m.group(1), "HEAD".equals(method));
            } else if (!"GET".equals(method)) {
                sendText(ex, 405, "Method not allowed");
            } else if (path.startsWith("/search/")) {
                String ua = firstNonBlank(ex.getRequestHeaders().getFirst("X-User-Agent"),
                        ex.getRequestHeaders().getFirst("User-Agent"));
                if (ua == null) sendText(ex, 403, "User-Agent required");
                else search(ex, path.substring("/search/".length()));
            } else if ((m = DOWNLOAD.matcher(path)).matches()) {
                serveSubtitle(ex, m.group(1));
            } else {
                sendText(ex, 404, "Not found");
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "Internal error: " + e);
        } finally {
            ex.close();
        }
    }

    // ── Search ──────────────────────────────────────────────────────────────

    private void search(HttpExchange ex, String rawSegments) throws IOException {
        Map<String, String> criteria = new LinkedHashMap<>();
        for (String segment : rawSegments.split("/")) {
            if (segment.isEmpty()) continue;
            int dash = segment.indexOf('-');
            String key = dash < 0 ? segment : segment.substring(0, dash).toLowerCase(Locale.ROOT);
            if (dash < 0 || !SEARCH_KEYS.contains(key)) {
                sendText(ex, 400, "Unknown search parameter: " + segment);
                return;
            }
            criteria.put(key, URLDecoder.decode(segment.substring(dash + 1), StandardCharsets.UTF_8).trim());
        }
        JsonArray results = new JsonArray();
        // Like the real server, a search names a title (by id or words); without one it finds nothing.
        if (criteria.containsKey("imdbid") || criteria.containsKey("tmdbid") || criteria.containsKey("query")) {
            Set<String> wanted = languagesOf(criteria.get("sublanguageid"));
            if (wanted == null) {
                sendText(ex, 400, "Unknown language in sublanguageid-" + criteria.get("sublanguageid"));
                return;
            }
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject s : subtitles) {
                if (matches(s, criteria) && (wanted.isEmpty() || wanted.contains(s.get("lang").getAsString()))) hits.add(s);
            }
            hits.sort(Comparator.comparingInt((JsonObject s) -> s.get("downloads").getAsInt()).reversed()
                    .thenComparingLong(s -> s.get("file_id").getAsLong()));
            for (JsonObject s : hits) results.add(entry(s));
        }
        byte[] bytes = gson.toJson(results).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean matches(JsonObject s, Map<String, String> c) {
        String imdb = c.get("imdbid");
        if (imdb != null && imdbNumber(imdb) != imdbNumber(s.get("imdb").getAsString())) return false;
        String tmdb = c.get("tmdbid");
        if (tmdb != null && !tmdb.equals(s.get("tmdb").getAsString())) return false;
        String query = c.get("query");
        if (query != null) {
            // Every word of the query must appear in the title, in any case.
            String title = s.get("title").getAsString().toLowerCase(Locale.ROOT);
            for (String word : query.toLowerCase(Locale.ROOT).split("[\\s+._-]+")) {
                if (!word.isEmpty() && !title.contains(word)) return false;
            }
        }
        // Season and episode narrow to one episode; a movie has neither, so it never matches them.
        if (c.containsKey("season") && !c.get("season").equals(text(s, "season"))) return false;
        return !c.containsKey("episode") || c.get("episode").equals(text(s, "episode"));
    }

    /** The OpenSubtitles ids named by [param] ("ara,eng", "ar", "all"); empty = any; null = unknown code. */
    private Set<String> languagesOf(String param) {
        Set<String> ids = new HashSet<>();
        if (param == null || param.isBlank() || param.equalsIgnoreCase("all")) return ids;
        for (String code : param.toLowerCase(Locale.ROOT).split(",")) {
            String id = null;
            for (String[] l : languages.values()) {
                if (l[0].equals(code.trim()) || l[1].equals(code.trim())) id = l[0];
            }
            if (id == null) return null;
            ids.add(id);
        }
        return ids;
    }

    /** One search result with the fields (and string values) of the real API. */
    private JsonObject entry(JsonObject s) {
        String[] lang = languages.get(s.get("lang").getAsString());
        String fileId = s.get("file_id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("IDSubtitle", String.valueOf(s.get("file_id").getAsLong() - 7000000L));
        o.addProperty("IDSubtitleFile", fileId);
        o.addProperty("SubFileName", s.get("file").getAsString());
        o.addProperty("SubFormat", "srt");
        o.addProperty("SubEncoding", "UTF-8");
        o.addProperty("SubLanguageID", lang[0]);
        o.addProperty("ISO639", lang[1]);
        o.addProperty("LanguageName", lang[2]);
        o.addProperty("SubDownloadsCnt", s.get("downloads").getAsString());
        o.addProperty("SubFromTrusted", s.get("trusted").getAsBoolean() ? "1" : "0");
        o.addProperty("IDMovieImdb", String.valueOf(imdbNumber(s.get("imdb").getAsString())));
        o.addProperty("MovieName", s.get("title").getAsString());
        o.addProperty("MovieYear", s.get("year").getAsString());
        o.addProperty("MovieKind", s.has("season") ? "episode" : "movie");
        o.addProperty("SeriesSeason", s.has("season") ? text(s, "season") : "0");
        o.addProperty("SeriesEpisode", s.has("episode") ? text(s, "episode") : "0");
        o.addProperty("SubDownloadLink", origin() + "/download/src-api/file/" + fileId + ".gz");
        return o;
    }

    // ── Files ───────────────────────────────────────────────────────────────

    private void serveSubtitle(HttpExchange ex, String fileId) throws IOException {
        JsonObject sub = null;
        for (JsonObject s : subtitles) if (s.get("file_id").getAsString().equals(fileId)) sub = s;
        if (sub == null) {
            sendText(ex, 404, "No such subtitle file");
            return;
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(srt(sub.getAsJsonArray("cues")).getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = gz.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/x-gzip");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + sub.get("file").getAsString() + ".gz\"");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** SubRip text of [[startMs, endMs, text], ...]: numbered cues, "00:00:01,000 --> 00:00:03,500". */
    static String srt(JsonArray cues) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (JsonElement e : cues) {
            JsonArray cue = e.getAsJsonArray();
            sb.append(++n).append("\r\n")
              .append(time(cue.get(0).getAsLong())).append(" --> ").append(time(cue.get(1).getAsLong())).append("\r\n")
              .append(cue.get(2).getAsString()).append("\r\n\r\n");
        }
        return sb.toString();
    }

    private static String time(long ms) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private void serveMedia(HttpExchange ex, String name, boolean headOnly) throws IOException {
        byte[] data = media(name);
        long start = 0;
        long end = data.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            boolean ok = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (ok) {
                if (m.group(1).isEmpty()) {
                    // "bytes=-n": the last n bytes.
                    start = Math.max(0, data.length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                }
                ok = start < data.length && start <= end;
            }
            if (!ok) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        long length = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (headOnly) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, (int) start, (int) length);
        }
    }

    /** The bytes of media file [name]: an MP4 "ftyp" box, then bytes seeded by the name, so every request sees the same file. */
    private byte[] media(String name) {
        byte[] data = new byte[mediaSizes.getOrDefault(name, DEFAULT_MEDIA_BYTES)];
        new Random(name.hashCode()).nextBytes(data);
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, data, 0, Math.min(ftyp.length, data.length));
        return data;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** "tt0111161", "0111161" and "111161" all give 111161; anything else gives -1. */
    private static long imdbNumber(String id) {
        String digits = id.toLowerCase(Locale.ROOT).startsWith("tt") ? id.substring(2) : id;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String firstNonBlank(String a, String b) {
        if (a != null && !a.isBlank()) return a;
        return b != null && !b.isBlank() ? b : null;
    }

    private void sendText(HttpExchange ex, int status, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

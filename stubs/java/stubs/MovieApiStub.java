/*
 * Stand-in for the movie/TV metadata API (the TMDB v3 API the app calls through TmdbApiService),
 * for tests and local runs only. It serves the same paths and JSON shapes from stubs/data/movies.json
 * on 127.0.0.1, and does the work for real: lists are sorted and paged (20 a page), discover filters
 * by genre, year, rating and original language, search matches titles case-insensitively, details
 * carry the appended credits/similar/recommendations. A request without api_key gets 401, an unknown
 * id 404. Images under /t/p/{size}/{file} are small generated PNGs.
 *
 * Point the app at it with the settings tmdb_base_url = start() and tmdb_image_base_url =
 * imageBaseUrl(), and any non-blank tmdb_api_key.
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
import java.time.LocalDate;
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
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class MovieApiStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "data", "movies.json");
    static final int PAGE_SIZE = 20;
    static final int MAX_PAGE = 500;
    /** Movies need this many votes to be listed as top rated (as the real list does, scaled down). */
    static final int TOP_RATED_MIN_VOTES = 100;

    private static final Pattern MOVIE_ID = Pattern.compile("^movie/(\\d+)(/external_ids)?$");
    private static final Pattern TV_ID = Pattern.compile("^tv/(\\d+)(/external_ids|/season/(\\d+))?$");
    private static final Pattern TRENDING = Pattern.compile("^trending/(movie|tv|all)/([a-z]+)$");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonArray movieGenres;
    private final JsonArray tvGenres;
    private final List<JsonObject> movies = new ArrayList<>();
    private final List<JsonObject> shows = new ArrayList<>();
    private final String requiredKey;
    private final LocalDate today;
    private HttpServer server;

    /** Serves stubs/data/movies.json (relative to the working directory); any non-blank api_key is let in. */
    public MovieApiStub() throws IOException {
        this(DEFAULT_DATA, null, LocalDate.now());
    }

    /**
     * [requiredKey] null lets in any non-blank api_key; [today] decides what is now playing,
     * upcoming, on the air or airing today.
     */
    public MovieApiStub(Path dataFile, String requiredKey, LocalDate today) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        movieGenres = root.getAsJsonArray("movie_genres");
        tvGenres = root.getAsJsonArray("tv_genres");
        root.getAsJsonArray("movies").forEach(e -> movies.add(e.getAsJsonObject()));
        root.getAsJsonArray("tv").forEach(e -> shows.add(e.getAsJsonObject()));
        this.requiredKey = requiredKey;
        this.today = today;
    }

    /** Starts on 127.0.0.1 on a free port and returns the API base URL (ending in "/3/"). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "movie-api-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return origin() + "/3/";
    }

    /** Base of the image URLs, e.g. imageBaseUrl() + "w342/poster.jpg". */
    public String imageBaseUrl() {
        return origin() + "/t/p/";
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
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                sendError(ex, 405, 3, "Method not allowed.");
            } else if (path.startsWith("/t/p/")) {
                servePng(ex, path);
            } else if (path.startsWith("/3/")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                // Only the api_key query parameter is checked here, so a request that
                // authenticates with a bearer token in the Authorization header gets 401 from this
                // stub, unlike the real TMDB API, which accepts either form.
                String key = q.get("api_key");
                if (key == null || key.isBlank() || (requiredKey != null && !requiredKey.equals(key))) {
                    sendError(ex, 401, 7, "Invalid API key: You must be granted a valid key.");
                } else {
                    route(ex, path.substring(3).replaceAll("/+$", ""), q);
                }
            } else {
                sendError(ex, 404, 34, "The resource you requested could not be found.");
            }
        } catch (RuntimeException e) {
            sendError(ex, 500, 11, "Internal error: " + e);
        } finally {
            ex.close();
        }
    }

    /**
     * The language and region query parameters are ignored by every route in this stub, whereas
     * the real TMDB API localizes titles and overviews by language and narrows some lists by
     * region.
     */
    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m;
        switch (path) {
            case "movie/popular":
                sendList(ex, q, movies, m2 -> true, byNumber("popularity").reversed());
                return;
            case "movie/top_rated":
                sendList(ex, q, movies, m2 -> intOf(m2, "vote_count") >= TOP_RATED_MIN_VOTES,
                        byNumber("vote_average").reversed());
                return;
            // The real TMDB now_playing and upcoming responses also carry a dates object with the
            // minimum and maximum dates; page() in this stub builds only page, results,
            // total_pages and total_results, so that object is absent here.
            case "movie/now_playing":
                // Released in the last 90 days, newest first.
                sendList(ex, q, movies, m2 -> released(m2, "release_date") && !date(m2, "release_date").isBefore(today.minusDays(90)),
                        byText("release_date").reversed());
                return;
            case "movie/upcoming":
                sendList(ex, q, movies, m2 -> !released(m2, "release_date"), byText("release_date"));
                return;
            case "tv/popular":
                sendList(ex, q, shows, s -> true, byNumber("popularity").reversed());
                return;
            case "tv/top_rated":
                sendList(ex, q, shows, s -> intOf(s, "vote_count") >= TOP_RATED_MIN_VOTES, byNumber("vote_average").reversed());
                return;
            case "tv/on_the_air":
                // An episode aired in the last 7 days or airs in the next 7.
                sendList(ex, q, shows, s -> hasEpisodeBetween(s, today.minusDays(7), today.plusDays(7)),
                        byNumber("popularity").reversed());
                return;
            case "tv/airing_today":
                sendList(ex, q, shows, s -> hasEpisodeBetween(s, today, today), byNumber("popularity").reversed());
                return;
            case "discover/movie":
                sendList(ex, q, movies, discoverFilter(q, "release_date", "primary_release_year"),
                        sortOrder(q.get("sort_by"), "release_date", "title"));
                return;
            case "discover/tv":
                sendList(ex, q, shows, discoverFilter(q, "first_air_date", "first_air_date_year"),
                        sortOrder(q.get("sort_by"), "first_air_date", "name"));
                return;
            case "search/movie":
                sendList(ex, q, movies, titleMatches(q.get("query"), "title", "original_title"), byNumber("popularity").reversed());
                return;
            case "search/tv":
                sendList(ex, q, shows, titleMatches(q.get("query"), "name", "original_name"), byNumber("popularity").reversed());
                return;
            case "genre/movie/list":
                sendGenres(ex, movieGenres);
                return;
            case "genre/tv/list":
                sendGenres(ex, tvGenres);
                return;
            default:
                break;
        }
        if ((m = TRENDING.matcher(path)).matches()) {
            String window = m.group(2);
            if (!window.equals("day") && !window.equals("week")) {
                sendError(ex, 404, 34, "The resource you requested could not be found.");
                return;
            }
            List<JsonObject> pool = m.group(1).equals("movie") ? movies : m.group(1).equals("tv") ? shows : all();
            // "day" favours what is popular now, "week" adds up votes as well.
            Comparator<JsonObject> order = window.equals("day") ? byNumber("popularity").reversed()
                    : Comparator.comparingDouble((JsonObject o) -> num(o, "popularity") + intOf(o, "vote_count") / 10.0).reversed();
            sendList(ex, q, pool, o -> released(o, o.has("title") ? "release_date" : "first_air_date"), order);
        } else if ((m = MOVIE_ID.matcher(path)).matches()) {
            JsonObject movie = find(movies, Integer.parseInt(m.group(1)));
            if (movie == null) {
                sendError(ex, 404, 34, "The resource you requested could not be found.");
            } else if (m.group(2) != null) {
                // The real TMDB external_ids responses list further ids, such as social and wiki
                // ids; this stub returns only id and imdb_id for a movie, and adds only tvdb_id
                // for a show.
                JsonObject ids = new JsonObject();
                ids.addProperty("id", intOf(movie, "id"));
                ids.add("imdb_id", movie.get("imdb_id"));
                send(ex, 200, ids);
            } else {
                send(ex, 200, detail(movie, movies, appended(q), "release_date"));
            }
        } else if ((m = TV_ID.matcher(path)).matches()) {
            JsonObject show = find(shows, Integer.parseInt(m.group(1)));
            if (show == null) {
                sendError(ex, 404, 34, "The resource you requested could not be found.");
            } else if ("/external_ids".equals(m.group(2))) {
                JsonObject ids = new JsonObject();
                ids.addProperty("id", intOf(show, "id"));
                ids.add("imdb_id", show.get("imdb_id"));
                ids.add("tvdb_id", show.get("tvdb_id"));
                send(ex, 200, ids);
            } else if (m.group(3) != null) {
                JsonObject season = seasonDetail(show, Integer.parseInt(m.group(3)));
                if (season == null) sendError(ex, 404, 34, "The resource you requested could not be found.");
                else send(ex, 200, season);
            } else {
                send(ex, 200, detail(show, shows, appended(q), "first_air_date"));
            }
        } else {
            sendError(ex, 404, 34, "The resource you requested could not be found.");
        }
    }

    // ── Lists ───────────────────────────────────────────────────────────────

    private void sendList(HttpExchange ex, Map<String, String> q, List<JsonObject> pool,
                          Predicate<JsonObject> filter, Comparator<JsonObject> order) throws IOException {
        int page;
        try {
            page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        } catch (NumberFormatException e) {
            page = -1;
        }
        if (page < 1 || page > MAX_PAGE) {
            sendError(ex, 400, 22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer.");
            return;
        }
        boolean adult = "true".equals(q.get("include_adult"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : pool) {
            if ((adult || !bool(o, "adult")) && filter.test(o)) hits.add(o);
        }
        hits.sort(order.thenComparingInt(o -> intOf(o, "id")));
        send(ex, 200, page(hits, page));
    }

    private JsonObject page(List<JsonObject> hits, int page) {
        JsonArray results = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(hits.size(), from + PAGE_SIZE); i++) results.add(listItem(hits.get(i)));
        JsonObject body = new JsonObject();
        body.addProperty("page", page);
        body.add("results", results);
        // total_pages is capped at MAX_PAGE here, while the real TMDB API reports the true page
        // count, which can exceed 500, and rejects only requests for pages past 500.
        body.addProperty("total_pages", Math.min(MAX_PAGE, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        body.addProperty("total_results", hits.size());
        return body;
    }

    /** A list entry: the title's own fields without the detail-only ones. */
    private JsonObject listItem(JsonObject o) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            switch (e.getKey()) {
                case "cast": case "seasons": case "tagline": case "runtime": case "imdb_id":
                case "tvdb_id": case "in_production":
                    break;
                default:
                    item.add(e.getKey(), e.getValue());
            }
        }
        item.addProperty("adult", bool(o, "adult"));
        item.addProperty("media_type", o.has("title") ? "movie" : "tv");
        return item;
    }

    private Predicate<JsonObject> discoverFilter(Map<String, String> q, String dateField, String yearParam) {
        Predicate<JsonObject> p = o -> true;
        String genres = q.get("with_genres");
        if (genres != null && !genres.isBlank()) {
            // "a,b" needs every genre, "a|b" any of them.
            boolean any = genres.contains("|");
            Set<Integer> wanted = new HashSet<>();
            for (String g : genres.split("[,|]")) if (!g.isBlank()) wanted.add(Integer.parseInt(g.trim()));
            p = p.and(o -> {
                Set<Integer> has = genreIds(o);
                return any ? wanted.stream().anyMatch(has::contains) : has.containsAll(wanted);
            });
        }
        String year = q.get(yearParam);
        if (year != null && !year.isBlank()) p = p.and(o -> text(o, dateField).startsWith(year.trim() + "-"));
        String minRating = q.get("vote_average.gte");
        if (minRating != null && !minRating.isBlank()) {
            double min = Double.parseDouble(minRating);
            p = p.and(o -> num(o, "vote_average") >= min);
        }
        String language = q.get("with_original_language");
        if (language != null && !language.isBlank()) p = p.and(o -> language.equalsIgnoreCase(text(o, "original_language")));
        return p;
    }

    private Comparator<JsonObject> sortOrder(String sortBy, String dateField, String nameField) {
        String s = sortBy == null || sortBy.isBlank() ? "popularity.desc" : sortBy;
        int dot = s.lastIndexOf('.');
        String field = dot < 0 ? s : s.substring(0, dot);
        boolean desc = dot < 0 || s.substring(dot + 1).equals("desc");
        Comparator<JsonObject> c;
        switch (field) {
            case "vote_average": c = byNumber("vote_average"); break;
            case "vote_count": c = byNumber("vote_count"); break;
            case "primary_release_date": case "release_date": case "first_air_date": c = byText(dateField); break;
            case "title": case "original_title": case "name": case "original_name":
                c = Comparator.comparing((JsonObject o) -> text(o, nameField).toLowerCase(Locale.ROOT)); break;
            default: c = byNumber("popularity");
        }
        return desc ? c.reversed() : c;
    }

    private Predicate<JsonObject> titleMatches(String query, String titleField, String originalField) {
        // An empty query finds nothing, as on the real service.
        if (query == null || query.isBlank()) return o -> false;
        String needle = query.trim().toLowerCase(Locale.ROOT);
        return o -> text(o, titleField).toLowerCase(Locale.ROOT).contains(needle)
                || text(o, originalField).toLowerCase(Locale.ROOT).contains(needle);
    }

    private void sendGenres(HttpExchange ex, JsonArray genres) throws IOException {
        JsonObject body = new JsonObject();
        body.add("genres", genres);
        send(ex, 200, body);
    }

    // ── Details ─────────────────────────────────────────────────────────────

    private Set<String> appended(Map<String, String> q) {
        Set<String> parts = new HashSet<>();
        String a = q.get("append_to_response");
        if (a != null) for (String s : a.split(",")) parts.add(s.trim());
        return parts;
    }

    private JsonObject detail(JsonObject o, List<JsonObject> pool, Set<String> append, String dateField) {
        JsonObject d = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().equals("genre_ids") && !e.getKey().equals("cast") && !e.getKey().equals("seasons")) {
                d.add(e.getKey(), e.getValue());
            }
        }
        d.addProperty("adult", bool(o, "adult"));
        d.add("genres", genreObjects(o, o.has("title") ? movieGenres : tvGenres));
        if (o.has("seasons")) {
            JsonArray seasons = new JsonArray();
            int seasonCount = 0;
            int episodeCount = 0;
            for (JsonElement se : o.getAsJsonArray("seasons")) {
                JsonObject s = se.getAsJsonObject();
                JsonObject summary = new JsonObject();
                for (String f : new String[]{"id", "season_number", "name", "overview", "poster_path", "air_date"}) {
                    summary.add(f, s.get(f));
                }
                int episodes = s.has("episodes") ? s.getAsJsonArray("episodes").size() : 0;
                summary.addProperty("episode_count", episodes);
                seasons.add(summary);
                // Specials (season 0) are not counted, as on the real service.
                if (intOf(s, "season_number") > 0) {
                    seasonCount++;
                    episodeCount += episodes;
                }
            }
            d.add("seasons", seasons);
            d.addProperty("number_of_seasons", seasonCount);
            d.addProperty("number_of_episodes", episodeCount);
        }
        if (append.contains("credits")) {
            JsonArray cast = new JsonArray();
            JsonArray source = o.has("cast") ? o.getAsJsonArray("cast") : new JsonArray();
            for (int i = 0; i < source.size(); i++) {
                JsonObject c = source.get(i).getAsJsonObject().deepCopy();
                c.addProperty("order", i);
                cast.add(c);
            }
            JsonObject credits = new JsonObject();
            credits.addProperty("id", intOf(o, "id"));
            credits.add("cast", cast);
            // crew is always an empty array in this stub, while the real TMDB credits list the
            // crew, such as directors and writers, next to the cast.
            credits.add("crew", new JsonArray());
            d.add("credits", credits);
        }
        if (append.contains("similar")) {
            // Titles sharing the most genres, then the most popular.
            Set<Integer> mine = genreIds(o);
            List<JsonObject> similar = related(o, pool, Comparator.comparingInt((JsonObject x) -> shared(mine, x)).reversed()
                    .thenComparing(byNumber("popularity").reversed()));
            similar.removeIf(x -> shared(mine, x) == 0);
            d.add("similar", page(similar, 1));
        }
        if (append.contains("recommendations")) {
            // Released titles sharing a genre, best rated first.
            Set<Integer> mine = genreIds(o);
            List<JsonObject> recs = related(o, pool, byNumber("vote_average").reversed());
            recs.removeIf(x -> shared(mine, x) == 0 || !released(x, dateField));
            d.add("recommendations", page(recs, 1));
        }
        return d;
    }

    private List<JsonObject> related(JsonObject self, List<JsonObject> pool, Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : pool) if (intOf(x, "id") != intOf(self, "id")) out.add(x);
        out.sort(order.thenComparingInt(x -> intOf(x, "id")));
        return out;
    }

    private JsonObject seasonDetail(JsonObject show, int number) {
        for (JsonElement se : show.getAsJsonArray("seasons")) {
            JsonObject s = se.getAsJsonObject();
            if (intOf(s, "season_number") != number) continue;
            JsonObject d = s.deepCopy();
            JsonArray episodes = new JsonArray();
            if (s.has("episodes")) {
                for (JsonElement ee : s.getAsJsonArray("episodes")) {
                    JsonObject e = ee.getAsJsonObject().deepCopy();
                    e.addProperty("season_number", number);
                    e.addProperty("show_id", intOf(show, "id"));
                    episodes.add(e);
                }
            }
            d.add("episodes", episodes);
            return d;
        }
        return null;
    }

    // ── Images ──────────────────────────────────────────────────────────────

    /** A 6x9 poster-shaped PNG whose colour comes from the file name, so each image looks the same every time. */
    private void servePng(HttpExchange ex, String path) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (file.isEmpty() || path.split("/").length < 5) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        int h = file.hashCode();
        // The size segment and the file's extension are ignored: every image is a 6x9 PNG sent as
        // image/png, even for a .jpg name, whereas the real TMDB image server returns the stored
        // picture scaled to the requested width, for example 342 pixels for w342.
        byte[] png = png(6, 9, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    static byte[] png(int width, int height, int r, int g, int b) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.writeBytes(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendError(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("status_code", code);
        body.addProperty("status_message", message);
        send(ex, status, body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // A repeated parameter (append_to_response in the path and in the query) is joined.
            q.merge(k, v, (a, b) -> a + "," + b);
        }
        return q;
    }

    private List<JsonObject> all() {
        List<JsonObject> all = new ArrayList<>(movies);
        all.addAll(shows);
        return all;
    }

    private static JsonObject find(List<JsonObject> pool, int id) {
        for (JsonObject o : pool) if (intOf(o, "id") == id) return o;
        return null;
    }

    private JsonArray genreObjects(JsonObject o, JsonArray known) {
        JsonArray out = new JsonArray();
        Set<Integer> ids = genreIds(o);
        for (JsonElement g : known) if (ids.contains(g.getAsJsonObject().get("id").getAsInt())) out.add(g);
        return out;
    }

    private static Set<Integer> genreIds(JsonObject o) {
        Set<Integer> ids = new HashSet<>();
        if (o.has("genre_ids")) o.getAsJsonArray("genre_ids").forEach(e -> ids.add(e.getAsInt()));
        return ids;
    }

    private static int shared(Set<Integer> mine, JsonObject other) {
        int n = 0;
        for (int g : genreIds(other)) if (mine.contains(g)) n++;
        return n;
    }

    private boolean released(JsonObject o, String dateField) {
        LocalDate d = date(o, dateField);
        return d != null && !d.isAfter(today);
    }

    private boolean hasEpisodeBetween(JsonObject show, LocalDate from, LocalDate to) {
        for (JsonElement se : show.getAsJsonArray("seasons")) {
            JsonObject s = se.getAsJsonObject();
            if (!s.has("episodes")) continue;
            for (JsonElement ee : s.getAsJsonArray("episodes")) {
                LocalDate d = date(ee.getAsJsonObject(), "air_date");
                if (d != null && !d.isBefore(from) && !d.isAfter(to)) return true;
            }
        }
        return false;
    }

    private static LocalDate date(JsonObject o, String field) {
        String s = text(o, field);
        return s.isEmpty() ? null : LocalDate.parse(s);
    }

    private static Comparator<JsonObject> byNumber(String field) {
        return Comparator.comparingDouble(o -> num(o, field));
    }

    private static Comparator<JsonObject> byText(String field) {
        return Comparator.comparing(o -> text(o, field));
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0.0 : e.getAsDouble();
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** Runs the stand-in until the process is stopped: `java stubs.MovieApiStub [data.json]`. */
    public static void main(String[] args) throws Exception {
        MovieApiStub stub = new MovieApiStub(args.length > 0 ? Paths.get(args[0]) : DEFAULT_DATA, null, LocalDate.now());
        System.out.println("movie API stand-in: " + stub.start() + "  images: " + stub.imageBaseUrl());
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the sports API and site (ysscores-style) the events screens read, for tests and local
 * runs only: the JSON match list of YsApiMatchesRepository (and MatchReminderScheduler), the HTML
 * pages JdwelRepository, MatchDetailsRepository, YsLeaguesRepository, YsStandingsRepository and
 * YsNewsRepository scrape with jsoup (in the markup their selectors expect), the match_lineup and
 * get_news_more JSON endpoints, and generated PNG logos. One server on 127.0.0.1 serves all of it
 * from stubs/data/sports.json (invented leagues, teams, matches and news), and does the work for
 * real: matches are picked by date (at the UTC offset the API path asks for, or UTC on the HTML
 * page) and by league (championship_id), standings are computed and ordered, news is paged,
 * lineups are built from each team's formation, and an unknown id, date, league or image is 404.
 * Match days count from the `today` given to the constructor.
 *
 * Endpoints (lang = ar or en):
 *   GET /api/matches/matches_date_get/{yyyy-MM-dd}[/{favTeams}/{favPlayers}/{favChamps}/{order}/{utcOffsetMin}]
 *       [?championship_id=50,61]       JSON {status, data:[match]}; favourites first, then kickoff
 *   GET /{lang}/today_matches[?date=yyyy-MM-dd][&championship_id=..]   match cards (a[match_id])
 *   GET /{lang}/match/{id}[/{slug}]                                    match page: info rows, channels
 *   GET /{lang}/match_lineup?match_code={id}                           JSON {info, lineup}
 *   GET /{lang}/rank                                                   league list (a.champion-item)
 *   GET /{lang}/rank/{leagueId}[/{slug}]                               table (div.rank-row) and scorers
 *   GET /{lang}/news                                                   first news page (a.news-item)
 *   GET /{lang}/get_news_more?page=N   (X-Requested-With: XMLHttpRequest)   JSON {items, page}
 *   GET /{lang}/news/{id}[/{slug}]                                     article (.news-page__*)
 *   GET /img/{teams/64|championship/48|news|players}/{file}.png        small generated PNGs
 *
 * Point the app at it with the settings ysscores_base_url = start() (ends in /en/today_matches),
 * ysscores_api_url = apiUrl() and ysscores_img_url = imgUrl().
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SportsStub {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "data", "sports.json");
    /** News items a page, on the news page and in get_news_more. */
    static final int NEWS_PAGE_SIZE = 4;
    /** The API's times are Riyadh wall-clock time unless the path names another offset. */
    static final int DEFAULT_OFFSET_MINUTES = 180;
    static final ZoneOffset KSA = ZoneOffset.ofHours(3);

    private static final Pattern API_MATCHES = Pattern.compile("^/api/matches/matches_date_get/([^/]+)((?:/[^/]*)*)/?$");
    private static final Pattern LANG_PAGE = Pattern.compile("^/(ar|en)(/.*)?$");
    private static final Pattern MATCH_PAGE = Pattern.compile("^/match/(\\d+)(/[^/]*)?/?$");
    private static final Pattern RANK_PAGE = Pattern.compile("^/rank/(\\d+)(/[^/]*)?/?$");
    private static final Pattern NEWS_PAGE = Pattern.compile("^/news/(\\d+)(/[^/]*)?/?$");
    private static final Pattern IMAGE = Pattern.compile("^/img/(teams/64|championship/48|news|players)/([A-Za-z0-9_.-]+\\.png)$");
    private static final Pattern PLAYER_IMAGE = Pattern.compile("^(\\d+)-(\\d+)\\.png$");
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final DateTimeFormatter TIME_12H = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter NEWS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US);

    private static final String[] FIRST_NAMES = {"Adrian", "Bruno", "Caleb", "Dario", "Elias", "Felix",
            "Gavin", "Hamza", "Ivo", "Jonas", "Karim", "Luca"};
    private static final String[] LAST_NAMES = {"Arden", "Brandt", "Corvo", "Dahl", "Eastwood", "Falk",
            "Grell", "Haddad", "Ingram", "Jurado", "Kessler", "Lund", "Morrow"};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<Integer, JsonObject> leagues = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> teams = new LinkedHashMap<>();
    private final List<JsonObject> matches = new ArrayList<>();
    private final List<JsonObject> news = new ArrayList<>();
    private final Set<String> imageFiles = new HashSet<>();
    private final LocalDate today;
    private HttpServer server;

    /** Serves stubs/data/sports.json (relative to the working directory) with today's date. */
    public SportsStub() throws IOException {
        this(DEFAULT_DATA, LocalDate.now());
    }

    /** [today] is the day the matches' day offsets (-1, 0, 1) and the news ages count from. */
    public SportsStub(Path dataFile, LocalDate today) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : root.getAsJsonArray("leagues")) {
            JsonObject l = e.getAsJsonObject();
            leagues.put(l.get("id").getAsInt(), l);
            imageFiles.add("championship/48/" + str(l, "image"));
        }
        for (JsonElement e : root.getAsJsonArray("teams")) {
            JsonObject t = e.getAsJsonObject();
            teams.put(t.get("id").getAsInt(), t);
            imageFiles.add("teams/64/" + str(t, "image"));
        }
        for (JsonElement e : root.getAsJsonArray("matches")) matches.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            news.add(n);
            imageFiles.add("news/" + str(n, "image"));
        }
        // Newest first, as the site lists them.
        news.sort(Comparator.comparingInt(n -> n.get("hours_ago").getAsInt()));
        this.today = today;
    }

    /** Starts on 127.0.0.1 on a free port and returns the match list page (the ysscores_base_url value). */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "sports-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return origin() + "/en/today_matches";
    }

    /** The ysscores_api_url value: the code appends /api/matches/matches_date_get. */
    public String apiUrl() {
        return origin();
    }

    /** The ysscores_img_url value: the code appends /teams/64/{file} and /championship/48/{file}. */
    public String imgUrl() {
        return origin() + "/img";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Scheme and host of the site, no trailing slash. */
    public String origin() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ── HTTP ────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (!"GET".equals(ex.getRequestMethod())) {
                text(ex, 405, "method not allowed");
            } else if ((m = API_MATCHES.matcher(path)).matches()) {
                apiMatches(ex, m.group(1), m.group(2), q);
            } else if ((m = IMAGE.matcher(path)).matches()) {
                image(ex, m.group(1), m.group(2));
            } else if ((m = LANG_PAGE.matcher(path)).matches()) {
                site(ex, m.group(1), m.group(2) == null ? "/" : m.group(2).replaceAll("(.)/$", "$1"), q);
            } else {
                text(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            text(ex, 500, "internal error: " + e);
        } finally {
            ex.close();
        }
    }

    private void site(HttpExchange ex, String lang, String path, Map<String, String> q) throws IOException {
        boolean ar = lang.equals("ar");
        Matcher m;
        if (path.equals("/today_matches")) {
            LocalDate date;
            try {
                date = q.containsKey("date") ? LocalDate.parse(q.get("date")) : today;
            } catch (DateTimeParseException e) {
                text(ex, 400, "bad date");
                return;
            }
            Set<Integer> champs = ids(q.get("championship_id"));
            if (champs != null && !leagues.keySet().containsAll(champs)) {
                text(ex, 404, "unknown championship");
                return;
            }
            html(ex, 200, matchListPage(lang, date, champs));
        } else if ((m = MATCH_PAGE.matcher(path)).matches() && match(m.group(1)) != null) {
            html(ex, 200, matchPage(lang, match(m.group(1))));
        } else if (path.equals("/match_lineup")) {
            JsonObject match = match(q.getOrDefault("match_code", ""));
            if (match == null) json(ex, 404, error("match not found"));
            else json(ex, 200, lineup(match));
        } else if (path.equals("/rank")) {
            html(ex, 200, leaguesPage(lang));
        } else if ((m = RANK_PAGE.matcher(path)).matches() && league(m.group(1)) != null) {
            html(ex, 200, rankPage(lang, league(m.group(1))));
        } else if (path.equals("/news")) {
            html(ex, 200, newsPage(lang));
        } else if (path.equals("/get_news_more")) {
            // Only answered as an XHR, as the site does.
            if (!"XMLHttpRequest".equals(ex.getRequestHeaders().getFirst("X-Requested-With"))) {
                json(ex, 400, error("ajax only"));
                return;
            }
            String page = q.getOrDefault("page", "");
            if (!DIGITS.matcher(page).matches() || Integer.parseInt(page) < 1) {
                json(ex, 400, error("bad page"));
                return;
            }
            json(ex, 200, newsMore(lang, Integer.parseInt(page)));
        } else if ((m = NEWS_PAGE.matcher(path)).matches() && newsItem(m.group(1)) != null) {
            html(ex, 200, articlePage(lang, newsItem(m.group(1))));
        } else {
            html(ex, 404, page(ar ? "غير موجود" : "Not found", "<h1>404</h1>", lang));
        }
    }

    // ── Matches: data ───────────────────────────────────────────────────────

    private JsonObject match(String id) {
        for (JsonObject mt : matches) if (mt.get("id").getAsString().equals(id)) return mt;
        return null;
    }

    private JsonObject league(String id) {
        try {
            return leagues.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject team(JsonObject match, String side) {
        return teams.get(match.get(side).getAsInt());
    }

    /** Kickoff instant: the data's Riyadh wall-clock time on today + day. */
    private Instant kickoff(JsonObject match) {
        LocalDate day = today.plusDays(match.get("day").getAsInt());
        return LocalDateTime.of(day, LocalTime.parse(str(match, "kickoff"))).toInstant(KSA);
    }

    private static String status(JsonObject match) {
        return str(match, "status");
    }

    /** The API's numeric status: 0 coming, 1 first half, 2 half time, 3 second half, 4 finished, 5 canceled. */
    private static int statusCode(JsonObject match) {
        switch (status(match)) {
            case "first_half": return 1;
            case "half_time": return 2;
            case "second_half": return 3;
            case "finished": return 4;
            case "canceled": return 5;
            default: return 0;
        }
    }

    private static boolean hasScore(JsonObject match) {
        int s = statusCode(match);
        return s >= 1 && s <= 4;
    }

    private static String slug(JsonObject home, JsonObject away) {
        return str(home, "name").replace(' ', '-') + "-vs-" + str(away, "name").replace(' ', '-');
    }

    private String matchPath(String lang, JsonObject match) {
        return "/" + lang + "/match/" + match.get("id").getAsString() + "/" + slug(team(match, "home"), team(match, "away"));
    }

    /** Matches whose kickoff falls on [date] at [offset], of the leagues in [champs] (null: all). */
    private List<JsonObject> matchesOn(LocalDate date, ZoneOffset offset, Set<Integer> champs) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject mt : matches) {
            if (champs != null && !champs.contains(mt.get("league").getAsInt())) continue;
            if (kickoff(mt).atOffset(offset).toLocalDate().equals(date)) out.add(mt);
        }
        return out;
    }

    private List<JsonObject> channels(JsonObject match) {
        List<JsonObject> out = new ArrayList<>();
        if (match.has("channels")) match.getAsJsonArray("channels").forEach(c -> out.add(c.getAsJsonObject()));
        return out;
    }

    // ── Matches: JSON API ───────────────────────────────────────────────────

    private void apiMatches(HttpExchange ex, String rawDate, String rest, Map<String, String> q) throws IOException {
        LocalDate date;
        try {
            date = LocalDate.parse(rawDate);
        } catch (DateTimeParseException e) {
            json(ex, 400, error("bad date"));
            return;
        }
        // Optional segments: favourite team ids, favourite player ids, favourite championship ids
        // (JSON arrays of id strings), the order letter and the UTC offset in minutes.
        String[] seg = rest.isEmpty() ? new String[0] : rest.substring(1).split("/", -1);
        Set<Integer> favTeams = seg.length > 0 ? allIds(seg[0]) : Set.of();
        Set<Integer> favChamps = seg.length > 2 ? allIds(seg[2]) : Set.of();
        int offsetMinutes = DEFAULT_OFFSET_MINUTES;
        if (seg.length > 4 && !seg[4].isEmpty()) {
            try {
                offsetMinutes = Integer.parseInt(seg[4]);
            } catch (NumberFormatException e) {
                json(ex, 400, error("bad offset"));
                return;
            }
            if (Math.abs(offsetMinutes) > 18 * 60) {
                json(ex, 400, error("bad offset"));
                return;
            }
        }
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(offsetMinutes * 60);
        Set<Integer> champs = ids(q.get("championship_id"));
        if (champs != null && !leagues.keySet().containsAll(champs)) {
            json(ex, 404, error("unknown championship"));
            return;
        }
        List<JsonObject> list = matchesOn(date, offset, champs);
        List<Integer> leagueOrder = new ArrayList<>(leagues.keySet());
        list.sort(Comparator
                .comparingInt((JsonObject mt) -> favChamps.contains(mt.get("league").getAsInt())
                        || favTeams.contains(mt.get("home").getAsInt())
                        || favTeams.contains(mt.get("away").getAsInt()) ? 0 : 1)
                .thenComparingInt(mt -> leagueOrder.indexOf(mt.get("league").getAsInt()))
                .thenComparing(this::kickoff)
                .thenComparingLong(mt -> mt.get("id").getAsLong()));
        JsonArray data = new JsonArray();
        for (JsonObject mt : list) data.add(apiMatch(mt, offset));
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.add("data", data);
        json(ex, 200, body);
    }

    private JsonObject apiMatch(JsonObject mt, ZoneOffset offset) {
        JsonObject league = leagues.get(mt.get("league").getAsInt());
        Instant kick = kickoff(mt);
        OffsetDateTime local = kick.atOffset(offset);
        int code = statusCode(mt);
        JsonObject o = new JsonObject();
        o.addProperty("match_id", mt.get("id").getAsLong());
        JsonObject champ = new JsonObject();
        champ.addProperty("id", league.get("id").getAsInt());
        champ.addProperty("title", str(league, "name"));
        champ.addProperty("image", str(league, "image"));
        o.add("championship", champ);
        o.add("home_team", apiTeam(team(mt, "home")));
        o.add("away_team", apiTeam(team(mt, "away")));
        o.addProperty("live", code >= 1 && code <= 3 ? 1 : 0);
        o.addProperty("status", code);
        // Start of the second half (epoch seconds), once the first half is over.
        if (code >= 2 && code <= 4) o.addProperty("ht_time", String.valueOf(kick.getEpochSecond() + 60 * 60));
        else o.add("ht_time", JsonNull.INSTANCE);
        o.addProperty("match_date", local.toLocalDate().toString());
        o.addProperty("match_time", local.toLocalTime().withSecond(0).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        o.addProperty("match_timestamp", kick.getEpochSecond());
        if (hasScore(mt)) {
            o.addProperty("home_scores", mt.get("home_score").getAsInt());
            o.addProperty("away_scores", mt.get("away_score").getAsInt());
        } else {
            o.add("home_scores", JsonNull.INSTANCE);
            o.add("away_scores", JsonNull.INSTANCE);
        }
        JsonArray cc = new JsonArray();
        if (!mt.has("channels_in_list") || mt.get("channels_in_list").getAsBoolean()) {
            for (JsonObject c : channels(mt)) cc.add(c.deepCopy());
        }
        o.add("channel_commm", cc);
        return o;
    }

    private static JsonObject apiTeam(JsonObject team) {
        JsonObject o = new JsonObject();
        o.addProperty("id", team.get("id").getAsInt());
        o.addProperty("title", str(team, "name"));
        o.addProperty("image", str(team, "image"));
        return o;
    }

    // ── Matches: HTML list page ─────────────────────────────────────────────

    /** Cards grouped by league; times and the date are UTC, as the app shows them. */
    private String matchListPage(String lang, LocalDate date, Set<Integer> champs) {
        boolean ar = lang.equals("ar");
        List<JsonObject> list = matchesOn(date, ZoneOffset.UTC, champs);
        list.sort(Comparator.comparing(this::kickoff).thenComparingLong(mt -> mt.get("id").getAsLong()));
        StringBuilder b = new StringBuilder();
        b.append("<h1 class=\"page-title\">").append(ar ? "مباريات " : "Matches ").append(date).append("</h1>\n");
        for (JsonObject league : leagues.values()) {
            List<JsonObject> ofLeague = new ArrayList<>();
            for (JsonObject mt : list) if (mt.get("league").getAsInt() == league.get("id").getAsInt()) ofLeague.add(mt);
            if (ofLeague.isEmpty()) continue;
            b.append("<div class=\"champ-block\" champ_id=\"").append(league.get("id").getAsInt())
                    .append("\" champ_title=\"").append(esc(str(league, "name")))
                    .append("\" champ_img=\"/img/championship/48/").append(esc(str(league, "image"))).append("\">\n");
            for (JsonObject mt : ofLeague) b.append(matchCard(lang, mt));
            b.append("</div>\n");
        }
        if (list.isEmpty()) b.append("<p class=\"no-matches\">").append(ar ? "لا توجد مباريات" : "No matches").append("</p>\n");
        return page(ar ? "المباريات" : "Matches", b.toString(), lang);
    }

    private String matchCard(String lang, JsonObject mt) {
        boolean ar = lang.equals("ar");
        JsonObject home = team(mt, "home");
        JsonObject away = team(mt, "away");
        String cls;
        String statusText;
        switch (status(mt)) {
            case "first_half":
            case "second_half": cls = "live-match"; statusText = ar ? "مباشر" : "Live"; break;
            case "half_time": cls = "live-match stopped-match"; statusText = ar ? "استراحة" : "Half time"; break;
            case "finished": cls = "match-with-result"; statusText = ar ? "انتهت FT" : "Ended"; break;
            case "canceled": cls = "match-with-result"; statusText = ar ? "تأجلت postponed" : "Postponed"; break;
            default: cls = "match-coming"; statusText = "";
        }
        StringBuilder b = new StringBuilder();
        b.append("  <a class=\"ajax-match-item ").append(cls).append("\" match_id=\"").append(mt.get("id").getAsString())
                .append("\" home_name=\"").append(esc(str(home, "name")))
                .append("\" away_name=\"").append(esc(str(away, "name")))
                .append("\" home_image=\"/img/teams/64/").append(esc(str(home, "image")))
                .append("\" away_image=\"/img/teams/64/").append(esc(str(away, "image")))
                .append("\" href=\"").append(esc(matchPath(lang, mt))).append("\">\n");
        b.append("    <div class=\"first-team\"><span class=\"team-name\">").append(esc(str(home, "name"))).append("</span></div>\n");
        if (hasScore(mt)) {
            b.append("    <div class=\"first-team-result\">").append(mt.get("home_score").getAsInt()).append("</div>\n");
            b.append("    <div class=\"second-team-result\">").append(mt.get("away_score").getAsInt()).append("</div>\n");
        }
        if (mt.has("minute") && statusCode(mt) >= 1 && statusCode(mt) <= 3) {
            String min = mt.get("minute").getAsString();
            b.append("    <span class=\"match-minute\" data-minutes=\"").append(min).append("\">").append(min).append("'</span>\n");
        }
        if (statusCode(mt) == 0) {
            b.append("    <b class=\"match-date\">").append(kickoff(mt).atOffset(ZoneOffset.UTC).format(TIME_12H)).append("</b>\n");
        }
        if (!statusText.isEmpty()) b.append("    <span class=\"result-status-text\">").append(esc(statusText)).append("</span>\n");
        List<JsonObject> ch = channels(mt);
        if (!ch.isEmpty() && (!mt.has("channels_in_list") || mt.get("channels_in_list").getAsBoolean())) {
            b.append("    <span class=\"channel\">").append(esc(str(ch.get(0), "channel"))).append("</span>\n");
            b.append("    <span class=\"commentator\">").append(esc(str(ch.get(0), "commentator"))).append("</span>\n");
        }
        b.append("    <div class=\"second-team\"><span class=\"team-name\">").append(esc(str(away, "name"))).append("</span></div>\n");
        b.append("  </a>\n");
        return b.toString();
    }

    // ── Matches: HTML match page and lineup JSON ────────────────────────────

    private String matchPage(String lang, JsonObject mt) {
        boolean ar = lang.equals("ar");
        JsonObject home = team(mt, "home");
        JsonObject away = team(mt, "away");
        JsonObject league = leagues.get(mt.get("league").getAsInt());
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"match-header\">\n")
                .append("  <div class=\"team home\"><img src=\"/img/teams/64/").append(esc(str(home, "image"))).append("\"><b>")
                .append(esc(str(home, "name"))).append("</b></div>\n")
                .append("  <div class=\"score\">")
                .append(hasScore(mt) ? mt.get("home_score").getAsInt() + " - " + mt.get("away_score").getAsInt()
                        : kickoff(mt).atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HH:mm")) + " GMT")
                .append("</div>\n")
                .append("  <div class=\"team away\"><img src=\"/img/teams/64/").append(esc(str(away, "image"))).append("\"><b>")
                .append(esc(str(away, "name"))).append("</b></div>\n")
                .append("</div>\n");
        b.append("<div class=\"match-info-collapse\"><div class=\"collapse-content\">\n");
        infoRow(b, ar ? "البطولة" : "Tournament", esc(str(league, "name")));
        infoRow(b, ar ? "الجولة" : "Round", esc(mt.get("round").getAsString()));
        infoRow(b, ar ? "الملعب" : "Stadium", esc(str(home, "stadium")));
        infoRow(b, ar ? "الحكم" : "Referee",
                "<span class=\"match-info-referees__name\">" + esc(str(mt, "referee")) + "</span>");
        infoRow(b, ar ? "التاريخ" : "Date",
                esc(kickoff(mt).atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + " GMT"));
        for (JsonObject c : channels(mt)) {
            b.append("  <div class=\"match-info-item sub\"><div class=\"title\"><a class=\"channel_info\" href=\"#\">")
                    .append(esc(str(c, "channel"))).append("</a></div><div class=\"content\">")
                    .append(esc(str(c, "commentator"))).append("</div></div>\n");
        }
        b.append("</div></div>\n");
        return page(str(home, "name") + " - " + str(away, "name"), b.toString(), lang);
    }

    private static void infoRow(StringBuilder b, String label, String valueHtml) {
        b.append("  <div class=\"match-info-item\"><div class=\"title\">").append(esc(label))
                .append("</div><div class=\"content\">").append(valueHtml).append("</div></div>\n");
    }

    /** Lineups are published once a match has started (or ended); before that only the info is given. */
    private JsonObject lineup(JsonObject mt) {
        JsonObject home = team(mt, "home");
        JsonObject away = team(mt, "away");
        JsonObject info = new JsonObject();
        info.addProperty("home_team", str(home, "name"));
        info.addProperty("away_team", str(away, "name"));
        info.addProperty("home_formation", str(home, "formation"));
        info.addProperty("away_formation", str(away, "formation"));
        info.add("home_coach", titled(str(home, "coach")));
        info.add("away_coach", titled(str(away, "coach")));
        JsonObject root = new JsonObject();
        root.add("info", info);
        if (hasScore(mt)) {
            JsonObject lineup = new JsonObject();
            lineup.add(str(home, "name"), teamLineup(home));
            lineup.add(str(away, "name"), teamLineup(away));
            root.add("lineup", lineup);
        }
        return root;
    }

    private static JsonObject titled(String title) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        return o;
    }

    /** Eleven from the formation ("4-2-3-1": G 1, D 4, M 5, F 1) and three substitutes, names made from the team id. */
    private JsonObject teamLineup(JsonObject team) {
        int teamId = team.get("id").getAsInt();
        String[] parts = str(team, "formation").split("-");
        int defenders = Integer.parseInt(parts[0]);
        int forwards = Integer.parseInt(parts[parts.length - 1]);
        int midfielders = 10 - defenders - forwards;
        String[][] groups = {{"G", "Goalkeeper", "1"}, {"D", "Defender", String.valueOf(defenders)},
                {"M", "Midfielder", String.valueOf(midfielders)}, {"F", "Forward", String.valueOf(forwards)},
                {"S", "Substitute", "3"}};
        JsonObject out = new JsonObject();
        int n = 0;
        for (String[] g : groups) {
            JsonObject pos = new JsonObject();
            for (int i = 0; i < Integer.parseInt(g[2]); i++, n++) {
                JsonObject player = new JsonObject();
                player.addProperty("title", FIRST_NAMES[(teamId * 7 + n * 5) % FIRST_NAMES.length] + " "
                        + LAST_NAMES[(teamId * 11 + n * 3) % LAST_NAMES.length]);
                player.addProperty("player_number", String.valueOf(n + 1));
                player.addProperty("image", imgUrlOrRelative() + "/players/" + teamId + "-" + (n + 1) + ".png");
                player.addProperty("position", g[1]);
                JsonObject entry = new JsonObject();
                entry.add("player", player);
                // The first midfielder captains the side.
                entry.addProperty("captain", g[0].equals("M") && i == 0 ? 1 : 0);
                pos.add(String.valueOf(i + 1), entry);
            }
            out.add(g[0], pos);
        }
        return out;
    }

    private String imgUrlOrRelative() {
        return server == null ? "/img" : imgUrl();
    }

    // ── Leagues and standings ───────────────────────────────────────────────

    private String leaguesPage(String lang) {
        StringBuilder b = new StringBuilder("<div class=\"champions-list\">\n");
        for (JsonObject l : leagues.values()) {
            String rank = lang + "/rank/" + l.get("id").getAsInt() + "/" + str(l, "slug");
            b.append("  <a class=\"champion-item\" href=\"/").append(esc(rank)).append("\" title=\"").append(esc(str(l, "name")))
                    .append("\" rank=\"").append(esc(rank)).append("\" stand=\"").append(l.get("stand").getAsInt()).append("\">")
                    .append("<div class=\"img\"><img src=\"/img/championship/48/").append(esc(str(l, "image"))).append("\"/></div>")
                    .append("<span class=\"name\">").append(esc(str(l, "name"))).append("</span></a>\n");
        }
        b.append("</div>\n");
        return page(lang.equals("ar") ? "الترتيب" : "Standings", b.toString(), lang);
    }

    /** Table rows with points (3 a win) and goal difference, ordered by points, difference, goals for, name. */
    List<JsonObject> standings(JsonObject league) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : league.getAsJsonArray("table")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            int w = r.get("win").getAsInt(), d = r.get("draw").getAsInt(), l = r.get("lose").getAsInt();
            r.addProperty("played", w + d + l);
            r.addProperty("points", 3 * w + d);
            r.addProperty("diff", r.get("gf").getAsInt() - r.get("ga").getAsInt());
            r.addProperty("name", str(teams.get(r.get("team").getAsInt()), "name"));
            rows.add(r);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("points").getAsInt())
                .thenComparingInt(r -> -r.get("diff").getAsInt())
                .thenComparingInt(r -> -r.get("gf").getAsInt())
                .thenComparing(r -> str(r, "name")));
        return rows;
    }

    private String rankPage(String lang, JsonObject league) {
        boolean ar = lang.equals("ar");
        StringBuilder b = new StringBuilder();
        b.append("<h1 class=\"champ-title\">").append(esc(str(league, "name"))).append("</h1>\n");
        List<JsonObject> rows = standings(league);
        if (!rows.isEmpty()) {
            b.append("<div class=\"ranking-table teams_rank\">\n");
            b.append("  <div class=\"rank-row header\"><div class=\"rank-col number\">#</div><div class=\"rank-col name\">")
                    .append(ar ? "الفريق" : "Team").append("</div><div class=\"rank-col played\">P</div><div class=\"rank-col win\">W</div>")
                    .append("<div class=\"rank-col equal\">D</div><div class=\"rank-col lose\">L</div><div class=\"rank-col goals\">G</div>")
                    .append("<div class=\"rank-col diff\">+/-</div><div class=\"rank-col points\">Pts</div></div>\n");
            int pos = 1;
            for (JsonObject r : rows) {
                JsonObject t = teams.get(r.get("team").getAsInt());
                int diff = r.get("diff").getAsInt();
                b.append("  <div class=\"rank-row\"><div class=\"rank-col number\">").append(pos++).append("</div>")
                        .append("<div class=\"rank-col name\"><img src=\"/img/teams/64/").append(esc(str(t, "image"))).append("\"/>")
                        .append("<div class=\"info\">").append(esc(str(t, "name"))).append("</div></div>")
                        .append("<div class=\"rank-col played\">").append(r.get("played").getAsInt()).append("</div>")
                        .append("<div class=\"rank-col win\">").append(r.get("win").getAsInt()).append("</div>")
                        .append("<div class=\"rank-col equal\">").append(r.get("draw").getAsInt()).append("</div>")
                        .append("<div class=\"rank-col lose\">").append(r.get("lose").getAsInt()).append("</div>")
                        .append("<div class=\"rank-col goals\">").append(r.get("gf").getAsInt()).append(":").append(r.get("ga").getAsInt()).append("</div>")
                        .append("<div class=\"rank-col diff\">").append(diff > 0 ? "+" + diff : String.valueOf(diff)).append("</div>")
                        .append("<div class=\"rank-col points\">").append(r.get("points").getAsInt()).append("</div></div>\n");
            }
            b.append("</div>\n");
        }
        // Top scorers, most goals first: "played · W-D-L of the team · team (+goals)".
        List<JsonObject> scorers = new ArrayList<>();
        league.getAsJsonArray("scorers").forEach(e -> scorers.add(e.getAsJsonObject()));
        scorers.sort(Comparator.comparingInt((JsonObject s) -> -s.get("goals").getAsInt()).thenComparing(s -> str(s, "name")));
        b.append("<div class=\"ranking-table players-table players_rank\">\n");
        int rank = 1;
        for (JsonObject s : scorers) {
            JsonObject t = teams.get(s.get("team").getAsInt());
            b.append("  <a class=\"standings-row\" href=\"#\"><span class=\"standings-rank-num\">").append(rank++).append("</span>")
                    .append("<img class=\"scorers-player-img\" src=\"/img/teams/64/").append(esc(str(t, "image"))).append("\"/>")
                    .append("<span class=\"scorers-name\">").append(esc(str(s, "name"))).append("</span>")
                    .append("<span class=\"scorers-meta\">").append(s.get("played").getAsInt()).append(" \u00b7 ")
                    .append(record(league, t.get("id").getAsInt())).append(" \u00b7 ").append(esc(str(t, "name")))
                    .append(" (+").append(s.get("goals").getAsInt()).append(")</span>")
                    .append("<span class=\"scorers-goals\">").append(s.get("goals").getAsInt()).append("</span></a>\n");
        }
        b.append("</div>\n");
        return page(str(league, "name"), b.toString(), lang);
    }

    /** W-D-L of a team: its table row, or else counted from the league's finished matches in the data. */
    private String record(JsonObject league, int teamId) {
        for (JsonElement e : league.getAsJsonArray("table")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("team").getAsInt() == teamId) return r.get("win").getAsInt() + "-" + r.get("draw").getAsInt() + "-" + r.get("lose").getAsInt();
        }
        int w = 0, d = 0, l = 0;
        for (JsonObject mt : matches) {
            if (mt.get("league").getAsInt() != league.get("id").getAsInt() || !status(mt).equals("finished")) continue;
            int mine, theirs;
            if (mt.get("home").getAsInt() == teamId) { mine = mt.get("home_score").getAsInt(); theirs = mt.get("away_score").getAsInt(); }
            else if (mt.get("away").getAsInt() == teamId) { mine = mt.get("away_score").getAsInt(); theirs = mt.get("home_score").getAsInt(); }
            else continue;
            if (mine > theirs) w++; else if (mine == theirs) d++; else l++;
        }
        return w + "-" + d + "-" + l;
    }

    // ── News ────────────────────────────────────────────────────────────────

    private JsonObject newsItem(String id) {
        for (JsonObject n : news) if (n.get("id").getAsString().equals(id)) return n;
        return null;
    }

    /** Published at noon UTC of today less hours_ago. */
    private LocalDateTime published(JsonObject n) {
        return today.atTime(12, 0).minusHours(n.get("hours_ago").getAsInt());
    }

    private String newsPage(String lang) {
        StringBuilder b = new StringBuilder("<div class=\"news-list\">\n");
        for (int i = 0; i < Math.min(NEWS_PAGE_SIZE, news.size()); i++) {
            JsonObject n = news.get(i);
            b.append("  <a class=\"news-item").append(i == 0 ? " big-news" : "").append("\" href=\"/").append(lang)
                    .append("/news/").append(n.get("id").getAsInt()).append("\">")
                    .append("<img src=\"/img/news/").append(esc(str(n, "image"))).append("\"/>")
                    .append("<div class=\"news-title\">").append(esc(str(n, "title"))).append("</div>")
                    .append("<div class=\"news-date\"><span>").append(published(n).format(NEWS_DATE)).append("</span></div>");
            if (i == 0) b.append("<p class=\"big-news-lead\">").append(esc(str(n, "desc"))).append("</p>");
            else b.append("<div class=\"news-item-excerpt\"><span>").append(esc(str(n, "desc"))).append("</span></div>");
            b.append("</a>\n");
        }
        b.append("</div>\n");
        if (news.size() > NEWS_PAGE_SIZE) b.append("<div id=\"news_list_more\" page=\"2\"></div>\n");
        return page(lang.equals("ar") ? "الأخبار" : "News", b.toString(), lang);
    }

    private JsonObject newsMore(String lang, int page) {
        JsonArray items = new JsonArray();
        int from = (page - 1) * NEWS_PAGE_SIZE;
        for (int i = from; i < Math.min(from + NEWS_PAGE_SIZE, news.size()); i++) {
            JsonObject n = news.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", n.get("id").getAsLong());
            o.addProperty("title", str(n, "title"));
            o.addProperty("image", origin() + "/img/news/" + str(n, "image"));
            JsonObject created = new JsonObject();
            created.addProperty("date", published(n).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ".000000");
            created.addProperty("timezone", "UTC");
            o.add("created_at", created);
            o.addProperty("news_desc", str(n, "desc"));
            o.addProperty("link", origin() + "/" + lang + "/news/" + n.get("id").getAsInt());
            items.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        if (from + NEWS_PAGE_SIZE < news.size()) body.addProperty("page", String.valueOf(page + 1));
        else body.add("page", JsonNull.INSTANCE);
        return body;
    }

    private String articlePage(String lang, JsonObject n) {
        StringBuilder b = new StringBuilder("<article class=\"news-page\">\n");
        b.append("  <h1 class=\"news-page__title\">").append(esc(str(n, "title"))).append("</h1>\n")
                .append("  <div class=\"news-page__chips\"><div class=\"news-page__chip news-page__chip--date\"><span>")
                .append(published(n).format(NEWS_DATE)).append("</span></div></div>\n")
                .append("  <img class=\"news-page__hero-img\" src=\"/img/news/").append(esc(str(n, "image"))).append("\"/>\n")
                .append("  <div class=\"news-page__article\">\n");
        for (JsonElement p : n.getAsJsonArray("body")) b.append("    <p>").append(esc(p.getAsString())).append("</p>\n");
        b.append("  </div>\n</article>\n");
        return page(str(n, "title"), b.toString(), lang);
    }

    // ── Images ──────────────────────────────────────────────────────────────

    /** A 16x16 PNG whose colour comes from the file name; files the data does not name are 404. */
    private void image(HttpExchange ex, String dir, String file) throws IOException {
        boolean known = imageFiles.contains(dir + "/" + file);
        if (dir.equals("players")) {
            Matcher m = PLAYER_IMAGE.matcher(file);
            known = m.matches() && teams.containsKey(Integer.parseInt(m.group(1)))
                    && Integer.parseInt(m.group(2)) >= 1 && Integer.parseInt(m.group(2)) <= 14;
        }
        if (!known) {
            text(ex, 404, "no such image");
            return;
        }
        int h = (dir + "/" + file).hashCode();
        byte[] png = MovieApiStub.png(16, 16, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(png);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static String page(String title, String body, String lang) {
        return "<!DOCTYPE html><html lang=\"" + lang + "\" dir=\"" + (lang.equals("ar") ? "rtl" : "ltr") + "\"><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>\n" + body + "</body></html>\n";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Comma-separated ids, or null when the parameter is absent or blank. */
    private static Set<Integer> ids(String raw) {
        if (raw == null || raw.isBlank()) return null;
        return allIds(raw);
    }

    /** Every run of digits in [raw] as an id (reads ["99376","408340"] and 50,61 alike). */
    private static Set<Integer> allIds(String raw) {
        Set<Integer> out = new HashSet<>();
        Matcher m = DIGITS.matcher(raw);
        while (m.find()) {
            try {
                out.add(Integer.parseInt(m.group()));
            } catch (NumberFormatException ignored) {
                // longer than an int: no such id
            }
        }
        return out;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    private void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", body);
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    public static void main(String[] args) throws Exception {
        SportsStub stub = new SportsStub(args.length > 0 ? Paths.get(args[0]) : DEFAULT_DATA,
                args.length > 1 ? LocalDate.parse(args[1]) : LocalDate.now());
        String site = stub.start();
        System.out.println("sports stand-in: ysscores_base_url = " + site);
        System.out.println("                 ysscores_api_url  = " + stub.apiUrl());
        System.out.println("                 ysscores_img_url  = " + stub.imgUrl());
        Thread.currentThread().join();
    }
}

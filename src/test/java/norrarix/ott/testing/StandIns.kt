package norrarix.ott.testing

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.core.watchHistoryDataStore
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import norrarix.ott.data.catalog.user.UserPlaylistStore
import norrarix.ott.data.datastore.UserPreferencesDataStore
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement
import stubs.IptvStub
import stubs.LiveEventsStub
import stubs.MovieApiStub
import stubs.PocketBaseStub
import stubs.SourceSiteStub
import stubs.SportsStub
import stubs.SubtitlesStub
import stubs.SupabaseStub

/**
 * Starts the stand-ins of stubs/ on 127.0.0.1 and points the app's settings at them (the
 * SharedPreferences file the app's AppConfig reads), so that no run reaches an address the code
 * names. Put it before the activity rule (`@get:Rule(order = 0)`).
 */
class StandIns(
    /** The sports stand-in's day, the device's date the app asks for matches by. */
    private val today: LocalDate = LocalDate.now(),
    /** Onboarding done (language "en", profile [profile]) or not yet; TV mode on or off. */
    private val onboarded: Boolean = true,
    private var tvMode: Boolean = false,
    private val profile: String = "ALL",
    /** TV mode for the tests whose name starts with "tvMode", in place of [tvMode]. */
    private val tvModeByTestName: Boolean = false,
) : ExternalResource() {
    lateinit var movies: MovieApiStub
    lateinit var supabase: SupabaseStub
    lateinit var pocketBase: PocketBaseStub
    lateinit var liveEvents: LiveEventsStub
    lateinit var sources: SourceSiteStub
    lateinit var subtitles: SubtitlesStub
    lateinit var iptv: IptvStub
    lateinit var sports: SportsStub
    lateinit var iptvUrl: String
    private val extra = mutableMapOf<String, String>()

    /** Adds a setting to write before the app starts. */
    fun set(key: String, value: String) = apply { extra[key] = value }

    override fun apply(base: Statement, description: Description): Statement {
        if (tvModeByTestName) tvMode = description.methodName.startsWith("tvMode")
        return super.apply(base, description)
    }

    override fun before() {
        // The day movies.json's release and air dates are written around.
        movies = MovieApiStub(MovieApiStub.DEFAULT_DATA, null, LocalDate.of(2026, 12, 15))
        supabase = SupabaseStub()
        pocketBase = PocketBaseStub()
        liveEvents = LiveEventsStub()
        sources = SourceSiteStub()
        subtitles = SubtitlesStub()
        iptv = IptvStub()
        sports = SportsStub(SportsStub.DEFAULT_DATA, today)
        val moviesUrl = movies.start()
        iptvUrl = iptv.start()
        supabase.streams(sources.start())
        sources.mediaFiles(subtitles::mediaUrl)
        val local = moviesUrl.substringBefore("/3/")
        val settings = mutableMapOf(
            "tmdb_base_url" to moviesUrl,
            "tmdb_image_base_url" to movies.imageBaseUrl(),
            "tmdb_api_key" to "test-key",
            "catalog_source" to "supabase",
            "supabase_url" to supabase.start(),
            "supabase_key" to "stub-anon-key",
            "pocketbase_url" to pocketBase.start(),
            "pocketbase_auth_email" to "viewer@stub.local",
            "pocketbase_auth_password" to "stub-password",
            "live_events_base_url" to liveEvents.start(),
            "opensubtitles_base_url" to subtitles.start(),
            "qfilm_base_url" to sources.qfilmBaseUrl(),
            "yadlov_base_url" to sources.yadlovBaseUrl(),
            "frenchstream_base_url" to sources.frenchStreamBaseUrl(),
            "fallback_video_url" to sources.masterUrl("lantern_keeper"),
            "xtream_hosts" to iptvUrl,
            "doh_url" to "$local/dns-query",
            "doh_url_backup" to "$local/dns-query",
            "ysscores_base_url" to sports.start(),
            "ysscores_api_url" to sports.apiUrl(),
            "ysscores_img_url" to sports.imgUrl(),
        )
        // Every other base URL the code can call points at this machine too.
        for (key in listOf(
            "aflaam_base_url", "animeslayer_base_url", "engine_base_url", "easyplex_base_url",
            "faselhd_base_url", "movizland_base_url", "netnaija_base_url",
            "shahid4u_base_url", "streamzo_base_url", "vidfast_base_url", "vidfast_to_base_url",
            "vidnest_base_url", "vixsrc_base_url", "wiflix_base_url", "xtream_provision_url",
        )) settings[key] = "$local/$key"
        // The Aflaam host is the players' /channel relay (ChannelHostRegistry): it gets its own name
        // for this machine, so the other stand-ins' streams on 127.0.0.1 are not relayed.
        settings["aflaam_base_url"] = "${local.replace("127.0.0.1", "localhost")}/aflaam_base_url"
        settings.putAll(extra)
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("norrarix.ott_preferences", Context.MODE_PRIVATE).edit().apply {
            settings.forEach { (k, v) -> putString(k, v) }
        }.commit()
        runBlocking {
            UserPreferencesDataStore(context).apply {
                setOnboardingCompleted(onboarded)
                if (onboarded) { setLanguage("en"); setProfile(profile) }
                setTvMode(tvMode)
                setNotificationsEnabled(false)
            }
            // The DataStores outlive a test in this JVM: each test starts with no playlist or watch record of its own.
            UserPlaylistStore(context).clearAll()
            context.watchHistoryDataStore.edit { it.clear() }
        }
    }

    override fun after() {
        listOf(movies::stop, supabase::stop, pocketBase::stop, liveEvents::stop, sources::stop,
            subtitles::stop, iptv::stop, sports::stop).forEach { runCatching { it() } }
    }
}

package app.core

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Task for searching subjects across title variants and finding the best match.
 * Collects candidates from all query variants, picks the best one and, for
 * Turkish titles, first tries an Arabic-dub counterpart before fetching the
 * match's own streams.
 */
class SubjectSearchTask(
    private val provider: NetNaijaProvider,
    private val title: String,
    private val altTitle: String,
    private val isMovie: Boolean,
    private val language: String,
    private val season: Int,
    private val episode: Int
) {
    /**
     * Returns EmptyResult when nothing is found and ErrorResult for any exception; failures are
     * never thrown to the caller.
     */
    fun run(): app.core.SourceResult {
        return try {
            // ▶ Step 1: resolve a token.
            var token = provider.resolveToken() ?: return EmptyResult
            // A null or blank token ends the search early, since every later call needs one.
            if (token.isBlank()) return EmptyResult

            // ▶ Step 2: search with every title variant and collect candidates.
            // Dedupe by subjectId so repeated hits across variants count once.
            val seen = LinkedHashMap<String, JSONObject>()
            // Accumulate the raw hit objects too, so the Arabic-dub counterpart
            // lookup can scan everything any variant returned (not just matches).
            val allHits = mutableListOf<JSONObject>()
            for (variant in provider.titleVariants(title)) {
                // A variant whose search returns null or no hits is skipped; the other variants
                // still run.
                val hitsArr = provider.searchSubjects(token, variant) ?: continue
                if (hitsArr.length() == 0) continue

                for (i in 0 until hitsArr.length()) {
                    // Every raw hit is kept, even ones matchSubjects rejects, because the dub
                    // lookup scans all of them.
                    hitsArr.optJSONObject(i)?.let(allHits::add)
                }
                for (subject in provider.matchSubjects(hitsArr, title, altTitle, isMovie, language)) {
                    val id = subject.optString("subjectId").trim()
                    // putIfAbsent keeps the first object seen for an id, so the earliest variant
                    // to return a subject decides which copy is ranked.
                    if (id.isNotBlank()) seen.putIfAbsent(id, subject)
                }
            }
            if (seen.isEmpty()) return EmptyResult

            // ▶ Step 3: rank all collected candidates and pick the best.
            val subject = provider.pickBestMatch(seen.values.toList())
                ?: return EmptyResult

            val subjectId = subject.optString("subjectId").trim()
            val detailPath = subject.optString("detailPath").trim()
            // Both values are needed to fetch streams; without them there is nothing to play.
            if (subjectId.isBlank() || detailPath.isBlank()) return EmptyResult

            // Decided from the chosen subject's own title, not from the requested language.
            val wantArabic = provider.isArabicDub(subject.optString("title"))

            // For a Turkish title, try its Arabic-dub counterpart first; if the dub
            // carries the requested S?E? it is used, otherwise the original is played.
            if (provider.isTurkish(subject)) {
                val dub = provider.findArabicDubCounterpart(
                    subject = subject,
                    hits = allHits,
                    isMovie = isMovie,
                    title = title,
                )
                if (dub != null) {
                    val dubId = dub.optString("subjectId").trim()
                    val dubPath = dub.optString("detailPath").trim()
                    // The dub is always fetched with the Arabic track, whatever wantArabic says.
                    val dubStreams = provider.fetchStreams(token, dubId, dubPath, season, episode, isAr = true).first
                    if (dubStreams.isNotEmpty()) {
                        return StreamResult(dubStreams)
                    }
                    Log.d("NetnaijaProvider", "TURKISH WORK: dub has no S${season}E${episode} — playing original")
                }

                // Play the original for the requested S?E?.
                val (origStreams, originalMissing) = provider.fetchStreams(token, subjectId, detailPath, season, episode, isAr = wantArabic)
                // Same single token refresh as Step 4 below, applied to the original of a Turkish
                // title.
                if (originalMissing && origStreams.isEmpty()) {
                    // Cleared before refreshing, so if the refresh fails or returns the same
                    // token, nothing stays cached.
                    provider.cachedToken = null
                    val freshToken = provider.fetchToken()
                    // Retries only with a different token, and only once; the retry's missing flag
                    // is ignored.
                    if (!freshToken.isNullOrBlank() && freshToken != token) {
                        provider.cachedToken = freshToken
                        token = freshToken
                        val (rStreams, _) = provider.fetchStreams(token, subjectId, detailPath, season, episode, isAr = wantArabic)
                        return if (rStreams.isNotEmpty()) StreamResult(rStreams) else EmptyResult
                    }
                }
                return if (origStreams.isNotEmpty()) StreamResult(origStreams) else EmptyResult
            }

            // ▶ Step 4: fetch streams; if the fetch flags a missing token and returns
            // nothing, refresh the token once and retry. Arabic-dubbed matches
            // request the Arabic track.
            val (streams, originalMissing) = provider.fetchStreams(token, subjectId, detailPath, season, episode, isAr = wantArabic)

            if (originalMissing && streams.isEmpty()) {
                provider.cachedToken = null
                val freshToken = provider.fetchToken()
                if (!freshToken.isNullOrBlank() && freshToken != token) {
                    provider.cachedToken = freshToken
                    token = freshToken
                    val (retryStreams, _) = provider.fetchStreams(token, subjectId, detailPath, season, episode, isAr = wantArabic)
                    return if (retryStreams.isNotEmpty()) StreamResult(retryStreams) else EmptyResult
                }
            }

            if (streams.isNotEmpty()) StreamResult(streams) else EmptyResult
        } catch (e: Exception) {
            ErrorResult(e)
        }
    }
}

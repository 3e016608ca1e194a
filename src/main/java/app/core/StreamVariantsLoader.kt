package app.core

import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the list of available language/dub [DubVariant]s for a content item.
 *
 * The lookup runs in two phases:
 *   - Phase 1: search by each title variant, collect candidate subjects and pick the best match
 *     as the parent. If the parent qualifies, search again with "<title> English" to collect
 *     more variant candidates.
 *   - Phase 2: validate the candidates against the parent and return the deduped list of dubs.
 */
class StreamVariantsLoader(
    private val source: NetNaijaProvider,
    private val titles: List<String>,
    private val region: String?,
    private val normalizeTitles: Boolean,
    private val languageTag: String?,
) {

    /**
     * Execute the full two-phase variant lookup.
     *
     * Returns an empty list rather than throwing if anything goes wrong.
     */
    suspend fun load(): List<DubVariant> =
        try {
            // Any other Exception from the lookup becomes an empty list, so callers cannot tell failure
            // from "no variants"; cancellation and Errors still propagate.
            buildVariants()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }

    private suspend fun buildVariants(): List<DubVariant> {
        val token = source.resolveToken()
        // Every search needs the token, so without one nothing can be looked up.
        if (token.isNullOrBlank()) return emptyList()

        val candidatesById = mutableMapOf<String, JSONObject>()
        val englishCandidatesById = mutableMapOf<String, JSONObject>()
        val allSearchedSubjects = mutableListOf<JSONObject>()

        titles.filter { it.isNotBlank() }.forEach { baseTitle ->
            NetNaijaProvider.titleVariants(baseTitle).forEach { title ->
                val subjects = source.searchSubjects(token, title) ?: run {
                    // A failed search skips only this title variant; the remaining variants and
                    // titles are still searched.
                    return@forEach
                }

                if (subjects.length() == 0) {
                    return@forEach
                }

                // Collect all search results as matching context,
                // and capture the subjects that carry a variant label as we go.
                for (i in 0 until subjects.length()) {
                    val s = subjects.optJSONObject(i) ?: continue
                    allSearchedSubjects.add(s)

                    val lang = source.getLanguageLabel(s)
                    if (lang != null) {
                        val sid = s.optString("subjectId").trim()
                        if (sid.isNotBlank()) {
                            val type = s.optInt("subjectType", -1)
                            val searchTry = s.optString("title")
                            s.optString("detailPath")
                            // putIfAbsent keeps the first subject seen for an id, so results from
                            // earlier titles win over later duplicates.
                            englishCandidatesById.putIfAbsent(sid, s)
                        }
                    }
                }

                // Matching uses the base title, not the variant that was searched, so all variants
                // of one title are judged against the same name.
                val matches = source.matchSubjects(subjects, baseTitle, region, normalizeTitles, languageTag)

                source.pickBestMatch(matches)?.let { pick ->
                    val sid = pick.optString("subjectId").trim()
                    if (sid.isNotBlank()) candidatesById.putIfAbsent(sid, pick)
                }
            }
        }

        if (candidatesById.isEmpty()) {
            return emptyList()
        }

        // A single candidate becomes the parent directly, without going through pickBestMatch.
        val parent = if (candidatesById.size == 1) {
            candidatesById.values.first()
        } else {
            val pick = source.pickBestMatch(candidatesById.values.toList())
            if (pick == null) {
                return emptyList()
            }
            pick
        }

        val parentId = parent.optString("subjectId").trim()
        val parentPath = parent.optString("detailPath").trim()

        // The parent's id and path are needed for the "Default" and original-audio entries below.
        if (parentId.isBlank() || parentPath.isBlank()) return emptyList()

        val subjectDubs = NetNaijaProvider.distinctDubs(parent)

        // The extra "<title> English" search runs only when the parent is dubbed; otherwise only
        // first-phase candidates are checked.
        if (source.isDubbed(parent)) {
            // Targeted search to populate the candidate cluster
            titles.filter { it.isNotBlank() }.forEach { baseTitle ->
                val query = "$baseTitle English"
                val subjects = source.searchSubjects(token, query) ?: return@forEach
                for (i in 0 until subjects.length()) {
                    val s = subjects.optJSONObject(i) ?: continue
                    allSearchedSubjects.add(s)
                    val lang = source.getLanguageLabel(s)
                    if (lang != null) {
                        val sid = s.optString("subjectId").trim()
                        if (sid.isNotBlank()) {
                            englishCandidatesById.putIfAbsent(sid, s)
                        }
                    }
                }
            }
        }

        // --- PHASE 2: validate the collected candidates against the parent ---
        val expectedType = if (normalizeTitles) 2 else 1
        // expectedType is 2 when titles are normalized and 1 otherwise; candidates of any other
        // subjectType are dropped.
        val parentCleaned = NetNaijaProvider.cleanTitle(parent.optString("title"), normalizeTitles)

        // Accepted title keys: all non-blank search queries, plus the parent title
        val acceptedCleanedTitles = titles.map { NetNaijaProvider.cleanTitle(it, normalizeTitles) }
            .filter { it.isNotBlank() }
            .toSet() + parentCleaned
        // Keeps only the year part, e.g. "2022-03-25" gives "2022"; a missing date gives an empty
        // string.
        val parentYear = parent.optString("releaseDate").take(4)

        // Order the candidates relative to the parent's release year
        val sortedEnglishCandidates = englishCandidatesById.values.sortedWith(YearComparator(parentYear, 1))

        val oldVariantsList = sortedEnglishCandidates.mapNotNull { element ->
            val candidateId = element.optString("subjectId").trim()
            val candidatePath = element.optString("detailPath").trim()
            val candidateType = element.optInt("subjectType", -1)
            val candidateCleaned = NetNaijaProvider.cleanTitle(element.optString("title"), normalizeTitles)

            val labelMaybe = source.getLanguageLabel(element)

            // A null reason means the candidate is kept. The cheap checks run first, so
            // findMismatchReason is only called for same-type candidates with an accepted title.
            val dropReason = when {
                candidateId.isBlank() || candidatePath.isBlank() -> "blank id/path"
                candidateId == parentId -> "same as parent"
                labelMaybe == null -> "no variant label"
                candidateType != expectedType -> "type $candidateType != expected $expectedType"
                candidateCleaned in acceptedCleanedTitles -> source.findMismatchReason(element, parent, ArrayList(allSearchedSubjects), normalizeTitles)
                else -> "titleKey '$candidateCleaned' != parent '$parentCleaned'"
            }

            // Repeats the label check so the label can be passed as non-null. After this list is
            // built, distinctBy keeps the first candidate per label in year order.
            if (dropReason == null && labelMaybe != null) {
                DubVariant(labelMaybe, candidateId, candidatePath)
            } else {
                null
            }
        }.distinctBy { it.label }

        parent.optString("title")
        subjectDubs.size
        oldVariantsList.size

        // If nothing was found at all, return the parent alone as "Default" and stop.
        if (subjectDubs.isEmpty() && oldVariantsList.isEmpty()) {
            // With no server dubs and no validated candidates, the parent is returned alone as
            // "Default".
            return listOf(DubVariant("Default", parentId, parentPath))
        }

        val rawList = mutableListOf<DubVariant>()

        // 1. Prioritize server-provided dubs
        subjectDubs.forEach { lan ->
            val dubId = lan.optString("subjectId").trim()
            val dubPath = lan.optString("detailPath").trim()
            if (dubId.isNotBlank() && dubPath.isNotBlank()) {
                // Server dubs are added first, so the id dedupe below keeps them over search
                // candidates with the same id.
                rawList.add(DubVariant(NetNaijaProvider.parseLanguage(lan), dubId, dubPath))
            }
        }

        // 2. Add the validated search candidates
        rawList.addAll(oldVariantsList)

        // 3. Ensure Parent/Original is in the list if not already.
        // It is labelled with its own variant label, or "Original Audio" when it has none.
        if (rawList.none { it.id == parentId }) {
            val label = source.getLanguageLabel(parent) ?: "Original Audio"
            // Inserted at the front, so the parent comes first unless the priority sort below
            // reorders it.
            rawList.add(0, DubVariant(label, parentId, parentPath))
        }

        // Final Dedupe and Priority Sort.
        val completeList = rawList.distinctBy { it.id }

        // Only Turkish parents are re-sorted; all others keep insertion order.
        val sorted = if (source.isTurkish(parent)) {
            completeList.sortedBy { it.name != "مدبلج للعربية" }
        } else {
            completeList
        }

        return sorted
    }
}

/*
 * Collects stream links for a page. It fetches the page with the base URL plus "/" as referer and
 * keeps the link parsed straight from the HTML. It then takes up to three further pattern matches,
 * turning leading-"/" paths into absolute URLs and keeping only http ones. Matches that differ
 * only after "?" count as one, so "/a?x=1" and "/a?x=2" give a single candidate. These candidates
 * are resolved concurrently. Links are deduplicated by key, with the direct link first, and a
 * failed page fetch gives an empty list.
 */
package app.core

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

@Suppress("TooGenericExceptionCaught", "SwallowedException", "ReturnCount", "TooGenericExceptionThrown")
        internal suspend fun extractLinks(goFrembedUrl: String): List<StreamLink> {
            val baseUrl = StreamParser.getBaseUrl()
            val referer = baseUrl + "/"
            val html = StreamParser.fetchPage(goFrembedUrl, referer) ?: return emptyList()
            val links = mutableListOf<StreamLink>()
            val seen = hashSetOf<String>()

            // Link parsed directly from the page
            StreamParser.parseStreamSource(0, html, goFrembedUrl)?.let { link ->
                if (seen.add(link.key)) links.add(link)
            }

            // Up to three further candidates found in the page, resolved concurrently
            val uniqueUrls = StreamParser.streamLinkPattern.findAll(html)
                .map { match -> match.groupValues[1].let { url -> if (url.startsWith("/")) baseUrl + url else url } }
                .filter { url -> url.startsWith("http") }
                .distinctBy { url -> url.substringBefore("?") }
                .take(3)
                .toList()

            // With no candidates, no coroutines are started and only the directly parsed link, if
            // any, is returned.
            if (uniqueUrls.isEmpty()) {
                links.size
                return links
            }

            // coroutineScope waits for every resolution; a null result is dropped, and an
            // exception from any one cancels the others and propagates.
            val resolved = coroutineScope {
                uniqueUrls.map { url ->
                    async { resolveMatches(goFrembedUrl, url) }
                }.awaitAll().filterNotNull()
            }

            // Resolved links are added in candidate order, after the direct link, skipping keys
            // already seen.
            for (link in resolved) {
                if (seen.add(link.key)) links.add(link)
            }

            links.size
            return links
        }

package app.core

import java.text.Normalizer

/** Normalises titles for matching across sites. */
object TextNormalizer {
    /** Lower case, accents dropped, punctuation turned into single spaces: "L'Été 2" -> "l ete 2". */
    fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(TitleFetcher.COMBINING_MARKS, "")
            .lowercase()
            .replace(TitleFetcher.NON_ALPHANUMERIC, " ")
            .trim()
}

package app.core

/**
 * One language version (original or dub) of a title on the NetNaija source.
 */
data class DubVariant(
    val label: String,
    val subjectId: String,
    val detailPath: String,
    val isSeries: Boolean = true,
    val bridgeHint: String? = null,
) {
    val id: String get() = subjectId
    val name: String get() = label
}

/*
 * Pulls a version string out of free-form text.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

object Helpers {
    /**
     * Returns the whole match unless group 1 matched, and then only that word, so 1.2.3 gives
     * 1.2.3, 2.0-beta1 gives beta, and text with no digits gives other.
     */
    fun sanitizeVersion(version: String): String {
        val regex = Regex("\\d+(?:(?:.\\d+)+)?(?:-(alpha|beta|rc)(?:\\d+)?)?")
        return regex.find(version)?.let { matchResult ->
            when (matchResult.groups.filterNotNull().size) {
                1 -> matchResult.groups.first()?.value
                2 -> matchResult.groups.last()?.value
                else -> "other"
            }
        } ?: "other"
    }
}

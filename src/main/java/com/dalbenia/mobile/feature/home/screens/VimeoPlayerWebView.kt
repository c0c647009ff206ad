/*
 * Builds a player.vimeo.com embed URL from raw input and always adds parameters that hide the
 * title, byline and portrait and set dnt=1.
 */
package com.dalbenia.mobile.feature.home.screens

// Returns player URLs unchanged; otherwise extracts the numeric video id and optional hash.
fun vimeoEmbedUrl(raw: String): String {
    val trimmed = raw.trim()
    if (trimmed.startsWith("http", ignoreCase = true) && trimmed.contains("player.vimeo.com", ignoreCase = true)) {
        return trimmed
    }
    // This matches the first run of six or more digits, optionally followed by a slash and an
    // alphanumeric token. For example, "vimeo.com/123456789/abc12" gives id 123456789 and appends
    // "&h=abc12".
    val match = Regex("""(\d{6,})(?:/([0-9A-Za-z]+))?""").find(trimmed)
    // With no match, the whole trimmed input becomes the id.
    val id = match?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() } ?: trimmed
    val hash = match?.groupValues?.getOrNull(2).orEmpty()
    val hashParam = if (hash.isNotBlank()) "&h=$hash" else ""
    return "https://player.vimeo.com/video/$id?title=0&byline=0&portrait=0&dnt=1$hashParam"
}

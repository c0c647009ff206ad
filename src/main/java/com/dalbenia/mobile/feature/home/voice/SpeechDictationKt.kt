@file:JvmName("SpeechDictationKt")

package com.dalbenia.mobile.feature.home.voice

// === Pure helpers ==========================================================

/** Sentence-final chars; after one of them the next chunk keeps its capital. */
private val SENTENCE_END = setOf('.', '!', '?', '…', ':')

/**
 * Merge a newly-arrived ASR chunk into the running flow buffer.
 *
 * Rules:
 *   - if either side is blank, return the other one.
 *   - if `b` starts with a Capital+lowercase pattern AND `a` doesn't end with
 *     a sentence terminator → treat this as a continuation; lowercase
 *     the first letter.
 *   - Then concatenate a + " " + b.
 */
fun joinFlow(a: String, b: String): String {
    if (a.isBlank()) return b
    if (b.isBlank()) return a
    // Trailing whitespace is trimmed so it does not hide a terminator.
    val aIsDone = a.trimEnd().lastOrNull()?.let { it in SENTENCE_END } ?: false
    // "I" or "NASA" keep their case. "hello there" + "How are" gives "hello there how are", but
    // "Done." + "Next" gives "Done. Next".
    val bStartsCap = b.length >= 2 && b[0].isUpperCase() && b[1].isLowerCase()
    val continuation = bStartsCap && !aIsDone
    val tail = if (continuation) b.replaceFirstChar { it.lowercaseChar() } else b
    // a is not trimmed, so trailing spaces in it stay before the joining space.
    return "$a $tail"
}

/**
 * Misheard renderings of the brand names, matched case-insensitively and
 * replaced by the canonical spelling.
 */
private val BRAND_ALIASES: List<Pair<Regex, String>> = listOf(
    // "a codito" / "hay codito" / "hai codito" / "ae codito" / "e codito" / "i codito" / "eco codito"
    Regex("""\b(?:a|ha[yi]|ae|e|i|eco)[\s-]*codito\b""", RegexOption.IGNORE_CASE) to "AECODITO",
    // bare "codito"
    Regex("""\bcodito\b""", RegexOption.IGNORE_CASE) to "AECODITO",
    // "a eco de" / "hay code" / "hai code" / "ae cloud" / "ae cod"
    Regex("""\b(?:a|ha[yi]|ae|e|i)[\s-]*(?:eco[\s-]*de|code|cloud|cod)\b""", RegexOption.IGNORE_CASE) to "DALBENIA",
)

/**
 * Phonetic cores of the brand names. Any n-gram whose phonetic key ENDS with
 * one of these cores (with at most two extra leading letters) is replaced by
 * the brand name.
 */
private val BRAND_CORES: List<Pair<String, String>> = listOf(
    "kodito" to "AECODITO",
    "kode" to "DALBENIA",
)

/** Replaces the brand aliases, then phonetic brand matches, in [text]. */
fun applyBrandTerms(text: String): String {
    var result = text
    // Order matters: if bare "codito" ran first, "a codito" would become "a AECODITO" and the
    // prefixed rule would no longer match.
    for ((regex, replacement) in BRAND_ALIASES) {
        result = regex.replace(result, replacement)
    }
    return correctPhonetic(result)
}

/** Replaces token n-grams whose phonetic key matches a brand core. */
private fun correctPhonetic(text: String): String {
    // Consecutive spaces yield empty tokens. These never match and are rejoined, so spacing is
    // kept.
    val tokens = text.split(" ")
    val out = ArrayList<String>(tokens.size)
    var i = 0
    while (i < tokens.size) {
        // Try the widest n-gram (3 tokens) first, fall back to narrower
        // windows, then to a literal copy.
        var matchWindow: Pair<String, Int>? = null
        // "eh code" gives the key "ekode", which ends with "kode", so both tokens become "DALBENIA".
        for (w in 3 downTo 1) {
            if (i + w > tokens.size) continue
            val key = phoneticKey(tokens.subList(i, i + w).joinToString(""))
            val replacement = coreHit(key)
            if (replacement != null) {
                matchWindow = replacement to w
                break
            }
        }
        if (matchWindow != null) {
            out.add(matchWindow.first + tokens[i + matchWindow.second - 1].takeLastWhile { !it.isLetterOrDigit() })
            i += matchWindow.second
        } else {
            out.add(tokens[i])
            i++
        }
    }
    return out.joinToString(" ")
}

/** endswith-check against the core set. Short-circuits to the first hit. */
private fun coreHit(key: String): String? {
    for ((core, replacement) in BRAND_CORES) {
        if (key.endsWith(core) &&
            key.length <= core.length + 2) return replacement
    }
    return null
}

/** Cheap permissive phonetic key: lowercase, accents stripped, ASCII letters only. */
private fun phoneticKey(s: String): String = s
    .lowercase()
    .stripAccents()
    .filter { it in 'a'..'z' }
    .replace("qu", "k")    // "qu" sounds like "k"
    .replace("ce", "se")  // soft C before e
    .replace("ci", "si")  // soft C before i
    .replace("c", "k")
    .replace("z", "s")
    .replace("v", "b")
    .replace("w", "u")
    .replace("ll", "y")
    .replace("h", "")

/**
 * Runs after lowercase(), so only lowercase accents need mapping. Other non-ASCII letters are
 * dropped by the a..z filter.
 */
private fun String.stripAccents(): String {
    val sb = StringBuilder(length)
    for (c in this) sb.append(when (c) {
        'à', 'á', 'â', 'ä' -> 'a'
        'è', 'é', 'ê', 'ë' -> 'e'
        'ì', 'í', 'î', 'ï' -> 'i'
        'ò', 'ó', 'ô', 'ö' -> 'o'
        'ù', 'ú', 'û', 'ü' -> 'u'
        'ñ' -> 'n'
        else -> c
    })
    return sb.toString()
}

package com.dalbenia.mobile.feature.home.assistant

// Standalone symbols that are spoken as a word instead of being spelled.
private val VOCALIZED_SYMBOL = mapOf("+" to "más", "&" to "y", "@" to "arroba")

fun stripInlineMarkdown(text: String): String {
    val out = StringBuilder()
    var i = 0
    while (i < text.length) {
        when {
            // This is checked before the single '*' case so a bold marker isn't read as two
            // emphasis markers.
            text.startsWith("**", i) -> {
                val end = text.indexOf("**", i + 2)
                if (end == -1) { out.append(text.substring(i)); i = text.length } // unmatched: keep
                else { out.append(text.substring(i + 2, end)); i = end + 2 }      // drop markers
            }
            text[i] == '`' -> {
                val end = text.indexOf('`', i + 1)
                if (end == -1) { out.append(text.substring(i)); i = text.length }
                else { out.append(text.substring(i + 1, end)); i = end + 1 }
            }
            (text[i] == '*' || text[i] == '_') -> {
                // single * or _ (emphasis) — drop the marker, keep its contents.
                val ch = text[i]
                val end = text.indexOf(ch, i + 1)
                if (end <= i + 1) { out.append(ch); i++ }                         // lone marker: keep as-is
                else { out.append(text.substring(i + 1, end)); i = end + 1 }
            }
            else -> { out.append(text[i]); i++ }
        }
    }
    return out.toString()
}

/**
 * The lines as rendered in the bubble: one string per raw line, with a leading bullet ("- ", "* ")
 * or heading marker removed and inline markdown stripped.
 */
fun renderedLines(raw: String): List<String> = raw.split('\n').map { line ->
    val trimmed = line.trimStart()
    when {
        trimmed.startsWith("- ") || trimmed.startsWith("* ") ->
            stripInlineMarkdown(trimmed.drop(2))
        headingPrefixLen(trimmed) > 0 ->
            stripInlineMarkdown(trimmed.substring(headingPrefixLen(trimmed)))
        else -> stripInlineMarkdown(line)
    }
}

/**
 * Length of a markdown heading marker ("### Título") including the space after it, else 0.
 * Needs 1 to 6 `#`s followed by a space, so "#1 prueba" and a bare "#" keep their `#`.
 */
fun headingPrefixLen(trimmed: String): Int {
    val hashes = trimmed.takeWhile { it == '#' }.length
    return if (hashes in 1..6 && trimmed.getOrNull(hashes) == ' ') hashes + 1 else 0
}

private fun spokenForm(word: String): String {
    VOCALIZED_SYMBOL[word]?.let { return it }
    val core = word.trim { !it.isLetter() }
    if (core.isEmpty()) return word
    // The lookup ignores case and outer punctuation, but the expansion is lowercase: "Ene."
    // becomes "enero.".
    val full = DATE_ABBREV[core.lowercase()]?.takeIf { word.contains("$core.") } ?: return word
    return word.replaceFirst(core, full)
}

/**
 * Decides how a reply plays back and sizes its TTS prefetch window. A reply that yields a single
 * chunk or is at most [singleShotMax] chars plays as ONE utterance (window 1); longer replies are
 * chunked, and the window grows with length (2 → 3 → 4).
 */
fun planPlayback(raw: String, singleShotMax: Int = 220): PlaybackPlan {
    val total = renderedLines(raw).sumOf { it.length }
    val chunks = speechChunks(raw)
    if (chunks.size > 1 && total > singleShotMax) {
        // For example, 500 chars gives window 2, 900 gives 3 and 1500 gives 4.
        return PlaybackPlan(chunks = chunks, window = if (total <= 600) 2 else if (total <= 1200) 3 else 4)
    }
    // Short reply: merge all chunks into one utterance, keeping every word span.
    val spans = chunks.flatMap { it.spans }
    // No spoken words means chunks is empty too, since flush never stores a chunk without spans,
    // so the empty plan is returned instead of one blank utterance.
    if (spans.isEmpty()) return PlaybackPlan(chunks, 1)
    return PlaybackPlan(
        chunks = listOf(SpeechChunk(ttsText = chunks.joinToString(" ") { it.ttsText }, spans = spans)),
        window = 1,
    )
}

/**
 * Splits the rendered lines into speech chunks. Spoken words (tokens with a letter or digit, or a
 * vocalized symbol) get spans into the rendered lines laid end to end. A chunk ends at a word ending
 * a sentence once it spans at least [minChars], or as soon as it spans [maxChars].
 */
fun speechChunks(raw: String, minChars: Int = 40, maxChars: Int = 220): List<SpeechChunk> {
    val lines = renderedLines(raw)
    val chunks = mutableListOf<SpeechChunk>()
    val spans = mutableListOf<WordSpan>()
    val text = StringBuilder()

    fun flush() {
        if (spans.isNotEmpty()) chunks += SpeechChunk(text.toString(), spans.toList())
        spans.clear(); text.clear()
    }

    // Offsets run over the lines joined with no separator: for lines "Hola" and "mundo", "mundo"
    // spans 4..9.
    var lineOff = 0
    lines.forEach { line ->
        var sep = true  // does the next spoken word open a new line (vs inline space)?
        var i = 0
        while (i < line.length) {
            while (i < line.length && line[i].isWhitespace()) i++
            if (i >= line.length) break
            val wordStart = i
            while (i < line.length && !line[i].isWhitespace()) i++
            val word = line.substring(wordStart, i)
            if (word.any { it.isLetterOrDigit() } || word in VOCALIZED_SYMBOL) {
                // text is empty right after a flush, so a chunk never starts with a separator.
                if (text.isNotEmpty()) text.append(if (sep) '\n' else ' ')
                text.append(spokenForm(word))
                spans += WordSpan(lineOff + wordStart, lineOff + i)
                // chars spanned since the chunk's first word
                val since = lineOff + i - spans.first().start
                // Only the word's last char is checked, so a bracket or quote after the period
                // hides the sentence end.
                if ((word.last() in SENTENCE_ENDERS && since >= minChars) || since >= maxChars) {
                    flush()
                }
                sep = false
            }
        }
        lineOff += line.length
    }
    // This emits the trailing words even when they don't end a sentence.
    flush()
    return chunks
}

private val SENTENCE_ENDERS = setOf('.', '!', '?', '…', ';')   // sentence ends (a word's last char is one) → chunk break

// Spanish month/day abbreviations expanded to their spoken form.
private val DATE_ABBREV = mapOf(
    "ene" to "enero", "feb" to "febrero", "mar" to "marzo", "abr" to "abril",
    "may" to "mayo", "jun" to "junio", "jul" to "julio", "ago" to "agosto",
    "sep" to "septiembre", "set" to "septiembre", "oct" to "octubre",
    "nov" to "noviembre", "dic" to "diciembre",
    "lun" to "lunes", "mie" to "miércoles", "mié" to "miércoles", "jue" to "jueves",
    "vie" to "viernes", "sab" to "sábado", "sáb" to "sábado", "dom" to "domingo",
)

package com.dalbenia.mobile.feature.onboarding

/** Mapea los años de experiencia numéricos a su etiqueta de bucket. */
private fun experienceLabelOf(years: Double): String = when {
    // Lower bounds are inclusive: 1.0 gives "1-2 años", and 2.99 still gives "1-2 años".
    years < 1.0  -> "< 1 año"
    years < 3.0  -> "1-2 años"
    years < 5.0  -> "3-5 años"
    years < 10.0 -> "5-10 años"
    else         -> "10+ años"
}

/**
 * Each value falls inside its label's bucket, so experienceLabelOf maps it back to the same label.
 * Unknown labels give 0.0.
 */
private fun yearsForLabel(label: String): Double = when (label) {
    "< 1 año"   -> 0.5
    "1-2 años"  -> 1.5
    "3-5 años"  -> 4.0
    "5-10 años" -> 7.0
    "10+ años"  -> 12.0
    else        -> 0.0
}

private fun seniorityForLabel(label: String): String = when (label) {
    "< 1 año"   -> "junior"
    "1-2 años"  -> "junior"
    "3-5 años"  -> "mid"
    "5-10 años" -> "senior"
    "10+ años"  -> "lead"
    else        -> "mid"
}

/**
 * " C++ Tools " becomes "c-tools". Non-ASCII letters also become hyphens, and an empty result
 * gives "tool".
 */
private fun slugifyName(name: String): String =
    name.trim().lowercase()
        .replace(Regex("[^a-z0-9]+"), "-")
        .trim('-')
        .ifEmpty { "tool" }

private fun mimeFromName(name: String): String = when {
    name.endsWith(".pdf", ignoreCase = true)  -> "application/pdf"
    name.endsWith(".docx", ignoreCase = true) ->
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    else -> "application/octet-stream"
}

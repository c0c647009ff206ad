/*
 * Turns free-text country input into a lowercase two-letter code and shows the matching flag
 * image. countryIso trims the text and passes any two-letter input through, after a table check.
 * Longer input is lowercased and stripped of accents by deaccent, then looked up in the name
 * table. CountryFlag calls countryIso first and draws nothing when it returns null. Otherwise it
 * loads a PNG for the code with Coil, showing a shimmer until the image leaves its loading or
 * empty state.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer

// Lowercase, accent-free country names mapped to ISO 3166-1 alpha-2 codes.
private val NAME_TO_ISO = mapOf(
    "peru" to "pe", "mexico" to "mx", "chile" to "cl", "colombia" to "co",
    "venezuela" to "ve", "argentina" to "ar", "brasil" to "br", "brazil" to "br",
    "ecuador" to "ec", "bolivia" to "bo", "uruguay" to "uy", "paraguay" to "py",
    "panama" to "pa", "costa rica" to "cr", "guatemala" to "gt", "honduras" to "hn",
    "el salvador" to "sv", "nicaragua" to "ni",
    "republica dominicana" to "do", "dominican republic" to "do", "puerto rico" to "pr",
    "cuba" to "cu", "estados unidos" to "us", "eeuu" to "us", "ee uu" to "us", "usa" to "us",
    "united states" to "us", "united states of america" to "us", "canada" to "ca",
    "espana" to "es", "spain" to "es", "reino unido" to "gb", "uk" to "gb",
    "united kingdom" to "gb", "inglaterra" to "gb", "francia" to "fr", "france" to "fr",
    "alemania" to "de", "germany" to "de", "italia" to "it", "italy" to "it",
    "portugal" to "pt", "paises bajos" to "nl", "holanda" to "nl", "netherlands" to "nl",
    "belgica" to "be", "suiza" to "ch", "suecia" to "se", "noruega" to "no",
    "irlanda" to "ie", "polonia" to "pl", "austria" to "at",
    "australia" to "au", "china" to "cn", "japon" to "jp", "japan" to "jp", "india" to "in",
    "corea del sur" to "kr", "south korea" to "kr", "israel" to "il",
    "emiratos arabes unidos" to "ae", "uae" to "ae"
)

// Accepts either a two-letter code or a known country name.
fun countryIso(country: String): String? {
    val raw = country.trim()
    // Blank or whitespace-only input has no code, so callers get null instead of a lookup on an
    // empty key.
    if (raw.isEmpty()) return null
    // Any two letters are taken as a code and lowercased, unless the table maps them, e.g. "PE" gives
    // "pe".
    if (raw.length == 2 && raw[0].isLetter() && raw[1].isLetter()) return NAME_TO_ISO[raw.lowercase()] ?: raw.lowercase()
    // Longer input must match a table key after deaccenting, e.g. "Perú" becomes "peru" and gives
    // "pe"; an unknown name returns null.
    return NAME_TO_ISO[deaccent(raw)]
}

@Composable
fun CountryFlag(
    country: String,
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
) {
    // The early return emits no layout at all, so an unresolvable country renders nothing and the
    // modifier is never applied.
    val iso = countryIso(country) ?: return
    // The state is keyed on iso, so a new country resets the placeholder to loading instead of
    // keeping the previous image's state.
    var loading by remember(iso) { mutableStateOf(true) }
    Box(modifier = modifier.clip(shape), contentAlignment = Alignment.TopStart) {
        // The shimmer sits under the image, which paints over it once loaded; an error state is
        // neither Loading nor Empty, so the shimmer also clears on failure.
        if (loading) ProvideShimmer { }
        AsyncImage(
            model = "https://flagcdn.com/w80/$iso.png",
            contentDescription = country,
            modifier = Modifier.fillMaxSize(),
            onState = { loading = it is AsyncImagePainter.State.Loading || it is AsyncImagePainter.State.Empty },
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Input is lowercased first, so capital accented letters are folded too; characters not listed
 * pass through unchanged.
 */
private fun deaccent(s: String): String = buildString {
    for (c in s.lowercase()) append(
        when (c) {
            'á', 'à', 'â', 'ã', 'ä' -> 'a'
            'é', 'è', 'ê', 'ë' -> 'e'
            'í', 'ì', 'î', 'ï' -> 'i'
            'ó', 'ò', 'ô', 'õ', 'ö' -> 'o'
            'ú', 'ù', 'û', 'ü' -> 'u'
            'ñ' -> 'n'
            'ç' -> 'c'
            else -> c
        }
    )
}.trim()

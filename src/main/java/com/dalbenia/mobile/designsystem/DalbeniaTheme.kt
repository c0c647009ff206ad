/*
 * Chooses the light or dark palette, following the system setting unless darkTheme is passed.
 */
package com.dalbenia.mobile.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/** Provides [Dalbenia.colors] (light or dark palette) and the matching Material color scheme. */
@Composable
fun DalbeniaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colors = if (darkTheme) DalbeniaDarkColors else DalbeniaLightColors
    CompositionLocalProvider(LocalDalbeniaColors provides colors) {
        // Material components get the same palette, converted by toMaterialColorScheme, so
        // Material and Dalbenia colours stay in step.
        MaterialTheme(colorScheme = colors.toMaterialColorScheme(darkTheme), content = content)
    }
}

/*
 * Builds a Compose FontFamily for display text that contains only the bold SpaceGrotesk font
 * resource.
 */
package com.dalbenia.mobile.designsystem

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.space_grotesk_bold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/**
 * Remembers the SpaceGrotesk display FontFamily loaded from composeResources.
 */
@Composable
fun rememberDisplayFontFamily(): FontFamily {
    val bold = org.jetbrains.compose.resources.Font(
        Res.font.space_grotesk_bold,
        FontWeight.Bold,
    )
    // Keying on bold means the FontFamily is rebuilt only when the new bold value is not equal to
    // the one from the previous composition.
    return remember(bold) { FontFamily(bold) }
}

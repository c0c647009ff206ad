/*
 * Draws the Google "G" mark from a drawable resource as a square image, 20 dp on each side unless
 * the caller passes another size.
 */
package com.dalbenia.mobile.designsystem.components

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.google_g
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource

/** Isotipo "G" de Google a partir de un recurso drawable. */
@Composable
fun GoogleLogo(
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
) {
    // The size is chained after the caller's modifier, and the fixed description gives screen
    // readers a label for the image.
    Image(
        painter = painterResource(Res.drawable.google_g),
        contentDescription = "Google",
        modifier = modifier.size(size),
    )
}

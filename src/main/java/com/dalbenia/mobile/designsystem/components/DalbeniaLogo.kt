/*
 * Draws the brand logo drawable at a given height and recolors it with ColorFilter.tint, whose
 * default SrcIn blend keeps the drawable's alpha but replaces its colors with the single tint,
 * which defaults to the theme's brand primary.
 */
package com.dalbenia.mobile.designsystem.components

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.dalbenia_logo
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.Dalbenia
import org.jetbrains.compose.resources.painterResource

/**
 * El logotipo DALBENIA (recurso `dalbenia_logo`), teñido con `tint`. Para mostrarlo
 * todo en blanco pasa `tint = Color.White`.
 */
@Composable
fun DalbeniaLogo(
    modifier: Modifier = Modifier,
    tint: Color = Dalbenia.colors.brandPrimary,
    height: Dp = 30.dp,
) {
    // The caller's modifier comes before height, so a height the caller sets itself takes
    // precedence over the height parameter.
    Image(
        painter = painterResource(Res.drawable.dalbenia_logo),
        contentDescription = "DALBENIA",
        modifier = modifier.height(height),
        colorFilter = ColorFilter.tint(tint),
    )
}

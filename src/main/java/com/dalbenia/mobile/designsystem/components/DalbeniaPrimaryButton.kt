/*
 * Renders a full-width primary button whose look comes from a DalbeniaButtonStyle, which picks its
 * height, corner shape, background brush and label typography. The enabled and loading flags
 * combine into one interactive flag that both switches the background to an inactive color and
 * blocks clicks. While loading, a white spinner replaces the label.
 */
package com.dalbenia.mobile.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.designsystem.DalbeniaSummit

@Composable
fun DalbeniaPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: DalbeniaButtonStyle = DalbeniaButtonStyle.Gradient,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // Loading counts as disabled, so enabled = true with loading = true still ignores taps and
    // takes the inactive background, e.g. surfaceActive for Gradient.
    val interactive = enabled && !loading
    val isPill = style is DalbeniaButtonStyle.SolidPill
    val height = if (isPill) 50.dp else 52.dp
    // For the pill, 999.dp is far beyond half the 50.dp height, so the ends come out fully
    // rounded.
    val shape = RoundedCornerShape(if (isPill) 999.dp else 14.dp)

    val background: Brush = when (style) {
        is DalbeniaButtonStyle.Gradient -> if (interactive) {
            // The second stop uses copy, which keeps brandPrimary's alpha and replaces only its
            // red, green and blue channels with fixed values.
            Brush.linearGradient(
                listOf(
                    Dalbenia.colors.brandPrimary,
                    Dalbenia.colors.brandPrimary.copy(red = 0.45f, green = 0.38f, blue = 0.97f),
                ),
            )
        } else {
            SolidColor(Dalbenia.colors.surfaceActive)
        }
        is DalbeniaButtonStyle.SolidPill -> SolidColor(
            if (interactive) DalbeniaSummit.primaryStrong else DalbeniaSummit.trackBg,
        )
        is DalbeniaButtonStyle.Solid -> SolidColor(
            if (interactive) style.color else style.color.copy(alpha = 0.4f),
        )
    }
    // Only the inactive pill dims its label; Gradient and Solid keep white text and show the
    // inactive state through the background alone.
    val contentColor = if (isPill && !interactive) DalbeniaSummit.textFaint else Color.White

    // clip precedes background and clickable, so the fill and the press indication both stay
    // inside the rounded shape.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape)
            .background(background)
            .clickable(enabled = interactive, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            // The spinner is always white, even on the inactive pill's trackBg background.
            CircularProgressIndicator(
                modifier = Modifier.size(if (isPill) 18.dp else 20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            // Gradient uses the theme's titleSmall made SemiBold, while the pill and Solid use
            // fixed bold sizes of 14.sp and 16.sp.
            when (style) {
                is DalbeniaButtonStyle.Gradient -> Text(
                    text = text,
                    color = contentColor,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                )
                is DalbeniaButtonStyle.SolidPill -> Text(
                    text = text,
                    color = contentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                is DalbeniaButtonStyle.Solid -> Text(
                    text = text,
                    color = contentColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

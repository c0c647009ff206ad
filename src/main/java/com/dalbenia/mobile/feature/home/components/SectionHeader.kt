/*
 * Draws a section title as one Text, styled from the design system's display font and primary text
 * color. The caller's modifier is passed straight through for placement, so every header looks the
 * same and only its text and position change.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily

/** Section label: 23sp bold display font, -0.5sp tracking, textPrimary. */
@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier,
        color = DalbeniaSummit.textPrimary,
        fontSize = 23.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = rememberDisplayFontFamily(),
        letterSpacing = (-0.5).sp,
    )
}

/*
 * Shows the CV greeting as a single Text styled to look like a card, with a light brand-tinted
 * fill and border. Blank text, including whitespace only, emits nothing.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia

/** The greeting written from the CV, in a tinted card. A blank greeting renders nothing. */
@Composable
fun GreetingCard(
    greeting: String,
    modifier: Modifier = Modifier,
) {
    if (greeting.isBlank()) return
    // One shape object is shared by the clip and the border, so their corners line up exactly.
    val shape = RoundedCornerShape(14.dp)
    // Modifier order matters here: clip, then background, then border, then padding. This puts the
    // fill and outline at the outer edge and the padding inside them, around the text.
    Text(
        text = greeting,
        color = Dalbenia.colors.onSurface,
        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp, lineHeight = 20.sp),
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Dalbenia.colors.brandPrimary.copy(alpha = 0.06f))
            .border(1.dp, Dalbenia.colors.brandPrimary.copy(alpha = 0.20f), shape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    )
}

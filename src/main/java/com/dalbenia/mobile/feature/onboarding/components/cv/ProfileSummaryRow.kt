/*
 * Renders a profile summary: an optional bold role title above a row holding a tappable experience
 * pill and a muted niche/sector subtitle. ProfileSummaryRow picks the pill's label and muted state
 * from whether experienceLabel is null, then builds the subtitle from whichever of niche and
 * sector are non-blank. ExperiencePill turns the muted flag into text, fill and border colors, and
 * Caret reuses the text color so the arrow matches the label. Taps on the pill go straight to the
 * caller's onExperienceClick.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia

@Composable
fun ProfileSummaryRow(
    role: String,
    experienceLabel: String?,
    sector: String?,
    niche: String?,
    onExperienceClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A blank role emits no Text at all, so the column shows no empty line and adds no extra
        // 8dp gap above the row.
        if (role.isNotBlank()) {
            Text(
                text = role,
                color = Dalbenia.colors.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 26.sp,
                ),
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only null counts as unset: it shows the fixed prompt in muted style, while an empty
            // string gives an empty, non-muted pill.
            ExperiencePill(
                label = experienceLabel ?: "Selecciona tu experiencia",
                muted = experienceLabel == null,
                onClick = onExperienceClick,
            )
            // Blank parts are dropped before joining, so no separator is left dangling: niche "A"
            // with sector "B" gives "A · B", and a blank sector gives "A". With both missing the
            // result is "" and the Text is skipped.
            val subtitle = listOfNotNull(niche?.takeIf { it.isNotBlank() }, sector?.takeIf { it.isNotBlank() })
                .joinToString(" · ")
            if (subtitle.isNotBlank()) {
                Text(
                    text = subtitle,
                    color = Dalbenia.colors.onSurfaceMuted,
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                )
            }
        }
    }
}

@Composable
private fun ExperiencePill(
    label: String,
    muted: Boolean,
    onClick: () -> Unit,
) {
    // Muted mode switches the text to the muted color and lowers the brand alpha of the fill (0.08
    // to 0.04) and the border (0.35 to 0.15).
    val textColor = if (muted) Dalbenia.colors.onSurfaceMuted else Dalbenia.colors.brandPrimary
    val background = Dalbenia.colors.brandPrimary.copy(alpha = if (muted) 0.04f else 0.08f)
    val borderColor = Dalbenia.colors.brandPrimary.copy(alpha = if (muted) 0.15f else 0.35f)
    // Clip comes before background so the fill is rounded, and clickable before padding so the
    // padded area is also tappable; a 999dp radius exceeds half the pill's height, giving fully
    // round ends.
    val pillModifier = Modifier
        .clip(RoundedCornerShape(999.dp))
        .background(background)
        .border(1.dp, borderColor, RoundedCornerShape(999.dp))
        .clickable(onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 8.dp)
    Row(
        modifier = pillModifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.labelMedium.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
        )
        Caret(color = textColor)
    }
}

@Composable
private fun Caret(color: Color) {
    // The fixed 10dp box gives the caret glyph a constant footprint, centered beside the label.
    Box(
        modifier = Modifier.size(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "▾",
            color = color,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp),
        )
    }
    Spacer(Modifier.height(0.dp))
}

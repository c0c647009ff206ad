/*
 * Renders the CV-inferred skills as tappable chips, each showing a confidence percentage, with a
 * fading panel below that shows the reason for the expanded skill. The caller owns the expansion
 * state: it passes expandedSlug in and receives taps through onToggleExpansion. Each skill's key
 * is its slug, or its name when the slug is null. That one key marks the selected chip and finds
 * the skill whose reason the panel shows. SkillChip holds no state and takes its colors only from
 * the selected flag it is given.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.target_outline
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.domain.model.CvInferredSkill
import org.jetbrains.compose.resources.painterResource
import kotlin.math.roundToInt

/**
 * Displays the skills inferred from the user's CV ("Skills inferidos por IA").
 * Each entry carries the slug/name, confidence, and a short reason.
 *
 * Tapping a chip toggles an inline reason panel below the row, keeping the card
 * compact while still surfacing the justification.
 */
@Composable
fun InferredSkills(
    skills: List<CvInferredSkill>,
    expandedSlug: String?,
    onToggleExpansion: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list renders nothing, not even the section header, so the caller gets no leftover
    // spacing.
    if (skills.isEmpty()) return

    // Skills without a slug are keyed by their name.
    val expandedSkill = expandedSlug?.let { slug -> skills.firstOrNull { (it.slug ?: it.name) == slug } }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Section label
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has a null contentDescription because the text label next to it already
            // names the section.
            Icon(
                painter = painterResource(Res.drawable.target_outline),
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = Dalbenia.colors.brandPrimary.copy(alpha = 0.7f),
            )
            Spacer(Modifier.size(6.dp))
            Text(
                text = "Skills inferidos por IA",
                color = Dalbenia.colors.onSurface,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys are not de-duplicated. If two skills share a slug or name, both chips show as
            // selected and the panel shows the reason of the first match.
            skills.forEach { skill ->
                val slug = skill.slug ?: skill.name
                SkillChip(
                    label = skill.name,
                    percent = (skill.confidence * 100).roundToInt(),
                    selected = expandedSlug == slug,
                    onClick = remember(onToggleExpansion, slug) { { onToggleExpansion(slug) } },
                )
            }
        }

        // Inline reason panel for the expanded chip.
        AnimatedVisibility(
            visible = expandedSkill != null,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // This content lambda can still run while the panel is hiding, when expandedSkill is
            // already null. The null check returns early in that case, which also gives the code
            // below a non-null skill.
            val skill = expandedSkill ?: return@AnimatedVisibility
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Dalbenia.colors.brandPrimary.copy(alpha = 0.05f))
                    .border(
                        width = 1.dp,
                        color = Dalbenia.colors.brandPrimary.copy(alpha = 0.20f),
                        shape = RoundedCornerShape(10.dp),
                    )
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            ) {
                // A reason that is empty or only whitespace is replaced with the generic fallback
                // sentence.
                Text(
                    text = skill.reason.ifBlank { "Inferido del contexto de tu CV." },
                    color = Dalbenia.colors.onSurface,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    ),
                )
            }
        }
    }
}

/**
 * Draws one pill-shaped chip. When selected, the brandPrimary border alpha rises from 0.15 to 0.45
 * and the background alpha rises from 0.04 to 0.10.
 */
@Composable
private fun SkillChip(
    label: String,
    percent: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val borderColor = Dalbenia.colors.brandPrimary.copy(alpha = if (selected) 0.45f else 0.15f)
    val bg = Dalbenia.colors.brandPrimary.copy(alpha = if (selected) 0.10f else 0.04f)
    // The 999dp corner radius is more than half the 34dp height, so the corners clamp into a full
    // pill. Clipping comes before clickable so the press ripple stays inside the pill. Padding
    // comes last, so the 12dp horizontal inset is part of the clickable area.
    Row(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = Dalbenia.colors.brandPrimary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
        // The spaced separator is built into the string, so a percent of 87 renders as "  ·  87%"
        // right after the label.
        Text(
            text = "  ·  $percent%",
            color = Dalbenia.colors.brandPrimary.copy(alpha = 0.75f),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
        )
    }
}

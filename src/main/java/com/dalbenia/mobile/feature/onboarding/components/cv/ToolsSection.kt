/*
 * Renders an onboarding tools panel as up to three stacked groups of chips. The first group,
 * mastered tools, is always shown; the groups for mentioned names and suggested tools appear only
 * when their lists are non-empty. The composable holds no state of its own. Every change is
 * reported upward through callbacks: removal by slug, mentioned items by plain name and suggested
 * items as the whole CvTool. The caller must pass updated lists back for the chips to change. A
 * shared private header, an empty hint and two chip styles build each group.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.pencil_outline
import solmelia.core.designsystem.generated.resources.sparkles_outline
import solmelia.core.designsystem.generated.resources.x_outline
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.domain.model.CvTool
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Herramientas del onboarding.
 *
 * 3 sub-bloques verticales:
 *  - **Con dominio en…** (mastered): chips con botón X inline para quitar.
 *  - **Metodologías** (mentioned): se muestra solo si hay elementos.
 *    Tap → promueve al set mastered.
 *  - **Alto potencial en…** (suggested): se muestra solo si hay elementos.
 *    Tap → promueve al set mastered.
 *
 * "Editar" llama a `onOpenEditor`.
 */
@Composable
fun ToolsSection(
    mastered: List<CvTool>,
    mentioned: List<String>,
    suggested: List<CvTool>,
    onOpenEditor: () -> Unit,
    onRemoveMastered: (slug: String) -> Unit,
    onPromoteMentioned: (name: String) -> Unit,
    onPromoteSuggested: (CvTool) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer column spaces the groups 20.dp apart, and a hidden group emits nothing, so it
    // leaves no empty gap.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // ── Con dominio en… ────────────────────────────────
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only this header passes both trailingLabel and onTrailingClick, so it is the only
            // one that shows the "Editar" action.
            SectionHeader(
                label = "Con dominio en…",
                trailingLabel = "Editar",
                trailingIconRes = Res.drawable.pencil_outline,
                onTrailingClick = onOpenEditor,
            )
            // With an empty list the header still shows, and a hint replaces the chips, pointing
            // the user to the edit action.
            if (mastered.isEmpty()) {
                EmptyHint(text = "Toca \"Editar\" para añadir las que dominas.")
            } else {
                // FlowRow wraps chips onto a new line once the width is used up, with 8.dp between
                // chips on a line and 8.dp between lines.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each removal lambda captures its own tool's slug, so a tap reports that
                    // exact tool even when two tools share a display name.
                    mastered.forEach { tool ->
                        MasteredChip(
                            name = tool.name,
                            onRemove = { onRemoveMastered(tool.slug) },
                        )
                    }
                }
            }
        }

        // ── Metodologías ───────────────────────────────────
        if (mentioned.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionHeader(
                    label = "Metodologías",
                    subText = "tap para promover a dominio",
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Mentioned entries are plain strings, so the name itself is what the promote
                    // callback receives; the up-arrow glyph tells these chips apart from suggested
                    // ones.
                    mentioned.forEach { name ->
                        PromoteChip(name = name, glyph = "↑", onClick = { onPromoteMentioned(name) })
                    }
                }
            }
        }

        // ── Alto potencial en… ─────────────────────────────
        if (suggested.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This is the only header given a leading icon.
                SectionHeader(
                    label = "Alto potencial en…",
                    iconRes = Res.drawable.sparkles_outline,
                    subText = "tap para añadir a dominio",
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Suggested chips hand back the whole CvTool, while mastered removal passes
                    // only the slug.
                    suggested.forEach { tool ->
                        PromoteChip(
                            name = tool.name,
                            glyph = "+",
                            onClick = { onPromoteSuggested(tool) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out an optional leading icon, a title, optional muted sub-text and an optional trailing
 * action in one row. Each optional part adds its own spacer only when present, so absent parts
 * leave no stray gaps.
 */
@Composable
private fun SectionHeader(
    label: String,
    iconRes: DrawableResource? = null,
    subText: String? = null,
    trailingLabel: String? = null,
    trailingIconRes: DrawableResource? = null,
    onTrailingClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (iconRes != null) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Dalbenia.colors.brandPrimary.copy(alpha = 0.7f),
            )
            Spacer(Modifier.size(6.dp))
        }
        Text(
            text = label,
            color = Dalbenia.colors.onSurface,
            style = MaterialTheme.typography.titleSmall.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
        if (subText != null) {
            Spacer(Modifier.size(8.dp))
            Text(
                text = subText,
                color = Dalbenia.colors.onSurfaceMuted,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
            )
        }
        // The trailing action is only shown when it has both a label and a handler.
        if (trailingLabel != null && onTrailingClick != null) {
            // The weighted spacer takes all leftover width and pushes the action to the row's end;
            // without it the action would sit right after the title.
            Spacer(Modifier.weight(1f))
            // Clip comes before clickable so the ripple follows the 8.dp rounded corners. Padding
            // comes after clickable so the padded area is part of the tap target.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onTrailingClick)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The trailing icon is optional even when the action is shown; without it only the
                // label is drawn.
                if (trailingIconRes != null) {
                    Icon(
                        painter = painterResource(trailingIconRes),
                        contentDescription = null,
                        modifier = Modifier.size(13.dp),
                        tint = Dalbenia.colors.brandPrimary,
                    )
                    Spacer(Modifier.size(4.dp))
                }
                Text(
                    text = trailingLabel,
                    color = Dalbenia.colors.brandPrimary,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
            }
        }
    }
}

/**
 * Draws muted 12.sp text for placeholder messages, used when the mastered list is empty.
 */
@Composable
private fun EmptyHint(text: String) {
    Text(
        text = text,
        color = Dalbenia.colors.onSurfaceMuted,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
    )
}

/**
 * A pill that is not tappable as a whole: only its 20.dp close button calls onRemove, so taps on
 * the name do nothing.
 */
@Composable
private fun MasteredChip(name: String, onRemove: () -> Unit) {
    val ac = Dalbenia.colors
    // A 999.dp corner radius exceeds half the 36.dp height, so both ends render as full
    // semicircles. End padding is 8.dp rather than 12.dp to leave room for the close button.
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(999.dp))
            .border(1.dp, ac.brandPrimary.copy(alpha = 0.4f), RoundedCornerShape(999.dp))
            .padding(start = 12.dp, end = 8.dp, top = 0.dp, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = name,
            color = ac.onSurface,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
        Spacer(Modifier.size(6.dp))
        // Clip before clickable makes the ripple circular, and the 11.dp icon sits centered in a
        // larger 20.dp touch target.
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(RoundedCornerShape(999.dp))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) {
            // This icon carries a content description, unlike the other icons here, because it is
            // the only control with no visible text.
            Icon(
                painter = painterResource(Res.drawable.x_outline),
                contentDescription = "Quitar",
                modifier = Modifier.size(11.dp),
                tint = ac.onSurfaceMuted,
            )
        }
    }
}

/**
 * Tappable over its whole surface and tinted with a faint fill, which sets it apart from the
 * outline-only mastered chips.
 */
@Composable
private fun PromoteChip(name: String, glyph: String, onClick: () -> Unit) {
    val ac = Dalbenia.colors
    // Background is drawn inside the clip, and clickable sits before padding so the full chip, not
    // just the text, takes taps. spacedBy(6.dp) puts the gap between glyph and name.
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(ac.brandPrimary.copy(alpha = 0.05f))
            .border(1.dp, ac.brandPrimary.copy(alpha = 0.2f), RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The caller supplies the glyph, an up arrow for mentioned items and a plus for suggested
        // ones. It is drawn bold at 14.sp, one size above the name.
        Text(
            text = glyph,
            color = ac.brandPrimary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
        Text(
            text = name,
            color = ac.brandPrimary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

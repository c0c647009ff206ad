/*
 * Defines the fixed set of CV objectives and the card that renders one of them as a selectable
 * row. ObjectiveOption keeps no selection state, so the caller must pass the new selected flag
 * back before the card's look changes. That flag drives every visual difference: the border and
 * fill tint, the title colour, IconTile's colours and an animated accent bar on the trailing edge.
 */
package com.dalbenia.mobile.feature.onboarding.components.cv

import solmelia.core.designsystem.generated.resources.Res
import solmelia.core.designsystem.generated.resources.arrow_right_outline
import solmelia.core.designsystem.generated.resources.check_outline
import solmelia.core.designsystem.generated.resources.sparkles_outline
import solmelia.core.designsystem.generated.resources.target_outline
import solmelia.core.designsystem.generated.resources.zap_outline
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.Dalbenia
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Five entries, each pairing a string id with the label, description and outline icon that
 * ObjectiveOption shows.
 */
internal val CvObjectives = listOf(
    CvObjective(
        id = "grow-role",
        label = "Crecer en mi rol actual",
        description = "Profundizar mis skills y avanzar profesionalmente",
        iconRes = Res.drawable.zap_outline,
    ),
    CvObjective(
        id = "first-job",
        label = "Conseguir un nuevo empleo",
        description = "Prepararme para otras oportunidades laborales",
        iconRes = Res.drawable.target_outline,
    ),
    CvObjective(
        id = "change-specialty",
        label = "Cambiar de especialidad",
        description = "Transicionar a un nuevo rol o área",
        iconRes = Res.drawable.arrow_right_outline,
    ),
    CvObjective(
        id = "certify",
        label = "Certificar lo que ya sé",
        description = "Validar conocimientos con evaluaciones",
        iconRes = Res.drawable.check_outline,
    ),
    CvObjective(
        id = "explore",
        label = "Explorar nuevas tecnologías",
        description = "Descubrir herramientas sin objetivo fijo",
        iconRes = Res.drawable.sparkles_outline,
    ),
)

@Composable
internal fun ObjectiveOption(
    objective: CvObjective,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A selected card uses the brand colour faintly, at 45% alpha for the border and 6% for the
    // fill, so it reads as tinted rather than solid; an unselected card uses the neutral border
    // and surface colours.
    val borderColor = if (selected) Dalbenia.colors.brandPrimary.copy(alpha = 0.45f) else Dalbenia.colors.border
    val backgroundColor = if (selected) Dalbenia.colors.brandPrimary.copy(alpha = 0.06f) else Dalbenia.colors.surface
    // Animates to 1 when selected and to 0 when not. A damping ratio of 0.75 is below 1, so the
    // spring overshoots slightly before settling and briefly stretches the bar past full height.
    val barScale by animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.75f),
        label = "objective-bar",
    )

    // Modifier order matters here. Clip comes before background and clickable, so the fill and the
    // press indication follow the 14dp corners. Padding comes last, so the whole card, padding
    // included, is the click target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn()
            .clip(RoundedCornerShape(14.dp))
            .background(backgroundColor)
            .border(width = 1.dp, color = borderColor, shape = RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconTile(resource = objective.iconRes, selected = selected)
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1 gives the text all the width left after the 40dp tile, the 12dp spacer and the
        // 11dp bar slot, so a long description wraps instead of pushing the bar out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = objective.label,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                color = if (selected) Dalbenia.colors.brandPrimary else Dalbenia.colors.onSurface,
            )
            Text(
                text = objective.description,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp, lineHeight = 16.sp),
                color = Dalbenia.colors.onSurfaceMuted,
            )
        }
        // The bar always takes its 3 by 28dp slot, and only its drawing is scaled vertically about
        // its centre. Toggling selection therefore never shifts the layout, and at scale 0 the bar
        // is invisible. The 999dp radius rounds both ends fully.
        Box(
            modifier = Modifier
                .padding(start = 8.dp)
                .width(3.dp)
                .height(28.dp)
                .graphicsLayer { scaleY = barScale }
                .clip(RoundedCornerShape(999.dp))
                .background(Dalbenia.colors.brandPrimary),
        )
    }
}

@Composable
private fun IconTile(resource: DrawableResource, selected: Boolean) {
    // Selection swaps the colours: an unselected tile shows a brand-coloured icon on a 10% brand
    // tint, and a selected tile shows the on-brand colour on solid brand.
    val iconTint = if (selected) Dalbenia.colors.onBrand else Dalbenia.colors.brandPrimary
    val backgroundColor =
        if (selected) Dalbenia.colors.brandPrimary else Dalbenia.colors.brandPrimary.copy(alpha = 0.10f)

    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // A null content description marks the icon as decorative, since the label text beside it
        // carries the meaning.
        Icon(
            painter = painterResource(resource),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = iconTint,
        )
    }
}

// Leaves the modifier unchanged; no minimum height is applied.
private fun Modifier.heightIn(): Modifier = this

/*
 * Draws one SummitBlock as a tappable card. It has a header with an icon tile or route badge and
 * the title, an optional description, an animated progress bar, and a footer with module counts
 * and either a percentage or a completed badge. Colours, border, shadow and icons are picked from
 * two flags worked out up front: done comes from the block, and current is active unless the block
 * is already done. Every size is multiplied by the LocalUiScale factor u, so the whole card scales
 * together. The progress bar fills from zero after first composition, and the current card's
 * shadow pulses with a sine of the sheen phase.
 */
package com.dalbenia.mobile.feature.home.components.ruta

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.LocalUiScale
import com.dalbenia.mobile.domain.model.SummitBlock
import com.dalbenia.mobile.feature.home.components.pressScale
import com.dalbenia.mobile.feature.home.components.rememberSheenPhase

import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.ChevronRight
import compose.icons.tablericons.CircleCheck
import compose.icons.tablericons.PlayerPlay

import kotlin.math.PI
import kotlin.math.sin

import org.jetbrains.compose.resources.painterResource

/**
 * The shadow, clip and border modifiers all use this shape, so all three follow the same rounded
 * outline.
 */
private val CardShape = RoundedCornerShape(20.dp)
/**
 * Used only for the plain icon tile, not for the route badge.
 */
private val TileShape = RoundedCornerShape(12.dp)

/** Module card. `routeStyle` adds the round route icon + chevron. */
@Composable
fun ClusterCard(
    block: SummitBlock,
    active: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    routeStyle: Boolean = false,
) {
    val u = LocalUiScale.current
    val done = block.isDone
    // A finished block is never treated as current, so it gets no pulse even when active is true.
    val current = active && !done
    // These are base spacings before scaling; with u = 1.2 the card padding becomes 24dp and the
    // header gap about 15.6dp.
    val pad = 20f * u
    val gap = 13f * u

    // Only the active card gets the looping glow.
    val appeared = remember { mutableStateOf(false) }
    // Runs once after the first composition. Flipping the flag moves the animation target from 0
    // to the real fraction, which makes the bar sweep in instead of appearing already filled.
    LaunchedEffect(Unit) { appeared.value = true }
    // Fill animation for the progress bar — sweeps from 0 to target width.
    val animatedProgress by animateFloatAsState(
        targetValue = if (appeared.value) block.progress / 100f else 0f,
        animationSpec = tween(800, delayMillis = 220, easing = FastOutSlowInEasing),
        label = "progress",
    )

    val sheen by rememberSheenPhase(2600f)
    // Maps the sine of the phase from -1..1 into 0..1, one full cycle per unit of phase. At phase
    // 0.25 pulse is 1, at 0.75 it is 0, and any card that is not current stays at 0.
    val pulse = if (current) ((sin(sheen * 2f * PI).toFloat() + 1f) / 2f) else 0f
    // The same source feeds pressScale and clickable, so the press scaling follows the card's real
    // touch state while the default indication is turned off.
    val interaction = remember { MutableInteractionSource() }

    // done is checked first, so a finished card keeps its finished border whatever active says.
    val borderColor = when {
        done -> Done.border
        current -> DalbeniaSummit.primary
        else -> DalbeniaSummit.border
    }
    val borderWidth = 1.5.dp
    // The current card's shadow swings between 12dp at pulse 0 and 18dp at pulse 1. Finished cards
    // sit at a fixed 14dp and all others at 2dp.
    val elevation = when {
        current -> (12.dp + 6.dp * pulse)
        done -> 14.dp
        else -> 2.dp
    }
    // The shadow is coloured for the current and finished states; other cards keep a black shadow.
    val glow = when {
        current -> DalbeniaSummit.primary.copy(alpha = 0.9f)
        done -> Done.bar
        else -> Color.Black
    }

    val tileBg = if (done) Done.tile else DalbeniaSummit.primary.copy(alpha = 0.1f)
    val iconTint = if (done) Done.accent else DalbeniaSummit.primary
    val titleColor = if (done) Done.title else DalbeniaSummit.textPrimary
    val descColor = if (done) Done.desc else DalbeniaSummit.textSecondary
    val metaColor = if (done) Done.title else DalbeniaSummit.textSecondary
    val trackColor = if (done) Done.track else DalbeniaSummit.primary.copy(alpha = 0.12f)
    val barColor = if (done) Done.bar else DalbeniaSummit.primary

    // Finished cards get a vertical gradient built from Done.gradient, and all others get the flat
    // surface colour.
    val bg = when {
        done -> Modifier.background(Brush.verticalGradient(Done.gradient))
        else -> Modifier.background(DalbeniaSummit.surface)
    }

    // Modifier order matters here. The shadow is drawn before clip so it is not cut off, clip
    // comes before background and border so both follow the rounded shape, and padding comes last
    // so the whole card, padding included, stays clickable.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .pressScale(interaction)
            .shadow(elevation = elevation, shape = CardShape, ambientColor = glow, spotColor = glow)
            .clip(CardShape)
            .then(bg)
            .border(borderWidth, borderColor, CardShape)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            )
            .padding(pad.dp),
    ) {
        // ── Header row ─────────────────────────────────────────────────
        Row(verticalAlignment = if (routeStyle) Alignment.CenterVertically else Alignment.Top) {
            // Route style shows a circular badge whose colour and image both come from
            // rutaVisualFor, looked up by the block title.
            if (routeStyle) {
                Box(
                    modifier = Modifier
                        .size(44f.dp * u)
                        .clip(CircleShape)
                        .background(rutaVisualFor(block.title).color),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(rutaVisualFor(block.title).icon),
                        contentDescription = null,
                        modifier = Modifier.size(24f.dp * u),
                    )
                }
            } else {
                // Without route style, a rounded tile shows a check for finished blocks and a play
                // icon otherwise.
                Box(
                    modifier = Modifier
                        .size(42f.dp * u)
                        .clip(TileShape)
                        .background(tileBg),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = if (done) TablerIcons.Check else TablerIcons.PlayerPlay,
                        contentDescription = null,
                        modifier = Modifier.size(21f.dp * u),
                        tint = iconTint,
                    )
                }
            }
            Spacer(Modifier.width(gap.dp))
            // weight(1f) gives the title all the width left after the icon and spacer, so long
            // titles wrap and the chevron stays at the end.
            Text(
                block.title,
                modifier = Modifier.weight(1f),
                color = titleColor,
                fontSize = (18.5f * u).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = (23f * u).sp,
                letterSpacing = (-0.3f).sp,
            )
            if (routeStyle) {
                Spacer(Modifier.width(10f.dp * u))
                Icon(
                    imageVector = TablerIcons.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(22f.dp * u),
                    tint = if (done) Done.accent else DalbeniaSummit.textSecondary,
                )
            }
        }

        // The description and its top gap are skipped when the text is empty or only whitespace.
        if (block.description.isNotBlank()) {
            Text(
                block.description,
                modifier = Modifier.padding(top = gap.dp),
                color = descColor,
                fontSize = (14.5f * u).sp,
                lineHeight = (21f * u).sp,
            )
        }

        // ── Progress ───────────────────────────────────────────────────
        val barH = 8f * u
        // The track spans the full width. The 999dp radius is larger than half the bar height, so
        // both track and fill get fully rounded ends.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18f.dp * u)
                .height(barH.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(trackColor),
            contentAlignment = Alignment.TopStart,
        ) {
            // The fill width is the animated fraction of the track; a progress of 45 ends at 0.45
            // of the width.
            Box(
                modifier = Modifier
                    .fillMaxWidth(animatedProgress)
                    .height(barH.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(barColor),
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12f.dp * u),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows completed over total, for example 3/8, with the unit word chosen by
            // routeStyle.
            Text(
                "${block.completedModules}/${block.totalModules} ${if (routeStyle) "Cursos" else "módulos"}",
                color = metaColor, fontSize = (13.5f * u).sp,
            )
            // Finished blocks show a check badge in place of the percentage.
            if (done) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Icon(TablerIcons.CircleCheck, null, Modifier.size(16f.dp * u), tint = Done.accent)
                    Text(
                        "Completado",
                        color = Done.accent, fontSize = (13.5f * u).sp, fontWeight = FontWeight.Bold,
                    )
                }
            } else {
                // Shows the raw progress value rather than the animated one, so the number is
                // already final while the bar is still filling.
                Text(
                    "${block.progress}%",
                    color = DalbeniaSummit.primary, fontSize = (14f * u).sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

package com.dalbenia.mobile.feature.home.components.loading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.components.rememberSheenPhase

private val SkeletonBase = Color(0xFFE7E5F1)
private val SkeletonHighlight = Color(0xFFF7F6FC)

/** Sheen phase published to descendant shimmer boxes; null when no [ProvideShimmer] is above. */
val LocalShimmerPhase: ProvidableCompositionLocal<State<Float>?> = compositionLocalOf { null }

/**
 * Wraps [content] so every [ShimmerBox] beneath it sweeps its highlight in lockstep,
 * all driven by one shared sheen phase.
 */
@Composable
fun ProvideShimmer(content: @Composable () -> Unit) {
    val phase = rememberSheenPhase(1300f)
    // One State object is shared, so every box below reads the same value and the sweeps stay
    // aligned.
    CompositionLocalProvider(LocalShimmerPhase provides phase, content)
}

/** Solid base fill plus an optional highlight sweep driven by [LocalShimmerPhase]. */
@Composable
fun Modifier.shimmer(): Modifier {
    val phaseState = LocalShimmerPhase.current
    // Phase is read inside the draw lambda, not during composition, so each phase change only
    // redraws. The lambda is rebuilt only if a different State is provided.
    val onDraw: DrawScope.() -> Unit = remember(phaseState) {
        {
            // Base fill is always drawn, so without a provider the box stays a static placeholder.
            drawRect(SkeletonBase)
            if (phaseState != null) {
                val width = size.width
                // Band is 55% of the width. With width 100 the band is 55, so a phase of 0 gives
                // start -55, end 0 (just off the left edge) and a phase of 1 gives start 100, end
                // 155 (just off the right edge).
                val bandWidth = width * 0.55f
                // Sweep a horizontal highlight band left→right across the box.
                val start = (phaseState.value * (width + bandWidth)) - bandWidth
                val end = start + bandWidth
                drawRect(
                    brush = Brush.linearGradient(
                        colors = listOf(Color.Transparent, SkeletonHighlight, Color.Transparent),
                        start = Offset(start, 0f),
                        end = Offset(end, 0f),
                    ),
                )
            }
        }
    }
    return drawBehind(onDraw)
}

/** A rounded skeleton rectangle. Size it with [modifier]. */
@Composable
fun ShimmerBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    // Clip comes before shimmer so the drawn fill and band follow the rounded shape.
    Box(
        modifier = modifier
            .clip(shape)
            .shimmer(),
    )
}

/** A card-shaped skeleton container styled like [summitCard], holding placeholder rows. */
@Composable
fun SkeletonCard(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(20.dp),
    padding: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Padding is applied after summitCard, so it insets the rows inside the card styling.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .summitCard(shape = shape)
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

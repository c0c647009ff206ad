/*
 * Draws loading placeholders for option grids. Both public functions choose a shape, a pill or a
 * card with 16 dp corners, and hand off to one private grid. That grid splits the item indices
 * into rows of `columns`, gives every cell equal weight and fades all cells with one shared
 * infinite alpha animation, so they pulse in step.
 */
package com.dalbenia.mobile.feature.onboarding.components.quick

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.Dalbenia

/** Pulsing pill placeholders, [columns] a row, shown while chip options load. */
@Composable
fun SkeletonChipGrid(count: Int, columns: Int, itemHeight: Dp, modifier: Modifier = Modifier) =
    SkeletonGrid(count, columns, itemHeight, CircleShape, modifier)

/** Pulsing card placeholders, [columns] a row, shown while card options load. */
@Composable
fun SkeletonCardGrid(count: Int, columns: Int, itemHeight: Dp, modifier: Modifier = Modifier) =
    SkeletonGrid(count, columns, itemHeight, RoundedCornerShape(16.dp), modifier)

/**
 * Lays out `count` cells in rows of `columns`. `columns` must be at least 1, because `chunked`
 * rejects zero or negative sizes. A `count` of 0 yields no rows and an empty column.
 */
@Composable
private fun SkeletonGrid(count: Int, columns: Int, itemHeight: Dp, shape: Shape, modifier: Modifier) {
    // One transition drives every cell of the grid. Alpha runs from 0.45 to 1 in 700 ms and back,
    // so a full pulse takes 1.4 s and a cell never fades below 45 percent.
    val pulse by rememberInfiniteTransition(label = "skeleton")
        .animateFloat(0.45f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "skeleton-alpha")
    // Rows come from chunking the indices. For example, `count` 7 with `columns` 3 gives rows of
    // sizes 3, 3 and 1. The last row still lays out 3 weighted cells, two of them fully
    // transparent.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        (0 until count).chunked(columns).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // A short last row keeps its cells' width by leaving the rest of the row empty.
                repeat(columns) { i ->
                    Box(
                        Modifier
                            .weight(1f)
                            .height(itemHeight)
                            .alpha(if (i < row.size) pulse else 0f)
                            .clip(shape)
                            .background(Dalbenia.colors.surfaceActive),
                    )
                }
            }
        }
    }
}

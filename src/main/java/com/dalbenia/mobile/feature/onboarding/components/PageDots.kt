/*
 * Draws a row of page dots in which the dot at activeIndex animates wider and takes the brand
 * colour, while the others shrink back to dimmed circles. Tapping any dot reports its index
 * through onSelect.
 */
package com.dalbenia.mobile.feature.onboarding.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dalbenia.mobile.designsystem.Dalbenia

/**
 * 页码圆点指示器。激活项拉宽 + brandPrimary 色,未激活是 onSurface@0.2 圆点。
 * 点击某个圆点时以其页索引调用 onSelect。
 */
@Composable
fun PageDots(
    pageCount: Int,
    activeIndex: Int,
    modifier: Modifier = Modifier,
    onSelect: (Int) -> Unit = {},
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // If pageCount is zero or negative, no dots are drawn; an activeIndex outside 0 until
        // pageCount leaves every dot inactive.
        repeat(pageCount) { i ->
            val active = i == activeIndex
            // The width animates over 300 ms, so switching pages shrinks the old dot from 24 to 6
            // dp while the new one grows from 6 to 24 dp.
            val w by animateDpAsState(
                targetValue = if (active) 24.dp else 6.dp,
                animationSpec = tween(300),
                label = "dot-width-$i",
            )
            // The per-index label keeps each dot's colour animation distinguishable in tooling.
            val color by animateColorAsState(
                targetValue = if (active) Dalbenia.colors.brandPrimary else Dalbenia.colors.onSurface.copy(alpha = 0.2f),
                animationSpec = tween(300),
                label = "dot-color-$i",
            )
            // The clip comes before the background, so the fill takes the rounded shape; with the
            // height fixed at 6 dp, an inactive dot is a circle and the active one a pill.
            Box(
                modifier = Modifier
                    .height(6.dp)
                    .width(w)
                    .clip(CircleShape)
                    .background(color)
                    .clickable { onSelect(i) },
            )
        }
    }
}

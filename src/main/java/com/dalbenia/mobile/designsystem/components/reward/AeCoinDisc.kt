/*
 * Draws a round coin badge whose diameter comes from one size value, filled with a gradient from
 * the palette's Coin2 to Coin colours, ringed by a soft border, with a single glyph centred
 * inside.
 */
package com.dalbenia.mobile.designsystem.components.reward

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.AeCoinPalette

/**
 * The size drives both the disc diameter and the glyph height, so callers only pass size; the
 * default 34.dp gives a 17.sp glyph.
 */
@Composable
fun AeCoinDisc(
    modifier: Modifier = Modifier,
    size: Dp = 34.dp,
) {
    // Clip comes before background so the gradient fills only the circle; the border takes its own
    // CircleShape because clip does not shape it.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(
                brush = Brush.linearGradient(
                    listOf(AeCoinPalette.Coin2, AeCoinPalette.Coin),
                ),
            )
            .border(1.dp, AeCoinPalette.CoinSoft.copy(alpha = 0.6f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Half the dp value is reused as sp, so the glyph grows with the user's font scale while
        // the disc does not.
        Text(
            text = "Æ",
            color = AeCoinPalette.CoinInk,
            style = TextStyle(
                fontSize = (size.value * 0.5f).sp,
                fontWeight = FontWeight.ExtraBold,
            ),
        )
    }
}

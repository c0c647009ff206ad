/*
 * Draws a round badge with a bold white check centred on it. The fill is the Summit palette's
 * success colour, so it stays fixed whatever theme is provided.
 */
package com.dalbenia.mobile.designsystem.components.reward

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit

/** Success counterpart of [AeCoinDisc]: a white check on a green disc. */
@Composable
fun SuccessDisc(
    modifier: Modifier = Modifier,
    size: Dp = 34.dp,
) {
    // Clipping to a circle before the background makes the fill round.
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(DalbeniaSummit.success),
        contentAlignment = Alignment.Center,
    ) {
        // The check is half the disc's dp value in sp: 17 sp at the default 34 dp and 24 sp at 48
        // dp.
        Text(text = "✓", color = Color.White, fontSize = (size.value * 0.5f).sp, fontWeight = FontWeight.ExtraBold)
    }
}

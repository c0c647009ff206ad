/*
 * Draws one rounded, clickable segment whose fill and text colour swap with active. The pill keeps
 * no selection state: the caller picks the active one and sets its width through modifier.
 */
package com.dalbenia.mobile.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit

/** One option of a segmented control: filled in the primary colour when [active]. */
@Composable
fun SegmentPill(label: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clip comes before background and clickable, so both the fill and the ripple follow the 10 dp
    // corners. Padding comes last, inside the touch area, and only adds vertical space.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (active) DalbeniaSummit.primary else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (active) Color.White else DalbeniaSummit.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

package com.dalbenia.mobile.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.components.reward.AeCoinDisc

import compose.icons.TablerIcons
import compose.icons.tablericons.Flame

/** Round stat chip: [icon] then [value], on [background] in [contentColor]. */
@Composable
fun StatPill(
    value: String,
    background: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(background)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Text(value, color = contentColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** The AECoin, sized by [modifier]. */
@Composable
fun AeCoinGlyph(modifier: Modifier = Modifier) {
    AeCoinDisc(modifier)
}

/** The streak flame in the streak ink, sized by [modifier]. */
@Composable
fun StreakFlameGlyph(modifier: Modifier = Modifier) {
    Icon(TablerIcons.Flame, contentDescription = null, modifier = modifier, tint = StreakInk)
}

/*
 * Draws one home-feed activity as a clickable card. The item's kind picks an icon tile's icon and
 * colours. The item's date and title are stacked next to the tile, and a "Nuevo" pill is added
 * when the item is flagged new.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.state.ActivityItem
import com.dalbenia.mobile.feature.home.state.ActivityKind

import compose.icons.TablerIcons
import compose.icons.tablericons.Award
import compose.icons.tablericons.Book
import compose.icons.tablericons.CalendarEvent

private val ActivityCardShape = RoundedCornerShape(18.dp)
private val ActivityTileShape = RoundedCornerShape(12.dp)
/**
 * A 999dp corner radius is larger than half of any realistic height, so both ends become fully
 * rounded and the shape reads as a pill.
 */
private val PillShapeActivity = RoundedCornerShape(999.dp)

// Icon plus strong tint and soft tile background for each activity kind
private data class KindStyle(val icon: ImageVector, val tint: Color, val container: Color)

/**
 * This `when` is used as a value, so it must cover every ActivityKind. Adding a new kind fails to
 * compile until a branch is added here. Capsule takes its colours from the design system, while
 * Skill and Event use fixed colour literals.
 */
private fun styleFor(kind: ActivityKind): KindStyle = when (kind) {
    ActivityKind.Skill -> KindStyle(TablerIcons.Award, Color(0xFFD6409F), Color(0xFFFBE9F5))
    ActivityKind.Event -> KindStyle(TablerIcons.CalendarEvent, Color(0xFF3B82F6), Color(0xFFE8F0FE))
    ActivityKind.Capsule -> KindStyle(TablerIcons.Book, DalbeniaSummit.success, DalbeniaSummit.successSoft)
}

@Composable
fun ActivityItemRow(item: ActivityItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val style = styleFor(item.kind)
    // Padding is applied after clickable, so the 14dp inset is part of the touch target rather
    // than a dead border.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .summitCard(shape = ActivityCardShape)
            .clickable(onClick = onClick)
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tile is clipped before its background is drawn, so the soft fill follows the 12dp
        // rounded corners.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(ActivityTileShape)
                .background(style.container),
            contentAlignment = Alignment.Center
        ) {
            // With a null content description, accessibility services skip the icon and rely on
            // the text beside it.
            Icon(style.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = style.tint)
        }
        Spacer(Modifier.width(12.dp))
        // The weight makes the text column fill whatever width the tile and optional pill leave,
        // so long titles wrap instead of pushing the pill out.
        Column(modifier = Modifier.weight(1f)) {
            Text(item.date, color = DalbeniaSummit.textFaint, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            Spacer(Modifier.size(3.dp))
            Text(item.title, color = DalbeniaSummit.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium, lineHeight = 19.sp)
        }
        if (item.isNew) {
            // The spacer sits inside the condition, so rows that are not new end without a
            // trailing gap.
            Spacer(Modifier.width(8.dp))
            // Clip, then background, then padding: the pill colour covers the padding around the
            // label.
            Text(
                "Nuevo",
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                color = DalbeniaSummit.primaryInk,
                modifier = Modifier
                    .clip(PillShapeActivity)
                    .background(DalbeniaSummit.primarySoft)
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            )
        }
    }
}

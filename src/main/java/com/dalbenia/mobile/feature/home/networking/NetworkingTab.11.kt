package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.domain.model.NetworkingTag
import com.dalbenia.mobile.feature.home.components.StatPill
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer
import com.dalbenia.mobile.feature.home.components.loading.SkeletonCard

/**
 * A 999.dp radius is clamped to half the chip's height, so the ends stay fully round at any height
 * or font size.
 */
private val Chip = RoundedCornerShape(999.dp)
private val Card18 = RoundedCornerShape(18.dp)

@Composable
private fun CountPill(text: String) {
    StatPill(
        text = text,
        background = DalbeniaSummit.primarySoft,
        foreground = DalbeniaSummit.primaryInk,
    ) { }
}

@Composable
private fun TagChip(label: String, on: Boolean) {
    Text(
        text = label,
        modifier = Modifier
            .clip(Chip)
            .background(if (on) DalbeniaSummit.primaryStrong else DalbeniaSummit.primarySoft)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = if (on) Color.White else DalbeniaSummit.primaryInk,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/**
 * Tags are matched by key, not label. A key missing from the catalog is shown capitalized, so
 * "design" reads "Design". An empty list draws nothing.
 */
@Composable
private fun TagChips(
    tags: List<String>,
    catalog: List<NetworkingTag> = emptyList(),
    highlight: Set<String> = emptySet(),
    horizontal: Boolean = false,
) {
    /** Label for a tag key from the catalog, or the key with its first letter capitalized. */
    fun labelFor(key: String): String =
        catalog.firstOrNull { it.key == key }?.label
            ?: key.replaceFirstChar { it.uppercase() }

    // Horizontal mode scrolls on one line; otherwise chips wrap across the full width.
    if (horizontal) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Highlighting tests the raw key, so the highlight set must hold keys, not labels.
            items(tags.size) { TagChip(label = labelFor(tags[it]), on = tags[it] in highlight) }
        }
    } else {
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            tags.forEach { TagChip(label = labelFor(it), on = it in highlight) }
        }
    }
}

// ─── Skeletons ──────────────────────────────────────────────────────────────
@Composable
private fun SkeletonRow(count: Int = 2) {
    // One shimmer wraps every placeholder card. A count of zero draws no cards.
    ProvideShimmer {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            repeat(count) {
                SkeletonCard(
                    shape = Card18,
                    padding = 15.dp,
                    content = { },
                )
            }
        }
    }
}

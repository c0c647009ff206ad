/*
 * Renders a titled, horizontally scrolling row of speaker cards from a list of Speaker values.
 * SpeakersStrip stacks a section header, a 14dp gap and a LazyRow, and passes each speaker to
 * SpeakerCard. SpeakerCard draws a gradient circle with the initials above the name and role. The
 * circle's colours come from the shared AvatarGradient list at the end of the file. An empty list
 * still shows the header, followed by an empty row.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.SectionHeader
import com.dalbenia.mobile.feature.home.state.Speaker

/** Tira horizontal de ponentes: círculo con iniciales (gradient), nombre y rol. */
@Composable
fun SpeakersStrip(
    speakers: List<Speaker>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        SectionHeader("Ponentes")
        Spacer(Modifier.height(14.dp))
        // LazyRow composes only the cards that are on screen. spacedBy puts 12dp between
        // neighbouring cards, but none before the first card or after the last.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keys must be unique within the list, since LazyRow rejects a repeated key, so the
            // position is part of the key and speakers sharing initials can both be shown.
            itemsIndexed(speakers, key = { index, speaker -> "$index:${speaker.initials}" }) { _, speaker ->
                SpeakerCard(speaker)
            }
        }
    }
}

@Composable
private fun SpeakerCard(speaker: Speaker) {
    // Each card is a fixed 132dp wide whatever the name length, and the 14dp padding leaves 104dp
    // for content. Clipping comes before the background so the surface fill gets rounded corners,
    // and padding comes after it so the inset stays inside the filled area.
    Column(
        modifier = Modifier
            .width(132.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(DalbeniaSummit.surface)
            .padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The circle is clipped before its background is set, so the gradient fills only the
        // circle.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(Brush.linearGradient(AvatarGradient)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = speaker.initials,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Names may wrap to two lines before being ellipsized, so a card with a one-line name is
        // shorter than its neighbours.
        Text(
            text = speaker.name,
            color = DalbeniaSummit.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = speaker.role,
            color = DalbeniaSummit.textSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * linearGradient with no start or end offsets runs from the top-left corner to the bottom-right.
 * The list is built once and shared by every card.
 */
private val AvatarGradient = listOf(DalbeniaSummit.primary, DalbeniaSummit.secondary)

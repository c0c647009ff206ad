/*
 * Renders the event agenda as a row of day tabs above that day's session cards. AgendaSection
 * holds the selected day index as its only state. DayTabs reports taps through onSelect, which
 * changes that index. AnimatedContent then slides and fades to the new day's list. Each card
 * animates in on its own through StaggeredSessionRow, and SessionRow draws it with a badge
 * coloured by trackStyle. Because the index reads days directly and DayTabs divides by days.size,
 * days must be non-empty.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.feature.home.components.SectionHeader
import com.dalbenia.mobile.feature.home.state.AgendaDay
import com.dalbenia.mobile.feature.home.state.AgendaSession
import com.dalbenia.mobile.feature.home.state.Track

private val CardShape = RoundedCornerShape(16.dp)
private val PillShape = RoundedCornerShape(999.dp)

/**
 * Gives each Track its badge label and two colours. The when is used as an expression, so every
 * Track value needs a branch here.
 */
private fun trackStyle(track: Track): TrackStyle = when (track) {
    Track.Keynote -> TrackStyle("Keynote", DalbeniaSummit.primarySoft, DalbeniaSummit.primaryInk)
    Track.Taller -> TrackStyle("Taller", Color(0xFFDFF6FB), Color(0xFF0E7C92))
    Track.Panel -> TrackStyle("Panel", Color(0xFFFFF1E6), Color(0xFFE07A1F))
}

/**
 * Agenda: a segmented daily filter with BOTH a sliding content
 * transition (slides left/right depending on selection direction + fades) AND
 * session rows that stagger in each time a day is selected. The selection pill
 * slides under the active day too.
 */
@Composable
fun AgendaSection(days: List<AgendaDay>, modifier: Modifier = Modifier) {
    // The index starts at 0, so the first day shows on first composition. It survives
    // recomposition through remember.
    var selectedDay by remember { mutableIntStateOf(0) }

    Column(modifier = modifier) {
        SectionHeader("Agenda")
        Spacer(Modifier.height(14.dp))

        DayTabs(
            days = days,
            selected = selectedDay,
            onSelect = { selectedDay = it },
        )
        // The transition below picks its direction by comparing indices. Going from day 0 to day 2
        // gives direction 1: the new list enters from a third of its width to the right over 280
        // ms, and the old one exits a third to the left over 220 ms, fading out in 180 ms. Going
        // back flips both signs.
        Spacer(Modifier.height(14.dp))

        // Sliding content between days.
        AnimatedContent(
            targetState = selectedDay,
            transitionSpec = {
                val direction = if (targetState > initialState) 1 else -1
                (slideInHorizontally(tween(280)) { it * direction / 3 } + fadeIn(tween(280))) togetherWith
                        (slideOutHorizontally(tween(220)) { -it * direction / 3 } + fadeOut(tween(180)))
            },
            label = "agenda-day",
        ) { day ->
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The row index sets each row's delay. The day is passed so each row's visibility
                // state starts over for a new day.
                days[day].sessions.forEachIndexed { i, session ->
                    StaggeredSessionRow(session, day, i)
                }
            }
        }
    }
}

/** Each session row animates in with a small per-index delay whenever the day changes. */
@Composable
private fun StaggeredSessionRow(session: AgendaSession, day: Int, index: Int) {
    // Keying remember on day gives a fresh false for each day. The effect then flips it to true
    // after composition, so progress animates from 0 to 1 instead of starting at 1.
    var visible by remember(day) { mutableStateOf(false) }
    LaunchedEffect(day) { visible = true }

    // The delay grows 60 ms per row and each row runs 320 ms. Row 0 starts at once, while row 3
    // waits 180 ms and finishes at 500 ms.
    val progress by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 320, delayMillis = index * 60, easing = FastOutSlowInEasing),
        label = "session-row",
    )
    Box(
        Modifier.graphicsLayer {
            alpha = progress
            // A row starts transparent and 22 dp to the right; at progress 0.5 it is half faded
            // and 11 dp off. graphicsLayer applies this at draw time, so layout and neighbouring
            // rows do not move.
            translationX = (1f - progress) * 22.dp.toPx()
        },
    ) { SessionRow(session) }
}

/**
 * Draws a rounded track with a sliding highlight under equal-width labels. The highlight is
 * positioned from the selected index as a 0 to 1 fraction, not from measured tab bounds. With
 * three days, selecting day 1 gives 0.5 and day 2 gives 1. A single day gives 0, which avoids
 * dividing by zero.
 */
@Composable
private fun DayTabs(days: List<AgendaDay>, selected: Int, onSelect: (Int) -> Unit) {
    // Indicator offset as a 0..1 fraction across the track, for a smooth slide.
    val fraction by animateFloatAsState(
        targetValue = if (days.size > 1) selected.toFloat() / (days.size - 1) else 0f,
        animationSpec = tween(280, easing = FastOutSlowInEasing),
        label = "tab-indicator",
    )
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .clip(PillShape)
            .background(DalbeniaSummit.trackBg)
            .padding(4.dp),
    ) {
        // maxWidth is the width inside the 4 dp padding. With 300 dp and three days, segWidth is
        // 100 dp, and fraction 0.5 offsets the pill by (300 − 100) × 0.5 = 100 dp, the middle
        // tab's left edge.
        val segWidth = maxWidth / days.size
        // Sliding active pill underneath the labels.
        Box(
            modifier = Modifier
                .offset(x = (maxWidth - segWidth) * fraction)
                .width(segWidth)
                .height(38.dp)
                .clip(PillShape)
                .background(DalbeniaSummit.primaryStrong),
        )
        // Drawn after the pill, so the labels paint over it. Each tab takes weight(1f), matching
        // the equal segWidth that the pill assumes.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            days.forEachIndexed { index, day ->
                DayTab(day = day, active = index == selected, onClick = { onSelect(index) })
            }
        }
    }
}

@Composable
private fun RowScope.DayTab(day: AgendaDay, active: Boolean, onClick: () -> Unit) {
    // The label colour animates with its own default spec, separately from the pill's 280 ms
    // tween.
    val textColor by animateColorAsState(
        targetValue = if (active) Color.White else DalbeniaSummit.textSecondary,
        label = "tab-fg",
    )
    // Passing null indication removes the ripple, so the sliding pill is the only tap feedback.
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .weight(1f)
            .clip(PillShape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .height(38.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // Shows the day label and its date label joined by a middle dot.
        Text(
            text = "${day.label} · ${day.dateLabel}",
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun SessionRow(session: AgendaSession) {
    // Resolved on every composition from the session's track.
    val style = trackStyle(session.track)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(CardShape)
            .background(DalbeniaSummit.surface)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The time chip is sized by its padded text, not by a fixed width.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(DalbeniaSummit.primarySoft)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = session.time,
                color = DalbeniaSummit.primaryInk,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(12.dp))
        // Weighted children are measured after the others, so the title and speaker get whatever
        // width the time chip and badge leave.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = session.title,
                color = DalbeniaSummit.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 18.sp,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = session.speaker,
                color = DalbeniaSummit.textSecondary,
                fontSize = 12.5.sp,
            )
        }
        Spacer(Modifier.width(8.dp))
        // Clip and background come before padding, so the coloured pill surrounds the padded
        // label.
        Text(
            text = style.label,
            color = style.fg,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(PillShape)
                .background(style.bg)
                .padding(horizontal = 10.dp, vertical = 5.dp),
        )
    }
}

/*
 * Builds the home screen's clickable summary card for the next event from an EventCard value. The
 * first row holds an uppercase label and a trailing chevron. Below it sits a calendar tile, the
 * event title and date range, and an optional countdown badge. All colors come from
 * DalbeniaSummit, and the two shapes below give the card and its inner tiles their rounded
 * corners. Eyebrow is public, so the same label style can be used outside this card.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.state.EventCard

import compose.icons.TablerIcons
import compose.icons.tablericons.Calendar
import compose.icons.tablericons.ChevronRight

/**
 * Private to this file and shared across recompositions. The card uses the larger radius, while
 * the calendar tile and the countdown badge both use the smaller one.
 */
private val HomeCardShape = RoundedCornerShape(20.dp)
private val TileShape = RoundedCornerShape(14.dp)

/** The "Próximo evento" card: eyebrow + chevron, event name + date, days-remaining badge. */
@Composable
fun NextEventCard(event: EventCard, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Modifier order matters here. Because clickable comes before padding, the 16 dp inset is part
    // of the touch target, so a tap anywhere inside the card calls onClick.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .summitCard(shape = HomeCardShape)
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 1f weight makes the label fill the free width, which pushes the chevron to the
            // row's right edge.
            Eyebrow("PRÓXIMO EVENTO", Modifier.weight(1f))
            // The icon has a null content description, so accessibility services skip it. The
            // click action belongs to the whole card.
            Icon(
                imageVector = TablerIcons.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = DalbeniaSummit.textFaint,
            )
        }
        // The modifier sets both width and height, but only the 12 dp vertical gap matters inside
        // a Column.
        Spacer(Modifier.size(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Accent tile with the calendar glyph.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(TileShape)
                    .background(DalbeniaSummit.primarySoft),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.Calendar,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = DalbeniaSummit.primaryStrong,
                )
            }
            Spacer(Modifier.width(12.dp))
            // The 1f weight gives the text column whatever space the tile and badge leave. A long
            // title is therefore ellipsized after two lines instead of pushing the badge out of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = event.title,
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 23.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Adds a 3 dp gap between the title and the single-line date range.
                Spacer(Modifier.size(3.dp))
                Text(
                    text = event.dateRange,
                    color = DalbeniaSummit.textSecondary,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The badge appears only when daysRemaining is non-null. The spacer sits inside let,
            // so no stray 8 dp gap is left when there is no badge.
            event.daysRemaining?.let { days ->
                Spacer(Modifier.width(8.dp))
                Column(
                    modifier = Modifier
                        .clip(TileShape)
                        .background(DalbeniaSummit.primarySoft)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Zero and every negative count both show the same text. For example, days = 0
                    // and days = -3 each render "Hoy" and no number.
                    if (days <= 0) {
                        Text(
                            text = "Hoy",
                            color = DalbeniaSummit.primaryInk,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    } else {
                        // A positive count shows the number above a unit word. For example, days =
                        // 5 renders "5" over "días".
                        Text(
                            text = "$days",
                            color = DalbeniaSummit.primaryInk,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // Only exactly 1 takes the singular form, so 1 renders "día" while 2 or
                        // more render "días".
                        Text(
                            text = if (days == 1) "día" else "días",
                            color = DalbeniaSummit.primaryInk,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/** Small primary-colored eyebrow label. */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier is passed straight through, which lets the card give the label its row
    // weight.
    Text(
        text = text,
        modifier = modifier,
        color = DalbeniaSummit.primary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.5.sp,
    )
}

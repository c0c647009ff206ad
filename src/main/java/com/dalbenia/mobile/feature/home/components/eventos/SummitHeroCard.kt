/*
 * Draws a featured-event hero card: a rounded gradient panel with a diagonal light band moving
 * across it, then the title, tagline, countdown, date and location rows, and a reserve button.
 * Fields of the SummitEvent go straight into these children. The reserved flag and onReserve
 * callback go only to ReserveButton, which changes its look and turns off clicks once reserved is
 * true. The band's position comes from the phase that rememberSheenPhase returns, read inside the
 * draw lambda.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.rememberDisplayFontFamily
import com.dalbenia.mobile.feature.home.components.pressScale
import com.dalbenia.mobile.feature.home.components.rememberSheenPhase
import com.dalbenia.mobile.feature.home.state.SummitEvent

import compose.icons.TablerIcons
import compose.icons.tablericons.Calendar
import compose.icons.tablericons.Check
import compose.icons.tablericons.MapPin
import compose.icons.tablericons.Ticket

/** Hero del evento destacado con countdown, meta-info y botón "Agéndate",
 *  con un brillo que recorre la tarjeta. */
@Composable
fun SummitHeroCard(
    event: SummitEvent,
    reserved: Boolean,
    onReserve: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val sheen by rememberSheenPhase(4200f)

    // Modifier order matters here: clip comes before background so the gradient takes the rounded
    // corners. drawWithContent comes before padding so the sheen covers the whole card, padding
    // included, and the clip also trims the sheen.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(HeroShape)
            .background(Brush.linearGradient(HeroGradient))
            .drawWithContent {
                // Content is drawn first so the sheen rectangle lies over the text and icons, not
                // under them.
                drawContent()
                // Shimmer: una pasada diagonal ancha y suave sobre el hero.
                val w = size.width
                val h = size.height
                val band = w * 0.5f
                // For phase values from 0 to 1 the band goes from fully off the left edge to fully
                // off the right. With w = 400 the band is 200. A phase of 0 gives travel -200, so
                // the band spans -200..0. A phase of 1 gives -200 + 800 = 600, past the 400 edge.
                val travel = -band + (w + band * 2f) * sheen
                // The rect fills the whole draw area. The gradient's edge colours are transparent,
                // so only the strip between start and end shows the faint white.
                drawRect(
                    brush = Brush.linearGradient(
                        colors = SheenColors,
                        start = Offset(travel, 0f),
                        end = Offset(travel + band, h),
                    ),
                )
            }
            .padding(20.dp),
    ) {
        Text(
            text = "EVENTO DESTACADO",
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.8.sp,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = event.title,
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = rememberDisplayFontFamily(),
            letterSpacing = (-0.5).sp,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = event.tagline,
            color = Color.White.copy(alpha = 0.88f),
            fontSize = 13.5.sp,
            lineHeight = 19.sp,
        )
        Spacer(Modifier.height(16.dp))
        CountdownRow(event.days, event.hours, event.minutes)
        Spacer(Modifier.height(16.dp))
        InfoRow(TablerIcons.Calendar, event.dateRange)
        Spacer(Modifier.height(8.dp))
        InfoRow(TablerIcons.MapPin, event.location)
        Spacer(Modifier.height(18.dp))
        ReserveButton(reserved = reserved, onReserve = onReserve)
    }
}

@Composable
private fun InfoRow(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description because the text next to it carries the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = Color.White.copy(alpha = 0.9f),
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun ReserveButton(reserved: Boolean, onReserve: () -> Unit) {
    // Once reserved, the button becomes a translucent white pill with white content. Otherwise it
    // is solid white with the Summit primaryStrong colour.
    val bg = if (reserved) Color.White.copy(alpha = 0.22f) else Color.White
    val fg = if (reserved) Color.White else DalbeniaSummit.primaryStrong
    // The remembered source is shared by clickable and pressScale, so press events from the click
    // handler drive the scale effect across recompositions.
    val interaction = remember { MutableInteractionSource() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .then(if (!reserved) Modifier.pressScale(interaction) else Modifier)
            .clip(RoundedCornerShape(999.dp))
            .background(bg)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = !reserved,
                onClick = onReserve,
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (reserved) TablerIcons.Check else TablerIcons.Ticket,
            contentDescription = null,
            tint = fg,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = if (reserved) "Reservado" else "Agéndate",
            color = fg,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

private val HeroShape = RoundedCornerShape(24.dp)

// Gradiente de fondo del hero con los colores del Summit.
private val HeroGradient = listOf(
    DalbeniaSummit.primaryStrong,
    DalbeniaSummit.primary,
    DalbeniaSummit.secondary,
)

/**
 * Transparent at both ends with a faint white middle, so the moving band has soft edges and no
 * hard line.
 */
private val SheenColors = listOf(
    Color.Transparent,
    Color.White.copy(alpha = 0.16f),
    Color.Transparent,
)

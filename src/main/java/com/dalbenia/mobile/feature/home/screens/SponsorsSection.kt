/*
 * Shows event sponsors grouped by tier, one card per group that has at least one sponsor, in the
 * order the list gives. Each tier card resolves its colour once and passes it down so the title
 * and any text-only logo share it. Sponsors are laid out in rows of three equal-width cells, and
 * each cell shows either the logo image or the sponsor name. A cell opens the sponsor's website
 * only when a non-blank address is present.
 */
package com.dalbenia.mobile.feature.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.EventSponsor
import com.dalbenia.mobile.domain.model.EventSponsorGroup
import com.dalbenia.mobile.feature.home.components.eventos.parseHexColor

private val GroupShape = RoundedCornerShape(20.dp)
/**
 * Used for both the clip and the border of a logo cell, so the outline follows the clipped
 * corners.
 */
private val LogoShape = RoundedCornerShape(10.dp)

// Fondo claro de las tarjetas de logo.
private val LogoFill = Color(0xFFF6F5FB)

/**
 * Renderiza cada grupo de patrocinadores no vacío con su color configurable.
 *
 * Cada tier se envuelve en un card estilo stat-card (`summitCard`)
 * con título tintado del color del nivel y el grid de logos sobre fondo claro.
 *
 * El grid se arma a mano (chunked de a 3 con filas `Row`).
 */
@Composable
fun SponsorsSection(
    sponsorGroups: List<EventSponsorGroup>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = 0.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Groups with no sponsors are skipped, so a tier title never appears with an empty grid.
        sponsorGroups.forEach { group ->
            if (group.sponsors.isNotEmpty()) {
                SponsorTierCard(group = group)
            }
        }
    }
}

@Composable
private fun SponsorTierCard(group: EventSponsorGroup) {
    // When parseHexColor returns null, the tier falls back to DalbeniaSummit.primary.
    val tierColor = parseHexColor(group.colorHex) ?: DalbeniaSummit.primary

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .summitCard(shape = GroupShape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = group.name,
            modifier = Modifier.fillMaxWidth(),
            color = tierColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Splits sponsors into rows of at most three; for example, seven sponsors give rows of
            // 3, 3 and 1.
            group.sponsors.chunked(3).forEach { rowSponsors ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowSponsors.forEach { sponsor ->
                        SponsorCard(
                            sponsor = sponsor,
                            tierColor = tierColor,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Slots vacíos para que las filas incompletas no estiren
                    // las celdas hasta llenar el ancho.
                    repeat(3 - rowSponsors.size) {
                        // For a last row of one sponsor, two spacers are added, so the cell keeps
                        // a third of the width, the same as in full rows.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun SponsorCard(
    sponsor: EventSponsor,
    tierColor: Color,
    modifier: Modifier = Modifier,
) {
    // Read during composition because the click lambda below is not composable and cannot read a
    // CompositionLocal itself.
    val uriHandler = LocalUriHandler.current
    // A blank website adds no click handling, so the cell is not tappable.
    val clickModifier = if (sponsor.website.isNotBlank()) {
        Modifier.clickable { uriHandler.openUri(sponsor.website) }
    } else Modifier
    // The height comes from the weighted width at a 1.6 ratio. Clipping before the background
    // rounds the fill, and placing the click before the padding makes the padded area tappable
    // too.
    Box(
        modifier = modifier
            .aspectRatio(1.6f)
            .clip(LogoShape)
            .background(LogoFill)
            .border(1.dp, DalbeniaSummit.border, LogoShape)
            .then(clickModifier)
            .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A blank logoUrl falls back to the sponsor's name as text.
        if (sponsor.logoUrl.isNotBlank()) {
            AsyncImage(
                model = sponsor.logoUrl,
                contentDescription = sponsor.name,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(6.dp),
                contentScale = ContentScale.Fit,
            )
        } else {
            // The name is shown in the tier colour at 70% alpha and is limited to two lines to fit
            // the fixed-ratio cell.
            Text(
                text = sponsor.name,
                color = tierColor.copy(alpha = 0.7f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
    }
}

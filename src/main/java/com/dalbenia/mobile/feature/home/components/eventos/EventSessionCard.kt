/*
 * Renders one event session as a card: a header row with a colored tag and the organization's logo
 * or name, the session title, then one row per speaker. SessionCard derives an accent color from
 * the session's badge color string and falls back to the primary theme color when parseHexColor
 * yields null. Each speaker row reuses SpeakerAvatar with the initials, a color chosen from the
 * speaker's name and the photo URL, so a speaker without a photo still gets a colored initials
 * circle.
 */
package com.dalbenia.mobile.feature.home.components.eventos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.EventSession
import com.dalbenia.mobile.feature.home.initialsOf
import com.dalbenia.mobile.feature.home.components.eventos.people.CountryFlag
import com.dalbenia.mobile.feature.home.components.eventos.people.countryIso

/** Tarjeta de sesión/ponencia: tag + org, título grande y bloque compacto de ponentes
 *  (foto si la hay, sino iniciales en círculo de color, nombre y bandera del país).
 *  El color del tag sale de [EventSession.badgeColor], o el primario si no se puede leer. */
@Composable
fun SessionCard(s: EventSession, modifier: Modifier = Modifier) {
    // The same accent is used for the tag text and, at 14% alpha, for its background, so the two
    // always match.
    val accent = parseHexColor(s.badgeColor) ?: DalbeniaSummit.primary
    Column(
        modifier
            .fillMaxWidth()
            .summitCard(RoundedCornerShape(18.dp))
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Fila: tag + logo o nombre de la organización
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(accent.copy(alpha = 0.14f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                // A blank badge shows "Sesión", so the tag never becomes an empty pill.
                Text(s.badge.ifBlank { "Sesión" }, color = accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            // A logo URL takes priority over the text tag. When both are blank, the row holds only
            // the tag.
            if (s.orgLogoUrl.isNotBlank()) {
                // The weighted spacer pushes the logo to the right edge. The logo is limited to 20
                // dp high and 80 dp wide, and Fit keeps its aspect ratio inside that box.
                Spacer(Modifier.weight(1f))
                coil3.compose.AsyncImage(
                    model = s.orgLogoUrl,
                    contentDescription = s.orgTag,
                    modifier = Modifier.height(20.dp).widthIn(max = 80.dp),
                    contentScale = ContentScale.Fit,
                )
            } else if (s.orgTag.isNotBlank()) {
                // Here the text itself takes the remaining width with weight 1 and aligns to the
                // end. A long org name is cut to one line with an ellipsis instead of squeezing
                // the tag.
                Spacer(Modifier.width(8.dp))
                Text(
                    s.orgTag,
                    Modifier.weight(1f),
                    color = DalbeniaSummit.textFaint,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Titles longer than four lines end with an ellipsis.
        Text(
            s.title,
            color = DalbeniaSummit.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.2).sp,
            lineHeight = 20.sp,
            maxLines = 4,
            overflow = TextOverflow.Ellipsis,
        )
        // With no speakers the block is skipped entirely, so the parent column adds no spacing for
        // it.
        if (s.speakers.isNotEmpty()) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                s.speakers.forEach { sp ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Initials supplied with the speaker take precedence; only blank ones are
                        // computed from the name.
                        val initials = sp.initials.ifBlank { initialsOf(sp.name) }
                        // The color is chosen from the name rather than from the initials. A size
                        // of 30 overrides the default of 34.
                        SpeakerAvatar(initials, avatarColorFor(sp.name), photoUrl = sp.photoUrl, size = 30)
                        Spacer(Modifier.width(9.dp))
                        // The name takes the leftover width, so the flag stays pinned at the row's
                        // end; long names wrap to at most two lines.
                        Text(
                            sp.name,
                            Modifier.weight(1f),
                            color = DalbeniaSummit.textPrimary,
                            fontSize = 14.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            lineHeight = 17.sp,
                        )
                        // Bandera del país solo si countryIso reconoce el país.
                        if (countryIso(sp.country) != null) {
                            Spacer(Modifier.width(8.dp))
                            // The flag is drawn at 22 by 15 dp with corners rounded by 3 dp.
                            CountryFlag(sp.country, Modifier.size(22.dp, 15.dp), RoundedCornerShape(3.dp))
                        }
                    }
                }
            }
        }
    }
}

/** Avatar circular: muestra la foto si está disponible, sino las iniciales. */
@Composable
fun SpeakerAvatar(text: String, color: Color, photoUrl: String = "", size: Int = 34) {
    // The box is clipped to a circle before the background is drawn, so both the fill and any
    // photo come out round; size is read in dp.
    Box(
        Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(color),
        contentAlignment = Alignment.Center,
    ) {
        // A non-blank photo URL replaces the initials entirely. Crop fills the circle and trims
        // the edges of non-square photos.
        if (photoUrl.isNotBlank()) {
            coil3.compose.AsyncImage(
                model = photoUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The initials scale with the avatar at 40% of size: a 30 dp avatar gives 12 sp text,
            // and the default 34 gives 13.6 sp.
            Text(text, color = Color.White, fontSize = (size * 0.40f).sp, fontWeight = FontWeight.Bold)
        }
    }
}

/*
 * Renders event speaker cards, laid out two per row. PersonRow places one or two PersonCards in
 * equal-weight slots, and PersonCard stacks PersonAvatar, the name with an optional flag, and the
 * role. When a speaker has a LinkedIn link among their socials, the whole card opens it through
 * the platform URI handler. Text sizes and some spacing are multiplied by LocalUiScale.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.LocalUiScale
import com.dalbenia.mobile.domain.model.EventSpeaker
import com.dalbenia.mobile.feature.home.initialsOf

private val AvatarGradient = listOf(Color(0xFF8C6BFF), Color(0xFF6246E8))
private val AvatarBrush = Brush.linearGradient(AvatarGradient)
private val CardShape = RoundedCornerShape(20.dp)
private val AvatarShape = RoundedCornerShape(14.dp)
private val FlagShape = RoundedCornerShape(4.dp)

/**
 * Takes the first social whose url contains "linkedin" or whose label equals "linkedin", ignoring
 * case, and returns null when nothing matches. Because firstOrNull stops at the first match, a
 * first match labelled "LinkedIn" with a blank url yields null even if a later link would qualify.
 */
private fun EventSpeaker.linkedinUrl(): String? = socials
    .firstOrNull { link ->
        link.url.contains("linkedin", ignoreCase = true) ||
            link.label.equals("linkedin", ignoreCase = true)
    }
    ?.url
    ?.takeIf { url -> url.isNotBlank() }

// ---------------------------------------------------------------------------
// Row
// ---------------------------------------------------------------------------

@Composable
fun PersonRow(
    speaker: EventSpeaker,
    second: EventSpeaker?,
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Min makes the row as tall as its tallest child, so the two fillMaxHeight cards
    // end up the same height.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        PersonCard(
            person = speaker,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
        if (second != null) {
            PersonCard(
                person = second,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        } else {
            // The empty slot takes the other weight, so a lone card keeps half the row width
            // instead of stretching across it.
            Spacer(Modifier.weight(1f))
        }
    }
}

// ---------------------------------------------------------------------------
// Card
// ---------------------------------------------------------------------------

@Composable
fun PersonCard(
    person: EventSpeaker,
    modifier: Modifier = Modifier,
) {
    val uiScale = LocalUiScale.current
    val uriHandler = LocalUriHandler.current
    val linkedinUrl = person.linkedinUrl()
    // The click modifier is added only when a URL exists, so cards without LinkedIn get no click
    // handling or ripple. The lambda is remembered per handler and URL, so it is reused across
    // recompositions until either changes.
    val clickModifier = if (linkedinUrl != null) {
        val onClick = remember(uriHandler, linkedinUrl) {
            { uriHandler.openUri(linkedinUrl) }
        }
        Modifier.clickable(onClick = onClick)
    } else {
        Modifier
    }

    // Clipping comes first so the click ripple, background and border all follow CardShape. Only
    // the bottom padding scales with uiScale.
    Column(
        modifier = modifier
            .clip(CardShape)
            .then(clickModifier)
            .background(DalbeniaSummit.surface)
            .border(1.dp, DalbeniaSummit.border, CardShape)
            .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 14.dp * uiScale),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // aspectRatio(1f) after fillMaxWidth makes the avatar a square as wide as the card's
        // padded content.
        PersonAvatar(
            speaker = person,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
        )
        Spacer(Modifier.height(12.dp * uiScale))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the name whatever width the flag leaves, so with a flag the name is
            // centred in the space to its left.
            Text(
                text = person.name,
                modifier = Modifier.weight(1f),
                color = DalbeniaSummit.textPrimary,
                fontSize = (15.5f * uiScale).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = (19f * uiScale).sp,
            )
            // The flag appears only when countryIso returns a value for the country. Its height is
            // 14 times uiScale, so at scale 1 the 1.5 aspect ratio gives a flag of 21 by 14 dp.
            if (countryIso(person.country) != null) {
                Spacer(Modifier.width(6.dp))
                CountryFlag(
                    country = person.country,
                    modifier = Modifier
                        .height((14f * uiScale).dp)
                        .aspectRatio(1.5f),
                    shape = FlagShape,
                )
            }
        }
        // A blank role drops both the text and its 3 dp gap, so the card ends right after the
        // name.
        if (person.role.isNotBlank()) {
            Spacer(Modifier.height(3.dp))
            Text(
                text = person.role,
                color = DalbeniaSummit.textSecondary,
                fontSize = (12.5f * uiScale).sp,
                textAlign = TextAlign.Center,
                lineHeight = (15f * uiScale).sp,
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Avatar: square bg-gradient layer + loaded photo + organization badge
// ---------------------------------------------------------------------------

@Composable
private fun PersonAvatar(
    speaker: EventSpeaker,
    modifier: Modifier,
) {
    // The logo badge is a sibling of the clipped gradient layer rather than its child, so it sits
    // on top of the photo in the bottom-end corner.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(AvatarShape)
                .background(AvatarBrush),
            contentAlignment = Alignment.Center,
        ) {
            // A blank photoUrl shows initials on the gradient instead. A loaded photo is cropped
            // to fill the square over the gradient.
            if (speaker.photoUrl.isNotBlank()) {
                AsyncImage(
                    model = speaker.photoUrl,
                    contentDescription = speaker.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Text(
                    text = initialsOf(speaker.name),
                    color = Color.White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        if (speaker.organizationLogoUrl.isNotBlank()) {
            // The first padding is a 7 dp margin from the avatar corner. The clip and white
            // background then form the badge, and the second padding is a 4 dp inset around the
            // logo inside the white area.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(7.dp)
                    .clip(FlagShape)
                    .background(Color.White)
                    .padding(4.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The logo is 20 dp tall and at most 46 dp wide, and Fit keeps it whole. With the
                // 4 dp inset on each side, the white badge is therefore at most 54 by 28 dp.
                AsyncImage(
                    model = speaker.organizationLogoUrl,
                    contentDescription = speaker.organization,
                    modifier = Modifier
                        .height(20.dp)
                        .widthIn(max = 46.dp),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}

/*
 * Renders the home screen's card for the next module from a RouteProgressCard. The card holds no
 * state of its own: it only reads the module's capsuleCount, eyebrow, title, done, total and
 * description, and forwards taps to the onContinue and onViewRoute callbacks, so the caller
 * decides what each action does. The file's own shape constants give the card, its icon tile, the
 * count pill and both buttons their corners.
 */
package com.dalbenia.mobile.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.state.RouteProgressCard

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowNarrowRight
import compose.icons.tablericons.Bookmark
import compose.icons.tablericons.PlayerPlay

private val ModuleCardShape = RoundedCornerShape(20.dp)
private val ModuleTileShape = RoundedCornerShape(14.dp)
/**
 * A 999 dp radius is larger than half the height of anything it shapes here (the 52 dp buttons,
 * the padded count text), so the corners clamp into fully rounded capsule ends.
 */
private val PillShape = RoundedCornerShape(999.dp)

/**
 * Next module card. Top row: 44 dp primarySoft tile with a Bookmark icon (22 dp, primaryStrong)
 * + a primarySoft cápsulas pill. Eyebrow, then the module title with a
 * 60 dp [CircularProgressRing] alongside. Body description. Two CTA buttons:
 * Continuar (primaryStrong, +shadow, ▶) and Ver ruta (primaryInk, border).
 */
@Composable
fun NextModuleCard(
    module: RouteProgressCard,
    onContinue: () -> Unit,
    onViewRoute: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // summitCard is applied before padding, so the 16 dp inset falls inside whatever summitCard
    // draws rather than around it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .summitCard(ModuleCardShape)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(ModuleTileShape)
                    .background(DalbeniaSummit.primarySoft),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.Bookmark,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = DalbeniaSummit.primaryStrong,
                )
            }
            // The weighted spacer takes all leftover width, pushing the capsule pill to the right
            // edge of the row.
            Spacer(Modifier.weight(1f))
            // Clip and background come before padding, so the soft fill also covers the 12 by 6 dp
            // padding and forms the pill around the text.
            Text(
                text = "${module.capsuleCount} cápsulas",
                color = DalbeniaSummit.primaryInk,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .clip(PillShape)
                    .background(DalbeniaSummit.primarySoft)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }

        Spacer(Modifier.size(14.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text column only the width left after the 12 dp spacer and the
            // fixed 60 dp ring, so a long title wraps instead of pushing the ring off the card.
            Column(modifier = Modifier.weight(1f)) {
                Eyebrow(text = module.eyebrow)
                Spacer(Modifier.size(5.dp))
                Text(
                    text = module.title,
                    color = DalbeniaSummit.textPrimary,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.3).sp,
                    lineHeight = 23.sp,
                )
            }
            Spacer(Modifier.width(12.dp))
            CircularProgressRing(done = module.done, total = module.total, size = 60.dp)
        }

        Spacer(Modifier.size(12.dp))

        Text(
            text = module.description,
            color = DalbeniaSummit.textSecondary,
            fontSize = 14.5.sp,
            lineHeight = 20.sp,
        )

        Spacer(Modifier.size(16.dp))

        // Weights 1.4 and 1 split the width left after the 10 dp gap: with 310 dp available, 300
        // dp is shared, giving Continuar 175 dp and Ver ruta 125 dp.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            ContinueButton(
                onClick = onContinue,
                modifier = Modifier.weight(1.4f),
            )
            ViewRouteButton(
                onClick = onViewRoute,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun ContinueButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The shadow is applied before the clip, so its primaryStrong-tinted glow renders outside the
    // pill outline instead of being cut away. Clickable comes last, so its ripple stays inside the
    // clipped pill.
    Row(
        modifier = modifier
            .height(52.dp)
            .shadow(
                elevation = 12.dp,
                shape = PillShape,
                ambientColor = DalbeniaSummit.primaryStrong,
                spotColor = DalbeniaSummit.primaryStrong,
            )
            .clip(PillShape)
            .background(DalbeniaSummit.primaryStrong)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon's null contentDescription makes accessibility services skip it and read only
        // the label text beside it.
        Icon(
            imageVector = TablerIcons.PlayerPlay,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Continuar",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun ViewRouteButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The border is applied after the background, so the 1.5 dp borderStrong outline is drawn over
    // the surface fill and follows the same pill shape as the clip.
    Row(
        modifier = modifier
            .height(52.dp)
            .clip(PillShape)
            .background(DalbeniaSummit.surface)
            .border(1.5.dp, DalbeniaSummit.borderStrong, PillShape)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label comes before the icon here, the opposite of ContinueButton, so the arrow
        // trails the text.
        Text(
            text = "Ver ruta",
            color = DalbeniaSummit.primaryInk,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.width(6.dp))
        Icon(
            imageVector = TablerIcons.ArrowNarrowRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = DalbeniaSummit.primaryInk,
        )
    }
}

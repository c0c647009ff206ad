package com.dalbenia.mobile.feature.home.networking

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbenia.mobile.designsystem.DalbeniaSummit
import com.dalbenia.mobile.designsystem.components.DalbeniaButtonStyle
import com.dalbenia.mobile.designsystem.components.DalbeniaPrimaryButton
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.domain.model.NetworkingMatch
import com.dalbenia.mobile.feature.home.components.eventos.SpeakerAvatar
import com.dalbenia.mobile.feature.home.components.eventos.avatarColorFor
import com.dalbenia.mobile.feature.home.initialsOf

private val Card20 = RoundedCornerShape(20.dp)

/**
 * A corner radius of 999dp is larger than half of any size used here, so every shape clipped with
 * it becomes a full circle or pill.
 */
private val Chip = RoundedCornerShape(999.dp)

// Summit-styled card showing a person's name, headline, match percentage and a connect button.
@Composable
private fun MatchCard(
    match: NetworkingMatch,
    onConnect: () -> Unit,
    onOpen: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .summitCard(shape = Card20)
                .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Only this header row calls onOpen. The connect button sits outside it, so tapping the
        // button triggers only onConnect.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onOpen),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Avatar con dot verde.
            Box(contentAlignment = Alignment.TopStart) {
                SpeakerAvatar(
                    initialsOf(match.name),
                    avatarColorFor(match.name),
                    match.photoUrl,
                    size = 52.dp,
                )
                // The 12dp surface-coloured circle sits under the 8dp green dot, leaving a 2dp
                // ring on each side, (12 - 8) / 2. This keeps the dot visible against the avatar
                // photo. It is pinned to the avatar's bottom-end corner.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.BottomEnd)
                            .size(12.dp)
                            .clip(Chip)
                            // Anillo surface alrededor del dot.
                            .background(DalbeniaSummit.surface),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier =
                            Modifier
                                .size(8.dp)
                                .clip(Chip)
                                .background(DalbeniaSummit.success),
                    )
                }
            }
            // weight(1f) gives the text column the width left over after the avatar and the chip.
            // A long name is then cut with an ellipsis instead of pushing the percentage chip out
            // of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = match.name,
                    fontSize = 16.sp,
                    color = DalbeniaSummit.textPrimary,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (match.headline.isNotBlank()) {
                    Text(
                        text = match.headline,
                        fontSize = 13.sp,
                        color = DalbeniaSummit.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The chip is shown only for a percentage above zero, so zero or negative values show
            // nothing.
            if (match.matchPercent > 0) {
                // Clipping comes before background so the fill takes the pill shape, and padding
                // comes last so it stays inside the fill.
                Text(
                    text = "${match.matchPercent}%",
                    modifier =
                        Modifier
                            .clip(Chip)
                            .background(DalbeniaSummit.primarySoft)
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                    fontSize = 14.sp,
                    color = DalbeniaSummit.primaryStrong,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        DalbeniaPrimaryButton(
            text = "Conectar",
            onClick = onConnect,
            modifier = Modifier.fillMaxWidth(),
            style = DalbeniaButtonStyle.SolidPill,
        )
    }
}

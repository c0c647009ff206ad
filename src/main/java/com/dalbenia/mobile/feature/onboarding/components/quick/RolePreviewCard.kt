/*
 * Renders one matched role as a card with its name, a match percentage, a progress bar and a
 * description. The role's matchScore is clamped and spring-animated, and that one animated value
 * drives both the percentage text and the bar fill, so they move together. isTopMatch changes the
 * tint, the border width and colour, the title weight, and the colour of the bar and the
 * percentage.
 */
package com.dalbenia.mobile.feature.onboarding.components.quick

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbenia.mobile.designsystem.Dalbenia
import com.dalbenia.mobile.feature.onboarding.state.quick.RoleMatch

/**
 * Role preview card for a matched role. The top match gets a brighter
 * background + brandPrimary border so the eye lands there first.
 *
 * Cards are not selectable.
 */
@Composable
internal fun RolePreviewCard(
    role: RoleMatch,
    isTopMatch: Boolean,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(16.dp)
    val bg = if (isTopMatch) Dalbenia.colors.brandPrimary.copy(alpha = 0.06f) else Dalbenia.colors.bg
    val borderColor = if (isTopMatch) Dalbenia.colors.brandPrimary else Dalbenia.colors.border
    // Clamping keeps the percentage between 0 and 100 and gives fillMaxWidth a valid fraction; a
    // score of 1.3 becomes 1f and shows as 100%.
    val score = role.matchScore.coerceIn(0f, 1f)
    // On first composition the state starts at the target, so the card appears already filled; the
    // spring runs only when matchScore changes while the card stays composed.
    val animatedScore by animateFloatAsState(
        targetValue = score,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 400f),
        label = "role-score",
    )

    // Clipping before background makes the tint follow the rounded corners, and the border reuses
    // the same shape so its outline matches. Padding comes last, so it insets the content inside
    // the border.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(bg)
            .border(
                width = if (isTopMatch) 1.5.dp else 1.dp,
                color = borderColor,
                shape = shape,
            )
            .padding(16.dp),
    ) {
        Column {
            // weight(1f) gives the name all the width left over, which pushes the percentage to
            // the right edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = role.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall.copy(
                        fontWeight = if (isTopMatch) FontWeight.Bold else FontWeight.SemiBold,
                        fontSize = 16.sp,
                    ),
                    color = Dalbenia.colors.onSurface,
                )
                // toInt truncates rather than rounds, so an animated value of 0.876 shows as 87%.
                Text(
                    text = "${(animatedScore * 100).toInt()}%",
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                    ),
                    color = if (isTopMatch) Dalbenia.colors.brandPrimary else Dalbenia.colors.onSurfaceMuted,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Animated 0..1 progress bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Dalbenia.colors.borderSubtle),
            ) {
                // The fill is a fraction of the track's width taken from animatedScore, so 0.5
                // covers half the track. Other matches get a translucent fill so the top match
                // stands out.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(animatedScore)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(
                            if (isTopMatch) Dalbenia.colors.brandPrimary
                            else Dalbenia.colors.brandPrimary.copy(alpha = 0.55f),
                        ),
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // The muted italic style sets the description apart from the name and the score row.
            Text(
                text = role.description,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontStyle = FontStyle.Italic,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                ),
                color = Dalbenia.colors.onSurfaceMuted,
            )
        }
    }
}

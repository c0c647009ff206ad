/*
 * Builds the loading placeholder for the sponsors tab as four tiers of square shimmering cards,
 * all animated by one shimmer from ProvideShimmer. SponsorsSkeleton sets each tier's columns,
 * rows, title width and an index offset. SponsorTierSkeleton turns that offset into staggered
 * entrance delays for the tier title and each card. SkeletonSponsorCard draws one square card with
 * a caption bar beneath it.
 */
package com.dalbenia.mobile.feature.home.components.eventos.sponsors

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.designsystem.components.bornIn
import com.dalbenia.mobile.designsystem.components.entranceProgress
import com.dalbenia.mobile.designsystem.modifier.summitCard
import com.dalbenia.mobile.feature.home.components.loading.ProvideShimmer
import com.dalbenia.mobile.feature.home.components.loading.ShimmerBox

/**
 * These shapes are top-level, so every card, bar and title reuses the same instances.
 */
private val Bar = RoundedCornerShape(6.dp)
private val CardShape = RoundedCornerShape(14.dp)
private val TitleShape = RoundedCornerShape(8.dp)

/**
 * Esqueleto del tab Sponsors: tiers de 2, 3, 3 y 4 columnas (la última con 2 filas)
 * de cards 1:1 enmascaradas con `summitCard`, bajo un mismo shimmer.
 */
@Composable
fun SponsorsSkeleton(modifier: Modifier = Modifier) {
    ProvideShimmer {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(28.dp),
        ) {
            // The index sets where each tier's stagger starts. For the tier at index 3, the title
            // gets delayMs 3*60 = 180 and its first card gets (0*3+3+0)*55 = 165.
            SponsorTierSkeleton(columns = 2, rows = 1, titleWidthFraction = 0.42f, index = 0)
            SponsorTierSkeleton(columns = 3, rows = 1, titleWidthFraction = 0.30f, index = 3)
            SponsorTierSkeleton(columns = 3, rows = 1, titleWidthFraction = 0.28f, index = 6)
            // This is the only tier with two rows. Its last card, at row 1 and col 3, gets a delay
            // of (1*4+9+3)*55 = 880, the largest in the skeleton.
            SponsorTierSkeleton(columns = 4, rows = 2, titleWidthFraction = 0.48f, index = 9)
        }
    }
}

/**
 * Una tier del esqueleto: título con shimmer y `rows` filas de `columns` cards,
 * con entrada escalonada según `index`.
 */
@Composable
private fun SponsorTierSkeleton(columns: Int, rows: Int, titleWidthFraction: Float, index: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Título de la tier (centrado, ancho parcial).
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The index is part of the key, so tiers need distinct index values to keep their
            // title keys apart.
            val titleProgress = entranceProgress(animate = true, key = "sp-title-$index", delayMs = index * 60)
            ShimmerBox(
                modifier = Modifier
                    .fillMaxWidth(titleWidthFraction)
                    .height(22.dp)
                    .bornIn(titleProgress),
                shape = TitleShape,
            )
        }
        // Filas de cards con proporción 1:1.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            repeat(rows) { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The card delay grows by one step of 55 across the columns, then continues
                    // into the next row. For index 9, row 1, col 2, the delay is (4+9+2)*55 = 825.
                    // Card keys also include row and col, so each card in a tier has its own key.
                    repeat(columns) { col ->
                        val delay = (row * columns + index + col) * 55
                        val cardProgress = entranceProgress(
                            animate = true,
                            key = "sp-card-$index-$row-$col",
                            delayMs = delay,
                        )
                        // weight(1f) splits the row width equally among the cards after the 8dp
                        // gaps. The card's aspectRatio then makes each card as tall as it is wide.
                        SkeletonSponsorCard(
                            modifier = Modifier
                                .weight(1f)
                                .bornIn(cardProgress),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SkeletonSponsorCard(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .summitCard(shape = CardShape),
            contentAlignment = Alignment.TopStart,
        ) {
            // This shimmer uses the same square ratio and CardShape as the summitCard box around
            // it, so it fills that box exactly.
            ShimmerBox(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                shape = CardShape,
            )
        }
        // This caption bar spans 75% of the card's width and sits 6dp below the square.
        ShimmerBox(
            modifier = Modifier
                .fillMaxWidth(0.75f)
                .height(10.dp),
            shape = Bar,
        )
    }
}

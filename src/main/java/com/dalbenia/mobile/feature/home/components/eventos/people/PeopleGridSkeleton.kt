/*
 * Draws a loading placeholder for a people grid: a column of rows, each holding two equal-width
 * skeleton cards, all inside one ProvideShimmer scope. Each card gets its own entrance progress
 * keyed and scaled by its grid position, then draws a round avatar box above two text bars.
 */
package com.dalbenia.mobile.feature.home.components.eventos.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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

private val CardShape = RoundedCornerShape(20.dp)
private val Bar = RoundedCornerShape(6.dp)

/** Shimmer placeholder grid for people, two cards per row. */
@Composable
fun PeopleGridSkeleton(
    modifier: Modifier = Modifier,
    rows: Int = 3,
    ) {
    ProvideShimmer {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Builds rows * 2 cards, six by default; with rows at zero or below, repeat runs
            // nothing and the column stays empty.
            repeat(rows) { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(2) { col ->
                        val index = row * 2 + col
                        // Counts cards left to right, top to bottom, so row 2, column 1 gives
                        // index 5, key "ppl-skeleton-5" and third argument 350; unique keys keep
                        // each card's entrance separate.
                        val cardModifier = Modifier
                            .weight(1f)
                            .bornIn(entranceProgress(true, "ppl-skeleton-$index", index * 70))
                        SkeletonPersonCard(modifier = cardModifier)
                    }
                }
            }
        }
    }
}

@Composable
private fun SkeletonPersonCard(modifier: Modifier) {
    Column(
        modifier = modifier
            .summitCard(shape = CardShape)
            .padding(start = 12.dp, top = 18.dp, end = 12.dp, bottom = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ShimmerBox(modifier = Modifier.size(88.dp), shape = CircleShape)
        Spacer(Modifier.height(14.dp))
        // The bars take 82% and 55% of the padded card width, mimicking a longer line above a
        // shorter one.
        ShimmerBox(modifier = Modifier.fillMaxWidth(0.82f).height(14.dp), shape = Bar)
        Spacer(Modifier.height(7.dp))
        ShimmerBox(modifier = Modifier.fillMaxWidth(0.55f).height(11.dp), shape = Bar)
    }
}

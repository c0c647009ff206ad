/*
 * Builds a full-screen loading placeholder made of fixed-size rounded boxes and cards, all inside
 * one ProvideShimmer block. From top to bottom it stacks a header card, a wide banner, a "Retos"
 * section header, two identical row cards and a final card with stats and an action row. It takes
 * no data, so every size and count below is fixed. The caller's modifier comes first in the outer
 * Column chain, ahead of the size and padding set here.
 */
package com.dalbenia.mobile.feature.home.components.loading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.feature.home.components.SectionHeader

/**
 * Shared corner shape for the thin text-line boxes and the small 14dp trailing squares.
 */
private val Bar = RoundedCornerShape(6.dp)
private val Tile = RoundedCornerShape(12.dp)
private val Pill = RoundedCornerShape(999.dp)

@Composable
fun JuegosSkeleton(modifier: Modifier = Modifier) {
    // Reads the status bar height as dp, so the content starts below it. For example, a 24dp
    // status bar gives a top padding of 24 + 16 = 40dp.
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // Every skeleton piece is composed inside this block, so the whole layout is a child of
    // ProvideShimmer.
    ProvideShimmer {
        // Fills the screen with 18dp side margins and no bottom padding. Its direct children are
        // spaced 14dp apart.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(start = 18.dp, end = 18.dp, top = topInset + 16.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Cabecera del juego: icono, insignia de nivel y barra de XP
            SkeletonCard(shape = RoundedCornerShape(20.dp)) {
                // The 54dp icon box, a 12dp spacer and a weight(1f) column share the row, so the
                // column takes all the width left over.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ShimmerBox(
                        modifier = Modifier.size(54.dp),
                        shape = RoundedCornerShape(16.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The 13dp radius is half the 26dp height, so this 60dp-wide box gets
                        // fully round ends.
                        ShimmerBox(
                            modifier = Modifier
                                .width(60.dp)
                                .height(26.dp),
                            shape = RoundedCornerShape(13.dp)
                        )
                        // The 3dp radius is half the 6dp height, which again gives round ends,
                        // this time on a thin 120dp bar.
                        ShimmerBox(
                            modifier = Modifier
                                .width(120.dp)
                                .height(6.dp),
                            shape = RoundedCornerShape(3.dp)
                        )
                    }
                }
            }

            // A full-width block with a fixed 118dp height, placed between the header card and the
            // section header.
            ShimmerBox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(118.dp),
                shape = RoundedCornerShape(20.dp)
            )

            // Unlike the shimmer pieces, this header is given real text, so the "Retos" label is
            // readable during loading.
            SectionHeader("Retos")

            // Dos filas de reto
            repeat(2) {
                // Draws two identical cards. These cards pass 14dp padding, while the other
                // SkeletonCard calls keep its default.
                SkeletonCard(shape = RoundedCornerShape(18.dp), padding = 14.dp) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        ShimmerBox(
                            modifier = Modifier.size(46.dp),
                            shape = RoundedCornerShape(14.dp)
                        )
                        // Three lines of decreasing width (180, 120, 100) with 4dp and 6dp gaps
                        // stack to 12+4+10+6+10 = 42dp. That is under the 46dp icon, so the
                        // centered row keeps the icon's height.
                        Column(modifier = Modifier.weight(1f)) {
                            ShimmerBox(
                                modifier = Modifier
                                    .width(180.dp)
                                    .height(12.dp),
                                shape = Bar
                            )
                            Spacer(Modifier.height(4.dp))
                            ShimmerBox(
                                modifier = Modifier
                                    .width(120.dp)
                                    .height(10.dp),
                                shape = Bar
                            )
                            Spacer(Modifier.height(6.dp))
                            ShimmerBox(
                                modifier = Modifier
                                    .width(100.dp)
                                    .height(10.dp),
                                shape = Bar
                            )
                        }
                        // It comes after the weighted column, so this 14dp square sits at the
                        // row's end edge.
                        ShimmerBox(
                            modifier = Modifier.size(14.dp),
                            shape = Bar
                        )
                    }
                }
            }

            // Tarjeta final: avatar, estadísticas y botón de acción
            SkeletonCard(shape = RoundedCornerShape(20.dp)) {
                // Top alignment pins the 64dp avatar and the stats column to the card's top edge
                // instead of centering them.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    ShimmerBox(
                        modifier = Modifier.size(64.dp),
                        shape = RoundedCornerShape(20.dp)
                    )
                    // The negative offset draws the column 2dp higher without changing its
                    // measured size. Its two rows are spaced 18dp apart.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .offset(y = (-2).dp),
                        verticalArrangement = Arrangement.spacedBy(18.dp)
                    ) {
                        // Each of the two weighted columns gets half of the row width after the
                        // 10dp gap.
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            repeat(2) {
                                Column(modifier = Modifier.weight(1f)) {
                                    ShimmerBox(
                                        modifier = Modifier
                                            .width(50.dp)
                                            .height(14.dp),
                                        shape = Bar
                                    )
                                    Spacer(Modifier.height(3.dp))
                                    ShimmerBox(
                                        modifier = Modifier
                                            .width(70.dp)
                                            .height(9.dp),
                                        shape = Bar
                                    )
                                }
                            }
                        }
                        // The fixed 50dp height with vertical centering leaves 7dp above and below
                        // the 36dp box.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            ShimmerBox(
                                modifier = Modifier.size(36.dp),
                                shape = RoundedCornerShape(12.dp)
                            )
                            // The two lines (12dp and 9dp high, 4dp apart) take 25dp, and the
                            // weight lets them fill the space between the 36dp box and the
                            // trailing square.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                ShimmerBox(
                                    modifier = Modifier
                                        .width(120.dp)
                                        .height(12.dp),
                                    shape = Bar
                                )
                                ShimmerBox(
                                    modifier = Modifier
                                        .width(90.dp)
                                        .height(9.dp),
                                    shape = Bar
                                )
                            }
                            // Follows the weighted column, so this 14dp square ends the action
                            // row, as in the challenge rows.
                            ShimmerBox(
                                modifier = Modifier.size(14.dp),
                                shape = Bar
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Placeholder layout for the first load of the Eventos screen, built only from shimmer boxes
 * inside one ProvideShimmer. It shows a full-width header block, three tab pills and three agenda
 * rows, spaced 14dp apart.
 */
package com.dalbenia.mobile.feature.home.components.loading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalbenia.mobile.feature.home.components.eventos.HeaderExpandedNoCountdownDp

/**
 * A 999dp corner radius is more than half of any height used here, so every box with this shape
 * gets fully round ends.
 */
private val Pill = RoundedCornerShape(999.dp)

/** Primera carga de Eventos: el banner del header, la franja de pestañas y tres filas de agenda. */
@Composable
fun EventosSkeleton(modifier: Modifier = Modifier) {
    ProvideShimmer {
        Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // The header block has square corners and takes its height from the shared
            // HeaderExpandedNoCountdownDp constant, so it follows that value if it changes.
            ShimmerBox(
                modifier = Modifier.fillMaxWidth().height(HeaderExpandedNoCountdownDp),
                shape = RoundedCornerShape(0.dp),
            )
            Row(modifier = Modifier.padding(horizontal = 18.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                repeat(3) { ShimmerBox(modifier = Modifier.width(96.dp).height(36.dp), shape = Pill) }
            }
            Column(modifier = Modifier.padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // These rows use ShimmerBox's default shape.
                repeat(3) { ShimmerBox(modifier = Modifier.fillMaxWidth().height(72.dp)) }
            }
        }
    }
}
